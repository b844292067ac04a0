package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.shared.JAVAClient;
import com.grid.simulations.simworld.AgentClassManager;
import com.grid.simulations.simworld.Environment;
import com.grid.simulations.simworld.SpecialRandom;

import java.awt.Point;
import java.util.ArrayList;

/**
 * World with four agent groups (A, B, C, D) placed at random inside a 400 by 200 area and run for
 * 500 cycles.
 */
public class ClusterEnvironment extends Environment
{
//-----------------------------------------------------------------------------
private static boolean debug = false;
//-----------------------------------------------------------------------------
// static variables
public static int COLLECTIONRANGE = 5;
/**
 * Public static and not final, so a change here applies to every instance. Positions are drawn in
 * [0, world_lim_x) by [0, world_lim_y).
 */
public static double world_lim_x = 400;
public static double world_lim_y = 200;
//-----------------------------------------------------------------------------
ArrayList<Agent_B> cagentList = new ArrayList(); // the list of cagents
ArrayList<Agent_D> dagentList = new ArrayList(); // the list of decision makers
ArrayList<Agent_A> citemList = new ArrayList();  // The list of citem agents
ArrayList<Agent_C> noitemList = new ArrayList(); // The list of agents with no item
//-----------------------------------------------------------------------------
boolean comm_cycle = false; // Flag to indicate that the current cycle is a communications cycle
ArrayList<Agent_A> shared_citemlist = new ArrayList(); // The list of citem agents according to the decision maker
boolean citems_finished = false; // Flag to indicate that all citems have been picked up and put at the base
public static int citems_target = 5; // The number of citems that need to be collected.
int citems_collected = 0; // The number of citems collected this cycle
int citems_final_cycle = 0; // The number of citems collected in the previous cycle
int citems_initial = 0;
int agents_initial = 0; // The number of agents needing food at the start on the run

// The cluster configurations;

public int cluster0_radius = 0;
public int cluster1_radius = 0;
public int cluster_base = 0;

// Gaussian Generator
int gauss_current = 0;
int gauss_x = 0; int gauss_y = 0;
int PairVal = 1;



//-----------------------------------------------------------------------------
public int agentACount = 00;
/**
 * The initial counts are the configured values. createAgents and resetSimulation copy them into
 * the working counts, and main can only override A and B.
 */
public int initialAgentACount = 5;

public int agentBCount = 0;
public int initialAgentBCount = 0;

public int agentCCount = 0;
public int initialAgentCCount = 5;

public int agentDCount = 0;
public int initialAgentDCount = 1;

//-----------------------------------------------------------------------------
public ClusterEnvironment()
  {
  super();
  this.passClassType(this);
  // Must be set before createAgents, because runCycles is copied as text into the termination
  // script there.
  this.runCycles = 500;
  }
//-----------------------------------------------------------------------------
boolean isinside_cluster(Agent_B b, int cluster_num) {

  double x, y = 0;
  // For cluster_base 50, cluster 0 gives centre (50,50) and cluster 1 gives (-50,-50).
  x = cluster_base - (cluster_num * (cluster_base * 2));
  y = x;
  double distance;
  distance = sim_distance_from(b.getX(), b.getY(), x, y);

  return false;
}
//-----------------------------------------------------------------------------

@Override  // c.f. Environment::createAgents()
protected void createAgents()
    {

    agentACount = initialAgentACount;
    agentBCount = initialAgentBCount;
    agentCCount = initialAgentCCount;
    agentDCount = initialAgentDCount;

    // Ends the run as soon as any agent is dead or any agent has reached runCycles. The cycle
    // limit is fixed into the string when it is built, so changing runCycles later has no effect
    // on this script.
    javaScriptTerminationFunction = ""

    + "function isComplete(AgentStates) { "
    + "  var agents = AgentStates.toArray();"
    + "  for(x in agents) { "
    + "    if (agents[x].isAlive() == false || agents[x].getCycleNumber() >= " + runCycles + "){"
    + "      return true; "
    + "    }"
    + "  }"
    + " return false;"
    + "}";

    // - ACTUALLY ASSIGN THE AGENTS TO THE LOCALAGENTS LIST

    this.initializeAgentLocations();
    }//createAgents()
//-----------------------------------------------------------------------------
private void initializeAgentLocations()
  {
  /* ------------------------------------------------------
   * Initialize agents {A,citems} {B,cagents} {C, no items} {D,decision maker}
   */ 
  
  // Add the citem agents, i.e Agent_A type agents
  Agent_A aAgent;
  Agent_C cAgent;
  // Every agent's seed comes from the environment random in the order A, C, B, D. Reordering these
  // loops changes each agent's stream under the same run seed.
  for(int i = 0; i < agentACount; i++) {
    aAgent  = new Agent_A("",(i+1),0.0,0.0,random.nextLong(),localAgents);
    citemList.add(aAgent);
  }
  
  //add the C type agents with no items
  for(int i = 0; i < agentCCount; i++) {
    cAgent = new Agent_C("", (i+1), 0.0, 0.0, random.nextLong(), localAgents);
    noitemList.add(cAgent);
  }

  Agent_B bAgent; 
  for(int i = 0; i < agentBCount; i++) {
    //initialise the agent
    Long agentSeed = random.nextLong();
    bAgent  = new Agent_B("",(i+1),0.0,0.0,agentSeed,localAgents);
    cagentList.add(bAgent);
  }

  // Add the decision-making agents to the simulation
  Agent_D dAgent;
  for(int i = 0; i < agentDCount; i++)
    {
    //Create the new agent, state will be initialized below
    Long agentSeed = random.nextLong();
    dAgent = new Agent_D("", (i + 1), 0.0, 0.0, agentSeed, localAgents);
    dagentList.add(dAgent);
    }//for
    
  // Assign a random position to each agent-a
  double randomX,randomY;
  // Positions use each agent's own random, so placing agents consumes nothing from the environment
  // random.
  for(Agent_A agent : citemList)
    {
    randomX = agent.random.nextDouble() * world_lim_x;
    randomY = agent.random.nextDouble() * world_lim_y;
    agent.setX(randomX);
    agent.setY(randomY);
    }
   // Assign a random position to each agent with no item
  for(Agent_C aagent : noitemList){
    randomX = aagent.random.nextDouble() * world_lim_x;
    randomY = aagent.random.nextDouble() * world_lim_y;
    aagent.setX(randomX);
    aagent.setY(randomY);
  }
      
      
  for(Agent_B agent : cagentList)
    {
    randomX =  agent.random.nextDouble() * world_lim_x;
    randomY = agent.random.nextDouble() * world_lim_y;
    agent.setX(randomX);
    agent.setY(randomY);
    }
     double rand2,rand3;
     for(Agent_D agent : dagentList)
    {
    rand2 = agent.random.nextDouble() * world_lim_x;
    rand3 = agent.random.nextDouble() * world_lim_y;
    agent.setX(rand2);
    agent.setY(rand3);
    }//for

  return;
  }
//-----------------------------------------------------------------------------
@Override
protected void resetSimulation()
  {
  super.resetSimulation();

  // Lists must be emptied so the next createAgents does not append to the previous run's agents.
  citemList.clear();
  noitemList.clear();
  cagentList.clear();
  dagentList.clear();

  agentACount = initialAgentACount;
  agentBCount = initialAgentBCount;
  agentCCount = initialAgentCCount;
  agentDCount = initialAgentDCount;
  }
//-----------------------------------------------------------------------------
@Override
public void setPostSimulationStateVariables()
  {
  }
//-----------------------------------------------------------------------------
double sim_distance_from(double x1, double y1, double x2, double y2) {
  // Straight-line Euclidean distance, e.g. (0,0) to (3,4) gives 5.
  return Point.distance(x1, y1, x2, y2);

}
//-----------------------------------------------------------------------------
public static void main(String[] argv)
  {
   
  if(ClusterEnvironment.debug) System.out.println("Starting Simulator");

  // Runs first; in client mode main returns without building a local simulation.
  JAVAClient.main(argv);

  if(ClusterEnvironment.debug) System.out.println("JavaClient(main) complete Start");
  if(JAVAClient.clientmode == true)
    {
    if(debug) System.out.println("JavaClient is clientmode SO return");
    return;
    }

  /**instantiate the class so we can use the created agents, localAgents,
   * passClassType etc for JAVA, parameters, and attributes for agents.
   */
  ClusterEnvironment clst = new ClusterEnvironment();

  int predatorCount =0;

  try {
    // Keywords match by substring after uppercasing, and each option consumes the following
    // argument. A missing or non-integer value throws; the catch prints usage and the run still
    // goes ahead with whatever was parsed before the failure.
    if(argv.length > 0) {
    for(int i=0;i<argv.length;i++) {
      String command = argv[i].toUpperCase();
      if(command.indexOf("?") > -1 || command.indexOf("HELP") > -1) {
        System.out.println("\n" + clst.getClass().getSimpleName() + " [-predatorCount <integer no. of preditors> -preyCount <integer no. of prey> -seed <integer>\n");
        System.exit(1);
      }
      else if(command.indexOf("-AGENTBCOUNT")> -1) {
        int predCount = Integer.parseInt(argv[i + 1]);
        i++;

        // Only the B and A counts can be set from the command line; C and D keep their defaults.
        clst.initialAgentBCount = predCount;

      }
      else if(command.indexOf("-AGENTACOUNT")> -1) {
        int preyCnt = Integer.parseInt(argv[i + 1]);
        i++;
        clst.initialAgentACount = preyCnt;
      }
      else if(command.indexOf("SEED")> -1) {
        // Replacing random here, before runSimulation, makes every agent seed follow the given
        // value.
        clst.seed = Integer.parseInt(argv[i + 1]);
        clst.random = new SpecialRandom(clst.seed);
        i++;
      }
      else {
        System.err.println(clst.getClass().getSimpleName() + "(main): UNKOWN KEYWORD " + command);
      }
    }
  }
  }
  catch(Exception e) {
    System.out.println("\n" + clst.getClass().getSimpleName() + " [-agentACount <integer no. of agents> -agentBCount <integer no. of fooditems> -seed <integer>]\n");
  }

  // RUN THE SIMULATION
  clst.runSimulation(new ArrayList(0));  //main

  // Produced only after runSimulation returns.
  clst.generateFinalReport();

  return;
  }//main()

//-----------------------------------------------------------------------------

@Override
protected void defineListOfAgentsThatRequireSubclass(AgentClassManager classMgr) 
  {
  //There are no classes that require subclasses other than those handled by the default class manager.
  }
}

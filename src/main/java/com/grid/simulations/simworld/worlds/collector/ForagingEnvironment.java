/*
 * Sets up a foraging run on a 400 by 200 area with Agent_A and Agent_F agents. While usetestagent
 * is true, the Agent_F agents are built by reflection from a class named TestAgent. createAgents
 * copies the initial counts into the working counts, then creates and places the agents.
 * resetSimulation clears both lists and restores the counts so the next setup starts over. main
 * lets JAVAClient handle the arguments first; outside client mode it reads agent counts and a
 * seed, then runs and reports.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.shared.JAVAClient;
import com.grid.simulations.simworld.AgentClassManager;
import com.grid.simulations.simworld.AgentCreationManager;
import com.grid.simulations.simworld.Environment;
import com.grid.simulations.simworld.SpecialRandom;

import java.util.ArrayList;

public class ForagingEnvironment extends Environment
{
//-----------------------------------------------------------------------------
private static boolean debug = false;
//-----------------------------------------------------------------------------
// static variables
public static final double world_lim_x = 400;
public static final double world_lim_y = 200;
//-----------------------------------------------------------------------------
ArrayList<Agent_F> fagentList = new ArrayList(); // the list of fagents
ArrayList<Agent_A> aagentList = new ArrayList(); // the list of aagents
	
boolean aagents_finished = false;
  boolean usetestagent = true;  // Use TestAgent in place of Agent_F


int agentACount = 0;
public int initialAgentACount = 5;

int agentFCount = 0;
public int initialAgentFCount = 1;

//-----------------------------------------------------------------------------
public ForagingEnvironment()
  {
  super();
  this.passClassType(this);
  this.runCycles = 100;
  }
//-----------------------------------------------------------------------------

@Override  // c.f. Environment::createAgents()
protected void createAgents()
  {
  // Copying from the initial values here makes counts set by main, or restored by resetSimulation,
  // take effect at each setup.
  agentACount = initialAgentACount;
  agentFCount = initialAgentFCount;

javaScriptTerminationFunction = "";
    // - ACTUALLY ASSIGN THE AGENTS TO THE LOCALAGENTS LIST

    this.initializeAgentLocations();
    }//createAgents()
//-----------------------------------------------------------------------------
private void initializeAgentLocations()
  {
  /* ------------------------------------------------------
   * Initialize agents 
   */ 
  
  // Add the Agent_A type agents
  Agent_A aAgent;
  // Every agent seed comes from the environment generator, with all Agent_A seeds drawn before any
  // Agent_F seed. Changing the Agent_A count therefore shifts the seeds the Agent_F agents
  // receive.
  for(int i = 0; i < agentACount; i++)
    {
    aAgent  = new Agent_A("",(i+1),0.0,0.0,random.nextLong(),localAgents);
    aagentList.add(aAgent);
    }
    
  //add the F type agents to the list
  Agent_F f;
  for(int i = 0; i < agentFCount; i++)
    {
    //initialise the agent
    Long agentSeed = random.nextLong();

    // Cleared on each pass so that a failed reflective construction cannot reuse the previous
    // pass's agent.
    f = null;

    if(this.usetestagent == false)
	  {    
	  f = new Agent_F("",(i+1),0.0,0.0,agentSeed,localAgents);
	  }
    else
      {
      try
        {
        // Class.forName is given an unqualified name, so TestAgent is looked up in the default
        // package. The created object must be an Agent_F, or the cast throws and the catch below
        // absorbs it.
        f = (Agent_F) AgentCreationManager.constructForClass(Class.forName("TestAgent") ,
          					       "",
					 	       new Integer(i+1),
						       new Double(0.0),
						       new Double(0.0),
						       new Long(agentSeed),
						       localAgents);
        }
     catch(Throwable t)
	{
	// The failure is only printed; f remains the null assigned above.
	System.err.println("Problem instantiating TestAgent: " + t);
	}
      }//else
    fagentList.add(f);
    }//for

	  
  // Assign a random position to each agent-a
  double randomX,randomY;
  for(Agent_A agent : aagentList)
    {
    // Positions are uniform over [0, 400) by [0, 200), drawn from the agent's own generator. For
    // example, draws of 0.5 and 0.25 give (200, 50).
    randomX = agent.random.nextDouble() * world_lim_x;
    randomY = agent.random.nextDouble() * world_lim_y;
    agent.setX(randomX);
    agent.setY(randomY);
    }
 
  double rand2,rand3;
     
  for(Agent_F agent : fagentList)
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

  aagentList.clear();
  fagentList.clear();

  agentACount = initialAgentACount;
  agentFCount = initialAgentFCount;
  }
//-----------------------------------------------------------------------------
@Override
public void setPostSimulationStateVariables()
  {
  }
//-----------------------------------------------------------------------------
public static void main(String[] argv)
  {
   
  if(ForagingEnvironment.debug) System.out.println("Starting Simulator");

  JAVAClient.main(argv);

  if(ForagingEnvironment.debug) System.out.println("JavaClient(main) complete Start");

  if(JAVAClient.clientmode == true)
    {
    if(debug) System.out.println("JavaClient is clientmode SO return");
    return;
    }


  ForagingEnvironment clst = new ForagingEnvironment();

  int predatorCount =0;

  try {
    if(argv.length > 0) {
    // Options are matched case-insensitively by substring. -agentFCount and -agentACount set the
    // initial counts and consume the next argument, as does any argument containing SEED.
    for(int i=0;i<argv.length;i++) {
      String command = argv[i].toUpperCase();
      if(command.indexOf("?") > -1 || command.indexOf("HELP") > -1) {
        System.out.println("\n" + clst.getClass().getSimpleName() + " [-predatorCount <integer no. of preditors> -preyCount <integer no. of prey> -seed <integer>\n");
        System.exit(1);
      }
      else if(command.indexOf("-AGENTFCOUNT")> -1) {
        int predCount = Integer.parseInt(argv[i + 1]);
        i++;

        clst.initialAgentFCount = predCount;

      }
      else if(command.indexOf("-AGENTACOUNT")> -1) {
        int preyCnt = Integer.parseInt(argv[i + 1]);
        i++;
        clst.initialAgentACount = preyCnt;
      }
      else if(command.indexOf("SEED")> -1) {
        // initializeAgentLocations draws every agent seed from this generator. With equal counts,
        // the same seed therefore repeats the same agent seeds and positions.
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
    // A missing or non-numeric value lands here. Usage is printed, and the run still goes ahead
    // with the values parsed before it.
    System.out.println("\n" + clst.getClass().getSimpleName() + " [-agentACount <integer no. of agents> -agentBCount <integer no. of fooditems> -seed <integer>]\n");
  }

  // RUN THE SIMULATION
  clst.runSimulation(new ArrayList(0));  //main

  clst.generateFinalReport();

  return;
  }//main()

//-----------------------------------------------------------------------------
   
@Override
protected void defineListOfAgentsThatRequireSubclass(AgentClassManager classMgr) 
  {
	// Registers Agent_F with the class manager as a class that needs a subclass.
	classMgr.addClassThatRequiresSubclass(Agent_F.class);
  }
}

/*
 * Runs a simulation whose agents are generated by an AgentCreationManager rather than by fixed
 * per-type loops. createAgents builds the manager from the stored job string, or a fresh one when
 * none is stored. It lets the manager generate agents into this environment, keeps the returned
 * count and saves the jobs back as text. It then scatters every local agent over a 1000 by 1000
 * area. main passes the arguments to JAVAClient first, and only outside client mode does it build
 * and run a local environment, taking an optional seed.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.shared.JAVAClient;
import com.grid.simulations.simworld.Agent;
import com.grid.simulations.simworld.AgentClassManager;
import com.grid.simulations.simworld.AgentCreationManager;
import com.grid.simulations.simworld.Environment;
import com.grid.simulations.simworld.SpecialRandom;
import com.grid.simulations.simworld.components.FullSimObject;

import java.util.ArrayList;

public class EnvironmentDynamic extends Environment
{

public double environment_limit_x = 1000;
public double environment_limit_y = 1000;
AgentCreationManager agentCreationManager;

public int agentCount = 0;
public String agentJobs = "";


public EnvironmentDynamic()
	{
	}//constructor

@Override
public void createAgents()
	{
    	javaScriptTerminationFunction = "";

	/**
	 * Initialize AgentCreationManager from the stored agent jobs if there are any,
	 * otherwise start with a new one
	 */
	// A command-line run has no graphics rules yet; they are created here as on first use, and
	// applied to the agents once these exist, as the GUI run does after createAgents.
	boolean commandLine = this.getGraphicsRules() == null;
	if(commandLine) this.applyModifications(new ArrayList<Agent>());
	if(this.agentJobs.isEmpty())
	  {
	  this.agentCreationManager = new AgentCreationManager(this.getGraphicsRules());
	  }
	else
	  {
	  this.agentCreationManager = new AgentCreationManager(this.agentJobs,this.getGraphicsRules());
	  }
	
	// agentCount holds whatever generateAgents reports. No positions have been set at this point.
	this.agentCount = this.agentCreationManager.generateAgents(this);

	// Saving the jobs back means a later createAgents call takes the stored-jobs branch and
	// rebuilds the same job list.
	this.agentJobs = this.agentCreationManager.agentJobsToString();
          
    this.intializeAgentLocations();
    if(commandLine) this.applyModificationsToLocalAgents();
	}//createAgents()
//-----------------------------------------------------------------------------
public void intializeAgentLocations()
		{
		// Assign a random position to each agent
		double xPositon, yPosition;
		
		// Each entry of localAgents is cast to Agent and draws x, then y, from its own generator.
		// For example, draws of 0.25 and 0.5 place it at (250, 500).
		for(FullSimObject agentObject : this.localAgents.values())
		    {
		    Agent agent = (Agent)agentObject;
		    
		    xPositon = agent.random.nextDouble() * this.environment_limit_x;
		    yPosition = agent.random.nextDouble() * this.environment_limit_y;
		    
		    agent.setX(xPositon);
		    agent.setY(yPosition);
		    }//for
		
		return;
		}//intializeAgentLocations

@Override
protected void defineListOfAgentsThatRequireSubclass(AgentClassManager classMgr)
	{
	// There are no classes that require subclasses other than those handled by the default class manager.
	}

@Override
public void setPostSimulationStateVariables()
	{
		
	}

public static void main(String[] argv)
	{
	int debug = 0;
		
	if(debug != 0)System.out.println("Starting Simulator");
		
	JAVAClient.main(argv);
		
	if(debug != 0)System.out.println("JavaClient(main) complete Start");
        if(JAVAClient.clientmode == true)
            {
            if(debug != 0)System.out.println("JavaClient is clientmode SO return");
            return;
            }
            
            EnvironmentDynamic agentModelingEnvirornment = new EnvironmentDynamic();
            
		int predatorCount =0;
		
		
		
		try
		{
		if(argv.length > 0)	
        	    {	
        	    // Arguments are matched case-insensitively by substring, and SEED consumes the
        	    // following argument. A missing or non-numeric value jumps to the catch below,
        	    // which prints usage; the run still goes ahead with whatever was parsed so far.
        	    for(int i=0;i<argv.length;i++)
        		{
        		String command = argv[i].toUpperCase();
          		
        		// Any argument containing "?" or "HELP" prints usage and exits with status 1
        		// before any run.
        		if(command.indexOf("?") > -1 || command.indexOf("HELP") > -1)
        			{
        		   	System.out.println("\n" + agentModelingEnvirornment.getClass().getSimpleName() + " [-predatorCount <integer no. of preditors> -preyCount <integer no. of prey> -seed <integer>\n");
        		   	
        		   	
        		   	System.exit(1);
        			}
        	
        		else if(command.indexOf("SEED")> -1)
        			{
        			// The environment's own generator is rebuilt from the parsed seed.
        			agentModelingEnvirornment.seed = Integer.parseInt(argv[i+1]);
       			agentModelingEnvirornment.random = new SpecialRandom(agentModelingEnvirornment.seed);
       			i++;
        			}  		
        		else
        			{
        			System.err.println(agentModelingEnvirornment.getClass().getSimpleName() + "(main): UNKOWN KEYWORD " + command);
        			}
        		}
        	    }
		}
		catch(Exception e)
			{
		   	System.out.println("\n" + agentModelingEnvirornment.getClass().getSimpleName() + " [-agentACount <integer no. of agents> -agentBCount <integer no. of fooditems> -seed <integer>]\n");		   	
			}

		//RUN THE SIMULATION
		agentModelingEnvirornment.runSimulation(new ArrayList(0));

	        agentModelingEnvirornment.generateFinalReport();
		return;
		}//main()

}//EnvironmentDynamic

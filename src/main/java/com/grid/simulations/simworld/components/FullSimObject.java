package com.grid.simulations.simworld.components;

import java.util.ArrayList;
import java.util.Hashtable;

 //class which defines an agent's actions should extend this class to ensure that it has an agent state 
public abstract class FullSimObject extends SimObject implements java.lang.Comparable<FullSimObject>{
	
	/*****
	 * This abstract class describes the portions of a agents action which can be parallelised
	 */	
	private static final long serialVersionUID = -6649889735534831825L;

	/*User's must define their own agent state so that agent migration can occur correctly */
	
	public AgentState agentState = null;
	
	protected ReducedSimObject reducedObject = null;//reduced form of this agent, used as its proxy
	
	/*Generic Functions defining the process of a cycle for the given agent*/
	/* "Sense" processes information based upon the current state of the environment and when finished 
	 * should register its actions. 
	 */	
	public abstract void sense(ArrayList<SimObject> environment, SimScheduler scheduler);
		
	/* "Act" are the actions that occur within the cycle of an object
	 */
	public abstract void act(ArrayList<SimObject> environment, SimScheduler scheduler);
	
	//cycleComplete is called when the cycle of the agent is finished
	public abstract void cycleComplete(ArrayList<SimObject> environment, SimScheduler scheduler);
	
	
	public ReducedSimObject getReducedRepresentation(){
		return reducedObject;
	}
	
	public AgentState getAgentState(){
		return agentState;
	}
	
	public int compareTo(FullSimObject other){
		if (agentState.getCycleNumber() < other.agentState.getCycleNumber())
			return -1;
		if(agentState.getCycleNumber() > other.agentState.getCycleNumber())
			return 1;
		return 0;
	}
	
	public FullSimObject(String baseIDName,Hashtable<String, SimObject> neighbors){
		super(baseIDName, neighbors);
	}	
}

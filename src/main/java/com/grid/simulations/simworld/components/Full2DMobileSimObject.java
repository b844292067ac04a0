/*
 * Base for agents that carry a 2D position. Every constructor leaves agentState and reducedObject
 * pointing at the same Agent2DState instance, so a position change made through the full agent
 * also shows in its reduced proxy form.
 */
package com.grid.simulations.simworld.components;

import java.util.Hashtable;

/**
 * 
 * A location aware object.  It is expected that all Location Aware objects will extend this class
 *
 */

public abstract class Full2DMobileSimObject extends FullSimObject{ 
	private static final long serialVersionUID = -2946203862490781786L;

	/**
	 * Rebuilds a full agent from a received reduced object, reusing that object and its state
	 * instead of copying them.
	 */
	public Full2DMobileSimObject(Reduced2DMobileSimObject newReducedSimObject,Hashtable<String, SimObject> neighbors){
		super(newReducedSimObject.getAgentState().getAgentID(), neighbors);
		this.agentState = newReducedSimObject.getAgentState();
		this.reducedObject = newReducedSimObject;
	}
	
	public Full2DMobileSimObject(String baseAgentName, int agentID, double x, double y, double maxDistancePerCycleX,double maxDistancePerCycleY, Hashtable<String, SimObject> neighbors){
		super (baseAgentName, neighbors);
		agentState = new Agent2DState(baseAgentName, agentID, x,y, maxDistancePerCycleX,maxDistancePerCycleY);
		// The reduced form records the runtime class name, which is the concrete subclass and not
		// this abstract class.
		reducedObject = new Reduced2DMobileSimObject((Agent2DState)agentState,this.getClass().getName(),null);
	}
	
	public Full2DMobileSimObject(String baseAgentName, double x, double y, double maxDistancePerCycleX,double maxDistancePerCycleY, Hashtable<String, SimObject> neighbors){
		// Delegates with number 0, so for example baseAgentName "ant" yields agent ID "ant0".
		this(baseAgentName, 0, x, y, maxDistancePerCycleX, maxDistancePerCycleY, neighbors);
	}
	
	//Assumes that the agent state contains valid location information
	public Full2DMobileSimObject(Agent2DState newAgentState, Hashtable<String, SimObject> neighbors){
		super (newAgentState.getAgentID(), neighbors);
		this.agentState = newAgentState;
		reducedObject = new Reduced2DMobileSimObject((Agent2DState)agentState,this.getClass().getName(),null);
	}
}

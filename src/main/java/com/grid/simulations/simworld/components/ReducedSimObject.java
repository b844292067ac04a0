package com.grid.simulations.simworld.components;

import java.util.Hashtable;

public abstract class ReducedSimObject extends SimObject
{
	private static final long serialVersionUID = 1625929335264453810L;

	public String fullSimObjectType;
	

	/**
	 * Return the projected number of cycles until the two sim objects could interact.
	 * 
	 * This should be overridden by a sensor/effector model dependent function.
	 */
	abstract double cycleCountToNextInteraction(SimObject o);
	
	/**
	 * Return true if the type of the passed object is one that can be sensed by this object.
	 */
	abstract boolean canSenseType(SimObject o);

	/**
	 * Return true if this object and the passed object can influence each other at the current cycle.
	 * 
	 */
	abstract boolean canSense(SimObject o);

	/**
	 * Return true if this object and the passed object can influence each other, at the specified cycle.
	 * @param cycleNum 
	 * 
	 */
	abstract boolean canSense(SimObject o, int cycleNum);

	/**
	 * A reduced object serves as its own reduced representation.
	 */
	public ReducedSimObject getReducedRepresentation()
	{
		return this;
	}
	
	/**
	 * agents may be null, in which case SimObject does not register the object.
	 */
	public ReducedSimObject(String agentID, String fullSimObjectType, Hashtable<String, SimObject> agents)
	{	
		super(agentID, agents);
		this.fullSimObjectType = fullSimObjectType;
	}
	
	/**
	 * Replace the agent state.
	 */
	abstract void updateAgentState(AgentState as);
}

package com.grid.simulations.simworld.components;

import java.io.Serializable;
import java.util.Hashtable;

public abstract class SimObject implements Serializable
{
	private static final long serialVersionUID = 5389243610324466714L;
	
	public abstract AgentState getAgentState();
	
	public String agentID = ""; // The agent to which this object can sense, affect, or act upon
	public boolean complete = false;

	public SimObject()
	{
	}
	
	/**
	 * Registers this object in agents under agentID, replacing any entry with the same ID.
	 * Registration happens before any subclass constructor body runs.
	 */
	public SimObject(String agentID, Hashtable<String, SimObject> agents)
	{
		this.agentID = agentID;
		if (agents!=null)
		{
			agents.put(agentID, this);
		}
	}
}

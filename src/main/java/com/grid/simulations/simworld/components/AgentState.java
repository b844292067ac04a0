package com.grid.simulations.simworld.components;

import java.io.Serializable;

//This class provides a place to hold the core data about an agent 
//User's must define their own agent state so that agent migration can occur correctly
//USER NOTE:If there is anything that needs to be maintained between cycles, it needs to be set here
public class AgentState implements Serializable,Comparable<AgentState>,Cloneable {

private static final long serialVersionUID = 1712676683201548921L;
	
	//Things that make up the generic needs of an agentstate
	private int cycleNumber = 0;
	public String agentID = "mAgentID";
	private String agentIDName = "";
	private int agentIDNumber = 0;
	public int updatePriority = 0;

	public String getAgentID(){
		return agentID;
	}
	
	public int getCycleNumber() {
		return cycleNumber;
	}

	public void setCycleNumber(int cycleNumber) {
		this.cycleNumber = cycleNumber;
	}
	
	public AgentState clone() throws CloneNotSupportedException{
		return (AgentState) super.clone();
	}
	
	public int compareTo(AgentState other){
		if(this.getCycleNumber() < other.getCycleNumber())
			return -1;
		else  if(this.getCycleNumber() > other.getCycleNumber())
			return 1;
		return 0;
	}
	
	//Agent's must have default Constructors
	public AgentState(){
		
	}
		
	//the agent ID is built from the name and the number
	public AgentState(String idName, int idNumber){
		agentID = idName+idNumber; 
		agentIDName = idName;
		agentIDNumber = idNumber;
	}
	
	public String toString(){
		return "##AgentState##AgentID:"+agentID+":cycle:"+cycleNumber;
	}

	public String getAgentIDName() {
		return agentIDName;
	}

	public void setAgentIDName(String agentIDName) {
		this.agentIDName = agentIDName;
		agentID = this.agentIDName+agentIDNumber;
	}

	public int getAgentIDNumber() {
		return agentIDNumber;
	}

	public void setAgentIDNumber(int agentIDNumber) {
		this.agentIDNumber = agentIDNumber;
		agentID = agentIDName + this.agentIDNumber;
	}
	
}

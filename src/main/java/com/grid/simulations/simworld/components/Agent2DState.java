package com.grid.simulations.simworld.components;

/***** Location information added*/
// Default implementation of the agent state that is transmitted between the proxy and local nodes
//USER NOTE:If there is anything that needs to be maintained between cycles, it needs to be set here
public class Agent2DState  extends AgentState{
	private static final long serialVersionUID = -1845365836223462527L;
	
	//Things needed by the location information
	public double X = 0.0; //position
	public double Y = 0.0; //position
	
	//added such that agent removal is possible
	public boolean alive = true; // This agent is alive or dead
	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	/**
	 * @return the x
	 */
	public double getX() {
		return X;
	}

	/**
	 * @return the y
	 */
	public double getY() {
		return Y;
	}

	/**
	 * @param x the x to set
	 */
	public void setX(double x) {
		X = x;
	}

	/**
	 * @param y the y to set
	 */
	public void setY(double y) {
		Y = y;
	}

	//Max Distance travelled in one update
	public double maxDistancePerCycleX = 0.0;
	public double maxDistancePerCycleY = 0.0;
	
	//Providing an agentState constructor so people dont have to implement it
	public Agent2DState(String idName, int idNumber, double x, double y, double maxDistanceX, double maxDistanceY) {
		super(idName, idNumber);
		X = x; //set inital X value
		Y = y; //set inital Y value
		maxDistancePerCycleX = maxDistanceX; //set inital max distance each can move in a single cycle
		maxDistancePerCycleY = maxDistanceY; //set inital max distance each can move in a single cycle
	}
	
	public String toString(){
		return super.toString()+
		"##Agent2DState##"+
		"x:"+getX()+":"+
		"y:"+getY();
	}
}

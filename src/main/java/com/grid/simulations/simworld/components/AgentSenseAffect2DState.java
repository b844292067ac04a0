/*
 * Adds an affector range and a sensor range to the 2D agent state; the constructor passes position
 * and per-cycle movement limits up to Agent2DState and then sets both ranges.
 */
package com.grid.simulations.simworld.components;

/***** Location information added*/
public class AgentSenseAffect2DState  extends Agent2DState{
	private static final long serialVersionUID = -1845365836223462527L;
	


	/**
	 * Both ranges start at 0.0 and are public, so any holder of the state can change them.
	 */
	public double affectorRange = 0.0;
	public double sensorRange = 0.0;
	
	//Providing an agentState constructor so people dont have to implement it
	public AgentSenseAffect2DState(String idName, int idNumber, double x, double y, double maxDistanceX, double maxDistanceY, double affectorRange, double sensorRange) {
		super(idName, idNumber, x, y, maxDistanceX, maxDistanceY);
		this.affectorRange = affectorRange;
		this.sensorRange = sensorRange;
	}
	
	public String toString(){
		return super.toString()+
		"##Agent2DState##"+
		"x:"+getX()+":"+
		"y:"+getY();
	}
}

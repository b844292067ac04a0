/*
 * Extends the 2D agent state with a free-form status string, empty by default. toString appends it
 * to the base text after a "##EntityState##" marker, as ":status:" followed by its value.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.simworld.components.Agent2DState;

public class EntityState extends Agent2DState
{
	
String status = "";

	
public EntityState(String uniqueID, 
				   int cycleNumberCreated,
				   double xPos, 
				   double yPos,
				   double velPerpendicular,
				   double velParallel)
{
super(uniqueID, cycleNumberCreated, xPos, yPos, velPerpendicular, velParallel);
}

@Override
public String toString()
	{
	String entityState = super.toString();

	entityState += "##EntityState##";

	entityState += ":status:" + this.status;

	return entityState;
	}
    
	   
}//EntityState class

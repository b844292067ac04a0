/*
 * Abstract agent base for the collector world, holding age, energy and a bounding-circle size on
 * top of an EntityState. The constructors build that state and seed a private SpecialRandom, and
 * the six-argument form delegates with zero velocities. Energy is drawn down through removeEnergy,
 * which calls the subclass's die once a request reaches the remaining energy. Static helpers give
 * the distance and heading between two entities.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.simworld.Agent;
import com.grid.simulations.simworld.SpecialRandom;
import com.grid.simulations.simworld.components.SimObject;

import java.util.Hashtable;

public abstract class Entity extends Agent
{

  public int age = 0;
	public int movementCost = 0;
	public int energy = 0;
	
	// all objects (even if the object is only a single point) will be represented by a bounding circle around the point
	public double size = 5;  
	
	protected String deathReason = "none";
	  
	/**
	* Variable specifying range in which entities can perceive each other
	*/
	public static final double SENSE_RANGE = 100.0;

	
	 public Entity()
		{
        	super();
		agentState = new EntityState("",0,0.0,0.0,0.0,0.0);
		}
	 public EntityState getEntityState()
		{
		// Returns null when agentState holds some other state type. isAlive uses the result
		// directly, so it needs an EntityState here.
		if(agentState instanceof EntityState)
			{
			return (EntityState)agentState;
			}

		return null;
		}
	public Entity(String uniqueID, 
			int cycleNumberCreated,
			double xPos, 
			double yPos,
			long   randomNumberGeneratorSeed,
			double velPerpendicular,
			double velParallel,
			Hashtable<String,SimObject> _localAgentContainer)
		{
        	super(new EntityState(uniqueID,cycleNumberCreated,xPos,yPos,velPerpendicular,velParallel),_localAgentContainer);
        	
        	// Environments draw each agent's starting position from agent.random, so the stored
        	// seed and the generator built from it make those positions reproducible.
        	this.seed = randomNumberGeneratorSeed;
		this.random = new SpecialRandom(randomNumberGeneratorSeed);  
		}

	public Entity(String uniqueID, 
				   int cycleNumberCreated,
				   double xPos, 
				   double yPos,
				   long   randomNumberGeneratorSeed,
				   Hashtable<String,SimObject> _localAgentContainer)
		{
        	this(uniqueID,cycleNumberCreated,xPos,yPos,randomNumberGeneratorSeed,0.0,0.0,_localAgentContainer);
		}

    
	abstract public void die(String deathReason);
	
	public final int getAge(){ return age; }
    
	public final void setAge(int age){ this.age = age; }
	public void increaseAge(int value){ this.age += value; }
	public final void setEnergy(int energy){ this.energy = energy; }
	public final int getEnergy(){ return energy; }
	public int removeEnergy(int value) {
		return removeEnergy(value, "");
	}

	/**
	 * Returns the amount actually removed. With energy 10, removing 4 leaves 6 and returns 4; a
	 * later request of 6 or more returns 6 and calls die, and energy stays at 6.
	 */
	public int removeEnergy(int value,String deathReason)
		{
		if(value >= this.energy)
			{
			int remainder = this.energy;

			this.die(deathReason);

			return remainder;
			}
		else
			{
			this.energy -= value;
			}

		return value;
		}
	public void increaseEnergy(int value){ energy += value; }
	
	public void setMovementCost(int movementCost){ this.movementCost = movementCost; }
	
	
	public static double distanceBetween(Entity a1, Entity a2)
		{
		double xdiff = a1.getX()-a2.getX();
		double ydiff = a1.getY()-a2.getY();
		double distance  = Math.sqrt((xdiff*xdiff) + (ydiff*ydiff));
		
		return distance;
		}
	public static double angleBetween(Entity a1, Entity a2)
		{
		double xdiff = a2.getX()-a1.getX();
		double ydiff = a2.getY()-a1.getY();
		// Gives the heading in degrees from a1 toward a2, in the range (-180, 180]. For example,
		// a1 at (0,0) and a2 at (0,5) gives 90.
		return Math.toDegrees(Math.atan2(ydiff, xdiff));
		}
	public String toString()
	  {
	  return "" + this.getX() + "," + this.getY();
	  }
	public boolean isAlive()
	  {
	  return this.getEntityState().isAlive();
	  }
}//Entity

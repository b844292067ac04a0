package com.grid.simulations.simworld.components;

import java.util.Hashtable;

public class ReducedSensingAffecting2DMobileSimObject extends Reduced2DMobileSimObject 
{
	private static final long serialVersionUID = 3160502521223419110L;
	public AgentSenseAffect2DState agentSenseAct2DState = null;
	
	/**
	 * Widens the movement box by affectorRange on every side. Example: box x 3..7 with range 2
	 * gives 1..9.
	 */
	@Override
	public IntersectingRectangle getInfluenceRegion(int cycle)
	{
		// Project where this agent could be if it moves its maximum distance per cycle,
		// then widen the region by the affector range
			
		IntersectingRectangle ir = super.getInfluenceRegion(cycle);
			
		if ( ir == null )
		{
			return null;
		}
			
		// Influence eminates from the agents
		return new IntersectingRectangle(
			ir.left - agentSenseAct2DState.affectorRange,
			ir.top - agentSenseAct2DState.affectorRange,
			ir.right + agentSenseAct2DState.affectorRange,
			ir.bottom + agentSenseAct2DState.affectorRange);
	}
	
	/**
	 * Calls the base movement box rather than the override above, so only sensorRange is added,
	 * not affectorRange. Example: x=5, X speed 1, one cycle ahead, sensor range 3, gives x 1..9.
	 */
	public IntersectingRectangle getSensingRegion(int cycle)
	{
		// Project where this agent could be if it moves its maximum distance per cycle,
		// then widen the region by the sensor range

		IntersectingRectangle ir = super.getInfluenceRegion(cycle);
		
		if ( ir == null )
		{
			return null;
		}
			
		// Sensing eminates from the agents
		return new IntersectingRectangle(
			ir.left - agentSenseAct2DState.sensorRange,
			ir.top - agentSenseAct2DState.sensorRange,
			ir.right + agentSenseAct2DState.sensorRange,
			ir.bottom + agentSenseAct2DState.sensorRange);
	}


	@Override
	public double cycleCountToNextInteraction(SimObject o)
	{
		// Cycles until a potential interaction.

		// Can we sense the other object?
		if ( canSenseType(o) == false)
		{
			return -1;
		}

		ReducedSensingAffecting2DMobileSimObject o2DM;
			
		if (o instanceof ReducedSensingAffecting2DMobileSimObject)
		{
			o2DM = (ReducedSensingAffecting2DMobileSimObject)o;
		}
		else if (o instanceof Full2DMobileSimObject)
		{
			// A plain Reduced2DMobileSimObject held by a full object makes this cast throw
			// ClassCastException.
			o2DM = (ReducedSensingAffecting2DMobileSimObject)((Full2DMobileSimObject)o).reducedObject;
		}
		else
		{
			System.out.println("(canSense)ERROR: Can not project SI for type: " + o.getClass().getName());
			// Plain Reduced2DMobileSimObject instances also end here, because they fail the
			// sensing-affecting type test.
			return -1;
		}

		double myX = agent2DState.getX();
		double hisX = o2DM.agent2DState.getX();
		double myY = agent2DState.getY();
		double hisY = o2DM.agent2DState.getY();
		
		double myXSpeed = agent2DState.maxDistancePerCycleX;
		double hisXSpeed = o2DM.agent2DState.maxDistancePerCycleX;
		double myYSpeed = agent2DState.maxDistancePerCycleY;
		double hisYSpeed = o2DM.agent2DState.maxDistancePerCycleY;

		double myCycle = agent2DState.getCycleNumber();
		double hisCycle = o2DM.agent2DState.getCycleNumber();
		
		if(		(myXSpeed == 0 && hisXSpeed == 0 && myX != hisX) ||
				(myYSpeed == 0 && hisYSpeed == 0 && myY != hisY) )
		{
			//They don't move in the X or Y direction and are apart on it, so a potential interaction variable (pivot point) is undefined
			return -1;
		}
		
		double distX = Math.abs(myX - hisX);
		double distY = Math.abs(myY - hisY);
		
		double xPivotPoint = 0;
		
		// Account for the cycles by which one object lags behind the other
		if(		myCycle > hisCycle )
		{
			// The second object is in the past
			distX = distX - (myCycle - hisCycle) * hisXSpeed;
			distY = distY - (myCycle - hisCycle) * hisYSpeed;
		}
		else if( myCycle < hisCycle )
		{
			// The first(self) object is in the past
			distX = distX - (hisCycle - myCycle) * myXSpeed;
			distY = distY - (hisCycle - myCycle) * myYSpeed;
			xPivotPoint = hisCycle - myCycle;
		}
			
		double xInteractionPoint=0;
		double yInteractionPoint=0;
		
		if ( distX > 0 )
		{
			xInteractionPoint = distX / ( myXSpeed + hisXSpeed );
		}
			
		if ( distY > 0 )
		{
			yInteractionPoint = distY / ( myYSpeed + hisYSpeed );
		}
			
		if(	xInteractionPoint > yInteractionPoint )
		{
			// Found X axis
			return xPivotPoint + xInteractionPoint;
		}
			
		// Found Y axis
		return xPivotPoint + yInteractionPoint;
	}

	
	/**
	 * Return true if this object and the passed object can influence each other at the current cycle.
	 * 
	 */
	@Override
	public boolean canSense(SimObject o)
	{
		return canSense(o, agent2DState.getCycleNumber());
	}

	/**
	 * Return true if this object and the passed object can influence each other, at the specified cycle.
	 * @param cycle 
	 * 
	 */
	@Override
	public boolean canSense(SimObject o, int cycle)
	{
		// Don't allow interactions if one is in the future.
				
		ReducedSensingAffecting2DMobileSimObject o2DM;
				
		if (o instanceof ReducedSensingAffecting2DMobileSimObject)
		{
			o2DM = (ReducedSensingAffecting2DMobileSimObject)o;
		}
		else if (o instanceof Full2DMobileSimObject)
		{
			o2DM = (ReducedSensingAffecting2DMobileSimObject)((Full2DMobileSimObject)o).reducedObject;
		}
		else
		{
			System.out.println("(canSense)ERROR: Can not project SI for type: " + o.getClass().getName());
			return false;
		}
			
		// Is the interaction between a affector and a sensator
		// Note this does not eliminate interactions between objects of the same type
		if ( canSenseType(o) == false)
		{
			return false;
		}
			
		// can't sense or affect into the past
		if( cycle < o2DM.agent2DState.getCycleNumber() ||
			cycle < agent2DState.getCycleNumber() )
		{
			return false;
		}
			
		// Get the rectangle and do an intersection this can be updated for non-rectangles
		IntersectingRectangle ir1 = getSensingRegion(cycle);
		// This is asymmetric: our sensor box is tested against the other's affector box, so
		// a.canSense(b) can differ from b.canSense(a).
		IntersectingRectangle ir2 = o2DM.getInfluenceRegion(cycle);

		if ( ir1.intersects(ir2) == true )
		{
			return true;
		}
			
		return false;
	}

	public ReducedSensingAffecting2DMobileSimObject(AgentSenseAffect2DState asa2D, String fullSimObjectType, Hashtable<String, SimObject> agents)
	{
		super(asa2D, fullSimObjectType, agents);
		// agent2DState, set by the super constructor, and this field start as the same state
		// object.
		agentSenseAct2DState = asa2D;
	}

	@Override
	public AgentState getAgentState()
	{
		return agentSenseAct2DState;
	}

	/**
	 * Replaces both agentSenseAct2DState, which the ranges are read from, and agent2DState, which
	 * the movement projections read. Throws ClassCastException for any state that is not an
	 * AgentSenseAffect2DState.
	 */
	@Override
	void updateAgentState(AgentState as)
	{
		agentSenseAct2DState = (AgentSenseAffect2DState)as;
		agent2DState = agentSenseAct2DState;
	}
	
	@Override
	public boolean canSenseType(SimObject o) {
		return true;
	}
}

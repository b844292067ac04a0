package com.grid.simulations.simworld.components;

import java.util.Hashtable;

public class Reduced2DMobileSimObject extends ReducedSimObject 
{
	private static final long serialVersionUID = 3160502521223419110L;
	
	public Agent2DState agent2DState = null;
	
	/**
	 * Axis-aligned box in which top is the smaller y and bottom the larger, as getInfluenceRegion
	 * builds it. Edges are inclusive, so boxes that only touch count as intersecting.
	 */
	protected class IntersectingRectangle
	{
		public double left, right, top, bottom;
		
		public boolean intersects(IntersectingRectangle ir)
		{
			// if y intersect
			if( (ir.bottom >= top && ir.top <= bottom) ||
					(ir.bottom >= bottom && ir.top <= top ) ||
					(ir.bottom <= bottom && ir.top >= top ) )
			{
			}
			else
			{
				return false;
			}
			
			// if x intersect
			if( (ir.right >= left && ir.left <= right) ||
					(ir.right >= right && ir.left <= left ) ||
					(ir.right <= right && ir.left >= left ) )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		public IntersectingRectangle(double left, double top, double right, double bottom)
		{
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}
	}
	
	/**
	 * Returns null when asked about a cycle before this agent's own cycle, so callers must rule
	 * that out first. Example: agent at x=5 on cycle 10 with X speed 2, asked for cycle 13, spans
	 * x from -1 to 11.
	 */
	public IntersectingRectangle getInfluenceRegion(int cycle)
	{
		// Project where this agent could be if it moves its maximum distance per cycle in every direction
			
		if ( cycle < agent2DState.getCycleNumber() )
		{
			System.out.println("(getInfluenceRegion)ERROR: You can't project into the past: " + this.getClass().getName());
			return null;
		}
			
		// Estimate max X and Y positions of the mobile object
		double centerX = agent2DState.getX();
		double centerY = agent2DState.getY();
			
		double distX = Math.abs(cycle - agent2DState.getCycleNumber()) * agent2DState.maxDistancePerCycleX;
		double distY = Math.abs(cycle - agent2DState.getCycleNumber()) * agent2DState.maxDistancePerCycleY;	
			
		// Get the influence rectangle of this object
		return new IntersectingRectangle(centerX - distX, centerY - distY, centerX + distX, centerY + distY);
	}


	// Not neccessarily symmetric
	@Override
	public double cycleCountToNextInteraction(SimObject o)
	{
		// Cycles until a potential interaction.

		// Can we sense the other object?
		if ( canSenseType(o) == false)
		{
			// -1 means no interaction time can be projected.
			return -1;
		}
		
		Reduced2DMobileSimObject o2DM;
			
		if (o instanceof Reduced2DMobileSimObject)
		{
			o2DM = (Reduced2DMobileSimObject)o;
		}
		else if (o instanceof Full2DMobileSimObject)
		{
			// The cast throws ClassCastException unless the full object's reduced form is a
			// Reduced2DMobileSimObject.
			o2DM = (Reduced2DMobileSimObject)((Full2DMobileSimObject)o).reducedObject;
		}
		else
		{
			System.out.println("(canSense)ERROR: Can not project SI for type: " + o.getClass().getName());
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
			
		// If neither can move along an axis on which they are apart, return -1
		if(		(myXSpeed == 0 && hisXSpeed == 0 && myX != hisX) ||
				(myYSpeed == 0 && hisYSpeed == 0 && myY != hisY) )
		{
			//They don't move in the X or Y direction and are apart on it, so a potential interaction variable (pivot point) is undefined
			return -1;
		}

		double distX = Math.abs(myX - hisX);
		double distY = Math.abs(myY - hisY);
		
		// Set only when this object lags, so the returned count is measured from this object's
		// cycle.
		double xPivotPoint = 0;
		
		// Account for the cycles by which one object lags behind the other
		if(		myCycle > hisCycle )
		{
			// The second object is in the past
			distX = distX - (myCycle - hisCycle) * hisXSpeed;
			// The lag can close the whole gap and leave a negative distance; the interaction point
			// for that axis then stays 0.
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
			// Cannot divide by zero, since an axis on which both speeds are zero either returned -1
			// above or has no gap. Example: gap 10, speeds 2 and 3, gives 2 cycles.
			xInteractionPoint = distX / ( myXSpeed + hisXSpeed );
		}
			
		if ( distY > 0 )
		{
			yInteractionPoint = distY / ( myYSpeed + hisYSpeed );
		}
			
		// Both axes must close before the objects can meet, so the larger estimate wins.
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
		
		Reduced2DMobileSimObject o2DM;
			
		if (o instanceof Reduced2DMobileSimObject)
		{
			o2DM = (Reduced2DMobileSimObject)o;
		}
		else if (o instanceof Full2DMobileSimObject)
		{
			o2DM = (Reduced2DMobileSimObject)((Full2DMobileSimObject)o).reducedObject;
		}
		else
		{
			System.out.println("(canSense)ERROR: Can not project SI for type: " + o.getClass().getName());
			return false;
		}
		
		// Is the interaction between a affector and a sensator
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
		IntersectingRectangle ir1 = getInfluenceRegion(cycle);
		// Neither region is null here, because cycles before either object's cycle were rejected
		// above.
		IntersectingRectangle ir2 = o2DM.getInfluenceRegion(cycle);
		
		if ( ir1.intersects(ir2) == true )
		{
			return true;
		}
		return false;
	}

	/**
	 * The super constructor registers this object in agents under the agent ID.
	 */
	public Reduced2DMobileSimObject(Agent2DState as2D, String fullSimObjectType, Hashtable<String, SimObject> agents)
	{
		super(as2D.getAgentID(), fullSimObjectType, agents);
		agent2DState = as2D;
	}

	@Override
	public AgentState getAgentState()
	{
		return agent2DState;
	}

	@Override
	void updateAgentState(AgentState as)
	{
		// Throws ClassCastException for any state that is not an Agent2DState.
		agent2DState = (Agent2DState)as;
	}
	
	@Override
	public boolean canSenseType(SimObject o)
	{
		return true;
	}
}

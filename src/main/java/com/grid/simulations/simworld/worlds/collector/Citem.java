/*
 * A collectable item agent for the collector world: its constructor fixes its name, size and
 * energy, and each cycle's sensing and acting go straight to the inherited JavaScript-driven
 * routines with the same arguments.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.simworld.Agent;
import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

public class Citem extends Entity
{
//-----------------------------------------------------------------------------
private int gauss = 0;
public int agents_needed = 1;
private ArrayList<Agent> agents_present = new ArrayList<Agent>();

public int base_location = 200;

public int remaining_time = 0;

private Color bodycolor = Color.GREEN;

//-----------------------------------------------------------------------------
public Citem(String uniqueID, int cycleCreated, double x, double y, long randSeed, Hashtable _localAgentContainer)
  {
  // An empty ID is replaced with "citem". The six-argument Entity constructor then starts the item
  // with zero velocity and its own seeded generator.
  super(uniqueID.isEmpty() ? "citem" : uniqueID,cycleCreated, x,y,randSeed,_localAgentContainer);

  //set default parameters for Citem here...
  size=5.28;
  // Overrides the Entity defaults of size 5 and energy 0. With energy 10, removeEnergy calls of 3
  // and then 3 leave 4, while a single call of 10 or more triggers die.
  energy = 10;
  }
//-----------------------------------------------------------------------------
@Override
public void sense(ArrayList<SimObject> sensedAgents, SimScheduler cosimulator)
  {
  this.senseJavaScript(sensedAgents,cosimulator);

  return;
  }
//-----------------------------------------------------------------------------
@Override
public void act(ArrayList<SimObject> agents, SimScheduler cosimulator)
  {
  this.actJavaScript(agents,cosimulator);

  }
//-----------------------------------------------------------------------------
@Override
public void die(String reason)
    {
    }

}

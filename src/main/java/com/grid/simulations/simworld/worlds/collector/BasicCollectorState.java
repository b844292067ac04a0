/*
 * Extends the 2D agent state with an eaten flag and a status string, both appended after a marker
 * to the parent's toString output.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.simworld.components.Agent2DState;

public class BasicCollectorState extends Agent2DState {

	public boolean hasEaten = false;
	String status = "";

	public BasicCollectorState(String name, int id, double x, double y, double size, double energy) {
		super(name, id, x, y, size, energy);
	}

	@Override
	public String toString() {
		return super.toString() + "##BasicCollectorState##" + ":hasEaten:" + hasEaten + ":status:" + status;
	}
}

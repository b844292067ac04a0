/*
 * Holds an x and y pair of doubles, stored unchanged by the constructor.
 */
package com.grid.simulations.simworld.components;

class location2D
{
	double x;
	double y;
	
	public location2D(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}

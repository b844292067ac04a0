package com.grid.simulations.simworld.worlds.swamp;

import com.grid.simulations.simworld.components.AgentSenseAffect2DState;

/**
 * This class contains the assorted state variables of a TreeFrog.
 *
 */

public class TreeFrogState extends AgentSenseAffect2DState {
	
	/**
	 * The String object containing the potential partner's ID
	 */
	public String potentialPartnerID = "";
	
	/**
	 * The String object containing the last mate's ID
	 */
	public String lastMateID = "";
	
	/**
	 * Used to record whether the TreeFrog is alive or not
	 */
	public boolean isAlive = true;
	
	/**
	 * Used to record whether the TreeFrog has mated or not
	 */
	public boolean mated = false;
	
	/**
	 * All ID fields start as empty strings, not null, so appending or comparing them never meets
	 * null.
	 */
	public String currentFrogToPursue ="";
	
	/**
	 * Stays 0 until setPulsesPerCall is called. No range is checked.
	 */
	public int pulsesPerCall = 0;
	
	/**
	 * Stays 0 until setDurationInSec is called, and is counted in whole seconds.
	 */
	public int durationInSec = 0;
	

	/**
	 * Return the number of pulses in one call
	 * 
	 * @return The number of pulses in one call
	 */
	public int getPulsesPerCall() {
		return this.pulsesPerCall;
	}

	/**
	 * Return the duration in seconds of the call(s)
	 * 
	 * @return The duration of the call(s)
	 */	
	public int getDurationInSec() {
		return this.durationInSec;
	}	

	/**
	 * Set the number of pulses in one call
	 * 
	 * @param pulses A pulse count for the number of pulses in the call.
	 */
	public void setPulsesPerCall(int pulses) {
		this.pulsesPerCall = pulses;
	}

	/**
	 * Set the duration of the sound in terms of seconds
	 * 
	 * @param duration The duration of the mating call in terms of seconds.
	 */
	public void setDurationInSec(int duration) {
		this.durationInSec = duration;
	}

	/**
	 * Returns a TreeFrogState object with all state variables
	 * initialized.
	 * 
	 * @param agentID
	 *            A String containing the TreeFrog's name.
	 * @param id
	 *            The number that follows the name in the TreeFrog's unique ID.
	 * @param x
	 *            The TreeFrog's x-coordinate of its location.
	 * @param y
	 *            The TreeFrog's y-coordinate of its location.
	 * @param sensingRange
	 *            The TreeFrog's sensing range (in world units - typically meters).
	 * @param affectRange
	 *            The TreeFrog's affect range (in world units - typically meters).
	 * @param sensingRadius
	 *            The TreeFrog's sensing radius (in world units - typically meters).
	 * @param affectRadius
	 *            The TreeFrog's affect radius (in world units - typically meters).
	 */
	public TreeFrogState(String agentID, int id, double x, double y, double sensingRange, double affectRange,
			double sensingRadius, double affectRadius) {
		// All values go straight to the parent; this class adds no checks of its own.
		super(agentID, id, x, y, sensingRange, affectRange, sensingRadius, affectRadius);
	}

	/**
	 * Returns the current state of the object as a String object.
	 * 
	 * @return A string object representing the instantaneous state of a TreeFrog.
	 */
	@Override
	public String toString() {
		// Field order is fixed: the parent text, then "##TreeFrogState##", then name:value pairs
		// joined by ':'. The final durationInSec has no trailing separator.
		StringBuilder str = new StringBuilder();

		str.append(super.toString());
		str.append("##TreeFrogState##");
		str.append("isAlive:").append(this.isAlive).append(":");
		str.append("mated:").append(this.mated).append(":");

		str.append("currentFrogToPursue:").append(this.currentFrogToPursue).append(":");
		str.append("pulsesPerCall:").append(pulsesPerCall).append(":");
		str.append("potentialPartnerID:").append(potentialPartnerID).append(":");
		str.append("lastMateID:").append(lastMateID).append(":");
		str.append("durationInSec:").append(durationInSec);

		return str.toString();
	}

}

/*
 * Models a male frog whose own code never moves him, with a pulses-per-call value either given or
 * drawn from a Gaussian within SwampNR's bounds, and a call duration of 1. sense does nothing. In
 * act he scans the passed map objects for a living female within SwampNR.MATINGRANGE whose
 * potentialPartnerID names him; he then records her as his mate, reports the mating and dies with
 * the reason "mate". Female.sense later reads lastMateID to confirm the pairing.
 */
package com.grid.simulations.simworld.worlds.swamp;

import com.grid.simulations.simworld.components.Reduced2DMobileSimObject;
import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.util.ArrayList;
import java.util.Hashtable;

public class Male extends TreeFrog {

    private int loudness = 102;

    public Male(int id, double x, double y, double z, long seed, int pulsePerCallMean, int pulsePerCallSD, Hashtable theMap) {
        // Passes zero for both TreeFrog speeds.
        super("male", id, x, y, z, seed, 0.0, 0.0, theMap);

        // Generate pulses per call from a gaussian, redrawing until it lies within the allowed range
        int generatedNumber = (int)(0.5+ random.nextGaussian(pulsePerCallMean, pulsePerCallSD)); 
            // (int)(0.5 + g) rounds half up for non-negative draws, e.g. 31.6 becomes 32; any
            // value outside minPulsePCall to maxPulsePCall is drawn again.
            while (generatedNumber < SwampNR.minPulsePCall || generatedNumber > SwampNR.maxPulsePCall) {
            generatedNumber = (int) (0.5 + random.nextGaussian(pulsePerCallMean, pulsePerCallSD));
        }
              
        setPulsesPerCall(generatedNumber);
        setDurationInSec(1);
        size = 4.72D;

    }
    
    /**
     * Uses the given pulses per call as is, without the range check.
     */
    public Male(int id, double x, double y, double z, long seed, int pulsePerCall, Hashtable theMap){
        super("male", id, x, y, z, seed, 0.0, 0.0, theMap);
        setPulsesPerCall(pulsePerCall);
        setDurationInSec(1);
        size = 4.72D;
    }

    public int getDurationInSec() {
        return ((TreeFrogState) agentState).getDurationInSec();
    }

    public final void setDurationInSec(int durationInSec) {
        ((TreeFrogState) agentState).setDurationInSec(durationInSec);
    }

    public int getPulsesPerCall() {
        return ((TreeFrogState) agentState).getPulsesPerCall();
    }

    public final void setPulsesPerCall(final int pulsesPerCall) {
        ((TreeFrogState) agentState).pulsesPerCall = pulsesPerCall;
    }

    public int getLoudness() {
        return loudness;
    }

    public void setLoudness(int loudness) {
        this.loudness = loudness;
    }

    @Override
    public String toString() {
        return "," + agentState.getCycleNumber() + "," + agentID + "," + this.getX() + "," + this.getY() + "," + this.getZ()+ "," + getPulsesPerCall();
    }

    public void step() {
        
    }

    public void move() {
    }

    @Override
    public void sense(ArrayList<SimObject> mapObjs, SimScheduler loadedSim) {
    }

    /**
     * Stops at the first qualifying female; the reported cycle is one less than the state's
     * current cycle number.
     */
    @Override
    public void act(ArrayList<SimObject> mapObjs, SimScheduler loadedSim) {
        
        
        if (!isAlive()) {
            return;
        }
        for (SimObject aSO : mapObjs ){
            Female aFemale;
            Reduced2DMobileSimObject aFemaleR;
        if (aSO instanceof Female) {
            aFemale = (Female) aSO;
            if (aFemale.isAlive()) {
                // Distance alone never mates: the female's potentialPartnerID must also name this
                // male, which Female.act sets.
                if (withinDistance(this, aFemale) <= SwampNR.MATINGRANGE && aFemale.getTreeFrogState().potentialPartnerID.compareTo(this.getTreeFrogState().getAgentID()) == 0) {
                    this.getTreeFrogState().lastMateID = aFemale.getTreeFrogState().getAgentID();
                    this.getTreeFrogState().mated = true;
                    SwampNR.reportMating(this.agentState.getCycleNumber() - 1, this.agentID, this.getTreeFrogState().lastMateID);
                    die("mate");
                    return;
                }
            }
        } else if (aSO instanceof Reduced2DMobileSimObject) {
            aFemaleR = (Reduced2DMobileSimObject) aSO;
            // Reduced females are recognised by fullSimObjectType, ignoring case.
            if (aFemaleR.fullSimObjectType.compareToIgnoreCase("Female") == 0) {
                TreeFrogState aFemaleTFS = (TreeFrogState) aFemaleR.agent2DState;
                // This isAlive test guards the whole following if statement.
                if(aFemaleTFS.isAlive)
                
                if ( withinDistance(this, aFemaleTFS) <= SwampNR.MATINGRANGE && aFemaleTFS.potentialPartnerID.compareTo(this.agentID) == 0) {
                    System.out.println(this.getTreeFrogState().getAgentID() + " mating with " + aFemaleTFS.potentialPartnerID);
                    this.getTreeFrogState().lastMateID = aFemaleTFS.getAgentID();
                    this.getTreeFrogState().mated = true;
                    SwampNR.reportMating(this.agentState.getCycleNumber() - 1, this.agentID, this.getTreeFrogState().lastMateID);
                    die("mate");
                    return;
                }
            }
        }

        }
    }

    /**
     * Every call marks the male complete, but only the reason "mate" sets isAlive to false; any
     * other reason leaves his state alive.
     */
    @Override
    public void die(String message) {
        complete = true;        
        if(message.compareTo("mate")==0)
            getTreeFrogState().isAlive=false;
        deathReason = message;        
    }

    
}

/*
 * Reduced representation of a tree frog that limits sensing to frogs of the other kind. Each check
 * first resolves the other object to a Reduced2DMobileTreeFrogs, directly or through a TreeFrog's
 * reduced representation. It rejects the object when it is not a frog or has the same
 * fullSimObjectType, and otherwise defers to the parent's sensing rules.
 */
package com.grid.simulations.simworld.worlds.swamp;

import com.grid.simulations.simworld.components.ReducedSensingAffecting2DMobileSimObject;
import com.grid.simulations.simworld.components.SimObject;

import java.util.Hashtable;

public class Reduced2DMobileTreeFrogs extends ReducedSensingAffecting2DMobileSimObject {

    @Override
    public boolean canSense(SimObject aSO, int currentTime) {

        Reduced2DMobileTreeFrogs aTF2D = null;

        if (aSO instanceof Reduced2DMobileTreeFrogs) {
            aTF2D = (Reduced2DMobileTreeFrogs) aSO;
        } else if (aSO instanceof TreeFrog) {
            TreeFrog aTF = (TreeFrog) aSO;
            // The cast relies on TreeFrog's constructor, which builds a Reduced2DMobileTreeFrogs
            // as every frog's reduced representation.
            aTF2D = (Reduced2DMobileTreeFrogs) aTF.getReducedRepresentation();
        }

        // can't sense object similar to self, nor one that is no frog
        if (aTF2D == null || this.fullSimObjectType.compareTo(aTF2D.fullSimObjectType) == 0) {
            return false;
        }
        // Range and timing rules come from the parent.
        return super.canSense(aSO, currentTime);

    }
    
    @Override
    public boolean canSense(SimObject aSO) {
        
        if(!canSenseType(aSO)){
            return false;
        }

        return super.canSense(aSO);
    }
    
    @Override
    public boolean canSenseType(SimObject aSO) {
        // can't sense object similar to self

        Reduced2DMobileTreeFrogs aTF2D = null;

        if (aSO instanceof Reduced2DMobileTreeFrogs) {
            aTF2D = (Reduced2DMobileTreeFrogs) aSO;
        } else if (aSO instanceof TreeFrog) {
            TreeFrog aTF = (TreeFrog) aSO;
            aTF2D = (Reduced2DMobileTreeFrogs) aTF.getReducedRepresentation();
        }
        if (aTF2D != null) {
            if (this.fullSimObjectType.compareTo(aTF2D.fullSimObjectType) == 0) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public double cycleCountToNextInteraction(SimObject aSO) {
        // Returns -1 for objects rejected by type without asking the parent.
        if(!canSenseType(aSO))
            return -1;
        return super.cycleCountToNextInteraction(aSO);
    }

    public Reduced2DMobileTreeFrogs(TreeFrogState copyAgent2DState, String fullSimObjectType, Hashtable<String, SimObject> lookupTable) {
        super(copyAgent2DState, fullSimObjectType, lookupTable);
        // After the parent constructor, the given state is stored again in this object's
        // agent2DState field.
        this.agent2DState = copyAgent2DState;
    }
}

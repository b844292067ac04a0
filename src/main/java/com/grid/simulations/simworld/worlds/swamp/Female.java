/*
 * Models a female frog that each cycle looks for living males. If one is already within
 * SwampNR.MATINGRANGE she starts a mating attempt with him; otherwise she picks a target by the
 * configured mating rule and walks toward it. sense fills the private Plan, and act reads whatever
 * Plan the last sense call left. Mating is a handshake: act writes the male's id into
 * potentialPartnerID, Male.act reads it and stores this female's id in lastMateID, and a later
 * sense sees that and marks her mated. Distance walked is summed between checkpoints taken when
 * the target's position changes and at death.
 */
package com.grid.simulations.simworld.worlds.swamp;

import com.grid.simulations.simworld.components.Agent2DState;
import com.grid.simulations.simworld.components.Reduced2DMobileSimObject;
import com.grid.simulations.simworld.components.ReducedSimObject;
import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class Female extends TreeFrog {

    /**
     * Static and not final, so a change applies to every female. This is the step length while
     * wandering, speedPhonotaxis the step while pursuing, and the larger of the two is given to
     * TreeFrog as both speeds.
     */
    private static double speedRandom = 1.44;
    private static double speedPhonotaxis = 1.86;
    /**
     * Radians; act sets it between 0 and π/2, and updatePosition supplies the signs of each step.
     */
    private double headingAngle = 0.5;
    private double distanceTravelled = 0.0D;
    /**
     * Male last picked by randomPartner; while it is alive randomPartner returns null instead of
     * picking again.
     */
    private TreeFrogState chosenBefore = null;
    /**
     * Pulses per call of the male attempted or mated; -5 until then.
     */
    private int pulseRateMated = -5;
    // Determine the global mating rule to follow.
    private SwampNR.MatingRules matingRule;
    // Parameters for the individual mating rules.
    private int nToMate;
    /**
     * Lowest pulses per call a male needs under the minThreshold rule.
     */
    private int minThreshold;
    // Name of the male female has chosen
    private String maleChosen = "-1";
    /**
     * Pursuit point copied from the chosen male in act; while it stays -1, a female at
     * non-negative coordinates steps toward smaller x and y.
     */
    private double headingX = -1;
    private double headingY = -1;
    private double headingZ = -1;
    /**
     * Upper limits for x and y; updatePosition clamps only at these maxima, with no lower limit.
     */
    private static double maxX = 1000.0D;
    private static double maxY = 2500.0D;
    private double initialX = 0.0;
    private double initialY = 0.0;
    private double initialZ = 0.0;
    /**
     * Checkpoint from which updateDistance measures the next segment; keepInitialValues should set
     * it before the first move, or the first segment is measured from the origin.
     */
    private double subseqX = 0.0;
    private double subseqY = 0.0;
    private double subseqZ = 0.0;

    /**
     * An empty name becomes "female"; the frog is given size 5.28 and the larger speed, 1.86, for
     * both TreeFrog speeds.
     */
    public Female(String name, int id, double x, double y, double z, long seed, Hashtable theMap) {
        super(name.isEmpty() ? "female" : name, id, x, y, z, seed, speedRandom > speedPhonotaxis ? speedRandom : speedPhonotaxis, speedRandom > speedPhonotaxis ? speedRandom : speedPhonotaxis, theMap);
        size = 5.28D;
    }

    /**
     * The id is the female's number, given as text; the name is "female".
     */
    public Female(String id, double x, double y, double z, long seed, Hashtable theMap) {
        // Integer.parseInt throws NumberFormatException if the text is not a whole number.
        this("", Integer.parseInt(id), x, y, z, seed, theMap);
    }

    /**
     * Carries the decision from sense to act: whether to attempt mating this cycle, and which
     * male's state to attempt or approach.
     */
    private class Plan implements Serializable {

        boolean attemptMate = false;
        TreeFrogState potentialMate = null;
    }
    private Plan myPlan = new Plan();

    /**
     * Refreshes the plan each call: it first confirms a finished mating, then gathers local and
     * proxy agents and stops at the first living male within MATINGRANGE. Only when no male is
     * that close does the mating rule choose among the farther ones.
     */
    @Override
    public void sense(ArrayList<SimObject> mapObjs, SimScheduler loadedSim) {

        if (!isAlive()) {
            return;
        }
        // An attempt lasts one cycle; the loop below sets it again while a male is within 4.0.
        myPlan.attemptMate = false;

        // Male.act stores the female's id in lastMateID when it mates; finding it here marks her
        // mated and clears the target so she stops pursuing.
        if (myPlan.potentialMate != null && myPlan.potentialMate.lastMateID.equals(agentID)) {
            System.out.println("Mated");
            pulseRateMated = myPlan.potentialMate.getPulsesPerCall();
            getTreeFrogState().mated = true;
            myPlan.potentialMate = null;
        }

        ArrayList<TreeFrogState> nearbyObjectList = new ArrayList<>();
        ArrayList<SimObject> locals = new ArrayList<>();
        for (SimObject o : loadedSim.localAgents.values()) {
            locals.add(o);
        }
        // Proxies already in the list by equals are skipped, so an agent held both ways is
        // examined once.
        if (loadedSim.proxyAgents != null && loadedSim.proxyAgents.size() > 0) {
            for (ReducedSimObject o : loadedSim.proxyAgents.values()) {
                if (!locals.contains(o)) {
                    locals.add(o);
                }
            }
        }

        for (SimObject aSO : locals) {
            Male aMale;
            Reduced2DMobileSimObject aMaleR;
            if (aSO instanceof Male) {
                aMale = (Male) aSO;
                if (aMale.isAlive()) {
                    double dist = withinDistance(this, aMale);
                    // The early return keeps the first male found in range, in iteration order,
                    // and drops the list of farther males, so no mating rule runs this cycle.
                    if (dist <= SwampNR.MATINGRANGE) {
                        myPlan.attemptMate = true;
                        myPlan.potentialMate = aMale.getTreeFrogState();
                        return;
                    } else {
                        nearbyObjectList.add(aMale.getTreeFrogState());
                    }
                }
            } else if (aSO instanceof Reduced2DMobileSimObject) {
                aMaleR = (Reduced2DMobileSimObject) aSO;
                // Proxy males are recognised by their fullSimObjectType text and measured through
                // their TreeFrogState.
                if (aMaleR.fullSimObjectType.compareTo("Male") == 0 && ((TreeFrogState) aMaleR.agent2DState).isAlive) {
                    double dist = withinDistance(this, (TreeFrogState) aMaleR.agent2DState);
                    if (dist <= SwampNR.MATINGRANGE) {
                        myPlan.attemptMate = true;
                        myPlan.potentialMate = (TreeFrogState) aMaleR.agent2DState;
                        return;
                    } else {
                        nearbyObjectList.add((TreeFrogState) aMaleR.agent2DState);
                    }
                }
            }
        }

        if (nearbyObjectList.size() > 0) {
            // Decide based on global mating rule
            myPlan.potentialMate = chooseMale(nearbyObjectList);
        } else {
            System.out.println("Female: I am not picking anyone -- should i die...?");
            myPlan.potentialMate = null;
        }
    }

    /**
     * With an attempt planned, act re-checks that the male is alive and still in range before
     * publishing the partner id, and she does not move. Otherwise she steers toward the planned
     * male or, with none, steps along the current angle.
     */
    @Override
    public void act(ArrayList<SimObject> mapObjs, SimScheduler loadedSim) {
        if (!getTreeFrogState().isAlive) {
            return;
        }

        if (myPlan.attemptMate) {

            // potentialMate is non-null here because sense sets it together with attemptMate;
            // potentialPartnerID is the field Male.act checks to complete mating.
            if (myPlan.potentialMate.isAlive && withinDistance(this, myPlan.potentialMate) <= SwampNR.MATINGRANGE) {
                System.out.println("====> Attempt Mating - " + this.agentID + " and " + myPlan.potentialMate.getAgentID());
                getTreeFrogState().potentialPartnerID = myPlan.potentialMate.getAgentID();
                pulseRateMated = myPlan.potentialMate.getPulsesPerCall();
            } else {
                // Cancelling only clears the flag; the female stays put this cycle and sense plans
                // again.
                myPlan.attemptMate = false;
            }
            getTreeFrogState().currentFrogToPursue = myPlan.potentialMate.getAgentID();
        } else { // keep moving

            // If I am not pursuing anyone, maintain angle.
            boolean iamPursuing = false;
            boolean xMoved = false;
            // A checkpoint is taken at most once per call, and only when the target's x or y has
            // changed; pursuit of a still male is summed at the next change or at death.
            if (myPlan.potentialMate != null) {
                double oldHX = headingX;
                double oldHY = headingY;
                double oldHZ = headingZ;
                headingX = myPlan.potentialMate.getX();
                if (oldHX != headingX) {
                    this.updateDistance();
                    xMoved = true;
                }
                headingY = myPlan.potentialMate.getY();
                if (oldHY != headingY) {
                    if (!xMoved) {
                        this.updateDistance();
                    }
                    xMoved = true;
                }

                // Absolute differences keep the angle in 0 to π/2. Example: from (0,0) toward
                // (3,4) gives atan(4/3) ≈ 0.927. A target with the same x divides by zero, giving
                // Infinity and an angle of π/2, so the step is purely along y.
                headingAngle = Math.atan(Math.abs(headingY - this.getY()) / Math.abs(headingX - this.getX()));

                iamPursuing = true;
                getTreeFrogState().currentFrogToPursue = myPlan.potentialMate.getAgentID();

            } else {
                // With no target, the angle and heading point keep their last values.
                getTreeFrogState().currentFrogToPursue = "none";
            }
            updatePosition(iamPursuing);
        }
    }

    public double getHeadingX() {
        return headingX;
    }

    public double getHeadingY() {
        return headingY;
    }

    public double getHeadingZ() {
        return headingZ;
    }

    public void setMatingRule(SwampNR.MatingRules mateRule) {
        matingRule = mateRule;
    }

    public void setNtoMate(int n) {
        nToMate = n;
    }

    public void setMinThreshold(int th) {
        minThreshold = th;
    }

    /**
     * Sets both the start position and the distance checkpoint; call it after placement and before
     * the first act.
     */
    public void keepInitialValues() {
        subseqX = getX();
        subseqY = getY();
        subseqZ = z;
        initialX = subseqX;
        initialY = subseqY;
        initialZ = subseqZ;
    }

    /**
     * Only the pursuit point changes; act overwrites x and y whenever a male is planned.
     */
    public void setHeading(double x, double y, double z) {
        headingX = x;
        headingY = y;
        headingZ = z;
    }

    public void setHeading(double ang) {
        headingAngle = ang;
    }

    public void step() {
    }

    public void move() {
    }

    private void updateDistance() {

        distanceTravelled += Math.sqrt((subseqX - this.getX()) * (subseqX - this.getX()) + (subseqY - this.getY()) * (subseqY - this.getY()) + (subseqZ - z) * (subseqZ - z));

        subseqX = getX();
        subseqY = getY();
        subseqZ = z;
    }

    public double getInitialX() {
        return initialX;
    }

    public double getInitialY() {
        return initialY;
    }

    public double getInitialZ() {
        return initialZ;
    }

    /**
     * Takes one step of fixed length at headingAngle, with each axis sign pointing toward the
     * heading point; a zero or negative difference gives -1. Example: at (0,0) pursuing (3,4) with
     * angle 0.927 and speed 1.86, she moves to about (1.116, 1.488).
     */
    private void updatePosition(boolean iamPursuing) {
        double deltaX = headingX - getX();
        double deltaY = headingY - getY();

        int sigX = -1;
        int sigY = -1;
        if (deltaX > 0) {
            sigX = 1;
        }
        if (deltaY > 0) {
            sigY = 1;
        }
        double newX;
        double newY;
        if (!iamPursuing) {
            newX = this.getX() + sigX * speedRandom * Math.cos(headingAngle);
            newY = this.getY() + sigY * speedRandom * Math.sin(headingAngle);
        } else {
            newX = this.getX() + sigX * speedPhonotaxis * Math.cos(headingAngle);
            newY = this.getY() + sigY * speedPhonotaxis * Math.sin(headingAngle);
        }
        if (newX > maxX) {
            newX = maxX;
        }
        if (newY > maxY) {
            newY = maxY;
        }
        this.setX(newX);
        this.setY(newY);
    }

    /**
     * Keeps males whose pulses per call reach minThreshold and returns the nearest by planar
     * distance, the earlier one on a tie, or null if none qualifies. Example: with threshold 30
     * and males of 28 pulses at distance 5, 31 at 12 and 35 at 8, the 35-pulse male is returned.
     */
    private TreeFrogState minThreshold(ArrayList<TreeFrogState> males) {
        TreeFrogState bestMale = null;
        ArrayList<TreeFrogState> returnedMale = new ArrayList<>();
        if (!males.isEmpty()) {
            for (TreeFrogState each : males) {
                if ((each.getPulsesPerCall()) >= minThreshold) {
                    returnedMale.add(each);
                }
            }

            if (!returnedMale.isEmpty()) {
                // return the male closest amongst the ones that satisfy the threshold

                bestMale = returnedMale.get(0);
                double minDist = withinDistance(returnedMale.get(0), this.getTreeFrogState());
                for (int i = 1; i < returnedMale.size(); i++) {
                    TreeFrogState aFrog = returnedMale.get(i);
                    double d = withinDistance(aFrog, this.getTreeFrogState());
                    if (d < minDist) {
                        minDist = d;
                        bestMale = aFrog;
                    }
                }
            }

        }

        return bestMale;
    }

    // Pick using uniform distribution. If previously picked then move along.
    private TreeFrogState randomPartner(ArrayList<TreeFrogState> males) {
        // The list must not be empty, or the loop never ends; sense calls chooseMale only with
        // males. The index (int)(nextDouble × size) falls in 0 to size − 1.
        TreeFrogState randomMale = null;

        if (chosenBefore != null && chosenBefore.isAlive) {
            return randomMale;
        }
        while (randomMale == null) {
            try {
                randomMale = males.get((int) (random.nextDouble() * males.size()));
            } catch (Exception e) {
                randomMale = null;
            }
            chosenBefore = randomMale;
        }
        return randomMale;
    }

    /**
     * matingRule must be set by setMatingRule first, since a null rule makes the switch throw
     * NullPointerException. An unknown rule prints an error and yields null, and maleChosen keeps
     * its old value whenever the result is null.
     */
    private TreeFrogState chooseMale(ArrayList<TreeFrogState> males) {
        TreeFrogState chosenMale = null;
        switch (matingRule) {
            case random:
                chosenMale = randomPartner(males);
                break;
            case minThreshold:
                chosenMale = minThreshold(males);
                break;
            case bestOfN:
                chosenMale = bestOfNnearest(males, this.nToMate);
                break;
            default:
                System.err.println("UNRECOGNIZED MATING RULE " + matingRule);
        }
        if (chosenMale != null) {
            maleChosen = chosenMale.getAgentID();
        }
        return chosenMale;

    }

    /**
     * Bubble sort into descending distance, so index 0 ends farthest; the three arrays are swapped
     * together to keep entries aligned. Example: [2, 9, 5] becomes [9, 5, 2]. Exceptions are
     * printed, not thrown.
     */
    private void sortMalesByDistance(double[] distList, TreeFrogState[] malesList, int[] pulseList) {
        int n = distList.length;
        try {
            for (int i = 0; i < n - 1; i++) {
                for (int j = 1; j < n; j++) {
                    if (distList[j - 1] < distList[j]) {
                        double tempD = distList[j - 1];
                        distList[j - 1] = distList[j];
                        distList[j] = tempD;

                        TreeFrogState tempN = malesList[j - 1];
                        malesList[j - 1] = malesList[j];
                        malesList[j] = tempN;

                        int tempP = pulseList[j - 1];
                        pulseList[j - 1] = pulseList[j];
                        pulseList[j] = tempP;

                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Keeps the n nearest males, then returns the one among them with the most pulses per call,
     * preferring the nearer one on equal pulses.
     */
    private TreeFrogState bestOfNnearest(ArrayList<TreeFrogState> malesList, int n) {
        int nMales = malesList.size();
        TreeFrogState bestMale = null;
        TreeFrogState[] theArray = new TreeFrogState[n];
        double[] distanceArray = new double[n];
        int[] pulseArray = new int[n];
        // Unfilled slots get a distance of 1,000,000 so any male is nearer; they keep pulse 0 and
        // a null male.
        for (int i = 0; i < n; i++) {
            distanceArray[i] = 1000000.0;
        }


        TreeFrogState aFrog;
        double tempDist;
        for (int i = 0; i < nMales; i++) {
            aFrog = malesList.get(i);
            tempDist = distanceToFrog(aFrog);
            try {
                // Once n slots are full, each further male replaces the farthest kept one if he is
                // nearer. Example with n = 3 and distances 5, 9, 2, 7: the first three fill the
                // slots, sorting gives [9, 5, 2], and 7 replaces 9.
                if (i > n - 1) {
                    // sort array from far to near
                    sortMalesByDistance(distanceArray, theArray, pulseArray);

                    // replace the biggest distance with a frog that is closer to the female than the biggest.
                    if (tempDist < distanceArray[0]) {
                        distanceArray[0] = tempDist;
                        theArray[0] = aFrog;
                        pulseArray[0] = aFrog.getPulsesPerCall();
                    }
                } else { // just fill the array of nearest males upto n
                    distanceArray[i] = tempDist;
                    theArray[i] = aFrog;
                    pulseArray[i] = aFrog.getPulsesPerCall();
                }

            } catch (Exception e) {
                System.out.println(e);
            }

        }

        // Slot 0 starts as the best, so it must hold a male: n must be at least 1 and the list
        // non-empty.
        double maxVal = evaluateMale(theArray[0]);
        int bestPulseRate = pulseArray[0];
        int maxValIdx = 0;
        int thePulseRate;
        for (int i = 1; i < n; i++) {
            // if bestPulseRate < pulseArray, maxValidx = i
            // if equal pulse rates, apply distance
            thePulseRate = pulseArray[i];
            if (bestPulseRate < thePulseRate) {
                maxValIdx = i;
                bestPulseRate = thePulseRate;
            } else if (bestPulseRate == thePulseRate) {
                if (distanceArray[i] < distanceArray[maxValIdx]) {
                    maxValIdx = i;
                }
            }
        }

        bestMale = theArray[maxValIdx];

        return bestMale;
    }

    public double getHeadingAngle() {
        return headingAngle;
    }

    /**
     * Includes z, unlike the state overload below.
     */
    private double distanceToFrog(Male m) {
        double aX = m.getX();
        double aY = m.getY();
        double aZ = m.getZ();

        return Math.sqrt((getX() - aX) * (getX() - aX) + (getY() - aY) * (getY() - aY) + ((getZ() - aZ) * (getZ() - aZ)));
    }

    /**
     * bestOfNnearest passes TreeFrogState values, which resolve to this planar overload.
     */
    private double distanceToFrog(Agent2DState f) {
        double aX = f.getX();
        double aY = f.getY();
        // the z component is not taken into account for states
        return Math.sqrt((getX() - aX) * (getX() - aX) + (getY() - aY) * (getY() - aY));
    }

    /**
     * Pulses per call times call duration; Male constructors set the duration to 1, so for them
     * the score equals the pulses.
     */
    private double evaluateMale(TreeFrogState male) {
        int pulses = male.getPulsesPerCall();
        int dur = male.getDurationInSec();
        return pulses * dur;
    }

    public void setPulseRateMated(int pulseRateMated) {
        this.pulseRateMated = pulseRateMated;
    }

    public int getPulseRateMated() {
        return pulseRateMated;
    }

    /**
     * Comma-led CSV row: cycle, id, x, y, z, rule, the rule's parameter (0 for random), heading
     * angle and distance travelled. An unknown rule yields only the cycle field.
     */
    public String toStringNonMated() {
        String rStr;
        rStr = "," + agentState.getCycleNumber();
        switch (matingRule) {
            case random:
                rStr += "," + agentID + "," + this.getX() + "," + this.getY() + "," + this.getZ()+ "," + matingRule + "," + 0 + "," + headingAngle + "," + distanceTravelled;
                break;
            case minThreshold:
                rStr += "," + agentID + "," + this.getX() + "," + this.getY() + "," + this.getZ() + "," + matingRule + "," + minThreshold + "," + headingAngle + "," + distanceTravelled;
                break;
            case bestOfN:
                rStr += "," + agentID + "," + this.getX() + "," + this.getY() + "," + this.getZ() + "," + matingRule + "," + nToMate + "," + headingAngle + "," + distanceTravelled;
                break;
            default:
                System.err.println("UNRECOGNIZED MATING RULE " + matingRule);
        }
        return rStr;
    }

    @Override
    public String toString() {
        String rStr;
        rStr = "," + agentState.getCycleNumber();
        switch (matingRule) {
            case random:
                rStr += "," + agentID + "," + this.getX() + "," + this.getY() + "," + this.getZ()+ "," + matingRule + "," + 0 + "," + headingAngle + "," + distanceTravelled + "," + maleChosen;
                break;
            case minThreshold:
                rStr += "," + agentID + "," + this.getX() + "," + this.getY() + "," + this.getZ() + "," + matingRule + "," + minThreshold + "," + headingAngle + "," + distanceTravelled + "," + maleChosen;
                break;
            case bestOfN:
                rStr += "," + agentID + "," + this.getX() + "," + this.getY() + "," + this.getZ() + "," + matingRule + "," + nToMate + "," + headingAngle + "," + distanceTravelled + "," + maleChosen;
                break;
            default:
                System.err.println("UNRECOGNIZED MATING RULE " + matingRule);
        }
        return rStr;
    }

    /**
     * Always clears isAlive, whatever the reason; updateDistance closes the last walked segment so
     * the total includes the final stretch.
     */
    @Override
    public void die(String message) {
        getTreeFrogState().isAlive = false;
        deathReason = message;
        updateDistance();
        complete = true;
    }

    public double getDistanceTravelled() {
        return distanceTravelled;
    }
}

/*
 * Base for male and female frogs. x, y, liveness and mating fields live in a TreeFrogState, while
 * z, age, energy, size and death reason are kept on the frog itself. The constructor creates the
 * state, a reduced representation typed by the concrete class name, and a SpecialRandom seeded
 * from seed. The static withinDistance overloads give the planar distance that both sexes compare
 * with MATINGRANGE.
 */
package com.grid.simulations.simworld.worlds.swamp;

import com.grid.simulations.simworld.Agent;
import com.grid.simulations.simworld.SpecialRandom;
import com.grid.simulations.simworld.components.SimObject;

import java.util.Hashtable;

public abstract class TreeFrog extends Agent {

    protected int age = 0;
    protected int movementCost = 0;
    protected int energy = 0;
    protected double size = 4.72D;
    protected double z = 0;
    protected String deathReason = "none";

    public TreeFrogState getTreeFrogState() {
        return (TreeFrogState) agentState;
    }

    /**
     * An empty name becomes "treefrog". The reduced representation is given this frog's state
     * object and the concrete class name, which Reduced2DMobileTreeFrogs compares to stop frogs of
     * the same class from sensing each other.
     */
    public TreeFrog(String name, int id, double x, double y, double z, long seed, double phonSpeed, double randomSpeed, Hashtable<String, SimObject> theMap) {
        super(new TreeFrogState(name.isEmpty() ? "treefrog" : name, id, x, y, phonSpeed, randomSpeed, 4.0D, 4.0D), theMap);
        reducedObject = new Reduced2DMobileTreeFrogs((TreeFrogState) agentState, getClass().getName(), null);
        this.z = z;
        this.seed = seed;
        random = new SpecialRandom(seed);
    }

    public TreeFrog(String name, int id, double x, double y, double z, long seed, Hashtable<String, SimObject> theMap) {
        this(name, id, x, y, z, seed, 0.0, 0.0, theMap);

    }

    /**
     * Each subclass decides what dying changes: Female always clears isAlive, while Male does so
     * only for "mate".
     */
    abstract void die(String message);

    @Override
    public double getX() {
        return ((TreeFrogState) agentState).getX();
    }

    @Override
    public double getY() {
        return ((TreeFrogState) agentState).getY();
    }

    /**
     * z is kept on the frog rather than in the state, so every withinDistance result ignores it.
     */
    public double getZ() {
        return z;
    }

    @Override
    public void setX(double x) {
        ((TreeFrogState) agentState).setX(x);
    }

    @Override
    public void setY(double y) {
        ((TreeFrogState) agentState).setY(y);
    }

    public void setZ(double z) {
        this.z = z;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void increaseAge(int x) {
        this.age += x;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public int getEnergy() {
        return energy;
    }

    public void energyIncrease(int energy) {
        this.energy += energy;
    }

    public void setMovementCost(int movementCost) {
        this.movementCost = movementCost;
    }

    @Override
    public String toString() {
        return "" + this.getX() + "," + this.getY() + "," + z + " " + this.isAlive() + " " + deathReason + " " + energy;
    }

    public boolean isAlive() {
        return ((TreeFrogState) agentState).isAlive;
    }

    /**
     * Euclidean distance in x and y only. Example: frogs at (0,0) and (3,4) are 5 apart.
     */
    public static double withinDistance(TreeFrog first, TreeFrog second) {
        double xDiff = first.getX() - second.getX();
        double yDiff = first.getY() - second.getY();

        return Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
    }

    public static double withinDistance(TreeFrog first, TreeFrogState second) {
        double xDiff = first.getX() - second.getX();
        double yDiff = first.getY() - second.getY();

        return Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
    }

    public static double withinDistance(TreeFrogState first, TreeFrogState second) {
        double xDiff = first.getX() - second.getX();
        double yDiff = first.getY() - second.getY();

        return Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
    }
}

/*
 * A regrowing type A item. It starts with 300 to 499 energy and loses energy on each act. When
 * energy runs out, or when die is called while alive, it is marked dead and a regrowth countdown
 * starts. When the countdown reaches zero, act revives it with fresh energy at a random spot in
 * the 400 by 200 area. It never senses anything.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.simworld.Agent;
import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

public class Agent_A extends Entity {

    private int gauss = 0;
    private int agents_needed = 1;
    private ArrayList<Agent> agents_present = new ArrayList<Agent>();
    private int base_location = 200;
    private int remaining_time = 0;
    private Color bodycolor = Color.GREEN;
    /**
     * Number of ticks the regrowth countdown starts from when die marks the item dead.
     */
    private int regrowthdelay = 30;
    private int regrowthcounter = 0;
    private int decayrate = 1;
    private int initialenergybase = 300;
    private int initialenergyvariation = 200;

    public Agent_A() {
        super();
    }

    public Agent_A(String name, int id, double x, double y, long seed, Hashtable context) {
        super((name.isEmpty() ? "agent_a" : name), id, x, y, seed, context);
        // Starting energy is 300 plus a truncated fraction of 200, so it lies between 300 and 499.
        // The same formula is reused on revival.
        this.energy = this.initialenergybase + (int) (this.initialenergyvariation * this.random.nextDouble());
    }

    public void sense(ArrayList<SimObject> collisions, SimScheduler simulation) {
        return;
    }

    public void act(ArrayList<SimObject> collisions, SimScheduler s) {
        double x, y;

        // Energy drops here and again in the alive branch below, so a living item loses two per
        // tick. For example, 300 energy lasts about 150 ticks.
        if (this.energy > 0) {
            this.energy -= 1;
            if (this.energy == 0) {
                this.die("wilted.");
            }
        }

        // The countdown also drops in the dead branch below, so it falls by two per dead tick.
        // After dying with 30, it reaches zero 14 ticks later, and the item revives on the tick
        // after that.
        if (this.regrowthcounter > 0) {
            this.regrowthcounter -= 1;
        }

        if (!this.isAlive()) {
            if (this.regrowthcounter == 0) { //Bring back to life
                this.getEntityState().setAlive(true);
                this.energy = this.initialenergybase + (int) (this.initialenergyvariation * this.random.nextDouble());
                // The revival position is uniform over x in [0, 400) and y in [0, 200), whatever
                // the place of death.
                x = this.random.nextDouble() * 400;
                y = this.random.nextDouble() * 200;
                this.setX(x);
                this.setY(y);
            } else {
                this.regrowthcounter -= 1;
            }
        } else if (this.energy > 0) {
            this.energy -= 1;
        } else {
            this.die("wilted.");
        }
    }

    public void die(String cause) {
        // Only a living item is affected, so repeated calls neither print again nor restart the
        // countdown.
        if (this.getEntityState().isAlive()) {
            System.out.println("Agent "+this.agentID+ " "+ cause);
            this.getEntityState().setAlive(false);
            this.regrowthcounter = this.regrowthdelay;
        }
    }

    public boolean isAgentA() {
        return true;
    }

    public boolean isAgentB() {
        return false;
    }

    public boolean isAgentC() {
        return false;
    }

    public boolean isAgentD() {
        return false;
    }
}

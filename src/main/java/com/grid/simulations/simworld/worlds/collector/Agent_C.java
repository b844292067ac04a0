/*
 * An inert type C entity: sensing, acting and dying do nothing, so it keeps its position and state
 * once created. Other agents react to it only through its type and coordinates, as Agent_D does
 * when it dies on coming within collision range of one.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.simworld.Agent;
import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

public class Agent_C extends Entity {

    private int gauss = 0;
    public int agents_needed = 1;
    private ArrayList<Agent> agents_present = new ArrayList<Agent>();
    public int base_location = 200;
    public int remaining_time = 0;
    private Color bodycolor = Color.RED;

    public Agent_C() {
        super();
    }

    /**
     * The default name applies when name is empty. Size and energy are fixed at 5.28 and 10.
     */
    public Agent_C(String name, int id, double x, double y, long seed, Hashtable context) {
        super((name.isEmpty() ? "agent_c" : name), id, x, y, seed, context);
        this.size = 5.28;
        this.energy = 10;
    }

    public void sense(ArrayList<SimObject> collisions, SimScheduler simulation) {
        return;
    }

    public void act(ArrayList<SimObject> collisions, SimScheduler s) {
        return;
    }

    public void die(String cause) {
        return;
    }

    public boolean isAgentA() {
        return false;
    }

    public boolean isAgentB() {
        return false;
    }

    public boolean isAgentC() {
        return true;
    }

    public boolean isAgentD() {
        return false;
    }
}

package com.grid.simulations.simworld;

/**
 * One line of an agent creation order: how many agents of a class to create.
 */
public class AgentJob {

    private Class subclass;
    private int count;

    public AgentJob(Class subclass) {
        this(subclass, 1);
    }

    public AgentJob(Class subclass, int count) {
        this.subclass = subclass;
        this.count = count;
    }

    public Class getSubclass() {
        return subclass;
    }

    public int getCount() {
        return count;
    }
}

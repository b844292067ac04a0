/*
 * A type D agent whose sensing and acting run its script first. act then applies built-in
 * collision handling against every local and proxy object, followed by the wall bounce. In this
 * class, position changes come from move, which steps speed units along heading, and from the wall
 * check's clamping. speedup and slowdown adjust speed in unit steps between 0 and 10. World limits
 * are the static fields of ClusterEnvironment, so all instances share them.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.simworld.SpecialRandom;
import com.grid.simulations.simworld.components.FullSimObject;
import com.grid.simulations.simworld.components.ReducedSimObject;
import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Agent driven by its script definition. It removes the Agent_A items it
 * collides with and dies when it collides with an Agent_C.
 */
public class Agent_D extends Entity {

    /**
     * Heading in degrees, with 0 along +x and 90 along +y.
     */
    public double heading = 0;
    private double speed = 1;
    private double maxspeed = 10;
    /**
     * Objects strictly closer than this distance count as collisions in act.
     */
    private double collisionrange = 10.0;

    public Agent_D() {
        super();
    }

    /**
     * Replaces the inherited random generator with one seeded from seed.
     */
    public Agent_D(String name, int id, double x, double y, long seed, Hashtable context) {
        super((name.isEmpty() ? "agent_d" : name), id, x, y, seed, context);
        this.seed = seed;
        this.random = new SpecialRandom(seed);
    }

    /**
     * Bounces the heading off a crossed world limit with up to ±10 degrees of jitter and puts the
     * agent back to that limit. The limits are read from ClusterEnvironment's static fields.
     */
    public void check_for_wall(Agent_D controlledAgent) {

        // For example, past the right limit with heading 30, the heading becomes 150 ± 10 and x is
        // set to world_lim_x - 1. Past the left or bottom limit, that coordinate is set to 0. Only
        // the first crossed limit is handled per call, x before y.
        double posX = controlledAgent.getX();
        double posY = controlledAgent.getY();
        double head = controlledAgent.heading;
        double rand = Math.random() * 20 - 10;
        if (posX > ClusterEnvironment.world_lim_x) {
            if (head < 180) {
                controlledAgent.heading = 180 - head + rand;
            } else {
                controlledAgent.heading = 180 + (360 - head) + rand;
            }
            posX = ClusterEnvironment.world_lim_x - 1;

        } else if (posX <= 0) {
            if (head > 180) {
                controlledAgent.heading = 360 - (head - 180) + rand;
            } else {
                controlledAgent.heading = 180 - head + rand;
            }
            posX = 0;
        } else if (posY > ClusterEnvironment.world_lim_y) {
            if (head < 90) {
                controlledAgent.heading = 360 - head + rand;
            } else {
                controlledAgent.heading = 180 + (180 - head) + rand;
            }
            posY = ClusterEnvironment.world_lim_y - 1;

        } else if (posY <= 0) {
            if (head > 270) {
                controlledAgent.heading = 360 - head + rand;
            } else {
                controlledAgent.heading = 180 - (head - 180) + rand;
            }
            posY = 0;
        }
        // Position is written back even when no limit was crossed, which leaves it unchanged.
        controlledAgent.setX(posX);
        controlledAgent.setY(posY);
    }

    /**
     * Places the given agent uniformly inside the world limits when either coordinate is -1.
     * Agents already placed keep their position.
     */
    public void initialize(Agent_B agent) {
        /* Place agent in space in a free place and initialize statistics. */

        if (agent.getX() == -1 || agent.getY() == -1) {
            agent.setX(Math.random() * ClusterEnvironment.world_lim_x);
            agent.setY(Math.random() * ClusterEnvironment.world_lim_y);
        }
    }

    public void diesEntity(Agent_A obj) {
        //Mark entity as eaten if it still alive

        if (obj.getEntityState().isAlive()) {
            obj.getEntityState().setAlive(false);
            obj.die("eaten");
        }
    }

    /**
     * Advances speed units along heading. For example, speed 2 at heading 90 adds 2 to y and
     * leaves x unchanged, up to floating-point rounding.
     */
    public void move() {
        double x = this.getX();
        double y = this.getY();

        double head = this.heading;

        x = x + this.speed * Math.cos(Math.toRadians(head));
        y = y + this.speed * Math.sin(Math.toRadians(head));

        this.setX(x);
        this.setY(y);
    }

    /**
     * Speed starts at 1 and moves in steps of 1, so these guards keep it between 0 and 10. At 0,
     * move leaves the agent in place.
     */
    public void speedup() {
        if (this.speed < this.maxspeed) {
            this.speed += 1;
        }
    }

    public void slowdown() {
        if (this.speed > 0) {
            this.speed -= 1;
        }
    }

    /**
     * Sensing is delegated to the script, and only while alive.
     */
    @Override
    public void sense(ArrayList<SimObject> collisions, SimScheduler simulation) {

        if (this.getEntityState().isAlive()) {
            if (!this.getEntityState().isAlive()) {
                System.out.println("Can not sense when not alive");
                return;
            }
            senseJavaScript(collisions, simulation);
        }

        double x = this.getX();
        double y = this.getY();
        double speed = this.speed;
        this.setX(x);
        this.setY(y);
        this.speed = speed;

    }

    @Override
    public void act(ArrayList<SimObject> collisions, SimScheduler simulation) {
        //Remove Agent_A items in collision range; colliding with an Agent_C kills this agent.

        if (!this.getEntityState().isAlive()) {
            return;
        }

        actJavaScript(collisions, simulation);

        Iterator ita = null;
        Iterator agent_iter = null;

        ArrayList<SimObject> objs = new ArrayList<SimObject>();

        // Local agents come first. Proxy agents are added only when not already present by equals.
        ita = simulation.localAgents.values().iterator();
        while (ita.hasNext()) {
            FullSimObject fullSimObject = (FullSimObject) ita.next();
            //the local agents represent the ground truth
            objs.add(fullSimObject);//should not be a dupe
        }
        //if there are proxy agents add them as well
        if (simulation.proxyAgents != null && simulation.proxyAgents.size() > 0) {
            ita = simulation.proxyAgents.values().iterator();
            while (ita.hasNext()) {
                ReducedSimObject simObject = (ReducedSimObject) ita.next();
                if (!objs.contains(simObject)) {
                    objs.add(simObject);
                }
            }
        }

        // Each Agent_A within range is killed through its own die, which starts its regrowth. An
        // Agent_C within range kills this agent, but the scan continues, so items later in the
        // list can still be collected in the same tick.
        agent_iter = objs.iterator();
        while (agent_iter.hasNext()) {
            SimObject other_agent = (SimObject) agent_iter.next();
            if (other_agent instanceof Agent_A && distanceBetween((Agent_A) other_agent, this) < this.collisionrange) {
                ((Agent_A) other_agent).die("Got one!");
            } else if (other_agent instanceof Agent_C && distanceBetween((Agent_C) other_agent, this) < this.collisionrange) {
                this.die("Your agent died!");
            }
        }
        // The wall check runs after collisions, even if this agent died during the scan.
        check_for_wall(this);

    }

    public double sim_distance(Entity agent1, Entity agent2) {
        return Point.distance(agent1.getX(), agent1.getY(), agent2.getX(), agent2.getY());
    }

    public double sim_distance_from(double x1, double y1, double x2, double y2) {
        return Point.distance(x1, y1, x2, y2);
    }

    public boolean isAgentA() {
        return false;
    }

    public boolean isAgentB() {
        return false;
    }

    public boolean isAgentC() {
        return false;
    }

    public boolean isAgentD() {
        return true;
    }

    public static double distanceBetween(Entity nthis, Entity nthat) {
        double dx = nthis.getX() - nthat.getX();
        double dy = nthis.getY() - nthat.getY();
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Prints to standard error and clears the alive flag, so act returns early on later ticks.
     */
    @Override
    public void die(String cause) {
        System.err.println("Your agent died!");
        getEntityState().setAlive(false);
    }

    /**
     * Angle in degrees from nthis to nthat, between -180 and 180, in the same convention as the
     * heading used by move.
     */
    public static double angleBetween(Entity nthis, Entity nthat) {
        double angle = Math.toDegrees(Math.atan2(nthat.getY() - nthis.getY(), nthat.getX() - nthis.getX()));
        return angle;
    }
}

/*
 * A foraging agent. Each tick it looks at every other object the scheduler knows and takes the
 * nearest living type A item within vision range as its goal. It walks toward the goal until the
 * goal is within ingesting range; the item then becomes the food item and act consumes it. With
 * nothing in sight it keeps its heading, makes occasional random turns, and bounces off world
 * limits read from the environment. sense runs the sensors and act eats then moves; each tries the
 * script first and skips the built-in behaviour when the script reports it handled the step. It
 * also keeps counters of items and agents seen, cycles spent on abandoned goals, and attraction
 * cycles for cluster experiments.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.simworld.SpecialRandom;
import com.grid.simulations.simworld.components.FullSimObject;
import com.grid.simulations.simworld.components.ReducedSimObject;
import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class Agent_B extends Entity {

    private boolean sim_name = false;
    private int min_dist = 9;
    /**
     * Distance below which the current goal is taken as the food item to eat.
     */
    private int ingesting_range = 10;
    /**
     * Heading in degrees, with 0 along +x and 90 along +y, matching the atan2 angle used when
     * steering. Its start value comes from Math.random, not from the seeded generator.
     */
    public double heading = Math.random() * 360;
    private double wander_distance = 10.0;
    // Note state 1.0 is fully exhausted , i.e. 0 means just changed heading.
    private double wander_covered = 1.0;
    /**
     * Step length per move. At heading 45 the agent moves exactly 1 along each axis.
     */
    private double speed = Math.sqrt(2);
    /**
     * Number of consecutive empty sensing ticks tolerated before a random turn.
     */
    private int random_dist = 50;
    private int vision_range = 250;  // Controlled agent vision cone
    public int max_range = 1200;
    /**
     * goal is the item being approached. fooditem is the item within ingesting range that act will
     * eat next.
     */
    private Agent_A goal = null, fooditem = null;
    private Color bodycolor = new Color(150, 100, 50, 255);
    private boolean updated = false;
    //2. CAC-specific data members
    private int citems = 0;
    private int citem_target = 10;  //cerrecponding to citems_target
    //3. Per-cycle statistic data
    private int cycles = 0;
    private int avg_items = 0;
    private int citems_collected;
    private int avg_agents = 0;
    // 4. Other (CAC, race) stats
    private Agent_A eaten_item = null;
    /**
     * target_cycles counts sensing ticks spent on the current goal. When that goal is abandoned,
     * the count is added to wasted_cycles.
     */
    private int target_cycles, wasted_cycles = 0;
    private boolean CAC = false;
    private int attraction_cycles, associated_attraction_cycles, current_attraction_cycles = 0;
    private int cluster_dist = 0;
    private int cluster = -1;
    //5. Race
    // Empty cycle count for implicit bias
    private int empty_cycles = 0;
    /**
     * A value of -1.0 disables the satisfaction limit checked in eating.
     */
    private double satisfice = -1.0;
    private boolean satisfice_dies = true;
    /**
     * When set, an empty sensing tick that follows a zero empty count forces an immediate random
     * turn.
     */
    private boolean flush_implicit = false;
    private double pairval = Math.random() * 1.0;
    private ClusterEnvironment environment;

    //This flag tells us whether to keep agents or quit
    private static boolean KEEPAGENTS = false;

    public Agent_B() {
        super();
    }

    /**
     * Replaces the random generator with one seeded from seed and starts the agent at 10 energy.
     * The size is fixed at 5.28.
     */
    public Agent_B(String name, int id, double x, double y, long seed, Hashtable context) {
        super((name.isEmpty() ? "agent_b" : name), id, x, y, seed, context);
        this.size = 5.28;
        this.seed = seed;
        this.random = new SpecialRandom(seed);
        this.energy = 10;
    }

    /**
     * Runs after the goal is re-chosen, with the goal held before sensing as referent. Keeping the
     * same goal adds one to target_cycles. Switching goal, or losing it with none chosen, adds the
     * count to wasted_cycles and restarts it. Reaching the old goal as food item restarts the
     * count without counting it as wasted. For example, after 4 ticks on item X, picking a nearer
     * Y adds 4 to wasted_cycles and sets target_cycles to 0.
     */
    void computeWastedCycle(Agent_B controlledAgent, Agent_A referent) {

        Agent_A goal = null;
        Agent_A food_item = null;

        goal = controlledAgent.goal;
        food_item = controlledAgent.fooditem;

        if (goal != null) {
            if (goal == referent) {
                controlledAgent.target_cycles += 1;
            } else {
                controlledAgent.wasted_cycles += controlledAgent.target_cycles;
                controlledAgent.target_cycles = 0;
            }
        } else if (food_item != null) {
            if (food_item == referent) {
                controlledAgent.target_cycles = 0;
            } else {
                controlledAgent.wasted_cycles += controlledAgent.target_cycles;
                controlledAgent.target_cycles = 0;
            }
        } else if (referent != null) {
            controlledAgent.wasted_cycles += controlledAgent.target_cycles;
            controlledAgent.target_cycles = 0;
        }

    }

    /**
     * Moves attraction counts between the current, associated and total counters. While the kept
     * goal is outside the recorded cluster, each tick adds one to attraction_cycles. Otherwise the
     * current count is folded into the associated count, which is discarded when the goal lies in
     * a different cluster than the recorded one; that cluster is then recorded. Eating the old
     * goal adds the associated count to attraction_cycles. Called only when CAC is set.
     */
    public void compute_attraction_cycles(Agent_B controlledAgent, Agent_A referent) {

        Agent_A goal = null;
        Agent_A food_item = null;

        goal = controlledAgent.goal;
        food_item = controlledAgent.fooditem;

        if (goal != null) {
            if (goal == referent) {
                if (!this.isinside_cluster(controlledAgent, controlledAgent.cluster)) { //outside
                    controlledAgent.attraction_cycles += 1;
                } else { //try to associate knowledge
                    controlledAgent.associated_attraction_cycles += controlledAgent.current_attraction_cycles;
                    controlledAgent.current_attraction_cycles = 0;
                    //reset counter in case of changing cluster
                    int referent_cluster;
                    // Items are classified into cluster 0 or 1 only, with cluster 1 as the
                    // fallback.
                    if (this.isinside_cluster(goal, 0)) {
                        referent_cluster = 0;
                    } else {
                        referent_cluster = 1;
                    }

                    if (referent_cluster != controlledAgent.cluster) {
                        controlledAgent.associated_attraction_cycles = 0;
                        controlledAgent.cluster = referent_cluster;
                    }

                }
            }
        } else if (food_item != null) {
            if (food_item == referent) {
                //move the accumulated associated knowledge
                controlledAgent.attraction_cycles += controlledAgent.associated_attraction_cycles;
                controlledAgent.associated_attraction_cycles = 0;
                controlledAgent.current_attraction_cycles = 0;
            }
        } else if (referent != null) {
            controlledAgent.associated_attraction_cycles += controlledAgent.current_attraction_cycles;
            controlledAgent.current_attraction_cycles = 0;
            int referent_cluster;
            if (this.isinside_cluster(referent, 0)) {
                referent_cluster = 0;
            } else {
                referent_cluster = 1;
            }

            if (referent_cluster != controlledAgent.cluster) {
                controlledAgent.associated_attraction_cycles = 0;
                controlledAgent.cluster = referent_cluster;
            }

        }

    }

    /**
     * Cluster centres lie on the diagonal at plus or minus the cluster radius. With a radius of
     * 100, cluster 0 is centred at (100, 100) and cluster 1 at (-100, -100).
     */
    boolean isinside_cluster(Entity entity, int cluster) {

        int cluster_radius = this.environment.cluster_base;
        int cluster_locationX = cluster_radius - cluster * 2 * cluster_radius;
        int cluster_locationY = cluster_locationX;
        double atX = entity.getX();
        double atY = entity.getY();
        if (this.environment.sim_distance_from(atX, atY, cluster_locationX, cluster_locationY) >= (0)) {
            return true;
        }
        return false;

    }

    /**
     * Reflects the heading off whichever world limit the agent has crossed and adds up to ±10
     * degrees of jitter. x is tested before y, so a corner crossing handles only the x limit in
     * this call. For example, past the right limit with heading 30 the new heading is 150 ± 10;
     * past the left limit with heading 200 it is 340 ± 10. Only the heading changes, and the
     * result is not wrapped into [0, 360). Returns whether a limit was crossed.
     */
    public boolean check_for_wall(Agent_B controlledAgent) {

        double posX = controlledAgent.getX();
        double posY = controlledAgent.getY();
        double head = controlledAgent.heading;
        double rand = Math.random() * 20 - 10;
        boolean status = false;
        if (posX > this.environment.world_lim_x) {
            if (head < 180) {
                controlledAgent.heading = 180 - head + rand;
            } else {
                controlledAgent.heading = 180 + (360 - head) + rand;
            }
            status = true;
        } else if (posX <= 0) {
            if (head > 180) {
                controlledAgent.heading = 360 - (head - 180) + rand;
            } else {
                controlledAgent.heading = 180 - head + rand;
            }
            status = true;
        } else if (posY > this.environment.world_lim_y) {
            if (head < 90) {
                controlledAgent.heading = 360 - head + rand;
            } else {
                controlledAgent.heading = 180 + (180 - head) + rand;
            }
            status = true;
        } else if (posY <= 0) {
            if (head > 270) {
                controlledAgent.heading = 360 - head + rand;
            } else {
                controlledAgent.heading = 180 - (head - 180) + rand;
            }
            status = true;
        }

        if (status) {
            controlledAgent.wander_covered = 0.0;
        }

        return status;
    }

    /**
     * Runs the sensors for one tick. It tallies items and agents in vision range, then either
     * turns a goal within ingesting range into the food item or re-chooses the goal. Finally it
     * updates the wasted and attraction statistics against the goal held at the start. avg_items
     * and avg_agents are only incremented, so they hold running totals across ticks rather than
     * per-tick values.
     */
    void sim_run_sensors(Agent_B agent, ArrayList<Agent_A> objects, ArrayList<Agent_B> agents) {

        Agent_A old_goal;
        Agent_A goal = agent.goal;
        old_goal = goal;
        // distance2 starts far beyond the vision range, so with no previous goal any visible
        // living item can become the goal.
        double distance, distance2 = 100000.0f;
        boolean no_food = true;
        boolean other = false;

        /*Keep the data about local agents in case see how local agents are distributed
         * when in front of a food item or new item.
         */
        if (objects != null) {
            for (Agent_A obj : objects) {
                distance = this.sim_distance(agent, obj);
                if (distance <= (agent.vision_range)) {
                    agent.avg_items += 1;
                }
            }
        }

        if (agents != null) {
            for (Agent_B agent_local : agents) {
                distance = this.sim_distance(agent, agent_local);
                if (distance <= (agent.vision_range)) {
                    agent.avg_agents += 1;
                }
            }
        }

        //Check to see if goal item is in range -- if so go for it
        if (goal != null) {
            distance2 = this.sim_distance(agent, goal);
        }

        // The test is strictly less than ingesting_range. With a range of 10, an item 9.9 away
        // becomes food, while one at 10.0 is still approached.
        if (goal != null && distance2 < (agent.ingesting_range)) {
            /*Goal is within ingesting range -- it becomes the food item to eat*/
            agent.fooditem = goal;
            agent.goal = null;

        } else //GUT check if we have ignored any nearby items
        {
            // The goal is cleared and re-chosen greedily. Each living item in vision range, other
            // than the previous goal, replaces the choice if it is nearer than the best distance
            // so far. The best distance starts at the distance to the previous goal.
            agent.goal = null;
            no_food = true;
            other = false;
            if (objects != null) {
                for (Agent_A obj : objects) {
                    if (obj.isAlive()) {
                        distance = this.sim_distance(agent, obj);
                        if (distance <= (agent.vision_range)) {
                            no_food = false;
                            if (obj != goal) {
                                if (distance < distance2) {
                                    goal = obj;
                                    /*Greedy approach: choose the most closest item*/
                                    agent.goal = obj;
                                    distance2 = distance;
                                } else {
                                    other = true;
                                }

                            }
                        }
                    }
                }
            }
            // The previous goal is restored only when some visible item was not nearer and no
            // nearer item was chosen.
            if (other) {
                if (agent.goal == null) {
                    agent.goal = goal;
                }
            }
            if (no_food) //new wander

            {
                // empty_cycles counts consecutive empty ticks. With flush_implicit set and the
                // count at zero, it jumps past random_dist so a turn happens at once.
                if (!agent.flush_implicit || agent.empty_cycles != 0) {
                    agent.empty_cycles += 1;
                } else {
                    agent.empty_cycles = agent.random_dist + 1;
                }
                agent.wander_covered = 0.0;

                // With random_dist 50, the first turn comes on the 51st empty tick. The count then
                // restarts at 1, so each later turn comes after 50 more empty ticks.
                if (agent.empty_cycles > agent.random_dist) {
                    // Okay but no food so far - try changing heading a bit
                    double tmp_heading = 45 + Math.random() * 90;
                    // toss a coin
                    double rand_value = Math.random() * 2.0;
                    if (rand_value > 1.0) {
                        tmp_heading = -tmp_heading;
                    }
                    agent.heading += tmp_heading;
                    agent.empty_cycles = 1;

                }

                boolean hit_wall = this.check_for_wall(agent);
                if (hit_wall && goal != old_goal) {
                    agent.empty_cycles = 0;
                }

            }
        }

        //Note: can be only tested here; cannot be included in act because
        //Var goal is overwritten here by agent.goal
        computeWastedCycle(agent, old_goal);

        // Compute attraction cylces for CAC experiment
        if (agent.CAC) {
            this.compute_attraction_cycles(agent, old_goal);
        }

    }

    /**
     * An agent with x or y equal to -1 is unplaced and gets a uniform random position inside the
     * world limits. The per-cycle item target is copied from the environment.
     */
    public void initialize(Agent_B agent) {
        /* Place agent in space in a free place and initialize statistics. */

        if (agent.getX() == -1 || agent.getY() == -1) {
            agent.setX(Math.random() * this.environment.world_lim_x);
            agent.setY(Math.random() * this.environment.world_lim_y);
        }
        // Neet this to compute per cyle statistcs
        agent.citem_target = this.environment.citems_target;
    }

    /**
     * Consumes the food item if it is still alive: counts it, kills it and records it as
     * eaten_item. With satisfice at 5 and satisfice_dies set, the fifth item eaten marks the agent
     * dead. fooditem is cleared in every case, so an item already dead is dropped rather than
     * retried.
     */
    public void eating(Agent_B agent) {

        Agent_A interim_food = agent.fooditem;

        if (interim_food != null) {
            if (interim_food.isAlive()) {
                agent.citems += 1;
                citems_collected += 1;
                this.diesEntity(interim_food);
                agent.eaten_item = interim_food;

                //If satisfied, mark it as dead -- but agent still likely
                //will be eating until everyone is satisfied and finishes
                if (agent.satisfice != -1) {
                    if (agent.citems >= agent.satisfice && agent.satisfice_dies) {
                        this.diesBasicAgent(agent, "satisficed");
                    }
                }
            }
        }

        agent.fooditem = null;

    }

    /**
     * Clears the alive flag directly instead of calling die, which throws for this class.
     */
    public void diesBasicAgent(Agent_B nagent, String cause) {

        if (nagent.getEntityState().isAlive()) {
            nagent.getEntityState().setAlive(false);
        }
    }

    public void diesEntity(Agent_A n_entity) {

        if (n_entity.getEntityState().isAlive()) {
            n_entity.getEntityState().setAlive(false);
            n_entity.die("eaten");
        }
    }

    /**
     * Moves one step of length speed. A target of exactly (0, 0) means no target and keeps the
     * current heading, so an item at the origin is not steered toward. Otherwise the heading
     * becomes the atan2 angle, in degrees, from the agent to the target. For example, heading 45
     * with speed sqrt(2) moves the agent by (1, 1).
     */
    public void move_basic_agent(Agent_B nagent, double atX, double atY) {

        double microposX = nagent.getX();
        double microposY = nagent.getY();
        double head, speed;
        speed = nagent.speed;

        /* Without a target point keep the current heading, otherwise
         * head towards the target point */
        if (atX == 0 && atY == 0) {
            head = nagent.heading;
        } else {
            head = Math.toDegrees(Math.atan2(atY - microposY, atX - microposX));
        }
        EntityState entityState = nagent.getEntityState();
        entityState.setX(entityState.getX() + speed * Math.cos(Math.toRadians(head)));
        entityState.setY(entityState.getY() + speed * Math.sin(Math.toRadians(head)));
        nagent.heading = head;
    }

    /**
     * Builds the candidate list only when alive and the script did not handle sensing. The list
     * holds all local agents, then proxy agents not already present by equals. It is split into
     * type A items and the other Agent_B agents, excluding this one, and both are passed to
     * sim_run_sensors. The casts assume local values are FullSimObject and proxy values are
     * ReducedSimObject; any other value throws ClassCastException.
     */
    @Override
    public void sense(ArrayList<SimObject> collisions, SimScheduler simulation) {

        Iterator ita;

        if (this.getEntityState().isAlive()) {
            if (!senseJavaScript(collisions, simulation)) {
                if (!this.getEntityState().isAlive()) {
                    System.out.println("Can not sense when not alive");
                    return;
                }
                ArrayList<Agent_A> aobjs = new ArrayList<Agent_A>();
                ArrayList<Agent_B> aagents = new ArrayList<Agent_B>();
                ArrayList<SimObject> objs = new ArrayList<SimObject>();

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
                        ReducedSimObject sbject = (ReducedSimObject) ita.next();
                        if (!objs.contains(sbject)) {
                            objs.add(sbject);
                        }
                    }
                }

                ita = objs.iterator();
                while (ita.hasNext()) {
                    SimObject obj = (SimObject) ita.next();
                    if ((obj instanceof Agent_A) && (!(obj instanceof Agent_B)) && (obj != this)) {
                        aobjs.add((Agent_A) obj);
                        if (((Agent_A) obj).isAlive()) {

                        }
                    } else if ((obj instanceof Agent_B) && (obj != this)) {
                        aagents.add((Agent_B) obj);
                    }
                }
                sim_run_sensors(this, aobjs, aagents);
            }
        }
    }

    /**
     * Unless the script handles the step, eats any food item chosen during sensing and then takes
     * one step. The step goes toward the goal while it is still among the scheduler's local or
     * proxy agents. Otherwise the goal is dropped and the current heading is kept.
     */
    @Override
    public void act(ArrayList<SimObject> collisions, SimScheduler simulation) {

        if (!actJavaScript(collisions, simulation)) {
            if (this.fooditem != null) {
                this.eating(this);
            }
            if (this.goal != null) {
                if (!simulation.localAgents.contains(this.goal)
                        && (simulation.proxyAgents == null || !simulation.proxyAgents.contains(this.goal))) {
                    this.goal = null;
                    this.move_basic_agent(this, 0, 0);
                } else {
                    this.move_basic_agent(this, this.goal.getX(), this.goal.getY());
                }
            } else {
                this.move_basic_agent(this, 0, 0);
            }
        }
    }

    public double sim_distance(Entity agent1, Entity agent2) {
        return Point.distance(agent1.getX(), agent1.getY(), agent2.getX(), agent2.getY());
    }

    public double sim_distance_from(double x1, double y1, double x2, double y2) {
        return Point.distance(x1, y1, x2, y2);
    }

    /**
     * Same Euclidean distance as sim_distance, callable without an instance.
     */
    public static double distanceBetween(Entity nthis, Entity nthat) {
        double dx = nthis.getX() - nthat.getX();
        double dy = nthis.getY() - nthat.getY();
        return Math.sqrt(dx * dx + dy * dy);

    }

    @Override
    public void die(String cause) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Agent_A getGoal() {
        return goal;
    }

    public void setGoal(Agent_A goal) {
        this.goal = goal;
    }

    /**
     * Angle in degrees from nthis to nthat, between -180 and 180, in the same convention as
     * heading. A target straight along +y gives 90.
     */
    public static double angleBetween(Entity nthis, Entity nthat) {
        double angle;

        angle = Math.toDegrees(Math.atan2(nthat.getY() - nthis.getY(), nthat.getX() - nthis.getX()));

        return angle;
    }

    public Agent_A getFoodItem() {
        return fooditem;
    }

    public void setFoodItem(Agent_A agent) {
        this.fooditem = agent;
    }

    public boolean isAgentA() {
        return false;
    }

    public boolean isAgentB() {
        return true;
    }

    public boolean isAgentC() {
        return false;
    }

    public boolean isAgentD() {
        return false;
    }
}

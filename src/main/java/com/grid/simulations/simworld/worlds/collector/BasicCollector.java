/*
 * Runs a collector agent that hunts nearby live Citem objects and eats them. Sense gathers local
 * and proxy agents into item and collector lists and passes them to sim_run_sensors. That method
 * keeps, replaces or drops the goal, promotes a goal within ingesting range to fooditem, or
 * wanders with random turns and wall bounces. It also updates wasted-cycle and optional attraction
 * statistics. Act then eats any fooditem and steps toward the goal, or along the current heading
 * when there is none. The goal, fooditem and heading fields carry state from sense to act.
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

public class BasicCollector extends Entity{

	private boolean sim_name = false;
	private int min_dist = 9;
	/**
	 * A goal closer than this becomes the fooditem that act eats.
	 */
	private int ingesting_range = 10;
	private double heading = Math.random () *360.0;
	private double wander_distance = 10.0;
	private double wander_covered = 1;
	/**
	 * Distance moved per step, about 1.414.
	 */
	private double speed = Math.sqrt (2);
	/**
	 * Number of empty sensing steps before a random turn is made while wandering.
	 */
	private int random_dist = 50;
	private int vision_range = 250;
	public int max_range = 1200;
	private Citem goal = null;
	private Citem fooditem = null;
	private Color bodycolor = new Color (150,100,50,255);
	private boolean updated = false;
	/**
	 * Running count of eaten items, compared against satisfice.
	 */
	private int citems = 0;
	private int citem_target = 10;
	private int cycles = 0;
	/**
	 * Running totals of items and collectors seen within vision_range, incremented on every sense
	 * and not divided here.
	 */
	private int avg_items = 0;

	private int citems_collected;
	private int avg_agents = 0;
	private Citem eaten_item = null;

	@Override
	public void die(String cause) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	/**
	 * target_cycles counts steps spent chasing the same goal; they are added to wasted_cycles when
	 * the chase switches away without eating.
	 */
	private int target_cycles = 0;
	private int wasted_cycles = 0;
	private boolean CAC = false;

	/**
	 * Attraction counters, updated only when CAC is true.
	 */
	private int attraction_cycles = 0;
	private int associated_attraction_cycles = 0;
	private int current_attraction_cycles = 0;
	private int cluster_dist = 0;
	private int cluster = -1;
	private int empty_cycles = 0;
	/**
	 * The value -1 disables the satisfice check; otherwise reaching this many eaten items can mark
	 * the agent dead.
	 */
	private double satisfice = -1.0;
	private boolean satisfice_dies = true;
	private boolean flush_implicit = false;
	private double pairval = Math.random()*1.0;

	private ClusterEnvironment environment;
	private static boolean KEEPAGENTS = false;

	public BasicCollector(String name, int id, double x, double y,
			long randomSeed, Hashtable properties) {
		// An empty name falls back to "basicCollector"; size is 5.28 and starting energy is 10.
		super((name.isEmpty())?"basicCollector":name,id,x,y,randomSeed,properties);
		this.size = 5.28;
		this.seed = randomSeed;
		this.random = new SpecialRandom(randomSeed);
		this.energy = 10;
	}

	/**
	 * Compares the new choice with the goal held before sensing. If the same goal is kept,
	 * target_cycles grows; if the agent switches or drops it, the count moves into wasted_cycles.
	 * If the old goal became fooditem, the count is reset without waste; for example, three steps
	 * chasing A then switching to B adds 3 to wasted_cycles.
	 */
	void computeWastedCycle(BasicCollector agent, Citem old_rand_object){
		Citem chosen_goal = agent.goal;
		Citem chosen_food = agent.fooditem;

		if (chosen_goal != null){
			if (chosen_goal == old_rand_object)
				agent.target_cycles++;
			else {
				agent.wasted_cycles+=agent.target_cycles;
				agent.target_cycles=0;
			}
		} else if (chosen_food != null){
			if (chosen_food == old_rand_object)
				agent.target_cycles=0;
			else {
				agent.wasted_cycles+=agent.target_cycles;
				agent.target_cycles=0;
			}

		} else if (old_rand_object != null){
			agent.wasted_cycles+=agent.target_cycles;
			agent.target_cycles=0;
		}
	}

	/**
	 * Adds cycles to attraction_cycles once the previous target has been reached as food; cluster
	 * changes of the target reset the associated count.
	 */
	public void compute_attraction_cycles(BasicCollector agent, Citem obj){
		Citem chosen_goal = agent.goal;
		Citem chosen_food = agent.fooditem;

		if (chosen_goal != null){
			if (chosen_goal == obj){
				if (!isinside_cluster(agent,agent.cluster))
					agent.attraction_cycles++;
				else {
					agent.associated_attraction_cycles+=agent.current_attraction_cycles;
					agent.current_attraction_cycles=0;
					int obj_cluster = -1;
					if (isinside_cluster(chosen_goal,0))
						obj_cluster = 0;
					else
						obj_cluster  = 1;
					if (obj_cluster != agent.cluster){
						agent.associated_attraction_cycles=0;
						agent.cluster = obj_cluster;
					}

				}
			}
		} else if (chosen_food != null){
			if (chosen_food == obj){
				agent.attraction_cycles+=agent.associated_attraction_cycles;
				agent.associated_attraction_cycles=0;
				agent.current_attraction_cycles=0;
			}

		} else if (obj != null){
			agent.associated_attraction_cycles+=agent.current_attraction_cycles;

			agent.current_attraction_cycles=0;

			int obj_cluster = -1;
			if (isinside_cluster(obj,0))
				obj_cluster = 0;
			else
				obj_cluster  = 1;
			if (obj_cluster != agent.cluster){
				agent.associated_attraction_cycles=0;
				agent.cluster = obj_cluster;
			}
		}
	}

	/**
	 * The cluster centre is (k,k) for cluster 0 and (-k,-k) for cluster 1, where k is
	 * environment.cluster_base.
	 */
	boolean isinside_cluster(Entity obj, int cluster){
		int k = environment.cluster_base;
		int cluster_x = k-(cluster)*(2*k);
		int cluster_y = k-(cluster)*(2*k);
		double obj_x = obj.getX(), obj_y = obj.getY();
		if (0<=environment.sim_distance_from(obj_x,obj_y,cluster_x,cluster_y)){
			return true;}
		else {
			return false;
		}

	}

	/**
	 * Uses the same reflection as Agent_F, reading limits from this collector's environment; the
	 * result is not wrapped into 0..360.
	 */
	boolean check_for_wall(BasicCollector agent){
		double boundary = 0;
		double angle;
		double current_x = agent.getX();
		double current_y = agent.getY();
		double current_heading = agent.heading;
		double random_add = (Math.random())*20.0-10.0;
		boolean hit_wall = false;
		// Turn away from the first wall found crossed...
		// To the right of the simulator...
		if (current_x > this.environment.world_lim_x){
			if (current_heading < 180){
				angle = 180 - current_heading;
				angle+=random_add;
				agent.heading = angle;
			} else {
				angle = 360 - current_heading;
				angle+= 180;
				angle+=random_add;
				agent.heading = angle;
			}
			boundary = this.environment.world_lim_x-1;
			hit_wall=true;
			// to the left of simulator
		} else if (current_x <= 0){
			if (current_heading > 180){
				angle = current_heading - 180;
				angle = 360 - angle;
				angle+=random_add;
				agent.heading = angle;
			} else {
				angle = 180 - current_heading;
				angle+=random_add;
				agent.heading = angle;
			}
			boundary = 0;
			hit_wall = true;
			// To the bottom of the simulator
		} else if (current_y > this.environment.world_lim_y){
			if (current_heading < 90){
				angle = 360 - current_heading;
				angle+=random_add;
				agent.heading = angle;
			} else {
				angle = 180 - current_heading;
				angle+=180;
				angle+=random_add;
				agent.heading = angle;
			}
			boundary = this.environment.world_lim_y-1;
			hit_wall = true;
			// To the top of the simulator
		} else if (current_y <= 0){
			if (current_heading > 270){
				angle = 360 - current_heading;
				angle+=random_add;
				agent.heading = angle;
			} else {
				angle = 180 - (current_heading-180);
				angle+=random_add;
				agent.heading =angle;
			}
			boundary = 0;
			hit_wall = true;
		}

		if (hit_wall){
			// A wall hit restarts the wander distance and is reported to the caller.
			agent.wander_covered = 0;
		}
		return hit_wall;
	}

	void sim_run_sensors(BasicCollector bc, ArrayList<Citem> bos, ArrayList<BasicCollector> bcs){
		Iterator iter;
		// This start value exceeds any vision range, so when no goal is held, any visible item
		// beats it.
		double obj_sensed = 100000;
		double distance = 0.0;
		Citem cit;
		Citem old_rand_object = bc.goal;
		// goal held when this sensing step started
		Citem start_goal = old_rand_object;
		boolean nearest = false;
		boolean stay_goal = false;

		BasicCollector agent;

		if (bos != null){
			iter = bos.iterator();
			while (iter.hasNext()){
				// assuming it's a citem will be true in this case unless the world is screwed up.
				// changing to a generic entity may be a possibility if needed.
				cit = (Citem) iter.next();
				distance = sim_distance (bc, cit);
				if (distance <= bc.vision_range)
					bc.avg_items++;
			}
		}

		if (bcs != null){
			iter = bcs.iterator();
			while (iter.hasNext()){
				agent = (BasicCollector) iter.next();
				distance = sim_distance (bc, agent);
				if (distance <= bc.vision_range)
					bc.avg_agents++;
			}
		}
		if (old_rand_object != null){
			obj_sensed = sim_distance(bc,old_rand_object);
		}
		// The goal is close enough to eat, so it becomes fooditem and act eats it on the same
		// step.
		if (old_rand_object != null && obj_sensed < bc.ingesting_range){
			bc.fooditem = old_rand_object;
			bc.goal = null;
		}else {
			nearest = true;
			stay_goal = false;
			bc.goal = null;
			if (bos != null){

				iter = bos.iterator();
				while (iter.hasNext()){
					cit = (Citem) iter.next();
					if (cit.isAlive()){
						distance = sim_distance (bc, cit);
						if (distance <= bc.vision_range){
							nearest = false;
							// A different live item in range replaces the current best only if it
							// is strictly closer. For example, with a goal at 40, items at 30 then
							// 60 make the item at 30 the goal, and the one at 60 sets stay_goal.
							if (cit != old_rand_object){
								if (distance < obj_sensed){
									old_rand_object = cit;
									bc.goal = cit;
									obj_sensed = distance;
								} else
									stay_goal = true;
							}
						}
					}
				}
			}
			// If items were seen but none was closer, the previous best is kept as the goal.
			if (stay_goal && bc.goal == null)
				bc.goal = old_rand_object;

			// No live item in range: the agent wanders and counts empty steps.
			if (nearest){
				// With flush_implicit set, a fresh empty streak jumps straight past random_dist,
				// forcing an immediate turn.
				if(bc.flush_implicit && bc.empty_cycles == 0)
					bc.empty_cycles = bc.random_dist + 1;
				else
					bc.empty_cycles++;
				bc.wander_covered=0;
				if (bc.empty_cycles > bc.random_dist){
					// The turn is 45 to 135 degrees, left or right with equal chance, and the
					// counter restarts at 1.
					double rand_angle = Math.random()*90.0+45.0;
					if (Math.random()*2.0 > 1.0 )
						rand_angle = -rand_angle;
					bc.heading += rand_angle;
					bc.empty_cycles = 1;
				}
				if (check_for_wall(bc)){
					if (!(old_rand_object == start_goal)){
						bc.empty_cycles = 0;
					}
				}
			}
		}
		// Bookkeeping compares against start_goal, because old_rand_object may have been replaced
		// during the scan.
		computeWastedCycle(bc, start_goal);
		if (bc.CAC)
			compute_attraction_cycles(bc, start_goal);
	}

	public void initialize(BasicCollector agent) {
		if (agent.getX() == -1 || agent.getY() == -1) {
			agent.setX(Math.random() * this.environment.world_lim_x);
			agent.setY(Math.random() * this.environment.world_lim_y);
		}
		// The collection target is copied from the environment each time this runs.
		agent.citem_target = this.environment.citems_target;

	}


	/**
	 * Eats only a live fooditem; the fooditem is cleared either way, so a dead target is simply
	 * dropped.
	 */
	public void eating(BasicCollector agent){
		Citem obj = agent.fooditem;
		if (obj != null){
			if (obj.isAlive()){
				agent.citems++;
				this.citems_collected++;
				this.diesEntity(obj);
				agent.eaten_item = obj;
				// When satisfice is set and reached, the agent is marked dead if satisfice_dies is
				// true.
				if (agent.satisfice != -1 && agent.citems >= agent.satisfice){
					if (agent.satisfice_dies)
						this.diesBasicAgent(agent, "satisficed");
				}
			}
		}
		agent.fooditem = null;
	}

	public void diesBasicAgent(BasicCollector agent, String reason){
		// Only sets the status string; the reason is not recorded.
		if (!"dead".equals(agent.getEntityState().status)){
			agent.getEntityState().status = "dead";
		}
	}

	public void diesEntity(Citem obj){
		// The status guard stops die from being called twice on the same item.
		if (!"dead".equals(obj.getEntityState().status)){
			obj.getEntityState().status = "dead";
			obj.die("eaten");
		}
	}

	/**
	 * Moves speed units toward the goal point and stores the atan2 bearing as the new heading, in
	 * the range -180..180.
	 */
	public void move_basic_agent(BasicCollector agent, double goal_x, double goal_y){
		double current_x = agent.getX();
		double current_y = agent.getY();
		double speed = agent.speed;
		double new_x = 0, new_y = 0, new_angle;
		// The point (0,0) means no goal, so a goal exactly at the origin is treated as keep
		// heading.
		if (goal_x == 0 && goal_y == 0)
			new_angle = agent.heading;
		else{
			// From (0,0) toward (3,4) the bearing is about 53.13 degrees, giving a step of about
			// (0.85, 1.13).
			new_angle = Math.toDegrees(Math.atan2((goal_y-current_y), (goal_x-current_x)));
		}
		EntityState state = agent.getEntityState();
		new_x = state.getX()+(speed)*Math.cos(Math.toRadians(new_angle));
		state.setX(new_x);
		new_y = state.getY()+(speed)*Math.sin(Math.toRadians(new_angle));
		state.setY(new_y);
		agent.heading = new_angle;

	}

	@Override
	public void sense(ArrayList<SimObject> objects, SimScheduler scheduler) {
		// The script hook runs before the dead check, so it runs even for dead agents.
		senseJavaScript(objects, scheduler);

		if ("dead".equals(this.getEntityState().status)){
			System.out.println("Can not sense when not alive");
			return;
		}

		ArrayList<Citem> bos = new ArrayList();
		ArrayList<BasicCollector> bcs = new ArrayList();
		ArrayList<SimObject> sensedObjects = new ArrayList();
		for(FullSimObject fg : scheduler.localAgents.values()){
			sensedObjects.add(fg);
		}
		if (scheduler.proxyAgents != null && scheduler.proxyAgents.size()>0){
			for(ReducedSimObject rg : scheduler.proxyAgents.values()){
				if (!sensedObjects.contains(rg))
					sensedObjects.add(rg);
			}
		}
		// split the unique list into collectable items and other collectors
		for(SimObject simobj : sensedObjects){
			// Collectors are kept out of the item list even though they may also be Citem
			// instances.
			if (simobj instanceof Citem && !(simobj instanceof BasicCollector) && simobj != this){
				bos.add((Citem) simobj);
				if (((Citem) simobj).isAlive());
			}
			else if (simobj instanceof BasicCollector && simobj != this){
				bcs.add((BasicCollector)simobj);
			}
		}
		sim_run_sensors(this, bos, bcs);
	}

	@Override
	public void act(ArrayList<SimObject> objects, SimScheduler scheduler) {
		actJavaScript(objects, scheduler);
		if (fooditem != null)
			eating(this);
		if (goal != null){
			// A goal no longer held by the scheduler is dropped, and the agent moves along its
			// heading instead.
			if (!scheduler.localAgents.contains(goal) && !scheduler.proxyAgents.contains(goal)){
				goal = null;
				move_basic_agent(this,0,0);
			} else{
				move_basic_agent(this,goal.getX(),goal.getY());
			}
		} else
			move_basic_agent(this,0,0);

	}

	/**
	 * Euclidean distance between the two entities' positions, computed with Point.distance.
	 */
	public double sim_distance(Entity ent1, Entity ent2){
		double s1 = ent1.getX(), s2 = ent1.getY(), obj1 = ent2.getX(), obj2 = ent2.getY();
		return Point.distance(s1,s2,obj1,obj2);
	}

	public double sim_distance_from(double s1, double s2, double obj1, double obj2){


		return Point.distance(s1,s2,obj1,obj2);
	}

	public static double distanceBetween(Entity u, Entity v){
		final double deltaX = u.getX()-v.getX();
		final double deltaY = u.getY()-v.getY();
		return java.lang.Math.sqrt((deltaX*deltaX)+(deltaY*deltaY));
	}
	
	public Citem getGoal() {
		return goal;
	}

	public void setGoal(Citem goal) {
		this.goal = goal;
	}

}

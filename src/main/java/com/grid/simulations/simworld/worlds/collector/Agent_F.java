/*
 * Runs a fighting agent as a two-phase step, sense then act, driven by the scheduler. Sense
 * snapshots position, speed, energy and heading. It turns nearby live Agent_A objects and other
 * Agent_F objects into Item lists, with optional Gaussian noise, and queues the edible items and
 * opponents that are close enough. It then calls the overridable sense hook and restores the
 * snapshot afterwards. Act first settles any retreat, fight or meal. Only when none applies does
 * it open a short window in which the overridable act hook may call the turn and speed controls.
 * It then applies the accumulated deltas to the snapshot.
 */
package com.grid.simulations.simworld.worlds.collector;

import com.grid.simulations.simworld.SpecialRandom;
import com.grid.simulations.simworld.components.FullSimObject;
import com.grid.simulations.simworld.components.ReducedSimObject;
import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * template for a fighting agent.
 * 
 */
public class Agent_F extends Entity {

	/**
	 * Heading is in degrees and is converted with Math.toRadians when moving; act only adds turns
	 * to it and never wraps it back into 0..360.
	 */
	public double heading = 0;
	public int speed = 1;
	public final int maxspeed = 10;
	public final int turningspeed = 18;


	/**
	 * Food whose noisy distance is at most this far is queued in edibleitems for act to eat.
	 */
	public final double collisionrange = 10;
	public final int maxintake = 100;
	public final double foodsensorrange = 200;
	public final double agentsensorrange = 200;
	public final double eatingsensorrange = 10;
	/**
	 * Another live Agent_F whose noisy distance is at most this far is queued as an opponent,
	 * which makes act fight or retreat instead of moving.
	 */
	public final double fightingsensorrange = 15;
	
	/**
	 * Per-step costs are summed into energychange and charged in act: moveenergy per unit of
	 * speed, sensingenergy once per sense, and fightingenergy once per fight.
	 */
	public final int moveenergy = 1;
	public final int sensingenergy = 10;
	public final int fightingenergy = 100;

	public double aggression = 0;
	
	/**
	 * When true, sensed values get Gaussian noise whose standard deviation is 1% of the value; for
	 * example, a distance of 100 gets a standard deviation of 1.
	 */
	private boolean noise = true;
	/**
	 * Read-only view of one sensed object passed to the sense hook: bearing relative to the
	 * agent's heading, distance, energy, and an aggression that stays -1 for food.
	 */
	public class Item {
		private double heading=0,distance=0,energy=0;
		private double aggression = -1;

		Item() {}

		public Item(double heading, double distance, double energy,
				double aggression) {
			this.heading = heading;
			this.distance = distance;
			this.energy = energy;
			this.aggression = aggression;
		}

		public Item(double heading, double distance, double energy) {
			this.heading = heading;
			this.distance = distance;
			this.energy = energy;
		}

		public Item(double heading, double distance) {
			this.heading = heading;
			this.distance = distance;
		}

		public double getHeading() {
			return heading;
		}

		public double getDistance() {
			return distance;
		}

		public double getEnergy() {
			return energy;
		}

		public double getAggression() {
			return aggression;
		}
	}
	
	/**
	 * preventactions stays true except while the act hook runs, so control calls made outside that
	 * window only print an error; the other two flags allow one turn and one speed change per
	 * step.
	 */
	private boolean preventactions = true;
	private boolean preventturn = false;
	private boolean preventspeed = false;
	/**
	 * Both lists are filled by sense and consumed and cleared by act, so each act depends on the
	 * sense call just before it.
	 */
	private ArrayList<Agent_F> fightingagents = new ArrayList<Agent_F>();
	private ArrayList<Agent_A> edibleitems = new ArrayList<Agent_A>();
	private boolean isfighting = false;
	private boolean isretreating = false;
	/**
	 * Forced retreat steps still to run; fight() returning false sets it to maxretreatcounter.
	 */
	private int retreatcounter = 0;
	private int maxretreatcounter = 5;

	/**
	 * Per-step deltas are zeroed in sense and applied once at the end of act; energychange is a
	 * cost, so a positive value drains energy.
	 */
	private double headingchange = 0;
	private int speedchange = 0;
	private int energychange = 0;
	private double xchange = 0;
	private double ychange = 0;

	/**
	 * Snapshot taken in sense; act builds the new state from these values, not from the live
	 * fields.
	 */
	private double oldX = 0;
	private double oldY = 0;
	private double oldE = 0;
	private double oldH = 0;
	private int oldS = 0;

	public Agent_F() {
	}


	public Agent_F(String name, int id, double x, double y, long randomSeed,
			Hashtable properties) {
		// An empty name falls back to "agent_f"; the agent starts with 1000 energy and a
		// SpecialRandom seeded by randomSeed, which drives the sensing noise.
		super((name.isEmpty()) ? "agent_f" : name, id, x, y, randomSeed, properties);
		this.seed = randomSeed;
		this.energy = 1000;
		this.random = new SpecialRandom(randomSeed);
	}

	/**
	 * Reflects the heading off the first boundary found crossed, with ±10 degrees of jitter from
	 * Math.random; past the right wall, a heading of 30 becomes 150±10. Position is left
	 * unchanged.
	 */
	public final void check_for_wall(Agent_F agent) {
		double boundary = 0;
		double angle;
		double current_x = agent.getX();
		double current_y = agent.getY();
		double current_heading = agent.heading;
		double random_add = (Math.random()) * 20.0 - 10.0;

		// Turn away from the first wall found crossed...
		// To the right of the simulator...
		if (current_x > ClusterEnvironment.world_lim_x) {
			if (current_heading < 180) {
				angle = 180 - current_heading;
				angle += random_add;
				agent.heading = angle;
			} else {
				angle = 360 - current_heading;
				angle += 180;
				angle += random_add;
				agent.heading = angle;
			}
			boundary = ClusterEnvironment.world_lim_x - 1;
			// to the left of simulator
		} else if (current_x <= 0) {
			if (current_heading > 180) {
				angle = current_heading - 180;
				angle = 360 - angle;
				angle += random_add;
				agent.heading = angle;
			} else {
				angle = 180 - current_heading;
				angle += random_add;
				agent.heading = angle;
			}
			boundary = 0;
			// To the bottom of the simulator
		} else if (current_y > ClusterEnvironment.world_lim_y) {
			if (current_heading < 90) {
				angle = 360 - current_heading;
				angle += random_add;
				agent.heading = angle;
			} else {
				angle = 180 - current_heading;
				angle += 180;
				angle += random_add;
				agent.heading = angle;
			}
			boundary = ClusterEnvironment.world_lim_y - 1;
			// To the top of the simulator
		} else if (current_y <= 0) {
			if (current_heading > 270) {
				angle = 360 - current_heading;
				angle += random_add;
				agent.heading = angle;
			} else {
				angle = 180 - (current_heading - 180);
				angle += random_add;
				agent.heading = angle;
			}
			boundary = 0;
		}
	}

	public void initialize(Agent_F agent) {
		// A coordinate of -1 marks an unplaced agent; both coordinates are then drawn uniformly
		// over the world.
		if (agent.getX() == -1 || agent.getY() == -1) {
			agent.setX(Math.random() * ClusterEnvironment.world_lim_x);
			agent.setY(Math.random() * ClusterEnvironment.world_lim_y);
		}

	}

	/**
	 * Records an 18-degree left turn for act to apply; a second turn call in the same step is
	 * refused.
	 */
	public final void turnleft() {
		if (preventactions || preventturn){
			System.err.println("Agent not allowed to perform actions at this point.");
			return;
		}
		headingchange = -turningspeed;
		preventturn = true;
	}

	public final void turnright() {
		if (preventactions || preventturn){
			System.err.println("Agent not allowed to perform actions at this point.");
			return;
		}
		headingchange = turningspeed;
		preventturn = true;
	}

	public final void speedup() {
		if (preventactions || preventspeed){
			System.err.println("Agent not allowed to perform actions at this point.");
			return;
		}
		// At maxspeed no change is recorded, but the speed action still counts as used for this
		// step.
		if (speed<maxspeed)
			speedchange = 1;
		else System.err.println("Failed speedup action: maxspeed already reached.");
		preventspeed = true;
	}

	public final void slowdown() {
		if (preventactions || preventspeed){
			System.err.println("Agent not allowed to perform actions at this point.");
			return;
		}
		if (speed>0)
			speedchange = -1;
		else System.err.println("Failed slowdown action: agent already stopped.");
		preventspeed = true;
	}

	/**
	 * Default decisions: when fight() returns false, act starts a retreat; when eat() returns
	 * false, act skips the queued food.
	 */
	public boolean fight(){return true;}
	public boolean eat(){return true;}

	public double getSpeed() {
		return this.speed;
	}
	
	public double getAggression(){
		return aggression;
	}
	
	protected void setAggression(double a){
		aggression = a;
	}
	
	//TO BE IMPLEMENTED
	public void sense(ArrayList<Item> fromAgents, ArrayList<Item> fromItems) {
		
	}
	//TO BE IMPLEMENTED
	public void act() {
		
	}

	@Override
	public final void sense(ArrayList<SimObject> environment, SimScheduler scheduler) {
		// Dead agents skip sensing entirely, so the deltas and queued lists are not reset.
		if (!this.getEntityState().isAlive()) return;

		oldX = this.getX();
		oldY = this.getY();
		oldE = energy;
		oldS = speed;
		oldH = heading;
		headingchange = 0;
		speedchange = 0;
		energychange = 0;
		xchange = 0;
		ychange = 0;
		ArrayList<Item> fagents = new ArrayList<Item>();
		// Local agents are collected first, then proxy agents not already present according to
		// contains.
		ArrayList<SimObject> sensedObjects = new ArrayList<SimObject>();
		for (FullSimObject fg : scheduler.localAgents
				.values()) {
			sensedObjects.add(fg);
		}
		if (scheduler.proxyAgents != null && scheduler.proxyAgents.size() > 0) {
			for (ReducedSimObject rg : scheduler.proxyAgents
					.values()) {
				if (!sensedObjects.contains(rg))
					sensedObjects.add(rg);
			}
		}
		ArrayList<Item> agentfoods = new ArrayList<Item>();
		// sort the sensed objects into food items and other fighting agents
		for (SimObject simobj : sensedObjects) {
			if (simobj instanceof Agent_A){
				Agent_A citem = (Agent_A)(simobj);

				if (citem.isAlive()){

					// The bearing is taken relative to the heading at the start of the step; a
					// negative value is raised by 360, so -30 becomes 330.
					double angle = angleBetween(this, citem)-oldH;
					if (angle<0) angle+=360;
					double distance = distanceBetween(this, citem);

					// Edibility is judged on the noisy distance, so an item near the 10-unit limit
					// can qualify on one step and not on the next.
					if (distance<=agentsensorrange){
						if (noise){
							distance += (random.nextGaussian()*(distance/100));
							angle += (random.nextGaussian()*(angle/100));
						}
						Item i = new Item(angle,distance,citem.getEnergy());
						agentfoods.add(i);
						if (distance<=collisionrange)
							edibleitems.add(citem);
					}

				}
			} else if (simobj instanceof Agent_F && simobj!=this){
				Agent_F agent = (Agent_F)(simobj);

				if (agent.isAlive()){

					// Unlike food, this bearing is not shifted by 360 and can be negative.
					double angle = angleBetween(this, agent)-oldH;
					double distance = distanceBetween(this, agent);
					double ag = agent.getAggression();
					if (distance<=agentsensorrange){
						if (noise){
							distance += (random.nextGaussian()*(distance/100));
							angle += (random.nextGaussian()*(angle/100));
							ag += (random.nextGaussian()*(ag/100));
						}
						Item i = new Item(angle,distance,agent.getEnergy(),agent.getAggression());
						fagents.add(i);
						if (distance<=fightingsensorrange)
							fightingagents.add(agent);
					}

				}
			}
		}

		// The state is saved because the sense hook may change it; restoring it afterwards means
		// the hook can only affect the agent through act's control calls.
		double current_x = getX();
		double current_y = getY();
		int current_s = speed;
		int current_e = energy;
		double current_h = heading;
		
		this.sense(fagents, agentfoods);
		
		setX(current_x);
		setY(current_y);
		speed = current_s;
		energy = current_e;
		heading = current_h;
		
		// The sensing cost is added after the restore and is charged at the end of act.
		energychange += sensingenergy;
	}

	@Override
	public final void act(ArrayList<SimObject> environment, SimScheduler scheduler) {

		if (!this.getEntityState().isAlive()) return;



		// Retreat moves 10 units opposite oldH whatever the speed, but still pays
		// speed*moveenergy. For example, oldH 30 gives an escape angle of 210 and a move of about
		// (-8.66, -5.0).
		if(this.retreatcounter>0){
			retreatcounter--;
			double escapeangle = oldH +180;
			if(escapeangle>360) escapeangle-=360;
			xchange = 10*Math.cos(Math.toRadians(escapeangle));
			ychange = 10*Math.sin(Math.toRadians(escapeangle));
			energychange += speed*moveenergy;
			headingchange = 0;
			speedchange = 0;

		} else if (!this.fightingagents.isEmpty()){
			// A standing fight causes no movement and costs fightingenergy.
			if (fight()){
				energychange += fightingenergy;
				headingchange = 0;
				speedchange = 0;
				xchange = 0;
				ychange = 0;
			} else {
				// Declining the fight starts the retreat on this step, and the counter keeps it
				// going for the next five.
				retreatcounter = maxretreatcounter;
				double escapeangle = heading +180;
				if(escapeangle>360) escapeangle-=360;
				xchange = 10*Math.cos(Math.toRadians(escapeangle));
				ychange = 10*Math.sin(Math.toRadians(escapeangle));
				energychange += speed*moveenergy;
				headingchange = 0;
				speedchange = 0;
			}
		} else if (!this.edibleitems.isEmpty() && speed<5 && this.eat()){
			energychange -= edibleitems.get(0).removeEnergy(maxintake, "was eaten");
			headingchange = 0;
			speedchange = 0;
			xchange = 0;
			ychange = 0;
		} else {

			// sets the value for next turn's position
			preventactions = false;
			preventspeed = false;
			preventturn = false;
			this.act();
			preventactions = true;
			// With oldS 3, oldH 0, speedup and turnright, the agent moves 4 units along 18
			// degrees, about (3.80, 1.24), at a cost of 4.
			xchange = (oldS+speedchange)*Math.cos(Math.toRadians(oldH+headingchange));
			ychange = (oldS+speedchange)*Math.sin(Math.toRadians(oldH+headingchange));
			energychange += (oldS+speedchange)*moveenergy;
		}

		// Deltas are applied to the sense snapshot rather than to the current fields.
		this.setX(oldX+xchange);
		this.setY(oldY+ychange);
		this.removeEnergy(energychange);
		this.heading = oldH+headingchange;
		this.speed = oldS + speedchange;


		// Clearing the queues stops this step's targets from carrying over into the next step.
		edibleitems.clear();
		fightingagents.clear();

		age++;
	}
	

	@Override
	public final void die(String cause) {
		// Marks the entity not alive, so later sense and act calls return at once.
		System.err.println("Your agent died!");
		this.getEntityState().setAlive(false);
	}

}

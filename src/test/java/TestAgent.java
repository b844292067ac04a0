import com.grid.simulations.simworld.worlds.collector.Agent_F;

import java.util.Hashtable;

/**
 * A user's agent for ForagingEnvironment, which loads it by this name from the default package.
 */
public class TestAgent extends Agent_F {

    public TestAgent(String name, int id, double x, double y, long seed, Hashtable agents) {
        super(name, id, x, y, seed, agents);
    }

    @Override
    public void act() {
        speedup();
        turnright();
    }
}

import java.util.Hashtable;

public class TestAgent extends com.grid.simulations.simworld.worlds.collector.Agent_F {
    public long steps;
    public String note;

    public TestAgent() {
    }

    public TestAgent(String name, int id, double x, double y, long seed, Hashtable properties) {
        super(name.isEmpty() ? "testagent" : name, id, x, y, seed, properties);
    }
}

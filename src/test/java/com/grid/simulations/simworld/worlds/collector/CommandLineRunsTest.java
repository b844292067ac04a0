/*
 * Runs the collector worlds through their main methods and reads the CSV files they leave in the
 * working directory. Other tests build agents straight into a world's localAgents table and call
 * sense or act on them. read and agentUpdates parse the output files. find, waitFor and button
 * search the showing windows, so the test thread can drive the dynamic world's dialogs while that
 * world's main runs on another thread.
 */
package com.grid.simulations.simworld.worlds.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.grid.simulations.simworld.components.SimObject;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Test;

/**
 * Command-line runs of the collector worlds, each through its main as a user starts it, and steps
 * of their agents.
 */
public class CommandLineRunsTest {

    private static List<String> read(String file) throws Exception {
        return Files.readAllLines(Paths.get(file));
    }

    /**
     * Returns the second comma field of the numberOfAgentUpdates line, and fails when the file has
     * no such line.
     */
    private static long agentUpdates(String world) throws Exception {
        for (String line : read(world + "_environment_init.csv")) {
            if (line.startsWith("numberOfAgentUpdates,")) {
                return Long.parseLong(line.split(",")[1]);
            }
        }
        throw new AssertionError("no numberOfAgentUpdates in " + world);
    }

    @Test
    public void clusterRunEndsWhenAnAgentDiesBeforeTheCycleLimit() throws Exception {
        // The old file is deleted first, so the lines read below come from this run.
        new File("ClusterEnvironment_agent_init.csv").delete();
        ClusterEnvironment.main(new String[]{"-agentACount", "3", "-agentBCount", "2", "-seed", "7"});

        // 3 A, 2 B and the default 5 C and 1 D agents, listed with their field values
        List<String> agents = read("ClusterEnvironment_agent_init.csv");
        assertEquals(11, agents.size());
        // No listed line may contain the text public followed by a space.
        assertTrue(agents.stream().noneMatch(line -> line.contains("public ")));
        // Updates divided by the 11 agents gives the cycles run; for example, 3300 updates means
        // 300 cycles, which passes as fewer than 500.
        long cycles = agentUpdates("ClusterEnvironment") / 11;
        assertTrue("ran " + cycles + " cycles", cycles < 500);
    }

    @Test
    public void foragingRunWithTestAgentGoes100CyclesAndABadOptionPrintsTheUsage() throws Exception {
        new File("ForagingEnvironment_agent_init.csv").delete();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured for the run and restored in finally, even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // -seed x is not a number, so the usage text is expected in the captured output.
            ForagingEnvironment.main(new String[]{"-agentACount", "2", "-seed", "x"});
        } finally {
            System.setOut(out);
        }

        assertTrue(printed.toString().contains("ForagingEnvironment [-agentACount <integer no. of agents>"));
        assertTrue(read("ForagingEnvironment_agent_init.csv").stream().anyMatch(l -> l.startsWith("testagent1,")));
        // The run is expected to have 3 agents, 2 A agents and testagent1, each updated once in
        // each of 100 cycles.
        assertEquals(3 * 100, agentUpdates("ForagingEnvironment"));
    }

    @Test
    public void aForagingAgentSensesTheEnergyOfTheFoodAndAgentsItSees() {
        ForagingEnvironment world = new ForagingEnvironment();
        world.localAgents = new Hashtable();
        // Food sits at x 110 and a second Agent_F with energy 400 sits at x 90, both near the
        // sensing agent at x 100.
        Agent_A food = new Agent_A("", 1, 110, 100, 1L, world.localAgents);
        new Agent_F("", 2, 90, 100, 2L, world.localAgents).setEnergy(400);
        final List<Agent_F.Item> seen = new ArrayList<Agent_F.Item>();
        // The subclass overrides the two-list sense to record what the public sense passes it:
        // items are added first, then agents.
        new Agent_F("", 1, 100, 100, 3L, world.localAgents) {
            @Override
            public void sense(ArrayList<Item> fromAgents, ArrayList<Item> fromItems) {
                seen.addAll(fromItems);
                seen.addAll(fromAgents);
            }
        }.sense(new ArrayList<SimObject>(), world);

        assertEquals(food.getEnergy(), seen.get(0).getEnergy(), 0);
        assertEquals(400, seen.get(1).getEnergy(), 0);
    }

    @Test
    public void clusterAgentsKeepTheirGoalAndStayInsideTheWorld() {
        ClusterEnvironment world = new ClusterEnvironment();
        world.localAgents = new Hashtable();
        // The near Agent_A and Citem are at x 130 and the far ones at x 200, against B and the
        // collector at x 100.
        Agent_A near = new Agent_A("", 1, 130, 100, 1L, world.localAgents);
        new Agent_A("", 2, 200, 100, 2L, world.localAgents);
        Citem nearItem = new Citem("", 1, 130, 100, 3L, world.localAgents);
        new Citem("", 2, 200, 100, 4L, world.localAgents);
        Agent_B b = new Agent_B("", 1, 100, 100, 5L, world.localAgents);
        BasicCollector collector = new BasicCollector("", 1, 100, 100, 6L, world.localAgents);
        Agent_D d = new Agent_D("", 1, 450, 50, 7L, world.localAgents);
        // the nearest item stays the goal while no other comes closer
        for (int cycle = 0; cycle < 2; cycle++) {
            b.sense(new ArrayList<SimObject>(), world);
            collector.sense(new ArrayList<SimObject>(), world);
        }
        assertEquals(near, b.getGoal());
        assertEquals(nearItem, collector.getGoal());

        d.act(new ArrayList<SimObject>(), world);
        // D starts at x 450; after one act its x must still be below world_lim_x.
        assertTrue("x " + d.getX(), d.getX() < ClusterEnvironment.world_lim_x);
    }

    /**
     * Depth-first search that returns the first component, parent before children, that matches,
     * or null if none does.
     */
    private static Component find(Component component, Predicate<Component> match) {
        if (match.test(component)) {
            return component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                Component found = find(child, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scans every showing window every 100 ms with no limit of its own; only the test's 120-second
     * timeout ends the wait.
     */
    private static Component waitFor(Predicate<Component> match) throws InterruptedException {
        while (true) {
            for (Window window : Window.getWindows()) {
                Component found = window.isShowing() ? find(window, match) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
    }

    private static Predicate<Component> button(String text) {
        return c -> c instanceof JButton && text.equals(((JButton) c).getText());
    }

    @Test(timeout = 120000)
    public void dynamicRunCreatesTheAgentsChosenInTheDialog() throws Exception {
        // The agent class file is located on disk through its resource URI, to be picked in the
        // file chooser.
        File agentA = new File(Agent_A.class.getResource("Agent_A.class").toURI());
        new File("EnvironmentDynamic_Agent_A_report.csv").delete();
        // main runs on its own thread because it waits on the dialogs that this thread answers.
        Thread run = new Thread(() -> EnvironmentDynamic.main(new String[]{"-seed", "5"}));
        run.start();

        // The click is posted because the file chooser it opens is modal and doClick would not
        // return until it closed.
        SwingUtilities.invokeLater(((JButton) waitFor(button("Add Class...")))::doClick);
        JFileChooser chooser = (JFileChooser) waitFor(c -> c instanceof JFileChooser);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(agentA);
            chooser.approveSelection();
        });
        JTable jobs = (JTable) waitFor(c -> c instanceof JTable && ((JTable) c).getRowCount() == 1);
        // Column 1 of the only job row is the agent count, set here to 3.
        SwingUtilities.invokeAndWait(() -> jobs.setValueAt(3, 0, 1));
        SwingUtilities.invokeLater(((JButton) waitFor(button("OK")))::doClick);
        // Waits until main has finished writing its files.
        run.join();

        // the rule's header line with the agent-state fields, then one line per agent and cycle
        List<String> report = read("EnvironmentDynamic_Agent_A_report.csv");
        // One header line plus 3 agents times 500 cycles gives 1501 lines.
        assertEquals(1 + 3 * 500, report.size());
        String header = report.get(0);
        assertTrue(header, header.startsWith("Cycle,AgentID,Agent2DState.X,Agent2DState.Y,"));
        // Every line has as many comma fields as the header.
        assertTrue(report.stream().allMatch(line -> line.split(",").length == header.split(",").length));
    }
}

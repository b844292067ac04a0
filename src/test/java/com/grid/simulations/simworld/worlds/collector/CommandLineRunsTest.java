package com.grid.simulations.simworld.worlds.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Test;

/**
 * Command-line runs of the collector worlds, each through its main as a user starts it.
 */
public class CommandLineRunsTest {

    private static List<String> read(String file) throws Exception {
        return Files.readAllLines(Paths.get(file));
    }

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
        new File("ClusterEnvironment_agent_init.csv").delete();
        ClusterEnvironment.main(new String[]{"-agentACount", "3", "-agentBCount", "2", "-seed", "7"});

        // 3 A, 2 B and the default 5 C and 1 D agents, listed with their field values
        List<String> agents = read("ClusterEnvironment_agent_init.csv");
        assertEquals(11, agents.size());
        assertTrue(agents.stream().noneMatch(line -> line.contains("public ")));
        long cycles = agentUpdates("ClusterEnvironment") / 11;
        assertTrue("ran " + cycles + " cycles", cycles < 500);
    }

    @Test
    public void foragingRunWithTestAgentGoes100CyclesAndABadOptionPrintsTheUsage() throws Exception {
        new File("ForagingEnvironment_agent_init.csv").delete();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ForagingEnvironment.main(new String[]{"-agentACount", "2", "-seed", "x"});
        } finally {
            System.setOut(out);
        }

        assertTrue(printed.toString().contains("ForagingEnvironment [-agentACount <integer no. of agents>"));
        assertTrue(read("ForagingEnvironment_agent_init.csv").stream().anyMatch(l -> l.startsWith("testagent1,")));
        assertEquals(3 * 100, agentUpdates("ForagingEnvironment"));
    }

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
        File agentA = new File(Agent_A.class.getResource("Agent_A.class").toURI());
        new File("EnvironmentDynamic_Agent_A_report.csv").delete();
        Thread run = new Thread(() -> EnvironmentDynamic.main(new String[]{"-seed", "5"}));
        run.start();

        SwingUtilities.invokeLater(((JButton) waitFor(button("Add Class...")))::doClick);
        JFileChooser chooser = (JFileChooser) waitFor(c -> c instanceof JFileChooser);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(agentA);
            chooser.approveSelection();
        });
        JTable jobs = (JTable) waitFor(c -> c instanceof JTable && ((JTable) c).getRowCount() == 1);
        SwingUtilities.invokeAndWait(() -> jobs.setValueAt(3, 0, 1));
        SwingUtilities.invokeLater(((JButton) waitFor(button("OK")))::doClick);
        run.join();

        // the rule's header line with the agent-state fields, then one line per agent and cycle
        List<String> report = read("EnvironmentDynamic_Agent_A_report.csv");
        assertEquals(1 + 3 * 500, report.size());
        String header = report.get(0);
        assertTrue(header, header.startsWith("Cycle,AgentID,Agent2DState.X,Agent2DState.Y,"));
        assertTrue(report.stream().allMatch(line -> line.split(",").length == header.split(",").length));
    }
}

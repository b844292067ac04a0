package com.grid.simulations.simworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.grid.simulations.simworld.worlds.collector.ClusterEnvironment;
import com.grid.simulations.simworld.worlds.collector.EnvironmentDynamic;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Running an environment in the simulation window and playing its reports back.
 */
public class SimulationTest {

    static Simulation cluster;

    /**
     * Runs the environment as the menu's Launch does, without the playback timer.
     */
    static Simulation launch(Environment environment) throws Exception {
        Simulation[] simulation = new Simulation[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                simulation[0] = new Simulation(null, false, environment, null);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        return simulation[0];
    }

    static ClusterEnvironment clusterEnvironment(int cycles) {
        ClusterEnvironment environment = new ClusterEnvironment();
        environment.runCycles = cycles;
        // a fixed seed places the agents apart, so a click picks the agent aimed at
        environment.seed = 42;
        return environment;
    }

    static GraphicsAgent agent(Simulation simulation, String id) {
        for (GraphicsAgent agent : simulation.getGraphicsAgents()) {
            if (agent.agentID.equals(id)) {
                return agent;
            }
        }
        throw new AssertionError("no agent " + id);
    }

    @BeforeClass
    public static void freshFolder() throws Exception {
        new File("agent_rules.csv").delete();
        new File("environment_rules.csv").delete();
        cluster = launch(clusterEnvironment(40));
    }

    @Test
    public void launchPlaysBackTheReportsAndRelaunchReadsTheRules() throws Exception {
        assertTrue(new File("agent_rules.csv").exists());
        assertTrue(new File("environment_rules.csv").exists());
        List<String> report = Files.readAllLines(new File("ClusterEnvironment_Agent_A_report.csv").toPath());
        assertTrue(report.get(0).startsWith("Cycle,AgentID,Agent2DState.X,Agent2DState.Y"));
        assertEquals(40, cluster.stepMax);
        assertEquals(11, cluster.getGraphicsAgents().size());

        // Each report line of agent_a1 became one point of its motion path.
        GraphicsAgent a1 = agent(cluster, "agent_a1");
        String[] first = report.stream().filter(l -> l.startsWith("1,agent_a1,")).findFirst().get().split(",");
        assertEquals(40, a1.getPath().getPoints().size());
        assertEquals(Float.parseFloat(first[2]), a1.getPath().get(0).getX(), 0);
        assertEquals(Float.parseFloat(first[3]), a1.getPath().get(0).getY(), 0);

        // The agent's fields can be read by name, its agent-state ones included.
        Agent live = (Agent) cluster.getEnvironment().localAgents.get("agent_a1");
        assertEquals(live.getX(), live.getFieldValueByName("X"), 0);

        // A second launch in the same folder reads the rule files written by the first: fields
        // recorded for Agent_A in agent_rules.csv become columns of the relaunched run's report.
        List<String> rules = Files.readAllLines(new File("agent_rules.csv").toPath());
        rules.set(rules.indexOf("com.grid.simulations.simworld.worlds.collector.Agent_A") + 4, "recordfieldnames=agentState,energy,");
        Files.write(new File("agent_rules.csv").toPath(), rules);
        Simulation again = launch(clusterEnvironment(30));
        assertEquals(30, again.stepMax);
        List<String> recorded = Files.readAllLines(new File("ClusterEnvironment_Agent_A_report.csv").toPath());
        assertTrue(recorded.get(0).endsWith(",agentState,energy"));
        String[] line = recorded.get(1).split(",");
        assertEquals(recorded.get(0).split(",").length, line.length);
        assertTrue(line[line.length - 2].startsWith("##AgentState##"));
    }

    private static void click(JButton button) throws Exception {
        SwingUtilities.invokeAndWait(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
    }

    @Test
    public void playbackFollowsSpeedPauseAndBounds() throws Exception {
        SimulationToolBar toolBar = cluster.simulationFrame.getToolBar();
        cluster.setPlaySpeed(1);
        cluster.run();
        assertEquals(1, cluster.getCurrentStep());
        assertEquals(1, toolBar.getPlayTimeBar().getValue());

        click(toolBar.getPlayPauseButton());
        assertTrue(cluster.isPaused());
        cluster.run();
        assertEquals(1, cluster.getCurrentStep());

        // Fast forward resumes and steps up to 5; rewind jumps back to -1 and down to -5.
        for (int i = 0; i < 7; i++) {
            click(toolBar.getFastForewardButton());
        }
        assertFalse(cluster.isPaused());
        assertEquals(5, cluster.getPlaySpeed());
        for (int i = 0; i < 10; i++) {
            cluster.run();
        }
        assertEquals(cluster.stepMax, cluster.getCurrentStep());
        click(toolBar.getRewindButton());
        assertEquals(-1, cluster.getPlaySpeed());
        for (int i = 0; i < 6; i++) {
            click(toolBar.getRewindButton());
        }
        assertEquals(-5, cluster.getPlaySpeed());
        for (int i = 0; i < 10; i++) {
            cluster.run();
        }
        assertEquals(0, cluster.getCurrentStep());
    }

    @Test
    public void dynamicEnvironmentPlaysTheChosenAgents() throws Exception {
        EnvironmentDynamic environment = new EnvironmentDynamic();
        environment.runCycles = 20;
        // The jobs the agent-creation dialog records for 3 x Agent_A and 2 x Agent_C.
        environment.agentJobs = "(com.grid.simulations.simworld.worlds.collector.Agent_A:3);"
                + "(com.grid.simulations.simworld.worlds.collector.Agent_C:2);";
        Simulation dynamic = launch(environment);
        assertEquals(5, dynamic.getGraphicsAgents().size());
        assertEquals(20, agent(dynamic, "agent_a3").getPath().getPoints().size());
        assertEquals(20, agent(dynamic, "agent_c2").getPath().getPoints().size());
    }
}

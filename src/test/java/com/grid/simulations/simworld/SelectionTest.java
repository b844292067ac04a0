/*
 * Tests selecting agents in SimulationPanel with synthetic mouse events placed at an agent's
 * current drawn position, and the SimulationFieldEditor tables shown for the selected agent. The
 * edit test pauses the run, changes initial values and applies modifications to a world, then
 * resets and checks the report and agent_init files of the new run. The remaining tests put
 * periodic data in directly and check what `updateTable` and `updateInitialData` show for a
 * negative step, a step past the data, null data and data holding only the field name.
 */
package com.grid.simulations.simworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.grid.simulations.simworld.worlds.collector.Agent_A;
import com.grid.simulations.simworld.worlds.collector.ClusterEnvironment;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

/**
 * Selecting agents in the simulation window and editing their initial values for the next run.
 */
public class SelectionTest {

    private static void mouse(Simulation simulation, int id, GraphicsAgent agent) throws Exception {
        SimulationPanel panel = simulation.simulationFrame.getSimulationPanel();
        // The agent's position at the current step is scaled by its display scale to panel pixels;
        // for example, x 3.2 with a scale of 10 gives pixel 32.
        Agent2DStateMotionPath.Agent2DPoint p = agent.getPath().get(simulation.getCurrentStep());
        int x = (int) Math.round(p.getX() * agent.displayScaleWidth);
        int y = (int) Math.round(p.getY() * agent.displayScaleHeight);
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, x, y, 1, false)));
    }

    private static int row(TableModel model, String field) {
        for (int row = 0; row < model.getRowCount(); row++) {
            // Column 0 of both tables holds field names; an unknown name ends the test with an
            // AssertionError.
            if (model.getValueAt(row, 0).equals(field)) {
                return row;
            }
        }
        throw new AssertionError(field);
    }

    @Test
    public void clickingAnAgentShowsItsTableAndCloseDeselectsIt() throws Exception {
        Simulation simulation = SimulationTest.launch(SimulationTest.clusterEnvironment(30));
        GraphicsAgent d1 = SimulationTest.agent(simulation, "agent_d1");
        mouse(simulation, MouseEvent.MOUSE_MOVED, d1);
        assertTrue(d1.isHighlighted());
        mouse(simulation, MouseEvent.MOUSE_CLICKED, d1);
        assertTrue(d1.isSelected());
        SimulationFieldEditor table = (SimulationFieldEditor) simulation.simulationFrame.getAgentInfoPanel().getComponent(0);
        // The first component of the info panel is the editor bound to the clicked agent.
        assertSame(d1, table.getAgent());

        SwingUtilities.invokeAndWait(table::closePanel);
        assertEquals(0, simulation.simulationFrame.getAgentInfoPanel().getComponentCount());
        assertFalse(d1.isSelected());
    }

    @Test
    public void editedInitialValuesReachTheNextRun() throws Exception {
        Simulation simulation = SimulationTest.launch(SimulationTest.clusterEnvironment(30));
        GraphicsAgent a1 = SimulationTest.agent(simulation, "agent_a1");
        mouse(simulation, MouseEvent.MOUSE_CLICKED, a1);
        SimulationFieldEditor table = (SimulationFieldEditor) simulation.simulationFrame.getAgentInfoPanel().getComponent(0);
        TableModel initial = table.getModel();
        int x = row(initial, "Agent2DState.X");
        // Initial values cannot be edited while the simulation is running; after `setPaused(true)`
        // they can.
        assertFalse(initial.isCellEditable(x, 1));

        simulation.setPaused(true);
        assertTrue(initial.isCellEditable(x, 1));
        initial.setValueAt("10", x, 1);
        // Text in a number cell is logged and leaves that field as the new run makes it.
        initial.setValueAt("ten", row(initial, "Agent2DState.Y"), 1);
        // agent_a1 appears once in `editAgents` even though two of its cells were edited.
        assertEquals(Arrays.asList(a1), simulation.editAgents);

        // Modifications applied by class hand the world's special rules the live agent.
        ArrayList<Agent> special = new ArrayList<Agent>();
        // This anonymous world records every agent passed to `specialRules`.
        ClusterEnvironment world = new ClusterEnvironment() {
            @Override
            public void specialRules(Agent a) {
                special.add(a);
            }
        };
        world.simulation = simulation;
        // The test sets `modifications` to true before calling `applyModifications`.
        world.modifications = true;
        Agent live = (Agent) simulation.getEnvironment().localAgents.get("agent_a1");
        world.applyModifications(Agent_A.class, new ArrayList<Agent>(Arrays.asList(live)));
        assertEquals(Arrays.asList(live), special);

        SwingUtilities.invokeAndWait(() -> {
            try {
                simulation.resetAndGenerateNewData();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(0, simulation.getCurrentStep());
        assertFalse(simulation.isPaused());
        String first = Files.readAllLines(new File("ClusterEnvironment_Agent_A_report.csv").toPath()).stream()
                .filter(l -> l.startsWith("1,agent_a1,")).findFirst().get();
        assertEquals("10.0", first.split(",")[2]);
        // Y is the value the new run created agent_a1 with (agent_init holds "...,Y,<value>,...").
        String init = Files.readAllLines(new File("ClusterEnvironment_agent_init.csv").toPath()).stream()
                .filter(l -> l.startsWith("agent_a1,")).findFirst().get();
        assertTrue(init, init.contains(",Y," + first.split(",")[3] + ","));
        // The new run's path for agent_a1 also starts at x 10.
        assertEquals(10.0, SimulationTest.agent(simulation, "agent_a1").getPath().get(0).getX(), 0);
        // The reset empties the list of edited agents.
        assertEquals(new ArrayList<GraphicsAgent>(), simulation.editAgents);
    }

    @Test
    public void periodicTableShowsTheValueOfTheStep() throws Exception {
        Simulation simulation = SimulationTest.launch(SimulationTest.clusterEnvironment(30));
        GraphicsAgent a1 = SimulationTest.agent(simulation, "agent_a1");
        // Replaces the values at steps 5 and 7 in the existing data list.
        a1.getPeriodicDataForField("Agent2DState.X").getData().set(5, "5.5");
        a1.getPeriodicDataForField("Agent2DState.X").getData().set(7, "7.5");
        SimulationFieldEditor table = new SimulationFieldEditor(a1, simulation.simulationFrame.selectionPanel,
                simulation.simulationFrame.getAgentInfoPanel());
        TableModel periodic = table.periodicModel;
        int x = row(periodic, "Agent2DState.X");

        table.updateTable(5);
        assertEquals("5.5", periodic.getValueAt(x, 1));
        // A negative step changes nothing; a step past the data keeps the last value shown.
        table.updateTable(-1);
        assertEquals("5.5", periodic.getValueAt(x, 1));
        table.updateTable(99);
        assertEquals("5.5", periodic.getValueAt(x, 1));
        table.updateTable(7);
        assertEquals("7.5", periodic.getValueAt(x, 1));
    }

    @Test
    public void tablesTakeAgentsWithMissingOrShortData() throws Exception {
        Simulation simulation = SimulationTest.launch(SimulationTest.clusterEnvironment(5));
        SimulationFrame frame = simulation.simulationFrame;
        // An agent with no recorded fields gets empty tables.
        assertEquals(0, new SimulationFieldEditor(new GraphicsAgent(simulation), frame.selectionPanel, frame.getAgentInfoPanel()).getModel().getRowCount());

        GraphicsAgent a1 = SimulationTest.agent(simulation, "agent_a1");
        // X gets null data, while Y's data list holds only its field name and no value.
        a1.getPeriodicDataForField("Agent2DState.X").setData(null);
        GraphicsAgent.PeriodicData y = a1.getPeriodicDataForField("Agent2DState.Y");
        y.setData(new ArrayList(Arrays.asList(y.getFieldName())));
        SimulationFieldEditor table = new SimulationFieldEditor(a1, frame.selectionPanel, frame.getAgentInfoPanel());
        table.updateInitialData();
        // An edit of a field with no value yet is stored as its value.
        table.getModel().setValueAt("3", row(table.getModel(), "Agent2DState.Y"), 1);
        // The edited value is appended after the field name, making Y's data the list
        // ["Agent2DState.Y", "3"].
        assertEquals(Arrays.asList("Agent2DState.Y", "3"), y.getData());
    }
}

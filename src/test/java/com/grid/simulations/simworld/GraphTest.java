/*
 * Tests graphs defined by files in the working directory: graphsJS.csv holds JavaScript function
 * sets and graphs.csv holds condition lines. Each test writes one of these files, launches a
 * cluster environment through `SimulationTest.launch`, and then checks three things: the graphs on
 * the simulation frame, the rows they collected and the file as written back. `@After` deletes
 * both files so later launches start with no graphs. Mouse events go to `graphPanel`, and painting
 * is done on the event dispatch thread into BufferedImages whose pixels are then counted.
 */
package com.grid.simulations.simworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.grid.simulations.simworld.worlds.collector.Agent_A;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Graphs defined in the simulation directory: collected while the environment runs, shown in the
 * simulation window and written back to their file.
 */
public class GraphTest {

    static final File SCRIPTS = new File("graphsJS.csv");
    static final File CONDITIONS = new File("graphs.csv");

    /**
     * Every function name ends with the graph name "Energy", so the other tests derive new graphs
     * by replacing that name and the type strings. Only agents whose ID starts with "agent_a" pass
     * the condition; x is the environment's tick and y is the agent's energy.
     */
    static final String ENERGY_SCRIPT = "function getXTypeEnergy() { return 'int'; }\n"
            + "function getYTypeEnergy() { return 'double'; }\n"
            + "var environmentEnergy;\n"
            + "function setEnvironmentEnergy(environment) { environmentEnergy = environment; }\n"
            + "function conditionEnergy(agent, agents) { return agent.agentID.indexOf('agent_a') == 0; }\n"
            + "function xAxisEnergy(agent, agents) { return environmentEnergy.getTick(); }\n"
            + "function yAxisEnergy(agent, agents) { return agent.energy; }";

    static void write(File file, String... lines) throws Exception {
        // Each argument becomes one line, and the file is created or truncated first; an argument
        // containing "\n", such as ENERGY_SCRIPT, is written as several lines.
        Files.write(file.toPath(), Arrays.asList(lines));
    }

    @After
    public void removeGraphFiles() {
        SCRIPTS.delete();
        CONDITIONS.delete();
    }

    private static void mouse(SimulationFrame frame, int id) throws Exception {
        // Sends one event at panel point (50, 50) with a click count of 1, waiting until it has
        // been handled on the event dispatch thread.
        SwingUtilities.invokeAndWait(() -> frame.graphPanel.dispatchEvent(new MouseEvent(frame.graphPanel, id, 0, 0, 50, 50, 1, false)));
    }

    @Test
    public void scriptedGraphIsCollectedShownAndEnlarged() throws Exception {
        write(SCRIPTS, "//start of graph definition", ENERGY_SCRIPT, "//end of graph definition",
                "//start of graph data", "//end of graph data");
        Simulation simulation = SimulationTest.launch(SimulationTest.clusterEnvironment(20));

        SimulationGraph box = simulation.simulationFrame.graphs.get(0);
        assertEquals("Energy", box.graph.description);
        // One point per Agent_A per tick, each agent's energy falling.
        assertEquals(100, box.graph.fields.length);
        List<String> file = Files.readAllLines(SCRIPTS.toPath());
        // Each collected point is written back between the data markers as a row of two integers,
        // so the number of such rows matches the 100 fields.
        assertEquals(100, file.stream().filter(l -> l.matches("\\d+,\\d+")).count());
        assertTrue(file.contains("//end of graph data"));

        mouse(simulation.simulationFrame, MouseEvent.MOUSE_MOVED);
        // Hovering over (50, 50) lands on the first graph box and highlights it.
        assertTrue(box.highlighted);
        mouse(simulation.simulationFrame, MouseEvent.MOUSE_CLICKED);
        mouse(simulation.simulationFrame, MouseEvent.MOUSE_CLICKED);
        assertTrue(box.frame.isShowing());
        // The enlarged graph area, painted into an image, holds the black line of the points.
        BufferedImage image = new BufferedImage(box.frame.getWidth(), box.frame.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // The gray fill means that any black pixel counted below was drawn by `paintGraph`.
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        SwingUtilities.invokeAndWait(() -> box.frame.paintGraph(graphics));
        int linePixels = 0;
        // Both loops start at 1, so row 0 and column 0 are never counted.
        for (int x = 1; x < image.getWidth(); x++) {
            for (int y = 1; y < image.getHeight(); y++) {
                linePixels += image.getRGB(x, y) == Color.BLACK.getRGB() ? 1 : 0;
            }
        }
        assertTrue("line pixels: " + linePixels, linePixels > 50);
        // Closing the enlarged graph closes that window alone.
        SwingUtilities.invokeAndWait(() -> box.frame.dispatchEvent(new WindowEvent(box.frame, WindowEvent.WINDOW_CLOSING)));
        // A frame that is no longer displayable has been disposed; the main simulation frame must
        // stay displayable.
        assertFalse(box.frame.isDisplayable());
        assertTrue(simulation.simulationFrame.isDisplayable());
    }

    @Test
    public void intAndBooleanScriptGraphsArePainted() throws Exception {
        // Two definition/data blocks in one file: "Energy" with an int y axis, and "Rich", whose
        // boolean y is whether energy is above 380.
        write(SCRIPTS, "//start of graph definition", ENERGY_SCRIPT.replace("'double'", "'int'"), "//end of graph definition",
                "//start of graph data", "//end of graph data", "//start of graph definition",
                ENERGY_SCRIPT.replace("Energy", "Rich").replace("'double'", "'boolean'").replace("agent.energy;", "agent.energy > 380;"),
                "//end of graph definition", "//start of graph data", "//end of graph data");
        Simulation simulation = SimulationTest.launch(SimulationTest.clusterEnvironment(20));
        SimulationGraph energy = simulation.simulationFrame.graphs.get(0);
        SimulationGraph rich = simulation.simulationFrame.graphs.get(1);
        // A 500 × 200 image; both graphs paint into it at their own `graphX`/`graphY` areas.
        BufferedImage image = new BufferedImage(500, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        SwingUtilities.invokeAndWait(() -> {
            energy.simplePaint(graphics);
            rich.simplePaint(graphics);
        });
        // The energies, each near the highest, draw the line across the upper half of the area.
        int columns = 0;
        for (int x = energy.graphX + 1; x < energy.graphX + energy.graphWidth; x++) {
            // Searching starts 5 pixels below the top of the area and stops halfway down; `break`
            // makes each column count at most once.
            for (int y = energy.graphY + 5; y < energy.graphY + energy.graphHeight / 2; y++) {
                if (image.getRGB(x, y) == Color.RED.getRGB()) {
                    columns++;
                    break;
                }
            }
        }
        assertTrue("columns: " + columns, columns > 50);
    }

    @Test
    public void conditionGraphCollectsEveryIntervalAndABrokenScriptStillRuns() throws Exception {
        write(CONDITIONS, "start of graph definitions", "end of graph definitions",
                "ALL_AGENTS_OF,double::energy::>::0,10,PLAIN", "Energy,energy", "end of graph",
                "ALL_AGENTS_OF,double::energy::>::0,10,AVERAGE", "Mean,energy", "end of graph");
        Simulation simulation = SimulationTest.launch(SimulationTest.clusterEnvironment(20));
        Graph graph = simulation.simulationFrame.graphs.get(0).graph;
        // Ticks 10 and 20: the 5 Agent_A and 5 Agent_C have energy above 0, Agent_D none.
        assertEquals(20, graph.fields.length);
        // The x value of the first row is the tick at which it was collected.
        assertEquals("10", graph.fields[0][0]);
        // AVERAGE keeps one row per tick, the mean of those ten values.
        double sum = 0;
        // The first ten rows are the ten agents' energies at tick 10.
        for (int row = 0; row < 10; row++) {
            sum += Double.parseDouble(graph.fields[row][1].toString());
        }
        Graph mean = simulation.simulationFrame.graphs.get(1).graph;
        // The AVERAGE graph has one row per collecting tick: 2 rows for ticks 10 and 20.
        assertEquals(2, mean.fields.length);
        assertEquals(sum / 10, Double.parseDouble(mean.fields[0][1].toString()), 1e-9);
        // Deleted so the second launch reads only the broken script file.
        CONDITIONS.delete();

        // The script has a syntax error, yet the run still reaches all 5 steps and the graph just
        // has no rows.
        write(SCRIPTS, "//start of graph definition", "function getXTypeBroken( {", "//end of graph definition",
                "//start of graph data", "//end of graph data");
        simulation = SimulationTest.launch(SimulationTest.clusterEnvironment(5));
        assertEquals(5, simulation.stepMax);
        assertEquals(0, simulation.simulationFrame.graphs.get(0).graph.fields.length);
    }

    @Test
    public void conditionsCompareTheFieldWithTheValue() {
        Agent_A agent = new Agent_A("", 1, 0, 0, 7, null);
        agent.energy = 5;
        // `updateFields` must run after energy is set, because the conditions read the agent's
        // recorded fields rather than the Java field.
        agent.updateFields(agent);
        GraphReader reader = new GraphReader();
        assertTrue(reader.meetConditions(agent, "double::energy::>::0"));
        // Strict "<": 5 < 5 is false, while "<=" on the next line is true.
        assertFalse(reader.meetConditions(agent, "int::energy::<::5"));
        assertTrue(reader.meetConditions(agent, "int::energy::<=::5"));
        // With "&&" both parts must hold: 5 > 3 is true but 5 == 4 is false.
        assertFalse(reader.meetConditions(agent, "int::energy::>::3 && int::energy::==::4"));
        // With "||" one true part is enough, in either order, as the next line checks.
        assertTrue(reader.meetConditions(agent, "int::energy::>::9 || int::energy::==::5"));
        assertTrue(reader.meetConditions(agent, "int::energy::==::5 || int::energy::>::9"));
    }

    @Test
    public void graphFilesReadBackWhatWasWritten() throws Exception {
        write(CONDITIONS, "start of graph definitions", "end of graph definitions",
                "AGENT_OF,int::age::>::1,5,PLAIN", "Age,age", "end of graph");
        GraphReader reader = new GraphReader();
        reader.readInFile(CONDITIONS, false);
        // a data row as read() appends it to the graph's label
        reader.graphsLabel.get(0).add("5,2");
        reader.printToFile();
        GraphReader again = new GraphReader();
        again.readInFile(CONDITIONS, false);
        assertEquals("Age,age", again.graphs.get(0).field);
        assertEquals("2", again.graphs.get(0).fields[0][1]);
        // A missing file reads as no graphs.
        again.readInFile(new File("missing.csv"));
        again.readInFileJS(new File("missingJS.csv"), true);
        assertEquals(0, again.graphs.size());
    }
}

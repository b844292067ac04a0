/*
 * Tests the graphics-rules editor and the Record tabs of one ClusterEnvironment simulation,
 * launched once for the whole class after the rule and editor configuration files are deleted.
 * Each check drives Swing on the event dispatch thread, then reads the results back from files: a
 * fresh Preferences reads the rule files, and a reset writes the report files. `find` searches a
 * component tree depth first, and `row` finds a table row by the value in one column. All tests
 * share the simulation and the files in the working directory, so rules written by one test are
 * visible to the tests after it.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.simworld.worlds.collector.Agent_B;
import com.grid.simulations.simworld.worlds.collector.ClusterEnvironment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The graphics-rules editor and the Record tabs of a ClusterEnvironment simulation window, and the
 * rule files they rest on.
 */
public class GraphicsRulesTest {

    private static Simulation simulation;

    @BeforeClass
    public static void launchCluster() throws Exception {
        new File("agent_rules.csv").delete();
        new File("environment_rules.csv").delete();
        new File("preferencesInterface_configurations").delete();
        simulation = SimulationTest.launch(new ClusterEnvironment());
    }

    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        // Pre-order depth-first search: a matching child is returned before its own children are
        // searched, and null means nothing in the tree matched.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int row(JTable table, int column, String value) {
        for (int row = 0; row < table.getRowCount(); row++) {
            // Calling `equals` on the searched value means a null cell simply does not match.
            if (value.equals(table.getValueAt(row, column))) {
                return row;
            }
        }
        throw new AssertionError(value + " not in table");
    }

    @Test
    public void commitWritesRulesThatANewPreferencesReads() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // A later editor opens with the size stored by an earlier one.
            PreferencesInterface first = new PreferencesInterface(simulation.preferences, simulation.simulationFrame);
            first.setSize(777, 555);
            // The size saved here is what the second editor opens with.
            first.saveConfigurations();
            PreferencesInterface editor = new PreferencesInterface(simulation.preferences, simulation.simulationFrame);
            assertEquals(new Dimension(777, 555), editor.getSize());

            // The agent table is the JTable whose column count equals the editor's COLUMNCOUNT.
            JTable agents = find(editor.getContentPane(), JTable.class, t -> t.getColumnCount() == editor.COLUMNCOUNT);
            int a = row(agents, editor.COLUMN_NAME, "Agent_A");
            agents.setValueAt(Color.blue, a, editor.COLUMN_BASECOLOR);
            agents.setValueAt(PreferencesInterface.Shape.square, a, editor.COLUMN_DISPLAYSHAPE);
            agents.setValueAt(20, a, editor.COLUMN_DISPLAYSIZE);
            // Committing writes the rule files, which the Preferences built after this block reads
            // back.
            find(editor.getContentPane(), AbstractButton.class, b -> b.getText().equals("Commit Changes")).doClick();
        });

        AgentPreference rule = new Preferences(new ClusterEnvironment(), new ArrayList<Agent>(), true).getAgentRuleByName("Agent_A");
        assertEquals(Color.blue, rule.getBaseColor());
        assertEquals(AgentPreference.SHAPE_SQUARE, rule.getShape());
        assertEquals(20, rule.getDisplaySize());
    }

    @Test
    public void tickedFieldsAppearInTheNextReport() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Set to "changed" first, so the check below proves that ticking a field cleared the
            // label.
            simulation.simulationFrame.getAgentDataTableChangesLabel().setText("changed");
            SimulationFrameAgentDataField agentA = find(simulation.simulationFrame.recordTabs, SimulationFrameAgentDataField.class, p -> p.getName().equals("Agent_A"));
            // Column 0 holds field names; ticking the record column for "energy" adds it to
            // Agent_A's report.
            agentA.getjTable1().setValueAt(true, row(agentA.getjTable1(), 0, "energy"), SimulationFrameAgentDataField.COLLUMN_RECORD);
            assertEquals("", simulation.simulationFrame.getAgentDataTableChangesLabel().getText());
            SimulationFrameEnvironmentDataField environment = find(simulation.simulationFrame.recordTabs, SimulationFrameEnvironmentDataField.class, p -> true);
            environment.getjTable1().setValueAt(true, row(environment.getjTable1(), 0, "agentACount"), SimulationFrameEnvironmentDataField.COLLUMN_RECORD);
            try {
                // The reset writes the report files; the checked exception is wrapped because a
                // Runnable cannot throw it.
                simulation.resetAndGenerateNewData();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });

        List<String> agentReport = Files.readAllLines(new File("ClusterEnvironment_Agent_A_report.csv").toPath());
        assertTrue(agentReport.get(0).endsWith(",energy"));
        List<String> environmentReport = Files.readAllLines(new File("ClusterEnvironment_report.csv").toPath());
        // The header ends with a comma after the field name, and each data row is digits followed
        // by a comma.
        assertEquals("agentACount,", environmentReport.get(0));
        assertTrue(environmentReport.get(1).matches("\\d+,"));
    }

    @Test
    public void ruleFilesReadBackWhatWasWritten() throws Exception {
        new File("agent_rules.csv").delete();
        new File("environment_rules.csv").delete();
        Preferences rules = new Preferences(new ClusterEnvironment(), new ArrayList<Agent>(), true);
        rules.addAgentPreference(Agent_B.class);
        rules.getAgentRuleByName("Agent_B").setActFunctionScript("agent.heading = 90;\nagent.speedup();");
        rules.getEnvironmentRule().addFieldToRecord("agentACount");
        rules.getEnvironmentRule().addFieldToRecord("agentBCount");
        // Agent_B drawn as a polygon, as the polygon dialog stores it.
        rules.printRulesToFile();
        List<String> lines = Files.readAllLines(new File("agent_rules.csv").toPath());
        // Overwrites the sixth and seventh lines after Agent_B's class-name line with the shape
        // and polygon entries, so this depends on the line order `printRulesToFile` uses.
        lines.set(lines.indexOf(Agent_B.class.getName()) + 6, "displayshape=" + AgentPreference.SHAPE_POLYGON);
        lines.set(lines.indexOf(Agent_B.class.getName()) + 7, "polygonpoints=(1,2),(30,4),");
        // A rule saved for a class that is not on this class path.
        List<String> missing = new ArrayList<String>(lines.subList(lines.indexOf(Agent_B.class.getName()) - 3, lines.indexOf("endoffile")));
        missing.set(1, "Missing");
        missing.set(3, "mine.Missing");
        // The copied block is inserted just before "endoffile", so the file ends as it did before.
        lines.addAll(lines.indexOf("endoffile"), missing);
        Files.write(new File("agent_rules.csv").toPath(), lines);
        rules = new Preferences(new ClusterEnvironment(), new ArrayList<Agent>(), true);
        // Twice, as each run saves and reloads the rules.
        for (int round = 0; round < 2; round++) {
            rules.printRulesToFile();
            rules = new Preferences(new ClusterEnvironment(), new ArrayList<Agent>(), true);
        }

        // Reports written with no agent table still get one file per rule.
        rules.writeReportFiles((Hashtable<String, Agent>) null, new ClusterEnvironment());
        assertEquals(rules.getAgentRuleByName("Agent_B").getFileHeader(),
                Files.readAllLines(new File("ClusterEnvironment_Agent_B_report.csv").toPath()).get(0));

        AgentPreference agentB = rules.getAgentRuleByName("Agent_B");
        assertEquals("agent.heading = 90;\nagent.speedup();", agentB.getActFunctionScript());
        assertFalse(agentB.senseFunctionHasContent());
        assertNotEquals(AgentPreference.SHAPE_CIRCLE, agentB.getShape());
        assertEquals("(1,2),(30,4),", agentB.polygonToString());
        // The rule for the class that cannot be loaded is still in the file after two
        // save-and-reload rounds.
        assertTrue(Files.readAllLines(new File("agent_rules.csv").toPath()).contains("mine.Missing"));
        // A class that cannot be loaded has no fields to offer, so its potential fields are empty.
        assertTrue(rules.getAgentRuleByName("Missing").getPotentialFields().isEmpty());
        assertEquals(Arrays.asList("agentACount", "agentBCount"), rules.getEnvironmentRule().getRecordFieldsNames());
    }
}

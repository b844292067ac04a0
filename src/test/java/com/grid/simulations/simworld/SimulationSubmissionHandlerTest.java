package com.grid.simulations.simworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.grid.simulations.shared.gridsubmissionui.GridManagerStandIn;
import com.grid.simulations.shared.gridsubmissionui.SubmissionInterface;
import com.grid.simulations.simworld.worlds.collector.ClusterEnvironment;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimulationSubmissionHandlerTest {

    static Simulation simulation;
    static GridManagerStandIn manager;

    @BeforeClass
    public static void start() throws Exception {
        // The manager's store is a new temporary folder under the working directory, and stop
        // shuts the manager down after the last test.
        manager = new GridManagerStandIn(Files.createTempDirectory(Paths.get("").toAbsolutePath(), "grid-manager-").toFile());
        simulation = SimulationTest.launch(new ClusterEnvironment());
    }

    @AfterClass
    public static void stop() throws Exception {
        manager.stop();
    }

    @Test
    public void submissionScreenSendsTheExperimentToTheGridManager() throws Exception {
        // The screen is built on the event thread because openSubmissionScreen creates Swing
        // components; it returns the handler that owns the screen.
        SimulationSubmissionHandler handler = onEdt(simulation.simulationFrame::openSubmissionScreen);
        SubmissionInterface screen = handler.getSubmissionInterface();
        assertTrue(screen.getParameterSpacePotentialModel().contains("initialAgentACount"));
        move(handler, "cluster0_radius", "agentACount", "cluster1_radius");
        // After the three moves, rows 2 and 3 are edited below, and the written files show
        // cluster0_radius as the IV row and agentACount as results column 1.
        onEdt(() -> { screen.getParameterSpaceTable().setRowSelectionInterval(4, 4); button(screen, "Remove").doClick(); return null; });
        screen.getSubmitNameText().setText("clusterexp");
        screen.getSubmitAdressTextField().setText(manager.url());
        // The screen reacts to the key release, as if the user had typed Enter; this is what
        // records the address in the recent list.
        release(screen.getSubmitAdressTextField(), KeyEvent.VK_ENTER);
        assertTrue(screen.getRecentIPsModel().contains(manager.url()));
        String online = manager.url() + " is online.";
        // The online check completes later, so the tooltip is polled up to 100 times at 100 ms,
        // about 10 seconds.
        for (int i = 0; i < 100 && !online.equals(screen.getOnlineStatusButton().getToolTipText()); i++) {
            Thread.sleep(100);
        }
        assertEquals(online, screen.getOnlineStatusButton().getToolTipText());
        // A screen opened anew still lists the address, so the recent addresses outlive a single
        // handler.
        assertTrue(onEdt(simulation.simulationFrame::openSubmissionScreen).getSubmissionInterface().getRecentIPsModel().contains(manager.url()));

        AbstractButton submit = button(screen, "Submit");
        // With no parameter type on row 2 there is no IV, so Submit only reports the problem and
        // the manager gets no calls.
        setRow(screen, 2, null, "REAL");
        assertTrue(message(submit).contains("- Missing an independent variable."));
        assertEquals(Collections.emptyList(), manager.calls());

        // The values after the type fill the later columns: false, then min 1.0, max 5.0 and step
        // 1.0, which reappear as the parameterRange checked below.
        setRow(screen, 2, "IV", "REAL", false, 1.0, 5.0, 1.0);
        setRow(screen, 3, "DV", "REAL");
        assertEquals("Experiment Successfully Submitted.", message(submit));
        // Each entry is a call name followed by the experiment name, and the list fixes the order
        // from creating the experiment to running it.
        assertEquals(Arrays.asList("createNewExperiment(clusterexp", "uploadExecutionDetails(clusterexp",
                "uploadParameterSpace(clusterexp", "uploadResultsDefinition(clusterexp", "uploadResourceFile(clusterexp", "runExperiment(clusterexp"),
                manager.calls());
        try (JarFile world = new JarFile(manager.store + "/clusterexp/world.jar")) {
            // The class file's entry path is the class name with dots turned into slashes.
            assertNotNull(world.getEntry(ClusterEnvironment.class.getName().replace(".", "/") + ".class"));
        }
        String space = read("parameter_space.xml");
        // The parameter space written to the working directory must equal the copy in the
        // manager's store under the experiment's folder.
        assertEquals(space, read(manager.store + "/clusterexp/parameter_space.xml"));
        assertTrue(space, space.contains("name=\"cluster0_radius\" parameterType=\"IV\" parameterDataType=\"REAL\" >\n"
                + "\t\t<parameterRange min=\"1.0\" max=\"5.0\" step=\"1.0\" />"));
        assertTrue(read("results_definition.xml").contains("<column number=\"1\" parameterName=\"agentACount\" />\n\t\t</table>"));
        assertTrue(read("execution_details.xml").contains(":world.jar " + ClusterEnvironment.class.getName() + "</arguments>"));
    }

    @Test
    public void savedPresetLoadsAsTheSameTableAgainAndAgain() throws Exception {
        SimulationSubmissionHandler first = onEdt(simulation.simulationFrame::openSubmissionScreen);
        SubmissionInterface screen = first.getSubmissionInterface();
        move(first, "cluster0_radius", "agentACount", "cluster1_radius");
        onEdt(() -> { screen.getParameterSpaceTable().setRowSelectionInterval(4, 4); button(screen, "Remove").doClick(); return null; });
        // This differs from the first test only by true in the column after the data type.
        setRow(screen, 2, "IV", "REAL", true, 1.0, 5.0, 1.0);
        setRow(screen, 3, "DV", "REAL");
        savePreset(screen);
        // The table is copied right after saving, and each load below must reproduce exactly these
        // cells.
        Object[][] saved = cells(screen);

        SimulationSubmissionHandler second = onEdt(simulation.simulationFrame::openSubmissionScreen);
        loadPreset(second.getSubmissionInterface());
        assertArrayEquals(saved, cells(second.getSubmissionInterface()));
        savePreset(second.getSubmissionInterface());
        loadPreset(second.getSubmissionInterface());
        assertArrayEquals(saved, cells(second.getSubmissionInterface()));

        // After the loads, a further move adds agentBCount as results column 2;
        // produceSubmissionFiles writes the files without submitting anything.
        move(second, "agentBCount");
        onEdt(() -> { second.produceSubmissionFiles(); return null; });
        String results = read("results_definition.xml");
        assertTrue(results, results.contains("<column number=\"2\" parameterName=\"agentBCount\" />"));
        assertFalse(results, results.contains("Termination-Function"));
    }

    @Test
    public void presetHoldsTheRowsSavedAndSpareRowsAreReportedOnSubmit() throws Exception {
        // This handler is built on its own, not from the frame, and gets its candidate fields from
        // the environment class.
        SimulationSubmissionHandler handler = onEdt(SimulationSubmissionHandler::new);
        SubmissionInterface screen = handler.getSubmissionInterface();
        onEdt(() -> { handler.addPotentialParameters(ClusterEnvironment.class); return null; });
        move(handler, "agentACount");
        // This screen has no window for key strokes: name and save it as Save as Preset does.
        onEdt(() -> { handler.setParameterSpacePresetsName("clusterpreset"); handler.saveFile(); return null; });
        loadPreset(screen);
        // A preset saved with one moved field loads back as exactly one row.
        assertEquals(1, cells(screen).length);

        // A preset whose count allocates spare empty rows, as this screen saved them before.
        Files.write(Paths.get("clusterpreset"), Arrays.asList("Parameter Space Preset Values", "clusterpreset", "3", "agentACount,DV,REAL,false,,,,,"));
        loadPreset(screen);
        // readyToSubmit returns the problem text; with only a DV row loaded, it names the missing
        // independent variable.
        assertTrue(onEdt(handler::readyToSubmit).contains("- Missing an independent variable."));
    }

    /**
     * Runs the task on the event thread and waits up to 60 seconds for its result; an exception
     * from the task surfaces from get. Calling it from the event thread itself would wait the full
     * timeout, because the queued task cannot run until the caller returns.
     */
    static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        SwingUtilities.invokeLater(future);
        return future.get(60, TimeUnit.SECONDS);
    }

    /**
     * Each field's index is looked up in the potential list just before its own move.
     */
    static void move(SimulationSubmissionHandler handler, String... fields) throws Exception {
        for (String field : fields) {
            onEdt(() -> { handler.moveListItemToTable(handler.getSubmissionInterface().getParameterSpacePotentialModel().indexOf(field)); return null; });
        }
    }

    // From the Parameter Type column on, as the table's editors set them.
    static void setRow(SubmissionInterface screen, int row, Object... cells) throws Exception {
        // cells[0] goes to column 1, so column 0 is never set; at is a per-iteration copy of
        // column so that the lambda can use it.
        for (int column = 0; column < cells.length; column++) {
            int at = column;
            onEdt(() -> { screen.getParameterSpaceTable().setValueAt(cells[at], row, at + 1); return null; });
        }
    }

    static void release(JTextField field, int key) throws Exception {
        // The released key event is dispatched straight to the field, so its key listeners run
        // without a focused window.
        onEdt(() -> { field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)); return null; });
    }

    static void savePreset(SubmissionInterface screen) throws Exception {
        screen.getSubmitNameText().setText("clusterpreset");
        // The key release lets the screen's key listener see the typed name, as typing it would,
        // before Save as Preset is clicked.
        release(screen.getSubmitNameText(), KeyEvent.VK_T);
        onEdt(() -> { button(screen, "Save as Preset").doClick(); return null; });
    }

    // What Load Preset's file dialog does once the file is chosen.
    static void loadPreset(SubmissionInterface screen) throws Exception {
        onEdt(() -> {
            // approveSelection fires the chooser's approve action with the absolute path of
            // clusterpreset, and no dialog is shown.
            screen.getSubmissionFileChooser().setSelectedFile(new File("clusterpreset").getAbsoluteFile());
            screen.getSubmissionFileChooser().approveSelection();
            return null;
        });
    }

    static Object[][] cells(SubmissionInterface screen) throws Exception {
        return onEdt(() -> {
            TableModel model = screen.getParameterSpaceTable().getModel();
            Object[][] cells = new Object[model.getRowCount()][model.getColumnCount()];
            for (int row = 0; row < cells.length; row++) {
                for (int column = 0; column < cells[row].length; column++) {
                    cells[row][column] = model.getValueAt(row, column);
                }
            }
            return cells;
        });
    }

    static AbstractButton button(Container container, String text) {
        // Looks up the first button whose text equals text exactly, using GraphicsRulesTest.find.
        return GraphicsRulesTest.find(container, AbstractButton.class, b -> text.equals(b.getText()));
    }

    // Clicks the button, answers the message it shows and returns that message.
    static String message(AbstractButton button) throws Exception {
        // The click is posted rather than run through onEdt, because doClick does not return while
        // the modal message is open.
        SwingUtilities.invokeLater(button::doClick);
        // Polls up to 600 times at 100 ms, about 60 seconds, for a visible dialog whose content
        // pane starts with a JOptionPane.
        for (int i = 0; i < 600; i++) {
            for (Window window : Window.getWindows()) {
                Container pane = window instanceof JDialog ? ((JDialog) window).getContentPane() : null;
                if (window.isVisible() && pane != null && pane.getComponentCount() > 0 && pane.getComponent(0) instanceof JOptionPane) {
                    JOptionPane options = (JOptionPane) pane.getComponent(0);
                    // Setting the value closes the option pane's dialog, which lets the posted
                    // doClick return.
                    onEdt(() -> { options.setValue(JOptionPane.OK_OPTION); return null; });
                    return String.valueOf(options.getMessage());
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message shown");
    }

    static String read(String file) throws Exception {
        // The bytes are decoded with the platform's default charset.
        return new String(Files.readAllBytes(Paths.get(file)));
    }
}

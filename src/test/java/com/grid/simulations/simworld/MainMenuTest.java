/*
 * Tests choosing a simulation class in MainMenu through its private file chooser, which is reached
 * by reflection with `field`. `classFile` turns a loaded class into the path of its .class file.
 * Accepting ClusterEnvironment shows its path and enables the launch button. Choosing Agent_A
 * raises a message dialog, which `waitForDialog` finds by polling the open windows. Ticking
 * auto-load then stores the accepted path in menu_configurations, and a new MainMenu preselects it
 * from there.
 */
package com.grid.simulations.simworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.grid.simulations.simworld.worlds.collector.Agent_A;
import com.grid.simulations.simworld.worlds.collector.ClusterEnvironment;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Choosing a simulation class in the main menu, as the user does through its file chooser.
 */
public class MainMenuTest {

    static String classFile(Class c) {
        try {
            // The code source location is the class-path root the class was loaded from; the class
            // name's dots become directories under that root.
            File root = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(root, c.getName().replace('.', '/') + ".class").getPath();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * `getDeclaredField` looks only at fields declared by the object's own class, not its
     * superclasses; the returned value is cast without a check.
     */
    static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JDialog waitForDialog() throws InterruptedException {
        // Polls for up to 100 × 100 ms = 10 seconds and returns the first showing JDialog.
        for (int tries = 0; tries < 100; tries++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog shown");
    }

    private static void choose(MainMenu menu, String path) {
        JFileChooser chooser = field(menu, "SimulationFileChooser");
        chooser.setSelectedFile(new File(path));
        chooser.approveSelection();
    }

    @Test
    public void chosenEnvironmentIsRememberedAndOtherClassesAreRefused() throws Exception {
        // Deleted so the first MainMenu starts with no remembered choice.
        new File("menu_configurations").delete();
        // A one-element array, so the lambdas below can assign the menu.
        MainMenu[] menu = new MainMenu[1];
        String cluster = classFile(ClusterEnvironment.class);
        SwingUtilities.invokeAndWait(() -> {
            menu[0] = new MainMenu();
            choose(menu[0], cluster);
        });
        JLabel label = field(menu[0], "chosenFileLabel");
        assertEquals(cluster, label.getText());
        assertTrue(((JButton) field(menu[0], "LaunchSimulationButton")).isEnabled());

        // A class that is no Environment is refused with a message and the choice stays.
        SwingUtilities.invokeLater(() -> choose(menu[0], classFile(Agent_A.class)));
        JDialog dialog = waitForDialog();
        String message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage().toString();
        assertTrue(message, message.contains("It must extend Environment"));
        SwingUtilities.invokeAndWait(dialog::dispose);
        // An empty task run with `invokeAndWait` waits until the events queued before it,
        // including the chooser handling, have finished.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(cluster, label.getText());
        // Ticking auto-load after the refusal stores the accepted class, not the refused one.
        SwingUtilities.invokeAndWait(() -> ((JCheckBox) field(menu[0], "autoLoad")).doClick());
        // The remembered path is the third line of menu_configurations.
        assertEquals("default_simulation_file=" + cluster, Files.readAllLines(Paths.get("menu_configurations")).get(2));

        // The next start preselects the remembered simulation.
        SwingUtilities.invokeAndWait(() -> menu[0] = new MainMenu());
        assertEquals(cluster, ((JLabel) field(menu[0], "chosenFileLabel")).getText());
        assertTrue(((JCheckBox) field(menu[0], "autoLoad")).isSelected());
    }
}

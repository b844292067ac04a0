/*
 * Starts the GUI and drives the simulation loop. The constructor shows a cover window, opens
 * MainMenu with a reference back to this runner, and starts run only if a simulation already
 * exists by then. startSimulationFromMenu and startSimulation each build a simulation from an
 * environment class. run calls simulation.run repeatedly, pauses between calls, stops once the
 * simulation reports it is not ready, and forces garbage collection every gcDelay cycles.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.simworld.worlds.collector.EnvironmentDynamic;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 *
 * Main class. This will launch the main menu of the simulation framework GUI.
 *
 */
public class GraphicsRunner {

    boolean graphicsRunning = true;
    /**
     * Only stored and returned through the getter and setter here.
     */
    int runSpeed = 40;
    Thread runner = new Thread();
    private Simulation simulation;
    private MainMenu mainMenu;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    /**
     * At 100 ms of sleep per cycle, 140 cycles means at least 14 seconds between collections.
     */
    int gcDelay = 140; //call garbage collector every x cycles (elapsedSteps)
    int gcCount = 0;

    public GraphicsRunner() throws IllegalArgumentException, IllegalAccessException {
        // launchMainMenu returns true, so the menu path is taken; the other branch builds a
        // non-running dynamic environment, clears atMenu and calls simulation.run once without the
        // menu.
        if (launchMainMenu()) {
            Cover cover = new Cover();
            cover.setVisible(true);

            mainMenu = new MainMenu(this);
            mainMenu.setVisible(true);
            // Centres the menu on screen: on a 1920-wide screen, a 600-wide menu goes to x 660.
            mainMenu.setLocation((int) (toolkit.getScreenSize().getWidth() / 2 - mainMenu.getWidth() / 2), (int) (toolkit.getScreenSize().getHeight() / 2 - mainMenu.getHeight() / 2));

            // Cover is removed only after the menu is visible, so it fills the gap while the menu
            // is built.
            cover.setVisible(false);
            cover.dispose();

            if (simulation != null) {
                run();
            }
        } else {
            System.out.println("running");
            simulation = new Simulation(this, false, new EnvironmentDynamic(), null);
            simulation.atMenu = false;
            simulation.run();
        }
    }

    /**
     * Opens the simulation graphical environment for the given environment class without launching the main menu.
     */
    public void startSimulation(Class envClass, boolean running) {
        try {
            // run loops here until the simulation stops being ready, so the later simulation.run
            // and repaint happen only after that.
            simulation = new Simulation(this, running, (Environment) (envClass.newInstance()), null);
            run();
            simulation.run();

            simulation.simulationFrame.call_repaint();
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(GraphicsRunner.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(GraphicsRunner.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(GraphicsRunner.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void startSimulationFromMenu(Class envClass, String simName) {
        // A null class falls back to a running dynamic environment, with the wait cursor shown on
        // the menu while it is built.
        if (envClass == null) {
            JOptionPane.showMessageDialog(null, "No Simulation Selected: Defaulting to Dynamic");
            try {
                mainMenu.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                simulation = new Simulation(this, true, new EnvironmentDynamic(), null);
                mainMenu.setCursor(Cursor.getDefaultCursor());
            } catch (IllegalAccessException ex) {
                Logger.getLogger(GraphicsRunner.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                simulation = new Simulation(this, true, (Environment) (envClass.newInstance()), null);
            } catch (InstantiationException ex) {
                Logger.getLogger(GraphicsRunner.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                Logger.getLogger(GraphicsRunner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Both branches end by showing the frame and leaving the menu state; run is not called
        // from here.
        simulation.simulationFrame.call_setVisible(true);
        simulation.atMenu = false;
    }

    private boolean launchMainMenu() {
        return true;
    }

    /**
     * This method starts the Simulation. It will run continuously until the application is shut down.
     */
    public void run() {
        // Each cycle loops while the simulation stays ready. The sleep is a fixed 100 ms on the
        // current thread, whatever runSpeed holds. An exception while sleeping or checking
        // readiness ends the run silently.
        if (simulation != null) {
            while (true) {
                simulation.run();
                // gcCount counts completed cycles and is reset whenever it reaches gcDelay.
                gcCount++;
                if (gcCount >= gcDelay) {
                    System.gc();
                    gcCount = 0;
                }
                try {
                    runner.sleep(100);
                    if (simulation.isReady()) {
                        continue;
                    } else {
                        System.out.println("Error: Simulation not Ready.");
                    }
                } catch (Exception e) {
                }
                // Reached when the simulation is not ready, or when sleeping or the readiness
                // check threw.
                return;
            }
        } else {
            System.out.println("Error: Simulation null.");
        }
    }

    /**
     * Entry point: all work happens in the constructor.
     */
    public static void main(String args[]) throws IllegalArgumentException, IllegalAccessException {
        new GraphicsRunner();
    }

    public int getRunSpeed() {
        return runSpeed;
    }

    public void setRunSpeed(int runSpeed) {
        this.runSpeed = runSpeed;
    }
}

/*
 * Checks how launching a ForagingEnvironment asks the user, through a file chooser, for a class to
 * pair with Agent_F, and when it skips asking. `answerChoosers` starts a background thread that
 * polls the open windows and answers each new chooser. `launchForaging` launches the world and
 * then interrupts that thread, so every test must call `answerChoosers` before it launches.
 * `asked` counts the choosers answered during one test. `@Before` deletes the rule files, so no
 * test starts with stored rules.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.simworld.worlds.collector.Agent_F;
import com.grid.simulations.simworld.worlds.collector.ForagingEnvironment;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * ForagingEnvironment needs a user's subclass of Agent_F; TestAgent (default package, test
 * classes) is that class.
 */
public class AgentClassManagerTest {

    /**
     * JUnit builds a fresh instance for each test, so this count starts at zero in every test.
     */
    private final AtomicInteger asked = new AtomicInteger();
    /**
     * Holds only the newest answering thread; each call to `answerChoosers` replaces it, so the
     * older thread must be interrupted first.
     */
    private Thread answerer;

    @Before
    public void deleteRules() {
        new File("agent_rules.csv").delete();
        new File("environment_rules.csv").delete();
    }

    /**
     * Answers every class chooser that opens, choosing the file, or cancelling when it is null.
     */
    private void answerChoosers(File choice) {
        // An identity set means each chooser is answered once, even though it stays showing across
        // several 100 ms polls.
        Set<JFileChooser> answered = Collections.newSetFromMap(new IdentityHashMap<>());
        answerer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && window instanceof JDialog
                            && ((JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser) {
                        JFileChooser chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
                        if (answered.add(chooser)) {
                            asked.incrementAndGet();
                            // The selection is made on the event dispatch thread, where Swing
                            // components must be changed.
                            SwingUtilities.invokeLater(() -> {
                                if (choice == null) {
                                    chooser.cancelSelection();
                                } else {
                                    chooser.setSelectedFile(choice);
                                    chooser.approveSelection();
                                }
                            });
                        }
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt that arrives during `sleep` clears the interrupted flag, so the
                    // thread returns here instead of relying on the loop condition.
                    return;
                }
            }
        });
        answerer.start();
    }

    private Simulation launchForaging() throws Exception {
        try {
            return SimulationTest.launch(new ForagingEnvironment());
        } finally {
            // Interrupted in `finally` so the polling thread stops even when the launch throws.
            answerer.interrupt();
        }
    }

    @Test
    public void chosenClassIsRecordedInTheAgentRules() throws Exception {
        // Locates TestAgent.class on the system class path, so the chooser is answered with a real
        // compiled class file.
        answerChoosers(new File(ClassLoader.getSystemResource("TestAgent.class").toURI()));
        Simulation simulation = launchForaging();

        // Exactly one chooser was opened during the launch.
        assertEquals(1, asked.get());
        AgentPreference rule = simulation.preferences.getAgentRuleByName("TestAgent");
        assertTrue(rule.getRequiresSuperClass());
        assertEquals(Agent_F.class.getName(), rule.getSuperClassName());
        // The launched world contains agents whose IDs start with "testagent", so the chosen class
        // was used to create agents.
        assertTrue(simulation.getGraphicsAgents().stream().anyMatch(a -> a.agentID.startsWith("testagent")));
    }

    @Test
    public void rulesThatNameTheSuperclassAreUsedWithoutAsking() throws Exception {
        // Writes a rule file in advance in which TestAgent requires Agent_F as its superclass;
        // with that rule present the launch must not ask.
        Preferences rules = new Preferences(new ForagingEnvironment(), new ArrayList<Agent>(), true);
        rules.addAgentPreference(Class.forName("TestAgent"));
        rules.getAgentRuleByName("TestAgent").setRequiresSuperClass(true);
        rules.getAgentRuleByName("TestAgent").setSuperClassName(Agent_F.class.getName());
        rules.printAgentRulesToFile();

        answerChoosers(null);
        launchForaging();

        assertEquals(0, asked.get());
    }

    @Test
    public void cancelledChooserRecordsNothingAndTheWorldStillRuns() throws Exception {
        answerChoosers(null);
        Simulation simulation = launchForaging();

        assertEquals(1, asked.get());
        // After the chooser is cancelled, TestAgent's rule is still not marked as needing a
        // superclass, yet the world still has agents.
        assertFalse(simulation.preferences.getAgentRuleByName("TestAgent").getRequiresSuperClass());
        assertFalse(simulation.getGraphicsAgents().isEmpty());

        // A chooser cancelled after one that loaded a class leaves the pair without a class.
        AgentClassManager manager = new AgentClassManager(simulation.getEnvironment(), new ArrayList<Class>(Arrays.asList(Agent_F.class)));
        // First round: the chooser is answered with TestAgent, so the pair for Agent_F gets a
        // superclass; the cancelled round that follows must clear it back to null.
        answerChoosers(new File(ClassLoader.getSystemResource("TestAgent.class").toURI()));
        manager.retreiveSuperClasses(new Preferences());
        // Stopped before the next `answerChoosers` call, so only one answering thread polls at a
        // time.
        answerer.interrupt();
        assertNotNull(manager.getClassPairBySubclass(Agent_F.class).superclass);
        answerChoosers(null);
        manager.retreiveSuperClasses(new Preferences());
        answerer.interrupt();
        assertNull(manager.getClassPairBySubclass(Agent_F.class).superclass);
    }

    @Test
    public void pairedClassIsBuiltThroughTheConstructorTheArgumentsFit() throws Exception {
        AgentClassManager manager = new AgentClassManager();
        manager.pairClasses(Agent_F.class, Class.forName("TestAgent"));
        // The arguments are a String, an Integer, two Doubles, a Long and a Hashtable.
        // `constructForClass` must pick the TestAgent constructor that fits them, both from this
        // array and from the same values in a List.
        Object[] arguments = {"", 1, 0.0, 0.0, 5L, new Hashtable()};
        assertEquals("TestAgent", manager.constructForClass(Agent_F.class, arguments).getClass().getName());
        assertEquals("TestAgent", manager.constructForClass(Agent_F.class, new ArrayList<Object>(Arrays.asList(arguments))).getClass().getName());
    }
}

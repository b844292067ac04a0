/*
 * Keeps ClassPair entries that link a class the simulation names, held in the subclass field, to a
 * class chosen for it, held in the superclass field, and creates instances of the chosen class by
 * reflection. Pairs are added from a class list or one at a time. retreiveSuperClasses then fills
 * in their chosen classes from Preferences or, when no name is stored, from a file chooser whose
 * approved file Loader turns into a Class inside actionPerformed. updatePreferencesWithClassPairs
 * writes the choices back, and constructForClass returns null until a pair has a chosen class.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.shared.gridsubmissionui.Loader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

public class AgentClassManager implements ActionListener {

    private Loader loader = new Loader();
    /**
     * One chooser serves every dialog; its superclass field carries the class loaded in
     * actionPerformed back to retreiveSuperClasses.
     */
    private ClassSelector selector;
    /**
     * Supplies only the dialog's parent frame; it stays null after the no-argument constructor, so
     * such an instance must not reach a branch that opens the chooser.
     */
    private Environment environment;
// each pair holds a subclass which the user wishes to instantiate, and that subclasses chosen superclass
    private ArrayList<ClassPair> classPairs = new ArrayList<>();

    private class ClassSelector extends JFileChooser {

        public Class superclass;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only an approved open dialog of this manager's own chooser loads a class; a cancel
        // loads nothing.
        if (e.getSource() == selector) {
            if (selector.getDialogType() == JFileChooser.OPEN_DIALOG) {
                //load the chosen class file as the superclass, or none after a cancel
                selector.superclass = JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()) ? loader.getClass(selector.getSelectedFile()) : null;
            }
        }
    }

    public class ClassPair {

        Class superclass = null;
        Class subclass = null;

        public ClassPair(Class subclass) {
            this.subclass = subclass;
        }

        public ClassPair(Class subclass, Class superclass) {
            this.subclass = subclass;
            this.superclass = superclass;
        }
    }

    /**
     * Registering as the chooser's listener is what routes approve and cancel events into
     * actionPerformed.
     */
    public AgentClassManager() {
        this.selector = new ClassSelector();
        this.selector.addActionListener(this);
    }

    public AgentClassManager(Environment environment) {
        this();
        this.environment = environment;
    }

    public AgentClassManager(Environment environment, ArrayList<Class> classes) {
        this(environment);
        // Repeated classes in the list collapse into one pair.
        for (Class c : classes) {
            this.addClassThatRequiresSubclass(c);
        }
    }

    /**
     * Matches by identity, so at most one pair exists per class and an existing pair keeps its
     * chosen class.
     */
    public final void addClassThatRequiresSubclass(Class cls) {
        for (Iterator it = classPairs.iterator(); it.hasNext();) {
            ClassPair next = (ClassPair) it.next();
            if (next.subclass == cls) {
                return;
            }
        }
        classPairs.add(new ClassPair(cls));
    }

    /**
     * Returns null when no pair holds this class.
     */
    public ClassPair getClassPairBySubclass(Class subclass) {
        for (ClassPair classPair : classPairs) {
            if (classPair.subclass == subclass) {
                return classPair;
            }
        }
        return null;
    }

    /**
     * Replaces the chosen class of an existing pair, or appends a new pair when none matches.
     */
    public void pairClasses(Class subclass, Class superclass) {
        for (ClassPair next : classPairs) {
            if (next.subclass == subclass) {
                next.superclass = superclass;
                return;
            }
        }
        classPairs.add(new ClassPair(subclass, superclass));
    }

    public Object constructForClass(Class subclass, ArrayList parameters) {
        // The list's elements are spread into the constructor's arguments, as the array form does.
        return constructForClass(subclass, parameters.toArray());
    }

    /**
     * Both failure cases print a message and return null instead of throwing.
     */
    public Object constructForClass(Class subclass, Object[] parameters) {
        ClassPair classPair = this.getClassPairBySubclass(subclass);
        if (classPair == null) {
            System.err.println("Error: no class pair exists for " + subclass.getName());
            return null;
        }
        if (classPair.superclass == null) {
            System.err.println("Error: no superclass given for " + classPair.subclass.getName());
            return null;
        }
        Class cls = classPair.superclass;
// create the Agent...

        try {
            // Declared constructors include non-public ones; calling one that is not accessible
            // throws, and the catch below turns that into null.
            Constructor[] constructors = cls.getDeclaredConstructors();
            // The first declared constructor taking as many parameters as given is used, the
            // array spread into its arguments, one element per parameter.
            Constructor constructor = constructors[0];
            for (Constructor c : constructors) {
                if (c.getParameterTypes().length == parameters.length) {
                    constructor = c;
                    break;
                }
            }
            // When no constructor matches the count, constructors[0] is still called and the
            // argument count mismatch throws, again ending in a null return.
            return constructor.newInstance(parameters);

        } catch (Throwable ex) {
            System.err.println("Problem instantiating class: "
                    + ex);

            return null;

        }

    }

    /**
     * Returns the live list, so changes made through it affect later lookups and construction.
     */
    public ArrayList<ClassPair> getClassPairs() {
        return classPairs;
    }

    /**
     * Tries three sources per pair in order: a preference found by the pair's class that names a
     * class, a preference found through getAgentPreferenceBySuperClass, and the chooser. Each pair
     * that needs the chooser opens it once, so several such pairs mean several dialogs in
     * sequence.
     */
    public void retreiveSuperClasses(Preferences preferences) {
        AgentPreference result = null;
        for (ClassPair classPair : classPairs) {

            if ((result = preferences.getAgentPreferenceBySubClass(classPair.subclass)) != null) {

                if (!result.getSuperClassName().isEmpty()) {
                    try {
                        classPair.superclass = Class.forName(result.getSuperClassName());
                    } catch (ClassNotFoundException ex) {
                        // A name that cannot be resolved is logged and leaves the pair's chosen
                        // class unchanged.
                        Logger.getLogger(AgentClassManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    System.out.println("SHOWING DIALOG");
                    // showOpenDialog blocks until the chooser closes, so selector.superclass is
                    // read afterwards; a cancelled chooser leaves it null.
                    selector.showOpenDialog(environment.getSimulation().simulationFrame);
                    classPair.superclass = selector.superclass;
                }
            } else if ((result = preferences.getAgentPreferenceBySuperClass(classPair.subclass)) != null) {
                if (!result.getSuperClassName().isEmpty()) {
                    // Here the preference's own class type becomes the chosen class, not a class
                    // looked up by name.
                    classPair.superclass = result.getClassType();
                } else {
                    System.out.println("SHOWING DIALOG");
                    selector.showOpenDialog(environment.getSimulation().simulationFrame);
                    classPair.superclass = selector.superclass;
                }

            } else {
                System.out.println("SHOWING DIALOG no Preferences Found");
                selector.showOpenDialog(environment.getSimulation().simulationFrame);
                classPair.superclass = selector.superclass;
            }
        }

    }

    /**
     * Runs the lookups the other way round: a preference found by the pair's class gets the chosen
     * class name, while one found by the chosen class gets the pair's class name. Pairs that match
     * neither leave preferences untouched.
     */
    public void updatePreferencesWithClassPairs(Preferences preferences) {
        // Checked only when assertions are enabled.
        assert preferences.getAgentRules().size() >= this.classPairs.size();
        AgentPreference result = null;
        for (ClassPair classPair : classPairs) {
            // A pair whose chooser was cancelled has no superclass and records nothing.
            if (classPair.superclass == null) {
                continue;
            }
            if ((result = preferences.getAgentPreferenceBySubClass(classPair.subclass)) != null) {
                result.setRequiresSuperClass(true);
                result.setSuperClassName(classPair.superclass.getName());
            } else if ((result = preferences.getAgentPreferenceBySubClass(classPair.superclass)) != null) {
                System.out.println("MATCH FOUND");
                result.setRequiresSuperClass(true);
                result.setSuperClassName(classPair.subclass.getName());
            }
        }

    }

}

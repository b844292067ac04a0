/*
 * A Swing panel for editing one agent preference's sense and act JavaScript bodies, each shown
 * between gray header and footer labels taken from that preference. The two-argument constructor
 * loads both scripts, finds the row of the interface's script table whose name column equals the
 * preference name, and only then registers the panel as listener on both editor documents. From
 * then on every edit copies the whole text of the changed editor, minus one trailing newline, into
 * that row's act or sense column. A separate frame offers an example sense script that a button
 * copies into the sense editor. evaluateScripts runs the current editor texts on a newly created
 * agent against the simulation's local agents.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.simworld.components.FullSimObject;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptException;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * The panel is its own listener for both editor documents, so one handler serves both and tells
 * them apart by document identity.
 */
public class PreferencesInterfaceJavaScriptEditor extends javax.swing.JPanel implements DocumentListener {

    /**
     * Source of the script table and, through graphicsRules, of the simulation used by
     * evaluateScripts; it stays null when the no-argument constructor is used.
     */
    PreferencesInterface graphicsInterface;
    String name;
    /**
     * Row of the script table that belongs to this preference; it is -1 until the constructor
     * finds a match, and every write into the table uses it as the row index.
     */
    private int indexOfAgent = -1;
    /**
     * Column indexes into each row of the getJavaScripts() table: name, act script and sense
     * script.
     */
    public final static int FIELD_NAME = 0;
    public final static int FIELD_ACT_SCRIPT = 1;
    public final static int FIELD_SENSE_SCRIPT = 2;
    /**
     * Edits go to the script table, not to this object; evaluateScripts reads its class type and
     * clones it.
     */
    AgentPreference preference;

    /**
     * Creates new form PreferencesInterfaceJavaScriptEditor
     */
    public PreferencesInterfaceJavaScriptEditor() {
        // Only builds the widgets: no preference, interface or listeners are set, and the labels
        // keep the texts from initComponents.
        initComponents();
    }

    /**
     * Creates new form PreferencesInterfaceJavaScriptEditor
     */
    public PreferencesInterfaceJavaScriptEditor(PreferencesInterface gi, AgentPreference newPreference) {
        initComponents();
        preference = newPreference;
        this.name = newPreference.getName();
        graphicsInterface = gi;
        // Both texts are set before the listeners are attached, so loading them does not write
        // back into the script table.
        this.senseFunctionEditor.setText(newPreference.getSenseFunctionScript());
        this.actFunctionEditor.setText(newPreference.getActFunctionScript());
        actFunctionEditor.getDocument().addDocumentListener(this);
        senseFunctionEditor.getDocument().addDocumentListener(this);
        // Linear search for the first row whose name cell, via toString, equals the preference
        // name; with duplicate names the first row wins, and a null name cell throws
        // NullPointerException.
        for (int i = 0; i < this.graphicsInterface.getJavaScripts().length; i++) {
            if (this.graphicsInterface.getJavaScripts()[i][FIELD_NAME].toString().equals(this.name)) {
                indexOfAgent = i;
                break;
            }
        }
        // With no match the index stays -1; the constructor still completes and the error goes
        // only to standard error.
        if (indexOfAgent == -1) {
            System.err.println("Error: PreferencesInterfaceJavaScriptEditor created without a matching slot in PreferencesInterface's javaScript string array.");
        }
        // Replaces the label texts set in initComponents with the preference's own headers and
        // footers.
        this.actHeaderLabel.setText(newPreference.getActFunctionHeader());
        this.actFooterLabel.setText(newPreference.getActFunctionFooter());
        this.senseHeaderLabel.setText(newPreference.getSenseFunctionHeader());
        this.senseFooterLabel.setText(newPreference.getSenseFunctionFooter());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        exampleFrame = new javax.swing.JFrame();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        exampleScript = new javax.swing.JTextArea();
        jButton2 = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane6 = new javax.swing.JScrollPane();
        senseFunctionEditor = new javax.swing.JEditorPane();
        jScrollPane5 = new javax.swing.JScrollPane();
        actFunctionEditor = new javax.swing.JEditorPane();
        jLabel4 = new javax.swing.JLabel();
        senseFooterLabel = new javax.swing.JLabel();
        senseHeaderLabel = new javax.swing.JLabel();
        actHeaderLabel = new javax.swing.JLabel();
        actFooterLabel = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();

        // A separate top-level window, not part of this panel; it is built here but only shown by
        // the View an Example button.
        exampleFrame.setTitle("JavaScript example for sense function");
        exampleFrame.setMinimumSize(new java.awt.Dimension(459, 362));

        jLabel1.setText("<html>In the example script, the agent loops through all other agents within the simulation, it avoids any agents of the same type by turning away from them and heads towards any agents of type agent_a.</html>");

        exampleScript.setColumns(20);
        exampleScript.setRows(5);
        // The example text; the Use this example button copies it verbatim into the sense editor.
        exampleScript.setText("var i = 0 \nvar senseRange = 100  \nvar sensedAgent = this \nvar distance = 0.0 \nvar angleBetween = 0.0 \n//Adding 360 and modding 360 allows angles to comparable to their circle equivalents\n//i.e. -90 == 270\nvar adjustedHeading = (agent.heading + 360)%360; \n//Loop through all agents \n    for (i = 0; i < agentList.size(); i ++){ \n        sensedAgent = agentList.get(i); \n        if(sensedAgent != this){ \n            //If its an agent of same classtype \n            if(sensedAgent.getAgentState().getAgentID().contains(\"_b\")){ \n                //Now check range \n                distance = agent.distanceBetween(agent,sensedAgent);\n                if(distance <= senseRange){\n                    angleBetween = agent.angleBetween(agent, sensedAgent);\n                    angleBetween = (angleBetween + 360) % 360;\n                   \n                    //If facing (angle within 90 degrees of heading age) \n                    if(angleBetween < adjustedHeading + 45 && angleBetween > adjustedHeading -45){\n                        agent.heading = adjustedHeading + 90;// +Math.random()*90;\n                        break;\n                    }\n                } \n            }\n            else if(sensedAgent.agentID.contains(\"_a\")){\n                if(sensedAgent.isAlive()){\n                   distance = agent.distanceBetween(agent,sensedAgent);\n                    //If within range\n                    if(distance <= senseRange){\n                        agent.heading = agent.angleBetween(agent,sensedAgent);\n                        //Set the agent to foodItem so that when it is in ranged, it will eat it\n                        agent.setFoodItem(sensedAgent);\n                        break;\n                    }\n                }\n            }\n        }\n    }\nagent.check_for_wall(agent);\n");
        jScrollPane1.setViewportView(exampleScript);

        jButton2.setText("Use this example");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        // Stacks the example script, the description and the button vertically; the script area
        // takes any extra height, the button stays 29 pixels high.
        org.jdesktop.layout.GroupLayout exampleFrameLayout = new org.jdesktop.layout.GroupLayout(exampleFrame.getContentPane());
        exampleFrame.getContentPane().setLayout(exampleFrameLayout);
        exampleFrameLayout.setHorizontalGroup(
            exampleFrameLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
            .add(jButton2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
        );
        exampleFrameLayout.setVerticalGroup(
            exampleFrameLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, exampleFrameLayout.createSequentialGroup()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButton2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 29, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        jLabel3.setText("Sense Function");

        jScrollPane6.setViewportView(senseFunctionEditor);

        jScrollPane5.setViewportView(actFunctionEditor);

        jLabel4.setText("Act Function");

        // All four label texts here are initial only; the two-argument constructor overwrites
        // every one of them.
        senseFooterLabel.setForeground(new java.awt.Color(102, 102, 102));
        senseFooterLabel.setText("}//end of act function");

        senseHeaderLabel.setForeground(new java.awt.Color(102, 102, 102));
        senseHeaderLabel.setText("function actBBVehicle(agent, agentList){");

        actHeaderLabel.setForeground(new java.awt.Color(102, 102, 102));
        actHeaderLabel.setText("function actBBVehicle(agent, agentList){");

        actFooterLabel.setForeground(new java.awt.Color(102, 102, 102));
        actFooterLabel.setText("}//end of act function");

        jButton1.setText("View an Example");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // The sense footer label and the act label share one row with the example button, which
        // keeps a fixed 32-pixel gap on its right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane5)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel3)
                    .add(senseHeaderLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, actHeaderLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, actFooterLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel4)
                            .add(senseFooterLabel))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButton1)
                        .add(32, 32, 32))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane6))
                .addContainerGap())
        );
        // Top to bottom: sense label, header, editor, footer beside the button, act label, header,
        // editor, footer; the two editor scroll panes start at 82 and 88 pixels and grow with the
        // panel.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jLabel3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(senseHeaderLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(senseFooterLabel)
                    .add(jButton1))
                .add(4, 4, 4)
                .add(jLabel4)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(actHeaderLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(actFooterLabel))
        );
    }

    /**
     * Each click shows the same frame instance again; its contents are never rebuilt.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        exampleFrame.setVisible(true);
    }

    /**
     * Replacing the sense text also fires the document listener, which updates the sense slot; the
     * explicit write then stores the final text. The example ends in a newline, so the stored copy
     * lacks it. This needs a valid indexOfAgent and a non-null graphicsInterface.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        senseFunctionEditor.setText(exampleScript.getText());
        graphicsInterface.getJavaScripts()[indexOfAgent][PreferencesInterfaceJavaScriptEditor.FIELD_SENSE_SCRIPT] = this.getSenseScriptContent();
    }

    /**
     * The two editors have distinct documents, so at most one branch matches per event; because
     * the whole text is copied, the slot mirrors the editor after any keystroke.
     */
    private void updateGraphicsInterfaceJavaScripts(DocumentEvent evt) {
        if (evt.getDocument() == this.senseFunctionEditor.getDocument()) {
            graphicsInterface.getJavaScripts()[indexOfAgent][PreferencesInterfaceJavaScriptEditor.FIELD_SENSE_SCRIPT] = this.getSenseScriptContent();
        }
        if (evt.getDocument() == this.actFunctionEditor.getDocument()) {
            graphicsInterface.getJavaScripts()[indexOfAgent][PreferencesInterfaceJavaScriptEditor.FIELD_ACT_SCRIPT] = this.getActScriptContent();
        }

    }

    /**
     * Fired by typing or pasting into either editor.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        updateGraphicsInterfaceJavaScripts(e);
    }

    /**
     * Fired by deletions, including the removal half of a setText call.
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        updateGraphicsInterfaceJavaScripts(e);
    }

    /**
     * Fired by attribute changes; it still rewrites the matching slot with the full text.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        updateGraphicsInterfaceJavaScripts(e);
    }

    /**
     * Reads the entire act document and removes at most one trailing newline: "x=1\n\n" becomes
     * "x=1\n", and an empty document gives "". On BadLocationException the error is logged and the
     * empty string is returned.
     */
    public String getActScriptContent() {
        String oneString = "";
        try {
            oneString = this.actFunctionEditor.getDocument().getText(0, this.actFunctionEditor.getDocument().getLength());
            if (oneString.endsWith("\n")) {
                oneString = oneString.substring(0, oneString.length() - "\n".length());
            }
        } catch (BadLocationException ex) {
            Logger.getLogger(PreferencesInterfaceJavaScriptEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return oneString;
    }

    /**
     * Same rule as getActScriptContent, applied to the sense editor: one trailing newline is
     * dropped and read errors give "".
     */
    public String getSenseScriptContent() {
        String oneString =  "";
        try {
            oneString = this.senseFunctionEditor.getDocument().getText(0, this.senseFunctionEditor.getDocument().getLength());
            if (oneString.endsWith("\n")) {
                oneString = oneString.substring(0, oneString.length() - "\n".length());
            }
        } catch (BadLocationException ex) {
            Logger.getLogger(PreferencesInterfaceJavaScriptEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return oneString;
    }

    /**
     * Overrides Component.getName to return the preference name captured in the constructor, so
     * setName on the panel has no effect here; it is null after the no-argument constructor.
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Tests the edited scripts. An agent is created from the preference's
     * class type and given a copy of the preference holding the current
     * editor contents, then its act and sense scripts are run against all
     * agents in the simulation. Script errors are thrown to the caller;
     * false means the agent could not be created, otherwise true is returned.
     */
    public boolean evaluateScripts() throws ScriptException, NoSuchMethodException {
        // The simulation is reached through the interface's graphicsRules, so graphicsInterface
        // must be set.
        Simulation sim = this.graphicsInterface.graphicsRules.getSimulation();
        // Copies the environment's local agents into a new list in the map's value order; the
        // scripts receive this list rather than the map.
        ArrayList agentList = new ArrayList();
        for (FullSimObject object : sim.getEnvironment().localAgents.values()) {
            agentList.add(object);
        }
        Agent agent = null;
        if (this.preference.getClassType() == null) {
            // a rule whose class is not on the class path has no agent to run the scripts on
            return false;
        }
        try {
            // Reflection needs an accessible no-arg constructor on the class type. If
            // instantiation fails, the error is logged and the method returns false.
            agent = (Agent) this.preference.getClassType().newInstance();
            // The setters act on the result of preference.clone(), not on preference itself, so
            // the scripts tested are exactly the current editor texts.
            AgentPreference updatedPreference = this.preference.clone();
            updatedPreference.setActFunctionScript(this.getActScriptContent());
            updatedPreference.setSenseFunctionScript(this.getSenseScriptContent());
            agent.applyRule(updatedPreference);
            // The act script runs before the sense script; a ScriptException or
            // NoSuchMethodException from either call propagates to the caller instead of being
            // logged.
            agent.uncheckedActJavaScript(agentList, null);
            agent.uncheckedSenseJavaScript(agentList, null);
            return true;
        } catch (InstantiationException ex) {
            Logger.getLogger(PreferencesInterfaceJavaScriptEditor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(PreferencesInterfaceJavaScriptEditor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(PreferencesInterfaceJavaScriptEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only after one of the logged reflection errors.
        return false;
    }

    private javax.swing.JLabel actFooterLabel;
    private javax.swing.JEditorPane actFunctionEditor;
    private javax.swing.JLabel actHeaderLabel;
    private javax.swing.JFrame exampleFrame;
    private javax.swing.JTextArea exampleScript;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JLabel senseFooterLabel;
    private javax.swing.JEditorPane senseFunctionEditor;
    private javax.swing.JLabel senseHeaderLabel;
}

package com.grid.simulations.simworld;

import com.grid.simulations.shared.gridsubmissionui.Loader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * Asks which agent classes to create and how many of each. Classes are added from their compiled
 * .class files; the counts are edited in the table.
 */
public class AgentCreationManagerDialog extends JDialog {

    private ArrayList<Class> classes = new ArrayList<Class>();
    private DefaultTableModel model = new DefaultTableModel(new Object[]{"Agent class", "Count"}, 0) {
        @Override
        public Class getColumnClass(int column) {
            return column == 1 ? Integer.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }
    };
    private JTable table = new JTable(model);
    private boolean accepted = false;

    public AgentCreationManagerDialog(java.awt.Frame parent, boolean modal) {
        super(parent, "Agents to create", modal);
        JButton addButton = new JButton("Add Class...");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseClass();
            }
        });
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                accepted = true;
                dispose();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(addButton);
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(450, 250);
        setLocationRelativeTo(parent);
    }

    public AgentCreationManagerDialog(AgentCreationManager manager, java.awt.Frame parent, boolean modal) {
        this(parent, modal);
    }

    private void addJob(Class cls, int count) {
        classes.add(cls);
        model.addRow(new Object[]{cls.getSimpleName(), count});
    }

    private void chooseClass() {
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        chooser.setFileFilter(new FileNameExtensionFilter("Java Class Files", "class"));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        Class cls = new Loader().getClass(file);
        try {
            // The rules name classes and resolve them on the class path, so a class found there
            // is used in place of the copy loaded from the file.
            cls = Class.forName(cls.getName());
        } catch (ClassNotFoundException ex) {
            // only in that file: keep the loaded copy
        }
        if (Agent.class.isAssignableFrom(cls)) {
            addJob(cls, 1);
        } else {
            JOptionPane.showMessageDialog(this, file.getName() + " does not extend Agent.");
        }
    }

    /**
     * The classes and counts in the table when OK was pressed; none after Cancel.
     */
    public ArrayList<AgentJob> getAgentJobs() {
        ArrayList<AgentJob> jobs = new ArrayList<AgentJob>();
        for (int row = 0; accepted && row < classes.size(); row++) {
            jobs.add(new AgentJob(classes.get(row), (Integer) model.getValueAt(row, 1)));
        }
        return jobs;
    }
}

/*
 * Lists one AgentPreference's potential fields in a table of name, type and a Record checkbox, and
 * keeps the preference's set of recorded field names in step with the checkboxes. The rule
 * constructor builds the rows with produceData and wraps them in a model where only the Record
 * column is editable and Boolean-typed. It then registers this panel as a listener. Each table
 * change resynchronises every row through updateTables, clears the simulation frame's
 * pending-changes label when that frame exists, and writes the rules file if the rules save
 * automatically.
 */
package com.grid.simulations.simworld;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/***
 *  Editor for an AgentPreference: lists the agent's potential fields
 *  and lets the user choose which of them are recorded.
 */
public class SimulationFrameAgentDataField extends javax.swing.JPanel implements TableModelListener{
    /**
     * Index 2 is the Record column, matched by COLLUMN_RECORD and DATA_RECORD.
     */
    String [] collumnNames={"Field","Type","Record"};
    /**
     * One row per potential field, in the order getPotentialFields returns; updateTables copies
     * Record values back into it.
     */
    Object[][] data;
    /**
     * Gets a checkbox editor but is never added to the layout; jTable1 is the displayed table.
     */
    JTable table;
    /**
     * Bound to jTable1; updateTables reads the Record column from here.
     */
    TableModel model;
    boolean editingMode=false;
    AgentPreference graphicsRule;
    static final int COLLUMN_RECORD=2;
    static final int DATA_FIELD=0;
    static final int DATA_TYPE=1;
    static final int DATA_RECORD=2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    /** Creates new form SimulationFrameAgentDataField */
    public SimulationFrameAgentDataField() {
        // Zero rows with headers only.
        model=new DefaultTableModel(collumnNames,0);
        initComponents();
    }
    /**
     * Builds one row per potential field. For example, a double field named speed becomes
     * {"speed", "double", TRUE} when speed is already in recordFieldsNames; a class-typed field's
     * type reads like "class java.lang.String".
     */
    private void produceData(AgentPreference rule){

        ArrayList<Field> fields=rule.getPotentialFields();
        data=new Object[fields.size()][collumnNames.length];
        for (int i=0;i<fields.size();i++){
            data[i]=new Object[]{new String(fields.get(i).getName()),
                                 new String(fields.get(i).getType().toString()),
                                 new Boolean(rule.recordFieldsNames.contains(fields.get(i).getName()))};
        }

    }

    public SimulationFrameAgentDataField(AgentPreference rule) {


        this.setName(rule.getName());

        this.graphicsRule=rule;
        // Rows must exist before the table and model are built from them.
        produceData(rule);
        table=new JTable(data,this.collumnNames);

        table.getColumnModel().getColumn(this.COLLUMN_RECORD).setCellEditor(new DefaultCellEditor(new JCheckBox()));

        model=new DefaultTableModel(data, this.collumnNames){

            // A Boolean column class makes JTable render and edit the Record cells as checkboxes.
            Class[] types = new Class [] {
                String.class, String.class, Boolean.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, true
            };

            public Class getColumnClass(int columnIndex) {
            return types [columnIndex];
            }

            public boolean isCellEditable(int row, int column) {
                return canEdit[column];
  }//isCellEditable()
		};
        // Called after the model is built, because initComponents binds it to jTable1.
        initComponents();
        table.getColumnModel().getColumn(this.COLLUMN_RECORD).setCellEditor(new DefaultCellEditor(new JCheckBox()));

        table.updateUI();



        // Both tables' models report to tableChanged.
        table.getModel().addTableModelListener(this);
        jTable1.getModel().addTableModelListener(this);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();

        jTable1.setModel(model);
        jTable1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jTable1PropertyChange(evt);
            }
        });
        jTable1.addAncestorListener(new javax.swing.event.AncestorListener() {
            public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
            }
            public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
                jTable1AncestorAdded(evt);
            }
            public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
            }
        });
        jTable1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTable1KeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jTable1KeyTyped(java.awt.event.KeyEvent evt) //GEN-FIRST:event_jTable1KeyTyped
    {//GEN-HEADEREND:event_jTable1KeyTyped
    }//GEN-LAST:event_jTable1KeyTyped

    private void jTable1AncestorAdded(javax.swing.event.AncestorEvent evt) //GEN-FIRST:event_jTable1AncestorAdded
    {//GEN-HEADEREND:event_jTable1AncestorAdded
    }//GEN-LAST:event_jTable1AncestorAdded

    private void jTable1PropertyChange(java.beans.PropertyChangeEvent evt) //GEN-FIRST:event_jTable1PropertyChange
    {//GEN-HEADEREND:event_jTable1PropertyChange
    }//GEN-LAST:event_jTable1PropertyChange

    /**
     * Prints the changed cell's coordinates to standard output, then resyncs all rows rather than
     * only the event's row.
     */
    public void tableChanged(TableModelEvent e) {
        int row=e.getFirstRow();
        int column=e.getColumn();
        System.out.println("("+row+","+column+")");


        TableModel m=(TableModel)e.getSource();

        Object o=m.getValueAt(row,column);
        // Syncing comes before the save so that the written file holds the new selection.
        updateTables();
        // clear the pending-changes label of the simulation frame
        if(graphicsRule.graphicsRules.environment!=null && graphicsRule.graphicsRules.environment.simulation!=null && graphicsRule.graphicsRules.environment.simulation.simulationFrame!=null)
            graphicsRule.graphicsRules.environment.simulation.simulationFrame.getAgentDataTableChangesLabel().setText("");

        
        if(this.graphicsRule.graphicsRules.isSaveAutomatically()) this.save();

        }
    /**
     * For each row, copies the Record value from the model into data and adds the field name to
     * the preference or removes it. For example, unticking "speed" calls
     * removeFieldToRecord("speed"), and rows left unchanged are re-applied as they stand.
     */
    public void updateTables() {
        for (int i=0;i<data.length;i++){
            data[i][COLLUMN_RECORD]=model.getValueAt(i, COLLUMN_RECORD);
            if((Boolean)data[i][COLLUMN_RECORD]) {
                graphicsRule.addFieldToRecord((String)data[i][DATA_FIELD]);
            } else if(((Boolean)data[i][COLLUMN_RECORD])==false) {
                graphicsRule.removeFieldToRecord((String)data[i][DATA_FIELD]);
            }
        }        
    }
    /**
     * Writes all agent rules, not only this preference, through the shared rules object.
     */
    public void save() {
        graphicsRule.graphicsRules.printAgentRulesToFile();
    }
    public String[] getCollumnNames() {
        return collumnNames;
    }

    /**
     * Replaces only the field; the built model keeps its headers.
     */
    public void setCollumnNames(String[] collumnNames) {
        this.collumnNames = collumnNames;
    }

    public Object[][] getData() {
        return data;
    }

    public void setData(Object[][] data) {
        this.data = data;
    }

    public JScrollPane getjScrollPane1() {
        return jScrollPane1;
    }

    public void setjScrollPane1(JScrollPane jScrollPane1) {
        this.jScrollPane1 = jScrollPane1;
    }

    public JTable getjTable1() {
        return jTable1;
    }

    public void setjTable1(JTable jTable1) {
        this.jTable1 = jTable1;
    }

    public TableModel getModel() {
        return model;
    }

    /**
     * Replaces only the field; jTable1 keeps the model bound in initComponents, and updateTables
     * reads from this field.
     */
    public void setModel(TableModel model) {
        this.model = model;
    }

    public JTable getTable() {
        return table;
    }

    public void setTable(JTable table) {
        this.table = table;
    }

    public boolean isEditingMode() {
        return editingMode;
    }

    public void setEditingMode(boolean editingMode) {
        this.editingMode = editingMode;
    }
}

/*
 * A Swing panel that shows an EnvironmentPreference's potential fields in a three-column table
 * (name, type, record checkbox) and writes checkbox changes back to that preference. The
 * constructor that takes a preference builds a row array from getPotentialFields and wraps it in a
 * DefaultTableModel whose only editable column is the Boolean record column. It then registers the
 * panel as a listener on that model. On each model change, tableChanged copies every row's record
 * flag into data, calls addFieldToRecord or removeFieldToRecord, and saves when the rules ask for
 * automatic saving. The data array and the model must keep the same row count and order, since
 * updateTables reads model row i into data row i.
 */
package com.grid.simulations.simworld;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jdesktop.layout.GroupLayout;

public class SimulationFrameEnvironmentDataField extends JPanel implements TableModelListener {
String[] collumnNames = {"Field", "Type", "Record" };

Object[][] data;
JTable table;
TableModel model;
boolean editingMode = false;

EnvironmentPreference graphicsRule;

static final int COLLUMN_RECORD=2;

// indeces of data;
static final int DATA_FIELD=0;
static final int DATA_TYPE=1;
static final int DATA_RECORD=2;

public SimulationFrameEnvironmentDataField() {
	model = new DefaultTableModel(collumnNames, 0);
	initComponents();
}

/**
 * Builds one row per potential field, in list order: the field name, the type's toString (for
 * example "int" for a primitive, "class java.lang.String" for a class), and whether the name is
 * already in recordFieldsNames.
 */
private void produceData(EnvironmentPreference graphicsAspects) {
	
	ArrayList<Field> potentialFields = graphicsAspects.getPotentialFields();
	
	data = new Object[potentialFields.size()][collumnNames.length];
	
	for (int i=0; i < potentialFields.size(); i++) {
		data[i] = new Object[] {new String(potentialFields.get(i).getName()),  // field
				new String(potentialFields.get(i).getType().toString()), // type
				new Boolean(graphicsAspects.recordFieldsNames.contains(potentialFields.get(i).getName()))}; // record
	}
}


/**
 * Order matters here: produceData must fill data before the model is built from it, and the model
 * must exist before initComponents hands it to jTable1.
 */
public SimulationFrameEnvironmentDataField(EnvironmentPreference graphicsAspects) {
	setName(graphicsAspects.getName());
	
	this.graphicsRule = graphicsAspects;
	produceData(graphicsAspects);

	table = new JTable(data, collumnNames);
	table.getColumnModel().getColumn(COLLUMN_RECORD).setCellEditor(new DefaultCellEditor(new JCheckBox()));
	
	// The overrides make the record column render and edit as a checkbox, because its class is
	// Boolean, while the name and type columns stay read-only.
	model = new DefaultTableModel(data,collumnNames) {
		// list what type of objects go into each column
        Class[] types = new Class [] {
            String.class, String.class, Boolean.class
        };

 	// list which collumns can be edited, and which cant
        boolean[] canEdit = new boolean [] {
            false, // field
            false, // type
            true // record
        };

	// report the type of object in any column
        public Class getColumnClass(int columnIndex) {
            return types [columnIndex];
        }

	// report whether each column can be edited
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return canEdit [columnIndex];
        }
    };
    
    initComponents();
	table.getColumnModel().getColumn(COLLUMN_RECORD).setCellEditor(new DefaultCellEditor(new JCheckBox()));

	table.updateUI();
	
      table.getModel().addTableModelListener(this);
      jTable1.getModel().addTableModelListener(this);
}

/**
 * The no-argument constructor reaches this with a model that has the three headings and no rows.
 * The layout stretches the scroll pane in both directions from a default size of 415 by 315.
 */
private void initComponents() {
	
	jScrollPane1 = new javax.swing.JScrollPane();
    jTable1 = new javax.swing.JTable();
    jTable1.setModel(model);
    jTable1.addPropertyChangeListener(new PropertyChangeListener() {
    	public void propertyChange(PropertyChangeEvent arg0) {
    		jTable1PropertyChange(arg0);
    	}
    });
    jTable1.addAncestorListener(new AncestorListener() {
    	public void ancestorAdded(AncestorEvent arg0) {
    		jTable1AncestorAdded(arg0);
    	}
    	public void ancestorMoved(AncestorEvent event) {}
    	public void ancestorRemoved(AncestorEvent event) {}
    });
    jTable1.addKeyListener(new KeyAdapter() {
    	public void keyTyped(KeyEvent arg0) {
    		jTable1KeyTyped(arg0);
    	}
    });

    jScrollPane1.setViewportView(jTable1);

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
    );

}

private void jTable1KeyTyped(final KeyEvent evt) {
}

private void jTable1AncestorAdded(final AncestorEvent evt) {
	
}

private void jTable1PropertyChange(final PropertyChangeEvent evt) {
}
private javax.swing.JScrollPane jScrollPane1;
private javax.swing.JTable jTable1;


@Override
public void tableChanged(final TableModelEvent evt) {
	int row = evt.getFirstRow();
	int column = evt.getColumn();
	TableModel model = (TableModel) evt.getSource();
	Object data = model.getValueAt(row, column);
		
	updateTables();
	
	if (graphicsRule.graphicsRules.isSaveAutomatically()) save();
	else System.out.println("NOT SAVING");
}


/**
 * loads changes made to the table into the  current object of this data field wrapper
*/
public void updateTables() {

	// Requires the model to have at least data.length rows, with a Boolean in each record cell.
	// The cast unboxes that value, so a null cell throws. Every row is re-sent on each edit: a
	// ticked row for field "x" calls addFieldToRecord("x"), and an unticked one calls
	// removeFieldToRecord("x").
	for (int i = 0; i < data.length; i++) {
		data[i][COLLUMN_RECORD] = model.getValueAt(i, COLLUMN_RECORD);
		if ((boolean)data[i][COLLUMN_RECORD])
			graphicsRule.addFieldToRecord((String)data[i][DATA_FIELD]);
		else 
			graphicsRule.removeFieldToRecord((String)data[i][DATA_FIELD]);
	}

}

/**
 * Delegates to the graphicsRules object held by the bound preference.
 */
public void save() {
	graphicsRule.graphicsRules.printRulesToFile();
}

/**
* @return the collumnNames
*/
public String[] getColumnNames() {
	return collumnNames;
}
/**
* @param collumnNames the collumnNames to set
*/
public void setColumnNames(String[] collumnNames) {
	this.collumnNames = collumnNames;
}
/**
* @return the data
*/
public Object[][] getData() {
	return data;
}
/**
* @param data the data to set
*/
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
 * Swapping the model here does not rebind jTable1 or move the listener, but updateTables will read
 * from the new model.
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

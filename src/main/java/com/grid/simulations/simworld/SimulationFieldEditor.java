/*
 * Shows one agent's data fields in two tables on tabs. The "Initial" tab lists the element at
 * index 1 of each field's data list and can be edited only in editing mode; the "Periodic" tab
 * shows each field's element for the current simulation cycle. The constructor copies the agent's
 * periodic data into row arrays and builds both table models before initComponents binds them to
 * the visible tables, then fills the periodic tab for the simulation's current step. Edits to
 * initial values come back through tableChanged, which writes them into the agent's data list and
 * queues the agent in the simulation's editAgents list. The panel can move into its own frame and
 * back: poppedOutToFrame hides its controls, and closePanel either re-docks it in the selection
 * panel or asks that panel to remove the agent.
 */
package com.grid.simulations.simworld;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/***
 *  Field editor for agent data fields. 
 *  
 *  Shows the initial agent values and the periodic data on two tabs.
 */
public class SimulationFieldEditor extends javax.swing.JPanel implements TableModelListener, WindowListener {

    String[] initialColumnNames = {"Field", "Value"};
	String[] periodicColumnNames = {"Field", "Value"};
    /**
     * Row i holds the name and initial value of periodicData[i]. This stays an empty array when
     * the agent has no periodic data, so the row loops never read the null periodicData.
     */
    Object[][] initialData=new Object[0][2];
	/**
	 * Rows for the Periodic tab, indexed like initialData; updateTable loops over its length.
	 */
	Object[][] periodicTableData=new Object[0][2];
	/**
	 * Both setUp methods fill this from the agent, so row i of either table always refers to
	 * element i here.
	 */
	GraphicsAgent.PeriodicData[] periodicData;
    /**
     * Built in setUpInitialTable and returned by getTable, but never placed in the layout; the
     * visible table is initialJTable.
     */
    JTable initialTable;
	JTable periodicTable;
    /**
     * The model shown by initialJTable; tableChanged reacts only to events whose source is this
     * object.
     */
    TableModel initialModel;
	TableModel periodicModel;
    GraphicsAgent agent;
    /**
     * Read on every isCellEditable call, so toggling it changes editability at once without
     * rebuilding the model.
     */
    boolean editingMode=false;
    JPanel panel;
    /**
     * Column indexes shared by both tables.
     */
    public static final int FIELD_NAME=0;
    public static final int FIELD_VALUE=1;
    public static final int FIELD_TYPE=2;
    public static final int FIELD_SOURCE=3;
    String periodicTitle="Periodic";
    /**
     * Starts at -1 so the first updateTable call with any cycle of zero or more refreshes the tab.
     */
    int currentCycle=-1;
    /**
     * Null while the panel is docked; closePanel picks its branch on this.
     */
    JFrame popoutFrame=null;
    SimulationSelectionPanel selectionPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JLabel idLabel;
    private javax.swing.JTable initialJTable;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JTable periodicJTable;
    private javax.swing.JScrollPane periodicScrollPane;
    private javax.swing.JButton popoutButton;
    private javax.swing.JTabbedPane tabbedPanel;

    /** Creates new form SimulationFieldEditor */
    public SimulationFieldEditor() {
        initialModel=new DefaultTableModel(initialData,initialColumnNames);
        periodicModel=new DefaultTableModel(periodicTableData,periodicColumnNames);
        initComponents();
    }

    /**
     * Order matters: both models must exist before initComponents binds them, and idLabel and
     * tabbedPanel exist only after it, so the label text and updateTable come later.
     * selectionPanel is stored last, after the periodic tab is filled.
     */
    public SimulationFieldEditor(GraphicsAgent agent, SimulationSelectionPanel selectionPanel, JPanel container) {
        super();
        this.agent=agent;
        setUpInitialTable();
		setUpPeriodicTable();
        initComponents();
        // Takes the container's size at construction time.
        setSize(new Dimension(container.getWidth(),container.getHeight()));
        idLabel.setText(this.agent.agentID);
        // initialJTable's model is initialModel here, so edits to value cells reach tableChanged.
        initialJTable.getModel().addTableModelListener(this);
        // Because currentCycle is still -1, any current step of zero or more fills the periodic
        // tab.
        updateTable(this.agent.simulation.getCurrentStep());
        this.selectionPanel=selectionPanel;
    }

    /**
     * For each periodic field, copies its name and the element at index 1 of its data list into
     * initialData. A list that is null or has fewer than two elements leaves a null value cell;
     * for example, a list [a, b, c] gives the value b. Both the spare initialTable and the
     * displayed initialModel are built from these arrays.
     */
    private void setUpInitialTable() {
        if (agent.getPeriodicData()!=null) {
            int numberOfFields=agent.getPeriodicData().length;
            initialData=new Object[numberOfFields][2];
            this.periodicData= agent.getPeriodicData();
            for (int i=0;i<numberOfFields;i++) {
                initialData[i][this.FIELD_NAME]=periodicData[i].getFieldName();
                if(periodicData[i].getData()!=null && periodicData[i].getData().size()>1)
                    initialData[i][this.FIELD_VALUE]=periodicData[i].getData().get(1);
            }
        }
        initialTable=new JTable(initialData,initialColumnNames);
		initialTable.getModel().addTableModelListener(this);
        initialModel=new DefaultTableModel(initialData, initialColumnNames){

			// Value cells are editable only while editingMode is true; name cells never are.
			public boolean isCellEditable(int row, int column) {
				if (editingMode==false) return false;
				if (column==FIELD_VALUE) return true; //value cell
				return false;
			}
		};

    }
	/**
	 * Fills the periodic rows the same way, with the value at index 1, until updateTable replaces
	 * it with the current cycle's entry.
	 */
	private void setUpPeriodicTable() {
        if (agent.getPeriodicData()!=null) {
            int numberOfFields=agent.getPeriodicData().length;
            periodicTableData=new Object[numberOfFields][2];
            this.periodicData= agent.getPeriodicData();
            for (int i=0;i<numberOfFields;i++) {
                periodicTableData[i][this.FIELD_NAME]=periodicData[i].getFieldName();
                if(periodicData[i].getData()!=null && periodicData[i].getData().size()>1)
                    periodicTableData[i][this.FIELD_VALUE]=periodicData[i].getData().get(1);
            }
        }
        periodicTable=new JTable(periodicTableData,periodicColumnNames);
        periodicModel=new DefaultTableModel(periodicTableData, periodicColumnNames){

            public boolean isCellEditable(int row, int column) {
                return false; // periodic values are read-only
            }
        };

    }

    /**
     * Does nothing when the cycle is negative or equals the one already shown, so repeated calls
     * for one step are cheap. Otherwise it retitles the tab and, row by row, writes
     * data.get(cycle) into the periodic model if the list is long enough. A row whose list is null
     * or too short keeps its previous value. For example, cycle 4 shows element 4 of a five-entry
     * list and leaves a four-entry row unchanged.
     */
    public final void updateTable(int cycle) {
        if(this.currentCycle!=cycle && cycle>=0) {
            this.currentCycle=cycle;
            periodicTitle="Periodic ("+this.currentCycle+")";
            // Index 1 is the Periodic tab, added second in initComponents.
            tabbedPanel.setTitleAt(1, periodicTitle);
            for (int i=0;i<periodicTableData.length;i++) {
                ArrayList<Object> data=periodicData[i].getData();
				
                if(data==null) continue;
                if(data.size()>this.currentCycle) {
                    Object value=data.get(this.currentCycle);
                    periodicModel.setValueAt(value,i,this.FIELD_VALUE);
                }
            }

        }
    }
    /**
     * Reloads each initial value cell from index 1 of its data list. Each setValueAt fires an
     * event on initialModel, so tableChanged runs for every reloaded row, writes the same value
     * back and adds the agent to editAgents if it is absent.
     */
    public void updateInitialData() {
        for(int i=0;i<initialData.length;i++)
            if(periodicData[i].getData()!=null && periodicData[i].getData().size()>1)
                initialModel.setValueAt(this.periodicData[i].getData().get(1),i,this.FIELD_VALUE);
    }
    /**
     * Hides the label and both buttons while the panel sits in its own frame. The window listener
     * routes a close of the frame through windowClosing into closePanel.
     */
    public void poppedOutToFrame(JFrame frame) {
        this.popoutFrame=frame;
        this.idLabel.setVisible(false);
        this.popoutButton.setVisible(false);
        this.closeButton.setVisible(false);
        this.popoutFrame.addWindowListener(this);
    }
    /**
     * When docked, asks the selection panel to drop the agent. When popped out, it moves the panel
     * back into the selection panel, restores its controls and disposes of the frame.
     */
    public void closePanel() {
        if(popoutFrame==null) {
            selectionPanel.removeAgent(agent);
        } else {

            this.setVisible(false);
            // Detaches the panel from the frame before handing it back to the selection panel.
            popoutFrame.remove(this);
            selectionPanel.addFieldEditor(this,true);
            this.idLabel.setVisible(true);
            this.popoutButton.setVisible(true);
            this.closeButton.setVisible(true);
            // Disposing fires windowClosed, which does nothing, so this does not loop back into
            // closePanel.
            popoutFrame.dispose();
            // The reset makes the next close take the docked branch.
            this.popoutFrame=null;
        }
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        idLabel = new javax.swing.JLabel();
        tabbedPanel = new javax.swing.JTabbedPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        initialJTable = new javax.swing.JTable();
        periodicScrollPane = new javax.swing.JScrollPane();
        periodicJTable = new javax.swing.JTable();
        jToolBar1 = new javax.swing.JToolBar();
        popoutButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        idLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        idLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        idLabel.setText("jLabel1");

        // initialModel must already exist at this point; the default constructor builds an empty
        // one.
        initialJTable.setModel(initialModel);
        initialJTable.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                initialJTableInputMethodTextChanged(evt);
            }
        });
        initialJTable.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                initialJTablePropertyChange(evt);
            }
        });
        initialJTable.addAncestorListener(new javax.swing.event.AncestorListener() {
            public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
            }
            public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
                initialJTableAncestorAdded(evt);
            }
            public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
            }
        });
        initialJTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                initialJTableKeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(initialJTable);

        tabbedPanel.addTab("Initial", jScrollPane1);

        // periodicModel is built by the constructor before this runs.
        periodicJTable.setModel(periodicModel);
        periodicScrollPane.setViewportView(periodicJTable);

        // Added second so that its index is 1, which updateTable relies on when it retitles the
        // tab.
        tabbedPanel.addTab("Periodic", periodicScrollPane);
        periodicScrollPane.getAccessibleContext().setAccessibleName("Periodic");

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        popoutButton.setText("Pop Out");
        popoutButton.setFocusable(false);
        popoutButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        popoutButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        popoutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popoutButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(popoutButton);

        closeButton.setText("Close");
        closeButton.setFocusable(false);
        closeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        closeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(closeButton);

        // The label stretches beside a toolbar fixed at 105 pixels wide, and the tabs fill the
        // space below.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(idLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 105, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(tabbedPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(idLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tabbedPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 291, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void initialJTableAncestorAdded(javax.swing.event.AncestorEvent evt) //GEN-FIRST:event_initialJTableAncestorAdded
    {//GEN-HEADEREND:event_initialJTableAncestorAdded
    }//GEN-LAST:event_initialJTableAncestorAdded

    private void initialJTablePropertyChange(java.beans.PropertyChangeEvent evt) //GEN-FIRST:event_initialJTablePropertyChange
    {//GEN-HEADEREND:event_initialJTablePropertyChange
    }//GEN-LAST:event_initialJTablePropertyChange

    private void initialJTableKeyTyped(java.awt.event.KeyEvent evt) //GEN-FIRST:event_initialJTableKeyTyped
    {//GEN-HEADEREND:event_initialJTableKeyTyped
    }//GEN-LAST:event_initialJTableKeyTyped

    private void initialJTableInputMethodTextChanged(java.awt.event.InputMethodEvent evt) //GEN-FIRST:event_initialJTableInputMethodTextChanged
    {//GEN-HEADEREND:event_initialJTableInputMethodTextChanged
    }//GEN-LAST:event_initialJTableInputMethodTextChanged

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) //GEN-FIRST:event_closeButtonActionPerformed
    {//GEN-HEADEREND:event_closeButtonActionPerformed
        // The Close button and closing the pop-out window share closePanel.
        this.closePanel();
    }//GEN-LAST:event_closeButtonActionPerformed

    private void popoutButtonActionPerformed(java.awt.event.ActionEvent evt) //GEN-FIRST:event_popoutButtonActionPerformed
    {//GEN-HEADEREND:event_popoutButtonActionPerformed
        // The selection panel handles the pop-out for this panel's agent.
        selectionPanel.popOutAgent(agent);
    }//GEN-LAST:event_popoutButtonActionPerformed

    /**
     * Events from initialTable's model, which is also registered, fail the source check and are
     * ignored. The field name in column FIELD_NAME looks up the agent's PeriodicData. The value
     * from the event's column replaces index 1 of that field's list when the list has more than
     * one element; otherwise it is appended.
     */
    public void tableChanged(TableModelEvent e) {
        if (e.getSource()==initialModel){
            int row=e.getFirstRow();
            // Name cells are filled for every row in setUpInitialTable, so toString has a value
            // here.
            String fieldName=initialModel.getValueAt(row,FIELD_NAME).toString();

            Object value=initialModel.getValueAt(row,e.getColumn());
            GraphicsAgent.PeriodicData pd=agent.getPeriodicDataForField(fieldName);
            if(pd.getData().size()>1) pd.getData().set(1,value);
            else pd.getData().add(value);
            // the edited values are applied to the agent of the next run
            if(!agent.simulation.editAgents.contains(agent)) agent.simulation.editAgents.add(agent);
        }
    }

    public String[] getColumnNames() {
        return initialColumnNames;
    }

    /**
     * Replaces only the field; the models already built keep their headers.
     */
    public void setColumnNames(String[] collumnNames) {
        this.initialColumnNames = collumnNames;
    }

    public Object[][] getData() {
        return initialData;
    }

    /**
     * Replaces only the array reference; the displayed models keep their own rows.
     */
    public void setData(Object[][] data) {
        this.initialData = data;
    }

    public JScrollPane getjScrollPane1() {
        return jScrollPane1;
    }

    public void setjScrollPane1(JScrollPane jScrollPane1) {
        this.jScrollPane1 = jScrollPane1;
    }

    public JTable getjTable1() {
        return initialJTable;
    }


    public TableModel getModel() {
        return initialModel;
    }

    /**
     * Replaces only the field; initialJTable keeps the model bound in initComponents, and
     * tableChanged compares event sources against this field.
     */
    public void setModel(TableModel model) {
        this.initialModel = model;
    }

    /**
     * Returns the spare initialTable; getjTable1 returns the displayed one.
     */
    public JTable getTable() {
        return initialTable;
    }

    public void setTable(JTable table) {
        this.initialTable = table;
    }

    public GraphicsAgent getAgent() {
        return agent;
    }

    public void setAgent(GraphicsAgent agent) {
        this.agent = agent;
    }

    public boolean isEditingMode() {
        return editingMode;
    }

    public void setEditingMode(boolean editingMode) {
        this.editingMode = editingMode;
    }

    public JScrollPane getPeriodicScrollPane() {
        return periodicScrollPane;
    }

    public void setPeriodicScrollPane(JScrollPane periodicScrollPane) {
        this.periodicScrollPane = periodicScrollPane;
    }

    public void windowOpened(WindowEvent e) {
        //nothing here        
    }

    /**
     * Closing the pop-out window re-docks the panel instead of discarding it.
     */
    public void windowClosing(WindowEvent e) {
        this.closePanel();
    }

    public void windowClosed(WindowEvent e) {
        //nothing here
    }

    public void windowIconified(WindowEvent e) {
        //nothing here
    }

    public void windowDeiconified(WindowEvent e) {
        //nothing here
    }

    public void windowActivated(WindowEvent e) {
        //nothing here
    }

    public void windowDeactivated(WindowEvent e) {
        //nothing here
    }
}

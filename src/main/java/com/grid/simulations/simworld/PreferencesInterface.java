/*
 * Edits the agent and environment display rules of a Preferences object in a Swing frame, with one
 * agent-table row and one JavaScript editor tab per agent rule, and one environment-table row. The
 * produce methods copy rule values into Object arrays wrapped by ColorTableModel. initComponents
 * installs those models on fresh tables, so the models must exist before it runs. Selecting a row
 * repaints a preview of that agent on the environment colour. Commit evaluates every editor's
 * scripts and, only if none throws, writes cells and scripts back, prints the rules and repaints
 * the simulation panel. The frame size persists in a versioned text file.
 */
package com.grid.simulations.simworld;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptException;
import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Listens to its own table models so every cell edit refreshes the preview, and implements
 * WindowListener so a windowClosed event saves the frame size.
 */
public class PreferencesInterface extends javax.swing.JFrame implements TableModelListener, WindowListener {
    /**
     * Written as the second line of the size file. loadConfigurations applies a stored size only
     * when the file's number equals this one; otherwise it overwrites the file with the current
     * size.
     */
    public static final int version = 2;    
    /**
     * Display shapes offered by the Shape column's combo box. Each constant carries the matching
     * AgentPreference shape code, so table cells hold the enum while the rules store the int.
     */
    enum Shape        
    {
        circle(AgentPreference.SHAPE_CIRCLE), square(AgentPreference.SHAPE_SQUARE), polygon(AgentPreference.SHAPE_POLYGON);

        private int value;

        private Shape(int value) {
            this.value = value;
        }

        int value()
        {
            return this.value;
        }
        
        /**
         * Linear search over the constants for the one whose code equals i. An int matching no
         * constant yields null, which produceAgentTable places in the Shape cell as it is.
         */
        public static Shape getShape(int i)
        {
            for(Shape s : Shape.values())
                {
                    if(s.value() == i)
                        return s;
                }
                return null;
        }
    }   

    /**
     * Reference to the frame for use inside inner classes, where this means the inner instance;
     * PolygonCellEditor passes it to its dialog.
     */
    private PreferencesInterface that = this;
    /**
     * Column indexes into the agent rows, matching agentTableColumnNames and the order in which
     * produceAgentTable fills each row. The environment table reuses COLUMN_NAME,
     * COLUMN_IDENTIFIER and COLUMN_BASECOLOR because its four columns are the first four of the
     * agent layout.
     */
    public final int COLUMN_NAME = 0;
    public final int COLUMN_IDENTIFIER = 1;
    public final int COLUMN_FILE = 2;
    public final int COLUMN_BASECOLOR = 3;
    public final int COLUMN_SHOWPATH = 4;
    public final int COLUMN_SHOWDIRECTION = 5;
    public final int COLUMN_DISPLAYSIZE = 6;
    public final int COLUMN_DISPLAYSHAPE = 7;
    public final int COLUMN_HIDEDEAD = 8;    
    /**
     * Width of each agent row; it must equal the length of agentTableColumnNames.
     */
    public final int COLUMNCOUNT = 9;
    /**
     * Row of the agent shown in the preview, or -1 for none. It comes from JTable.getSelectedRow,
     * which also returns -1 when nothing is selected.
     */
    public int selectedAgentRow = -1;
    /**
     * Rules being edited. While this is null, the produce methods build nothing.
     */
    public Preferences graphicsRules = null;
    /**
     * Backing arrays shared with the table models. Refilling their rows in place changes what the
     * installed models show, which is how updateTables reverts edits.
     */
    private Object agentTableData[][] = null;
    private Object environmentTableData[][] = null;
    private ColorTableModel agentTableModel;
    private ColorTableModel environmentTableModel;
    private String[] agentTableColumnNames ={"Name", "Identifier", "Class File", "Base Color", "Show Path", "Show Direction", "Dispay Size", "Shape", "Hide Dead"};
    private String[] environmentTableColumnNames ={"Name", "Identifier", "Class File", "Base Color"};
    private SimulationFrame simulationFrame;   
    /**
     * One entry per agent rule with three slots, of which produceJavaScriptEditors fills only the
     * FIELD_NAME slot.
     */
    private String[][] javaScripts;
    /**
     * Editor tabs in the order they were added. submitChangesToGraphicsRules pairs editor i with
     * agent rule i.
     */
    private ArrayList<PreferencesInterfaceJavaScriptEditor> javaScriptEditors = new ArrayList<PreferencesInterfaceJavaScriptEditor>();
    /**
     * Handle to the size file, named relative to the working directory.
     */
    File configurations;

    
    /**
     * Builds the frame with no rules and no simulation frame, as main uses it. The setup after
     * initComponents matches the other constructor.
     */
    public PreferencesInterface() 
    {
        this.setTitle("Graphics Rules Editor");  
        updateTables();
        // Without rules nothing was built, so both tables get empty models to install.
        agentTableModel = new ColorTableModel(new Object[0][COLUMNCOUNT], agentTableColumnNames);
        environmentTableModel = new ColorTableModel(new Object[0][environmentTableColumnNames.length], environmentTableColumnNames);
        // initComponents makes new JTable objects, so renderers, editors and listeners are
        // attached afterwards to the tables that are displayed.
        initComponents();         
        agentPreviewPanel.repaint();             
        // Registered for Color.class. ColorTableModel.getColumnClass reports Color for the Base
        // Color column, so that column uses these.
        agentTable.setDefaultRenderer(Color.class, new ColorRenderer(true));         
        agentTable.setDefaultEditor(Color.class, new ColorEditor());
        // The frame hears every cell update on the displayed agent model and refreshes the
        // preview.
        agentTable.getModel().addTableModelListener(this);
        JComboBox tableJComboBox = new JComboBox();
        JComboBox shapeComboBox = new JComboBox(Shape.values());
        // Shape cells hold Shape constants, so a combo box of Shape.values() edits them and the
        // chosen constant is stored in the cell.
        agentTable.getColumnModel().getColumn(COLUMN_DISPLAYSHAPE).setCellEditor(new DefaultCellEditor(shapeComboBox));
        environmentTable.setDefaultRenderer(Color.class, new ColorRenderer(true));         
        environmentTable.setDefaultEditor(Color.class, new ColorEditor());
        environmentTable.getModel().addTableModelListener(this); 
    }
    
    /**
     * Copies each agent row back into the rule at the same index, along with the scripts of the
     * editor at that index, then the environment row, and finally prints the rules and repaints
     * the simulation panel. Table rows, rules and editors must line up by index. Cells must hold
     * String, Color, Boolean, Integer and Shape values in their columns. The Class File columns
     * are only displayed and are never written back.
     */
    public void submitChangesToGraphicsRules()
    {
        for(int i = 0; i < graphicsRules.getAgentRules().size(); i++)
        {                    
            graphicsRules.getAgentRules().get(i).setName((String) this.agentTable.getValueAt(i, COLUMN_NAME));
            graphicsRules.getAgentRules().get(i).setIdentifier((String) this.agentTable.getValueAt(i, COLUMN_IDENTIFIER));
            graphicsRules.getAgentRules().get(i).setBaseColor((Color) this.agentTable.getValueAt(i, COLUMN_BASECOLOR));
            graphicsRules.getAgentRules().get(i).setShowPath((Boolean) this.agentTable.getValueAt(i, COLUMN_SHOWPATH));
            graphicsRules.getAgentRules().get(i).setShowDirection((Boolean) this.agentTable.getValueAt(i, COLUMN_SHOWDIRECTION));
            graphicsRules.getAgentRules().get(i).setDisplaySize((Integer) this.agentTable.getValueAt(i, COLUMN_DISPLAYSIZE));
            // Stores the enum's AgentPreference code, the reverse of the Shape.getShape call in
            // produceAgentTable.
            graphicsRules.getAgentRules().get(i).setShape(((Shape)this.agentTable.getValueAt(i, COLUMN_DISPLAYSHAPE)).value());
            graphicsRules.getAgentRules().get(i).setHideWhenDead((Boolean) this.agentTable.getValueAt(i, COLUMN_HIDEDEAD));
            graphicsRules.getAgentRules().get(i).setActFunctionScript(this.javaScriptEditors.get(i).getActScriptContent());
            graphicsRules.getAgentRules().get(i).setSenseFunctionScript(this.javaScriptEditors.get(i).getSenseScriptContent());
        }
        // The environment table has a single row, and its columns 0, 1 and 3 line up with the
        // agent constants.
        graphicsRules.getEnvironmentRule().setName((String) this.environmentTable.getValueAt(0, COLUMN_NAME));
        graphicsRules.getEnvironmentRule().setIdentifier((String) this.environmentTable.getValueAt(0, COLUMN_IDENTIFIER));
        graphicsRules.getEnvironmentRule().setBaseColor((Color) this.environmentTable.getValueAt(0, COLUMN_BASECOLOR));
        // The rules are printed only after every field is set, so the file reflects the whole
        // commit.
        graphicsRules.printRulesToFile();
        simulationFrame.getSimulationPanel().repaint();
    }
        
    
    /**
     * Order matters here: the rules are set before updateTables so the models exist when
     * initComponents installs them.
     */
    public PreferencesInterface(Preferences rules, SimulationFrame frame) 
    {        
        this.setTitle("Preferences");      
        setRules(rules);
        setSimulationFrame(frame);
        // agentJavaScriptTabbedPane is still null at this point, so this pass fills javaScripts
        // and adds no tabs.
        updateTables();
        initComponents();         
        // The script editor tabs need the tabbed pane initComponents creates.
        produceJavaScriptEditors();
        // Reads the stored size after initComponents has packed the frame, so a first open
        // stores the packed size.
        loadConfigurations();
        agentPreviewPanel.repaint();             
        // Same setup as the rule-less constructor, applied to the tables that initComponents just
        // created.
        agentTable.setDefaultRenderer(Color.class, new ColorRenderer(true));         
        agentTable.setDefaultEditor(Color.class, new ColorEditor());
        agentTable.getModel().addTableModelListener(this);
        JComboBox tableJComboBox = new JComboBox();
        JComboBox shapeComboBox = new JComboBox(Shape.values());
        agentTable.getColumnModel().getColumn(COLUMN_DISPLAYSHAPE).setCellEditor(new DefaultCellEditor(shapeComboBox));
        environmentTable.setDefaultRenderer(Color.class, new ColorRenderer(true));         
        environmentTable.setDefaultEditor(Color.class, new ColorEditor());
        environmentTable.getModel().addTableModelListener(this); 
    }

    /**
     * Table model over a caller-supplied Object[][] that it keeps and writes into directly, so
     * edits land in the array the frame also holds.
     */
    class ColorTableModel extends AbstractTableModel
    {
        private String[] columnNames;
	private Object[][] data;

        public ColorTableModel(Object[][] data, String[] columnNames) 
        {            
            this.data = data;
            this.columnNames = columnNames;     
        }
        @Override
        public int getColumnCount() 
        {
            return columnNames.length;
        }

        @Override
        public int getRowCount() 
        {
            return data.length;
        }
        @Override
        public String getColumnName(int column) 
        {
            return columnNames[column];
        }
        @Override
        public Object getValueAt(int row, int column) 
        {
            return data[row][column];
        } 
        /**
         * Reports each column's type as the class of the value in row 0, which is how the Color,
         * Boolean and Shape columns get their renderers and editors. Row 0 must exist and hold a
         * non-null value in that column for this call to succeed.
         */
        public Class getColumnClass(int columnIndex)
        {
          return getValueAt(0, columnIndex).getClass(); 
        }
        /**
         * Column 0, the name, is read-only. Every other column is editable, including Class File.
         */
        public boolean isCellEditable(int row, int column) 
        {
           if (column < 1) 
           {
               return false;
           } 
           else 
           {
               return true;
           }
        }
        /**
         * Writes into the shared array, then fires the cell event that reaches tableChanged for
         * both listened models.
         */
        @Override
        public void setValueAt(Object value, int row, int column) 
        {
            data[row][column] = value;
            fireTableCellUpdated(row, column);
        }
                       
    }
    /**
     * Cell editor shown as a button whose text is the cell value; the value handed back when
     * editing stops is the button's text.
     */
    public class PolygonCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener  
    {        
        JButton component;
        String EDIT = "edit";
        PreferencesInterfacePolygonDialog dialog;

        public PolygonCellEditor()  
        {            
            component = new JButton();
            component.setActionCommand(EDIT);
            component.addActionListener(this);      
            // One dialog is created per editor and owned by the frame through that.
            dialog = new PreferencesInterfacePolygonDialog(that, true);
        }
        @Override
        public void actionPerformed(ActionEvent e) 
        {
            // A click carrying the command "edit" opens the dialog. Any other command copies the
            // dialog's polygon string into the button text, which then becomes the edited value.
            if (EDIT.equals(e.getActionCommand())) 
            {
                dialog.setVisible(true);
            } 
            else 
            {
                component.setText(dialog.polygonToString());
            }
        }
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
        {
            component.setText((String) value);
            return component;
        }

        @Override
        public Object getCellEditorValue() 
        {
            return component.getText();
        }
    }
    /**
     * Creates and lays out all components. A left column holds the preview, the commit and cancel
     * buttons and the confirmation label. A tabbed pane has an Agents tab, with the agent table
     * above the script tabs, and an Environment tab. It installs agentTableModel and
     * environmentTableModel on new tables, so both must be non-null first, and it ends with pack.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() 
    {
        jColorChooser1 = new javax.swing.JColorChooser();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jScrollPane3 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();        
        jScrollPane1 = new javax.swing.JScrollPane();
        agentTable = new javax.swing.JTable();
        agentJavaScriptTabbedPane = new javax.swing.JTabbedPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        environmentTable = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        // Overriding paint hands all drawing of the preview panel to displaySelectedAgent, which
        // runs again on each selection or cell change.
        agentPreviewPanel = new javax.swing.JPanel()
        {
             public void paint(java.awt.Graphics g)
             {
                displaySelectedAgent(g);
             }
        };
        jLabel1 = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        commitChangesButton = new javax.swing.JButton();
        commitConfirmationLabel = new javax.swing.JLabel();

        jScrollPane3.setHorizontalScrollBar(null);

        this.agentTable.setModel(this.agentTableModel);
        this.agentTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                agentTableMouseClicked(evt);
            }
        });
        // Selections made without a mouse click are picked up when the table loses focus.
        this.agentTable.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                agentTableFocusLost(evt);
            }
        });
        jScrollPane1.setViewportView(agentTable);

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(this.agentJavaScriptTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 688, Short.MAX_VALUE)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 688, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(20, 20, 20)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 116, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(this.agentJavaScriptTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE))
        );

        jScrollPane3.setViewportView(jPanel1);

        jTabbedPane1.addTab("Agents", jScrollPane3);

        jScrollPane2.setHorizontalScrollBar(null);

        this.environmentTable.setModel(this.environmentTableModel);
        this.environmentTable.setAutoscrolls(false);
        this.environmentTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                environmentTableMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(environmentTable);

        jTabbedPane1.addTab("Environment", jScrollPane2);

        this.agentPreviewPanel.setBackground(new java.awt.Color(255, 102, 102));
        this.agentPreviewPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 2, true));
        org.jdesktop.layout.GroupLayout agentPreviewPanelLayout = new org.jdesktop.layout.GroupLayout(agentPreviewPanel);
        agentPreviewPanel.setLayout(agentPreviewPanelLayout);
        agentPreviewPanelLayout.setHorizontalGroup(
            agentPreviewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );
        agentPreviewPanelLayout.setVerticalGroup(
            agentPreviewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 155, Short.MAX_VALUE)
        );

        jLabel1.setFont(new java.awt.Font("Lucida Grande", 0, 11));
        jLabel1.setText("Preview:");

        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        this.commitChangesButton.setText("Commit Changes");
        this.commitChangesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                commitChangesButtonActionPerformed(evt);
            }
        });

        this.commitConfirmationLabel.setFont(new java.awt.Font("Lucida Grande", 0, 11));
        this.commitConfirmationLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        this.commitConfirmationLabel.setText("               ");

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(this.jLabel1)
                            .add(this.agentPreviewPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(this.commitChangesButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(this.cancelButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                        .add(20, 20, 20)
                        .add(this.commitConfirmationLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(this.agentPreviewPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(this.commitChangesButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(this.cancelButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 50, Short.MAX_VALUE)
                .add(this.commitConfirmationLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jTabbedPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jTabbedPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
        );

        // pack sizes the frame to the preferred sizes above. loadConfigurations later stores this
        // size or replaces it.
        pack();
    }

    private void environmentTableMouseClicked(java.awt.event.MouseEvent evt) 
    {                                               
    }                                           

    /**
     * A click picks a row, and the preview then redraws with that row's colour, size and shape.
     */
    private void agentTableMouseClicked(java.awt.event.MouseEvent evt) 
    {                                               
        this.selectedAgentRow = ((JTable)evt.getSource()).getSelectedRow();
        this.agentPreviewPanel.repaint();
    }                                           

    private void agentTableFocusLost(java.awt.event.FocusEvent evt) 
    {                                               
        this.selectedAgentRow = ((JTable)evt.getSource()).getSelectedRow();
        this.agentPreviewPanel.repaint();
    }                                          

    /**
     * The displayed models share agentTableData and environmentTableData, so refilling their rows
     * from the rules reverts cell edits that were not committed. Script tabs stay, since
     * produceJavaScriptEditors adds none for a name already present.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) 
    {                                               
        updateTables();
        this.setVisible(false);
    }                                              

    /**
     * Clears the old confirmation, then runs every editor's scripts, gathering each failure as the
     * editor name followed by its message. Any failure shows one dialog listing all of them and
     * commits nothing; otherwise the tables and scripts are submitted. With three editors where
     * only the second throws, errors holds one block and no rule changes.
     */
    private void commitChangesButtonActionPerformed(java.awt.event.ActionEvent evt) 
    {                                               
        String errors = "";
        this.commitConfirmationLabel.setText("");
        for(PreferencesInterfaceJavaScriptEditor editor: javaScriptEditors)
        {
            try 
            {
                editor.evaluateScripts();
            } 
            catch (ScriptException ex) 
            {
                errors = errors + editor.getName() + ":\n" + ex.getMessage() + "\n";
            } 
            catch (NoSuchMethodException ex) 
            {
                errors = errors + editor.getName() + ":\n" + ex.getMessage() + "\n";
            }           
        }
        if(!errors.isEmpty())
            JOptionPane.showMessageDialog(null, "Errors found in JavaScript:\n" + errors);
        else
        {
            submitChangesToGraphicsRules();
            this.commitConfirmationLabel.setText("Changed Committed.");
        }

    }

    private void loadConfigurations()
    {
        boolean isValidWithoutErrors = false;
        try 
        {
            configurations = new File("preferencesInterface_configurations");
            if(configurations.exists())
                isValidWithoutErrors = true;
            if(isValidWithoutErrors)
            {
                Scanner in = new Scanner(configurations);
                String bufferLine = in.nextLine(); // throw away //Configuations Cache
                if(in.hasNextLine())
                {
                    bufferLine = in.nextLine();
                    if(bufferLine.contains("version="))
                    {
                        // Removing the prefix leaves just the number, so version=2 gives 2.
                        int versionFile = Integer.parseInt(bufferLine.replace("version=", ""));
                        if(versionFile == version)
                        {                     
                            double width = this.getWidth();
                            if(in.hasNextLine())
                               width = (Double.parseDouble((bufferLine = in.nextLine()).replace("width=", "")));                
                            double height = this.getSize().getHeight();
                            if(in.hasNextLine())
                               height = (Double.parseDouble((bufferLine = in.nextLine()).replace("height=", "")));
                            this.setSize((int)width, (int)height);    
                            // The preferred size is set as well, so a later pack keeps the stored
                            // size.
                            this.setPreferredSize(new Dimension((int)width, (int)height));
                        }
                        else
                        {
                            // A file with another version is rewritten with the current version
                            // and size, so the reload finds a match and applies the current size.
                            saveConfigurations();
                            loadConfigurations();
                        }
                    }      
                }  
            }
            else if(!configurations.exists())
            {
                try 
                {     
                    // createNewFile leaves the file empty; saveConfigurations then writes the four
                    // lines.
                    configurations.createNewFile();
                    saveConfigurations();
                } 
                catch (IOException ex) 
                {
                    Logger.getLogger(Simulation.class.getName()).log(Level.SEVERE, null, ex);
                }                   
            }                
        } catch (FileNotFoundException ex) {
        }  
    }
    
    /**
     * Overwrites the size file with the header, version, width and height, one per line. The width
     * is written as a double, such as 734.0, and the height as an int, such as 337;
     * loadConfigurations parses both as doubles.
     */
    public void saveConfigurations()
    {          
        try 
        {     
            BufferedWriter outputFile = new BufferedWriter(new FileWriter("preferencesInterface_configurations"));
            outputFile.write("//Configuations Cache\n");
            outputFile.write("version=" + version + "\n");
            outputFile.write("width=" + this.getSize().getWidth() + "\n");            
            outputFile.write("height=" + this.getHeight() + "\n");
            outputFile.close();  
        } 
        catch (IOException ex) 
        {
            Logger.getLogger(Simulation.class.getName()).log(Level.SEVERE, null, ex);
        } 
    }
    
    /**
     * Copies every agent rule into a row of agentTableData in the column order of the COLUMN
     * constants, then wraps the data in a new model and a new table. The array is sized only on
     * the first call, so later calls refill that many rows. Each call replaces the row arrays
     * while the outer array stays shared with earlier models.
     */
    private void produceAgentTable()
    {
        if(graphicsRules != null)
        {
            if(this.agentTableData == null)
                this.agentTableData = new Object[graphicsRules.getAgentRules().size()][COLUMNCOUNT];
            for(int counter = 0; counter < this.agentTableData.length; counter++)
            {
                this.agentTableData[counter] = new Object[]{
                    graphicsRules.getAgentRules().get(counter).getName(), 
                    graphicsRules.getAgentRules().get(counter).getIdentifier(), 
                    graphicsRules.getAgentRules().get(counter).getClassName(), 
                    graphicsRules.getAgentRules().get(counter).getBaseColor(),
                    graphicsRules.getAgentRules().get(counter).getShowPath(),
                    graphicsRules.getAgentRules().get(counter).getShowDirection(),                        
                    graphicsRules.getAgentRules().get(counter).getDisplaySize(),
                    Shape.getShape(graphicsRules.getAgentRules().get(counter).getShape()),
                    graphicsRules.getAgentRules().get(counter).isHideWhenDead()};
            }
            this.agentTableModel = new ColorTableModel(this.agentTableData, this.agentTableColumnNames);
            // This table is configured like the displayed one, and initComponents replaces it when
            // it runs afterwards.
            this.agentTable = new JTable(agentTableModel);
            agentTable.setDefaultRenderer(Color.class, new ColorRenderer(true));         
            agentTable.setDefaultEditor(Color.class, new ColorEditor());
            JComboBox tableJComboBox = new JComboBox();
            JComboBox shapeComboBox = new JComboBox(Shape.values());
            agentTable.getColumnModel().getColumn(COLUMN_DISPLAYSHAPE).setCellEditor(new DefaultCellEditor(shapeComboBox));
        }
    }
    
    /**
     * Rebuilds both tables from the rules and adds script tabs for agent names not seen before. It
     * does nothing while graphicsRules is null.
     */
    public void updateTables()
    {
        produceAgentTable();
        produceEnvironmentTable();
        produceJavaScriptEditors();
    }
    
    /**
     * Rebuilds javaScripts on each call and constructs an editor for every agent rule. An editor
     * joins the pane and the list only when the pane exists and no existing editor's getName()
     * equals the rule's name. Repeated calls therefore keep the existing tabs, and an agent whose
     * name matches an earlier one gets no tab of its own.
     */
    private void produceJavaScriptEditors()
    {
        if(graphicsRules != null)
        {
            this.javaScripts = new String[graphicsRules.getAgentRules().size()][3];
            for(int counter = 0; counter < graphicsRules.getAgentRules().size(); counter++)
            {
                AgentPreference currentPreference = graphicsRules.getAgentRules().get(counter);
                javaScripts[counter][PreferencesInterfaceJavaScriptEditor.FIELD_NAME] = currentPreference.getName();
                PreferencesInterfaceJavaScriptEditor currentEditor = new PreferencesInterfaceJavaScriptEditor(this, currentPreference);
                if(agentJavaScriptTabbedPane!=null)
                {
                    boolean add = true;
                    for(PreferencesInterfaceJavaScriptEditor pre: javaScriptEditors)
                    {
                        if(pre.getName().equals(currentPreference.getName()))
                            add = false;
                    }
                    if(add)
                    {
                        agentJavaScriptTabbedPane.addTab(currentPreference.getName(), currentEditor);
                        javaScriptEditors.add(currentEditor);
                    }
                }
            }
        }
    }
    
    private void produceEnvironmentTable()
    { 
        if(graphicsRules != null)
        {
            // The array is allocated once. Its row is then replaced by a four-element array, so
            // the model sees exactly four columns.
            if(environmentTableData == null)
                environmentTableData = new Object[1][8];
            environmentTableData[0] = new Object[]{
                    graphicsRules.getEnvironmentRule().getName(), 
                    graphicsRules.getEnvironmentRule().getIdentifier(), 
                    graphicsRules.getEnvironmentRule().getFileName(), 
                    graphicsRules.getEnvironmentRule().getBaseColor()};
            this.environmentTableModel = new ColorTableModel(environmentTableData, environmentTableColumnNames);
            this.environmentTable = new JTable(environmentTableModel);
            environmentTable.setDefaultRenderer(Color.class, new ColorRenderer(true));         
            environmentTable.setDefaultEditor(Color.class, new ColorEditor());
            // updateUI reapplies the look and feel to the new table.
            this.environmentTable.updateUI();
        }      
    }
    
    /**
     * Clears the panel and fills it with the environment colour, then draws the selected agent
     * centred, in its colour and size. With a 200 by 155 panel and size 20, the corner lands at
     * 100-10 = 90 and 77-10 = 67. Only circle and square are drawn; polygon leaves just the
     * background. size is -1 when nothing is selected, and then no shape is drawn.
     */
    public void displaySelectedAgent(java.awt.Graphics g)
    {
        int size = getSelectedAgentSize();
        g.clearRect(0, 0, agentPreviewPanel.getWidth(), agentPreviewPanel.getHeight());
        // The background is the environment base colour, column 3 of its single row. The editor
        // opened without rules has no row and keeps the cleared background.
        if(environmentTable.getRowCount() > 0)
        {
            g.setColor((Color)environmentTable.getValueAt(0, COLUMN_BASECOLOR));
            g.fillRect(0, 0, agentPreviewPanel.getWidth(), agentPreviewPanel.getHeight());
        }
        if(this.selectedAgentRow != -1)
        {
            g.setColor(this.getSelectedAgentColor());
        
            if(getSelectedAgentShape() == Shape.circle)
                g.fillOval((agentPreviewPanel.getWidth()/2) - (size/2), (agentPreviewPanel.getHeight()/2) - (size/2), size, size);
            else if(getSelectedAgentShape() == Shape.square)
                g.fillRect((agentPreviewPanel.getWidth()/2) - (size/2), (agentPreviewPanel.getHeight()/2) - (size/2), size, size);
        }
    }
    
    /**
     * Black is returned when no row is selected; displaySelectedAgent calls this only when a row
     * is selected.
     */
    private Color getSelectedAgentColor()
    {
        if(this.selectedAgentRow!= -1)
            return ((Color)this.agentTable.getValueAt(this.selectedAgentRow, COLUMN_BASECOLOR));
        else
            return Color.black;
    }
    
    private Shape getSelectedAgentShape()
    {
        if(this.selectedAgentRow!= -1)
            return ((Shape)this.agentTable.getValueAt(this.selectedAgentRow, COLUMN_DISPLAYSHAPE));
        else
            return null;
    }
    
    /**
     * -1 marks that no row is selected.
     */
    private int getSelectedAgentSize()
    {
        if(this.selectedAgentRow!= -1)
            return ((Integer)this.agentTable.getValueAt(this.selectedAgentRow, COLUMN_DISPLAYSIZE));
        else
            return -1;
    }
 

    /**
     * Runs the editor without rules. graphicsRules stays null, so the tables are empty and no
     * script tabs are built.
     */
    public static void main(String args[]) 
    {
        // Builds and shows the frame on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() 
            {
                new PreferencesInterface().setVisible(true);
            }
        });
    }

    /**
     * Any cell update on a listened model redraws the preview and clears the confirmation, so
     * "Changed Committed." never outlives a later edit.
     */
    @Override
    public void tableChanged(TableModelEvent e) 
    {
        this.agentPreviewPanel.repaint();  
        this.commitConfirmationLabel.setText("");
    }   

    public Preferences getRules() 
    {
        return graphicsRules;
    }

    /**
     * The tables pick up new rules only at the next updateTables; the rules constructor calls this
     * before updateTables.
     */
    public void setRules(Preferences rules) 
    {
        this.graphicsRules = rules;
    }

    public SimulationFrame getSimulationFrame() 
    {
        return simulationFrame;
    }

    /**
     * submitChangesToGraphicsRules needs this frame, because it repaints the frame's simulation
     * panel.
     */
    public void setSimulationFrame(SimulationFrame simulationFrame) 
    {
        this.simulationFrame = simulationFrame;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public String[][] getJavaScripts() 
    {
        return javaScripts;
    }

    public void setJavaScripts(String[][] javaScripts) 
    {
        this.javaScripts = javaScripts;
    }         
    
    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        
    }

    /**
     * Saves the current size when a windowClosed event reaches this listener. The other window
     * events are ignored.
     */
    @Override
    public void windowClosed(WindowEvent e)
    {
        saveConfigurations();
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Created in initComponents. produceAgentTable and produceEnvironmentTable also assign
     * agentTable and environmentTable to new tables of their own.
     */
    private javax.swing.JTabbedPane agentJavaScriptTabbedPane;
    private javax.swing.JPanel agentPreviewPanel;
    private javax.swing.JTable agentTable;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton commitChangesButton;
    private javax.swing.JLabel commitConfirmationLabel;
    private javax.swing.JTable environmentTable;
    private javax.swing.JColorChooser jColorChooser1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JTabbedPane jTabbedPane1;
    
}

/*
 * Builds a Swing panel for putting together a parameter set and sending it to a submission
 * address. The panel has three stacked sections: a description area for the package name and
 * destination, a data-source list of potential fields, and a content table whose cells are edited
 * in a side editor pane. Most actions are passed to the SubmissionHandler given to the
 * constructor, which holds the table data, the recent addresses and the submission steps. The
 * panel itself keeps the Save and Submit buttons enabled or disabled in step with the two text
 * fields. Clicking a table cell records its row and column, and the editor's listeners then write
 * text back into that cell.
 */
package com.grid.simulations.shared.gridsubmissionui;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 *
 * Main JPanel containing panels that encompass contentTable and datasource views as well as
 * the Edit view. 
 */
public class SubmissionInterface extends javax.swing.JPanel {

    /**
     * Receives the calls made by the event methods below; it is null when the no-argument
     * constructor is used.
     */
    SubmissionHandler submissionHandler;
    //save model containing possible fields
    DefaultListModel ParameterSpacePotentialModel = new DefaultListModel();
    //Recent IP adresses 
    DefaultListModel recentIPsModel = new DefaultListModel();
    /**
     * A one-element array of Boolean flags that starts at true; TOGGLE_DATA_SOURCE below is 0, the
     * only valid index into it.
     */
    Boolean [] collapseToggle = {true};
    public static final int TOGGLE_DATA_SOURCE = 0;
    
    //Icons showing connection status
    ImageIcon onlineIcon;
    /**
     * Both icons come from createImageIcon and are null if the image resource is not found.
     * onlineStatusButton loads its starting offline image separately, by absolute resource path,
     * in initComponents.
     */
    ImageIcon offlineIcon;
    
    //tracks online status changes
    boolean onlineStatus = false;
    /**
     * Row and column of the table cell last chosen with the mouse, or -1 when there is none. The
     * three editor listeners that write into the table act only when both are set. Moving through
     * the table with the keyboard does not update them.
     */
    int selectedColumn = -1;
    /**
     * Set together with selectedColumn in ParameterSpaceTableMouseClicked, which puts both back to
     * -1 when the table has no selection.
     */
    int selectedRow = -1;
    /**
     * False while the description panel is at full size; descriptionPanelMouseClicked flips it on
     * each double-click.
     */
    boolean collapse = false;

    /**
     * Creates new form SubmissionInterface
     */
    public SubmissionInterface(SubmissionHandler submissionHandler) {
        // Kept for the event methods, nearly all of which forward their work to it.
        this.submissionHandler = submissionHandler;
        //set what type of online/offline icons to load
        onlineIcon = createImageIcon("OnlineStatus.png","online");
        offlineIcon = createImageIcon("OfflineStatus.png","offline");
        
        
        
        // Must run before the next two lines, because fieldEditorPane is created inside
        // initComponents.
        initComponents();
        // Sets the editor's content type again after the form is built; the starting table row
        // holds a JavaScript function in its Value cell.
        fieldEditorPane.setContentType("text/javascript");
        // The client property is only stored on the pane, and any effect depends on the editor kit
        // installed for this content type reading it. The value is a regular expression with
        // escaped dots.
        fieldEditorPane.putClientProperty( "HighlightsLayerIncludes", "^org\\.netbeans\\.modules\\.editor\\.lib2\\.highlighting\\.SyntaxHighlighting$" );
    }
    
    /**
     * Used when no handler is available; compared with the other constructor, it skips the extra
     * content-type call and the client property, and it resets the generic chooser's directory.
     */
    public SubmissionInterface() {
        initComponents();
        // new File(".") has no parent part, so getParentFile returns null. JFileChooser treats a
        // null directory as the user's default directory, which replaces the fixed path
        // initComponents gave this chooser.
        GenericFileChooser.setCurrentDirectory(new File(".").getParentFile());

    }
    
    /**
     * Loads an image resource through the class loader; a path with no leading slash, such as
     * "OnlineStatus.png", resolves inside this class's package. The image is wrapped with the
     * given description.
     */
    protected ImageIcon createImageIcon(String path,
                                           String description) {
        java.net.URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            // A missing resource is reported on standard error and null is returned, so callers
            // get no exception and must handle null themselves.
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every component, connects each listener to its private event method, and places
        // three titled panels in a vertical GroupLayout. The handler field is read further down,
        // so it must already be assigned.
        SubmissionFileChooser = new javax.swing.JFileChooser();
        ClassFileChooser = new javax.swing.JFileChooser();
        jPopupMenu1 = new javax.swing.JPopupMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        GenerateFieldListButton = new javax.swing.JButton();
        GenerateFieldsTextField = new javax.swing.JTextField();
        ChooseClassButton = new javax.swing.JButton();
        GenericFileChooser = new javax.swing.JFileChooser();
        contentPanel = new javax.swing.JPanel();
        jScrollPane13 = new javax.swing.JScrollPane();
        ParameterSpaceTable = new javax.swing.JTable();
        jButton1 = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        fieldEditorPane = new javax.swing.JEditorPane();
        jLabel3 = new javax.swing.JLabel();
        fieldEditorLabelRow = new javax.swing.JLabel();
        fieldEditorLabelColumn = new javax.swing.JLabel();
        descriptionPanel = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        SubmitAdressTextField = new javax.swing.JTextField();
        SubmitParametersButton = new javax.swing.JButton();
        SubmitNameText = new javax.swing.JTextField();
        jLabel14 = new javax.swing.JLabel();
        SubmitSaveAsPresetButton = new javax.swing.JToggleButton();
        jButton5 = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jScrollPane1 = new javax.swing.JScrollPane();
        recentIPsList = new javax.swing.JList<String>();
        jLabel13 = new javax.swing.JLabel();
        onlineStatusButton = new javax.swing.JButton();
        dataSourcePanel = new javax.swing.JPanel();
        jScrollPane15 = new javax.swing.JScrollPane();
        ParameterSpacePotentialList = new javax.swing.JList<String>();
        jLabel2 = new javax.swing.JLabel();

        // The starting directories of the three choosers are fixed absolute paths. If a path does
        // not exist on the running machine, JFileChooser moves up to the nearest existing parent,
        // or falls back to its default directory.
        SubmissionFileChooser.setCurrentDirectory(new java.io.File("/Users/user/NetBeansProjects/Simulator"));

        ClassFileChooser.setCurrentDirectory(new java.io.File("/Users/user/NetBeansProjects/GridSubmissionUI/src/gridsubmissionui"));

        jMenuItem1.setText("Remove");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem1);

        jLabel1.setText("Class Name(s):");

        GenerateFieldListButton.setText("Generate Field List");
        GenerateFieldListButton.setEnabled(false);
        GenerateFieldListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GenerateFieldListButtonActionPerformed(evt);
            }
        });

        GenerateFieldsTextField.setToolTipText("Type in the classpath and click generate to grab its potential fields.");
        GenerateFieldsTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GenerateFieldsTextFieldActionPerformed(evt);
            }
        });

        ChooseClassButton.setText("Add From File...");
        ChooseClassButton.setToolTipText("Browse file to add its potential fields.");
        ChooseClassButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ChooseClassButtonActionPerformed(evt);
            }
        });

        // The class-name panel stacks a label, a text field 73 pixels high and two buttons; each
        // of the last three prefers 350 pixels of width and can grow.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel1)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, GenerateFieldsTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, GenerateFieldListButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                    .add(ChooseClassButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .add(4, 4, 4)
                .add(GenerateFieldsTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 73, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(GenerateFieldListButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(ChooseClassButton)
                .addContainerGap())
        );

        // The no-argument constructor replaces this path right after initComponents returns.
        GenericFileChooser.setCurrentDirectory(new java.io.File("/Users/user/nnsim"));

        contentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Content"));

        // Seeds the table with one row: a Termination-Function entry with the types CONSTANT and
        // NOMINAL. Its Value cell holds a JavaScript isComplete function that returns true as soon
        // as any agent's mated flag is true, and false otherwise. The four middle cells start as
        // null.
        ParameterSpaceTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"Termination-Function", "CONSTANT", "NOMINAL", null, null, null, null, "function isComplete(AgentStates) {    var agents = AgentStates.toArray();   for (x in agents) {     if (agents[x].mated == true) {       return true;     }   }   return false;}"}
            },
            new String [] {
                "Name", "Parameter Type", "Data Type", "Client Batch", "Range Min", "Range Max", "Step", "Value"
            }
        ) {
            // Column classes by index: 0 to 2 String, 3 Boolean, 4 to 6 Double, 7 String. JTable
            // uses them to choose renderers and editors, and fieldEditorPaneKeyReleased uses them
            // to convert typed text.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Boolean.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.String.class
            };


            // Reads the fixed array, so it must keep one entry per column name, eight in all; an
            // index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        ParameterSpaceTable.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        ParameterSpaceTable.setMinimumSize(new java.awt.Dimension(320, 600));
        // Of the three mouse callbacks, only the click handler does any work; the press and
        // release handlers are empty.
        ParameterSpaceTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                ParameterSpaceTableMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                ParameterSpaceTableMouseReleased(evt);
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                ParameterSpaceTableMouseClicked(evt);
            }
        });
        ParameterSpaceTable.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                ParameterSpaceTablePropertyChange(evt);
            }
        });
        ParameterSpaceTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                ParameterSpaceTableKeyTyped(evt);
            }
        });
        jScrollPane13.setViewportView(ParameterSpaceTable);

        // The Remove button under the selection labels; jButton1ActionPerformed removes the
        // selected row through the handler.
        jButton1.setText("Remove");
        jButton1.setToolTipText("Remove selected field from content.");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Set here as well, so the no-argument form also gets the JavaScript content type.
        fieldEditorPane.setContentType("text/javascript");
        // The scroll pane around the editor prefers 674 by 104 pixels in the layout below and can
        // grow, so this small preferred size does not limit the visible area.
        fieldEditorPane.setPreferredSize(new java.awt.Dimension(50, 16));
        // Three listeners copy the editor text into the selected cell. Input-method and property
        // changes store the raw string, while key release converts the text by column class first.
        fieldEditorPane.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                fieldEditorPaneInputMethodTextChanged(evt);
            }
        });
        fieldEditorPane.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                fieldEditorPanePropertyChange(evt);
            }
        });
        fieldEditorPane.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                fieldEditorPaneKeyReleased(evt);
            }
        });
        fieldEditorPane.addVetoableChangeListener(new java.beans.VetoableChangeListener() {
            public void vetoableChange(java.beans.PropertyChangeEvent evt)throws java.beans.PropertyVetoException {
                fieldEditorPaneVetoableChange(evt);
            }
        });
        jScrollPane2.setViewportView(fieldEditorPane);

        jLabel3.setFont(new java.awt.Font("Lucida Grande", 0, 14));
        jLabel3.setText("Selected:");

        // Both selection labels show this placeholder until a cell is clicked, and again whenever
        // a click leaves no selection.
        fieldEditorLabelRow.setText("None selected.");

        fieldEditorLabelColumn.setText("None selected.");

        org.jdesktop.layout.GroupLayout contentPanelLayout = new org.jdesktop.layout.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontally, the table spans the full width; below it, the labels and the Remove button
        // form a column 129 pixels wide beside the editor.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane13, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 813, Short.MAX_VALUE)
            .add(contentPanelLayout.createSequentialGroup()
                .add(contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(fieldEditorLabelRow, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
                    .add(jLabel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
                    .add(fieldEditorLabelColumn, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
                    .add(jButton1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 674, Short.MAX_VALUE))
        );
        // Vertically, the table is fixed at 168 pixels. The flexible gap above the Remove button
        // pushes it to the bottom of the label column.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, contentPanelLayout.createSequentialGroup()
                .add(jScrollPane13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 168, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(contentPanelLayout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(fieldEditorLabelRow)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(fieldEditorLabelColumn)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 10, Short.MAX_VALUE)
                        .add(jButton1))
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)))
        );

        descriptionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Description"));
        // Preferred size 826 by 209. The outer layout still fixes this panel at 150 pixels high,
        // and descriptionPanelMouseClicked reads this preferred width and height when it toggles.
        descriptionPanel.setPreferredSize(new java.awt.Dimension(826, 209));
        // Double-clicks on the panel's own area toggle its height; child components that handle
        // mouse events themselves keep those clicks.
        descriptionPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                descriptionPanelMouseClicked(evt);
            }
        });

        jLabel12.setFont(new java.awt.Font("Lucida Grande", 0, 14));
        jLabel12.setText("Submit Destination:");

        // Read from the handler here, which is why the constructor assigns the handler before
        // calling initComponents; the constructor without a handler leaves both fields empty.
        SubmitAdressTextField.setText(submissionHandler == null ? "" : submissionHandler.getSubmissionIP());
        SubmitAdressTextField.setToolTipText("The IP adress that the submit file will be sent to");
        // Only the key-release handler acts on this field; its action and input-method handlers
        // are empty.
        SubmitAdressTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SubmitAdressTextFieldActionPerformed(evt);
            }
        });
        SubmitAdressTextField.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                SubmitAdressTextFieldInputMethodTextChanged(evt);
            }
        });
        SubmitAdressTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                SubmitAdressTextFieldKeyReleased(evt);
            }
        });

        SubmitParametersButton.setText("Submit");
        // Starts disabled even when both fields are prefilled. Within this class, only the
        // key-release handlers of the name and address fields enable it.
        SubmitParametersButton.setEnabled(false);
        // Not focusable, so clicking it leaves keyboard focus in whichever text field had it.
        SubmitParametersButton.setFocusable(false);
        SubmitParametersButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SubmitParametersButtonActionPerformed(evt);
            }
        });

        SubmitNameText.setText(submissionHandler == null ? "" : submissionHandler.getParameterSpacePresetsFileName());
        SubmitNameText.setToolTipText("The name of the submission package.");
        SubmitNameText.setDoubleBuffered(true);
        SubmitNameText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SubmitNameTextActionPerformed(evt);
            }
        });
        SubmitNameText.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                SubmitNameTextInputMethodTextChanged(evt);
            }
        });
        // keyReleased updates the buttons and the handler's preset name; keyTyped is empty.
        SubmitNameText.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                SubmitNameTextKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                SubmitNameTextKeyTyped(evt);
            }
        });

        jLabel14.setFont(new java.awt.Font("Lucida Grande", 0, 14));
        jLabel14.setText("Name:");

        // A toggle button, so each click also selects it. Its action handler clears the selection
        // after saving, so it works like a push button.
        SubmitSaveAsPresetButton.setText("Save as Preset");
        SubmitSaveAsPresetButton.setEnabled(false);
        SubmitSaveAsPresetButton.setFocusable(false);
        SubmitSaveAsPresetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SubmitSaveAsPresetButtonActionPerformed(evt);
            }
        });

        // Load Preset opens the submission file chooser; see jButton5ActionPerformed.
        jButton5.setText("Load Preset");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);

        // Shows the model held in recentIPsModel when this line runs; a later setRecentIPsModel
        // call does not change what the list shows.
        recentIPsList.setModel(recentIPsModel);
        recentIPsList.setToolTipText("A list of recently used IP adresses");
        recentIPsList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                recentIPsListMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(recentIPsList);

        jLabel13.setFont(new java.awt.Font("Lucida Grande", 0, 14));
        jLabel13.setText("Recent IP Adresses:");

        // Loads the offline image by absolute resource path. If the image is missing, the null URL
        // makes the ImageIcon constructor throw NullPointerException, whereas createImageIcon
        // returns null.
        onlineStatusButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/grid/simulations/shared/gridsubmissionui/OfflineStatus.png"))); // NOI18N
        // The button starts in the offline state, matching onlineStatus, which is false at
        // construction.
        onlineStatusButton.setToolTipText("Server is offline.");
        onlineStatusButton.setBorderPainted(false);

        // Three columns divided by a vertical separator: the name field with the preset buttons,
        // the destination field with Submit and the status button, and the recent-address list.
        // The list prefers 204 pixels and is the part that takes extra width, because the first
        // column's group does not resize.
        org.jdesktop.layout.GroupLayout descriptionPanelLayout = new org.jdesktop.layout.GroupLayout(descriptionPanel);
        descriptionPanel.setLayout(descriptionPanelLayout);
        descriptionPanelLayout.setHorizontalGroup(
            descriptionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(descriptionPanelLayout.createSequentialGroup()
                .add(descriptionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jLabel14)
                    .add(SubmitSaveAsPresetButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(SubmitNameText, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
                    .add(jButton5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(descriptionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(descriptionPanelLayout.createSequentialGroup()
                        .add(SubmitParametersButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(onlineStatusButton))
                    .add(jLabel12)
                    .add(SubmitAdressTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 235, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(descriptionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE)
                    .add(jLabel13))
                .addContainerGap())
        );
        // The separator spans the height of the name column. The recent list shares the lower area
        // with the address field and buttons, with a preferred height of 91.
        descriptionPanelLayout.setVerticalGroup(
            descriptionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(descriptionPanelLayout.createSequentialGroup()
                .add(descriptionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(descriptionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jSeparator1)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, descriptionPanelLayout.createSequentialGroup()
                            .add(jLabel14)
                            .add(6, 6, 6)
                            .add(SubmitNameText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(SubmitSaveAsPresetButton)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jButton5)))
                    .add(descriptionPanelLayout.createSequentialGroup()
                        .add(descriptionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jLabel12)
                            .add(jLabel13))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(descriptionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(descriptionPanelLayout.createSequentialGroup()
                                .add(SubmitAdressTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(descriptionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                    .add(SubmitParametersButton)
                                    .add(onlineStatusButton)))
                            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE))))
                .addContainerGap())
        );

        dataSourcePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Data Source"));
        dataSourcePanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dataSourcePanelMouseClicked(evt);
            }
        });

        // Like recentIPsList, this list is bound to the model present when initComponents runs.
        ParameterSpacePotentialList.setModel(ParameterSpacePotentialModel);
        ParameterSpacePotentialList.setToolTipText("Double click to add selected field to content table.");
        ParameterSpacePotentialList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                ParameterSpacePotentialListMouseClicked(evt);
            }
        });
        ParameterSpacePotentialList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                ParameterSpacePotentialListValueChanged(evt);
            }
        });
        jScrollPane15.setViewportView(ParameterSpacePotentialList);

        jLabel2.setText("Potential Fields: (Double Click to add to Content)");

        org.jdesktop.layout.GroupLayout dataSourcePanelLayout = new org.jdesktop.layout.GroupLayout(dataSourcePanel);
        dataSourcePanel.setLayout(dataSourcePanelLayout);
        dataSourcePanelLayout.setHorizontalGroup(
            dataSourcePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(dataSourcePanelLayout.createSequentialGroup()
                .add(dataSourcePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel2)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, dataSourcePanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPane15, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 773, Short.MAX_VALUE)))
                .addContainerGap())
        );
        dataSourcePanelLayout.setVerticalGroup(
            dataSourcePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(dataSourcePanelLayout.createSequentialGroup()
                .add(jLabel2)
                .add(4, 4, 4)
                .add(jScrollPane15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Stacks the description, data source and content panels. Description is fixed at 150 high
        // and content at its preferred height, so the data source panel takes any height left
        // over.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // All three panels stretch to the full width; the description panel prefers 825 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(descriptionPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 825, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, dataSourcePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(descriptionPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dataSourcePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(contentPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The action, input-method and key-typed handlers for the name field are empty;
     * SubmitNameTextKeyReleased does the work.
     */
    private void SubmitNameTextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SubmitNameTextActionPerformed
    }//GEN-LAST:event_SubmitNameTextActionPerformed

    private void SubmitNameTextInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {//GEN-FIRST:event_SubmitNameTextInputMethodTextChanged
    }//GEN-LAST:event_SubmitNameTextInputMethodTextChanged

    private void SubmitNameTextKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_SubmitNameTextKeyTyped

    }//GEN-LAST:event_SubmitNameTextKeyTyped

    /**
     * Runs after every key release in the name field, so the button states follow each edit,
     * including deletions that empty the field.
     */
    private void SubmitNameTextKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_SubmitNameTextKeyReleased
        // A non-empty name enables Save as Preset and passes the name to the handler. An emptied
        // field disables the button but leaves the handler with the last non-empty name.
        if (!SubmitNameText.getText().isEmpty()) {
            SubmitSaveAsPresetButton.setEnabled(true);
            submissionHandler.setParameterSpacePresetsName(SubmitNameText.getText());
        } else {
            SubmitSaveAsPresetButton.setEnabled(false);
        }

        // Submit needs both fields to be non-empty. For example, with the name "run1" and an empty
        // address, Save is enabled and Submit is disabled.
        if (!SubmitNameText.getText().isEmpty() && !SubmitAdressTextField.getText().isEmpty()) {
            SubmitParametersButton.setEnabled(true);
        } else {
            SubmitParametersButton.setEnabled(false);
        }
    }//GEN-LAST:event_SubmitNameTextKeyReleased

    /**
     * Saves through the handler, then clears the selected state that the click set on the toggle.
     */
    private void SubmitSaveAsPresetButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SubmitSaveAsPresetButtonActionPerformed
        submissionHandler.saveFile();
        SubmitSaveAsPresetButton.setSelected(false);
    }//GEN-LAST:event_SubmitSaveAsPresetButtonActionPerformed

    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        // The returned option and the selected file are not used here; the chooser stays reachable
        // through getSubmissionFileChooser.
        SubmissionFileChooser.showOpenDialog(this);

    }//GEN-LAST:event_jButton5ActionPerformed

    private void SubmitAdressTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SubmitAdressTextFieldActionPerformed
    }//GEN-LAST:event_SubmitAdressTextFieldActionPerformed

    private void SubmitAdressTextFieldInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {//GEN-FIRST:event_SubmitAdressTextFieldInputMethodTextChanged
    }//GEN-LAST:event_SubmitAdressTextFieldInputMethodTextChanged

    private void SubmitAdressTextFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_SubmitAdressTextFieldKeyReleased
        // enables/disables submit button based on required fields
        if (!SubmitNameText.getText().isEmpty() && !SubmitAdressTextField.getText().isEmpty()) {
            SubmitParametersButton.setEnabled(true);
        } else {
            SubmitParametersButton.setEnabled(false);
        }

        // Called on every key release, so the handler's address follows the field even when it is
        // empty or Submit stays disabled.
        submissionHandler.setSubmissionIP(SubmitAdressTextField.getText());
        // Enter puts the address at the front of the recent list only if it is not already there,
        // then saves the list and rebuilds its display. Entering an address that is already
        // present leaves the list unchanged. An empty field also passes this check while no empty
        // entry exists.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && !submissionHandler.getRecentIPs().contains(SubmitAdressTextField.getText())) {
            submissionHandler.getRecentIPs().add(0, SubmitAdressTextField.getText());
            submissionHandler.saveRecentIPs();
            submissionHandler.produceRecentIPList();
        }

    }//GEN-LAST:event_SubmitAdressTextFieldKeyReleased

    private void SubmitParametersButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SubmitParametersButtonActionPerformed
        // produces the submission files and sends them to the server
        submissionHandler.updateDataTables();
        // The file name is taken from the field right before the files are produced, and again
        // before submitting; submitToServer then reads the name back from the handler.
        submissionHandler.setParameterSpacePresetsFileName(SubmitNameText.getText());
        submissionHandler.produceSubmissionFiles();
        submissionHandler.setParameterSpacePresetsFileName(SubmitNameText.getText());
        // Here a new address is appended at the end of the recent list, whereas Enter in the
        // address field inserts it at the front. The list display is not rebuilt here.
        if (!submissionHandler.getRecentIPs().contains(SubmitAdressTextField.getText())) {
            submissionHandler.getRecentIPs().add(SubmitAdressTextField.getText());
            submissionHandler.saveRecentIPs();
        }
        // The address comes from the handler, not from the field text. Within this class, only the
        // address field's key-release handler sets it.
        submissionHandler.submitToServer(submissionHandler.getParameterSpacePresetsFileName(), submissionHandler.getSubmissionIP());

    }//GEN-LAST:event_SubmitParametersButtonActionPerformed

    private void ParameterSpacePotentialListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ParameterSpacePotentialListMouseClicked
        // moves the item if it was double clicked
        if (evt.getClickCount() == 2) {
            // getSelectedIndex returns -1 when nothing is selected, and that value is passed on
            // unchanged.
            submissionHandler.moveListItemToTable(ParameterSpacePotentialList.getSelectedIndex());
        }
    }//GEN-LAST:event_ParameterSpacePotentialListMouseClicked

    private void ParameterSpacePotentialListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_ParameterSpacePotentialListValueChanged
    }//GEN-LAST:event_ParameterSpacePotentialListValueChanged

    private void GenerateFieldsTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_GenerateFieldsTextFieldActionPerformed
        //does nothing 
    }//GEN-LAST:event_GenerateFieldsTextFieldActionPerformed

    private void GenerateFieldListButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_GenerateFieldListButtonActionPerformed
        //does nothing
    }//GEN-LAST:event_GenerateFieldListButtonActionPerformed

    /**
     * Only opens the class chooser; the returned option and selected file are not read here.
     */
    private void ChooseClassButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ChooseClassButtonActionPerformed
        //opens a chooser for a java class file
        ClassFileChooser.showOpenDialog(this);
    }//GEN-LAST:event_ChooseClassButtonActionPerformed

    private void ParameterSpaceTableMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ParameterSpaceTableMouseReleased
        //does nothing
    }//GEN-LAST:event_ParameterSpaceTableMouseReleased

    private void ParameterSpaceTablePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_ParameterSpaceTablePropertyChange
        //does nothing
    }//GEN-LAST:event_ParameterSpaceTablePropertyChange

    private void ParameterSpaceTableMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ParameterSpaceTableMousePressed
        //does nothing
    }//GEN-LAST:event_ParameterSpaceTableMousePressed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // remove button on content pane
        submissionHandler.getTableData().remove(getParameterSpaceTable().getSelectedRow());
        // Lowers the handler's count of used fields by one for the removed row, then rebuilds the
        // tables and the recording structure from the shortened data. getSelectedRow is -1 when no
        // row is selected, and that value is passed to remove unchanged.
        submissionHandler.parameterSpaceUsedDataSize--;
        submissionHandler.updateDataTables();
        submissionHandler.updateRecordingStructure();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        //similar to button1 on content panel
        submissionHandler.getTableData().remove(getParameterSpaceTable().getSelectedRow());
        submissionHandler.updateDataTables();
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    private void dataSourcePanelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dataSourcePanelMouseClicked
    }//GEN-LAST:event_dataSourcePanelMouseClicked

    private void recentIPsListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_recentIPsListMouseClicked
        // a double click copies the chosen address into the submit field
        if (evt.getClickCount() == 2) {
            // Setting the text in code fires no key events, so the key-release handlers that
            // update the button states do not run.
            SubmitAdressTextField.setText(recentIPsList.getModel().getElementAt(recentIPsList.getSelectedIndex()).toString());
        }
        
        // Runs on every click, single or double, so the list is rebuilt and the online status is
        // checked for whatever address the field holds, even when the double-click branch did not
        // run.
        submissionHandler.produceRecentIPList();
        submissionHandler.updateOnlineStatus(SubmitAdressTextField.getText());
    }//GEN-LAST:event_recentIPsListMouseClicked

    private void ParameterSpaceTableKeyTyped(java.awt.event.KeyEvent evt)//GEN-FIRST:event_ParameterSpaceTableKeyTyped
    {//GEN-HEADEREND:event_ParameterSpaceTableKeyTyped
        //does nothing
    }//GEN-LAST:event_ParameterSpaceTableKeyTyped

    private void ParameterSpaceTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ParameterSpaceTableMouseClicked
        // handles clicks on the content table
        // the selected row
        selectedRow = ParameterSpaceTable.getSelectedRow();
        // the selected column
        selectedColumn = ParameterSpaceTable.getSelectedColumn();
        
        // A click that leaves a cell selected sets both indices. The labels show that row's Name
        // cell and the column header; for example, clicking the Value cell of the starting row
        // shows Termination-Function, Value and the isComplete script.
        if (selectedRow != -1 && selectedColumn != -1) {
            fieldEditorLabelRow.setText(ParameterSpaceTable.getValueAt(selectedRow, 0).toString());
            fieldEditorLabelColumn.setText(ParameterSpaceTable.getColumnName(selectedColumn));
            // shows the value in the cell
            if (ParameterSpaceTable.getValueAt(selectedRow, selectedColumn) != null) {
                // A null cell, such as Range Min in the starting row, shows as empty text and not
                // as the word null.
                fieldEditorPane.setText(ParameterSpaceTable.getValueAt(selectedRow, selectedColumn).toString());
            } else {
                fieldEditorPane.setText("");
            }
        } else {
            // At least one index is -1 here, which also keeps the editor listeners from writing
            // into the table.
            fieldEditorLabelRow.setText("None selected.");
            fieldEditorLabelColumn.setText("None selected.");
            fieldEditorPane.setText("");
        }
    }//GEN-LAST:event_ParameterSpaceTableMouseClicked

    private void fieldEditorPanePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_fieldEditorPanePropertyChange
        // write the editor text into the selected cell
        if (selectedColumn != -1 && selectedRow != -1) {
            // Stores the text as a String, without the conversion by column class that
            // fieldEditorPaneKeyReleased applies.
            ParameterSpaceTable.setValueAt(fieldEditorPane.getText(), selectedRow, selectedColumn);
        }
    }//GEN-LAST:event_fieldEditorPanePropertyChange

    private void fieldEditorPaneVetoableChange(java.beans.PropertyChangeEvent evt) throws java.beans.PropertyVetoException {//GEN-FIRST:event_fieldEditorPaneVetoableChange
        // does nothing
    }//GEN-LAST:event_fieldEditorPaneVetoableChange

    private void fieldEditorPaneInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {//GEN-FIRST:event_fieldEditorPaneInputMethodTextChanged
        // write the editor text into the selected cell
        if (selectedColumn != -1 && selectedRow != -1) {
            ParameterSpaceTable.setValueAt(fieldEditorPane.getText(), selectedRow, selectedColumn);
        }
    }//GEN-LAST:event_fieldEditorPaneInputMethodTextChanged

    private void fieldEditorPaneKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_fieldEditorPaneKeyReleased
        // write the editor text into the selected cell, converted to the column's type
        if (selectedColumn != -1 && selectedRow != -1) {
            // String 
            if(ParameterSpaceTable.getColumnClass(selectedColumn) == String.class)
            {
                // String columns, indices 0 to 2 and 7, take the text exactly as typed.
                ParameterSpaceTable.setValueAt(fieldEditorPane.getText(),selectedRow,selectedColumn);
            }
            else if (ParameterSpaceTable.getColumnClass(selectedColumn) == Integer.class)
            {
                // Whole-number columns follow the same parse-or-throw rule as Double below, so a
                // text such as "2.5" throws NumberFormatException.
                ParameterSpaceTable.setValueAt(Integer.parseInt(fieldEditorPane.getText()),selectedRow,selectedColumn);
            }
            else if (ParameterSpaceTable.getColumnClass(selectedColumn) == Double.class)
            {
                // Each key release parses the whole text again. Typing 2.5 stores 2.0 after "2",
                // 2.0 after "2." and 2.5 after "2.5". Text that does not parse, such as "" or "-",
                // throws NumberFormatException out of this listener, and the cell keeps its
                // previous value.
                ParameterSpaceTable.setValueAt(Double.parseDouble(fieldEditorPane.getText()),selectedRow,selectedColumn);
            }
            else if (ParameterSpaceTable.getColumnClass(selectedColumn) == Boolean.class)
            {
                // parseBoolean gives true only for "true" in any letter case: "TRUE" stores true,
                // while "yes" or "1" store false.
                ParameterSpaceTable.setValueAt(Boolean.parseBoolean(fieldEditorPane.getText()),selectedRow,selectedColumn);
            }
            else if (ParameterSpaceTable.getColumnClass(selectedColumn) == Long.class)
            {
                ParameterSpaceTable.setValueAt(Long.parseLong(fieldEditorPane.getText()),selectedRow,selectedColumn);
            }
            
        }
    }//GEN-LAST:event_fieldEditorPaneKeyReleased

    private void descriptionPanelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_descriptionPanelMouseClicked
        // a double click toggles the description panel between a height of 50 and its preferred size
        if(evt.getClickCount() == 2) {
            if (!collapse) {
                // Keeps the preferred width, 826 from the size set in initComponents, and shrinks
                // the height to 50; expanding restores 826 by 209.
                descriptionPanel.setSize(new Dimension((int) descriptionPanel.getPreferredSize().getWidth(), 50));
            }
            else {
                descriptionPanel.setSize(descriptionPanel.getPreferredSize());
            }
            // setSize changes the bounds directly. The enclosing GroupLayout, which fixes this
            // panel at 150 high, sets the bounds again on its next layout pass, and collapse keeps
            // the toggled value either way.
            collapse = !collapse;
        }
        
    }//GEN-LAST:event_descriptionPanelMouseClicked

    /**
     * The accessors below give out the form's components and models. Each setter replaces only the
     * field; the component already placed in the layout, or the model already attached to a list,
     * stays as it was.
     */
    public JFileChooser getSubmissionFileChooser() {
        return SubmissionFileChooser;
    }

    public void setSubmissionFileChooser(JFileChooser SubmissionFileChooser) {
        this.SubmissionFileChooser = SubmissionFileChooser;
    }

    /**
     * The list keeps the model attached in initComponents, so a model passed to the setter is not
     * what the list shows unless it is also set on the list.
     */
    public DefaultListModel getParameterSpacePotentialModel() {
        return ParameterSpacePotentialModel;
    }

    public void setParameterSpacePotentialModel(DefaultListModel ParameterSpacePotentialModel) {
        this.ParameterSpacePotentialModel = ParameterSpacePotentialModel;
    }

    public JList getParameterSpacePotentialList() {
        return ParameterSpacePotentialList;
    }

    public void setParameterSpacePotentialList(JList ParameterSpacePotentialList) {
        this.ParameterSpacePotentialList = ParameterSpacePotentialList;
    }


    /**
     * The same JTable that the click and editor handlers read. Replacing it through the setter
     * points those handlers at the new table, while the layout keeps showing the original one.
     */
    public JTable getParameterSpaceTable() {
        return ParameterSpaceTable;
    }

    public void setParameterSpaceTable(JTable ParameterSpaceTable) {
        this.ParameterSpaceTable = ParameterSpaceTable;
    }

    public JTextField getGenerateFieldsTextField() {
        return GenerateFieldsTextField;
    }

    public void setGenerateFieldsTextField(JTextField GenerateFieldsTextField) {
        this.GenerateFieldsTextField = GenerateFieldsTextField;
    }

    public JFileChooser getClassFileChooser() {
        return ClassFileChooser;
    }

    public void setClassFileChooser(JFileChooser ClassFileChooser) {
        this.ClassFileChooser = ClassFileChooser;
    }

    public JList getRecentIPsList() {
        return recentIPsList;
    }

    public void setRecentIPsList(JList recentIPsList) {
        this.recentIPsList = recentIPsList;
    }

    public DefaultListModel getRecentIPsModel() {
        return recentIPsModel;
    }

    public void setRecentIPsModel(DefaultListModel recentIPsModel) {
        this.recentIPsModel = recentIPsModel;
    }

    /**
     * The address field read by the Submit and recent-list handlers.
     */
    public JTextField getSubmitAdressTextField() {
        return SubmitAdressTextField;
    }

    public void setSubmitAdressTextField(JTextField SubmitAdressTextField) {
        this.SubmitAdressTextField = SubmitAdressTextField;
    }
    
    /**
     * Starts with the offline image loaded in initComponents; onlineIcon and offlineIcon hold the
     * two images for changing it.
     */
    public JButton getOnlineStatusButton() {
        return onlineStatusButton;
    }

    public void setOnlineStatusButton(JButton onlineStatusButton) {
        this.onlineStatusButton = onlineStatusButton;
    }

    public JTextField getSubmitNameText() {
        return SubmitNameText;
    }

    public void setSubmitNameText(JTextField SubmitNameText) {
        this.SubmitNameText = SubmitNameText;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public void setContentPanel(JPanel contentPanel) {
        this.contentPanel = contentPanel;
    }

    /**
     * The no-argument constructor resets this chooser's directory to the user's default directory.
     */
    public JFileChooser getGenericFileChooser() {
        return GenericFileChooser;
    }

    public void setGenericFileChooser(JFileChooser GenericFileChooser) {
        this.GenericFileChooser = GenericFileChooser;
    }
    


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton ChooseClassButton;
    /**
     * The fields below are assigned only in initComponents or by the setters above.
     */
    private javax.swing.JFileChooser ClassFileChooser;
    private javax.swing.JButton GenerateFieldListButton;
    private javax.swing.JTextField GenerateFieldsTextField;
    private javax.swing.JFileChooser GenericFileChooser;
    /**
     * Declared as a raw JList, so its model and selected values are typed as Object, although
     * initComponents builds it as JList<String>.
     */
    private javax.swing.JList ParameterSpacePotentialList;
    private javax.swing.JTable ParameterSpaceTable;
    private javax.swing.JFileChooser SubmissionFileChooser;
    private javax.swing.JTextField SubmitAdressTextField;
    private javax.swing.JTextField SubmitNameText;
    private javax.swing.JButton SubmitParametersButton;
    private javax.swing.JToggleButton SubmitSaveAsPresetButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel dataSourcePanel;
    private javax.swing.JPanel descriptionPanel;
    private javax.swing.JLabel fieldEditorLabelColumn;
    private javax.swing.JLabel fieldEditorLabelRow;
    private javax.swing.JEditorPane fieldEditorPane;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton5;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPopupMenu jPopupMenu1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane13;
    private javax.swing.JScrollPane jScrollPane15;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JButton onlineStatusButton;
    private javax.swing.JList recentIPsList;
    // End of variables declaration//GEN-END:variables
}

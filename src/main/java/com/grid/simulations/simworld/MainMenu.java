/*
 * Shows a small Swing window where a user picks a compiled simulation class file, checks that it
 * descends from Environment, and hands it to a GraphicsRunner to start it. A choice flows from the
 * Choose Simulation button, through the file chooser's approve event and Loader, into
 * chooseSimulation, which records the class and path, enables the launch button and auto-load box,
 * and rewrites the cache file. The cache file menu_configurations in the working directory holds
 * the auto-load flag and the last path. The constructor reads it after building the widgets and,
 * if auto-load is on, selects that simulation at once. Pressing Launch Simulation passes the
 * chosen class and the label's path to the runner and hides the window.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.shared.gridsubmissionui.Loader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class MainMenu extends javax.swing.JFrame {

    /**
     * The class of the simulation to launch.
     */
    Class simulationToLaunch = null;
    /**
     * Path of the prefered Simulation's .class file.
     */
    String simulationFilePath = "";
    /**
     * Runner class for this MainMenu, used to initialize and launch simulations.
     */
    GraphicsRunner runner;
    /**
     * File holding the cached menu configurations.
     */
    File configurations;

    /**
     * Widgets must exist before loadConfigurations runs, because it reads and sets autoLoad and
     * may call chooseSimulation, which updates the label and buttons; swapping these two calls
     * would hit null fields.
     */
    public MainMenu() {
        initComponents();

        loadConfigurations();

        // Accepts directories so the user can browse, and any name containing ".class" anywhere;
        // the Choose Simulation handler replaces this filter with an extension filter each time it
        // opens the dialog.
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File fl) {
                return fl.getName().contains(".class") || fl.isDirectory();
            }

            public String getDescription() {
                return "Class Files";
            }
        };

        SimulationFileChooser.setFileFilter(fileFilter);

          this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

    }

    /**
     * Constructs a new MainMenu with the specified GraphicsRunner.
     *
     * @param runner
     */
    public MainMenu(GraphicsRunner runner) {
        // The default constructor runs first, so any auto-load selection happens while runner is
        // still null; that is harmless because launching only happens later from the button.
        this();
        this.runner = runner;
    }

    /**
     * Does nothing when no runner was supplied; the label text passed along is the path set by the
     * last successful chooseSimulation.
     */
    private void launchSimulation(Class simulationToLaunch) {
        if (runner != null) {
            runner.startSimulationFromMenu(simulationToLaunch, chosenFileLabel.getText());
        }

    }

    /**
     * Selects the given simulation class if it extends Environment, otherwise reports an error.
     *
     * @param simulationFile
     * @param simulationFilePath
     */
    private void chooseSimulation(Class simulationFile, String simulationFilePath) {
        // On success the order is: remember the class, show and store its path, persist both, then
        // unlock the launch button and auto-load box, which start disabled, so launching is only
        // possible after a valid choice.
        if (extendsEnvironment(simulationFile)) {
            this.simulationToLaunch = simulationFile;

            chosenFileLabel.setText(simulationFilePath);

            this.simulationFilePath = simulationFilePath;
            saveConfigurations();

            LaunchSimulationButton.setEnabled(true);
            autoLoad.setEnabled(true);
        } else {
            String msg = "Error: The class you have selected is not eligable for the Interfacer. "
                    + "It must extend Environment.java";
            System.err.println(msg);
            // A rejected class leaves the previous selection, label and cache file untouched.
            JOptionPane.showConfirmDialog(this, msg);
        }
    }

    /**
     * Checks if the given Class extends the Environment class.
     *
     * @param simulationFile The Class being queried
     * @return boolean indicating whether or not this Class extends Environment
     */
    private boolean extendsEnvironment(Class simulationFile) {
        // Walks up the superclass chain, testing each class before stepping up. Example: for Foo
        // extends Environment, Foo is not Environment, so it moves to Environment, whose
        // superclass is non-null, and returns true. Passing Environment itself also returns true;
        // Object skips the loop and returns false.
        Class tempClassObj = simulationFile;
        while (tempClassObj.getSuperclass() != null) {
            if (tempClassObj == Environment.class) {
                return true;
            }
            tempClassObj = tempClassObj.getSuperclass();
        }
        return false;
    }

    /**
     * Overwrites the cache with exactly three lines in the order loadConfigurations reads them: a
     * header, the auto-load flag as true or false, and the path, which is empty when nothing has
     * been chosen.
     */
    public void saveConfigurations() {
        try {

            // The relative name resolves against the process working directory, the same place
            // loadConfigurations looks.
            BufferedWriter configureScript = new BufferedWriter(new FileWriter("menu_configurations"));

            
            configureScript.write("//Menu Configuations Cache\n");
            configureScript.write("automatically_load_file="+((autoLoad.isSelected())?"true":"false")+"\n");
            configureScript.write("default_simulation_file="+simulationFilePath+"\n");
            
            configureScript.close();

        } catch (IOException ex) {
            // Write failures are only logged; the menu keeps working with its in-memory values.
            Logger.getLogger(Simulation.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the cache written by saveConfigurations line by line, so the line order there and here
     * must match.
     */
    private void loadConfigurations() {
        boolean exists = false;
        try {
            configurations = new File("menu_configurations");
            if (configurations.exists()) {
                exists = true;
            }


            if (exists) {
                Scanner parse = new Scanner(configurations);

                // The first line is the header and is discarded.
                String line = parse.nextLine();

                line = parse.nextLine();

                // Boolean.parseBoolean yields false for anything but "true" in any case, so a
                // damaged flag value turns auto-load off.
                autoLoad.setSelected(Boolean.parseBoolean(line.replace("automatically_load_file=", "")));

                simulationFilePath = parse.nextLine().replace("default_simulation_file=", "");


                // Only auto-selects when a path was saved and the flag is on; chooseSimulation
                // then saves again, rewriting the same values.
                if (!simulationFilePath.isEmpty()&&autoLoad.isSelected()) {
                    Loader loader = new Loader();
                    
                    chooseSimulation(loader.getClass(new File(simulationFilePath)), simulationFilePath);
                }

            } else if (!configurations.exists()) {
                try {
                    configurations.createNewFile();
                    saveConfigurations();
                } catch (IOException ex) {
                    Logger.getLogger(Simulation.class.getName()).log(Level.SEVERE, null, ex);
                }
            }



        } catch (FileNotFoundException e) {
            // no configuration file to read
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        SimulationFileChooser = new javax.swing.JFileChooser();
        jLayeredPane1 = new javax.swing.JLayeredPane();
        LoadAndNewProjectPanel = new javax.swing.JPanel();
        LoadProectButton = new javax.swing.JButton();
        autoLoad = new javax.swing.JCheckBox();
        chosenFileLabel = new javax.swing.JLabel();
        LaunchSimulationButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();

        SimulationFileChooser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SimulationFileChooserActionPerformed(evt);
            }
        });

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);

        LoadAndNewProjectPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 2));

        LoadProectButton.setText("Choose Simulation");
        LoadProectButton.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        LoadProectButton.setFocusable(false);
        LoadProectButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        LoadProectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LoadProectButtonActionPerformed(evt);
            }
        });

        autoLoad.setText("Automatically load this Simulation upon startup");
        // Stays disabled until chooseSimulation accepts a class, so the flag can't be set with
        // nothing to load.
        autoLoad.setEnabled(false);
        autoLoad.setFocusable(false);
        autoLoad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoLoadActionPerformed(evt);
            }
        });

        chosenFileLabel.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        chosenFileLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        chosenFileLabel.setText("Choose Simulation.");
        chosenFileLabel.setFocusable(false);

        LaunchSimulationButton.setText("Launch Simulation");
        LaunchSimulationButton.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        LaunchSimulationButton.setFocusable(false);
        LaunchSimulationButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        LaunchSimulationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LaunchSimulationButtonActionPerformed(evt);
            }
        });

        // Panel layout: the choose button and the path label, preferred width 165, share a row;
        // the auto-load box sits below, and the launch button spans the full width at the bottom.
        org.jdesktop.layout.GroupLayout LoadAndNewProjectPanelLayout = new org.jdesktop.layout.GroupLayout(LoadAndNewProjectPanel);
        LoadAndNewProjectPanel.setLayout(LoadAndNewProjectPanelLayout);
        LoadAndNewProjectPanelLayout.setHorizontalGroup(
            LoadAndNewProjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(LoadAndNewProjectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(LoadAndNewProjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(LoadAndNewProjectPanelLayout.createSequentialGroup()
                        .add(LaunchSimulationButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
                        .addContainerGap())
                    .add(LoadAndNewProjectPanelLayout.createSequentialGroup()
                        .add(LoadAndNewProjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(LoadAndNewProjectPanelLayout.createSequentialGroup()
                                .add(LoadProectButton)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(chosenFileLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 165, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(autoLoad))
                        .add(20, 20, 20))))
        );
        LoadAndNewProjectPanelLayout.setVerticalGroup(
            LoadAndNewProjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(LoadAndNewProjectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(LoadAndNewProjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(LoadProectButton)
                    .add(chosenFileLabel))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(autoLoad, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 38, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(LaunchSimulationButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
                .addContainerGap())
        );

        jLabel1.setFont(new java.awt.Font("Lucida Grande", 0, 20));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("SimWorld Interfacer");

        // Frame layout stacks the title label above the bordered panel, with the panel taking the
        // extra height.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, LoadAndNewProjectPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 43, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(LoadAndNewProjectPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Saves only when the box is being checked and a path exists; unchecking writes nothing here,
     * so false reaches the file only at the next save.
     */
    private void autoLoadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoLoadActionPerformed
        if (autoLoad.isSelected()&&!simulationFilePath.isEmpty()) {
            saveConfigurations();
        }
    }//GEN-LAST:event_autoLoadActionPerformed

    /**
     * Picks the chooser's starting folder from a fixed list of candidates under the working
     * directory, then opens the dialog; the selection itself is handled in
     * SimulationFileChooserActionPerformed.
     */
    private void LoadProectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_LoadProectButtonActionPerformed
        javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter("Java Class Files", "class");
        SimulationFileChooser.setFileFilter(filter);

        String[] paths = new String[4];
        String userPath = System.getProperty("user.dir");
        // Turns Windows separators into forward slashes so each candidate uses one separator
        // style, which java.io.File accepts on every platform.
        userPath = userPath.replace("\\", "/");


        paths[0] = userPath + "/build/classes/com/grid/simulations/simworld/worlds";
        paths[1] = userPath + "/com/grid/simulations/simworld/worlds";
        paths[2] = userPath + "/worlds";
        paths[3] = userPath;
        File path = null;
        // Stops at the first candidate that exists; if none exists, path is left as the last
        // candidate, the working directory itself, which keeps the next check from seeing null.
        for (String i : paths) {
            path = new File(i);

            if (path.exists()) {
                SimulationFileChooser.setCurrentDirectory(path);
                break;
            }
        }


        // When the starting path contains ".jar", opens it as a jar and, for each entry whose name
        // ends in "class", creates an empty file named by the path text followed by the entry name
        // if none exists.
        if (path.getPath().contains(".jar")) {
            try {
                JarFile jar = new JarFile(path);
                Enumeration e = jar.entries();
                while (e.hasMoreElements()) {
                    JarEntry entry = (JarEntry) e.nextElement();
                    String entryName = entry.getName();
                    if (entryName.endsWith(IMPL_DOT_CLASS_SUFFIX)) {
                        String full = path + entryName;
                        File newFile = new File(full);
                        if (!newFile.exists()) {
                            newFile.createNewFile();
                        }
                    }
                }

            } catch (IOException ex) {
                Logger.getLogger(MainMenu.class.getName()).log(Level.SEVERE, null, ex);
            }
        }


        // The return value is ignored; the chooser's action listener receives the approve or
        // cancel event instead.
        SimulationFileChooser.showOpenDialog(this);
    }//GEN-LAST:event_LoadProectButtonActionPerformed
    /**
     * Holds no leading dot, so endsWith matches any entry name whose last five characters are
     * "class".
     */
    String IMPL_DOT_CLASS_SUFFIX = "class";
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton LaunchSimulationButton;
    private javax.swing.JPanel LoadAndNewProjectPanel;
    private javax.swing.JButton LoadProectButton;
    private javax.swing.JFileChooser SimulationFileChooser;
    private javax.swing.JCheckBox autoLoad;
    private javax.swing.JLabel chosenFileLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLayeredPane jLayeredPane1;
    // End of variables declaration//GEN-END:variables

    /**
     * Gets a set of class paths.
     */
    private java.util.HashSet<String> getClassPathSet() {
        // Splits the JVM class path on the platform separator into a set, so repeated entries
        // collapse. Example: "a.jar:b.jar:a.jar" with ":" gives {a.jar, b.jar}.
        String cp = System.getProperty("java.class.path");
        java.util.HashSet<String> set = new java.util.HashSet<String>();
        String[] classPathArray = cp.split(System.getProperty("path.separator"));
        for (String c : classPathArray) {
            set.add(c);
        }
        return set;

    }//end getClassPathSet

    private void SimulationFileChooserActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SimulationFileChooserActionPerformed
        // JFileChooser fires "CancelSelection" on cancel and "ApproveSelection" on approve; a null
        // command counts as not cancelled.
        boolean isCanceled = (evt.getActionCommand() == null ? "CancelSelection" == null : evt.getActionCommand().equals("CancelSelection"));
        //Ignore this result set
        if (!isCanceled && evt.getSource() == SimulationFileChooser && SimulationFileChooser.getDialogType() == JFileChooser.OPEN_DIALOG) {
            // Loader turns the chosen file into a Class, and chooseSimulation decides whether it
            // is accepted; the file's own path becomes the saved and displayed path.
            Loader l = new Loader();
            File simulationFile = SimulationFileChooser.getSelectedFile();
            chooseSimulation(l.getClass(simulationFile), simulationFile.getPath());
        }
    }//GEN-LAST:event_SimulationFileChooserActionPerformed

    private void LaunchSimulationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_LaunchSimulationButtonActionPerformed
        // The launch button is only enabled after a successful choice, so simulationToLaunch is
        // set whenever this runs from the button.
        launchSimulation(simulationToLaunch);

        // Hides the menu rather than disposing it, so the frame and its state stay in memory after
        // the simulation starts.
        this.setVisible(false);





    }//GEN-LAST:event_LaunchSimulationButtonActionPerformed
}

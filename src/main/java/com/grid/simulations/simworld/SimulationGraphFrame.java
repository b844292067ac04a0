/*
 * Shows an enlarged copy of one SimulationGraph in its own window, above an options panel. The
 * titled constructor opens the window and points graph.frame back at it, so every paint of the
 * small graph repaints this frame. It then builds the components and copies the packed window size
 * into graph.ifHeight and graph.ifWidth. The display panel overrides paint to hand its Graphics
 * and full size to graph.interfacePaint at origin (0, 0), and paintGraph routes an outside
 * Graphics the same way.
 */
package com.grid.simulations.simworld;

import java.awt.Graphics;

public class SimulationGraphFrame extends javax.swing.JFrame {
    /**
     * The graph drawn by the display panel; the titled constructor sets it, and its frame field
     * points back here.
     */
    SimulationGraph graph;

    /** Creates new form simulationGraphFrame */
    public SimulationGraphFrame() {
        // Builds the components but leaves graph null, which the display panel's paint reads.
        initComponents();
    }


    public SimulationGraphFrame(String title, SimulationGraph graph) {
        super(title);
        // The window is shown before initComponents runs, but its size is read only afterwards,
        // once pack() has set it, so ifHeight and ifWidth get the packed size.
        setVisible(true);
        this.graph = graph;
        // Links the graph to this frame so that SimulationGraph.paint repaints it.
        graph.frame = this;

        initComponents();

        this.graph.ifHeight = this.getHeight();
        this.graph.ifWidth = this.getWidth();
    }

    /**
     * Paints the graph area with the given Graphics.
     */
    public void paintGraph(Graphics graphics){
        // Calls the display panel's overridden paint, so drawing ends in interfacePaint at the
        // panel's current size.
        GraphDisplayPanel.paint(graphics);

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        jTextField1 = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jCheckBox1 = new javax.swing.JCheckBox();
        // An anonymous panel whose paint replaces Swing's default painting with the graph's
        // interfacePaint.
        GraphDisplayPanel = new javax.swing.JPanel(){
            @Override
            public void paint(Graphics grphcs) {
                // Draws at full panel size from (0, 0) with the Graphics Swing hands in.
                graph.interfacePaint(grphcs, 0, 0, this.getWidth(), this.getHeight());
            }
        };

        // Closing this window closes only the enlarged graph.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The window stays above other windows but does not take focus, so opening it leaves
        // keyboard input with the window that had it.
        setAlwaysOnTop(true);
        setFocusable(false);
        setFocusableWindowState(false);

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("Options"));

        jTextField1.setText("20");

        jButton1.setText("Open Graph Editor");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabel1.setText("Marker Distance");

        jCheckBox1.setText("Show Value on Markers");

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jButton1)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jTextField1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 292, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jCheckBox1)
                .addContainerGap(230, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jTextField1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jCheckBox1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 32, Short.MAX_VALUE)
                .add(jButton1))
        );

        // With double buffering off, interfacePaint draws straight onto the Graphics Swing passes
        // in.
        GraphDisplayPanel.setDoubleBuffered(false);

        org.jdesktop.layout.GroupLayout GraphDisplayPanelLayout = new org.jdesktop.layout.GroupLayout(GraphDisplayPanel);
        GraphDisplayPanel.setLayout(GraphDisplayPanelLayout);
        // The display panel prefers 436 by 163 and can grow without limit.
        GraphDisplayPanelLayout.setHorizontalGroup(
            GraphDisplayPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 436, Short.MAX_VALUE)
        );
        GraphDisplayPanelLayout.setVerticalGroup(
            GraphDisplayPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 163, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 476, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, GraphDisplayPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically, the display panel sits 20 px below the top at its preferred height, and the
        // options panel below it takes the remaining space.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 347, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(20, 20, 20)
                .add(GraphDisplayPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // pack() sizes the window to these preferred sizes, which the titled constructor then
        // reads.
        pack();
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {

    }



    private javax.swing.JPanel GraphDisplayPanel;
    private javax.swing.JButton jButton1;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JTextField jTextField1;


}

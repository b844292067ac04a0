/*
 * Provides a Swing dialog, modal or not per its constructor flag, for drawing a polygon on a grid.
 * The user adds, moves or deletes vertices with the mouse, and the vertex list can be read out as
 * text. Mouse events on the drawing panel snap the cursor to grid nodes and mark which vertices
 * sit under it. They then add, remove or relocate vertices in the shared points list according to
 * the current mode. Every change calls repaint, and painting rebuilds the polygon from the list
 * each time, so list order is vertex order.
 */
package com.grid.simulations.simworld;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;

public class PreferencesInterfacePolygonDialog extends javax.swing.JDialog {

    /**
     * A vertex that also records whether the snapped cursor is over it (highlighted) and whether
     * it was under the cursor at the last mouse press (selected); it reads the dialog's panel,
     * scalar and mode.
     */
    private class EditorPoint extends Point{

        int size = 5;
        /**
         * Starts true; the next mouse move overwrites it for every vertex.
         */
        boolean highlighted = true;
        boolean selected = false;

        public EditorPoint(int x,int y){
            super(x,y);
        }

        /**
         * Tests whether a position lies strictly within half a grid cell of this vertex on both
         * axes, the cell being panel width divided by scalar. With a 343-pixel panel the cell is
         * 57 and the half is 28, so a vertex at (57,57) contains the snapped cursor (57,57) but
         * not the neighbouring node (114,57).
         */
        public boolean contains(int xp,int yp){
            int box = (jPanel1.getWidth()/scalar);
            if(xp > x-(box/2) && xp < x+(box/2) && yp > y-(box/2)&& yp < y+(box/2)){
                return true;
            }
            return false;
        }

        /**
         * Highlighted vertices take a colour by edit mode (yellow add, cyan move, red delete),
         * others green; the dot is centred on the vertex by offsetting half its size.
         */
        public void paint(Graphics g){
            if(highlighted){
                switch(mode){
                    case ADD:
                        g.setColor(Color.YELLOW);
                        break;
                    case MOVE:
                        g.setColor(Color.CYAN);
                        break;
                    case DELETE:
                        g.setColor(Color.RED);
                        break;
                    default:
                        g.setColor(Color.GRAY);
                }
            }else{
                g.setColor(Color.GREEN);
            }
            g.fillOval(x-(size/2), y-(size/2), size, size);
        }      
    }

    /**
     * Number of grid cells across the panel width; the snap step, hit box and cursor ring size all
     * derive from width divided by this.
     */
    int scalar = 6;
    /**
     * Cursor position after snapping to the grid, not the raw mouse position; set by mouse moves
     * and by drags in MOVE mode.
     */
    int mouseX;
    int mouseY;
    /**
     * One of the three constants below; read by the click and drag handlers and by
     * EditorPoint.paint.
     */
    int mode = ADD;
    static final int ADD = 0;
    static final int MOVE = 1;
    static final int DELETE = 2;

    /**
     * Used for drawing only: it is reset and refilled from points on every paint.
     */
    Polygon polygon = new Polygon();
    /**
     * Vertices in polygon order; each index is the label drawn beside the vertex and the position
     * written by polygonToString.
     */
    ArrayList<EditorPoint> points = new ArrayList<EditorPoint>();

    /** Creates new form */
    public PreferencesInterfacePolygonDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Draws background, cursor ring, grid, polygon and numbered vertices in that order, so later
     * layers cover earlier ones.
     */
    public void paintPanel(Graphics g){
        //draw background
        g.setColor(Color.darkGray);
        g.fillRect(0, 0, jPanel1.getWidth(), jPanel1.getHeight());
        this.paintMouseObserver(g);
        //draw gridlines
        int scale = scalar;
        int pw = jPanel1.getWidth();
        int ph = jPanel1.getHeight();
        // Grid spacing uses the larger per-cell size; for a 343 by 309 panel it is max(57, 51) =
        // 57, giving lines at 0, 57, ..., 285 and faint red centre lines at 3*57 = 171.
        int s = Math.max(pw/scale, ph/scale);
        g.setColor(Color.lightGray);
        for(int i=0;i<scale;i++){
            g.drawLine(0, i*s, pw, i*s);
            g.drawLine(i*s, 0, i*s, ph);
        }
        g.setColor(new Color(255,0,0,60));
        g.drawLine(0, (scale/2)*s, pw, (scale/2)*s);
        g.drawLine((scale/2)*s, 0, (scale/2)*s, ph);

        //draw polygon
        g.setColor(Color.GREEN);
        // Rebuilding from the list keeps the drawn shape in step with adds, deletes and drags
        // without updating polygon anywhere else.
        this.polygon.reset();
        for(EditorPoint p:this.points){
            this.polygon.addPoint(p.x, p.y);
        }
        g.setColor(Color.GREEN);
        g.drawPolygon(this.polygon);
        g.setColor(new Color(0,255,0,20));
        // The translucent fill needs at least two vertices; the outline is drawn even for one or
        // none.
        if(points.size()>1){
            g.fillPolygon(this.polygon);
        }
        
        //draw polygon points
        for(int i=0;i<points.size();i++){
            EditorPoint ep = this.points.get(i);
            ep.paint(g);
            g.setColor(Color.GRAY);
            // Labels each vertex with its list index just up and right of the dot.
            g.drawString(""+i, ep.x+(ep.size/2), ep.y-(ep.size/2));
        }
    }

    /**
     * Draws a yellow ring at the snapped cursor with diameter width/(scalar*2), e.g. 343/12 = 28
     * pixels.
     */
    public void paintMouseObserver(Graphics g){
        g.setColor(java.awt.Color.yellow);
        int s = jPanel1.getWidth()/(this.scalar*2);
        g.drawOval(mouseX-(s/2), mouseY-(s/2), s, s);
    }    

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        org.jdesktop.layout.GroupLayout layout;
        jPanel2 = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        addbutton = new javax.swing.JToggleButton();
        movebutton = new javax.swing.JToggleButton();
        deletebutton = new javax.swing.JToggleButton();
        clear = new javax.swing.JButton();
        savebutton = new javax.swing.JButton();
        cancelbutton = new javax.swing.JButton();
        // Overriding paint routes all drawing of the panel through paintPanel, which fills its own
        // background.
        jPanel1 = new javax.swing.JPanel(){
            public void paint(Graphics g){
                paintPanel(g);
            }
        }
        ;

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        addbutton.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        // Starts selected to match the initial ADD mode.
        addbutton.setSelected(true);
        addbutton.setText("Add Points");
        addbutton.setFocusable(false);
        addbutton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addbutton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addbutton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addbuttonActionPerformed(evt);
            }
        });

        jToolBar1.add(addbutton);

        movebutton.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        movebutton.setText("Move Points");
        movebutton.setFocusable(false);
        movebutton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        movebutton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        movebutton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                movebuttonActionPerformed(evt);
            }
        });

        jToolBar1.add(movebutton);

        deletebutton.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        deletebutton.setText("Delete Points");
        deletebutton.setFocusable(false);
        deletebutton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        deletebutton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        deletebutton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deletebuttonActionPerformed(evt);
            }
        });

        jToolBar1.add(deletebutton);

        clear.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        clear.setText("Clear");
        clear.setFocusable(false);
        clear.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        clear.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        clear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearActionPerformed(evt);
            }
        });

        jToolBar1.add(clear);

        savebutton.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        savebutton.setText("Save");
        savebutton.setFocusable(false);
        savebutton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        savebutton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(savebutton);

        cancelbutton.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        cancelbutton.setText("Cancel");
        cancelbutton.setFocusable(false);
        cancelbutton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cancelbutton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cancelbutton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelbuttonActionPerformed(evt);
            }
        });

        jToolBar1.add(cancelbutton);

        layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jToolBar1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jToolBar1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel1.setBackground(new java.awt.Color(51, 51, 51));
        // A press fixes which vertices a later drag moves; a click adds or deletes.
        jPanel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jPanel1MousePressed(evt);
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jPanel1MouseClicked(evt);
            }
        });
        // Moves update the snapped cursor and highlights; drags move the selected vertices.
        jPanel1.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                jPanel1MouseMoved(evt);
            }
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                jPanel1MouseDragged(evt);
            }
        });

        layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 343, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 309, Short.MAX_VALUE)
        );
        layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 343, Short.MAX_VALUE)
            .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 340, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }

    /**
     * The toggle buttons are kept exclusive by hand: each mode handler sets the mode and selects
     * only its own button.
     */
    private void addbuttonActionPerformed(java.awt.event.ActionEvent evt) {
        mode = ADD;
        movebutton.setSelected(false);
        addbutton.setSelected(true);
        deletebutton.setSelected(false);
        this.repaint();
    }

    private void movebuttonActionPerformed(java.awt.event.ActionEvent evt) {
        mode = MOVE;
        movebutton.setSelected(true);
        addbutton.setSelected(false);
        deletebutton.setSelected(false);
        this.repaint();
    }

    private void deletebuttonActionPerformed(java.awt.event.ActionEvent evt) {
        mode = DELETE;
        movebutton.setSelected(false);
        addbutton.setSelected(false);
        deletebutton.setSelected(true);
        this.repaint();
    }

    /**
     * Removes all vertices; mode and button states are unchanged.
     */
    private void clearActionPerformed(java.awt.event.ActionEvent evt) {
        this.points.clear();
        this.repaint();
    }

    /**
     * Only hides the dialog; the vertices stay in points, so polygonToString still returns them
     * afterwards.
     */
    private void cancelbuttonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }

    /**
     * Copies each vertex's highlighted flag into selected, so the vertices under the cursor when
     * the button goes down are the ones a drag moves; if several share that node, all are
     * selected.
     */
    private void jPanel1MousePressed(java.awt.event.MouseEvent evt) {
        for (EditorPoint ep : points){
            if (ep.highlighted) {
                ep.selected = true;
            } else {
                ep.selected = false;
            }
        }
        this.repaint();
    }

    /**
     * ADD appends a vertex at the snapped cursor even on a node that already has one; DELETE
     * removes only the first highlighted vertex in list order, or nothing if none is highlighted;
     * MOVE clicks change nothing.
     */
    private void jPanel1MouseClicked(java.awt.event.MouseEvent evt) {
        if (mode == ADD) {
            this.points.add(new EditorPoint(mouseX, mouseY));
        } else if (mode == DELETE) {
            EditorPoint rem = null;
            for (EditorPoint p : points){
                if (p.highlighted){
                    rem = p; break;
                }
            }
            if (rem != null) {
                points.remove(rem);
            }
        }
        this.repaint();
    }

    private void jPanel1MouseMoved(java.awt.event.MouseEvent evt) {
        // snap the cursor to the grid
        mouseX = ((int)Math.round(evt.getX()/((double)jPanel1.getWidth()/scalar))*(jPanel1.getWidth()/scalar));
        mouseY = ((int)Math.round(evt.getY()/((double)jPanel1.getWidth()/scalar))*(jPanel1.getWidth()/scalar));
        // Recomputes the highlight of every vertex against the new snapped position.
        for (EditorPoint ep : points){
            if (ep.contains(mouseX, mouseY)) {
                ep.highlighted = true;
            } else {
                ep.highlighted = false;
            }
        }
        this.repaint();
    }

    private void jPanel1MouseDragged(java.awt.event.MouseEvent evt) {
        // Outside MOVE mode a drag changes nothing, not even the cursor ring.
        if (mode == MOVE) {
            mouseX = ((int) Math.round(evt.getX() / ((double) jPanel1.getWidth() / scalar)) * (jPanel1.getWidth() / scalar));
            mouseY = ((int) Math.round(evt.getY() / ((double) jPanel1.getWidth() / scalar)) * (jPanel1.getWidth() / scalar));
            // Every selected vertex jumps to the snapped cursor, so vertices selected together end
            // on the same node; highlights are not recomputed until the next plain mouse move.
            for (EditorPoint ep : points){
                if (ep.selected) {
                    ep.x = mouseX;
                    ep.y = mouseY;
                    this.repaint();
                }
            }
        }
    }

    /**
     * Lists vertices in polygon order as "(x,y)," pairs in panel pixels, keeping the trailing
     * comma; vertices at (57,57) and (114,0) give "(57,57),(114,0),", and no vertices give an
     * empty string.
     */
    public String polygonToString(){
        String s = "";
        for (EditorPoint ep : points){
            s += "(" + ep.x + "," + ep.y + "),";
        }
        return s;
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Builds and shows the dialog on the event dispatch thread with a fresh owner frame, and
        // ends the process when the window is closed.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                PreferencesInterfacePolygonDialog dialog = new PreferencesInterfacePolygonDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration
    private javax.swing.JToggleButton addbutton;
    private javax.swing.JButton cancelbutton;
    private javax.swing.JButton clear;
    private javax.swing.JToggleButton deletebutton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToggleButton movebutton;
    private javax.swing.JButton savebutton;
    // End of variables declaration

}

/*
 * Draws one simulation data series as a small box on a passed Graphics and, through
 * interfacePaint, as an enlarged line chart inside a SimulationGraphFrame. Points come from
 * graph.fields, where column 0 holds a tick and column 1 a value. Each segment joins point i to
 * point i+1 inside the index window windowBottom..windowTop, with x scaled by windowSize() and y
 * scaled by a cached maximum. When graph.scriptJS is empty the values are plotted as doubles
 * against max from setMax; otherwise paintGraphLineJS parses them per graph.yType against
 * maxObject from determineMax. Both maxima share the maxFound flag, and paint repaints the
 * attached frame after drawing the box.
 */
package com.grid.simulations.simworld;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class SimulationGraph extends javax.swing.JPanel {
    Simulation simulation;
    SimulationGraphFrame frame;

    /**
     * Size of the whole box drawn by simplePaint and of the area mouseMotion tests; both values
     * are cast to int when drawn.
     */
    double dHeight = 120;
    double dWidth = 205;
    /**
     * Size of the inner plot area in simplePaint; interfacePaint takes its size as arguments
     * instead.
     */
    double graphHeight = 90;
    double graphWidth = 195;
    double ifHeight = 0; //Height of the graph frame, set by SimulationGraphFrame
    double ifWidth = 0; //Width of the graph frame, set by SimulationGraphFrame

    /**
     * Top-left of the plot area; the two-argument constructor adds the box position to these
     * offsets.
     */
    int graphX = 5;
    int graphY = 25;

    /**
     * Top-left of the box in the Graphics passed to simplePaint.
     */
    int x = 5;
    int y = 0;

    /**
     * Paints left before the countdown reaches 0; startDoubleClickTimer sets it and each paint
     * lowers it.
     */
    int doubleClickDelay = 0;

    /**
     * Box fills and borders; when selected, the selected colours override the highlighted ones
     * because they are set last.
     */
    Color backgroundColor = new Color(220, 220, 220, 255);
    Color highlightedBackgroundColor = new Color(240, 240, 240, 255);
    Color selectedBackgroundColor = new Color(255, 250, 200, 255);
    Color borderColor = Color.BLACK;
    Color highlightedBorderColor = Color.GRAY;
    Color selectedBorderColor = Color.BLACK;

    Color graphBackgroundColor = Color.WHITE;
    Color graphBorderColor = Color.GRAY;

    /**
     * highlighted follows the pointer through mouseMotion; selected is only read when painting
     * here.
     */
    boolean highlighted = false;
    boolean selected = false;

    String displayMode = "simple";
    boolean displayTickPoint = true;

    /**
     * When true, x positions come from each point's tick in column 0 scaled to simulation.stepMax,
     * instead of from its array index.
     */
    private boolean tickDependent = false;

    /**
     * Cache shared by setMax (max, a double) and determineMax (maxObject, boxed per y type); while
     * maxFound is true neither method recomputes.
     */
    boolean maxFound = false;
    double max = 0;
    Object maxObject = null;

    //Windowing variables
    int windowTop = 500;
    /**
     * Together with windowTop, bounds the half-open range of field indices drawn, 0 to 500 by
     * default.
     */
    int windowBottom = 0;

    /**
     * Index spacing of the small ticks drawn by drawDistanceMarkers.
     */
    private int markerDistance = 25;

    /**
     * Data source: fields holds one row per point with the tick in column 0 and the value in
     * column 1, both parsed from their toString text.
     */
    Graph graph = new Graph();

    /**
     * Installs the listener and layout before storing the simulation, whose current step and
     * stepMax the painting code reads.
     */
    public SimulationGraph(Simulation simulation) {
        initComponents();
        this.simulation = simulation;
    }

    /**
     * Places the box at (x, y) and shifts the plot area by the same offset: x = 100, y = 40 puts
     * graphX at 105 and graphY at 65. Unlike the one-argument constructor it skips initComponents,
     * so no listener or layout is installed.
     */
    public SimulationGraph(int x, int y, Simulation simulation) {
        this.simulation = simulation;
        this.x = x;
        graphX = graphX + x;
        this.y = y;
        graphY = graphY + y;
    }

    /**
     * Caches in max the largest column-1 value parsed as a double, scanning only once. The search
     * starts from 0, so only positive values raise it: values 3, 7 and 5 give 7.
     */
    public void setMax() {
        // This flag is the same one determineMax sets, so whichever of the two runs first stops
        // the other from scanning until the flag is cleared.
        if (!maxFound) {
            max = 0;
            for (int i=0; i<graph.fields.length; i++) {
                if (Double.parseDouble(graph.fields[i][1].toString()) > max) {
                    max = Double.parseDouble(graph.fields[i][1].toString());
                }
            }
            maxFound = true;
        }
    }

    /**
     * Stores the largest column-1 value in maxObject, boxed in the type named by graph.yType
     * ("string", "double", "int" or "long"), so paintGraphLineJS can unbox it with the matching
     * cast.
     */
    public void determineMax() {
        if (!maxFound) {
            System.out.println("FINDING MAX");
            if (graph.yType.equals("string")) {
                maxObject = "";
                for (int i = 0; i < graph.fields.length; i++) {
                    if (graph.fields[i][1].toString().compareTo((String) maxObject) == 1) {
                        maxObject = graph.fields[i][1].toString();
                    }
                }
                maxFound = true;
            }

            if (graph.yType.equals("double")) {
                maxObject = Double.MIN_VALUE;
                for (int i = 0; i < graph.fields.length; i++) {
                    if (Double.parseDouble(graph.fields[i][1].toString()) > (double) maxObject) {
                        maxObject = Double.parseDouble(graph.fields[i][1].toString());
                    }
                }
                maxFound = true;
            }

            if (graph.yType.equals("int")) {
                maxObject = Integer.MIN_VALUE;

                for (int i = 0; i < graph.fields.length; i++) {
                    if (Integer.parseInt(graph.fields[i][1].toString()) > (int) maxObject) {
                        maxObject = Integer.parseInt(graph.fields[i][1].toString());
                    }
                }

                maxFound = true;
            }

            if (graph.yType.equals("long")) {
                maxObject = Long.MIN_VALUE;
                for (int i = 0; i < graph.fields.length; i++) {
                    if (Long.parseLong(graph.fields[i][1].toString()) > (Long) maxObject) {
                        maxObject = Long.parseLong(graph.fields[i][1].toString());
                    }
                }
                maxFound = true;
            }
            // Set even when yType matches none of the branches, so maxObject then keeps its
            // earlier value and the scan is not retried.
            maxFound = true;
            System.out.println("MAX: " + maxObject);
        }
    }

    /**
     * Lowers the delay by one per call and stops at zero; paint calls it, so a timer started at 4
     * runs out after four paints.
     */
    public void doubleClickDelay() {
        if (doubleClickDelay > 0) {
            doubleClickDelay--;
        }
    }

    /**
     * Arms the countdown that doubleClickDelay() lowers on each paint.
     */
    public void startDoubleClickTimer() {
        doubleClickDelay = 4;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                formMouseMoved(evt);
            }
        });

        // Group layout gives the panel a 476 by 405 preferred size that can grow without limit.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 476, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 405, Short.MAX_VALUE)
        );
    }

    private void formMouseMoved(java.awt.event.MouseEvent evt) {
    }

    /**
     * Draws the small graph box at the graph's own location: background, border,
     * description, field name, the graph line and the current step marker.
     * @param graphics
     */
    public void simplePaint(Graphics graphics) {
        // Selected wins over highlighted because its colour is set last; the border below follows
        // the same order.
        if (highlighted) {
            graphics.setColor(highlightedBackgroundColor);
        } else {
            graphics.setColor(backgroundColor);
        }

        if (selected) {
            graphics.setColor(selectedBackgroundColor);
        }

        // The box is dWidth by dHeight (205 by 120) at (x, y); the plot area then sits 5 px in and
        // 25 px down from it, leaving room for the two text lines.
        graphics.fillRect(x, y, (int) dWidth, (int) dHeight);

        if (highlighted) {
            graphics.setColor(highlightedBorderColor);
        } else {
            graphics.setColor(borderColor);
        }

        if (selected) {
            graphics.setColor(selectedBorderColor);
        }

        graphics.drawRect(x, y, (int) dWidth, (int) dHeight);


        //Draws Grapher Box, graph area at set location
        graphics.setColor(graphBackgroundColor);
        graphics.fillRect(graphX, graphY, (int) graphWidth, (int) graphHeight);
        graphics.setColor(graphBorderColor);
        graphics.drawRect(graphX, graphY, (int) graphWidth, (int) graphHeight);


        //Lines Variables
        int x1 = 0;
        int x2 = 0;
        int y1 = 0;
        int y2 = 0;

        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font("Helvetica", Font.PLAIN, 10)); //Graph label text
        // Descriptions of 40 characters or more are cut to their first 40; the description
        // baseline is 11 px above the plot area, and the field name baseline sits on its top edge.
        if(graph.description.length() < 40){
            graphics.drawString(graph.description, graphX,  graphY-11);
        }else{
            graphics.drawString(graph.description.substring(0,40), graphX,  graphY-11);
        }
        graphics.drawString(graph.field, graphX,  graphY);
        graphics.setColor(Color.RED);

        //if there is no custom JS then draw standardly

        if(graph.scriptJS.equals("")){
            // The plain path plots every value as a double against max, which setMax computes only
            // on its first call.
            setMax();
            // Segments join point i to point i+1 for i from windowBottom up to the smaller of
            // windowTop - 1 and fields.length - 3.
            for (int i = windowBottom; i < graph.fields.length - 2; i++) {
                if(i>= windowTop)
                    break;

                // With tick dependence on, x comes from the tick in column 0 and windowSize() is
                // stepMax, so the line spans the whole run; otherwise x comes from the array
                // index.
                if (tickDependent == true) {
                    x1 = (int) (graphX + Integer.parseInt(graph.fields[i][0].toString()) * (graphWidth / windowSize()));
                    // y measures upward from the bottom edge by value/max of the height: with
                    // graphY 25, graphHeight 90, value 50 and max 200, y = 25 + 90 - 22.5, cast to
                    // 92.
                    y1 = (int) (graphY + graphHeight - graphHeight * (Double.parseDouble(graph.fields[i][1].toString()) / max));
                    x2 = (int) (graphX + Integer.parseInt(graph.fields[i + 1][0].toString()) * (graphWidth / windowSize()));
                    y2 = (int) (graphY + graphHeight - graphHeight * (Double.parseDouble(graph.fields[i + 1][1].toString()) / max));
                } else {
                    // x uses the absolute index i, not i - windowBottom. With windowSize() 100 and
                    // graphWidth 195 each index is 1.95 px wide, so i = 10 lands at 5 + 19.5, cast
                    // to 24.
                    x1 = (int) (graphX + i * (graphWidth / windowSize()));
                    y1 = (int) (graphY + graphHeight - graphHeight * (Double.parseDouble(graph.fields[i][1].toString()) / max));
                    x2 = (int) (graphX + (i + 1) * (graphWidth / windowSize()));
                    y2 = (int) (graphY + graphHeight - graphHeight * (Double.parseDouble(graph.fields[i + 1][1].toString()) / max));
                }

                graphics.drawLine(x1, y1, x2, y2);
            }
        }else{
            paintGraphLineJS(graphics, graphX, graphY, graphWidth, graphHeight);
        }

        graphics.setColor(new Color(0, 50, 255, 100));

        // The translucent blue step line appears only while the current step is strictly inside
        // the window, so a step equal to windowBottom or windowTop draws no line; its x uses the
        // same scale as the data.
        if (displayTickPoint == true && simulation.getCurrentStep() > windowBottom && simulation.getCurrentStep() < windowTop) {
            graphics.drawLine((int) (graphX + simulation.getCurrentStep() * (graphWidth / windowSize())), graphY + 0, (int) (graphX + simulation.getCurrentStep() * (graphWidth / windowSize())), graphY + (int) graphHeight);

        }
    }


    /**
     * Draws a 5 px tick rising from the bottom edge of the plot area at x1 whenever the field
     * index is a multiple of markerDistance: with 25, indices 0, 25 and 50 get a tick and 60 does
     * not.
     */
    public void drawDistanceMarkers(Graphics graphics, double graphX, double graphY, double graphWidth, double graphHeight, int x1, int field){

        //every markerDistance fields
        if((field%markerDistance) == 0){
            graphics.drawLine(x1, (int)(graphY + graphHeight), x1, (int)(graphY + graphHeight-5));

        }

    }


    /**
     * Paints the graph line according to the graph's y type at the given position and size
     */
    public void paintGraphLineJS(Graphics graphics, double graphX, double graphY, double graphWidth, double graphHeight) {

        //Lines Variables
        int x1 = 0;
        int x2 = 0;
        int y1 = 0;
        int y2 = 0;

        // simplePaint calls this with the small box's geometry and interfacePaint calls it with a
        // (0, 0) origin. determineMax runs first, so maxObject holds a value of the matching boxed
        // type before any branch unboxes it.
        if (graph.scriptJS != null) {
            determineMax();

            //INTEGER VALUE
            if (graph.yType.equals("int")) {
                // Each typed branch uses the same window bounds and x scaling as the plain path;
                // only the value parsing and the cast of maxObject differ.
                for (int i = windowBottom; i < graph.fields.length - 2; i++) {
                    if(i>= windowTop)
                        break;

                    if (tickDependent == true) {
                        x1 = (int) (graphX + Integer.parseInt(graph.fields[i][0].toString()) * (graphWidth / windowSize()));
                        // maxObject is unboxed as Integer and widened to double, so the ratio
                        // stays fractional instead of being cut by integer division.
                        y1 = (int) (graphY + graphHeight - graphHeight * (Integer.parseInt(graph.fields[i][1].toString()) / (double) (int) maxObject));
                        x2 = (int) (graphX + Integer.parseInt(graph.fields[i + 1][0].toString()) * (graphWidth / windowSize()));
                        y2 = (int) (graphY + graphHeight - graphHeight * (Integer.parseInt(graph.fields[i + 1][1].toString()) / (double) (int) maxObject));
                    } else {
                        x1 = (int) (graphX + i * (graphWidth / windowSize()));
                        y1 = (int) (graphY + graphHeight - graphHeight * (Integer.parseInt(graph.fields[i][1].toString()) / (double) (int) maxObject));
                        x2 = (int) (graphX + (i + 1) * (graphWidth / windowSize()));
                        y2 = (int) (graphY + graphHeight - graphHeight * (Integer.parseInt(graph.fields[i + 1][1].toString()) / (double) (int) maxObject));
                    }
                    graphics.drawLine(x1, y1, x2, y2);
                    // Each segment also gets a distance marker at its start point when its index
                    // is a multiple of markerDistance.
                    drawDistanceMarkers(graphics, graphX, graphY, graphWidth, graphHeight, x1, i);
                }
            }

            //DOUBLE VALUE
            if (graph.yType.equals("double")) {

                for (int i = windowBottom; i < graph.fields.length - 2; i++) {
                    if(i>= windowTop)
                        break;

                    if (tickDependent == true) {
                        x1 = (int) (graphX + Integer.parseInt(graph.fields[i][0].toString()) * (graphWidth / windowSize()));
                        y1 = (int) (graphY + graphHeight - graphHeight * (Double.parseDouble(graph.fields[i][1].toString()) / (double) maxObject));
                        x2 = (int) (graphX + Integer.parseInt(graph.fields[i + 1][0].toString()) * (graphWidth / windowSize()));
                        y2 = (int) (graphY + graphHeight - graphHeight * (Double.parseDouble(graph.fields[i + 1][1].toString()) / (double) maxObject));
                    } else {
                        x1 = (int) (graphX + i * (graphWidth / windowSize()));
                        y1 = (int) (graphY + graphHeight - graphHeight * (Double.parseDouble(graph.fields[i][1].toString()) / (double) maxObject));
                        x2 = (int) (graphX + (i + 1) * (graphWidth / windowSize()));
                        y2 = (int) (graphY + graphHeight - graphHeight * (Double.parseDouble(graph.fields[i + 1][1].toString()) / (double) maxObject));
                    }

                    graphics.drawLine(x1, y1, x2, y2);
                    drawDistanceMarkers(graphics, graphX, graphY, graphWidth, graphHeight, x1, i);

                }
            }

            //LONG VALUE
            if (graph.yType.equals("long")) {


                for (int i = windowBottom; i < graph.fields.length - 2; i++) {

                    if(i>= windowTop)
                        break;

                    if (tickDependent == true) {
                        x1 = (int) (graphX + Integer.parseInt(graph.fields[i][0].toString()) * (graphWidth / windowSize()));
                        // The (Long) cast unboxes the Long that determineMax stored, then widens
                        // it for the ratio.
                        y1 = (int) (graphY + graphHeight - graphHeight * (Long.parseLong(graph.fields[i][1].toString()) / (double) (Long) maxObject));
                        x2 = (int) (graphX + Integer.parseInt(graph.fields[i + 1][0].toString()) * (graphWidth / windowSize()));
                        y2 = (int) (graphY + graphHeight - graphHeight * (Long.parseLong(graph.fields[i + 1][1].toString()) / (double) (Long) maxObject));
                    } else {
                        x1 = (int) (graphX + i * (graphWidth / windowSize()));
                        y1 = (int) (graphY + graphHeight - graphHeight * (Long.parseLong(graph.fields[i][1].toString()) / (double) (Long) maxObject));
                        x2 = (int) (graphX + (i + 1) * (graphWidth / windowSize()));
                        y2 = (int) (graphY + graphHeight - graphHeight * (Long.parseLong(graph.fields[i + 1][1].toString()) / (double) (Long) maxObject));
                    }

                    graphics.drawLine(x1, y1, x2, y2);
                    drawDistanceMarkers(graphics, graphX, graphY, graphWidth, graphHeight, x1, i);

                }
            }

            //Boolean VALUE
            if (graph.yType.equals("boolean")) {

                for (int i = windowBottom; i < graph.fields.length - 2; i++) {

                    if(i>= windowTop)
                        break;

                    if (tickDependent == true) {
                        x1 = (int) (graphX + Integer.parseInt(graph.fields[i][0].toString()) * (graphWidth / windowSize()));
                        // Boolean values are not scaled: "true" maps to the bottom edge and any
                        // other text to the top edge, so the line steps between the two.
                        if (graph.fields[i][1].toString().equals("true")) {//if true
                            y1 = (int) (graphY + graphHeight);
                        } else {
                            y1 = (int) graphY;
                        }

                        x2 = (int) (graphX + Integer.parseInt(graph.fields[i + 1][0].toString()) * (graphWidth / windowSize()));
                        if (graph.fields[i + 1][1].toString().equals("true")) {//if true
                            y2 = (int) (graphY + graphHeight);
                        } else {
                            y2 = (int) graphY;
                        }

                    } else {
                        x1 = (int) (graphX + i * (graphWidth / windowSize()));
                        if (graph.fields[i][1].toString().equals("true")) {//if true
                            y1 = (int) (graphY + graphHeight);
                        } else {
                            y1 = (int) graphY;
                        }

                        x2 = (int) (graphX + (i + 1) * (graphWidth / windowSize()));
                        if (graph.fields[i + 1][1].toString().equals("true")) {//if true
                            y2 = (int) (graphY + graphHeight);
                        } else {
                            y2 = (int) graphY;
                        }

                    }


                    graphics.drawLine(x1, y1, x2, y2);
                    drawDistanceMarkers(graphics, graphX, graphY, graphWidth, graphHeight, x1, i);

                }
            }
        }
    }

    /**
     * Draws the enlarged chart for SimulationGraphFrame's display panel, filling a graphWidth by
     * graphHeight box at (intX, intY). Line and marker points are computed from the origin and not
     * offset by intX and intY, so they line up with the box when both are 0, as that panel passes.
     */
    public void interfacePaint(Graphics graphics, int intX, int intY, double graphWidth, double graphHeight) {

        graphics.setColor(backgroundColor);
        graphics.fillRect(intX, intY, (int) graphWidth, (int) graphHeight);
        graphics.setColor(borderColor);
        graphics.drawRect(intX, intY, (int) graphWidth, (int) graphHeight);

        //Draws Grapher Box, graph area at set location
        graphics.setColor(graphBackgroundColor);
        graphics.fillRect(intX, intY, (int) graphWidth, (int) graphHeight);
        graphics.setColor(graphBorderColor);
        graphics.drawRect(intX, intY, (int) graphWidth, (int) graphHeight);


        //Lines Variables
        int x1 = 0;
        int x2 = 0;
        int y1 = 0;
        int y2 = 0;

        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font("Helvetica", Font.PLAIN, 10)); //Graph label text

        //if there is no custom JS then draw standardly

        if (graph.scriptJS.equals("")) {
            // Text, index labels and the step line are drawn only on the plain path; the script
            // path draws just the typed line and its markers.
            if(graph.description.length() < 40){
            graphics.drawString(graph.description, intX,  intY-11);
            }else{
                graphics.drawString(graph.description.substring(0,40), intX,  intY-11);
            }
            graphics.drawString(graph.field, intX, intY);
            graphics.setColor(Color.RED);

            // Uses the same max cache as simplePaint, so the first of the two to run fixes the
            // scale for both.
            setMax();
            for (int i = windowBottom; i < graph.fields.length - 2; i++) {
                if(i>= windowTop)
                    break;

                if (tickDependent == true) {
                    // Same scaling as in simplePaint but against the passed size: with graphWidth
                    // 400 and windowSize() 100, index 10 lands at x = 40.
                    x1 = (int) (Integer.parseInt(graph.fields[i][0].toString()) * (graphWidth / windowSize()));
                    y1 = (int) (graphHeight - graphHeight * (Double.parseDouble(graph.fields[i][1].toString()) / max));
                    x2 = (int) (Integer.parseInt(graph.fields[i + 1][0].toString()) * (graphWidth / windowSize()));
                    y2 = (int) (graphHeight - graphHeight * (Double.parseDouble(graph.fields[i + 1][1].toString()) / max));
                } else {
                    x1 = (int) (i * (graphWidth / windowSize()));
                    y1 = (int) (graphHeight - graphHeight * (Double.parseDouble(graph.fields[i][1].toString()) / max));
                    x2 = (int) ((i + 1) * (graphWidth / windowSize()));
                    y2 = (int) (graphHeight - graphHeight * (Double.parseDouble(graph.fields[i + 1][1].toString()) / max));
                }
                graphics.drawLine(x1, y1, x2, y2);

                drawDistanceMarkers(graphics, intX, intY, graphWidth, graphHeight, x1, i);
            }

            graphics.setColor(Color.BLACK);
            graphics.setFont(new Font("Helvetica", Font.PLAIN, 8));
            for (int i = windowBottom; i < graph.fields.length - 2; i++) {
                if(i>= windowTop)
                    break;

                // Index labels in 8-point text go at every 50th index inside the window, with the
                // baseline on the bottom edge and offset by intX.
                if(i%50 == 0){
                         graphics.drawString("" + i, (int) (intX + i * (graphWidth / windowSize())), (int) (intY + graphHeight));
                    }



            }

            graphics.setColor(new Color(0, 50, 255, 100));

            if (displayTickPoint == true && simulation.getCurrentStep() > windowBottom && simulation.getCurrentStep() < windowTop) {
                graphics.drawLine((int) (intX + simulation.getCurrentStep() * (graphWidth / windowSize())), intY + 0, (int) (intX + simulation.getCurrentStep() * (graphWidth / windowSize())), intY + (int) graphHeight);

            }
        } else {
            // The script path draws from (0, 0) whatever intX and intY are.
            paintGraphLineJS(graphics, 0, 0, graphWidth, graphHeight);
        }

    }

    /**
     * Counts down the double click delay and draws the graph box.
     * @param graphics
     */
    @Override
    public void paint(Graphics graphics) {
        // The countdown moves on once per repaint, before drawing.
        doubleClickDelay();

        simplePaint(graphics);

        // SimulationGraphFrame's constructor sets frame; repainting it here keeps the enlarged
        // view in step with each repaint of this panel.
        if (frame != null) {
            frame.repaint();
        }
    }

    /**
     * Comparisons are strict, so a point exactly on the box border is not highlighted: with x = 5
     * and dWidth 205, x1 = 5 or 210 clears the flag and 6 sets it.
     */
    public void mouseMotion(double x1, double y1) {
        if (x1 > x && x1 < x + dWidth && y1 > y && y1 < y + dHeight) {
            this.highlighted = true;
        } else {
            this.highlighted = false;
        }
    }

    /**
     * Number of x slots the plot width is divided into.
     */
    public int windowSize() {
        if (tickDependent == true ) {
            // stepMax lets tick values from column 0 spread points across the whole run.
            return simulation.stepMax;
        } else {
            // Otherwise the window length, capped by the data: with windowTop 500 and windowBottom
            // 0, 120 fields give 120 and 300 fields give 300.
            return Math.min((windowTop - windowBottom), graph.fields.length);
        }

    }

}

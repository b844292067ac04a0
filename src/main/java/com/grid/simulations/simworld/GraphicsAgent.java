/*
 * Draws one recorded agent of a replayed simulation and holds the per-field time series it is
 * drawn from. prepareMotionPath builds one PeriodicData per expected field, readInMotionPathLine
 * fills them from comma-separated recording lines, and produceAgent2DStateMotionPath turns the X,
 * Y and range columns into points on the motion path. The static update order, read through
 * readInUpdateOrdering, is shared by every agent and sets how wide each new point is. paint then
 * reads the simulation's current step, the agent's preference, and the scale and offsets set by
 * passAdjustments to place the shape, direction marker, path and label.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JTextPane;

public class GraphicsAgent extends Agent {

    Polygon area;
    /**
     * Motion path drawn for this agent; each constructor replaces it again, and setBaseColor keeps
     * its color equal to baseColor.
     */
    Agent2DStateMotionPath path = new Agent2DStateMotionPath();
    boolean selected = false;
    private boolean highlighted = false;
    boolean edited = false;
    private int influence = 0;
    Color baseColor = Color.red;
    int displayValueId = 0;
    Simulation simulation;
    /**
     * One series per expected field, in the order of expectedFields; null until prepareMotionPath
     * runs, and getPeriodicDataForField returns null while it is.
     */
    private PeriodicData[] periodicData;
    /**
     * Static, so it is shared by all agents: each entry is {step number as Integer, agent ID as
     * String}, in the order the lines were read.
     */
    private static ArrayList<Object[]> updateOrder = new ArrayList<>();
    private AgentPreference preference;
    JDialog tooltip;
    JTextPane tooltipLabel;
    /**
     * Cached agentState series, filled lazily by setHighlighted or by
     * produceAgent2DStateMotionPathOLD.
     */
    PeriodicData pointsData;

    /**
     * Screen mapping: a world x becomes x*displayScaleWidth - displayOffsetX*displayScaleWidth,
     * and y is mapped the same way with the height values; displayScale sizes the shapes.
     */
    double displayScaleWidth = .5, displayScaleHeight = .5, displayScale = 1.0, displayOffsetX = 0, displayOffsetY = 0;
    double displaySize = 12.0;
    int displayShape = 0;

    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_SQUARE = 1;
    public static final int SHAPE_POLYGON = 2;

    /**
     * Stores the mapping and hands it to the path so both draw with the same transform;
     * displayScale is the mean of the two scales, so 0.4 and 0.6 give 0.5.
     */
    public void passAdjustments(double displayScaleWidth, double displayScaleHeight, double displayOffsetX, double displayOffsetY) {
        this.displayScaleWidth = displayScaleWidth;
        this.displayScaleHeight = displayScaleHeight;
        this.displayOffsetX = displayOffsetX;
        this.displayOffsetY = displayOffsetY;
        displayScale = (displayScaleWidth + displayScaleHeight) / 2;
        path.passAdjustments(displayScaleWidth, displayScaleHeight, displayOffsetX, displayOffsetY);
        path.displayScale = displayScale;
    }

    @Override
    public void sense(ArrayList<SimObject> c, SimScheduler s) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void act(ArrayList<SimObject> c, SimScheduler s) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private boolean hasReportingStructure = false;

    /**
     * Time series for one recorded field: index 0 holds the field name and step n is stored at
     * index n, so the first value sits at index 1.
     */
    public class PeriodicData {

        String fieldName = "";
        ArrayList data;

        public PeriodicData() {
            data = new ArrayList(0);
            data.add(fieldName);
        }

        public PeriodicData(String fieldName) {
            this.fieldName = fieldName;
            data = new ArrayList(0);
            data.add(this.fieldName);
        }

        /**
         * Last valid index; 0 when only the field name is present.
         */
        public int getDataMaxPoint() {
            return data.size() - 1;
        }

        public ArrayList getData() {
            return data;
        }

        public void setData(ArrayList newData) {
            data = newData;
        }

        public String getFieldName() {
            return fieldName;
        }

        /**
         * Drops the text up to and including the first dot, so "Agent2DState.X" gives "X" and
         * "a.b.c" gives "b.c".
         */
        public String getSimpleFieldName() {
            if (fieldName.contains(".")) {
                return fieldName.substring(fieldName.indexOf(".") + 1);
            } else {
                return getFieldName();
            }
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        /**
         * Indexes past the end return the last stored element: with [name, v1, v2], id 5 gives v2,
         * and with only the name it gives the name. Negative ids are not clamped.
         */
        public Object getValueAtPoint(int id) {
            if (id < data.size()) {
                return data.get(id);
            } else {
                return data.get(getDataMaxPoint());
            }
        }
    }

    public GraphicsAgent() {
        path = new Agent2DStateMotionPath();
    }

    public GraphicsAgent(Simulation simulation) {
        path = new Agent2DStateMotionPath();
        this.simulation = simulation;
    }

    public GraphicsAgent(Simulation sim, Preferences pref) {
        path = new Agent2DStateMotionPath();
        simulation = sim;
    }

    /**
     * Copies the simulation's rule for this agentID onto the agent, keeps it as the preference and
     * takes its size and shape. Agents with no rule keep their defaults and paint draws nothing
     * for them, since paint needs a preference.
     */
    public void applyGraphicsRules() {
        if (simulation.preferences != null && simulation.preferences.containsRuleForAgent(agentID)) {
            simulation.preferences.applyPreference(simulation.preferences.getRuleForAgent(agentID), this);
            preference = simulation.preferences.getRuleForAgent(agentID);
            applyGraphicsPreference();
        }
    }

    /**
     * Resets displaySize and displayShape from the preference; paint calls this every frame, which
     * also undoes any earlier enlargement.
     */
    private void applyGraphicsPreference() {
        if (preference != null) {
            displaySize = preference.getDisplaySize();
            displayShape = preference.getShape();
        }
    }

    /**
     * Must run before readInMotionPathLine, which ignores lines until hasReportingStructure is
     * set. Only expectedFields decides the series, so an agent with a reporting structure but no
     * expected fields gets an empty array.
     */
    public void prepareMotionPath() {
        if (expectedFields.size() > 0 || getReportingStructure().size() > 0) {
            hasReportingStructure = true;
            periodicData = new PeriodicData[expectedFields.size()];
            for (int a = 0; a < periodicData.length; a++) {
                periodicData[a] = new PeriodicData(expectedFields.get(a));
            }
        } else {
            System.err.println("Error: attempted to prepare a motionpath on an agent that does not have a graphical rule or reporting structure.");
        }
    }

    public void readInMotionPathLine(String line) {
        if (hasReportingStructure) {
            // Column a goes to series a, and the first column is the step, used as the insertion
            // index; with lines in step order starting at 1, each value lands right after the
            // previous one. Extra columns are ignored and missing ones skip their series.
            String[] out = line.split(",");
            for (int a = 0; a < periodicData.length; a++) {
                if (periodicData[a].getData() == null) {
                    System.out.println("DATA WAS NULL");
                }
                if (periodicData[a].getData() != null && out.length > a) {
                    // Integer.parseInt throws NumberFormatException if the first column is not a
                    // number, and add throws if the step is beyond the current size.
                    periodicData[a].getData().add(Integer.parseInt(out[0]), out[a]);
                }
            }
        }
    }

    /**
     * Shares rather than copies the periodicData array of the first other agent with the same
     * classType, so later changes made through either agent are seen by both.
     */
    public void mimicPeriodicDataOfClass() {
        GraphicsAgent toCopy = null;
        for (GraphicsAgent a : simulation.getGraphicsAgents()) {
            if (a.classType == this.classType && a != this) {
                toCopy = a;
                break;
            }
        }
        System.out.println("copying");
        this.periodicData = toCopy.periodicData;
    }

    /**
     * Expects "step,agentID"; the step must parse as an integer and any columns after the second
     * are dropped.
     */
    public static void readInUpdateOrdering(String line) {
        String[] a = line.split(",");
        updateOrder.add(new Object[]{new Integer(a[0]), a[1]});
    }

    /**
     * Rebuilds the whole path from the agentState series. Entries split on "##" with at least five
     * parts add one point, taking the text after "y:" as the first coordinate and the text between
     * "x:" and one character before "y:" as the second, all with diameter 10.
     */
    public void produceAgent2DStateMotionPathOLD() {
        path.getPoints().clear();
        pointsData = getPeriodicDataForField("agentState");
        for (int a = 0; a < pointsData.getData().size(); a++) {
            String outs = pointsData.getData().get(a).toString();
            String[] out = outs.split("##");

            if (out.length > 4) {
                path.addAgent2DPoint(new Float(out[4].substring(out[4].indexOf("y:") + 2)), new Float(out[4].substring(out[4].indexOf("x:") + 2, out[4].indexOf("y:") - 1)), 10.0f);
            }
        }
    }

    /**
     * Adds a single point for the newest recorded step, so call it once per step after that step's
     * line has been read. The local agentID comes from index 1 of the agentID series and hides the
     * inherited field.
     */
    public void produceAgent2DStateMotionPath() {
        String agentID = (String) getPeriodicDataForField("AgentState.agentID").getData().get(1);

        ArrayList agentX = getPeriodicDataForField("Agent2DState.X").getData();
        // a is the newest step index, since index 0 holds the field name.
        int a = agentX.size() - 1;

        //check movement order.
        Integer highest = 0;
        // Scans the shared order until this agent's entry for step a: earlier entries of other
        // agents raise highest, and the match raises it to at least a. Example: entries
        // {5,B},{3,A} with a = 3 for agent A give highest 5; without the B entry highest becomes
        // 3.
        for (Object[] obj : updateOrder) {
            if (!((String) obj[1]).equals(agentID)) {
                if (((Integer) obj[0]) > highest) {
                    highest = (Integer) obj[0];
                }
                continue;
            }
            if (a != ((Integer) obj[0])) {
                continue;
            }
            if (a > highest) {
                highest = a;
            }
            break;
        }

        ArrayList agentY = getPeriodicDataForField("Agent2DState.Y").getData();
        // ar2 becomes the larger of the first affector and sensor range values, and stays 0 unless
        // both series exist.
        double ar2 = 0;
        if (getPeriodicDataForField("AgentSenseAffect2DState.affectorRange") != null && getPeriodicDataForField("AgentSenseAffect2DState.sensorRange") != null) {
            ArrayList affector = getPeriodicDataForField("AgentSenseAffect2DState.affectorRange").getData();
            ArrayList sensor = getPeriodicDataForField("AgentSenseAffect2DState.sensorRange").getData();
            double affectorRange = Double.parseDouble(affector.get(1).toString());
            double sensorRange = Double.parseDouble(sensor.get(1).toString());
            ar2 = affectorRange;
            if (sensorRange > affectorRange) {
                ar2 = sensorRange;
            }
        }

        ArrayList dpc = getPeriodicDataForField("Agent2DState.maxDistancePerCycleX").getData();
        // Diameter is (highest + 1 - a) times (max distance per cycle + ar2): with highest 5, a 3,
        // distance 2 and range 4 that is 3 * 6 = 18. When highest equals a, the factor is 1.
        path.addAgent2DPoint(new Float(agentX.get(a).toString()), new Float(agentY.get(a).toString()), (new Float(highest + 1 - a) * (float) (new Float(dpc.get(1).toString()) + ar2)));
    }

    /**
     * Matches either the full or the dotted-suffix name, so "X" finds "Agent2DState.X"; the first
     * match in array order wins.
     */
    public PeriodicData getPeriodicDataForField(String id) {
        if (periodicData == null) {
            return null;
        }
        for (int a = 0; a < periodicData.length; a++) {
            if (periodicData[a].getFieldName().equals(id) || periodicData[a].getSimpleFieldName().equals(id)) {
                return periodicData[a];
            }
        }
        return null;
    }

    /**
     * Recording hook with no inputs; the overriding act that takes a list and a scheduler throws
     * instead.
     */
    public void act() {
        updateRecordingFields();
    }

    public void updateRecordingFields() {
        //initialized by user subclassing this agent
    }

    /**
     * Draws nothing without a preference. It also draws nothing when hideWhenDead is set, the step
     * is not 0 and the alive value at that step is not "true", so the alive series must exist in
     * that case.
     */
    public void paint(Graphics g, boolean enlarge) {
        double appliedDisplaySize;

        int currentStep = simulation.getCurrentStep();
        boolean show = true;
        if (preference != null) {
            if (currentStep != 0 && preference.isHideWhenDead() && !Boolean.parseBoolean(getPeriodicDataForField("alive").getValueAtPoint(currentStep).toString())) {
                show = false;
            }
        }
        if (show && preference != null) {
            this.getPath().color = preference.getBaseColor();
            applyGraphicsPreference();
            appliedDisplaySize = displaySize;
            // Enlarge draws this frame at 1.5 times the preference size, and the size is restored
            // at the end.
            if (enlarge) {
                displaySize *= 1.5;
            }

            if (preference.getShowDirection()) {
                paintDirection(g, currentStep);
            }

            if (isHighlighted()) {
                g.setColor(preference.getBaseColor().brighter());
            } else {
                g.setColor(preference.getBaseColor().darker());
            }
            if (getPath() == null || getPath().getPoints().size() == 0) {
                return;
            }
            // Point for the current step, clamped to the path: step 50 on a 20-point path uses
            // point 19, and a negative step uses point 0.
            Agent2DStateMotionPath.Agent2DPoint a = getPath().getPoints().get(Math.max(0, Math.min(currentStep, getPath().getPoints().size() - 1)));

            fillShape(g, a);

            // Selection outline is drawn over the fill in yellow; the translucent grey stays set
            // on g for what follows.
            if (isSelected()) {
                g.setColor(Color.yellow);
                drawShape(g, a);
                g.setColor(new Color(50, 50, 50, 60));
            }
            if (preference.getShowPath()) {
                getPath().paint(g, currentStep);
            }
            if (isHighlighted() || isSelected()) {
                g.setColor(Color.black);
                // Label is placed at the top-left corner of the shape's box.
                g.drawString(agentID, (int) (a.getX() * displayScaleWidth - this.displaySize * displayScale / 2 - this.displayOffsetX * displayScaleWidth), (int) (a.getY() * displayScaleHeight - this.displaySize * displayScale / 2 - this.displayOffsetY * displayScaleHeight));
            }
            if (enlarge) {
                displaySize = appliedDisplaySize;
            }
        }
    }

    /**
     * Circle and square use a box centred on the point: x 100, scale width 0.5, size 12, scale 1
     * and no offset give left 44 and width 12. The polygon shape draws the preference's polygon as
     * given, without the point or the scale.
     */
    private void fillShape(Graphics g, Agent2DStateMotionPath.Agent2DPoint a) {
        if (preference.getShape() == SHAPE_CIRCLE) {
            g.fillOval((int) (a.getX() * displayScaleWidth - this.displaySize * displayScale / 2 - this.displayOffsetX * displayScaleWidth), (int) (a.getY() * displayScaleHeight - this.displaySize * displayScale / 2 - this.displayOffsetY * displayScaleHeight), (int) (displaySize * displayScale), (int) (displaySize * displayScale));
        } else if (preference.getShape() == SHAPE_SQUARE) {
            g.fillRect((int) (a.getX() * displayScaleWidth - this.displaySize * displayScale / 2 - this.displayOffsetX * displayScaleWidth), (int) (a.getY() * displayScaleHeight - this.displaySize * displayScale / 2 - this.displayOffsetY * displayScaleHeight), (int) (displaySize * displayScale), (int) (displaySize * displayScale));
        } else if (preference.getShape() == SHAPE_POLYGON) {
            g.fillPolygon(preference.getPolygon());
        }
    }

    /**
     * Uses the same box as fillShape, outlined instead of filled.
     */
    private void drawShape(Graphics g, Agent2DStateMotionPath.Agent2DPoint a) {
        if (preference.getShape() == SHAPE_CIRCLE) {
            g.drawOval((int) (a.getX() * displayScaleWidth - this.displaySize * displayScale / 2 - this.displayOffsetX * displayScaleWidth), (int) (a.getY() * displayScaleHeight - this.displaySize * displayScale / 2 - this.displayOffsetY * displayScaleHeight), (int) (displaySize * displayScale), (int) (displaySize * displayScale));
        } else if (preference.getShape() == SHAPE_SQUARE) {
            g.drawRect((int) (a.getX() * displayScaleWidth - this.displaySize * displayScale / 2 - this.displayOffsetX * displayScaleWidth), (int) (a.getY() * displayScaleHeight - this.displaySize * displayScale / 2 - this.displayOffsetY * displayScaleHeight), (int) (displaySize * displayScale), (int) (displaySize * displayScale));
        } else if (preference.getShape() == SHAPE_POLYGON) {
            g.drawPolygon(preference.getPolygon());
        }
    }

    /**
     * Draws rings at 1 to influence times the point's diameter, in the inverse of baseColor and
     * fading out: influence 3 gives alphas 255, 170 and 85, because 255/3 is 85 in integer
     * division. An influence of 0 draws nothing.
     */
    private void paintInfluence(Graphics g, Agent2DStateMotionPath.Agent2DPoint a) {
        influence = preference.getShowInfluence();
        for (int b = 1; b <= influence; b++) {
            g.setColor(new Color(255 - baseColor.getRed(), 255 - baseColor.getGreen(), 255 - baseColor.getBlue(), 255 - (255 / influence * (b - 1))));
            g.drawOval((int) (a.getX() * displayScaleWidth - this.displayOffsetX * displayScaleWidth - a.getDiameter() * b * displayScale / 2), (int) (a.getY() * displayScaleHeight - this.displayOffsetY * displayScaleHeight - a.getDiameter() * b * displayScale / 2), (int) (a.getDiameter() * displayScale * b), (int) (a.getDiameter() * displayScale * b));
        }
    }

    /**
     * Draws a triangle at the current point that points away from the previous point, showing the
     * direction of travel. It needs at least two path points, and nothing is drawn when the two
     * points coincide.
     */
    private void paintDirection(Graphics g, int currentStep) {
        if (preference == null) {
            return;
        }
        g.setColor(preference.getBaseColor());
        Polygon p = new Polygon();

        if (getPath() != null && getPath().getPoints().size() > 1) {
            Agent2DStateMotionPath.Agent2DPoint a = getPath().getPoints().get(Math.max(0, Math.min(simulation.getCurrentStep(), getPath().getPoints().size() - 1)));
            Agent2DStateMotionPath.Agent2DPoint b = getPath().getPoints().get(Math.max(0, Math.min(simulation.getCurrentStep() - 1, getPath().getPoints().size() - 1)));

            if (a == b || (a.getX() == b.getX() && a.getY() == b.getY())) {
                return;
            }

            // Angle from the current point toward the previous one.
            double radian = java.lang.Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());

            // Two base corners lie half displaySize to either side across the heading, and the tip
            // lies 1.1 displaySize ahead; displayScale is not applied to this triangle.
            p.addPoint((int) (a.getX() * displayScaleWidth + (java.lang.Math.cos(radian + Math.toRadians(90)) * displaySize / 2) - this.displayOffsetX * displayScaleWidth), (int) (a.getY() * displayScaleHeight + (java.lang.Math.sin(radian + Math.toRadians(90)) * displaySize / 2) - this.displayOffsetY * displayScaleHeight));
            p.addPoint((int) (a.getX() * displayScaleWidth + (java.lang.Math.cos(radian - Math.toRadians(90)) * displaySize / 2) - this.displayOffsetX * displayScaleWidth), (int) (a.getY() * displayScaleHeight + (java.lang.Math.sin(radian - Math.toRadians(90)) * displaySize / 2) - displayOffsetY * displayScaleHeight));
            p.addPoint((int) (a.getX() * displayScaleWidth - (java.lang.Math.cos(radian) * displaySize * 1.1) - this.displayOffsetX * displayScaleWidth), (int) (a.getY() * displayScaleHeight - (java.lang.Math.sin(radian) * displaySize * 1.1) - this.displayOffsetY * displayScaleHeight));
            g.fillPolygon(p);
        }
    }

    /**
     * Sets every field declared by the runtime class itself, not inherited ones, whose name
     * contains name, so "Size" also matches "displaySize". Access or type failures from setInt are
     * logged, and the loop goes on to the next field.
     */
    @Override
    public void setField(String name, int value) {
        Field[] fields = this.getClass().getDeclaredFields();
        for (int a = 0; a < fields.length; a++) {
            if (fields[a].getName().contains(name)) {
                try {
                    fields[a].setInt(this, value);
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public Polygon getArea() {
        return area;
    }

    public void setArea(Polygon area) {
        this.area = area;
    }

    public Agent2DStateMotionPath getPath() {
        return path;
    }

    public void setPath(Agent2DStateMotionPath path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Loads the agentState series on first use, and hides the tooltip when highlighting ends.
     */
    public void setHighlighted(boolean highlighted) {
        if (pointsData == null) {
            pointsData = getPeriodicDataForField("agentState");
        }
        this.highlighted = highlighted;

        if (!highlighted) {
            if (tooltip != null) {
                tooltip.setVisible(false);
            }
        }
    }

    public Simulation getSimulation() {
        return simulation;
    }

    public void setSimulation(Simulation simulation) {
        this.simulation = simulation;
    }

    public PeriodicData[] getPeriodicData() {
        return periodicData;
    }

    public int getInfluence() {
        return influence;
    }

    public void setInfluence(int influence) {
        this.influence = influence;
    }

    /**
     * Keeps the path color equal to the base color; when a preference is present, paint overrides
     * the path color from it on every frame.
     */
    public void setBaseColor(Color baseColor) {
        this.baseColor = baseColor;
        path.color = baseColor;
    }
}

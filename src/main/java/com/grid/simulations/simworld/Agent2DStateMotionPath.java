/*
 * Stores one agent's path as a list of points and draws it with AWT as line segments joining
 * consecutive points. Each coordinate is mapped as value * scale - offset * scale, using the scale
 * and offset that passAdjustments sets, so that call must come first for the current view.
 * paint(g, step) draws the segments up to step in the path colour and, when lastStep lies beyond
 * step, draws the rest in a darker shade. paintUpToStep draws the same early segments, shifted by
 * a quarter of each point's scaled diameter.
 */
package com.grid.simulations.simworld;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

public class Agent2DStateMotionPath {

    /**
     * Position plus diameter for one recorded point; as a non-static inner class, each instance is
     * tied to an enclosing path object, which addAgent2DPoint supplies.
     */
    public class Agent2DPoint {

        private float x;
        private float y;
        private float diameter;

        public Agent2DPoint() {
        }

        public Agent2DPoint(float x, float y, float diameter) {
            this.x = x;
            this.y = y;
            this.diameter = diameter;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getDiameter() {
            return diameter;
        }
        
        public void setLocation(float x, float y) {
            this.x = x;
            this.y = y;
        }
        
    }
    Color color = Color.RED;
    ArrayList<Agent2DPoint> points = new ArrayList<Agent2DPoint>();
    int lastStep = 0;
    /**
     * Both scales start at 0.5, so before passAdjustments a point at x = 100 with zero offset
     * draws at 50.
     */
    double displayScaleWidth = 0.5;
    double displayScaleHeight = 0.5;
    double displayOffsetX = 0;
    double displayOffsetY = 0;
    double displayScale = 1;
    boolean displayInfluenceSphere = true;
    double influenceRadius = 0;

    public void paint(Graphics g) {

        g.setColor(color);
        if (points.size() > 2) {
        }
        // Point i joins point i + 1, so n points give n - 1 segments; with fewer than two points,
        // including an empty list, the bound is 0 or -1 and nothing is drawn. Example: x = 100,
        // offsetX = 20 and scale 0.5 give 100 * 0.5 - 20 * 0.5 = 40.
        for (int i = 0; i < points.size() - 1; i++) {
            g.drawLine(
                    (int) (points.get(i).getX() * displayScaleWidth - (displayOffsetX * displayScaleWidth)),
                    (int) (points.get(i).getY() * displayScaleHeight - (displayOffsetY * displayScaleHeight)),
                    (int) (points.get(i + 1).getX() * displayScaleWidth - (displayOffsetX * displayScaleWidth)),
                    (int) (points.get(i + 1).getY() * displayScaleHeight - (displayOffsetY * displayScaleHeight)));
        }
    }

    /**
     * Takes the view's scale and offset for both axes; they apply to every later paint call until
     * replaced.
     */
    public void passAdjustments(double scaleWidth, double scaleHeight, double offsetX, double offsetY) {
        this.displayScaleWidth = scaleWidth;
        this.displayScaleHeight = scaleHeight;
        this.displayOffsetX = offsetX;
        this.displayOffsetY = offsetY;
    }

    /**
     * Reads points.get(0) before any size check, so the list must hold at least one point here.
     */
    public void paint(Graphics g, int step) {
        int i = 0;
        // A first point at the origin is skipped so no segment is drawn from (0, 0). Example: step
        // = 3 draws segments 0-1, 1-2 and 2-3, or only 1-2 and 2-3 when point 0 is at the origin.
        if (points.get(0).getX() == 0 && points.get(0).getY() == 0) {
            i = 1;
        }
        g.setColor(color);

        if (points.size() > 2) {
        }
        // Stops at whichever comes first, the final segment or the segment ending at point step.
        for (; i < points.size() - 1 && i < step; i++) {
            g.drawLine(
                    (int) (points.get(i).getX() * displayScaleWidth - (displayOffsetX * displayScaleWidth)),
                    (int) (points.get(i).getY() * displayScaleHeight - (displayOffsetY * displayScaleHeight)),
                    (int) (points.get(i + 1).getX() * displayScaleWidth - (displayOffsetX * displayScaleWidth)),
                    (int) (points.get(i + 1).getY() * displayScaleHeight - (displayOffsetY * displayScaleHeight)));
        }

        // The darker shade marks the segments beyond step.
        g.setColor(color.darker());

        // Segments from the step on are drawn darker only when lastStep is past the current step.
        if (lastStep > step) {
            // Restarts at step, so the dark run picks up where the light run stopped and goes on
            // to the final point.
            for (i = step; i < points.size() - 1; i++) {
                g.drawLine(
                        (int) (points.get(i).getX() * displayScaleWidth - (displayOffsetX * displayScaleWidth)),
                        (int) (points.get(i).getY() * displayScaleHeight - (displayOffsetY * displayScaleHeight)),
                        (int) (points.get(i + 1).getX() * displayScaleWidth - (displayOffsetX * displayScaleWidth)),
                        (int) (points.get(i + 1).getY() * displayScaleHeight - (displayOffsetY * displayScaleHeight)));
            }
        }
        paintInfluenceSphere(g, step);
    }

    public void paintInfluenceSphere(Graphics g, int step) {
    }

    /**
     * Same first-point rule and step bound as paint(g, step), but an empty list is guarded here
     * and draws nothing.
     */
    public void paintUpToStep(Graphics g, int step) {

        if (points.size() > 0) {
            int i = 0;
            if (points.get(0).getX() == 0 && points.get(0).getY() == 0) {
                i = 1;
            }

            g.setColor(color);

            if (points.size() > 2) {
            }
            for (; i < points.size() - 1 && i < step; i++) {
                // The segment's start point supplies the diameter for both ends. Example: diameter
                // 8 and scale 0.5 move each end by 8 * 0.5 / 4 = 1 pixel up and left, so x = 100
                // with zero offset draws at 49.
                float diameter = points.get(Math.min(i, points.size() - 1)).getDiameter();
                g.drawLine(
                        (int) (points.get(i).getX() * displayScaleWidth - (displayOffsetX * displayScaleWidth) - (diameter * displayScaleWidth) / 4),
                        (int) (points.get(i).getY() * displayScaleHeight - (displayOffsetY * displayScaleHeight) - (diameter * displayScaleHeight) / 4),
                        (int) (points.get(i + 1).getX() * displayScaleWidth - (displayOffsetX * displayScaleWidth) - (diameter * displayScaleWidth) / 4),
                        (int) (points.get(i + 1).getY() * displayScaleHeight - (displayOffsetY * displayScaleHeight) - (diameter * displayScaleHeight) / 4));
            }
        }
    }

    public void addAgent2DPoint(float x, float y, float d) {
        this.points.add(new Agent2DPoint(x, y, d));
    }

    /**
     * Clamps the index into range: -3 gives the first point and any index past the end gives the
     * last; an empty list still reaches get(0) and throws.
     */
    public Agent2DPoint get(int i) {
        return points.get(Math.max(0, Math.min((points.size() - 1), i)));
    }

    /**
     * @return the points
     */
    public ArrayList<Agent2DPoint> getPoints() {
        // Hands out the live list, so points added through it show up in the next paint.
        return points;
    }

    /**
     * @param points the points to set
     */
    public void setPoints(ArrayList<Agent2DPoint> points) {
        this.points = points;
    }

    /**
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * @return the last step
     */
    public int getLastStep() {
        return lastStep;
    }

    /**
     * @param last_step the last step to set
     */
    public void setLastStep(int last_step) {
        // paint(g, step) compares this against its step to decide whether the darker tail appears.
        this.lastStep = last_step;
    }

    /**
     * @return the influenceRadius
     */
    public double getInfluenceRadius() {
        return influenceRadius;
    }

    /**
     * @param influenceRadius the influenceRadius to set
     */
    public void setInfluenceRadius(double influenceRadius) {
        this.influenceRadius = influenceRadius;
    }
}

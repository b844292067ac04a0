/*
 * Paints the simulation view: a gray field with pixel rulers along its top and left edges, then
 * every GraphicsAgent the simulation returns, in list order, over the field.
 */
package com.grid.simulations.simworld;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

public class SimulationPanel extends JPanel {

    Simulation simulation;

    public SimulationPanel(Simulation simulation) {
        this.simulation = simulation;
    }

    /**
     * Draws a gray background with axis markers every 30 pixels, then paints
     * each graphics agent of the simulation.
     */
    @Override
    public void paint(Graphics graphics) {

        System.out.println("Painting");
        graphics.setColor(Color.GRAY);
        // The fill stops 65 px above the bottom edge, and the Y ruler counts from height - 60. A
        // 300 px wide panel gets ten X ticks labelled 0 to 270.
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight() - 65);
        graphics.setFont(new Font("HELVETICA", Font.PLAIN, 9));

        for (int i = 0; i < this.getWidth() / 30; i++) { //Draws X axis labels
            graphics.setColor(Color.BLACK);
            graphics.drawLine(i * 30, 0, i * 30, 10);
            graphics.setColor(Color.DARK_GRAY);
            graphics.drawString(i * 30 + "", i * 30, 10);
        }

        for (int i = 0; i < (this.getHeight() - 60) / 30; i++) { //Draws Y axis labels
            graphics.setColor(Color.BLACK);
            graphics.drawLine(0, i * 30, 10, i * 30);
            graphics.setColor(Color.DARK_GRAY);
            graphics.drawString(i * 30 + "", 0, i * 30 + 10);
        }

        for (GraphicsAgent agent : simulation.getGraphicsAgents()) {

            // Agents are painted after the background so they appear on top; each one is passed
            // false.
            agent.paint(graphics, false);

        }

    }
}

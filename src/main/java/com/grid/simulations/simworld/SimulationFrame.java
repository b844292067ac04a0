package com.grid.simulations.simworld;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The simulation window: the panel the agents are drawn on, the tool bar that controls playback,
 * and the panel that shows the tables of the selected agents.
 */
public class SimulationFrame extends JFrame {

    Simulation simulation;
    private SimulationPanel simulationPanel;
    private SimulationToolBar toolBar;
    private JPanel agentInfoPanel;
    private JLabel agentDataTableChangesLabel;
    SimulationSelectionPanel selectionPanel;
    JMenu simulationMenu = new JMenu("Simulation");

    public SimulationFrame(Simulation simulation) {
        super("SimWorld - " + simulation.environment.getClass().getSimpleName());
        this.simulation = simulation;
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        simulationPanel = new SimulationPanel(simulation);
        simulationPanel.setPreferredSize(new Dimension(600, 500));
        toolBar = new SimulationToolBar(simulation);

        agentInfoPanel = new JPanel();
        agentInfoPanel.setLayout(new BoxLayout(agentInfoPanel, BoxLayout.Y_AXIS));
        JScrollPane agentInfoScrollPane = new JScrollPane(agentInfoPanel);
        agentInfoScrollPane.setPreferredSize(new Dimension(470, 500));
        agentDataTableChangesLabel = new JLabel(" ");

        JPanel sidePanel = new JPanel(new BorderLayout());
        sidePanel.add(agentInfoScrollPane, BorderLayout.CENTER);
        sidePanel.add(agentDataTableChangesLabel, BorderLayout.SOUTH);

        getContentPane().add(simulationPanel, BorderLayout.CENTER);
        getContentPane().add(sidePanel, BorderLayout.EAST);
        getContentPane().add(toolBar, BorderLayout.SOUTH);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(simulationMenu);
        setJMenuBar(menuBar);
        pack();

        selectionPanel = new SimulationSelectionPanel(this);
        simulationPanel.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                selectionPanel.mouseMovement(e.getX(), e.getY());
            }
        });
        simulationPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                selectionPanel.mouseClick(e.getX(), e.getY());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                selectionPanel.mouseMovement(-1000, -1000);
            }
        });
    }

    /**
     * Lays the window out again before repainting, so tables added or removed show at once.
     */
    @Override
    public void repaint() {
        getContentPane().revalidate();
        super.repaint();
    }

    public void call_repaint() {
        SwingUtilities.invokeLater(() -> repaint());
    }

    public void call_setVisible(boolean visible) {
        SwingUtilities.invokeLater(() -> setVisible(visible));
    }

    public SimulationPanel getSimulationPanel() {
        return simulationPanel;
    }

    public SimulationToolBar getToolBar() {
        return toolBar;
    }

    public JPanel getAgentInfoPanel() {
        return agentInfoPanel;
    }

    public JLabel getAgentDataTableChangesLabel() {
        return agentDataTableChangesLabel;
    }
}

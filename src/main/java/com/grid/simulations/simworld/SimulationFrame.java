package com.grid.simulations.simworld;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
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
        agentInfoScrollPane.setPreferredSize(new Dimension(420, 500));
        agentDataTableChangesLabel = new JLabel(" ");

        JPanel sidePanel = new JPanel(new BorderLayout());
        sidePanel.add(agentInfoScrollPane, BorderLayout.CENTER);
        sidePanel.add(agentDataTableChangesLabel, BorderLayout.SOUTH);

        getContentPane().add(simulationPanel, BorderLayout.CENTER);
        getContentPane().add(sidePanel, BorderLayout.EAST);
        getContentPane().add(toolBar, BorderLayout.SOUTH);
        JMenuItem submitItem = new JMenuItem("Submit Experiment...");
        submitItem.addActionListener(e -> openSubmissionScreen());
        simulationMenu.add(submitItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(simulationMenu);
        setJMenuBar(menuBar);
        pack();

        selectionPanel = new SimulationSelectionPanel(this);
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

    /**
     * Opens the grid submission screen for the running environment: its termination function and
     * class, and its suitable public fields as the potential parameters.
     */
    SimulationSubmissionHandler openSubmissionScreen() {
        JFrame frame = new JFrame("Submit Experiment - " + simulation.environment.getClass().getSimpleName());
        SimulationSubmissionHandler handler = new SimulationSubmissionHandler(frame);
        handler.updateFields(simulation);
        handler.environmentClassName = simulation.environment.getClass().getSimpleName();
        handler.environmentFullClassName = simulation.environment.getClass().getName();
        handler.addPotentialParameters(simulation.environment.getClass());
        frame.pack();
        frame.setVisible(true);
        return handler;
    }
}

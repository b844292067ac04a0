package com.grid.simulations.simworld;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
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
    ArrayList<SimulationGraph> graphs = new ArrayList<SimulationGraph>();
    JPanel graphPanel = new JPanel() {
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            for (SimulationGraph graph : graphs) {
                graph.paint(g);
            }
        }
    };
    private JScrollPane graphScrollPane = new JScrollPane(graphPanel);
    /**
     * The Record tabs: which fields of each agent rule and of the environment rule are reported.
     */
    JTabbedPane recordTabs = new JTabbedPane();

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
        recordTabs.setPreferredSize(new Dimension(420, 200));
        sidePanel.add(recordTabs, BorderLayout.NORTH);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(simulationPanel, BorderLayout.CENTER);
        centerPanel.add(graphScrollPane, BorderLayout.SOUTH);
        graphScrollPane.setPreferredSize(new Dimension(600, 150));
        graphScrollPane.setVisible(false);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(sidePanel, BorderLayout.EAST);
        getContentPane().add(toolBar, BorderLayout.SOUTH);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(simulationMenu);
        JMenuItem graphicsRulesItem = new JMenuItem("Graphics Rules...");
        graphicsRulesItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                new PreferencesInterface(simulation.preferences, SimulationFrame.this).setVisible(true);
            }
        });
        simulationMenu.add(graphicsRulesItem);
        JMenuItem submitItem = new JMenuItem("Submit Experiment...");
        submitItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openSubmissionScreen();
            }
        });
        simulationMenu.add(submitItem);
        setJMenuBar(menuBar);
        pack();

        selectionPanel = new SimulationSelectionPanel(this);
        graphPanel.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                for (SimulationGraph graph : graphs) {
                    graph.mouseMotion(e.getX(), e.getY());
                }
                graphPanel.repaint();
            }
        });
        graphPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                for (SimulationGraph graph : graphs) {
                    if (graph.highlighted && graph.doubleClickDelay > 0) {
                        new SimulationGraphFrame(graph.graph.description, graph);
                    } else if (graph.highlighted) {
                        graph.startDoubleClickTimer();
                    }
                }
            }
        });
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

    /**
     * Shows these graph boxes below the simulation panel; none hides the strip.
     */
    void setGraphs(ArrayList<SimulationGraph> graphs) {
        this.graphs = graphs;
        graphPanel.setPreferredSize(new Dimension(5 + graphs.size() * 215, 130));
        if (graphScrollPane.isVisible() == graphs.isEmpty()) {
            graphScrollPane.setVisible(!graphs.isEmpty());
            pack();
        }
    }

    /**
     * Builds the Record tabs again from the simulation's current rules, which each run reads anew.
     */
    void updateRecordTabs() {
        recordTabs.removeAll();
        for (AgentPreference rule : simulation.preferences.getAgentRules()) {
            recordTabs.addTab(rule.getName(), new SimulationFrameAgentDataField(rule));
        }
        if (simulation.preferences.getEnvironmentRule() != null) {
            recordTabs.addTab(simulation.preferences.getEnvironmentRule().getName(), new SimulationFrameEnvironmentDataField(simulation.preferences.getEnvironmentRule()));
        }
    }

    public void call_repaint() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                repaint();
            }
        });
    }

    public void call_setVisible(final boolean visible) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(visible);
            }
        });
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

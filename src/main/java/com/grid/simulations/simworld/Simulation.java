package com.grid.simulations.simworld;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

/**
 * Runs an Environment, reads the report files it writes back into one GraphicsAgent per agent and
 * plays them back in the simulation window, one step per call of run().
 */
public class Simulation {

    public SimulationFrame simulationFrame;
    public boolean atMenu = true;
    public Environment environment;
    public Preferences preferences;
    /**
     * Agents whose initial values the user edited; their values are applied to the next run.
     */
    public ArrayList<GraphicsAgent> editAgents = new ArrayList<GraphicsAgent>();
    /**
     * The highest cycle found in the reports. Playback steps go from 0 to stepMax.
     */
    public int stepMax = 0;

    private ArrayList<ArrayList> parameters;
    private ArrayList<GraphicsAgent> graphicsAgents = new ArrayList<GraphicsAgent>();
    private int currentStep = 0;
    /**
     * Steps moved on each run(), from -5 (rewind) to 5.
     */
    private int playSpeed = 1;
    private boolean paused = false;
    private boolean ready = false;
    private boolean saveAgentConfigurationsAutomatically = true;

    /**
     * @param running when true, playback advances by itself every 100 ms; otherwise only the
     * caller's run() calls move it
     * @param parameters the initialization data handed to the environment, null for none
     */
    public Simulation(GraphicsRunner runner, boolean running, Environment environment, ArrayList<ArrayList> parameters) throws IllegalAccessException {
        this.environment = environment;
        this.parameters = parameters == null ? new ArrayList<ArrayList>() : parameters;
        simulationFrame = new SimulationFrame(this);
        generateData();
        if (running) {
            new Timer(100, new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    run();
                }
            }).start();
        }
    }

    /**
     * Runs the environment (creating its rules and agents first) and reads its reports back.
     */
    private void generateData() throws IllegalAccessException {
        ready = false;
        setLoadingInfo("Running " + environment.getClassType().getSimpleName() + "...");
        environment.setSimulation(this);
        environment.localAgents = new Hashtable<>();
        if (preferences == null) {
            preferences = new Preferences(this);
        }
        AgentClassManager classManager = new AgentClassManager(environment);
        environment.defineListOfAgentsThatRequireSubclass(classManager);
        classManager.retreiveSuperClasses(preferences);
        environment.initializeSimulationAndCreateAgents(parameters);
        preferences.intializeFreshAgentRules(new ArrayList(environment.localAgents.values()), environment);
        classManager.updatePreferencesWithClassPairs(preferences);
        preferences.printAgentRulesToFile();
        environment.applyModificationsToLocalAgents(editAgents);
        environment.graphReader = readGraphs();
        environment.runSimulation(parameters);
        environment.printGraphsToFile();
        readReports();
        showGraphs(environment.graphReader);
        simulationFrame.updateRecordTabs();
        currentStep = 0;
        ready = true;
        setLoadingInfo("Loaded " + graphicsAgents.size() + " agents, " + stepMax + " steps.");
    }

    /**
     * A graphs file in the simulation directory (graphsJS.csv with scripts, else graphs.csv
     * with conditions) gives the graphs whose data points the environment collects while it runs.
     */
    private GraphReader readGraphs() {
        File scripts = new File(getDirectory(), "graphsJS.csv");
        File conditions = new File(getDirectory(), "graphs.csv");
        if (!scripts.exists() && !conditions.exists()) {
            return null;
        }
        GraphReader reader = new GraphReader(this, environment);
        reader.javaScriptMode = scripts.exists();
        if (reader.javaScriptMode) {
            reader.readInFileJS(scripts, true);
            reader.initializeScripts();
        } else {
            reader.readInFile(conditions, false);
        }
        return reader;
    }

    /**
     * Shows one box per graph, with the data points written at the end of the run.
     */
    private void showGraphs(GraphReader reader) {
        ArrayList<SimulationGraph> boxes = new ArrayList<SimulationGraph>();
        if (reader != null) {
            if (!reader.javaScriptMode) {
                reader.readInFile(new File(getDirectory(), reader.fileName + reader.fileSuffix), false);
            }
            for (Graph graph : reader.graphs) {
                SimulationGraph box = new SimulationGraph(5 + boxes.size() * 215, 5, this);
                box.graph = graph;
                boxes.add(box);
            }
        }
        simulationFrame.setGraphs(boxes);
    }

    /**
     * Builds one GraphicsAgent per agent id found in the per-rule report files, with one motion
     * path point per report line.
     */
    private void readReports() {
        graphicsAgents.clear();
        stepMax = 0;
        try {
            Scanner ordering = new Scanner(new File(getDirectory(), getFileHeader() + "update_ordering.csv"));
            if (ordering.hasNextLine()) {
                ordering.nextLine();
            }
            while (ordering.hasNextLine()) {
                String line = ordering.nextLine();
                if (!line.isEmpty()) {
                    GraphicsAgent.readInUpdateOrdering(line);
                }
            }
            ordering.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Simulation.class.getName()).log(Level.WARNING, null, ex);
        }
        for (AgentPreference rule : preferences.getAgentRules()) {
            File report = new File(getDirectory(), preferences.filePrefix + "_" + rule.getName() + "_report.csv");
            if (!report.exists()) {
                continue;
            }
            Hashtable<String, GraphicsAgent> agentsById = new Hashtable<String, GraphicsAgent>();
            try {
                Scanner input = new Scanner(report);
                if (input.hasNextLine()) {
                    rule.examineFileHeader(input.nextLine());
                }
                while (input.hasNextLine()) {
                    String line = input.nextLine();
                    String[] columns = line.split(",");
                    if (columns.length < 2) {
                        continue;
                    }
                    GraphicsAgent agent = agentsById.get(columns[1]);
                    if (agent == null) {
                        agent = new GraphicsAgent(this);
                        agent.agentID = columns[1];
                        agent.giveExpectedFields(rule);
                        agent.prepareMotionPath();
                        agent.applyGraphicsRules();
                        agentsById.put(columns[1], agent);
                        graphicsAgents.add(agent);
                    }
                    agent.readInMotionPathLine(line);
                    agent.produceAgent2DStateMotionPath();
                    stepMax = Math.max(stepMax, Integer.parseInt(columns[0]));
                }
                input.close();
            } catch (FileNotFoundException ex) {
                Logger.getLogger(Simulation.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Moves playback on by the play speed, within 0 to stepMax, and repaints the window.
     */
    public void run() {
        if (!ready || paused) {
            return;
        }
        currentStep = Math.max(0, Math.min(stepMax, currentStep + playSpeed));
        simulationFrame.getToolBar().getPlayTimeBar().setMaximum(stepMax);
        simulationFrame.getToolBar().getPlayTimeBar().setValue(currentStep);
        simulationFrame.selectionPanel.updatePeriodicTables(currentStep);
        simulationFrame.call_repaint();
    }

    /**
     * Runs the environment again from new agents, applying the edited agents, and restarts
     * playback at step 0. The tables of the old agents are closed.
     */
    public void resetAndGenerateNewData() throws IllegalArgumentException, IllegalAccessException {
        simulationFrame.selectionPanel.removeAllAgents();
        environment.resetSimulation();
        generateData();
        editAgents.clear();
        setPaused(false);
        simulationFrame.call_repaint();
    }

    public boolean isReady() {
        return ready;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public int getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(int playSpeed) {
        this.playSpeed = playSpeed;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The initial values of the selected agents can be edited only while playback is paused.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            simulationFrame.selectionPanel.enterEditingMode();
        } else {
            simulationFrame.selectionPanel.exitEditingMode();
        }
    }

    /**
     * The prefix of the report files the environment writes, e.g. "ClusterEnvironment_".
     */
    public String getFileHeader() {
        return environment.getClassType().getSimpleName() + "_";
    }

    public boolean isSaveAgentConfigurationsAutomatically() {
        return saveAgentConfigurationsAutomatically;
    }

    public void setLoadingInfo(String info) {
        simulationFrame.getToolBar().getFeedbackText().setText(info);
    }

    public ArrayList<GraphicsAgent> getGraphicsAgents() {
        return graphicsAgents;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * The folder of the rule and report files: the working directory, where the environment
     * writes them.
     */
    public static String getDirectory() {
        return System.getProperty("user.dir");
    }
}

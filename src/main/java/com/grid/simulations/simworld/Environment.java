/*
 * Manages the setup and reporting around a scheduled simulation. On initialization it copies input
 * rows into the subclass's public fields by reflection, builds the parametersDF table of those
 * fields, lets the subclass create agents and stores one description line per agent. After each
 * synchronised cycle the graph reader samples data. At the end it writes results,
 * environment-init, per-class report and agent-init CSV files, and lists the results and profiler
 * files as stat files. Edits held in GraphicsAgent objects are copied into matching agents by
 * reflection, and the table's record flags follow the results definition.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.shared.Profiler;
import com.grid.simulations.simworld.components.AgentState;
import com.grid.simulations.simworld.components.FullSimObject;
import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Environment.java Base class of a simulation environment. It holds the input
 * parameters, creates the agents and writes the report files.
 */
public abstract class Environment extends SimScheduler
{

        /**
         * Gate for applyFieldModifications and applyModifications(Class, ArrayList): both do
         * nothing while it is false, and both set it back to false when they finish.
         * isSuitableField excludes any field whose description contains this name, so this field
         * never shows up in parametersDF.
         */
        public boolean modifications = false;
        public Simulation simulation;
        /**
         * Input rows as passed to updateParametersFromInput, stored by reference. Element 0 of a
         * row names a field or is the recording-structure keyword, and element 1 holds the value.
         * resetSimulation empties every row and then the list itself, so the list must be non-null
         * by then.
         */
        public ArrayList<ArrayList> parameters;
        /**
         * One row per field accepted by isSuitableField, with columns indexed by the FIELD_
         * constants below. It stays null until getParametersDF or setUpParametersDataFormat builds
         * it. resetSimulation sets it back to null so that the next build starts over.
         */
        public Object[][] parametersDF;
        /**
         * Only ever assigned false in this class; it is read through isRunning.
         */
        private boolean running = false;
        /**
         * While this is null, read and printGraphsToFile do nothing; resetSimulation sets it back
         * to null.
         */
        GraphReader graphReader;
        /**
         * Holds one line per created Agent, in the form id, field count, fields.
         * initializeSimulationAndCreateAgents fills it, and printAgentInitFile writes it out
         * unchanged.
         */
        public ArrayList<String> reportInput = new ArrayList<String>();
        /**
         * A list of all unique agent types created by this environment
         */
        public ArrayList<Class> classTypes = new ArrayList<Class>();
        /**
         * Column indices into each parametersDF row. PARAMETER_FIELD_COUNT is the row width, so a
         * row holds name, data, type, record flag and enum constants in that order. Because these
         * constants are static final, they never pass isSuitableField.
         */
        public static final int FIELD_NAME = 0, FIELD_DATA = 1, FIELD_TYPE = 2, FIELD_RECORD = 3,
                FIELD_ENUMVALUERANGE = 4,
                PARAMETER_FIELD_COUNT = 5;
        /**
         * Read and written here only through isMotionReport and setMotionReport; resetSimulation
         * clears it.
         */
        boolean motionReport = false;
        /**
         * Null means no rules yet. In that case applyModifications and
         * applyModificationsWithEditAgents create a Preferences instance from this environment and
         * the agent list. finalReport chooses between rule-driven and built-in report files
         * depending on whether this is set.
         */
        public Preferences graphicsRules;
        /**
         * Holds the file last written by either printEnvironmentInitFile overload.
         */
        private File environmentInitFile;
        /**
         * Static, so every environment instance shares it; resetSimulation restores it to the same
         * text.
         */
        private static String summaryHeader = "Name, Value, Type, Record";
        /**
         * Flag telling whether 'parametersDF' reflects the current field values
         */
        public boolean parameters_up_to_date = false;
        /**
         * Comma-separated field names that choose the columns of the results report and their
         * order. It comes from a recording-structure input row or, when null or empty, from the
         * environment rule's reporting structure. resetSimulation sets it to an empty string,
         * which produceResultsReport treats like null.
         */
        private String resultsDefinition;
        /**
         * Set by writeResultsReportFile and read back by finalReport to record the results file's
         * path and size; finalReport then clears it.
         */
        File resultsReportFile;
        /**
         * A list of files, each entry holding a file path and its length
         */
        protected ArrayList<ArrayList> statfiles = null;
        /**
         * Public, so it passes isSuitableField and an input row named seed can overwrite it. The
         * constructor and resetSimulation set it to one plus the current time in milliseconds
         * modulo 10000, which gives 1 to 10000. For example, a clock reading ending in 1234 gives
         * 1235.
         */
        public long seed;
        /**
         * Rebuilt from seed at the end of updateParametersFromInput and in resetSimulation, so a
         * seed supplied as input is picked up.
         */
        protected SpecialRandom random = null;
        /**
         * Type of the subclass this object is instance of
         */
        private Class classType;
        /**
         * When there is no stopping condition provided (e.g., when running repetitive
         * statistical observations run), the simulation will stop after runCycles cycles
         */
        public int runCycles = 500;

        /**
         * Picks an initial seed from the clock; an input row named seed can replace it before the
         * generator is built. reuseVM and clientmode are inherited from SimScheduler, and the
         * constructor only copies one into the other.
         */
        public Environment() {
                seed = 1 + (new Date().getTime() % 10000);
                reuseVM = clientmode;
        }

        /**
         * Used when no other stopping condition exists. It returns true only once every agent
         * state has reached runCycles cycles, and returns true at once for an empty list. With
         * runCycles at 500, states at cycles 500 and 499 give false, while states at 500 and 503
         * give true.
         */
        @Override
        protected boolean isComplete(ArrayList<AgentState> allStates, SimScheduler sch) {
                for (AgentState a : allStates) {
                        if (a.getCycleNumber() < runCycles) {
                                return false;
                        }
                }
                return true;
        }

        /**
         * Delegates to the per-class overload once for each class, in list order.
         */
        protected void applyModifications(ArrayList<Class> classTypes, ArrayList<Agent> a) {
                for (Class c : classTypes) {
                        applyModifications(c, a);
                }
        }

        /**
         * Stores the runtime class of o. getClassType then returns it, and its simple name
         * prefixes the output file names whenever no simulation is set.
         */
        public void passClassType(Object o) {
                classType = o.getClass();
        }

        /**
         * Generates a two dimensional array containing fieldname, value, type and
         * whether the field will appear in the 'results.csv' for every public field in
         * the subclass or any of its superclass
         *
         */
        protected void setUpParametersDataFormat() {
                // Returns at once while the table is marked up to date. Callers that need current
                // values clear parameters_up_to_date first, as produceResultsReport and
                // getParametersDF do.
                if (!parameters_up_to_date) {
                        Field[] pFields;
                        Class tempClass = null;
                        // A depth of 2 covers three classes: the runtime class, its superclass and
                        // that class's superclass. For a direct subclass of Environment these are
                        // the subclass, Environment and SimScheduler; fields declared higher up
                        // are not listed.
                        int depth = 2,
                                numberOfFields = 0;

                        // The first pass only counts matching fields so that the array can be
                        // sized exactly. The second pass must visit the same classes in the same
                        // order with the same filter, or the row indices would run past the array.
                        for (int d = 0; d <= depth; d++) {
                                /**
                                 * counting how many relevant fields there are within every class
                                 */
                                if (d == 0) {
                                        tempClass = this.getClass();
                                } else {
                                        tempClass = tempClass.getSuperclass();
                                }

                                pFields = tempClass.getDeclaredFields();
                                for (int i = 0; i < pFields.length; i++) {
                                        if (isSuitableField(pFields[i])) {
                                                numberOfFields++;
                                        }
                                }
                        }

                        // A fresh array has null in every cell, so each row's record flag starts
                        // false below. Flags set earlier from a recording structure are therefore
                        // dropped every time the table is rebuilt.
                        parametersDF = new Object[numberOfFields][PARAMETER_FIELD_COUNT];

                        int fieldsFound = 0;

                        for (int d = 0; d <= depth; d++) {

                                if (d == 0) {
                                        tempClass = this.getClass();
                                } else {
                                        tempClass = tempClass.getSuperclass();
                                }

                                pFields = tempClass.getDeclaredFields();
                                for (int i = 0; i < pFields.length; i++) {

                                        if (isSuitableField(pFields[i])) {

                                                // Empty strings are the defaults, so a row whose
                                                // value type is not handled still prints, with empty
                                                // data and type.
                                                parametersDF[fieldsFound][FIELD_DATA] = "";
                                                parametersDF[fieldsFound][FIELD_TYPE] = "";
                                                parametersDF[fieldsFound][FIELD_NAME] = pFields[i].getName();
                                                if (parametersDF[fieldsFound][FIELD_RECORD] == null) {
                                                        parametersDF[fieldsFound][FIELD_RECORD] = false;
                                                }

                                                try {
                                                        // get boxes primitive values, so a double field
                                                        // matches Double here. The type column is
                                                        // Class.toString of the field type, which gives
                                                        // "double", "long", "int" or "boolean" for
                                                        // primitives. updateParametersFromInput compares
                                                        // against exactly these strings.
                                                        if (pFields[i].get(this) instanceof Double) {
                                                                parametersDF[fieldsFound][FIELD_DATA] = pFields[i].getDouble(this);
                                                                parametersDF[fieldsFound][FIELD_TYPE] = pFields[i].getType().toString();
                                                        } else if (pFields[i].get(this) instanceof Long) {
                                                                parametersDF[fieldsFound][FIELD_DATA] = pFields[i].getLong(this);
                                                                parametersDF[fieldsFound][FIELD_TYPE] = pFields[i].getType().toString();
                                                        } else if (pFields[i].get(this) instanceof Integer) {
                                                                parametersDF[fieldsFound][FIELD_DATA] = pFields[i].getInt(this);
                                                                parametersDF[fieldsFound][FIELD_TYPE] = pFields[i].getType().toString();
                                                        } else if (pFields[i].get(this) instanceof Boolean) {
                                                                parametersDF[fieldsFound][FIELD_DATA] = pFields[i].getBoolean(this);
                                                                parametersDF[fieldsFound][FIELD_TYPE] = pFields[i].getType().toString();
                                                        } else if (pFields[i].get(this) instanceof String) {
                                                                // String fields get the type "string" rather than a
                                                                // class name, because that is the spelling
                                                                // updateParametersFromInput checks for.
                                                                parametersDF[fieldsFound][FIELD_DATA] = pFields[i].get(this).toString();
                                                                parametersDF[fieldsFound][FIELD_TYPE] = "string";
                                                        } else if (pFields[i].get(this) == null) {
                                                                parametersDF[fieldsFound][FIELD_DATA] = "";
                                                                parametersDF[fieldsFound][FIELD_TYPE] = "";
                                                        } else if (pFields[i].get(this).getClass().isEnum()) {
                                                                parametersDF[fieldsFound][FIELD_DATA] = pFields[i].get(this).toString();
                                                                parametersDF[fieldsFound][FIELD_TYPE] = pFields[i].getType().toString();
                                                                parametersDF[fieldsFound][FIELD_ENUMVALUERANGE] = pFields[i].get(this).getClass()
                                                                                .getEnumConstants();
                                                        } else {
                                                                Object x = pFields[i].get(this);
                                                                System.out.println("===>" + x.getClass().getSimpleName() + " skipped");
                                                        }
                                                } catch (IllegalArgumentException ex) {
                                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                                } catch (IllegalAccessException ex) {
                                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                                }
                                                // Counts the row even when reading the field failed,
                                                // so every counted field keeps its own row.
                                                fieldsFound++;
                                        }
                                }
                        }
                        // Later calls return at once until a caller clears the flag again.
                        parameters_up_to_date = true;
                }
        }

        /**
         * Updates 'parametersDF[][]' when not first called but it is already generated
         *
         */
        protected void updateParametersDataFormat() {

                // Refreshes names and values in place in the existing table instead of allocating
                // a new one, so record flags and enum ranges from setUpParametersDataFormat
                // survive. parametersDF must already exist with a row for every accepted field.
                // The type column is only touched for null values, where it is cleared, so a field
                // that was null at setup keeps an empty type after it gets a value.
                Field[] pFields;
                Class tempClass = null;
                int depth = 2,
                        numberOfFields = 0;

                for (int d = 0; d <= depth; d++) {
                        if (d == 0) {
                                tempClass = this.getClass();
                        } else {
                                tempClass = tempClass.getSuperclass();
                        }

                        pFields = tempClass.getDeclaredFields();
                        for (int i = 0; i < pFields.length; i++) {

                                if (isSuitableField(pFields[i])) {
                                        numberOfFields++;
                                }


                        }
                }
                int fieldsFound = 0;
                // Uses the same class walk and filter as setUpParametersDataFormat, so row n here
                // is the same field as row n there.
                for (int d = 0; d <= depth; d++) {
                        if (d == 0) {
                                tempClass = this.getClass();
                        } else {
                                tempClass = tempClass.getSuperclass();
                        }
                        pFields = tempClass.getDeclaredFields();
                        for (int i = 0; i < pFields.length; i++) {
                                if (isSuitableField(pFields[i])) {
                                        parametersDF[fieldsFound][FIELD_NAME] = pFields[i].getName();
                                        // Only fills in a missing flag; flags that are already set
                                        // stay as they are.
                                        if (parametersDF[fieldsFound][FIELD_RECORD] == null) {
                                                parametersDF[fieldsFound][FIELD_RECORD] = false;
                                        }
                                        try {
                                                if (pFields[i].get(this) instanceof Double) {
                                                        parametersDF[fieldsFound][FIELD_DATA] = pFields[i].getDouble(this);
                                                } else if (pFields[i].get(this) instanceof Long) {
                                                        parametersDF[fieldsFound][FIELD_DATA] = pFields[i].getLong(this);
                                                } else if (pFields[i].get(this) instanceof Integer) {
                                                        parametersDF[fieldsFound][FIELD_DATA] = pFields[i].getInt(this);
                                                } else if (pFields[i].get(this) instanceof Boolean) {
                                                        parametersDF[fieldsFound][FIELD_DATA] = pFields[i].getBoolean(this);
                                                } else if (pFields[i].get(this) instanceof String) {
                                                        parametersDF[fieldsFound][FIELD_DATA] = pFields[i].get(this).toString();
                                                } else if (pFields[i].get(this) == null) {
                                                        parametersDF[fieldsFound][FIELD_DATA] = "";
                                                        parametersDF[fieldsFound][FIELD_TYPE] = "";
                                                } else if (pFields[i].get(this).getClass().isEnum()) {
                                                        parametersDF[fieldsFound][FIELD_DATA] = pFields[i].get(this).toString();
                                                } else {
                                                        Object x = pFields[i].get(this);
                                                        System.err.println("===>" + x.getClass().getSimpleName() + " skipped");
                                                }
                                        } catch (IllegalArgumentException ex) {
                                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                        } catch (IllegalAccessException ex) {
                                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                        fieldsFound++;
                                }
                        }
                }
        }

        /**
         * Array form of the list overload: each class is handed to applyModifications(Class,
         * ArrayList) in array order.
         */
        protected void applyModifications(Class[] c, ArrayList<Agent> a) {
                for (Class c2 : c) {
                        applyModifications(c2, a);
                }
        }

        /**
         * Keeps classTypes free of duplicates, in first-seen order. When no graphics rules are
         * set, finalReport writes one report file per entry.
         */
        protected void addClassType(Agent a) {
                if (!classTypes.contains(a.classType)) {
                        classTypes.add(a.classType);
                }
        }

        /**
         * Override this method in a subclass to define a report file if needed
         */
        protected void userDefinedFinalReport() {
        }

        /**
         * Uses the 'resultsDefinition' to retrieve the appropriate field values and
         * export them as comma separated text
         *
         * @return the header line followed by the recorded values
         */
        protected String produceResultsReport() {
                // Forces a full rebuild so that the report holds the values at the moment of
                // reporting. This also resets every record flag to false.
                parameters_up_to_date = false;
                setUpParametersDataFormat();
                // An empty or null definition is filled from the environment rule's reporting
                // structure when rules and an environment rule both exist. Otherwise it stays as
                // it is and no report lines are produced.
                if (getGraphicsRules() != null) {
                        if (getGraphicsRules().getEnvironmentRule() != null) {
                                if (resultsDefinition == null) {
                                        resultsDefinition = getGraphicsRules().getEnvironmentRule().getReportingStructure();
                                } else if (resultsDefinition.length() == 0) {
                                        resultsDefinition = getGraphicsRules().getEnvironmentRule().getReportingStructure();
                                }
                        }
                }

                String result = "";

                if (resultsDefinition != null) {
                        if (resultsDefinition.length() > 0) {
                                // The header line is the definition text itself, so its column
                                // names keep whatever spacing and trailing comma they were given.
                                result = resultsDefinition + "\n";
                                // String.split drops trailing empty strings, so a definition
                                // ending in a comma splits cleanly. Each name appends the value of
                                // every row with exactly that name, followed by a comma; a name
                                // with no matching row adds nothing, and names are not trimmed.
                                // For example, "runCycles,seed," with runCycles 500 and seed 1235
                                // gives the header, a newline, then "500,1235,".
                                String[] aline = resultsDefinition.split(",");

                                for (String str : aline) {
                                        for (int j = 0; j < parametersDF.length; j++) {
                                                if (parametersDF[j][FIELD_NAME].equals(str)) {
                                                        result += parametersDF[j][FIELD_DATA] + ",";
                                                }
                                        }
                                }
                        } else {
                                System.err.println("produceResultsReport - skipped because resultsDefinition.length == 0");
                        }
                } else {
                        System.err.println("produceResultsReport - skipped because resultsDefinition == null");
                }

                return result;
        }

        /**
         * Checks if the resultsdefinition has being defined
         *
         * @return true if there has been a resultsDefinition defined
         */
        protected boolean resultsDefinitionDefined() {
                // True only for a non-null, non-empty definition; the empty string left by
                // resetSimulation counts as undefined.
                return resultsDefinition != null && resultsDefinition.length() > 0;
        }

        /**
         * Writes the Results Report File
         */
        protected void writeResultsReportFile(String filename) {
                // The File is kept in resultsReportFile because finalReport reads its path and
                // length. A missing file is created first, and FileWriter then replaces any
                // existing content, so each call leaves only the latest report.
                resultsReportFile = null;
                resultsReportFile = new File(filename);
                if (!resultsReportFile.exists()) {
                        try {
                                resultsReportFile.createNewFile();
                        } catch (IOException ex) {
                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                        }
                }
                BufferedWriter wr = null;
                try {
                        wr = new BufferedWriter(new FileWriter(resultsReportFile));
                        wr.write(produceResultsReport());
                        wr.close();
                } catch (IOException e) {
                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, e);
                }
        }

        /**
         * Method that gets invoked each time when a simulation is at its end-stage
         */
        private void finalReport() {
                // userDefinedFinalReport
                userDefinedFinalReport();
                // environmentInitFile
                printEnvironmentInitFile();
                // resultsFile
                String env_header = "";

                // Output names share a prefix: the simulation's file header when a simulation is
                // set, otherwise the simple class name and an underscore. For example, a class
                // named MyEnv gives MyEnv_ and then MyEnv_results.csv.
                String header = simulation != null ? simulation.getFileHeader() : this.getClassType().getSimpleName() + "_";
                // With graphics rules, the results file is named results.csv or report.csv after
                // the prefix, depending on isEnvironmentRules. Without rules it is results.csv
                // with no prefix.
                if (graphicsRules != null) {
                        if (!graphicsRules.isEnvironmentRules()) {
                                writeResultsReportFile(header + "results.csv");
                        } else {
                                writeResultsReportFile(header + "report" + ".csv");
                        }
                } else {
                        writeResultsReportFile("results.csv");
                }
                // reportFile

                BufferedWriter rept = null;
                ArrayList<File> files = new ArrayList<File>();

                if (this.graphicsRules != null) {
                        // With rules present, writing the per-agent report files is handed over to
                        // the rules, which receive every local agent.
                        graphicsRules.writeReportFiles(this.localAgents.values().toArray(new Agent[0]), this);
                } else {
                        //class types wide
                        for (Class c : classTypes) {
                                // Without rules, each class in classTypes gets its own file named
                                // after its simple name, such as Cell_report.csv. That file holds
                                // the report lines of the agents of exactly that class.
                                files.add(new File(c.getSimpleName() + "_" + "report" + ".csv"));
                                try {
                                        rept = new BufferedWriter(new FileWriter(c.getSimpleName() + "_" + "report" + ".csv"));
                                } catch (IOException e) {
                                        System.out.println("err writing " + c.getSimpleName() + " report " + e);
                                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, e);
                                }
                                //agent wide
                                for (Agent a : this.localAgents.values().toArray(new Agent[0])) {
                                        // The == test matches the exact class only, so agents of a
                                        // subclass go into a file only if their own class is in
                                        // classTypes. Lines are written unchanged, with no
                                        // separator added between them.
                                        if (a.classType == c && rept != null) {
                                                //writing to disk
                                                for (String line : a.getReport()) {
                                                        try {
                                                                rept.write(line);
                                                        } catch (IOException ex) {
                                                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                                        }
                                                }
                                        }
                                }
                                if (rept != null) {
                                        try {
                                                rept.close();
                                        } catch (IOException ex) {
                                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                }
                        }
                }
                // agentInitFile

                printAgentInitFile();
                // Statfiles
                statfiles = new ArrayList<ArrayList>(0);
                ArrayList<String> r = new ArrayList<String>();
                ArrayList rfile;
                rfile = new ArrayList(1);
                // Each stat-file entry is a two-element list: the absolute path, then the file
                // length cast to int. writeResultsReportFile runs in every branch above, so
                // resultsReportFile is set at this point.
                rfile.add(resultsReportFile.getAbsolutePath());
                rfile.add(Integer.valueOf((int) resultsReportFile.length()));
                resultsReportFile = null;
                statfiles.add(rfile);
                // The profiler's output file is added as a second entry only when profiling is
                // enabled.
                if (Profiler.ProfilerEnabled) {
                        rfile = new ArrayList(1);
                        File linfo = new File(Profiler.getFileName());
                        rfile.add(linfo.getAbsolutePath());
                        rfile.add(Integer.valueOf((int) linfo.length()));
                        statfiles.add(rfile);
                }
                System.err.println("== Environment: Done reporting.");
        }

        /**
         * For you to override to set up the various different graphic rules and
         * behaviors
         */
        protected void acquireGraphicRules() {
        }

        /**
         * Works on a new list made from the local agent map's values, and does nothing when no
         * agent map exists yet.
         */
        protected void applyModificationsToLocalAgents() {
                if (this.localAgents != null) {
                        applyModifications(new ArrayList(localAgents.values()));
                }
        }

        /**
         * Same as the overload above, but it first copies the edit agents' values into the
         * matching agents.
         */
        protected void applyModificationsToLocalAgents(ArrayList<GraphicsAgent> editAgents) {
                if (this.localAgents != null) {
                        applyModificationsWithEditAgents(new ArrayList(localAgents.values()), editAgents);
                }
        }

        /**
         * Makes sure graphics rules exist, creating them from this environment and the agent list
         * when missing, and applies them to every agent. It then marks for recording each table
         * row named in the results definition.
         */
        protected void applyModifications(ArrayList<Agent> agentList) {
                if (isModifications()) {
                }
                if (getGraphicsRules() != null) {
                        applyMotionReport(agentList);
                } else {
                        setGraphicsRules((new Preferences(this, agentList, true)));
                        applyMotionReport(agentList);
                }


                if (getGraphicsRules() != null) {
                        // When the definition is null it is taken from the environment rule, and
                        // parametersDF must already be built at this point. An empty definition
                        // splits into one empty name that matches no row, so no flag changes.
                        if (resultsDefinition != null || getGraphicsRules().getEnvironmentRule() != null) {
                                if (resultsDefinition == null) {
                                        resultsDefinition = getGraphicsRules().getEnvironmentRule().getReportingStructure();
                                }
                                for (int j = 0; j < parametersDF.length; j++) {
                                        for (String str : resultsDefinition.split(",")) {
                                                if (parametersDF[j][FIELD_NAME] != null) {
                                                        if (parametersDF[j][FIELD_NAME].toString().equals(str)) {
                                                                parametersDF[j][FIELD_RECORD] = true;
                                                        }
                                                }
                                        }

                                }
                        }
                }

        }

        /**
         * Follows the same sequence as applyModifications(ArrayList), preceded by copying
         * edit-agent values into the matching agents' states.
         */
        protected void applyModificationsWithEditAgents(ArrayList<Agent> agentList, ArrayList<GraphicsAgent> editAgents) {
                System.out.println("Modifying agents");
                applyFieldModificationsNEW(agentList, editAgents);
                if (getGraphicsRules() != null) {
                        applyMotionReport(agentList);
                } else {
                        setGraphicsRules((new Preferences(this, agentList, true)));
                        applyMotionReport(agentList);
                }
                if (getGraphicsRules() != null) {
                        if (resultsDefinition != null || getGraphicsRules().getEnvironmentRule() != null) {

                                if (resultsDefinition == null) {
                                        resultsDefinition = getGraphicsRules().getEnvironmentRule().getReportingStructure();
                                }
                                for (int j = 0; j < parametersDF.length; j++) {
                                        for (String str : resultsDefinition.split(",")) {
                                                if (parametersDF[j][FIELD_NAME] != null) {
                                                        if (parametersDF[j][FIELD_NAME].toString().equals(str)) {
                                                                parametersDF[j][FIELD_RECORD] = true;
                                                        }
                                                }
                                        }

                                }
                        }
                }
        }

        /**
         * The agent file is read again on every call, using its file name only. Agents receive the
         * rules only when that read succeeds, and either failure is only reported on standard
         * error.
         */
        protected void applyMotionReport(ArrayList<Agent> agentList) {
                if (graphicsRules == null) {
                        System.err.println("Error: graphics rules missing while attempting to apply motion report to agents in Environment.");
                } else {
                        if (graphicsRules.readInAgentFile(graphicsRules.agentFile.getName())) {
                                for (Agent agent : agentList) {
                                        agent.applyGraphicsRules(graphicsRules);
                                }
                        } else {
                                System.err.println("Error: was unsuccessful at reading in graphicsRules");
                        }
                }
        }

        /**
         * New applying agent modfications method, similar but not the same as the old
         */
        protected void applyFieldModificationsNEW(ArrayList<Agent> agentList, ArrayList<GraphicsAgent> editAgents) {

                //for every agent
                for (Agent a : agentList) {
                        // Compares every agent with every edit agent by agentID. When several edit
                        // agents share an ID, each is applied in list order, so the last one's
                        // values remain.
                        for (GraphicsAgent b : editAgents) {
                                //if it is the one with agent state we are currently looking for
                                if (a.agentID.equals(b.agentID)) {
                                        //overwrite data
                                        overwriteData(a, b);
                                }
                        }
                }
                System.out.println("applied modifications to agents");
        }

        /**
         * Overwrites the agent state fields of an agent with the periodic data of the
         * matching edit agent
         */
        private void overwriteData(Agent a, GraphicsAgent b) {
                // Only element 1 of each periodic data list is used. Each accepted field of the
                // agent's state whose simple name equals a periodic data entry's field name is set
                // from that element's text.
                GraphicsAgent.PeriodicData[] data = b.getPeriodicData();
                Field[] fields = a.classType.getDeclaredFields();
                int j = 1;

                /*
                 * We get the agent state because we will now trasverse the hierachy tree of
                 * the agent state only because all these fields coming along from 'GraphicsAgent' are obviously 
                 * from agent state and not the other hierachy which constitues of 'actual version' of the agent
                 */
                AgentState state = a.getAgentState();

                // Walks the state's class and every superclass up to and including Object, so
                // inherited state fields are matched too.
                for (Class c = state.getClass(); c != null; c = c.getSuperclass()) {
                        Field[] f = c.getDeclaredFields();
                        for (int i = 0; i < f.length; i++) {
                                if (isSuitableField(f[i])) {
                                        for (GraphicsAgent.PeriodicData data1 : data) {
                                                if (data1.getSimpleFieldName().equals(f[i].getName())) {
                                                        try {
                                                                if (!data1.getData().get(j).toString().isEmpty()) {
                                                                }
                                                                //setting data
                                                                if (f[i].getType().toString().equals("int")) {
                                                                        // The text is parsed according to the field's
                                                                        // primitive type name. NumberFormatException is a
                                                                        // subclass of IllegalArgumentException, so
                                                                        // unparsable text is logged and the field is left
                                                                        // unchanged. Boolean.parseBoolean never fails:
                                                                        // anything other than "true" in any letter case
                                                                        // gives false.
                                                                        f[i].setInt(state, Integer.parseInt(data1.getData().get(j).toString()));
                                                                } else if (f[i].getType().toString().equals("boolean")) {
                                                                        f[i].setBoolean(state, Boolean.parseBoolean(data1.getData().get(j).toString()));
                                                                } else if (f[i].getType().toString().equals("double")) {
                                                                        f[i].setDouble(state, Double.parseDouble(data1.getData().get(j).toString()));
                                                                } else if (f[i].getType().toString().equals("float")) {
                                                                        f[i].setFloat(state, Float.parseFloat(data1.getData().get(j).toString()));
                                                                } else if (f[i].getType().toString().equals("long")) {
                                                                        f[i].setLong(state, Long.parseLong(data1.getData().get(j).toString()));
                                                                } else if (f[i].getType().toString().contains("String")) {
                                                                        // Any field whose type name contains String receives
                                                                        // the element itself, without conversion. Accepted
                                                                        // enum, short and AgentState fields fall through
                                                                        // every branch and are not set.
                                                                        f[i].set(state, data1.getData().get(j));
                                                                }
                                                        } catch (IllegalArgumentException ex) {
                                                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                                        } catch (IllegalAccessException ex) {
                                                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                                        }
                                                }
                                        }
                                }
                        }
                }

        }

        /**
         * Only runs when modifications is set, and it reads simulation.editAgents, so a simulation
         * must be attached by then. For each agent, the break makes the first edit agent with the
         * same ID the only one applied. Fields are matched by name against that edit agent's
         * mfields, excluding agentState, across the agent's whole class chain, and each value is
         * taken from the entry at Agent.FIELD_DATA.
         */
        protected void applyFieldModifications(ArrayList<Agent> agentList) {
                if (modifications) {
                        for (Agent a : agentList) {
                                for (GraphicsAgent a2 : simulation.editAgents) {
                                        if (a.agentID.equals(a2.agentID)) {
                                                Class c = a.classType;
                                                while (c != null) {
                                                        Field[] pFields = c.getDeclaredFields();
                                                        for (int i = 0; i < pFields.length; i++) {
                                                                if (isSuitableField(pFields[i])) {
                                                                        if (a2.mfields.containsKey(pFields[i].getName()) && !pFields[i].getName().equals("agentState")) {
                                                                                try {
                                                                                        System.out.println(pFields[i].getName() + ":");
                                                                                        // The branch is chosen from the field's current
                                                                                        // boxed value, so a String field that is still null
                                                                                        // matches no branch and is left alone.
                                                                                        if (pFields[i].get(a) instanceof Double) {
                                                                                                System.out.println("double");
                                                                                                pFields[i].setDouble(a,
                                                                                                                Double.parseDouble(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                                        } else if (pFields[i].get(a) instanceof Long) {
                                                                                                System.out.println("long");
                                                                                                pFields[i].setLong(a,
                                                                                                                Long.parseLong(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                                        } else if (pFields[i].get(a) instanceof Integer) {
                                                                                                System.out.println("int");
                                                                                                pFields[i].setInt(a,
                                                                                                                Integer.parseInt(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                                        } else if (pFields[i].get(a) instanceof Boolean) {
                                                                                                System.out.println("boolean");
                                                                                                pFields[i].setBoolean(a,
                                                                                                                Boolean.parseBoolean(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                                        } else if (pFields[i].get(a) instanceof String) {
                                                                                                System.out.println("string");
                                                                                                pFields[i].set(a,
                                                                                                                a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString());
                                                                                        }
                                                                                } catch (IllegalArgumentException ex) {
                                                                                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                                                                } catch (IllegalAccessException ex) {
                                                                                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                                                                }
                                                                        }
                                                                }

                                                        }
                                                        c = c.getSuperclass();
                                                }
                                                // Hook for subclass rules, run once per edited agent
                                                // after all of its fields are set.
                                                specialRules(a);
                                                break;
                                        }
                                }
                        }
                }
                System.out.println("Results definition" + resultsDefinition);
                // Cleared even when no agent matched, so a new round of changes must set the flag
                // again.
                modifications = false;
        }

        /**
         * Works like applyFieldModifications, but looks only at fields declared by c and by c's
         * direct superclass, with no isSuitableField filter and no agentState exclusion. A matched
         * field this class cannot access raises IllegalAccessException, which is logged and the
         * field skipped. Unparsable numbers end the same way, since NumberFormatException is an
         * IllegalArgumentException.
         */
        protected void applyModifications(Class c, ArrayList<Agent> agentList) {
                if (modifications) {
                        for (Agent a : agentList) {
                                for (GraphicsAgent a2 : simulation.editAgents) {
                                        if (a.agentID.equals(a2.agentID)) {
                                                Field[] pFields = c.getDeclaredFields();
                                                for (int i = 0; i < pFields.length; i++) {
                                                        if (a2.mfields.containsKey(pFields[i].getName())) {
                                                                try {
                                                                        if (pFields[i].get(a) instanceof Double) {
                                                                                pFields[i].setDouble(a,
                                                                                                Double.parseDouble(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                        } else if (pFields[i].get(a) instanceof Long) {
                                                                                pFields[i].setLong(a,
                                                                                                Long.parseLong(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                        } else if (pFields[i].get(a) instanceof Integer) {
                                                                                pFields[i].setInt(a,
                                                                                                Integer.parseInt(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                        } else if (pFields[i].get(a) instanceof Boolean) {
                                                                                pFields[i].setBoolean(a,
                                                                                                Boolean.parseBoolean(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                        } else if (pFields[i].get(a) instanceof String) {
                                                                                pFields[i].set(a,
                                                                                                a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString());
                                                                        }
                                                                } catch (IllegalArgumentException ex) {
                                                                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                                                } catch (IllegalAccessException ex) {
                                                                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                                                }
                                                        }
                                                }
                                                // This second pass repeats the same matching for the
                                                // direct superclass only; classes above it are not
                                                // examined.
                                                pFields = c.getSuperclass().getDeclaredFields();
                                                for (int i = 0; i < pFields.length; i++) {
                                                        if (a2.mfields.containsKey(pFields[i].getName())) {
                                                                try {
                                                                        if (pFields[i].get(a) instanceof Double) {
                                                                                pFields[i].setDouble(a,
                                                                                                Double.parseDouble(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                        } else if (pFields[i].get(a) instanceof Long) {
                                                                                pFields[i].setLong(a,
                                                                                                Long.parseLong(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                        } else if (pFields[i].get(a) instanceof Integer) {
                                                                                pFields[i].setInt(a,
                                                                                                Integer.parseInt(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                        } else if (pFields[i].get(a) instanceof Boolean) {
                                                                                pFields[i].setBoolean(a,
                                                                                                Boolean.parseBoolean(a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString()));
                                                                        } else if (pFields[i].get(a) instanceof String) {
                                                                                pFields[i].set(a,
                                                                                                a2.mfields.get(pFields[i].getName())[Agent.FIELD_DATA].toString());
                                                                        }
                                                                } catch (IllegalArgumentException ex) {
                                                                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                                                } catch (IllegalAccessException ex) {
                                                                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                                                }
                                                        }
                                                }
                                                specialRules(a);
                                                break;
                                        }
                                }
                        }
                }

                modifications = false;
        }

        /**
         * Update parameters from input and also reset seed
         *
         * @param parameters
         */
        public void updateParametersFromInput(ArrayList<ArrayList> parameters) {

                // Setting the flag first does not stop the first build, because getParametersDF
                // clears the flag itself when the table is null. When a table already exists, it
                // is reused as it stands.
                parameters_up_to_date = true;


                this.parameters = parameters;

                // getFields returns every public field, inherited ones included, so the lookup
                // below is not limited to the three classes the table covers.
                Field[] pFields = getClass().getFields();
                getParametersDF();
                parameters_up_to_date = true;
                for (ArrayList a : parameters) {

                        // Element 0 of each row is a field name or the recording-structure
                        // keyword; element 1 is the value.
                        Object type = a.get(0);
                        /*
                         * automatic population of the "resultsDefinition" by taking any public field announced in the input parameters
                         */
                        if (type.toString().equals("recording-structure")) {
                                // The value is trimmed only at its ends and then split on commas,
                                // so names must not have spaces after the commas. For example,
                                // "seed, runCycles" yields "seed" and " runCycles", and the second
                                // one is reported as not a public field.
                                String aS = a.get(1).toString();
                                aS = aS.trim();
                                // Restarted as an empty string for each recording-structure row,
                                // so the last such row decides the definition. Each matched name
                                // is appended with a trailing comma, for example "seed,".
                                resultsDefinition = new String();
                                for (String s : aS.split(",")) {
                                        //check if it really is a species parameter (has to be).
                                        boolean success = false;
                                        /*
                                         * From here on we are essentially looking two things: 
                                         * first: does the field we are about to set exist in the specified object 
                                         * second: Is it the type we would expect (not really necessary)
                                         */
                                        if (!s.isEmpty()) {
                                                for (int j = 0; j < parametersDF.length; j++) {
                                                        if (parametersDF[j][FIELD_NAME].toString().equals(s)) {
                                                                parametersDF[j][FIELD_RECORD] = true;
                                                                resultsDefinition += s + ",";
                                                                success = true;
                                                                break;
                                                        }
                                                }
                                                if (success) { /* do nothing*/ } else {
                                                        System.err.println("Asked to record:" + s + "but not a public field");
                                                }
                                        }
                                }
                        }

                        // Every row, including the recording-structure row, is also checked
                        // against the table names. The keyword contains a hyphen, so no Java field
                        // name can match it.
                        for (int i = 0; i < parametersDF.length; i++) {
                                if (parametersDF[i][FIELD_NAME] != null) {
                                        String pfieldName = parametersDF[i][FIELD_NAME].toString();
                                        if (pfieldName.equals(type.toString())) {
                                                boolean success = false;
                                                // The type column decides which setter is used. It
                                                // holds what setUpParametersDataFormat saw, so
                                                // fields that were null, float or short at that time
                                                // have an empty type and use the generic set below.
                                                String datatype = parametersDF[i][FIELD_TYPE].toString();
                                                /*
                                                 * From here on we are essentially looking two things: 
                                                 * first: does the field we are about to set exist in the specified object 
                                                 * second: Is it the type we would expect (not really necessary)
                                                 */
                                                for (int j = 0; j < pFields.length; j++) {
                                                        if (pFields[j].getName().equals(type.toString())) {
                                                                try {
                                                                        /*
                                                                         * we handle the different types of data (int,double,float,short,string,long) here
                                                                         * everything else just gets handled as a schema object
                                                                         */
                                                                        if (datatype.equals("int")) {
                                                                                // The casts unbox, so the value must already be the
                                                                                // matching wrapper class, such as an Integer for an
                                                                                // int field or a Long for a long field. A mismatch
                                                                                // throws ClassCastException, which neither catch
                                                                                // clause handles, so it propagates out of this
                                                                                // method.
                                                                                pFields[j].setInt(this, (int) a.get(1));
                                                                        } else if (datatype.equals("double")) {
                                                                                pFields[j].setDouble(this, (double) a.get(1));
                                                                        } else if (datatype.equals("float")) {
                                                                                pFields[j].setFloat(this, (float) a.get(1));
                                                                        } else if (datatype.equals("short")) {
                                                                                pFields[j].setShort(this, (short) a.get(1));
                                                                        } else if (datatype.equals("long")) {
                                                                                pFields[j].setLong(this, (long) a.get(1));
                                                                        } else if (datatype.equals("string")) {
                                                                                pFields[j].set(this, (String) a.get(1));
                                                                        } else {
                                                                                // Boolean, enum and other fields are set with the
                                                                                // value object as given; Field.set unboxes a Boolean
                                                                                // for a boolean field.
                                                                                pFields[j].set(this, a.get(1));
                                                                        }
                                                                } catch (IllegalArgumentException ex) {
                                                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                                                } catch (IllegalAccessException ex) {
                                                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                                                }
                                                                // A field counts as found even when setting it
                                                                // failed and the failure was logged.
                                                                success = true;
                                                                break;
                                                        }
                                                }

                                                if (success) {
                                                } else {
                                                        System.err.println("Could not find a matching field for :" + parametersDF[i][FIELD_NAME].toString());
                                                }
                                        }
                                }
                        }
                }
                // Built after the loop, so a seed given in the input rows is the one used.
                random = new SpecialRandom(seed);
        }

        /**
         * Flags each table row whose name equals the string form of an element of a; a null
         * element becomes "null". The results definition is not changed, and a later table rebuild
         * resets these flags.
         */
        protected void applyRecordingStructure(ArrayList a) {
                for (Object ax : a) {
                        for (int i = 0; i < parametersDF.length; i++) {
                                if (String.valueOf(ax).equals(parametersDF[i][FIELD_NAME])) {
                                        parametersDF[i][FIELD_RECORD] = Boolean.TRUE;
                                }
                        }
                }
        }

        /**
         * Writes the environment parameters (name, value, type, record) to the
         * environment init file
         */
        protected void printEnvironmentInitFile() {
                String parameter;
                String symbol = ",";
                String header = "";
                BufferedWriter out = null;
                // Refreshes values in place, so record flags set earlier appear in the file;
                // parametersDF must already be built.
                updateParametersDataFormat();
                //the header originates from either the simulation or the class type
                if (simulation != null) {
                        header = simulation.getFileHeader();
                } else {
                        header = this.getClassType().getSimpleName() + "_";
                }
                // For a prefix of MyEnv_, the file is MyEnv_environment_init.csv.
                environmentInitFile = new File(header + "environment_init" + ".csv");
                if (!environmentInitFile.exists()) {
                        try {
                                environmentInitFile.createNewFile();
                        } catch (IOException ex) {
                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                        }
                }
                /**
                 * The content of the file is overwritten on every call
                 */
                if (environmentInitFile.exists()) {
                        try {
                                // FileWriter replaces any earlier content. Each line holds name,
                                // value, type and record flag. In the value, newline, comma,
                                // carriage return and tab become marker sequences, so "a,b" is
                                // written as "a#,#b" and each line keeps exactly four
                                // comma-separated columns. A closing "end of fields" line ends the
                                // list.
                                out = new BufferedWriter(new FileWriter(header + "environment_init" + ".csv"));
                                parameter = summaryHeader;
                                for (int i = 0; i < parametersDF.length; i++) {
                                        //The check is because the user might have left un-implemented fields
                                        if (parametersDF[i][FIELD_NAME] != null) {
                                                //line breaks, tabs and commas inside the value are escaped
                                                out.write(parametersDF[i][FIELD_NAME].toString()
                                                                + symbol + parametersDF[i][FIELD_DATA].toString().replace("\n", "#\\n#").replace(",", "#,#").replace("\r", "#\\r#").replace("\t", "#\\t#")
                                                                + symbol + parametersDF[i][FIELD_TYPE].toString()
                                                                + symbol + parametersDF[i][FIELD_RECORD].toString() + "\n");
                                        }
                                }
                                out.write("end of fields" + "\n");

                                out.close();
                        } catch (IOException e) {
                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, e);
                        }
                }
        }

        /**
         * Writes the environment parameters (name, value, type, record) to the given
         * file
         */
        protected void printEnvironmentInitFile(String filename) {
                // Uses the same format and escaping as the overload above, but writes to the given
                // path instead of the prefixed default name.
                String parameter;
                String symbol = ",";
                BufferedWriter out = null;
                updateParametersDataFormat();

                environmentInitFile = new File(filename);
                /**
                 * if the file has not being created we create it
                 */
                if (!environmentInitFile.exists()) {
                        try {
                                environmentInitFile.createNewFile();
                        } catch (IOException ex) {
                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                        }
                }
                /**
                 * The content of the file is overwritten on every call
                 */
                if (environmentInitFile.exists()) {
                        try {
                                out = new BufferedWriter(new FileWriter(filename));
                                parameter = summaryHeader;
                                for (int i = 0; i < parametersDF.length; i++) {
                                        //The check is because the user might have left un-implemented fields
                                        if (parametersDF[i][FIELD_NAME] != null) {
                                                //line breaks, tabs and commas inside the value are escaped
                                                out.write(parametersDF[i][FIELD_NAME].toString()
                                                                + symbol + parametersDF[i][FIELD_DATA].toString().replace("\n", "#\\n#").replace(",", "#,#").replace("\r", "#\\r#").replace("\t", "#\\t#")
                                                                + symbol + parametersDF[i][FIELD_TYPE].toString()
                                                                + symbol + parametersDF[i][FIELD_RECORD].toString() + "\n");
                                        }
                                }
                                out.write("end of fields" + "\n");
                                out.close();
                        } catch (IOException e) {
                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, e);
                        }
                }
        }

        /**
         * Designed basically to accept the known numeric types. To limit the number of
         * fields to look at that look more like schemed parameters (i.e. inputs) than
         * data generated from the simulation (i.e. outputs)
         *
         * @param pField
         * @return
         */
        public static boolean isSuitableField(Field pField) {

                // Field.toString gives the modifiers, type and fully qualified name, for example
                // "public int pkg.MyEnv.runCycles", and every test below is a substring test on
                // that text. A public field named finalCount or modificationsLog is therefore
                // excluded. A public, non-static, non-final field whose type or name contains
                // AgentState is accepted whatever its type.
                String fstring = pField.toString();
                boolean valid = false;
                Class type = pField.getType();
                //we ignore all fields without a name
                if (pField.getName() != null) {
                        //we are looking only at the public fields
                        if (fstring.contains("public")) {
                                //and all but the fields not relevant
                                if (!fstring.contains("parameters_up_to_date") && !fstring.contains("modifications")
                                                //the excluded range
                                                && !fstring.contains("static") && !fstring.contains("final")
                                                //the included range
                                                && (type.isEnum() || type == String.class || type == Integer.TYPE
                                                                || type == Long.TYPE || type == Boolean.TYPE || type == Short.TYPE
                                                                || type == Double.TYPE || type == Float.TYPE
                                                                || fstring.contains("AgentState")))
                                {
                                        // Accepted types are enums, String, the primitives int,
                                        // long, boolean, short, double and float, and AgentState
                                        // matches; boxed wrappers such as Double are rejected.
                                        valid = true;
                                }
                        }
                }
                return valid;
        }

        /**
         * Hook with an empty default, run after each matched agent's fields have been overwritten
         * by applyFieldModifications or applyModifications(Class, ArrayList).
         */
        public void specialRules(Agent a) {
        }

        /**
         * Override to register, with the class manager, the agent classes that need a user's
         * subclass
         */
        protected void defineListOfAgentsThatRequireSubclass(AgentClassManager classMgr) {
        }

        /**
         * After each cycle of the agents, the graphs collect that tick's data points
         */
        @Override
        public void runSyncronisedList(Collection<FullSimObject> agents, ArrayList<SimObject> allRemoteAgents, int numOfCycles) {
                // Agents run their cycles first, and the graphs are sampled only after that, so
                // the graphs hold post-cycle values.
                super.runSyncronisedList(agents, allRemoteAgents, numOfCycles);
                try {
                        read();
                } catch (IllegalAccessException ex) {
                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                }
        }

        /**
         * Does nothing without a graph reader; otherwise the reader's javaScriptMode flag chooses
         * between its two sampling methods.
         */
        public void read() throws IllegalArgumentException, IllegalAccessException {
                if (graphReader != null) {
                        if (graphReader.javaScriptMode) {
                                graphReader.readJS();
                        } else {
                                graphReader.read();
                        }
                }
        }

        /**
         * A simplistic finding of the tick from the local agents
         *
         * @return the highest cycle number among the local agents
         */
        public int getTick() {
                // Returns 0 for an empty map, and localAgents must not be null. With agents at
                // cycles 3, 5 and 4 the result is 5. Negative cycle numbers also give 0, because
                // tick starts at 0.
                int tick = 0;
                for (Iterator<FullSimObject> agent = localAgents.values().iterator(); agent.hasNext();) {
                        SimObject a = agent.next();
                        if (a.getAgentState().getCycleNumber() > tick) {
                                tick = a.getAgentState().getCycleNumber();
                        }
                }
                return tick;
        }

        /**
         * Uses the same mode switch as read; write failures are logged and otherwise ignored.
         */
        public void printGraphsToFile() {
                if (graphReader != null) {
                        try {
                                if (graphReader.javaScriptMode) {
                                        graphReader.printToFileJS();
                                } else {
                                        graphReader.printToFile();
                                }
                        } catch (IOException ex) {
                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                        }
                }
        }

        public void printAgentInitFile() {
                BufferedWriter wr = null;
                File f;
                String header = "";

                // Uses the same prefix rule as the other output files, giving for example
                // MyEnv_agent_init.csv.
                if (simulation != null) {
                        header = simulation.getFileHeader();
                } else {
                        header = this.getClassType().getSimpleName() + "_";
                }
                f = new File(header + "agent_init" + ".csv");

                try {
                        if (!f.exists()) {
                                f.createNewFile();
                        }
                } catch (IOException ex) {
                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);

                }

                try {
                        // Replaces any earlier content with one reportInput line per agent. The
                        // finally block closes the writer again so that it is also closed after a
                        // failed write; closing an already closed BufferedWriter has no effect.
                        wr = new BufferedWriter(new FileWriter(header + "agent_init" + ".csv"));
                        for (String s : reportInput) {
                                wr.write(s + "\n");
                        }
                        wr.close();
                } catch (IOException e) {
                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, e);
                } finally {
                        if (wr != null) {
                                try {
                                        wr.close();
                                } catch (IOException ex) {
                                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                                }
                        }
                }
        }

        public boolean isModifications() {
                return modifications;
        }

        /**
         * Set this to true before calling applyFieldModifications or applyModifications(Class,
         * ArrayList), since each of them clears it again.
         */
        public void setModifications(boolean modifications) {
                this.modifications = modifications;
        }

        public Simulation getSimulation() {
                return simulation;
        }

        /**
         * A set simulation supplies the output file prefix and the editAgents list read by
         * applyFieldModifications.
         */
        public void setSimulation(Simulation simulation) {
                this.simulation = simulation;
        }

        public ArrayList<ArrayList> getParameters() {
                return parameters;
        }

        /**
         * Stores the list by reference without touching parametersDF; resetSimulation later
         * empties whatever list is held here.
         */
        public void setParameters(ArrayList<ArrayList> parameters) {
                this.parameters = parameters;
        }

        /**
         * Builds the parameters data format on first use
         *
         * @return the parameters data format
         */
        public Object[][] getParametersDF() {
                // Builds the table lazily. The flag is cleared first because
                // setUpParametersDataFormat returns at once while it is true. An existing table is
                // returned as is, even when its values are stale.
                if (this.parametersDF == null) {
                        parameters_up_to_date = false;
                        setUpParametersDataFormat();
                        parameters_up_to_date = true;
                }
                return parametersDF;
        }

        public void setParametersDF(Object[][] parametersDF) {
                // Replaces the table without touching parameters_up_to_date.
                // updateParametersDataFormat then writes into this array, so it needs a row for
                // every accepted field.
                this.parametersDF = parametersDF;
        }

        /**
         * Whether the simulation is running or not
         */
        public boolean isRunning() {
                return running;
        }

        /**
         * Called just before the simulation is executed (or scheduled to execute). Each
         * subclass has to create a set of agents representing its specific industry
         */
        protected abstract void createAgents();

        /**
         * Final, so every subclass gets this order: input rows are applied to fields, the table is
         * ensured, agents are created, and then each agent's fields are described.
         * setUpParametersDataFormat returns at once here, because updateParametersFromInput leaves
         * the flag set.
         */
        @Override
        protected final void initializeSimulationAndCreateAgents(ArrayList<ArrayList> parms) {
                System.err.println("== Environment Initializing Simulation: START");

                updateParametersFromInput(parms);
                setUpParametersDataFormat();
                //reinit possible (iteration caused)

                if (localAgents == null) {
                        localAgents = new Hashtable<String, FullSimObject>();
                }

                //create new agents && report input
                createAgents();

                // Cleared before refilling, so the agent init file lists only the agents of the
                // latest initialization. Map entries that are not Agent instances are left out.
                reportInput.clear();
                for (FullSimObject l : localAgents.values()) {
                        if (l instanceof Agent) {
                                Agent ag = (Agent) l;
                                // Each agent refreshes its own field map before its line is built.
                                // The line is the id, the number of mfields entries, and
                                // fieldsToString.
                                ag.updateFields(ag);
                                reportInput.add(ag.agentID + "," + ag.mfields.size() + "," + ag.fieldsToString());
                        }
                }

                System.err.println("== Environment Initializing Simulation: DONE");

        }

        @Override
        public void generateFinalReport() {
                // The subclass caches its end-state values before any report file is written.
                this.setPostSimulationStateVariables();
                finalReport();
        }

        /**
         * Use the internal set of member variable to cache state variable that can be used for post simulation analysis and charts
         */
        public abstract void setPostSimulationStateVariables();

        /**
         * Clears all collections of data so that a new simulation can be run
         */
        @Override
        protected void resetSimulation() {
                //Agent class
                Agent.clearStaticReport();

                // Every local collection and flag is reset first, and super.resetSimulation runs
                // last. The new seed and generator come from the clock, as in the constructor.
                parameters_up_to_date = false;
                seed = 1 + (new Date().getTime() % 10000);
                random = new SpecialRandom(seed);
                modifications = false;
                // Each row is emptied before the outer list. Because the list is stored by
                // reference, a caller holding it sees it emptied too. parameters must not be null
                // here.
                for (ArrayList al : parameters) {
                        al.clear();
                }
                parameters.clear();
                // Null forces getParametersDF to build a new table on its next use.
                parametersDF = null;
                running = false;
                graphReader = null;
                reportInput.clear();
                classTypes.clear();
                motionReport = false;
                summaryHeader = "Name, Value, Type, Record";
                parameters_up_to_date = false;
                // Empty rather than null. produceResultsReport refills it from the rules in either
                // case, while resultsDefinitionDefined reports false.
                resultsDefinition = "";

                if (statfiles != null) {
                        statfiles.clear();
                }

                super.resetSimulation();
        }

        /**
         * Each entry is a list holding a file path and the file length
         *
         * @return the list of stat files
         */
        @Override
        protected ArrayList<ArrayList> getStatFileList() {
                // Null before the first final report. Afterwards it holds the results file entry
                // and, when profiling is enabled, the profiler file entry.
                return statfiles;
        }

        public ArrayList<Class> getClassTypes() {
                return classTypes;
        }

        /**
         * The list given here is the one that addClassType appends to and finalReport iterates
         * over when no graphics rules are set.
         */
        public void setClassTypes(ArrayList<Class> classTypes) {
                this.classTypes = classTypes;
        }

        /**
         * Will return null if no rules defined
         *
         * @return the graphics rules
         */
        public Preferences getGraphicsRules() {
                return graphicsRules;
        }

        /**
         * Setting rules here skips the automatic Preferences creation in applyModifications and
         * changes which report files finalReport writes.
         */
        public void setGraphicsRules(Preferences graphicsRules) {
                this.graphicsRules = graphicsRules;
        }

        public boolean isMotionReport() {
                return motionReport;
        }

        public void setMotionReport(boolean motionReport) {
                this.motionReport = motionReport;
        }

        /**
         * Defaults to the runtime class on the first call, unless passClassType or setClassType
         * set it earlier.
         */
        public Class getClassType() {
                if (classType == null) {
                        classType = this.getClass();
                }
                return classType;
        }

        /**
         * Users shouldn't set classType, this field is automatically set to the active
         * subclass type of this Environment
         */
        public void setClassType(Class classType) {
                // The value set here becomes the source of the file-name prefix whenever no
                // simulation is attached.
                this.classType = classType;
        }

        public void actionPerformed(ActionEvent at) {
        }
}

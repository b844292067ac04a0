/*
 * Builds a list of AgentJob entries, each a class plus an instance count, either from a dialog
 * seeded by Preferences or by parsing a summary string in the "(class:count);" form that
 * agentJobsToString writes. The constructors that take Preferences then add a preference for any
 * job class that lacks one and write the rules out. generateAgents later creates count instances
 * per job by calling a six-parameter constructor through reflection.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.simworld.worlds.collector.EnvironmentDynamic;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentCreationManager {

    ArrayList<AgentJob> agentJobs = new ArrayList<>();
    Preferences preferences;

    public AgentCreationManager() {
        AgentCreationManagerDialog agentJobDialog = new AgentCreationManagerDialog(null, true);

    }

    /**
     * Order matters: jobs generated from preferences come first, the dialog's jobs are appended
     * after them, and only then are missing preferences added and printed.
     */
    public AgentCreationManager(Preferences preferences) {
        this.preferences = preferences;
        generateJobsFromPreferences(preferences);
        AgentCreationManagerDialog agentJobDialog = new AgentCreationManagerDialog(this, null, true);
        agentJobDialog.setVisible(true);
        this.agentJobs.addAll(agentJobDialog.getAgentJobs());

        for (AgentJob agentJob : agentJobs) {
            if (preferences.getAgentPreferenceBySubClass(agentJob.getSubclass()) == null) {
                preferences.addAgentPreference(agentJob.getSubclass());
            }
        }

        preferences.printAgentRulesToFile();
    }

    public AgentCreationManager(String agentPreferencesSummary, Preferences preferences) {
        // Checked only when assertions are enabled; the string must follow the format
        // parseAgentJobs reads.
        assert !agentPreferencesSummary.isEmpty();
        this.agentJobs.addAll(parseAgentJobs(agentPreferencesSummary));
        for (AgentJob agentJob : agentJobs) {
            if (preferences.getAgentPreferenceBySubClass(agentJob.getSubclass()) == null) {
                preferences.addAgentPreference(agentJob.getSubclass());
            }

        }
        preferences.printAgentRulesToFile();

    }

    //Adds a job for each preference rule whose class already has a job
    public void generateJobsFromPreferences(Preferences preferences) {
        for (AgentPreference agentRule : preferences.getAgentRules()) {
            if (getAgentJobByClass(agentRule.getClassType()) != null) {
                agentJobs.add(new AgentJob(agentRule.getClassType()));
            }
        }

    }

    /**
     * Matches by identity and returns the first job for the class, or null.
     */
    public AgentJob getAgentJobByClass(Class cls) {
        for (AgentJob job : agentJobs) {
            if (job.getSubclass() == cls) {
                return job;
            }
        }
        return null;
    }

    private void promptUserForAgentJobs() {

    }

    //Assumes that user interface has been concluded and all class types, agent types, and instances provided are correct.
    public int generateAgents(EnvironmentDynamic env) {
        assert env != null;

        if (agentJobs.isEmpty()) {
        }

        int agentCount = 0;

        for (AgentJob job : agentJobs) {
            int agentsToSpawn = job.getCount();
            agentCount += agentsToSpawn;
            if (agentsToSpawn > 0) {

                for (int index = 0; index < agentsToSpawn; index++) {
                    // One seed is drawn from env.random per agent, in job order and then index
                    // order, so reordering jobs changes which agent gets which seed.
                    Long seed = env.random.nextLong();
                    // Six arguments, matching the constructor that constructForClass looks for;
                    // the index is 1-based, so the first agent of a job gets 1.
                    Object[] objectParams = new Object[]{
                        "",
                        index + 1,
                        new Double(0),
                        new Double(0),
                        new Long(seed),
                        env.localAgents,};

                    // An object that is not an Agent makes this cast throw; a null from a failed
                    // construction passes it.
                    Agent agent = (Agent) AgentCreationManager.constructForClass(job.getSubclass(), objectParams);
                }

            }

        }

        return agentCount;
    }

    //Only constructs classes through a constructor with 6 params
    public static Object constructForClass(Class subclass, Object... parameters) {

        // When no constructor has six parameters, constr stays null, the call throws, and the
        // catch prints the problem and returns null.
        try {
            Constructor[] constructors = subclass.getDeclaredConstructors();
            int ConstructorWithParams = 6;
            Constructor constr = null;
           
            for(int i =0; i<constructors.length;i++){
             if(subclass.getDeclaredConstructors()[i].getParameterTypes().length == ConstructorWithParams){
                 constr = constructors[i];
                 break;
             }
           
            }
            return constr.newInstance(parameters);

        } catch (Throwable ex) {
            System.err.println("Problem instantiating class: "
                    + ex);

            return null;

        }

    }

    /**
     * Example: jobs for a.Foo with 3 and b.Bar with 2 give "(a.Foo:3);(b.Bar:2);", with fully
     * qualified names and a trailing semicolon.
     */
    public String agentJobsToString() {
        String returnString = "";
        for (AgentJob agentJob : agentJobs) {
            returnString += "(" + agentJob.getSubclass().getName() + ":" + agentJob.getCount() + ");";
        }

        return returnString;
    }

    /**
     * Reads the agentJobsToString format: "(a.Foo:3);(b.Bar:2);" splits into two tokens, since
     * split drops the trailing empty one, and each token yields a class and a count. An unknown
     * class is logged and skipped, while a missing colon or a non-numeric count throws out of the
     * method.
     */
    public ArrayList<AgentJob> parseAgentJobs(String s) {
        ArrayList<AgentJob> returnList = new ArrayList<>();

        String delims = ";";
        if (s.contains(";")) {
            String[] tokens = s.split(delims);
            for (int i = 0; i < tokens.length; i++) {
                String classAndInstance[] = tokens[i].replace("(", "").replace(")", "").trim().split(":");
                try {
                    Class cls = Class.forName(classAndInstance[0].trim().toString());
                    returnList.add(new AgentJob(cls, Integer.parseInt(classAndInstance[1])));

                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(AgentCreationManager.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

        } else {
            // Without a semicolon the whole string is taken as one job, such as "(a.Foo:3)".
            String classAndInstance[] = s.replace("(", "").replace(")", "").trim().split(":");

            try {
                Class cls = Class.forName(classAndInstance[0].trim().toString());
                returnList.add(new AgentJob(cls, Integer.parseInt(classAndInstance[1])));

            } catch (ClassNotFoundException ex) {
                Logger.getLogger(AgentCreationManager.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        return returnList;
    }

}

/*
 * Holds the display and report rules for a simulation: one AgentPreference per agent class and one
 * EnvironmentPreference. Construction tries to load rules from agent_rules.csv and
 * environment_rules.csv in Simulation.getDirectory(). When a file is missing or unreadable, fresh
 * rules are built from the classes of the agents and the environment and then written back. Stored
 * rules are plain text: a rule's lines end with "endofrule", and the file ends with "endoffile".
 * Later the rules are found by name, class or agent-key prefix, applied to agents, and used to
 * write per-rule report CSVs.
 */
package com.grid.simulations.simworld;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Preferences {
    
    
    /**
     * Kept free of duplicate names by both addAgentRule overloads, so the first rule read or added
     * under a name wins.
     */
    private ArrayList<AgentPreference> agentRules;
    private EnvironmentPreference environmentRule;
    private String agentRulesFileName = "agent_rules.csv";
    private String environmentRulesFileName = "environment_rules.csv";
    private Simulation simulation;
    private Scanner inputStream;
    public  Environment environment;
    public  File agentFile;
    public  File environmentFile;
    private boolean saveAutomatically;    
    private ArrayList<File> agentReportFiles;
    private File environmentReportFile;
    private boolean environmentRules = false;
    /**
     * Joined in front of rule and report file names; set from the environment's class simple name
     * during construction.
     */
    String filePrefix = "";
    
    
    Preferences()
    {
        agentRules = new ArrayList<AgentPreference>();
        agentReportFiles = new ArrayList<File>();        
    }
    
    Preferences(Simulation simulation){
        // Passes a snapshot list of the environment's local agents, or null when there are none,
        // with environment rules enabled.
        this(simulation.environment,(simulation.environment.localAgents == null? null:new  ArrayList(simulation.environment.localAgents.values())), true);
        this.simulation = simulation;
        // The delegated constructor has already set filePrefix, so the simulation's header is used
        // only when the class simple name was empty, as for an anonymous class.
        if(filePrefix == null || "".equals(filePrefix))
        {
             filePrefix = this.simulation.getFileHeader();
        }
        this.saveAutomatically = simulation.isSaveAgentConfigurationsAutomatically();
    }  

    
    /**
     * Builds at most one rule per distinct agent class simple name. Two agents of the same class
     * give one rule, and classes already present are skipped. The file is rewritten even when the
     * list is empty.
     */
    public void intializeFreshAgentRules(ArrayList<Agent> agents, Environment env)
    {
        if(agents != null)
        {
            for(Agent agent:agents){
                if(!containsRule(agent.classType.getSimpleName()))
                {
                    this.addAgentRule(new AgentPreference(agent.classType.getSimpleName(),agent.classType,this));
                }
            }      
            printAgentRulesToFile();
        }
    }
    
    public void addAgentPreference(Class classType){
        this.addAgentRule(new AgentPreference(classType.getSimpleName(),classType,this));
    }
    
    /**
     * Replaces any existing environment rule with one built from the environment's class and saves
     * it at once.
     */
    void intializeFreshEnvironmentRules(Environment env) {
        if(env != null){
            this.addEnvironmentRule(new EnvironmentPreference(env.getClassType().getSimpleName(),env.getClassType(),this));
            printEnvironmentRulesToFile();
        }    
    }
    
    Preferences(Environment env, ArrayList<Agent> agents, boolean envRules)  
    {
        // Runs the no-argument constructor first, so the rule and report lists exist before any
        // file is read.
        this();
        
        this.environment = env;
        this.environment.setGraphicsRules(this);
        filePrefix = this.environment.getClassType().getSimpleName();
        this.environmentRules = envRules;
        
        if(agents != null)
        {
            // False means the file is missing or a stored rule had the wrong version. Rules read
            // before the bad one stay in the list, so the fresh build adds only the classes not
            // already covered.
            if(!readInAgentFile(Simulation.getDirectory()+"/"+agentRulesFileName))
            {            	
	            intializeFreshAgentRules(agents,this.environment);
            }
        }
        
        if(this.environment != null)
        {
            if(!readInEnvironmentFile(Simulation.getDirectory()+"/"+environmentRulesFileName))
            {            
	            intializeFreshEnvironmentRules(this.environment);
            }
        }
        if(environmentRule == null)
        {
            System.out.println("DIDN'T CREATE ENVIRONMENT RULE");
        }
    }
    
    
        
    public boolean readInAgentFile(String fileName)
    {
        // Cleared first, so rules from an earlier read never mix with this file's rules.
        agentRules.clear();
        agentFile = new File(fileName);
        if(agentFile.exists()){
            try {    
                inputStream = new Scanner(agentFile);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
            }
            ArrayList<String> rule = new ArrayList<String>();
            String line ="";
            while(inputStream.hasNextLine())
            {
                line = inputStream.nextLine();
                // Lines after "endoffile" are ignored, and lines of a last rule without
                // "endofrule" are dropped.
                if(line.equals("endoffile"))
                {
                    break;
                }
                else if(line.equals("endofrule"))
                {
                    if(!addAgentRule(rule)){                        
                        // One rule with a wrong version stops reading at once, leaving the rules
                        // loaded before it in place.
                        return false;
                    }
                    rule = new ArrayList<String>();
                }
                else
                {
                    rule.add(line);
                }
            }       
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Collects every line before "endoffile" into one field list and builds the single environment
     * rule from it. Returns true whenever the file exists, even if no "endoffile" line was found
     * and so no rule was built.
     */
    public boolean readInEnvironmentFile(String fileName)
    {
        environmentFile = new File(fileName);
        if(environmentFile.exists())
        {
            try {    
                inputStream = new Scanner(environmentFile);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
            }
            ArrayList<String> field = new ArrayList<String>();
            String line ="";
            while(inputStream.hasNextLine())
            {
                line = inputStream.nextLine();        

                if(line.equals("endoffile"))
                {
                    addEnvironmentRule(field);
                }
                else
                {
                    field.add(line);
                }
            }
     
            return true;
        }
        else
        {
            return false;
        }
    }
    
    
    public boolean containsRule(String name)
    {
        for(int i=0;i< agentRules.size();i++)
        {
            if( agentRules.get(i).getName().equals(name))
            {
                return true;
            }
        }        
        return false;
    }
    
    /**
     * Matches when the agent name starts with a rule's identifier, e.g. identifier "Car" matches
     * "Car17".
     */
    public boolean containsRuleForAgent(String agentName)
    {
        for(int i=0;i< agentRules.size();i++)
        {
            if(agentName.startsWith(agentRules.get(i).getIdentifier()))
            {                
                return true;
            }
        }        
        return false;
    }
    
    /**
     * Returns the first rule in list order whose identifier is a prefix of the key, so order
     * decides overlaps. With identifiers "Car" then "CarFast", the key "CarFast2" gets the "Car"
     * rule. The length check keeps substring from throwing on keys shorter than the identifier.
     */
    public AgentPreference getRuleForAgent(String agentKey)
    {
        for(int i=0;i< agentRules.size();i++)
        {
            if(agentKey.length() >= agentRules.get(i).getIdentifier().length())
            {
                if(agentKey.substring(0, agentRules.get(i).getIdentifier().length()).equals(agentRules.get(i).getIdentifier()))
                {
                    return agentRules.get(i);
                }
            }
        }
        System.err.println("Error: no graphics rule found for agent ("+ agentKey+")");
        return null;
        
    }
    
    public void applyRules(ArrayList<Agent> agents)
    {
        for(Agent agent:agents)
        {
            agent.applyGraphicsRules(this);
    
        }
    }
    
    
    /**
     * A null base colour leaves the agent's own colour untouched. When show-path is set, the path
     * takes the rule's base colour. Influence is always set, followed by the rule's own handling
     * in applyRule.
     */
    public void applyPreference(AgentPreference aRule,GraphicsAgent agent)
    {    
        if(aRule.getBaseColor() != null)
        {
            agent.baseColor = aRule.getBaseColor();
        }        
        if(aRule.getShowPath() != null)
        {
            agent.getPath().setColor(aRule.getBaseColor());
        }
        agent.setInfluence(aRule.getShowInfluence());
        agent.applyRule(aRule);
    }
    
    
    
    public AgentPreference getAgentRuleByName(String name) {
        for(int i=0;i< agentRules.size();i++)
        {
            if( agentRules.get(i).getName().equals(name))
            {
                return agentRules.get(i);
            }
        }
        return null;
    }
    
    
    /**
     * Compares against the fully qualified class name, not the simple name used as the rule name.
     */
    public AgentPreference getAgentPreferenceBySubClass(Class classType) {
        for(int i=0;i< agentRules.size();i++)
        {
            if( agentRules.get(i).getClassName().equals(classType.getName()))
            {
                return agentRules.get(i);
            }
        }
        return null;
    }
    
    /**
     * Matches the rule's stored superclass name against the given class's full name and prints
     * each comparison to standard output.
     */
    public AgentPreference getAgentPreferenceBySuperClass(Class classType) {
        System.out.println("Looking for superclass by superclass : "+agentRules.size());
        for(int i=0;i< agentRules.size();i++)
        {
            System.out.println("Class: "+agentRules.get(i).getSuperClassName()+" "+classType.getName());
            if( agentRules.get(i).getSuperClassName().equals(classType.getName()))
            {
                System.out.println("SUCESS");
                return agentRules.get(i);
            }
        }
        return null;
    }
    
    /**
     * Returns true for a rule of the right version even when an earlier rule with the same name
     * causes it to be dropped.
     */
    public boolean addAgentRule(ArrayList<String> newRule)
    {
        if(ruleIsCorrectVersion(newRule))
        {
            AgentPreference aRule = new AgentPreference(newRule,this);
            if(getAgentRuleByName(aRule.getName()) == null)
            {
                agentRules.add(aRule);
            }
            return true;
        }       
        return false;
    }
    
    // The first line of a stored rule holds its format version.
    public boolean ruleIsCorrectVersion(ArrayList<String> newRule)
    {
        // The list must have more than VERSION_LOC entries. With a stored version line "abc",
        // parsing fails and the method returns false, and with a number different from
        // AgentPreference.version it also returns false.
        if(newRule.get(AgentPreference.VERSION_LOC) != null)
        {
            try{
                if( Integer.parseInt(newRule.get(AgentPreference.VERSION_LOC)) != AgentPreference.version)
                {
                    return false;
                }
                else
                {
                    return true;
                }                
            }
            catch(NumberFormatException exception )
            {
                 return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    
    /**
     * Silently ignores a rule whose name is already present.
     */
    public void addAgentRule(AgentPreference aRule)
    {
        if(getAgentRuleByName(aRule.getName()) == null)
        {
            agentRules.add(aRule);
        }
    }
    
    /**
     * Overwrites any earlier environment rule; only one is kept.
     */
    public void addEnvironmentRule(ArrayList<String> fieldArray)
    {
        environmentRule = new EnvironmentPreference(fieldArray,this);        
    }
    
    public void addEnvironmentRule(EnvironmentPreference aRule)
    {
        environmentRule = aRule;        
    }
    
    public void printRulesToFile()
    {
        printAgentRulesToFile();
        printEnvironmentRulesToFile();
        
    }    
    /**
     * Overwrites the whole file, writing each rule in list order and then "endoffile".
     */
    public void printAgentRulesToFile()
    {      
        BufferedWriter out = null;
        if(agentFile == null)
        {
            // filePrefix is used only when no agent file was read earlier; after a read, the same
            // file name is reused.
            agentFile = new File(Simulation.getDirectory()+"/"+filePrefix+agentRulesFileName);
        }
        if(!agentFile.exists())
        {
            try {
                
                agentFile.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
            } 
        }
        try {
            // Only the file's name is joined to the simulation directory, so any other directory
            // in agentFile's path is not used for writing.
            out = new BufferedWriter(new FileWriter(Simulation.getDirectory()+"/"+agentFile.getName()));
            
            
            for(AgentPreference rule:agentRules)
            {
                rule.writeToFile(out);
            }
            out.write("endoffile");            
            out.close();
        } catch (IOException ex) {
            Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);        
        }finally{
            try {
                out.close();            
            } catch (IOException ex) {
                    Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    
    /**
     * For each rule, writes directory/prefix_name_report.csv with the rule's header and the report
     * lines of the matching agents. It then rewrites prefix_update_ordering.csv from
     * Agent.getStaticReport().
     */
    private void printAgentReportFiles(Agent[] agentArray) {
        for(AgentPreference rule:this.getRules())
        {            
            // Grows by one entry per rule on every call; entries are never removed here.
            agentReportFiles.add(new File(rule.getFileName()));
            
            if(!(new File(Simulation.getDirectory()+"/"+filePrefix+"_"+rule.getName()+"_"+"report"+".csv").exists())){
                try {
                    (new File(Simulation.getDirectory()+"/"+filePrefix+"_"+rule.getName()+"_"+"report"+".csv")).createNewFile();
                } catch (IOException ex) {                    
                    Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                }
            }                  
            
        
            try {                    
                BufferedWriter out = new BufferedWriter(new FileWriter(Simulation.getDirectory()+"/"+filePrefix+"_"+rule.getName()+"_"+"report"+".csv"));               
                
                out.write(rule.getFileHeader()+"\n");
                for(Agent agent:agentArray)
                {
                    // Identity comparison on the class, so agents of a subclass are not written
                    // under their superclass's rule.
                    if(agent.classType == rule.getClassType())
                    {
                        for(String reportStr:agent.getReport())
                        {
                            try {
                                out.write(reportStr +"\n");
                            } catch (IOException ex) {
                                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }                        
                    }
                }                 
                out.close();   
                
                 // Rewritten once per rule with that rule's header, so with rules A then B the
                 // file ends with B's header.
                 BufferedWriter orderingOut = new BufferedWriter(new FileWriter(Simulation.getDirectory()+"/"+filePrefix+"_"+"update_ordering"+".csv"));               
                
                orderingOut.write(rule.getFileHeader()+"\n");
                
                for(String reportStr:Agent.getStaticReport())
                {
                    try {
                        orderingOut.write(reportStr +"\n");
                    } catch (IOException ex) {
                        Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                orderingOut.close();   
            } catch (IOException ex) {
                Logger.getLogger(Environment.class.getName()).log(Level.SEVERE, null, ex);
            }
        }        
    }
    
    public void writeReportFiles(Hashtable<String,Agent> agentHash, Environment environment){
        if(agentHash != null)
        {
            // A null table becomes an empty array, so the agent report files are still written,
            // holding only their headers.
            printAgentReportFiles(agentHash.values().toArray(new Agent[]{}));
        }
        else
        {
            printAgentReportFiles(new Agent[0]);

        }
        printEnvironmentReportToFile(environment);
    }
    
    public void writeReportFiles(Agent[] agentArray, Environment environment){
        printAgentReportFiles(agentArray);
        printEnvironmentReportToFile(environment);
    }

    
    /**
     * The list must be non-null, since it is converted to an array before any check.
     */
    public void writeReportFiles(ArrayList<Agent> agentArray, Environment environment) {
        
        printAgentReportFiles(agentArray.toArray(new Agent[]{}));
        printEnvironmentReportToFile(environment);
    }  
    
    private void printEnvironmentReportToFile(Environment environment) {
        
        if(environmentRule == null)
        {
            System.out.println("ENVIRONMENT RULE NAME FOUND NULL");

        }
        else
        {
            // The report file is named from the environment rule's name, without filePrefix.
            environment.writeResultsReportFile(Simulation.getDirectory()+"/"+environmentRule.getName()+"_"+"report"+".csv");
       }     
    }
    
    /**
     * Same write pattern as the agent rules; environmentRule must be non-null when this runs.
     */
    public void printEnvironmentRulesToFile()
    {      
        BufferedWriter out = null;
        if(environmentFile == null)
        {
            environmentFile = new File(Simulation.getDirectory()+"/"+filePrefix+environmentRulesFileName);
        }
        if(!environmentFile.exists())
        {
            try {
                environmentFile.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
            } 
        }
        try {
            System.out.println("FILENAME: "+Simulation.getDirectory()+"/"+environmentFile.getName());
            out = new BufferedWriter(new FileWriter(Simulation.getDirectory()+"/"+environmentFile.getName()));
            environmentRule.writeToFile(out);
            out.write("endoffile");         
            out.close();
        } catch (IOException ex) {
            Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);        
        }finally{
            try {
                out.close();            
            } catch (IOException ex) {
                    Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    public Environment getEnvironment() {
        return environment;
    }

   
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

   
    /**
     * Returns the live list rather than a copy, so changes made by callers alter the rules used
     * for lookups and saving.
     */
    public ArrayList<AgentPreference> getRules() {
        return agentRules;
    }

    
    public void setRules(ArrayList<AgentPreference> rules) {
        this.agentRules = rules;
    }


    public boolean isSaveAutomatically() {
        return saveAutomatically;
    }


    public void setSaveAutomatically(boolean saveAutomatically) {
        this.saveAutomatically = saveAutomatically;
    }


    public boolean isEnvironmentRules() {
        return environmentRules;
    }


    public void setEnvironmentRules(boolean environmentRules) {
        this.environmentRules = environmentRules;
    }


    public EnvironmentPreference getEnvironmentRule() {
        return environmentRule;
    }


    public void setEnvironmentRule(EnvironmentPreference environmentRule) {
        this.environmentRule = environmentRule;
    }


    /**
     * Same list as getRules; both setters replace it.
     */
    public ArrayList<AgentPreference> getAgentRules() {
        return agentRules;
    }


    public void setAgentRules(ArrayList<AgentPreference> agentRules) {
        this.agentRules = agentRules;
    }


    public Simulation getSimulation() {
        return simulation;
    }
  
    
}

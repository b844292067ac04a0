/*
 * Base class for simulated 2D agents that mirrors the agent's reflected fields into the name-keyed
 * table mfields, whose four-slot entries hold a name, a Field or its last read value, a type
 * string and a source class name. grabValues fills the table from the agent's class chain and then
 * from its agent state; updateFields and updateSpecificFields later replace the Field in agent
 * entries of handled types with the current value, and the report and display builders read those
 * slots back as comma separated text. The script paths rely on applyRule having set the JavaScript
 * text and flags, and the update paths rely on classType, which grabValues or applyRule sets. Each
 * cycleComplete call runs the endOfCycle hook, refreshes the table from extendingObject and
 * appends one line both to this agent's report and to the list shared by every agent.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.simworld.components.Agent2DState;
import com.grid.simulations.simworld.components.AgentState;
import com.grid.simulations.simworld.components.Full2DMobileSimObject;
import com.grid.simulations.simworld.components.FullSimObject;
import com.grid.simulations.simworld.components.Reduced2DMobileSimObject;
import com.grid.simulations.simworld.components.ReducedSimObject;
import com.grid.simulations.simworld.components.SimObject;
import com.grid.simulations.simworld.components.SimScheduler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

/**
 * Subclasses supply the real agent fields; every constructor but the no-argument one registers
 * them at once with grabValues(getClass()), while the no-argument one leaves mfields empty and
 * classType null until grabValues or applyRule runs.
 */
public abstract class Agent extends Full2DMobileSimObject {
    
    ///////////////////
    //Members
    ///////////////////
        
    protected double seed = 0.0;
    /**
     * The agent's own generator, seeded by the world that creates it.
     */
    public SpecialRandom random;
    /**
     * Set true by grabValues and grabValuesWithDrill; until then fieldsToString writes none of
     * this agent's own entries.
     */
    private boolean valuesGrabbed = false;
    /**
     * Keyed by field name, so a later put with the same name replaces the earlier entry; agent
     * state entries added after the agent entries win any shared name. Transient, so Java
     * serialization skips it.
     */
    public transient Hashtable<String,Object[]> mfields = new Hashtable<String,Object[]>();
    /**
     * Ordered names of the fields written into each report line; addReportingField keeps names
     * unique, but applyRule appends without checking.
     */
    private ArrayList<String> reportingStructure;
    /**
     * One line per report call, for this agent only.
     */
    private ArrayList<String> report = new ArrayList<String>();
    /**
     * Static, so lines from every Agent instance collect in this one list until clearStaticReport
     * empties it.
     */
    private static ArrayList<String> staticreport = new ArrayList<String>();
    
    /**
     * Class whose declared fields the update methods read first and whose simple name picks the
     * script function names; set by grabValues and applyRule.
     */
    Class classType;
    /**
     * Object the update methods and getValueFromField read agent field values from; every
     * constructor sets it to the agent itself.
     */
    protected Object extendingObject;
    /**
     * Slot positions in an mfields entry. FIELD_COUNT is the full entry length.
     */
    public static final int FIELD_NAME = 0;
    public static final int FIELD_DATA = 1;
    public static final int FIELD_TYPE = 2;
    public static final int FIELD_SOURCE = 3;
    public static final int FIELD_COUNT = 4;
    /**
     * Only gates the warning fieldsToString prints when it is called before a grab.
     */
    private boolean debugging = false;
    /**
     * Replaced by the rule's own list in giveExpectedFields, after which both refer to one list.
     */
    ArrayList<String> expectedFields = new ArrayList<String>();
    /**
     * Script engine objects are created by evaluateJavaScript and kept once an evaluation
     * succeeds.
     */
    ScriptEngineManager manager;
    ScriptEngine engine;
    ScriptContext context;
    Bindings engineScope;
    /**
     * Script text from the applied rule; applyRule has to set it before any act or sense call,
     * because evaluateJavaScript calls isEmpty on it.
     */
    private String javaScript;
    private Invocable invocable;
    /**
     * Set once the script has been evaluated without error, so later calls reuse the same engine
     * and whatever state the script keeps in it.
     */
    private boolean javaScriptEvaluated = false;
    /**
     * Copied from the rule; when false the matching act or sense call returns false without
     * touching the engine.
     */
    private boolean actScriptContent = false;
    private boolean senseScriptContent = false;
    
    ///////////////////
    //Static methods
    ///////////////////
    public static void clearStaticReport() {
        // Empties the list shared by all agents; each agent's own report list is left as it is.
        staticreport.clear();
    }
    
    //default constructor
    public Agent()
    {
        // No fields are grabbed here, so mfields stays empty and classType stays null until
        // grabValues or applyRule is called.
        super("id",0,0,0,0,null);
        setReportingStructure(new ArrayList<String>());
        setExtendingObject(this);
    }
    
    public Agent (Agent2DState agentState, Hashtable<String, SimObject> simObjects)
    {
        super(agentState, simObjects);
        setReportingStructure(new ArrayList<String>());
        // getClass() gives the runtime subclass, so its declared fields are registered; subclass
        // field initializers have not run yet, but the entries hold Field objects rather than
        // values, so no agent field value is read at this point.
        grabValues(this.getClass());
        setExtendingObject(this);
    }
    
    public Agent (String n, double x, double y, double xx, double yy, Hashtable<String, SimObject> simObjects)
    {
        super(n,x,y,xx,yy,simObjects);
        setReportingStructure(new ArrayList<String>());
        // Same registration as the state-based constructor, after the superclass has taken the
        // name and coordinates.
        grabValues(this.getClass());
        setExtendingObject(this);
    }
    
    public Agent (Reduced2DMobileSimObject robj, Hashtable<String, SimObject> simObjects) {
        // Builds from a reduced object through the superclass, then registers fields as the other
        // constructors do.
        super(robj, simObjects);
        setReportingStructure(new ArrayList<String>());
        grabValues(this.getClass());
        setExtendingObject(this);
    }
    
    /**
     * Grabs values using the class type set by the graphics rule.
     */
    public void grabValuesUsingGraphicsRule() {
        if (classType == null) {
            System.err.println("Classtype not found for Agent while grabbing using Graphics Rule");
        }
        // grabValues clears mfields first, so any values stored in data slots are replaced by
        // fresh Field objects for the class the rule named.
        grabValues(classType);
    }
    
    public void report () {
        try {
            // Refreshes the stored values from extendingObject first so the line reflects current
            // fields; an access failure is only logged and the line is still written.
            updateSpecificFields(extendingObject);
        }
        catch (IllegalArgumentException ex) {
            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IllegalAccessException ex) {
            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The line is built once for each list, and each build reads the fields again.
        report.add(getReportInstance());
        staticreport.add(getReportInstance());
    }
    
    /////////////////////
    // javaScript stuff
    /////////////////////
    /*
     * Evaluates the javaScript sense rule and invokes it
     */
    private boolean senseJavaScriptPrivate (ArrayList<SimObject> sObs, SimScheduler ss) throws ScriptException, NoSuchMethodException {
        // Without sense content the method returns false and the engine is never created.
        if (senseScriptContent) {
            // If the script cannot be evaluated nothing is invoked, yet the method still returns
            // true below.
            if (evaluateJavaScript()) {
                // The script must define a function named sense plus classType's simple name, for
                // example senseSheep for a class Sheep, taking the agent cast to classType and the
                // list built here; a missing function makes invokeFunction throw
                // NoSuchMethodException.
                ArrayList<SimObject> actual = null;
                // With a scheduler the list is every local agent followed by each proxy agent not
                // already in it by equals, and the sObs argument is ignored.
                if (ss != null) {
                    actual = new ArrayList<SimObject>();
                    Iterator<FullSimObject> i = ss.localAgents.values().iterator();
                    while (i.hasNext()) {
                        actual.add(i.next());
                    }
                    // proxyAgents may be null or empty, in which case only local agents are
                    // passed.
                    if (ss.proxyAgents != null && ss.proxyAgents.size() > 0) {
                        Iterator<ReducedSimObject> ii = ss.proxyAgents.values().iterator();
                        while(ii.hasNext()) {
                            ReducedSimObject temp = ii.next();
                            if (!actual.contains(temp)) {
                                actual.add(temp);
                            }
                        }
                    }
                    
                }
                else {
                    actual = new ArrayList<SimObject>();
                    // Without a scheduler a new list holding the elements of sObs is passed, so a
                    // script that adds or removes elements leaves the caller's list unchanged.
                    actual.addAll(sObs);
                }
                // can use either an instance or the class object here.
                invocable.invokeFunction("sense" + classType.getSimpleName(), classType.cast(this), actual);
            }
            // True means the rule has sense content, not that the script actually ran.
            return true;
        }
        else
            return false;
    }
    
    public boolean senseJavaScript(ArrayList<SimObject> sObs, SimScheduler ss) {
        // Script and missing-function errors are logged and give false, so false means either no
        // sense content or a failed call.
        try {
                return senseJavaScriptPrivate(sObs, ss);
        }
        catch (ScriptException ex) {
            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (NoSuchMethodException ex) {
            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return false;
    }
    
    /*
     * Evaluates the javaScript act rule and invokes it
     */
    private boolean actJavaScriptPrivate (ArrayList<SimObject> sObs, SimScheduler ss) throws ScriptException, NoSuchMethodException {
        // Without act content the method returns false and the engine is never created.
        if (actScriptContent) {
            // Calls the function named act plus classType's simple name, for example actSheep,
            // with the same two arguments as the sense path.
            if (evaluateJavaScript()) {
                ArrayList<SimObject> actual = null;
                // Same candidate list as the sense path when a scheduler is given.
                if (ss != null) {
                    actual = new ArrayList<SimObject>();
                    Iterator<FullSimObject> i = ss.localAgents.values().iterator();
                    while (i.hasNext()) {
                        actual.add(i.next());
                    }
                    if (ss.proxyAgents != null && ss.proxyAgents.size() > 0) {
                        Iterator<ReducedSimObject> ii = ss.proxyAgents.values().iterator();
                        while(ii.hasNext()) {
                            ReducedSimObject temp = ii.next();
                            if (!actual.contains(temp)) {
                                actual.add(temp);
                            }
                        }
                    }
                    
                }
                else {
                    // Unlike the sense path the caller's own list is passed, so changes the script
                    // makes to it are seen by the caller.
                    actual = sObs;
                }
                // can use either an instance or the class object here.
                invocable.invokeFunction("act" + classType.getSimpleName(), classType.cast(this), actual);
            }
            // True means the rule has act content, even when evaluation failed and nothing ran.
            return true;
        }
        else {
            //don't evaluate the javascript
            return false;
        }
            
    }
    
    public boolean actJavaScript(ArrayList<SimObject> sObs, SimScheduler ss) {
        // Logs script and missing-function errors and returns false for them.
        try {
                return actJavaScriptPrivate(sObs, ss);
        }
        catch (ScriptException ex) {
            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (NoSuchMethodException ex) {
            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return false;
    }
    
    /*
     * Same as actJavaScript, but script errors are passed on to the caller
    */
    public boolean uncheckedActJavaScript(ArrayList<SimObject> sObs, SimScheduler ss) throws ScriptException, NoSuchMethodException{
        return actJavaScriptPrivate(sObs, ss);
    }
    
    /*
     * Same as senseJavaScript, but script errors are passed on to the caller
    */
    public boolean uncheckedSenseJavaScript(ArrayList<SimObject> sObs, SimScheduler ss) throws ScriptException, NoSuchMethodException{
        return senseJavaScriptPrivate(sObs, ss);
    }
    
    /*
     * Puts JavaScript script text into a new JavaScript engine,
     * once per agent.
     */
    private boolean evaluateJavaScript () {
        // The empty check comes before the once-only flag, so it runs on every call; an empty
        // script means no engine is built and act and sense skip the invoke.
        if (javaScript.isEmpty()) {
            return false;
        }
        if (!javaScriptEvaluated) {
            // A fresh manager and engine are made on each attempt until one evaluation succeeds.
            manager = new ScriptEngineManager();
            engine = manager.getEngineByName("JavaScript");
            context = new SimpleScriptContext();
            engineScope = context.getBindings(ScriptContext.ENGINE_SCOPE);
            try {
                // Evaluating the text defines the script's functions in the engine; top-level
                // statements in it run here once.
                engine.eval(javaScript);
            }
            catch (ScriptException ex) {
                // On failure the flag stays false, so the next act or sense call tries again with
                // a new engine.
                Logger.getLogger(GraphReader.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
            
            // The engine is used as an Invocable so the functions the script defined can be called
            // by name.
            invocable = (Invocable)engine;
            
            javaScriptEvaluated = true; //flag that we've run this instance through the engine
        }
        //we ran it before
        return true;
    }
    /*
     * End of JavaScript Stuff
     */
    
    
    /**
     * Copies the expected fields over from the supplied AgentPreference 
     * @param rule The AgentPreference from which to copy the expected fields 
    */
    public void giveExpectedFields(AgentPreference rule) {
        // A null rule leaves the current list in place; otherwise this agent and the rule share
        // one list.
        if (rule != null) {
            expectedFields = rule.expectedFields;
        }
    }
    
    /**
     * Adds a field to a current list of reporting data fields 
     * @param field The string of the field name to add. 
    */
    public void addReportingField(String field) {
        // Adding a name already present does nothing.
        if (!reportingStructure.contains(field)) {
            reportingStructure.add(field);
        }
    }
    
    public void removeReportingField(String field) {
        // remove(Object) drops only the first occurrence, so a name appended twice by applyRule
        // stays listed once.
        if (reportingStructure.contains(field)) {
            reportingStructure.remove(field);
        }
    }
    
    /**
     * build the list of agentstate fields
    */
    public String getDrillFieldsList() {
        // Returns a comma-led list of labels for the agent state's suitable fields, for example
        // ,Foo.a,Foo.b for a state class Foo declaring fields a and b; with no mfields key
        // containing agentState it returns an empty string.
        String ret = "";
        String desiredData = "agentState";
        Field[] myFieldsTarget;
        int count = 0;
        Iterator i = mfields.keySet().iterator();
        
        while (i.hasNext()) {
            String temp = i.next().toString();
            // The substring test is case-sensitive, and the full label list is appended once for
            // each key that contains agentState.
            if (temp.contains(desiredData)) {
                Class agentClass = getAgentState().getClass();
                String agentPrefix = "";
                // Walks from the state's own class up through its superclasses, stopping at
                // Object; the prefix is the part of the declaring class's name after its last dot.
                while (agentClass.getSuperclass() != null) {
                    agentPrefix = agentClass.getName().substring(agentClass.getName().lastIndexOf(".") + 1) + ".";
                    myFieldsTarget = agentClass.getDeclaredFields();
                    for (Field f : myFieldsTarget) {
                        if (Environment.isSuitableField(f)) {
                            try {
                                ret += "," +  agentPrefix + f.getName();
                                count++;
                            } catch (IllegalArgumentException ex) {
                                Logger.getLogger(SimulationFieldEditor.class.getName()).log(Level.SEVERE, null, ex);
                            } 
                        }
                    }
                    agentClass = agentClass.getSuperclass();
                }
            }
            else {
                count++;
            }
        }
        
        return ret; 
        
    }
    
    /**
     * Builds a report line: cycle number, agent ID, agent state values and reported agent field values
     */
    public String getReportInstance() {
        // Example: cycle 12 and agentID a7 start the line as 12,a7, followed by the state columns
        // and the reported field columns, each ending in a comma.
        String ret = getAgentState().getCycleNumber() + "," + agentID + ",";
        ret = ret + getReportInstanceAgentStateValues();
        return ret + getReportInstanceAgentValues();
    }
    
    private String getReportInstanceAgentStateValues() {
        // Writes the agent state's suitable field values, then the reported entries whose slot
        // still holds a Field, each followed by a comma.
        String ret = "";
        Field[] myFieldsTarget;

        AgentState myAgentState = getAgentState();  
        Class myAgentStateClass = myAgentState.getClass();
        Iterator i = mfields.keySet().iterator();
        
        /* Grab valueset of agentstate fields */
        String desiredData = "agentState";
        while (i.hasNext()) {
            String temp = i.next().toString();
            if (temp.contains(desiredData)) {
                // myAgentStateClass is not reset between keys, so after the first agentState key
                // the walk already stands at Object and later keys add nothing; the state values
                // appear at most once per line.
                while (myAgentStateClass.getSuperclass() != null) {
                    myFieldsTarget = myAgentStateClass.getDeclaredFields();
                    for (Field f : myFieldsTarget) {
                        if (Environment.isSuitableField(f)) {
                            try {
                                // Primitive types are matched by their type name, for example int;
                                // a String field's type text is class java.lang.String, which the
                                // contains check below picks up.
                                if (f.getType().toString().equals("int")) {
                                    ret = ret + f.getInt(myAgentState) + ",";
                                }  
                                else if (f.getType().toString().equals("boolean")) {
                                    ret = ret + f.getBoolean(myAgentState) + ",";
                                }
                                else if (f.getType().toString().equals("double")) {
                                    ret = ret + f.getDouble(myAgentState) + ",";
                                }  
                                else if (f.getType().toString().equals("float")) {
                                    ret = ret + f.getFloat(myAgentState) + ",";
                                }
                                else if (f.getType().toString().equals("short")) {
                                    ret = ret + f.getShort(myAgentState) + ",";
                                }
                                else if (f.getType().toString().equals("long")) {
                                    ret = ret + f.getLong(myAgentState) + ",";
                                }
                                else if (f.getType().toString().contains("String")) {
                                    // A null String writes an empty column.
                                    if (f.get(myAgentState) != null) {
                                        ret = ret + f.get(myAgentState).toString() + ",";
                                    }
                                    else {
                                        ret = ret + ",";
                                    }
                                }
                                else {
                                    // Any other type, such as an object or enum, writes the
                                    // literal null as a placeholder column.
                                    ret = ret + "null,";
                                }
                            } catch (IllegalArgumentException ex) {
                                Logger.getLogger(SimulationFieldEditor.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (IllegalAccessException ex) {
                                Logger.getLogger(SimulationFieldEditor.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }    
                    myAgentStateClass = myAgentStateClass.getSuperclass();
                }
            }     
        }
        
        /* Append the values of the reported fields */
        
        if (getReportingStructure() != null && !getReportingStructure().isEmpty()) {
            int aNum = 1;
            for (int q = 0; q < getReportingStructure().size(); q++ ) {
                if (getReportingStructure().get(q).equals("AgentState")) {
                  aNum = 0;
                }
               Object[] data = null;
                    /* Grab the value of the reported field */
                    if (mfields.containsKey(getReportingStructure().get(q))) {
                        data = mfields.get(getReportingStructure().get(q));
                        // Prints each matched name to standard output on every report.
                        System.out.println("name : " + data[FIELD_NAME]);

                        // Only entries the updates leave holding a Field (agent state, enums) are
                        // written here; getReportInstanceAgentValues writes the other values.
                        if (data[FIELD_DATA].getClass().toString().equals("class java.lang.reflect.Field")) {
                            ret = ret + getValueFromField(data) + ",";
                        }
                    }
            } 
        } 
        return ret;
    }
    
    private String getReportInstanceAgentValues() {
        // Looks up each reported name on the runtime class and then each superclass, reading the
        // value straight from this agent, not from mfields, so it always shows the current field.
        String ret = "";
        Field[] agentFields;
        boolean found = false;
        Class agentClass = getClass();
        String entry = "";
        int idx = 0;
        /* Add data fields that exist in the object, but not in the AgentState */
        ArrayList<String> nReportingFields = new ArrayList<String>();
        // Works on a copy so the reporting structure itself is not consumed.
        nReportingFields.addAll(getReportingStructure());
        while (!nReportingFields.isEmpty()) {
            found = false;
            entry = nReportingFields.get(0);
            // Size before the walk; if it is unchanged afterwards, no field matched the head name.
            int remaining = nReportingFields.size();
            
            //Add fields to the value data in this object
            while (agentClass != null && !found) {
                agentFields = agentClass.getDeclaredFields();

                //Iterate the fields in the current list
                for (int j=0; j < agentFields.length; j++) {
                    Field f = agentFields[j];

                    // Only the head name is matched, so output order always follows the reporting
                    // list; after a match the next name becomes the head and the scan goes on, so
                    // with speed and name listed and name declared first, speed matches on the
                    // first walk and name on the second.
                    if (Environment.isSuitableField(f) && f.getName().equals(entry)) {
                        nReportingFields.remove(0);
                        if (nReportingFields.size() > 0) {
                            entry = nReportingFields.get(0);
                        }
                        try {
                            // f.get boxes primitives, so a double field yields a Double and an int
                            // an Integer, and the checks below pick the getter from that.
                            if (f.get(this) instanceof Double) {
                                ret = ret + f.getDouble(this) + ",";
                            }
                            else if (f.get(this) instanceof Long) {
                                ret = ret + f.getLong(this) + ",";
                            }
                            else if (f.get(this) instanceof Integer) {
                                ret = ret + f.getInt(this) + ",";
                            }
                            else if (f.get(this) instanceof Boolean) {
                                ret = ret + f.getBoolean(this) + ",";
                            }
                            else if (f.get(this) instanceof String) {
                                ret = ret + f.get(this) + ",";
                            }
                            else if(f.get(this) == null)
                            {
                                // A null reference writes an empty column.
                                ret = ret + ",";
                            }
                            else if (f.get(this).getClass().isEnum() ) {
                                //do nothing here.
                            }
                            else {
                                // Enum values write no column here, and float, short, char and
                                // other object fields reach this branch and also write no column,
                                // only a console message.
                                Object o = f.get(this);
                                System.out.println("===>" + o.getClass().getSimpleName() + " skipped");
                            }
                            
                        } catch (IllegalArgumentException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalAccessException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        
                    }
                }
                agentClass = agentClass.getSuperclass();
            } //end while loop

            // a field that exists in no class is dropped instead of being searched forever
            if (nReportingFields.size() == remaining) {
                nReportingFields.remove(0);
            }
            
            // Each name's search starts again from the runtime class.
            agentClass = getClass();
        } 
        
        return ret;
    }
    
    /**
     * Build the expected field and data parameters to display.
     * @return String of agent state field names and values.
     */
    public String getDrillFieldsToString() {
        // Writes name,value pairs for the agent state's suitable fields, for example
        // x,2.0,alive,true, for a state with a double x and a boolean alive.
        String ret = "";
        int count = 0;
        String currField1 = "";
        String desiredData = "agentState";
        Field[] myFieldsTarget;
        AgentState myAgentState = getAgentState();  
        Class myAgentStateClass = myAgentState.getClass();
        Iterator i = mfields.keySet().iterator();
        
        /* Grab valueset of agentstate fields */
        
        while (i.hasNext()) {
            String temp = i.next().toString();
            // The label prefix stays empty, so each label is the bare field name, unlike the
            // ClassName.field labels of getDrillFieldsList.
            currField1 = "";
            if (temp.contains(desiredData)) {
                // Reset for each agentState key, so every such key repeats the whole pair list.
                myAgentStateClass = myAgentState.getClass();
                while (myAgentStateClass.getSuperclass() != null) {
                    myFieldsTarget = myAgentStateClass.getDeclaredFields();
                    for (Field f : myFieldsTarget) {
                        if (Environment.isSuitableField(f)) {
                            try {
                                String fieldLabel = currField1 + f.getName();
                                if (f.getType().toString().equals("int")) {
                                    ret = ret + fieldLabel + "," +  f.getInt(myAgentState) + ",";
                                }  
                                else if (f.getType().toString().equals("boolean")) {
                                    ret = ret + fieldLabel + "," + f.getBoolean(myAgentState) + ",";
                                }
                                else if (f.getType().toString().equals("double")) {
                                    ret = ret + fieldLabel + "," + f.getDouble(myAgentState) + ",";
                                }  
                                else if (f.getType().toString().equals("float")) {
                                    ret = ret + fieldLabel + "," + f.getFloat(myAgentState) + ",";
                                }
                                else if (f.getType().toString().equals("short")) {
                                    ret = ret + fieldLabel + "," + f.getShort(myAgentState) + ",";
                                }
                                else if (f.getType().toString().equals("long")) {
                                    ret = ret + fieldLabel + "," + f.getLong(myAgentState) + ",";
                                }
                                else if (f.getType().toString().contains("String")) {
                                    // A null String writes the text null here, unlike the empty
                                    // column in the report line.
                                    ret = ret + fieldLabel + "," + f.get(myAgentState) + ",";
                                }
                                else {
                                    // Other types write the null placeholder without a label.
                                    ret = ret + "null,";
                                }
                                count++;
                            } catch (IllegalArgumentException ex) {
                                Logger.getLogger(SimulationFieldEditor.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (IllegalAccessException ex) {
                                Logger.getLogger(SimulationFieldEditor.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }    
                    myAgentStateClass = myAgentStateClass.getSuperclass();
                }

            }  
        }
        
        return ret;
    }
    
    /**
     * Reads the value of a field entry, from this agent or from its agent state.
     * 
     * @param data the field entry
     * @return the value as a String
     */
    public String getValueFromField(Object[] data) {
        // Expects the data slot to still hold a Field; an entry whose source is this agent's
        // simple class name is read from extendingObject, every other entry from the agent state.
        String ret = "";
        // Prints the source to standard output on every call.
        System.out.println("Getting value from field of source " + data[FIELD_SOURCE].toString());
    
        if (data[FIELD_SOURCE].equals(getClass().getSimpleName())) {
            try {
                // String concatenation turns a null field value into the text null.
                ret = ret + ((Field)data[FIELD_DATA]).get(extendingObject);
                    
                
            } catch (IllegalArgumentException ex) {
                // An argument mismatch writes null, while an access failure writes nothing and
                // leaves an empty string.
                ret = ret + "null";
                Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else { //assume it came from the agentState
            
            try {
                ret = ret + ((Field)data[FIELD_DATA]).get(getAgentState());
                      
            } catch (IllegalArgumentException ex) {
                ret = ret +"null";
                Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return ret;
    }
    
    
     /**
     * Grab all values of Agent (agent and agentstate fields)
     */
    public void grabValuesWithDrill(Class myClass) {
        Field[] myFields;
        // Registers the suitable fields of myClass and its superclasses, most derived first,
        // keeping the first field seen for each name; unlike grabValues it adds no agent state
        // entries.
        ArrayList<Object[]> fields = new ArrayList<Object[]>();
        ArrayList<String> names = new ArrayList<String>();
        valuesGrabbed = true;
        names.clear();
        classType = myClass;
        Class agentClass = myClass;
        /* Put all the fields from the class into an array */
        int count = 0;
        myFields = myClass.getDeclaredFields();
        count += myFields.length;
        //Iterate the second agent state object's fields now



        Field[] myFieldsTarget;
        AgentState myAgentState = getAgentState();  
        Class myAgentStateClass = myAgentState.getClass();
        
        int count2 = 0;
        String desiredData = "agentState";

        Iterator i = mfields.keySet().iterator();
        
        while (i.hasNext()) {
            String temp = i.next().toString();
            if (temp.contains(desiredData)) {
                myAgentStateClass = myAgentState.getClass();
                while (myAgentStateClass.getSuperclass() != null) {
                    myFieldsTarget = myAgentStateClass.getDeclaredFields();
                    for (Field f : myFieldsTarget) {
                        if (Environment.isSuitableField(f)) {
                            count2++;
                        }
                    }
                    myAgentStateClass = myAgentStateClass.getSuperclass();
                }
            }  
        }
        
        
        count += count2;
            
            /* Get the value, make sure it is a default then add to target */
       for (int j=0; j < myFields.length; j++) {
            if (Environment.isSuitableField(myFields[j]) && !names.contains(myFields[j].getName())) 
            {  
                // String-like types get the tag string; the source is always the runtime class's
                // simple name, even for inherited fields, which is how getValueFromField and
                // fieldsToString tell these from agent state entries.
                if (myFields[j].getType().toString().contains("String")) {
                    fields.add(new Object[]{myFields[j].getName(), myFields[j],"string", this.getClass().getSimpleName()});
                } 
                else {
                  fields.add(new Object[]{myFields[j].getName(), myFields[j],myFields[j].getType().toString(), this.getClass().getSimpleName()});   
                }
                names.add(myFields[j].getName());
            }
        }
       while (agentClass.getSuperclass() != null) {
           agentClass = agentClass.getSuperclass();
           myFields = agentClass.getDeclaredFields();
           count += myFields.length;
           for (int j=0; j < myFields.length; j++) {
               // Names already taken by a subclass field are skipped, so a hidden superclass field
               // is never registered.
               if (Environment.isSuitableField(myFields[j]) && !names.contains(myFields[j].getName())) 
               {    
                    if (myFields[j].getType().toString().contains("String"))
                    {                                                
                        fields.add(new Object[]{myFields[j].getName(), myFields[j],"string", this.getClass().getSimpleName()});
                    }
                    else
                    {
                      fields.add(new Object[]{myFields[j].getName(), myFields[j],myFields[j].getType().toString(), this.getClass().getSimpleName()});   
                    }
                    names.add(myFields[j].getName());
            }
        }
       }
        
        // Entries made here have four slots: name, Field, type and source, as in grabValues.
        mfields.clear();
        // The table is emptied only after the whole list is built, so every entry from an earlier
        // grab, agent state ones included, is dropped.
        for (int r=0; r < fields.size(); r++) {
            mfields.put ((String)fields.get(r)[FIELD_NAME], fields.get(r));
        }
    }
    
    
    /**
     * Grab all agent state values
     */
    public void supplementValuesWithDrill() 
    {
        // Adds one entry per suitable field of the agent state's class chain, stopping at Object,
        // with the declaring class's simple name as source so getValueFromField reads these values
        // from the agent state.
        AgentState myAgentState = getAgentState();  
        Class myAgentStateClass = myAgentState.getClass();
        
        Field[] myFieldsTarget;
        
        //Iterate the second agent state object's fields now
        while (myAgentStateClass.getSuperclass() != null) {
            
            myFieldsTarget = myAgentStateClass.getDeclaredFields();
            for (Field f : myFieldsTarget) {
                if (Environment.isSuitableField(f)) {
                    try {
                        Object[] data = new Object[FIELD_COUNT];
                        data[FIELD_NAME] = f.getName();
                        // The type is the raw type text, so a String field is stored as class
                        // java.lang.String rather than string, and readInFields, which matches
                        // only string, ignores such entries.
                        data[FIELD_TYPE] = f.getType().toString();
                        data[FIELD_DATA]= f;
                        data[FIELD_SOURCE] = myAgentStateClass.getSimpleName();
                        
                        // put replaces any agent field entry of the same name.
                        mfields.put(f.getName(), data);
                    } catch (IllegalArgumentException ex) {
                        Logger.getLogger(SimulationFieldEditor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            myAgentStateClass = myAgentStateClass.getSuperclass();
            
        }            
    }
    
    /**
     * Grab all values
     */
    public final void grabValues(Class myClass) {
        // Final, so each constructor runs this version. Unlike grabValuesWithDrill it clears the
        // table before registering, then adds the agent state entries at the end.
        Field[] myFields;
        ArrayList<Object[]> fields = new ArrayList<Object[]>();
        ArrayList<String> names = new ArrayList<String>();
        mfields.clear();
        valuesGrabbed = true;
        // Setting classType here makes the update methods read this class's declared fields first.
        classType = myClass;
        Class agentClass = myClass;
        /* Put all the fields from the class into an array */
        int count = 0;
        myFields = myClass.getDeclaredFields();
        count += myFields.length;
        
        for (int j=0; j < myFields.length; j++) 
        {
            // names keeps the first, most derived field for each name; a superclass field with the
            // same name is skipped.
            if (Environment.isSuitableField(myFields[j]) && !names.contains(myFields[j].getName())) 
            {                
                if (myFields[j].getType().toString().contains("String"))
                {                                                
                    mfields.put(myFields[j].getName(), new Object[]{myFields[j].getName(), myFields[j],"string",this.getClass().getSimpleName()});
                }
                else
                {
                  mfields.put(myFields[j].getName(), new Object[]{myFields[j].getName(), myFields[j],myFields[j].getType().toString(),this.getClass().getSimpleName()});   
                }
                names.add(myFields[j].getName());
            }
        }
       // The walk also visits java.lang.Object, which declares no fields, and ends at the class
       // with no superclass.
       while (agentClass.getSuperclass() != null) {
           agentClass = agentClass.getSuperclass();
           myFields = agentClass.getDeclaredFields();
           count += myFields.length;

           for (int j=0; j < myFields.length; j++) {
               if (Environment.isSuitableField(myFields[j]) && !names.contains(myFields[j].getName())) 
               {    
                    if (myFields[j].getType().toString().contains("String"))
                    {                                                
                        mfields.put(myFields[j].getName(), new Object[]{myFields[j].getName(), myFields[j],"string", this.getClass().getSimpleName()});
                    }
                    else
                    {
                        mfields.put(myFields[j].getName(), new Object[]{myFields[j].getName(), myFields[j],myFields[j].getType().toString(), this.getClass().getSimpleName()});   
                    }
                    names.add(myFields[j].getName());
            }
        }
       }
        
        //Drill down into the agentState object as well
        supplementValuesWithDrill();
    }
    
    
    /**
     * Get the field double value by name
     * @param fieldName The name of the field
     * @return double- The field value, or 0.5 if the field is unknown.
     */
    public double getFieldValueByName(String fieldName) {
        // Example: an int entry updated to Integer 7 yields 7.0, and a name not in the table
        // yields the 0.5 default instead of an error.
        double ret = 0.5; 
        
        if (mfields.containsKey(fieldName)) {
            Object[] temp = mfields.get(fieldName);
            // Parses the value of FIELD_DATA, read through the Field while the slot still holds
            // one. A boolean or a string makes parseDouble throw NumberFormatException.
            ret = Double.parseDouble(temp[FIELD_DATA] instanceof Field ? getValueFromField(temp) : temp[FIELD_DATA].toString());
        }
                
        return ret;
    }

    
    public void updateFields(Object target) {
        // Copies current values from target into the slots of matching entries, first for
        // classType's declared fields and then for each superclass of target's own class; target's
        // own class is read only through the first loop, when it equals classType.
        try {
            // One failing field aborts the rest, since the single try surrounds both loops. A null
            // String value is stored as the text null.
            Class me = target.getClass();
            /* Put all the fields from the class into an array */
            Field[] fields =  classType.getDeclaredFields();
            String type = "";

            for (int i = 0; i < fields.length; i ++) {
                // Only names already in mfields are refreshed, and the type slot, not the field
                // itself, picks the getter.
                if (mfields.containsKey(fields[i].getName())) {
                    Object[] temp = mfields.get(fields[i].getName());
                    type = temp[FIELD_TYPE].toString();
                    /* Get the value, make sure it is a default then add to target */
                    if (type.equals("int")) {
                       temp[FIELD_DATA] = fields[i].getInt(target);
                    }  
                    else if (type.equals("double")) {
                       temp[FIELD_DATA] = fields[i].getDouble(target);
                    }   
                    else if (type.equals("float")) {
                       temp[FIELD_DATA] = fields[i].getFloat(target);
                    }  
                    else if (type.equals("short")) {
                       temp[FIELD_DATA] = fields[i].getShort(target);
                    }  
                    else if (type.equals("long")) {
                       temp[FIELD_DATA] = fields[i].getLong(target);
                    }  
                    else if (type.equals("boolean")) {
                       temp[FIELD_DATA] = fields[i].getBoolean(target);
                    }    
                    else if (type.equals("string")) {
                       temp[FIELD_DATA] = String.valueOf(fields[i].get(target));
                    } 
                    else if (type.contains("AgentState")) {
                        // agent state references are skipped silently
                    }
                    else
                    {                    
                       // Other types keep their Field in the slot and print a console message, so
                       // an enum entry still reads through its Field in the report.
                       System.out.println("updateFields:skipping - " + fields[i].toString());
                    }
                }
           }
           // The walk starts above target's own class, and a superclass field with a name already
           // set in the first loop overwrites that value.
           while (me.getSuperclass() != null) {
                me = me.getSuperclass();
                fields =  me.getDeclaredFields();
                for (int i = 0; i < fields.length; i ++) {
                    if (mfields.containsKey(fields[i].getName())) {
                        Object[] temp = mfields.get(fields[i].getName());
                        type = temp[FIELD_TYPE].toString();
                        /* Get the value, make sure it is a default then add to target */
                        if (type.equals("int")) {
                           temp[FIELD_DATA] = fields[i].getInt(target);
                        }  
                        else if (type.equals("double")) {
                           temp[FIELD_DATA] = fields[i].getDouble(target);
                        }   
                        else if (type.equals("short")) {
                           temp[FIELD_DATA] = fields[i].getShort(target);
                        }
                        else if (type.equals("float")) {
                           temp[FIELD_DATA] = fields[i].getFloat(target);
                        }  
                        else if (type.equals("long")) {
                           temp[FIELD_DATA] = fields[i].getLong(target);
                        }  
                        else if (type.equals("boolean")) {
                           temp[FIELD_DATA] = fields[i].getBoolean(target);
                        }                
                        else if (type.contains("String")) {
                           temp[FIELD_DATA] = String.valueOf(fields[i].get(target));
                        }    
                        else if (type.contains("AgentState")) {
                            // agent state references are skipped silently
                        }
                        else
                        {                    
                            System.out.println("updateFields:skipping - " + fields[i].toString() );
                        }
                    }
                    
                }
            }
         } catch (IllegalArgumentException ex) {
             Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
             ex.printStackTrace();
         } catch (IllegalAccessException ex) {
             Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
             ex.printStackTrace();
         }
        
    }
    
    /**
     * Updates the stored values of the known fields from the given object
     */
    public void updateSpecificFields(Object target) throws IllegalArgumentException, IllegalAccessException {
        // Same walk as updateFields, but reflection errors reach the caller instead of being
        // logged, and the first failure stops the remaining fields.
        Class me = target.getClass();
        /* Put all the fields from the class into an array */
        Field[] fields =  classType.getDeclaredFields();
        String type = "";

        for (int i = 0; i < fields.length; i ++) {
            if (mfields.containsKey(fields[i].getName())) {
                Object[] temp = mfields.get(fields[i].getName());
                type = temp[FIELD_TYPE].toString();
                /* Get the value, make sure it is a default then add to target */
                if (type.equals("int")) {
                   temp[FIELD_DATA] = fields[i].getInt(target);
                }  
                 else if (type.equals("boolean")) {
                   temp[FIELD_DATA] = fields[i].getBoolean(target);
                }
                else if (type.equals("double")) {
                   temp[FIELD_DATA] = fields[i].getDouble(target);
                }   
                else if (type.equals("float")) {
                   temp[FIELD_DATA] = fields[i].getFloat(target);
                }   
                else if (type.equals("short")) {
                   temp[FIELD_DATA] = fields[i].getShort(target);
                }
                else if (type.equals("long")) {
                   temp[FIELD_DATA] = fields[i].getLong(target);
                }  
                else if (type.contains("String")) {
                   temp[FIELD_DATA] = String.valueOf(fields[i].get(target));
                } 
                else if (type.contains("AgentState")) {
                    // agent state references are skipped silently
                }
                else {
                    // Unhandled types print a message and keep their current slot contents.
                    System.out.println("updateSpecificFields:skipping - " + fields[i].toString());
                }
            }
       }
       // Superclass walk as in updateFields, starting above target's own class.
       while (me.getSuperclass() != null) {
            me = me.getSuperclass();
            fields =  me.getDeclaredFields();
            for (int i = 0; i < fields.length; i ++) {
                if (mfields.containsKey(fields[i].getName())) {
                    Object[] temp = mfields.get(fields[i].getName());
                    type = temp[FIELD_TYPE].toString();
                    /* Get the value, make sure it is a default then add to target */
                    if (type.equals("int")) {
                       temp[FIELD_DATA] = fields[i].getInt(target);
                    }  
                    else if (type.equals("boolean")) {
                       temp[FIELD_DATA] = fields[i].getBoolean(target);
                    }
                    else if (type.equals("double")) {
                       temp[FIELD_DATA] = fields[i].getDouble(target);
                    }   
                    else if (type.equals("float")) {
                       temp[FIELD_DATA] = fields[i].getFloat(target);
                    }
                    else if (type.equals("short")) {
                       temp[FIELD_DATA] = fields[i].getShort(target);
                    }  
                    else if (type.equals("long")) {
                       temp[FIELD_DATA] = fields[i].getLong(target);
                    }  
                    else if (type.contains("String")) {
                       temp[FIELD_DATA] = String.valueOf(fields[i].get(target));
                    }
                    else if (type.contains("AgentState")) {
                        // agent state references are skipped silently
                    }
                    else
                    {                    
                        System.out.println("updateSpecificFields:skipping - " + fields[i].toString() );
                    }
                }
                
            }
        }
    }
    /**
     * Get the field name by matching contains against passed in String
     * @param fieldName The fieldname to for matching contains against passed in String.
     * @return String id or null if doesn't contain.
     */
    public String getFieldByName(String fieldName) {
        Iterator<String> mit = null;
        String ret = null;
        
        // An exact key wins; otherwise the first key containing fieldName is returned, and
        // Hashtable iteration order decides which when several match, for example speed against
        // maxspeed and speed2.
        if (mfields.containsKey(fieldName)) {
            ret = fieldName;
        }
        else {
            mit = mfields.keySet().iterator();
            while (mit.hasNext()) {
                String temp = mit.next();
                if (temp.contains(fieldName)) {
                    ret = temp;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Get the field String value by name
     * @param fieldName The name, or part of the name, of the field
     * @return String- The field value, or null if no field matches.
     */
    public String getFieldStringByName(String fieldName) {
        String ret = null; 
        Iterator<String> mit = null;
        
        // The slot may still hold a Field, in which case its declaration text is returned instead
        // of a value; a partial name follows the same first-match rule as getFieldByName.
        if (mfields.containsKey(fieldName)) {
            ret = mfields.get(fieldName)[FIELD_DATA].toString();
        }
        else {
            mit = mfields.keySet().iterator();
            while (mit.hasNext()) {
                String temp = mit.next();
                if (temp.contains(fieldName)) {
                    ret = mfields.get(temp)[FIELD_DATA].toString();
                    break;
                }
            }
        }
        return ret;   
    }
    
    public void setField(String fieldName, int val) {
        // Sets every declared field of the runtime class whose name contains fieldName, so x also
        // matches xMax; inherited fields are not searched, and mfields is not touched.
        Field[] myFields = this.getClass().getDeclaredFields();
                    
        for (int j=0; j < myFields.length; j++) {
            if (myFields[j].getName().contains(fieldName)) {
                try {
                    // setInt widens into long, float or double fields; other field types throw
                    // IllegalArgumentException, which is logged.
                    myFields[j].setInt(this, val);
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            
        }
    }

    public void setField(String fieldName, double val) {
        // Unlike the int overload, the name must match exactly, and only the runtime class's own
        // fields are searched.
        Field[] myFields = this.getClass().getDeclaredFields();
                    
        for (int j=0; j < myFields.length; j++) {
            if (myFields[j].getName().equals(fieldName)) {
                try {
                    // setDouble fits only double fields; an int or float field throws
                    // IllegalArgumentException, which is logged.
                    myFields[j].setDouble(this, val);
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            
        }
    }
    
    /**
     * Applies an appropriate rule to this agent
     * @param prefs the preferences
     */
    public void applyGraphicsRules(Preferences prefs) {
        // A null prefs does nothing; a missing rule for this agentID only prints a message and
        // leaves the agent unchanged.
        if (prefs != null) {
            if (prefs.containsRuleForAgent(agentID)) {
                applyRule(prefs.getRuleForAgent(agentID));
            }
            else {
                System.out.println("Error: graphics rule missing. ");
            }
        }

    }
    
        
    /**
     * Applies a rule to this agent, including setting reporting content
     * @param rule the rule to be set
     */
    public void applyRule(AgentPreference rule) {
        // Sets classType without re-registering mfields; grabValuesUsingGraphicsRule does that for
        // the new class.
        classType = rule.getClassType();
        if (getReportingStructure() == null) {
            setReportingStructure(new ArrayList<String>());
        }
        // The rule receives the drill field list built from the current table, which is empty
        // unless some key contains agentState.
        rule.setAgentStateFields(getDrillFieldsList());

        //add to the reporting structure
        for (String newField : rule.recordFieldsNames) {
            // Names are appended without the duplicate check addReportingField makes, so applying
            // a rule twice reports its fields twice.
            getReportingStructure().add(newField);
        }
        //javascript
        javaScript = rule.getJavaScript();
        // These flags come from the rule and decide whether the act and sense calls touch the
        // engine at all.
        actScriptContent = rule.actFunctionHasContent();
        senseScriptContent = rule.senseFunctionHasContent();
    }
    
    /**
     * Reads in the new field value.  Will make sure to parse it into 
     * the correct data type.
     * @param input comma separated field names, each followed by its value
     */
    public void readInFields(String input) {
        Object[] data;
        String entry; 
        // Expects alternating name and value tokens: speed,2.5,alive,true stores Double 2.5 in the
        // speed slot and Boolean true in the alive slot. Only mfields changes, and for handled
        // agent fields the next updateFields call replaces these values with the fields' own.
        String[] tokens = input.split(",");
        
        // Every token is tried as a name, value tokens included, so a value equal to a field name
        // is also read as one.
        for (int x=0; x < tokens.length; x++) {
            if(tokens[x]!=null){
                entry = tokens[x];
                // Names are trimmed but values are not, so a value with a leading space fails
                // Integer.parseInt.
                if (mfields.containsKey(entry.trim())) {
                    data = mfields.get(entry.trim());
                    if (data[FIELD_TYPE].toString().equals("double")) {

                            // A name as the last token has no value and makes tokens[x+1] throw
                            // ArrayIndexOutOfBoundsException; a bad number throws
                            // NumberFormatException to the caller.
                            data[FIELD_DATA] = Double.parseDouble(tokens[x+1].toString());

                    } else if (data[FIELD_TYPE].toString().equals("float")) {
                            data[FIELD_DATA] = Float.parseFloat(tokens[x+1].toString());

                    } else if (data[FIELD_TYPE].toString().equals("short")) {
                            data[FIELD_DATA] = Short.parseShort(tokens[x+1].toString());                
                    } else if (data[FIELD_TYPE].toString().equals("long")) {
                            data[FIELD_DATA] = Long.parseLong(tokens[x+1].toString());
                    } else if (data[FIELD_TYPE].toString().equals("int")) {
                        data[FIELD_DATA] = Integer.parseInt(tokens[x+1].toString());
                    } else if (data[FIELD_TYPE].toString().equalsIgnoreCase("string")) {
                        data[FIELD_DATA] = tokens[x+1].toString();
                    } else if (data[FIELD_TYPE].toString().equals("boolean")) {
                        data[FIELD_DATA] = Boolean.parseBoolean(tokens[x+1].toString());
                    }
                   
                }
            }
            
        }
        
    }
    
   /**
     * Build the expected field and data parameters to display.
     * @return String of field names and values of this agent, followed by its agent state fields.
     */
    public String fieldsToString() {
        // Writes name,value pairs for entries whose source is extendingObject's simple class name,
        // in Hashtable order, then appends the agent state pairs from getDrillFieldsToString.
        String ret = "";
        
        Object[] data = null;
        Object entry = extendingObject;
        
        // Before any grab only the agent state pairs are returned.
        if (valuesGrabbed) {
            Iterator i = mfields.values().iterator();
            
            while (i.hasNext()) {
                
                data = (Object[]) i.next();
                if(data[FIELD_SOURCE].equals(entry.getClass().getSimpleName()))
                {
                    ret += data[FIELD_NAME].toString() + ",";
                    if (data[FIELD_TYPE].toString().equals("double")) {
                        try {
                            // Double, int and boolean slots are written as stored, which is the
                            // Field's declaration text until an update has put a value there.
                            ret += data[FIELD_DATA] + ",";
                        } catch (IllegalArgumentException ex) {
                            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                        } 
                    }  
                    else if (data[FIELD_TYPE].toString().equals("int") || data[FIELD_TYPE].toString().equals("boolean")) {
                        ret += data[FIELD_DATA] + ",";  
                    }
                    else if (data[FIELD_TYPE].toString().equals("float")) {
                        try {
                            //this slot holds the Field object until an update stores the value
                            ret += (data[FIELD_DATA] instanceof Field ? ((Field)data[FIELD_DATA]).getFloat(entry) : data[FIELD_DATA]) + ",";
                        } catch (IllegalArgumentException ex) {
                            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalAccessException ex) {
                            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    else if (data[FIELD_TYPE].toString().equals("short")) {
                        try {
                            //this slot holds the Field object until an update stores the value
                            ret += (data[FIELD_DATA] instanceof Field ? ((Field)data[FIELD_DATA]).getShort(entry) : data[FIELD_DATA]) + ",";
                        } catch (IllegalArgumentException ex) {
                            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalAccessException ex) {
                            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    else if (data[FIELD_TYPE].toString().equals("long")) {
                        try {
                            //this slot holds the Field object until an update stores the value
                            ret += (data[FIELD_DATA] instanceof Field ? ((Field)data[FIELD_DATA]).getLong(entry) : data[FIELD_DATA]) + ",";
                        } catch (IllegalArgumentException ex) {
                            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalAccessException ex) {
                            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    else if (data[FIELD_TYPE].toString().equalsIgnoreCase("string")) {
                        try {
                            ret += data[FIELD_DATA].toString() + ",";
                        } catch (IllegalArgumentException ex) {
                            Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                        } 
                    }
                    else if(data[FIELD_DATA]!=null){
                        // Other types write the null placeholder; an entry whose slot is null gets
                        // its name but no value.
                        ret += "null,";
                    }
                }
            }
        }
        else {
            if (debugging) {
                System.out.println("ERROR: VALUES ATTEMPTED TO PRINT BEFORE A GRAB WAS PERFORMED");
            }
            
            ret = "";
        }
            
        return ret + getDrillFieldsToString();
    }    
    
    /*
     * Getters and Setters ************************
     */
    /**
     * 
     * @return the report lines of this agent
     */
    public ArrayList<String> getReport() {
        // Returns the live list, so callers see later lines and can change it.
        return report;
    }  
    
    public static ArrayList<String> getStaticReport() {
        // The live shared list, holding lines from every agent since the last clearStaticReport.
        return staticreport;
    }
    public Object getExtendingObject() {
        return extendingObject;
    }

    public final void setExtendingObject(Object extendingObject) {
        // Final, so the constructors' call cannot be overridden.
        this.extendingObject = extendingObject;
    }

    /*
     * Returns the reporting structure
     * @return The names of the fields reported each cycle
     */
    public ArrayList<String> getReportingStructure() {
        // The constructors set an empty list, so this is null only after setReportingStructure was
        // given null.
        return reportingStructure;
    }

    /*
     * Sets the reporting structure
     * @param reportingStructure the names of the fields reported each cycle
    */
    public final void setReportingStructure(ArrayList<String> reportingStructure) {
        // The list is kept, not copied, so the caller's later changes show up in reports.
        this.reportingStructure = reportingStructure;
    }

    /**
     * Final, so every cycle runs the hook, the field update and the report in this order;
     * subclasses add behavior through endOfCycle.
     */
    @Override
    public final void cycleComplete (ArrayList<SimObject> nearby, SimScheduler ss) {
        // The hook runs first so field changes it makes appear in this cycle's report.
        endOfCycle(nearby, ss);
        // report then reads the fields again through updateSpecificFields before building the
        // line.
        updateFields(extendingObject);
        report();
    }
    
    // Hook for subclasses, called at the end of each cycle; does nothing by default.
    public void endOfCycle (ArrayList<SimObject> nearby, SimScheduler ss) {

    }
    
    public double getX() {
        // Position lives in the agent state, which must be an Agent2DState or the cast throws
        // ClassCastException; the setters below write to the same object.
        return ((Agent2DState) agentState).getX();
    }

    public double getY() {
        return ((Agent2DState) agentState).getY();
    }

    public void setX(double x) {
        ((Agent2DState) agentState).setX(x);
    }

    public void setY(double y) {
        ((Agent2DState) agentState).setY(y);
    }

    public void print(String s) {
        // Writes the text and a line break to standard output.
        System.out.println(s);
    }
}

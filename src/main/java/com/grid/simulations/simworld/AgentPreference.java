/*
 * Holds one agent class's display, recording and scripting settings, and converts them to and from
 * a line-based rule block. The list constructor parses a block whose line positions are fixed by
 * the index constants. writeToFile emits lines in that same order, so a written block reads back.
 * Act and sense script bodies are stored bare and wrapped with headers carrying the rule name on
 * write; readInJavaScript recovers them by matching those headers. Recorded field names feed the
 * CSV header built by getFileHeader, and the rule name gives the report file name.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.shared.gridsubmissionui.Loader;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentPreference {
    /**
     * Written as the first line of every rule block by writeToFile.
     */
    public static final int version = 9;
    
    //start of instance preferences
    private String name;
    private String identifier;
    private Color baseColor;
    private Boolean showPath;
    /**
     * Copied by clone but neither written nor read in a rule block, so it is 0 again after a
     * reload.
     */
    private int showInfluence = 0;
    private Boolean showDirection;
    /**
     * Holds one of the SHAPE_ constants; only SHAPE_POLYGON makes the reading constructor load
     * polygon points.
     */
    private int shape;
    private boolean hideWhenDead;
    /**
     * Boxed and defaulting to false so a block without this line can still be written, since
     * writeToFile calls toString on it.
     */
    private Boolean requiresSuperClass = false;
    /**
     * Resolved on demand by getSuperClassType; an empty name means no superclass.
     */
    private String superClassName;
    
    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_SQUARE = 1;
    public static final int SHAPE_POLYGON = 2;
    
    
    
    /**
     * The name constructor sets it to 12.
     */
    private int displaySize;
    /**
     * Serialised as "(x,y)," pairs, or "null" when empty; getPolygon turns it into an AWT Polygon.
     */
    private ArrayList<Point> polygonPoints = new ArrayList<>();
    //end of instance preferences
    
    //start of recording preferences
    private Object[][] recordFields;
    private ArrayList<Object> recordFieldsDynamic = new ArrayList<>();
    
    /**
     * Null when the named class could not be loaded; getClassName then falls back to className,
     * and getPotentialFields returns nothing.
     */
    private Class classType;
    /**
     * The class name a read rule gives, kept for a class that is not on the class path.
     */
    private String className;
    
    /**
     * Kept in order and without duplicates: addFieldToRecord and readRecordingRules both skip
     * names already present. The order sets the CSV column order.
     */
    ArrayList<String> recordFieldsNames = new ArrayList<>();
    //end of recording preferences
    
    //***************************************************************************************
    //start of line positions in a serialised rule
    //***************************************************************************************
    public Preferences graphicsRules;
    
    /**
     * Position of each line in the list the reading constructor takes, matching the order
     * writeToFile writes them, so a change to one needs the other changed too.
     */
    public static final int VERSION_LOC = 0;
    public static final int NAME = 1;
    public static final int IDENTIFIER = 2;
    public static final int CLASS = 3;
    public static final int BASE_COLOR = 4;
    public static final int SHOW_PATH = 5;
    public static final int SHOW_DIRECTION = 6;
    public static final int RECORD_FIELD_NAMES = 7;
    public static final int DISPLAY_SIZE = 8;
    public static final int DISPLAY_SHAPE = 9;
    public static final int POLYGON_POINTS = 10;
    public static final int HIDE_DEAD = 11;
    public static final int REQUIRES_SUPERCLASS = 12;
    public static final int SUPERCLASS = 13;
    public static final int JAVASCRIPT_START = 14;
    public static final int RECORDING_RULES = 15;
    //***************************************************************************************
    //end of line positions in a serialised rule
    //***************************************************************************************
    
    
    private String agentStateFields;
    Object[][] motionPath;
    
    /**
     * Replaced by examineFileHeader with the comma-separated columns of a header line.
     */
    ArrayList<String> expectedFields = new ArrayList<>();
    
    /**
     * Rebuilt from scratch by buildJavaScript each time it is written or fetched.
     */
    private String javaScript = "";
    /**
     * Bodies only, without header or footer lines; an empty string means the function has no
     * content.
     */
    private String actFunctionScript = "";
    private String senseFunctionScript = "";
    
    /**
     * Marker lines bracketing the script section; readInJavaScript ignores any line outside them.
     */
    private final String javaScriptHeader = "//start of javascript";
    private final String javaScriptFooter = "//end of javascript";
    
    /**
     * The rule name goes between front and back: for name Wolf the header reads "function
     * actWolf(agent, agentList){".
     */
    private final String actFunctionHeaderFront = "function act";
    private final String actFunctionHeaderBack = "(agent, agentList){";
    
    private final String senseFunctionHeaderFront = "function sense";
    private final String senseFunctionHeaderBack = "(agent, agentList){";
    
    /**
     * Each footer carries a trailing comment, so it is a distinct line the reader can match
     * exactly.
     */
    private final String actFunctionFooter = "}//end of act function";
    private final String senseFunctionFooter = "}//end of sense function";
 
    public final String javaScriptInvocableName_SENSE = "sense";
    public final String javaScriptInvocableName_ACT = "act";
    
    /**
     * Leaves every field at its default; clone uses it and then fills in the fields it copies.
     */
    public AgentPreference() {
        
    }
    
    
    /**
     * Parses one rule block, with one line per index constant; each field line starts with the
     * prefix writeToFile gives it, such as "displaysize=12", and that prefix's length is cut off
     * before parsing. Order matters here: name is set before readInJavaScript, which matches
     * headers on it, and shape is set before the polygon line, which is read only for
     * SHAPE_POLYGON. A malformed number makes parseInt throw NumberFormatException out of the
     * constructor.
     */
    public AgentPreference(ArrayList<String> contents, Preferences graphicsRules
            ) {
        this.graphicsRules = graphicsRules;
                
        if      (contents.get(VERSION_LOC) == null);
        else if (Integer.parseInt(contents.get(VERSION_LOC)) < version);
        
        if      (contents.get(NAME) != null)            this.name = contents.get(NAME);//name
        
        // If the class cannot be loaded, classType stays null and a log entry records it; the
        // name is kept so the rule is written back unchanged.
        if (contents.get(CLASS) != null)
        {
            this.className = contents.get(CLASS);
            try {
                this.classType = Class.forName(contents.get(CLASS));
            } catch (ClassNotFoundException ex) {
                new Loader();
                Logger.getLogger(AgentPreference.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        // writeToFile wraps the identifier in double quotes; every quote character is stripped
        // here.
        if      (contents.get(IDENTIFIER) != null) this.identifier = contents.get(IDENTIFIER).replace("\"", "");//identifier
        
        if      (contents.get(BASE_COLOR) != null)
        {
            
            // Skips the 11 characters of "basecolor=[" and drops "]": "basecolor=[10,20,30,100]"
            // becomes "10,20,30,100", giving red 10, green 20, blue 30 and alpha 100.
            String colorStringTrimmed = contents.get(BASE_COLOR).substring(11).replace("]","");
            String[] colorValues = colorStringTrimmed.split(",");
            this.baseColor                 = new Color(Integer.parseInt(colorValues[0]),
                                                             Integer.parseInt(colorValues[1]),
                                                             Integer.parseInt(colorValues[2]),
                                                             Integer.parseInt(colorValues[3])
                                                             );
        }
        if (contents.size() >= SHOW_PATH)
        {
            if      (contents.get(SHOW_PATH) != null)       this.showPath        = Boolean.parseBoolean(contents.get(SHOW_PATH).substring("showpath=".length()));     
        }
        if (contents.size() >= SHOW_DIRECTION)
        {
            if      (contents.get(SHOW_DIRECTION) != null)  this.showDirection     = Boolean.parseBoolean(contents.get(SHOW_DIRECTION).substring("showdirection=".length()));
        }
        if (contents.size() >= RECORD_FIELD_NAMES)
        {
            if (contents.get(RECORD_FIELD_NAMES) != null)
            {
                String fieldNames = contents.get(RECORD_FIELD_NAMES).substring("recordfieldnames=".length());

                
                // writeToFile writes "null" when no fields are recorded; that case adds nothing.
                if (!fieldNames.equals("null"))
                {
                    this.readRecordingRules(fieldNames);
                }
            }
           
        }
        
        if (contents.size() >= DISPLAY_SIZE)
        {
            if      (contents.get(DISPLAY_SIZE) != null)
            {
                this.displaySize = Integer.parseInt(contents.get(DISPLAY_SIZE).substring("displaysize=".length()));
            } 
        }
        if (contents.size() >= DISPLAY_SHAPE)
        {
            if      (contents.get(DISPLAY_SHAPE) != null)
            {
                this.shape = Integer.parseInt(contents.get(DISPLAY_SHAPE).substring("displayshape=".length()));
                
            }
        }
        if (contents.size() >= POLYGON_POINTS)
        {//polygon points
            if      (contents.get(POLYGON_POINTS) != null)
            {
                // Depends on shape having been parsed above; for any other shape the stored points
                // are not loaded.
                if (this.shape == SHAPE_POLYGON)
                {
                    this.polygonPoints.addAll(parsePolygonPoints(contents.get(POLYGON_POINTS).substring("polygonpoints=".length())));  
                }
                
                
            }
        }
        if (contents.size() >= HIDE_DEAD)
        {//hide when dead
            if      (contents.get(HIDE_DEAD) != null)
            {
                this.hideWhenDead = Boolean.parseBoolean(contents.get(HIDE_DEAD).substring("hidedead=".length()));  
            }
        }
        if (contents.size() >= REQUIRES_SUPERCLASS)
        {//requires superclass
            if      (contents.get(REQUIRES_SUPERCLASS) != null)
            {
                this.requiresSuperClass = Boolean.parseBoolean(contents.get(REQUIRES_SUPERCLASS).substring("requiressuperclass=".length()));  
            }
        }
        if (contents.size() >= SUPERCLASS)
        {//superclass name
            if      (contents.get(SUPERCLASS) != null)
            {
                this.superClassName = contents.get(SUPERCLASS).substring("superclass=".length());
            }
        } 
        // The script section is located by its marker line, so the whole list is passed on rather
        // than a single entry.
        if (contents.size() > JAVASCRIPT_START && contents.get(JAVASCRIPT_START) != null)
        {
            this.readInJavaScript(contents);
        }
           
    }
    
    public void diveForFields()
    {
        
    }
    
    /**
     * 
     * Constructor for nondefault preferences
     * @param name
     * @param classType 
     */
    public AgentPreference(String name, Class classType, Preferences graphicsRules
            ) {
        
        this.graphicsRules = graphicsRules;
        
        this.name = name;
        
        //define random colours.
        int Red = (int) (Math.random() * 255);
        int Green = (int) (Math.random() * 255);
        int Blue = (int) (Math.random() * 255);
        int alphaLevel = 100;
        // Each channel is (int)(random*255), so it falls between 0 and 254; alpha is fixed at 100
        // out of 255.
        this.baseColor = new Color(Red, Green, Blue, alphaLevel);
        
        this.classType = classType;
        this.showPath = true;
        this.showDirection = true;
        // The identifier defaults to the lower-cased name.
        this.identifier = name.toLowerCase();
        this.showInfluence = 0;
        this.shape = SHAPE_CIRCLE;
        this.displaySize = 12;
        this.hideWhenDead = false;
        // Empty rather than null, so getSuperClassType returns null without a class lookup.
        this.superClassName = "";
        
                
    }
    /**
     * Copies the display and superclass settings and shares the same graphicsRules and Color
     * objects. Script bodies, recorded field names, polygon points and agentStateFields are not
     * copied, so the copy holds their defaults.
     */
    @Override
    public AgentPreference clone()
    {
        AgentPreference ap = new AgentPreference();  
        ap.graphicsRules = this.graphicsRules;
        ap.name = this.name;
        ap.baseColor = this.baseColor;
        ap.setClassType(this.classType);
        ap.showPath = this.getShowPath();
        ap.showDirection = this.getShowDirection();
        ap.identifier = this.getIdentifier();
        ap.showInfluence = this.getShowInfluence();
        ap.shape = this.getShape();
        ap.displaySize = this.getDisplaySize();
        ap.hideWhenDead = this.isHideWhenDead();
        ap.requiresSuperClass = this.getRequiresSuperClass();
        ap.superClassName = this.getSuperClassName();
    
        //we dont cover the js because that's a different story
        
        return ap;
    }
    
    /**
     * Writes one rule block ending in "endofrule". baseColor, showPath, showDirection and
     * requiresSuperClass are dereferenced, so they must be set. An IOException is logged, not
     * thrown, so a partly written block can remain.
     */
    public void writeToFile(BufferedWriter bfw)
    {
        //***************************************************************************************
        //write preferences to file
        //***************************************************************************************
        try { 
            // Line order must match the index constants used by the reading constructor: version,
            // name, identifier, class, colour and so on, ending with the script marker at
            // JAVASCRIPT_START.
            bfw.write(AgentPreference.version + "\n");
            bfw.write(this.name + "\n");
            bfw.write("\"" + this.identifier + "\"" + "\n");
            bfw.write(this.getClassName() + "\n");
            bfw.write("basecolor=["
                    + this.baseColor.getRed() + ","
                    + this.baseColor.getGreen() + ","
                    + this.baseColor.getBlue() + ","
                    + this.baseColor.getAlpha() + "]"
                    + "\n"
                    );
            bfw.write("showpath=" + this.showPath.toString() + "\n");
            bfw.write("showdirection=" + this.showDirection.toString() + "\n");
            
            bfw.write("recordfieldnames=");
           
            // Each name is followed by a comma, so fields a and b give "recordfieldnames=a,b,".
            // With no fields the value is "null", which the reader skips.
            if (recordFieldsNames.size() > 0)
            {
                
                for (String fieldName :recordFieldsNames)
                {
                    
                    bfw.write(fieldName + ",");
                }
            }
            else
            {
                bfw.write("null");
            }
            
            bfw.write("\n"); 
            bfw.write("displaysize=" + this.displaySize + "\n");
            bfw.write("displayshape=" + this.shape + "\n");
            
            bfw.write("polygonpoints=" + polygonToString() + "\n");
            bfw.write("hidedead=" + this.hideWhenDead + "\n");
            
            bfw.write("requiressuperclass=" + this.requiresSuperClass.toString() + "\n");
            bfw.write("superclass=" + this.superClassName + "\n");
            // The script section goes after every fixed-position line, so its marker lands at
            // JAVASCRIPT_START.
            this.writeJavaScriptToFile(bfw);
            
            
                   
            
            
            
            bfw.write("endofrule\n");
            
        } catch (IOException ex) {
            Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
        }
        //***************************************************************************************
        //end of writing
        //***************************************************************************************
    }
    /**
     * Rebuilds the script first, so the output reflects the current bodies and name. An
     * IOException here is logged, and writeToFile still goes on to write its end line.
     */
    public void writeJavaScriptToFile(BufferedWriter bfw)
    {
        this.buildJavaScript();
        try {
            bfw.write("//start of javascript" + "\n");
            bfw.write(this.javaScript);
            bfw.write("//end of javascript" + "\n");
        } catch (IOException ex) {
            Logger.getLogger(AgentPreference.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Every part ends with its own "\n", so an empty body still leaves a blank line between its
     * header and footer. The headers use the current name, so renaming the rule changes the
     * function names that get written.
     */
    public void buildJavaScript()
    {
        this.javaScript = "";//clear it
        this.javaScript += this.getActFunctionHeader() + "\n";
        this.javaScript += this.actFunctionScript + "\n";
        this.javaScript += this.actFunctionFooter + "\n";
        this.javaScript +=  this.getSenseFunctionHeader() + "\n";
        this.javaScript += this.senseFunctionScript + "\n";
        this.javaScript += this.senseFunctionFooter + "\n";
    }
    public String getJavaScript()
    {
        this.buildJavaScript();
        return this.javaScript;
    }
    /**
     * Replaces expectedFields with the header split on commas; "Cycle,AgentID,x" gives three
     * entries. String.split drops trailing empty strings, so a trailing comma adds no empty
     * column.
     */
    public void examineFileHeader(String fileHeader)
    {
        expectedFields.clear();
        String[] headers = fileHeader.split(",");
        for (int i = 0; i < headers.length; i++)
        {
            this.expectedFields.add(headers[i]);
        }
        
        
        
        
        
    }
    
    /**
     * With agentStateFields ",x,y" and recorded names a and b, the result is
     * "Cycle,AgentID,x,y,a,b".
     */
    public String getFileHeader()
    {
        String fh = "Cycle,AgentID" + this.agentStateFields;

        for (String fn : recordFieldsNames)
        {
            fh += "," + fn + "";
        }
        return fh;
    }
    /**
     * A rule named Wolf gives "Wolf_report.csv".
     */
    public String getFileName()
    {
        return this.getName() + "_" + "report" + ".csv";
    }
    /**
     * Input such as "a,b," from writeToFile splits into a and b, because split drops the trailing
     * empty piece; names already present are skipped.
     */
    private void readRecordingRules(String recordingRulesString)
    {
        String[] fieldNames = recordingRulesString.split(",");
        
        for (String fieldName : fieldNames)
        {
            if (!this.recordFieldsNames.contains(fieldName))
            {
                this.recordFieldsNames.add(fieldName);
            }
                    
        }
    }
    /**
     * getFields returns public fields, including inherited ones. Those that pass
     * Environment.isSuitableField are kept once each. A class not on the class path has none.
     */
    public ArrayList<Field> getPotentialFields()
    {
        ArrayList<Field> pf = new ArrayList<>();
        
        for (Field f : this.classType == null ? new Field[0] : this.classType.getFields())
        {
            if (Environment.isSuitableField(f))
            {
                if (!pf.contains(f))
                {
                    pf.add(f);
                }
            }
        }
        return pf;
    }
    
    /**
     * Appends to the existing script fields without clearing them, so call it once per instance,
     * after name is set. Lines outside the JavaScript markers are ignored. Inside them, only lines
     * between a matching header and its footer are kept, joined by "\n".
     */
    public void readInJavaScript(ArrayList<String> contents)
    {
        String workingStructure = "";

        String actFunctionComplete = "";
        String senseFunctionComplete = "";
        
        // The start marker sets inJavaScript and the end marker clears it. Inside, at most one of
        // inActFunction and inSenseFunction is true: a header line sets it and the matching footer
        // clears it.
        boolean inActFunction = false;
        boolean atHeader = false;
        boolean imHeaderFront = false;
        boolean imHeaderBack = false;
        boolean inJavaScript = false;
        boolean inSenseFunction = false;
        
        
        for (String line : contents)
        {
            if (line.equals(this.javaScriptHeader))
            {
                inJavaScript = true;
                continue;
            }
            if (inJavaScript)
            {
                if (line.equals(this.javaScriptFooter))
                {
                    inJavaScript = false;
                    
                    continue;
                }    
                // Body lines are appended before headers are checked, so a line equal to a header
                // inside a body is kept as body text; only the matching footer ends a body.
                if (inSenseFunction)
                {
                            
                    if (line.equals(this.senseFunctionFooter))
                    {
                        inSenseFunction = false;
                        continue;
                    }
                    senseFunctionScript += line + "\n";
                    continue;
                }
                if (inActFunction)
                {
                    //keep adding to the actfunctionscript var
                    if (line.equals(this.actFunctionFooter))
                    {
                        inActFunction = false;
                        continue;
                    }
                    this.actFunctionScript += line + "\n";
                    continue;
                }
                        
                // The header must carry this rule's name; a block written under another name
                // leaves both bodies unchanged.
                if(line.equals(this.actFunctionHeaderFront + this.getName() + this.actFunctionHeaderBack))  
                {
                    inActFunction = true;
                    inSenseFunction = false;
                    continue;
                    
                }
                if (line.equals(this.senseFunctionHeaderFront + this.getName() + this.senseFunctionHeaderBack))
                {
                    inActFunction = false;
                    inSenseFunction = true;
                    continue;
                }
                
            }
        }
        // buildJavaScript ends each body with a line break of its own; it is dropped so a body
        // reads back as it was written and an empty one stays empty.
        if (actFunctionScript.endsWith("\n"))
        {
            actFunctionScript = actFunctionScript.substring(0, actFunctionScript.length() - 1);
        }
        if (senseFunctionScript.endsWith("\n"))
        {
            senseFunctionScript = senseFunctionScript.substring(0, senseFunctionScript.length() - 1);
        }
    }

    public Color getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(Color baseColor) {
        this.baseColor = baseColor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getShowPath() {
        return showPath;
    }

    public void setShowPath(Boolean showPath) {
        this.showPath = showPath;
    }
    /**
     * Ignores a name already present, so each CSV column appears only once.
     */
    public void addFieldToRecord(String fieldName)
    {
        if (!this.recordFieldsNames.contains(fieldName))
        {
            this.recordFieldsNames.add(fieldName);
        }
        
        
    }
    /**
     * ArrayList.remove(Object) removes the first match and does nothing if the name is absent.
     */
    public void removeFieldToRecord(String fieldName)
    {
        this.recordFieldsNames.remove(fieldName);
    }

    public Class getClassType() {
        return classType;
    }

    public void setClassType(Class classType) {
        this.classType = classType;
    }

    public String getClassName() {
        return this.classType == null ? this.className : this.classType.getName();
    }
    public String getAgentStateFields()
    {
        return this.agentStateFields;
    }
    public void setAgentStateFields(String agentStateFields)
    {
        this.agentStateFields = agentStateFields;
    }

    public int getShowInfluence() {
        return this.showInfluence;
    }

    public void setShowInfluence(int showInfluence) {
        this.showInfluence = showInfluence;
    }

    public Boolean getShowDirection() {
        return this.showDirection;
    }

    public void setShowDirection(Boolean showDirection) {
        this.showDirection = showDirection;
    }

    public String getActFunctionScript() {
        return this.actFunctionScript;
    }

    public void setActFunctionScript(String actFunctionScript) {
        this.actFunctionScript = actFunctionScript;
    }

    public String getSenseFunctionScript() {
        return this.senseFunctionScript;
    }

    public void setSenseFunctionScript(String senseFunctionScript) {
        this.senseFunctionScript = senseFunctionScript;
    }
    /**
     * True for any non-empty body, including one that holds only whitespace.
     */
    public boolean senseFunctionHasContent()
    {
        return !(this.senseFunctionScript.isEmpty());
    }
    public boolean actFunctionHasContent()
    {
        return !(this.actFunctionScript.isEmpty());
    }
    public int getDisplaySize() {
        return displaySize;
    }

    public int getShape() {
        return shape;
    }

    public void setDisplaySize(int displaySize) {
        this.displaySize = displaySize;
    }
    
    public void setShape(int shape) {
        this.shape = shape;
    }
    
    public String getActFunctionHeader()
    {
        return this.actFunctionHeaderFront + this.getName() + this.actFunctionHeaderBack;
    }
    public String getSenseFunctionHeader()
    {
        return this.senseFunctionHeaderFront + this.getName() + this.senseFunctionHeaderBack;
    }
    public String getActFunctionFooter()
    {
        return this.actFunctionFooter;
    }
    public String getSenseFunctionFooter()
    {
        return this.senseFunctionFooter;
    }
    
    /**
     * Points (1,2) and (3,4) give "(1,2),(3,4),", with a trailing comma; no points give "null",
     * which parsePolygonPoints reads back as an empty list.
     */
    public String polygonToString()
    {
        String polygonPoints = "";
        
        if (this.polygonPoints.isEmpty())
        {
            return "null";
        }
        
        for (Point p : this.polygonPoints)
        {
            polygonPoints += "(" + p.x + "," + p.y + ")" + ",";
        }
        
        return polygonPoints;
    }
    /**
     * Each piece "(x,y)" yields x from between "(" and the first comma, and y from between that
     * comma and ")"; points are added in order.
     */
    public Polygon parsePolygon(String serialisedPolygon)
    {
        Polygon p = new Polygon();
        
        // "(1,2),(3,4)," splits after each closing bracket into "(1,2)" and "(3,4)".
        String[] pointStrings = serialisedPolygon.split("(?<=\\)),");

        for (String pointString : pointStrings)
        {
            int xPoint = Integer.parseInt(pointString.substring(pointString.indexOf("(") + 1, pointString.indexOf(",")));
            int yPoint = Integer.parseInt(pointString.substring(pointString.indexOf(",") + 1,pointString.indexOf(")")));
            
            p.addPoint(xPoint, yPoint);
        }
        return p;
        
    }
    /**
     * Uses the same per-point parsing as parsePolygon but returns Points: "(5,-2),(0,7)," gives
     * (5,-2) and then (0,7). Integer.parseInt accepts the minus sign, but a space inside a pair
     * makes it throw.
     */
    public ArrayList<Point> parsePolygonPoints(String serialisedPolygon)
    {
        ArrayList<Point> polygonPoints = new ArrayList<>();
        
        String[] pointStrings = serialisedPolygon.split("(?<=\\)),");
        
        // "null", written for no points, yields no points.
        if (!serialisedPolygon.equals("null"))
        {
            for (String pointString : pointStrings)
            {
                System.out.println(pointString.substring(pointString.indexOf("(") + 1, pointString.indexOf(",")));
                int x = Integer.parseInt(pointString.substring(pointString.indexOf("(") + 1, pointString.indexOf(",")));
                int y = Integer.parseInt(pointString.substring(pointString.indexOf(",") + 1,pointString.indexOf(")")));
                polygonPoints.add(new Point(x,y));
            }
        }
        return polygonPoints;
    }
    /**
     * Builds a new Polygon from the stored points on every call, so changing the result leaves
     * polygonPoints untouched.
     */
    public Polygon getPolygon()
    {
        Polygon p = new Polygon();
        for (Point point : this.polygonPoints)
        {
            p.addPoint(point.x, point.y);
        }
        return p;
    }

    public boolean isHideWhenDead() {
        return hideWhenDead;
    }

    public void setHideWhenDead(boolean hideWhenDead) {
        this.hideWhenDead = hideWhenDead;
    }

    public Boolean getRequiresSuperClass() {
        return requiresSuperClass;
    }

    public void setRequiresSuperClass(Boolean requiresSuperClass) {
        this.requiresSuperClass = requiresSuperClass;
    }

    public String getSuperClassName() {
        return superClassName;
    }

    public void setSuperClassName(String superClassName) {
        this.superClassName = superClassName;
    }
    
    /**
     * Looks up superClassName with Class.forName on each call. An empty name returns null without
     * a lookup, and an unknown name is logged and also returns null, so the two cases cannot be
     * told apart by the result.
     */
    public Class getSuperClassType()
    {
        if (this.superClassName.isEmpty())
        {
            return null;
        }
        try {
            return Class.forName(this.superClassName);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(AgentPreference.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}

/*
 * Holds one environment's recording rule: a display name, a quoted identifier, the environment's
 * class, a background colour and a duplicate-free list of field names to record. A rule is either
 * parsed from a block of lines by the first constructor or built fresh for a new class by the
 * second. writeToFile emits the same line layout the first constructor reads, ending with
 * "endofrule", so a written rule can be read back. The field-name list feeds the CSV header, the
 * comma-joined reporting string and updateRecordingStructure, which parses that string back.
 */
package com.grid.simulations.simworld;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnvironmentPreference {

    private String name;
    private String identifier;
    private Color backgroundColor;
    private Object[][] recordFields;
    private ArrayList<Object> recordFieldsDynamic = new ArrayList<Object>();
    private Class classType;
    ArrayList<String> recordFieldsNames = new ArrayList<String>();
    public Preferences graphicsRules;
    /**
     * Positions in the line block read by the first constructor. writeToFile writes name,
     * identifier, class and colour in this same order.
     */
    public static final int NAME = 0;
    public static final int IDENTIFIER = 1;
    public static final int CLASS = 2;
    public static final int BACKGROUND_COLOR = 3;
    /**
     * The recorded field names follow the color line, one per line, up to "endofrule".
     */
    public static final int RECORDING_RULES = 4;

    //used when reading data from file
    public EnvironmentPreference(ArrayList<String> lines, Preferences graphicsRules) {
        this.graphicsRules = graphicsRules;
        // The list needs at least four entries, because get throws before these null checks can
        // help.
        if (lines.get(NAME) != null) {
            name = lines.get(NAME);
        }
        if (lines.get(CLASS) != null) {
            try {
                // If the class cannot be found, the error is only logged and classType stays null.
                classType = Class.forName(lines.get(CLASS));
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(EnvironmentPreference.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (lines.get(IDENTIFIER) != null) {
            // writeToFile wraps the identifier in double quotes, so they are stripped here on
            // reading.
            identifier = lines.get(IDENTIFIER).replace("\"", "");
        }
        if (lines.get(BACKGROUND_COLOR) != null) {
            // For "backgroundcolor=[10,20,30,100]", cutting the prefix and removing "]" leaves
            // "10,20,30,100", which becomes red 10, green 20, blue 30, alpha 100.
            String colorLine = lines.get(BACKGROUND_COLOR).substring("backgroundcolor=[".length());
            colorLine = colorLine.replace("]", "");

            String[] rgbaStrings = colorLine.split(",");
            backgroundColor = new Color(Integer.parseInt(rgbaStrings[0]), Integer.parseInt(rgbaStrings[1]), Integer.parseInt(rgbaStrings[2]), Integer.parseInt(rgbaStrings[3]));
        }
        readRecordingRules(lines);
    }

    //used when creating a rule for a new environment
    public EnvironmentPreference(String name, Class classType, Preferences graphicsRules) {
        this.graphicsRules = graphicsRules;
        this.name = name;
        // Each channel is a random value from 0 to 254, because the cast truncates; alpha is fixed
        // at 100.
        backgroundColor = new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255), 100);
        this.classType = classType;
        identifier = name.toLowerCase();

    }

    
    /**
     * Replaces the list with the names in a comma-separated string, dropping repeats. "a,b,a,"
     * yields [a, b], since split discards trailing empty strings.
     */
    public void updateRecordingStructure(String recordString) {
        recordFieldsNames.clear();
        for (String recordField : recordString.split(",")) {
            if (!recordFieldsNames.contains(recordField)) {

                recordFieldsNames.add(recordField);
            }
        }
    }

    /**
     * Write errors are logged rather than thrown, so a failed write can leave a partial rule in
     * the file.
     */
    public void writeToFile(BufferedWriter rulesWriter) {
        try {
            rulesWriter.write(name + "\n");
            rulesWriter.write("\"" + identifier + "\"" + "\n");
            rulesWriter.write(classType.getName() + "\n");
            rulesWriter.write("backgroundcolor=["+backgroundColor.getRed()+","+backgroundColor.getGreen()+","+backgroundColor.getBlue()+","+backgroundColor.getAlpha()+"]" + "\n");
            for (String recordField : recordFieldsNames) {
                rulesWriter.write(recordField + "\n");
            }

            rulesWriter.write("endofrule\n");
        } catch (IOException ex) {
            Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Every name gets a leading comma and quotes, so [a, b] gives ,"a","b".
     */
    public String getFileHeader() {
        String globalString = "";
        for (String recordField : recordFieldsNames) {
            globalString += ",\"" + recordField + "\"";

        }
        return globalString;
    }

    /**
     * A rule named "Forest" gives "Forest_report.csv".
     */
    public String getFileName() {
        return getName() + "_" + "report" + ".csv";
    }

    
    private void readRecordingRules(ArrayList<String> lines) {
        // Scanning stops at "endofrule" or at the end of the list, whichever comes first. Repeated
        // names are skipped.
        for (int i = RECORDING_RULES; i < lines.size() && !lines.get(i).equals("endofrule"); i++) {
            if (!recordFieldsNames.contains(lines.get(i))) {
                recordFieldsNames.add(lines.get(i));
            }
        }
    }

    /**
     * Only public fields, inherited ones included, are offered, and then only those that
     * Environment.isSuitableField accepts.
     */
    public ArrayList<Field> getPotentialFields() {
        ArrayList<Field> potentialFields = new ArrayList<>();
        for (Field field : classType.getFields()) {
            if (Environment.isSuitableField(field)) {
                potentialFields.add(field);
            }
        }
        return potentialFields;
    }

    /**
     * @return the baseColor
     */
    public Color getBaseColor() {
        return backgroundColor;
    }

    /**
     * @param baseColor the baseColor to set
     */
    public void setBaseColor(Color baseColor) {
        this.backgroundColor = baseColor;
    }

    /**
     * @return the identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * @param identifier the identifier to set
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Names already present are ignored, which keeps the list free of repeats.
     */
    public void addFieldToRecord(String fieldName) {
        if (!recordFieldsNames.contains(fieldName)) {
            recordFieldsNames.add(fieldName);
        }
    }

    
    public void removeFieldToRecord(String fieldName) {
        recordFieldsNames.remove(fieldName);
    }

    /**
     * @return the classType
     */
    public Class getClassType() {
        return classType;
    }

    /**
     * @param classType the classType to set
     */
    public void setClassType(Class classType) {
        this.classType = classType;
    }

    /**
     * @return the recordFieldsNames
     */
    public ArrayList<String> getRecordFieldsNames() {
        // Returns the live list, so changes made by a caller affect this rule directly.
        return recordFieldsNames;
    }

    /**
     * @param recordFieldsNames the recordFieldsNames to set
     */
    public void setRecordFieldsNames(ArrayList<String> recordFieldsNames) {
        this.recordFieldsNames = recordFieldsNames;
    }

    /**
     * Empty names are skipped and every kept name gets a trailing comma, so [a, "", b] gives
     * "a,b,". updateRecordingStructure reads this format back.
     */
    public String getReportingStructure() {
        String reportingStructure = "";
        for (String fieldName : recordFieldsNames) {
            if (fieldName.length() > 0) {
                reportingStructure += fieldName + ",";
            }
        }
        return reportingStructure;
    }
}

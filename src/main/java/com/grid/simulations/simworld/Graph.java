/*
 * Collects x/y value pairs for one chart in dynamicFields, along with descriptive strings.
 * finalizeFields copies the pairs whose y value does not print as "null" into the fixed fields
 * array. dataToStringJS and determineTypes then read that array. determineTypes relies on
 * finalizeFields having run first, because fields stays null until then.
 */
package com.grid.simulations.simworld;

import java.util.ArrayList;

public class Graph {

	String description = "";
	String field = "";
	String graphNature = "";
	String conditions = "";
	String recordRate = "";
	String recordType = "";
	String valueType = "";
	String value = "";
	String xType = "";
	String yType = "";
	String nameJS = "";
	String scriptJS = "";
	String conditionJS = "";
	String yAxisJS = "";
	String xAxisJS = "";
	String submitJS = "";
	ArrayList<String> dataString = new ArrayList<String>();
	/**
	 * Each entry is an {x, y} pair. Entries are added from outside this class.
	 */
	ArrayList<Object[]> dynamicFields = new ArrayList<Object[]>();
	Object fields[][];

	public Graph() {

	}

	public Graph(String field, String value) {

	}
	/**
	 * The first pass counts the kept pairs so the array can be sized exactly, and the second pass
	 * copies them in order. For pairs (1,2.5), (2,"null"), (3,4.0), the result is two rows:
	 * (1,2.5) and (3,4.0).
	 */
	public void finalizeFields() {
		int realFields=0;
		for (int i = 0; i < dynamicFields.size(); i++) {
			if (!((dynamicFields.get(i)[1].toString()).equals("null"))) {
				realFields++;
			}
		}
		fields = new Object[realFields][2];
		int j=0;
		for (int i = 0; i < dynamicFields.size()&&j<realFields; i++) {
			if (!((dynamicFields.get(i)[1].toString()).equals("null"))) {
				fields[j][0] = dynamicFields.get(i)[0];
				fields[j][1] = dynamicFields.get(i)[1];
				j++;
			}
		}
	}

	/**
	 * Rebuilds fields and joins each pair as "x,y", one per line, with no newline after the last.
	 * The example pairs give "1,2.5\n3,4.0". An empty array returns "".
	 */
	public String dataToStringJS(Simulation simulation) {
		finalizeFields();
		String dataString = "";
		if (fields.length == 0) {
			return dataString;
		}
		for (int i = 0; i < fields.length - 1; i++) {
			simulation.setLoadingInfo("Converting file into Script (" + i + "/" + fields.length + ")");
			System.out.println("Converting script to string for JS printing (" + i + "/" + fields.length + "):...");
			dataString += (fields[i][0].toString() + "," + fields[i][1].toString()+"\n");
		}
		dataString += (fields[fields.length - 1][0].toString() + "," + fields[fields.length - 1][1].toString());

		return dataString;
	}

	/**
	 * Types are taken from the first row only. Types outside the five checked leave the existing
	 * xType or yType unchanged.
	 */
	public void determineTypes() {
		if (fields.length > 0) {
			if (fields[0][0] instanceof String) {
				this.xType = "string";
			}
			if (fields[0][0] instanceof Double) {
				this.xType = "double";
			}
			if (fields[0][0] instanceof Integer) {
				this.xType = "int";
			}
			if (fields[0][0] instanceof Long) {
				this.xType = "long";
			}
			if (fields[0][0] instanceof Boolean) {
				this.xType = "boolean";
			}

			if (fields[0][1] instanceof String) {
				this.yType = "string";
			}
			if (fields[0][1] instanceof Double) {
				this.yType = "double";
			}
			if (fields[0][1] instanceof Integer) {
				this.yType = "int";
			}
			if (fields[0][1] instanceof Long) {
				this.yType = "long";
			}
			if (fields[0][1] instanceof Boolean) {
				this.yType = "boolean";
			}

		}

	}

}

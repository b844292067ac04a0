package com.grid.simulations.simworld;

import com.grid.simulations.simworld.components.FullSimObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

/**
 * Reads graph definitions from a data file, collects data points each tick (by labelled conditions
 * or by JavaScript functions) and writes the result back in the same format.
 */
public class GraphReader {

	public String fileName = "graphs";
	public String fileSuffix = ".csv";
	boolean javaScriptMode = false;

	Scanner inputStream;
	ArrayList<String> fileContents = new ArrayList();
	ArrayList<ArrayList<String>> graphsLabel = new ArrayList(); // conditions + saying what is printed.
																// delimiter ","
	ArrayList<Graph> graphs = new ArrayList();
	ArrayList<String> graphDefinitions = new ArrayList();

	//JavaScript
	Simulation simulation;
    ScriptEngineManager manager;
    ScriptEngine engine;
    ScriptContext context;
    ArrayList<ScriptContext> graphContext = new ArrayList<>();
    Bindings engineScope;
    Invocable inv;
    Environment environment;
	boolean missingContenct = false;
	
	public GraphReader(Simulation simulation, Environment environment){
        this(simulation);
        this.environment = environment;
    }
	
	public GraphReader(Simulation simulation){
        this();
        this.simulation = simulation;
    }
	
	public GraphReader(){
        manager = new ScriptEngineManager();
    }
	
	/*
	 * Create the main engine and context of the JavaScript.
	 * It evaluates the scripts of the graphs, which are read from a file in the form of:
	 * //start of graph definition
	 * 		JavaScript functions and objects
	 * //end of graph definition
	 * //start of graph data
	 * 		data of the old fields
	 * //end of graph data
	 * 
	 * Then it reads the axis types of every graph, passes the environment to
	 * its script and clears the old data points.
	 */
	public void initializeScripts(){
		manager = new ScriptEngineManager();
        // getEngineByName returns null when no JavaScript engine is installed, and the eval below
        // would then fail.
        engine = manager.getEngineByName("JavaScript");
        context = new SimpleScriptContext();
        engineScope = context.getBindings(ScriptContext.ENGINE_SCOPE);
        // All scripts go into one engine and share its global scope, so each graph's functions
        // carry its nameJS as a suffix to keep their names apart.
        for(int i = 0; i < graphs.size(); i++){
            try {
                engine.eval(graphs.get(i).scriptJS);
            } catch (ScriptException ex) {
                Logger.getLogger(GraphReader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        inv = (Invocable) engine;
        // Each script must define getXType, getYType and setEnvironment with its nameJS suffix. If
        // a call fails, it is logged and that graph keeps its previous axis types.
        for(int i = 0; i < graphs.size(); i++){
            try {
				graphs.get(i).xType = (String) inv.invokeFunction("getXType" + graphs.get(i).nameJS);
				graphs.get(i).yType = (String) inv.invokeFunction("getYType" + graphs.get(i).nameJS);
                inv.invokeFunction("setEnvironment" + graphs.get(i).nameJS, environment);
            } catch (ScriptException ex) {
                Logger.getLogger(GraphReader.class.getName()).log(Level.SEVERE, null, ex);
			} catch (NoSuchMethodException ex) {
				Logger.getLogger(GraphReader.class.getName()).log(Level.SEVERE, null, ex);
			}
        }
        // Runs after the script calls, so data points loaded from the file are dropped before new
        // ones are collected.
        for(int i = 0; i < graphs.size(); i++){
		    graphs.get(i).dynamicFields.clear();
		}
	}

	/*
	 * For a GraphReader to be ready, it should be assigned a non-null simulation object,
	 * a non-null environment object, and a non-empty name and suffix to read/write from.
	 */
	public boolean isReady(){
		if(fileName.equals("") || fileSuffix.equals("")){
			return false;
		}
		if(simulation == null){
			return false;
		}
		if(environment == null){
			return false;
		}
		return true;
	}
	
	public void clear(){
		fileContents.clear();
		graphsLabel.clear();
		graphDefinitions.clear();
		graphs.clear();
	}

	/*
	 * This function will (for every graph defined) ask for all agents of the
	 * environment (localAgents) whether they meet the conditions
	 * set for that graph, and if so, it will compute the x and y
	 * coordinate of that datapoint and add it to the dataset.
	 */
	public void readJS(){
		// inv is only set by initializeScripts, so that must run first. Each agent is tested
		// against every graph.
		simulation.setLoadingInfo("Calling JavaScript functions.");
		// complexity: N*M where N = #agents, M = #graphs
		for(FullSimObject fullSimObj : environment.localAgents.values()){
            for(int i = 0; i < graphs.size(); i++){
                try {
                    // The condition function must return a JavaScript boolean; other results fail
                    // the cast, which is not caught here. The whole agent collection is passed so
                    // scripts can compare against all agents.
                    if((boolean) inv.invokeFunction("condition" + graphs.get(i).nameJS, fullSimObj, environment.localAgents.values() )){
                        graphs.get(i).dynamicFields.add(new Object[]{inv.invokeFunction("xAxis" + graphs.get(i).nameJS, fullSimObj, environment.localAgents.values()), inv.invokeFunction("yAxis" + graphs.get(i).nameJS, fullSimObj, environment.localAgents.values() )} );
                    }
                } catch (ScriptException ex) {
                    Logger.getLogger(GraphReader.class.getName()).log(Level.SEVERE, null, ex);
                }	catch (NoSuchMethodException ex) {
					Logger.getLogger(GraphReader.class.getName()).log(Level.SEVERE, null, ex);
				}
            }
        }
	}

	/*
	 * For every graph label that is due at the current tick, this reads the requested
	 * field from the agents meeting the label's conditions and appends "tick,value"
	 * rows to that label.
	 */
	public void read() throws IllegalArgumentException, IllegalAccessException {
		
		// first line of a label: selection,conditions,interval,mode
		// second line of a label: name,field

		String selection = "";
		String conditions = "";
		String field = "";
		int interval = 0;

		double value = 0;
		String resultString = "";
		for(int i = 0; i < graphsLabel.size(); i++){
			// Label line 0 needs at least four comma fields and line 1 at least two. The interval
			// must be a positive integer, because the tick is taken modulo it and 0 throws.
			String[] tempLine = graphsLabel.get(i).get(0).split(",");
			String[] tempLine2 = graphsLabel.get(i).get(1).split(",");
			selection = tempLine[0];
			//field that is read out of the agent
			field = tempLine2[1];
			//the conditions for letting the datapoint into the series
			conditions = tempLine[1];
			String mode = tempLine[3];
			//interval
			interval = Integer.parseInt(tempLine[2]);

			// check to see if it is the right time to read out data for this
			// particular graph
			if (environment.getTick() % interval == 0) {
				//ALL_AGENTS_OF: read in the value of every agent meeting the conditions
				if(selection.equals("ALL_AGENTS_OF")){
					if(mode.equals("PLAIN")){
						for(FullSimObject fullSimObj : environment.localAgents.values()){
							// Every local agent must be an Agent, or the cast throws. Fields are
							// refreshed before the conditions are checked, so they reflect the
							// current tick.
							Agent agent = (Agent) fullSimObj;
							agent.updateFields(fullSimObj);
							if(meetConditions(agent, conditions)){
								resultString = agent.getFieldStringByName(field);
								// Rows are appended to the label list itself. Entries 0 and 1 stay
								// the label, and everything after them is data written out by
								// printToFile.
								graphsLabel.get(i).add(environment.getTick() + "," + resultString);
							}
						}
					}
					if(mode.equals("AVERAGE")){
						int count = 0;
						value = 0;
						for(FullSimObject fullSimObj : environment.localAgents.values()){
							Agent agent = (Agent) fullSimObj;
							agent.updateFields(fullSimObj);
							if(meetConditions(agent, conditions)){
								count++;
								value += Double.parseDouble(agent.getFieldStringByName(field));
							}
						}
						// One row per tick: the mean over the agents meeting the conditions.
						if(count > 0){
							graphsLabel.get(i).add(environment.getTick() + "," + value / count);
						}
					}
				}
				//AGENT_OF: read in the value of the first agent meeting the conditions
				if(selection.equals("AGENT_OF") && mode.equals("PLAIN")){
					for(FullSimObject fullSimObj : environment.localAgents.values()){
						Agent agent = (Agent) fullSimObj;
						agent.updateFields(fullSimObj);
						if(meetConditions(agent, conditions)){
							resultString = agent.getFieldStringByName(field);
							graphsLabel.get(i).add(environment.getTick() + "," + resultString);
							
							// Only the first match in the iteration order of localAgents is
							// recorded.
							break;
						}
					}
				}
			}
		}
	} // END OF read FUNCTION

	//evaluate true or false, of a certain agent, for a certain condition String (containing up to several tokens)
	public boolean meetConditions(Agent agent, String conditionString){
		//tokens alternate between conditions of the form type::fieldname::operator::value
		//and the operators && or ||, e.g. double::confidence::>=::50.0
		String[] tokens = conditionString.split(" ");
		String newS = "";
		int fieldInt = 0;
		double fieldDouble = 0.0;
		boolean fieldBoolean = false;
		long fieldLong = 0L;
		int intValue = 0;
		double doubleValue = 0.0;
		boolean booleanValue = false;
		long longValue = 0L;
		String fieldString = "";
		String ttt = "";
		for(int k = 0; k < tokens.length; k++){
					if(k%2 == 0){
						ttt = "f";
				
						// Every even token must have four "::" parts, so an empty condition string
						// throws here.
						String[] parts = tokens[k].split("::");
						String type = parts[0];
						String field = parts[1];
						String operator = parts[2];
						String value1 = parts[3];

						//handle type int:
						if(type.equals("int")){
							// The field is the left operand: "int::age::<::5" is true when age <
							// 5. The other numeric types follow the same order.
							intValue = Integer.parseInt(value1);
							// If the agent lacks the field, the comparison uses the value left by
							// an earlier token of the same type, or 0, "" or false if there is
							// none.
							if(agent.mfields.containsKey(field)){
								Object[] temp = agent.mfields.get(field);
								fieldInt = Integer.parseInt(temp[1].toString());
							}
							if(operator.equals("==")){
								if(intValue == fieldInt){
									ttt = "t";
								}
							}else if(operator.equals("!=")){
								if(intValue != fieldInt){
									ttt = "t";
								}
							}else if(operator.equals("<=")){
								if(fieldInt <= intValue){
									ttt = "t";
								}
							}else if(operator.equals(">=")){
								if(fieldInt >= intValue){
									ttt = "t";
								}
							}else if(operator.equals("<")){
								if(fieldInt < intValue){
									ttt = "t";
								}
							}else if(operator.equals(">")){
								if(fieldInt > intValue){
									ttt = "t";
								}
							}
						}
						//handle string:
						if(type.equals("string")){
							if(agent.mfields.containsKey(field)){
								Object[] temp = agent.mfields.get(field);
								fieldString = temp[1].toString();
							}
							if(operator.equals("==")){
								if(value1.equals(fieldString)){
									ttt = "t";
								}
							}else if(operator.equals("!=")){
								if(!value1.equals(fieldString)){
									ttt = "t";
								}
							}
						}
						//handle double:
						if(type.equals("double")){
							doubleValue = Double.parseDouble(value1);
							if(agent.mfields.containsKey(field)){
								Object[] temp = agent.mfields.get(field);
								fieldDouble = Double.parseDouble(temp[1].toString());
							}
							if(operator.equals("==")){
								if(doubleValue == fieldDouble){
									ttt = "t";
								}
							}
							if(operator.equals("!=")){
								if(doubleValue != fieldDouble){
									ttt = "t";
								}
							}
							if(operator.equals("<=")){
								if(fieldDouble <= doubleValue){
									ttt = "t";
								}
							}
							if(operator.equals(">=")){
								if(fieldDouble >= doubleValue){
									ttt = "t";
								}
							}
							if(operator.equals("<")){
								if(fieldDouble < doubleValue){
									ttt = "t";
								}
							}
							if(operator.equals(">")){
								if(fieldDouble > doubleValue){
									ttt = "t";
								}
							}
						}
						//handle boolean:
						if(type.equals("boolean")){
							booleanValue = Boolean.parseBoolean(value1);
							if(agent.mfields.containsKey(field)){
								Object[] temp = agent.mfields.get(field);
								fieldBoolean = Boolean.parseBoolean(temp[1].toString());
							}
							if(operator.equals("==")){
								if(booleanValue == fieldBoolean){
									ttt = "t";
								}
							}
							if(operator.equals("!=")){
								if(booleanValue != fieldBoolean){
									ttt = "t";
								}
							}
						}
						//handle long:
						if(type.equals("long")){
							longValue = Long.parseLong(value1);
							if(agent.mfields.containsKey(field)){
								Object[] temp = agent.mfields.get(field);
								fieldLong = Long.parseLong(temp[1].toString());
							}
							if(operator.equals("==")){
								if(longValue == fieldLong){
									ttt = "t";
								}
							}
							if(operator.equals("!=")){
								if(longValue != fieldLong){
									ttt = "t";
								}
							}
							if(operator.equals("<=")){
								if(fieldLong <= longValue){
									ttt = "t";
								}
							}
							if(operator.equals(">=")){
								if(fieldLong >= longValue){
									ttt = "t";
								}
							}
							if(operator.equals("<")){
								if(fieldLong < longValue){
									ttt = "t";
								}
							}
							if(operator.equals(">")){
								if(fieldLong > longValue){
									ttt = "t";
								}
							}
						}
					}else if(k%2 == 1){
					  ttt = tokens[k];
					}
					// newS starts with a space, so btokens[0] is "". For "a && b" where a is true
					// and b is false, newS is " t && f".
					newS = newS + " " + ttt;
				} //for (end)

				//evaluate the whole string of t/f results and operators
				String[] btokens = newS.split(" ");
				// No precedence applies: the results are combined from left to right with the
				// operator before each one. For example, "t || f" gives true, "t && f" gives false
				// and "t || t && f" gives false.
				boolean result = true;
				for(int k = 0; k < btokens.length; k++){
					String b = btokens[k];
					if(b.equals("t") || b.equals("f")){
						//SIMPLIFICATION: NO SYMBOL PRECEDENCE
						if(k > 1 && btokens[k-1].equals("||")){
							result = result || b.equals("t");
						}else{
							result = result && b.equals("t");
						}
					}
				}
		return result;
	} // END OF CONDITION METHOD




	public void readInGraph(){
	}

	public void readInFile(File f){
		clear();
	
		try {
			inputStream = new Scanner(f);
		} catch (FileNotFoundException e) {
			Logger.getLogger(Simulation.class.getName()).log(Level.SEVERE, null, e);
			return;
		}
		
		// Skips the "start of graph definitions" header that printToFile writes.
		inputStream.nextLine();
		
		while(inputStream.hasNextLine()){
			String line = inputStream.nextLine();
			if(line.equals("end of graph definitions")){
				break;
			}
			graphDefinitions.add(line);
		}
		
		int j = 0;
		graphsLabel.add(new ArrayList<String>());
		//only the first two lines of every graph are kept as its label
		while (inputStream.hasNextLine()) {
			String str = inputStream.nextLine(); // Label
			// A new label list is opened only if more lines follow, so the file's final "end of
			// graph" leaves no empty label behind.
			if(str.equals("end of graph")){
				if(inputStream.hasNextLine()){
					j++;
					graphsLabel.add(new ArrayList());
				}
				continue;
			}
			// Only the first two lines of each graph block are kept; later lines are data and are
			// dropped here.
			if(graphsLabel.size() > j  &&  graphsLabel.get(j).size() < 2){
				graphsLabel.get(j).add(str);
			}
		}
	}

	public void readInFile(File f,  boolean javaScriptMode){
		clear();
	
		// A missing or empty file leaves every list empty after clear().
		if(!f.exists()){
			return;
		}
		try {
			inputStream = new Scanner(f);
		} catch (FileNotFoundException e) {
			Logger.getLogger(Simulation.class.getName()).log(Level.SEVERE, null, e);
		}
		if(!inputStream.hasNext()){
			return;
		}
		
		inputStream.nextLine();
		
		while(inputStream.hasNextLine()){
			String line = inputStream.nextLine();
			if(line.equals("end of graph definitions")){
				break;
			}
			graphDefinitions.add(line);
		}
		
		int j = 0;
		int o = 0;
		graphsLabel.add(new ArrayList<String>());
		//only the first two lines of every graph are kept as its label
		Graph tempG = new Graph();
		while (inputStream.hasNextLine()) {
			String str = inputStream.nextLine(); // Label
			// o counts lines within the current graph block: 0 is the description and 1 is the
			// field.
			if(o == 0){
				tempG.description = str;
			}
			if(o == 1){
				tempG.field = str;
			}else{
				// Lines with exactly two comma fields become data points. They are stored as
				// String arrays, so the values stay text.
				if(str.split(",").length == 2){
					tempG.dynamicFields.add(str.split(","));
				}
			}
			if(str.equals("end of graph")){
				tempG.finalizeFields();
				graphs.add(tempG);
				if(inputStream.hasNextLine()){
					o = 0;
					j++;
					tempG = new Graph();
					graphsLabel.add(new ArrayList());
				}
				continue;
			}
			o++;

			if(graphsLabel.size() > j  &&  graphsLabel.get(j).size() < 2){
				graphsLabel.get(j).add(str);
			}
		}
	}

	public void readInFileJS(File f,  boolean javaScriptMode){
		clear();
	
		try {
			inputStream = new Scanner(f);
		} catch (FileNotFoundException e) {
			Logger.getLogger(Simulation.class.getName()).log(Level.SEVERE, null, e);
			return;
		}
		
		/*
		 * read:
		 * [start script flag]
		 * [script]
		 * [end script flag]
		 * [start of data flag]
		 * [data]
		 * [end of data flag]
		 */
		String script = "";
		int read_mode = 0;

		Graph tempG = new Graph();
		while(inputStream.hasNextLine()){
			simulation.setLoadingInfo("Readin in JavaScript information from data file.");
			String line = inputStream.nextLine();
			if(line.equals("//start of graph definition")){
				read_mode = 1; //now in script reading
				continue;
			}
			if(read_mode == 1){
				if(line.equals("//end of graph definition")){
					// Drops the newline added after the last script line. A definition block with
					// no lines leaves script empty, and substring(0, -1) then throws.
					script = script.substring(0, script.length() - 1); // remove surplus \n clause
					read_mode = 2; //now in data reading mode
					tempG.scriptJS = script;
					// The graph's functions carry its name as a suffix, e.g. getXTypeEnergy.
					Matcher name = Pattern.compile("function\\s+getXType(\\w*)\\s*\\(").matcher(script);
					if(name.find()){
						tempG.nameJS = name.group(1);
						tempG.description = tempG.nameJS;
					}
					script = "";
					continue;
				}
				script = script + line + "\n";
				continue;
			}
			if(read_mode == 2){
				if(line.equals("//end of graph data")){
					tempG.finalizeFields();
					graphs.add(tempG);
					if(inputStream.hasNextLine()){
						read_mode = 0; //now back to not reading a graph
						tempG = new Graph();
					}
					continue;
				}
				if(line.equals("//start of graph data")) {
					//just skip it, and continue to the next line
					continue;
				}
				// Lines in the data section without exactly two comma fields are ignored, as are
				// lines outside any graph block.
				if(line.split(",").length == 2){
					tempG.dynamicFields.add(line.split(","));
					continue;
				}
			}
		}
	}

	public void printToFile() throws IOException{


		// Writes the layout that readInFile reads back: a header, the definitions, "end of graph
		// definitions", then each label block closed by "end of graph".
		fileContents.add("start of graph definitions");
		for(int i = 0; i < graphDefinitions.size(); i++){
			fileContents.add(graphDefinitions.get(i));
		}
		fileContents.add("end of graph definitions");

		// Each label list includes the data rows appended by read(), so reading the file with
		// readInFile(File, boolean) turns them into data points.
		for(int i = 0; i < graphsLabel.size(); i++){
			for(int j = 0; j < graphsLabel.get(i).size(); j++){
				fileContents.add(graphsLabel.get(i).get(j));
			}
			fileContents.add("end of graph");
		}


		BufferedWriter bw = new BufferedWriter(new FileWriter(fileName + fileSuffix));
		for(String x : fileContents){
			bw.write(x + "\n");
		}

		bw.close();
	}


	public void printToFileJS() throws IOException{
		fileContents.clear();
        for(int i = 0; i < graphs.size(); i++){
            System.out.println("Starting printing JS to file... (" + i + ")");
            fileContents.add("//start of graph definition");
            fileContents.add(graphs.get(i).scriptJS);
            fileContents.add("//end of graph definition");
            fileContents.add("//start of graph data");
            fileContents.add(graphs.get(i).dataToStringJS(simulation));
            fileContents.add("//end of graph data");
        }

        // With the defaults, this writes "graphsJS.csv".
        BufferedWriter bw = new BufferedWriter(new FileWriter(fileName + "JS" + fileSuffix));
			for(String x : fileContents){
				System.out.println("Printing JS to file...");
				if(fileContents.indexOf(x) < fileContents.size() - 1){
					bw.write(x + "\n");
				}else{
					bw.write(x);
				}
			}
        bw.close();
	}
}

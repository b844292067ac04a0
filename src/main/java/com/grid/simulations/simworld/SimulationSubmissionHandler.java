/*
 * Turns the simulation's parameter table into the files a grid submission needs: an execution
 * details XML, a results definition XML and a world.jar holding the environment's package. The
 * constructor seeds tableData with two rows, the recording structure at index 0 and the
 * termination function at index 1, and updateFields relies on that order by replacing row 1.
 * updateRecordingStructure rebuilds the recording structure value from the other parameter names,
 * and produceResultsDefinitionFile turns that value into numbered columns.
 * produceExecutionDetailsFile calls createJarOfWorld before it lists the class path jars, so
 * environmentFullClassName must be set first for the environment to be packed.
 */
package com.grid.simulations.simworld;

import com.grid.simulations.shared.gridsubmissionui.SubmissionHandler;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class SimulationSubmissionHandler extends SubmissionHandler {

    /**
     * Parallel to terminationFunctionOptions: slot 0 holds the default termination script text and
     * slot 1 the custom placeholder.
     */
    String[] terminationFunction;
    String[] terminationFunctionOptions;

    public String environmentClassName = "";
    /**
     * Fully qualified environment class; when empty, no world.jar is built and the class name
     * appended to the arguments is empty too.
     */
    public String environmentFullClassName = "";



    /**
     * Leaves both termination arrays null and adds no table rows.
     */
    public SimulationSubmissionHandler(){
        super();
    }

    public SimulationSubmissionHandler(JFrame parent){
        super(parent);
        terminationFunctionOptions = new String[]{"default", "custom"};
        terminationFunction = new String[]{"", "<custom>"};
        parameterSpaceData = new Object[][]{};
        // Row order matters: index 0 is the recording structure and index 1 the termination
        // function, which updateFields replaces by index. The last column holds the value.
        tableData.add(new Object[] {recordingStructureName, "CONSTANT", "NOMINAL", null, null, null, null, null} );
        tableData.add(new Object[] {"Termination-Function", "CONSTANT", "NOMINAL", null, null, null, null, terminationFunction[0] } );
        updateDataTables();
    }

    //Updates our current interface tables to reflect what is in the simulation.
    public void updateFields(Simulation simulation){
        terminationFunctionOptions = new String[]{"default", "custom"};
        // Slot 0 takes the environment's current script; removing row 1 and inserting at 1 keeps
        // the termination row in the same place.
        terminationFunction = new String[]{simulation.getEnvironment().javaScriptTerminationFunction, "<custom>"};
        tableData.remove(1);
        tableData.add(1, new Object[]{"Termination-Function", "CONSTANT", "NOMINAL", null, null, null, null, terminationFunction[0] });
        updateDataTables();
    }


    public void updateRecordingStructureFromSimulation(String recordingStructureToUpdate){
        for(int i=0; i<parameterSpaceData.length; i++){
            // Every row with the recording structure name gets the new value, not just the first.
            if(parameterSpaceData[i][PARAMETER_NAME].equals(recordingStructureName)){
                parameterSpaceData[i][PARAMETER_VALUE] = recordingStructureToUpdate;
            }
        }
        updateDataTables(true);
    }

    @Override
    public void updateRecordingStructure(){
        //iterate through parameter-space fields to find the recordingStructure variable.
        String currentRecordingStructure = "";
        Object[] currentRecordingStructureRow = null;
        int currentRecordingStructureRowIndex=0;
        // Every name other than the recording structure and the termination function is appended
        // with a trailing comma: rows speed, recording, count give "speed,count,". If several rows
        // carry the recording name, the last one is written.
        for(int i=0; i<parameterSpaceData.length; i++){
            if(parameterSpaceData[i][PARAMETER_NAME].equals(recordingStructureName)){
                currentRecordingStructureRow = parameterSpaceData[i];
                currentRecordingStructureRowIndex = i;
            }else if(!parameterSpaceData[i][PARAMETER_NAME].equals("Termination-Function")){
                currentRecordingStructure += parameterSpaceData[i][PARAMETER_NAME].toString()+",";
            }
        }
        if(currentRecordingStructureRow != null){
            currentRecordingStructureRow[PARAMETER_VALUE] = currentRecordingStructure;
            // tableData is written at the same index as parameterSpaceData, so both lists must
            // hold their rows in the same order.
            tableData.get(currentRecordingStructureRowIndex)[PARAMETER_VALUE] = currentRecordingStructure;
        }
        updateDataTables(true);
    }


    @Override
    public void produceExecutionDetailsFile(){
        // The file lands in the working directory and is overwritten on each call, since
        // FileWriter truncates it.
        File executionDetailsFile = new File("execution_details.xml");
        if (!executionDetailsFile.exists()){
            try {
                executionDetailsFile.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(SimulationSubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(executionDetailsFile));
            String nextLine = "";
            nextLine="<executionDetails>\n"
                    + "    <executionType>INTEGRATED</executionType>\n"
                    + "    <integratedApp_Interpreter_Command>simworldjava</integratedApp_Interpreter_Command>\n"
                    + "    <arguments> -cp .";
            
            nextLine+=":sw.jar";
            
            // world.jar holds the environment's package: the folder its class was found in, or
            // the package's entries from the jars on the classpath when the class is in a jar.
            if(!environmentFullClassName.isEmpty()){
                // The class's resource URL path is read as a File and its parent folder passed on;
                // inside a jar that path is not a real folder, so createJarOfWorld falls back to
                // the class path jars. The result is stored under the value world.jar, so the loop
                // below adds it to the class path.
                resourceFiles.put(createJarOfWorld(new File(getClass().getResource("/"+environmentFullClassName.replace(".", "/")+".class").getPath()).getParent()), "world.jar");
            }
            for(String s:resourceFiles.values()){
                if(s.toLowerCase().endsWith(".jar")){
                    // Only values ending in .jar, in any case, join the class path, with slashes
                    // turned to dots; for class com.x.Env and only world.jar listed, the arguments
                    // read -cp .:sw.jar:world.jar com.x.Env.
                    nextLine+=":"+s.replaceAll("/", ".");
                }               
            }
            nextLine+=" "+environmentFullClassName+"</arguments>\n";
            nextLine+="</executionDetails>\n";
            
            writer.write(nextLine);

            writer.close();
        }catch (IOException ex) {
            Logger.getLogger(SimulationSubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }

    //Returns the content of the results definition file as a string.
    protected String produceResultsDefinitionFileContent(String currentRecordingStructure){
        String currentLine = "";
        String rowCount="\"unbounded\"";
        String trajectory="*results.csv";
        String delim = "\",\"";
        // The first table holds one row and the second any number; the delimiter attribute comes
        // out as delimiter=",".
        currentLine="<resultsDefinition>\n"
                                +"\t<fileNameDefinition>"+trajectory+"</fileNameDefinition>\n"
                                +"\t<fileStructure>\n"
                                +"\t\t<table delimiter="+delim+" rowCount=\"1\" />\n"
                                +"\t\t<table delimiter="+delim+" rowCount="+rowCount+">\n";

                        int counter=0;
                        // String.split drops trailing empty strings, so "speed,count," yields
                        // column 0 speed and column 1 count; an empty structure still yields one
                        // column with an empty name.
                        String[] columns = currentRecordingStructure.split(",");
                        for(String field:columns){			
                                currentLine+="\t\t\t<column number=\""+counter+"\""+" parameterName="+"\""+field+"\""+" />\n";
                                counter++;
                        }
                        currentLine+="\t\t</table>\n"
                                +"\t</fileStructure>\n"
                                +"</resultsDefinition>";
        return currentLine;
    }

    @Override
    public void produceResultsDefinitionFile(){
        // Tables are refreshed before the search; only the first row with the recording structure
        // name is used, and if none matches no file is written.
        updateDataTables();
        String currentRecordingStructure = "";
        for(int i=0; i<parameterSpaceData.length; i++){
            if(parameterSpaceData[i][PARAMETER_NAME].equals(recordingStructureName)){
                currentRecordingStructure = (String) parameterSpaceData[i][PARAMETER_VALUE];
                produceResultsDefinitionFile(currentRecordingStructure);
                return;
            }
        }
    }

    //Writes the results of produceResultsDefinitionFileContent to results_definition.xml
    protected void produceResultsDefinitionFile(String currentRecordingStructure){
        File recordingStructure = new File("results_definition.xml");
        if (!recordingStructure.exists()){
            try {
                recordingStructure.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(SimulationSubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(recordingStructure));

           writer.write(produceResultsDefinitionFileContent(currentRecordingStructure));
           
           writer.close();
        }catch (IOException ex) {
            Logger.getLogger(SimulationSubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
	/**
	 * Writes world.jar to the working directory and returns its absolute path. An existing folder
	 * is packed recursively by add; otherwise the package is the text from the first "com" in the
	 * path with both separators made dots, so a path ending in app.jar!/com/grid/sim gives
	 * com.grid.sim. The path must contain com.
	 */
	public String createJarOfWorld(String PathFile) throws IOException 
	{
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		JarOutputStream target = new JarOutputStream(new FileOutputStream("world.jar"), manifest);
		
		File pathFolder = new File(PathFile);
		if(pathFolder.exists())
		{
			add(new File(PathFile), target);
		}
		else
		{
			//Not on disk: copy the package's entries out of the jars on the classpath
			System.out.println("Directory :  " + PathFile);
			searchJARsAndAddElementsInPackage(("com" + PathFile.split("com", 2)[1]).replace("/", ".").replace("\\", "."),target);
		}
      
		target.close();
		
		return new File("world.jar").getAbsolutePath();
   }
    
    private void searchJARsAndAddElementsInPackage(String srcPackage,JarOutputStream target)
    {    
    	for(String classPathElement : getClassPathSet())
    	{
    		try
    		{
	    		File file = new File(classPathElement);
	    		// Only readable files whose names end in .jar, in any case, are opened; folders on
	    		// the class path are skipped.
	    		if(!file.isDirectory() && file.canRead() && file.getAbsolutePath().toUpperCase().endsWith(".JAR"))
	    		{
	    			JarFile jarFile = new JarFile(file);
	    			final Enumeration<JarEntry> entries = jarFile.entries(); 
	    			while(entries.hasMoreElements()) 
	    			{
	    			    final JarEntry jarEntry = entries.nextElement();
	    			    
	    			    // Matching is by substring on the dotted entry name, so com.grid.sim also
	    			    // takes its subpackages and any name that merely contains it, such as
	    			    // com.grid.simulations.
	    			    if(jarEntry.getName().replace("/", ".").replace("\\", ".").contains(srcPackage))
	    			    {	
		    			    // The copy keeps the source entry's metadata. A name already written,
		    			    // say by a second jar holding the same class, makes putNextEntry
		    			    // throw, and the catch below then abandons the rest of that jar.
		    			    JarEntry entry = new JarEntry( jarEntry );    			    	
							target.putNextEntry(entry);  			
				            InputStream in = jarFile.getInputStream(jarEntry);
				            BufferedInputStream bis = new BufferedInputStream(in);
				
				            byte[] buffer = new byte[1024];
				            while (true)
				            {
				                int count = bis.read(buffer);
				                if (count == -1)
				                    break;
				                target.write(buffer, 0, count);
				            }
				            in.close();
				            target.closeEntry();
	    			    }
	    			}
	    			jarFile.close();
	    		}
    	
    		}catch(IOException ie)
    		{
    			// A failure in one class path element is printed and the loop moves on to the next
    			// element.
    			System.err.println("Exception while iterating over classpath element '" + classPathElement + "'" + ":" + ie);
    		}
    	}
    }
    
    private HashSet<String> getClassPathSet()
    {
        String s = System.getProperty("java.class.path");
        HashSet<String> h = new HashSet<>();
        // The HashSet drops repeated entries and keeps no class path order.
        for(String f : s.split(System.getProperty("path.separator"))) h.add(f);
        return h;
    }
    
    private void add(File source, JarOutputStream target) throws IOException
    {
      BufferedInputStream in = null;
      try
      {
        if (source.isDirectory())
        {
          String name = source.getPath().replace("\\", "/");
          if (!name.isEmpty())
          {
            if (!name.endsWith("/"))
            {
              name += "/";
            }
            // Entry names start at the first "/com/": /home/u/classes/com/grid/sim becomes
            // com/grid/sim/. Without /com/, indexOf gives -1 and the whole path is kept. Directory
            // entries end in a slash and carry no data.
            JarEntry entry = new JarEntry(name.substring(name.indexOf("/com/")+1));
            entry.setTime(source.lastModified());
            target.putNextEntry(entry);
            target.closeEntry(); 
          }
          for (File nestedFile : source.listFiles())
            add(nestedFile, target);
          // Directories return after recursing so they are never opened as files below.
          return;
        }

        String fileName = source.getPath().replace("\\", "/");
        JarEntry entry = new JarEntry(fileName.substring(fileName.indexOf("/com/")+1));
        entry.setTime(source.lastModified());
        target.putNextEntry(entry);
        in = new BufferedInputStream(new FileInputStream(source));

        // Data is copied in 1024-byte chunks until read returns -1; the finally block closes the
        // input even when writing fails.
        byte[] buffer = new byte[1024];
        while (true)
        {
          int count = in.read(buffer);
          if (count == -1)
            break;
          target.write(buffer, 0, count);
        }
        target.closeEntry();
      }
      finally
      {
        if (in != null)
          in.close();
      }
    }


}

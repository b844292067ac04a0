/*
 * Builds an experiment's parameter space in a Swing table and submits it to a server through
 * ADEGridSubmission. Candidate names come from a class's fields, an object's fields or a name list
 * and fill a list. Chosen names become rows in tableData, which updateDataTables turns into
 * parameterSpaceData and a fresh table model. tableChanged writes each cell edit back into
 * tableData. submitToServer validates the rows, writes the parameter-space XML plus files from
 * subclass hooks, then uploads them and starts the run. Presets files store the rows as
 * comma-separated lines, and a background worker keeps the online icon and recent addresses
 * current.
 */
package com.grid.simulations.shared.gridsubmissionui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as the listener for both file choosers and for the table model. Subclasses supply
 * produceExecutionDetailsFile and produceResultsDefinitionFile, and may override
 * updateRecordingStructure.
 */
public abstract class SubmissionHandler implements ActionListener,TableModelListener{
   
    public SubmissionInterface submissionInterface;
    protected JFileChooser parameterFileChooser;
    protected JFileChooser classFileChooser;
	private Object[][] ParametersData;
	/**
	 * Raw list of candidate names, cleared at the start of every addPotentialParameters call.
	 */
	protected ArrayList parameters=new ArrayList();
	/**
	 * Array copy of parameters that producePotentialFields reads when it fills the candidate list.
	 */
	protected Object[] potentialFields;
	/**
	 * Rebuilt from tableData by updateDataTables(false) and passed to each new table model.
	 * generateParameterSpaceFileContents replaces its null cells with "" in place.
	 */
	protected Object[][] parameterSpaceData;
	protected Object[][] resultsDefinitionData;
	/**
	 * Raised by one in moveListItemToTable and reset by readParameterSpacePresetsFile.
	 */
	public int parameterSpaceUsedDataSize=1;
	/**
	 * Grows by the candidate count on each addPotentialParameters call and is reset to the saved
	 * row count when a presets file is read.
	 */
	public int ParameterSpaceDataMaxSize=2;
	private ArrayList<Object[]> parameterSpaceDynamicData;
	/**
	 * The order of these names matches the PARAMETER_ indices 0 to 7, and their count (8) sets the
	 * row width everywhere below.
	 */
	private String[] potentialSpaceTableColumnNames={"Name","Parameter Type","Data Type","Client Batch","Range Min","Range Max","Step ","Value"};
	public static final int  PARAMETER_NAME=0;
	public static final int  PARAMETER_PARAMTYPE=1;
	public static final int  PARAMETER_DATA_TYPE=2;
	public static final int  PARAMETER_CLIENT_BATCH=3;
	public static final int  PARAMETER_RANGE_MIN=4;
	public static final int  PARAMETER_RANGE_MAX=5;
	public static final int  PARAMETER_STEP=6;
	public static final int  PARAMETER_VALUE=7;
	/**
	 * Choices for the Data Type combo editor; readyToSubmit and the XML writer compare against the
	 * IV, DV and NOMINAL texts.
	 */
	private String[]parameterDataTypes={"NOMINAL","NOMINALNUMBER","REAL"};
	private String[]parameterTypes={"CONSTANT","IV","DV"};
	/**
	 * A relative name, so produceParameterSpaceFile writes it in the working directory; submit
	 * reads it from local_directory.
	 */
	protected String parameterSpaceFileName ="parameter_space.xml";
	/**
	 * Rebuilt by generateParameterSpaceFileContents, one XML fragment per entry. An entry can hold
	 * embedded newlines.
	 */
	public ArrayList<String> parameterSpaceFileContents;
	public ArrayList<String> resultsDefinitionFileContents;
	public int fileMode=0;
	public int potentialParameterSize=1;

	
	/**
	 * The presets file last opened or targeted; the load, save and read methods share it.
	 */
	private File parameterSpacePresets;
	/**
	 * Name of the presets file to write. It is also stored as the second line of that file.
	 */
	public String parameterSpacePresetsName="";
	/**
	 * Scanner shared by the presets and configurations readers; each read opens a new one over the
	 * file it needs.
	 */
	private Scanner inputStream;
	private File configurations;
	/**
	 * Address the status worker polls, refreshed from the address field on every poll.
	 */
	private String submissionIP="";
	/**
	 * Presets name cached between sessions. When it is non-empty, producePotentialFields reloads
	 * that file.
	 */
	private String parameterSpacePresetsFileName;
	/**
	 * One Object[8] per chosen parameter, in table row order. Cell edits land here first.
	 */
	protected ArrayList<Object[]> tableData=new ArrayList<Object[]>();
	protected String recordingStructureName="recording-structure";
	/**
	 * Recent server addresses, newest first, mirrored into the interface's list model.
	 */
	private ArrayList<String> recentIPs=new ArrayList();
        final int RECENTIPS_MAX=10;
        /**
         * Maps a local file path to a requested remote relative path; an empty value means no
         * remote path was requested.
         */
        public HashMap<String, String> resourceFiles=new HashMap<String,String>();

        /**
         * Passes an empty directory, so the files are read from the working directory.
         */
        public boolean submit(String experimentName,String submission_address){
            return submit(experimentName,submission_address,"");
        }
        
        /**
         * Runs every step in a fixed order: both services online, create the experiment, upload
         * execution_details.xml, the parameter-space file, results_definition.xml and each
         * resource file, then start the run. The first failing step shows a dialog and returns
         * false, and no later step runs. An empty local_directory becomes the absolute path of
         * ".", so with working directory /work the files resolve under /work/. .
         */
        public boolean submit(String experimentName, String server_address,String local_directory){
            if(local_directory.isEmpty()){
                local_directory=new File(".").getAbsolutePath();
            }
            String errorMessage="";
            ADEGridSubmission submission=new ADEGridSubmission(server_address);
            if (submission.isEngineOnline() && submission.isAnalyzerOnline())
            {
                // The experiment must exist on the server before any upload that names it.
                if (submission.createNewExperiment(experimentName))
                {
                	System.out.println("New Experiment Created: " + experimentName);
                	try{
	                    if (!submission.uploadExecutionDetails(experimentName, new File(local_directory,"execution_details.xml")))
	                    {
	                        errorMessage =
	                            "Execution Details Upload Failed\n " + submission.errorMessage;
                                System.err.println(errorMessage);
                                JOptionPane.showMessageDialog(null, errorMessage);

	                        return false;
	                    }
	                    System.out.println("Execution Details Uploaded");
	                    if (!submission.uploadParameterSpace(experimentName, new File(local_directory,this.parameterSpaceFileName)))
	                    {
	                        errorMessage =
	                            "Parameter Space Upload Failed\n " + submission.errorMessage;
                                System.err.println(errorMessage);
                                JOptionPane.showMessageDialog(null, errorMessage);

	                        return false;
	                    }
	                    System.out.println("Parameter Space Uploaded");
	                    if (!submission.uploadResultsDefinition(experimentName, new File(local_directory,"results_definition.xml")))
	                    {
	                        errorMessage =
	                            "Results Definition Upload Failed\n " + submission.errorMessage;
                                System.err.println(errorMessage);
                                JOptionPane.showMessageDialog(null, errorMessage);

	                        return false;
	                    }
	                    System.out.println("Results Definition Uploaded");
                        // HashMap key order is unspecified, so resource files upload in no fixed
                        // order.
                        for(String resource_file_path:this.resourceFiles.keySet()){
                            File resource_file=new File(resource_file_path);
                            // A non-empty remote path is only reported here; the file is still
                            // uploaded by the same call as any other.
                            if(!this.resourceFiles.get(resource_file_path).isEmpty()){//a remote relative path is requested
                               System.err.println("Resource File "+resource_file.getName()+" requesting a unique remote relative path -- currently not supported");
                            }
                            if(!submission.uploadResourceFile(experimentName, resource_file)){
                                errorMessage=
                                "Resource File "+resource_file.getName()+" Upload Failed\n "+submission.errorMessage;
                                System.err.println(errorMessage);
                                JOptionPane.showMessageDialog(null, errorMessage);
                                return false;
                            }else{
                                System.out.println("Resource File "+resource_file.getName()+" uploaded");
                            }

                        }
                }catch(IOException ex)
                {
                        System.err.println(ex);
                        JOptionPane.showMessageDialog(null, "Submission Failed \n " + ex.toString());
                        return false;
                }
                // Reached only after every upload has succeeded.
                if (submission.runExperiment(experimentName))
                {
                	System.out.println("Experiment Started");
                    JOptionPane.showMessageDialog(null, "Experiment Successfully Submitted.");
                	return true;
                }
                else
                {
                    errorMessage="Run Experiment Failed\n " + submission.errorMessage;
                    System.err.println(errorMessage);
                    JOptionPane.showMessageDialog(null, errorMessage);

                	return false;
                }
                }else{
                    errorMessage = "New Experiment Creation Failed\n " + submission.errorMessage;
                    System.err.println(errorMessage);
                    JOptionPane.showMessageDialog(null, errorMessage);

                    return false;
                }  
        }
        else
        {
        	System.out.println("SERVER OFFLINE");
                // An empty address gets its own message, because the online check fails for it
                // too.
                if(server_address.isEmpty()){
                    JOptionPane.showMessageDialog(null, "No server identified - submission aborted");
                }else{
                    JOptionPane.showMessageDialog(null, "The server at '" + server_address + "' is currently offline.");
                }
                return false;
        }
    }
        /**
         * Reads the address field directly rather than submissionIP. Returns true only when both
         * the engine and the analyzer respond.
         */
        public boolean checkIPStatus(){
            ADEGridSubmission submission=new ADEGridSubmission(this.submissionInterface.getSubmitAdressTextField().getText());
            return submission.isEngineOnline() && submission.isAnalyzerOnline();
        }
        
        /**
         * Reads one address per line from "recentIPs" in the working directory. Addresses already
         * in the list are skipped. Each new address is put at the front, so lines a, b, c load as
         * [c, b, a]. Once the list holds more than RECENTIPS_MAX entries, its last entry is
         * removed before each insert.
         */
        public void loadRecentIPs(){
            String recent_ips_filename="recentIPs";
            String string=""; 
            File recent_ips_file=new File(recent_ips_filename);
            if(recent_ips_file.exists()){
                try {
                    Scanner scanner=new Scanner(recent_ips_file);
                    while(scanner.hasNextLine()){
                        String ip=scanner.nextLine();
                        if(!this.recentIPs.contains(ip)){
                            if(this.recentIPs.size()>RECENTIPS_MAX){
                                this.recentIPs.remove(this.recentIPs.size()-1);//remove the last (oldest) element in the list
                            }
                            this.recentIPs.add(0,ip);//add to the beginning of the list;
                        }
                    }
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                        
            }
        }
        
        /**
         * Changes the icon only on a transition. The online icon is set only while onlineStatus is
         * false, and the offline icon only while it is true. The last line stores the new state,
         * so the next poll compares against it. The worker passes submissionIP before this method
         * refreshes it from the field, so a newly typed address is first probed on the following
         * poll, about 3 s later.
         */
        public void updateOnlineStatus(String address){
            
            // The tooltip texts below use this fresh field value, which can differ from the probed
            // address.
            this.submissionIP=this.submissionInterface.getSubmitAdressTextField().getText();
            ADEGridSubmission submission=new ADEGridSubmission(address);
            if(submission.isEngineOnline()){
                if(submission.isAnalyzerOnline()){
                    if(!this.submissionInterface.onlineStatus){
                        this.submissionInterface.getOnlineStatusButton().setIcon(this.submissionInterface.onlineIcon);
                        this.submissionInterface.getOnlineStatusButton().setToolTipText(submissionIP+" is online.");
                    }
                }else if(this.submissionInterface.onlineStatus){
                    this.submissionInterface.getOnlineStatusButton().setIcon(this.submissionInterface.offlineIcon);
                    this.submissionInterface.getOnlineStatusButton().setToolTipText(submissionIP+" is offline. (analyzer is off)");	
                }
            }else if(this.submissionInterface.onlineStatus){
                this.submissionInterface.getOnlineStatusButton().setIcon(this.submissionInterface.offlineIcon);
                this.submissionInterface.getOnlineStatusButton().setToolTipText(submissionIP+" is offline.");
            }
            this.submissionInterface.onlineStatus=submission.isEngineOnline() && submission.isAnalyzerOnline();
        }
        /**
         * Overwrites "recentIPs" in the working directory with the list in its current order, one
         * address per line. The finally block closes the writer even when a write fails.
         */
        public void saveRecentIPs(){
            String recent_ips_filename="recentIPs";
            File recentIPsFile=new File(recent_ips_filename);
            if(!recentIPsFile.exists()){
                try {
                    recentIPsFile.createNewFile();
                } catch (IOException ex) {
                    Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
           BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(recent_ips_filename));
                Iterator iter=this.recentIPs.iterator();
                while(iter.hasNext()){
                    writer.write((String)iter.next()+"\n");
                }
            } catch (IOException ex) {
                Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
            finally {
                try {
                    if(writer!=null){
                        writer.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        
	/**
	 * Files are written and submitted only when readyToSubmit returns null. submit reports its own
	 * result in a dialog, and the validation errors go to a warning dialog. Both paths return
	 * null.
	 */
	public String submitToServer(String name,String IP){
            String preReadyToSubmitResponse= readyToSubmit();
            if(preReadyToSubmitResponse==null){
                produceSubmissionFiles();
                submit(name,IP);
            }else{
                JOptionPane.showMessageDialog(null,preReadyToSubmitResponse,"Errors Detected - Could not Submit",JOptionPane.WARNING_MESSAGE);
            }
            return null;
    }
    
    /**
     * Returns null when nothing is missing. Otherwise it returns "Errors Found:" followed by one
     * line per faulty row and then the global notes. Example: an IV row "x" with a data type but
     * no minimum yields "- x: Missing a range minimum. ". An empty table yields both "Missing"
     * lines and the note.
     */
    public String readyToSubmit(){
        String errors="";
        String currentRowError="";
        boolean IV_detected=false;
        boolean DV_detected=false;
        boolean Parameter_detected=false;
        
        for(int i=0;i<tableData.size();i++){
            currentRowError="- "+tableData.get(i)[PARAMETER_NAME]+": ";
            boolean rowHasError=false;
            // A row without a data type is never checked as IV or DV, so it does not count toward
            // the IV or DV requirement.
            if(tableData.get(i)[PARAMETER_DATA_TYPE]==null){
                currentRowError+="Missing a datatype. ";
                rowHasError=true;
            }else{
                // The string-first equals keeps a null parameter type from throwing.
                if("IV".equals(tableData.get(i)[PARAMETER_PARAMTYPE])){
                    IV_detected=true;
                    if(tableData.get(i)[PARAMETER_RANGE_MIN]==null){
                        currentRowError+="Missing a range minimum. ";
                        rowHasError=true;
                    }
                    if(tableData.get(i)[PARAMETER_RANGE_MAX]==null){
                        currentRowError+="Missing a range maximum. ";
                        rowHasError=true;
                    }
                    if(tableData.get(i)[PARAMETER_STEP]==null){
                        currentRowError+="Missing a step value. ";
                        rowHasError=true;
                    }
                }else if("DV".equals(tableData.get(i)[PARAMETER_PARAMTYPE])){
                    DV_detected=true;
                }           
            }
            if(rowHasError){
                errors+=currentRowError+"\n";
            }

        }
        if(!IV_detected){
            errors+="- Missing an independent variable.\n";
        }
        if(!DV_detected){
            errors+="- Missing a dependent variable.\n";
        }
        // The note is appended once, whether one or both kinds are missing.
        if(!DV_detected || !IV_detected){
            errors+="Note: at least one IV and one DV must exist for a submission.";
        }
        if(errors.length()==0){
            return null;
        }else{
            return "Errors Found: \n"+errors;
        }
        
    }
    /**
     * Creates the panel with this handler and registers for both choosers' events. It then loads
     * the saved addresses into the panel's list and starts a worker that polls the status every 3
     * s.
     */
    public SubmissionHandler(){
            submissionInterface=new SubmissionInterface(this);
            parameterFileChooser=submissionInterface.getSubmissionFileChooser();
            classFileChooser=submissionInterface.getClassFileChooser();
            parameterFileChooser.addActionListener(this);
            classFileChooser.addActionListener(this);
            // Starts with no rows, as the constructor with a frame does, so potential fields can be added.
            parameterSpaceData=new Object[0][];
            // Installs the combo editors and registers this handler on the table model that exists
            // at this point.
            generateDataTables();
            this.loadRecentIPs();
            this.produceRecentIPList();
            new SwingWorker(){
                @Override
                protected Object doInBackground() throws Exception {
                    // The loop has no exit; it ends only if sleep is interrupted, and the
                    // exception then ends doInBackground.
                    while(true){
                        updateOnlineStatus(submissionIP);
                        Thread.sleep(3000);
                    }
                
                }
                    
            }.execute();
            
    }
    
    /**
     * Loads and shows recent IPs, like the constructor without a frame.
     */
    public SubmissionHandler(final JFrame frame){
        submissionInterface=new SubmissionInterface(this);
        parameterFileChooser=submissionInterface.getSubmissionFileChooser();
        classFileChooser=submissionInterface.getClassFileChooser();
        parameterFileChooser.addActionListener(this);
        classFileChooser.addActionListener(this);
        
        // parameters is still empty here, so the candidate array and the table both start empty.
        potentialFields=parameters.toArray();
        parameterSpaceData=new Object[0][];
        updateDataTables();
        // Puts the panel into the caller's frame; the caller handles packing and showing.
        frame.add(submissionInterface);
        this.loadRecentIPs();
        this.produceRecentIPList();
        new SwingWorker(){//this thread will update the status of the current IP address (on the submission interface) to whether it's on or offline
            @Override
            protected Object doInBackground() throws Exception {
                while(true){
                    // Skips the network probe while the frame is hidden but keeps the 3 s cadence.
                    if(frame.isVisible()){
                        updateOnlineStatus(submissionIP);
                    }
                    Thread.sleep(3000);
                }
            }
                    
        }.execute();

    }
    /**
     * Collects the declared fields of myclass that pass isSuitableField, in the order
     * getDeclaredFields returns, which is unspecified. It then shows them in the candidate list
     * and rebuilds the table from tableData. Both size counters grow by the match count on every
     * call. Example: three matching fields take potentialParameterSize from 1 to 4 and
     * ParameterSpaceDataMaxSize from 2 to 5.
     */
    public void addPotentialParameters(Class myclass){
        parameters.clear();
        this.submissionInterface.getRecentIPsList().requestFocus();
			Field[] fields=myclass.getDeclaredFields();
			int newMaxRecording=0;
			for(int q=0;q<fields.length;q++){
				if(isSuitableField(fields[q])){
					parameters.add(fields[q].getName());
					newMaxRecording++;
				}
			}
                        this.potentialParameterSize+=parameters.size();
			ParameterSpaceDataMaxSize+=newMaxRecording;
			
			
			
			potentialFields=parameters.toArray();
			producePotentialFields();
        updateDataTables();
    }
    /**
     * Inserts each recent address that the list model lacks, at the same index it has in
     * recentIPs. Starting from an empty model, the list therefore mirrors recentIPs' newest-first
     * order.
     */
    public void produceRecentIPList(){
        int freshIndex=0;
        boolean match;
        for(int ipIndex=0;ipIndex<this.recentIPs.size();ipIndex++){
            match=false;
            for(int modelIndex=0;modelIndex<this.submissionInterface.getRecentIPsModel().getSize();modelIndex++){
                if(this.recentIPs.get(ipIndex)==this.submissionInterface.getRecentIPsModel().get(modelIndex)){
                    match=true;
                }
            }
            if(!match){
                this.submissionInterface.getRecentIPsModel().add(ipIndex,this.recentIPs.get(ipIndex));
            }
        }
        // updateUI and repaint make the list show the entries just inserted.
        this.submissionInterface.getRecentIPsList().updateUI();
        this.submissionInterface.getRecentIPsList().repaint();
    }
    /**
     * Same steps as the Class overload, but it reads the runtime class of object and does not move
     * focus.
     */
    public void addPotentialParameters(Object object){
        parameters.clear();
        
			Field[] fields=object.getClass().getDeclaredFields();
			int newMaxRecording=0;
			for(int q=0;q<fields.length;q++){
				if(isSuitableField(fields[q])){
					parameters.add(fields[q].getName());
					newMaxRecording++;
				}
			}
                        this.potentialParameterSize+=parameters.size();
			ParameterSpaceDataMaxSize+=newMaxRecording;
			
			
			
			potentialFields=parameters.toArray();
			producePotentialFields();
            updateDataTables();
    }
    /**
     * Takes every name without filtering. An empty list clears the candidates and leaves both
     * counters unchanged.
     */
    public void addPotentialParameters(ArrayList<String> names){
        parameters.clear();
        
			int newMaxRecording=0;
			for(int q=0;q<names.size();q++){
				parameters.add(names.get(q));
				newMaxRecording++;
			}
                        this.potentialParameterSize+=parameters.size();
			ParameterSpaceDataMaxSize+=newMaxRecording;
			
			
			
			potentialFields=parameters.toArray();
			producePotentialFields();
            updateDataTables();
    }
	public void generateParameters(String className){
	}
	/**
	 * With no null entries, the candidates are inserted at positions 0 to n-1, ahead of earlier
	 * entries: a model [a] plus [b, c] gives [b, c, a]. It then copies the table's current cells
	 * back into parameterSpaceData and reloads a cached presets file if one is named.
	 */
	public void producePotentialFields(){
		//potential parameter list
		
			for(int m=0;m<potentialFields.length;m++){
				if(potentialFields[m]!=null){
					submissionInterface.getParameterSpacePotentialModel().add(m,potentialFields[m]);
				}
			}
			
			//table
			generateDataTables();
			  for(int i=0;i<parameterSpaceData.length;i++){
			try{
				 // Stops one short of the last column, so the Value cell is not copied from the
				 // table.
				 for(int j=0;j<potentialSpaceTableColumnNames.length-1;j++){
					 if(submissionInterface.getParameterSpaceTable().getValueAt(i, j)!=null){
						 parameterSpaceData[i][j]=submissionInterface.getParameterSpaceTable().getValueAt(i, j);
					 }
					
				 }
			}
			catch(NullPointerException ex){
				System.err.println("Null pointer when copying table over - line"+i);
                ex.printStackTrace();
			}
			}
                        
                        // The name is set by writeParameterSpacePresetsFile or by the
                        // configurations cache. Reading the file replaces tableData entirely.
                        if(this.getParameterSpacePresetsFileName()!=null && !this.getParameterSpacePresetsFileName().isEmpty()){//if there is a presets file name, 
                            this.parameterSpacePresetsName=this.getParameterSpacePresetsFileName();//load this parameter_space_presets file
                            this.parameterSpacePresets=new File(this.parameterSpacePresetsName);
                            readParameterSpacePresetsFile();
                        }
			submissionInterface.getParameterSpacePotentialList().updateUI();
	
	}
	/**
	 * Puts fixed combo editors on the Data Type and Parameter Type columns, then registers this
	 * handler on the table's current model. A new model starts with no listeners, so this must run
	 * after every setModel or edits stop reaching tableData.
	 */
	public void generateDataTables(){
		JComboBox comboBox=new JComboBox();
		for(int b=0;b<parameterDataTypes.length;b++){
			comboBox.addItem(parameterDataTypes[b]);
		}
		submissionInterface.getParameterSpaceTable().getColumnModel().getColumn(PARAMETER_DATA_TYPE).setCellEditor(new DefaultCellEditor(comboBox));
		JComboBox comboBox1=new JComboBox();
		for(int b=0;b<parameterTypes.length;b++){
			comboBox1.addItem(parameterTypes[b]);
		}
		submissionInterface.getParameterSpaceTable().getColumnModel().getColumn(PARAMETER_PARAMTYPE).setCellEditor(new DefaultCellEditor(comboBox1));
		
		submissionInterface.getParameterSpaceTable().updateUI();
                submissionInterface.getParameterSpaceTable().getModel().addTableModelListener(this);
		
    }
	/**
	 * Appends a row named after the candidate at index. Every other cell is null, except Client
	 * Batch, which is false. The table and recording structure are then rebuilt, and the
	 * parameter-space file is rewritten at once. An empty candidate list does nothing; otherwise
	 * index must be a valid list position.
	 */
	public void moveListItemToTable(int index){
                if(!this.submissionInterface.getParameterSpacePotentialModel().isEmpty()){//if the list is not empty
                    tableData.add(new Object[]{submissionInterface.getParameterSpacePotentialModel().get(index).toString(),null,null,false,null,null,null,null});//add in new data into the tables data
                    parameterSpaceUsedDataSize++;//increase the used data size 
                    updateDataTables();//recreate jtable
                    updateRecordingStructure();//recreate recording structure data
                    try {
                        produceParameterSpaceFile();
                    } catch (IOException ex) {
                        Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

        }
	
    public void updateDataTables(){
        updateDataTables(false);
    }
    /**
     * When keepOldData is false, parameterSpaceData is rebuilt from tableData. Null or empty-text
     * cells become false in the Boolean column (Client Batch) and null elsewhere. Other values are
     * copied as they are. Example: a Client Batch cell of "" becomes false, and a Step cell of ""
     * becomes null. With keepOldData true, the current array is reused unchanged.
     */
    public void updateDataTables(boolean keepOldData){
			Class[] types = new Class [] {
            		String.class, String.class, String.class, Boolean.class, Double.class, 
                    Double.class, Double.class,String.class
            };
			if(!keepOldData){
			parameterSpaceData=new Object[tableData.size()][potentialSpaceTableColumnNames.length];
			for(int a=0;a<parameterSpaceData.length;a++){

				for(int b=0;b<potentialSpaceTableColumnNames.length;b++){
					// Each tableData row must hold at least 8 cells, or this index fails.
					if(tableData.get(a)[b]==null){
						if(types[b] == Boolean.class){
					            parameterSpaceData[a][b]=false;
					        }else{
					            parameterSpaceData[a][b]=null;
					        }
					}else{
						
						if(!tableData.get(a)[b].toString().isEmpty()){
							parameterSpaceData[a][b]=tableData.get(a)[b];
						}else{
							if(types[b] == Boolean.class){
						            parameterSpaceData[a][b]=false;
						        }else{
						            parameterSpaceData[a][b]=null;
						        }
						}
						
					}

				}
			}
			}

		// DefaultTableModel copies the array into its own vectors. Later table edits therefore do
		// not touch parameterSpaceData and reach tableData only through tableChanged.
		submissionInterface.getParameterSpaceTable().setModel(new javax.swing.table.DefaultTableModel(
            		parameterSpaceData,potentialSpaceTableColumnNames

            ){
				

				
				// Must match the local types array index for index. The Double columns get
				// JTable's numeric editor, and the Boolean column gets a checkbox.
				@SuppressWarnings("rawtypes")
				Class[] types = new Class [] {
					String.class, String.class, String.class, Boolean.class, Double.class, 
	                    Double.class, Double.class,String.class
	            };

				@Override
				public Class getColumnClass(int columnIndex) {
					return types[columnIndex];
				}

				@Override
				public boolean isCellEditable(int rowIndex, int columnIndex) {

					return true;
				}

			});
			// Reattaches the combo editors and this listener to the model just installed.
			generateDataTables();
	}
	
	/**
	 * Rebuilds parameterSpaceData from tableData, then writes the three files in order. Only the
	 * parameter-space write declares IOException; when it fails, the two hook files are not
	 * produced.
	 */
	public void produceSubmissionFiles(){//sub class implements the produceExecutionDetails actions
            updateDataTables();//update the parameterSpaceData from the table
            try {
                produceParameterSpaceFile();
                produceResultsDefinitionFile();
                produceExecutionDetailsFile();
                
                
            } catch (IOException ex) {
                Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
    }
    
    /**
     * Regenerates the contents, then overwrites parameterSpaceFileName in the working directory,
     * adding a newline after each entry.
     */
    public void produceParameterSpaceFile() throws IOException {
            this.generateParameterSpaceFileContents();
            BufferedWriter writer=new BufferedWriter(new FileWriter(this.parameterSpaceFileName));
            for (String line : this.parameterSpaceFileContents) {
                writer.write(line+"\n");
            }
            writer.close();
    }
    /**
     * Writes the existing contents to filepath without regenerating them. Until
     * generateParameterSpaceFileContents has run, the list is null.
     */
    public void produceParameterSpaceFile(String filepath) throws IOException {
            BufferedWriter writer=new BufferedWriter(new FileWriter(filepath));
            for (String line : this.parameterSpaceFileContents) {
                writer.write(line+"\n");
            }
            writer.close();
    }
    /**
     * Counts the rows with a non-empty name and emits that many rows from the top, so named rows
     * are expected to come first. A non-IV row whose type is not NOMINAL gives one self-closing
     * line. Example: DV REAL "out" gives <parameterDefinition name="out" parameterType="DV"
     * parameterDataType="REAL" />. An IV REAL row "speed" with 1.0, 5.0 and 0.5 gives an open tag
     * followed by <parameterRange min="1.0" max="5.0" step="0.5" /> and the closing tag.
     */
    public void generateParameterSpaceFileContents(){
        boolean hasIntDV = false;
        boolean hasIntIV = false;
            int used_size=0;
            for(int i=0;i<this.parameterSpaceData.length;i++){
                if(parameterSpaceData[i][PARAMETER_NAME]!=null && !parameterSpaceData[i][PARAMETER_NAME].toString().equals("")){
                    used_size++;
                }
            }
            String parameterSpaceLine="";
            this.parameterSpaceFileContents=new ArrayList<String>();
            this.parameterSpaceFileContents.add("<parameterSpace>");
            for(int i=0;i<used_size;i++){
                for(int j=0;j<parameterSpaceData[i].length;j++){
                	// Blanking the nulls lets every toString below run; it also changes
                	// parameterSpaceData itself.
                	if(parameterSpaceData[i][j]==null){
                		parameterSpaceData[i][j]="";
                	}
                }
                if(!(parameterSpaceData[i][PARAMETER_PARAMTYPE].toString().equals("IV")) && !(parameterSpaceData[i][PARAMETER_DATA_TYPE].toString().equals("NOMINAL"))){
                 parameterSpaceLine="";
                    parameterSpaceLine+="\t<parameterDefinition name=\"";
                  parameterSpaceLine+=parameterSpaceData[i][PARAMETER_NAME].toString();
                 parameterSpaceLine+="\" parameterType=\"";
                 parameterSpaceLine+=parameterSpaceData[i][PARAMETER_PARAMTYPE].toString();
                 parameterSpaceLine+="\" parameterDataType=\"";
                 parameterSpaceLine+=parameterSpaceData[i][PARAMETER_DATA_TYPE].toString();
                 parameterSpaceLine+="\" />";
                 this.parameterSpaceFileContents.add(parameterSpaceLine);
                }else{
                    parameterSpaceLine="";
                    parameterSpaceLine+="\t<parameterDefinition name=\"";
                  parameterSpaceLine+=parameterSpaceData[i][PARAMETER_NAME].toString();
                 parameterSpaceLine+="\" parameterType=\"";
                 parameterSpaceLine+=parameterSpaceData[i][PARAMETER_PARAMTYPE].toString();
                 parameterSpaceLine+="\" parameterDataType=\"";
                 parameterSpaceLine+=parameterSpaceData[i][PARAMETER_DATA_TYPE].toString();
                 parameterSpaceLine+="\"";
                 // Parsing is case-insensitive, so "TRUE" also adds the attribute; any other text
                 // omits it.
                 if(!parameterSpaceData[i][PARAMETER_CLIENT_BATCH].toString().equals("") && Boolean.parseBoolean(parameterSpaceData[i][PARAMETER_CLIENT_BATCH].toString())){
                	 parameterSpaceLine+=" clientBatch=\"true\"";
                 }
                 parameterSpaceLine+=" >";
                 this.parameterSpaceFileContents.add(parameterSpaceLine);
                 // NOMINAL rows carry their Value text inside a value element instead of a range.
                 if(parameterSpaceData[i][PARAMETER_DATA_TYPE].toString().equals("NOMINAL")){
                     hasIntIV=true;
                	 parameterSpaceLine="\t\t<value>\n";
                     parameterSpaceLine+=parameterSpaceData[i][PARAMETER_VALUE].toString();
                     parameterSpaceLine+="\n\t\t</value>";
                     parameterSpaceLine+="\n\t</parameterDefinition>";
                	 this.parameterSpaceFileContents.add(parameterSpaceLine);
                 }else{
                	 parameterSpaceLine="";
                	    if(parameterSpaceData[i][PARAMETER_RANGE_MIN]!=null){
                	    	   parameterSpaceLine+="\t\t<parameterRange min=\"";
                    	    parameterSpaceLine+=parameterSpaceData[i][PARAMETER_RANGE_MIN].toString();
                	    }
                	    if(parameterSpaceData[i][PARAMETER_RANGE_MAX]!=null){
                	     parameterSpaceLine+="\" max=\"";
                	     parameterSpaceLine+=parameterSpaceData[i][PARAMETER_RANGE_MAX].toString();
                	    }
                	    if(parameterSpaceData[i][PARAMETER_STEP]!=null){
                	     parameterSpaceLine+="\" step=\"";
                	     parameterSpaceLine+=parameterSpaceData[i][PARAMETER_STEP].toString();
                	    }
                	 parameterSpaceLine+="\" />";
                	parameterSpaceLine+="\n\t</parameterDefinition>";
                	 this.parameterSpaceFileContents.add(parameterSpaceLine);
                 }
                }
                       
            }
            this.parameterSpaceFileContents.add("</parameterSpace>");
            
    }

    public Object[][] getParameterSpaceData() {
        return parameterSpaceData;
    }

    /**
     * Stores the array reference. The next updateDataTables(false) replaces it with a rebuild from
     * tableData.
     */
    public void setParameterSpaceData(Object[][] parameterSpaceData) {
        this.parameterSpaceData = parameterSpaceData;
    }

    /**
     * Hook for the execution details. produceSubmissionFiles calls it last, and submit uploads
     * execution_details.xml from local_directory.
     */
    public abstract void produceExecutionDetailsFile();
    
    /**
     * For the parameter chooser, any command other than "CancelSelection" proceeds; a null command
     * also passes the ternary test. Open reads the chosen file only if its marker line matches.
     * Save writes to parameterSpacePresetsName rather than to the file picked in the dialog. For
     * the class chooser, Open adds the fields of the chosen class as candidates.
     */
    @Override
    public void actionPerformed(ActionEvent e){
        if ((e.getActionCommand() == null ? "CancelSelection" != null : !e.getActionCommand().equals("CancelSelection"))) {//as long as the action command isn't cancel

            if(e.getSource()==parameterFileChooser){//if this item is the parameters file chooser / submission file chooser

                if(parameterFileChooser.getDialogType()==JFileChooser.OPEN_DIALOG){//if the dialog used was 'Open'
                    if(loadParameterSpacePresetsFile()){//attempt to load the given file as the parameter data file
                        readParameterSpacePresetsFile();//if loading the file is successful read the loaded file
                    }
                }

                if(parameterFileChooser.getDialogType()==JFileChooser.SAVE_DIALOG){//if the dialog used was 'Save'
                     if(saveParameterSpacePresetsFile()){//check that a presets file name has been given
                        writeParameterSpacePresetsFile();//if so, write the presets file
                    }
                 }

            }
        }
            
            
            if(e.getSource()==classFileChooser){
                if(classFileChooser.getDialogType()==JFileChooser.OPEN_DIALOG){//load the parameters of the selected class file
                Loader ld=new Loader();

            this.addPotentialParameters(ld.getClass(this.classFileChooser.getSelectedFile()));
            System.out.println(this.classFileChooser.getSelectedFile().getAbsoluteFile().toString());
                }

            }
         
    }
    /**
     * Runs the same steps as the chooser's Save branch, without a dialog.
     */
    public void saveFile(){
        if(saveParameterSpacePresetsFile()){//check that a presets file name has been given
                         
                        writeParameterSpacePresetsFile();//if so, write the presets file
                    }
    }
    public File getParameterSpacePresets() {
        return parameterSpacePresets;
    }

    public void setParameterSpacePresets(File parameterSpacePresets) {
        this.parameterSpacePresets = parameterSpacePresets;
    }
    /**
     * Points parameterSpacePresets at the chosen file. Returns true only when its first line
     * contains the marker that writeParameterSpacePresetsFile writes. The scanner is left open
     * after that line; the reader opens a new one.
     */
    public boolean loadParameterSpacePresetsFile(){
            parameterSpacePresets=this.parameterFileChooser.getSelectedFile();//set the parameters file equal to the selected file inside the file chooser

            try {
                inputStream=new Scanner(parameterSpacePresets);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
            if(inputStream.hasNextLine()){
                String firstLine=inputStream.nextLine();
                if(firstLine.contains("Parameter Space Preset Values")){
                    return true;
                }
            }
            return false;

    }
    
    /**
     * Only checks that a name is set and points parameterSpacePresets at it; nothing is written
     * here.
     */
    public boolean saveParameterSpacePresetsFile(){

        if(!parameterSpacePresetsName.isEmpty()){//if the filename has been set
                parameterSpacePresets=new File(parameterSpacePresetsName);
                return true;
            }else{
                System.out.println("Error: no name given for parameter_space presets file - please provide a name.");
                return false;
            }

    }
    /**
     * Writes the marker, the name, the row count and then one line per row. Each cell is followed
     * by a comma, and a null cell adds only the comma. Example: three saved rows give a file of
     * six lines, with "3" as the third.
     */
    public void writeParameterSpacePresetsFile(){

        if(parameterSpaceData!=null){
            // Rebuilds parameterSpaceData from tableData first, as produceSubmissionFiles does, so
            // the edits made in the table since the last rebuild are saved too.
            updateDataTables();
            // Caching the name lets producePotentialFields reload this file later and lets
            // saveConfigurations store it.
            this.setParameterSpacePresetsFileName(this.parameterSpacePresetsName);
            ArrayList<String> dataLines=new ArrayList<String>();
            dataLines.add("Parameter Space Preset Values");//the first line identifies the file
            dataLines.add(parameterSpacePresetsName);//the second line is the parameter_space file's name
            String presetLine="";
            for(int i=0;i<parameterSpaceData.length;i++){
                presetLine="";
                if(parameterSpaceData[i][PARAMETER_NAME]==null){

                    // Rows after the first unnamed row are not saved.
                    break; 
                }else{

                    for(int j=0;j<parameterSpaceData[i].length;j++){
                        if(parameterSpaceData[i][j]!=null){

                            // Newlines are removed so each row stays on one line; only the Value
                            // cell, the last, may contain commas, since rows are read back by
                            // splitting on the first seven.
                            presetLine+=parameterSpaceData[i][j].toString().replace("\n", "")+",";
                        }else{

                            presetLine+=",";
                        }
                    }

                    dataLines.add(presetLine);
                }               
            }
            // The third line is the number of rows saved; readParameterSpacePresetsFile allocates
            // that many rows.
            dataLines.add(2,(dataLines.size()-2)+"");
            try {
            	
                BufferedWriter writer=new BufferedWriter(new FileWriter(parameterSpacePresetsName));
                for (String line : dataLines) {
                    writer.write(line+"\n");
                }
                writer.close();
            } catch (IOException ex) {
                Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }else{
            System.out.println("Error: no new data to save");
        }
    }
    /**
     * Replaces tableData with exactly as many empty rows as the count line gives, then fills them
     * in order from the remaining lines. A file with more data lines than its count makes get(l)
     * throw IndexOutOfBoundsException. A line with fewer than 8 fields leaves the rest of its row
     * null.
     */
    public void readParameterSpacePresetsFile(){
        try {
            inputStream=new Scanner(parameterSpacePresets);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        int cells=0;
        // The marker line is skipped without being checked again.
        inputStream.nextLine();
        this.parameterSpacePresetsName=inputStream.nextLine();
        this.ParameterSpaceDataMaxSize=0;
        // Throws NumberFormatException if the third line is not an integer.
        this.ParameterSpaceDataMaxSize=Integer.parseInt(inputStream.nextLine());
        // The file holds the number of rows saved; the used size is set one below it, as a screen
        // counts it from its two starting rows.
        this.parameterSpaceUsedDataSize=this.ParameterSpaceDataMaxSize-1;

        tableData.clear();

        for(int i=0;i<ParameterSpaceDataMaxSize;i++){
            tableData.add(new Object[potentialSpaceTableColumnNames.length]);
        }


        String[] line;
        int l=0;
        while(inputStream.hasNextLine()){
            // Every cell was written with a comma after it: that last comma is dropped and only the
            // first seven split the row, so the Value cell keeps its own commas (the recording
            // structure lists its fields with them). A row saved as x,IV,REAL,false,1.0,5.0,1.0,,
            // gives 8 fields, the Value an empty string; empty fields become empty strings, which
            // updateDataTables turns into null or false.
            String row=inputStream.nextLine();
            line=row.substring(0,row.length()-1).split(",",potentialSpaceTableColumnNames.length);
            for(int i=0;i<line.length;i++){
                if(line[i]!=null){
                    // Echoes every cell read to standard output.
                    System.out.println((l)+": "+i+": "+line[i]+" ");
                    tableData.get(l)[i]=line[i];
                    // The table shows Client Batch as a Boolean and the range cells as Doubles, so
                    // their text is read back as those types.
                    if(i==PARAMETER_CLIENT_BATCH){
                        tableData.get(l)[i]=Boolean.valueOf(line[i]);
                    }else if(i>=PARAMETER_RANGE_MIN && i<=PARAMETER_STEP && !line[i].isEmpty()){
                        // Non-numeric text here throws NumberFormatException.
                        tableData.get(l)[i]=Double.valueOf(line[i]);
                    }
                }else{
                    tableData.get(l)[i]=null;
                }

            }
            l++;
        }
        // Rebuilds parameterSpaceData and the table model from the rows just read.
        this.updateDataTables();
    }
    
    /**
     * Writes a header and then two key=value lines to "configurations" in the working directory.
     * loadConfigurations reads them by position, so their order must stay. A null presets name is
     * written as the text "null".
     */
    public void saveConfigurations(){
        try {
            BufferedWriter writer=new BufferedWriter(new FileWriter("configurations"));
            writer.write("//Configuations Cache\n");
            writer.write("submission_ip="+this.submissionIP+"\n");
            writer.write("parameter_space_presets_file="+this.parameterSpacePresetsFileName+"\n");
            writer.close();
        } catch (IOException ex) {
            Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Reads the header, address and presets name strictly in order and strips each key prefix. A
     * shorter file makes nextLine throw NoSuchElementException. An absent file leaves both fields
     * unchanged.
     */
    private void loadConfigurations(){
        boolean file_exists=false;
        int read_mode=0;
        try {
            configurations=new File("configurations");
            inputStream=new Scanner(configurations);
            file_exists=true;
        } catch (FileNotFoundException ex) {
            file_exists=false;
        }
        
        if(file_exists){
            
            String cacheData="";
            this.inputStream.nextLine();//skip this header line
            cacheData=this.inputStream.nextLine();
            this.submissionIP=cacheData.replace("submission_ip=", "");
            cacheData=this.inputStream.nextLine();
            this.parameterSpacePresetsFileName=cacheData.replace("parameter_space_presets_file=", "");
            System.out.println("configurations loaded.");
        }
    }

    public String getParameterSpacePresetsName() {
        return parameterSpacePresetsName;
    }

    public void setParameterSpacePresetsName(String parameterSpacePresetsName) {
        this.parameterSpacePresetsName = parameterSpacePresetsName;
    }

    public String getParameterSpaceFileName() {
        return parameterSpaceFileName;
    }

    public void setParameterSpaceFileName(String parameterSpaceFileName) {
        this.parameterSpaceFileName = parameterSpaceFileName;
    }

    public String getSubmissionIP() {
        return submissionIP;
    }

    public void setSubmissionIP(String submissionIP) {
        this.submissionIP = submissionIP;
    }

    public String getParameterSpacePresetsFileName() {
        return parameterSpacePresetsFileName;
    }

    public void setParameterSpacePresetsFileName(String parameterSpacePresetsFileName) {
        this.parameterSpacePresetsFileName = parameterSpacePresetsFileName;
    }
       

            /**
             * Tests substrings of Field.toString(), which lists the modifiers, the type and the
             * qualified name, such as "public double model.Sim.speed", which passes. The field
             * must be public or protected, not final, contain none of the excluded words, and
             * contain one of the primitive type names. The whole text is searched, so "public int
             * model.Sim.listenerCount" is rejected for "list", and "private int ..." fails the
             * modifier test.
             */
            public  static boolean isSuitableField(Field field){
            	if((field.toString().contains("public") || field.toString().contains("protected")) && !field.toString().contains("final") && !field.toString().contains("array") && !field.toString().contains("string") && !field.toString().contains("Array") && !field.toString().contains("array") && !field.toString().contains("list") && !field.toString().contains("Random")){
            		if(field.toString().contains("double") || field.toString().contains("int") || field.toString().contains("long") || field.toString().contains("boolean") || field.toString().contains("short")){
            			return true;
            		}
            	}
            	return false;
            }

    public SubmissionInterface getSubmissionInterface() {
        return submissionInterface;
    }

    public void setSubmissionInterface(SubmissionInterface submissionInterface) {
        this.submissionInterface = submissionInterface;
    }
	/**
	 * Copies the edited cell from the table into the tableData row and column with the same
	 * indices, so the next rebuild keeps the edit. This depends on tableData and the table having
	 * matching rows.
	 */
	@Override
	public void tableChanged(TableModelEvent event) {
		tableData.get(event.getFirstRow())[event.getColumn()]= submissionInterface.getParameterSpaceTable().getValueAt(event.getFirstRow(), event.getColumn());
	}


	/**
	 * Returns the live list, so changes made through it show after the next updateDataTables.
	 */
	public ArrayList<Object[]> getTableData() {
		return tableData;
	}


	public void setTableData(ArrayList<Object[]> tableData) {
		this.tableData = tableData;
	}

	/**
	 * Empty hook that moveListItemToTable calls after each table rebuild; subclasses may override
	 * it.
	 */
	protected void updateRecordingStructure() {
	}


	public Object[][] getParametersData() {
		return ParametersData;
	}


	public void setParametersData(Object[][] parametersData) {
		ParametersData = parametersData;
	}


	/**
	 * Returns the live list that saveRecentIPs writes out.
	 */
	public ArrayList<String> getRecentIPs() {
		return recentIPs;
	}


	public void setRecentIPs(ArrayList<String> recentIPs) {
		this.recentIPs = recentIPs;
	}
	/**
	 * Hook for the results definition. produceSubmissionFiles calls it second, and submit uploads
	 * results_definition.xml from local_directory.
	 */
	public abstract void produceResultsDefinitionFile();
}

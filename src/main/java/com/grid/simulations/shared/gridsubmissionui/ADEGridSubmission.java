package com.grid.simulations.shared.gridsubmissionui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import java.util.Base64;

/**
 * ADEGridSubmission.java 
 * A complete specification of the API
 * for submitting a command to the experiment engine.  Other than communications protocoles, there
 * are no dependencies of the file.  Simply getting this class file will provide all
 * thnecessary code needed for successfully submitting experimental runs to the grid.
 */
public class ADEGridSubmission
{

//**************************************************************************************************
// VARIABLES
//**************************************************************************************************	
	protected static final String MANAGER_URL = "http://grid-manager.example/adegridmanager_rpc/";
	/** 
	 * The URL where simulations are run.  See the initial call to isEngineOnline()
	 */
	public String managerBaseURL = MANAGER_URL; 
	/**
	 * Not needed for submission of jobs but useful when interfacing with the manager
	 * Adds command line debugging to calls to this object.  
	 */
	protected boolean verbose = false; 
	
	/**
	 * If a call results in an XML formated response the raw data is 
	 * stored here upon receipt of the response.
	 */
	protected String lastMessageRecieved = "";
	/**
	 * @return the formated raw string of the XML response if a call is made
	 */
	public String getLastMessageRecieved()
	{ return lastMessageRecieved; }
	
	/**
	 * if an error has happened, here is a string containing the error
	 */
	protected String errorMessage = "";
	/**
	 * @return the error message if an error happened
	 */
	public String getErrorMessage()
	{ return errorMessage; }
	

	
//**************************************************************************************************
// API XML-RPC Methods
//**************************************************************************************************
	/**
	 * isEngineOnline() tests if the engine is responding
	 * @return success or failure
	 */
	public boolean isEngineOnline()
	{
		// The call sends one nil parameter. sendCommand runs with replyNeeded false, so it returns
		// true for any reply without an error tag. The online state comes only from finding a true
		// boolean in the reply.
		boolean verbose = this.verbose;     		
		String xmlCommand = "" + xmlrpcMethodCall("isEngineOnline",new String[]{objectToXMLRPCParameter(null)}) ;
		
		if (sendCommand(xmlCommand,false) ) 
		{ 
			if(verbose) System.out.println("isEngineOnline() SUCCESS");
			// The search ignores case, so "<BOOLEAN>1</BOOLEAN>" also counts as online.
			if( lastMessageRecieved.replace('\n', ' ').toLowerCase().contains("<boolean>1</boolean>"))
			{ 
				if(verbose) System.out.println("isEngineOnline() Online");
				return true; 
			}
			if(verbose) System.out.println("isEngineOnline() Offline");
			return false; 
		}
		if(verbose) System.out.println("isEngineOnline() FAILED");
		return false; 
	}

	/**
	 * 
	 * isAnalyzerOnline() tests if the analyzer is responding
	 * @return success or failure
	 */
	public boolean isAnalyzerOnline()
	{
		// Same rules as isEngineOnline, asked of the analyzer.
		boolean verbose = this.verbose; 
		
		String xmlCommand = "" + xmlrpcMethodCall("isAnalyzerOnline",new String[]{objectToXMLRPCParameter(null)});
		
		if (sendCommand(xmlCommand,false) ) 
		{ 
			if(verbose) System.out.println("isAnalyzerOnline() SUCCESS");
			if( lastMessageRecieved.replace('\n', ' ').toLowerCase().contains("<boolean>1</boolean>"))
			{ 
				if(verbose) System.out.println("isAnalyzerOnline() Online");
				return true; 
			}
			if(verbose) System.out.println("isAnalyzerOnline() Offline");
			return false; 
		}
		if(verbose) System.out.println("isAnalyzerOnline() FAILED");
		return false; 
	}


	/**
	 * <b>createNewExperiment()</b> Asks the engine to create a new experiment 
	 * 
	 * @param experimentName The name of the experiment being created or edited
	 */
	public boolean createNewExperiment(String experimentName)
	{
		// Success means the reply carried no <ERROR> or <fault> element; the reply body is not
		// otherwise checked. On failure getErrorMessage() holds the reason.
		boolean verbose = (this.verbose&&true);
		String xmlCommand = "" + xmlrpcMethodCall("createNewExperiment",
							new String[]{objectToXMLRPCParameter(experimentName)});

		if (sendCommand(xmlCommand,false) ) 
		{
			if(verbose) System.out.println("createNewExperiment(" + experimentName + ") SUCCESS");
			return true; 
		}
		
		if(verbose) System.out.println("createNewExperiment(" + experimentName + ") FAILED");
		return false; 
	}

	/**
	 * <b>uploadExecutionDetails()</b> creates the XMLRPC call to submit an execution_details.xml file 
	 * 
     * @param experimentName the name of the experiment name to use
	 * @param executionDetailsFile The file defining the execution
	 * @throws IOException fails
     */
	public boolean uploadExecutionDetails(String experimentName, File executionDetailsFile)
						throws IOException
    {
		// The whole file is read into memory and sent base64-encoded in the request body, so it
		// grows by a third: a 3,000,000-byte file becomes 4,000,000 characters. A missing or
		// unreadable file throws IOException before anything is sent.
		boolean  verbose  = (this.verbose&&true);
		String sendCommand = "" + xmlrpcMethodCall("uploadExecutionDetails", 
							new String[]{objectToXMLRPCParameter(experimentName), 
										 objectToXMLRPCParameter(getBytesFromFile(executionDetailsFile))});
		
		if (sendCommand(sendCommand,false) )
      {
			if(verbose) System.out.println("uploadExecutionDetails(" + experimentName + ", " + executionDetailsFile.getName() + ") SUCCESS");
			return true;
      }
		if(verbose) System.out.println("uploadExecutionDetails(" + experimentName + ", " + executionDetailsFile.getName() + ") FAILED");
		return false;
    }


	/**
	 * <b>uploadParameterSpace()</b> creates the XMLRPC call to submit an parameter_space.xml file 
	 * 
     * @param experimentName the name of the experiment name to use
	 * @param parameterSpaceFile The parameter_space.xml file for the experiment
     * @return success (true) or failure (false)
	 * @throws IOException 
     */
	public boolean uploadParameterSpace(String experimentName, File parameterSpaceFile)
						throws IOException
	{
		// Same encoding and failure rules as uploadExecutionDetails.
		boolean  verbose  = (this.verbose&&true);
		String sendCommand = "" + xmlrpcMethodCall("uploadParameterSpace", 
							new String[]{objectToXMLRPCParameter(experimentName), 
										 objectToXMLRPCParameter(getBytesFromFile(parameterSpaceFile))});
		
		if (sendCommand(sendCommand,false) )
      {
			if(verbose) System.out.println("uploadParameterSpace(" + experimentName + ", " + parameterSpaceFile.getName() + ") SUCCESS");
			return true;
      }
		if(verbose) System.out.println("uploadParameterSpace(" + experimentName + ", " + parameterSpaceFile.getName() + ") FAILED");
		return false;
    }

	/**
	 * <b>uploadResultsDefinition()</b> creates the XMLRPC call to submit an results_definition.xml file 
	 * 
     * @param experimentName the name of the experiment name to use
	 * @param resultsDefinitionXMLFile The results_definition.xml file for the experiment
     * @return success (true) or failure (false)
	 * @throws IOException 
     */
	public boolean uploadResultsDefinition(String experimentName, File resultsDefinitionXMLFile)
						throws IOException
    {
		// Same encoding and failure rules as uploadExecutionDetails.
		boolean verbose  = (this.verbose&&true);
		String sendCommand = "" + xmlrpcMethodCall("uploadResultsDefinition", 
							new String[]{objectToXMLRPCParameter(experimentName), 
										 objectToXMLRPCParameter(getBytesFromFile(resultsDefinitionXMLFile))});
		
		if (sendCommand(sendCommand,false) )
      {
			if(verbose) System.out.println("uploadResultsDefinition(" + experimentName + ", " + resultsDefinitionXMLFile.getName() + ") SUCCESS");
			return true;
      }
		if(verbose) System.out.println("uploadResultsDefinition(" + experimentName + ", " + resultsDefinitionXMLFile.getName() + ") FAILED");
		return false;
    }

	/**
	 * <b>uploadResourceFile()</b> creates the XMLRPC call to upload a resource file needed by the experiment.
     * @param experimentName the name of the experiment name to use
	 * @param resourceFileData A resource file for the experiment
	 * @return success (true) or failure (false)
	 * @throws IOException 
     */
	public boolean uploadResourceFile(String experimentName, File resourceFileData)
						throws IOException
    {
		boolean verbose  = (this.verbose&&true);
		
		// Only the file's name, not its path, is sent, so resources with the same name from
		// different directories are sent under one name.
		String sendCommand =   "" + xmlrpcMethodCall("uploadResourceFile",
										new String[]{objectToXMLRPCParameter(experimentName), 
													 objectToXMLRPCParameter(resourceFileData.getName()),
													 objectToXMLRPCParameter(getBytesFromFile(resourceFileData))});
		
		if (sendCommand(sendCommand,false) )
      {
			if(verbose) System.out.println("uploadResourceFile(" + experimentName + ", " + resourceFileData.getName() + ") SUCCESS");
			return true;
      }
		if(verbose) System.out.println("uploadResourceFile(" + experimentName + ", " + resourceFileData.getName() + ") FAILED");
		return false;
    }
		
	/**
	 * <b>runExperiment()</b> creates the XMLRPC call to run an experiment.  <b>The experiment details must already be uploaded to the manager before calling"</b>
     * @param experimentName the name of the experiment name to use
     * @return success (true) or failure (false)
     */
	public boolean runExperiment(String experimentName)
    {
		boolean verbose  = (this.verbose&&true);
		
		// Unlike the other calls, this body is prefixed with "xmlrpc=", so the posted text is the
		// XML declaration followed by xmlrpc=<methodCall>.
		String sendCommand =   "xmlrpc=" + xmlrpcMethodCall("runExperiment", 
							new String[]{objectToXMLRPCParameter(experimentName)});

		if (sendCommand(sendCommand,false) )
      {
			if(verbose) System.out.println("runExperiment(" + experimentName + ") SUCCESS");
			return true;
      }
		if(verbose) System.out.println("runExperiment(" + experimentName + ") FAILED");
		return false;
    }



/**
 * getBytesFromFile Returns the contents of the file in a byte array.
*/
public static byte[] getBytesFromFile(File file) throws IOException
{
    // The array is sized from file.length(). The loop reads until the array is full or read()
    // returns -1 at end of file. A file that shrank leaves offset short and throws below. Bytes
    // added after the length was taken are not read.
    InputStream is = new FileInputStream(file);
    // Get the size of the file
    long length = file.length();
    // You cannot create an array using a long type.
    // It needs to be an int type.
    // Before converting to an int type, check
    // to ensure that file is not larger than Integer.MAX_VALUE.
    if (length > Integer.MAX_VALUE)
    { throw new IOException("File too Large"); }

    // Create the byte array to hold the data
    byte[] bytes = new byte[(int)length];
    // Read in the bytes
    int offset = 0;
    int numRead = 0;
    while (offset < bytes.length
           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)
    { offset += numRead; }

    // Ensure all the bytes have been read in
    if (offset < bytes.length)
    { throw new IOException("Could not completely read file "+file.getName()); }
    // Close the input stream and return bytes
    is.close();
    return bytes;
}


	/**
	 * Creates the XML remote procedure call for the supplied method and its parameters
	 * @param methodName
	 * @param paramsList
	 * @return xml syntax method call in a string
	 */
	protected String xmlrpcMethodCall(String methodName,String [] paramsList)
    {
         // Start the xmlrpc method call
            String xml = "<methodCall>";
                // Set the method name
                xml+="<methodName>"+methodName+"</methodName>";
                // Each entry of paramsList must already be a complete <param> element, as built by
                // objectToXMLRPCParameter. They are joined in order, so that order must match the
                // argument order of the remote method. An empty array gives an empty
                // <params></params> pair.
                xml+="<params>";
                for(int i=0;i<paramsList.length;i++) {
                    xml+=paramsList[i];
                }
                xml+="</params>";
            xml+="</methodCall>";
            return xml;
    } // end of xmlrpcMethodCall()


	/**
	 * Maps one Java value to an XML-RPC <param>. null gives <value><nil/></value>. A Boolean is
	 * written as 1 or 0, the form isEngineOnline looks for. Any unlisted type falls back to
	 * string, and every value is written with its toString().
	 */
	protected String objectToXMLRPCParameter(Object obj)
    {
         // First we need to determine what type of argument we have here
         // INTEGER, BOOLEAN, DOUBLE, STRING, DATE(iso8601), BASE64, ARRAY, STRUCT
         // Once we know this, we can create the string in the correct fashion
         String type;
         String xml = "";

         // Determine our parameter type:
         if(obj instanceof Integer) {
             type = "int";
         } else if(obj instanceof Boolean) {
             type = "boolean";
             if(((Boolean)obj).booleanValue()) {
                 obj = 1;
             } else {
                 obj = 0;
             }
         } else if(obj instanceof Double) {
             type = "double";
         } else if(obj instanceof String) {
             type = "string";
         } else if(obj instanceof Date) {
             type = "dateTime.iso8601";
         } else if(obj instanceof byte[]) {
             type = "base64";
             try {
                 // A fresh Base64Coder is made per call, since it keeps the encoded text in a
                 // single field between put and get.
                 obj = (new Base64Coder()).encode((byte[])obj);
             } catch(Exception e) {
                 e.printStackTrace();
             }
         } else if(obj instanceof Map) {
             type = "struct";
         } else if(obj instanceof List) {
             type = "array";
         } else {
             type = "string";
         }

         // start the xml
         xml+="<param>";
             xml+="<value>";
                 // now the actual param value, if it is nil we don't have to cary it
                 if(obj == null) {
                     xml+="<nil/>";
                 } else {
                     // put the open tag
                     xml+="<"+type+">";
                        xml+= obj;
                     // put the close tag
                     xml+="</"+type+">";
                 }

             // close out the value tag
             xml+="</value>";
         // close out the param tag, and pass it on
         xml+="</param>";

         return(xml);
    }

	//=============================================================================
	// Method for actually sending the commands to the web servers
	//-----------------------------------------------------------------------------
	protected boolean sendCommand(String command,boolean replyNeeded)
	{ return sendCommand(managerBaseURL, command,replyNeeded); }
	
	protected boolean sendCommand(String baseurl, String command,boolean replyNeeded)
	{
		boolean verbose = this.verbose;

		try
			{
				// Parse the URL to see if there is a username and password
				StringBuilder uid = new StringBuilder();
					uid.append("");
				StringBuilder url = new StringBuilder();
					url.append(baseurl);

				// find the first index of ://
				int i = url.indexOf("://")+3;
				// indexOf gives -1 when there is no "://", which makes i == 2; the test also
				// rejects "://" at position 0. Everything from i on is the host part and the path.
				if ( i > 3 )
				{
					// parse between the first character and the next @ symbol.
					int userNameEndIndex = url.substring(i).indexOf("@");
					if(userNameEndIndex > -1)
					{
						// Make sure there as a password
						int p = url.substring(i).indexOf(":");
						if(p < userNameEndIndex) // There is a :, so password is likely
						{
							uid = new StringBuilder();
							uid.append(url.substring(i, i+userNameEndIndex));
							String host = url.substring(i+userNameEndIndex+1).trim();
							// An empty host returns false without setting errorMessage, so
							// getErrorMessage() still reports the previous call.
							if (host.isEmpty())
							{ 
							 return false; 
							} 
							url = new StringBuilder().append(url.substring(0, i)+host);
						}
						else
						{
							errorMessage = "no password given";
							return false;
						}
					}
				}

				URL url1 = new URL(url.toString());
				URLConnection conn = url1.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				// The cast assumes an http or https URL. Any other scheme throws
				// ClassCastException, which the final catch turns into errorMessage.
				conn.setAllowUserInteraction(false);
				((HttpURLConnection)conn).setRequestMethod("POST");

				// add username and pass word
				if ( uid.length() > 0 )
				{
					//Encode uid
					Base64.Encoder encoder = Base64.getEncoder();
					// Basic authentication sends base64 of the "user:password" text exactly as it
					// appeared in the URL.
					String encodedUidPw = encoder.encodeToString ( uid.toString().getBytes() );
					conn.setRequestProperty ("Authorization", "Basic " + encodedUidPw);
				}	

				// The body is the XML declaration, CRLF, the trimmed command, then CRLF.
				String doc = "<?xml version=\"1.0\"?>\r\n";
				doc+=command.trim()+"\r\n";

				// Write the command
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(doc);
				wr.flush();
				// An HTTP error status surfaces when getInputStream is called below, as an
				// IOException handled by the catch blocks.
				wr.close();

				// Now get the response 
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				String line; 
				// Both fields are reset only once a response stream is open. Earlier failures
				// overwrite errorMessage (or, for a malformed URL, leave it) and keep the previous
				// lastMessageRecieved.
				lastMessageRecieved = "";
				errorMessage = "";
				// If no reply is expected, just return the success
				boolean success = !replyNeeded;
				// success starts true when no reply is needed, and any line holding "success" or a
				// true boolean sets it. The error checks below can still turn it false. readLine
				// drops line breaks, so the stored reply is all lines joined with no separator.
				while ((line = rd.readLine()) != null)
				{
					lastMessageRecieved += line;
					if(verbose) 
						System.out.println( "sendCommand(" + url + "," + command + "): " + line);
					if(line.indexOf("success")  > -1)
					{ success = true;}
					else if(line.indexOf("<boolean>1</boolean>")  > -1)
					{ success = true;}
				}
				// check error message 
				int start = lastMessageRecieved.indexOf("<ERROR>");
				// 7 is the length of both "<ERROR>" and "<fault>", so the substring is the text
				// between the tags. Example: "<ERROR>bad name</ERROR>" gives "bad name". Only the
				// first tag of each kind is read, and <ERROR> takes precedence.
				int end   = lastMessageRecieved.indexOf("</ERROR>");
				if ( start > -1 && end > -1 )
				{ errorMessage = lastMessageRecieved.substring(start+7, end); success = false;}
				else // Check again, some errors pass xmlrpc instead of ADE grid <ERROR>
				{
					start = lastMessageRecieved.indexOf("<fault>");
					end   = lastMessageRecieved.indexOf("</fault>");
					if ( start > -1 && end > -1 )
					{ errorMessage = lastMessageRecieved.substring(start+7, end); success = false;}
				}
				
				rd.close();
				return success;
			} 
			catch (MalformedURLException me)
			{
				// A malformed URL returns false without setting errorMessage.
				return false;
			} 
			catch (IOException ioe)
			{
				// HttpURLConnection reports 4xx statuses as an IOException whose message contains
				// the code, so 401 and 414 are matched by text.
				if (ioe.toString().contains("401"))
				{ errorMessage = "Unauthorized - Bad username or password";  }
				else if ( ioe.toString().contains("414"))
				{ errorMessage = "URI too long -- file too large to upload"; }
				else
				{ errorMessage = ioe.toString(); }
				return false;
			} 
			catch (Exception e)
			{
				errorMessage = e.toString();
				return false;
			} 
		}
		
//**************************************************************************************************
// Misc Classes
//**************************************************************************************************
	
	/**
	 * Base64 encoder/decoder built on the byte array encoding of AbstractPreferences.
	 */
	private class Base64Coder extends AbstractPreferences
    {
        /**
         * put and get are overridden to keep one value in store and ignore the key. The inherited
         * putByteArray and getByteArray therefore act as plain base64 encode and decode, with no
         * preference storage. The SPI stubs only satisfy the abstract class.
         */
        private String store;

        public Base64Coder() {
            // A null parent with the name "" is the form AbstractPreferences requires for a root
            // node.
            super(null, "");
        }

        /**
         * synchronized because encode and decode pass their value through the shared store field
         * between two calls.
         */
        public synchronized String encode(byte[] raw) {
                putByteArray(null, raw);
                return get(null,null);
        }

        public synchronized byte[] decode(String encoded)
        {
                put(null, encoded);
                // getByteArray returns the default, here null, when the stored text is not valid
                // base64.
                return getByteArray(null,null);
        }

        public String get(String key, String def) {
            return(store);
        }

        public void put(String key,String value) {
            store = value;
        }

        protected AbstractPreferences childSpi(String arg0) {
            return(null);
        }

        protected void putSpi(String key,String value) {
            // do nothing
        }

        protected String getSpi(String key) {
            return(null);
        }

        protected void removeSpi(String key) {
            // do nothing
        }

        protected String[] keysSpi() throws BackingStoreException {
            return(null);
        }

        protected String[] childrenNamesSpi() throws BackingStoreException {
            return(null);
        }

        protected void syncSpi() throws BackingStoreException {
            // do nothing
        }

        protected void removeNodeSpi() throws BackingStoreException {
            // do nothing
        }

        protected void flushSpi() throws BackingStoreException {
            // do nothing
        }
    }
	
//**************************************************************************************************
// Demo
//**************************************************************************************************

	/**
	 * Calling fullTest() performs all the tests of an entire run.  
	 * @return true if every step succeeded
	 * @throws java.lang.Exception  if something goes wrong
	 */
	public static boolean fullTest() throws Exception
	{
		// Steps run in a fixed order: the experiment is created, its definition files and
		// resources are uploaded, and only then is it run, as runExperiment requires. The first
		// failure returns false, while a missing input file throws IOException instead. Files are
		// looked up under "6node/" relative to the working directory.
		ADEGridSubmission sub = new ADEGridSubmission();
		if(! sub.isEngineOnline()) 
		{ 
			System.out.println("Engine Offline"); 
			return false; 
		}else { System.out.println("Engine Online"); }
		
		String exp_name = "6node";
		if( ! sub.createNewExperiment(exp_name))
		{
			System.out.println("New Experiment Creation Failed\n " + sub.getLastMessageRecieved());
			return false;
		}else { System.out.println("New Experiment Created: 6node"); }
		
		if( ! sub.uploadExecutionDetails(exp_name, new File(exp_name + "/execution_details.xml")) )
		{
			System.out.println("Exedution Details Upload Failed\n " + sub.getLastMessageRecieved());
			return false;
		}else { System.out.println("Execution Details Uploaded"); }
		
		if( ! sub.uploadParameterSpace(exp_name, new File(exp_name + "/parameter_space.xml")) )
		{
			System.out.println("Parameter Space Upload Failed\n " + sub.getLastMessageRecieved());
			return false;
		}else { System.out.println("Parameter Space Uploaded"); }
		
		if( ! sub.uploadResultsDefinition(exp_name, new File(exp_name + "/results_definition.xml")) )
		{
			System.out.println("Results Definition Upload Failed\n " + sub.getLastMessageRecieved());
			return false;
		}else { System.out.println("Results Definition Uploaded"); }
		
		if( ! sub.uploadResourceFile(exp_name, new File(exp_name + "/6node.model")) )
		{
			System.out.println("Resource File 6node.model Upload Failed\n " + sub.getLastMessageRecieved());
			return false;
		}else { System.out.println("Resource File 6node.model Uploaded"); }
		
		if( ! sub.uploadResourceFile(exp_name, new File(exp_name + "/6node.js")) )
		{
			System.out.println("Resource File 6node.js Failed\n " + sub.getLastMessageRecieved());
			return false;
		}else { System.out.println("Resource File 6node.js Uploaded"); }
		
		if( ! sub.runExperiment(exp_name) )
		{
			System.out.println("Run Experiment Failed\n " + sub.getLastMessageRecieved());
			return false;
		}else { System.out.println("Experiment Started"); }
		
		return true;
	}

//**************************************************************************************************
// Constructors 
//**************************************************************************************************
	public ADEGridSubmission(){}
	/**
	 * The URL may carry "user:password@" after the scheme. sendCommand turns it into a Basic
	 * Authorization header on each call.
	 */
	public ADEGridSubmission(String managerBaseURL) { this.managerBaseURL = managerBaseURL; }

	
//**************************************************************************************************
// main
//**************************************************************************************************
		public static void main(String[] args) throws Exception { fullTest(); }
		
}

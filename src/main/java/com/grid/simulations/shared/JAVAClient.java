package com.grid.simulations.shared;

import com.grid.engine.Globals;
import com.grid.engine.comlink.ComLink;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The class to extend when using the JAVA simulation world. It assumes
 * that the VM is started with the host, port and client id as arguments.
 */
public abstract class JAVAClient implements Runnable {

  public static boolean clientmode = false;
  public String clientID = null;
  @SuppressWarnings("unchecked")
  ArrayList simparams = null;
  @SuppressWarnings("unused")
  ArrayList message = null;
  public Socket comm_sock;
  public ObjectInputStream instream;
  public ObjectOutputStream outstream;
  int connection_attempts = 3;
  int waitforconnection = 10;
  int receive_attempts = 3;
  public String servername = "127.0.0.1";
  public int serverport = 10002;
    
  // Callbacks implemented by the simulation
  abstract protected void runSimulation(ArrayList<ArrayList> parameters);
  
  abstract protected void resetSimulation();

  abstract protected ArrayList<ArrayList> getStatFileList();
  

    protected String getClientType(){
	return "SimWorldJava";
    }
    
  /**
   * @return   the supported VM types
   */
  protected String[] supportedVMTypes(){
    String[] types = {"jvm1.5"};
    return types;
  }
  
  String saveSTATSFILE = "simulationresults.txt";
  private final boolean verbose = true;
 
  // command line arguments passed to main
  private static String[] myargs = null;
  public boolean reuseVM = false; 
  
  
  /**
   * Reads server name, port and client id from the command line arguments
   * when three were given.
   */
  public JAVAClient(){
    if (JAVAClient.myargs == null){
      // we are in server mode
      clientmode = false;
    } else if (JAVAClient.myargs.length == 3){
      // we are in client mode
      try {
        servername = JAVAClient.myargs[0];
        serverport = Integer.parseInt(JAVAClient.myargs[1]);
        clientID = JAVAClient.myargs[2];
        clientmode = true;
      } catch (Exception e){
        System.err.println("JAVAClient(JAVAClient) Arguments are not of correct type for JAVAClient, error was "+e);
      }
    }
  }
  
  /**
   * Try and send the message; on failure reconnect once and resend,
   * exiting the VM if that fails too.
   * @param senderID The id of the sender
   * @param messagetype The message type
   * @param messagedata The data to sent
   * @return boolean Sent or not
   */
  public boolean keepSendingMessage(String senderID, int messagetype, Object messagedata) {
    for (int tries = 0; tries < connection_attempts; ++tries){
      try {
	System.out.println("JAVAClient(keepSendingMessage): sending ID:type "+senderID+":"+Globals.MessageTypeName(messagetype));
	ComLink.sendMessage(senderID, messagetype, messagedata, instream, outstream);
	System.out.println("JAVAClient(keepSendingMessage): sent ID:type "+senderID+":"+Globals.MessageTypeName(messagetype)+" SUCCESS");
	return true; // sent, so return
      } catch (Exception e) {
	try {
	  System.err.println("The following exception occured when sending a message from "+senderID+" of type "+messagetype+" "+e+" attempting to recover");
	  comm_sock = new Socket(servername, serverport);	
	  outstream = new ObjectOutputStream(comm_sock.getOutputStream());
	  instream = new ObjectInputStream(comm_sock.getInputStream());
	  ComLink.sendMessage(senderID, messagetype, messagedata, instream, outstream);
	  return true;
	} catch (Exception ex) {
	  System.err.println("JAVAClient(keepSendingMessage): Things are not working ..."+
	      "The server ("+servername+") has probaly closed the port ("+serverport+") "+ex+"\n");
					ex.printStackTrace();
	  System.exit(-1);
	}
      }
    }
    System.exit(-1);
    return false; // we should never get here
    
  }
  
  /**
   * Sends PREQ, waits for SPAR with the simulation parameters, runs the
   * simulation and sends the stats file list. When reuseVM is set, waits
   * for a UCID with a new client id and starts over; otherwise returns.
   */
  @SuppressWarnings("unchecked")
  @Override
public void run() {
    System.out.println("JAVAClient(run): Starting--should");
    Object messagedata = null;
    // create and open streams
    try {
	System.out.println("JAVAClient(run): Socket create name("+servername+") serverport("+serverport+")");
      comm_sock = new Socket(servername, serverport);	
      outstream = new ObjectOutputStream(comm_sock.getOutputStream());
      instream = new ObjectInputStream(comm_sock.getInputStream());
    } catch (Exception ex) {
      System.err.println("JAVAClient(run): Things are not working ... "+ex);
    }
    // MAIN LOOP
    System.out.println("JAVAClient(run): start do loop");
    while (true){
      // tell the server I am ready
      System.out.println("JAVAClient(run): Trying to send PREQ");
      while (!keepSendingMessage(clientID, Globals.PREQ, null)) {
	System.out.println("JAVAClient(run): keep_sending_message failed for client "+clientID);
      }
      System.out.println("JAVAClient(run): "+clientID+" Sent PREQ to server, waiting for SPAR...");
      ArrayList simparams = null;
      // Get parameters
      while (true){
	try {
	  Integer receivedID = (Integer) instream.readObject();
	  int messagetype = (Integer) instream.readObject();
	  messagedata = instream.readObject();
	  if (messagetype != Globals.SPAR) {
	    System.err.println("Recieved a "+Globals.MessageTypeName(messagetype)+" to a PREQ -- expecting a SPAR...ending");
	    System.exit(101);
	  } else {
	    simparams = (ArrayList)((ArrayList)messagedata).get(0);
	  }
	  outstream.writeObject(true);
	  break;
	} catch (Exception e) {
	  try {
	    System.err.println("JAVAClient(run): Could not get simparams ... "+e);
	    outstream.writeObject(false);	     
	  } catch (IOException ex){
	    System.err.println("JAVAClient(run): Communication broken, could not even indicate error ... "+e);
	    System.exit(100);
	  }
	}
      }
      // run the simulation
      System.out.println("JAVAClient(run): "+clientID+" Received simparams from server: "+simparams);
      runSimulation(simparams);
      System.out.println("JAVAClient(run): "+clientID+" simulation ended");
      ArrayList<Object> toSend = new ArrayList<Object>(2);
      toSend.add(-1);
      toSend.add(getStatFileList());
      while (!keepSendingMessage(clientID, Globals.DONE, toSend)) {
	;
	
      }
      System.out.println("JAVAClient(run): "+clientID+" stats information sent: "+getStatFileList());
      
      
      if (reuseVM){
	System.out.println("JAVAClient(run): "+clientID+" reusing the VM.");
      } else {
	System.out.println("JAVAClient(run): "+clientID+" skipping VM reuse.");
      }
      // Now ask for a new ID
      System.out.println("Reintializing the clientID to null in the JAVAClient");
     clientID = null; // I'll know if I get a new one
     while (reuseVM){
      try {
	  // Get New ID from server - expecting an ID (12)
	  // UCID = ID of client
	  int receivedID = (Integer) instream.readObject();
	  int messagetype = (Integer) instream.readObject();
	  messagedata = instream.readObject();
	  if (messagetype != Globals.UCID) {
	    System.err.println("Recieved a "+Globals.MessageTypeName(messagetype)+" to a DONE-- expecting a UCID...ending");
	    System.exit(102);
	  } else {
	      clientID = (String) messagedata;
	      System.out.println("JAVAClient(run): "+clientID+" got UCID with "+clientID);
	      System.out.flush();
	  }
	  outstream.writeObject(true);
	  break;
	} catch (Exception e) {
	  System.err.println("JAVAClient(run): Could not get UCID ... "+e);
	  try {
	    outstream.writeObject(false);	     
	  } catch (Exception ex){
	    System.err.println("JAVAClient(run): Communication broken, could not even indicate error ... "+e);
	    System.exit(-1);
	  }
	}
      }
     if (clientID != null){
		System.out.println("Reseting Simulation for new ID:"+clientID);
		System.out.flush();
		resetSimulation();
      } 
     if (clientID == null){
	     return;
     }
    }
  }
    
    protected static void main (String[] myargs)  {
	JAVAClient.myargs = myargs;
	// the class at the bottom of the call stack (the one launched) is
	// instantiated and run
	if (JAVAClient.myargs.length == 3){
      CurrentClassGetter ccg = new CurrentClassGetter();
      String myClassname = ccg.getClassNameFirst();
      try {
	System.out.println("JAVAClient(main) calling run of "+myClassname);
	Class receivingClass = ccg.getFirstClass();
	Object receivingObject = receivingClass.newInstance();
	((Runnable)receivingObject).run();
      } catch (Exception e) {
	System.err.println("JAVAClient(main): Could not instantiate derive JAVAClient class "+myClassname+" due to: ");
	e.printStackTrace();
      }
    }
  }
  private static class CurrentClassGetter extends SecurityManager {
  	String getClassName() {
    	return getClassContext()[1].getName();
  	}

  	Class getCurrentClass() {
    	return getClassContext()[1];
  	}
  	
    Class getFirstClass() {
	return getClassContext()[getClassContext().length-1];
    }
    String getClassNameFirst() {
	return getClassContext()[getClassContext().length-1].getName();
    }

  }
}

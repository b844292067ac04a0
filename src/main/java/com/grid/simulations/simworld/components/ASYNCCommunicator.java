package com.grid.simulations.simworld.components;

import com.grid.engine.Globals;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ASYNCCommunicator extends Thread { 
	public int AdditionalCommunicationCost = 0; /*A value (in milliseconds) to sleep after each
	*communication operation with the server*/
	
	private boolean trace = false; //for debugging

	public volatile boolean Communicating = false; /*Signals whether the object is in the process of communicating*/
	
	/*Signals whether the client has been invited to do a split -- used to not miss the message;
	 * this is passed to the scheduler with the next reply*/
	private boolean invitedToSplit = false;
	
	private SimScheduler scheduler = null; //Reference to the parent scheduler
	
	/*******Queue Notes*******
	 * 1) The outbound queue only holds ACYC and PCYC messages
	 * 2) Before it is safe to send outside of the ASYNC thread the outbound
	 * queue has to be empty and no communication may be in progress
	*/
	private ArrayList outBoundMessage = new ArrayList(); /* Used to store outBound Message processed by the ASYNC engine <messageType(in Integer form), message(arraylist)>*/
	private ArrayList<ArrayList> inBoundMessageQueue = new ArrayList<ArrayList>(); /* Used to store replies received from the server <message(arraylist)>*/

	
	/*
	 * returns reply message to local scheduler for handling
	 */

	public ArrayList getReply(){
		ArrayList reply = null;
		if(inBoundMessageQueue.size()>0){
			synchronized (inBoundMessageQueue) {
				if(inBoundMessageQueue.size()>0){
					reply = inBoundMessageQueue.get(0);
					inBoundMessageQueue.remove(0); //remove it from the inbound message queue
					if(invitedToSplit){ //make sure that the scheduler is aware that the client was invited to split
						scheduler.invitedToSplit  = invitedToSplit;
						invitedToSplit = false;
					}
				}
			}
		}
		return reply;
	}
	
	/*
	 * Sends update message (PCYC or ACYC) to server
	 */	
	long timeOfLastServerUpdate = 0;
	private synchronized void processUpdate(int messageType, ArrayList message) {
		
		String messageTag = "";
		ensureSocketIsUp();
		
		if (messageType == Globals.ACYC){
			messageTag = "ACYC";
		}
		else if (messageType == Globals.PCYC){
			messageTag = "PCYC";
		}
		else{
			System.err.println("SimScheduler(sendUpdate) Unknown message type passed into sendUpdate -- "+messageType);
			System.exit(2);
		}
		
		if(scheduler.splitType == 0){
			//nothing is sent to the server when splitType is 0
			return;
		}
		
		if(!scheduler.keepSendingMessage(scheduler.clientID, messageType, message)){
			System.out.println("SimScheduler(sendUpdate) keep_sending_message failed for client "+scheduler.clientID);
    	}
		
		System.out.println("SimScheduler(sendUpdate) "+ scheduler.clientID +" Sent "+messageTag+" to server, waiting for Reply..."); 
		ArrayList reply = null;
		
		try {  

			Integer header = (Integer) scheduler.instream.readObject();  
			
			int replyType = (Integer) scheduler.instream.readObject();
			if(replyType== 1 || replyType== Globals.SPLT){
				
				if(replyType== Globals.SPLT){ //server invited the client to split
					invitedToSplit = true;
				}
				
				
				reply = (ArrayList) scheduler.instream.readObject(); //reply payload
				scheduler.outstream.writeObject(true);
			}
			else{  
				System.err.println("SimScheduler(sendUpdate)"+messageTag+": Server replied in an unhandlable way ... message type = "+replyType);
				scheduler.outstream.writeObject(false);
			}
			
		} 
		catch (Exception e) {
			try {
				System.err.println("SimScheduler(sendUpdate) Could not get ACYC reply ... "+e);
				scheduler.outstream.writeObject(false);
			} 
			catch (IOException e1) {
				System.err.println("SimScheduler(sendUpdate) Communication broken, could not even indicate error to Server ... "+e);
			}
		} 
		

		/*add additional communication costs*/
		incurCommunicationCosts();
		
		if(reply!=null){
			synchronized (inBoundMessageQueue) {
				inBoundMessageQueue.add(reply);
			}
		}
	}
	
	public void incurCommunicationCosts(){
		if(this.AdditionalCommunicationCost > 0){ //if there is an additional communication cost
			try {
				Thread.sleep(AdditionalCommunicationCost);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void run(){
		
		while(!scheduler.done || outBoundMessage.size()>0){
			
			ArrayList message = null;
			int messageType = -1;
			boolean grabbedOutbound = false;
			
			//does not need to be synched but this is used to grab a single thread to communicate with
			if((outBoundMessage.size()>0) && !Communicating){
					synchronized (outBoundMessage) {
						if((outBoundMessage.size()>0) && !Communicating){
							grabbedOutbound = true;
							Communicating = true;
							messageType = (Integer) outBoundMessage.get(0); //get first object of OutBoundQueue
							if((messageType != Globals.PCYC) && (messageType != Globals.ACYC)){
								System.out.println("outBoundMessage Queue Corrupted");
								System.exit(-1);
							}
							message = (ArrayList) outBoundMessage.get(1); //get the message belonging to the type
							outBoundMessage.remove(0);
							outBoundMessage.remove(0);
						}
					}
				}
			
			
			if(!Communicating){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				if(grabbedOutbound){
					processUpdate(messageType, message);
					Communicating = false;
				}
			}
		}
	}
	
	/*
	 * Used by the scheduler to send a message to the server
	 */
	public synchronized void sendUpdate(int messageType, int updateKind, ArrayList agents, HashMap<String,Integer> externalUpdatesNeeded){
		int verbose =0; 
	
		//check if there is no pending outbound ACYC message
		synchronized (outBoundMessage) {
			if(outBoundMessage.isEmpty() || ((Integer)(outBoundMessage.get(outBoundMessage.size()-2))).intValue() != Globals.ACYC){
				if(verbose == 1)
					System.out.print("Creating a new outbound Message updating "+agents.size()+" agents & requesting "+externalUpdatesNeeded.size()+" external updates");
				ArrayList message = new ArrayList();
				message.add(new Integer(updateKind)); //UPDATE TYPE
				message.add(new Integer(scheduler.localAgents.size())); //current agent count 
				message.add(agents); //Agents
				
				//extract proxy Ids from scheduler
				ArrayList proxyIds = new ArrayList();
				if(scheduler.proxyAgents != null){
					for(ReducedSimObject proxy : scheduler.proxyAgents.values()){ //for all proxy agents
						proxyIds.add(proxy.getAgentState().getAgentID());
					}
				}
				message.add(externalUpdatesNeeded.clone());
				
				if(messageType == Globals.ACYC){
					message.add(scheduler.ownedAgentIDList.clone());
					message.add(new ArrayList()); 
				}
				
				if(!this.useASYNCMessaging){
					processUpdate(messageType, message);
				}else{
					outBoundMessage.add(messageType);
					outBoundMessage.add(message);
				}
			}
			else{ //attach to the pending ACYC message
				if(verbose == 1)
					System.out.print("Creating an EXTENDED outbound Message updating "+agents.size()+" agents & requesting "+externalUpdatesNeeded.size()+" external updates");
				//UPDATE TYPE(int), Agent List (ArrayList), externalUpdatesNeeded (hash)
				if(agents.size()>0 || externalUpdatesNeeded.size()>0){
					ArrayList submessage = new ArrayList();
					submessage.add(new Integer(updateKind)); //UPDATE TYPE
					submessage.add(agents); 
					submessage.add(externalUpdatesNeeded.clone()); 
					
					try{//submit message
						if(((ArrayList)(outBoundMessage.get(outBoundMessage.size()-1))).size() == 6){ //ACYC message carrying a list of sub messages
							((ArrayList)((ArrayList)(outBoundMessage.get(outBoundMessage.size()-1))).get(5)).add(submessage);
						}
						else if(((Integer)(outBoundMessage.get(outBoundMessage.size()-2))).intValue() == Globals.ACYC ){
							System.err.println("Something funny happened -- outbound message was a ACYC but it's message was not size 6 but instead was "+((ArrayList)(outBoundMessage.get(outBoundMessage.size()-1))).size());
						}else{
							System.out.println("Making a bad ACYC tag on");
							outBoundMessage.add(Globals.ACYC); //create a wrapper message and then put it on
							outBoundMessage.add(submessage);

						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public boolean emptyOutBoundQueue(){
		if(outBoundMessage.isEmpty())
			return true;
		else
			return false;
	}
	
	public boolean emptyInBoundQueue(){
		if(inBoundMessageQueue.isEmpty())
			return true;
		else
			return false;
	}
	private boolean useASYNCMessaging = false;
	public ASYNCCommunicator(boolean ASYNCMessaging, SimScheduler simScheduler) {		
		super();
		this.useASYNCMessaging = ASYNCMessaging;
		scheduler = simScheduler;
		if(ASYNCMessaging)
			this.start();
	}
	
	/*Waits until the outbound queue is empty and no communication is in progress, then
	 * claims the communicator. Send in true to discard pending outbound messages
	 * instead of waiting*/
	public void makeSafeToSendOutsideOfRunThead(boolean discardPending){
		boolean safe = false;
		while(!safe){
			synchronized (outBoundMessage){
				if((outBoundMessage.size() == 0) && (!this.Communicating)){
					safe = true;
					Communicating = true;
				}
				else if(discardPending){
					outBoundMessage.clear();
					safe = true;
				}
			}
			
			if(!safe){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/*
	 * Initiates a restore of agent lists 
	 */
	protected void restoreAgentLists(){
		makeSafeToSendOutsideOfRunThead(false);
	
		
		int verbose = 1;
		
		if(verbose == 1)
			System.out.println("SimScheduler(restoreAgentLists) "+ scheduler.clientID+" attempting to restore Agent Lists");
		
		if (SimScheduler.clientmode){
			if(verbose == 1)
				System.out.println("SimScheduler(restoreAgentLists) I am in clientmode "+ scheduler.clientID);
			
			ensureSocketIsUp(); //ensure that there is a socket to connect to
			
				while(!scheduler.keepSendingMessage( scheduler.clientID, Globals.AREQ, "")){
					//request agent lists (AREQ)
					if(verbose== 1)
						System.out.println("SimScheduler(restoreAgentLists) keep_sending_message failed for client "+ scheduler.clientID);
				}

				ArrayList agentArray = null;
				try {  
					Integer header = (Integer) scheduler.instream.readObject();  
					
					int replyType = (Integer) scheduler.instream.readObject();
					if(replyType==Globals.ANEW){ //agent lists reply
						
						ArrayList returnList = (ArrayList) scheduler.instream.readObject()  ; //agent lists sent by the server
						
						if(returnList.size() > 0){

							//check the header, for the type of array coming in 
							String agentArrayType = (String)returnList.get(0);
	
							if(agentArrayType.equalsIgnoreCase("LOCAL&PROXY")){
								if(returnList.size() >= 2){
									//Restore the localAgents
									if(scheduler.localAgents != null)
										scheduler.localAgents.clear();
									for(FullSimObject agent: (ArrayList<FullSimObject>)returnList.get(1)){
										scheduler.localAgents.put(agent.agentState.getAgentID(), agent);
									}
									if(returnList.size() == 3){
										if(scheduler.proxyAgents != null)
											scheduler.proxyAgents.clear();
										else
											scheduler.proxyAgents = new Hashtable();
										
										for(ReducedSimObject agent : (ArrayList<ReducedSimObject>)returnList.get(2)){
											scheduler.proxyAgents.put(agent.getAgentState().getAgentID(), agent);
										}
										if(verbose == 1)
											System.out.println("SimScheduler(restoreAgentLists) -- Restored " + scheduler.localAgents.size() + " local agents and " + scheduler.proxyAgents.size() + " proxy agents.");
									}
									else
										if(verbose == 1)
											System.out.println("SimScheduler(restoreAgentLists) -- Restored " + scheduler.localAgents.size() + " local agents");
								}
							}
							else if(agentArrayType.equalsIgnoreCase("LOCAL")){
								if(returnList.size() == 2){
									//Restore the localAgents
									if(scheduler.localAgents != null)
										scheduler.localAgents.clear();
									for(FullSimObject agent: (ArrayList<FullSimObject>)returnList.get(1)){
										scheduler.localAgents.put(agent.agentState.getAgentID(), agent);
									}
									if(verbose == 1)
										System.out.println("SimScheduler(restoreAgentLists) -- Restored " + scheduler.localAgents.size() + " local agents");
								}
							}
							else if(agentArrayType.equalsIgnoreCase("PROXY")){
								if(verbose == 1)
									System.out.print("SimScheduler(restoreAgentLists) Proxy only does not make sense");
								if(scheduler.proxyAgents != null)
									scheduler.proxyAgents.clear();
								else
									scheduler.proxyAgents = new Hashtable();
								for(ReducedSimObject agent : (ArrayList<ReducedSimObject>)returnList.get(1)){
									scheduler.proxyAgents.put(agent.getAgentState().getAgentID(), agent);
								}
							}
							else{
								System.err.println("SimScheduler(restoreAgentLists)Unknown agent array type - " +  agentArrayType);
								System.exit(3);
							}
						}
						else{
							if(verbose == 1)
								System.out.println("SimScheduler(restoreAgentLists) Empty Return data");
						}
						scheduler.outstream.writeObject(true);
					}
					else{  
						System.err.println("SimScheduler(restoreAgentLists)Server replied in an unhandlable way ... message type = "+replyType);
						scheduler.outstream.writeObject(false);
					}
					
				} 
				catch (Exception e) {
					try {
						System.err.println("SimScheduler(restoreAgentLists) Could not get AREQ reply ... "+e);
						scheduler.outstream.writeObject(false);
					} 
					catch (IOException e1) {
						System.err.println("SimScheduler(restoreAgentLists) Communication broken, could not even indicate error ... "+e);
					}
				} 

		
			/************END OF SERVER COMMUNICATION SEGMENT*****************/
		}
		
		//add additional communication costs
		incurCommunicationCosts();
		Communicating =  false;
		
	}

	/*
	 * Ensures that the scheduler's socket is up. If it is not it will initialize it
	 */
	private synchronized void ensureSocketIsUp(){
		if(scheduler.comm_sock == null){ //check for opened socket
			if(trace){
				System.out.println("SimScheduler(ensureSocketIsUp)-Entering"); 
			}
			try {
				scheduler.comm_sock = new Socket(scheduler.servername,scheduler.serverport);  
				scheduler.outstream = new ObjectOutputStream(scheduler.comm_sock.getOutputStream());  
				scheduler.instream = new ObjectInputStream(scheduler.comm_sock.getInputStream());  
			} catch (Exception e) {
				System.err.println("SimScheduler(ensureSocketIsUp)-Things are not working ... "+e);
			}  
			if(trace){
				System.out.println("SimScheduler(ensureSocketIsUp)-Exiting"); 
			}
		}
	}
	
	/*
	 * Initiates a split on the client side
	 */
	protected void sendSplit(){
		makeSafeToSendOutsideOfRunThead(false);
		scheduler.invitedToSplit = false;
		invitedToSplit = false;
	
		ArrayList splitLists = new ArrayList();

		int verbose = 0;
		if(scheduler.localAgents.size() > 1){
			//0)Create two sets of local agents and proxy agents
			ArrayList firstSetOfLocalAgents = new ArrayList();
			ArrayList secondSetOfLocalAgents = new ArrayList();
			
			ArrayList firstSetOfProxyAgents = new ArrayList();
			ArrayList secondSetOfProxyAgents = new ArrayList();
			
			if(verbose ==1)
				System.out.println("SimScheduler(sendSplit) -1- localAgents.size:  "+ scheduler.localAgents.size());

			
			
			//1) Copy over all local agents to new list and build new arraylists of proxy
			
			int agentCount = 0; //counts the agents
			boolean agentRole = false; //true puts the agent in the first set, false in the second
			if(scheduler.splitType > 1){ //reduce the split type until each group holds more than one agent
				while((scheduler.localAgents.size()/scheduler.splitType) <= 1)
					scheduler.splitType--;
			}
			
			
			for(FullSimObject agent:scheduler.localAgents.values()){
				//categorize them local or proxy
				if(scheduler.splitType == 0 ){//first half goes to the first set
					agentRole = false; //reset role
					
					if(agentCount < scheduler.localAgents.size()/2){
						agentRole = true;
					}
				}
				else if (agentCount % scheduler.splitType == 0){ //switch sets every splitType agents
					agentRole = !agentRole;
				}
				
				
				
				
				//agents of the first set stay local here and become proxies for the second set
				if(agentRole){//build LOCALS
					firstSetOfLocalAgents.add(agent); //used to rebuild
					secondSetOfProxyAgents.add(agent.reducedObject);
				}
				else{ //build proxy
					secondSetOfLocalAgents.add(agent); //used to rebuild
					firstSetOfProxyAgents.add(agent.reducedObject);
				}
				agentCount ++;
			}
			
			//existing proxy agents become proxies for both sets
			if(scheduler.proxyAgents != null){
				for(ReducedSimObject agent:scheduler.proxyAgents.values()){
					firstSetOfProxyAgents.add(agent);
					secondSetOfProxyAgents.add(agent);
				}
				scheduler.proxyAgents.clear();
			}
			else{
				scheduler.proxyAgents = new Hashtable();
			}

			if(verbose ==1)
				System.out.println("SimScheduler(sendSplit) -2- firstSetOfLocalAgents.size:  "+ firstSetOfLocalAgents.size() +" : firstSetOfProxyAgents.size: "+ firstSetOfProxyAgents.size());
			if(verbose ==1)
				System.out.println("SimScheduler(sendSplit) -2- secondSetOfLocalAgents.size:  "+ secondSetOfLocalAgents.size() +" : secondSetOfProxyAgents.size: "+ secondSetOfProxyAgents.size());
			
			//2) Replace the local agents with new determined local and proxy
			scheduler.localAgents.clear();
			
			for(FullSimObject agent:(ArrayList<FullSimObject>)firstSetOfLocalAgents){
				scheduler.localAgents.put(agent.agentState.getAgentID(), agent);
			}
			
			for(ReducedSimObject agent:(ArrayList<ReducedSimObject>)firstSetOfProxyAgents){
				scheduler.proxyAgents.put(agent.getAgentState().getAgentID(), agent);
			}
			
			if(verbose == 1)
				System.out.println("SimScheduler(sendSplit) -2- localAgents.size:  "+ scheduler.localAgents.size() +" proxyAgents.size: "+scheduler.proxyAgents.size());
			
			splitLists.add(firstSetOfLocalAgents);
			splitLists.add(firstSetOfProxyAgents);
			splitLists.add(secondSetOfLocalAgents);
			splitLists.add(secondSetOfProxyAgents);
		}
		
		ensureSocketIsUp(); //ensure that there is a socket to connect to
		
		try {
			while(!scheduler.keepSendingMessage(scheduler.clientID, Globals.SRPY, splitLists)){
				if(verbose == 1)
					System.out.println("SimScheduler(sendSplit) keep_sending_message failed for client "+scheduler.clientID);
			}
		} catch (Exception e) {
			System.err.println("SimScheduler(sendSplit) The follwoing error occured while sending a split reply message " +e);
			e.printStackTrace();
		}
		
		if(verbose == 1)
			System.out.println("SimScheduler(sendSplit)"+ scheduler.clientID+" Sent SRPY to server, waiting for Reply...");
		
		//add addition communication costs
		incurCommunicationCosts();
		Communicating =  false;
		
	}
}

package com.grid.simulations.simworld.components;

import com.grid.engine.Globals;
import com.grid.engine.comlink.Pop11Word;
import com.grid.engine.comlink.Word;
import com.grid.simulations.shared.JAVAClient;
import com.grid.simulations.shared.Profiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Subclasses provide the three abstract hooks. The run methods call
 * initializeSimulationAndCreateAgents only when localAgents is still null on entry, call
 * isComplete on each pass when no termination script is set, and call generateFinalReport once
 * after their main loop exits.
 */
public abstract class SimScheduler extends JAVAClient
{
    /**
     * Global trace switch for console output in every method; per-agent tracing is decided
     * separately by traceMe.
     */
    boolean trace = false;
    /**
     * Set true after a run loop exits and set back to false by resetSimulation; volatile so a
     * thread other than the one running the loop sees the change.
     */
    volatile boolean done = false;
    /**
     * Read only by runSimulationASync. When true, closures are built from the youngest agents of
     * each independent subset and every stepping call advances one cycle; when false, closures are
     * built straight from the selected agents and each stepping call runs the full gap up to the
     * next agent's age.
     */
    public boolean useDependencyRemovalUpdating = true;

    /**
     * Called after localAgents has been set to a new empty Hashtable, so an implementation is
     * expected to fill that table; with no entries the synchronous run exits the process.
     */
    abstract protected void initializeSimulationAndCreateAgents(ArrayList<ArrayList> initializationData);

    public abstract void generateFinalReport();

    /**
     * Receives the local agent states followed by the proxy states, plus this scheduler; consulted
     * only while javaScriptTerminationFunction is empty.
     */
    abstract protected boolean isComplete(ArrayList<AgentState> agentStates, SimScheduler simScheduler);

    /**
     * Decides whether the run loop stops. With a script set, the script is evaluated in a fresh
     * engine on every call and its isComplete function is invoked first with (agentStates, this),
     * then, if that throws anything, with agentStates alone. Only a result whose string form
     * equals "true", ignoring case, ends the run. simulationRunTimeMillis is stamped only on the
     * script path; the isComplete hook path leaves timing to the subclass.
     */
    private boolean isSimulationComplete(ArrayList<AgentState> agentStates)
    {
        if (this.javaScriptTerminationFunction.isEmpty())
        {
            return isComplete(agentStates, this);
        }
        // A new manager and engine are made on each check, so no script state carries over between
        // passes and the function source is compiled again every time.
        ScriptEngineManager factory = new ScriptEngineManager();
        ScriptEngine engine = factory.getEngineByName("JavaScript");

        try
        {
            engine.eval(javaScriptTerminationFunction);
        }
        catch (ScriptException ex)
        {
            Logger.getLogger(SimScheduler.class.getName()).log(Level.SEVERE,
                                                               null,
                                                               ex);
            return true;//if the function does not compile then end the simulation
        }

        Invocable inv = (Invocable) engine;
        try
        {
            // Comparing the result's string form means a returned Boolean true and the string
            // "TRUE" both count as complete. A null result throws NullPointerException here, which
            // the catch-all below handles by retrying with one argument.
            if (inv.invokeFunction("isComplete", agentStates, this).toString().compareToIgnoreCase("true") == 0)
            {
                // Elapsed time is measured from startTime, which runSimulation sets only on its
                // first call after construction or reset.
                simulationRunTimeMillis = System.currentTimeMillis() - startTime;
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)//try with just the agents
        {
            // Second attempt for scripts whose isComplete takes only the state list. Only
            // ScriptException and NoSuchMethodException are handled here; any other exception from
            // this call propagates to the run loop.
            try
            {
                if (inv.invokeFunction("isComplete", agentStates).toString().compareToIgnoreCase("true") == 0)
                {
                    simulationRunTimeMillis = System.currentTimeMillis() - startTime;
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (javax.script.ScriptException ex)
            {
                System.err.println("SimScheduler(isSimulationComplete): Could not invoke isComplete script -- " + ex);
                ex.printStackTrace();
            }
            catch (java.lang.NoSuchMethodException ex)
            {
                System.err.println("SimScheduler(isSimulationComplete): Could not invoke isComplete script (no method) -- " + ex);
                ex.printStackTrace();
            }
        }
        // Reached only when both invocations failed, so the run continues as if not yet complete.
        return false;
    }
    /* Expermental code to increase the cost of the agent update loop*/
    private int AdditionalActionCost = 0;
    /**
     * Both values come from the "Additional-Action-Cost" and "Additional-Communication-Cost" init
     * entries. The first drives the busy-wait in runSyncronisedList; the second is copied onto
     * each ASYNCCommunicator when it is created.
     */
    private int AdditionalCommunicationCost = 0;

    /**
     * LockStep sends runSimulation to runSimulationSync and every other value to
     * runSimulationASync. In the async selection switch, YoungestUnblockedAgents,
     * RemoteBlockFirstThenYoungestUnblockedAgents and Adaptive_YoungestUnblockedAgents all call
     * pickYoungestUnblockedAgents. The server-reported remote-blocker shortcut is tried first for
     * AgentPriority, RemoteBlockFirstThenYoungestUnblockedAgents and
     * Adaptive_AgentsInNextRemoteEvent.
     */
    protected static enum Agent_To_Update_Policys
    {
        LockStep,//Using a global clock, run all agents then all will next run again

        //Pick the unblocked agents with the highest update priority (ties broken by age)
        AgentPriority,

        //Pick the local agents that are nearest to their next interaction with a remote agent
        AgentsInNextRemoteEvent,

        //Pick the youngest unblocked agent
        YoungestUnblockedAgents,

        //Try to find the remote blockers, if there are none then try going with youngest unblocked agents to find the best local agent
        RemoteBlockFirstThenYoungestUnblockedAgents,
        
        //Same As AgentsInNextRemoteEvent while the spread of local agent ages is small (less than half the youngest age),
        //otherwise YoungestUnblockedAgents is used
        Adaptive_AgentsInNextRemoteEvent,
        
        /**
         * Selected like YoungestUnblockedAgents, but runSimulationASync switches it to
         * Adaptive_AgentsInNextRemoteEvent on any pass where timelineTerminatingHorizon is not -1.
         */
        Adaptive_YoungestUnblockedAgents,
    }
    /**
     * traceMe rescans only when the watched collection's size differs from this value; starting at
     * -1 forces a scan on the first call.
     */
    private int ownedAgentSizeCache = -1;//-1 means has not been set yet
    private boolean traceMeCache = false;
    /**
     * While false, traceMe returns false at once and neither cache field is touched.
     */
    private boolean doIndividualTrace = false;
    /**
     * Zero means not started: runSimulation stamps the clock and zeroes both counters only while
     * this is zero, and resetSimulation sets it back to zero.
     */
    private long startTime = 0;
    public long simulationRunTimeMillis = 0;
    /**
     * Incremented once per sense call in runSyncronisedList, so it counts one update per agent per
     * cycle.
     */
    public long numberOfAgentUpdates = 0;

    /**
     * Reports whether the agents this scheduler owns include either of two fixed IDs. It prefers
     * ownedAgentIDList and falls back to the localAgents values until that list exists. The cached
     * answer is keyed on collection size alone, so swapping agents for the same number of others
     * reuses the old answer.
     */
    private boolean traceMe()
    {
        if (!doIndividualTrace)
        {
            return false;
        }
        if (ownedAgentIDList != null)
        {
            if (ownedAgentSizeCache == ownedAgentIDList.size())
            {
                return traceMeCache;
            }
            ownedAgentSizeCache = ownedAgentIDList.size();

            for (String ownedAgentID : ownedAgentIDList)
            {
                if (ownedAgentID.compareTo("F-10") == 0 || ownedAgentID.compareTo("M-15") == 0)
                {
                    traceMeCache = true;
                    return true;
                }
            }
            traceMeCache = false;
            return false;
        }
        else
        {
            // Fallback used before runSimulationASync first builds ownedAgentIDList, for example
            // during a synchronous run.
            if (ownedAgentSizeCache == localAgents.values().size())
            {
                return traceMeCache;
            }
            ownedAgentSizeCache = localAgents.values().size();
            for (FullSimObject oa : localAgents.values())
            {
                if (oa.getAgentState().getAgentID().compareTo("F-10") == 0 || oa.getAgentState().getAgentID().compareTo("M-15") == 0)
                {
                    traceMeCache = true;
                    return true;
                }
            }
            traceMeCache = false;
            return false;
        }

    }

    /**
     * Overwritten by the "Agent-To-Update-Policy" init entry; runSimulationASync may also change
     * it while running when a terminating horizon is set.
     */
    public Agent_To_Update_Policys Agent_To_Update_Policy = Agent_To_Update_Policys.LockStep;

    /**
     * Matches names case-insensitively. An unrecognised name prints a warning and yields LockStep,
     * so a misspelt policy makes the run synchronous rather than failing.
     */
    private Agent_To_Update_Policys stringToAgent_To_Update_Policys(String Agent_To_Update_Policy)
    {
        if (0 == Agent_To_Update_Policy.compareToIgnoreCase("LockStep"))
        {
            return Agent_To_Update_Policys.LockStep;
        }
        else if (0 == Agent_To_Update_Policy.compareToIgnoreCase("AgentPriority"))
        {
            return Agent_To_Update_Policys.AgentPriority;
        }
        else if (0 == Agent_To_Update_Policy.compareToIgnoreCase("AgentsInNextRemoteEvent"))
        {
            return Agent_To_Update_Policys.AgentsInNextRemoteEvent;
        }
        else if (0 == Agent_To_Update_Policy.compareToIgnoreCase("YoungestUnblockedAgents"))
        {
            return Agent_To_Update_Policys.YoungestUnblockedAgents;
        }
        else if (0 == Agent_To_Update_Policy.compareToIgnoreCase("RemoteBlockFirstThenYoungestUnblockedAgents"))
        {
            return Agent_To_Update_Policys.RemoteBlockFirstThenYoungestUnblockedAgents;
        }
        else if (0 == Agent_To_Update_Policy.compareToIgnoreCase("Adaptive_AgentsInNextRemoteEvent"))
        {
            return Agent_To_Update_Policys.Adaptive_AgentsInNextRemoteEvent;
        }
        else if (0 == Agent_To_Update_Policy.compareToIgnoreCase("Adaptive_YoungestUnblockedAgents"))
        {
            return Agent_To_Update_Policys.Adaptive_YoungestUnblockedAgents;
        }
        else
        {
            System.err.println("SimSchedule:(stringToAgent_To_Update_Policys) - unknown Agent_To_Update_Policy name " + Agent_To_Update_Policy);
            System.err.println("valid values are:  LockStep, AgentPriority, AgentsInNextRemoteEvent, YoungestUnblockedAgents, Adaptive_AgentsInNextRemoteEvent, Adaptive_YoungestUnblockedAgents");
            return Agent_To_Update_Policys.LockStep;
        }
    }

    /**
     * Inverse of the parser above, used only to print the chosen policy in the trace line of
     * runSimulation.
     */
    private String Agent_To_Update_PolicysToString(Agent_To_Update_Policys Agent_To_Update_Policy)
    {
        if (Agent_To_Update_Policy == Agent_To_Update_Policys.LockStep)
        {
            return ("LockStep");
        }
        else if (Agent_To_Update_Policy == Agent_To_Update_Policys.AgentPriority)
        {
            return ("AgentPriority");
        }
        else if (Agent_To_Update_Policy == Agent_To_Update_Policys.AgentsInNextRemoteEvent)
        {
            return ("AgentsInNextRemoteEvent");
        }
        else if (Agent_To_Update_Policy == Agent_To_Update_Policys.YoungestUnblockedAgents)
        {
            return ("YoungestUnblockedAgents");
        }
        else if (Agent_To_Update_Policy == Agent_To_Update_Policys.RemoteBlockFirstThenYoungestUnblockedAgents)
        {
            return ("RemoteBlockFirstThenYoungestUnblockedAgents");
        }
        else if (Agent_To_Update_Policy == Agent_To_Update_Policys.Adaptive_AgentsInNextRemoteEvent)
        {
            return ("Adaptive_AgentsInNextRemoteEvent");
        }
        else if (Agent_To_Update_Policy == Agent_To_Update_Policys.Adaptive_YoungestUnblockedAgents)
        {
            return ("Adaptive_YoungestUnblockedAgents");
        }
        else
        {
            System.err.println("SimSchedule:(Agent_To_Update_PolicysToString) - unknown Agent_To_Update_Policy " + Agent_To_Update_Policy);
            return ("LockStep");
        }

    }

    /**
     * Decides when runSimulationASync sends outbound updates; runSimulationSync does not read it.
     */
    private static enum UpdateServerFrequencyTypes
    {
        Always,//always send updates to the server that match the conditions
        OnRequest,//Only send updates to the server when asked
        Periodically,
        Periodically_And_OnRequest,

    }

    /**
     * Default used when no "Update-Server-Frequency" entry is given.
     */
    UpdateServerFrequencyTypes UpdateServerFrequency = UpdateServerFrequencyTypes.Always;

    /**
     * Case-insensitive parse where an empty string, like an unrecognised name, yields Always; only
     * the unrecognised case prints a warning.
     */
    private UpdateServerFrequencyTypes stringToUpdateServerFrequencys(String UpdateServerFrequency)
    {
        if (0 == UpdateServerFrequency.compareToIgnoreCase("Always"))
        {
            return UpdateServerFrequencyTypes.Always;
        }
        else if (0 == UpdateServerFrequency.compareToIgnoreCase("OnRequest"))
        {
            return UpdateServerFrequencyTypes.OnRequest;
        }
        else if (0 == UpdateServerFrequency.compareToIgnoreCase("Periodically"))
        {
            return UpdateServerFrequencyTypes.Periodically;
        }
        else if (0 == UpdateServerFrequency.compareToIgnoreCase("Periodically_And_OnRequest"))
        {
            return UpdateServerFrequencyTypes.Periodically_And_OnRequest;
        }
        else if (0 == UpdateServerFrequency.compareToIgnoreCase(""))
        {
            return UpdateServerFrequencyTypes.Always;
        }
        else
        {
            System.err.println("SimSchedule:(stringToUpdateServerFrequencys) - unknown UpdateServerFrequency name " + UpdateServerFrequency);
            System.err.println("valid values are:  Always, OnRequest, Periodically, Periodically_And_OnRequest");
            return UpdateServerFrequencyTypes.Always;
        }
    }

    /**
     * Used only to print the frequency in the trace line of runSimulation.
     */
    private String UpdateServerFrequencysToString(UpdateServerFrequencyTypes UpdateServerFrequency)
    {
        if (UpdateServerFrequency == UpdateServerFrequencyTypes.Always)
        {
            return ("Always");
        }
        else if (UpdateServerFrequency == UpdateServerFrequencyTypes.OnRequest)
        {
            return ("OnRequest");
        }
        else if (UpdateServerFrequency == UpdateServerFrequencyTypes.Periodically)
        {
            return ("Periodically");
        }
        else if (UpdateServerFrequency == UpdateServerFrequencyTypes.Periodically_And_OnRequest)
        {
            return ("Periodically_And_OnRequest");
        }
        else
        {
            System.err.println("SimSchedule:(Agent_To_Update_PolicysToString) - unknown UpdateServerFrequencyType " + UpdateServerFrequency);
            return ("Always");
        }

    }
    /**
     * Presence of a key marks that local agent as blocked. The value list can be shared with, or
     * copied from, a neighbour's entry, and it can be null when it was copied from an agent that
     * had no entry. Both block maps are emptied whenever a server reply carrying update data
     * arrives.
     */
    Hashtable<String, ArrayList<String>> blockedLocalAgents = new Hashtable<String, ArrayList<String>>();//<Local Agent ID, IDs of the proxies blocking it>
    /**
     * Cycle at which each blocked agent was found blocked. An agent counts as runnable at cycle u
     * when it has no entry or its recorded cycle is greater than u; with a recorded 5, a check at
     * 4 passes and a check at 5 fails. Proxy blocks only ever move this value earlier.
     */
    Hashtable<String, Integer> blockedLocalAgentsTimes = new Hashtable<String, Integer>();
    /**
     * Keyed by agent ID; filled by the constructor, by a "localagent-list" init entry, or by the
     * subclass hook when it is null at the start of a run.
     */
    public Hashtable<String, FullSimObject> localAgents = null;
    /**
     * Null means there are no remote agents; the selection, closure and stepping code all test for
     * null before touching it.
     */
    public Hashtable<String, ReducedSimObject> proxyAgents = null;
    /**
     * IDs of the agents this client owns, built from localAgents on the first async pass and
     * rebuilt after a split while more than one local agent remains; nulled by resetSimulation.
     */
    ArrayList<String> ownedAgentIDList = null;
    /**
     * Emptied and then nulled by resetSimulation.
     */
    HashMap<String, HashMap<Integer, Integer>> localAgentBlockingRemote = null;
    /**
     * Replaced by the second element of every server reply in runSimulationASync. Listed agents
     * without a block time are run first under the policies that use the remote-blocker shortcut.
     */
    ArrayList<String> simpleLocalAgentBlockingRemote = null;

    /**
     * Proxy ID to the cycle whose state is wanted. It is sent with the next outbound update and
     * emptied right after that send.
     */
    HashMap<String, Integer> proxiesRequestingUpdate_NEW = new HashMap();
    /**
     * Every proxy request still awaiting an answer. A proxy is requested again only when an
     * earlier cycle is needed, and its entry is removed once the server sends that proxy's state.
     */
    HashMap<String, Integer> proxiesRequestedUpdate = new HashMap();
    /**
     * Starting cycle from the constructor or the "beginning-cycle" entry, exposed through
     * cycle_number().
     */
    private int mcycle_number = 0;
    /**
     * Stays -1 unless the four-argument constructor sets it; exposed through end_cycle().
     */
    private int mend_cycle = -1;

    public int cycle_number()
    {
        return mcycle_number;
    }

    public int end_cycle()
    {
        return mend_cycle;
    }
    /**
     * Amount added to maxUpdateCycles on each async pass.
     */
    int phaseLength = 0;
    /**
     * Field initializers run before any constructor body, so this starts at 0 even when a
     * constructor later sets a different starting cycle.
     */
    int maxUpdateCycles = mcycle_number;
    /**
     * -1 means no horizon. Otherwise maxUpdateCycles is capped at this value; with horizon 40,
     * maxUpdateCycles 38 and phaseLength 5, the pass sets 40 instead of 43.
     */
    int timelineTerminatingHorizon = -1;
    /**
     * Rebuilt on every async pass; each inner list is one dependency closure that is stepped
     * together.
     */
    ArrayList<ArrayList<FullSimObject>> localWorlds = new ArrayList();
    /**
     * Candidate agents chosen on the current async pass. The same list object is emptied on each
     * pass unless a picker has replaced it with its own list.
     */
    ArrayList<FullSimObject> activeAgentsThisPhase = null;

    /**
     * Leaves localAgents null, so either run method creates the table and calls
     * initializeSimulationAndCreateAgents.
     */
    public SimScheduler()
    {
    }

    /**
     * Keeps the given tables by reference, so init entries or resetSimulation that clear them also
     * clear the caller's tables.
     */
    public SimScheduler(Hashtable<String, FullSimObject> localAgents,
                        Hashtable<String, ReducedSimObject> proxyAgents,
                        int cycle_number)
    {
        this.localAgents = localAgents;
        this.proxyAgents = proxyAgents;
        mcycle_number = cycle_number;
    }

    /**
     * Same as the three-argument form, and also records the end cycle reported by end_cycle().
     */
    public SimScheduler(Hashtable<String, FullSimObject> localAgents,
                        Hashtable<String, ReducedSimObject> proxyAgents,
                        int cycle_number,
                        int end_cycle)
    {
        this.localAgents = localAgents;
        this.proxyAgents = proxyAgents;
        mcycle_number = cycle_number;
        mend_cycle = end_cycle;
    }

    /**
     * Set from the "splitType" init entry and readable by subclasses.
     */
    public int splitType = 0;

    /**
     * While true, each pass of a run loop calls sendSplit on the communicator; the synchronous
     * loop also requires clientmode.
     */
    protected boolean invitedToSplit = false;

    /**
     * Advances a group of agents together for numOfCycles cycles. Each cycle has three phases over
     * all agents: sense, then act plus cycle increment, then cycleComplete. Every agent therefore
     * senses before any agent acts in that cycle. The count is checked only after a full cycle.
     */
    public void runSyncronisedList(Collection<FullSimObject> agents,
                                   ArrayList<SimObject> allRemoteAgents,
                                   int numOfCycles)
    {
        boolean isRunning = true;
        int cycle_number_count = 0;
        // Makes the memory snapshot below happen once per call rather than once per agent or per
        // cycle.
        boolean memoryRecordedForAnAgentCycle = false;
        while (isRunning)
        {
            cycle_number_count++;
          
            for (FullSimObject oa : agents)
            {
                if (trace || traceMe())
                {
                    System.out.println("SimScheduler(runSyncronisedList) sensing - " + oa.getAgentState().getAgentID());
                }
                oa.sense(allRemoteAgents, this);
                // Counted at sensing, so each agent adds one per cycle.
                numberOfAgentUpdates++;
            }
            for (FullSimObject oa : agents)
            {
                if (trace || traceMe())
                {
                    System.out.println("SimScheduler(runSyncronisedList) acting - " + oa.getAgentState().getAgentID());
                }
                oa.act(allRemoteAgents, this);
                //record the memory use only for the first agent update of this call
                 if(!memoryRecordedForAnAgentCycle)
                 {
                     memoryRecordedForAnAgentCycle = true;
                     // The label uses the cycle number plus one because the increment comes on the
                     // next line; it names the cycle being produced.
                     Profiler.recordUsedMemory("before updating a set of agents to " + (oa.getAgentState().getCycleNumber() + 1));
                 }
                // The increment comes after act, so act sees the agent's pre-update cycle number.
                oa.getAgentState().setCycleNumber(oa.getAgentState().getCycleNumber() + 1);
                //*************   Testing a lower CPU
                if (this.AdditionalActionCost > 0)
                {//Note this is not for real, just to slow things down
                    // Busy-wait scaled by the agent's ID number and the population. With cost 10,
                    // agent number 20, 30 proxies and 70 locals, agentTax is 20/100 + 20/10 = 2.2,
                    // so the loop spins for 22 ms.
                    long start = System.currentTimeMillis();
                    double agentTax = 0.0;
                    double numAgents = oa.getAgentState().getAgentIDNumber();//get the agent number off the id
                    if (proxyAgents != null)
                    {
                        agentTax = numAgents / ((double) proxyAgents.size() + localAgents.size()) + numAgents / 10.0;

                    }
                    else
                    {
                        agentTax = numAgents / ((double) localAgents.size()) + numAgents / 10.0;
                    }
                    //CPU cycle tax for having agenets
                    double CpuCycleTax = this.AdditionalActionCost * agentTax;
                    // Spins on the clock instead of sleeping, so the delay occupies a CPU for the
                    // whole duration.
                    while (start + CpuCycleTax > System.currentTimeMillis())
                    {
                    }

                }
            }
            for (FullSimObject oa : agents)
            {
                if (trace || traceMe())
                {
                    System.out.println("SimScheduler(runSyncronisedList) acting - " + oa.getAgentState().getAgentID());
                }

                // Runs only after every agent in the group has acted and been incremented.
                oa.cycleComplete(allRemoteAgents, this);
            }
            if (numOfCycles == cycle_number_count)
            {
                isRunning = false;
            }
        }//the while loop
        // One snapshot after all cycles of this call.
        Profiler.recordUsedMemory("after updating a set of agents");
    }

    //For an agent that is out this amount of cycles, return all agents that will be in the set
    private ArrayList<FullSimObject> pickLocalAgentsInNextRemoteEvent_Threshold(int maxCyclesBeforeRemoteInteraction)
    {
        // Returns local agents younger than the threshold that some proxy can sense within that
        // many cycles, or null when proxyAgents is null. The proxy scan for an agent stops at the
        // first proxy marked complete, so proxies that come after it in iteration order are not
        // checked.
        if (proxyAgents != null)
        {
            ArrayList<FullSimObject> returnedAgents = new ArrayList();
            ///Find agents - so far N-squared
            for (FullSimObject staler2 : localAgents.values())
            {
                //If I am this many cycles old - have I been effected by the proxy
                if (staler2.agentState.getCycleNumber() < maxCyclesBeforeRemoteInteraction)
                {
                    for (ReducedSimObject stalee2 : proxyAgents.values())
                    {
                        if (stalee2.complete)
                        {
                            break;
                        }
                        if (!staler2.complete)
                        {
                            if (stalee2.canSense(staler2, maxCyclesBeforeRemoteInteraction))
                            {
                                returnedAgents.add(staler2);
                                // One sensing proxy is enough to include the agent, so the
                                // remaining proxies are skipped.
                                break;//we can stop looking now, all we need to know is if one is effected and we have a result!
                            }
                        }
                    }
                }
            }
            return returnedAgents;

        }
        return null;
    }

    /**
     * Returns the local agents whose next interaction with any proxy is the fewest cycles away, or
     * null when there are none. For each agent and proxy pair, cycleCountToNextInteraction gives
     * the gap, -1 means no interaction, and blocked agents are kept only when their recorded block
     * cycle exceeds the gap. Gaps A–P1 3, B–P1 1 and C–P2 1 give [B, C]. An agent tied with
     * several proxies is added once per tie.
     */
    private ArrayList<FullSimObject> pickLocalAgentsInNextRemoteEvent()
    {
        if (proxyAgents != null)
        {
            ArrayList<FullSimObject> returnedAgents = new ArrayList<FullSimObject>();
            double maxCyclesBeforeRemoteInteraction = -1;
            ///Find agents 
            for (FullSimObject staler2 : localAgents.values())
            {

                for (ReducedSimObject stalee2 : proxyAgents.values())
                {

                    double cyclesToInteraction = staler2.reducedObject.cycleCountToNextInteraction(stalee2);
                    boolean isLessAndOlder = false;
                    // Unblocked agents always qualify; a blocked one qualifies only if its block
                    // was recorded at a later cycle than this gap.
                    if (!blockedLocalAgents.containsKey(staler2.getAgentState().getAgentID()))
                    {
                        isLessAndOlder = true;
                    }
                    else//the item is on the list but is less old than it was before
                     if (blockedLocalAgentsTimes.get(staler2.agentState.getAgentID()) > cyclesToInteraction)
                    {
                        isLessAndOlder = true;
                    }
                    // -1 marks a pair that never interacts, so such pairs never enter the race.
                    if (cyclesToInteraction != -1 && isLessAndOlder)//they both live in the same space
                    {

                        if (maxCyclesBeforeRemoteInteraction == -1)
                        {//the first one we enounter
                            maxCyclesBeforeRemoteInteraction = cyclesToInteraction;
                            returnedAgents.add(staler2);
                            continue;
                        }
                        if (isLessAndOlder && cyclesToInteraction < maxCyclesBeforeRemoteInteraction && maxCyclesBeforeRemoteInteraction != -1)//This is winner so far, clear the slate
                        {
                            returnedAgents.clear();
                            returnedAgents.add(staler2);
                            maxCyclesBeforeRemoteInteraction = cyclesToInteraction;
                            continue;

                        }
                        if (isLessAndOlder && cyclesToInteraction == maxCyclesBeforeRemoteInteraction && maxCyclesBeforeRemoteInteraction != -1)//This is a tie
                        {
                            returnedAgents.add(staler2);
                            maxCyclesBeforeRemoteInteraction = cyclesToInteraction;
                            continue;

                        }

                    }
                }
            }
            // An empty result is returned as null, so callers fall back to
            // pickYoungestUnblockedAgents on either outcome.
            if (0 < returnedAgents.size())
            {
                return returnedAgents;
            }
            else
            {
                return null;
            }

        }
        return null;
    }

    /**
     * Chooses among unblocked local agents by highest updatePriority. A younger agent of equal
     * priority restarts the list, and an equal-priority agent that is not younger is appended. For
     * example, A(prio 5, cycle 10), B(5, 12), C(5, 8), D(5, 9) yields [C, D]. Returns null only
     * when localAgents is null, and an empty list when all agents are blocked.
     */
    private ArrayList<FullSimObject> pickHighestPriorityUnblockedAgents()
    {

        ArrayList<FullSimObject> returnedAgents = new ArrayList();

        if (localAgents == null)
        {
            if (trace)
            {
                System.out.println("SimAsynScheduler(pickHighestPriorityUnblockedAgents) No Local Agents -- Exiting");
            }
            return null;//fail to find any subsets
        }

        FullSimObject staler_chosen = null;
        for (FullSimObject staler2 : localAgents.values())
        {

            if (!blockedLocalAgents.containsKey(staler2.getAgentState().getAgentID()))//means that it is not recorded as blocked
            {
                if (staler_chosen == null)
                {
                    returnedAgents.add(staler2);
                    staler_chosen = staler2;
                    continue;
                }
                AgentState chosen = staler_chosen.getAgentState();
                AgentState next = staler2.getAgentState();
                if (chosen.updatePriority < next.updatePriority)
                {
                    returnedAgents.clear();
                    returnedAgents.add(staler2);
                    staler_chosen = staler2;
                    continue;
                }
                if (chosen.updatePriority == next.updatePriority && chosen.getCycleNumber() > next.getCycleNumber())//If we are the same priority then we use agent age to decide
                {
                    returnedAgents.clear();
                    returnedAgents.add(staler2);
                    staler_chosen = staler2;
                    continue;
                }
                if (chosen.updatePriority == next.updatePriority)
                {
                    returnedAgents.add(staler2);
                }
            }

        }

        return returnedAgents;

    }

    /**
     * Returns at most one unblocked agent, the one with the lowest cycle number; ties keep the
     * first in Hashtable iteration order because only a strictly smaller cycle replaces it.
     * Returns null when localAgents is null and an empty list when every agent is blocked.
     */
    private ArrayList<FullSimObject> pickYoungestUnblockedAgents()
    {
        ArrayList<FullSimObject> returnedAgents = new ArrayList();
        if (localAgents == null)
        {
            if (trace)
            {
                System.out.println("SimAsynScheduler(pickYoungestUnblockedAgents) No Local Agents -- Exiting");
            }
            return null;//fail to find any subsets
        }
        FullSimObject youngest = null;
        for (FullSimObject agent_g2 : localAgents.values())
        {
            if (!blockedLocalAgents.containsKey(agent_g2.getAgentState().getAgentID()))//means that it is not recorded as blocked
            {
                if (youngest == null)
                {
                    youngest = agent_g2;
                    continue;
                }
                if (youngest.agentState.getCycleNumber() > agent_g2.agentState.getCycleNumber())
                {
                    youngest = agent_g2;
                    continue;
                }

            }
        }
        if (youngest != null)
        {
            returnedAgents.add(youngest);
            if (trace)
            {
                System.out.println("SimAsynScheduler(pickYoungestUnblockedAgents) Piked a young agent");
            }
        }
        return returnedAgents;

    }

    //ToDo: Add another loop so that this does the best that it can with out blocking (i.e. does not paint itself to a corner)
    /*doChange - if changes are allowed - use the active changes that are caught in the wave*/
    public ArrayList<FullSimObject> TransitiveClosure_IfRunnable(FullSimObject agent_orig,
                                                                 ArrayList<FullSimObject> candiateAgents,
                                                                 ArrayList<FullSimObject> closedWorld,
                                                                 int updateCycle,
                                                                 boolean doChange)
    {
        // Grows closedWorld into the group of local agents linked to agent_orig, recursing through
        // newly found neighbours. Two agents are linked when one can sense the other at
        // updateCycle and the sensing side is not past updateCycle. The same list is returned,
        // emptied whenever any member is blocked, a linked neighbour is blocked, or a lagging
        // proxy interacts with a member. Those cases are recorded in the block maps, and proxy
        // cases also queue a state request. Removing agent_orig from candiateAgents is what
        // shrinks the callers' while loops.
        if (!closedWorld.contains(agent_orig))
        {
            closedWorld.add(agent_orig);
        }
        if (candiateAgents.contains(agent_orig))
        {
            candiateAgents.remove(agent_orig);
        }
        ArrayList<FullSimObject> parentIndependentAgents = new ArrayList();
        // Each call, recursive ones included, rescans every member of closedWorld against every
        // local agent, so cost grows with closure size times the local agent count.
        for (FullSimObject agent : closedWorld)
        {
            for (FullSimObject agent_g2 : localAgents.values())
            {
                if (agent == null || agent == agent_g2)
                {
                    continue;//you can not check against your self
                }
                if (agent.reducedObject == null)
                {
                    System.err.println("Unexpected No Reduced Object");
                }
                if (agent_g2 == null)
                {
                    System.err.println("Unexpected No Local Agent");
                }

                // Same runnability rule as for the block map: no entry, or a recorded block cycle
                // after updateCycle.
                boolean isLESSandOLD = false;
                if (!blockedLocalAgents.containsKey(agent.getAgentState().getAgentID()))
                {
                    isLESSandOLD = true;
                }
                else if (blockedLocalAgentsTimes.get(agent.agentState.getAgentID()) > updateCycle)
                {
                    isLESSandOLD = true;
                }

                // This test depends only on the member, not on agent_g2, so it fires on the first
                // neighbour scanned. The member takes on the neighbour's blockers, its block cycle
                // is reset to updateCycle, and the emptied closure tells callers the group cannot
                // run.
                if (!isLESSandOLD)//if the time has come and gone then we might cause a problem by running mutually blocking regions concurrently
                {
                    if (!blockedLocalAgents.containsKey(agent.agentState.getAgentID()))
                    {
                        ArrayList<String> arrlist = blockedLocalAgents.get(agent_g2.agentState.getAgentID());
                        blockedLocalAgents.put(agent.agentState.getAgentID(), arrlist);
                        blockedLocalAgentsTimes.put(agent.agentState.getAgentID(), updateCycle);
                    }
                    else
                    {
                        ArrayList<String> arrlist = blockedLocalAgents.get(agent_g2.agentState.getAgentID());
                        if (arrlist != null)
                        {
                            blockedLocalAgents.get(agent.agentState.getAgentID()).addAll(arrlist);
                        }
                        blockedLocalAgentsTimes.put(agent.agentState.getAgentID(), updateCycle);
                    }
                    closedWorld.clear();
                    return closedWorld;
                }

                // Linked if either agent can sense the other at updateCycle, counting only a
                // sensing side whose cycle is not past updateCycle.
                boolean connected = true;
                if (updateCycle >= agent.reducedObject.getAgentState().getCycleNumber() && agent.reducedObject.canSense(agent_g2, updateCycle))
                {
                    connected = true;
                }
                else if (updateCycle >= agent_g2.reducedObject.getAgentState().getCycleNumber() && agent_g2.reducedObject.canSense(agent, updateCycle))
                {
                    connected = true;
                }
                else
                {
                    connected = false;
                }
                if (connected)
                {
                    // The member was runnable, so the result now hinges on whether the linked
                    // neighbour is blocked at updateCycle.
                    if (isLESSandOLD)
                    {
                        if (!blockedLocalAgents.containsKey(agent_g2.getAgentState().getAgentID()))
                        {
                            isLESSandOLD = true;
                        }
                        else if (blockedLocalAgentsTimes.get(agent_g2.agentState.getAgentID()) > updateCycle)
                        {
                            isLESSandOLD = true;
                        }
                        else
                        {
                            isLESSandOLD = false;
                        }
                    }

                    if (isLESSandOLD)
                    {
                        // Queued once for the recursion below; agents already in the closure are
                        // skipped, which keeps the recursion from revisiting them.
                        if (!closedWorld.contains(agent_g2) && !parentIndependentAgents.contains(agent_g2))
                        {
                            parentIndependentAgents.add(agent_g2);//the closed world will be added to over time
                        }
                        continue;
                    }
                    else//this is set so that we don't run agents that are blocked at their current time - so they would mutually block each other
                    {
                        // Fixed trace line printed for one hard-coded agent ID.
                        if (agent.agentState.getAgentID().compareTo("M-15") == 0)
                        {
                            System.out.println("--->M-15 is being blocked by everyone that this agent is blocked by: " + agent_g2.getAgentState().getAgentID());
                        }

                        //This looks backwards, but this is because we have the chain agent_orig <- parentAgent1 <- [currentAgent] <- parentAgent2 ... i.e. agent_orig may eventually
                        //be blocked by currentAgent
                        if (!blockedLocalAgents.containsKey(agent.agentState.getAgentID()))
                        {
                            // The member inherits the blocked neighbour's blockers and is stamped
                            // at updateCycle, so later searches treat it as blocked without
                            // rescanning.
                            ArrayList<String> arrlist = blockedLocalAgents.get(agent_g2.agentState.getAgentID());
                            blockedLocalAgents.put(agent.agentState.getAgentID(), arrlist);
                            blockedLocalAgentsTimes.put(agent.agentState.getAgentID(), updateCycle);
                        }
                        else
                        {
                            ArrayList<String> arrlist = blockedLocalAgents.get(agent_g2.agentState.getAgentID());
                            blockedLocalAgents.get(agent.agentState.getAgentID()).addAll(arrlist);
                            blockedLocalAgentsTimes.put(agent.agentState.getAgentID(), updateCycle);

                        }

                        // Emptying the shared list is the signal to callers and to outer recursion
                        // levels that nothing in this group may run.
                        closedWorld.clear();
                        return closedWorld;

                    }
                }
            }
        }
        //For remote blockers
        //Fail to find anything kick off a proxy request
        if (proxyAgents != null && proxyAgents.size() > 0)
        {
            // Checks remote blocking only after the local scan passed. A proxy blocks a member
            // when the proxy's cycle is below the member's and either side can sense the other at
            // updateCycle. The first such pair records the block, requests the proxy's state and
            // empties the closure.
            for (FullSimObject agent_orig1 : closedWorld)
            {
                for (ReducedSimObject agent_g2B : proxyAgents.values())
                {
                    if (agent_orig1 == null)
                    {
                        continue;
                    }
                    String proxyToCheckID = agent_g2B.getAgentState().getAgentID();
                    String agentToCheckID = agent_orig1.getAgentState().getAgentID();
                    // A proxy carrying the same ID as the member represents that same agent and is
                    // skipped.
                    if (agentToCheckID.equals(proxyToCheckID))
                    {
                        continue;//we can not check against our selfs
                    }
                    if (agent_orig1.reducedObject == null)
                    {
                        System.err.println("Unexpected No Reduced Object");
                    }
                    //Only proxies that lag behind the local agent can block it
                    if (agent_g2B.getAgentState().getCycleNumber() < agent_orig1.getAgentState().getCycleNumber() && (agent_orig1.reducedObject.canSense(agent_g2B, updateCycle) || agent_g2B.canSense(agent_orig1, updateCycle)))
                    {
                        if (traceMe())
                        {
                            System.out.println(agent_orig1.getAgentState().getAgentID() + "(" + agent_orig1.getAgentState().getCycleNumber() + ") and "
                                    + agent_g2B.getAgentState().getAgentID() + "(" + agent_g2B.getAgentState().getCycleNumber() + ") are blocked");
                        }
                        //add this to the list of blocked agents do we can memoise a result
                        if (blockedLocalAgents.containsKey(agentToCheckID))
                        {
                            // Adds the proxy to the member's blockers once, and moves the block
                            // cycle earlier when updateCycle is below the recorded one.
                            if (!blockedLocalAgents.get(agentToCheckID).contains(proxyToCheckID))
                            {

                                blockedLocalAgents.get(agentToCheckID).add(proxyToCheckID);
                                if (blockedLocalAgentsTimes.get(agentToCheckID) > updateCycle)
                                {
                                    blockedLocalAgentsTimes.put(agentToCheckID, updateCycle);
                                }
                            }
                        }
                        else
                        {
                            // First block for this member: a new list holding just this proxy,
                            // stamped at updateCycle.
                            ArrayList<String> arrlist = new ArrayList();
                            arrlist.add(proxyToCheckID);
                            blockedLocalAgents.put(agentToCheckID, arrlist);
                            blockedLocalAgentsTimes.put(agentToCheckID, updateCycle);

                        }

                        {
                            //We request that we know about the proxy at the farthest back time we can
                            if (!proxiesRequestedUpdate.containsKey(proxyToCheckID))//add us to the update list unless we are in it
                            {
                                if (traceMe())
                                {
                                    System.out.println("REQUESTING Proxy:" + proxyToCheckID);
                                }
                                // Asks for the proxy's state one cycle past what is known; a proxy
                                // at 7 is requested for 8. The ID goes in both maps: the NEW map
                                // is sent with the next update, and the other remembers the
                                // request until the reply arrives.
                                this.proxiesRequestingUpdate_NEW.put(proxyToCheckID, agent_g2B.getAgentState().getCycleNumber() + 1);
                                this.proxiesRequestedUpdate.put(proxyToCheckID, agent_g2B.getAgentState().getCycleNumber() + 1);
                            }
                            else
                            {
                                // An outstanding request is replaced only when this proxy now
                                // needs an earlier cycle, so repeated searches do not resend the
                                // same request.
                                if (proxiesRequestedUpdate.get(proxyToCheckID) > agent_g2B.getAgentState().getCycleNumber() + 1)
                                {
                                    this.proxiesRequestingUpdate_NEW.put(proxyToCheckID, agent_g2B.getAgentState().getCycleNumber() + 1);
                                    this.proxiesRequestedUpdate.put(proxyToCheckID, agent_g2B.getAgentState().getCycleNumber() + 1);
                                }
                            }
                        }

                        closedWorld.clear();
                        return closedWorld;
                    }


                }//for(ReducedSimObject agent_g2B : proxyAgents.values())

            }//for (FullSimObject agent_orig1 : closedWorld)

        }//if(proxyAgents != null)

        // Recurses from each neighbour. With doChange the neighbour is checked at its own cycle,
        // so a neighbour at 6 reached from a search at 4 is tested at 6; without doChange every
        // level uses the original updateCycle.
        for (FullSimObject agent : parentIndependentAgents)
        {
            //work out the new horizon we are worring about now
            if (doChange)
            {
                TransitiveClosure_IfRunnable(agent, candiateAgents, closedWorld, agent.getAgentState().getCycleNumber(), doChange);
            }
            else
            {
                TransitiveClosure_IfRunnable(agent, candiateAgents, closedWorld, updateCycle, doChange);
            }
            // An empty list after a recursive call means a blocker was found deeper in, so the
            // whole group is abandoned.
            if (closedWorld.isEmpty())//if there was a reason not to go - so we should stop
            {
                return closedWorld;
            }
        }


        return closedWorld;
    }

    /**
     * Return the dependency subset of the youngest agents reachable from the selected agent. This may be the whole set.
     */
    public ArrayList<FullSimObject> getYoungestUpdateIndependentSubSet(FullSimObject agent_orig)
    {
        // Builds the closure of agent_orig at its own cycle with doChange set, passing a throwaway
        // candidate list. A result of zero members means blocked, and one means agent_orig alone
        // is runnable; both are returned as they are. Larger closures are reduced to their
        // youngest members.
        ArrayList<FullSimObject> candiateAgents = new ArrayList();
        ArrayList<FullSimObject> timeLine = new ArrayList();
        ArrayList<FullSimObject> horizenWord = TransitiveClosure_IfRunnable(agent_orig, candiateAgents, timeLine, agent_orig.getAgentState().getCycleNumber(), true);
        if (horizenWord == null || horizenWord.isEmpty() || horizenWord.size() == 1)//0 or 1 that this is short cutting
        {
            return horizenWord;
        }
        else
        {
            ArrayList<FullSimObject> youngest_Chosen = new ArrayList<FullSimObject>();

            //pick the youngest
            for (FullSimObject next : horizenWord)
            {
                if (youngest_Chosen.isEmpty())
                {
                    youngest_Chosen.add(next);
                    continue;
                }
                if (youngest_Chosen.get(0).agentState.getCycleNumber() > next.agentState.getCycleNumber())
                {
                    youngest_Chosen.clear();
                    youngest_Chosen.add(next);
                    continue;
                }
                if (youngest_Chosen.get(0).agentState.getCycleNumber() == next.agentState.getCycleNumber())
                {
                    youngest_Chosen.add(next);
                    continue;
                }
            }
            // When the youngest members share agent_orig's age, the closure was already built from
            // the youngest point and is returned unchanged.
            if (youngest_Chosen.get(0).getAgentState().getCycleNumber() == agent_orig.getAgentState().getCycleNumber())
            {
                return horizenWord;
            }
            // Rebuilds the closure from each youngest member in turn until one is runnable. Each
            // call removes youngest_Chosen.get(0), which ends the loop. With A at 5 as origin and
            // B and C at 3, B is tried at 3, then C at 3, and an empty list results if both are
            // blocked.
            while (!youngest_Chosen.isEmpty())
            {
                horizenWord.clear();
                TransitiveClosure_IfRunnable(youngest_Chosen.get(0), youngest_Chosen, horizenWord, youngest_Chosen.get(0).getAgentState().getCycleNumber(), true);

                if (horizenWord != null && !horizenWord.isEmpty())
                {
                    return horizenWord;
                }
            }
            return new ArrayList<FullSimObject>();
        }
    }

    public ArrayList<FullSimObject> OneDeepDependencySet(FullSimObject agent_orig,
                                                         ArrayList<FullSimObject> candiateAgents,
                                                         int updateCycle)
    {
        // Same checks as TransitiveClosure_IfRunnable without recursion: agent_orig is compared
        // only with its direct neighbours. The result is agent_orig plus its runnable linked
        // neighbours, or an empty list when a block is found. Removing agent_orig from
        // candiateAgents here has the same role as in TransitiveClosure_IfRunnable.
        ArrayList<FullSimObject> closedWorld = new ArrayList<FullSimObject>();
        if (!closedWorld.contains(agent_orig))
        {
            closedWorld.add(agent_orig);
        }
        if (candiateAgents.contains(agent_orig))
        {
            candiateAgents.remove(agent_orig);
        }
        for (FullSimObject agent_g2 : localAgents.values())

        {

            if (agent_orig == agent_g2)
            {
                continue;//you can not check against your self
            }
            if (agent_orig.reducedObject == null)
            {
                System.err.println("Unexpected No Reduced Object");
            }
            if (agent_g2 == null)
            {
                System.err.println("Unexpected No Local Agent");
            }


            // Runnability of agent_orig itself at updateCycle, under the same block-map rule as
            // above.
            boolean isLESSandOLD = false;
            if (!blockedLocalAgents.containsKey(agent_orig.getAgentState().getAgentID()))
            {
                isLESSandOLD = true;
            }
            else if (blockedLocalAgentsTimes.get(agent_orig.agentState.getAgentID()) > updateCycle)
            {
                isLESSandOLD = true;
            }

            // Depends only on agent_orig, so it fires on the first neighbour scanned and merges
            // that neighbour's blockers into agent_orig's entry.
            if (!isLESSandOLD)//if the time has come and gone then we might cause a problem by running mutually blocking regions concurrently
            {
                if (!blockedLocalAgents.containsKey(agent_orig.agentState.getAgentID()))
                {
                    ArrayList<String> arrlist = blockedLocalAgents.get(agent_g2.agentState.getAgentID());
                    blockedLocalAgents.put(agent_orig.agentState.getAgentID(), arrlist);
                    blockedLocalAgentsTimes.put(agent_orig.agentState.getAgentID(), updateCycle);
                }
                else
                {
                    ArrayList<String> arrlist = blockedLocalAgents.get(agent_g2.agentState.getAgentID());
                    if (arrlist != null)
                    {
                        blockedLocalAgents.get(agent_orig.agentState.getAgentID()).addAll(arrlist);
                    }
                    blockedLocalAgentsTimes.put(agent_orig.agentState.getAgentID(), updateCycle);
                }
                closedWorld.clear();
                return closedWorld;
            }


            // Same two-way sensing test as the recursive search, comparing each side's cycle with
            // updateCycle.
            boolean connected = true;
            if (updateCycle >= agent_orig.reducedObject.getAgentState().getCycleNumber() && agent_orig.reducedObject.canSense(agent_g2, updateCycle))
            {
                connected = true;
            }
            else if (updateCycle >= agent_g2.reducedObject.getAgentState().getCycleNumber() && agent_g2.reducedObject.canSense(agent_orig, updateCycle))
            {
                connected = true;
            }
            else
            {
                connected = false;
            }
            if (connected)
            {
                if (isLESSandOLD)
                {
                    if (!blockedLocalAgents.containsKey(agent_g2.getAgentState().getAgentID()))
                    {
                        isLESSandOLD = true;
                    }
                    else if (blockedLocalAgentsTimes.get(agent_g2.agentState.getAgentID()) > updateCycle)
                    {
                        isLESSandOLD = true;
                    }
                    else
                    {
                        isLESSandOLD = false;
                    }
                }

                // Runnable linked neighbours go straight into the result instead of being queued
                // for a deeper search.
                if (isLESSandOLD)
                {
                    if (!closedWorld.contains(agent_g2) && !closedWorld.contains(agent_g2))
                    {
                        closedWorld.add(agent_g2);//the closed world will be added to over time
                    }
                    continue;
                }
                else//this is set so that we don't run agents that are blocked at their current time - so they would mutually block each other
                {
                    if (agent_orig.agentState.getAgentID().compareTo("M-15") == 0)
                    {
                        System.out.println("--->M-15 is being blocked by everyone that this agent is blocked by: " + agent_g2.getAgentState().getAgentID());
                    }

                    //This looks backwards, but this is because we have the chain agent_orig <- parentAgent1 <- [currentAgent] <- parentAgent2 ... i.e. agent_orig may eventually
                    //be blocked by currentAgent
                    if (!blockedLocalAgents.containsKey(agent_orig.agentState.getAgentID()))
                    {
                        ArrayList<String> arrlist = blockedLocalAgents.get(agent_g2.agentState.getAgentID());
                        blockedLocalAgents.put(agent_orig.agentState.getAgentID(), arrlist);
                        blockedLocalAgentsTimes.put(agent_orig.agentState.getAgentID(), updateCycle);
                    }
                    else
                    {
                        ArrayList<String> arrlist = blockedLocalAgents.get(agent_g2.agentState.getAgentID());
                        blockedLocalAgents.get(agent_orig.agentState.getAgentID()).addAll(arrlist);
                        blockedLocalAgentsTimes.put(agent_orig.agentState.getAgentID(), updateCycle);

                    }

                    closedWorld.clear();
                    return closedWorld;

                }


            }
        }
        //For remote blockers
        //Fail to find anything kick off a proxy request
        if (proxyAgents != null && proxyAgents.size() > 0)
        {
            // Remote blocking is checked for every collected member, including the direct
            // neighbours, with the same lagging-proxy rule and request bookkeeping as the
            // recursive search.
            for (FullSimObject agent_orig1 : closedWorld)
            {
                for (ReducedSimObject agent_g2B : proxyAgents.values())
                {
                    if (agent_orig1 == null)
                    {
                        continue;
                    }
                    String proxyToCheckID = agent_g2B.getAgentState().getAgentID();
                    String agentToCheckID = agent_orig1.getAgentState().getAgentID();
                    if (agentToCheckID.equals(proxyToCheckID))
                    {
                        continue;//we can not check against our selfs
                    }
                    if (agent_orig1.reducedObject == null)
                    {
                        System.err.println("Unexpected No Reduced Object");
                    }
                    //Only proxies that lag behind the local agent can block it
                    if (agent_g2B.getAgentState().getCycleNumber() < agent_orig1.getAgentState().getCycleNumber() && (agent_orig1.reducedObject.canSense(agent_g2B, updateCycle) || agent_g2B.canSense(agent_orig1, updateCycle)))
                    {
                        if (traceMe())
                        {
                            System.out.println(agent_orig1.getAgentState().getAgentID() + "(" + agent_orig1.getAgentState().getCycleNumber() + ") and "
                                    + agent_g2B.getAgentState().getAgentID() + "(" + agent_g2B.getAgentState().getCycleNumber() + ") are blocked");
                        }
                        //add this to the list of blocked agents do we can memoise a result
                        if (blockedLocalAgents.containsKey(agentToCheckID))
                        {
                            if (!blockedLocalAgents.get(agentToCheckID).contains(proxyToCheckID))
                            {

                                blockedLocalAgents.get(agentToCheckID).add(proxyToCheckID);
                                if (blockedLocalAgentsTimes.get(agentToCheckID) > updateCycle)
                                {
                                    blockedLocalAgentsTimes.put(agentToCheckID, updateCycle);
                                }
                            }
                        }
                        else
                        {
                            ArrayList<String> arrlist = new ArrayList();
                            arrlist.add(proxyToCheckID);
                            blockedLocalAgents.put(agentToCheckID, arrlist);
                            blockedLocalAgentsTimes.put(agentToCheckID, updateCycle);

                        }

                        {
                            //We request that we know about the proxy at the farthest back time we can
                            if (!proxiesRequestedUpdate.containsKey(proxyToCheckID))//add us to the update list unless we are in it
                            {
                                if (traceMe())
                                {
                                    System.out.println("REQUESTING Proxy:" + proxyToCheckID);
                                }
                                // Requests the proxy at its cycle plus one, as in the recursive
                                // search.
                                this.proxiesRequestingUpdate_NEW.put(proxyToCheckID, agent_g2B.getAgentState().getCycleNumber() + 1);
                                this.proxiesRequestedUpdate.put(proxyToCheckID, agent_g2B.getAgentState().getCycleNumber() + 1);
                            }
                            else
                            {
                                if (proxiesRequestedUpdate.get(proxyToCheckID) > agent_g2B.getAgentState().getCycleNumber() + 1)
                                {
                                    this.proxiesRequestingUpdate_NEW.put(proxyToCheckID, agent_g2B.getAgentState().getCycleNumber() + 1);
                                    this.proxiesRequestedUpdate.put(proxyToCheckID, agent_g2B.getAgentState().getCycleNumber() + 1);
                                }
                            }
                        }

                        closedWorld.clear();
                        return closedWorld;
                    }


                }//for(ReducedSimObject agent_g2B : proxyAgents.values())

            }//for (FullSimObject agent_orig1 : closedWorld)

        }//if(proxyAgents != null)

        return closedWorld;
    }

    /**
     * Empty means the isComplete hook decides completion. Otherwise the source must define a
     * function named isComplete; runSimulation resets it to empty when it fails to compile at
     * startup.
     */
    public String javaScriptTerminationFunction = "";

    /**
     * Entry point. Each initialization entry is a list whose first element is a key, as a Word or
     * a String, and whose second element is the value. Keys that match no branch are ignored.
     * Numeric values are cast to Integer and the termination function to String, so a value of
     * another type throws ClassCastException.
     */
    @Override
    public void runSimulation(ArrayList<ArrayList> initializationData)
    {
        // Only the first call after construction or reset stamps the clock and zeroes the
        // counters, so a later call keeps measuring from the first start.
        if (startTime == 0)
        {
            startTime = System.currentTimeMillis();//only do this the first time
            simulationRunTimeMillis = 0;
            numberOfAgentUpdates = 0;
        }
        for (ArrayList nextInitData : initializationData)
        {
            String str = null;
            if (nextInitData.get(0) instanceof Word)
            {
                str = ((Word) nextInitData.get(0)).toString();
            }
            else
            {
                // Keys that are not Words must be Strings; any other type throws
                // ClassCastException here.
                str = (String) nextInitData.get(0);
            }
            if (str.equals("localagent-list"))
            { //we get the agent from a remote simWold
                if (trace)
                {
                    System.out.println("SimScheduler(runSimulation) -  localagent-list recieved???");
                }

                // The existing table is emptied and refilled in place, so any other holder of that
                // same table sees the new agents.
                if (this.localAgents != null)
                {//if we have existing agents then clear them - this should not happen
                    localAgents.clear();
                }
                else
                {
                    localAgents = new Hashtable();
                }
                for (FullSimObject localObject : (ArrayList<FullSimObject>) nextInitData.get(1))

                {
                    localAgents.put(localObject.agentState.getAgentID(), localObject);
                }
            }
            else if (str.equals("proxyagent-list"))
            { //we get the agent from a remote simWold
                if (trace)
                {
                    System.out.println("SimScheduler(runSimulation) -  proxyagent-list recieved???");
                }
                // Handled like the local list: the existing proxy table is refilled in place, or
                // created when it is null.
                if (this.proxyAgents != null)
                {
                    proxyAgents.clear();
                }
                else
                {
                    proxyAgents = new Hashtable();
                }
                for (ReducedSimObject localObject : (ArrayList<ReducedSimObject>) nextInitData.get(1))
                {
                    proxyAgents.put(localObject.getAgentState().getAgentID(), localObject);
                }
            }
            else if (str.equals( "beginning-cycle"))
            {
                mcycle_number = (Integer) nextInitData.get(1);
            }
            else if (str.equals( "Additional-Action-Cost"))
            {
                AdditionalActionCost = (Integer) nextInitData.get(1);
            }
            else if (str.equals( "Agent-To-Update-Policy"))
            {
                // The value is read as a Pop11Word first; when the cast fails it is read as a
                // plain String.
                try
                {
                    Agent_To_Update_Policy = stringToAgent_To_Update_Policys(((Pop11Word)nextInitData.get(1)).toString());
                }
                catch (ClassCastException exeption)
                {
                    Agent_To_Update_Policy = stringToAgent_To_Update_Policys(((String)nextInitData.get(1)).toString());
                }
            }
            else if (str.equals(  "Update-Server-Frequency"))
            {
                try
                {
                    UpdateServerFrequency = stringToUpdateServerFrequencys(((Pop11Word)nextInitData.get(1)).toString());
                }
                catch (ClassCastException exeption)
                {
                    UpdateServerFrequency = stringToUpdateServerFrequencys(((String)nextInitData.get(1)).toString());
                }
            }
            else if (str.equals(  "Termination-Function"))
            {
                javaScriptTerminationFunction = (String) nextInitData.get(1);

            }
            else if (str.equals(  "splitType"))
            {
                splitType = (Integer) nextInitData.get(1);

            }
            else if (str.equals( "Additional-Communication-Cost"))
            {
                AdditionalCommunicationCost = (Integer) nextInitData.get(1);
            }
        }
        // Compiling the script once here means a broken script is dropped in favour of the
        // isComplete hook. A script that fails to compile later inside isSimulationComplete ends
        // the run instead.
        if (!javaScriptTerminationFunction.isEmpty())
        {
            try
            {
                if (trace)
                {
                    System.out.println("SimScheduler(runSimulation): Evaluating Termination-Function: " + javaScriptTerminationFunction);
                }
                ScriptEngineManager factory = new ScriptEngineManager();
                ScriptEngine engine = factory.getEngineByName("JavaScript");

                // evaluate script
                engine.eval(javaScriptTerminationFunction);
            }
            catch (javax.script.ScriptException ex)
            {
                System.err.println("SimScheduler(runSimulation): Could not eval isComplete script -- " + ex);
                ex.printStackTrace();
                javaScriptTerminationFunction = "";
                System.out.println("Using default function instead.");

            }

        }

        if (trace)
        {
            System.out.println("Running Simulation with " + Agent_To_Update_PolicysToString(Agent_To_Update_Policy)
                    + " selection policy and a Server update frequancy of " + UpdateServerFrequencysToString(UpdateServerFrequency)
                               );
        }
        // Only LockStep uses the synchronous loop; every other policy value goes to the
        // asynchronous scheduler.
        if (Agent_To_Update_Policy == Agent_To_Update_Policys.LockStep)
        {
            runSimulationSync(initializationData);
        }
        else
        {
            runSimulationASync(initializationData);
        }

    }

    /**
     * Lock-step driver. Each pass collects all states, checks completion, and steps every local
     * agent one cycle when no proxy is behind the reference agent. In client mode it then sends
     * clones of the local states, only if they stepped, plus a subscription for every proxy at the
     * reference cycle. It waits for the reply and applies the returned proxy states before the
     * next pass.
     */
    protected void runSimulationSync(ArrayList<ArrayList> initializationData)
    {
        // A null table means no agents were supplied, so a fresh table is made and the subclass
        // hook fills it.
        if (localAgents == null)
        {//Do this to avoid getting the agents from the client
            localAgents = new Hashtable();
            if (trace)
            {
                System.out.println("SimSyncSchduler(runSimulation): initializateSimulation Called " + localAgents);
            }
            initializeSimulationAndCreateAgents(initializationData);
            if (trace)
            {
                System.out.println("SimSyncSchduler(runSimulation): initializateSimulation Complete " + localAgents);
            }
        }
        ASYNCCommunicator mainCommunicationLink = null;
        if (clientmode)
        {
            mainCommunicationLink = new ASYNCCommunicator(true, this);
            mainCommunicationLink.AdditionalCommunicationCost = (AdditionalCommunicationCost);
        }

        if (trace)
        {
            System.out.println("SimSyncSchduler(runSimulation): initialization and delay complete " + localAgents);
        }
        if (clientmode)
        {
            // Runs after the communicator is built and before the agent check, so the agent lists
            // it restores are in place when emptiness is tested.
            mainCommunicationLink.restoreAgentLists();
        }
        if (trace)
        {
            System.out.println("SimSyncSchduler(runSimulation): restore complete " + localAgents);
        }
        // With no local agents the process exits with status -1, and the final report is not
        // produced.
        if (!localAgents.isEmpty())
        {
            // Built once before the loop from proxies and locals together, so each agent senses
            // every other agent, local or remote.
            ArrayList<SimObject> allRemoteAgents = new ArrayList<SimObject>();
            if (proxyAgents != null)
            {
                for (ReducedSimObject localObject : proxyAgents.values())
                {
                    allRemoteAgents.add(localObject);
                }
            }
            for (FullSimObject localObject : localAgents.values())
            {
                allRemoteAgents.add(localObject);
            }
            while (true)
            {
                ArrayList<AgentState> agentStates = new ArrayList<AgentState>();
                for (FullSimObject agent : localAgents.values())
                {
                    agentStates.add(agent.getAgentState());
                }
                if (proxyAgents != null)
                {
                    for (ReducedSimObject proxyAgent : proxyAgents.values())
                    {
                        agentStates.add(proxyAgent.getAgentState());
                    }
                }//if (proxyAgents != null)
                if (isSimulationComplete(agentStates))
                {
                    break;
                }
                else
                {
                    if (clientmode && invitedToSplit)
                    {//we are not handing this to anyone yet 
                        mainCommunicationLink.sendSplit();
                    }
                }
                FullSimObject mMinAgent = null;
                //in lock step all local agents share one age, so the first local agent is used as the reference
                for (FullSimObject minAgent : localAgents.values())
                {
                    mMinAgent = minAgent;
                    break;
                }
                boolean isGreater = true;
                if (proxyAgents != null)
                {
                    for (ReducedSimObject stalee2 : proxyAgents.values())
                    {
                        // With the reference at cycle 10, a proxy at 9 holds the whole step back;
                        // proxies at 10 or later let it run.
                        if (stalee2.getAgentState().getCycleNumber() < mMinAgent.agentState.getCycleNumber())
                        {
                            isGreater = false;
                            if (trace)
                            {
                                System.out.println("SimSyncSchduler(runSimulation): "
                                        + this.clientID + " not running because it is waiting on "
                                        + stalee2.getAgentState().getAgentID());
                            }
                            break;
                        }
                    }
                    if (isGreater)
                    {
                        runSyncronisedList(localAgents.values(), allRemoteAgents, 1);
                    }
                }
                else
                {
                    if (trace)
                    {
                        System.out.println("SimSyncSchduler(runSimulation): " + this.clientID + " runSyncronisedList");
                    }
                    runSyncronisedList(localAgents.values(), allRemoteAgents, 1);
                }

                if (clientmode)
                {
                    ArrayList<ArrayList> updateData = new ArrayList();
                    // When the step was held back, updateData stays empty but subscriptions are
                    // still sent, so the server keeps being asked for the lagging proxies.
                    if (isGreater)
                    {
                        for (FullSimObject agent : localAgents.values())
                        { //For Each Agent
                            ArrayList update = new ArrayList();
                            String agentID = agent.reducedObject.getAgentState().getAgentID();
                            update.add(agentID);
                            try
                            {
                                update.add(agent.agentState.clone());
                            }
                            catch (CloneNotSupportedException ex)
                            {
                                ex.printStackTrace();
                            }
                            if (trace || traceMe())
                            {
                                System.out.println("---------> Agent: " + agentID + " agentStateTime:"
                                        + agent.agentState.getCycleNumber() + " sending "
                                        + ((AgentState) update.get(1)).getCycleNumber() + " reporting -" + mMinAgent.agentState.getCycleNumber());
                            }
                            updateData.add(update);
                        }
                    }
                    HashMap<String, Integer> subscriptions = new HashMap();
                    if (proxyAgents != null)
                    {
                        for (ReducedSimObject stalee2 : proxyAgents.values())
                        {
                            // Every proxy is subscribed at the reference agent's reduced-object
                            // cycle.
                            subscriptions.put(stalee2.getAgentState().getAgentID(), mMinAgent.reducedObject.getAgentState().getCycleNumber());
                        }
                    }
                    if (clientmode)
                    {
                        // Sends the update, then reads one reply. Its first element is a list of
                        // [agent ID, AgentState] pairs for proxies.
                        mainCommunicationLink.sendUpdate(Globals.PCYC, mMinAgent.reducedObject.getAgentState().getCycleNumber(), updateData, subscriptions);
                        ArrayList con = mainCommunicationLink.getReply();
                        if (con != null)
                        {
                            ArrayList updatedData = (ArrayList) con.get(0);
                            if (updatedData != null)
                            {
                                for (ArrayList update : (ArrayList<ArrayList>) updatedData)
                                {
                                    String agentName = (String) update.get(0);
                                    try
                                    {
                                        // A clone is applied, so the proxy does not share the
                                        // state object carried in the reply.
                                        proxyAgents.get(agentName).updateAgentState(((AgentState) update.get(1)).clone());
                                    }
                                    catch (CloneNotSupportedException ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                    if (trace)
                                    {
                                        System.out.println("Updating the Proxy " + agentName + " Agent State to time "
                                                + ((AgentState) update.get(1)).getCycleNumber()
                                                + " -> " + proxyAgents.get(agentName).getAgentState().getCycleNumber());
                                    }
                                }
                            }
                        }
                    }
                }

            }//while (true)
        }
        else
        {
            if (trace)
            {
                System.out.println("SimSyncSchduler(runSimulation): No agents exist in the simulation....Ending");
            }
            System.exit(-1);
        }
       
        // Shutdown order: mark done, notify the communicator, then produce the final report.
        done = true;
        System.out.print("Scheduler Run Complete");
        if(clientmode)
        {
            mainCommunicationLink.makeSafeToSendOutsideOfRunThead(false);
        }
        generateFinalReport();


    }

    /**
     * Asynchronous driver. Each pass checks completion and split status, then picks candidate
     * agents under the current policy and groups them into dependency closures. Each closure is
     * stepped in age order up to the candidates' target age. In client mode, updates and proxy
     * requests go out after the first closure that ran or had pending requests, and then every
     * queued reply is applied. The loop ends on completion or when both agent tables are null.
     */
    protected void runSimulationASync(ArrayList<ArrayList> initializationData)
    {
        if (this.localAgents == null)
        {//Do this to avoid getting the agents from the client
            localAgents = new Hashtable();
            if (trace)
            {
                System.out.println("SimAsyncSchduler(runSimulation): initializateSimulation Called " + localAgents);
            }
            initializeSimulationAndCreateAgents(initializationData);
            if (trace)
            {
                System.out.println("SimAsyncSchduler(runSimulation): initializateSimulation Complete " + localAgents);
            }
        }
        ASYNCCommunicator mainCommunicationLink = null;
        if (clientmode)
        {
            mainCommunicationLink = new ASYNCCommunicator(true, this);
            mainCommunicationLink.AdditionalCommunicationCost = (AdditionalCommunicationCost);
            // Restores the agent lists right after the communicator is built, before the null
            // check and before the first completion test.
            mainCommunicationLink.restoreAgentLists();
        }
        // Only a null table ends the process here; unlike the synchronous loop, an empty table
        // goes on into the loop.
        if (this.localAgents == null)
        {
            if (trace)
            {
                System.out.println("SimAsynScheduler(runSimulation): No agents exist in the simulation....Ending");
            }
            System.exit(-1);
        }
        //Let multiple agents run
        //Find agents not in (the next) dependancy sets
        while (true)
        {
            ArrayList<AgentState> agentStates = new ArrayList<AgentState>();
            for (FullSimObject agent : localAgents.values())
            {
                agentStates.add(agent.getAgentState());
            }
            if (proxyAgents != null)
            {
                for (ReducedSimObject proxyAgent : proxyAgents.values())
                {
                    agentStates.add(proxyAgent.getAgentState());
                }
            }//if (proxyAgents != null)
            if (isSimulationComplete(agentStates))
            {
                break;
            }
            else
            {
                // After a split the local agent set can change, so the owned list is rebuilt, but
                // only while more than one local agent remains.
                if (invitedToSplit)
                {
                    mainCommunicationLink.sendSplit();
                    //redo the owned agent list as the local agents may have changed
                    if (localAgents.size() > 1)
                    {
                        if (ownedAgentIDList == null)
                        {
                            ownedAgentIDList = new ArrayList();
                        }
                        else
                        {
                            ownedAgentIDList.clear();
                        }
                        for (FullSimObject agent : localAgents.values())
                        {
                            ownedAgentIDList.add(agent.agentState.getAgentID());
                        }
                        if (trace)
                        {
                            System.out.println("continueing with new half the localAgents");
                        }
                    }//if (localAgents.size() > 1)
                } //if (invitedToSplit)

                else
                {
                    // Without a split the owned list is built once, on the first pass, and kept
                    // afterwards.
                    if (ownedAgentIDList == null)
                    {
                        if (ownedAgentIDList == null)
                        {
                            ownedAgentIDList = new ArrayList();
                        }
                        else
                        {
                            ownedAgentIDList.clear();
                        }
                        for (FullSimObject agent : localAgents.values())
                        {
                            ownedAgentIDList.add(agent.agentState.getAgentID());
                        }
                    }
                }
            }

            // Moves maxUpdateCycles forward each pass and caps it at the horizon when one is set;
            // a set horizon also moves the adaptive-youngest policy onto the adaptive
            // next-remote-event policy.
            if (this.timelineTerminatingHorizon != -1)
            {
                if (this.Agent_To_Update_Policy == Agent_To_Update_Policys.Adaptive_YoungestUnblockedAgents)
                {
                    this.Agent_To_Update_Policy = Agent_To_Update_Policys.Adaptive_AgentsInNextRemoteEvent;
                }
                if (this.timelineTerminatingHorizon < maxUpdateCycles + phaseLength)
                {
                    maxUpdateCycles = this.timelineTerminatingHorizon;
                }
                else
                {
                    maxUpdateCycles += phaseLength;
                }

            }
            else
            {
                maxUpdateCycles += phaseLength;
            }



            // -1 until a candidate is chosen, then the cycle of the first candidate; it becomes
            // the target age for this pass.
            int maxLocalAgentAgesCurrent = -1;
            if (activeAgentsThisPhase != null)
            {
                activeAgentsThisPhase.clear();
            }
            else
            {
                activeAgentsThisPhase = new ArrayList();
            }



            if (localAgents != null || proxyAgents != null)
            {
                // Runs first the local agents the server last reported as blocking remote agents,
                // skipping any with a recorded block time; only applies once a reply has supplied
                // that list.
                if ((Agent_To_Update_Policy == Agent_To_Update_Policys.Adaptive_AgentsInNextRemoteEvent || Agent_To_Update_Policy == Agent_To_Update_Policys.RemoteBlockFirstThenYoungestUnblockedAgents || Agent_To_Update_Policy == Agent_To_Update_Policys.Adaptive_AgentsInNextRemoteEvent || Agent_To_Update_Policy == Agent_To_Update_Policys.AgentPriority) && simpleLocalAgentBlockingRemote != null)//has been set
                {
                    for (String agentID_Blocked : simpleLocalAgentBlockingRemote)
                    {
                        //If not blocked after the load then load it
                        boolean notBlocked = false;
                        if (!blockedLocalAgentsTimes.containsKey(agentID_Blocked))
                        {
                            notBlocked = true;
                        }
                        if (notBlocked)
                        {
                            activeAgentsThisPhase.add(localAgents.get(agentID_Blocked));
                        }
                    }

                }
                // The policy pickers are consulted only when the remote-blocker shortcut chose
                // nobody.
                if (activeAgentsThisPhase.isEmpty()) //did not find remote blockers
                {
                    if (this.trace)
                    {
                        System.out.println("Selecting Agents to run");
                    }

                    switch (Agent_To_Update_Policy)
                    {
                        case AgentPriority:
                            activeAgentsThisPhase = pickHighestPriorityUnblockedAgents();
                            // A null or empty priority pick falls back to the single youngest
                            // unblocked agent.
                            if (activeAgentsThisPhase == null)
                            {
                                activeAgentsThisPhase = pickYoungestUnblockedAgents();
                            }
                            else
                            {
                                if (activeAgentsThisPhase.isEmpty())
                                {
                                    activeAgentsThisPhase = pickYoungestUnblockedAgents();
                                }
                            }
                            break;
                        case AgentsInNextRemoteEvent:
                            // Null means no proxies or no agent with an upcoming remote
                            // interaction, and empty is treated the same way; both fall back to
                            // the youngest unblocked agent.
                            activeAgentsThisPhase = pickLocalAgentsInNextRemoteEvent();
                            if (activeAgentsThisPhase == null)//we prrly don't have any remote agents
                            {
                                activeAgentsThisPhase = pickYoungestUnblockedAgents();
                            }
                            else
                            {
                                if (activeAgentsThisPhase.isEmpty())
                                {
                                    activeAgentsThisPhase = pickYoungestUnblockedAgents();
                                }
                            }
                            break;
                        case Adaptive_AgentsInNextRemoteEvent:
                            double maxAge = -1;
                            double minAge = -1;
                            for (FullSimObject agent : localAgents.values())
                            {
                                if (maxAge == -1 || maxAge < agent.agentState.getCycleNumber())
                                {
                                    maxAge = agent.agentState.getCycleNumber();
                                }
                                if (minAge == -1 || minAge > agent.agentState.getCycleNumber())
                                {
                                    minAge = agent.agentState.getCycleNumber();
                                }
                            }

                            // Uses the next-remote-event pick only while the age spread is below
                            // half the youngest age: ages 20 to 28 give 8 < 10 and use it, ages 20
                            // to 31 give 11 ≥ 10 and skip it. At age 0 the test always fails. When
                            // skipped, the list stays the emptied one from above, so the youngest
                            // pick below applies.
                            if ((maxAge - minAge) < (minAge / 2))
                            {
                                activeAgentsThisPhase = pickLocalAgentsInNextRemoteEvent();
                            }

                            if (activeAgentsThisPhase == null)//we prrly don't have any remote agents
                            {
                                activeAgentsThisPhase = pickYoungestUnblockedAgents();
                            }
                            else
                            {
                                if (activeAgentsThisPhase.isEmpty())
                                {
                                    activeAgentsThisPhase = pickYoungestUnblockedAgents();
                                }
                            }
                            break;
                        case YoungestUnblockedAgents:
                        case RemoteBlockFirstThenYoungestUnblockedAgents:
                        case Adaptive_YoungestUnblockedAgents:
                            activeAgentsThisPhase = pickYoungestUnblockedAgents();
                            break;
                        default:
                            if (trace)
                            {
                                System.out.println("SimAsynScheduler(runSimulation): Unhandled Agent_To_Update_Policy Type:" + Agent_To_Update_Policy.toString());
                            }
                            break;
                    }//switch (Agent_To_Update_Policy)
                }

                // The first candidate's cycle sets the target age; under the youngest policies it
                // is the youngest unblocked agent's age.
                if (activeAgentsThisPhase.size() > 0)
                {
                    if (this.trace)
                    {
                        System.out.println("Getting Time");
                    }

                    maxLocalAgentAgesCurrent = activeAgentsThisPhase.get(0).getAgentState().getCycleNumber();
                }

                //Breadth First Search to find the closure set (i.e. if one can change then all need to be removed)
                //Note that this may be an N^2 operation
                localWorlds.clear();
                ArrayList<FullSimObject> allYoungestUpdateIndependentSubSets = new ArrayList<FullSimObject>();
                if (maxLocalAgentAgesCurrent == 48)
                {
                    System.out.println("break here for a sec");
                }
                // Dependency-removal path: finds the runnable subset for each candidate, pools
                // them, then rebuilds closures from the youngest pooled agents.
                if (this.useDependencyRemovalUpdating)
                {
                    //Updating with dynamic dependency removal
                    for (FullSimObject youngestAgents1 : activeAgentsThisPhase)
                    {

                        ///For the selected agent this is called to check against all other agents form the link dependancy set
                        ArrayList<FullSimObject> youngestUpdateIndependentSubSet = getYoungestUpdateIndependentSubSet(youngestAgents1);
                        // A single-agent subset is pooled at once; an empty one means the
                        // candidate is blocked and is dropped.
                        if (youngestUpdateIndependentSubSet != null)
                        {
                            if (youngestUpdateIndependentSubSet.size() == 1)//just add it (if it is immedately independent)
                            {
                                allYoungestUpdateIndependentSubSets.addAll(youngestUpdateIndependentSubSet);
                                continue;//There may be others, but this is an easy cut set
                            }
                            else if (youngestUpdateIndependentSubSet.isEmpty())
                            {
                                //if there was a reason not to go - so we should not add  
                            }
                            else
                            {
                                allYoungestUpdateIndependentSubSets.addAll(youngestUpdateIndependentSubSet);
                            }
                        }

                    }

                    //Pick the youngest agents of the cut set to calculate the next dependancy sets
                    ArrayList<FullSimObject> youngest_Chosen = new ArrayList<FullSimObject>();

                    // Keeps only the pooled agents of the lowest cycle, without duplicates, as
                    // seeds for the closures built next.
                    for (FullSimObject next : allYoungestUpdateIndependentSubSets)
                    {
                        if (youngest_Chosen.isEmpty())
                        {
                            youngest_Chosen.add(next);
                            continue;
                        }
                        if (youngest_Chosen.get(0).agentState.getCycleNumber() > next.agentState.getCycleNumber())
                        {
                            youngest_Chosen.clear();
                            youngest_Chosen.add(next);
                            continue;
                        }
                        if (youngest_Chosen.get(0).agentState.getCycleNumber() == next.agentState.getCycleNumber())
                        {
                            if (youngest_Chosen.contains(next))
                            {
                                continue;
                            }
                            youngest_Chosen.add(next);
                            continue;
                        }
                    }

                    // Each search removes its seed from youngest_Chosen, so the loop ends after at
                    // most one search per seed; only non-empty closures are kept as worlds.
                    while (youngest_Chosen.size() > 0)
                    {
                        //We will not add all of the world at one time, but we will take them as they have not already been deemed a candiate for being independant
                        ArrayList<FullSimObject> parentIndependentAgents = new ArrayList();
                        TransitiveClosure_IfRunnable(youngest_Chosen.get(0), youngest_Chosen, parentIndependentAgents, youngest_Chosen.get(0).getAgentState().getCycleNumber(), true);
                        if (parentIndependentAgents != null && parentIndependentAgents.size() > 0)
                        {
                            localWorlds.add(parentIndependentAgents);
                        }
                    }



                }
                else
                {
                    //Updating without dependency removal
                    while (activeAgentsThisPhase.size() > 0)
                    {
                        // Without dependency removal, every closure is tested at the target age
                        // with doChange off, so linked agents are all checked against that one
                        // cycle; each call removes its seed from activeAgentsThisPhase.
                        ArrayList<FullSimObject> parentIndependentAgents = new ArrayList();
                        TransitiveClosure_IfRunnable(activeAgentsThisPhase.get(0), activeAgentsThisPhase, parentIndependentAgents, maxLocalAgentAgesCurrent, false);

                        if (parentIndependentAgents != null && parentIndependentAgents.size() > 0)
                        {
                            localWorlds.add(parentIndependentAgents);
                        }
                    }
                }
                boolean isrunning_any = false;
                if (this.trace)
                {
                    System.out.println("SimAsynScheduler(runSimulation):  calculated for " + localWorlds.size() + " worlds");
                }
                for (ArrayList<FullSimObject> localWorld : localWorlds)
                {
                    // The stepping loop below expects ascending cycle numbers after this sort.
                    Collections.sort(localWorld);

                    if (this.trace || this.traceMe())
                    {
                        System.out.println("SimAsynScheduler(runSimulation): Local Sorted Tc of Size:" + localWorld.size());
                    }
                    if (localWorld.isEmpty())
                    {
                        if (this.trace || this.traceMe())
                        {
                            System.out.println("SimAsynScheduler(runSimulation): Empty TC");
                        }
                        continue;
                    }
                    else
                    {
                        // Agents sense only the members of this closure plus all proxies; local
                        // agents outside the closure are left out.
                        ArrayList<SimObject> allRemoteAgents = new ArrayList<SimObject>();
                        for (FullSimObject localObject : localWorld)
                        {
                            allRemoteAgents.add(localObject);
                        }
                        if (proxyAgents != null)
                        {
                            for (ReducedSimObject localObject : proxyAgents.values())
                            {
                                allRemoteAgents.add(localObject);
                            }
                        }
                        // Grows by one agent per step, and the whole subset is stepped each time,
                        // so younger agents catch up before older ones join. With ages [3, 3, 5],
                        // target 5 and no dependency removal: A adds 0 cycles, [A, B] runs 2
                        // cycles to 5, then [A, B, C] runs 5 + 1 − 5 = 1 cycle, leaving all at 6.
                        ArrayList<FullSimObject> sub_set = new ArrayList<FullSimObject>();

                        int agentIndex = 0;
                        boolean lastAgentDone = false;
                        while (!lastAgentDone)
                        {
                            //run through the worlds an agent at a time
                            FullSimObject primaryAgent = localWorld.get(agentIndex);

                            if (this.trace || this.traceMe())
                            {
                                System.out.println("SimAsynScheduler(runSimulation): Agent " + primaryAgent.getClass().getName() + agentIndex + " at " + primaryAgent.agentState.getCycleNumber());
                            }
                            FullSimObject nextAgent = null;
                            int numOfCycles = 0;
                            //If you are the last guy then we go until the current age is reached
                            if (agentIndex < (localWorld.size() - 1))
                            {
                                nextAgent = localWorld.get(agentIndex + 1);
                            }
                            else
                            {
                                lastAgentDone = true;
                            }
                            sub_set.add(primaryAgent);
                            // The last agent runs to one past the target age; other agents run
                            // until they reach the next agent's age; equal ages add no cycles
                            // because the next step picks the pair up together.
                            if (nextAgent == null)
                            {
                                //use the calculated end point
                                numOfCycles = maxLocalAgentAgesCurrent + 1 - primaryAgent.agentState.getCycleNumber();
                            }
                            else if (primaryAgent.agentState.getCycleNumber() < nextAgent.agentState.getCycleNumber())
                            {//just go till the next agent is reached
                                numOfCycles = nextAgent.agentState.getCycleNumber() - primaryAgent.agentState.getCycleNumber();
                            }
                            else if (primaryAgent.agentState.getCycleNumber() > nextAgent.agentState.getCycleNumber())
                            {

                                if (this.trace)
                                {
                                    System.out.println("SimAsynScheduler(runSimulation): ERROR in ordering");
                                }
                            }
                            else//they are equal - this works because next agent state being equal will change at the first step
                            {
                                numOfCycles = 0;
                            }
                            if (numOfCycles > 0)
                            {
                                isrunning_any = true;
                                if (this.trace)
                                {
                                    System.out.println("SimAsynScheduler(runSimulation): Running set of " + sub_set.size() + " agents for " + numOfCycles + " cycles");
                                }
                                // With dependency removal each step advances one cycle whatever
                                // gap was computed; otherwise the full gap is run in one call.
                                if (this.useDependencyRemovalUpdating)
                                {

                                    runSyncronisedList(sub_set, allRemoteAgents, 1);
                                }
                                else
                                {

                                    runSyncronisedList(sub_set, allRemoteAgents, numOfCycles);
                                }

                                if (this.trace)
                                {
                                    System.out.flush();
                                }
                            }
                            agentIndex++;
                        }//while (!lastAgentDone)

                        if (isrunning_any == false)
                        {
                            System.out.print("A TC was created that was not runnable--there is a bug");
                        }
                    }// if(localWorld.isEmpty()) else clause
                    //Start Update Server
                    if (clientmode)
                    {
                        // Sends when this closure stepped or proxy requests are pending, so
                        // requests go out even when nothing ran.
                        if (isrunning_any || (this.proxiesRequestingUpdate_NEW.size() > 0))
                        {
                            ArrayList<ArrayList> outbound_updates = new ArrayList<ArrayList>();
                            int NEW_UpdateTime = 0;
                            if (this.trace)
                            {
                                System.out.println("=======LW====>" + NEW_UpdateTime++);
                            }

                            int localJunk = 0;
                            for (FullSimObject agent : localWorld)
                            {
                                if (this.trace)
                                {
                                    System.out.println("=======Obj====>" + localJunk++);
                                }

                                // Each closure member is reported as [agent ID, cloned state]; the
                                // clone keeps later steps from changing the state once it has been
                                // queued.
                                ArrayList update = new ArrayList();
                                update.add(agent.reducedObject.getAgentState().getAgentID());
                                try
                                {
                                    update.add(agent.agentState.clone());
                                }
                                catch (CloneNotSupportedException ex)
                                {
                                    ex.printStackTrace();
                                }
                                outbound_updates.add(update);
                            }
                            {
                                //Send the updates that we have via the server, other wise try again when the server bombs
                                //the updates into us

                                int updateTime;
                                // With states to send, the update is stamped one past the target
                                // age; otherwise it carries the target age and only requests.
                                if (outbound_updates.size() > 0)
                                {
                                    updateTime = maxLocalAgentAgesCurrent + 1;
                                }
                                else
                                {
                                    System.out.println("Sending Requests Only for at time " + maxLocalAgentAgesCurrent);
                                    updateTime = maxLocalAgentAgesCurrent;
                                }
                                if (this.UpdateServerFrequency == UpdateServerFrequencyTypes.Always)// sync
                                {
                                    // Requests just sent are dropped from the NEW map, while
                                    // proxiesRequestedUpdate keeps them until the server answers.
                                    mainCommunicationLink.sendUpdate(Globals.ACYC, updateTime, outbound_updates, this.proxiesRequestingUpdate_NEW);
                                    //clear the requests-- They will be remade as they are needed
                                    proxiesRequestingUpdate_NEW.clear();
                                }
                                else if (this.trace)
                                {
                                    System.out.println("SimAsynScheduler(runSimulation): " + UpdateServerFrequency.toString() + " not implemented -- Exiting");
                                }
                                break;//the worlds were calculated only for the agents at this maxLocalAgentAgesCurrent, so recalculate after each server update
                            }
                        }//if (isrunning_any)
                    }//if(clientmode)
                }// for (localWorld : localWorlds)

                if (clientmode)
                {
                    // Drains every queued reply, not just one, before the next pass selects
                    // agents.
                    ArrayList reply = mainCommunicationLink.getReply();
                    while (null != (reply))
                    {

                        ArrayList updatedData = (ArrayList) reply.get(0);
                        // Each reply replaces the server-reported list of local agents blocking
                        // remote agents, used by the shortcut at the start of the next pass.
                        simpleLocalAgentBlockingRemote = (ArrayList<String>) reply.get(1);

                        if (updatedData != null)
                        {
                            for (ArrayList update : (ArrayList<ArrayList>) updatedData)
                            {
                                String agentName = (String) update.get(0);
                                if (traceMe() && agentName.compareTo("M-15") == 0)
                                {
                                    System.out.println("----------------I shoud see and updated value\n\n\n\n\n");
                                }
                                try
                                {

                                    proxyAgents.get(agentName).updateAgentState(((AgentState) update.get(1)).clone());
                                }
                                catch (CloneNotSupportedException ex)
                                {
                                    ex.printStackTrace();
                                }
                                // The answered request is dropped so the proxy can be requested
                                // again later.
                                proxiesRequestedUpdate.remove(agentName);
                            }
                            //we clear the block list, because server has told us that there is no more blockage in the blocking agents that it knows about
                            blockedLocalAgents.clear();
                            blockedLocalAgentsTimes.clear();
                        }
                        reply = mainCommunicationLink.getReply();//go again _ we may have more than one reply
                    } //while (null != (reply))
                }

            }//if (localAgents != null || proxyAgents != null)
            else //no agents exist - bail out
            {
                if (trace)
                {
                    System.out.println("SimAsynScheduler(runSimulation): No Proxies or Local Agents -- Exiting");
                }
                // With both agent tables null there is nothing to schedule, so the loop exits and
                // the shutdown steps below still run.
                break;
            }
        }
        // Shutdown order: mark done, notify the communicator, write the final report, clear the
        // Communicating flag, then stop the communicator and wait in join for it to end.
        done = true;
        System.out.print("Scheduler Run Complete");
        if(clientmode)
        {
            mainCommunicationLink.makeSafeToSendOutsideOfRunThead(false);
        }

        System.out.print("DONE--Generating Final Report");        
        generateFinalReport();
        if(clientmode)
        {
            mainCommunicationLink.Communicating = false;
        }
        System.out.print("DONE--Ending");
        if(clientmode)
        {
            mainCommunicationLink.stop();
            try
            {
                mainCommunicationLink.join();
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clears all run state so runSimulation can start again. Block lists are emptied before their
     * map is cleared, so lists shared between entries, or held elsewhere, are emptied too. The
     * local table is cleared in place and then nulled, so the next run rebuilds agents through the
     * subclass hook. The proxy table is cleared but kept, and startTime returns to zero so timing
     * and counters restart.
     */
    @Override
    protected void resetSimulation()
    {
        Profiler.recordUsedMemory("before SimScheduler.resetSimulation");
        if(blockedLocalAgents != null)
        {
          for(String agent_key :    blockedLocalAgents.keySet())
          {
             if(blockedLocalAgents.get(agent_key) != null)
             {
                 blockedLocalAgents.get(agent_key).clear(); 
             }
          }
            blockedLocalAgents.clear();
        }
        if(blockedLocalAgentsTimes != null)
        {
            blockedLocalAgentsTimes.clear();
        }
        if(localAgents != null)
        {
            localAgents.clear();
        }
        if(proxyAgents != null)
        {
         this.proxyAgents.clear();
        }
        
        if(ownedAgentIDList != null)
        {
            ownedAgentIDList.clear();
        }
        ownedAgentIDList = null;
        if(localAgentBlockingRemote != null)
        {
            for(String key :    localAgentBlockingRemote.keySet())
            {
                if (localAgentBlockingRemote.get(key) != null)
                {
                    localAgentBlockingRemote.get(key).clear();
                }
           
            }
        }
        localAgentBlockingRemote = null;
        if(simpleLocalAgentBlockingRemote != null)
        {
            simpleLocalAgentBlockingRemote.clear();
        }
        if(proxiesRequestingUpdate_NEW != null)
        {
            proxiesRequestingUpdate_NEW.clear();
        }
        if ( proxiesRequestedUpdate != null)
        {
            proxiesRequestedUpdate.clear();
        }
         // Nulling after clear means the next run creates a fresh table and calls
         // initializeSimulationAndCreateAgents, even when the table was originally supplied by a
         // constructor.
         localAgents = null;
        startTime = 0;
        done = false;
        Profiler.recordUsedMemory("after SimScheduler.resetSimulation");

    }
}

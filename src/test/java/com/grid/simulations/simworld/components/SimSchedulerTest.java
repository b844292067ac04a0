/*
 * Checks three pieces of the scheduler with stub objects. Still is a full object whose sense, act
 * and cycleComplete do nothing, so it can be scheduled without behavior of its own. at builds a
 * state that differs only by name and cycle number. The tests cover blocking in
 * TransitiveClosure_IfRunnable, cycle ordering when objects are sorted, and a reduced object
 * sensing after its state is replaced.
 */
package com.grid.simulations.simworld.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.grid.simulations.simworld.worlds.swamp.SwampNR;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import org.junit.Test;

/**
 * The scheduler's choice of agents to run together, and the sim objects it orders and projects.
 */
public class SimSchedulerTest {

    /** A full object whose cycle does nothing. */
    private static class Still extends Full2DMobileSimObject {
        Still(Agent2DState state) {
            super(state, null);
        }

        Still(Reduced2DMobileSimObject reduced) {
            super(reduced, null);
        }

        public void sense(ArrayList<SimObject> environment, SimScheduler scheduler) {
        }

        public void act(ArrayList<SimObject> environment, SimScheduler scheduler) {
        }

        public void cycleComplete(ArrayList<SimObject> environment, SimScheduler scheduler) {
        }
    }

    private static Agent2DState at(String name, int cycle) {
        // Only the name and the cycle vary, so every state built here is at the same spot with the
        // same other values.
        Agent2DState state = new Agent2DState(name, 1, 0, 0, 1, 1);
        state.setCycleNumber(cycle);
        return state;
    }

    @Test
    public void agentsBlockedByAProxyOrNextToOneThatIsAreNotRun() {
        // SwampNR serves as a concrete scheduler; its own table of local agents is replaced so
        // that it holds only a1 and b1.
        SimScheduler scheduler = new SwampNR();
        Still a = new Still(at("a", 0));
        Still b = new Still(at("b", 0));
        scheduler.localAgents = new Hashtable<String, FullSimObject>();
        scheduler.localAgents.put("a1", a);
        scheduler.localAgents.put("b1", b);
        // a waits at cycle 0 for proxy p1; b, on the same spot, waits for nothing yet
        scheduler.blockedLocalAgents.put("a1", new ArrayList<String>(Arrays.asList("p1")));
        scheduler.blockedLocalAgentsTimes.put("a1", 0);

        assertTrue(scheduler.TransitiveClosure_IfRunnable(a, new ArrayList<FullSimObject>(), new ArrayList<FullSimObject>(), 0, true).isEmpty());
        // b is not blocked itself but shares a's spot, so it is not run either.
        assertTrue(scheduler.TransitiveClosure_IfRunnable(b, new ArrayList<FullSimObject>(), new ArrayList<FullSimObject>(), 0, true).isEmpty());
        // The call records b1 as waiting for p1, the proxy that a1 waits for.
        assertEquals(Arrays.asList("p1"), scheduler.blockedLocalAgents.get("b1"));
    }

    @Test
    public void objectsBuiltFromTheirReducedFormSortByCycle() {
        // Cycle 3 against cycle 1: the sort must place earlier first although it was added second.
        Still later = new Still(new Reduced2DMobileSimObject(at("a", 3), "Still", null));
        Still earlier = new Still(new Reduced2DMobileSimObject(at("b", 1), "Still", null));
        ArrayList<FullSimObject> world = new ArrayList<FullSimObject>(Arrays.asList(later, earlier));
        Collections.sort(world);
        assertEquals(Arrays.asList(earlier, later), world);
    }

    @Test
    public void aSensingProxySensesFromThePositionAndRangesOfItsNewState() {
        ReducedSensingAffecting2DMobileSimObject other = new ReducedSensingAffecting2DMobileSimObject(
                new AgentSenseAffect2DState("o", 1, 13, 0, 0, 0, 2, 2), "Other", null);
        ReducedSensingAffecting2DMobileSimObject proxy = new ReducedSensingAffecting2DMobileSimObject(
                new AgentSenseAffect2DState("p", 1, 0, 0, 0, 0, 0, 0), "Proxy", null);
        // Declared through the base type, so the state update below goes through
        // ReducedSimObject's updateAgentState.
        ReducedSimObject heldByTheScheduler = new ReducedSensingAffecting2DMobileSimObject(
                new AgentSenseAffect2DState("q", 1, 0, 0, 0, 0, 0, 0), "Proxy", null);
        // moved from x 0 to x 10 and ranges grown from 0 to 2: senses x 8 to 12, other reaches 11 to 15
        proxy.updateAgentState(new AgentSenseAffect2DState("p", 1, 10, 0, 0, 0, 2, 2));
        heldByTheScheduler.updateAgentState(new AgentSenseAffect2DState("q", 1, 10, 0, 0, 0, 2, 2));
        assertTrue(proxy.canSense(other));
        assertTrue(heldByTheScheduler.canSense(other));
    }
}

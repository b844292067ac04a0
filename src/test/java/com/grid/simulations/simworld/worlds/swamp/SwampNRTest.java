/*
 * Tests for the SwampNR world. The checks cover a command-line run and the init reports it writes,
 * grid placement of males, repeated runs after a reset, the mate-time average, a female acting
 * after her male is gone, and runs driven by a parameter list. Each test sets the world's public
 * fields directly and then calls resetSimulation before createAgents or runSimulation.
 * reportMating is called statically.
 */
package com.grid.simulations.simworld.worlds.swamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.grid.simulations.simworld.components.SimObject;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.Test;

public class SwampNRTest {

    @Test
    public void commandLineRunTakesItsOptionsEndsAndWritesItsReports() throws Exception {
        // Deleting both reports first makes the reads below fail, rather than pass on files left
        // by an earlier run.
        new File("SwampNR_environment_init.csv").delete();
        new File("SwampNR_agent_init.csv").delete();
        SwampNR.main(new String[]{"-rule", "1", "-males", "10", "-females", "5", "-seed", "42"});

        String environment = new String(Files.readAllBytes(Paths.get("SwampNR_environment_init.csv")));
        // Each checked line has the form name,value,type. The test expects "-rule 1" to be
        // reported as the random rule, and it does not check that rule's type.
        assertTrue(environment, environment.contains("numMales,10,int"));
        assertTrue(environment, environment.contains("numFemales,5,int"));
        assertTrue(environment, environment.contains("matingRule,random,"));
        assertTrue(environment, environment.contains("seed,42,long"));
        // The agent report is expected to hold exactly 15 lines, matching the 10 males plus the 5
        // females given.
        assertEquals(15, Files.readAllLines(Paths.get("SwampNR_agent_init.csv")).size());
    }

    @Test
    public void gridLaysEveryMaleInsideTheSwampForAnyCount() {
        // A small count and a larger count are both checked, so the layout is not only right for a
        // few males.
        for (int males : new int[]{5, 30}) {
            SwampNR swamp = new SwampNR();
            swamp.parameters = new ArrayList<ArrayList>();
            swamp.resetSimulation();
            swamp.maleDistribution = SwampNR.MaleDistributions.grid;
            swamp.numMales = males;
            swamp.localAgents = new Hashtable();
            swamp.createAgents();
            for (Male male : swamp.maleList) {
                // The bounds are strict, so a male placed on an edge, such as x = 0 or y = 2500,
                // fails.
                assertTrue(males + ": " + male, male.getX() > 0 && male.getX() < 1000 && male.getY() > 0 && male.getY() < 2500);
            }
        }
    }

    @Test
    public void aRunAfterAResetAveragesOnlyItsOwnMatings() {
        SwampNR swamp = new SwampNR();
        swamp.parameters = new ArrayList<ArrayList>();
        double[] averages = new double[2];
        // Both runs use the same world and seed 42. Equal averages show that the second run's
        // average does not include the first run's matings.
        for (int run = 0; run < 2; run++) {
            // as Generate New Data does: reset, then run (the run ends with the final report)
            swamp.resetSimulation();
            swamp.seed = 42;
            swamp.runSimulation(new ArrayList<ArrayList>());
            averages[run] = swamp.averageMateTime;
        }
        // This rules out both runs agreeing only because neither recorded a mating.
        assertTrue(averages[0] > 0);
        assertEquals(averages[0], averages[1], 0);

        // as a second launch in the same JVM does: a new world, no reset
        SwampNR fresh = new SwampNR();
        // A newly built world with the same seed must match, so a reset leaves the world as
        // construction does.
        fresh.seed = 42;
        fresh.runSimulation(new ArrayList<ArrayList>());
        assertEquals(averages[0], fresh.averageMateTime, 0);
    }

    @Test
    public void twoMatingsAverageUnrounded() {
        SwampNR swamp = new SwampNR();
        swamp.parameters = new ArrayList<ArrayList>();
        swamp.resetSimulation();
        for (int i = 1; i <= 2; i++) {
            swamp.maleList.add(new Male(i, 0, 0, 0, i, 20, new Hashtable()));
            swamp.maleList.get(i - 1).getTreeFrogState().mated = true;
            // The matings are reported at times 3 and 4 (2 + i). The expected average is (3 + 4) /
            // 2 = 3.5, which rounding would turn into 3 or 4.
            SwampNR.reportMating(2 + i, "female" + i, "male" + i);
        }
        swamp.setPostSimulationStateVariables();
        assertEquals(3.5, swamp.averageMateTime, 0);
    }

    @Test
    public void aFemaleActsOnAfterHerMaleHasMated() {
        Hashtable<String, SimObject> swamp = new Hashtable<String, SimObject>();
        SwampNR world = new SwampNR();
        world.localAgents = (Hashtable) swamp;
        Female female = new Female("", 1, 100, 100, 0, 1L, swamp);
        female.setMatingRule(SwampNR.MatingRules.random);
        // The male sits 2 units from the female, at (102,100) against (100,100).
        Male male = new Male(1, 102, 100, 0, 2L, 20, swamp);
        // near is built after both frogs are constructed with the table, so it holds whatever they
        // placed in it.
        ArrayList<SimObject> near = new ArrayList<SimObject>(swamp.values());
        female.sense(near, world);
        female.act(near, world);
        male.act(near, world);
        // the male has mated and died, so she senses no male within reach and picks none
        female.sense(near, world);
        // This second round passes only if she copes with finding no male in reach.
        female.act(near, world);
        assertTrue(female.getTreeFrogState().mated);
    }

    private static ArrayList<ArrayList> data(Object... pairs) {
        ArrayList<ArrayList> data = new ArrayList<ArrayList>();
        // Each pair of arguments becomes one [key, value] row. An odd count throws on pairs[i +
        // 1].
        for (int i = 0; i < pairs.length; i += 2) {
            data.add(new ArrayList<Object>(Arrays.asList(pairs[i], pairs[i + 1])));
        }
        return data;
    }

    @Test(timeout = 60000)
    public void aRunUnderTheAdaptiveYoungestUnblockedPolicyEnds() {
        SwampNR swamp = new SwampNR();
        swamp.parameters = new ArrayList<ArrayList>();
        swamp.resetSimulation();
        swamp.seed = 42;
        swamp.numMales = 5;
        swamp.numFemales = 2;
        // The termination function is a script passed as text. It ends the run once every agent
        // state has reached cycle 50.
        swamp.runSimulation(data("Agent-To-Update-Policy", "Adaptive_YoungestUnblockedAgents",
                "Termination-Function", "function isComplete(states) { return states.stream().allMatch(function (s) { return s.getCycleNumber() >= 50; }); }"));
        // 5 males plus 2 females, each updated 50 times, gives 7 × 50 = 350 updates. The timeout
        // fails a run that never ends.
        assertEquals(7 * 50, swamp.numberOfAgentUpdates);
    }

    @Test(timeout = 120000)
    public void aRunAfterAResetRunsTheAgentsAndProxiesItIsHandedAtTheActionCostItIsGiven() {
        SwampNR swamp = new SwampNR();
        swamp.parameters = new ArrayList<ArrayList>();
        swamp.resetSimulation();
        swamp.runCycles = 20;
        // the final report fills this table, which only a run that creates its own agents sets up
        swamp.getParametersDF();
        Male male = new Male(1, 100, 100, 0, 1L, 25, 5, null);
        Female remote = new Female("", 1, 500, 2000, 0, 2L, null);
        // The proxy is handed over in its reduced form, already at cycle 20, so it matches the run
        // length set above.
        remote.getAgentState().setCycleNumber(20);
        swamp.runSimulation(data("localagent-list", new ArrayList<Object>(Arrays.asList(male)),
                "proxyagent-list", new ArrayList<Object>(Arrays.asList(remote.getReducedRepresentation())),
                "Additional-Action-Cost", 1));
        // The handed-in male must have been run up to runCycles, which is 20.
        assertEquals(20, male.getAgentState().getCycleNumber());
    }
}

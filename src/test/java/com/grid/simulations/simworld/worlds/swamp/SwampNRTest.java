package com.grid.simulations.simworld.worlds.swamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class SwampNRTest {

    @Test
    public void commandLineRunTakesItsOptionsEndsAndWritesItsReports() throws Exception {
        new File("SwampNR_environment_init.csv").delete();
        new File("SwampNR_agent_init.csv").delete();
        SwampNR.main(new String[]{"-rule", "1", "-males", "10", "-females", "5", "-seed", "42"});

        String environment = new String(Files.readAllBytes(Paths.get("SwampNR_environment_init.csv")));
        assertTrue(environment, environment.contains("numMales,10,int"));
        assertTrue(environment, environment.contains("numFemales,5,int"));
        assertTrue(environment, environment.contains("matingRule,random,"));
        assertTrue(environment, environment.contains("seed,42,long"));
        assertEquals(15, Files.readAllLines(Paths.get("SwampNR_agent_init.csv")).size());
    }

    @Test
    public void aRunAfterAResetAveragesOnlyItsOwnMatings() {
        SwampNR swamp = new SwampNR();
        swamp.parameters = new ArrayList<ArrayList>();
        double[] averages = new double[2];
        for (int run = 0; run < 2; run++) {
            // as Generate New Data does: reset, then run (the run ends with the final report)
            swamp.resetSimulation();
            swamp.seed = 42;
            swamp.runSimulation(new ArrayList<ArrayList>());
            averages[run] = swamp.averageMateTime;
        }
        assertTrue(averages[0] > 0);
        assertEquals(averages[0], averages[1], 0);
    }

    private static ArrayList<ArrayList> data(Object... pairs) {
        ArrayList<ArrayList> data = new ArrayList<ArrayList>();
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
        swamp.runSimulation(data("Agent-To-Update-Policy", "Adaptive_YoungestUnblockedAgents",
                "Termination-Function", "function isComplete(states) { return states.stream().allMatch(function (s) { return s.getCycleNumber() >= 50; }); }"));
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
        remote.getAgentState().setCycleNumber(20);
        swamp.runSimulation(data("localagent-list", new ArrayList<Object>(Arrays.asList(male)),
                "proxyagent-list", new ArrayList<Object>(Arrays.asList(remote.getReducedRepresentation())),
                "Additional-Action-Cost", 1));
        assertEquals(20, male.getAgentState().getCycleNumber());
    }
}

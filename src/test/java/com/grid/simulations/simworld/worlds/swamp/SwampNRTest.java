package com.grid.simulations.simworld.worlds.swamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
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
}

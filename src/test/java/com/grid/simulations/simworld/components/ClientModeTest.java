package com.grid.simulations.simworld.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Test;

/**
 * A world's main run as a client of the experiment-server stand-in, both in their own VMs.
 */
public class ClientModeTest {

    @Test(timeout = 120000)
    public void clientRunWithQueuedCycleUpdatesEndsWithDoneAndExits() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        String classpath = System.getProperty("java.class.path");
        File standIn = new File(System.getProperty("basedir", "../.."), "stubs/ExperimentServer.java");
        // splitType 1 makes the client send a PCYC every cycle through its queue
        Process server = new ProcessBuilder(java, "-cp", classpath, standIn.getPath(), "0",
                "runCycles=20", "seed=3L", "splitType=1", "initialAgentACount=20").redirectErrorStream(true).start();
        try {
            BufferedReader printed = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // The port is whatever follows the last space of the server's first printed line.
            String port = printed.readLine().replaceAll(".* ", "");
            // The client's output goes to client1.log, so no unread pipe can fill and stall it.
            Process client = new ProcessBuilder(java, "-cp", classpath,
                    "com.grid.simulations.simworld.worlds.collector.ForagingEnvironment", "127.0.0.1", port, "client1")
                    .redirectErrorStream(true).redirectOutput(new File("client1.log")).start();

            assertTrue("client still running", client.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, client.exitValue());
            // Reads the server's output until it closes, so the server must end on its own within
            // the test's 120-second timeout.
            String log = printed.lines().collect(Collectors.joining("\n"));
            assertTrue(log, log.contains("DONE stat files:\n  " + new File("results.csv").getAbsolutePath()));
            assertTrue(log, log.endsWith("sent UCID null, acknowledged: true"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.destroy();
        }
    }
}

package com.grid.simulations.shared.gridsubmissionui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ADEGridSubmissionTest {

    static File freshStore() throws Exception {
        return Files.createTempDirectory(Paths.get("").toAbsolutePath(), "grid-manager-").toFile();
    }

    @Test
    public void fullTestSubmits6nodeThroughTheProxySettingsAndSeesTheManagerGo() throws Exception {
        String[] names = {"execution_details.xml", "parameter_space.xml", "results_definition.xml", "6node.model", "6node.js"};
        new File("6node").mkdirs();
        for (String name : names) {
            Files.write(Paths.get("6node", name), ("contents of " + name + "\n").getBytes());
        }
        GridManagerStandIn manager = new GridManagerStandIn(freshStore());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + manager.port);
        System.setOut(new PrintStream(printed, true));
        try {
            assertTrue(ADEGridSubmission.fullTest());
            manager.stop();
            assertFalse(ADEGridSubmission.fullTest());
        } finally {
            System.setOut(out);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            manager.stop();
        }
        assertEquals("Engine Online\nNew Experiment Created: 6node\nExecution Details Uploaded\nParameter Space Uploaded\n"
                + "Results Definition Uploaded\nResource File 6node.model Uploaded\nResource File 6node.js Uploaded\n"
                + "Experiment Started\nEngine Offline\n", printed.toString().replace("\r", ""));
        assertEquals(Arrays.asList("createNewExperiment(6node", "uploadExecutionDetails(6node", "uploadParameterSpace(6node",
                "uploadResultsDefinition(6node", "uploadResourceFile(6node", "uploadResourceFile(6node", "runExperiment(6node"),
                manager.calls());
        for (String name : names) {
            assertArrayEquals(name, Files.readAllBytes(Paths.get("6node", name)),
                    Files.readAllBytes(new File(manager.store, "6node/" + name).toPath()));
        }
    }

    @Test
    public void repliesWithAnErrorOrAFaultFailAndOnlineNeedsATrueBoolean() throws Exception {
        GridManagerStandIn manager = new GridManagerStandIn(freshStore());
        try {
            ADEGridSubmission submission = new ADEGridSubmission(manager.url());
            File file = new File("parameter_space_of_nothing.xml");
            Files.write(file.toPath(), "<parameterSpace/>".getBytes());
            assertFalse(submission.uploadParameterSpace("never-created", file));
            assertTrue(submission.getLastMessageRecieved().contains("<ERROR>" + submission.getErrorMessage() + "</ERROR>"));
            assertFalse(submission.sendCommand(submission.xmlrpcMethodCall("noSuchMethod", new String[0]), false));
            assertTrue(submission.getLastMessageRecieved().contains("<fault>" + submission.getErrorMessage() + "</fault>"));
        } finally {
            manager.stop();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "<methodResponse><params><param><value><boolean>0</boolean></value></param></params></methodResponse>".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            ADEGridSubmission submission = new ADEGridSubmission("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            assertTrue(submission.createNewExperiment("x"));
            assertFalse(submission.isEngineOnline());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aManagerUrlWithHttpsAndAPasswordIsCalledOverHttps() throws Exception {
        FutureTask<Boolean> online;
        byte[] first = new byte[5];
        try (ServerSocket manager = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            online = new FutureTask<Boolean>(new ADEGridSubmission("https://user:secret@127.0.0.1:" + manager.getLocalPort() + "/")::isEngineOnline);
            new Thread(online).start();
            manager.setSoTimeout(60000);
            try (Socket call = manager.accept()) {
                new DataInputStream(call.getInputStream()).readFully(first);
            }
        }
        // 22 opens a TLS handshake; plain http would send "POST " with the password in it
        assertEquals(22, first[0]);
        assertFalse(online.get(60, TimeUnit.SECONDS));
    }
}

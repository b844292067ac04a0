/*
 * Runs a Java source file as a separate JVM process on a free localhost port and keeps everything
 * it prints, so tests can see which calls it received. The constructor picks the port and launches
 * the process. It then starts a daemon thread that appends each output line to the shared `lines`
 * list, and waits until the first line says "listening". `calls()` reads that same list while
 * holding the list's lock. `url()` is built from `port`, and `stop()` ends the process and waits
 * for it to exit.
 */
package com.grid.simulations.shared.gridsubmissionui;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts stubs/GridManager.java on a free localhost port for a test, keeps the lines it prints and
 * stops it.
 */
public class GridManagerStandIn {

    public final int port;
    public final File store;
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    private final Process process;

    public GridManagerStandIn(File store) throws Exception {
        this.store = store;
        // Port 0 makes the operating system pick a free port; the socket is closed again before
        // launch so the child process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The `basedir` system property sets the root the stub path is resolved against; without
        // it, the path is taken relative to "../..".
        File source = new File(System.getProperty("basedir", "../.."), "stubs/GridManager.java");
        // Passing a .java path to the java launcher runs that source file directly; the child gets
        // the port and the store path as its two arguments, and stderr is merged into stdout so
        // startup errors also land in `lines`.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", source.getPath(), "" + port, store.getPath())
                .redirectErrorStream(true).start();
        // Kills the child process if the test JVM exits without `stop()` having been called.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                // A read failure is stored as a line, so the startup check below sees it and shows
                // it in its exception message.
                lines.add(e.toString());
            }
        });
        // As a daemon, the reader thread cannot keep the test JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
        // Waits at most 600 × 100 ms = 60 seconds and stops as soon as any line arrives.
        for (int i = 0; i < 600 && lines.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Only the first printed line is checked; if it is missing or lacks "listening", the
        // process is stopped before the exception is thrown.
        if (lines.isEmpty() || !lines.get(0).contains("listening")) {
            stop();
            throw new IllegalStateException("grid manager stand-in did not start: " + lines);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/adegridmanager_rpc/";
    }

    /** The calls received other than the online checks, each as "method(first argument". */
    public List<String> calls() {
        List<String> calls = new ArrayList<String>();
        // The match must start at the beginning of the line (`lookingAt`) and captures the method
        // name and "(" plus everything up to the first comma or ")". For example, "received
        // submit(job7, 2)" gives "submit(job7".
        Pattern received = Pattern.compile("received (\\w+\\([^,)]*)");
        // Iterating a synchronized list needs its lock held by hand, because the reader thread may
        // still be adding lines.
        synchronized (lines) {
            for (String line : lines) {
                Matcher m = received.matcher(line);
                if (m.lookingAt() && !line.contains("Online(")) {
                    calls.add(m.group(1));
                }
            }
        }
        return calls;
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // Blocks until the process has exited, so its port and files are released when `stop()`
        // returns.
        process.waitFor();
    }
}

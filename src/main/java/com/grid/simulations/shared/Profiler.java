/*
 * Appends one timestamped memory line to profile.log on each recordUsedMemory call, but only while
 * ProfilerEnabled is set. Each call opens the file in append mode and closes it after a single
 * write.
 */
package com.grid.simulations.shared;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Formatter;
import java.util.Locale;

public class Profiler {
    public static boolean ProfilerEnabled = false;

    private static long usedMemory() {
	return s_runtime.totalMemory() - s_runtime.freeMemory();
    }

    private static final Runtime s_runtime = Runtime.getRuntime();

    public static String getFileName() {
	return "profile.log";
    }

    public static void recordUsedMemory(String note) {
	if ( !ProfilerEnabled ) return;
	StringBuilder sb = new StringBuilder();
	Formatter f = new Formatter( sb, Locale.US );
	f.format( "%tT", System.currentTimeMillis() );
	sb.append( "\t" );
	// Prints used memory with comma grouping, so 12345678 becomes 12,345,678, and each line reads
	// time, used / total, note.
	f.format( "%(,d", usedMemory() );
	sb.append( " / " );
	f.format( "%(,d", s_runtime.totalMemory() );
	sb.append( " - " );
	sb.append( note );
	sb.append( "\n" );
	try {
	    FileWriter fw = new FileWriter( getFileName(), true );
	    BufferedWriter bw = new BufferedWriter( fw );
	    bw.write( sb.toString() );
	    bw.close();
	} catch (Exception e) {
	    System.err.println( "Profiler Error: " + e.getMessage() );
	}
    }
}

/*
 * Holds the engine's process-wide settings as mutable static fields. Defaults come from the field
 * initializers, and the per-OS command tables are picked by the detected OS index.
 * loadAppProperties ties loading together: setDefaults copies the current field values into a
 * Properties object, the parameter file and an optional override map are laid over them, and
 * setGlobals parses every key back into the fields, ending the process if anything fails. The
 * class also supplies protocol and status code tables with their names, a saveable per-prefix
 * counter for making unique names, and time-window checks. It adds reflective helpers that call a
 * zero-argument method on each element of a collection, helpers over lists of key-led ArrayList
 * entries, and timestamped stdout and stderr logging.
 */
package com.grid.engine;

import com.grid.engine.comlink.Word;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cannot be instantiated, since the constructor is private. Every member is static and most fields
 * are non-final, so setGlobals overwrites them in place for the whole process.
 */
public class Globals
{

    public static final String Version = "1.1 Beta";

    private Globals()
    { 
    }

    // Default log settings
    public static boolean DEBUGes = false;
    public static boolean DEBUGsh = false;
    public static boolean DEBUGhm = true;
    public static boolean DEBUGp1 = false;
    public static boolean DEBUGsc = true;
    public static boolean DEBUGcl = true;
    public static boolean DEBUGcs = true;
    public static boolean DEBUGsd = false;
    public static boolean DEBUGwd = false;
    /**
     * Gates the diagnostic messages that getKeys, replaceKeyValue and removeAllEntriesWithKey
     * print before giving up on a malformed list entry.
     */
    public static boolean DEBUGgl = false;
    public static boolean DEBUGex = false;
    public static boolean DEBUGas = false;

    // Memory management
    public static final boolean callGC = true;
    public static final long GCint = 60000;
    
    public static final int UNDEF = -1;               // undefined value

    // times
    public static final int INDEFINITE = -1; 

    // special stream ids
    public static final int SID = 0;

    // OS types
    public static final int LINUX = 0;
    public static final int SOLARIS = 1;
    public static final int OSX = 2;
    public static final int MACOSX = 3;
    public static final int WINDOWS = 4;
    /**
     * getOSType matches against these names case-insensitively and returns the index of the match.
     * For example, "mac os x" gives 2 and an unknown name gives -1.
     */
    public static final String[] OSnames = { "Linux", "Solaris", "Mac OS X", "OSX", "Windows" };

    /* Status */
    public static final int SCHEDULED = 0;
    public static final int INITIALIZING = 1;
    public static final int STARTING = 2;
    public static final int RUNNING = 3;
    public static final int FINISHED = 4;
    public static final int MIGRATING = 5;
    public static final int RESTARTING = 6;
    public static final int INTERRUPTED = 7;
    public static final int SPLITTING = 8;
    public static final int TERMINATED = 9;
    public static final int SIMCLIENTSDONE = 10;
    public static final int ANALYZERDONE = 11;
    public static final int SAVED = 12;
    public static final int STATSCOPIED = 13;
    public static final int REUSING = 14;

    /* Clients */
    public static final int SWAGESSERVER = 0;
    public static final int SIMCLIENT = 1;
    public static final int ANALYZERCLIENT = 2;
    public static final int DECIDERCLIENT = 3;

    /* Messages between clients and SWAGES */
    public static final int PREQ = 0;   // Request for parameters from a simWorld instance
    public static final int SINT = 1;   // (Server INiTialization) request (from SWAGES to simWorld) for paramters  
    public static final int SCNT = 2;   // (Server ConTinue)  reponse (from SWAGES to simWorld containing paramters)
    public static final int SPAR = 3;   // (Set PARameters) message (from SWAGES to simWorld) containing paramters 
    public static final int CPAR = 4;   // parameters got changed  
    public static final int DONE = 5;   // I am done with this simwolrd instance
    public static final int SSAV = 6;   // Paramters sent as result of a save message
    public static final int CCYC = 7;   // Request to simCycle
    public static final int PCYC = 8;   // Proceed with cycle.  Tell simworld to run cycle (cont, i.e., without issuing save parameters) 
    public static final int PSAV = 9;   // Proceed with cycle.  Tell simworld to run cycle and save parameters.  Shouldn't get this from a simworld  ...
    public static final int SPLT = 10;  // Time to split
    public static final int ALLD = 11;  // All simclients have finished (no more work) 
    public static final int UCID = 12;  // Update client id 
    public static final int ACYC = 13;
    public static final int SRPY = 14;  // Reply to ALLD
    public static final int AREQ = 15;
    public static final int ANEW = 16;
    
    /**
     * Maps a message code to its four-letter constant name for logging. For example, 7 gives
     * "CCYC", and any code outside 0 to 16 gives "UNKN".
     */
    public static final String MessageTypeName (int MessageID)
    {
    	switch (MessageID) {
    	case PREQ: return "PREQ";
    	case SINT: return "SINT";
    	case SCNT: return "SCNT";
    	case SPAR: return "SPAR";
    	case CPAR: return "CPAR";
    	case DONE: return "DONE";
    	case SSAV: return "SSAV";
    	case CCYC: return "CCYC";
    	case PCYC: return "PCYC";
    	case PSAV: return "PSAV";
    	case SPLT: return "SPLT";
    	case ALLD: return "ALLD";
    	case UCID: return "UCID";
    	case ACYC: return "ACYC";
    	case SRPY: return "SRPY";
    	case AREQ: return "AREQ";
    	case ANEW: return "ANEW";
		default:
			return "UNKN";
    	}
    	
    }

    // languages 
    public static final int PBS = 0; 
    public static final int LL = 1;
    public static final String[] languagenames = { "Java", "Pop11", "CLisp", "R" }; 


    public static final String defaultserverhost = "127.0.0.1";

    /**
     * Base from which the client and web ports are offset. With 10000, defaultports starts as
     * 10008, 10009, 10010 and 10011, and webserverport as "10001", because the int sum is computed
     * before the string concatenation. setGlobals rebuilds defaultports from a loaded base but
     * reads webserverport from its own key.
     */
    public static int baseserverport = 10000;
	public static int[] defaultports = {baseserverport + 8, baseserverport + 9, baseserverport + 10, baseserverport + 11};
	
    // which clients to start with SWAGES.  One-to-one correspondence with defaultports 
    public static final boolean[] defaultstart = { true, true, false, false };    

    /**
     * A name's position is the client type that getClientType returns; for example, "simworld"
     * gives 1. clientclassenames is read with the same index, so the two arrays must stay in step.
     */
    public static final String[] defaultclientnames = { "SWAGES", "SimWorld", "SimWorldJava", "SimWorldPop11", "IAC", "ACT-R5", "ACT-R6", "R", "SOAR" };
    public static final String[] clientclassenames = { "ExperimentServer", "SimManagerSimWorld", "SimManagerSimWorldJava", "SimManagerSimWorldPop11", "SimManagerIAC", "SimManagerACTR5", "SimManagerACTR6", "SimManagerR", "SimManagerSOAR" };

    // SimWold implemented in different languages
    public static final int[] clientlanguages = { 0, 0, 0, 1, 1, 2, 2, 3, 0, 0 };

    // number of clients supported 
    public static final int supportedclients = defaultclientnames.length;

    // default client
    public static final int defaultclient = 3;


    public static final int numqueues = 9;

    /**
     * Indexed by the status constants above: status[RUNNING] is "RUNNING" and status[REUSING] is
     * "REUSING". The order must match the constants 0 to 14 exactly.
     */
    public static final String[] status = { "SCHEDULED", "INITIALIZING", "STARTING", "RUNNING", "FINISHED", "MIGRATING",
	    "RESTARTING", "INTERRUPTED", "SPLITTING", "TERMINATED", "SIMCLIENTSDONE", "ANALYZERDONE", "SAVED", "STATSCOPIED", "REUSING" };

    /**
     * Static fields initialize top to bottom, so sysprops, sysOS and OS must stay above serverOS
     * and above the path fields that read them. Moving them below would make those initializers
     * see null.
     */
    public static final Properties sysprops = System.getProperties();
    public static final String sysOS = sysprops.getProperty("os.name");
    /**
     * getOS compares os.name against these whole names, ignoring case, so the property must equal
     * one of them exactly. The index found becomes serverOS and selects a slot in every per-OS
     * command table below.
     */
    public static final String[] OS = { "Linux", "Solaris", "Mac OS X", "OSX", "Windows" };

    /* parameters the user may modify */
    public static String hostfilesuffix = "host";
    public static int minPool = 10;
    public static int maxPool = 50;

    // number of slots (seconds) to reserve
    public static int hostreserveduration = 30;                          
    public static String queuetype = "debug";

    // How to manage resources for queue
    // Reserve best weighted, best priority, best credit host
    public static int queueManagement = 1;

    public static String hostreservescriptfilepath = "hostreadycluster";
    /**
     * Built from user.dir at class initialization. setGlobals replaces it only when the loaded
     * value is non-empty.
     */
    public static String dynamichostinfopath = sysprops.getProperty("user.dir")+"/com/grid/engine/swages/dynamic";
    public static boolean reuseClientVM = true;
    public static String tempdir = sysprops.getProperty("java.io.tmpdir");
    /**
     * Takes tempdir's value at class initialization. Later changes to tempdir don't carry over,
     * and setGlobals reads this field from its own key.
     */
    public static String testhostfilescratch = tempdir;
    public static String testhostscriptnamelocal = "checkhosts";
    public static String testhostscriptnameremote = "checkhost";
    public static boolean generatetesthostscriptlocal = true;

    // default web server port
    public static String webserverport = baseserverport + 1 + "";

    /* end of parameters the user may modify */
    public static int serverOS = getOS(sysOS);

    /* directories */
    public static String serveruserhome = sysprops.getProperty("user.home");
    /**
     * getPropVal replaces $user.dir$ in any parameter value with this path; serveruser below
     * likewise fills $user.name$.
     */
    public static String serverpath = sysprops.getProperty("user.dir");
    public static String serveruser = sysprops.getProperty("user.name");
    public static String javahome = sysprops.getProperty("java.home");
    /**
     * For the user name griduser this gives "/tmp/ADEGRID_DATA_griduser/".
     */
    public static String storageRepository = "/tmp/ADEGRID_DATA_" + serveruser + "/";
    public static String serverrestartcmds = "./runswages " + "-hostfile swages/local.lst "
	    + "-serverparams swages.config " + "-loadstate";

    /* commands */
    public static String[] sshcommand = new String[] { "/usr/bin/ssh", "ssh", "ssh", "ssh" };
    /**
     * Like sshcommand above and the tables below, this has one slot per OS index 0 to 3, chosen by
     * serverOS; setDefaults and setGlobals touch only that slot. Argument tables hold separate
     * tokens, which mergeStringArrayWithSeparator joins and setGlobals splits back on whitespace.
     */
    public static String[][] sshargs = new String[][] { new String[] {}, new String[] {}, new String[] {}, new String[] {} };
    public static String[] rshcommand = new String[] { "/usr/bin/rsh", "/afs/cell.example/sun4x_58/usr/afsws/bin/rsh", "", "" };
    public static String[][] rshargs = new String[][] { new String[] { "-l" }, new String[] { "-l" }, new String[] {},
	    new String[] {} };
    public static String[] scpcommand = new String[] { "/usr/bin/scp", "/sbin/scp", "scp", "scp" };
    public static String[][] scpargs = new String[][] { new String[] {}, new String[] { "-oProtocol=1" }, new String[] {},
	    new String[] {} };
    public static String[] rcpcommand = new String[] { "/usr/bin/rcp", "/usr/bin/rcp", "", "" };
    public static String[][] rcpargs = new String[][] { new String[] {}, new String[] {}, new String[] {}, new String[] {} };
    public static String[] pingcommand = new String[] { "/bin/ping", "/usr/sbin/ping", "", "ping" };
    /**
     * On Linux (slot 0), setDefaults joins these tokens into "-c 1 -q -w 10 ", and setGlobals
     * splits that back into the same five tokens because split drops trailing empty strings.
     */
    public static String[][] pingargs = new String[][] { new String[] { "-c", "1", "-q", "-w", "10" }, new String[] {},
	    new String[] {}, new String[] {} };
    public static String[] copycommand = new String[] { "/bin/cp", "/bin/cp", "/bin/cp", "copy" };
    /**
     * Unlike the ssh-style tables, the flags here are part of the command string itself and there
     * is no separate argument table. setGlobals therefore keeps them inside one string.
     */
    public static String[] copydirectorycommand = new String[] { "/bin/cp -a", "/bin/cp -a", "/bin/cp -a", "xcopy" };
    public static String[] movecommand = new String[] { "/bin/mv", "/bin/mv", "/bin/mv", "move" };
    public static String[] rmcommand = new String[] { "/bin/rm", "/bin/rm", "/bin/rm", "del" };
    public static String[] rmdircommand = new String[] { "/bin/rm -rf", "/bin/rm -rf", "/bin/rm -rf", "rmdir -rf" };
    public static String[] shellcommand = new String[] { "/bin/sh", "/bin/sh", "/bin/sh", "shell" };
    /**
     * Plain strings rather than token arrays: setDefaults and setGlobals pass them through whole,
     * with no joining or splitting.
     */
    public static String[] shellargs = new String[] { "-c", "-c", "-c", "" };
    public static String[] mkdircommand = new String[] { "/bin/mkdir", "/bin/mkdir", "/bin/mkdir", "makedir" };
    public static String[] targzcommand = new String[] { "/bin/tar", "/bin/tar", "/bin/tar", "zip" };
    public static String[] targzargs = new String[] { "-czf", "-czf", "-czf", "-c" };

    /* Communication time out */
    public static int SSHTIMEOUT = 90000;
    public static int SCPTIMEOUT = 600000;
    public static int LOCALCOPYTIMEOUT = 5000;
    public static int IMAGETRANSFERTIMEOUT = 900000;
    public static int STATSTRANSFERTIMEOUT = 900000;
    public static int FILETRANSFERTIMEOUT = 900000;     // generic timeout for exp file transfers from gs to local filesystem
    public static int LOCALMOVETIMEOUT = 3000;
    public static int REMOVETIMEOUT = 90000;
    public static int SIMSTARTUPTIMEOUT = 90000;
    public static int SIMCONTINUATIONTIMEOUT = 30000;
    public static int DIRECTORYCREATIONTIMEOUT = 5000;

    /* Timing */
    public static int SCHEDULETIME = 5000;              // package manager scheduling frequency (ms) 
    public static int WATCHDOGINTERVAL = 1500000;       // local server watchdog interval,  25 min
    public static int MAXMIGRATIONTIME = 1800000;       // max. migration time, 30 min 
    public static int TESTHOSTTIMEOUT = 10000;
    public static int HOSTCHECKFREQ = 60000;
    public static int MINSLEEPTIME = 100;
    public static int DYNAMICCHECKFREQ = 6000;	
    public static int FINALSCRIPTTIME = 5000;          // time to wait till everything done 
    public static int QUEUESUBMISSIONWAITTIME = 5000;       
    public static int TARGZTIMEOUT = 5000;
    public static int HOSTINFOREMOVETIMOUT = 3000;
	public static int STATSCOPYFAILEDWAITTIME = 30000;           // waittime between stats copy fails on SWAGES 
	public static int BLOCKEDEXPERIMENTCHECKINT = 10000;         // compute time between checks to see if any experiments unblocked 

    /* Boolean */
    public static boolean CHECKHOSTS = false;
    public static boolean USESSHCHECKHOSTS = false;
    public static String checkhostUSER = "griduser";
    public static boolean	STARTAVAIL = true; 
    public static boolean	CALLCHECKSCRIPT = true; 
    public static boolean DYNAMICHOSTS = true;

    /**
     * This and the four path strings below are built once, during class initialization, from the
     * table slots at that moment. setGlobals doesn't rebuild them. On Linux this gives
     * "/usr/bin/ssh " (an empty argument table adds nothing after the space), and pingpathServer
     * gives "/bin/ping -c 1 -q -w 10 " with a trailing space.
     */
    public static String sshpathServer = Globals.sshcommand[Globals.serverOS] + " "
    + Globals.mergeStringArrayWithSeparator(Globals.sshargs[Globals.serverOS], " ");
    public static String rshpathServer = Globals.rshcommand[Globals.serverOS] + " "
    + Globals.mergeStringArrayWithSeparator(Globals.rshargs[Globals.serverOS], " ");
    public static String scppathServer = Globals.scpcommand[Globals.serverOS] + " "
    + Globals.mergeStringArrayWithSeparator(Globals.scpargs[Globals.serverOS], " ");
    public static String rcppathServer = Globals.rcpcommand[Globals.serverOS] + " "
    + Globals.mergeStringArrayWithSeparator(Globals.rcpargs[Globals.serverOS], " ");
    public static String pingpathServer = Globals.pingcommand[Globals.serverOS] + " "
    + Globals.mergeStringArrayWithSeparator(Globals.pingargs[Globals.serverOS], " ");

    public static boolean useLocalOperation = true;

    // if true, SIMMANAGER tries to install image right after split (this only occurs if no previous image installed)
    public static boolean sharedFileSystem = false;

    // stuff that users don't usually modify 
    public static boolean simrunsasdaemon = false;            

    public static int refreshTIME = 10;
    public static String LFCHAR = "\n";
    public static boolean useVariateFileNames = true;
    public static boolean ignoreUNKNOWNKEYWORD = false;

    /* IO */
    public static boolean interactiveMODE = false;

    /* ExperimentServer */
    public static boolean saveSERVERPARAMS = true;
    /**
     * The no-filename overloads of loadAppProperties look for this name under com/grid/engine/, a
     * path relative to the working directory. setGlobals can replace it from the loaded file,
     * which only affects later loads.
     */
    public static String serverparamsname = "swages.config";

    public static boolean saveSERVERSTATE = true;
    public static String serverstatename = "swages.state";
    public static String serveroldstatenamesuffix = "old";
    /**
     * INDEFINITE (-1) by default. It round-trips through setDefaults and setGlobals as the text
     * "-1".
     */
    public static int saveSERVERSTATEINTERVAL = INDEFINITE;
    public static int SERVERRUNTIME = INDEFINITE;
    public static int SERVERMINRUNTIME = 300000;                //   5 min required before experiment can be migrated
    /**
     * Held as an AtomicBoolean so threads can test and flip it atomically. It is not written by
     * setDefaults or setGlobals.
     */
    public static AtomicBoolean canServerSaveState = new AtomicBoolean(true);
    public static boolean migrateServer = true;

    public static String serverneedsrestartname = "swages.needsrestart";            

    /* final script */
    public static boolean runFinalScript = false;
    public static String finalScript = "";

    /* Experiment Attributes */
    public static String queuename = "SWAGES";
    public static String ExperimentHost = "127.0.0.1";
    /**
     * Holds the literal text user.name, not the value of that system property. setGlobals replaces
     * it only when the loaded value is non-empty.
     */
    public static String ExperimentUname = "user.name";
    public static String ExperimentPath = "pvt/";

    /* Experiment Defaults */
    public static boolean copyStatsToServer = false;
    public static boolean compressExperiment = true;

    /**
     * Resolves serverOS during class initialization. A name that matches no entry whole, for
     * example "Windows 10" against "Windows", logs an error and ends the JVM with status -10 while
     * the class is still initializing.
     */
    private static int getOS(String OSname)
    {
	for (int i = 0; i < OS.length; i++)
	{
	    if (OS[i].equalsIgnoreCase(OSname))
	    {
		return i;
	    }
	}

	errorMessage("Globals.getOS(" + OSname + "): OS " + OSname + " not supported.  Exiting.");
	System.exit(-10);
	// System.exit is an ordinary method call as far as the language knows, so a return statement
	// is still required; execution does not get here.
	return -10;
    }


    /**
     * Appends the separator after every element, the last one included. For example, {"-c","1"}
     * with " " gives "-c 1 ", and an empty array gives "". Compare implode, which puts the
     * delimiter only between elements.
     */
    public static String mergeStringArrayWithSeparator (String[] s, String sep)
    {
	StringBuffer ret = new StringBuffer(100);
	for (int i = 0; i < s.length; i++)
	{
	    ret.append(s[i]);
	    ret.append(sep);
	}
	return ret.toString();
    }


    /**
     * Counter per prefix for gensym: it maps each prefix to the last number handed out for it.
     */
    private static Hashtable<String,Integer> h = new Hashtable<String,Integer>();
    /**
     * A separate lock object rather than h itself, because readGenSyms replaces h. Locking on the
     * replaceable table would let two threads hold locks on different objects.
     */
    private static final Boolean mutex_h = new Boolean(true);

    /**
     * Writes the whole counter table under the lock, so a save sees one consistent set of
     * counters; readGenSyms restores it.
     */
    public static void writeGenSyms(ObjectOutputStream out) throws IOException
    {
	synchronized (mutex_h)
	{
	    out.writeObject(h);
	}
    }

    /**
     * Replaces the counter table wholesale with the deserialized one. Numbering then resumes from
     * the saved values instead of merging with the current counters.
     */
    @SuppressWarnings("unchecked")
    public static void readGenSyms(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
	synchronized (mutex_h)
	{
	    h = (Hashtable<String,Integer>) in.readObject();
	}
    }


    /**
     * Returns the prefix followed by its next number: the first call with "run" gives "run1", the
     * next "run2", and so on. Holding both the class lock and mutex_h keeps read-increment-write
     * atomic with respect to resetsym and the save and restore methods.
     */
    public static synchronized String gensym(String sym)
    {
	synchronized (mutex_h)
	{
	    if (h.get(sym) == null)
	    {
		h.put(sym, 1);
		return sym + 1;
	    }
	    else
	    {
		int i = h.get(sym).intValue() + 1;
		h.put(sym, i);
		return sym + i;
	    }
	}
    }


    /**
     * Drops the prefix's counter, so the next gensym call for it starts again at 1, for example
     * "run1". This can repeat names already handed out.
     */
    public static void resetsym(String sym)
    {
	synchronized (mutex_h)
	{
	    h.remove(sym);
	} 
    }

    /**
     * Copies the current value of every configurable field into p as text, reading the per-OS
     * tables at serverOS. loadAppProperties relies on this to give setGlobals a value for each key
     * it parses, even when the file lacks that key.
     */
    public static void setDefaults(Properties p)
    {
	synchronized (p)
	{
	    p.setProperty("sshcommand", sshcommand[serverOS]);
	    p.setProperty("sshargs", mergeStringArrayWithSeparator(sshargs[serverOS], " "));
	    p.setProperty("rshcommand", rshcommand[serverOS]);
	    p.setProperty("rshargs", mergeStringArrayWithSeparator(rshargs[serverOS], " "));
	    p.setProperty("scpcommand", scpcommand[serverOS]);
	    p.setProperty("scpargs", mergeStringArrayWithSeparator(scpargs[serverOS], " "));
	    p.setProperty("rcpcommand", rcpcommand[serverOS]);
	    p.setProperty("rcpargs", mergeStringArrayWithSeparator(rcpargs[serverOS], " "));
	    p.setProperty("pingcommand", pingcommand[serverOS]);
	    p.setProperty("pingargs", mergeStringArrayWithSeparator(pingargs[serverOS], " "));

	    p.setProperty("copycommand", copycommand[serverOS]);
	    p.setProperty("copydirectorycommand", copydirectorycommand[serverOS]);
	    p.setProperty("movecommand", movecommand[serverOS]);
	    p.setProperty("rmcommand", rmcommand[serverOS]);
	    p.setProperty("rmdircommand", rmdircommand[serverOS]);
	    p.setProperty("shellcommand", shellcommand[serverOS]);
	    p.setProperty("shellargs", shellargs[serverOS]);
	    p.setProperty("mkdircommand", mkdircommand[serverOS]);
	    p.setProperty("targzcommand", targzcommand[serverOS]);
	    p.setProperty("targzargs", targzargs[serverOS]);

	    // central
	    p.setProperty("LFCHAR", LFCHAR);
	    p.setProperty("hostfilesuffix", hostfilesuffix);
	    p.setProperty("queuetype", queuetype);
	    p.setProperty("hostreservescriptfilepath", hostreservescriptfilepath);
	    p.setProperty("dynamichostinfopath",dynamichostinfopath);           
	    p.setProperty("checkhostUSER",checkhostUSER);

	    p.setProperty("tempdir",tempdir);
	    p.setProperty("testhostfilescratch", testhostfilescratch);
	    // Some key names differ from their field names. This key feeds testhostscriptnamelocal,
	    // and "generatetesthostscript" below feeds generatetesthostscriptlocal; setGlobals reads
	    // the same keys back.
	    p.setProperty("testhostscriptname", testhostscriptnamelocal);

	    p.setProperty("baseserverport", baseserverport + "");
	    p.setProperty("webserverport", webserverport);
	    p.setProperty("serverparamsname", serverparamsname);
	    p.setProperty("serverstatename", serverstatename);
	    p.setProperty("serverrestartcmds", serverrestartcmds);
	    p.setProperty("finalScript", finalScript);
	    p.setProperty("ExperimentHost", ExperimentHost);
	    p.setProperty("ExperimentUname", ExperimentUname);
	    p.setProperty("ExperimentPath", ExperimentPath);
	    p.setProperty("queuename", queuename);
	    p.setProperty("serverneedsrestartname", serverneedsrestartname);
	    p.setProperty("serveroldstatenamesuffix", serveroldstatenamesuffix);

	    p.setProperty("SSHTIMEOUT", Integer.toString(SSHTIMEOUT));
	    p.setProperty("SCPTIMEOUT", Integer.toString(SCPTIMEOUT));
	    p.setProperty("LOCALCOPYTIMEOUT", Integer.toString(LOCALCOPYTIMEOUT));
	    p.setProperty("IMAGETRANSFERTIMEOUT", Integer.toString(IMAGETRANSFERTIMEOUT));
	    p.setProperty("STATSTRANSFERTIMEOUT", Integer.toString(STATSTRANSFERTIMEOUT));
	    p.setProperty("FILETRANSFERTIMEOUT", Integer.toString(FILETRANSFERTIMEOUT));
	    p.setProperty("REMOVETIMEOUT", Integer.toString(REMOVETIMEOUT));
	    p.setProperty("LOCALMOVETIMEOUT", Integer.toString(LOCALMOVETIMEOUT));
	    p.setProperty("SIMSTARTUPTIMEOUT", Integer.toString(SIMSTARTUPTIMEOUT));
	    p.setProperty("SIMCONTINUATIONTIMEOUT", Integer.toString(SIMCONTINUATIONTIMEOUT));
	    p.setProperty("DIRECTORYCREATIONTIMEOUT", Integer.toString(DIRECTORYCREATIONTIMEOUT));

	    p.setProperty("SCHEDULETIME", Integer.toString(SCHEDULETIME));
	    p.setProperty("WATCHDOGINTERVAL", Integer.toString(WATCHDOGINTERVAL));
	    p.setProperty("MAXMIGRATIONTIME", Integer.toString(MAXMIGRATIONTIME));
	    p.setProperty("TESTHOSTTIMEOUT", Integer.toString(TESTHOSTTIMEOUT));
	    p.setProperty("HOSTCHECKFREQ", Integer.toString(HOSTCHECKFREQ));
	    p.setProperty("MINSLEEPTIME", Integer.toString(MINSLEEPTIME));
	    p.setProperty("DYNAMICCHECKFREQ", Integer.toString(DYNAMICCHECKFREQ));
	    p.setProperty("refreshTIME", Integer.toString(refreshTIME));

	    p.setProperty("minPool", Integer.toString(minPool));
	    p.setProperty("maxPool", Integer.toString(maxPool));
	    p.setProperty("hostreserveduration", Integer.toString(hostreserveduration));
	    p.setProperty("SERVERRUNTIME", Integer.toString(SERVERRUNTIME));
	    p.setProperty("SERVERMINRUNTIME", Integer.toString(SERVERMINRUNTIME));
	    p.setProperty("FINALSCRIPTTIME", Integer.toString(FINALSCRIPTTIME));

	    p.setProperty("QUEUESUBMISSIONWAITTIME", Integer.toString(QUEUESUBMISSIONWAITTIME));
	    p.setProperty("TARGZTIMEOUT", Integer.toString(TARGZTIMEOUT));
	    p.setProperty("HOSTINFOREMOVETIMOUT", Integer.toString(HOSTINFOREMOVETIMOUT));
	    p.setProperty("STATSCOPYFAILEDWAITTIME", Integer.toString(STATSCOPYFAILEDWAITTIME));
		p.setProperty("saveSERVERSTATEINTERVAL", Integer.toString(saveSERVERSTATEINTERVAL));
		p.setProperty("BLOCKEDEXPERIMENTCHECKINT", Integer.toString(BLOCKEDEXPERIMENTCHECKINT));

	    // Booleans are written as the exact lowercase text "true" or "false", because setGlobals
	    // treats only "true" as set.
	    p.setProperty("CHECKHOSTS", CHECKHOSTS ? "true" : "false");
	    p.setProperty("STARTAVAIL", STARTAVAIL ? "true" : "false");
	    p.setProperty("CALLCHECKSCRIPT", CALLCHECKSCRIPT ? "true" : "false");
	    p.setProperty("DYNAMICHOSTS", DYNAMICHOSTS ? "true" : "false");

	    p.setProperty("useLocalOperation", useLocalOperation ? "true" : "false");
	    p.setProperty("sharedFileSystem", sharedFileSystem ? "true" : "false");
	    p.setProperty("simrunsasdaemon", simrunsasdaemon ? "true" : "false");
	    p.setProperty("ignoreUNKNOWNKEYWORD", ignoreUNKNOWNKEYWORD ? "true" : "false");
	    p.setProperty("reuseClientVM", reuseClientVM ? "true" : "false");
	    p.setProperty("generatetesthostscript", generatetesthostscriptlocal ? "true" : "false");
	    p.setProperty("USESSHCHECKHOSTS", USESSHCHECKHOSTS ? "true" : "false");

	    p.setProperty("useVariateFileNames", useVariateFileNames ? "true" : "false");
	    p.setProperty("saveSERVERPARAMS", saveSERVERPARAMS ? "true" : "false");
	    p.setProperty("saveSERVERSTATE", saveSERVERSTATE ? "true" : "false");
	    p.setProperty("copyStatsToServer", copyStatsToServer ? "true" : "false");
	    p.setProperty("compressExperiment", compressExperiment ? "true" : "false");
	    p.setProperty("migrateServer", migrateServer ? "true" : "false");
	    p.setProperty("runFinalScript", runFinalScript ? "true" : "false");
	    p.setProperty("interactiveMODE", interactiveMODE ? "true" : "false");

	    p.setProperty("DEBUGes", DEBUGes ? "true" : "false");
	    p.setProperty("DEBUGsh", DEBUGsh ? "true" : "false");
	    p.setProperty("DEBUGhm", DEBUGhm ? "true" : "false");
	    p.setProperty("DEBUGp1", DEBUGp1 ? "true" : "false");
	    p.setProperty("DEBUGsc", DEBUGsc ? "true" : "false");
	    p.setProperty("DEBUGcl", DEBUGcl ? "true" : "false");
	    p.setProperty("DEBUGcs", DEBUGcs ? "true" : "false");
	    p.setProperty("DEBUGsd", DEBUGsd ? "true" : "false");
	    p.setProperty("DEBUGwd", DEBUGwd ? "true" : "false");
	    p.setProperty("DEBUGgl", DEBUGgl ? "true" : "false");
	    p.setProperty("DEBUGex", DEBUGex ? "true" : "false");
	    p.setProperty("DEBUGas", DEBUGas ? "true" : "false");

	}
    }

    /* Parameters handling */
    private static String deRefTilde(String dir)
    {
	// Only a leading ~ is expanded: "~/bin/ssh" becomes the home directory followed by "/bin/ssh",
	// while "a~b" is returned unchanged. The result is trimmed in both cases.
	if (0 == dir.trim().indexOf("~"))
	{
	    return serveruserhome + dir.trim().substring(1);
	}
	else
	{
	    return dir.trim();
	}
    }


    /**
     * Fetches one parameter and normalises it. It unescapes \=, fills $user.dir$ and $user.name$,
     * and cuts off a trailing comment. This is how every value reaches setGlobals.
     */
    private static String getPropVal(Properties p, String attribute)
    {
	String val = p.getProperty(attribute);
	// A missing key becomes "". Numeric keys then fail to parse in setGlobals, so every key must
	// come from setDefaults or the file.
	if (val == null)
	    return "";
	val = val.replace("\\=", "=");
	val = val.replace("$user.dir$", serverpath);
	val = val.replace("$user.name$", serveruser);
	// Checked in the order ;, //, #, and only the first kind found is cut. A marker at position 0
	// of the trimmed value is kept. For example, "5000 ; ms" gives "5000", while "; x" comes back
	// unchanged. Any value containing one of these markers further in is always truncated there.
	if (0 < val.trim().indexOf(";"))
	    return (val.split(";"))[0].trim();
	if (0 < val.trim().indexOf("//"))
	    return (val.split("//"))[0].trim();
	if (0 < val.trim().indexOf("#"))
	    return (val.split("#"))[0].trim();
	return val;
    }


    /**
     * Loads the default parameter file name with no overrides; the three overloads below all
     * delegate to the two-argument form.
     */
    public static void loadAppProperties()
    {
	loadAppProperties("com/grid/engine/"+serverparamsname,null);
    }


    public static void loadAppProperties(HashMap<String,String> overrideValues)
    {
	loadAppProperties("com/grid/engine/"+serverparamsname,overrideValues);
    }

    public static void loadAppProperties(String filename)
    {
	loadAppProperties(filename,null);
    }


    /**
     * Layers the sources from weakest to strongest: current field values, then the file if it
     * exists, then overrideValues. The merged result is applied with setGlobals. Any exception on
     * the way, including a parse failure, ends the process.
     */
    public static void loadAppProperties(String filename,HashMap<String,String> overrideValues)
    {
	Properties appProps = new Properties();
	// Filled first so every key setGlobals reads is present. A file that sets only a few keys
	// therefore leaves the rest at their current values instead of becoming "".
	setDefaults(appProps);
	try
	{
	    if (new File(filename).exists())
	    {
		FileInputStream in = new FileInputStream(filename);
		appProps.load(in);
		in.close();
		outMessage("app props loaded from "+filename);
	    }
		// Overrides apply whether or not the file exists, over the file's values or the defaults.
		if (overrideValues!=null) {
			for (String key :overrideValues.keySet())
			{
				outMessage("Overriding: "+key+" with "+ overrideValues.get(key));
				appProps.setProperty(key, overrideValues.get(key));	
			}
		}
		
		setGlobals(appProps);
	}
	catch (Exception e)
	{
	    // Exits with status -1. The fields may already be partly updated if setGlobals failed
	    // midway.
	    errorMessage("Problems with parameter file " + filename +e);
	    System.exit(-1);
	}
    }


    /**
     * Parses every key of p back into the fields, holding p's lock. Command strings get ~
     * expansion, argument lists are split on whitespace, and numbers go through Integer.parseInt.
     * A bad number throws out of the method, leaving the fields before that key already assigned.
     */
    public static void setGlobals(Properties p)
    {
	synchronized (p)
	{
	    sshcommand[serverOS] = deRefTilde(getPropVal(p, "sshcommand"));
	    // Splitting on single whitespace characters: "-c 1" gives {"-c","1"}, and an empty value
	    // gives a one-element array holding "". That array joins back to " " in setDefaults.
	    sshargs[serverOS] = getPropVal(p, "sshargs").split("\\s");
	    rshcommand[serverOS] = deRefTilde(getPropVal(p, "rshcommand"));
	    rshargs[serverOS] = getPropVal(p, "rshargs").split("\\s");
	    scpcommand[serverOS] = deRefTilde(getPropVal(p, "scpcommand"));
	    scpargs[serverOS] = getPropVal(p, "scpargs").split("\\s");
	    rcpcommand[serverOS] = deRefTilde(getPropVal(p, "rcpcommand"));
	    rcpargs[serverOS] = getPropVal(p, "rcpargs").split("\\s");
	    pingcommand[serverOS] = deRefTilde(getPropVal(p, "pingcommand"));
	    pingargs[serverOS] = getPropVal(p, "pingargs").split("\\s");

	    copycommand[serverOS] = deRefTilde(getPropVal(p, "copycommand"));
	    copydirectorycommand[serverOS] = deRefTilde(getPropVal(p, "copydirectorycommand"));
	    movecommand[serverOS] = getPropVal(p, "movecommand");
	    rmcommand[serverOS] = deRefTilde(getPropVal(p, "rmcommand"));
	    rmdircommand[serverOS] = deRefTilde(getPropVal(p, "rmdircommand"));
	    shellcommand[serverOS] = deRefTilde(getPropVal(p, "shellcommand"));
	    shellargs[serverOS] = getPropVal(p, "shellargs");
	    mkdircommand[serverOS] = deRefTilde(getPropVal(p, "mkdircommand"));
	    targzcommand[serverOS] = deRefTilde(getPropVal(p, "targzcommand"));
	    targzargs[serverOS] = getPropVal(p, "targzargs");

	    LFCHAR = getPropVal(p, "LFCHAR");
	    hostfilesuffix = getPropVal(p, "hostfilesuffix");
	    queuetype = getPropVal(p,"queuetype");
	    hostreservescriptfilepath = deRefTilde(getPropVal(p,"hostreservescriptfilepath"));
	    // Only a non-empty value replaces the path built from user.dir at class initialization.
	    // ExperimentUname below follows the same rule; every other string key is taken even when
	    // it is empty.
	    if (getPropVal(p,"dynamichostinfopath").length()>0)
		dynamichostinfopath = deRefTilde(getPropVal(p, "dynamichostinfopath"));
	    checkhostUSER = getPropVal(p,"checkhostUSER");
	    tempdir = deRefTilde(getPropVal(p, "tempdir"));
	    testhostfilescratch = deRefTilde(getPropVal(p, "testhostfilescratch"));
	    testhostscriptnamelocal = deRefTilde(getPropVal(p, "testhostscriptname"));

	    baseserverport = new Integer(getPropVal(p, "baseserverport")).intValue();
	    // Rebuilt here because the field initializer ran with the old base; for example, a base of
	    // 20000 gives 20008 to 20011.
	    defaultports = new int[] { baseserverport + 8, baseserverport + 9, baseserverport + 10, baseserverport + 11 };
	    webserverport = getPropVal(p, "webserverport");
	    serverparamsname = getPropVal(p, "serverparamsname");
	    serverstatename = getPropVal(p, "serverstatename");
	    serverrestartcmds = deRefTilde(getPropVal(p, "serverrestartcmds"));
	    finalScript = deRefTilde(getPropVal(p, "finalScript"));

	    ExperimentHost = getPropVal(p, "ExperimentHost");
	    if (getPropVal(p,"ExperimentUname").length()>0)
		ExperimentUname = getPropVal(p, "ExperimentUname");
	    ExperimentPath = deRefTilde(getPropVal(p, "ExperimentPath"));
	    queuename = getPropVal(p, "queuename");
	    serverneedsrestartname = getPropVal(p, "serverneedsrestartname");
	    serveroldstatenamesuffix = getPropVal(p, "serveroldstatenamesuffix");

	    // Integer.parseInt throws NumberFormatException on empty or non-numeric text, which
	    // loadAppProperties turns into an error message and an exit.
	    SSHTIMEOUT = Integer.parseInt(getPropVal(p, "SSHTIMEOUT"));
	    SCPTIMEOUT = Integer.parseInt(getPropVal(p, "SCPTIMEOUT"));
	    LOCALCOPYTIMEOUT = Integer.parseInt(getPropVal(p, "LOCALCOPYTIMEOUT"));
	    IMAGETRANSFERTIMEOUT = Integer.parseInt(getPropVal(p, "IMAGETRANSFERTIMEOUT"));
	    STATSTRANSFERTIMEOUT = Integer.parseInt(getPropVal(p, "STATSTRANSFERTIMEOUT"));
	    FILETRANSFERTIMEOUT = Integer.parseInt(getPropVal(p, "FILETRANSFERTIMEOUT"));
	    LOCALMOVETIMEOUT = Integer.parseInt(getPropVal(p, "LOCALMOVETIMEOUT"));
	    REMOVETIMEOUT = Integer.parseInt(getPropVal(p, "REMOVETIMEOUT"));
	    SIMSTARTUPTIMEOUT = Integer.parseInt(getPropVal(p, "SIMSTARTUPTIMEOUT"));
	    SIMCONTINUATIONTIMEOUT = Integer.parseInt(getPropVal(p, "SIMCONTINUATIONTIMEOUT"));
	    DIRECTORYCREATIONTIMEOUT = Integer.parseInt(getPropVal(p, "DIRECTORYCREATIONTIMEOUT"));

	    SCHEDULETIME = Integer.parseInt(getPropVal(p, "SCHEDULETIME"));
	    WATCHDOGINTERVAL = Integer.parseInt(getPropVal(p, "WATCHDOGINTERVAL"));
	    MAXMIGRATIONTIME = Integer.parseInt(getPropVal(p, "MAXMIGRATIONTIME"));
	    TESTHOSTTIMEOUT = Integer.parseInt(getPropVal(p, "TESTHOSTTIMEOUT"));
	    HOSTCHECKFREQ = Integer.parseInt(getPropVal(p, "HOSTCHECKFREQ"));
	    MINSLEEPTIME = Integer.parseInt(getPropVal(p, "MINSLEEPTIME"));
	    DYNAMICCHECKFREQ = Integer.parseInt(getPropVal(p, "DYNAMICCHECKFREQ"));
	    refreshTIME = Integer.parseInt(getPropVal(p, "refreshTIME"));

	    minPool = Integer.parseInt(getPropVal(p, "minPool"));
	    maxPool = Integer.parseInt(getPropVal(p, "maxPool"));
	    hostreserveduration = Integer.parseInt(getPropVal(p,"hostreserveduration"));
	    SERVERRUNTIME = Integer.parseInt(getPropVal(p, "SERVERRUNTIME"));
	    SERVERMINRUNTIME = Integer.parseInt(getPropVal(p, "SERVERMINRUNTIME"));
	    FINALSCRIPTTIME = Integer.parseInt(getPropVal(p, "FINALSCRIPTTIME"));
	    QUEUESUBMISSIONWAITTIME = Integer.parseInt(getPropVal(p, "QUEUESUBMISSIONWAITTIME"));
	    TARGZTIMEOUT = Integer.parseInt(getPropVal(p,"TARGZTIMEOUT"));	
	    HOSTINFOREMOVETIMOUT = Integer.parseInt(getPropVal(p,"HOSTINFOREMOVETIMOUT"));	
	    STATSCOPYFAILEDWAITTIME = Integer.parseInt(getPropVal(p,"STATSCOPYFAILEDWAITTIME"));	
		saveSERVERSTATEINTERVAL = Integer.parseInt(getPropVal(p,"saveSERVERSTATEINTERVAL"));
		BLOCKEDEXPERIMENTCHECKINT = Integer.parseInt(getPropVal(p,"BLOCKEDEXPERIMENTCHECKINT"));

	    // Exact, case-sensitive match, so "True" or "yes" leaves the flag false.
	    CHECKHOSTS = getPropVal(p, "CHECKHOSTS").equals("true");
	    STARTAVAIL = getPropVal(p, "STARTAVAIL").equals("true");
	    CALLCHECKSCRIPT = getPropVal(p, "CALLCHECKSCRIPT").equals("true");
	    DYNAMICHOSTS = getPropVal(p, "DYNAMICHOSTS").equals("true");

	    useLocalOperation = getPropVal(p, "useLocalOperation").equals("true");
	    sharedFileSystem = getPropVal(p, "sharedFileSystem").equals("true");
	    simrunsasdaemon = getPropVal(p, "simrunsasdaemon").equals("true");
	    ignoreUNKNOWNKEYWORD = getPropVal(p, "ignoreUNKNOWNKEYWORD").equals("true");
	    reuseClientVM = getPropVal(p,"reuseClientVM").equals("true");
	    generatetesthostscriptlocal = getPropVal(p,"generatetesthostscript").equals("true");	
	    USESSHCHECKHOSTS = getPropVal(p,"USESSHCHECKHOSTS").equals("true");

	    useVariateFileNames = getPropVal(p, "useVariateFileNames").equals("true");
	    saveSERVERPARAMS = getPropVal(p, "saveSERVERPARAMS").equals("true");
	    saveSERVERSTATE = getPropVal(p, "saveSERVERSTATE").equals("true");
	    copyStatsToServer = getPropVal(p, "copyStatsToServer").equals("true");
	    compressExperiment = getPropVal(p, "compressExperiment").equals("true");
	    migrateServer = getPropVal(p, "migrateServer").equals("true");
	    runFinalScript = getPropVal(p, "runFinalScript").equals("true");
	    interactiveMODE = getPropVal(p, "interactiveMODE").equals("true");

	    DEBUGes = getPropVal(p, "DEBUGes").equals("true");
	    DEBUGsh = getPropVal(p, "DEBUGsh").equals("true");
	    DEBUGhm = getPropVal(p, "DEBUGhm").equals("true");
	    DEBUGp1 = getPropVal(p, "DEBUGp1").equals("true");
	    DEBUGsc = getPropVal(p, "DEBUGsc").equals("true");
	    DEBUGcl = getPropVal(p, "DEBUGcl").equals("true");
	    DEBUGcs = getPropVal(p, "DEBUGcs").equals("true");
	    DEBUGsd = getPropVal(p, "DEBUGsd").equals("true");
	    DEBUGwd = getPropVal(p, "DEBUGwd").equals("true");
	    DEBUGgl = getPropVal(p, "DEBUGgl").equals("true");
	    DEBUGex = getPropVal(p, "DEBUGex").equals("true");
	    DEBUGas = getPropVal(p, "DEBUGas").equals("true");
	}
    }


    /**
     * Converts start, current and end times to seconds since midnight and compares them. For
     * example, 9:00:00 to 17:00:00 gives the bounds 32400 and 61200.
     */
    public static boolean within_time_interval(int sh, int sm, int ss, int ch, int cm, int cs, int eh, int em, int es)
    {
	int c = (ch * 3600) + (cm * 60) + cs;
	// Both bounds are exclusive, so a current time equal to the start or the end is outside. A
	// window whose end comes before its start, such as one spanning midnight, never matches.
	return sh * 3600 + sm * 60 + ss < c && c < eh * 3600 + em * 60 + es;
    }


    /**
     * Same test as within_time_interval, but the bounds are "HH:MM[:SS]" strings and the current
     * time comes from c. A string without a colon throws ArrayIndexOutOfBoundsException, and
     * non-numeric parts throw NumberFormatException.
     */
    public static boolean withinTimeInterval(Calendar c, String s, String e)
    {
	String[] sa = s.split(":");
	String[] ea = e.split(":");
	int current = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	// seconds are optional in "HH:MM[:SS]"
	int ss = sa.length > 2 ? Integer.parseInt(sa[2]) : 0;
	int es = ea.length > 2 ? Integer.parseInt(ea[2]) : 0;
	// For example, s "08:30" and e "17:00" give 30600 and 61200, so 12:15:00 (44100) is inside and
	// 08:30:00 is not.
	return (Integer.parseInt(sa[0]) * 3600 + Integer.parseInt(sa[1]) * 60 + ss < current && current < Integer
		.parseInt(ea[0])
		* 3600 + Integer.parseInt(ea[1]) * 60 + es);
    }


    /**
     * Treats l as a list of entries, each an ArrayList whose element 0 is its key. Returns the
     * keys in list order with duplicates kept and empty entries skipped. The result is null as
     * soon as an element is not an ArrayList or a key is neither a String nor a Word.
     */
    public static ArrayList getKeys(ArrayList l)
    {
	ArrayList keys = new ArrayList(50);

	synchronized (l)
	{
	    for (Iterator it = l.iterator(); it.hasNext();)
	    {
		ArrayList v = null;
		try {
		    v = (ArrayList)it.next();
		}
		catch (ClassCastException e)
		{
		    if (DEBUGgl)
		    {
			if (v!=null)
			    outMessage("Expected ArrayList in getKeys, but found "+v.getClass().getName());
			else
			    outMessage("Expected ArrayList in getKeys ");
		    }
		    return null; 
		}

		// Empty entries contribute no key and are not an error.
		if (v.size() > 0)
		{
		    Object o = v.get(0);
		    // A Word key is compared and returned as its toString text.
		    if (o instanceof Word)
		    {
			o = o.toString();
		    }
		    if (!(o instanceof String))
		    {
			if (DEBUGgl)
			{
			    if (o!=null) 
				outMessage("Expected String in getKeys, but found "+o.getClass().getName());
			    else
				outMessage("Expected String for key, but found null");
			}
			return null;
		    }
		    else
		    { 
			keys.add(o);	
		    } 
		}	
	    }
	    return keys;
	}
    }


    /**
     * Finds the first entry whose key, as a String or Word text, equals key, and replaces that
     * whole entry in l, not just its value. Returns false if nothing matches, or as soon as a
     * malformed element is met before a match.
     */
    public static boolean replaceKeyValue(ArrayList<Object>l, String key, Object replacement)
    {
	synchronized (l)
	{
	    for (int i = 0;i<l.size();i++)
	    {
		ArrayList v = null;
		try {
		    v = (ArrayList)l.get(i);
		}
		catch (ClassCastException e)
		{
		    if (DEBUGgl)
		    {
			if (v!=null)
			    outMessage("Expected ArrayList in replaceKeyValue, but found "+v.getClass().getName());
			else
			    outMessage("Expected ArrayList in getKeys ");
		    }
		    return false;  
		}

		if (v.size() > 0)
		{
		    Object o = v.get(0);
		    if (o instanceof Word)
		    {
			o = o.toString();
		    }
		    if (!(o instanceof String))
		    {
			if (DEBUGgl)
			{
			    if (o!=null) 
				outMessage("Expected String in replaceKeyValue, but found "+o.getClass().getName());
			    else
				outMessage("Expected String for key, but found null");
			}
			return false;
		    }
		    else
		    { 
			if (o.equals(key))
			{
			    l.set(i,replacement);
			    return true;
			}
		    } 
		}	
	    }
	}
	return false;
    }


    /**
     * Removes every entry whose element 0 equals key and reports whether any were removed. Unlike
     * getKeys, a Word key is compared as is, without taking its text.
     */
    public static boolean removeAllEntriesWithKey(Object key, ArrayList v)
    {
	boolean removedatleastone = false;
	synchronized (v)
	{
	    for (Iterator it = v.iterator(); it.hasNext();)
	    {
		ArrayList entry;
		try {
		    entry = (ArrayList)it.next();
		}
		catch (ClassCastException e)
		{
		    if (DEBUGgl)
		    {
			if (v!=null) 
			    outMessage("Expected ArrayList in removeAllEntriesWithKey, but found "+v.getClass().getName());
			else
			    outMessage("Expected ArrayList in getKeys ");
		    }
		    // Entries removed before the malformed element stay removed, even though false is
		    // returned.
		    return false; 
		}

		if (entry.size() > 0 && key.equals(entry.get(0)))
		{
		    it.remove();
		    removedatleastone = true;
		}
	    }
	}
	return removedatleastone;
    }


    /**
     * Linear search by equals under v's lock. o must not be null, since o.equals is called on it.
     */
    public static boolean isMember(Object o, ArrayList v)
    {
	synchronized (v)
	{
	    for (Iterator it = v.iterator(); it.hasNext();)
	    {
		if (o.equals(it.next()))
		{
		    return true;
		}
	    }
	    return false;
	}
    }


    /**
     * Removes every element equal to o, not just the first, through the iterator so the list can
     * be changed while it is walked.
     */
    public static void removeAll(Object o, ArrayList v)
    {
	synchronized (v)
	{
	    for (Iterator it = v.iterator(); it.hasNext();)
	    {
		if (o.equals(it.next()))
		{
		    it.remove();
		}
	    }
	}
    }

    /**
     * Calls the zero-argument method m on each element in iteration order and appends the result,
     * followed by lfchar, to sb. Non-empty output therefore ends with lfchar. The null checks only
     * log, and the loop still runs.
     */
    public static void accumulateString(StringBuffer sb, Collection c, Method m, String lfchar)
    throws IllegalAccessException, java.lang.reflect.InvocationTargetException
    {
	synchronized (c)
	{
	    if (c == null)
	    {
		errorMessage("A null collection was passed in to accumulateString");
	    }

	    if (m == null)
	    {
		errorMessage("A null method was passed in to accumulateString");
	    }

	    for (Iterator it = c.iterator(); it.hasNext();)
	    {
		// A null result is appended as the text "null" by StringBuffer.
		sb.append(m.invoke(it.next(), (java.lang.Object[]) null));
		sb.append(lfchar);
	    }
	}
    }

    /**
     * Same as the StringBuffer variant, but it returns a fresh string; for elements "a" and "b"
     * with newline, the output is "a\nb\n".
     */
    public static String accumulateString (Collection c, Method m, String lfchar) 
    throws IllegalAccessException, java.lang.reflect.InvocationTargetException
    {
	synchronized (c)
	{
	    StringBuffer sb = new StringBuffer(1024);
	    for (Iterator it = c.iterator(); it.hasNext();)
	    {
		sb.append(m.invoke(it.next(), (java.lang.Object[]) null));
		sb.append(lfchar);
	    }
	    return sb.toString();
	}
    }  


    // slow...
    public static String accumulateString (Collection c, String mstr, String lfchar) 
    {
	// Caches the looked-up method per class name for this call only, so a collection of one class
	// costs one getMethod lookup. Only public methods are found. Any reflection failure returns
	// null and discards the partial output.
	Hashtable<String,Method> obs = new Hashtable<String,Method>();
	try {
	    StringBuffer sb = new StringBuffer(1024); 
	    synchronized (c)
	    {
		for (Iterator it = c.iterator(); it.hasNext();)
		{
		    Method meth;
		    Object o = it.next();
		    if ((meth = obs.get(o.getClass().getName())) == null)
		    {
			meth = o.getClass().getMethod(mstr, (java.lang.Class[]) null);
			obs.put(o.getClass().getName(), meth);
		    }
		    sb.append(meth.invoke(o, (java.lang.Object[]) null));
		    sb.append(lfchar);
		}
	    }
	    return sb.toString();
	} catch (ClassCastException e1)
	{
	    return null;
	} catch (NoSuchMethodException e2)
	{
	    return null;
	} catch (IllegalAccessException e3)
	{
	    return null;
	} catch (java.lang.reflect.InvocationTargetException e4)
	{
	    return null;
	}
    }

    /**
     * Keeps the elements whose public zero-argument method mstr returns non-null, in iteration
     * order. Returns null on any reflection failure, using the same per-call method cache as
     * accumulateString.
     */
    public static ArrayList filter(Collection c, String mstr)
    {
	Hashtable<String,Method> obs = new Hashtable<String,Method>();
	ArrayList<Object> v = new ArrayList<Object>(100);
	try {
	    synchronized (c)
	    {
		for (Iterator it = c.iterator(); it.hasNext();)
		{
		    Method meth;
		    Object o = it.next();
		    if ((meth = obs.get(o.getClass().getName())) == null)
		    {
			meth = o.getClass().getMethod(mstr, (java.lang.Class[]) null);
			obs.put(o.getClass().getName(), meth);
		    }
		    // The test is only for null, so a method returning Boolean.FALSE still keeps the
		    // element.
		    if (meth.invoke(o, (java.lang.Object[]) null) != null)
		    {	
			v.add(o);
		    } 
		}
	    }
	    return v;
	}  catch (ClassCastException e1)
	{
	    return null;
	} catch (NoSuchMethodException e2)
	{
	    return null;
	} catch (IllegalAccessException e3)
	{
	    return null;
	} catch (java.lang.reflect.InvocationTargetException e4)
	{
	    return null;
	}
    }

    // closes the process streams, then destroys the process
    public static void destroyProcess(Process p)
    {
	if (p!=null)
	{
	    // Each close is guarded on its own so a failure on one stream doesn't skip the others or
	    // the destroy; a null process is ignored.
	    try {p.getErrorStream().close();} catch (Exception whatever) {}
	    try {p.getOutputStream().close();} catch (Exception whatever) {}
	    try {p.getInputStream().close();} catch (Exception whatever) {}
	    p.destroy();
	}
    }


    /**
     * Case-insensitive lookup in defaultclientnames; returns -1 when the name is unknown instead
     * of failing.
     */
    public  static int getClientType (String c)
    {
	for (int i = 0; i<supportedclients; i++)
	{
	    if (defaultclientnames[i].equalsIgnoreCase(c))		
	    {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Unlike getOS, an unknown name gives -1 here rather than ending the process.
     */
    public static int getOSType (String c)
    {
	for (int i = 0; i<OSnames.length; i++)
	{
	    if (OSnames[i].equalsIgnoreCase(c))		
	    {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Puts delim only between items: {"a","b","c"} with "," gives "a,b,c", and an empty array
     * gives "".
     */
    public static String implode(String[] ary, String delim)
    {
	String out = "";
	for(int i = 0; i < ary.length; i++)
	{
	    if(i != 0){ out += delim; }
	    out += ary[i];
	}
	return out;
    }

    /**
     * Prefixes the current epoch milliseconds and " # " on stderr; outMessage below uses " - " on
     * stdout, so the two streams can be told apart when merged.
     */
    public static void errorMessage(String msg)
    {
	System.err.println(System.currentTimeMillis() + " # " + msg);
    } 

    public static void outMessage(String msg)
    {
		System.out.println(System.currentTimeMillis() + " - " + msg);
    }
}

/*
 * Sets up and summarises a tree-frog mating simulation in a rectangular swamp, SwampWidth by
 * SwampHeight. createAgents supplies a default JavaScript termination test, clears the shared
 * mating log and calls initializeFrogs. initializeFrogs fills maleList with one of several male
 * layouts and femaleList with females on the swamp edges or from a file, then sets possible.
 * Layouts that check overlap test each candidate against terrList through oneWithinRange; the grid
 * layout chains positions through prevMale, gapX and gapY, which resetSimulation restores to -1.
 * main copies command-line flags onto one instance and runs it, and
 * setPostSimulationStateVariables derives the mated count and mean mating cycle from maleList and
 * the static reportMated log.
 */
package com.grid.simulations.simworld.worlds.swamp;

import com.grid.simulations.shared.JAVAClient;
import com.grid.simulations.simworld.Environment;
import com.grid.simulations.simworld.SpecialRandom;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Several fields are static, so every SwampNR in the JVM shares them; of those, resetSimulation
 * restores only reportMated and the two pulse bounds.
 */
public class SwampNR extends Environment {
	public static final boolean debug = true;
	public static final double MATINGRANGE = 4;
	/**
	 * Placement keeps each male's centre at least this far inside every edge, so with the default
	 * width of 1000 an accepted x lies between 50 and 950. Layouts that check overlap also keep
	 * centres more than twice this apart, as oneWithinRange rejects a distance of 100 or less.
	 */
	public static final double TERRITORY = 50; // radius of a frog's territory

	/**
	 * Every male of the current run, in creation order; setPostSimulationStateVariables counts
	 * mated males from this list.
	 */
	ArrayList<
			Male>
			maleList = new ArrayList<Male>();
	/**
	 * Every female of the current run, placed on an edge by initializeFemales or read from
	 * females.ini.
	 */
	ArrayList<Female>
			femaleList = new ArrayList<Female>();
	/**
	 * Males whose positions have been accepted by an overlap-checking layout; each new candidate
	 * is tested against all of them, so a male counts only after he is appended. The grid layout
	 * never adds to this list.
	 */
	ArrayList<Male>
			terrList = new ArrayList<Male>();

	/**
	 * One mating record appended through reportMating; setPostSimulationStateVariables reads only
	 * the cycle field.
	 */
	private static class MateEvent {
		int cycle;
		String femaleID;
		String maleID;

		public MateEvent(
				int cycle, String femaleID, String maleID) {
			super();
			this.cycle = cycle;
			this.femaleID = femaleID;
			this.maleID = maleID;
		}
	}

	/**
	 * Shared by all instances; appended to while a run goes and cleared when a run creates its
	 * frogs and by resetSimulation.
	 */
	private static ArrayList<MateEvent> reportMated = new ArrayList<MateEvent>();

	/**
	 * Static, so it needs no instance, and every event from any instance lands in the one shared
	 * reportMated list.
	 */
	public static void reportMating(int cycle, String femaleID, String maleID) {
		reportMated.add(new MateEvent(cycle, femaleID, maleID));
	}

	/**
	 * Defaults of 25 males and 10 females, set again by resetSimulation and overridable with
	 * -males and -females.
	 */
	public int numMales = 25;
	public int numFemales = 10;

	/**
	 * The -maled flag indexes values() by position, so 0 is gaussian, 2 grid, 4 randomm and 5
	 * file; an index past 5 throws, which main's catch turns into the usage text.
	 */
	protected enum MaleDistributions {
		gaussian, inversegaussian, grid, miniclusters, randomm, file
	};

	public MaleDistributions maleDistribution = MaleDistributions.gaussian;
	/**
	 * The N given to every randomly placed female through setNtoMate; a female read from a file
	 * takes N from her own row instead.
	 */
	public int nBestN = 5;
	/**
	 * Compared against femaleDistribution; 0 selects random edge placement.
	 */
	public final int RANDOM = 0;
	public int SwampWidth = 1000;
	public int SwampHeight = 2500;
	/**
	 * Fraction of each side used as the Gaussian mean, and half of that mean is the standard
	 * deviation: with width 1000, x is drawn with mean 500 and deviation 250.
	 */
	private static final double MEANX = 0.5;
	private static final double MEANY = 0.5;
	private static final double STDEVX = 0.4;
	private static final double STDEVY = 0.4;
	private static final double SPREADX = 800;
	private static final double SPREADY = 800;
	/**
	 * Static bounds on pulses per call; layouts that draw a call keep resampling until the rounded
	 * value lies between them, inclusive.
	 */
	public static int minPulsePCall = 1;
	public static int maxPulsePCall = 40;
	/**
	 * Mean and deviation of pulses per call, given to each new Male or used to draw a call value
	 * directly.
	 */
	public int meanCall = 25;
	public int stddevCall = 5;

	/**
	 * Indexed by position from the -rule flag and from column four of a female file: 0 bestOfN, 1
	 * random, 2 minThreshold.
	 */
	protected enum MatingRules {
		bestOfN, random, minThreshold
	};

	public MatingRules matingRule = MatingRules.bestOfN;
	/**
	 * Under the minThreshold rule only males whose pulses per call are strictly greater count
	 * toward possible, so with 15 a male calling 15 pulses is left out.
	 */
	public int minThreshold = 15;
	public int noMiniClusters = 3;
	/**
	 * Any value other than RANDOM reads females.ini, so 2 behaves like 1.
	 */
	public int femaleDistribution = 0; // 0 = random, 1 = from file

	private static boolean msummaryonly = false;

	public static boolean summaryonly() {
		return msummaryonly;
	}

	/**
	 * Number of males a female could accept, set at the end of initializeFrogs: under minThreshold
	 * it counts the males above the threshold, otherwise it is the whole male count.
	 */
	private int possible = 0;
	private boolean useLast = false;

	// properties of the population
	public static int matedCount = 0;
	/**
	 * Stays at -1 unless at least one male has mated when setPostSimulationStateVariables runs.
	 */
	public double averageMateTime = -1;
	public static double totalDistanceTravelled = -1;
	public int agentsCount;

	public SwampNR() {
		passClassType(this);
	}

	/**
	 * Linear scan returning true at the first frog whose distance is at or below lookmindist. An
	 * empty list yields false, so the first male a layout places is always accepted.
	 */
	private boolean oneWithinRange(TreeFrog f, ArrayList cl,
			double lookmindist) {

		int num = cl.size();
		for (int n = 0; n < num; n++) {
			double dist = TreeFrog.withinDistance(f, (TreeFrog) cl.get(n));
			if (dist <= lookmindist) {
				return true;
			}
		}
		return false;

	}

	@Override
	protected void createAgents() {
		System.out.println(
				"-------------- SWAMPNR createAgents  ---------------------");

		// Only filled when empty, so a termination function supplied before this call is kept.
		if (javaScriptTerminationFunction.isEmpty()) {

			// The script finds the highest cycleNumber over all agent states and returns true as
			// soon as any state reports mated, or once that highest cycle exceeds 500.
			javaScriptTerminationFunction = "function isComplete(AgentStates) {\n"
					+ "\tvar agents = AgentStates.toArray();\n" + "\tvar maxcycle = 0;\n"
					+ "\tfor(x in agents) {\n" + "\t\tif (maxcycle < agents[x].cycleNumber){\n"
					+ "\t\t\tmaxcycle = agents[x].cycleNumber;\n" + "\t\t}\n"
					+ "\t\tif (agents[x].mated == true){\n" + "\t\t\treturn true;\n" + "\t\t}\n" + "\t}\n"
					+ " if (maxcycle > 500) {\n" + "\t\treturn true;\n" + "\t}\n" + "\treturn false;\n" + "}";
		}

		// Clearing the static log before creating frogs keeps the mean mating time limited to this
		// run's events.
		reportMated.clear();
		initializeFrogs();
	}

	@Override
	protected void resetSimulation() {
		// Parent reset runs first; the rest restores this class's defaults and empties all three
		// frog lists.
		super.resetSimulation();
		nBestN = 5;
		maleList.clear();
		femaleList.clear();
		terrList.clear();
		reportMated.clear();
		numMales = 25;
		numFemales = 10;
		SwampWidth = 1000;
		SwampHeight = 2500;
		minPulsePCall = 1;
		maxPulsePCall = 40;
		meanCall = 25;
		stddevCall = 5;
		matingRule = MatingRules.bestOfN;
		minThreshold = 15;
		noMiniClusters = 3;
		femaleDistribution = RANDOM;
		// Putting prevMale back to null and gapX and gapY back to the -1 sentinel makes the next
		// grid layout recompute its spacing from the current swamp size and male count.
		prevMale = null;
		gapX = -1;
		gapY = -1;
	}

	private void initializeFrogs() {

		double MEANFREQ = 0;

		System.out.println("NUMBER OF MALES " + numMales);
		System.out.println("SwampNR(initializeFrogs): creating a distribution of type " + this.maleDistribution);
		// Two passes: all males are created at the origin first, then placed in list order, so the
		// prevMale chain follows IDs 1, 2, 3 and so on.
		if (maleDistribution == MaleDistributions.grid) {
			for (int n = 0; n < numMales; n++) {
				Male m = new Male(n + 1, 0, 0, 0, this.random.nextLong(), meanCall, stddevCall, this.localAgents);
				maleList.add(m);
			}
			Iterator it = maleList.iterator();
			while (it.hasNext()) {
				Male m = (Male) it.next();
				initializeRegular(m);
			}
		} else if (maleDistribution == MaleDistributions.miniclusters) {
			// This layout creates and stores its own males, drawing each male's call value itself.
			initializeMiniCluster();
		} else if (maleDistribution == MaleDistributions.file) {
			// Males come from males.ini in the working directory; none are created if that file
			// cannot be opened.
			initializeMalesFromFile("males.ini");
		} else {
			// Random placement is called directly here, not through initialize.
			if (maleDistribution == MaleDistributions.randomm) {
				for (int n = 0; n < numMales; n++) {
					maleList.add(new Male(n + 1, 0, 0, 0, this.random.nextLong(), meanCall, stddevCall, this.localAgents));
				}
				Iterator it = maleList.iterator();
				while (it.hasNext()) {
					Male m = (Male) it.next();
					initializeRandom(m);
				}
			} else {

				// Reached for the gaussian and inversegaussian layouts; initialize picks between
				// them.
				for (int n = 0; n < numMales; n++) {
					maleList.add(new Male(n + 1, 0, 0, 0, this.random.nextLong(), meanCall, stddevCall, this.localAgents));
				}

				Iterator it = maleList.iterator();
				while (it.hasNext()) {
					Male m = (Male) it.next();
					initialize(m);
				}

			}
		}

		// Females read from the file keep the rule and parameter from their own row; only randomly
		// placed females get the global settings in the loop below.
		if (femaleDistribution != RANDOM) {
			initializeFemalesFromFile("females.ini");
		} else if (femaleDistribution == RANDOM) {
			initializeFemales();
			// Each female receives the same rule, N and threshold, whichever rule is active.
			Iterator it = femaleList.iterator();
			while (it.hasNext()) {
				Female f = (Female) it.next();
				f.setMatingRule(matingRule);
				f.setNtoMate(nBestN);
				f.setMinThreshold(this.minThreshold);

			}
		} else {
			System.err.println("SwampNR(initializeFrogs) UNKNOWN FEMALE DISTRIBUTION " + femaleDistribution);
			System.exit(-1);
		}

		// possible is now the total number of possible mates that females could
		// have mated with.
		int pcall = -1;

		// Counting uses each male's pulses per call as it stands after creation; with any other
		// rule every male counts.
		if (matingRule == MatingRules.minThreshold) {
			Iterator it = maleList.iterator();
			while (it.hasNext()) {
				Male m = (Male) it.next();
				pcall = m.getPulsesPerCall();
				if (pcall > minThreshold) {
					possible++;
				}
			}
		} else {
			possible = maleList.size();
		}
	}

	/**
	 * Reads one male per line, each line holding up to four comma-separated numbers; columns left
	 * out stay 0.0, and a fifth column overruns the array and throws.
	 */
	private void getMales(BufferedReader f) {

		String line = "";
		int n = 0;

		do {
			try {
				line = f.readLine();
			} catch (Exception e) {
				if (line == null) {
					// just EOF
					break;
				}
			}
			// Counted before use, so the male on the first line gets ID 1 and IDs match line
			// numbers.
			n++;
			if (line != null) {
				int position = 0;
				double p[] = new double[4];
				StringTokenizer st = new StringTokenizer(line, ",");
				while (st.hasMoreTokens()) {
					// A token that is not a number throws NumberFormatException out of this
					// method, ending the read with the males already added kept.
					p[position] = new Double(st.nextToken()).doubleValue();
					position++;
				}
				// The fourth column is cast to int before it reaches the constructor, so a value
				// of 7.9 arrives as 7.
				Male m = new Male(n, p[0], p[1], p[2], (int) p[3], meanCall, stddevCall, this.localAgents);
				maleList.add(m);
			}

		} while (line != null);
		System.out.println();

	}

	private void initializeMalesFromFile(String f) {
		// try-with-resources closes the reader whether reading ends normally or by exception; any
		// failure, from a missing file to a bad token, is reported and the males read so far stay
		// in maleList.
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			getMales(in);
		} catch (Exception e) {
			System.err.println("SwampNR(initializeMalesFromFile) Error processing file: " + f);
			System.runFinalization();
		}
	}

	/**
	 * Reads one female per line with up to five comma-separated numbers; the fourth picks her
	 * mating rule and the fifth is its parameter.
	 */
	private void getFemales(BufferedReader f) {

		String line = "";
		int n = 0;

		do {
			try {
				line = f.readLine();
			} catch (Exception e) {
				if (line == null) {
					// just EOF
					break;
				}
			}
			n++;
			if (line != null) {
				int position = 0;
				double p[] = new double[5];
				StringTokenizer st = new StringTokenizer(line, ",");
				while (st.hasMoreTokens()) {
					p[position] = new Double(st.nextToken()).doubleValue();
					position++;
				}
				// The female's ID is her line number as a string, starting at "1".
				Female fe = new Female("" + n, p[0], p[1], p[2], this.random.nextLong(), this.localAgents);
				// A rule index above 2 throws, which stops reading at that line. A row ending in
				// 0,5 gives bestOfN with N 5, and one ending in 2,15 gives minThreshold 15; rule 1
				// needs no parameter.
				fe.setMatingRule(MatingRules.values()[(int) p[3]]);
				if (p[3] == 1) {

				} else if (p[3] == 0) {
					fe.setNtoMate((int) p[4]);
				} else if (p[3] == 2) {
					fe.setMinThreshold((int) p[4]);
				}

				femaleList.add(fe);
			}

		} while (line != null);
		System.out.println();
	}

	private void initializeFemalesFromFile(String f) {
		// Same handling as the male file: the reader is always closed and females read before a
		// failure are kept.
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			getFemales(in);
		} catch (Exception e) {
			System.err.println("SwampNR(initializeFemalesFromFile) Error processing file: " + f);
			System.runFinalization();
		}
	}

	/**
	 * Places m with the layout chosen by maleDistribution and tries again while x exceeds
	 * SwampWidth or y exceeds SwampHeight.
	 */
	private void initialize(Male m) {

		boolean tryagain = true;
		while (tryagain == true) {

			if (maleDistribution == MaleDistributions.gaussian) {
				// call the gaussian method
				initializeGaussian(m);
			} else if (maleDistribution == MaleDistributions.inversegaussian) {
				// call the bimodal method
				initializeBimodal(m);
			} else if (maleDistribution == MaleDistributions.randomm) {
				// call the random method
				initializeRandom(m);
			}

			tryagain = false;

			if (m.getX() > SwampWidth) {
				tryagain = true;
			}

			if (m.getY() > SwampHeight) {
				tryagain = true;
			}
		}
	}

	/**
	 * Draws x and y uniformly, rerolling each until the whole territory fits, then redraws both
	 * while the point is within 100 of an accepted male. No attempt limit exists, so more males
	 * than the swamp can hold 100 apart keep it looping.
	 */
	private void initializeRandom(Male m) {
		boolean overlap = true;
		double lookmindist = TERRITORY * 2;
		while (overlap) {
			double x = Math.abs(m.random.nextDouble() * SwampWidth);
			while (x - TERRITORY < 0 || x + TERRITORY > SwampWidth) {
				x = Math.abs(m.random.nextDouble() * SwampWidth);
			}
			m.setX(x);
			double y = Math.abs(m.random.nextDouble() * SwampHeight);
			while (y - TERRITORY < 0 || y + TERRITORY > SwampHeight) {
				y = Math.abs(m.random.nextDouble() * SwampHeight);
			}
			m.setY(y);
			overlap = oneWithinRange(m, terrList, lookmindist);
		}
		terrList.add(m);

	}

	/**
	 * Gaussian around the centre: with the defaults x has mean 500 and deviation 250, and y mean
	 * 1250 and deviation 625. Math.abs folds negative samples back, so -30 becomes 30, which the
	 * edge check then rejects.
	 */
	private void initializeGaussian(Male m) {
		boolean overlap = true;
		double lookmindist = TERRITORY * 2;
		int count = 0;
		while (overlap) {
			count++;
			double x = Math.abs(m.random.nextGaussian(SwampWidth * MEANX, (SwampWidth * MEANX / 2)));
			while (x - TERRITORY < 0 || x + TERRITORY > SwampWidth) {
				x = Math
						.abs(m.random.nextGaussian(SwampWidth * MEANX, (SwampWidth * MEANX / 2)));
			}
			m.setX(x);
			double y = Math.abs(m.random.nextGaussian(SwampHeight * MEANY, (SwampHeight * MEANY / 2)));
			while (y - TERRITORY < 0 || y + TERRITORY > SwampHeight) {
				y = Math
						.abs(m.random.nextGaussian(SwampHeight * MEANY, (SwampHeight * MEANY / 2)));
			}
			m.setY(y);
			overlap = oneWithinRange(m, terrList, lookmindist);

			// Once more than 50 attempts have been made, the message repeats on every further
			// attempt.
			if (count > 50) {
				System.err.println("50 overlaps...somethng wasn't reset.");
			}

		}
		terrList.add(m);

	}

	private void initializeGrid(Male m) {
		// gapX is the distance between grids going accross
		// and gapY is the distance between grids going down.
		// a male that would fall below the swamp starts a new column.
		if (gapX == -1) {
			double areaSwamp = SwampWidth * SwampHeight;
			double sideOfGrid = 0;
			// area of the swamp per male
			if (numMales % 2 > 0) {
				sideOfGrid = areaSwamp / (numMales + 2);
			} else {
				sideOfGrid = areaSwamp / numMales;
			}
			gapY = Math.sqrt(sideOfGrid);
			gapX = (sideOfGrid / gapY);
			// keep a minimum gap between territories
			if (gapX < TERRITORY) {
				gapX += TERRITORY;
			}

		}
		double startx = 0;
		// start left of the middle of the swamp, or half a gap in for wide gaps
		if (gapX < SwampWidth / 2) {
			startx = (SwampWidth / 2) - gapX;
		} else {
			startx = gapX / 2;
		}

		if (this.prevMale == null) {
			m.setX(startx);
			m.setY(gapY / 2);
		} else {
			double prevy = this.prevMale.getY();
			double prevx = this.prevMale.getX();

			if (prevy + gapY > SwampHeight) {
				if (prevx + gapX < SwampWidth) {
					m.setX(prevx + gapX);
				} else {
					m.setX(SwampWidth - startx);
				}
				m.setY(gapY / 2);
			} else {
				m.setX(prevx);
				m.setY(prevy + gapY);
			}
		}

		this.prevMale = m;

	}

	private void initializeStar() {
		// first position is at (SwampWidth / 2, SwampHeight / 2)
		// and all other frogs inscribe a circle.
		double x = 0, y = 0; // placeholders for x and y
		int nF = numMales;
		boolean odd = false;
		boolean hasone = false;
		boolean overlap = false;
		int pcall = minPulsePCall;
		pcall = (int) (.5 + random.nextGaussian(meanCall, stddevCall));
		while (pcall < minPulsePCall || pcall > maxPulsePCall) {
			pcall = (int) (.5 + random.nextGaussian(meanCall, stddevCall));
		}
		Male o = null;
		int ID = 1;

		if (nF % 2 > 0) {
			nF--;
			odd = true;
			hasone = true;
		}
		double radRatio = (2 * Math.PI) / nF;
		double sinAngle = 0.0;
		double cosAngle = 0.0;
		double SwampWidthHalf = SwampWidth / 2;
		double SwampHeightHalf = SwampHeight / 2;

		if (hasone) {
			// first one is located at center of the grid
			o = new Male(ID++, 0, 0, 0, this.random.nextLong(), pcall, this.localAgents);
			o.setX(SwampWidth / 2);
			o.setY(SwampHeight / 2);

			terrList.add(o);

		}
		int begin = 0;
		double angle = 0.0;

		for (int n = begin; n < nF; n++) {

			pcall = (int) (.5 + random.nextGaussian(meanCall, stddevCall));
			while (pcall < minPulsePCall || pcall > maxPulsePCall) {
				pcall = (int) (.5 + random.nextGaussian(meanCall, stddevCall));
			}
			o = new Male(ID++, 0, 0, 0, this.random.nextLong(), pcall, this.localAgents);

			// locate male on cirlce
			x = SwampWidthHalf + Math.sin(angle) * SwampWidthHalf;
			if (x + TERRITORY >= SwampWidth)
				x = x - TERRITORY;
			if (x - TERRITORY <= 0.0)
				x = x + TERRITORY;
			o.setX(x);

			y = SwampHeightHalf + Math.cos(angle) * SwampHeightHalf;
			if (y + TERRITORY >= SwampHeight)
				y = y - TERRITORY;
			if (y - TERRITORY <= 0.0)
				y = y + TERRITORY;
			o.setY(y);

			angle += radRatio;
			// add male
			terrList.add(o);
			maleList.add(o);
		}

	}

	/**
	 * State shared by the grid layouts: the last male placed and the column and row spacing, with
	 * -1 meaning not yet computed.
	 */
	private Male prevMale = null;
	private double gapX = -1;
	private double gapY = -1;

	/**
	 * Lays males out column by column, chaining each one off the last: m is the male being
	 * placed, prevMale the one placed before it. The spacing is
	 * computed once, while gapX still holds the -1 sentinel, and stays fixed until resetSimulation
	 * restores -1.
	 */
	private void initializeRegular(Male m) {
		// males are laid out column by column; gapX is the distance
		// between columns and gapY the distance between rows.
		int numCols = 1, numRows = 1;
		// Spacing is computed only for the first male of a layout; every later call reuses it.
		if (gapX == -1) {
			// walking down swamp
			if (numMales >= 26 && numMales < 30) {
				numCols = 6;
				numRows = 7;
			} else if (numMales >= 21 && numMales <= 25) {
				numCols = 6;
				numRows = 6;
			} else if (numMales >= 17 && numMales <= 20) {
				numCols = 5;
				numRows = 6;
			} else if (numMales >= 13 && numMales <= 16) {
				numCols = 5;
				numRows = 5;
			} else if (numMales >= 10 && numMales <= 12) {
				numCols = 4;
				numRows = 5;
			} else if (numMales >= 7 && numMales <= 9) {
				numCols = 4;
				numRows = 4;
			} else {
				// Other counts likewise: room for c-1 by c or c by c males, c = ceil(sqrt(numMales)),
				// each count one more, as the first male sits one gap in from the edge.
				numRows = (int) Math.ceil(Math.sqrt(numMales)) + 1;
				// With 5 males c is 3, so numRows is 4 and 2 by 3 = 6 covers 5, giving numCols 3,
				// gapX 333 and gapY 625; with 30 males numRows is 7 and 5 by 6 = 30 gives numCols
				// 6.
				numCols = (numRows - 2) * (numRows - 1) >= numMales ? numRows - 1 : numRows;
			}

			// Integer division. With 25 males the grid is 6 by 6, so gapX is 1000/6 = 166 and gapY
			// is 2500/6 = 416.
			gapX = SwampWidth / numCols;
			gapY = SwampHeight / numRows;

			// A gap below TERRITORY is raised by TERRITORY, so a 200-wide swamp split into 6
			// columns gets 33 + 50 = 83.
			if (gapX < TERRITORY) {
				gapX += TERRITORY;
			}
			if (gapY < TERRITORY) {
				gapY += TERRITORY;
			}
		}

		// The first male sits one gap in from the top-left corner.
		if (this.prevMale == null) {
			m.setX(gapX);
			m.setY(gapY);
		} else {
			double prevy = this.prevMale.getY();
			double prevx = this.prevMale.getX();
			// see if there is room below for another male...
			if (prevy + (2 * gapY) > SwampHeight) {
				m.setX(this.prevMale.getX() + gapX); // next column
				m.setY(gapY); // top of this column
			} else {
				// there is room below...
				m.setX(this.prevMale.getX());
				m.setY(this.prevMale.getY() + gapY);
			}
		}
		this.prevMale = m;

	}

	private void initializeRegular2(Male m) {
		// males are laid out column by column; gapX is the distance
		// between columns and gapY the distance between rows.
		int numCols = 1, numRows = 1;
		if (gapX == -1) {
			// calc numRows and numCols
			int gridLength = 0;
			int prevGridLength = 0;
			for (gridLength = 1; gridLength < numMales; gridLength++) {
				if (numMales % gridLength == 0) {
					if (gridLength > prevGridLength) {
						numRows = numMales / gridLength;
						prevGridLength = gridLength;
					}
				}
			}
			for (gridLength = 2; gridLength < prevGridLength; gridLength++) {
				if (prevGridLength % gridLength == 0) {
					numRows = numMales / gridLength;

				}
			}
			// cols based on rows
			numCols = numMales / numRows;
			while (numCols > 0) {
				if (numMales % numCols == 0) {
					break;
				} else {
					numCols--;
				}
			}

			numCols++;
			numRows++;

			gapX = SwampWidth / numCols;
			gapY = SwampHeight / numRows;

			if (gapX < TERRITORY) {
				gapX += TERRITORY;
			}
			if (gapY < TERRITORY) {
				gapY += TERRITORY;
			}
		}

		if (this.prevMale == null) {
			m.setX(gapX);
			m.setY(gapY);
		} else {
			double prevy = this.prevMale.getY();
			double prevx = this.prevMale.getX();
			// see if there is room below for another male...
			if (prevy + (2 * gapY) > SwampHeight) {
				m.setX(this.prevMale.getX() + gapX); // next column
				m.setY(gapY); // top of this column
			} else {
				// there is room below...
				m.setX(this.prevMale.getX());
				m.setY(this.prevMale.getY() + gapY);
			}
		}
		this.prevMale = m;

	}

	/**
	 * Each axis independently picks, with even odds, a Gaussian centred on the far edge or on 0,
	 * with deviation a quarter of the side, so males gather near edges and corners. For width 1000
	 * a sample of 1100 from the upper mode is rejected as its territory passes 1000, and -200 from
	 * the lower mode folds to 200 and is kept.
	 */
	private void initializeBimodal(Male m) {
		boolean overlap = true;
		double lookmindist = TERRITORY * 2;
		while (overlap) {
			double x = 0;
			if (m.random.nextDouble() < 0.5) {

				x = Math
						.abs(m.random.nextGaussian(SwampWidth, (SwampWidth * MEANX / 2)));

				while (x - TERRITORY < 0 || x + TERRITORY > SwampWidth) {
					x = Math.abs(
							m.random.nextGaussian(SwampWidth, (SwampWidth * MEANX / 2)));
				}

			} else {

				x = Math.abs(m.random.nextGaussian(0, (SwampWidth * MEANX / 2)));
				while (x - TERRITORY < 0 || x + TERRITORY > SwampWidth)
					x = Math.abs(m.random.nextGaussian(0, (SwampWidth * MEANX / 2)));

			}

			m.setX(x);

			double y = 0;
			if (m.random.nextDouble() < 0.5) {
				y = Math
						.abs(m.random.nextGaussian(SwampHeight, (SwampHeight * MEANY / 2)));
				// make sure male's territory does not go off the screen
				while (y - TERRITORY < 0 || y + TERRITORY > SwampHeight) {
					y = Math.abs(
							m.random.nextGaussian(SwampHeight, (SwampHeight * MEANY / 2)));
				}

			} else {

				y = Math.abs(m.random.nextGaussian(0, (SwampHeight * MEANY / 2)));
				while (y - TERRITORY < 0 || y + TERRITORY > SwampHeight)
					y = Math.abs(m.random.nextGaussian(0, (SwampHeight * MEANY / 2)));

			}

			m.setY(y);

			overlap = oneWithinRange(m, terrList, lookmindist);
		}
		terrList.add(m);
	}

	/**
	 * Splits the males evenly over noMiniClusters clusters with the remainder on the last, so 25
	 * males in 3 clusters gives 8, 8 and 9; a count of zero divides by zero.
	 */
	private void initializeMiniCluster() {
		boolean overlap = true;
		double lookmindist = TERRITORY * 2;

		int numPer = numMales / noMiniClusters;

		Male o;
		int ID = 1;

		for (int c = 0; c < noMiniClusters; c++) {
			int nM = numPer;
			if ((numMales % noMiniClusters > 0) && (c == noMiniClusters - 1)) {
				nM = numPer + (numMales % noMiniClusters);
			}
			// Cluster centres lie along the swamp's diagonal at fractions (c + 0.5) / k, so with 3
			// clusters at 1/6, 1/2 and 5/6 of each side, each jittered with deviation 125 across
			// and 312 down for the default swamp.
			double division = (c + 0.5) / noMiniClusters;
			double centerX = Math.abs(random.nextGaussian(SwampWidth * division,
					SwampWidth / 8));
			double centerY = Math.abs(random.nextGaussian(SwampHeight * division,
					SwampHeight / 8));

			for (int n = 0; n < nM; n++) {
				// Adding 0.5 before the int cast rounds a positive draw to the nearest whole
				// pulse, so 24.6 becomes 25; out-of-range values are redrawn.
				int pcall = (int) (.5 + random.nextGaussian(meanCall, stddevCall));
				while (pcall < minPulsePCall || pcall > maxPulsePCall) {
					pcall = (int) (.5 + random.nextGaussian(meanCall, stddevCall));
				}
				o = new Male(ID++, 0, 0, 0, this.random.nextLong(), pcall, this.localAgents);
				boolean myoverlap = true;
				while (myoverlap) {

					// Males spread around their centre with deviation 100 and must clear every
					// earlier male, including those of other clusters, by more than 100.
					double x = Math.abs(random.nextGaussian(centerX, lookmindist));
					while (x - TERRITORY < 0 || x + TERRITORY > SwampWidth) {
						x = Math.abs(random.nextGaussian(centerX, lookmindist));
					}
					o.setX(x);
					double y = Math.abs(random.nextGaussian(centerY, lookmindist));
					while (y - TERRITORY < 0 || y + TERRITORY > SwampHeight) {
						y = Math.abs(random.nextGaussian(centerY, lookmindist));
					}
					o.setY(y);
					myoverlap = oneWithinRange(o, terrList, lookmindist);

				}
				// add male
				terrList.add(o);
				maleList.add(o);
			}
		}
	}

	private boolean territoryInTheSwamp(Male m) {
		// if male's x or y +/- TERRITORY are outside the range of the
		// swamp (below 0, above SwampWidth or above SwampHeight),
		// return true.

		if (m.getX() + TERRITORY > SwampWidth)
			return true;
		if (m.getX() - TERRITORY < 0)
			return true;

		if (m.getY() + TERRITORY > SwampHeight)
			return true;
		if (m.getY() - TERRITORY < 0)
			return true;

		return false;
	}

	/**
	 * Puts each female on an edge, choosing an edge in proportion to its length. With the default
	 * 1000 by 2500 swamp, ratio is 2500 / 3500, so about 2 in 7 females land on a 1000-long edge
	 * and 5 in 7 on a 2500-long side.
	 */
	private void initializeFemales() {
		int base = 32;
		double x;
		double y;

		// share of the perimeter taken by the sides of the swamp
		double ratio = (double) SwampHeight / (SwampHeight + SwampWidth);
		Object frog = null;
		double number = 0;

		int n = 1;
		// Holds a char code; every value it can take has a case below, and each case creates one
		// female.
		int place = 0;
		// n advances only when a female is created, so the loop stops after exactly numFemales
		// females with IDs "1" upward.
		while (n < numFemales + 1) {

			if (random.nextDouble() < 1 - ratio) {
				// top or botton
				if (random.nextDouble() < 0.5) {
					place = 'n';
				} else {
					place = 's';
				}
			} else {
				// right or left side
				if (random.nextDouble() < 0.5) {
					place = 'e';
				} else {
					place = 'w';
				}

			}

			switch (place) {

				case 's' : {
					// top of Rectangle
					Female f = new Female("" + n++, 0.0, 0.0, 0.0, this.random.nextLong(), this.localAgents);
					// xloc = random
					x = Math.abs(f.random.nextDouble() * SwampWidth);
					while (x < 0 || x > SwampWidth) {
						x = Math.abs(f.random.nextDouble() * SwampWidth);
					}
					if (x < 1) {
						x = x * SwampWidth;
					}
					f.setX(x);
					// yloc = top
					f.setY(0.0);
					femaleList.add(f);

					break;
				}
				case 'n' :
					// bottom of retangle
					Female f = new Female("" + n++, 0.0, 0.0, 0.0, this.random.nextLong(), this.localAgents);
					// x = random
					x = Math.abs(f.random.nextDouble() * SwampWidth);
					while (x < 0 || x > SwampWidth) {
						x = Math.abs(f.random.nextDouble() * SwampWidth);
					}
					if (x < 1) {
						x = x * SwampWidth;
					}
					f.setX(x);
					// y=bottom
					f.setY(SwampHeight - 0.1);
					femaleList.add(f);
					break;

				case 'e' :
					// right side side of retangle
					f = new Female("" + n++, 0.0, 0.0, 0.0, this.random.nextLong(), this.localAgents);
					// y = random
					y = Math.abs(f.random.nextDouble() * SwampHeight);
					while (y < 0 || y > SwampHeight) {
						y = Math.abs(f.random.nextDouble() * SwampHeight);
					}
					if (y < 1) {
						y = y * SwampHeight;
					}
					f.setY(y);
					// x= right
					f.setX(SwampWidth - 0.1);
					femaleList.add(f);
					break;

				case 'w' :
					// left side of retangle
					f = new Female("" + n++, 0.0, 0.0, 0.0, this.random.nextLong(), this.localAgents);
					// y=random
					y = Math.abs(f.random.nextDouble() * SwampHeight);
					while (y < 0 || y > SwampHeight) {
						y = Math.abs(f.random.nextDouble() * SwampHeight);
					}
					if (y < 1) {
						y = y * SwampHeight;
					}
					f.setY(y);
					// x = left
					f.setX(0);
					femaleList.add(f);
					break;

			}
		}
	}

	private void initializeFemalesPre() {
		int base = numFemales / 7;
		int top = base;
		int bottom = top;
		int left = 2 * base;
		int right = left;
		int count = 1;

		int sum = top + bottom + right + left;

		if (sum < numFemales) {
			// add one
			if (numFemales - sum > 1) {
				int diff = numFemales - sum;
				// add preference to right to send them to mate
				while (diff > 0) {
					right += 1;
					diff--;
					if (diff > 0)
						left += 1;
					diff--;
					if (diff > 0)
						bottom += 1;
					diff--;
					if (diff > 0)
						top += 1;
					diff--;
				}
			} else {
				right += 1;
			}

		} else if (numFemales < sum) {
			if (sum - numFemales > 1) {
				int diff = sum - numFemales;
				// subtract preference from right
				while (diff > 0) {
					right -= 1;
					diff--;
					if (diff > 0)
						left -= 1;
					diff--;
					if (diff > 0)
						bottom -= 1;
					diff--;
					if (diff > 0)
						top -= 1;
				}
			} else {
				right -= 1;
			}
		}

		for (int i = 0; i < top; i++) {
			// xloc = random
			Female f = new Female("" + count++, 0.0, 0.0, 0.0, this.random.nextLong(), this.localAgents);
			double xloc;
			xloc = Math.abs(f.random.nextDouble() * SwampWidth);
			while (xloc < 0 || xloc > SwampWidth) {
				xloc = Math.abs(f.random.nextDouble() * SwampWidth);
			}
			if (xloc < 1) {
				xloc = xloc * SwampWidth;
			}
			f.setX(xloc);
			// yloc = top
			f.setY(SwampHeight - 0.1);
			femaleList.add(f);
		}

		for (int i = 0; i < bottom; i++) {
			// xloc = random
			Female f = new Female("" + count++, 0.0, 0.0, 0.0, this.random.nextLong(), this.localAgents);
			double xloc;
			xloc = Math.abs(f.random.nextDouble() * SwampWidth);
			while (xloc < 0 || xloc > SwampWidth) {
				xloc = Math.abs(f.random.nextDouble() * SwampWidth);
			}
			if (xloc < 1) {
				xloc = xloc * SwampWidth;
			}
			f.setX(xloc);
			// yloc = bottom
			f.setY(0);
			femaleList.add(f);
		}

		for (int i = 0; i < right; i++) {
			Female f = new Female("" + count++, 0.0, 0.0, 0.0, this.random.nextLong(), this.localAgents);
			double yloc;
			yloc = Math.abs(f.random.nextDouble() * SwampHeight);
			while (yloc < 0 || yloc > SwampHeight) {
				yloc = Math.abs(f.random.nextDouble() * SwampHeight);
			}
			if (yloc < 1) {
				yloc = yloc * SwampHeight;
			}
			f.setY(yloc);
			// xloc = right
			f.setX(SwampWidth - 0.1);
			femaleList.add(f);
		}

		for (int i = 0; i < left; i++) {
			Female f = new Female("" + count++, 0.0, 0.0, 0.0, this.random.nextLong(), this.localAgents);
			double yloc;
			yloc = Math.abs(f.random.nextDouble() * SwampHeight);
			while (yloc < 0 || yloc > SwampHeight) {
				yloc = Math.abs(f.random.nextDouble() * SwampHeight);
			}
			if (yloc < 1) {
				yloc = yloc * SwampHeight;
			}
			f.setY(yloc);
			// xloc = left
			f.setX(0.0);
			femaleList.add(f);
		}
	}

	/* Declared static so number is never reset between simulation runs. */
	static double avbefore = 0.0;
	static double avafter = 0.0;
	static double avbeforetemp = 0.0;
	static double avaftertemp = 0.0;

	/**
	 * JAVAClient.main runs first and gets the same arguments; in client mode nothing below is
	 * executed.
	 */
	public static void main(String[] args) {
		System.out.println("SwampNR Start");
		JAVAClient.main(args);
		System.out.println("JavaClient(main) complete Start");
		if (true == (JAVAClient.clientmode)) {
			System.out.println("JavaClient is clientmode SO return");
			return;
		}

		/* Instantiate this simulation */
		SwampNR simulation = new SwampNR();

		int nExperiments = 0;
		try {
			if (args.length > 0) {
				for (int j = 0; j < args.length; j++) {
					// Flags match by substring of the upper-cased argument, so the order of tests
					// matters: FEMALED is tested before MALED because "-FEMALED" contains "MALED",
					// and "-FEMALES" does not contain "-MALES" because of the dash.
					String command = args[j].toUpperCase();

					/* Check for help */
					if (command.indexOf("?") > -1 || command.indexOf("HELP") > -1) {
						System.out.println("\n SwampNR [-females <integer no. of females> "
								+ "-males <integer no. of males> -rule <0=best of N,1=random,2=Min thresh> -nbestn <integer no. of closest to compare> "
								+ "-minthr <minimum threshold of male call> -maled <0 gaussian, 1 binomial, 2 regular=grid, "
								+ "3 miniclusters> -meancall <pulses per call> -stdcall <standard deviation pulses per call> "
								+ "-minicluster <no. of miniclusters> -femaled <0=random,1=file>] -seed <integer>\n");
						System.exit(1);
					}

					if (command.indexOf("-MALES") > -1) {
						// A flag given last, with no value after it, throws
						// ArrayIndexOutOfBoundsException; the catch below prints usage, and
						// parsing stops at that flag while earlier settings stay.
						int size = Integer.parseInt(args[j + 1]);
						j++;
						simulation.numMales = size;
					} else if (command.indexOf("FEMALES") > -1) {
						int size = Integer.parseInt(args[j + 1]);
						j++;
						simulation.numFemales = size;
					} else if (command.indexOf("NBESTN") > -1) {
						int size = Integer.parseInt(args[j + 1]);
						j++;
						simulation.nBestN = size;
					} else if (command.indexOf("RULE") > -1) {
						int size = Integer.parseInt(args[j + 1]);
						j++;
						// The number indexes the enum by position, so an index past 2 throws and
						// falls into the same catch.
						simulation.matingRule = MatingRules.values()[size];
					} else if (command.indexOf("MINT") > -1) {
						int size = Integer.parseInt(args[j + 1]);
						j++;
						simulation.minThreshold = size;
					} else if (command.indexOf("FEMALED") > -1) {
						int size = Integer.parseInt(args[j + 1]);
						j++;
						simulation.femaleDistribution = size;
					} else if (command.indexOf("MALED") > -1) {
						int size = Integer.parseInt(args[j + 1]);
						j++;
						simulation.maleDistribution = MaleDistributions.values()[size];
					} else if (command.indexOf("MEANCALL") > -1) {
						int size = Integer.parseInt(args[j + 1]);
						j++;
						simulation.meanCall = size;
					} else if (command.indexOf("STDCALL") > -1) {
						int size = Integer.parseInt(args[j + 1]);
						j++;
						simulation.stddevCall = size;
					} else if (command.indexOf("MINIC") > -1) {
						int size = Integer.parseInt(args[j + 1]);
						j++;
						simulation.noMiniClusters = size;
					} else if (command.indexOf("SEED") > -1) {
						simulation.seed = Integer.parseInt(args[j + 1]);
						// Replacing random before the run means every later draw from this.random,
						// including the long value passed to each new Male and the cluster and
						// call draws, follows this seed.
						simulation.random = new SpecialRandom(simulation.seed);
						System.out.println("SwampNR(main): ==> SETTING seed=" + simulation.seed);
						j++;
					} else {
						System.err.println("SwampNR(main): UNKOWN KEYWORD " + command);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("\n SwampNR [-females <integer no. of females> "
					+ "-males <integer no. of males> -rule <0=best of N,1=random,2=Min thresh> -nbestn <integer no. of closest to compare> "
					+ "-femaled <0 random, 1 file> -minthr <minimum threshold of male call> -maled <0 gaussian, 1 binomial, 2 regular=grid, "
					+ "3 miniclusters, 4 file, 5 random> -meancall <pulses per call> -stdcall <standard deviation pulses per call> "
					+ "-minicluster <no. of miniclusters> -femaled <0=random,1=file> -seed <integer>]\n");

		}

		/* Enter the main loop and output the results */
		simulation.runSimulation(new ArrayList<>(0));
		simulation.generateFinalReport();

	}

	/**
	 * matedCount counts mated males, and the cycle sum covers every event in reportMated since the
	 * start of this run. A sum of 7 over 2 mates gives 3.5.
	 */
	@Override
	public void setPostSimulationStateVariables() {
		// now compute and set the environment state variables
		matedCount = 0;
		// Both results are reset first, so values from an earlier run never leak into this one.
		averageMateTime = -1;
		Iterator<Male> it = maleList.iterator();
		while (it.hasNext()) {
			Male male = it.next();
			if (male.getTreeFrogState().mated) {
				matedCount++;
			}
		}

		// With no mated male, averageMateTime stays -1 instead of dividing by zero.
		if (matedCount > 0) {
			// The sum is an int and is widened to double only for the division, so the mean keeps
			// its fraction.
			int sum = 0;
			Iterator<MateEvent> it2 = reportMated.iterator();
			while (it2.hasNext()) {
				MateEvent v = it2.next();
				sum += v.cycle;
			}
			averageMateTime = (double) sum / matedCount;
		}

		totalDistanceTravelled = -1;
	}
}

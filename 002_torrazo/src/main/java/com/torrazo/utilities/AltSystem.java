package com.torrazo.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Alternative to System that permits enhancements for testability.
 */
public final class AltSystem {
	/**
	 * Every static method delegates to this instance, and reset() replaces it, so the state below
	 * is shared by all callers until then.
	 */
	private static AltSystem altSystem = new AltSystem();

	private boolean exitOnExit = true;
	private boolean includeStdInOnRead = true;
	private int exitCount;
	private int mostRecentExitCode = 0;
	private boolean includeRealEnvironment = true;
	/**
	 * Null means no overrides. _getEnvironmentOverrides creates the map on first use, and
	 * clearenv() sets it back to null.
	 */
	private Map<String, String> environmentOverrides = null;
	private String inputText = "";
	/**
	 * Queued input uses its own lock rather than the instance monitor, so read() does not contend
	 * with the synchronized print methods.
	 */
	private final Object inputTextLock = new Object();
	private String stdOutText = "";
	private String stdErrText = "";
	private boolean snagStdOut = false;
	private boolean sendStdOut = true;
	private boolean snagStdErr = false;
	private boolean sendStdErr = true;

	private final static String CR = "\n";

	private static final int DEFAULT_GARBAGE_COLLECT_ITERATIONS = 3;

	/**
	 * Sets an overriding environment variable.
	 *
	 * @param key the key
	 * @param value the new value
	 */
	public static void setenv(String key, String value) {
		altSystem._setEnv(key, value);
	}

	/**
	 * Exits the current JVM, unless exiting has been turned off with
	 * setExitOnExit(false).
	 *
	 * @param status the value to return as an exit code
	 */
	public static void exit(final int status) {
		altSystem._exit(status);
	}

	/**
	 * Prints a string to standard out.
	 *
	 * @param s the string to print (without implied newline).
	 */
	public static void print(final String s) {
		altSystem._print(s);
	}

	/**
	 * Synchronized with _getStdOutText so an append cannot be lost between reading the buffer and
	 * clearing it.
	 */
	private synchronized void _print(final String s) {
		if (sendStdOut) {
			final PrintStream out = System.out;
			out.print(s);
			out.flush();
		}

		if (snagStdOut) {
			stdOutText = stdOutText + s;
		}
	}

	/**
	 * Prints a string to standard out, with an newline at the end.
	 *
	 * @param s string to print (without implied newline).
	 */
	public static void println(final String s) {
		altSystem._println(s);
	}

	/**
	 * Format a string as a print format, and print it.
	 *
	 * @param fmt the format string (as per String.format)
	 * @param args parameters for the format string.
	 */
	public static void printf(final String fmt, final Object... args) {
		// Formats before printing, so printf output goes through print and is captured the same
		// way.
		final String s = String.format(fmt, args);
		print(s);
	}

	private void _println(final String s) {
		// Always appends "\n", not the platform line separator.
		_print(s + CR);
	}

	/**
	 * accessor to wrapped getenv() call.
	 * Also may incorporate getenv() overrides.
	 *
	 * @return a new map of cumulative environment variables.
	 */
	public static Map<String, String> getenv() {
		return altSystem._getenv();
	}

	/**
	 * accessor to wrapped getenv(String) call.
	 * Also may incorporate getenv() overrides.
	 *
	 * @param v the desired environment variable - e.g., "PATH"
	 * @return the value of the variable.
	 */
	public static String getenv(String v) {
		return altSystem._getenv(v);
	}

	/**
	 * Resets internal state of this class to its original state at first load.
	 */
	public static void reset() {
		// Replacing the instance restores every default at once: exit really exits, capture is
		// off, and overrides, queued input and captured text are dropped.
		altSystem = new AltSystem();
	}

	/**
	 * instance method used by static wrapper class.
	 *
	 * @param status exit code as defined by the System class being tested.
	 */
	private void _exit(final int status) {
		// The count and code are recorded before exiting, so tests that turn exiting off can still
		// check them.
		exitCount++;
		mostRecentExitCode = status;
		if (exitOnExit) {
			System.exit(status);
		}
	}

	/**
	 * accessor to wrapped System.getenv.
	 *
	 * @return environment variable map.
	 */
	protected Map<String, String> _getenv() {
		Map<String, String> result = null;

		if (isIncludeRealEnvironment()) {
			// The copy allows the overrides to be merged in. Overrides are applied after the real
			// values, so they win; for example, an override PATH=/x replaces a real PATH.
			result = new HashMap<String, String>(System.getenv());
		} else {
			result = new HashMap<String, String>();
		}

		if (environmentOverrides != null) {
			result.putAll(environmentOverrides);
		}

		return result;
	}

	/**
	 * accessor to wrapped System.getenv(key).
	 * May note overrides
	 *
	 * @param v environment variable.
	 * @return value of variable.
	 */
	protected String _getenv(final String v) {
		String result = null;
		boolean isOverridden = false;

		if (environmentOverrides != null) {
			result = environmentOverrides.get(v);
			// containsKey separates a key overridden with null from a key that is absent. A null
			// override hides the real value, and getenv(key) then returns null.
			isOverridden = environmentOverrides.containsKey(v);
		}

		if (!isOverridden) {
			// A key with no override gives null when the real environment is excluded.
			if (includeRealEnvironment) {
				result = System.getenv(v);
			}
		}

		return result;
	}

	/**
	 * Returns the live map, so changes made through it take effect at once.
	 */
	Map<String, String> _getEnvironmentOverrides() {
		if (environmentOverrides == null) {
			environmentOverrides = new HashMap<String, String>();
		}

		return environmentOverrides;
	}

	void _setEnvironmentOverrides(final Map<String, String> environment) {
		environmentOverrides = environment;
	}

	/**
	 * Adds to overrides list tracking environment.
	 *
	 * @param key environment key
	 * @param value new value.
	 */
	public void _setEnv(final String key, final String value) {
		final Map<String, String> overrides = _getEnvironmentOverrides();
		overrides.put(key, value);
	}

	/**
	 * Unsets an override for a particular field.
	 *
	 * @param key the variable to unset.
	 */
	public void clearEnvOverride(final String key) {
		// Creates an empty override map if none exists; removing the key then has no effect.
		final Map<String, String> overrides = _getEnvironmentOverrides();
		overrides.remove(key);
	}

	/**
	 * whether class acts just like System call or overrides the exit()
	 * behavior.
	 *
	 * @return true if exit actually does exit.
	 */
	public boolean isExitOnExit() {
		return exitOnExit;
	}

	/**
	 * set exit override flag.  true means just act like System call does.
	 *
	 * @param onExit true if this class may lead to exit() behavior.
	 */
	public void _setExitOnExit(final boolean onExit) {
		exitOnExit = onExit;
	}

	/**
	 * whether class should merge in real environment as well as overrides.
	 *
	 * @return true if both used, false if just the overrides.
	 */
	public boolean isIncludeRealEnvironment() {
		return includeRealEnvironment;
	}

	/**
	 * @param enabled defines behavior of isIncludeRealEnvironment()
	 */
	public void _setIncludeRealEnvironment(final boolean enabled) {
		includeRealEnvironment = enabled;
	}

	/**
	 * Returns the exit count and resets it to zero.
	 *
	 * @return the count.
	 */
	public int _getExitCount() {
		// Reading the count also resets it to zero, so each call reports only the exits since the
		// previous read.
		final int result = exitCount;
		exitCount = 0;
		return result;
	}

	/**
	 * @return the most recent exit code sent to exit().
	 */
	public int _getMostRecentExitCode() {
		return mostRecentExitCode;
	}

	@Override
	public String toString() {
		String s = "";
		s += "overridden env:" + CR;
		Set<Map.Entry<String, String>> entries = null;
		if (environmentOverrides != null) {
			entries = environmentOverrides.entrySet();
		}
		if (entries == null || entries.size() <= 0) {
			s += "   (none)" + CR;
		} else {
			for (final Map.Entry<String, String> entry : entries) {
				final String key = entry.getKey();
				final String value = entry.getValue();
				s += "   " + key + " = " + value;
				// Shows the real value next to the override, or "null" if the variable is not set
				// in the real environment.
				s += "   (was " + System.getenv(key) + ")";
				s += CR;
			}
		}

		return s;
	}

	private boolean _isIncludeStdInOnRead() {
		return includeStdInOnRead;
	}

	private void _setIncludeStdInOnRead(final boolean include) {
		includeStdInOnRead = include;
	}

	public static boolean isIncludeStdInOnRead() {
		return altSystem._isIncludeStdInOnRead();
	}

	public static void setIncludeStdInOnRead(final boolean includeStdInOnRead) {
		altSystem._setIncludeStdInOnRead(includeStdInOnRead);
	}

	private void _write(final String s) {
		synchronized (inputTextLock) {
			inputText = inputText + s;
		}
	}

	/**
	 * Queues up text to be returned by next call to read().
	 *
	 * @param s content to add.
	 */
	public static void sendToRead(final String s) {
		altSystem._write(s);
	}

	/**
	 * Reads whatever is available on System.in without blocking, and also
	 * returns any text queued via sendToRead().
	 *
	 * @return text read from standard in.
	 * @see java.lang.System#in
	 */
	public static String read() {
		return altSystem._read();
	}

	private String _read() {
		String result = "";

		if (includeStdInOnRead) {
			try {
				final InputStream in = System.in;
				// available() lets this loop stop without blocking. Each byte read becomes one
				// char with the same value, 0 to 255.
				while (in.available() > 0) {
					boolean gotSome;
					final int ch = in.read();
					// read() returns -1 at end of stream, and that value is not appended.
					gotSome = ch >= 0;
					if (gotSome) {
						result = result + (char) ch;
					}
				}
			} catch (final IOException e) {
				// On an IOException the message text goes into the result, and any queued text is
				// still appended after it.
				result += e.getMessage();
			}
		}

		// Stdin text comes first, then queued text. The queue is emptied only when it is taken
		// here.
		synchronized (inputTextLock) {
			if (inputText.length() > 0) {
				result = result + inputText;
				inputText = "";
			}
		}

		return result;

	}

	/**
	 * @return the most recent code passed to exit().
	 */
	public static int getMostRecentExitCode() {
		final int result = altSystem._getMostRecentExitCode();
		return result;
	}

	/**
	 * turn on or off behavior of this class acting like a normal System call
	 * wrapper.
	 *
	 * @param b true to call exit, false to just set things up as if we called
	 *        exit.
	 */
	public static void setExitOnExit(final boolean b) {
		altSystem._setExitOnExit(b);
	}

	/**
	 * @return the number of times exit has been called since the last call to
	 *         this method or reset().
	 */
	public static int getExitCount() {
		final int result = altSystem._getExitCount();
		return result;
	}

	/**
	 * removes one overridden environment variable.
	 *
	 * @param key key to remove.
	 */
	public static void clearenv(String key) {
		altSystem.clearEnvOverride(key);
	}

	/**
	 * removes all overridden environment variables.
	 */
	public static void clearenv() {
		altSystem._setEnvironmentOverrides(null);
	}

	/**
	 * @param b whether or not overridden variables get merged with real ones in
	 *        a new map.
	 */
	public static void setIncludeRealEnvironment(boolean b) {
		altSystem._setIncludeRealEnvironment(b);
	}

	/**
	 * aka System.err.println()
	 *
	 * @param s string to output.
	 */
	public static void printlnErr(String s) {
		altSystem._printlnErr(s);
	}

	/**
	 * aka System.err.print()
	 *
	 * @param s string to output.
	 */
	public static void printErr(String s) {
		altSystem._printErr(s);
	}

	private synchronized void _printErr(String s) {
		if (sendStdErr) {
			final PrintStream err = System.err;
			err.print(s);
		}

		if (snagStdErr) {
			stdErrText = stdErrText + s;
		}
	}

	private void _printlnErr(String s) {
		_printErr(s + CR);
	}

	/**
	 * Enable or disables redirect of all new stdout behavior.
	 *
	 * @param saveInBuffer true if print data should go into the local buffer.
	 * @param sendToSystemOut true if stdout data should also go to System.out.
	 */
	public static void setStdOutCapture(boolean saveInBuffer, boolean sendToSystemOut) {
		altSystem._setStdOutCapture(saveInBuffer, sendToSystemOut);
	}

	private void _setStdOutCapture(boolean snag, boolean send) {
		snagStdOut = snag;
		sendStdOut = send;
	}

	/**
	 * Enable or disables redirect of all new stderr behavior.
	 *
	 * @param saveInBuffer true if printErr data should go into the local buffer.
	 * @param sendToSystemErr true if stderr data should also go to System.err.
	 */
	public static void setStdErrCapture(boolean saveInBuffer, boolean sendToSystemErr) {
		altSystem._setStdErrCapture(saveInBuffer, sendToSystemErr);
	}

	private void _setStdErrCapture(boolean snag, boolean send) {
		snagStdErr = snag;
		sendStdErr = send;
	}

	/**
	 * Gets the text accumulated from print(), println() and printf() calls
	 * that also copied standard out data to the local buffer, and clears it.
	 *
	 * @return the captured standard out text.
	 */
	public static String getStdOutText() {
		return altSystem._getStdOutText();
	}

	/**
	 * Read and clear happen under the same lock as _print, so no output lands between the two
	 * steps.
	 */
	private synchronized String _getStdOutText() {
		String result = stdOutText;
		stdOutText = "";
		return result;
	}

	/**
	 * Gets the text accumulated from printErr() and printlnErr() calls that
	 * also copied standard error data to the local buffer, and clears it.
	 *
	 * @return the captured standard error text.
	 */
	public static String getStdErrText() {
		return altSystem._getStdErrText();
	}

	private synchronized String _getStdErrText() {
		String result = stdErrText;
		stdErrText = "";
		return result;
	}

	/**
	 * Call the garbage collector the default number of times.
	 */
	public static void garbageCollect() {
		garbageCollect(DEFAULT_GARBAGE_COLLECT_ITERATIONS);
	}

	/**
	 * Call the garbage collector a few times, reclaim finalizable objects, etc.
	 * then yield, and sleep, then do it again, until used memory stops
	 * dropping or maxIterations is reached.
	 *
	 * @param maxIterations the number of times to try to run the full garbage
	 *        collection sequence. Set to 1 if you want this to run fast.
	 */
	public static void garbageCollect(int maxIterations) {
		final Runtime runtime = Runtime.getRuntime();
		// Starts at the maximum so the first pass always runs, unless maxIterations is zero or
		// less.
		long beforeGc = Long.MAX_VALUE;

		int i = 0;
		long afterGc = getRawUsedMemory();
		while (afterGc < beforeGc) {
			// Checked before each pass, so at most maxIterations passes run. The loop also ends as
			// soon as used memory stops dropping.
			if (i++ >= maxIterations) {
				break;
			}

			runtime.runFinalization();
			runtime.gc();
			Thread.yield();
			Utilities.sleep(100);

			beforeGc = afterGc;
			afterGc = getRawUsedMemory();
		}
	}

	private static long getRawUsedMemory() {
		final Runtime runtime = Runtime.getRuntime();
		// Used heap is reserved memory minus free memory.
		final long used = runtime.totalMemory() - runtime.freeMemory();
		return used;
	}

	/**
	 * Get current JRE memory consumption in bytes.
	 *
	 * @param collectGarbageFirst set to true if you want this to bother to
	 *        invoke garbage collection first.
	 * @return current memory use.
	 */
	public static long getUsedMemory(boolean collectGarbageFirst) {
		if (collectGarbageFirst) {
			garbageCollect();
		}
		final long used = getRawUsedMemory();

		return used;
	}

	/**
	 * Set up user.home system property if not already set.
	 * Note that this doesn't look in the registry, but searches for
	 * environment variables that hold this information.
	 */
	public static void ensureUserHomeSystemProperty() {
		final String home = System.getProperty("user.home");
		if (AltString.aintBlank(home)) {
			return;
		}

		// The lookup order is HOME, then USERPROFILE, then HOMEDRIVE joined to HOMEPATH. Overrides
		// set through setenv are seen here. If nothing is found, the property stays unset.
		String envhome = AltSystem.getenv("HOME");
		if (AltString.isBlank(envhome)) {
			envhome = AltSystem.getenv("USERPROFILE");
		}
		if (AltString.isBlank(envhome)) {
			String homedrive = AltSystem.getenv("HOMEDRIVE");
			String homepath = AltSystem.getenv("HOMEPATH");
			if (AltString.aintBlank(homedrive) && AltString.aintBlank(homepath)) {
				envhome = homedrive + homepath;
			}
		}

		if (AltString.aintBlank(envhome)) {
			System.setProperty("user.home", envhome);
		}
	}
}

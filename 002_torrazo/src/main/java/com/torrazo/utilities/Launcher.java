package com.torrazo.utilities;

import com.torrazo.utilities.log.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * A convenience class to launch a command and read its output.
 */
public class Launcher
{

	private static final int DESTROY_TIMEOUT = 5 * 1000;

	private LauncherThread launcherThread = null;
	private String[] myCommandArray;
	private String[] myEnvironmentArray = null;

	protected boolean iStartedRunning;
	protected boolean iAmRunning;
	protected Process myProcess;
	private Exception lastException = null;

	private BufferedReader myProcessOutputReader;
	private StringBuffer myProcessOutput;
	private BufferedReader myProcessStdErrOutputReader;
	private StringBuffer myProcessStdErrOutput;
	private File StartingDirectory = null;
	private BufferedWriter myProcessInputWriter;

	/**
	 * Factory method. A new Launcher can only be obtained via a call to
	 * one of the getInstance() factory methods.
	 * @param commandArray the command as a String[].
	 */
	public static Launcher getInstance(String ... commandArray)
	{
		return getInstance(commandArray, null);
	}

	public static Launcher getInstance(String[] commandArray,
			String[] environmentArray)
	{
		LogUtils.getDebugLogger().finest("Launching " + AltString.join(commandArray, " "));
		Launcher newLauncher = new Launcher(commandArray);
		newLauncher.setEnvironmentArray(environmentArray);
		return newLauncher;
	}

	/**
	 * Factory method. Simple version where you give the command as a simple
	 * String. Note, it gets split() on spaces, and if any argument has quotes
	 * inside, things might not work as expected. Please consider using the
	 * varargs version of getInstance() if you're expecting quotes around
	 * arguments.
	 */
	@Deprecated
	public static Launcher getInstance(String command)
	{
		// Splits on single spaces, so quoted arguments break apart and doubled spaces give empty
		// arguments.
		String[] commandArray = command.split(" ");
		return getInstance(commandArray);
	}

	public void setEnvironmentArray(String[] environmentArray)
	{
		myEnvironmentArray = environmentArray;
	}

	/**
	 * Sets the working directory of the launched command. If the directory is
	 * null, the command uses the working directory of the parent process.
	 * @param dir
	 */
	public void setStartingDirectory(File dir)
	{
		StartingDirectory = dir;
	}

	/**
	 * Launch command (as simple string). If command uses quoted arguments, it
	 * most likely won't work as expected.
	 * 
	 * @param command
	 * @return null on failure, stdout on success
	 * @deprecated Please consider using the varargs version of runCommand()
	 */
	@Deprecated
	public static String runCommand(String command)
	{
		String[] commandArray = command.split(" ");
		return runCommand(commandArray);
	}

	/**
	 * Launch command.
	 * 
	 * @param commandArray
	 * @return null on failure, stdout on success
	 */
	public static String runCommand(String ... commandArray)
	{
		Launcher launcher = createAndRunCommand(commandArray);
		int exitValue = 0;
		// A result of -1 means the launch failed or the exit code was -1, and then null is
		// returned; stdout is read only on exit code 0.
		exitValue = launcher.exitValue();
		String result = null;
		if (exitValue == 0)
			result = launcher.read();
		return result;
	}

	public static Launcher createAndRunCommand(String[] commandArray,
			File directory, String[] envp)
	{

		Launcher launcher = Launcher.getInstance(commandArray, envp);
		launcher.setStartingDirectory(directory);
		launcher.launch();
		// Polls every 10 ms until the thread sees the exit. When launch() failed, running() is
		// already false, and the launcher comes back with exitValue() of -1.
		while (launcher.running())
		{
			Utilities.sleep(10);
		}
		return launcher;
	}

	public static Launcher createAndRunCommand(String[] commandArray,
			File directory)
	{
		return Launcher.createAndRunCommand(commandArray, directory, null);
	}

	public static Launcher createAndRunCommand(String ... commandArray)
	{
		return Launcher.createAndRunCommand(commandArray, null, null);

	}

	public static Launcher createAndRunCommand(String[] commandArray,
			String[] envp)
	{
		return Launcher.createAndRunCommand(commandArray, null, envp);
	}

	/**
	 * Constructor
	 * @param commandArray the command as a String[].
	 */
	private Launcher(String[] commandArray)
	{
		launcherThread = new LauncherThread(AltString.join(commandArray, " "));
		myCommandArray = commandArray;
		iAmRunning = false;
		iStartedRunning = false;
		myProcess = null;
		StartingDirectory = null;
	}

	public String toString()
	{
		String s = this.getClass().getName();
		s += "\ncommand:";
		for (String piece : myCommandArray)
		{
			s += "\n   " + piece;
		}
		s += "\niAmRunning: " + iAmRunning;
		s += "\niStartedRunning: " + iStartedRunning;
		return s;
	}

	/**
	 * Launch a launcher thread and run the command.
	 * @return true for success, else false. If successful, the process is now
	 *         running.
	 */
	public boolean launch()
	{
		boolean result = true;

		// A Launcher runs once. Later calls return true without launching again, since its thread
		// can only be started once.
		if (!iAmRunning && !iStartedRunning)
		{
			try
			{
				iAmRunning = false;
				iStartedRunning = false;

				myProcess = getProcessFactory().createProcess(myCommandArray,
						myEnvironmentArray, StartingDirectory);

				// Reader for the process' stdout
				myProcessOutputReader = new BufferedReader(
						new InputStreamReader(myProcess.getInputStream()));
				myProcessOutput = new StringBuffer();

				// Reader for the process' stderr
				myProcessStdErrOutputReader = new BufferedReader(
						new InputStreamReader(myProcess.getErrorStream()));
				myProcessStdErrOutput = new StringBuffer();

				// Writer to the process' stdin
				OutputStream anOutputStream = myProcess.getOutputStream();
				OutputStreamWriter anOuputStreamWriter = new OutputStreamWriter(
						anOutputStream);
				myProcessInputWriter = new BufferedWriter(anOuputStreamWriter);

				// Now that I/O is set up, start the thread to service the process.
				launcherThread.start();
				// Wait for it to get a go
				synchronized (this)
				{
					// Blocks until the thread has set both flags, so running() is already true on
					// return and polling loops such as createAndRunCommand do not stop before the
					// process starts.
					while (!iStartedRunning)
					{
						wait();
					}
				}
			}
			catch (IOException e)
			{
				lastException = e;
				result = false;
			}
			catch (InterruptedException e)
			{
				lastException = e;
				result = false;
			}
			catch (IllegalThreadStateException e)
			{
				lastException = e;
				result = false;
			}
		}
		else
		{
			result = true;
		}
		return result;
	}

	public Exception getLastException()
	{
		return lastException;
	}

	/**
	 * Get any unread output from the process. Unread output is appended to the
	 * given StringBuffer.
	 * @param reader the reader to use to read from the process.
	 * @param destination the StringBuffer to append unread output to.
	 */
	private static void getAvailableOutput(BufferedReader reader,
			StringBuffer destination)
	{

		int readBufferSize = 1024;
		char[] readBuffer = new char[readBufferSize];

		try
		{
			// Reads only what ready() reports, in chunks of up to 1024 chars, so the polling
			// thread never blocks here.
			while (reader.ready())
			{
				int charsRead = reader.read(readBuffer, 0, readBufferSize);
				if (charsRead > 0 && destination != null)
				{
					// Locked because the polling thread appends while callers read and clear the
					// same buffer.
					synchronized (destination)
					{
						destination.append(readBuffer, 0, charsRead);
					}
				}
			}
		}
		catch (IOException e)
		{
			// Read errors end up as text inside the captured output rather than being thrown.
			if (destination != null)
			{
				synchronized (destination)
				{
					destination.append("\n\n" + e.toString() + "\n\n");
				}
			}
		}
	}

	protected void getAvailableOutput()
	{
		getAvailableOutput(myProcessOutputReader, myProcessOutput);
		getAvailableOutput(myProcessStdErrOutputReader, myProcessStdErrOutput);
	}

	/**
	 * Find out if the process is still running.
	 * 
	 * @return true if still running, else false
	 */
	public boolean running()
	{
		boolean result;
		synchronized (this)
		{
			result = iAmRunning;
		}
		return result;
	}

	/**
	 * Read from process and return any unread output.
	 * @param source the StringBuffer in which the unread output has been stored.
	 *            On exit, this StringBuffer will be emptied.
	 * @return any unread output.
	 */
	private String read(StringBuffer source)
	{
		if (source == null)
			return "";
		String result;
		synchronized (source)
		{
			// Copy and clear under one lock, so text appended meanwhile is neither lost nor
			// returned twice.
			result = source.toString();
			source.delete(0, result.length());
		}
		return result;
	}

	/**
	 * Read from process and return the next unread line of output.
	 * @param source the StringBuffer in which the unread output has been
	 *            stored. On exit, this StringBuffer will have the read line
	 *            removed, together with any leading and trailing newline
	 *            characters.
	 * @return the next unread line without newline character(s), or null if
	 *         no complete line is available.
	 */
	private static String readLine(StringBuffer source)
	{

		String result = null;

		synchronized (source)
		{
			String currentOutput = source.toString();

			// Group 1 is the skipped leading line breaks, group 2 the line and group 3 the breaks
			// after it. Text without a trailing break is left for later: "\nab\r\ncd" yields "ab",
			// deletes 5 chars and keeps "cd".
			String[] lineMeatParts = AltString.match(currentOutput, "([\n\r]*)([^\n\r]+)([\n\r]+).*");
			
			if (lineMeatParts != null)
			{
				result = lineMeatParts[2];
				int lengthToDelete = lineMeatParts[1].length() +
									lineMeatParts[2].length() +
									lineMeatParts[3].length();
				source.delete(0, lengthToDelete);
			}
		}

		return result;
	}

	public String read()
	{
		String result = read(myProcessOutput);
		return result;
	}

	public String readStdErr()
	{
		String result = read(myProcessStdErrOutput);
		return result;
	}

	public String readLine()
	{
		String result = null;
		if (myProcessOutput != null)
		{
			result = readLine(myProcessOutput);
		}
		return result;
	}

	public String readLineStdErr()
	{
		String result = null;
		if (myProcessStdErrOutput != null)
		{
			result = readLine(myProcessStdErrOutput);
		}
		return result;
	}

	/**
	 * Write to the process.
	 * @param stuff text to write to the process' input.
	 * @return true for no error, else false for IOException.
	 */
	public boolean write(String stuff)
	{
		boolean result = true;
		try
		{
			// Flushed on each call so the child sees the text at once. Requires a successful
			// launch(), which creates the writer.
			myProcessInputWriter.write(stuff);
			myProcessInputWriter.flush();
		}
		catch (IOException e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * Get the exit value of the process if it has finished, else get -1.
	 * @return the exit value of the process if the process has finished, else -1.
	 */
	public int exitValue()
	{
		// -1 also stands for not launched or still running, and cannot be told apart from a real
		// exit code of -1.
		int result = -1;
		try
		{
			if (myProcess != null)
			{
				result = myProcess.exitValue();
			}
		}
		catch (IllegalThreadStateException ignored)
		{
		}
		return result;
	}

	public void destroy()
	{
		if (myProcess != null)
		{
			myProcess.destroy();
			// Waits up to DESTROY_TIMEOUT (5000 ms), checking every 4 ms, for the thread to notice
			// the exit.
			long timeout = System.currentTimeMillis() + DESTROY_TIMEOUT;
			while (running() && System.currentTimeMillis() < timeout)
			{
				Utilities.sleep(4);
			}
			if (running())
			{
				throw new IllegalStateException(
						"INTERNAL ERROR: still running after destroy");
			}
			// Dropping the buffers makes read() return "" and readLine() return null afterwards.
			myProcess = null;
			myProcessOutputReader = null;
			myProcessStdErrOutputReader = null;
			myProcessStdErrOutput = null;
			myProcessOutput = null;
		}
	}

	private class LauncherThread extends Thread
	{
		public LauncherThread(String threadName)
		{
			super(null, null, "Launcher_" + threadName);
		}

		public void run()
		{

			synchronized (Launcher.this)
			{
				iAmRunning = true;
				iStartedRunning = true;
				Launcher.this.notifyAll();
			}

			while (iAmRunning)
			{
				getAvailableOutput();
				try
				{
					// exitValue() throws IllegalThreadStateException while the process is alive,
					// so reaching the next line means it has exited.
					myProcess.exitValue();
					// Clearing the flag and draining again under the same lock that running()
					// takes means a caller that sees false finds all output already buffered.
					synchronized (Launcher.this)
					{
						// Process has exited.
						iAmRunning = false;
						// Make sure, the output is collected.
						getAvailableOutput();
					}
					break;
				}
				catch (IllegalThreadStateException expectedAndIgnored)
				{
					// Fine. Still running.
					Utilities.sleep(10);
				}
			}
		}

	}

	public interface IProcessFactory
	{
		Process createProcess(String[] argv, String[] envp, File dir)
		throws IOException;
	}

	private static IProcessFactory processFactory = null;

	/**
	 * Static, so it affects every later launch in this JVM; null restores the Runtime-based
	 * default on next use.
	 */
	public static void setProcessFactory(IProcessFactory factory)
	{
		processFactory = factory;
	}

	private static IProcessFactory getProcessFactory()
	{
		if (processFactory == null)
			processFactory = new RuntimeProcessFactory();
		return processFactory;
	}

	protected static class RuntimeProcessFactory implements IProcessFactory
	{
		public Process createProcess(String[] argv, String[] envp, File dir)
		throws IOException
		{
			Runtime aRuntime = Runtime.getRuntime();
			Process process = aRuntime.exec(argv, envp, dir);
			return process;
		}
	}

}

package com.torrazo.embeddedsw.elements.utils;

import com.torrazo.embeddedsw.elements.Messages;
import com.torrazo.embeddedsw.swinfo.logging.ErrorLogException;
import com.torrazo.tcl.interpreter.SimpleTCLInterpreter;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that run Tcl scripts and commands with argc, argv and env set in the interpreter.
 */
public class TclUtils
{
	private static final String ENV_VAR_NAME = "env";
	private static final String ARGV0_VAR_NAME = "argv0";
	private static final String ARGV_VAR_NAME = "argv";
	private static final String ARGC_VAR_NAME = "argc";

	private TclUtils()
	{
		// block instantiation since this class is a bunch of static helpers
	}

	/**
	 * Evaluates (interprets) a TCL file script with a list of arguments.
	 * <p>
	 * The environment in which the TCL script is evaluated sets up an "argv"
	 * variable containing the input arguments (with spaces escaped) and an
	 * "argc" variable indicating the number of input arguments. An "env"
	 * array variable is also set up containing the environment variables.
	 * <p>
	 * This method also sets an "argv0" variable to the path of the
	 * scriptFile. For example, D:/myDir/demo/createSystem.tcl
	 * 
	 * @param interpreter
	 *            the current TCL session
	 * @param scriptFile
	 *            the TCL script file that will be evaluated/interpreted
	 * @param cmdLineArgs
	 *            the list of arguments to seed the scripts with (i.e.
	 *            arguments intended to be stored in the "argv" variable)
	 * @throws ErrorLogException
	 *             if the scriptFile does not exist or cannot be read, or when
	 *             script evaluation fails or has a non-success code
	 */
	public static void evalFile(final SimpleTCLInterpreter interpreter,
			final File scriptFile, final List<String> cmdLineArgs)
			throws ErrorLogException {
		// Missing and unreadable files throw separate messages; a null from readFile means the
		// read failed.
		if (!scriptFile.exists()) {
			throw new ErrorLogException(Messages.TCL_FILE_NOT_FOUND,
					new Object[] { scriptFile.getName() });
		}

		final String scriptFilePath = scriptFile.getPath();
		final String script = AltFile.readFile(scriptFilePath);
		if (script == null) {
			throw new ErrorLogException(Messages.TCL_FILE_READ_FAILED,
					new Object[] { scriptFile.getName() });
		}

		// as in typical shells, $argv0 evaluates to the path of the tcl
		// script
		interpreter.setScalarVariable(ARGV0_VAR_NAME, scriptFilePath);

		evalScript(interpreter, script, cmdLineArgs, scriptFile.getName());
	}

	/**
	 * Evaluates (interprets) a {@code script} with a list of arguments.
	 * <p>
	 * The environment in which the TCL script is evaluated sets up an "argv"
	 * variable containing the input arguments (with spaces escaped) and an
	 * "argc" variable indicating the number of input arguments. An "env"
	 * array variable is also set up containing the environment variables.
	 * 
	 * @param interpreter
	 *            the current TCL session
	 * @param script
	 *            the TCL script text to evaluate
	 * @param cmdLineArgs
	 *            the arguments stored in the "argv" variable, may be null
	 * @param scriptName
	 *            the name used in error messages
	 * @throws ErrorLogException
	 *             if a variable cannot be set or script evaluation fails
	 */
	public static void evalScript(final SimpleTCLInterpreter interpreter,
			final String script, final List<String> cmdLineArgs,
			final String scriptName) throws ErrorLogException
	{
		int i;
		int argc = 0;
		String argv = "";

		// With null arguments the script still gets argc "0" and an empty argv.
		if (cmdLineArgs != null)
		{
			// escape the spaces so each argument (e.g. a path with spaces)
			// stays a single word

			argc = cmdLineArgs.size();

			// Arguments are joined with single spaces, and each space inside an argument gets a
			// backslash; for example ["a b", "c"] gives argv "a\ b c" and argc 2. Only spaces are
			// escaped, not tabs or braces.
			for (i = 0; i < argc; i++)
			{
				final String arg = cmdLineArgs.get(i);

				for (int charIndex = 0; charIndex < arg.length(); charIndex++)
				{
					final char c = arg.charAt(charIndex);
					if (c == ' ')
					{
						argv += "\\";
					}
					argv += c;
				}

				if (i != argc - 1)
				{
					argv += " ";
				}
			}
		}

		// argc and argv are set before env and evaluation, so the script can read them from its
		// first line.
		if (!interpreter.setScalarVariable(ARGC_VAR_NAME, Integer.toString(argc)))
		{
			throw new ErrorLogException(Messages.TCL_SCRIPT_FAILED, new Object[]
			{ scriptName, interpreter.getErrorString() });
		}

		if (!interpreter.setScalarVariable(ARGV_VAR_NAME, argv))
		{
			throw new ErrorLogException(Messages.TCL_SCRIPT_FAILED, new Object[]
			{ scriptName, interpreter.getErrorString() });
		}

		// set up the environment table variable
		setEnv(interpreter);

		// evaluate the script
		interpreter.evalScript(script);

		if (!interpreter.isSuccess())
		{
			// The error message includes the escaped argv so the failing call can be told apart.
			throw new ErrorLogException(Messages.TCL_SCRIPT_FAILED, new Object[]
			{ scriptName + " " + argv, interpreter.getErrorString() });
		}
	}

	/**
	 * Evaluates(interprets) a TCL command (i.e.
	 * "send_message info SYSTEM_NAME").
	 * <p>
	 * The command String can include command arguments or command arguments can
	 * be passed in the List form, in which spaces are escaped. The command list
	 * should NOT contain the TCL command as the first element.
	 * 
	 * @param interpreter
	 *            the current TCL session
	 * @param cmd
	 *            the command (not including arguments) part of command string
	 * @param cmdArgs
	 *            the command arguments, may be null
	 * @throws ErrorLogException
	 *             if command evaluation fails
	 */
	public static void evalCommand(final SimpleTCLInterpreter interpreter,
			final String cmd, final List<String> cmdArgs) throws ErrorLogException
	{
		int i;
		int argc = 0;
		String argv = "";

		if (cmdArgs != null)
		{
			// escape the spaces so each argument (e.g. a path with spaces)
			// stays a single word

			argc = cmdArgs.size();

			for (i = 0; i < argc; i++)
			{
				final String arg = cmdArgs.get(i);
				// The flag starts clear for each argument, so an open '[' does not carry over to
				// the next one.
				boolean skip_backslash = false;

				// spaces inside [] are left unescaped
				for (int charIndex = 0; charIndex < arg.length(); charIndex++)
				{

					final char c = arg.charAt(charIndex);

					// Spaces inside brackets keep their meaning as command substitution words;
					// nesting is not tracked, so the first ']' ends the unescaped region.
					if (c == '[')
					{
						skip_backslash = true;
					}
					if (c == ']')
					{
						skip_backslash = false;
					}

					if ((c == ' ') && (skip_backslash == false))
					{
						argv += "\\";
					}
					argv += c;
				}

				if (i != argc - 1)
				{
					argv += " ";
				}
			}
		}

		// set up the environment table variable
		setEnv(interpreter);

		// evaluate the command
		interpreter.evalScript(cmd + " " + argv);

		if (!interpreter.isSuccess())
		{
			throw new ErrorLogException(Messages.TCL_SCRIPT_FAILED, new Object[]
			{ cmd + " " + argv, interpreter.getErrorString() });
		}
	}

	private static void setEnv(final SimpleTCLInterpreter interpreter)
			throws ErrorLogException
	{
		// set up the environment table variable
		final Map<String, String> env = System.getenv();
		if (!interpreter.setArrayVariable(ENV_VAR_NAME, env))
		{
			throw new ErrorLogException(Messages.TCL_SET_ENV_FAILED, new Object[]
			{ interpreter.getErrorString() });
		}
	}
}

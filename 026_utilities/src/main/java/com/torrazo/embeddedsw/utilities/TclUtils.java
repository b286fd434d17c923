package com.torrazo.embeddedsw.utilities;

import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.SimpleTCLInterpreter;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Helpers for running Tcl commands and scripts in a Tcl interpreter.
 */
public class TclUtils
{
    private static final String EnvVarName = "env";
    private static final String Argv0VarName = "argv0";
    private static final String ArgvVarName = "argv";
    private static final String ArgcVarName = "argc";

    private TclUtils()
    {
        // Utility class, not to be instantiated
    }

    /**
     * Run a Tcl script.
     *
     * @param interpreter          Tcl interpreter object
     * @param tclScriptPath        Path of Tcl script
     * @param cmdLineArgs          Command line arguments to send to Tcl script
     * @param executeScriptTclCode Tcl command to execute for the script
     * @return True if script ran successfully, false otherwise.
     */
    public static Boolean executeTclScript(final String tclScriptPath, final String executeScriptTclCode,
            final List<String> cmdLineArgs, final TafTclInterpreter interpreter)
    {
        if (tclScriptPath == null)
        {
            throw new NullPointerException("tclScriptPath is null");
        }

        final File tclFile = new File(tclScriptPath);
        return evalFile(interpreter, tclFile, cmdLineArgs, executeScriptTclCode);
    }

    /**
     * Run a Tcl command.
     *
     * @param interpreter Tcl interpreter object
     * @param tclCommand  Tcl command to run
     * @param cmdLineArgs Tcl command arguments
     * @return True if command ran successfully, false otherwise.
     */
    public static Boolean executeTclCommand(final String tclCommand, final List<String> cmdLineArgs,
            final TafTclInterpreter interpreter)
    {
        String tclScriptCmd = tclCommand;
        if (cmdLineArgs != null)
        {
            for (final String arg : cmdLineArgs)
            {
                tclScriptCmd += " " + arg;
            }
        }

        LoggingModelUtils.logVerbose(Messages.EXECUTING_TCL_COMMAND, AltFile.localSlash(tclScriptCmd));

        // The command is run from the original command and argument list. tclScriptCmd only feeds
        // the log lines, so what is logged lacks the escaping evalCommand adds.
        final Boolean retVal = evalCommand(interpreter, tclCommand, cmdLineArgs);

        LoggingModelUtils.logVerbose(Messages.EXECUTED_TCL_COMMAND, AltFile.localSlash(tclScriptCmd));

        return retVal;
    }

    /**
     * Executes a Tcl script file. The Tcl variable argv0 is set to the file path.
     * If executeScriptTclCode is null, the file contents are evaluated directly;
     * otherwise the interpreter changes to the script's directory and runs
     * executeScriptTclCode followed by the arguments.
     */
    public static Boolean evalFile(final TafTclInterpreter interpreter, final File tclFile,
            final List<String> cmdLineArgs, final String executeScriptTclCode)
    {
        // A missing file is only logged. In the proc branch the proc still runs; in the script
        // branch the readFile null check returns false.
        if (!tclFile.exists())
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.TCL_FILE_NOT_FOUND, tclFile.getName());
        }
        final String tclFilePath = tclFile.getPath();

        // argv0 is set before the branch, so both the proc path and the direct-evaluation path see
        // it.
        interpreter.setScalarVariable(Argv0VarName, tclFilePath); // file

        Boolean bSuccess = false;
        if (executeScriptTclCode != null)
        {
            LoggingModelUtils.logDebug(
                    Messages.EXECUTING_TCL_PROC, AltFile.localSlash(tclFile.getPath()), executeScriptTclCode);
            bSuccess = evalScriptProc(interpreter, tclFile, cmdLineArgs, executeScriptTclCode);

            LoggingModelUtils.logDebug(
                    Messages.EXECUTED_TCL_PROC, AltFile.localSlash(tclFile.getPath()), executeScriptTclCode);
        } else // if executeScriptTclCode is not set, run script as a file
        {
            final String script = AltFile.readFile(tclFilePath);
            if (script == null)
            {
                LoggingModelUtils.logStatus(Level.SEVERE, Messages.TCL_FILE_READ_FAILED, tclFile.getName());
                return false;
            }
            LoggingModelUtils.logDebug(Messages.EXECUTING_TCL_SCRIPT, AltFile.localSlash(tclFile.getPath()));

            bSuccess = evalScript(interpreter, script, cmdLineArgs, tclFile.getName()); // execute the script

            LoggingModelUtils.logDebug(Messages.EXECUTED_TCL_SCRIPT, AltFile.localSlash(tclFile.getPath()));
        }
        return bSuccess;
    }

    // Runs the given Tcl script string, with the Tcl "argv" variable set to the space-separated
    // arguments (spaces inside an argument escaped) and "argc" set to the number of arguments.
    public static Boolean evalScript(final SimpleTCLInterpreter interpreter, final String scriptStr,
            final List<String> cmdLineArgs, final String scriptName)
    {
        int argc = 0;
        String argv = "";

        // Make a string of the given args separated by spaces, so that it looks like:
        // arg-value1 arg-value2 etc
        if (cmdLineArgs != null)
        {
            argc = cmdLineArgs.size();
            for (int i = 0; i < argc; i++)
            {
                String arg = cmdLineArgs.get(i);
                // Each space gets a backslash, so Tcl reads an argument with spaces as one word.
                // For example, ["a b", "c"] gives argv "a\ b c" and argc 2. No other characters
                // are escaped.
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

        // A failure to set argc or argv makes the result false but does not stop the script from
        // running.
        Boolean bSuccess = true;
        // Set the 'argc' variable that the script is allowed to use
        if (!interpreter.setScalarVariable(ArgcVarName, Integer.toString(argc)))
        {
            LoggingModelUtils.logStatus(
                    Level.WARNING, Messages.TCL_SCRIPT_FAILED, scriptName, interpreter.getErrorString());
            bSuccess = false;
        }

        // The entire argument string is set as the global variable 'argv'
        if (!interpreter.setScalarVariable(ArgvVarName, argv))
        {
            LoggingModelUtils.logStatus(
                    Level.WARNING, Messages.TCL_SCRIPT_FAILED, scriptName, interpreter.getErrorString());
            bSuccess = false;
        }

        // The env array is refilled from the current process environment before each evaluation.
        // If that fails, it is logged but does not change the result.
        setEnv(interpreter);

        interpreter.evalScript(scriptStr);

        if (!interpreter.isSuccess())
        {
            LoggingModelUtils.logStatus(Level.WARNING, Messages.TCL_SCRIPT_FAILED, scriptName + " " + argv,
                    interpreter.getErrorString());
            bSuccess = false;
        }
        return bSuccess;
    }

    // Changes to the script's directory and runs executeScriptTclCode followed by the arguments.
    public static Boolean evalScriptProc(final SimpleTCLInterpreter interpreter,
            final File tclScriptFile, final List<String> cmdLineArgs, final String executeScriptTclCode)
    {
        int argc = 0;
        String argv = "";
        if (cmdLineArgs != null)
        {
            argc = cmdLineArgs.size();
            for (int i = 0; i < argc; i++)
            {
                String arg = cmdLineArgs.get(i);
                // Only this path passes arguments through AltFile.goodSlash before escaping.
                arg = AltFile.goodSlash(arg);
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

        Boolean bSuccess = true;
        // Set the 'argc' variable that the script is allowed to use
        if (!interpreter.setScalarVariable(ArgcVarName, Integer.toString(argc)))
        {
            LoggingModelUtils.logStatus(
                    Level.WARNING, Messages.TCL_SCRIPT_FAILED, tclScriptFile.getName(), interpreter.getErrorString());
            bSuccess = false;
        }

        // The entire argument string is set as the global variable 'argv'
        if (!interpreter.setScalarVariable(ArgvVarName, argv))
        {
            LoggingModelUtils.logStatus(
                    Level.WARNING, Messages.TCL_SCRIPT_FAILED, tclScriptFile.getName(), interpreter.getErrorString());
            bSuccess = false;
        }

        setEnv(interpreter);

        String scriptDir = tclScriptFile.getAbsoluteFile().getParent();
        // Spaces are escaped so the directory reaches cd as a single word.
        scriptDir = AltFile.goodSlash(scriptDir).replace(" ", "\\ ");

        // Change the default directory to that of the script.
        // This ensures that the script will find all files relative to its location on disk.
        String cdTcl = "cd " + scriptDir + "//\n";

        cdTcl += executeScriptTclCode + " " + argv + "\n";

        // The regex matches only a CR that is followed by LF. A lone CR is kept.
        final String cleanTcl = cdTcl.replaceAll("\\r\\n", "\n"); // Remove return char
        interpreter.evalScript(cleanTcl, null);

        if (!interpreter.isSuccess())
        {
            LoggingModelUtils.logStatus(
                    Level.WARNING, Messages.TCL_SCRIPT_FAILED, tclScriptFile.getPath() + " " + argv,
                    interpreter.getErrorString());
            bSuccess = false;
        }
        return bSuccess;
    }

    public static Boolean evalCommand(final SimpleTCLInterpreter interpreter, final String cmd,
            final List<String> cmdArgs)
    {
        int argc = 0;
        String argv = "";
        if (cmdArgs != null)
        {
            argc = cmdArgs.size();
            for (int i = 0; i < argc; i++)
            {
                String arg = cmdArgs.get(i);
                boolean skip_backslash = false;
                for (int charIndex = 0; charIndex < arg.length(); charIndex++)
                {
                    final char c = arg.charAt(charIndex);
                    // Spaces after a '[' and before the next ']' stay unescaped, so a command
                    // substitution keeps its separate words. Brackets are not counted for nesting,
                    // and the flag restarts for each argument. For example, "[file join a b]"
                    // passes unchanged, but "x y" becomes "x\ y".
                    if (c == '[') // Spaces inside [...] are not escaped
                    {
                        skip_backslash = true;
                    }
                    if (c == ']')
                    {
                        skip_backslash = false;
                    }
                    if (c == ' ')
                    {
                        if (!skip_backslash)
                        {
                            argv += "\\";
                        }
                    }
                    argv += c;
                }
                if (i != argc - 1)
                {
                    argv += " ";
                }
            }
        }

        Boolean bSuccess = true;

        setEnv(interpreter);
        // A space is appended even with no arguments. evalCommand does not set argc or argv, so
        // any values from an earlier call stay in the interpreter.
        interpreter.evalScript(cmd + " " + argv);
        if (!interpreter.isSuccess())
        {
            LoggingModelUtils.logStatus(
                    Level.WARNING, Messages.TCL_CMD_FAILED, cmd + " " + argv, interpreter.getErrorString());
            bSuccess = false;
        }
        return bSuccess;
    }

    private static void setEnv(final SimpleTCLInterpreter interpreter)
    {
        final Map<String, String> env = System.getenv();
        // System.getenv is read on every call, so each run sees the environment as it is at that
        // moment.
        if (!interpreter.setArrayVariable(EnvVarName, env))
        {
            LoggingModelUtils.logStatus(Level.WARNING, Messages.TCL_SET_ENV_FAILED, interpreter.getErrorString());
        }
    }
}

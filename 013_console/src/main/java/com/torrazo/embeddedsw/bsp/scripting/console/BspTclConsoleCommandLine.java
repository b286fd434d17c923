/*
 * Runs the BSP Tcl console from the command line. It builds a BSP-settings Tcl interpreter through
 * an instantiator and registers a help command backed by the static name-to-usage map. It then
 * parses the arguments. If no script or cmd option is given, it starts either a console thread or
 * a graphical window on that interpreter. Otherwise each script and cmd option runs in argument
 * order on the same interpreter, a failed one throws the interpreter's error string, and after the
 * last one the interpreter is marked for disposal and a no-op event is queued and waited on.
 */
package com.torrazo.embeddedsw.bsp.scripting.console;

import com.torrazo.embeddedsw.bsp.scripting.console.resources.BspMessages;
import com.torrazo.embeddedsw.bsp.scripting.console.resources.HelpStrings;
import com.torrazo.embeddedsw.bsp.scripting.console.tcl.CommandLineTclInterpreter;
import com.torrazo.embeddedsw.bsp.tcl.BspDefaultSettingsTclInterpreter;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.TclUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.ISimpleTclCommand;
import com.torrazo.tcl.interpreter.InterpreterInstantiator;
import com.torrazo.tcl.interpreter.SimpleTCLInterpreter;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafCommand;
import com.torrazo.tcl.interpreter.taf.TafPackage;
import com.torrazo.tcl.ui.GraphicalConsole;
import com.torrazo.utilities.AltString;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import tcl.lang.AlteraConsoleThread;
import tcl.lang.TclEvent;

public class BspTclConsoleCommandLine extends AbstractBuildCommandLine
{
    /**
     * Option names as returned by getOptionName; execute compares each parsed argument against
     * Script and Cmd, and processArgs checks for Gui.
     */
    protected static final String Script = "script";
    protected static final String Gui = "gui";
    protected static final String Cmd = "cmd";

    /**
     * Set by processArgs; execute unboxes it only after processArgs has returned true.
     */
    private Boolean gui;


    private BspDefaultSettingsTclInterpreter interpreter;
    private InterpreterInstantiator interpInstantiator;

    /**
     * Static map shared by every instance, filled by registerHelp and addHelpString and read by
     * the help command; a later put for the same name replaces the earlier text.
     */
    static Map<String, String> helpStrings = new HashMap<String, String>();

    public BspTclConsoleCommandLine(String[] args, AltEnvironment altEnv)
    {
        super("nios2-bsp-console", args, altEnv);
    }

    public void execute() throws Exception
    {
        // The override makes createInstance build a BspDefaultSettingsTclInterpreter, which the
        // cast on the next line relies on.
        interpInstantiator = new InterpreterInstantiator() {
            @Override
            protected SimpleTCLInterpreter newInterpreter(boolean eventQueueEnabled) {
                return new BspDefaultSettingsTclInterpreter(null);
            }
        };
        interpreter = (BspDefaultSettingsTclInterpreter) interpInstantiator.createInstance(true, new ArrayList<>(),null, null);
        // Help is registered before argument parsing, so the help command and its usage table
        // exist in every mode.
        registerHelp(interpreter);
        // A failed parse still goes through disposeInterpreter before returning.
        if (!processArgs())
        {
            disposeInterpreter();
            return;
        }

        // Becomes true if any parsed option is script or cmd; only when none is present does an
        // interactive console open.
        boolean tclCmdArg = false;
        List<CommandLineParser.CommandLineArgument> commandLineArguments = CommandLineParser.getArguments();
        for (CommandLineParser.CommandLineArgument cmdLineArg: commandLineArguments)
        {

            String arg = cmdLineArg.getOptionName();
           if (arg.equals(Script) || arg.equals(Cmd))
           {
                tclCmdArg = true;
           }
        }

        if (!tclCmdArg) {
            // Start GUI or interactive cmd interpreter
            setStatusErrorHandler(null);

            if (!gui) {
                // Local wrapper around the console thread; start returns at once, so execute
                // continues while the console runs on the thread named below.
                class CliTclConsole {
                    private final AlteraConsoleThread console = new AlteraConsoleThread(interpreter, true);

                    public void run() {
                        console.setName("Tcl Console Thread");
                        console.start();
                    }
                }

                CliTclConsole cliTclConsole = new CliTclConsole();
                cliTclConsole.run();
            } else {
                // Graphical alternative chosen by the gui option; the window is titled with the
                // constant below and runs on the same interpreter.
                class GraphicTclConsole {
                    private static final String NIOS_II_BSP_CONSOLE = "Nios II BSP Console";

                    public void openWindow() {
                        GraphicalConsole.createFrame(interpreter, NIOS_II_BSP_CONSOLE);
                    }
                }
                GraphicTclConsole graphicTclConsole = new GraphicTclConsole();
                graphicTclConsole.openWindow();
            }
        }

        for (CommandLineParser.CommandLineArgument cmdLineArg: commandLineArguments)
        {

            String arg = cmdLineArg.getOptionName();
            // The first value is the script file and the rest become its arguments, for example
            // values [build.tcl, a, b] give file build.tcl and arguments [a, b]; an empty value
            // list makes remove(0) throw IndexOutOfBoundsException.
            if (arg.equals(Script)) {
                List<String> argsList = new ArrayList<String>();
                argsList.addAll(cmdLineArg.getValueList());
                String tclFilename = argsList.remove(0);

                final File tclFile = new File(tclFilename);

                // A missing file is only logged as severe; execution is still attempted, and if it
                // then fails the exception below is thrown.
                if (!tclFile.exists()) {
                    LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.TCL_FILE_NOT_FOUND, new Object[]{tclFile.getPath()});
                }

                List<String> tclArgs = new LinkedList<String>();

                for (String argValue: argsList)
                {
                      tclArgs.add(argValue);
                }

                // A false result stops the loop with the interpreter's error string, so options
                // after a failed one are not run.
                if (!TclUtils.executeTclScript(tclFilename, null, tclArgs, interpreter))
                {
                    throw new Exception(interpreter.getErrorString());
                }
            }
            else if (arg.equals(Cmd))
            {
                // Same split as for scripts: the first value is the Tcl command and the remaining
                // values are passed as its arguments.
                List<String> argsList = new ArrayList<String>();
                argsList.addAll(cmdLineArg.getValueList());
                String tclCommand = argsList.remove(0);
                List<String> tclArgs = new LinkedList<String>();

                for (String argValue: argsList)
                {
                    tclArgs.add(argValue);
                }

                if (!TclUtils.executeTclCommand(tclCommand, tclArgs, interpreter))
                {
                    // Raise some error...
                    throw new Exception(interpreter.getErrorString());
                }
            }
        }

        // Reached only when every script and cmd option succeeded or none was given.
        disposeInterpreter();
    }

    /**
     * Sets the dispose flag on the instantiator, then queues a no-op event at the notifier's
     * position 0 and blocks in sync until the interpreter's event loop has processed it.
     */
    private void disposeInterpreter() {
        interpInstantiator.setDisposeInterp(true);
        TclEvent e = new TclEvent(){
            public int processEvent(int flags) {
                return 1;
            }};
        interpreter.getJaclInterpreter().getNotifier().queueEvent(e, 0);
        e.sync();
    }

    @Override
    public boolean processArgs() throws Exception {
        // gui is only assigned when the base parse succeeds.
        if(!super.processArgs())
            return false;

        // True when the gui option appears anywhere in the parsed arguments.
        gui = CommandLineParser.containsArgument(Gui);

        return true;
    }

    /**
     * No examples are printed for this tool.
     */
    public void printExamples() {
    }

    /**
     * No checks beyond those done by the base class.
     */
    public void validateOptions() {
    }

    @Override
    public void printExtendedHelp() {
        // Base option help first, then the help for the BSP Tcl commands.
        super.printExtendedHelp();
        BspDefaultSettingsTclInterpreter.printBspTclHelp();
    }

    /**
     * Collects usage text for each command of the first package in the interpreter's TAF document,
     * so that document needs at least one package. It then installs a help command that answers
     * from helpStrings.
     */
    private static void registerHelp(final BspDefaultSettingsTclInterpreter interpreter) {

        for (final TafCommand tafCmd : ((TafPackage) interpreter.getTafDocument().getPackages().get(0)).getCommands())
        {
            addHelpString(tafCmd.getId(), interpreter.getCommandUsage(tafCmd.getId()));
        }

        SimpleTCLInterpreter.ICommandProfile helpIcmd = new ISimpleTclCommand()
        {
            @Override
            public Object execute2(Object[] args)
            {
                String commandName = getName();
                // With no argument or a null one, the command name defaults to help itself, which
                // produces the full list.
                if (args.length >= 1 && args[0] != null) commandName = args[0].toString();
                String commandHelp = helpStrings.get(commandName);
                // Both help and help help take this branch. The map's keys are copied, sorted
                // alphabetically, joined with newlines and put into the HELP format.
                if (getName().equals(commandName))
                {
                    List<String> commandNames = new LinkedList<String>();
                    for (String name : helpStrings.keySet())
                    {
                        commandNames.add(name);
                    }
                    Collections.sort(commandNames);
                    String commandList = AltString.join(commandNames, "\n");
                    String helpString = HelpStrings.HELP.toString();
                    return String.format(helpString, commandList);
                }

                // An unknown name, for example help foo, returns HELP_NOT_FOUND formatted with
                // foo.
                if (commandHelp == null)
                {
                    return String.format(HelpStrings.HELP_NOT_FOUND.toString(), commandName);
                }
                return commandHelp;
            }

            @Override
            public String getName()
            {
                return "help";
            }

            @Override
            public int getArgumentCount()
            {
                return 0;
            }

            @Override
            public List<IArgumentDescriptor> getArgumentDescriptors()
            {
                // First optional string argument, at execute index 0, holding the command name to
                // look up.
                ISimpleTclCommand.IArgumentDescriptor d = new ISimpleTclCommand.IArgumentDescriptor()
                {
                    @Override
                    public int getDashIndex()
                    {
                        return 0;
                    }

                    @Override
                    public String getDashName()
                    {
                        return null;
                    }

                    @Override
                    public int getExecuteIndex()
                    {
                        return 0;
                    }

                    @Override
                    public String getName()
                    {
                        return "command name";
                    }

                    @Override
                    public Class<?> getType()
                    {
                        return String.class;
                    }

                    @Override
                    public boolean isTypePropertyAware()
                    {
                        return false;
                    }

                    @Override
                    public boolean isRequired()
                    {
                        return false;
                    }
                };


                // Second optional string argument, at execute index 1.
                ISimpleTclCommand.IArgumentDescriptor d1 = new ISimpleTclCommand.IArgumentDescriptor()
                {
                    @Override
                    public int getDashIndex()
                    {
                        return 0;
                    }

                    @Override
                    public String getDashName()
                    {
                        return null;
                    }

                    @Override
                    public int getExecuteIndex()
                    {
                        return 1;
                    }

                    @Override
                    public String getName()
                    {
                        return "parameter0";
                    }

                    @Override
                    public Class<?> getType()
                    {
                        return String.class;
                    }

                    @Override
                    public boolean isTypePropertyAware()
                    {
                        return false;
                    }

                    @Override
                    public boolean isRequired()
                    {
                        return false;
                    }
                };

                List<IArgumentDescriptor> argList = new LinkedList<IArgumentDescriptor>();
                argList.add(d);
                argList.add(d1);
                return argList;
            }

            @Override
            public boolean isVarargs()
            {
                return false;
            }

            @Override
            public Class<?> getReturnType()
            {
                return String.class;
            }

            @Override
            public int getGroup()
            {
                return 0;
            }

            @Override
            public EStatus getStatus()
            {
                return EStatus.ACTIVE;
            }

            @Override
            public Object execute(String[] args)
            {
                return null;
            }

            @Override
            public ISimpleTclCommand.CommandType getTclCommandType()
            {
                return ISimpleTclCommand.CommandType.LIST;
            }

            @Override
            public String getTclObject()
            {
                return null;
            }
        };
        interpreter.addCommandProfile(helpIcmd);

        // Put after the TAF loop, so this text replaces any TAF entry that is also named help, and
        // help appears in its own list.
        helpStrings.put(helpIcmd.getName(), HelpStrings.HELP.toString());
    }



    protected static void addHelpString(String tclCommandName, String helpString)
    {
        // Null names or texts are skipped, so the map holds no null keys or values.
        if ((tclCommandName == null) || (helpString == null))
            return;
        helpStrings.put(tclCommandName, helpString);
    }

    public static void main(String[] args)
    {
        BspTclConsoleCommandLine cmd = new BspTclConsoleCommandLine(args, PathUtils.getNios2AltEnv());
        // executeCommand returning false makes the process exit with status 1.
        if (!AbstractBuildCommandLine.executeCommand(cmd))
            System.exit(1);
    }

    /**
     * Each call returns a new interpreter, but all of them share the one statically parsed TAF
     * document.
     */
    public TafTclInterpreter getTafInterpreter()
    {
        return new CommandLineTclInterpreter();
    }

}

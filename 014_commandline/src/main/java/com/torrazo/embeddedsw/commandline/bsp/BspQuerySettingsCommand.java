/*
 * Reads a BSP settings file and prints the values of its settings, and can also run Tcl scripts or
 * commands against the BSP. processArgs checks that the file exists and loads its settings into a
 * set. It opens the BSP itself only when a script or cmd option is present. It then handles the
 * options in command-line order, printing each get query and running each script or command as it
 * comes, and prints the whole get-all listing last. getBspSettings writes the output lines,
 * formatted by the show-names and show-descriptions flags that processArgs sets before calling it.
 */
package com.torrazo.embeddedsw.commandline.bsp;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.bsp.settings.XmlBeanSettingsImporter;
import com.torrazo.embeddedsw.bsp.tcl.BspDefaultSettingsTclInterpreter;
import com.torrazo.embeddedsw.bsp.utils.LibraryUtils;
import com.torrazo.embeddedsw.commandline.bsp.resources.BspExamples;
import com.torrazo.embeddedsw.commandline.bsp.resources.BspMessages;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.tcl.interpreter.taf.TafDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

/**
 * Queries the settings stored in a BSP settings file.
 * <p>
 * The "get" parameter prints the value of the named setting; the name is
 * matched ignoring case.
 * <p>
 * The "get-all" parameter prints all the BSP settings with their current values.
 * <p>
 * The "script" and "cmd" parameters run a Tcl script or command against the
 * BSP with a read-only settings interpreter.
 * <p>
 * The following parameters can be used to customize the formatting of the output:
 * <UL>
 * <LI>--<B>show-names</B>: Prints the setting name before its value.
 * <LI>--<B>show-descriptions</B>: Prints the setting description after its value.
 * </UL>
 */
public class BspQuerySettingsCommand extends AbstractBspBuildCommand
{

    /**
     * Constructor
     * 
     * @param args the command line arguments
     * @param altEnv the environment the command runs in
     */
    public BspQuerySettingsCommand(String args[], AltEnvironment altEnv)
    {
        super("nios2-bsp-query-settings", args, altEnv);
    }

    /**
     * These three flags are false until processArgs sets them, and getBspSettings reads them, so
     * they must be set before any output is written.
     */
    private boolean showNames = false;// show-names
    private boolean showDescriptions = false;// show-descriptions
    private boolean getAll = false;// get-all

    /**
     * Command line options
     */
    protected static final String Script = "script";
    protected static final String Cmd = "cmd";
    protected static final String Get = "get";
    protected static final String GetAll = "get-all";
    protected static final String ShowNames = "show-names";
    protected static final String ShowDescriptions = "show-descriptions";

    @Override
    public boolean processArgs() throws TransformerException, Exception
    {
        // Nothing is queried if the base class rejects the arguments; bspSettingsPath, used below,
        // is inherited and is not assigned in this class.
        if (!super.processArgs())
            return false;

        // Logging stays silent while the settings are loaded and the BSP is opened. It returns to
        // default for the option loop and goes silent again before get-all.
        LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);

        showNames = CommandLineParser.containsArgument(ShowNames);
        showDescriptions = CommandLineParser
                .containsArgument(ShowDescriptions);
        getAll = CommandLineParser.containsArgument(GetAll);
        
        LoggingModelUtils.logInfo(
                                  BspMessages.BSP_QUERYING_SETTINGS);
        
        printCommandLine();
        
        File entityLocation = new File(bspSettingsPath);
        // A missing settings file ends the command with FileNotFoundException instead of a false
        // return.
        if(!entityLocation.exists())
        {
            throw new FileNotFoundException("File not found: " + entityLocation.toString());
        }

        // Retrieve the embedded processor default settings
        XmlBeanSettingsImporter embeddedSettings = new XmlBeanSettingsImporter();

        // get and get-all read this settings set loaded from XML, not the opened BSP, so they work
        // even when no BSP is opened.
        embeddedSettings.loadSettings(entityLocation);
        Set<SettingsDocument.Settings.Setting> settings = embeddedSettings
                .getSettings();

        // if scripting capabilities are requested, open the BSP file
        IBsp bsp = null;
        // The BSP is opened only for Tcl work; otherwise bsp stays null and the interpreter below
        // is built with a null BSP.
        if (CommandLineParser.containsArgument(Cmd)
                || CommandLineParser.containsArgument(Script))
        {
            // A librarian is built only when no test override is active; unlike the update
            // command, no sopc path is passed to it.
            if (!BspFactory.isTestLibrarianOverride())
            {
                ILibrarian librarian = LibraryUtils.createLibrarian(
                        CommandLineParser
                                .getValue("librarian-path"),
                        CommandLineParser
                                .getValue("librarian-factory-path"),
                        altEnv, null);
                BspFactory.setLibrarian(librarian);
            }

            // The BSP is opened without sopc, preloader or cpu-name overrides.
            bsp = BspFactory.open(entityLocation, null, null, null);
        }

        // The same TAF is built in printExtendedHelp, so the help text lists the commands this
        // interpreter accepts.
        TafDocument tafDoc = BspDefaultSettingsTclInterpreter
                .createBspDefaultSettingsTaf(true);
        BspDefaultSettingsTclInterpreter readOnlyInterpreter = new BspDefaultSettingsTclInterpreter(
        																			bsp, tafDoc);

        LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.DEFAULT);

        List<CommandLineParser.CommandLineArgument> commandLineArguments = CommandLineParser
                .getArguments();
        // Options run in the order given, so "--get A --cmd X --get B" prints A, runs X, then
        // prints B.
        for (CommandLineParser.CommandLineArgument cmdLineArg : commandLineArguments)
        {
            String arg = cmdLineArg.getOptionName();

            if (arg.equals(Get))
            {
                // Combining get with get-all logs a SEVERE status once for each get, and the get
                // is still printed here.
                if (getAll)
                    LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.GET_ALL);

                Set<String> querySettingsSet = new LinkedHashSet<String>();
                String argValue = cmdLineArg.getValue();

                // The query is lowercased, so "HAL.Stdout" becomes "hal.stdout" and still matches
                // a setting named "hal.stdout" in getBspSettings.
                querySettingsSet.add(argValue.toLowerCase());

                getBspSettings(querySettingsSet, settings);
            }
            else
            {
                // scripting arguments
                // list of the script arguments
                if (arg.equals(Script))
                {
                    // retrieve the script arguments list
                    List<String> argsList = new ArrayList<String>();
                    argsList.addAll(cmdLineArg.getValueList());
                    
                    // The first value is the script file and the rest become its arguments; an
                    // empty value list makes remove(0) throw IndexOutOfBoundsException.
                    String tclFilename = argsList.remove(0);
                    File tclFile = new File(tclFilename);
                    // A missing script file is only logged, and the code still goes on to the
                    // execute call.
                    if (!tclFile.exists())
                    {
                        LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.TCL_FILE_NOT_FOUND, tclFile.getPath());
                    }
                    List<String> tclArgs = new LinkedList<String>();
                                        
                    for (String argValue : argsList)
                    {
                        tclArgs.add(argValue);
                    }
                    
                    // The script runs only if a BSP was opened, and it runs through the read-only
                    // interpreter.
                    if(bsp != null)
                        bsp.executeTclScript(tclFilename, null, tclArgs, readOnlyInterpreter);
                }
                else
                {
                    // As with script, the first value is the command name and the remaining values
                    // are its arguments.
                    if (arg.equals(Cmd) && (bsp != null))
                    {
                        // retrieve the command arguments list
                        List<String> argsList = new ArrayList<String>();
                        argsList.addAll(cmdLineArg.getValueList());
                        
                        String tclCommand = argsList.remove(0);

                        List<String> tclArgs = new LinkedList<String>();
                        for (String argValue : argsList)
                        {
                            tclArgs.add(argValue);
                        }
                        bsp.executeTclCommand(tclCommand, tclArgs, readOnlyInterpreter);
                    }
                }
            }

        }

        // get-all writes to System.out directly, so the silent logging mode does not hide its
        // listing.
        LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);

        // The get-all listing is printed after all get output and Tcl runs, whatever its position
        // on the command line.
        if (getAll)
            getBspSettings(null, settings);

        LoggingModelUtils.logInfo(BspMessages.BSP_QUERYIED_SETTINGS);

        return true;
    }

    /**
     * A null name set prints every setting. Otherwise a first pass logs each name with no match,
     * and a second pass prints the matches in the order of the settings set, not the order of the
     * query.
     */
    private void getBspSettings(Set<String> querySettingNames,
                                Set<SettingsDocument.Settings.Setting> settings)
            throws SecurityException
    {
        StringBuffer sBuffer = new StringBuffer();
        if (querySettingNames == null)
        {
            for (SettingsDocument.Settings.Setting setting : settings)
            {
                // With both flags set, a line reads "name value description" with single spaces,
                // for example "hal.x true Enable x".
                if (showNames)
                    sBuffer.append(setting.getSettingName() + " ");

                // Here the raw value is printed, while named queries below use
                // SettingUtils.getSettingValueString.
                String value = setting.getValue();

                sBuffer.append(value);

                if (showDescriptions)
                    sBuffer.append(" " + setting.getDescription());

                // An empty value with both flags off gives an empty buffer, and no line is printed
                // for it. The buffer is cleared after each line so it can be reused.
                if (sBuffer.length() > 0)
                {
                    System.out.println(sBuffer);
                    sBuffer.delete(0, sBuffer.length());
                }
            }
        }
        else
        {

            for (String querySettingName : querySettingNames)
            {
                boolean bFound = false;

                for (SettingsDocument.Settings.Setting setting : settings)
                {
                    String settingName = setting.getSettingName();

                    // Finding one match is enough to suppress the NO_SETTING status, so the loop
                    // stops at the first hit.
                    if (settingName.equalsIgnoreCase(querySettingName))
                    {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound)
                    LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.NO_SETTING,
                            querySettingName);
            }

            for (SettingsDocument.Settings.Setting setting : settings)
            {
                String settingName = setting.getSettingName();

                // Queries arrive lowercased, so the exact check matches only all-lowercase names
                // and the lowercase check covers the rest.
                if (querySettingNames.contains(settingName)
                        || querySettingNames.contains(settingName.toLowerCase()))
                {
                    if (showNames)
                        sBuffer.append(setting.getSettingName() + " ");

                    sBuffer.append(SettingUtils.getSettingValueString(setting));

                    if (showDescriptions)
                        sBuffer.append(" " + setting.getDescription());

                    if (sBuffer.length() > 0)
                    {
                        System.out.println(sBuffer);
                        sBuffer.delete(0, sBuffer.length());
                    }
                }
            }
        }
    }

    /**
     * The boolean result of processArgs is discarded here.
     */
    public void execute() throws TransformerException, Exception
    {
        this.processArgs();
    }

    public void printExamples()
    {
        // These examples show the usage of this command.
        super.printExample(BspExamples.EXAMPLE_9.toString());
        super.printExample(BspExamples.EXAMPLE_10.toString());
        super.printExample(BspExamples.EXAMPLE_11.toString());
        super.printExample(BspExamples.EXAMPLE_12.toString());
        super.printExample(BspExamples.EXAMPLE_13.toString());
        super.printExample(BspExamples.EXAMPLE_14.toString());
    }
    
    @Override
    public void printExtendedHelp()
    {
        // The base help is followed by the Tcl command help of the read-only interpreter.
        super.printExtendedHelp();
        TafDocument tafDoc = BspDefaultSettingsTclInterpreter
                .createBspDefaultSettingsTaf(true);
        BspDefaultSettingsTclInterpreter.printBspTclHelp(tafDoc);
    }
    
    /**
     * No extra option checks are made by this command.
     */
    public void validateOptions()
    {

    }

    /**
     * Main program entry
     * 
     * @param args
     *            the command line arguments
     */
    public static void main(String[] args)
    {
        // The command runs in the Nios II environment given by PathUtils.
        BspQuerySettingsCommand cmd = new BspQuerySettingsCommand(args,
                PathUtils.getNios2AltEnv());

        // A failed run exits with status 1; a successful one returns normally.
        if (!AbstractBuildCommandLine.executeCommand(cmd))
            System.exit(1);
    }
}

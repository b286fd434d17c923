package com.torrazo.embeddedsw.commandline.bsp;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.tcl.BspDefaultSettingsTclInterpreter;
import com.torrazo.embeddedsw.bsp.utils.LibraryUtils;
import com.torrazo.embeddedsw.commandline.bsp.resources.BspExamples;
import com.torrazo.embeddedsw.commandline.bsp.resources.BspMessages;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

/**
 * Updates the BSP with new settings and saves it.
 * <DL>
 * <DT>&quot;--set&quot;</DT>
 * <DD>Sets a BSP setting. The first value is the setting name; the remaining
 * values are joined with spaces to form the new value.
 * 
 * <PRE>
 * <B>--set</B>=&lt;setting&gt; &lt;value&gt;
 * </PRE>
 * </DD>
 * <DT>&quot;--script&quot;</DT>
 * <DD>Runs a Tcl script against the BSP. The first value is the script file;
 * the remaining values are passed to the script as arguments.
 * 
 * <PRE>
 * <B>--script</B>=&lt;file&gt; &lt;arguments&gt;
 * </PRE>
 * </DD>
 * <DT>&quot;--cmd&quot;</DT>
 * <DD>Runs the Tcl command specified, using the remaining values as the
 * command arguments.
 * 
 * <PRE>
 * <B>--cmd</B>=&lt;command&gt; &lt;arguments&gt;
 * </PRE>
 * </DD>
 * <DT>&quot;--bsp-dir&quot;</DT>
 * <DD>When given, the BSP files are generated in this directory after the
 * settings are saved; "." stands for the current working directory.
 * </DD>
 * <DT>&quot;--jdi&quot;</DT>
 * <DD>Sets the location of the jdi file used by the BSP.
 * </DD>
 * </DL>
 */
public class BspUpdateSettingsCommand extends AbstractBspBuildCommand
{    
	private String cpuName; // cpu-name
	private String sopcPathRelativeToCwd; // sopc
	private String hpsIswInfoPathRelativeToCwd; //preloader-settings-dir
	private String bspDirectoryPath; // bsp-dir
	private String jdiPath;

    /**
     * Command line arguments
     */
    protected static final String Sopc = "sopc";
    protected static final String PreloaderSettingsDir = "preloader-settings-dir";
    protected static final String CpuName = "cpu-name";
    protected static final String Script = "script";
    protected static final String Set = "set";
    protected static final String Cmd = "cmd";
    protected static final String BspDir = "bsp-dir";
    protected static final String Jdi = "jdi";
    
    /**
     * Constructor
     * 
     * @param args
     *            the command line arguments
     * @param altEnv the environment the command runs in
     */
    public BspUpdateSettingsCommand(String args[], AltEnvironment altEnv)
    {
        super("nios2-bsp-update-settings", args, altEnv);
    }

    @Override
    public boolean processArgs() throws TransformerException, Exception
    {
        if (!super.processArgs())
            return false;
    	// no status error handler until the BSP is opened
    	setStatusErrorHandler(null);
        
        // Each option is stored only when given. Absent ones stay null, and BspFactory.open
        // receives null for them.
        if(CommandLineParser.getValue(Sopc) != null)
        	sopcPathRelativeToCwd = CommandLineParser.getValue(Sopc);
        
        if(CommandLineParser.getValue(PreloaderSettingsDir) != null)
        	hpsIswInfoPathRelativeToCwd = CommandLineParser.getValue(PreloaderSettingsDir);

        if(CommandLineParser.getValue(CpuName) != null)
            cpuName = CommandLineParser.getValue(CpuName);
        
        if(CommandLineParser.getValue(Jdi) != null)
            jdiPath = CommandLineParser.getValue(Jdi);
        
        LoggingModelUtils.logInfo(BspMessages.BSP_UPDATING_SETTINGS);

        printCommandLine();

        // Validate that the BSP settings file exists
        File entityLocation =  new File(bspSettingsPath);
        if(!entityLocation.exists())
        {
            throw new FileNotFoundException(entityLocation.toString());
        }


        // Unlike the query command, the librarian here also gets the sopc path.
        if (!BspFactory.isTestLibrarianOverride())
        {
            ILibrarian librarian = LibraryUtils.createLibrarian(
                    CommandLineParser
                            .getValue("librarian-path"),
                    CommandLineParser
                            .getValue("librarian-factory-path"),
                    altEnv, sopcPathRelativeToCwd);
            BspFactory.setLibrarian(librarian);
        }
        
        // 1- Opening the target BSP file
        IBsp bsp = BspFactory.open(entityLocation, sopcPathRelativeToCwd, hpsIswInfoPathRelativeToCwd, cpuName);
        
        // use the default error handler
        setStatusErrorHandler(AbstractBuildCommandLine.createDefaultHandler());
        
        List<CommandLineParser.CommandLineArgument> commandLineArguments = CommandLineParser
                .getArguments();
        // Arguments run in command-line order. A later set of the same setting overwrites an
        // earlier one, and scripts and commands see the values set before them.
        for (CommandLineParser.CommandLineArgument cmdLineArg : commandLineArguments)
        {
            String arg = cmdLineArg.getOptionName();

            if (arg.equals(Set))
            {
            	// retrieve the set arguments list
            	List<String> argsList = new ArrayList<String>();
            	argsList.addAll(cmdLineArg.getValueList());
            	
            	// The first value is the setting name. The rest are joined with single spaces and
            	// trimmed, e.g. "--set hal.x a b" sets "a b". A name with no further values sets
            	// "". No values at all throws IndexOutOfBoundsException.
            	String setting = argsList.remove(0);
            	String value = "";
            	for (String argValue : argsList)
            		value += (argValue + " ");
            	bsp.setSettingValueString(setting, value.trim());
            }
            else
            {
	            if (arg.equals(Script))
	            {
		            // retrieve the script arguments list
		            List<String> argsList = new ArrayList<String>();
		            argsList.addAll(cmdLineArg.getValueList());
		            	
		            // The first value is the script path, and the rest go to the script in order.
		            // With no values, remove(0) throws IndexOutOfBoundsException.
		            String tclFilename = argsList.remove(0);
		            File tclFile = new File(tclFilename);
		            // A missing script is only logged, and executeTclScript is still called with
		            // the path.
		            if (!tclFile.exists())
		            {
		            	LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.TCL_FILE_NOT_FOUND,
		            			                                   tclFile.getPath());
		            }
		            List<String> tclArgs = new LinkedList<String>();
		                                
		            for (String argValue : argsList)
		            {
		            	tclArgs.add(argValue);
		            }
		            
		            // No interpreter is passed here, whereas the query command passes a read-only
		            // one.
		            bsp.executeTclScript(tclFilename, null, tclArgs);
	            }
	            else
	            { 
		            if (arg.equals(Cmd))
		            {
		                // retrieve the command arguments list
		                List<String> argsList = new ArrayList<String>();
		                argsList.addAll(cmdLineArg.getValueList());
		                	
		                // The first value is the command, and the rest are its arguments. With no
		                // values, remove(0) throws IndexOutOfBoundsException.
		                String tclCommand = argsList.remove(0);
		                List<String> tclArgs = new LinkedList<String>();
		                for (String argValue : argsList)
		                {
		                    tclArgs.add(argValue);
		                }
		                bsp.executeTclCommand(tclCommand, tclArgs);
		            }
	            }
            }
        }
        
        // The jdi location is applied after every set, script and cmd and before save, whatever
        // its position on the command line.
        if (jdiPath != null)
        {
            bsp.setJdiLocation(jdiPath);
        }
        // 3- Saving the file
        bsp.save();
        
        LoggingModelUtils.logInfo(BspMessages.BSP_UPDATED_SETTINGS);

        // 4- generate bsp files
        if (CommandLineParser.containsArgument(BspDir))
        {
            LoggingModelUtils.logInfo(BspMessages.BSP_GENERATING_FILES);
            
            bspDirectoryPath = CommandLineParser.getValue(BspDir);
            // Only an exact "." is replaced by the working directory. The test runs before trim,
            // so " . " is kept as typed.
            if (bspDirectoryPath.equals("."))
                bspDirectoryPath = System.getProperty("user.dir");
            
            bspDirectoryPath = bspDirectoryPath.trim();
			// A path containing a space logs a SEVERE status. Generation is still attempted.
			if (bspDirectoryPath.indexOf(' ') != -1)
			    LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.NO_SPACES, "--" + BspDir + " " + bspDirectoryPath);

            PathConvert pc = new PathConvert(false, bspDirectoryPath, bspSettingsPath);
            
		    bsp.generate(pc);

            File generatedPathFile = new File(bspDirectoryPath);
            // Logs the canonical form, so a relative path or "." is reported as the resolved
            // absolute directory.
            LoggingModelUtils.logInfo(BspMessages.BSP_GENERATED_FILES, generatedPathFile.getCanonicalPath());
       }
        
        return true;
    }
    
    public void execute() throws TransformerException, Exception
    {
        // The boolean result of processArgs is discarded here.
        this.processArgs();
    }

    public void printExamples()
    {
        super.printExample(BspExamples.EXAMPLE_7.toString());
        super.printExample(BspExamples.EXAMPLE_8.toString());
    }
    
    @Override
    public void printExtendedHelp()
    {
        super.printExtendedHelp();
        BspDefaultSettingsTclInterpreter.printBspTclHelp();
    }
    
    public void validateOptions()
    {

    }

    public static void main(String[] args)
    {
    	BspUpdateSettingsCommand cmd = new BspUpdateSettingsCommand(args,
                PathUtils.getNios2AltEnv());

        // Exits with status 1 when executeCommand reports failure.
        if (!AbstractBuildCommandLine.executeCommand(cmd))
            System.exit(1);
    }
}

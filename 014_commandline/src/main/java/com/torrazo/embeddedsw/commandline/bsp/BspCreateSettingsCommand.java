/*
 * Drives the settings-creation command: processArgs reads the options and handles the listing
 * requests (a ? for --type, --type-version or --cpu-name, and --get-cpu-arch) by printing and
 * returning false. Otherwise it builds an IBsp through BspFactory, then applies every --set,
 * --script and --cmd argument in the order CommandLineParser returns them. Next it records --jdi
 * and saves the settings file, and when --bsp-dir is present it generates the BSP files there. The
 * librarian is installed in BspFactory before any type or version query, and execute simply calls
 * processArgs.
 */
package com.torrazo.embeddedsw.commandline.bsp;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.tcl.BspDefaultSettingsTclInterpreter;
import com.torrazo.embeddedsw.bsp.utils.LibraryUtils;
import com.torrazo.embeddedsw.commandline.bsp.resources.BspExamples;
import com.torrazo.embeddedsw.commandline.bsp.resources.BspMessages;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemUtilities;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Command executable to create and modify a BSP .settings file
 */
public class BspCreateSettingsCommand extends AbstractBspBuildCommand
{
	/**
	 * Filled in by processArgs from the command line; bsp stays null until createBspInstance runs.
	 */
	private String bspType;
	private String bspTypeVersion;
	private String cpuName;
	private String sopcDesignPath;
	private String hpsIswInfoPath;
	private String jdiPath;
	private IBsp bsp;
	private String bspDirectoryPath;
	
    /**
     * Option names without the leading --, as looked up in CommandLineParser.
     */
    protected static final String Type = "type";		
    protected static final String Sopc = "sopc";
    protected static final String PreloaderSettingsDir = "preloader-settings-dir";
    protected static final String CpuName = "cpu-name";
    
    protected static final String Script = "script";
    protected static final String Set = "set";
    protected static final String Cmd = "cmd";
    
    protected static final String BspDir = "bsp-dir";
    protected static final String Jdi = "jdi";
	protected static final String TypeVersion = "type-version";

	/**
	 * When present, processArgs prints the created BSP's CPU architecture and stops before any
	 * setting is applied or the file is saved.
	 */
	protected static final String getCpuArch = "get-cpu-arch";
    
    public BspCreateSettingsCommand(String[] args, AltEnvironment altEnv)
    {
    	super("nios2-bsp-create-settings", args, altEnv);
    }

    public void validateOptions()
    {
    	// A missing --type only logs the available type names and a SEVERE missing-option status;
    	// nothing is returned to the caller.
    	if (CommandLineParser.getValue(Type) == null)
    	{
    		Set<String> bspTypes = getAvailableBspTypes(false);
    		LoggingModelUtils.logError(BspMessages.BSP_TYPES, new Object[] {bspTypes});
			LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.MISSING_OPTION, new Object[] {"--" + Type});
    	}
    }
    	
    private Set<String> getAvailableBspTypes(boolean bDisplayNames)
    {
    	// With false the set holds the map's keys (type names), with true its values (display
    	// names); LinkedHashSet keeps the map's order and collapses display names that repeat.
    	Set<String> set = new LinkedHashSet<String>();
		Map<String, String> typeToDisplayNameMap = BspFactory.getAvailableBspNameToDisplayNameMap();
		if (!bDisplayNames) {
			for (String type : typeToDisplayNameMap.keySet()) {
				set.add(type);		
			}
		}
		else {
			for (String name : typeToDisplayNameMap.values()) {
				set.add(name);		
			}
		}
    	return set;
    }
    
    public boolean processArgs() throws Exception
    {
		sopcDesignPath = CommandLineParser.getValue(Sopc);
		
 		hpsIswInfoPath = CommandLineParser.getValue(PreloaderSettingsDir);
		 		
 		// The librarian is installed before the listing checks below because they query
 		// BspFactory; a test override leaves the existing one in place.
 		if(!BspFactory.isTestLibrarianOverride())
 		{		
 			ILibrarian librarian = LibraryUtils.createLibrarian(CommandLineParser.getValue(LibrarianPath), CommandLineParser.getValue(LibrarianFactoryPath), altEnv, sopcDesignPath);
 			BspFactory.setLibrarian(librarian);
 		}
 		
		bspType = CommandLineParser.getValue(Type);			    	
    	// Each listing check prints and returns false, ending the command before the base class
    	// requires --settings.
    	if (!checkForOptionToListBspTypes())
    	{
    		return false;
    	}
    	
		bspTypeVersion = CommandLineParser.getValue(TypeVersion);			    	
    	if (!checkForOptionToListBspVerions())
    	{
    		return false;
    	}
    	
		cpuName = CommandLineParser.getValue(CpuName);
		// A ? CPU name lists the CPU modules found in the --sopc design, with logging silenced
		// during the search and restored afterwards; without --sopc the ? falls through as an
		// ordinary CPU name.
		if (cpuName != null && cpuName.equals("?") && sopcDesignPath != null)
		{
			LoggingModelUtils.LoggingMode oldMode = LoggingModelUtils.getLoggingMode();
			LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);
			List<SopcModule> cpus = SopcSystemUtilities.findCpus(new File(sopcDesignPath));
			LoggingModelUtils.setLoggingMode(oldMode);
			List<String> cpuNames = new ArrayList<String>();
			for (SopcModule cpu : cpus)
			{
				cpuNames.add(cpu.getName());
			}
			System.out.println("Available CPU's are: " + cpuNames);

			return false;
		}
    	
    	// Reads and checks --settings and the librarian paths; it runs only after the listing
    	// options, so those work without --settings.
    	if (!super.processArgs())
    	{
    		return false;
    	}
    		
    	if (cpuName != null)
    	{
    		cpuName = CommandLineParser.getValue(CpuName);
    	}
    	// An unset CPU name and an unset version both become "default" before the factory call.
    	if (cpuName == null)
    	{
    		cpuName = "default";
    	}
    	
    	if (bspTypeVersion == null)
    	{
    		bspTypeVersion = "default";
    	}
    	
        jdiPath = CommandLineParser.getValue(Jdi);
        
        LoggingModelUtils.logInfo(BspMessages.BSP_CREATING_SETTINGS, new Object[0]);
        
        printCommandLine();
      
        createBspInstance();
        
        if (bsp == null)
        {
        	throw new RuntimeException("Error creating BSP.");
        }
        
        // Checked only after the BSP exists, since the architecture comes from it.
        if (CommandLineParser.containsArgument(getCpuArch))
    	{
        	System.out.println("Cpu architecture: " + bsp.getCpuArchitecture());
        	return false;
        }
        
        // Arguments are walked in the order returned, so each --set, --script or --cmd runs after
        // every earlier one, and a later --set of the same setting is applied last.
        List<CommandLineParser.CommandLineArgument> commandLineArguments = CommandLineParser.getArguments();
        for (CommandLineParser.CommandLineArgument cmdLineArg : commandLineArguments)
        {
        	String arg = cmdLineArg.getOptionName();
            if (arg.equals(Set))
            {
                List<String> argsList = new ArrayList<String>();
                argsList.addAll(cmdLineArg.getValueList());
                // The first value names the setting and the rest are joined by single spaces:
                // values [a, b, c] give setting a with value "b c". An option with no values makes
                // remove(0) throw IndexOutOfBoundsException.
                String setting = argsList.remove(0);
                String value = "";
                for (String argValue : argsList)
                {
                	value += argValue + " ";
                }    
                bsp.setSettingValueString(setting, value.trim());
            }
            else if (arg.equals(Script))
            {
                List<String> argsList = new ArrayList<String>();
                argsList.addAll(cmdLineArg.getValueList());
                String tclFilename = argsList.remove(0);

                File tclFile = new File(tclFilename);
                // A missing script file is reported at SEVERE level before the script call.
                if (!tclFile.exists())
                {
                    LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.TCL_FILE_NOT_FOUND, new Object[] {tclFile.getPath()});
                }

                List<String> tclArgs = new LinkedList<String>();
                for (String argValue : argsList)
                {
                	tclArgs.add(argValue);
                }
                // Values after the file name become the script's arguments, in order.
                bsp.executeTclScript(tclFilename, null, tclArgs);
            }
            else if (arg.equals(Cmd))
            {
                List<String> argsList = new ArrayList<String>();
                argsList.addAll(cmdLineArg.getValueList());
                // As with --script, the first value is the command and the rest are its arguments.
                String tclCommand = argsList.remove(0);
                List<String> tclArgs = new LinkedList<String>();
                for (String argValue : argsList)
                {
                	tclArgs.add(argValue);
                }
                bsp.executeTclCommand(tclCommand, tclArgs);
            }
        }
        
        if (jdiPath != null)
        {
        	// The JDI location is applied after all scripted changes, just before save.
        	bsp.setJdiLocation(jdiPath);
        }
        
        bsp.save();
        
        File settingsPathFile = new File(bspSettingsPath);
        LoggingModelUtils.logInfo(BspMessages.BSP_CREATED_SETTINGS, new Object[] {settingsPathFile.getCanonicalPath()});
        
    	if (CommandLineParser.containsArgument(BspDir))
    	{
	        // Generate BSP File/Directory structure
    		LoggingModelUtils.logInfo(BspMessages.BSP_GENERATING_FILES, new Object[0]);
    		
    		bspDirectoryPath = CommandLineParser.getValue(BspDir);
            // Only a --bsp-dir of exactly . becomes the working directory, because the trim runs
            // after this comparison; a path containing spaces is logged at SEVERE level.
            if (bspDirectoryPath.equals("."))
            {            	
                bspDirectoryPath = System.getProperty("user.dir");
            }
            bspDirectoryPath = bspDirectoryPath.trim();
            if (bspDirectoryPath.indexOf(' ') != -1)
            {
                LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.NO_SPACES, new Object[] {"--" + BspDir + " " + bspDirectoryPath});
            }
            
			// PathConvert pairs the output directory with the settings path for generate.
			PathConvert pc = new PathConvert(false, bspDirectoryPath, bspSettingsPath);
			bsp.generate(pc);
			
			File generatedPathFile = new File(bspDirectoryPath);
			LoggingModelUtils.logInfo(BspMessages.BSP_GENERATED_FILES, new Object[] {generatedPathFile.getCanonicalPath()});
    	}
    	
        return true;
    }

	private boolean checkForOptionToListBspVerions()
	{
		// A ? version prints the available versions for every BSP type and stops the command;
		// logging is silenced for the lookups and restored inside the loop.
		if (bspTypeVersion != null && bspTypeVersion.equals("?"))
    	{
    		LoggingModelUtils.LoggingMode oldMode = LoggingModelUtils.getLoggingMode();
    		LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);
    		Set<String> bspTypes = getAvailableBspTypes(false);
    		for (String type : bspTypes)
    		{
    			Set<String> versions = BspFactory.getAvailableBspVersions(type);
    			
    			LoggingModelUtils.setLoggingMode(oldMode);
    			System.out.println("Available BSP versions for type '" + type + "':" + versions);
    		}

    		return false;
    	}
		return true;
	}

	private boolean checkForOptionToListBspTypes()
	{
		// Logging is silenced while the type map is read, and the finally block restores it on
		// every return path.
		LoggingModelUtils.LoggingMode oldMode = LoggingModelUtils.getLoggingMode();
		LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);
		try
		{   	
	    	String availableBspNames = "Available BSP names are: ";
	    	String availableBspTypes = "Available BSP types are: ";
	    	// Accepted list requests: ? or types prints type names, names prints display names,
	    	// and names,types or types,names prints both in that order. Any other value, including
	    	// null, returns true and processing continues.
	    	if (bspType != null && (bspType.equals("?") || bspType.equals("types")))
	    	{
	    		Set<String> bspTypes = getAvailableBspTypes(false);
	    		System.out.println(availableBspTypes + bspTypes);
	    		return false;
	    	}
	    	else if (bspType != null && bspType.equals("names"))
	    	{
	    		Set<String> bspNames = getAvailableBspTypes(true);
	    		LoggingModelUtils.setLoggingMode(oldMode);
	    		System.out.println(availableBspNames + bspNames);
	    		return false;
	    	}
	    	else if (bspType != null && bspType.equals("names,types"))
	    	{
	    		Set<String> bspNames = getAvailableBspTypes(true);
	    		System.out.println(availableBspNames + bspNames);
	    		
	    		Set<String> bspTypes = getAvailableBspTypes(false);
	    		System.out.println(availableBspTypes + bspTypes);
	    		
	    		return false;
	    	}
	    	else if (bspType != null && bspType.equals("types,names"))
	    	{
	    		Set<String> bspTypes = getAvailableBspTypes(false);
	    		System.out.println(availableBspTypes + bspTypes);
	    		
	    		Set<String> bspNames = getAvailableBspTypes(true);
	    		System.out.println(availableBspNames + bspNames);
	    		
	    		return false;
	    	}
    	}
		finally 
		{
    		LoggingModelUtils.setLoggingMode(oldMode);
		}
		
		return true;
	}
    
    private void createBspInstance() throws SecurityException, Exception
    {
        // BspFactory.create receives every option gathered so far; the preloader directory may be
        // null, while CPU name and version are never null here.
        File bspSettingsFile = new File(bspSettingsPath);

        bsp = BspFactory.create(bspType, bspTypeVersion, bspSettingsFile, sopcDesignPath, hpsIswInfoPath, cpuName, null);
    }

    public void execute() throws Exception
    {
        // The boolean from processArgs is ignored; all work, including save and generation,
        // happens inside it.
        processArgs();
    }

    public void printExamples()
    {
        super.printExample(BspExamples.EXAMPLE_1.toString());
        super.printExample(BspExamples.EXAMPLE_2.toString());
        super.printExample(BspExamples.EXAMPLE_3.toString());
        super.printExample(BspExamples.EXAMPLE_4.toString());
    }
    
    public void printExtendedHelp() {

    	super.printExtendedHelp();
		/*
		 * Print help specific to the Tcl commands of this BSP.
		 */
		BspDefaultSettingsTclInterpreter.printBspTclHelp();
    }    

    public static void main(String[] args)
    {
        BspCreateSettingsCommand cmd = new BspCreateSettingsCommand(args, PathUtils.getNios2AltEnv());

        // Exits with status 1 when executeCommand returns false.
        if (!AbstractBuildCommandLine.executeCommand(cmd))
        {
            System.exit(1);
        }
    }
}

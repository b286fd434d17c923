/*
 * Parses the options shared by makefile-generating commands into a settings map and sorted sets of
 * source, include and library directories, which subclasses then read. processArgs first runs the
 * base-class parse. It then reads and normalizes the BSP directory, echoes the command line, and
 * walks every parsed argument once in command-line order. Each value goes into a TreeSet, so
 * duplicates collapse and iteration is alphabetical rather than in the order given. The option
 * names must be registered through commonOptions for the parser to accept them.
 */
package com.torrazo.embeddedsw.commandline.app_lib;

import com.torrazo.embeddedsw.commandline.app_lib.resources.AppLibMessages;
import com.torrazo.embeddedsw.commandline.app_lib.tcl.CommandLineHelpTclInterpreter;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

public abstract class AbstractGenerateMakefileCommandLine extends AbstractBuildCommandLine
{
	/**
	 * Option names are stored without leading dashes; every error message prepends "--" when it
	 * reports one.
	 */
	public static final String SetOption         = "set";
    public static final String BspDirOption      = "bsp-dir";
    public static final String UseLibDirOption   = "use-lib-dir";
    public static final String SrcRDirOption      = "src-rdir";
    public static final String SrcDirOption      = "src-dir";
    public static final String SrcFilesOption    = "src-files";
    public static final String NoSrcOption       = "no-src";
    
    public static final String IncRDirOption      = "inc-rdir";
    public static final String IncDirOption      = "inc-dir";
    
    /**
     * Registers all nine option names in the caller's set. Because the target is a Set,
     * registering them twice has no further effect.
     */
    public static void commonOptions(Set<String> validArguments)
    {
    	validArguments.add(SetOption);
    	validArguments.add(BspDirOption);
    	validArguments.add(SrcRDirOption);
    	validArguments.add(IncDirOption);
    	validArguments.add(IncRDirOption);
    	validArguments.add(SrcDirOption);
    	validArguments.add(SrcFilesOption);
    	validArguments.add(UseLibDirOption);
    	validArguments.add(NoSrcOption);              
    	
    }
    
    
    public AbstractGenerateMakefileCommandLine(String commandName,String[] args,AltEnvironment altEnv)
    {
    	super(commandName, args, altEnv);
    }
    protected String              bspDir;
    /**
     * Stays false unless the no-src option appears among the arguments.
     */
    protected Boolean noSrc = false;
    /**
     * Each directory or file value is kept once and iterated in sorted string order, whatever
     * order the command line gave.
     */
    protected SortedSet<String> srcDirSet              = new TreeSet<String>();
    protected SortedSet<String> srcRecursiveDirSet     = new TreeSet<String>();
    protected SortedSet<String> incDirSet              = new TreeSet<String>();
    protected SortedSet<String> incRecursiveDirSet     = new TreeSet<String>();
    protected SortedSet<String> srcFilesSet            = new TreeSet<String>();
    protected SortedSet<String> useLibDirSet           = new TreeSet<String>();
    
    protected SortedSet<String> cSourcesSet            = new TreeSet<String>();
    protected SortedSet<String> cxxSourcesSet          = new TreeSet<String>();
    protected SortedSet<String> asmSourcesSet          = new TreeSet<String>();
    protected SortedSet<String> sourceDirCSourcesSet          = new TreeSet<String>();
    protected SortedSet<String> sourceDirCxxSourcesSet        = new TreeSet<String>();
    protected SortedSet<String> sourceDirAsmSourcesSet        = new TreeSet<String>();
    protected SortedSet<String> sourceDirIncSourcesSet	      = new TreeSet<String>();
    protected SortedSet<String> publicIncDirSet = new TreeSet<String>();
  
    /**
     * Returns false only when the base parse fails, and in that case no set or map is touched.
     * Otherwise it returns true even if some values were rejected, because a rejection is only
     * logged. The cmd argument is used only to print the command line.
     */
    public boolean processArgs(AbstractBuildCommandLine cmd,SortedMap<String,String> settingsMap) throws Exception
    {
    	if(super.processArgs() == false)
    	{
    		return false;
    	}
	    // processBspDir reads the same option again and overwrites this value with its normalized
	    // form.
	    bspDir 			= CommandLineParser.getValue(BspDirOption); 
	    processBspDir();
		cmd.printCommandLine();
		
		for(CommandLineParser.CommandLineArgument cmdLineArg : CommandLineParser.getArguments())
        {
            String arg = cmdLineArg.getOptionName();
            
            if (arg.equals(SetOption))
            {
                // The value list is copied so that removing the key does not change the parsed
                // argument. The first value is the setting name and the rest are its value.
                List<String> argsList = new ArrayList<String>();
                argsList.addAll(cmdLineArg.getValueList());
                String setting = argsList.remove(0);
                
                String settingValue = "";
                
                for(String val : argsList)
                {
                	// Each value gets a trailing space, and trim drops the last one. For example,
                	// "--set foo a b" stores foo -> "a b", and "--set foo" stores foo -> "". A
                	// later --set with the same name overwrites the earlier value in the map.
                	settingValue = settingValue + val + " ";
                }
                
                settingsMap.put(setting, settingValue.trim());
            }
            else if (arg.equals(SrcDirOption))
            {
                // A null here means the option was given with no value.
                String argValue = cmdLineArg.getValue();
                // an invalid directory argument stops processing of the remaining arguments
                if ( argValue == null )
                {
                    LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.MISSING_ARGUMENT,new Object[]{"--"+arg});
                    break;
                }
                else if(argValue.indexOf(' ')!=-1)
                {
                	LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.NO_SPACES, new Object[]{"--"+SrcDirOption +" " + argValue});
                	break;
                }
                else
                    srcDirSet.add(argValue);
            }
            else if (arg.equals(SrcRDirOption))
            {
               // Same checks as src-dir; values go to the recursive source set.
               String argValue = cmdLineArg.getValue();
               if ( argValue == null )
               {
                   LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.MISSING_ARGUMENT,new Object[]{"--"+arg});
                   break;
               }
               else if(argValue.indexOf(' ')!=-1)
               {
            	   LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.NO_SPACES, new Object[]{"--"+SrcRDirOption +" " + argValue});
            	   break;
               }
               else
                   srcRecursiveDirSet.add(argValue);
            }            
            else if (arg.equals(IncDirOption))
            {
                // Same checks as src-dir; values go to the include set.
                String argValue = cmdLineArg.getValue();
                if ( argValue == null )
                {
                    LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.MISSING_ARGUMENT,new Object[]{"--"+arg});
                    break;
                }
                else if(argValue.indexOf(' ')!=-1)
                {
                	LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.NO_SPACES, new Object[]{"--"+IncDirOption +" " + argValue});
                	break;
                }
                else
                	incDirSet.add(argValue);
            }
            else if (arg.equals(IncRDirOption))
            {
                // Same checks as src-dir; values go to the recursive include set.
                String argValue = cmdLineArg.getValue();
                if ( argValue == null )
                {
                    LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.MISSING_ARGUMENT,new Object[]{"--"+arg});
                    break;
                }
                else if(argValue.indexOf(' ')!=-1)
                {
                	LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.NO_SPACES, new Object[]{"--"+IncRDirOption +" " + argValue});
                	break;
                }
                else {
                	if (argValue != null)
                		incRecursiveDirSet.add(argValue);
                }
            }                   
            else if (arg.equals(SrcFilesOption))
            {
            	// Unlike the directory options, a bad filename here is logged and skipped, and the
            	// loop goes on with the remaining filenames and arguments.
            	for(String filename : cmdLineArg.getValueList())
                {
                	if(filename.indexOf(' ')!=-1)
                		LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.NO_SPACES, new Object[]{"--"+SrcFilesOption +" " + filename});
                	else
                		srcFilesSet.add(filename);
                }
            }
            else if (arg.equals(UseLibDirOption))
            {
                // Each library directory is checked on its own; a spaced value is logged and
                // skipped without stopping the loop.
                for(String useLibDir: cmdLineArg.getValueList() )
                {
                	if(useLibDir.indexOf(' ')!=-1)
                		LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.NO_SPACES, new Object[]{"--"+UseLibDirOption +" " + useLibDir});
                	else
                		useLibDirSet.add(useLibDir);
                }
            }
            else if (arg.equals(NoSrcOption)) {
                // Rescans the whole argument list, so a conflict is found whether the source
                // options come before or after no-src. One SEVERE message is logged per
                // conflicting argument. The flag is still set and processing continues.
                for(CommandLineParser.CommandLineArgument checkArg : CommandLineParser.getArguments()) {
                    String checkOption =checkArg.getOptionName();
                    if (checkOption.equals(SrcDirOption)||checkOption.equals(SrcRDirOption)||checkOption.equals(SrcFilesOption)) {
                        LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.NO_SRC_WITH_SRC,new Object[0]);
                    }
                }
                noSrc = true;
            }
        }
        return true;
    }
    
    /**
     * A null bspDir is left null. A value with a space is logged but still kept. "." is replaced
     * with the JVM's current working directory, taken from the user.dir property.
     */
    void processBspDir() {
        bspDir 			= CommandLineParser.getValue(BspDirOption);
        if ( bspDir == null )
            return ;
        if(bspDir.indexOf(' ')!=-1)
        {
        	LoggingModelUtils.logStatus(Level.SEVERE,AppLibMessages.NO_SPACES, new Object[]{"--"+BspDirOption +" " + bspDir});
        }
	    if ( bspDir.equals(".") )
	    	bspDir = System.getProperty("user.dir");
    }

    /**
     * Empty by default; subclasses may override it to print usage examples.
     */
    public void printExamples()
    {
        
    }
    
    /**
     * No extra validation happens at this level; subclasses may add checks.
     */
    public void validateOptions()
    {
    	
    }
    
    /**
     * Builds a new help interpreter on every call; nothing is cached between calls.
     */
    public TafTclInterpreter getTafInterpreter()
	{
        TafTclInterpreter interpreter = new CommandLineHelpTclInterpreter() ;
        return(interpreter);
	}
}

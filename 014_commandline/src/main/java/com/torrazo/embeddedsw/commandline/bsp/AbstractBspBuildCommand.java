package com.torrazo.embeddedsw.commandline.bsp;

import com.torrazo.embeddedsw.commandline.bsp.resources.BspMessages;
import com.torrazo.embeddedsw.commandline.bsp.tcl.CommandLineHelpTclInterpreter;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;

import java.util.logging.Level;

/**
 * Base class for BSP build commands (nios2-bsp-* programs)
 */
public abstract class AbstractBspBuildCommand extends AbstractBuildCommandLine 
{	
	protected String bspSettingsPath;
	protected String librarianSearchPath;
	protected String librarianFactorySearchPath;
	
    // BSP Settings options
	protected static final String Settings = "settings";
	protected static final String LibrarianPath = "librarian-path";
	protected static final String LibrarianFactoryPath = "librarian-factory-path";

	/**
	 * Constructor
	 * @param commandName - name of the command line program
	 * @param args - command line arguments
	 * @param altEnv - reference to current AltEnvironment instance
	 */
	public AbstractBspBuildCommand(String commandName, String[] args, AltEnvironment altEnv) 
	{
		super(commandName, args, altEnv);
	}

	/** 
	 * Get entity-specific TAF TCL intrerpreter. Currently this is hard-coded.
	 */
	public TafTclInterpreter getTafInterpreter()
	{
		return new CommandLineHelpTclInterpreter();
	}
	
	/**
	 * Process common BSP command line arguments 
	 * @return false if calling program should terminate.
	 */
    public boolean processArgs() throws Exception
    {
    	// Base-class arguments are handled first, and its false result is passed straight back.
    	if (!super.processArgs())
    	{
    		return false;
    	}
    	
        // --settings is required. Without it the command stops here with a SEVERE status.
        bspSettingsPath = CommandLineParser.getValue(Settings);
        if (bspSettingsPath == null)
        {
        	LoggingModelUtils.logStatus(Level.SEVERE, "--settings" + " cannot be 'null'");
            return false;
        }

        // A settings path containing any space is rejected outright.
        if (bspSettingsPath.indexOf(' ') != -1)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.NO_SPACES, new Object[] {"--" + Settings + " " + bspSettingsPath});
            return false;
        }
        
        // Both librarian paths are optional and stay null when not given.
        librarianSearchPath = CommandLineParser.getValue(LibrarianPath);
        librarianFactorySearchPath = CommandLineParser.getValue(LibrarianFactoryPath);
        
        return true;
    }
}

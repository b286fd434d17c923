/*
 * Regenerates BSP files from an existing settings file. processArgs reads the base options and
 * --bsp-dir. execute then checks that the settings file exists and installs a librarian unless a
 * test override is active. Finally it opens the BSP and generates into that directory.
 */
package com.torrazo.embeddedsw.commandline.bsp;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.IBsp;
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
import java.util.logging.Level;

/**
 * Command class to generate BSP files from a BSP settings file.
 */
public class BspGenerateFilesCommand extends AbstractBspBuildCommand
{
	private String bspDirectoryPath;
	
	protected static final String BspDir = "bsp-dir";
	
    public BspGenerateFilesCommand(String[] args, AltEnvironment altEnv)
    {
    	super("nios2-bsp-generate-files", args, altEnv);     
    }

    public boolean processArgs() throws Exception
    {
    	if (!super.processArgs())
    	{
    		return false;    		
    	}
    	
        // Only exactly . maps to the working directory, since trimming happens after the
        // comparison; a path containing spaces is logged at SEVERE level and true is still
        // returned.
        bspDirectoryPath = CommandLineParser.getValue(BspDir);
        if (bspDirectoryPath.equals("."))
        {
            bspDirectoryPath = System.getProperty("user.dir");
        }
        bspDirectoryPath = bspDirectoryPath.trim();
        if (bspDirectoryPath.indexOf(' ') != -1)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, BspMessages.NO_SPACES, new Object[] {"--" + BspDir + " " + bspDirectoryPath});
        }
        
        return true;
    }
    
	public void execute() throws Exception
	{
	    if (!processArgs())
	    {
	        return;
	    }
	    
        LoggingModelUtils.logInfo(BspMessages.BSP_GENERATING_FILES, new Object[0]);
        
	    printCommandLine();
	
	    // The existence check comes before the librarian is built, so a wrong --settings path
	    // fails at once with FileNotFoundException.
	    File entityLocation = new File(bspSettingsPath);
	    if (!entityLocation.exists())
	    {
	        throw new FileNotFoundException(entityLocation.toString());
	    }
	
	    if(!BspFactory.isTestLibrarianOverride())
	    {		
	    	// No design path is passed here, and the BSP below is opened from the settings file
	    	// alone.
	    	ILibrarian librarian = LibraryUtils.createLibrarian(CommandLineParser.getValue(LibrarianPath), CommandLineParser.getValue(LibrarianFactoryPath), altEnv, null);
	    	BspFactory.setLibrarian(librarian);
 		}
	    
	    IBsp bsp = BspFactory.open(entityLocation, null, null, null);
	    
	    // Same PathConvert pairing as in settings creation: output directory first, settings path
	    // second.
	    PathConvert pc = new PathConvert(false, bspDirectoryPath, bspSettingsPath);
	    bsp.generate(pc);
	    
	    File generatedPathFile = new File(bspDirectoryPath);
	    LoggingModelUtils.logInfo(BspMessages.BSP_GENERATED_FILES, new Object[] {generatedPathFile.getCanonicalPath()});
	}
	
	public void printExamples()
	{
	    super.printExample(BspExamples.EXAMPLE_15.toString());
	}
	
	/**
	 * No options are required beyond those the base class checks.
	 */
	public void validateOptions()
    {
	}
	
	public static void main(String[] args) 
	{
		BspGenerateFilesCommand cmd = new BspGenerateFilesCommand(args, PathUtils.getNios2AltEnv());
		
		// Exits with status 1 when executeCommand returns false.
		if (!AbstractBuildCommandLine.executeCommand(cmd))
		{
			System.exit(1);
		}
	}
}

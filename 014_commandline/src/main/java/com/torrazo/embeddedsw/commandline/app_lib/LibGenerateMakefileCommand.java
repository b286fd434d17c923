/*
 * Implements nios2-lib-generate-makefile, which writes two Makefiles for a library into --lib-dir
 * (default "."). LibMakefileGenerator writes a private one and LibPublicMakefileGenerator a public
 * one. processArgs collects the library name and every --public-inc-dir value into the inherited
 * publicIncDirSet. createLibMakefile then creates the directory, resolves paths through
 * MakefileUtils, and rewrites the BSP and public include paths relative to the library directory.
 * It then runs both generators in that order. The public generator receives only the library name,
 * the source sets, the converted public include directories and noSrc.
 */
package com.torrazo.embeddedsw.commandline.app_lib;

import com.torrazo.embeddedsw.app_lib.lib.generator.makefile.LibMakefileGenerator;
import com.torrazo.embeddedsw.app_lib.lib.generator.public_makefile.LibPublicMakefileGenerator;
import com.torrazo.embeddedsw.commandline.app_lib.resources.AppLibMessages;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

public class LibGenerateMakefileCommand extends AbstractGenerateMakefileCommandLine {

	private static final String LibNameOption = "lib-name";
	private static final String LibDirOption = "lib-dir";
	private static final String PublicIncDirOption = "public-inc-dir";
	private String libDir;
	/**
	 * Library name. It stays null when --lib-name is absent and is passed unchanged to both
	 * generators.
	 */
	private String libName;

	public LibGenerateMakefileCommand(String[] args, AltEnvironment altEnv) {
		super("nios2-lib-generate-makefile", args, altEnv);
	}

	@Override
	public boolean processArgs() throws Exception {
		// Base parsing runs here first without a settings map; processArgs(this, settingsMap)
		// below is what fills the map.
		if (!super.processArgs()) {
			return false;
		}

		libDir = CommandLineParser.getValue(LibDirOption);
		if (libDir == null) {
			libDir = ".";
		}

		if (libDir.indexOf(' ') != -1) {
			LoggingModelUtils.logStatus(Level.SEVERE,
					AppLibMessages.NO_SPACES,
					new Object[] { "--" + LibDirOption + " " + libDir });
		}

		libName = CommandLineParser.getValue(LibNameOption);

		// If there are no cmdline arguments specified
		if (CommandLineParser.getArguments().size() < 1)
		{
			LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.NO_ARGS_ENTERED);
		}

		SortedMap<String, String> settingsMap = new TreeMap<String, String>();
		processArgs(this, settingsMap);
		
		// --public-inc-dir may appear several times, each with several values. Every value is
		// checked for spaces and added, e.g. occurrences carrying inc and api add both.
		for (CommandLineParser.CommandLineArgument cmdLineArg : CommandLineParser.getArguments())
        {
            String arg = cmdLineArg.getOptionName();
            if (arg.equals(PublicIncDirOption))
            	for(String publicIncDir : cmdLineArg.getValueList()) {
                    if (publicIncDir.indexOf(' ') != -1) {
                        LoggingModelUtils.logStatus(
                            Level.SEVERE,
                            AppLibMessages.NO_SPACES,
                            new Object[] {"--" + PublicIncDirOption + " " + publicIncDir});
                    }
            		publicIncDirSet.add(publicIncDir);
                }
        }

		LoggingModelUtils.logInfo(AppLibMessages.LIB_GENERATING_MAKEFILE);

		createLibMakefile(settingsMap);

		LoggingModelUtils.logInfo(AppLibMessages.LIB_GENERATED_MAKEFILE);
		return true;
	}

	public void createLibMakefile(SortedMap<String, String> settingsMap)
	throws FileNotFoundException, IOException {
		LoggingModelUtils.logVerbose(AppLibMessages.WRITE_MAKEFILE_TO_DIR,
				 AppLibMessages.LIBRARY, libDir);

		File libPath = new File(libDir);
		if (!libPath.exists()) {
			libPath.mkdirs();
		}

		MakefileUtils makefileUtils = new MakefileUtils(srcDirSet,
				srcRecursiveDirSet, incDirSet, incRecursiveDirSet,
				srcFilesSet, useLibDirSet, cSourcesSet, cxxSourcesSet,
				asmSourcesSet, sourceDirCSourcesSet, sourceDirCxxSourcesSet,
				sourceDirAsmSourcesSet, sourceDirIncSourcesSet, noSrc);
		makefileUtils.prepareForCreatingMakefile(settingsMap, libDir,
				libPath, AppLibMessages.LIBRARY.toString());

		if (bspDir != null) {
			File bspPath = new File(bspDir);
			if (!bspPath.exists()) {
				LoggingModelUtils.logWarning(
						AppLibMessages.MAKEFILE_BSP_PATH_NOT_FOUND, bspDir);
			}
			bspDir = MakefileUtils.convertPath(libDir, libPath,
					bspDir);
		}

		// The TreeSet keeps converted paths sorted and holds one copy when different inputs
		// convert to the same path.
		SortedSet<String> publicIncDirConvertedSet = new TreeSet<String>();
		File publicIncDirPath;
		for (String publicIncDir: publicIncDirSet){
			publicIncDirPath = new File(publicIncDir);
			// A missing public include directory only warns; it is still converted and kept.
			if (!publicIncDirPath.exists()) {
				LoggingModelUtils.logWarning(
						AppLibMessages.MAKEFILE_LIB_PATH_NOT_FOUND, publicIncDir);
			}
			publicIncDirConvertedSet.add(MakefileUtils.convertPath(libDir, libPath, publicIncDir));
		}

		LoggingModelUtils.logVerbose(AppLibMessages.NAME_SET, "LIB", libName);

		LibMakefileGenerator privateGen = new LibMakefileGenerator();
		
		// A null BSP directory becomes an empty string here. The converted public include set is
		// passed for two separate parameters.
		privateGen.setSettingsFromCommandLine(
				bspDir == null ? "" : bspDir,
				libName,
				makefileUtils.getSrcPathsVars(),
				makefileUtils.getIncPathsVars(),
			cSourcesSet, cxxSourcesSet, asmSourcesSet,
			sourceDirCSourcesSet, sourceDirCxxSourcesSet,
			sourceDirAsmSourcesSet, sourceDirIncSourcesSet,
			makefileUtils.getUseLibDirSet(),
			publicIncDirConvertedSet,
			publicIncDirConvertedSet,
			settingsMap, noSrc);
		// The private Makefile is exported before the public one, both into libDir.
		privateGen.exportPhase(libDir);
		//public makefile shouldn't need a lot of settings
		LibPublicMakefileGenerator publicGen = new LibPublicMakefileGenerator();
		publicGen.setSettingsFromCommandLine(
				libName,
				cSourcesSet, cxxSourcesSet, asmSourcesSet,
				sourceDirCSourcesSet, sourceDirCxxSourcesSet,
				sourceDirAsmSourcesSet,
				publicIncDirConvertedSet,
				noSrc);
		publicGen.exportPhase(libDir);
	}

	public void execute() throws Exception {
		processArgs();
	}
	
	@Override
	public void printExamples() {
		// No example texts exist for this command, so only a notice is printed.
		System.out.println("No examples available at this time: ");
	}

	public static void main(String[] args) {
		LibGenerateMakefileCommand cmd = new LibGenerateMakefileCommand(args, PathUtils.getNios2AltEnv());
		// A false result from executeCommand ends the process with status 1.
		if(!AbstractBuildCommandLine.executeCommand(cmd))
		{
			System.exit(1);
		}
	}
	
}

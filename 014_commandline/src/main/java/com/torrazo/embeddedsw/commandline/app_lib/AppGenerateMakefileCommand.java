/*
 * Implements the nios2-app-generate-makefile command. processArgs lets the base class parse the
 * shared options into a sorted settings map and the inherited source, include and BSP fields. It
 * then reads the application directory, ELF name and c2h flag, and createAppMakefile builds the
 * Makefile. createAppMakefile creates the directory if needed, resolves path variables through
 * MakefileUtils, rewrites the BSP path relative to the app directory, and hands everything to
 * AppMakefileGenerator. main runs the command through AbstractBuildCommandLine.executeCommand and
 * exits with status 1 when that returns false.
 */
package com.torrazo.embeddedsw.commandline.app_lib;

import com.torrazo.embeddedsw.app_lib.app.generator.makefile.AppMakefileGenerator;
import com.torrazo.embeddedsw.commandline.app_lib.resources.AppLibExamples;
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
import java.util.TreeMap;
import java.util.logging.Level;

public class AppGenerateMakefileCommand extends
		AbstractGenerateMakefileCommandLine {

	private static final String ElfNameOption = "elf-name";
	private static final String C2HOption = "c2h";
	public static final String AppDirOption = "app-dir";
	/**
	 * Application directory, which defaults to "." when --app-dir is absent. It is both the output
	 * location and the base that relative paths are converted against.
	 */
	private String appDir;
	private String elfName;
	private boolean c2h;

	public AppGenerateMakefileCommand(String[] args, AltEnvironment altEnv) {
		super("nios2-app-generate-makefile", args, altEnv);
	}

	@Override
	public boolean processArgs() throws Exception {
		SortedMap<String, String> settingsMap = new TreeMap<String, String>();
		// The base class fills settingsMap and the inherited sets; nothing below runs if it
		// rejects the arguments.
		if (!super.processArgs(this, settingsMap)) {
			return false;
		}

		appDir = CommandLineParser.getValue(AppDirOption);
		if (appDir == null) {
			appDir = ".";
		}
		// A space anywhere in the directory, e.g. "my app", is reported as a severe status.
		if (appDir.indexOf(' ') != -1) {
			LoggingModelUtils.logStatus(Level.SEVERE,
					AppLibMessages.NO_SPACES,
					new Object[] { "--" + AppDirOption + " " + appDir });
		}

		elfName = CommandLineParser.getValue(ElfNameOption);

		// c2h is a pure flag: its presence enables it and no value is read.
		c2h = CommandLineParser.containsArgument(C2HOption);

		LoggingModelUtils.logInfo(AppLibMessages.APP_GENERATING_MAKEFILE);

		createAppMakefile(settingsMap);

		LoggingModelUtils.logInfo(AppLibMessages.APP_GENERATED_MAKEFILE);
		return true;
	}

	public void execute() throws Exception {
		processArgs();
	}

	private void createAppMakefile(SortedMap<String, String> settingsMap)
			throws FileNotFoundException, IOException {
		LoggingModelUtils.logVerbose(AppLibMessages.WRITE_MAKEFILE_TO_DIR,
				AppLibMessages.APPLICATION, appDir);

		File appPath = new File(appDir);
		// mkdirs also creates any missing parent directories.
		if (!appPath.exists()) {
			appPath.mkdirs();
		}
		MakefileUtils makefileUtils = new MakefileUtils(srcDirSet,
				srcRecursiveDirSet, incDirSet, incRecursiveDirSet,
				srcFilesSet, useLibDirSet, cSourcesSet, cxxSourcesSet,
				asmSourcesSet, sourceDirCSourcesSet, sourceDirCxxSourcesSet,
				sourceDirAsmSourcesSet, sourceDirIncSourcesSet, noSrc);
		// The source and include path variables read further down come from this MakefileUtils
		// instance after this preparation against appDir.
		makefileUtils.prepareForCreatingMakefile(settingsMap, appDir,
				appPath, AppLibMessages.APPLICATION.toString());

		// A missing BSP directory only logs a warning. The path is still converted relative to the
		// app directory and stored back into the inherited bspDir field.
		if (bspDir != null) {
			File bspPath = new File(bspDir);
			if (!bspPath.exists()) {
				LoggingModelUtils.logWarning(
						AppLibMessages.MAKEFILE_BSP_PATH_NOT_FOUND, bspDir);
			}
			bspDir = MakefileUtils.convertPath(appDir, appPath,
					bspDir);
		}

		LoggingModelUtils.logVerbose(AppLibMessages.NAME_SET, "ELF", elfName);

		if (c2h) {
			LoggingModelUtils.logVerbose(AppLibMessages.C2H_ENABLED);
		}

		AppMakefileGenerator app_makefile_generator = new AppMakefileGenerator();
		app_makefile_generator.setSettingsFromCommandLine(bspDir, appDir, elfName,
				makefileUtils.getSrcPathsVars(), makefileUtils.getIncPathsVars(),
				cSourcesSet, cxxSourcesSet, asmSourcesSet, sourceDirCSourcesSet,
				sourceDirCxxSourcesSet, sourceDirAsmSourcesSet,
				sourceDirIncSourcesSet, makefileUtils.getUseLibDirSet(), c2h, settingsMap, noSrc);
		// The generator writes its output into appDir, which the steps above made sure exists.
		app_makefile_generator.exportPhase(appDir);
	}

	@Override
	public void printExamples() {
		super.printExample(AppLibExamples.EXAMPLE_5.toString());
		super.printExample(AppLibExamples.EXAMPLE_6.toString());
	}

	public static void main(String[] args) {
		AppGenerateMakefileCommand cmd = new AppGenerateMakefileCommand(args,
				PathUtils.getNios2AltEnv());
		if (!AbstractBuildCommandLine.executeCommand(cmd)) {
			System.exit(1);
		}
	}

}

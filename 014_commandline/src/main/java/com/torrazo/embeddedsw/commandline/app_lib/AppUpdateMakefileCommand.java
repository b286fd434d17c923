/*
 * Implements nios2-app-update-makefile, which edits an existing application Makefile instead of
 * generating one. getOptionVariable maps option names to Makefile variables. Library directory and
 * name options are handled here, and all other options go to the base class's processOneArgs.
 * processArgs must succeed first: it finds a file named Makefile in --app-dir and checks that
 * MakefileUtils classifies it as an application Makefile. The lazily built
 * MultiBuildConfigMakefileEditor reads that makefile field and serves as both source-list editor
 * and build-configuration manager. Changes to the flag variables from getRebuildVariables are tied
 * to the .force_relink name.
 */
package com.torrazo.embeddedsw.commandline.app_lib;

import com.torrazo.embeddedsw.app_lib.src_editor.IBuildConfigurationManager;
import com.torrazo.embeddedsw.app_lib.src_editor.IMakefileSourceListEditor;
import com.torrazo.embeddedsw.app_lib.src_editor.MultiBuildConfigMakefileEditor;
import com.torrazo.embeddedsw.commandline.app_lib.resources.AppLibMessages;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.text.BadLocationException;

public class AppUpdateMakefileCommand extends AbstractUpdateMakefileCommandLine {
	
	final static String CMD_NAME = "nios2-app-update-makefile";
	/**
	 * Created on first use by getMakefileEditor and reused afterwards. It stays null if
	 * construction throws BadLocationException, so a later call tries again.
	 */
	MultiBuildConfigMakefileEditor singleton;
	/**
	 * Set by processArgs to the Makefile found in the app directory; it is null until then.
	 */
	File makefile = null;
	/**
	 * Option-to-variable table, filled on the first getOptionVariable call.
	 */
	private Map<String,String> argsMap;
	/**
	 * Accepted without effect in processOneArgs; processArgs reads it to locate the Makefile.
	 */
	final static String APP_DIR = "app-dir";

	//Extension to normal commands
	final static String GET_ELF_NAME = "get-elf-name";
	final static String SET_ELF_NAME = "set-elf-name";
	final static String C2H = "c2h";
	final static String NO_C2H = "no-c2h";
	final static String ADD_LIB_DIR = "add-lib-dir";
	final static String REMOVE_LIB_DIR = "remove-lib-dir";
	final static String LIST_LIB_DIR = "list-lib-dir";
	final static String ADD_LIB_NAME = "add-lib-name";
	final static String REMOVE_LIB_NAME = "remove-lib-name";
	final static String LIST_LIB_NAME = "list-lib-name";


	//Makefile variables
	final static String ELF = "ELF";
	final static String APP_CFLAGS_DEFINED_SYMBOLS = "APP_CFLAGS_DEFINED_SYMBOLS";
	final static String APP_CFLAGS_UNDEFINED_SYMBOLS = "APP_CFLAGS_UNDEFINED_SYMBOLS";
	final static String APP_CFLAGS_OPTIMIZATION = "APP_CFLAGS_OPTIMIZATION";
	final static String APP_CFLAGS_DEBUG_LEVEL = "APP_CFLAGS_DEBUG_LEVEL";
	final static String APP_CFLAGS_WARNINGS = "APP_CFLAGS_WARNINGS";
	final static String APP_CFLAGS_USER_FLAGS = "APP_CFLAGS_USER_FLAGS";
	final static String APP_ASFLAGS_USER = "APP_ASFLAGS_USER";
	final static String APP_INCLUDE_DIRS = "APP_INCLUDE_DIRS";
	final static String APP_LIBRARY_DIRS = "APP_LIBRARY_DIRS";
	final static String APP_LIBRARY_NAMES = "APP_LIBRARY_NAMES";
	final static String DOT_FORCE_RELINK = ".force_relink";

	public AppUpdateMakefileCommand(String[] args, AltEnvironment altEnv) {
		super(CMD_NAME, args, altEnv);
	}
	
	@Override
	public String getOptionVariable(String name) {
		// The table is built once. Several options share one variable, e.g. get-elf-name and
		// set-elf-name both map to ELF. Names not in the table return null.
		if(argsMap==null){
			argsMap = new HashMap<String, String>();
			argsMap.put("add-build-config", "BUILD_CONFIGS");
			argsMap.put("remove-build-config", "BUILD_CONFIGS");
			argsMap.put("list-build-config", "BUILD_CONFIGS");
			argsMap.put("get-active-build-config", "ACTIVE_BUILD_CONFIG");
			argsMap.put("set-active-build-config", "ACTIVE_BUILD_CONFIG");
			argsMap.put(GET_ELF_NAME, ELF);
			argsMap.put(SET_ELF_NAME, ELF);
			argsMap.put("get-bsp-dir", "BSP_ROOT_DIR");
			argsMap.put("set-bsp-dir", "BSP_ROOT_DIR");
			argsMap.put("get-defined-symbols", APP_CFLAGS_DEFINED_SYMBOLS);
			argsMap.put("set-defined-symbols", APP_CFLAGS_DEFINED_SYMBOLS);
			argsMap.put("get-undefined-symbols", APP_CFLAGS_UNDEFINED_SYMBOLS);
			argsMap.put("set-undefined-symbols", APP_CFLAGS_UNDEFINED_SYMBOLS);
			argsMap.put("get-optimization", APP_CFLAGS_OPTIMIZATION);
			argsMap.put("set-optimization", APP_CFLAGS_OPTIMIZATION);
			argsMap.put("get-debug-level", APP_CFLAGS_DEBUG_LEVEL);
			argsMap.put("set-debug-level", APP_CFLAGS_DEBUG_LEVEL);
			argsMap.put("get-warnings", APP_CFLAGS_WARNINGS);
			argsMap.put("set-warnings", APP_CFLAGS_WARNINGS);
			argsMap.put("get-user-flags", APP_CFLAGS_USER_FLAGS);
			argsMap.put("set-user-flags", APP_CFLAGS_USER_FLAGS);
			argsMap.put("get-asflags", APP_ASFLAGS_USER);
			argsMap.put("set-asflags", APP_ASFLAGS_USER);
			argsMap.put("add-inc-dir", APP_INCLUDE_DIRS);
			argsMap.put("remove-inc-dir", APP_INCLUDE_DIRS);
			// The recursive include options map to the same APP_INCLUDE_DIRS variable as the plain
			// ones.
			argsMap.put("add-inc-rdir", APP_INCLUDE_DIRS);
			argsMap.put("remove-inc-rdir", APP_INCLUDE_DIRS);
			argsMap.put("list-inc-dir", APP_INCLUDE_DIRS);			
			argsMap.put(ADD_LIB_DIR, APP_LIBRARY_DIRS);
			argsMap.put(REMOVE_LIB_DIR, APP_LIBRARY_DIRS);
			argsMap.put(LIST_LIB_DIR, APP_LIBRARY_DIRS);
			argsMap.put(ADD_LIB_NAME, APP_LIBRARY_NAMES);
			argsMap.put(REMOVE_LIB_NAME, APP_LIBRARY_NAMES);
			argsMap.put(LIST_LIB_NAME, APP_LIBRARY_NAMES);
		}
		return argsMap.get(name);
	}
	
	protected MultiBuildConfigMakefileEditor getMakefileEditor() {
		if(singleton==null)
		{
			try {
				singleton = new MultiBuildConfigMakefileEditor(makefile);
			} catch (BadLocationException e) {
				// The exception is only printed, so in that case callers receive null.
				e.printStackTrace();
			}
		}
		return singleton;
	}

	@Override
	public IMakefileSourceListEditor getUpdater(){
		// Both interfaces are served by the same editor instance.
		return getMakefileEditor();
	}
	
	@Override
	public IBuildConfigurationManager getBuildConfigurationManager(){
		return getMakefileEditor();
	}
	

	@Override
	public void processOneArgs(CommandLineParser.CommandLineArgument arg) {
		String name = arg.getOptionName();
		if(APP_DIR.equals(name))
		{
			//This is a dummy option
		}
		else if(LIST_LIB_DIR.equals(name) || LIST_LIB_NAME.equals(name))
		{
			// Listing queries one variable and prints it at once instead of queuing a change, e.g.
			// list-lib-dir reads APP_LIBRARY_DIRS from the editor.
			List<String> list = Arrays.asList(new String[]{getOptionVariable(name)});
			Map<String,List<String>> map = getUpdater().get(list);
			printVariableListing(map);
		}
		else if(ADD_LIB_DIR.equals(name) || ADD_LIB_NAME.equals(name))
		{
			// The value is handed to addToMap with the inherited addToVariable map, keyed by
			// Makefile variable. For example, add-lib-name with value m goes under
			// APP_LIBRARY_NAMES.
			addToMap(addToVariable, getOptionVariable(name),arg.getValue());
		}
		else if(REMOVE_LIB_DIR.equals(name) || REMOVE_LIB_NAME.equals(name))
		{
			// Removals go the same way into the inherited removeFromVariable map.
			addToMap(removeFromVariable, getOptionVariable(name),arg.getValue());
		}
		else
		{
			// All other options, including the get/set flag options and build-config options in
			// the table above, are handled by the base class.
			super.processOneArgs(arg);
		}
		
	}

	
	public static void main(String[] args) {
		AppUpdateMakefileCommand cmd = new AppUpdateMakefileCommand(args, PathUtils.getNios2AltEnv());
		if (!AbstractBuildCommandLine.executeCommand(cmd)) {
			System.exit(1);
		}
	}
	
	@Override
	public boolean processArgs() throws SecurityException, IOException, Exception {
		if(!super.processArgs())
		{
			return false;
		}
		// A missing --app-dir is reported as a severe status.
		if(!CommandLineParser.containsArgument(APP_DIR))
		{
			LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.MISSING_OPTION, new Object[]{APP_DIR});
		}
		File dir = new File(CommandLineParser.getValue(APP_DIR));
		if(!dir.exists())
		{
			LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.UPDATE_MAKEFILE_NO_APP_DIR,new Object[]{ dir.getAbsolutePath()});
		}
		// Only the directory's direct entries are searched, and the first entry named exactly
		// Makefile is taken.
		for(File f: dir.listFiles())
		{
			if((f!=null) && ("Makefile".equals(f.getName())))
			{
				makefile = f;
				break;
			}
		}
		// Fails if no Makefile was found or if its extracted type is not APP_MAKEFILE;
		// getMakefileDir and the editor depend on this file.
		if((makefile==null) || (!MakefileUtils.MakefileType.APP_MAKEFILE.equals(
				MakefileUtils.extractType(makefile))))
		{
			LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.UPDATE_MAKEFILE_NO_MAKEFILE,new Object[]{ dir.getAbsolutePath()});
			return false;
		}
		return true;
	}

	public void printExamples() {
	}

	public void validateOptions() {
	}

	@Override
	protected File getMakefileDir() {
		// Returns null before processArgs has found a Makefile.
		if(makefile==null)
		{
			return null;
		}
		return makefile.getParentFile();
	}

	@Override
	protected String getRelinkOrRearchiveName() {
		// Name returned for forcing a relink of the application.
		return DOT_FORCE_RELINK;
	}

	@Override
	protected List<String> getRebuildVariables() {
		// Compiler and assembler flag variables whose change is tied to a relink; include and
		// library variables are not listed.
		List<String> list = new ArrayList<String>();
		//For Relinking
		list.add(APP_CFLAGS_DEFINED_SYMBOLS);
		list.add(APP_CFLAGS_UNDEFINED_SYMBOLS);
		list.add(APP_CFLAGS_OPTIMIZATION);
		list.add(APP_CFLAGS_DEBUG_LEVEL);
		list.add(APP_CFLAGS_WARNINGS);
		list.add(APP_CFLAGS_USER_FLAGS);
		list.add(APP_ASFLAGS_USER);
		return list;
	}
}

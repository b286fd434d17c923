/*
 * Implements a command-line tool that edits a library project's Makefile and public.mk.
 * processArgs runs the superclass checks first and then requires the lib-dir option. It finds both
 * files in that directory and accepts each one only if MakefileUtils reports the expected library
 * makefile type. Only after that can getMakefileEditor build the one editor from them, which
 * serves as both the source-list updater and the build-configuration manager. processOneArgs
 * handles the public include-directory options itself, routing them to ALT_INCLUDE_DIRS, and hands
 * every other option to the superclass.
 */
package com.torrazo.embeddedsw.commandline.app_lib;

import com.torrazo.embeddedsw.app_lib.lib.src_editor.LibMultiBuildConfigMakefileEditor;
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

/**
 * Command line tool that updates a library's Makefile and public.mk.
 */
public class LibUpdateMakefileCommand extends AbstractUpdateMakefileCommandLine {
  
  protected static final String  CMD_NAME = "nios2-lib-update-makefile";
  protected static final String MAKEFILE = "Makefile";
  protected static final String PUBLIC_MAKEFILE = "public.mk";
  /**
   * Created on the first call to getMakefileEditor and reused afterwards; it stays null if
   * construction throws BadLocationException.
   */
  LibMultiBuildConfigMakefileEditor singleton; 
  /**
   * Both files are set by processArgs from the lib-dir listing and stay null until then.
   */
  File makefile = null;
  File publicMakefile = null;
  static final String LIB_DIR = "lib-dir";
  static final String GET_LIB_NAME = "get-lib-name";
  static final String SET_LIB_NAME = "set-lib-name";
  static final String ADD_PUBLIC_INC_DIR = "add-public-inc-dir";
  static final String REMOVE_PUBLIC_INC_DIR = "remove-public-inc-dir";
  static final String LIST_PUBLIC_INC_DIR = "list-public-inc-dir";
  
  private static final String LIB_NAME = "LIB_NAME";
  private static final String LIB_CFLAGS_DEFINED_SYMBOLS = "LIB_CFLAGS_DEFINED_SYMBOLS";
  private static final String LIB_CFLAGS_UNDEFINED_SYMBOLS = "LIB_CFLAGS_UNDEFINED_SYMBOLS";
  private static final String LIB_CFLAGS_OPTIMIZATION = "LIB_CFLAGS_OPTIMIZATION";
  private static final String LIB_CFLAGS_DEBUG_LEVEL = "LIB_CFLAGS_DEBUG_LEVEL";
  private static final String LIB_CFLAGS_WARNINGS = "LIB_CFLAGS_WARNINGS";
  private static final String LIB_CFLAGS_USER_FLAGS = "LIB_CFLAGS_USER_FLAGS";
  private static final String ALT_INCLUDE_DIRS = "ALT_INCLUDE_DIRS";  
  static final String LIB_ASFLAGS_USER = "LIB_ASFLAGS_USER";
  static final String LIB_INCLUDE_DIRS = "LIB_INCLUDE_DIRS";
  static final String DOT_FORCE_REARCHIVE = ".force_rearchive";
  
  public LibUpdateMakefileCommand(String[] args, AltEnvironment altEnv) {
    super(CMD_NAME, args, altEnv);
  }
  
  public void printExamples() {
  }
  
  /**
   * Filled on the first call to getOptionVariable and kept for later calls.
   */
  private Map<String,String> argsMap = null;
  
  @Override
  public String getOptionVariable(String name) {
    // Each get/set or add/remove/list group maps to one Makefile variable, e.g. "set-optimization"
    // and "get-optimization" both give LIB_CFLAGS_OPTIMIZATION; a name not in the map yields null.
    if (argsMap == null) {
      argsMap = new HashMap<String,String>();
    
      argsMap.put("add-build-config","BUILD_CONFIGS");
      argsMap.put("remove-build-config","BUILD_CONFIGS");
      argsMap.put("list-build-config","BUILD_CONFIGS");
        argsMap.put("get-active-build-config","ACTIVE_BUILD_CONFIG");
        argsMap.put("set-active-build-config","ACTIVE_BUILD_CONFIG");
        argsMap.put(GET_LIB_NAME,LIB_NAME);
        argsMap.put(SET_LIB_NAME,LIB_NAME);
        argsMap.put("get-bsp-dir","BSP_ROOT_DIR");
        argsMap.put("set-bsp-dir","BSP_ROOT_DIR");
        argsMap.put("get-defined-symbols",LIB_CFLAGS_DEFINED_SYMBOLS);
        argsMap.put("set-defined-symbols",LIB_CFLAGS_DEFINED_SYMBOLS);
        argsMap.put("get-undefined-symbols",LIB_CFLAGS_UNDEFINED_SYMBOLS);
        argsMap.put("set-undefined-symbols",LIB_CFLAGS_UNDEFINED_SYMBOLS);
        argsMap.put("get-optimization",LIB_CFLAGS_OPTIMIZATION);
        argsMap.put("set-optimization",LIB_CFLAGS_OPTIMIZATION);
        argsMap.put("get-debug-level",LIB_CFLAGS_DEBUG_LEVEL);
        argsMap.put("set-debug-level",LIB_CFLAGS_DEBUG_LEVEL);
        argsMap.put("get-warnings",LIB_CFLAGS_WARNINGS);
        argsMap.put("set-warnings",LIB_CFLAGS_WARNINGS);
        argsMap.put("get-user-flags",LIB_CFLAGS_USER_FLAGS);
        argsMap.put("set-user-flags",LIB_CFLAGS_USER_FLAGS);
        argsMap.put("get-asflags",LIB_ASFLAGS_USER);
        argsMap.put("set-asflags",LIB_ASFLAGS_USER);
        argsMap.put("add-inc-dir",LIB_INCLUDE_DIRS);
        argsMap.put("remove-inc-dir",LIB_INCLUDE_DIRS);
        argsMap.put("add-inc-rdir",LIB_INCLUDE_DIRS);
        argsMap.put("remove-inc-rdir",LIB_INCLUDE_DIRS);
        argsMap.put("list-inc-dir",LIB_INCLUDE_DIRS);
    }
    return argsMap.get(name);
  }
  
  public static void main(String[] args) {
    LibUpdateMakefileCommand cmd = new LibUpdateMakefileCommand(args, PathUtils.getNios2AltEnv());
    // Exits with status 1 when executeCommand reports failure; on success main just returns.
    if (!AbstractBuildCommandLine.executeCommand(cmd)) {
      System.exit(1);
    }
  } 
  
  
  
  // lazily created editor for the library's Makefile and public.mk
  protected MultiBuildConfigMakefileEditor getMakefileEditor() {
    // The editor is built from makefile and publicMakefile as they are at this first call, so
    // processArgs must have located them beforehand; later changes to those fields are not seen by
    // an editor already built.
    if (singleton == null) {
      try {
        singleton = new LibMultiBuildConfigMakefileEditor(makefile, publicMakefile);
      } catch (BadLocationException e) {
        // Only the stack trace is printed and null is returned; because singleton stays null, the
        // next call tries construction again.
        e.printStackTrace();
      }
    }
     return singleton;
  }
  
  @Override
  public IMakefileSourceListEditor getUpdater() {
    // getUpdater and getBuildConfigurationManager return the same instance, so edits through
    // either view go to one editor.
    return getMakefileEditor();
  }
  
  @Override
  public IBuildConfigurationManager getBuildConfigurationManager() {
    return getMakefileEditor();
  }
  
  @Override
  public void processOneArgs(CommandLineParser.CommandLineArgument arg) {
  
    String name = arg.getOptionName();
      // lib-dir is read directly from CommandLineParser in processArgs, so it needs no
      // per-argument handling here.
      if (LIB_DIR.equals(name)) {
        return;
      } else if (LIST_PUBLIC_INC_DIR.equals(name)) {
        // Listing reads the current ALT_INCLUDE_DIRS value through the updater and prints it at
        // once.
        List<String> list = Arrays.asList(new String[] { "ALT_INCLUDE_DIRS" });
        Map<String,List<String>> map =  getUpdater().get(list);
        printVariableListing(map);
        return;
      } else if (ADD_PUBLIC_INC_DIR.equals(name)) {
        // Add and remove only record the value in the inherited addToVariable or
        // removeFromVariable map under ALT_INCLUDE_DIRS.
        addToMap(addToVariable, "ALT_INCLUDE_DIRS", arg.getValue());
        return;
      } else if (REMOVE_PUBLIC_INC_DIR.equals(name)) {
        addToMap(removeFromVariable, "ALT_INCLUDE_DIRS", arg.getValue());
        return;
      } 
      super.processOneArgs(arg);
      
  }
  
  @Override
  public boolean processArgs() throws SecurityException, IOException, Exception {
    // Superclass processing runs first; if it fails, the library directory is never examined.
    if (! super.processArgs()) {
      return false;  
    }
    
    // make sure the makefile(s) are there
    if(! CommandLineParser.containsArgument(LIB_DIR)) {
      // Without lib-dir there is no way to find the makefiles, so the command stops.
      LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.MISSING_OPTION, new Object[] { LIB_DIR });
      return false;
    }
    File dir = new File(CommandLineParser.getValue(LIB_DIR));
    if (! dir.exists()) {
      LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.UPDATE_MAKEFILE_NO_LIB_DIR, new Object[] { dir.getAbsolutePath() });  
      return false;
    } 
    File[] files = dir.listFiles();
    // File names are compared exactly, so only entries named "Makefile" and "public.mk" are picked
    // up.
    for (File f : files) {
      if (f != null) {
        if (MAKEFILE.equals(f.getName())) {
          makefile = f;
        }
        if (PUBLIC_MAKEFILE.equals(f.getName())) {
          publicMakefile = f;  
        }
      }
    }
    // A Makefile that is missing, or whose extracted type is not LIB_MAKEFILE, is rejected before
    // public.mk is checked.
    if ( (makefile == null)  ||  (! MakefileUtils.MakefileType.LIB_MAKEFILE.equals(MakefileUtils.extractType(makefile)))) {
      LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.UPDATE_MAKEFILE_NO_LIB_MAKEFILE, new Object[] { dir.getAbsolutePath() });
      return false;  
    }
    // public.mk must likewise exist and have type LIB_PUBLIC_MAKEFILE; both checks must pass for
    // true to be returned.
    if ((publicMakefile == null)  ||   (! MakefileUtils.MakefileType.LIB_PUBLIC_MAKEFILE.equals(MakefileUtils.extractType(publicMakefile)))) {
      LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.UPDATE_MAKEFILE_NO_LIB_PUBLIC_MAKEFILE, new Object[] { dir.getAbsolutePath() });  
      return false;
    }
    return true;
  }

  @Override
  public void validateOptions() {
  }

  @Override
  protected File getMakefileDir() {
    // Returns null until processArgs has found a Makefile.
    if (makefile == null) { 
      return null; 
    }
    return makefile.getParentFile();  
  }

  @Override
  protected String getRelinkOrRearchiveName() {
    // Library projects use the rearchive marker name rather than a relink name.
    return DOT_FORCE_REARCHIVE;
  }

  @Override
  protected List<String> getRebuildVariables() {
    // Only the six LIB_CFLAGS variables are listed; LIB_ASFLAGS_USER and LIB_INCLUDE_DIRS are not
    // part of this list.
    List<String> list = new ArrayList<String>();
    list.add(LIB_CFLAGS_DEFINED_SYMBOLS);
    list.add(LIB_CFLAGS_UNDEFINED_SYMBOLS);
    list.add(LIB_CFLAGS_DEBUG_LEVEL);
    list.add(LIB_CFLAGS_OPTIMIZATION);
    list.add(LIB_CFLAGS_WARNINGS);
    list.add(LIB_CFLAGS_USER_FLAGS);
    return list;
  }
  
}

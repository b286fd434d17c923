/*
 * Applies the options of an update-makefile style command to a makefile through an editor and a
 * build-configuration manager that subclasses supply. execute first runs processArgs, then makes
 * two passes over the parsed arguments: build-configuration options are applied at once, and the
 * rest are queued into the instance lists and maps. The queued edits are then applied in a fixed
 * order (get, remove, add, set), and the makefile is written. If it changed, marker files are
 * touched to force a rebuild or relink. Listing options are printed last. The helper methods
 * resolve paths, walk directories, compare variable snapshots and print values.
 */
package com.torrazo.embeddedsw.commandline.app_lib;

import com.torrazo.embeddedsw.app_lib.src_editor.IBuildConfigurationManager;
import com.torrazo.embeddedsw.app_lib.src_editor.IMakefileSourceListEditor;
import com.torrazo.embeddedsw.commandline.app_lib.resources.AppLibMessages;
import com.torrazo.embeddedsw.commandline.app_lib.tcl.CommandLineHelpTclInterpreter;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.AbstractCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser.CommandLineArgument;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import org.apache.xmlbeans.XmlException;

/**
 * @brief Base class for classes that wrap a command named "update-makefile".
 *
 */
public abstract class AbstractUpdateMakefileCommandLine extends AbstractBuildCommandLine {

    /**
     * Option names as CommandLineParser reports them, without the leading dashes; log messages add
     * "--" back when they quote an option.
     */
    static final String GET_BSP_DIR = "get-bsp-dir";
    static final String SET_BSP_DIR = "set-bsp-dir";
    static final String ADD_LIB = "add-lib";
    static final String REMOVE_LIB = "remove-lib";
    static final String LIST_LIB = "list-lib";
    static final String ADD_SRC_FILES = "add-src-files";
    static final String ADD_SRC_DIR = "add-src-dir";
    static final String ADD_SRC_RDIR = "add-src-rdir";
    static final String REMOVE_SRC_FILES = "remove-src-files";
    static final String REMOVE_SRC_DIR = "remove-src-dir";
    static final String REMOVE_SRC_RDIR = "remove-src-rdir";
    static final String LIST_SRC_FILES = "list-src-files";
    static final String NO_SRC = "no-src";
    static final String SET_DEFINED_SYMBOLS = "set-defined-symbols";
    static final String SET_UNDEFINED_SYMBOLS = "set-undefined-symbols";
    static final String SET_OPTIMIZATION = "set-optimization";
    static final String SET_DEBUG_LEVEL = "set-debug-level";
    static final String SET_WARNINGS = "set-warnings";
    static final String SET_USER_FLAGS = "set-user-flags";
    static final String GET_DEFINED_SYMBOLS = "get-defined-symbols";
    static final String GET_UNDEFINED_SYMBOLS = "get-undefined-symbols";
    static final String GET_OPTIMIZATION = "get-optimization";
    static final String GET_DEBUG_LEVEL = "get-debug-level";
    static final String GET_WARNINGS = "get-warnings";
    static final String GET_USER_FLAGS = "get-user-flags";
    static final String ADD_BUILD_CONFIG = "add-build-config";
    static final String REMOVE_BUILD_CONFIG = "remove-build-config";
    static final String LIST_BUILD_CONFIG = "list-build-config";
    static final String GET_ACTIVE_BUILD_CONFIG = "get-active-build-config";
    static final String SET_ACTIVE_BUILD_CONFIG = "set-active-build-config";
    static final String BUILD_CONFIG = "build-config";
    static final String GET_ASFLAGS = "get-asflags";
    static final String SET_ASFLAGS = "set-asflags";
    static final String ADD_INC_DIR = "add-inc-dir";
    static final String REMOVE_INC_DIR = "remove-inc-dir";
    static final String LIST_INC_DIR = "list-inc-dir";
    static final String ADD_INC_RDIR = "add-inc-rdir";
    static final String REMOVE_INC_RDIR = "remove-inc-rdir";
    static final String SET = "set";
    static final String GET = "get";
    static final String GET_ALL = "get-all";
    static final String SHOW_NAMES = "show-names";
    static final String SHOW_MANAGED_SECTION = "show-managed-section";

    /**
     * Makefile variable names passed to the editor's get, add and remove calls as map keys.
     */
    static final String BSP_ROOT_DIR = "BSP_ROOT_DIR";
    static final String ALT_LIBRARY_ROOT_DIR = "ALT_LIBRARY_ROOT_DIR";
    static final String BUILD_CONFIGS = "BUILD_CONFIGS";
    static final String ACTIVE_BUILD_CONFIG = "ACTIVE_BUILD_CONFIG";
    static final String OBJ_ROOT_DIR = "OBJ_ROOT_DIR";

    /**
     * Handled in processArgs, which stops execute before any edit when either is present.
     */
    static final String HELP = "help";
    static final String VERSION = "version";


    /**
     * Work queues filled by the second pass of execute and drained after it. Nothing in this class
     * clears them, so they collect every matching option of one call.
     */
    List<String> addSrcFiles = new ArrayList<>();
    List<String> addSrcDir = new ArrayList<>();
    List<String> addSrcRDir = new ArrayList<>();
    List<String> removeSrcFiles = new ArrayList<>();
    List<String> removeSrcDir = new ArrayList<>();
    List<String> removeSrcRDir = new ArrayList<>();
    List<String> getVariable = new ArrayList<>();
    /**
     * Keyed by makefile variable name; each list holds the values queued for that variable, in
     * command-line order.
     */
    Map<String, List<String>> setVariable = new HashMap<>();
    Map<String, List<String>> addToVariable = new HashMap<>();
    Map<String, List<String>> removeFromVariable = new HashMap<>();

    /**
     * Name of the marker file touched when a rebuild variable changes.
     */
    static final String DOT_FORCE_REBUILD = ".force_rebuild";


    public AbstractUpdateMakefileCommandLine(String commandName,
            String[] args, AltEnvironment altEnv) {
        super(commandName, args, altEnv);
    }


    /**
     * Execute the changes in the command line options on the makefile.
     * @throws Exception
     * @throws TransformerException
     * @throws XmlException
     */
    public void execute() throws SecurityException, Exception,
            TransformerException, XmlException {
        // A false result means help or version was printed, so nothing is edited.
        if (!processArgs()) {
            return;
        }
        if (getUpdater() == null) {
            LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.UPDATE_MAKEFILE_COULD_NOT_INSTANTIATE);
        }

        // Snapshots taken before any option is applied; they are compared with the post-edit state
        // further down to decide which marker files to touch.
        List<String> sourceFiles = getUpdater().getSourceFileListing();
        Map<String, List<String>> rebuildVariables = getUpdater()
                .get(getRebuildVariables());

        //worry about --build-config first.
        for (CommandLineArgument cmdLineArg : CommandLineParser.getArguments()) {
            String arg = cmdLineArg.getOptionName();
            // The first value is the new configuration name; an optional second value names the
            // configuration to base it on, and null is passed when it is absent.
            if (arg.equals(ADD_BUILD_CONFIG)) {
                String newConfigName = cmdLineArg.getValueList()
                        .get(0);
                String baseConfigName = cmdLineArg.getValueList().size() > 1 ? cmdLineArg
                        .getValueList().get(1) : null;
                getBuildConfigurationManager().addBuildConfiguration(
                        newConfigName, baseConfigName);
            } else if (arg.equals(REMOVE_BUILD_CONFIG)) {
                String configName = cmdLineArg.getValue();
                getBuildConfigurationManager().removeBuildConfiguration(
                        configName);
            } else if (arg.equals(BUILD_CONFIG)) {
                // Sets the working configuration, the one whose object directory is used when
                // marker files are touched below.
                String workingConfigName = cmdLineArg.getValue();
                getBuildConfigurationManager().setWorkingBuildConfiguration(
                        workingConfigName);
            } else if (arg.equals(SET_ACTIVE_BUILD_CONFIG)) {
                String activeConfigName = cmdLineArg.getValue();
                // An unknown name is logged as severe, but setActiveBuildConfiguration is still
                // called with it.
                if (!getBuildConfigurationManager().getBuildConfigurations().contains(activeConfigName)) {
                    LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.UPDATE_MAKEFILE_INVALID_VARIABLE, "--" + arg + " " + activeConfigName);
                }
                getBuildConfigurationManager().setActiveBuildConfiguration(
                        activeConfigName);
            } else if (arg.equals(GET_ACTIVE_BUILD_CONFIG)) {
                // a get of the active build configuration.
            }
        }

        //worry about other options next
        for (CommandLineArgument cmdLineArg : CommandLineParser.getArguments()) {
            String arg = cmdLineArg.getOptionName();

            // Build-configuration options were applied in the first pass, so this second pass only
            // queues edits; nothing is written until both passes finish.
            if (arg.equals(REMOVE_SRC_FILES)) {
                List<String> argsList = cmdLineArg.getValueList();
                for (String val : argsList) {
                    removeSrcFiles.add(val.trim());
                }
            } else if (arg.equals(REMOVE_SRC_DIR)) {
                String argValue = cmdLineArg.getValue();
    
                // A directory option with no value is logged and skipped, so the remaining options
                // are still processed.
                if (argValue == null) {
                    LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.MISSING_ARGUMENT, "--" + arg);
                    continue;
                }
                removeSrcDir.add(argValue.trim());
            } else if (arg.equals(REMOVE_SRC_RDIR)) {
                String argValue = cmdLineArg.getValue();
                if (argValue == null) {
                    LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.MISSING_ARGUMENT, "--" + arg);
                    continue;
                }
                removeSrcRDir.add(argValue.trim());
            } else if (arg.equals(ADD_SRC_FILES)) {
                List<String> argsList = cmdLineArg.getValueList();
                for (String val : argsList) {
                    addSrcFiles.add(val.trim());
                }
            } else if (arg.equals(ADD_SRC_DIR)) {
                String argValue = cmdLineArg.getValue();
                if (argValue == null) {
                    LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.MISSING_ARGUMENT, "--" + arg);
                    continue;
                }
                addSrcDir.add(argValue.trim());
            } else if (arg.equals(ADD_SRC_RDIR)) {
                String argValue = cmdLineArg.getValue();
                if (argValue == null) {
                    LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.MISSING_ARGUMENT, "--" + arg);
                    continue;
                }
                addSrcRDir.add(argValue.trim());
            } else if (arg.equals(NO_SRC)) {
                // Queues every file the editor currently lists for removal. With --no-src
                // --add-src-files a.c, the add is applied after the removal, so only the
                // explicitly added files are meant to remain.
                removeSrcFiles.addAll(getUpdater().getSourceFileListing());
            } else if (arg.equals(GET_ACTIVE_BUILD_CONFIG)
                    || arg.equals(SET_ACTIVE_BUILD_CONFIG) // already processed
                    || arg.equals(BUILD_CONFIG)
                    || arg.equals(ADD_BUILD_CONFIG)
                    || arg.equals(REMOVE_BUILD_CONFIG)
                    || arg.equals(LIST_BUILD_CONFIG)

                    //deferred options (processed later):
                    || arg.equals(GET_ALL)
                    || arg.equals(SHOW_MANAGED_SECTION) || arg.equals(LIST_SRC_FILES)) {
                // nothing for now.
            } else if (arg.equals(ADD_LIB)) {
                // Libraries are managed as values of the ALT_LIBRARY_ROOT_DIR variable, so add-lib
                // and remove-lib become ordinary variable edits.
                addToMap(addToVariable, ALT_LIBRARY_ROOT_DIR,
                        cmdLineArg.getValue());
            } else if (arg.equals(REMOVE_LIB)) {
                addToMap(removeFromVariable, ALT_LIBRARY_ROOT_DIR,
                        cmdLineArg.getValue());
            }
            else if (arg.equals(LIST_INC_DIR)
                    || arg.equals(LIST_LIB)) {
            }
            else if (arg.equals(ADD_INC_DIR)) {
                addToMap(addToVariable, getOptionVariable(ADD_INC_DIR),
                        cmdLineArg.getValue());
            } else if (arg.equals(REMOVE_INC_DIR)) {
                addToMap(removeFromVariable, getOptionVariable(REMOVE_INC_DIR),
                        cmdLineArg.getValue());
            } else if (arg.equals(ADD_INC_RDIR)) {
                // Queues the directory exactly as given, then every subdirectory under it, each
                // found relative to the makefile directory. For "inc" holding a/b, the queued
                // values are inc, inc/a and inc/a/b.
                String varName = getOptionVariable(ADD_INC_RDIR);
                File incRDir = new File(cmdLineArg.getValue());
                addToMap(addToVariable, varName, incRDir.getPath());

                for (File subDir : getSubDirs(incRDir,
                        getMakefileDir())) {
                    addToMap(addToVariable, varName, subDir.getPath());
                }
            } else if (arg.equals(REMOVE_INC_RDIR)) {
                String varName = getOptionVariable(REMOVE_INC_RDIR);
                File incRDir = new File(cmdLineArg.getValue());
                // The directory itself is queued as typed, because isWithinDir tests a path's
                // parent and would not match the directory itself.
                addToMap(removeFromVariable, varName, incRDir.getPath());
                File absIncRDir = ensureAbsolutePath(incRDir,
                        getMakefileDir());
                // Reads the variable's current values so that entries under the directory can be
                // removed even when they were written in another form, for example "inc/a" versus
                // an absolute path.
                Map<String, List<String>> kvp = getUpdater().get(
                        Arrays.asList(varName));
                if (kvp.containsKey(varName)) {
                    for (String dir : kvp.get(varName)) {
                        File absDir = ensureAbsolutePath(new File(dir),
                                getMakefileDir());
                        // With makefile dir /m and argument inc, an entry "inc/a" resolves to
                        // /m/inc/a, whose parent /m/inc matches, so "inc/a" is queued for removal
                        // as written.
                        if (isWithinDir(absDir, absIncRDir, true)) {
                            addToMap(removeFromVariable, varName, dir);
                        }
                    }
                }
            } else if (arg.equals(SET)) {
                // Expects two values: the variable name, then the single value stored for it.
                List<String> args = cmdLineArg.getValueList();
                setVariable
                        .put(args.get(0), Arrays.asList(new String[] { args.get(1) }));
            } else if (arg.equals(GET)) {
                getVariable.addAll(cmdLineArg.getValueList());
            } else if (arg.startsWith(SET)) {
                String variable = getOptionVariable(arg);
                if (variable != null) {
                    setVariable.put(variable, Arrays.asList(new String[] { cmdLineArg.getValue() }));
                } else {
                	LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.INVALID_OPTION, arg);
                }
            } else if (arg.startsWith(GET)) {
                String variable = getOptionVariable(arg);
                if (variable != null) {
                    getVariable.add(variable);
                } else {
                	LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.INVALID_OPTION, arg);
                }
            } else {
                // Any option no branch matched is reported here unless it is one of the deferred
                // options.
                processOneArgs(cmdLineArg);
            }
        }

        // First get, then remove/add, then set.
        if (getVariable.size() > 0 && setVariable.size() > 0) {
        	// Mixing get-style and set-style options is logged as severe, but execution goes on:
        	// values are printed before any set is applied.
        	LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.INVALID_OPTION);
        }

        {
            // Values are printed before any edit, so a get reports the makefile's state as it was
            // on entry.
            Map<String, List<String>> kvp = getUpdater().get(getVariable);
            printVariableListing(kvp);
        }

        getUpdater().removeSources(removeSrcFiles, removeSrcDir,
                removeSrcRDir);
        // addSources receives the process working directory, read from user.dir, as its last
        // argument.
        File pwd = new File(System.getProperty("user.dir"));
        getUpdater().addSources(addSrcFiles, addSrcDir, addSrcRDir, pwd);

        getUpdater().remove(removeFromVariable);
        getUpdater().add(addToVariable);
        getUpdater().set(setVariable);

        // Post-edit snapshots, compared with the ones taken before the options were applied.
        Map<String, List<String>> rebuildVariablesModified = getUpdater()
                .get(getRebuildVariables());
        List<String> sourceFilesModified = getUpdater()
                .getSourceFileListing();

        // Marker files are touched only when the editor reports that it wrote a changed makefile.
        if (getUpdater().writeMakefileIfUpdated()) {

            List<String> values = getUpdater().get(OBJ_ROOT_DIR);
            // The object directory counts as known only if OBJ_ROOT_DIR has at least one value and
            // the first value is non-empty.
            boolean objDirKnown = values != null && values.size() >= 1
                    && values.get(0).length() > 0;
            File absConfigObjDir = null;
            if (objDirKnown) {
                String objDir = values.get(0);
                String config = getBuildConfigurationManager()
                        .getWorkingBuildConfiguration();

                // The marker directory is OBJ_ROOT_DIR/<working config>; for example "obj" and
                // "Debug" give obj/Debug, which becomes <makefile dir>/obj/Debug because it is
                // relative.
                File configObjDir = new File(new File(objDir), config);

                absConfigObjDir = configObjDir.isAbsolute() ? configObjDir
                        : new File(getMakefileDir(),
                                configObjDir.getPath());
            }

            if (shouldRebuild(rebuildVariables, rebuildVariablesModified)) {
                // The rebuild marker is always touched in the makefile directory, and also in the
                // configuration's object directory when that is known.
                File dotForceRebuildPre111 = new File(getMakefileDir(),
                        DOT_FORCE_REBUILD);
                touch(dotForceRebuildPre111);

                if (objDirKnown) {
                    File dotForceRebuild = new File(absConfigObjDir,
                            DOT_FORCE_REBUILD);
                    touch(dotForceRebuild);
                }
            }

            // Leaves only the files that were listed before but not after, so a relink or
            // rearchive is forced when a source is removed; added files alone do not touch this
            // marker.
            sourceFiles.removeAll(sourceFilesModified);
            if (sourceFiles.size() > 0) {
                File dotForceRelinkOrRearchivePre111 = new File(
                        getMakefileDir(), getRelinkOrRearchiveName());
                touch(dotForceRelinkOrRearchivePre111);

                if (objDirKnown) {
                    File dotForceRelinkOrRearchive = new File(absConfigObjDir,
                            getRelinkOrRearchiveName());
                    touch(dotForceRelinkOrRearchive);
                }

            }
        }

        //now worry about options deferred until the end.
        if (CommandLineParser.containsArgument(SHOW_MANAGED_SECTION)) {
            // Returns straight after, so no other deferred listing is printed when
            // show-managed-section is given.
            System.out.println(getUpdater().getManagedSection());
            return;
        }

        if (CommandLineParser.containsArgument(LIST_SRC_FILES)) {
            for (String s : getUpdater().getSourceFileListing()) {
                System.out.println(s);
            }

        }


        if (CommandLineParser.containsArgument(LIST_BUILD_CONFIG)) {
            // The list and get options for build configurations print through the same listing
            // format as variables, under the name the subclass maps them to.
            String variable = getOptionVariable(LIST_BUILD_CONFIG);
            printVariableListing(variable, getBuildConfigurationManager()
                    .getBuildConfigurations());
        }

        if (CommandLineParser.containsArgument(GET_ACTIVE_BUILD_CONFIG)) {
            String variable = getOptionVariable(GET_ACTIVE_BUILD_CONFIG);
            String activeBuildConfigName = getBuildConfigurationManager()
                    .getActiveBuildConfiguration();
            printVariableListing(variable,
                    Arrays.asList(new String[] { activeBuildConfigName }));
        }

        if (CommandLineParser.containsArgument(LIST_LIB)) {
            List<String> list = Arrays.asList(new String[] { ALT_LIBRARY_ROOT_DIR });
            Map<String, List<String>> map = getUpdater().get(list);
            printVariableListing(map);
        }

        if (CommandLineParser.containsArgument(LIST_INC_DIR)) {
            List<String> list = Arrays.asList(new String[] { getOptionVariable(LIST_INC_DIR) });
            Map<String, List<String>> map = getUpdater().get(list);
            printVariableListing(map);
        }

        // Prints every variable the editor knows, one value per line, after all edits have been
        // applied.
        if (CommandLineParser.containsArgument(GET_ALL)) {
            Map<String, List<String>> map = getUpdater().getVariableListing();
            printVariableListing(map);
        }
    }


    /**
     * Returns null and absolute paths unchanged. Otherwise resolves against relativeTo, itself
     * resolved against user.dir when relative or against user.dir alone when null; with cwd
     * /home/x, ("src", "app") gives /home/x/app/src.
     */
    protected File ensureAbsolutePath(File file, File relativeTo) {
        if (file == null || file.isAbsolute()) {
            return file;
        } else {
            File parent = relativeTo;
            File cwd = new File(System.getProperty("user.dir"));

            if (parent == null) {
                parent = cwd;
            } else if (!parent.isAbsolute()) {
                parent = new File(cwd, parent.getPath());
            }
            return new File(parent, file.getPath());
        }
    }


    /**
     * Resolves a relative path against user.dir only.
     */
    protected File ensureAbsolutePath(File file) {
        return ensureAbsolutePath(file, null);
    }


    /*
     * Get all of the sub-directories of absOrRelDir, recursively. If
     * absOrRelDir is a relative path, then the path is relative to parentDir.
     * A relative parentDir is resolved against System.getProperty(
     * "user.dir"). The returned paths are built on absOrRelDir.
     */
    protected List<File> getSubDirs(File absOrRelDir, File parentDir) {
        // The base is made absolute once and passed down, so every recursive call reads the same
        // directory tree.
        File absParentDir = ensureAbsolutePath(parentDir);
        File dir = ensureAbsolutePath(absOrRelDir, absParentDir);

        List<File> subDirs = new ArrayList<File>();

        // listFiles gives null when the path is not a readable directory, so a missing directory
        // yields an empty list instead of an exception.
        File files[] = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Built on absOrRelDir rather than on the resolved path, so a relative input
                    // produces relative results such as inc/a, matching how paths appear in the
                    // makefile.
                    File subDir = new File(absOrRelDir, file.getName());
                    subDirs.add(subDir);
                    subDirs.addAll(getSubDirs(subDir, absParentDir));
                }
            }
        }
        return subDirs;
    }


    /*
     * Return true if file is within or directly in containingDir. If
     * lookDeeper is false, then the function returns true if file is
     * directly within containingDir. Otherwise, it returns true if it's
     * anywhere within containing dir.
     *
     * File file can be an absolute or relative path. If relative, it is
     * resolved against System.getProperty("user.dir").
     */
    protected boolean isWithinDir(File file, File containingDir,
            boolean lookDeeper) throws IOException {

        File absoluteFile = ensureAbsolutePath(file);
        if (absoluteFile == null)
            return false;
        // The test starts from the file's parent, so a file with no parent, or a directory
        // compared with itself, is never counted as within.
        File parentFile = absoluteFile.getParentFile();
        if (parentFile == null)
            return false;

        // Canonical forms remove "." and ".." segments before comparing; this can throw
        // IOException.
        File absDir = parentFile.getCanonicalFile();
        File absContainingDir = ensureAbsolutePath(containingDir)
                .getCanonicalFile();

        if (lookDeeper) {
            // Climbs one ancestor per iteration until the root's null parent; /m/inc/a/b inside
            // /m/inc matches on the second step.
            while (absDir != null) {
                if (absDir.equals(absContainingDir)) {
                    return true;
                }
                absDir = absDir.getParentFile();
            }
            return false;
        } else {
            return absDir.equals(absContainingDir);
        }
    }


    // same as "touch" command on unix systems
    protected void touch(File file) throws IOException {
        // An existing file only gets its modification time set to now. A missing file has its
        // parent directories created first, then is created empty.
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        } else {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        }
    }


    /**
     * Base for relative include and subdirectory paths and for the marker files touched after a
     * write.
     */
    protected abstract File getMakefileDir();

    /**
     * Name of the marker file touched when a source file was removed from the listing.
     */
    protected abstract String getRelinkOrRearchiveName();

    protected boolean shouldRebuild(Map<String, List<String>> before,
            Map<String, List<String>> after) {
        // rebuild if the keys differ.
        if (!before.keySet().equals(after.keySet()))
            return true;

        // rebuild if any key maps to a different value.
        for (String name : before.keySet()) {
            // List equality is order-sensitive: [-O0] to [-O2] forces a rebuild, and so does [a,
            // b] to [b, a].
            if (!before.get(name).equals(after.get(name)))
                return true;
        }

        return false;
    }


    /**
     * Creates the list the first time a name is seen, then appends. Duplicates are kept, so the
     * same directory given twice is queued twice.
     */
    protected void addToMap(Map<String, List<String>> map, String name,
            String values) {
        List<String> list;
        if (map.containsKey(name)) {
            list = map.get(name);
        } else {
            list = new ArrayList<String>();
            map.put(name, list);
        }
        list.add(values);
    }


    protected void printVariableListing(Map<String, List<String>> kvp) {
        for (String name : kvp.keySet()) {
            printVariableListing(name, kvp.get(name));
        }
    }


    /**
     * With --show-names each line is "NAME value"; otherwise just the value. An empty list prints
     * nothing.
     */
    protected void printVariableListing(String name, List<String> values) {
        boolean showNames = false;
        if (CommandLineParser.containsArgument(SHOW_NAMES)) {
            showNames = true;
        }

        for (String value : values) {
            if (showNames) {
                System.out.println(name + " " + value);
            } else {
                System.out.println(value);
            }
        }
    }
    
    /**
     * Returns a new help interpreter on each call.
     */
    public TafTclInterpreter getTafInterpreter() {
        return new CommandLineHelpTclInterpreter();
    }

    /**
     * Maps an option name to the makefile variable it edits or reads; execute treats a null result
     * from set- and get-style options as an invalid option.
     */
    public abstract String getOptionVariable(String optionName);


    /**
     * execute calls this many times and compares snapshots taken through it, so queued edits,
     * snapshots and writeMakefileIfUpdated only line up if each call returns the same editor.
     */
    public abstract IMakefileSourceListEditor getUpdater();


    public abstract IBuildConfigurationManager getBuildConfigurationManager();


    /**
     * Variables whose values are compared before and after the edits; any difference touches the
     * rebuild marker.
     */
    protected abstract List<String> getRebuildVariables();


    /**
     * Reports an invalid option unless it is one handled at the end.
     * @param arg
     */
    public void processOneArgs(CommandLineArgument arg) {
        String name = arg.getOptionName();

        // When called from execute, show-managed-section and get-all are caught before reaching
        // here, so show-names is the deferred option this check lets through.
        List<String> deferredOptions = new ArrayList<>();
        deferredOptions.add(SHOW_NAMES);
        deferredOptions.add(SHOW_MANAGED_SECTION);
        deferredOptions.add(GET_ALL);

        if (deferredOptions.contains(name))
            return;
        LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.INVALID_OPTION, "--" + name );
    }    

    /**
     * Process arguments
     * @throws IOException
     * @throws SecurityException
     * @throws Exception
     */
    @Override
    public boolean processArgs() throws SecurityException, IOException, Exception {
 
        // Validation runs before help and version are checked, so it applies even when usage is
        // only being printed.
        CommandLineParser.validateCommandOptions(this);
        if (CommandLineParser.containsArgument(HELP)) {
            AbstractCommandLine.printUsage(this);
            return false;
        }
        if (CommandLineParser.containsArgument(VERSION)) {
            System.out.println(getName() + " version " + getVersion());
            return false;
        }
        // Listing source files together with any source add or remove option is logged as severe,
        // yet true is still returned and execute goes on.
        if (CommandLineParser.containsArgument(LIST_SRC_FILES)) {
            if (CommandLineParser.getValue(ADD_SRC_FILES) != null
                    || CommandLineParser.getValue(ADD_SRC_RDIR) != null
                    || CommandLineParser.getValue(ADD_SRC_DIR) != null
                    || CommandLineParser.getValue(REMOVE_SRC_FILES) != null
                    || CommandLineParser.getValue(REMOVE_SRC_DIR) != null
                    || CommandLineParser.getValue(REMOVE_SRC_RDIR) != null) {
                LoggingModelUtils.logStatus(Level.SEVERE, AppLibMessages.UPDATE_MAKEFILE_LIST_FILES_OPTION_MUST_BE_UNIQUE);
            }
        }
        
        return true;
    }

    
}

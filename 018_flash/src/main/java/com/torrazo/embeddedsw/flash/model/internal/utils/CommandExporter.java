package com.torrazo.embeddedsw.flash.model.internal.utils;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.IFileModel;
import com.torrazo.embeddedsw.flash.model.IFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel.FileType;
import com.torrazo.embeddedsw.flash.model.IProgrammerModel;
import com.torrazo.embeddedsw.flash.model.internal.ConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.MemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.internal.ProgrammerModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.utils.CommandLineToolsLauncher.CommandLineTool;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.swinfo.utils.Nios2CpuInfo;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.IInfoModel;
import com.torrazo.embeddedsw.utilities.log.model.IStatusModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.internal.InfoModel;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.sopcmodel.embeddedsw.MemoryInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * This class is responsible for generating the commands that are sent to the
 * NIOS2 Command Shell.
 *
 */
public class CommandExporter
{
    private CommandLineToolsLauncher launcher;
    private Set<String> outputFiles;
    final String SCRIPT_NAME = "flash_programmer.sh";
    private boolean debugMode;
    private boolean verboseMode;
    private boolean silentMode;
    private Map<IFileModel, CommandLineTool> generateFileMap;
    private Map<IFileModel, CommandLineTool> programFileMap;

    /**
     * Simple constructor
     */
    public CommandExporter()
    {
        launcher = new CommandLineToolsLauncher();
        outputFiles = new LinkedHashSet<String>();

        // initialize maps
        generateFileMap = new LinkedHashMap<IFileModel, CommandLineTool>();
        programFileMap = new LinkedHashMap<IFileModel, CommandLineTool>();
    }

    /**
     * Get the instance of the CommandLineToolsLauncher that this class
     * populates.
     *
     * @return
     */
    public CommandLineToolsLauncher getLauncher()
    {
        // Returns the same instance the export passes fill, holding the commands of the last pass.
        return launcher;
    }

    /**
     * Export the shell script and execute the commands.
     *
     * @param lookAheadMode
     *            If lookAheadMode is true, this method does not generate
     *            script or execute commands. It is used to retrieve files that
     *            will be generated or copied. If it is false, this method
     *            generates the script and executes the commands
     *
     * @throws IOException
     */
    public void export(boolean lookAheadMode) throws IOException
    {
        IFlashSettingsModel flashSettingsModel = FlashSettingsModel
                .getInstance();
        String generateDir = flashSettingsModel.getFlashFilesDir();
        String scriptDir = flashSettingsModel.getScriptDir();

        // This check comes first, so a missing directory setting aborts look-ahead mode too.
        if (generateDir == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    "Target directory for generated flash files not specified.");
            return;
        }
        File generateDirFile = new File(generateDir);
        // No directory is created in look-ahead mode.
        if (!generateDirFile.exists() && !lookAheadMode)
        {
            // If the directory does not exist, create it
            generateDirFile.mkdirs();
        }
        File scriptFile = null;
        // A null or empty script directory means no script is written. Commands are still
        // executed.
        if (scriptDir != null && !scriptDir.equals(""))
        {
            File scriptDirFile = new File(scriptDir);
            if (!scriptDirFile.exists() && !lookAheadMode)
            {
                // If the directory does not exist, create it
                scriptDirFile.mkdirs();
            }
            scriptFile = new File(scriptDir, SCRIPT_NAME);// Default script file
                                                          // name will
                                                          // be used
        }

        IStatusModel status = StatusModel.getInstance();
        // Validity is checked only when commands would run. Look-ahead mode goes ahead with an
        // invalid model.
        if (!lookAheadMode && !status.isValid())
        {
            LoggingModelUtils
                    .logStatus(
                            Level.SEVERE,
                            "Model state is invalid. Cannot generate or program flash files.");
            return;
        }

        IInfoModel infoModel = InfoModel.getInstance();

        if (launcher == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    "Command launcher instance is null.");
            return;
        }

        // These flags are set here but never reset by this class, so they stay set on the instance
        // across export calls. Precedence differs by tool: nios2-flash-programmer prefers debug,
        // then silent, then verbose. The converters prefer verbose, then debug, then silent.
        if (infoModel.getLevel().equals(Level.FINER))
        {
            debugMode = true;
        } else if (infoModel.getLevel().equals(Level.FINE))
        {
            verboseMode = true;
        } else if (infoModel.getLevel().equals(Level.OFF))
        {
            silentMode = true;
        }

        // Generate the script file if need be.
        if (!lookAheadMode && scriptFile != null)
        {
            LoggingModelUtils.logInfo("Generating shell script of launched commands.");
            
            // Generated files are referenced relative to the script directory.
            File scriptParentFile = scriptFile.getParentFile();
            String relativeToScriptDirGenerateDir = PathUtils.convertToRelativePath(generateDirFile.getPath(), scriptParentFile.getPath(), true);
            // This pass fills the launcher with output paths relative to the script directory, so
            // the script refers to the generated files from its own location. The launcher is
            // cleared and repopulated with the real directory below, before execution. The maps
            // end up holding the commands from that second pass.
            populateLauncher(new File(relativeToScriptDirGenerateDir));
            
            // Generate the script
            launcher.generateScript(scriptFile);
        }

        // Populate the commands to be executed
        populateLauncher(generateDirFile);

        // Execute the commands
        if (!lookAheadMode)
        {
            launcher.executeCommands();
        }
    }

    /**
     * Populate the CommandLineTools and add them to the launcher.
     */
    private void populateLauncher(File parentDir)
    {
        // Clean up old commands, output files and maps.
        launcher.removeAll();
        // Clearing the launcher, outputFiles and the maps makes each pass start from scratch.
        // Without it, the second pass would append duplicate commands and push its names onto _1_
        // suffixes.
        if (outputFiles != null)
        {
            outputFiles.clear();
        }

        generateFileMap.clear();
        programFileMap.clear();

        List<IMemoryFilesModel> memoryFilesModels = MemoryFilesModel
                .getInstances();
        // Work on a copy of the list.
        List<IMemoryFilesModel> memoryFilesModelsCopy = new ArrayList<IMemoryFilesModel>();
        // The copies keep the loops stable if the model lists change while commands are being
        // built.
        memoryFilesModelsCopy.addAll(memoryFilesModels);

        // An empty list is logged but not fatal, and the launcher stays empty.
        if (memoryFilesModelsCopy.size() == 0)
        {
            LoggingModelUtils
                    .logStatus(
                            Level.SEVERE,
                            "No files have been found for command line tools or script generator");
        }

        // Only the SOF pass fills this map, keyed by flash slave description, and the ELF pass
        // reads it. Every SOF must therefore be processed before any ELF. This order also puts
        // every sof2flash ahead of any elf2flash in the launcher, so an EPCS ELF file can be
        // appended after the generated SOF flash file.
        Map<String, String> sofToEpcsFlashMap = new HashMap<String, String>();
        for (IMemoryFilesModel memoryFilesModel : memoryFilesModelsCopy)
        {
            List<IFileModel> fileModels = memoryFilesModel.getFileModels();

            // Work on a copy of the list.
            List<IFileModel> fileModelsCopy = new ArrayList<IFileModel>();
            fileModelsCopy.addAll(fileModels);
            for (IFileModel fileModel : fileModelsCopy)
            {
                if ((fileModel.getFileType() == null))
                {
                    continue;
                }

                if (fileModel.getFileType().equals(FileType.SOF))
                {
                    createSofToFlashCmd(memoryFilesModel, fileModel, parentDir,
                            sofToEpcsFlashMap);
                }
            }
        }

        // The second pass covers ELF and binary files for all memories. Files of any other type,
        // or with no type, get no command.
        for (IMemoryFilesModel memoryFilesModel : memoryFilesModelsCopy)
        {
            List<IFileModel> fileModels = memoryFilesModel.getFileModels();

            // Work on a copy of the list.
            List<IFileModel> fileModelsCopy = new ArrayList<IFileModel>();
            fileModelsCopy.addAll(fileModels);
            for (IFileModel fileModel : fileModelsCopy)
            {
                if ((fileModel.getFileType() == null))
                {
                    continue;
                }

                if (fileModel.getFileType().equals(FileType.ELF))
                {
                    createElfToFlashCmd(memoryFilesModel, fileModel, parentDir,
                            sofToEpcsFlashMap);
                } else if (fileModel.getFileType().equals(FileType.BINARY))
                {
                    createBinToFlashCmd(memoryFilesModel, fileModel, parentDir);
                }
            }
        }

        // get the necessary flags set from the ProgrammerModel and use to
        // manipulate the
        // command commands.
        IProgrammerModel programmerModel = ProgrammerModel.getInstance();
        // This must run after all commands are added, because it picks the first and last
        // programmer per memory from the final launcher order.
        adjustCommandsForEraseAllAndGo(memoryFilesModelsCopy,
                launcher.getCommands(), programmerModel.isEraseAllEnabled(),
                programmerModel.isRunFromResetEnabled());
    }

    /**
     * Adjust the command sequence to include the CLI options for --erase-all
     * and --go based on the settings.
     *
     * @param memoryFilesModels
     * @param commandLineTools
     * @param eraseAllEnabled
     * @param runFromResetEnabled
     */
    private void adjustCommandsForEraseAllAndGo(
            List<IMemoryFilesModel> memoryFilesModels,
            List<CommandLineTool> commandLineTools, boolean eraseAllEnabled,
            boolean runFromResetEnabled)
    {
        // adjust the command list for erase-all behavior.
        for (IMemoryFilesModel memoryFilesModel : memoryFilesModels)
        {
            // Find the nios2-flash-programmer instances for the selected
            // memory. Only the first and the last of them are adjusted; if
            // there are none, nothing is changed.
            SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();

            // A model without flash memory ends the adjustment for all remaining models, not only
            // this one.
            if (memory == null)
            {
                // This is a sanity check. This model should not even be
                // available in the
                // GUI if there is not a valid memory selection.
                LoggingModelUtils.logStatus(Level.SEVERE,
                        "No flash memory located in IMemoryFilesModel instance");

                // Bail
                return;
            }

            // Locate all flash programmers that apply to the selected memory.
            // They can
            // have non-unique parm list. For example, if two flash files are
            // applied to
            // the same flash memory, there will be two instance of
            // nios2-flash-programmer with
            // identical CLI arglist. The only variation is the 'description'.
            List<CommandLineTool> deviceProgrammerCommands = new ArrayList<CommandLineTool>();
            String baseAddress = long2hexstr(memory.getBaseAddress());
            for (CommandLineTool commandLineTool : commandLineTools)
            {
                // A command matches on tool name plus an exact "--base=" argument element. Both
                // sides are built with long2hexstr, so the strings agree.
                if (commandLineTool.getName().equals(PROGRAMMER_TOOL_NAME))
                {
                    // Check to see if the programmer references the specified
                    // memory.
                    if (commandLineTool.getArgs().contains(
                            "--base=" + baseAddress))
                    {
                        // add to lists
                        deviceProgrammerCommands.add(commandLineTool);
                    }
                }
            }// of for cmds

            // first valid flash programmer resource is used to add the
            // --erase-all flag.
            if (eraseAllEnabled && deviceProgrammerCommands.size() > 0)
            {
                CommandLineTool commandLineTool = deviceProgrammerCommands
                        .get(0);
                commandLineTool.addArg("--erase-all");
            }

            // last programmer to use --go
            if (runFromResetEnabled && deviceProgrammerCommands.size() > 0)
            {
                CommandLineTool commandLineTool = deviceProgrammerCommands
                        .get(deviceProgrammerCommands.size() - 1);
                commandLineTool.addArg("--go");
            }
        }
    }

    /**
     * Create the sof2flash command for the file specified.
     *
     * @param memoryFilesModel
     * @param fileModel
     * @param parentDir
     * @param sofToEpcsFlashMap
     */
    private void createSofToFlashCmd(IMemoryFilesModel memoryFilesModel,
            IFileModel fileModel, File parentDir,
            Map<String, String> sofToEpcsFlashMap)
    {
        String outFilename = getOutputFilename(fileModel.getFilename(),
                memoryFilesModel, parentDir, true);
        IFlashSettingsModel flashSettingsModel = FlashSettingsModel
                .getInstance();

        // NOTE: It is important that we add the sof to epcs before we add the
        // nios2-flash-programmer
        // commands, since we must create the flash files before they can be
        // run.
        // Add the sof to epcs flash command
        CommandLineTool sof2FlashTool = getSofToFlashCmd(memoryFilesModel,
                fileModel, sofToEpcsFlashMap, outFilename);
        // Every file gets a map entry, even when the command is null or generation is disabled.
        // The value is null where no flash memory was found.
        generateFileMap.put(fileModel, sof2FlashTool);
        if (sof2FlashTool != null && flashSettingsModel.getGenerateFiles())
        {
            launcher.addCommand(sof2FlashTool);
        } else
        {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Skipped adding sof2flash command");
        }

        // Now add program command
        if (flashSettingsModel.getProgramFlash() == false)
        {
            return;
        }

        // Add the programming command for the specified file
        CommandLineTool nios2FlashProgrammerCmd = getNios2FlashProgrammerCmd(
                memoryFilesModel, outFilename);
        // The programming command reuses outFilename. With generation disabled, it programs a
        // flash file that must already exist at that path.
        programFileMap.put(fileModel, nios2FlashProgrammerCmd);
        if (nios2FlashProgrammerCmd != null)
        {
            launcher.addCommand(nios2FlashProgrammerCmd);
        } else
        {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Skipped adding nios2-flash-programmer command");
        }
    }

    /**
     * Create the elf2flash command for the file specified.
     *
     * @param memoryFilesModel
     * @param fileModel
     * @param parentDir
     * @param sofToEpcsFlashMap
     */
    private void createElfToFlashCmd(IMemoryFilesModel memoryFilesModel,
            IFileModel fileModel, File parentDir,
            Map<String, String> sofToEpcsFlashMap)
    {
        String outFilename = getOutputFilename(fileModel.getFilename(),
                memoryFilesModel, parentDir, true);
        IFlashSettingsModel flashSettingsModel = FlashSettingsModel
                .getInstance();

        // Add the elf2flash command for the specified file
        CommandLineTool elf2FlashTool = getElfToFlashCmd(fileModel,
                memoryFilesModel, sofToEpcsFlashMap, outFilename);
        generateFileMap.put(fileModel, elf2FlashTool);
        if (elf2FlashTool != null && flashSettingsModel.getGenerateFiles())
        {
            launcher.addCommand(elf2FlashTool);
        } else
        {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Skipped adding elf2flash command");
        }

        // Now add program command
        if (flashSettingsModel.getProgramFlash() == false)
        {
            return;
        }

        // Add the programming command for the specified file
        CommandLineTool nios2FlashProgrammerCmd = getNios2FlashProgrammerCmd(
                memoryFilesModel, outFilename);
        programFileMap.put(fileModel, nios2FlashProgrammerCmd);
        if (nios2FlashProgrammerCmd != null)
        {
            launcher.addCommand(nios2FlashProgrammerCmd);
        } else
        {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Skipped adding nios2-flash-programmer command");
        }

    }

    /**
     * Create the bin2flash command for the file specified.
     *
     * @param memoryFilesModel
     * @param fileModel
     * @param parentDir
     */
    private void createBinToFlashCmd(IMemoryFilesModel memoryFilesModel,
            IFileModel fileModel, File parentDir)
    {
        String outFilename = getOutputFilename(fileModel.getFilename(),
                memoryFilesModel, parentDir, true);
        IFlashSettingsModel flashSettingsModel = FlashSettingsModel
                .getInstance();

        // Add the bin2flash command for the specified file
        CommandLineTool bin2FlashTool = getBinToFlashCmd(memoryFilesModel,
                fileModel, outFilename);
        generateFileMap.put(fileModel, bin2FlashTool);
        if (bin2FlashTool != null && flashSettingsModel.getGenerateFiles())
        {
            launcher.addCommand(bin2FlashTool);
        } else
        {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Skipped adding bin2flash command");
        }

        // Now add program command
        if (flashSettingsModel.getProgramFlash() == false)
        {
            return;
        }

        // Add the programming command for the specified file
        CommandLineTool nios2FlashProgrammerCmd = getNios2FlashProgrammerCmd(
                memoryFilesModel, outFilename);
        programFileMap.put(fileModel, nios2FlashProgrammerCmd);
        if (nios2FlashProgrammerCmd != null)
        {
            launcher.addCommand(nios2FlashProgrammerCmd);
        } else
        {
            LoggingModelUtils.logStatus(Level.WARNING,
                    "Skipped adding nios2-flash-programmer command");
        }
    }

    private boolean isMemoryEpcs(SopcConnectedDevice memory)
    {
        // Only this module class name counts as EPCS here. getBootloader decides EPCS from the
        // module's MemoryInfo instead.
        final String ALTERA_AVALON_EPCS_FLASH_CONTROLLER = "altera_avalon_epcs_flash_controller";

        // check to see if parent flash is of type epcs
        return (ALTERA_AVALON_EPCS_FLASH_CONTROLLER
                .equals(memory.module.className));
    }

    /**
     * Return a nios2-flash-programmer command
     *
     * @param memoryFilesModel
     *            The model holding the memory that is being programmed
     * @param outFilename
     *            The filename of the flash file to be programmed
     * @return
     */
    private CommandLineTool getNios2FlashProgrammerCmd(
            IMemoryFilesModel memoryFilesModel, String outFilename)
    {
        SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();
        if ((memory == null))
        {
            // The caller is required to check this, so we
            // log
            // as an error.
            LoggingModelUtils
                    .logStatus(
                            Level.SEVERE,
                            "No flash memory selected to flash to for file: "
                                    + outFilename);
            return null;
        }
        String baseAddress = long2hexstr(memory.getBaseAddress());
        CommandLineTool nios2FlashProgrammerCmd = launcher.new CommandLineTool(
                PROGRAMMER_TOOL_NAME, PathUtils.getNios2AltEnv());

        nios2FlashProgrammerCmd
                .setDescription("Programming File: " + outFilename
                        + " To Device: "
                        + memoryFilesModel.getFlashMemory().getSlaveDesc());

        nios2FlashProgrammerCmd.addArg(outFilename);
        nios2FlashProgrammerCmd.addArg("--base=" + baseAddress);

        // add --epcs if the memory is epcs type.
        if (isMemoryEpcs(memory))
        {
            nios2FlashProgrammerCmd.addArg("--epcs");
        }

        // Check to see if the system uses an MMU. This updates the flash
        // programmer to include --mmu
        // Only checked when there is exactly one cpu.
        ISopcSystemModel sopcSystemModel = SopcSystemModel.getInstance();
        List<SopcModule> cpus = sopcSystemModel.getCpuModules();
        // --mmu is considered only for a single-CPU system. With no CPU or several CPUs it is
        // never added.
        if (cpus != null && cpus.size() == 1)
        {
            Nios2CpuInfo cpuInfo = new Nios2CpuInfo(cpus.iterator().next());
            if (cpuInfo.isMmuPresent())
            {
                nios2FlashProgrammerCmd.addArg("--mmu");
            }
        }

        String value;
        // add processor connection settings from the connection model
        IConnectionModel connectionModel = SystemConsoleConnectionModel
                .getInstance();
        // SystemConsoleConnectionModel is preferred. ConnectionModel is used only when that
        // returns no instance.
        if (connectionModel == null)
        {
            connectionModel = ConnectionModel.getInstance();
        }

        value = connectionModel.getCompareSystemIdBase();
        // "Not Found" is handled like null, and the option is left out. Any other value must be
        // decimal or 0x-prefixed hex, or longstr2hexstr throws NumberFormatException.
        if (value != null && !value.equals("Not Found"))
        {
            nios2FlashProgrammerCmd.addArg("--sidp=" + longstr2hexstr(value));
        }

        value = connectionModel.getCompareSystemIdHash();
        if (value != null && !value.equals("Not Found"))
        {
            nios2FlashProgrammerCmd.addArg("--id=" + longstr2hexstr(value));
        }

        if (connectionModel.getAcceptBadSysId())
        {
            nios2FlashProgrammerCmd.addArg("--accept-bad-sysid");
        }

        value = connectionModel.getCompareTimestamp();
        Boolean acceptBadTimestamp = connectionModel.getAcceptBadTimestamp();
        // The timestamp is passed only when acceptBadTimestamp is explicitly false. A true or null
        // setting leaves it out.
        if (acceptBadTimestamp != null && acceptBadTimestamp == false)
        {// do not include
            // timestamp when
            // accepting bad
            // timestamps.
            if (value != null && !value.equals("Not Found"))
            {// For compare timestamp,
             // do
             // not format.
                nios2FlashProgrammerCmd.addArg("--timestamp=" + value);
            }
        }

        value = connectionModel.getProcessorDeviceIndex();
        if (value != null)
        {
            nios2FlashProgrammerCmd.addArg("--device=" + value);
        }

        value = connectionModel.getProcessorInstanceId();
        if (value != null)
        {
            nios2FlashProgrammerCmd.addArg("--instance=" + value);
        }

        value = connectionModel.getProcessorCableName();
        if (value != null)
        {
            // The single quotes keep a cable name with spaces as one shell word. The quotes become
            // part of the argument string itself.
            nios2FlashProgrammerCmd.addArg(singleQuote("--cable=" + value));
        }

        // Always add --program.
        nios2FlashProgrammerCmd.addArg("--program");

        if (debugMode)
        {
            nios2FlashProgrammerCmd.addArg("--debug");
        } else if (silentMode)
        {
            nios2FlashProgrammerCmd.addArg("--silent");
        } else if (verboseMode)
        {
            nios2FlashProgrammerCmd.addArg("--verbose");
        }

        return nios2FlashProgrammerCmd;
    }

    /**
     * wrap in single quotes.
     *
     * @param path
     * @return
     */
    private String singleQuote(String path)
    {
        path = '\'' + path + '\'';

        return path;
    }

    /**
     * Return a bin2flash command
     *
     * @param memoryFilesModel
     * @param fileModel
     * @param outFilename
     * @return
     */
    private CommandLineTool getBinToFlashCmd(
            IMemoryFilesModel memoryFilesModel, IFileModel fileModel,
            String outFilename)
    {
        CommandLineTool bin2FlashTool = launcher.new CommandLineTool(
                "bin2flash", PathUtils.getNios2AltEnv());

        SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();

        if ((memory == null))
        {
            // The caller is required to check this, so we
            // log
            // as an error.
            LoggingModelUtils.logStatus(Level.SEVERE,
                    "Memory not located in system: " + memory);
            return null;
        }

        bin2FlashTool.addArg("--input=" + quote(fileModel.getFilename()));
        bin2FlashTool.addArg("--output=" + outFilename);
        bin2FlashTool.setDescription("Converting Binary File: "
                + fileModel.getFilename() + " to: " + outFilename);

        // "<no offset>" marks an unset offset, and then --location is left out. Any other value
        // must be decimal or 0x-prefixed hex.
        if (!fileModel.getMemoryOffset().equals("<no offset>"))
        {
            bin2FlashTool.addArg("--location="
                    + longstr2hexstr(fileModel.getMemoryOffset()));
        }

        if (verboseMode)
        {
            bin2FlashTool.addArg("--verbose");
        } else if (debugMode)
        {
            bin2FlashTool.addArg("--debug");
        } else if (silentMode)
        {
            bin2FlashTool.addArg("--silent");
        }

        return bin2FlashTool;
    }

    /**
     * Return a sof2flash command. For EPCS memories the output is generated
     * with --epcs, otherwise at the file's memory offset with --offset.
     *
     * @param memoryFilesModel
     * @param fileModel
     * @param sofToEpcsFlashMap
     * @param outFilename
     * @return
     */
    private CommandLineTool getSofToFlashCmd(
            IMemoryFilesModel memoryFilesModel, IFileModel fileModel,
            Map<String, String> sofToEpcsFlashMap, String outFilename)
    {
        // sof2flash --input=<name of sof to convert>
        // --offset=<offset> --output=<my flash file>
        CommandLineTool sof2FlashTool = launcher.new CommandLineTool(
                "sof2flash", PathUtils.getNios2AltEnv());
        SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();
        if ((memory == null))
        {
            // The caller is required to check this, so we
            // log
            // as an error.
            // This should never happen.
            LoggingModelUtils.logStatus(Level.SEVERE,
                    "Memory not located in system: " + memory);
            return null;
        }

        sof2FlashTool.addArg("--input=" + quote(fileModel.getFilename()));
        sof2FlashTool.addArg("--output=" + outFilename);
        sof2FlashTool.setDescription("Converting SOF File: "
                + fileModel.getFilename() + " to: " + outFilename);

        // --epcs or --offset (Generate for EPCS or Generate at an offset)
        if (isMemoryEpcs(memory))
        {
            sof2FlashTool.addArg("--epcs");

            // build map table for running subsequent elf2flash
            // commands
            // after this in order to concatenate the elf2flash
            // output
            // with the sof.
            sofToEpcsFlashMap.put(memory.getSlaveDesc(), outFilename);
        } else
        {
            // The offset must parse as decimal or 0x-prefixed hex, otherwise longstr2hexstr throws
            // NumberFormatException.
            sof2FlashTool.addArg("--offset="
                    + longstr2hexstr(fileModel.getMemoryOffset()));
        }

        // gen message arguments.
        if (verboseMode)
        {
            sof2FlashTool.addArg("--verbose");
        } else if (debugMode)
        {
            sof2FlashTool.addArg("--debug");
        } else if (silentMode)
        {
            sof2FlashTool.addArg("--silent");
        }

        // tokenize extraArgs and add each item separately.
        List<String> extraArgs = new ArrayList<String>();
        if (fileModel.getExtraArgs() != null)
        {
            StringTokenizer toke = new StringTokenizer(
                    fileModel.getExtraArgs());
            try
            {
                // nextToken never returns null. The loop ends when the call after the last token
                // throws NoSuchElementException, which is caught and ignored. Splitting is on
                // whitespace only, so quotes in extraArgs do not group words. Blank extraArgs add
                // nothing.
                for (String extraArg = toke.nextToken(); extraArg != null; extraArg = toke
                        .nextToken())
                {
                    extraArgs.add(extraArg);
                }
            } catch (NoSuchElementException noMoreTokens)
            {
            }
        }

        for (String extraArg : extraArgs)
        {
            sof2FlashTool.addArg(extraArg);
        }

        return sof2FlashTool;
    }

    /**
     * Return an elf2flash command
     *
     * @param fileModel
     * @param memoryFilesModel
     * @param sofToEpcsFlashMap
     * @param outFilename
     * @return
     */
    private CommandLineTool getElfToFlashCmd(IFileModel fileModel,
            IMemoryFilesModel memoryFilesModel,
            Map<String, String> sofToEpcsFlashMap, String outFilename)
    {
        CommandLineTool elf2FlashTool = launcher.new CommandLineTool(
                "elf2flash", PathUtils.getNios2AltEnv());
        SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();
        if ((memory == null))
        {
            // The caller is required to check this, so we
            // log
            // as an error.
            LoggingModelUtils.logStatus(Level.SEVERE,
                    "Memory not located in system: " + memory);
            return null;
        }

        elf2FlashTool.addArg("--input=" + quote(fileModel.getFilename()));
        elf2FlashTool.addArg("--output=" + outFilename);
        elf2FlashTool.setDescription("Converting ELF File: "
                + fileModel.getFilename() + " to: " + outFilename);

        // If we have no CPU, then these parameters are not needed.
        ISopcSystemModel systemModel = SopcSystemModel.getInstance();
        SopcModule cpuModule = systemModel.getCpuModule();
        // With no CPU module, --epcs, --boot, --base, --end and --reset are all left out.
        if (cpuModule != null)
        {
            // --epcs or --boot or --base or --reset or --end
            if (isMemoryEpcs(memory))
            {
                // Add "--epcs" and "--after (the generated sof flash file for
                // preceding
                // sof2flash command
                // this sof to be concatenated with)
                elf2FlashTool.addArg("--epcs");

                // get the name of a generated flash file that this new elf
                // flash output file will be
                // appended to. The map was generated when the sof2flash
                // commands were
                // generated.
                String sofFlashFile = sofToEpcsFlashMap.get(memoryFilesModel
                        .getFlashMemory().getSlaveDesc());
                // If no SOF preceded this ELF for the same EPCS slave, elf2flash gets --epcs
                // without --after.
                if (sofFlashFile != null)
                {
                    elf2FlashTool.addArg("--after=" + sofFlashFile);
                }
            } else
            {
                // Add default parameters.
                String bootloader = fileModel.getBootloader();

                // A bootloader set on the file takes precedence. Otherwise one is picked from the
                // memory, and for non-flash memory no --boot is passed.
                if (bootloader == null)
                {
                    bootloader = getBootloader(memory);
                }

                if (bootloader != null)
                {
                    elf2FlashTool.addArg("--boot=" + quote(bootloader));
                }

                String baseAddress = fileModel.getBaseAddress();
                if (baseAddress == null)
                {
                    baseAddress = long2hexstr(memory.getBaseAddress());
                }

                if (baseAddress != null)
                {
                    elf2FlashTool.addArg("--base=" + baseAddress);
                }

                String endAddress = fileModel.getEndAddress();
                if (endAddress == null)
                {
                    // The end address is one past the last byte. For example, base 0x1000000 with
                    // span 0x800000 gives 0x1800000.
                    endAddress = long2hexstr(memory.getBaseAddress()
                            + memory.getSpan());
                }

                if (endAddress != null)
                {
                    elf2FlashTool.addArg("--end=" + endAddress);
                }

                String resetAddress = fileModel.getCpuResetAddress();
                if (resetAddress == null)
                {
                    Nios2CpuInfo cpuInfo = new Nios2CpuInfo(cpuModule);
                    resetAddress = long2hexstr(cpuInfo.getResetAddress());
                }

                if (resetAddress != null)
                {
                    elf2FlashTool.addArg("--reset=" + resetAddress);
                }

            }
        }

        // gen message arguments.
        if (verboseMode)
        {
            elf2FlashTool.addArg("--verbose");
        } else if (debugMode)
        {
            elf2FlashTool.addArg("--debug");
        } else if (silentMode)
        {
            elf2FlashTool.addArg("--silent");
        }

        // tokenize extraArgs and add each item separately.
        List<String> extraArgs = new ArrayList<String>();
        if (fileModel.getExtraArgs() != null)
        {
            StringTokenizer toke = new StringTokenizer(
                    fileModel.getExtraArgs());
            try
            {
                // Same tokenizing as for sof2flash. The extra tokens are appended after all the
                // generated arguments.
                for (String extraArg = toke.nextToken(); extraArg != null; extraArg = toke
                        .nextToken())
                {
                    extraArgs.add(extraArg);
                }
            } catch (NoSuchElementException noMoreTokens)
            {
            }
        }

        for (String extraArg : extraArgs)
        {
            elf2FlashTool.addArg(extraArg);
        }

        return elf2FlashTool;
    }

    /**
     * Get the bootloader for the specified memory.
     *
     * @param memory
     * @return
     */
    public static String getBootloader(SopcConnectedDevice memory)
    {
        // The Nios II home path is joined directly to "components/altera_nios2" with no separator
        // added.
        String bootloaderDir = PathUtils.getNios2AltEnv().getNios2Home() + "components/altera_nios2";
        final String BOOT_LOADER_CFI = bootloaderDir + "/boot_loader_cfi.srec";
        final String BOOT_LOADER_CFI_BE = bootloaderDir + "/boot_loader_cfi_be.srec";
        if (memory != null)
        {
            MemoryInfo memInfo = memory.getModule().getMemoryInfo();
            if (memInfo != null && memInfo.getIsFlash())
            {
                // EPCS flash gets no bootloader. Other flash gets the CFI bootloader that matches
                // the memory's endianness. Non-flash memory falls through to null.
                if (memInfo != null && memInfo.getIsEPCS())
                {
                    return null;// no bootloader
                } else if (memory.isBigEndian)
                {
                    return BOOT_LOADER_CFI_BE;
                } else
                {
                    return BOOT_LOADER_CFI;
                }
            }
        }
        return null;// use default bootloader
    }

    /**
     * Return the output flash filename for the specified file
     *
     * @param filename
     * @param parentDir
     * @param forceUnique
     *            If true, makes the filename unique and stores it in the list
     *            of outputFiles. If false, it does not make the filename
     *            unique or store it in the list of outputFiles.
     * @return
     */
    private String getOutputFilename(String filename,
            IMemoryFilesModel memoryFilesModel, File parentDir,
            Boolean forceUnique)
    {
        String flashName;
        String outFilename;
        String ext;
        SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();

        if ((memory == null))
        {
            // The caller is required to check this, so we
            // log
            // as an error.
            LoggingModelUtils.logStatus(Level.SEVERE,
                    "Memory not located in system: " + memory);
            // Returns null when there is no flash memory. The command builders also return null
            // for the same model, so the queued pair is skipped.
            return null;
        }
        flashName = memory.getSlaveDesc();

        // Only the base name of the input is kept. Its directory is replaced by parentDir, joined
        // with a forward slash.
        File outputFile = new File(filename);
        outFilename = outputFile.getName();
        int index = outFilename.lastIndexOf('.');
        ext = "";
        if (index != -1)
        {
            ext = outFilename.substring(index, outFilename.length());// includes
                                                                     // the dot.
            String name = outFilename.substring(0, index);
            // For /proj/app.elf on slave ext_flash with parentDir out, this gives
            // app_ext_flash.elf. That becomes out/app_ext_flash.flash, wrapped in double quotes.
            outFilename = name + "_" + flashName + ext;// Append the flash
                                                       // memory slave name
            // Replace extension to .flash
            outFilename = parentDir.getPath() + "/"
                    + outFilename.replaceAll(ext, ".flash");

            // wrap file name in quotes
            outFilename = quote(outFilename);
        } else
        {
            // Without an extension the suffix is appended as is. For example, /proj/image gives
            // out/image_ext_flash.flash, quoted.
            outFilename = outputFile.getName() + "_" + flashName + ".flash";
            outFilename = parentDir.getPath() + "/" + outFilename;
            // wrap file name in quotes
            outFilename = quote(outFilename);
        }

        if (forceUnique)
        {
            // outputFiles is cleared at the start of every populateLauncher pass. Numbering
            // therefore restarts at _1_ in each pass, so the script pass and the execution pass
            // give the same suffixes to the same files.
            outFilename = createUniqueFilename(outFilename, 1);
        }

        return outFilename;
    }

    /**
     * Make the outFilename unique by adding _1_, _2_, etc. to the filename
     *
     * @param outFilename
     * @param inc
     *            - Indicates the index value that is to be added to the end of
     *            the file. For example, when inc is 1, the value "_1_" will be
     *            appended to the file.
     * @return
     */
    private String createUniqueFilename(String outFilename, int inc)
    {
        if (!this.outputFiles.contains(outFilename))
        {
            // It is unique. Add it to the list and return it.
            outputFiles.add(outFilename);
            return outFilename;
        } else
        {
            String uniqueNameCandidate;
            int index = outFilename.lastIndexOf('.');
            // The name is already wrapped in double quotes, so ext runs from the last dot to the
            // end and includes the closing quote. A first clash on "out/app_mem.flash" gives
            // "out/app_mem_1_.flash". The next gives "out/app_mem_2_.flash".
            String ext = outFilename.substring(index, outFilename.length());// includes
            // the dot
            // Check if the filename already contains _1_, _2_, etc. If so,
            // strip it off and add _(inc)_
            String incrStr = outFilename.substring(index - 3, index);
            uniqueNameCandidate = null;
            String regex = "_\\d+_";
            if (incrStr.matches(regex))
            {// ends with _X_
                uniqueNameCandidate = outFilename.substring(0, index - 2)
                        + Integer.toString(inc) + "_" + ext;
            } else
            {
                uniqueNameCandidate = outFilename.substring(0, index) + "_"
                        + Integer.toString(inc) + "_" + ext;
            }
            inc++;
            // Recursion stops at the first candidate not yet in outputFiles. Each level raises inc
            // by one.
            return createUniqueFilename(uniqueNameCandidate, inc);
        }
    }

    /**
     * Get the map of IFileModel to generate files command.
     *
     * @return
     */
    public Map<IFileModel, CommandLineTool> getGenerateFileMap()
    {
        return generateFileMap;
    }

    /**
     * Get the map of IFileModel to program files command.
     *
     * @return
     */
    public Map<IFileModel, CommandLineTool> getProgramFileMap()
    {
        return programFileMap;
    }

    /**
     * Wrap in double quotes.
     *
     * @param path
     * @return
     */
    private String quote(String path)
    {
        path = '"' + path + '"';

        return path;
    }

    public static final String PROGRAMMER_TOOL_NAME = "nios2-flash-programmer";

    /**
     * Converts a long integer to a base 16 string. This should only be used for
     * addresses.
     *
     * @param address
     */
    public static String long2hexstr(long address)
    {
        // The result is lowercase and unpadded: 4096 gives 0x1000 and -1 gives 0xffffffffffffffff.
        // Strings from this method and from longstr2hexstr differ in case.
        return "0x" + Long.toHexString(address);
    }

    /**
     * Converts the specified decimal or "0x"-prefixed hexadecimal string into
     * an upper-case hexadecimal string with a "0x" prefix.
     *
     * @param addressStr
     * @return
     */
    public static String longstr2hexstr(String addressStr)
    {
        // An empty string returns empty, not "0x". A bare "0x" or non-numeric text throws
        // NumberFormatException. Examples: "4096" gives 0x1000, "0xabc" gives 0xABC, and "-1"
        // gives 0xFFFFFFFFFFFFFFFF.
        if (addressStr.equals(""))
        {
            return "";
        }

        if (addressStr.startsWith("0x") || addressStr.startsWith("0X"))
        {
            return "0x"
                    + Long.toHexString(Long.parseLong(addressStr.substring(2),
                            16)).toUpperCase();
        } else
        {
            return "0x"
                    + Long.toHexString(Long.parseLong(addressStr))
                            .toUpperCase();
        }
    }
}

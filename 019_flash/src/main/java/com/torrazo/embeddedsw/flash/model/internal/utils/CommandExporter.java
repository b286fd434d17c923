/*
 * Turns the flash, memory-file, programmer and connection models into command-line invocations of
 * sof2flash, elf2flash, bin2flash and nios2-flash-programmer, held by a CommandLineToolsLauncher
 * that can write them to a shell script or run them. export checks the settings and status, sets
 * the verbosity flags from the log level, and calls populateLauncher, which rebuilds the whole
 * command list from scratch each time. Within one pass, every SOF conversion is built before any
 * ELF or binary conversion, so EPCS SOF outputs are already recorded when elf2flash needs them for
 * --after. Each conversion is followed by a programmer command for the same output file, and
 * afterwards the first and last programmer commands per memory get --erase-all and --go. Output
 * names and the two file-to-command maps are instance state that is reset at the start of each
 * pass.
 */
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
 * Launches flash programmer commands and/or generates a script containing the commands. Builds a list of commands to
 * launch based on the flash models. Uses the CommandLineToolsLauncher class to
 * store a command and to launch it (via the command line).
 * 
 */
public class CommandExporter
{

	/**
	 * Owned by this exporter; populateLauncher empties it and refills it, so it only ever holds
	 * the commands from the latest pass.
	 */
	private CommandLineToolsLauncher launcher;
	/**
	 * Quoted output paths already handed out in the current pass; createUniqueFilename checks and
	 * extends it. It is cleared per pass, so the script pass and the execution pass give identical
	 * suffixes.
	 */
	private Set<String> outputFiles;

	final String SCRIPT_NAME = "flash_programmer.sh";
	/**
	 * Set in export from the info model's level: FINER sets debugMode, FINE sets verboseMode, OFF
	 * sets silentMode; each command builder turns them into --debug, --verbose or --silent.
	 */
	private boolean debugMode;
	private boolean verboseMode;
	private boolean silentMode;
	// Populated when commands are generated, maps input files to commands.
	private Map<IFileModel, CommandLineTool> generateFileMap;
	/**
	 * Filled only when flash programming is enabled; a value is null when the memory model has no
	 * flash memory.
	 */
	private Map<IFileModel, CommandLineTool> programFileMap;

	/**
	 * Also used to recognise programmer commands by name when adding --erase-all and --go.
	 */
	public static final String PROGRAMMER_TOOL_NAME = "nios2-flash-programmer";

	public CommandExporter()
	{
		// Linked collections keep insertion order, so the maps and the name set iterate in the
		// order the commands were built.
		launcher = new CommandLineToolsLauncher();
		outputFiles = new LinkedHashSet<String>();
		generateFileMap = new LinkedHashMap<IFileModel, CommandLineTool>();
		programFileMap = new LinkedHashMap<IFileModel, CommandLineTool>();
	}

	/**
	 * @return the launcher associated with the CommandExporter
	 */
	public CommandLineToolsLauncher getLauncher()
	{
		return launcher;
	}

	/**
	 * Indicate whether to generate and launch commands. If lookAheadMode is set to false the commands are launched and
	 * a script file is generated. If lookAheadMode is set to true the commands are not launched and no script file is
	 * generated. The commands themselves are still generated (if required) and are available for viewing.
	 * 
	 * @param lookAheadMode
	 *            false to generate and launch commands, true to only populate the commands
	 * @throws IOException
	 */
	public void export(boolean lookAheadMode) throws IOException
	{

		// The steps run in a fixed order: validate the generate directory, create directories
		// unless in look-ahead mode, check model validity, choose the verbosity, build the script
		// pass if needed, rebuild for the real directory, and finally execute.
		IFlashSettingsModel flashSettingsModel = FlashSettingsModel.getInstance();

		String generateDir = flashSettingsModel.getFlashFilesDir();
		String scriptDir = flashSettingsModel.getScriptDir();

		// Check for valid directory
		if (generateDir == null)
		{
			LoggingModelUtils.logStatus(Level.SEVERE, "Target directory for generated flash files not specified.");
			return;
		}

		File generateDirFile = new File(generateDir);
		// In look-ahead mode nothing is written to disk, so missing directories stay missing; the
		// commands still name paths inside them.
		if (!generateDirFile.exists() && !lookAheadMode)
			generateDirFile.mkdirs();

		File scriptFile = null;
		// A null or empty script directory means no script is written, even when commands are
		// launched.
		if (scriptDir != null && !scriptDir.equals(""))
		{
			File scriptDirFile = new File(scriptDir);
			if (!scriptDirFile.exists() && !lookAheadMode)
				scriptDirFile.mkdirs();

			scriptFile = new File(scriptDir, SCRIPT_NAME);
		}

		IStatusModel status = StatusModel.getInstance();

		// Validity is only enforced when launching; look-ahead still builds commands from an
		// invalid model so they can be viewed.
		if (!lookAheadMode && !status.isValid())
		{
			LoggingModelUtils
					.logStatus(Level.SEVERE, "Model state is invalid. Cannot generate or program flash files.");
			return;
		}

		// set the log level
		IInfoModel infoModel = InfoModel.getInstance();
		if (launcher == null)
		{
			LoggingModelUtils.logStatus(Level.SEVERE, "Command launcher instance is null.");
			return;
		}
		
		// The level is compared exactly, so levels such as INFO or FINEST set no flag and no
		// verbosity argument is added.
		if (infoModel.getLevel().equals(Level.FINER))
		{
			debugMode = true;
		}
		else if (infoModel.getLevel().equals(Level.FINE))
		{
			verboseMode = true;
		}
		else if (infoModel.getLevel().equals(Level.OFF))
		{
			silentMode = true;
		}

		/*
		 * If we are not just populating the commands for viewing, create a script file. We do not generate the script
		 * file when merely generating place-holder commands.
		 */
		if (!lookAheadMode && scriptFile != null)
		{
			LoggingModelUtils.logInfo("Generating shell script of launched commands.");

			// The script pass builds its commands with the generate directory expressed relative
			// to the script's directory, so the written script refers to flash files by that
			// relative path.
			File scriptParentFile = scriptFile.getParentFile();

			// generates a path relative to the script directory
			String relativeToScriptDirGenerateDir = PathUtils.convertToRelativePath(generateDirFile.getPath(),
					scriptParentFile.getPath(), true);

			populateLauncher(new File(relativeToScriptDirGenerateDir));
			launcher.generateScript(scriptFile);
		}
		// This second pass discards the script-pass commands and rebuilds them against the actual
		// directory; these are the commands that get executed, and the ones the getters' maps
		// describe afterwards.
		populateLauncher(generateDirFile);
		
		if (!lookAheadMode)
		{
			launcher.executeCommands();
		}
	}

	private void populateLauncher(File parentDir)
	{
		// Every pass starts empty, so calling populateLauncher twice (script then execution) never
		// duplicates commands or output-name suffixes.
		launcher.removeAll();

		if (outputFiles != null)
			outputFiles.clear();

		generateFileMap.clear();
		programFileMap.clear();

		// get all the file lists
		List<IMemoryFilesModel> memoryFilesModels = MemoryFilesModel.getInstances();
		List<IMemoryFilesModel> memoryFilesModels2 = new ArrayList<IMemoryFilesModel>();
		// The models are iterated through a copy of each list, so the live lists are not walked
		// directly while commands are built.
		memoryFilesModels2.addAll(memoryFilesModels);

		// An empty model list is only logged; the pass still finishes with no commands.
		if (memoryFilesModels2.size() == 0)
			LoggingModelUtils.logStatus(Level.SEVERE,
					"No files have been found for command line tools or script generator");

		/*
		 * First create all the sof2flash commands, then add the remaining elf2flash/bin2flash commands
		 */
		Map<String, String> sofToEpcsFlashMap = new HashMap<String, String>();
		// SOF files from every memory go first because createSofToFlashCmd fills
		// sofToEpcsFlashMap, which the ELF pass reads for EPCS memories.
		for (IMemoryFilesModel memoryFilesModel : memoryFilesModels2)
		{
			List<IFileModel> fileModels = memoryFilesModel.getFileModels();
			List<IFileModel> fileModels2 = new ArrayList<IFileModel>();
			fileModels2.addAll(fileModels);

			for (IFileModel fileModel : fileModels2)
			{
				// Files with no type get no command in either loop.
				if (fileModel.getFileType() == null)
					continue;
				if (fileModel.getFileType().equals(FileType.SOF))
					createSofToFlashCmd(memoryFilesModel, fileModel, parentDir, sofToEpcsFlashMap);
			}
		}

		for (IMemoryFilesModel memoryFilesModel : memoryFilesModels2)
		{
			List<IFileModel> fileModels = memoryFilesModel.getFileModels();
			List<IFileModel> fileModels2 = new ArrayList<IFileModel>();
			fileModels2.addAll(fileModels);

			for (IFileModel fileModel : fileModels2)
			{
				if (fileModel.getFileType() == null)
					continue;
				if (fileModel.getFileType().equals(FileType.ELF))
				{
					createElfToFlashCmd(memoryFilesModel, fileModel, parentDir, sofToEpcsFlashMap);
				}
				else if (fileModel.getFileType().equals(FileType.BINARY))
				{
					createBinToFlashCmd(memoryFilesModel, fileModel, parentDir);
				}
			}
		}

		// Erase-all and run-from-reset apply per memory, so they are added after all commands
		// exist and the first and last programmer command for each base address are known.
		IProgrammerModel programmerModel = ProgrammerModel.getInstance();

		// Add --erase-all and --go to the nios2-flash-programmer commands of each flash memory
		adjustCommandsForEraseAllAndGo(memoryFilesModels2, launcher.getCommands(),
				programmerModel.isEraseAllEnabled(), programmerModel.isRunFromResetEnabled());

	}

	/**
	 * For each flash memory, adds --erase-all to its first nios2-flash-programmer command and --go to its last one,
	 * when enabled.
	 */
	private void adjustCommandsForEraseAllAndGo(List<IMemoryFilesModel> memoryFilesModels,
			List<CommandLineTool> commandLineTools, boolean eraseAllEnabled, boolean runFromResetEnabled)
	{
		for (IMemoryFilesModel memoryFilesModel : memoryFilesModels)
		{
			SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();
			// The return ends the whole method, so memory models after one without flash memory
			// get no --erase-all or --go either.
			if (memory == null)
			{
				LoggingModelUtils.logStatus(Level.SEVERE, "No flash memory located in IMemoryFilesModel instance");
				return;
			}

			List<CommandLineTool> deviceProgrammerCommands = new ArrayList<CommandLineTool>();
			// The hex form matches exactly the --base argument written by
			// getNios2FlashProgrammerCmd, e.g. base 16777216 gives "0x1000000" and the search
			// string "--base=0x1000000".
			String baseAddress = long2hexstr(memory.getBaseAddress());
			for (CommandLineTool commandLineTool : commandLineTools)
			{
				if (commandLineTool.getName().equals(PROGRAMMER_TOOL_NAME))
				{
					if (commandLineTool.getArgs().contains("--base=" + baseAddress))
					{
						// Programmer commands are collected in launcher order, which follows the
						// SOF-then-ELF/binary build order of populateLauncher.
						deviceProgrammerCommands.add(commandLineTool);
					}
				}
			}

			if (eraseAllEnabled && deviceProgrammerCommands.size() > 0)
			{
				CommandLineTool commandLineTool = deviceProgrammerCommands.get(0);
				commandLineTool.addArg("--erase-all");
			}
			if (runFromResetEnabled && deviceProgrammerCommands.size() > 0)
			{
				// With only one matching command, that command receives both --erase-all and --go.
				CommandLineTool commandLineTool = deviceProgrammerCommands.get(deviceProgrammerCommands.size() - 1);
				commandLineTool.addArg("--go");
			}
		}

	}

	/**
	 * Builds one SOF conversion plus, when programming is on, a programmer command that writes the
	 * same quoted outFilename to the memory. The generate-map entry is recorded even when the
	 * command is null or generation is disabled.
	 */
	private void createSofToFlashCmd(IMemoryFilesModel memoryFilesModel, IFileModel fileModel, File parentDir,
			Map<String, String> sofToEpcsFlashMap)
	{

		// Output file name is quoted and made unique among the generated files.
		String outFilename = getOutputFilename(fileModel.getFilename(), memoryFilesModel, parentDir, true);

		IFlashSettingsModel flashSettingsModel = FlashSettingsModel.getInstance();

		CommandLineTool sof2FlashTool = getSofToFlashCmd(memoryFilesModel, fileModel, sofToEpcsFlashMap, outFilename);

		generateFileMap.put(fileModel, sof2FlashTool);

		// Generating flash files is optional.
		if (sof2FlashTool != null && flashSettingsModel.getGenerateFiles())
		{
			launcher.addCommand(sof2FlashTool);
		}
		else
		{
			// This warning is also logged when the command exists but file generation is turned
			// off in the settings.
			LoggingModelUtils.logStatus(Level.WARNING, "Skipped adding sof2flash command");
		}

		// Only add a programmer command when flash programming is enabled.
		if (!flashSettingsModel.getProgramFlash())
			return;
		CommandLineTool nios2FlashProgrammerCmd = getNios2FlashProgrammerCmd(memoryFilesModel, outFilename);
		// The programmer command is added even when the conversion was skipped, so it then expects
		// the .flash file to exist already.
		programFileMap.put(fileModel, nios2FlashProgrammerCmd);
		if (nios2FlashProgrammerCmd != null)
		{
			launcher.addCommand(nios2FlashProgrammerCmd);
		}
		else
		{
			LoggingModelUtils.logStatus(Level.WARNING, "Skipped adding nios2-flash-programmer command");
		}
	}

	/**
	 * Same pattern as the SOF case, but reads sofToEpcsFlashMap so an EPCS ELF image can be placed
	 * after the SOF image for the same memory.
	 */
	private void createElfToFlashCmd(IMemoryFilesModel memoryFilesModel, IFileModel fileModel, File parentDir,
			Map<String, String> sofToEpcsFlashMap)
	{
		// Output file name is quoted and made unique among the generated files.
		String outFilename = getOutputFilename(fileModel.getFilename(), memoryFilesModel, parentDir, true);

		IFlashSettingsModel flashSettingsModel = FlashSettingsModel.getInstance();

		CommandLineTool elf2FlashTool = getElfToFlashCmd(fileModel, memoryFilesModel, sofToEpcsFlashMap, outFilename);

		generateFileMap.put(fileModel, elf2FlashTool);

		// Generating flash files is optional.
		if (elf2FlashTool != null && flashSettingsModel.getGenerateFiles())
		{
			launcher.addCommand(elf2FlashTool);
		}
		else
		{
			LoggingModelUtils.logStatus(Level.WARNING, "Skipped adding elf2flash command");
		}

		// Only add a programmer command when flash programming is enabled.
		if (!flashSettingsModel.getProgramFlash())
			return;

		CommandLineTool nios2FlashProgrammerCmd = getNios2FlashProgrammerCmd(memoryFilesModel, outFilename);
		programFileMap.put(fileModel, nios2FlashProgrammerCmd);

		if (nios2FlashProgrammerCmd != null)
		{
			launcher.addCommand(nios2FlashProgrammerCmd);
		}
		else
		{
			LoggingModelUtils.logStatus(Level.WARNING, "Skipped adding nios2-flash-programmer command");
		}
	}

	/**
	 * Same pattern as the SOF case, without EPCS handling; only the optional --location offset is
	 * added.
	 */
	private void createBinToFlashCmd(IMemoryFilesModel memoryFilesModel, IFileModel fileModel, File parentDir)
	{

		// Output file name is quoted and made unique among the generated files.
		String outFilename = getOutputFilename(fileModel.getFilename(), memoryFilesModel, parentDir, true);

		IFlashSettingsModel flashSettingsModel = FlashSettingsModel.getInstance();

		CommandLineTool bin2FlashTool = getBinToFlashCmd(memoryFilesModel, fileModel, outFilename);

		generateFileMap.put(fileModel, bin2FlashTool);

		// Generating flash files is optional.
		if (bin2FlashTool != null && flashSettingsModel.getGenerateFiles())
		{
			launcher.addCommand(bin2FlashTool);
		}
		else
		{
			LoggingModelUtils.logStatus(Level.WARNING, "Skipped adding bin2flash command");
		}

		if (!flashSettingsModel.getProgramFlash())
			return;

		CommandLineTool nios2FlashProgrammerCmd = getNios2FlashProgrammerCmd(memoryFilesModel, outFilename);
		programFileMap.put(fileModel, nios2FlashProgrammerCmd);

		if (nios2FlashProgrammerCmd != null)
		{
			launcher.addCommand(nios2FlashProgrammerCmd);
		}
		else
		{
			LoggingModelUtils.logStatus(Level.WARNING, "Skipped adding nios2-flash-programmer command");
		}
	}

	/**
	 * EPCS memory is detected solely by the controller module's class name.
	 */
	private boolean isMemoryEpcs(SopcConnectedDevice memory)
	{
		final String ALTERA_AVALON_EPCS_FLASH_CONTROLLER = "altera_avalon_epcs_flash_controller";
		return ALTERA_AVALON_EPCS_FLASH_CONTROLLER.equals(memory.module.className);
	}

	/**
	 * Arguments are added in a fixed order: file, --base, optional --epcs and --mmu, system-ID and
	 * timestamp checks, device, instance and cable selection, --program, then one verbosity flag.
	 * A null memory yields null, which the callers log and skip.
	 */
	private CommandLineTool getNios2FlashProgrammerCmd(IMemoryFilesModel memoryFilesModel, String outFilename)
	{
		SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();

		if (memory == null)
		{
			LoggingModelUtils.logStatus(Level.SEVERE, "No flash memory selected to flash to for file: " + outFilename);
			return null;
		}

		String baseAddress = long2hexstr(memory.getBaseAddress());

		/**
		 * The env passed to new CommandLineTool() supplies the nios2 command environment.
		 **/
		CommandLineTool nios2FlashProgrammerCmd = launcher.new CommandLineTool(PROGRAMMER_TOOL_NAME,
				PathUtils.getNios2AltEnv());
		nios2FlashProgrammerCmd.setDescription("Programming File: " + outFilename + " To Device: "
				+ memoryFilesModel.getFlashMemory().getSlaveDesc());

		nios2FlashProgrammerCmd.addArg(outFilename);
		nios2FlashProgrammerCmd.addArg("--base=" + baseAddress);

		if (isMemoryEpcs(memory))
		{
			nios2FlashProgrammerCmd.addArg("--epcs");
		}

		ISopcSystemModel sopcSystemModel = SopcSystemModel.getInstance();
		List<SopcModule> cpus = sopcSystemModel.getCpuModules();
		// --mmu is considered only when the system has exactly one CPU module; with none or
		// several it is omitted.
		if (cpus != null && cpus.size() == 1)
		{
			Nios2CpuInfo cpuInfo = new Nios2CpuInfo(cpus.iterator().next());

			if (cpuInfo.isMmuPresent())
			{
				nios2FlashProgrammerCmd.addArg("--mmu");
			}
		}

		IConnectionModel connectionModel = SystemConsoleConnectionModel.getInstance();
		// Fall back to the default connection model when there is no System Console connection model.
		if (connectionModel == null) {
			connectionModel = ConnectionModel.getInstance();
		}

		String value;
		value = connectionModel.getCompareSystemIdBase();
		// "Not Found" is the connection model's marker for a missing value; such values, like
		// null, add no argument.
		if (value != null && !value.equals("Not Found"))
		{
			// The value may be decimal or 0x-prefixed; e.g. "4096" becomes "--sidp=0x1000".
			nios2FlashProgrammerCmd.addArg("--sidp=" + longstr2hexstr(value));
		}

		value = connectionModel.getCompareSystemIdHash();
		if (value != null && !value.equals("Not Found"))
		{
			nios2FlashProgrammerCmd.addArg("--id=" + longstr2hexstr(value));
		}

		if(connectionModel.getAcceptBadSysId())
		{
			nios2FlashProgrammerCmd.addArg("--accept-bad-sysid");
		}
		
		value = connectionModel.getCompareTimestamp();
		Boolean acceptBadTimestamp = connectionModel.getAcceptBadTimestamp();

		// The timestamp is checked only when acceptBadTimestamp is explicitly false; null or true
		// leaves out --timestamp.
		if (acceptBadTimestamp != null)
		{
			if (!acceptBadTimestamp)
			{
				if (value != null && !value.equals("Not Found"))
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
			// The whole "--cable=..." argument is single-quoted so a cable name with spaces stays
			// one shell word.
			nios2FlashProgrammerCmd.addArg(singleQuote("--cable=" + value));
		}

		nios2FlashProgrammerCmd.addArg("--program");

		// Here debug wins over silent, and silent over verbose; the converter commands check
		// verbose first instead, which only matters if more than one flag is set.
		if (debugMode)
		{
			nios2FlashProgrammerCmd.addArg("--debug");
		}
		else if (silentMode)
		{
			nios2FlashProgrammerCmd.addArg("--silent");
		} else if(verboseMode)
		{
			nios2FlashProgrammerCmd.addArg("--verbose");
		}
		return nios2FlashProgrammerCmd;
	}

	private String singleQuote(String path)
	{
		path = '\'' + path + '\'';
		return path;
	}

	private CommandLineTool getBinToFlashCmd(IMemoryFilesModel memoryFilesModel, IFileModel fileModel,
			String outFilename)
	{
		CommandLineTool bin2FlashTool = launcher.new CommandLineTool("bin2flash", PathUtils.getNios2AltEnv());

		SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();

		if (memory == null)
		{
			LoggingModelUtils.logStatus(Level.SEVERE, "Memory not located in system: " + memory);
			return null;
		}

		bin2FlashTool.addArg("--input=" + quote(fileModel.getFilename()));
		bin2FlashTool.addArg("--output=" + outFilename);
		bin2FlashTool.setDescription("Converting Binary File: " + fileModel.getFilename() + " to: " + outFilename);

		// "<no offset>" is the file model's sentinel for no offset; the offset must be non-null
		// here, since equals is called on it.
		if (!fileModel.getMemoryOffset().equals("<no offset>"))
			bin2FlashTool.addArg("--location=" + longstr2hexstr(fileModel.getMemoryOffset()));

		// Only one verbosity flag is added, with verbose taking priority over debug and debug over
		// silent.
		if(verboseMode)
		{
			bin2FlashTool.addArg("--verbose");
		} else if (debugMode)
		{
			bin2FlashTool.addArg("--debug");
		}
		
		else if (silentMode)
		{
			bin2FlashTool.addArg("--silent");
		}
		
		return bin2FlashTool;
	}

	private CommandLineTool getSofToFlashCmd(IMemoryFilesModel memoryFilesModel, IFileModel fileModel,
			Map<String, String> sofToEpcsFlashMap, String outFilename)
	{

		CommandLineTool sof2FlashTool = launcher.new CommandLineTool("sof2flash", PathUtils.getNios2AltEnv());
		
		SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();

		if (memory == null)
		{
			LoggingModelUtils.logStatus(Level.SEVERE, "Memory not located in system: " + memory);
			return null;
		}

		sof2FlashTool.addArg("--input=" + quote(fileModel.getFilename()));
		sof2FlashTool.addArg("--output=" + outFilename);
		sof2FlashTool.setDescription("Converting SOF File: " + fileModel.getFilename() + " to: " + outFilename);

		// An EPCS memory gets --epcs and no --offset; its output path is stored under the slave
		// description so a later elf2flash for the same memory can pass --after.
		if (isMemoryEpcs(memory))
		{
			// Remember the EPCS flash file so elf2flash can place its output after it.
			sof2FlashTool.addArg("--epcs");
			sofToEpcsFlashMap.put(memory.getSlaveDesc(), outFilename);
		}
		else
		{
			// A decimal or hex offset is normalised, e.g. "0x20000" stays "0x20000" and "131072"
			// becomes "0x20000".
			sof2FlashTool.addArg("--offset=" + longstr2hexstr(fileModel.getMemoryOffset()));
		}

		if(verboseMode)
		{
			sof2FlashTool.addArg("--verbose");
		} else if (debugMode)
		{
			sof2FlashTool.addArg("--debug");
		}
		
		else if (silentMode)
		{
			sof2FlashTool.addArg("--silent");
		}
		
		List<String> extraArgs = new ArrayList<String>();
		if (fileModel.getExtraArgs() != null)
		{
			// Extra arguments are split on whitespace only, so quoted text containing spaces
			// becomes several arguments; e.g. "--a --b" adds two.
			StringTokenizer toke = new StringTokenizer(fileModel.getExtraArgs());

			try
			{ 
				String extraArg = toke.nextToken();
				// nextToken never returns null; the loop ends when it throws
				// NoSuchElementException after the last token, which the catch swallows.
				while (extraArg != null)
				{
					extraArgs.add(extraArg);
					extraArg = toke.nextToken();
				}
			}
			catch (NoSuchElementException e)
			{
				// Ignored.
			}
		}

		for (String extraArg : extraArgs)
		{
			sof2FlashTool.addArg(extraArg);
		}
		
		return sof2FlashTool;
	}

	private CommandLineTool getElfToFlashCmd(IFileModel fileModel,
			IMemoryFilesModel memoryFilesModel, Map<String, String> sofToEpcsFlashMap, String outFilename)
	{

		CommandLineTool elf2FlashTool = launcher.new CommandLineTool("elf2flash", PathUtils.getNios2AltEnv());

		SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();

		if (memory == null)
		{
			LoggingModelUtils.logStatus(Level.SEVERE, "Memory not located in system: " + memory);
			return null;
		}

		elf2FlashTool.addArg("--input=" + quote(fileModel.getFilename()));
		elf2FlashTool.addArg("--output=" + outFilename);
		elf2FlashTool.setDescription("Converting ELF File: " + fileModel.getFilename() + " to: " + outFilename);

		ISopcSystemModel systemModel = SopcSystemModel.getInstance();

		SopcModule cpuModule = systemModel.getCpuModule();
		// With no CPU module, the ELF command gets none of the EPCS, boot, base, end or reset
		// arguments, only input, output, verbosity and extras.
		if (cpuModule != null)
		{
			if (isMemoryEpcs(memory))
			{
				elf2FlashTool.addArg("--epcs");
				// --after is added only if a SOF for the same slave was converted earlier in this
				// pass, which populateLauncher's two-loop order ensures.
				String sofFlashFile = sofToEpcsFlashMap.get(memoryFilesModel.getFlashMemory().getSlaveDesc());
				if (sofFlashFile != null)
				{
					elf2FlashTool.addArg("--after=" + sofFlashFile);
				}
			}
			else
			{
				/**
				 * Optional bootloader; if not explicitly set, default it from the memory type
				 */
				String bootloader = fileModel.getBootloader();
				// A bootloader set on the file model overrides the memory-based default; the
				// default is null for EPCS or non-flash memory, in which case --boot is omitted.
				if (bootloader == null)
				{
					bootloader = getBootloader(memory);
				}

				if (bootloader != null)
				{
					elf2FlashTool.addArg("--boot=" + quote(bootloader));
				}

				String baseAddress = (fileModel.getBaseAddress());
				if (baseAddress == null)
					baseAddress = long2hexstr(memory.getBaseAddress());
				if (baseAddress != null)
					elf2FlashTool.addArg("--base=" + baseAddress);

				// The default end is base plus span; e.g. base 0x0 with span 0x800000 gives
				// --end=0x800000.
				String endAddress = (fileModel.getEndAddress());
				if (endAddress == null)
					endAddress = long2hexstr(memory.getBaseAddress() + memory.getSpan());
				if (endAddress != null)
					elf2FlashTool.addArg("--end=" + endAddress);

				String resetAddress = fileModel.getCpuResetAddress();
				if (resetAddress == null)
				{
					// The reset address defaults to the CPU's configured reset address when the
					// file model does not supply one.
					Nios2CpuInfo cpuInfo = new Nios2CpuInfo(cpuModule);
					resetAddress = long2hexstr(cpuInfo.getResetAddress());
				}
				if (resetAddress != null)
					elf2FlashTool.addArg("--reset=" + resetAddress);
			}
		}

		if (verboseMode)
		{
			elf2FlashTool.addArg("--verbose");
		} else if (debugMode)
		{
			elf2FlashTool.addArg("--debug");
		}
		else if (silentMode)
		{
			elf2FlashTool.addArg("--silent");
		}

		List<String> extraArgs = new ArrayList<String>();
		if (fileModel.getExtraArgs() != null)
		{
			StringTokenizer toke = new StringTokenizer(fileModel.getExtraArgs());
			try
			{
				String extraArg = toke.nextToken();
				while (extraArg != null)
				{
					extraArgs.add(extraArg);
					extraArg  = toke.nextToken();
				}
			} catch (NoSuchElementException e)
			{

			}
		}
		
		for (String extraArg : extraArgs)
		{
			elf2FlashTool.addArg(extraArg);
		}

		return elf2FlashTool;
	}

	/** Gets the bootloader, or null if unknown */
	public static String getBootloader(SopcConnectedDevice memory)
	{
		// The bootloader SREC paths are built by plain string concatenation onto the Nios II home
		// directory reported by the environment.
		String bootloaderDir = PathUtils.getNios2AltEnv().getNios2Home() + "components/altera_nios2";
		final String BOOT_LOADER_CFI = bootloaderDir + "/boot_loader_cfi.srec";
		final String BOOT_LOADER_CFI_BE = bootloaderDir + "/boot_loader_cfi_be.srec";
		if (memory != null)
		{
			MemoryInfo memInfo = memory.getModule().getMemoryInfo();

			if (memInfo != null)
			{
				// Only CFI flash gets a bootloader; EPCS flash, non-flash memory and memory
				// without MemoryInfo all give null.
				if (memInfo.getIsFlash())
				{
					if (memInfo.getIsEPCS())
					{
						return null;
					}

					// The big-endian bootloader image is chosen from the device's isBigEndian
					// flag.
					if (memory.isBigEndian)
					{
						return BOOT_LOADER_CFI_BE;
					}
					else
					{
						return BOOT_LOADER_CFI;
					}
				}
			}
		}

		// Could not identify memory type
		return null;
	}

	private String getOutputFilename(String filename, IMemoryFilesModel memoryFilesModel, File parentDir,
			Boolean forceUnique)
	{
		// The name drops the input's directory, appends the flash slave description, swaps the
		// extension for .flash, prefixes parentDir and wraps the result in double quotes. Returns
		// null when there is no flash memory.
		SopcConnectedDevice memory = memoryFilesModel.getFlashMemory();

		if (memory == null)
		{
			LoggingModelUtils.logStatus(Level.SEVERE, "Memory not located in system: " + memory);
			return null;
		}

		String flashName = memory.getSlaveDesc();

		File outputFile = new File(filename);

		String outFilename = outputFile.getName();

		int index = outFilename.lastIndexOf('.');

		String ext = "";
		if (index != -1)
		{
			ext = outFilename.substring(index, outFilename.length());

			String name = outFilename.substring(0, index);
			// Worked example: "app.elf" on slave "ext_flash" becomes "app_ext_flash.elf" here; the
			// next step removes ".elf" again, giving "out/app_ext_flash.flash" for parentDir
			// "out", and quoting adds double quotes around it.
			outFilename = name + "_" + flashName + ext;
			// replace only the trailing extension
			outFilename = parentDir.getPath() + "/"
					+ outFilename.substring(0, outFilename.length() - ext.length()) + ".flash";

			outFilename = quote(outFilename);
		}
		else
		{
			// no extension
			outFilename = outputFile.getName() + "_" + flashName + ".flash";
			outFilename = parentDir.getPath() + "/" + outFilename;

			outFilename = quote(outFilename);
		}

		if (forceUnique)
			outFilename = createUniqueFilename(outFilename, 1);

		return outFilename;
	}

	/**
	 * Adds an increment to the output file, to create a unique output file
	 * 
	 */
	private String createUniqueFilename(String outFilename, int inc)
	{
		// The first unused name is recorded and returned; otherwise a numbered candidate is built
		// and checked again recursively with the next number.
		if (!outputFiles.contains(outFilename))
		{
			outputFiles.add(outFilename);
			return outFilename;
		}

		// The last dot is the one before "flash", so ext is ".flash" plus the closing quote, and
		// the three characters before it hold any earlier "_N_" suffix.
		int index = outFilename.lastIndexOf('.');
		String ext = outFilename.substring(index, outFilename.length());
		String incrStr = outFilename.substring(index - 3, index);
		String uniqueNameCandidate = null;
		String regex = "_\\d+_";
		if (incrStr.matches(regex))
		{
			// Example: "out/a_f.flash" (quoted) is taken, so the else branch gives
			// "out/a_f_1_.flash"; if that is taken too, "_1_" matches here and is rewritten to
			// "out/a_f_2_.flash".
			uniqueNameCandidate = outFilename.substring(0, index - 2) + Integer.toString(inc) + "_" + ext;
		}
		else
		{
			uniqueNameCandidate = outFilename.substring(0, index) + "_" + Integer.toString(inc) + "_" + ext;
		}
		return createUniqueFilename(uniqueNameCandidate, ++inc);
	}

	/**
	 * Returns the mappings between input files and the file generation commands created for them.
	 * 
	 */
	public Map<IFileModel, CommandLineTool> getGenerateFileMap()
	{
		// Returns the live map, not a copy; it is cleared and refilled on every populateLauncher
		// pass, including the look-ahead pass.
		return generateFileMap;
	}

	/**
	 * Returns the mappings between input files and the programming commands created for them.
	 * 
	 */
	public Map<IFileModel, CommandLineTool> getProgramFileMap()
	{
		// Also the live map; it stays empty when programming is disabled.
		return programFileMap;
	}

	/*
	 * Allows paths to be passed as arguments with embedded spaces.
	 */
	private String quote(String path)
	{
		// Double quotes keep paths with spaces as single arguments in the generated commands and
		// script.
		path = '"' + path + '"';
		return path;
	}

	/**
	 * Converts a long to a hex string (with preceding 0x)
	 */
	public static String long2hexstr(long address)
	{
		// Produces lower-case digits with no padding, e.g. 4096 gives "0x1000" and 26 gives
		// "0x1a".
		return "0x" + Long.toHexString(address);
	}

	/**
	 * Converts a number that can either be a hex string (with preceding 0x) to a hex string (with preceding 0x), or a
	 * decimal string to a hex string (with preceding 0x)
	 */
	public static String longstr2hexstr(String addressStr)
	{
		// An empty string is passed through unchanged instead of being parsed.
		if (addressStr.equals(""))
			return "";

		if (addressStr.startsWith("0x") || addressStr.startsWith("0X"))
			return "0x" + Long.toHexString(Long.parseLong(addressStr.substring(2), 16)).toUpperCase();
		else
			return "0x" + Long.toHexString(Long.parseLong(addressStr)).toUpperCase();
	}
}

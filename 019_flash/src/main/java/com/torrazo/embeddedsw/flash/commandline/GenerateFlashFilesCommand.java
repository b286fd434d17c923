package com.torrazo.embeddedsw.flash.commandline;

import com.torrazo.embeddedsw.flash.commandline.resources.GenerateFlashExamples;
import com.torrazo.embeddedsw.flash.commandline.resources.GenerateFlashFilesMessages;
import com.torrazo.embeddedsw.flash.commandline.tcl.FlashCommandLineHelpTclInterpreter;
import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.IFileModel;
import com.torrazo.embeddedsw.flash.model.IFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.IProgrammerModel;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.ConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.FileModel;
import com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.MemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.internal.ProgrammerModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemUtilities;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.commandline.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import org.apache.xmlbeans.XmlException;

/**
 * This class contains the interface that allows the command line to connect to the flash programmer plugin model.
 */
public class GenerateFlashFilesCommand extends AbstractBuildCommandLine {
	private static final String CommandName = "nios2-flash-programmer-generate";
	private static final String SopcInfoOption = "sopcinfo";

	private static final String FlashDir = "flash-dir";
	private static final String ScriptDir = "script-dir";
	private static final String AddSof = "add-sof";
	private static final String AddElf = "add-elf";
	private static final String AddBin = "add-bin";
	private static final String Mmu = "mmu";
	private static final String EraseAll = "erase-all";
	private static final String ProgramFlash = "program-flash";
	private static final String AcceptBadSysId = "accept-bad-sysid";

	private static final String Timestamp = "timestamp";
	private static final String Go = "go";
	private static final String Id = "id";
	private static final String Sidp = "sidp";
	private static final String Cable = "cable";
	private static final String Instance = "instance";
	private static final String Device = "device";
	private static final String Cpu = "cpu";

	private String sopcinfoFilename;
	private String flashDir;
	private String scriptDir;
	private String cpuName;

	/**
	 * Constructor that just calls the super class constructor with the name of the command.
	 * 
	 * @param args
	 *            the command line args
	 * @param altEnv
	 *            the Nios II environment
	 */
	public GenerateFlashFilesCommand(String[] args, AltEnvironment altEnv) {
		super(CommandName, args, altEnv);
	}

	/**
	 * Abstract method to process arguments. Extend this method to provide your class specific code for processing the
	 * arguments.
	 * 
	 * @return boolean true - success; false - failure
	 */
	@Override
	protected boolean processArgs() throws TransformerException, XmlException, Exception {
		if (!super.processArgs()) {
			return false;
		}

		sopcinfoFilename = CommandLineParser.getValue(SopcInfoOption);
		if (sopcinfoFilename.indexOf(' ') != -1) {
			LoggingModelUtils.logStatus(Level.SEVERE, GenerateFlashFilesMessages.NO_SPACES, new Object[] { "--"
					+ SopcInfoOption + " " + sopcinfoFilename });
		}

		cpuName = CommandLineParser.getValue(Cpu);

		flashDir = CommandLineParser.getValue(FlashDir);
		if (flashDir.indexOf(' ') != -1) {
			LoggingModelUtils.logStatus(Level.SEVERE, GenerateFlashFilesMessages.NO_SPACES, new Object[] { "--"
					+ FlashDir + " " + flashDir });
		}

		scriptDir = CommandLineParser.getValue(ScriptDir);
		if (scriptDir != null && scriptDir.indexOf(' ') != -1) {
			LoggingModelUtils.logStatus(Level.SEVERE, GenerateFlashFilesMessages.NO_SPACES, new Object[] { "--"
					+ ScriptDir + " " + scriptDir });
		}

		LoggingModelUtils.disableStatus();
		SystemConsoleConnectionModel.setModelEnabled(false);
		IFlashSettingsModel flashSettingsModel = FlashSettingsModel.getInstance();
		flashSettingsModel.setFlashFilesDir(flashDir);

		flashSettingsModel.setScriptDir(scriptDir);

		// Set the sopcinfo file
		ISopcSystemModel sopcSystemModel = SopcSystemModel.getInstance();

		sopcSystemModel.setSopcinfoFile(new File(sopcinfoFilename));
		List<SopcModule> cpuModules = SopcSystemUtilities.findCpus(new File(sopcinfoFilename));

		sopcSystemModel.setCpuModules(cpuModules);
		SopcModule cpuModule = null;
		// With exactly one CPU in the design it is chosen by default. A --cpu name that matches
		// one of the listed CPUs replaces it; a name that matches none leaves that default in
		// place.
		if (cpuModules.size() == 1) {
			cpuModule = cpuModules.get(0);
		}
		// if user specified the cpu using the --cpu option, then look for that
		// cpu within the list of considered cpus
		if (cpuName != null && cpuModules.size() > 0) {
			for (SopcModule candidate : cpuModules) {
				if (candidate.getName().equals(cpuName)) {
					cpuModule = candidate;
					break;
				}
			}
		}
		// Reached when the design has no CPU, or has several and --cpu is missing or names none of
		// them.
		if (cpuModule == null) {
			throw new RuntimeException("SEVERE: Nios II CPU not located. "
					+ "Specify --cpu on command line for the specified SOPC Design");
		}
		sopcSystemModel.setCpuModule(cpuModule);

		flashSettingsModel.setProgramFlash(CommandLineParser.containsArgument(ProgramFlash));
		flashSettingsModel.setGenerateFiles(true);

		// Create list of models for each flash memory and add list
		List<IMemoryFilesModel> memoryModels = new ArrayList<IMemoryFilesModel>();
		// Each flash memory in the design gets its own files model. The add-* options below attach
		// files to these models by slave description.
		List<SopcConnectedDevice> memories = sopcSystemModel.getFlashMemories();
		for (SopcConnectedDevice memory : memories) {
			IMemoryFilesModel memModel = MemoryFilesModel.newInstance();
			memModel.setFlashMemory(memory);
			memModel.setCpuModule(cpuModule);
			memoryModels.add(memModel);
		}

		List<CommandLineParser.CommandLineArgument> addElfFlashArgs = CommandLineParser.getCommandLineArgs(AddElf);
		List<CommandLineParser.CommandLineArgument> addBinFlashArgs = CommandLineParser.getCommandLineArgs(AddBin);
		List<CommandLineParser.CommandLineArgument> addSofFlashArgs = CommandLineParser.getCommandLineArgs(AddSof);

		// At least one --add-elf, --add-bin or --add-sof option must be given.
		if ((addElfFlashArgs.size() + addBinFlashArgs.size() + addSofFlashArgs.size()) == 0) {
			throw new RuntimeException("No files added for flash programming");
		}

		// Binaries are added first, then SOF files, then ELF files, so this is the order of files
		// within each memory model, whatever the order on the command line.
		for (CommandLineParser.CommandLineArgument arg : addBinFlashArgs) {
			List<String> values = arg.getValueList();
			// Needs exactly three values: file, memory and offset. Because extra arguments start
			// at index 3, a binary never carries any.
			if (values.size() != 3) {
				throw new RuntimeException("Incorrect number of command line arguments for this option: " + AddBin);
			}
			addFileModel(memoryModels, values, IMemoryFilesModel.FileType.BINARY);
		}

		for (CommandLineParser.CommandLineArgument arg : addSofFlashArgs) {
			List<String> values = arg.getValueList();
			// The first three values are file, memory and offset. Any further values become extra
			// arguments.
			if (values.size() < 3) {
				throw new RuntimeException("Incorrect number of command line arguments for this option: " + AddSof);
			}
			addFileModel(memoryModels, values, IMemoryFilesModel.FileType.SOF);
		}

		for (CommandLineParser.CommandLineArgument arg : addElfFlashArgs) {
			List<String> values = arg.getValueList();
			// The first two values are file and memory. An ELF never takes an offset, so extra
			// arguments start at index 2.
			if (values.size() < 2) {
				throw new RuntimeException("Incorrect number of command line arguments for this option: " + AddElf);
			}
			addFileModel(memoryModels, values, IMemoryFilesModel.FileType.ELF);
		}

		IProgrammerModel programmerModel = ProgrammerModel.getInstance();
		programmerModel.setHasMmu(CommandLineParser.containsArgument(Mmu));
		programmerModel.setEraseAllEnabled(CommandLineParser.containsArgument(EraseAll));
		programmerModel.setRunFromResetEnabled(CommandLineParser.containsArgument(Go));

		IConnectionModel connectionModel = ConnectionModel.getInstance();
		connectionModel.setAcceptBadSysId(CommandLineParser.containsArgument(AcceptBadSysId));

		connectionModel.setCompareSystemIdBase(CommandLineParser.getValue(Sidp));
		connectionModel.setCompareSystemIdHash(CommandLineParser.getValue(Id));

		connectionModel.setProcessorCableName(CommandLineParser.getValue(Cable));
		connectionModel.setProcessorDeviceIndex(CommandLineParser.getValue(Device));
		connectionModel.setProcessorInstanceId(CommandLineParser.getValue(Instance));
		connectionModel.setCompareTimestamp(CommandLineParser.getValue(Timestamp));

		// Validation runs only after every settings, connection and programmer singleton above has
		// been filled in.
		enableValidationVerbosity();

		// Files are converted, and flash is programmed when --program-flash was given, only if
		// every model validates. Otherwise nothing is generated and the run fails with an
		// exception.
		if (ModelUtilities.validateModels()) {
			flashSettingsModel.convertFilesAndProgramFlashTargets();
		} else {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.APP_STATE_INVALID, new Object[0]);
			throw new RuntimeException("Flash settings are not valid; no flash files generated");
		}

		return true;
	}

	/**
	 * Utility method for adding file models from command line options to generate and flash.
	 * 
	 * @param memoryModels
	 *            list of memory file models to which to add new file models
	 * @param args
	 *            list of command line strings for this file
	 * @param fileType
	 *            File type to assign the new file model
	 */
	private void addFileModel(List<IMemoryFilesModel> memoryModels, List<String> args,
			IMemoryFilesModel.FileType fileType) {
		IFileModel model = FileModel.newInstance();
		model.setFilename(args.get(0));
		model.setFileType(fileType);
		// Only a non-ELF file with a third value gets an offset. Every other case gets the
		// placeholder "<no offset>".
		if ((args.size() > 2) && (!fileType.equals(IMemoryFilesModel.FileType.ELF))) {
			model.setMemoryOffset(args.get(2));
		} else {
			model.setMemoryOffset("<no offset>");
		}

		boolean memFound = false;
		for (IMemoryFilesModel memModel : memoryModels) {
			// The memory is matched on its slave description, and the first match wins. A name
			// that matches no flash memory aborts the command.
			if (memModel.getFlashMemory().getSlaveDesc().equals(args.get(1))) {
				model.setParentModel(memModel);
				memModel.addFileModel(model);
				memFound = true;
				break;
			}
		}
		if (!memFound) {
			throw new RuntimeException("'" + args.get(1) + "' memory not located in SOPC Design");
		}

		// Index of the first optional value: 2 for ELF, 3 for binaries and SOF files.
		int starti = 3;
		if (fileType.equals(IMemoryFilesModel.FileType.ELF)) {
			starti = 2;
		}
		String extraArgs = "";
		// Each value not consumed as a special ELF key is forwarded with a leading " --". For
		// example, [a.sof, mem, 0x0, foo=1] gives " --foo=1", and an empty string when there are
		// no extras.
		for (int i = starti; i < args.size(); i++) {
			if (!handleSpecialElfArgs(model, args.get(i))) {
				extraArgs += " ";
				extraArgs += "--" + args.get(i);
			}
		}
		model.setExtraArgs(extraArgs);
	}

	/**
	 * Private method to check for special flags that we handle when added extra arguments for the flash files.
	 * 
	 * @param model
	 *            the file model associated with this argument
	 * @param arg
	 *            the argument as supplied by the user
	 * @return True if this is a special argument that was handled, false otherwise
	 */
	private boolean handleSpecialElfArgs(IFileModel model, String arg) {
		boolean specialElfArg = false;
		if (model.getFileType().equals(IMemoryFilesModel.FileType.ELF)) {
			// For example, "reset=0x100" splits into ["reset", "0x100"], and the address string
			// "0x100" is stored on the model.
			String[] split = arg.split("=");
			// Only ELF files consume the keys boot, reset, end and base. For binaries and SOF
			// files these keys fall through and are forwarded as extra arguments.
			if (split[0].equals("boot")) {
				model.setBootloader(split[1]);
				specialElfArg = true;
			} else if (split[0].equals("reset")) {
				model.setCpuResetAddress(split[1]);
				specialElfArg = true;
			} else if (split[0].equals("end")) {
				model.setEndAddress(split[1]);
				specialElfArg = true;
			} else if (split[0].equals("base")) {
				model.setBaseAddress(split[1]);
				specialElfArg = true;
			}
		}
		return specialElfArg;
	}

	/**
	 * Runs the command class with the supplied arguments.
	 */
	@Override
	public void execute() throws TransformerException, XmlException, Exception {
		// Failures in processArgs surface as the exceptions it throws, which propagate out of
		// execute.
		processArgs();
	}

	/**
	 * Print examples for this application.
	 */
	@Override
	public void printExamples() {

		super.printExample(GenerateFlashExamples.EXAMPLE_1.toString());
	}

	/**
	 * Gets the TCL interpreter to access the help information.
	 */
	@Override
	public TafTclInterpreter getTafInterpreter() {
		return new FlashCommandLineHelpTclInterpreter();
	}

	/**
	 * Validate any other options entered into the command.
	 */
	@Override
	public void validateOptions() throws IOException {
	}

	/**
	 * The main method that is invoked by the executable.
	 * 
	 * @param args
	 *            the arguments for this command
	 */
	public static void main(String[] args) {
		GenerateFlashFilesCommand cmd = new GenerateFlashFilesCommand(args, PathUtils.getNios2AltEnv());

		// The process exits with status 1 when the command reports failure.
		if (!AbstractBuildCommandLine.executeCommand(cmd)) {
			System.exit(1);
		}
	}

}

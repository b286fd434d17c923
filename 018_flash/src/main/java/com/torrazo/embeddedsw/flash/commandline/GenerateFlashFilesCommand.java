/*
 * Reads command-line options for generating flash programming files and loads them into shared
 * singleton models for flash settings, the SOPC system, the programmer and the connection.
 * processArgs reads the sopcinfo path and picks the CPU. It builds one memory files model per
 * flash memory in the design. It then attaches a file model for each --add-bin, --add-sof and
 * --add-elf entry to the memory whose slave description matches that entry's second value. After
 * the programmer and connection flags are set, the models are validated, and only valid models
 * lead to file conversion. main runs the command through executeCommand and exits with status 1
 * when that returns false.
 */
package com.torrazo.embeddedsw.flash.commandline;

import com.torrazo.embeddedsw.flash.commandline.resources.GenerateFlashExamples;
import com.torrazo.embeddedsw.flash.commandline.resources.GenerateFlashFilesMessages;
import com.torrazo.embeddedsw.flash.commandline.tcl.FlashCommandLineHelpTclInterpreter;
import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.IFileModel;
import com.torrazo.embeddedsw.flash.model.IFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel.FileType;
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
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser.CommandLineArgument;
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
 * The command line for GenerateFlashFiles
 */
public class GenerateFlashFilesCommand extends AbstractBuildCommandLine {
    /**
     * Command name used by this program
     */
    private static final String CommandName = "nios2-flash-programmer-generate";

    /**
     * sopcinfo option
     */
    private static final String SopcInfoOption = "sopcinfo";

    /**
     * flash directory option
     */
    private static final String FlashDir = "flash-dir";

    /**
     * script directory option
     */
    private static final String ScriptDir = "script-dir";

    /**
     * add-sof option
     */
    private static final String AddSof = "add-sof";

    /**
     * add-elf option
     */
    private static final String AddElf = "add-elf";

    /**
     * add-bin option
     */
    private static final String AddBin = "add-bin";

    /**
     * mmu option
     */
    private static final String Mmu = "mmu";

    /**
     * erase all option
     */
    private static final String EraseAll = "erase-all";

    /**
     * program flash option
     */
    private static final String ProgramFlash = "program-flash";

    /**
     * accept bad sysid option
     */
    private static final String AcceptBadSysId = "accept-bad-sysid";

    /**
     * timestamp option
     */
    private static final String Timestamp = "timestamp";

    /**
     * go option
     */
    private static final String Go = "go";

    /**
     * id option
     */
    private static final String Id = "id";

    /**
     * sidp option
     */
    private static final String Sidp = "sidp";

    /**
     * cable option
     */
    private static final String Cable = "cable";

    /**
     * instance option
     */
    private static final String Instance = "instance";

    /**
     * device option
     */
    private static final String Device = "device";

    /**
     * cpu option
     */
    private static final String Cpu = "cpu";

    /**
     * sopcinfo file
     */
    private String sopcinfoFilename;

    /**
     * flash directory
     */
    private String flashDir;

    /**
     * script directory
     */
    private String scriptDir;

    /**
     * cpu name
     */
    private String cpuName;

    /**
     * Constructor
     */
    public GenerateFlashFilesCommand(final String[] args, final AltEnvironment altEnv) {
        super(CommandName, args, altEnv);
    }

    /**
     * Process the command line arguments
     */
    @Override
    protected boolean processArgs() throws TransformerException, XmlException, Exception {
        // The base class handles its own options first; a false result stops here, before any
        // model is changed, and processArgs returns false too.
        if (!super.processArgs()) {
            return false;
        }

        // disable status
        LoggingModelUtils.disableStatus();

        // set variables
        sopcinfoFilename = CommandLineParser.getValue(SopcInfoOption);
        // A path containing a space is only logged as SEVERE; processing goes on and no exception
        // is thrown for it.
        if (sopcinfoFilename.indexOf(' ') != -1) {
            LoggingModelUtils.logStatus(Level.SEVERE, GenerateFlashFilesMessages.NO_SPACES, new Object[] { "--" + SopcInfoOption + " " + sopcinfoFilename });
        }

        cpuName = CommandLineParser.getValue(Cpu);
        
        flashDir = CommandLineParser.getValue(FlashDir);
        if (flashDir.indexOf(' ') != -1) {
            LoggingModelUtils.logStatus(Level.SEVERE, GenerateFlashFilesMessages.NO_SPACES, new Object[] { "--" + FlashDir + " " + flashDir });
        }

        scriptDir = CommandLineParser.getValue(ScriptDir);
        // Unlike the sopcinfo and flash directory values, the script directory may be absent,
        // hence the null check; a null value is still passed to setScriptDir below.
        if (scriptDir != null && scriptDir.indexOf(' ') != -1) {
            LoggingModelUtils.logStatus(Level.SEVERE, GenerateFlashFilesMessages.NO_SPACES, new Object[] { "--" + ScriptDir + " " + scriptDir });
        }

        // disable the system console connection model
        SystemConsoleConnectionModel.setModelEnabled(false);
        
        // set flash directory settings
        IFlashSettingsModel flashSettingsModel = FlashSettingsModel.getInstance();
        flashSettingsModel.setFlashFilesDir(flashDir);
        flashSettingsModel.setScriptDir(scriptDir);

        // load the SOPC instance
        ISopcSystemModel sopcSystemModel = SopcSystemModel.getInstance();
        sopcSystemModel.setSopcinfoFile(new File(sopcinfoFilename));
        // CPU choice: a design with exactly one CPU selects it by default, and --cpu replaces that
        // choice only on an exact name match. With two CPUs and no --cpu, cpuModule stays null and
        // the exception below is thrown. With one CPU and a --cpu name that matches nothing, the
        // lone CPU is still used.
        List<SopcModule> cpuModules = SopcSystemUtilities.findCpus(new File(sopcinfoFilename));
        sopcSystemModel.setCpuModules(cpuModules);
        SopcModule cpuModule = null;
        if (cpuModules.size() == 1) {
            cpuModule = cpuModules.get(0);
        }
        if (cpuName != null && cpuModules.size() > 0) {
            for (final SopcModule cpuModule1 : cpuModules) {
                if (cpuModule1.getName().equals(cpuName)) {
                    cpuModule = cpuModule1;
                    break;
                }
            }
        }
        if (cpuModule == null) {
            throw new RuntimeException("SEVERE: Nios II CPU not located. Specify --cpu on command line for the specified SOPC Design");
        }
        // The chosen CPU is stored in the shared system model and is also given to every memory
        // model built below.
        sopcSystemModel.setCpuModule(cpuModule);

        // set program flash settings
        flashSettingsModel.setProgramFlash(CommandLineParser.containsArgument(ProgramFlash));
        // File generation is always switched on, while programming the flash happens only when
        // --program-flash is present.
        flashSettingsModel.setGenerateFiles(true);

        // set flash file information
        List<IMemoryFilesModel> memoryModels = new ArrayList<IMemoryFilesModel>();
        // One memory model is created per flash memory the system model reports; file entries can
        // only attach to these, matched later by slave description.
        List<SopcConnectedDevice> memories = sopcSystemModel.getFlashMemories();

        for (final SopcConnectedDevice memory : memories) {
            IMemoryFilesModel memModel = MemoryFilesModel.newInstance();
            memModel.setFlashMemory(memory);
            memModel.setCpuModule(cpuModule);
            memoryModels.add(memModel);
        }

        // add files
        List<CommandLineArgument> addElfFlashArgs = CommandLineParser.getCommandLineArgs(AddElf);
        List<CommandLineArgument> addBinFlashArgs = CommandLineParser.getCommandLineArgs(AddBin);
        List<CommandLineArgument> addSofFlashArgs = CommandLineParser.getCommandLineArgs(AddSof);
        // At least one add option of any kind is required; the counts of the three kinds are
        // summed, so a single --add-elf is enough.
        if (addElfFlashArgs.size() + addBinFlashArgs.size() + addSofFlashArgs.size() == 0) {
            throw new RuntimeException("No files added for flash programming");
        }

        // add bin arguments
        for (final CommandLineArgument arg : addBinFlashArgs) {
            List<String> values = arg.getValueList();
            // --add-bin takes exactly three values: file, memory slave description and offset.
            // Because of this it never reaches the extra-argument loop in addFileModel, which
            // starts at index 3.
            if (values.size() != 3) {
                throw new RuntimeException("Incorrect number of command line arguments for this option: " + AddBin);
            }
            addFileModel(memoryModels, values, FileType.BINARY);
        }
        
        // add sof arguments
        for (final CommandLineArgument arg : addSofFlashArgs) {
            List<String> values = arg.getValueList();
            // --add-sof needs at least file, memory and offset; any values after the third become
            // extra arguments or flags.
            if (values.size() < 3) {
                throw new RuntimeException("Incorrect number of command line arguments for this option: " + AddSof);
            }
            addFileModel(memoryModels, values, FileType.SOF);
        }

        // add elf arguments
        for (final CommandLineArgument arg : addElfFlashArgs) {
            List<String> values = arg.getValueList();
            // --add-elf needs only file and memory; its third value onward is treated as special
            // ELF settings or extra arguments, never as an offset.
            if (values.size() < 2) {
                throw new RuntimeException("Incorrect number of command line arguments for this option: " + AddElf);
            }
            // Files are added to memories in the order bin, sof, elf, whatever their order on the
            // command line.
            addFileModel(memoryModels, values, FileType.ELF);
        }

        // set mmu, erase-all and go settings
        IProgrammerModel programmerModel = ProgrammerModel.getInstance();
        // These three settings depend only on whether the option is present; they take no value.
        programmerModel.setHasMmu(CommandLineParser.containsArgument(Mmu));
        programmerModel.setEraseAllEnabled(CommandLineParser.containsArgument(EraseAll));
        programmerModel.setRunFromResetEnabled(CommandLineParser.containsArgument(Go));
        
        // set system console settings
        IConnectionModel connectionModel = ConnectionModel.getInstance();
        connectionModel.setAcceptBadSysId(CommandLineParser.containsArgument(AcceptBadSysId));
        connectionModel.setCompareSystemIdBase(CommandLineParser.getValue(Sidp));
        connectionModel.setCompareSystemIdHash(CommandLineParser.getValue(Id));
        connectionModel.setProcessorCableName(CommandLineParser.getValue(Cable));
        connectionModel.setProcessorDeviceIndex(CommandLineParser.getValue(Device));
        connectionModel.setProcessorInstanceId(CommandLineParser.getValue(Instance));
        connectionModel.setCompareTimestamp(CommandLineParser.getValue(Timestamp));
        
        // Enabled just before validateModels, so that the validation below runs with this
        // verbosity setting.
        enableValidationVerbosity();

        // validate models
        if (ModelUtilities.validateModels()) {
            // Conversion happens only after every model validates; otherwise a SEVERE status is
            // logged and an exception ensures no flash files are produced.
            flashSettingsModel.convertFilesAndProgramFlashTargets();
        } else {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.APP_STATE_INVALID, new Object[0]);
            throw new RuntimeException("Flash settings are not valid; no flash files generated");
        }

        return true;
    }

    /**
     * Add files to memory models
     * 
     * @param memoryModels the memory models to add the file model to as a
     *            child
     * @param values the CLI values for the entry
     * @param fileType the type of file to add
     */
    private void addFileModel(final List<IMemoryFilesModel> memoryModels, final List<String> values, final FileType fileType) {
        // Builds one file model from a command-line entry. Value 0 is the filename, value 1 is the
        // slave description of the target memory, and value 2 is the offset, used only for non-ELF
        // types.
        IFileModel model;

        model = FileModel.newInstance();
        model.setFilename(values.get(0));
        model.setFileType(fileType);

        // An ELF model never gets an offset, even when a third value exists, because for ELF that
        // index begins the extra arguments; the other types always have a third value after the
        // caller's size checks.
        if ((values.size() > 2) && !fileType.equals(FileType.ELF)) {
            model.setMemoryOffset(values.get(2));
        } else {
            model.setMemoryOffset("<no offset>");
        }
        boolean memFound = false;
        for (final IMemoryFilesModel memModel : memoryModels) {
            // The first memory whose slave description equals the second value exactly wins. The
            // link is made both ways, with the memory as parent and the file as its child.
            if (memModel.getFlashMemory().getSlaveDesc().equals(values.get(1))) {
                model.setParentModel(memModel);
                memModel.addFileModel(model);
                memFound = true;
                break;
            }
        }
        if (!memFound) {
            // Thrown when no memory matches; the file model has already been created but is not
            // attached anywhere.
            throw new RuntimeException("'" + values.get(1) + "' memory not located in SOPC Design");
        }

        // process extra arguments
        int starti = 3;
        if (fileType.equals(FileType.ELF)) {
            starti = 2;
        }
        String extraArgs = "";
        // Each value not consumed as a special ELF setting is appended as a space plus "--" plus
        // the value. Example: ELF values [app.elf, ext_flash, boot=bl.srec, verbose] set the
        // bootloader to bl.srec and give extraArgs " --verbose". SOF values [f.sof, mem, 0x0, x,
        // y] give " --x --y".
        for (int i = starti; i < values.size(); i++) {
            if (!handleSpecialElfArgs(model, values.get(i))) {
                extraArgs += " ";
                extraArgs += "--" + values.get(i);
            }
        }

        // With no leftover values this is the empty string.
        model.setExtraArgs(extraArgs);
    }

    /**
     * Handle special ELF arguments
     * 
     * @param model model
     * @param value the value
     * @return true if handled
     */
    private boolean handleSpecialElfArgs(final IFileModel model, final String value) {
        // Only ELF models can consume a value here; for bin and sof it always returns false, so
        // all their extra values go to extraArgs. The value is split on "=", and the key decides
        // which address or bootloader field receives the part after it; e.g. "reset=0x1000" sets
        // the CPU reset address to "0x1000".
        boolean specialElfArg = false;
        if (model.getFileType().equals(FileType.ELF)) {
            final String[] split = value.split("=");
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
        // An ELF value with an unknown key, such as "verbose", also returns false and becomes an
        // extra argument.
        return specialElfArg;
    }

    @Override
    public void execute() throws TransformerException, XmlException, Exception {
        // The boolean result of processArgs is discarded here; failures during processing reach
        // the caller only as thrown exceptions.
        processArgs();
    }

    @Override
    public void printExamples() {
        // Only one usage example is printed.
        super.printExample(GenerateFlashExamples.EXAMPLE_1.toString());
    }

    @Override
    public void validateOptions() throws IOException {
        // no option validation performed here
    }

    @Override
    public TafTclInterpreter getTafInterpreter() {
        // A new help interpreter is created on each call.
        return new FlashCommandLineHelpTclInterpreter();
    }

    public static void main(final String[] args) {
        // The command is built with the Nios II environment from PathUtils before it is run.
        GenerateFlashFilesCommand cmd = new GenerateFlashFilesCommand(args, PathUtils.getNios2AltEnv());
        if (!executeCommand(cmd)) {
            System.exit(1);
        }
    }
}

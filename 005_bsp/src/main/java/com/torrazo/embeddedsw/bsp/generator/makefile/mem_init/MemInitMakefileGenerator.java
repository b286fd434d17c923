package com.torrazo.embeddedsw.bsp.generator.makefile.mem_init;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.IGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IDerivedMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcmodel.embeddedsw.MemoryInfo;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Builds mem_init.mk for the BSP. It renders one block of make variables and rules for each
 * pre-initialized memory, then copies the bundled template and puts that block in place of the
 * marker line.
 */
public class MemInitMakefileGenerator {

	private static final String HEX_EXT = ".hex";
	private static final String SYM_EXT = ".sym";
	private static final String DAT_EXT = ".dat";
	private static final String FLASH_EXT = ".flash";
	private static final String BYTE_LANE_EXT = "_lane";

	// define a list of all file types that are supported.
	private enum MemFileType {
		HEX, SYM, DAT, FLASH
	}

	/**
	 * The platform separator is used for every generated line, so a file generated on Windows has
	 * CRLF line endings.
	 */
	private static String lineSeparator = System.getProperty("line.separator");

	static final String MEM_INIT_MAKEFILE_NAME = "mem_init.mk";

	static final String RESOURCES = "resources";

	static final String GEN_CONTENT_MARKER = "#BSP SPECIFIC CONTENT GOES HERE#";

	/**
	 * This initializer reads lineSeparator, so lineSeparator must stay declared above it (and
	 * above FLASH2DAT_COMMAND). If it were moved below, static initialization would see null and
	 * the text would contain "null".
	 */
	static final String SEPARATING_BAR = "#-------------------------------------"
			+ lineSeparator;

	private static final String DAT_FILES_VAR_NAME = "DAT_FILES";
	private static final String FLASH_DAT_FILES_VAR_NAME = "FLASH_DAT_FILES";
	private static final String HEX_FILES_VAR_NAME = "HEX_FILES";
	private static final String SYM_FILES_VAR_NAME = "SYM_FILES";
	private static final String FLASH_FILES_VAR_NAME = "FLASH_FILES";
	private static final String SIM_DIR_VAR_NAME = "HDL_SIM_DIR";
	private static final String SIM_INSTALL_DIR_VAR_NAME = "HDL_SIM_INSTALL_DIR";
	private static final String SIM_DIR_INSTALL_FILES_VAR_NAME = "HDL_SIM_INSTALL_FILES";
	private static final String MEM_INIT_DIR_VAR_NAME = "MEM_INIT_DIR";
	private static final String MEM_INIT_INSTALL_DIR_VAR_NAME = "MEM_INIT_INSTALL_DIR";
	private static final String MEM_INIT_DIR_INSTALL_FILES_VAR_NAME = "MEM_INIT_INSTALL_FILES";

	private static final String SIM_OPTIMIZE_VAR_NAME = "SIM_OPTIMIZE";
	private static final String SIM_OPTIMIZE_VAR_DESC = "Optimize for simulation";
	private static final String RESET_ADDRESS_VAR_NAME = "RESET_ADDRESS";
	private static final String RESET_ADDRESS_VAR_DESC = "The CPU reset address as needed by elf2flash";
	private static final String NIOS2_ELF_FORMAT_NAME = "NIOS2_ELF_FORMAT";
	private static final String NIOS2_ELF_FORMAT_DESC = "The specific Nios II ELF file format to use.";
	private static final String MEM_VAR_START_ADDR_NAME = "START";
	private static final String MEM_VAR_END_ADDR_NAME = "END";
	private static final String MEM_VAR_SPAN_NAME = "SPAN";
	private static final String MEM_VAR_WIDTH_NAME = "WIDTH";
	private static final String MEM_VAR_HEX_WIDTH_NAME = "HEX_DATA_WIDTH";
	private static final String MEM_VAR_NAME = "NAME";
	private static final String MEM_VAR_PATH_NAME = "HIERARCHICAL_PATH";
	private static final String MEM_VAR_ENDIANNESS = "ENDIANNESS";
	private static final String MEM_VAR_PAD_FLAG = "PAD_FLAG";
	private static final String MEM_VAR_BIG_ENDIAN_FLAG = "BE_FLAG";
	private static final String MEM_VAR_RELOC_INPUT_FLAG = "RELOC_INPUT_FLAG";
	private static final String MEM_VAR_CREATE_LANES_NAME = "CREATE_LANES";
	private static final String MEM_VAR_NO_ZERO_FILL_FLAG = "NO_ZERO_FILL_FLAG";
	// use this to get the parameter name indicating the memory initializtion
	// file for this memory in the instance SOPCINFO
	private static final String MEM_VAR_INT_FILE_PARAM_NAME = "MEM_INIT_FILE_PARAM_NAME";
	private static final String FLASH_MEM_VAR_EPCS_FLAG = "EPCS_FLAGS";
	private static final String FLASH_MEM_VAR_CFI_FLAG = "CFI_FLAGS";
	private static final String FLASH_MEM_VAR_BOOT_LOADER_FLAG = "BOOT_LOADER_FLAG";
	private static final String APP_LITTLE_ENDIAN_FLAG = "--little-endian-mem";
	private static final String APP_BIG_ENDIAN_FLAG = "--big-endian-mem";
	private static final String APP_NO_ZERO_FILL = "--no-zero-fill";
	private static final String FLASH_BOOT_LOADER_FLAG = "--boot=";
	private static final String FLASH_EPCS_FLAG = "--epcs";
	private static final String BOOT_LOADER_CFI = "$(BOOT_LOADER_CFI)";
	private static final String BOOT_LOADER_CFI_BE = "$(BOOT_LOADER_CFI_BE)";
	private static final String BOOT_LOADER_EPCS = "$(BOOT_LOADER_EPCS)";
	private static final String BOOT_LOADER_EPCS_BE = "$(BOOT_LOADER_EPCS_BE)";
	private static final String BOOT_LOADER_EPCS_STRATIX_II = "$(BOOT_LOADER_EPCS_STRATIX_II)";
	private static final String BOOT_LOADER_EPCS_STRATIX_II_BE = "$(BOOT_LOADER_EPCS_STRATIX_II_BE)";
	// Make variables holding the tools used by the generated rules
	private static final String ELF2DAT_TOOL = "$(ELF2DAT)";
	private static final String ELF2HEX_TOOL = "$(ELF2HEX)";
	private static final String ELF2FLASH_TOOL = "$(ELF2FLASH)";
	private static final String FLASH2DAT_TOOL = "$(FLASH2DAT)";
	private static final String SYMBOL_EXTRACT_TOOL = "$(NM)";
	private static final String MKDIR_TARGET_DIR = "$(MKDIR) -p $(@D)";
	private static final String POST_PROCESSING_CMD = "$(post-process-info)";
	// A PHONY target to check if the elf file exist.
	// If the elf file does not exist it should thro an error.
	// THe need for this is because a make file wild card does not work
	// for specifiying targets with prerequisites, so if the elf file does not
	// exist, make reports this error "No rule to make target 'xxxxx'", where
	// xxxx is not the elf file and is a mem file which does not make much sense
	// to the users.
	private static final String CHECK_ELF_EXISTS_TARGET = "check_elf_exists";

	// Create the target dat file. $< is the input, and refers to the flash
	// file. The $@ is the output and refers to the dat file.
	private static final String FLASH2DAT_COMMAND = FLASH2DAT_TOOL
			+ " --infile=$< --outfile=$@ \\" + lineSeparator + "\t\t"
			+ "--base=0x0 --end=0x%x " + "--width=$(mem_width) \\"
			+ lineSeparator
			+ "\t\t--create-lanes=$(mem_create_lanes) $(flash2dat_extra_args)";

	private final IBsp bsp;
	private boolean enableSimOptimize;
	private boolean enableAltLoad;

	private File outputPath;

	private static String templatePath = RESOURCES + "/" + MEM_INIT_MAKEFILE_NAME;

	/**
	 * Instances are made through create(). Both options start disabled.
	 */
	private MemInitMakefileGenerator(IBsp bsp){
		this.bsp = bsp;
		this.enableAltLoad = false;
		this.enableSimOptimize = false;
	}

	public static MemInitMakefileGenerator create(IBsp bsp){
		return new MemInitMakefileGenerator(bsp);
	}

	public void generate(IGenerator memInitMakefileGeneratorWrapper)
			throws IOException {

		// The output directory is checked before any devices are read, so a bad path fails without
		// doing any work.
		if (outputPath == null)
			throw new IOException(
					MemInitMakefileStrings.OUTPUT_PATH_NOT_DEFINED.toString());
		if (!outputPath.isDirectory())
			throw new IOException(
					MemInitMakefileStrings.OUTPUT_PATH_NOT_DIRECTORY.toString());

		// The TreeMap sorts entries by key, so the output order and the MEM_n numbering follow the
		// key order, not the device order. Module names and derived-device slave descriptors share
		// one key space, and the first entry with a key wins.
		final Map<String, IMemInitMakefileEntry> entryMap = new TreeMap<String, IMemInitMakefileEntry>();

		for (final SopcConnectedDevice dev : this.bsp.getCpuMasterGroup()
				.getConnectedDevices()) {
			// if the connected device is not a memory device, look at the next one.
			if (!dev.isMemoryDevice())
				continue;
			final SopcModule memModule = dev.getModule();
			LoggingModelUtils
					.logDebug("Adding mem_init.mk file entry for memory module: "
							+ memModule.getName()
							+ " connected device: "
							+ dev.getSlaveDesc());
			// we should have memory info for this module. If we do not, we
			// skip over this module.
			if (memModule.isMemoryInfoPresent()) {
				MemInitMakefileEntry entry = MemInitMakefileEntry.create(dev);

				// When a module name is already present, the first entry is kept and the later one
				// is only logged.
				if (!entryMap.containsKey(memModule.getName())) {
					entryMap.put(memModule.getName(), entry);
				} else {
					LoggingModelUtils.logStatus(Level.WARNING,
							"Duplicate mem_init file entry: '" + entry.getMemoryName()
							+ "' for memory module: '" + memModule.getName()
							+ "' will be skipped over.");
				}
			}
		}

		// Add a list of entries for the BSP derived memory devices
		for (IMemoryDevice dev : this.bsp.getLinkerXGenerator()
				.getMemoryDevices()) {

			LoggingModelUtils
					.logDebug("Adding mem_init.mk file entry for BSP derived memory device: "
							+ dev.getSlaveDesc());
			// In this loop, only derived memory devices produce entries; other devices are passed
			// over.
			if (dev instanceof IDerivedMemoryDevice) {
				IMemInitMakefileEntry entry = MemInitDerivedDeviceMakefileEntry
						.create((IDerivedMemoryDevice) dev);

				if (!entryMap.containsKey(dev.getSlaveDesc())) {
					entryMap.put(dev.getSlaveDesc(), entry);
				} else {
					LoggingModelUtils.logStatus(Level.WARNING,
							"Duplicate mem_init file entry: '" + entry.getMemoryName()
							+ "' for memory module: '" + dev.getSlaveDesc()
							+ "' will be skipped over.");
				}
			}
		}

		File output = new File(this.outputPath, MEM_INIT_MAKEFILE_NAME);

		// Start writing the updates to the mem_init.mk file.
		StringBuilder generatedContent = new StringBuilder();
		addMakefileHeading(generatedContent, "Global Settings");
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(lineSeparator);
		// add some info as to how the file was generated
		MakefileUtils.injectType(sBuffer,
				MakefileUtils.MakefileType.BSP_MEMINIT_MAKEFILE);
		MakefileUtils.injectVersion(sBuffer);
		MakefileUtils.injectBuildNumber(sBuffer);
		generatedContent.append(sBuffer);
		// "?=" lets a value already set on the make command line or in the environment override
		// these defaults.
		assignMakefileVar(generatedContent, SIM_OPTIMIZE_VAR_NAME,
				getEnableSimOptimize() ? "1" : "0", "?=",
				SIM_OPTIMIZE_VAR_DESC);
		assignMakefileVar(generatedContent, RESET_ADDRESS_VAR_NAME,
				AltString.longTo0xHexString(
						this.bsp.getCpuInfo().getResetAddress(), 8), "?=",
				RESET_ADDRESS_VAR_DESC);

		assignMakefileVar(generatedContent, NIOS2_ELF_FORMAT_NAME,
				this.bsp.getCpuInfo().getLinkerOutputFormat(), "?=",
				NIOS2_ELF_FORMAT_DESC);
		addMakefileHeading(generatedContent,
				"Pre-Initialized Memory Descriptions");
		int mem_count = 0;

		for (final IMemInitMakefileEntry entry : entryMap.values()) {
			// Keep track of all targets files we are building.
			// If there are none, then we do not add the target to
			// the Make file
			ArrayList<String> targetMemFileList = new ArrayList<String>();

			// generate a name for the memory file produced. If the entry has
			// been customized through MemoryInfo then get it from there.
			// Otherwise use the memory name.
			String memoryBaseFilename = entry.getMemInitFilename();
			// The entry's own init filename takes priority; the memory name is only a fallback.
			if (memoryBaseFilename == null)
				memoryBaseFilename = entry.getMemoryName();

			addMakefileComment(generatedContent,
					"Memory: " + entry.getMemoryName());
			// The counter advances for every entry, including entries that end up with no targets.
			// For example, the third key in sorted order is always MEM_2.
			String memMakeVarName = "MEM_" + (mem_count++);
			assignMakefileVar(generatedContent, memMakeVarName,
					memoryBaseFilename, ":=");
			assignMemMakefileVar(generatedContent, memMakeVarName,
					MEM_VAR_NAME, entry.getMemoryName());

			// get the initialization filename parameter, if provided
			String initFileParameterName = entry.getInitFileParameterName();
			// The parameter-name variable is written only when the entry supplies one.
			if (initFileParameterName != null) {
				assignMemMakefileVar(generatedContent, memMakeVarName,
						MEM_VAR_INT_FILE_PARAM_NAME, initFileParameterName);
			}

			// Generate hex files if requested by the entry
			if (entry.generateHex()) {
				// One HEX target is produced for each install directory the entry asks for.
				for (MemoryInfo.InstallDir installDir : entry.getHexInstallDir()) {
					// generate the target hardware simulation file.
					// this is usually used by verilog simulation.
					String targetHexFile = appendFileList(generatedContent,
							MemFileType.HEX, memMakeVarName, installDir);
					if (targetHexFile != null)
						targetMemFileList.add(targetHexFile);
				}
			}

			// Integer division truncates: width 32 gives 4 lanes, 12 gives 1, and any width below
			// 8 gives 0.
			final int numOfByteLaneFiles;
			if (!entry.hasByteLane()) {
				numOfByteLaneFiles = 0;
			} else {
				// We need to generate a dat file and a sym file per each byte
				// lane within the word. The number of byte lane files
				// corresponds to the width of the memory divided by 8. For
				// example, a 32-bit wide memory will have 4 byte lanes where a
				// 64-bit wide memory will have 8 byte lanes.
				numOfByteLaneFiles = entry.getWidth() / 8;
			}

			// Generate dat and sym files if requested by the entry
			if (entry.generateDatSym()) {
				for (MemoryInfo.InstallDir installDir : entry.getDatSymInstallDir()) {
					// generate the target verilog simulation file.
					// this is usually used by vhdl/verilog simulation.
					String targetDatFile = appendFileList(generatedContent,
							MemFileType.DAT, memMakeVarName, installDir,
							numOfByteLaneFiles);
					if (targetDatFile != null)
						targetMemFileList.add(targetDatFile);

					// generate the target simulation symbol file
					String targetSymFile = appendFileList(generatedContent,
							MemFileType.SYM, memMakeVarName, installDir);
					if (targetSymFile != null)
						targetMemFileList.add(targetSymFile);
				}
			}

			// Generate flash files if requested by the entry
			if (entry.generateFlash()) {
				for (MemoryInfo.InstallDir installDir : entry.getFlashInstallDir()) {
					// generate the target binary output file for using with the
					// flash loader
					String targetFlashFile = appendFileList(generatedContent,
							MemFileType.FLASH, memMakeVarName, installDir);
					if (targetFlashFile != null)
						targetMemFileList.add(targetFlashFile);

				}
			}

			// the start is the base
			long startAddress = entry.getBaseAddress();
			String startAddressString = AltString.longTo0xHexString(
					startAddress, 8);
			assignMemMakefileVar(generatedContent, memMakeVarName,
					MEM_VAR_START_ADDR_NAME, startAddressString);

			// the end must be calculated based on the base + span
			long endAddress = entry.getBaseAddress() + entry.getSpan() - 1;
			String endAddressString = AltString.longTo0xHexString(endAddress, 8);
			assignMemMakefileVar(generatedContent, memMakeVarName,
					MEM_VAR_END_ADDR_NAME, endAddressString);
			long span = entry.getSpan();
			String spanString = AltString.longTo0xHexString(span, 8);
			assignMemMakefileVar(generatedContent, memMakeVarName,
					MEM_VAR_SPAN_NAME, spanString);
			assignMemMakefileVar(generatedContent, memMakeVarName,
					MEM_VAR_PATH_NAME, entry.getMemoryPath());

			// set the width
			long width = entry.getWidth();
			String widthString = Long.toString(width);
			assignMemMakefileVar(generatedContent, memMakeVarName,
					MEM_VAR_WIDTH_NAME, widthString);

			// Usually the same as the width, but for byte addressing, we want
			// the hex data width to be one byte.
			long hexWidth = width;
			// With byte addressing, hex data is always one byte wide, whatever the memory width.
			if (entry.useByteAddressingForHex()) {
				hexWidth = 8;
			}
			String hexWidthString = Long.toString(hexWidth);
			assignMemMakefileVar(generatedContent, memMakeVarName,
					MEM_VAR_HEX_WIDTH_NAME, hexWidthString);

			assignMemMakefileVar(generatedContent, memMakeVarName,
					MEM_VAR_ENDIANNESS, entry.isBigEndian()? APP_BIG_ENDIAN_FLAG :APP_LITTLE_ENDIAN_FLAG);
			String createLaneString = entry.hasByteLane() ? "1" : "0";
			assignMemMakefileVar(generatedContent, memMakeVarName,
					MEM_VAR_CREATE_LANES_NAME, createLaneString);

			if (entry.isFlash()) {
				// Get the Flash base address.
				// Get the end address from the end of this flash memory.
				if (entry.isEPCS()) {
					assignMemMakefileVar(generatedContent, memMakeVarName,
							FLASH_MEM_VAR_EPCS_FLAG, FLASH_EPCS_FLAG);

					assignMemMakefileVar(generatedContent, memMakeVarName,
							MEM_VAR_NO_ZERO_FILL_FLAG, APP_NO_ZERO_FILL);

					// big endian EPCS flash is not supported
					if (entry.isBigEndian()) {
						addMakefileWarning(generatedContent, entry.getMemoryName()
								+ " - Big Endian EPCS Flash is not supported.");
					}

				} else if (entry.generateFlash() || entry.generateHex()) {
					String base_address_flag = "--base=$("
							+ getMakeVarName(memMakeVarName,
									MEM_VAR_START_ADDR_NAME) + ")";
					String end_address_flag = "--end=$("
							+ getMakeVarName(memMakeVarName,
									MEM_VAR_END_ADDR_NAME) + ")";
					// the address of the component to boot from
					String reset_address_flag = "--reset=$("
							+ RESET_ADDRESS_VAR_NAME + ")";

					// These reference the START and END variables indirectly, so they follow
					// whatever values were assigned above.
					String cfi_flags = base_address_flag + " "
							+ end_address_flag + " " + reset_address_flag;

					assignMemMakefileVar(generatedContent, memMakeVarName,
							FLASH_MEM_VAR_CFI_FLAG, cfi_flags);
					// If we using a boot loader, with what kind of
					// flash do we use the boot loader with?
					// We assume that the CPU does not do execute
					// in place (XIP).
					if (needsBootcopier(entry)) {
						String boot_loader;

						// CFI flash boot loader, chosen by endianness
						if (!entry.isBigEndian())
							boot_loader = BOOT_LOADER_CFI;
						else
							boot_loader = BOOT_LOADER_CFI_BE;

						// The boot loader value is quoted so that, once expanded, it reaches the
						// shell as a single word.
						String boot_loader_flag = FLASH_BOOT_LOADER_FLAG
								+ "\"" + boot_loader + "\"";
						if (needsBootcopier(entry)) {
							assignMemMakefileVar(generatedContent,
									memMakeVarName, FLASH_MEM_VAR_BOOT_LOADER_FLAG,
									boot_loader_flag);
						}
					}
				}

				// when a boot copier is needed and simulation is not
				// optimized, create the dat files from the flash file.
				if (needsBootcopier(entry) && getEnableSimOptimize() == false) {
					for (MemoryInfo.InstallDir installDir : entry.getDatSymInstallDir()) {
						// Create the target DAT file in the appropriate
						// installation DIR. Again, the installation DIR is
						// where the final make install target will place these
						// files so that they can be used by the simulation.
						String targetDatFile = getTargetFile(MemFileType.DAT,
								memMakeVarName, getInstallDir(installDir));
						if (targetDatFile == null)
							continue;

						// Get the name of this elf2flash.flash target
						String flashFile = "$(" + memMakeVarName + ")"
								+ MemInitMakefileGenerator.FLASH_EXT;
						String[] deps = { flashFile };

						// Create the target dat file.
						String flash2datCommand = String.format(
								FLASH2DAT_COMMAND, span - 1);
						String[] commandList = { POST_PROCESSING_CMD,
								MKDIR_TARGET_DIR, flash2datCommand };

						// Add the make target for creating the DAT file
						generatedContent.append(lineSeparator);
						addMakefileTarget(generatedContent, targetDatFile,
								deps, commandList);
						generatedContent.append(lineSeparator);

						// The DAT files made from flash are listed only in FLASH_DAT_FILES. They
						// are not added to targetMemFileList, so the per-memory phony target does
						// not depend on them.
						appendMakefileVar(generatedContent,
								FLASH_DAT_FILES_VAR_NAME, targetDatFile);
					}
				}

				if (entry.getWarningMessage() != null) {
					addMakefileWarning(generatedContent, entry.getMemoryName()
							+ " - " + entry.getWarningMessage());
				}
			} // end if entry.isFlash

			// newline to prepare for the next entry
			generatedContent.append(lineSeparator);

			// Now write out the dependency rule for this
			// target
			String memTarget = entry.getMemoryName();

			// A memory that produces no files gets neither a .PHONY declaration nor a target rule.
			// Only its variables are written.
			if (targetMemFileList.size() > 0) {
				// at this point all the generated files have been assigned
				final String[] phonyDeps = { memTarget };
				// declare the memory target as phony
				addMakefileTarget(generatedContent, ".PHONY", phonyDeps);

				// Add the target to check if the ELF file exists. We only do
				// this if at least one mem init file is generated
				// for this entry.
				targetMemFileList.add(0, CHECK_ELF_EXISTS_TARGET);
				// add the mem init created by this entry
				final String[] targetFileList = targetMemFileList
						.toArray(new String[targetMemFileList.size()]);
				addMakefileTarget(generatedContent, memTarget, targetFileList);
			}

			generatedContent.append(lineSeparator);
		}

		// The name has no leading slash, so it is resolved relative to this class's package.
		InputStream in = this.getClass().getResourceAsStream(templatePath);
		if (in == null) {
			throw new IOException(
					MemInitMakefileStrings.CANNOT_FIND_MAKEFILE.toString());
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		StringBuilder content = new StringBuilder();
		// read the makefile template line by line.
		for (String line = reader.readLine(); line != null; line = reader
				.readLine()) {
			// The marker must match the whole line exactly. Every matching line is replaced. If
			// the template has no marker, the generated content is dropped without notice.
			if (line.equals(GEN_CONTENT_MARKER)) {
				content.append(generatedContent);
			} else {
				// Template lines are rewritten with the platform separator, whatever endings the
				// resource had.
				content.append(line + lineSeparator);
			}
		}

		// A null wrapper means nothing is written, but all the checks and generation above still
		// run and can still throw.
		if (memInitMakefileGeneratorWrapper != null) {
			memInitMakefileGeneratorWrapper.writeContentsToFile(
					AltFile.localSlash(output.getAbsolutePath()),
					content.toString());
		}
	}

	public void setOutputPath(File outputPath) {
		this.outputPath = outputPath;
	}

	public void setEnableAltLoad(boolean enableAltLoad) {
		this.enableAltLoad = enableAltLoad;
	}

	public boolean getEnableAltLoad() {
		return this.enableAltLoad;
	}

	public void setEnableSimOptimize(boolean enableSimOptimize) {
		this.enableSimOptimize = enableSimOptimize;
	}

	public boolean getEnableSimOptimize() {
		return this.enableSimOptimize;
	}

	private void addMakefileComment(StringBuilder makefileContent,
			String comment) {
		makefileContent.append("# " + comment + lineSeparator);
	}

	private void addMakefileHeading(StringBuilder makefileContent,
			String headingName) {
		makefileContent.append(SEPARATING_BAR);
		makefileContent.append("# " + headingName + lineSeparator);
		makefileContent.append(SEPARATING_BAR);
		makefileContent.append(lineSeparator);
	}

	private void assignMakefileVar(StringBuilder makefileContent,
			String varName, String varValue, String assignmentType) {
		makefileContent.append(varName + " " + assignmentType + " " + varValue
				+ lineSeparator);
	}

	private void assignMakefileVar(StringBuilder makefileContent,
			String varName, String varValue, String assignmentType,
			String description) {
		addMakefileComment(makefileContent, description);
		assignMakefileVar(makefileContent, varName, varValue, assignmentType);
		makefileContent.append(lineSeparator);
	}

	/**
	 * This builds a name from the value of the memory variable, not a literal name. With "MEM_0 :=
	 * onchip", "$(MEM_0)_START" becomes the variable onchip_START. Two entries with the same base
	 * filename therefore write the same variables.
	 */
	private String getMakeVarName(String memVarName, String memVarType) {
		return "$(" + memVarName + ")_" + memVarType;
	}

	private void assignMemMakefileVar(StringBuilder makefileContent,
			String memVarName, String memVarType, String memVarValue) {
		String varName = getMakeVarName(memVarName, memVarType);
		assignMakefileVar(makefileContent, varName, memVarValue, ":=");
	}

	private void appendMakefileVar(StringBuilder makefileContent,
			String variableName, String varValue) {
		assignMakefileVar(makefileContent, variableName, varValue, "+=");
	}

	/**
	 * Passes an empty suffix, so no byte-lane infix is added to the name.
	 */
	private String getTargetFile(MemFileType fileType, String memVarName,
			String destDirName) {
		return getTargetFile(fileType, memVarName, destDirName, "");
	}

	/**
	 * Example result: "$(HDL_SIM_DIR)/$(MEM_0)_lane2.dat". A null or empty directory gives a name
	 * with no directory part. The result is null only for an unknown file type.
	 */
	private String getTargetFile(MemFileType fileType, String memVarName,
			String destDirName, String filePreExt) {
		String fileExt;
		if (fileType == MemFileType.HEX)
			fileExt = HEX_EXT;
		else if (fileType == MemFileType.DAT)
			fileExt = DAT_EXT;
		else if (fileType == MemFileType.SYM)
			fileExt = SYM_EXT;
		else if (fileType == MemFileType.FLASH)
			fileExt = FLASH_EXT;
		else
			return null;

		String fileTarget = "";
		// A null or empty directory (APP_DIR, or an unrecognised install dir) gives a path
		// relative to the make working directory.
		if (destDirName != null && !destDirName.equals("")) {
			fileTarget = "$(" + destDirName + ")/";
		}
		fileTarget += "$(" + memVarName + ")" + filePreExt + fileExt;

		return fileTarget;
	}

	/**
	 * This method generates a list of files that will be generated by Make based
	 * on the passed in parameters. The resultant files are inserted into an
	 * intermediate Make variable that has the following format:
	 *
	 * <code>HDL_SIM_INSTALL_FILES += $(HDL_SIM_INSTALL_DIR)/$(MEM_0).dat</code>
	 *
	 * where the <code>$(MEM_0)</code> is based on other definitions in
	 * mem_init.mk.
	 *
	 * Force the use of unix slash.
	 *
	 * @param makefileContent
	 *            represents the content to append to.
	 * @param fileType
	 *            selects what type of file to be included.
	 * @param memVarName
	 *            represents the make file variable name for the memory device
	 *            of concern
	 * @param installDir
	 *            specifies where the file is to be generated to at make time.
	 * @return a <code>String</code> represents the target of this file within
	 *         the make file. This target can be used to express dependancies.
	 */
	private String appendFileList(StringBuilder makefileContent,
			MemFileType fileType, String memVarName,
			MemoryInfo.InstallDir installDir) {
		return appendFileList(makefileContent, fileType, memVarName, installDir,
				0);
	}

	/**
	 * This method generates a list of files that will be generated by Make based
	 * on the passed in parameters. The resultant files are inserted into an
	 * intermediate Make variable that has the following format:
	 *
	 * <code>HDL_SIM_INSTALL_FILES += $(HDL_SIM_INSTALL_DIR)/$(MEM_0).dat</code>
	 *
	 * where the <code>$(MEM_0)</code> is based on other definitions in
	 * mem_init.mk.
	 *
	 * Force the use of unix slash.
	 *
	 * @param makefileContent
	 *            represents the content to append to.
	 * @param fileType
	 *            selects what type of file to be included.
	 * @param memVarName
	 *            represents the make file variable name for the memory device
	 *            of concern
	 * @param installDir
	 *            specifies where the file is to be generated to at make time.
	 * @param numOfByteLaneFiles
	 *            specifies the number of byte lane files that needs to be
	 *            generated for this case when dat type files are needed.
	 * @return a <code>String</code> represents the target of this file within
	 *         the make file. This target can be used to express dependancies.
	 */
	private String appendFileList(StringBuilder makefileContent,
			MemFileType fileType, String memVarName,
			MemoryInfo.InstallDir installDir, int numOfByteLaneFiles) {
		// The result can be null for an unrecognised install dir. getTargetFile then leaves out
		// the directory prefix.
		String destDirName = getInstallDir(installDir);

		// select the correct variable to store the files that are generated by
		// this command.
		String memTypeVarName;
		if (fileType == MemFileType.HEX)
			memTypeVarName = HEX_FILES_VAR_NAME;
		else if (fileType == MemFileType.DAT)
			memTypeVarName = DAT_FILES_VAR_NAME;
		else if (fileType == MemFileType.SYM)
			memTypeVarName = SYM_FILES_VAR_NAME;
		else if (fileType == MemFileType.FLASH)
			memTypeVarName = FLASH_FILES_VAR_NAME;
		else
			return null;

		String fileTarget = getTargetFile(fileType, memVarName, destDirName);
		if (fileTarget == null)
			return null;
		appendMakefileVar(makefileContent, memTypeVarName, fileTarget);

		// select the correct variable to store the files that will be installed
		// in the install directory
		String installDirVarName = null;
		String installFilesVarName = null;
		// Only QPF_DIR and SIM_DIR have install lists. For any other directory, the build target
		// is returned without an install entry.
		if (installDir == MemoryInfo.InstallDir.QPF_DIR) {
			installFilesVarName = MEM_INIT_DIR_INSTALL_FILES_VAR_NAME;
			installDirVarName = MEM_INIT_INSTALL_DIR_VAR_NAME;
		} else if (installDir == MemoryInfo.InstallDir.SIM_DIR) {
			installFilesVarName = SIM_DIR_INSTALL_FILES_VAR_NAME;
			installDirVarName = SIM_INSTALL_DIR_VAR_NAME;
		}
		if (installFilesVarName == null || installDirVarName == null)
			return fileTarget;

		// add this file to the list of files that must fer copied to the
		// install directory
		String installFileTarget = getTargetFile(fileType, memVarName,
				installDirVarName);
		if (installFileTarget != null) {
			appendMakefileVar(makefileContent, installFilesVarName,
					installFileTarget);
			// copy the file for each byte lane.
			for (int i = 0; i < numOfByteLaneFiles; i++) {
				String installFileByteLaneTarget = getTargetFile(fileType,
						memVarName, installDirVarName, BYTE_LANE_EXT + i);
				if (installFileByteLaneTarget != null) {
					appendMakefileVar(makefileContent, installFilesVarName,
							installFileByteLaneTarget);
				}
			}
		}

		return fileTarget;
	}

	/**
	 * This methods adds a simple Make target to the makefile content.
	 *
	 * @param makefileContent
	 *            represents the content to append to.
	 * @param target
	 *            represents the target for which this rule is to be
	 *            generated.
	 * @param deps
	 *            represents the dependent make file items.
	 */
	private void addMakefileTarget(StringBuilder makefileContent,
			String target, String[] deps) {
		// Writes "target: dep1 dep2". An empty deps array leaves "target:".
		String targetAndDeps = target + ":";
		for (String dep : deps) {
			targetAndDeps += " " + dep;
		}
		makefileContent.append(targetAndDeps);
		makefileContent.append(lineSeparator);
	}

	/**
	 * This methods adds a Make target to the makefile content and associated
	 * commands for generating the target.
	 *
	 * @param makefileContent
	 *            represents the content to append to.
	 * @param target
	 *            represents the target for which this rule is to be
	 *            generated.
	 * @param deps
	 *            represents the dependent make file items.
	 * @param command
	 *            represents the string array containing the commands for
	 *            generating the target.
	 */
	private void addMakefileTarget(StringBuilder makefileContent,
			String target, String[] deps, String[] command) {
		addMakefileTarget(makefileContent, target, deps);

		for (String element : command) {
			// Make requires recipe lines to start with a tab character; spaces would break the
			// rule.
			makefileContent.append("\t" + element);
			makefileContent.append(lineSeparator);
		}

		// The extra blank line ends the recipe before the next line is written.
		makefileContent.append(lineSeparator);
	}

	/**
	 * Use this method to add Make warnings.
	 *
	 * @param makefileContent
	 *            represents the content to append to.
	 * @param warning
	 *            represents the warning string to insert into the Make file.
	 */
	private void addMakefileWarning(StringBuilder makefileContent,
			String warning) {
		makefileContent.append(lineSeparator);
		// $(warning) runs when make parses the file, so it prints on every make invocation, not
		// only when a target is built.
		makefileContent.append("$(warning " + warning + ")");
		makefileContent.append(lineSeparator);
	}

	private String getInstallDir(MemoryInfo.InstallDir installDir) {
		if (installDir == MemoryInfo.InstallDir.SIM_DIR)
			return SIM_DIR_VAR_NAME;

		if (installDir == MemoryInfo.InstallDir.QPF_DIR)
			return MEM_INIT_DIR_VAR_NAME;

		if (installDir == MemoryInfo.InstallDir.APP_DIR)
			return "";

		return null;
	}

	/**
	 * Returns the list of files that can be exported by this Generator.
	 *
	 * @return a Set<String> of File names that can be exported based on the
	 *         current configuration of this generator object.
	 */
	public Collection<String> getExportFiles() {
		// The sorted set gives a stable order; today it holds only the makefile name.
		final Set<String> exportedFiles = new TreeSet<String>();
		exportedFiles.add(MEM_INIT_MAKEFILE_NAME);
		return exportedFiles;
	}

	/**
	 * A boot copier is needed only when this entry is the reset device and the .text section maps
	 * to a different device. Any null along the lookup chain gives false, via the
	 * NullPointerException handler.
	 */
	private boolean needsBootcopier(IMemInitMakefileEntry entry) {
		boolean needBootcopier = false;
		try {
			String resetSectionDeviceName = this.bsp.getCpuInfo()
					.getResetDeviceName();
			// If the reset device name is null, this call throws. The handler below turns that
			// into "no boot copier".
			if (!resetSectionDeviceName.equals(entry.getSlaveDesc())) {
				return false;
			}
			String textSectionRegionName = this.bsp
					.getLinkerXGenerator()
					.getSectionMapping(".text")
					.getRegionName();
			String textSectionDeviceName = this.bsp.getLinkerXGenerator()
					.getMemoryRegion(textSectionRegionName).getDevice()
					.getSlaveDesc();
			needBootcopier = !textSectionDeviceName
					.equals(resetSectionDeviceName);
			return needBootcopier;
		} catch (NullPointerException e) {
			// If the reset address has not been assigned to a memory
			// device, then the above operation will throw a null
			// pointer.
			return false;
		}
	}
}

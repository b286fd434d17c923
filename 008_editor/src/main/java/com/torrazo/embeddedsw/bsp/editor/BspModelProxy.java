package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.tcl.BspDefaultSettingsTclManipulator;
import com.torrazo.embeddedsw.bsp.utils.LibraryUtils;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.FileAndConsoleLogger;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils.LoggingMode;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.ui.app.base.ObjectWithPropertyChangeListener;
import com.torrazo.utilities.AltFile;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class BspModelProxy extends ObjectWithPropertyChangeListener {

	private static final String TEMP_EXPORT_SETTINGS_ANCHOR = "temp-export-settings-anchor";
	
	private final static String HAL_BSP_TYPE = "hal";
	private final static String UCOSII_BSP_TYPE = "ucosii";
	private final static String LWHAL_BSP_TYPE = "lwhal";
	
	private final static String HAL_DEFAULTS_TCL = "sdk2/bin/bsp-set-defaults.tcl";
	private final static String LWHAL_DEFAULTS_TCL = "sdk2/bin/lwhal-set-defaults.tcl";

	/**
	 * Fired when the BSP is set
	 */
	public final static String BSP_SET = "BSP_SET";
	
	/**
	 * Fired when dirty
	 */
	public final static String UNSAVED_CHANGES = "unsavedChanges";
	
	/**
	 * Fired when the debug flag changes
	 */
	public final static String DEBUG = "debug";

	/**
	 * Fired when a linker memory change occurs
	 */
	public final static String UPDATE_LINKER_MEMORY_REGION = "updateLinkerMemoryRegion";

	/**
	 * Fired when a linker section mapping add occurs
	 */
	public final static String ADD_LINKER_SECTION_MAPPING = "addLinkerSectionMapping";

	/**
	 * Fired when a linker section mapping delete occurs
	 */
	public final static String DELETE_LINKER_SECTION_MAPPING = "deleteLinkerSectionMapping";

	/**
	 * Fired when a linker section mapping change occurs
	 */
	public final static String UPDATE_LINKER_SECTION_MAPPING = "updateLinkerSectionMapping";

	/**
	 * Fired when a error occurs
	 */
	public final static String ERROR = "error";
	
	/**
	 * Fired when a new software package is added
	 */
	public final static String ADD_SW_PACKAGE = "ADD_SW_PACKAGE";
	
	/**
	 * Fired when a software package has been deleted
	 */
	public final static String DELETE_SW_PACKAGE = "DELETE_SW_PACKAGE";
	
	/**
	 * Fired when the driver has changed
	 */
	public final static String UPDATE_DRIVER = "UPDATE_DRIVER";

	/**
	 * Fired when the Bsp settings file has been saved
	 */
	public final static String SAVE_BSP_SETTINGS = "OPEN_BSP_SETTINGS";
	
	/**
	 * Fired when the Bsp CPU has changed
	 */
	public final static String UPDATE_CPU = "UPDATE_CPU";
	
	/**
	 * Fired when the Bsp settings file location has changed
	 */
	public final static String BSP_SAVE_AS = "BSP_SAVE_AS";	
	
	/**
	 * Fired when all the messages are re-reset
	 */
	public final static String MESSAGE_RESET = "MESSAGE_RESET";
	
	/**
	 * Fired when the sopc .sopc file is selected in place of .sopcinfo file
	 */
	public final static String SOPC_INCOMPATIBLE = "SOPC_INCOMPATIBLE";
	
	public final static String GENERATE_DIRECTORY_SET = "GENERATE_DIRECTORY_SET";
	
	/**
	 * Fired when the Bsp has been validated
	 */
	public final static String BSP_VALIDATE = "BSP_VALIDATE";
	
	/**
	 * Fired when the default Librarian has been set.
	 */
	public final static String DEFAULT_LIBRARIAN_SET = "DEFAULT_LIBRARIAN_SET";
	
	/**
	 * Fired when the memory regions have been restored to default settings
	 */
	public final static String RESTORE_DEFAULT_REGIONS = "RESTORE_DEFAULT_REGIONS";
	
	/**
	 * Fired when the sections mappings have been restored to default settings
	 */
	public final static String RESTORE_DEFAULT_SECTIONS = "RESTORE_DEFAULT_SECTIONS";
	
	/**
	 * Fired when a filepath is added or removed to the ignore list
	 */
	public final static String BSP_IGNORED_FILE = "BSP_IGNORED_FILE";
	
	/**
	 * Fired when a linker memory device is removed
	 */
	public final static String DELETE_LINKER_DEVICE = "DELETE_LINKER_DEVICE";
		
	/**
	 * Fired when a linker memory device is added
	 */
	public final static String ADDED_LINKER_DEVICE = "ADDED_LINKER_DEVICE";
	
	boolean unsavedChanges = false;

	private IBsp bsp;
	private boolean enableResetConsole = true;
	private PathConvert generateBspDirectory;
	private String librarianPath;
	private String librarianFactoryPath;
	private Map<String,String> nameToDisplayNameMap;
	private ILibrarian testLibrarian;

	protected File previousSettingsFile;

	public BspModelProxy(IBsp bsp) { 
		setBsp(bsp);
	}
	
	public void setBsp (IBsp bsp) {
		IBsp old = this.bsp;
		this.bsp = bsp;
		if (bsp != null) {
			if (bsp.getSopcDesignPath() != null && bsp.getSopcDesignPath().endsWith(".sopc")) {
				resetMessageConsole();
				LoggingModelUtils.logError(new Exception(EditorStrings.SOPC_SUFFIX_INVALID.toString()));
				this.fireChange(SOPC_INCOMPATIBLE, old, this.bsp);
				return;
			}
			this.fireChange(BSP_SET, old, this.bsp);
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
			this.fireChange(BSP_SET, old, this.bsp);
		}
	}
	
	public void setUnsavedChanges(boolean unsavedChanges) {
		this.unsavedChanges = unsavedChanges;
	}
	
	public boolean hasUnsavedChanges() {
		return this.unsavedChanges;
	}
	
	public IBsp getBsp() {
		return bsp;
	}

	/**
	 * @param linkerMemoryRegionName name of memory to check
	 * @return true if the specified memory is defined in the linker.x script
	 */
	public Boolean isDerivedMemoryRegion(String linkerMemoryRegionName) {
		if (this.bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			return gen.isDerivedMemoryRegion(linkerMemoryRegionName);
		}
		return false;
	}
	
	/**
	 * @param linkerSectionMappingName section to check
	 * @return true if the specified section mapping is defined in the linker.x script
	 */
	public Boolean isDerivedSectionMapping(String linkerSectionMappingName) {
		if (this.bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			return gen.isDerivedSectionMapping(linkerSectionMappingName);
		}
		return false;
	}
	
	/**
	 * Deletes a linker memory region from the bsp.
	 * @param linkerMemoryRegionName
	 */
	public void deleteLinkerMemoryRegion(String linkerMemoryRegionName) {
		if (this.bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			gen.deleteMemoryRegion(linkerMemoryRegionName);
			this.setUnsavedChanges(true);   
		}
	}
	
	/**
	 * Deletes a linker section mapping from the bsp.
	 * @param linkerSectionMappingName
	 */
	public void deleteLinkerSectionMapping(String linkerSectionMappingName) {
		if (this.bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			gen.deleteSectionMapping(linkerSectionMappingName);
			this.setUnsavedChanges(true);
			this.fireChange(DELETE_LINKER_SECTION_MAPPING, linkerSectionMappingName, null);
		}
	}

	/**
	 * @return all current section mappings
	 */
	public List<SectionMapping> getCurrentSectionMappings() {
		if (this.bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			if (gen == null) {
				return Collections.emptyList(); 
			} else {
				return gen.getSectionMappings();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * @return the set of all section mappings defined in the linker.x script
	 */
	public Set<SectionMapping> getDerivedSectionMappings() {
		if (this.bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			if (gen == null) {
				return Collections.emptySet(); 
			} else {
				return gen.getDerivedSectionMappings();
			}
		}
		return Collections.emptySet();
	}

	public MemoryRegion getLinkerMemoryRegion(String linkerMemoryRegionName) {
		if (this.bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			try {
				return gen.getMemoryRegion(linkerMemoryRegionName);
			} catch (Exception e) {
				LoggingModelUtils.logError(e);
				return null;
			}
		}
		LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		return null;
	}
	
	public MemoryRegion getDerivedLinkerMemoryRegion(String regionName) {
		Set<MemoryRegion> regions = getDerivedMemoryRegions();
		for (MemoryRegion region : regions) {
			if (region.getName().equals(regionName)) {
				return region;
			}
		}
		return null;
	}
	
	/**
	 * @return all current memory regions 
	 */
	public Set<MemoryRegion> getCurrentMemoryRegions() {
		if (this.bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			if (gen == null) {
				return Collections.emptySet();
			} else {
				return gen.getCurrentMemoryRegions();
			}
		}
		return Collections.emptySet();
	}

	/**
	 * @return the set of memory regions derived from the linker.x script.
	 */
	public Set<MemoryRegion> getDerivedMemoryRegions() {
		if (this.bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			if (gen == null) {
				return Collections.emptySet(); 
			} else {
				return gen.getDerivedMemoryRegions();
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Updates a linker memory region.  Fails if there is no BSP loaded, if offset or length
	 * is not a valid number, if the region is derived, or if the values are unchanged.
	 * 
	 * @param linkerMemoryRegionName
	 * @param slaveDesc
	 * @param offset
	 * @param length
	 * @return true if the region updated its value
	 */
	public boolean updateLinkerMemoryRegion(String linkerMemoryRegionName, String slaveDesc, String offset, String length) {
		boolean valid = true;
		if (!isValidNumberFormat(length)) {
			valid = false;
		} 
		if (!isValidNumberFormat(offset)) {
			valid = false;
		}
		if (!valid) {
			return false;
		}
		if (this.bsp != null) {
			if (this.isDerivedMemoryRegion(linkerMemoryRegionName)) {
				return false;
			}
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();			
			MemoryRegion currentRegion = null;
			resetMessageConsole();
			try {
				currentRegion = gen.getMemoryRegion(linkerMemoryRegionName);
				if (currentRegion != null && 
					currentRegion.getDevice() != null &&
					currentRegion.getDevice().getSlaveDesc().equals(slaveDesc) &&
					currentRegion.getOffset() == Long.decode(offset) &&
					currentRegion.getLength() == Long.decode(length)) {
						return false;
				}
				gen.updateMemoryRegion(linkerMemoryRegionName, slaveDesc, offset, length);
			} catch (Exception e) {
				LoggingModelUtils.logError(e);
				return false;
			}
			this.setUnsavedChanges(true);   
			this.fireChange(UPDATE_LINKER_MEMORY_REGION, null, null);
			return true;
		}
		LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		return false;
	}

	/**
	 * Updates an already existing section mapping to a new memory region.
	 * Derived section mappings are not updated.
	 * 
	 * @param linkerSectionMappingName
	 * @param linkerMemoryRegionName
	 * @return true if the section updated its value
	 */
	public boolean updateLinkerSectionMapping(String linkerSectionMappingName, String linkerMemoryRegionName) {
		if (this.bsp != null) {
			if (this.isDerivedSectionMapping(linkerSectionMappingName)) {
				return false;
			}
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();			
			SectionMapping currentSection = null;
			currentSection = gen.getSectionMapping(linkerSectionMappingName);	
			if (currentSection != null && 
				currentSection.getRegionName() != null &&
				currentSection.getRegionName().equals(linkerMemoryRegionName)) {
				return false;
			}
			resetMessageConsole();
			gen.updateSectionMapping(linkerSectionMappingName, linkerMemoryRegionName);
			this.setUnsavedChanges(true);   
			this.fireChange(UPDATE_LINKER_SECTION_MAPPING, null, null);
			return true;
		}
		LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		return false;
	}
	
	public Set<IMemoryDevice> getMemoryDevices() {
		if (bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			if (gen != null) {
				return gen.getMemoryDevices();
			}
		}
		LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		return null;
	}
	
	/**
	 * Creates a new memory region in the linker.x file.
	 * @param name name of the new region
	 * @param length number of bytes the new region is, in string form 
	 * @param memory name of the attached memory device
	 * @param offset number of bytes from the start of the device that this region starts, in string form
	 */
	public void addLinkerMemoryRegion(String name, String length, String memory, String offset) {
		boolean valid = true;
		if (!isValidNumberFormat(length)) {
			valid = false;
		} 
		if (!isValidNumberFormat(offset)) {
			valid = false;
		}
		if (!valid) {
			return;
		}
		if (bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			gen.addMemoryRegion(name, memory, offset, length);
			MemoryRegion region = gen.getMemoryRegion(name);
			if (region != null) {
				this.setUnsavedChanges(true);
			}
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}
	}
	
	private boolean isValidNumberFormat(String numberText) {	
		try {
			Long.decode(numberText);
			return true;
		} catch (NumberFormatException numE) {
			LoggingModelUtils.logError(Messages.ILLEGAL_NUMBER_FORMAT, numberText);
		}
		return false;
	}
	
	/**
	 * Creates a new section mapping in the linker.x file.
	 * @param mappingName name of the new mapping
	 */
	public void addLinkerSectionMapping(String mappingName, String regionName) {
		if (bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			if (gen.addSectionMapping(mappingName, regionName)) {
				SectionMapping section = gen.getSectionMapping(mappingName);
				if (section != null) {
					this.setUnsavedChanges(true);
					this.fireChange(ADD_LINKER_SECTION_MAPPING, null, section);
				}
			}
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}
	}
	
		
	public void addSwPackage(String swPackageName, String version) {
		if (bsp != null) {
			bsp.getSoftwareElementSupport().addSoftwarePackageElement(swPackageName, version);
			this.setUnsavedChanges(true);
			this.fireChange(ADD_SW_PACKAGE, null, null);
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}
		
	}
	
	public void deleteSwPackage(String swPackageName) {
		if (bsp != null) {
			bsp.getSoftwareElementSupport().removeSoftwarePackage(swPackageName);
			this.setUnsavedChanges(true);
			this.fireChange(DELETE_SW_PACKAGE, null, null);
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}
		
	}
	
	public void setBspSettingsLocation(File file) {
		if (bsp != null) {
			bsp.setBspSettingsFile(file);
			this.fireChange(BSP_SAVE_AS, null, file.getPath());
		}
	}

	public File getBspSettingsLocation() {
		if (bsp != null) {
			return bsp.getBspSettingsFile();
		}
		return null;
	}

	/**
	 * This function returns the string representing the location of the SOPC design path
	 * file.  This may be relative or absolute depending on the choice of the user.
	 * @return relative or absolute string representing the location of the SOPC design path
	 */
	public String getSopcDesignSettingsRelativePathOrAbsolute() {
		if (bsp != null) {
			String cwdRelativeSopcPath = bsp.getSopcDesignPath();
			if (cwdRelativeSopcPath != null) {
				Boolean convert = bsp.isRelativePathsToSettingsFileEnabled() ? true : 
					!(new File(cwdRelativeSopcPath)).isAbsolute();
					
				if (convert 
						&& bsp.getBspSettingsFile() != null) {
					String settingsFilePath = bsp.getBspSettingsFile().getPath();
					String settingsRelativeSopcPath = 
						PathUtils.convertCwdRelativePathToRelativePath(cwdRelativeSopcPath, settingsFilePath);
					return settingsRelativeSopcPath;
				}
			}
			return cwdRelativeSopcPath;
		}

		return null;
	}

	/**
	 * This function returns the absolute path of the sopc.sopcinfo file.
	 * @return absolute path of the sopc.sopcinfo file.
	 */
	public String getSopcDesignAbsolutePath() {
		if (bsp != null) {
			File sopcFile = new File(bsp.getSopcDesignPath());
			try {
				return sopcFile.getCanonicalPath();
			} catch (IOException e) {
				LoggingModelUtils.logError(e);
			}			
		}
		return null;
	}
	
	public void updateDriver(String moduleName, String driverName, String version) {
		if (bsp != null) {
			try {
				bsp.setDriver(moduleName, driverName, version);
			} catch (Throwable e) {
				LoggingModelUtils.logError(e);
				return;
			}
			this.setUnsavedChanges(true);
			this.fireChange(UPDATE_DRIVER, null, null);
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}
	}
	
	public void setCpuName(String cpuName) {
		if (bsp != null) {
			try {
				bsp.setPhysicalCpuName(cpuName);
				this.setUnsavedChanges(true);
				this.fireChange(UPDATE_CPU, null, null);
			} catch (IOException e) {
				LoggingModelUtils.logError(e);
			} catch (RuntimeException e) {
				LoggingModelUtils.logError(e);
			}
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}

	}

	public enum ErrorMessages { NO_SOPC_KIT_NIOS2, NO_QUARTUS_ROOTDIR }
	
	/**
	 * This function creates a new AltEnv() object that contains the
	 * appropriate environment variables set.
	 * @return newly created and initialized AltEnv() object.
	 */
	public static AltEnvironment getNios2AltEnv() {
		AltEnvironment altEnv = AltEnvironment.create();

		String socEdsEnvVar = System.getenv("SOCEDS_DEST_ROOT");
		altEnv.setSocEdsHome(socEdsEnvVar);

		String nios2KitEnvVar = System.getenv("SOPC_KIT_NIOS2");
		if (nios2KitEnvVar == null && socEdsEnvVar == null) {
			LoggingModelUtils.logError(EditorStrings.ERROR_NO_SOPC_KIT_NIOS2);
		}
		altEnv.setNios2Home(nios2KitEnvVar);

		String quartusRootDirEnvVar = System.getenv("QUARTUS_ROOTDIR");
		if (quartusRootDirEnvVar == null && socEdsEnvVar == null) {
			LoggingModelUtils.logError(EditorStrings.ERROR_NO_QUARTUS_ROOTDIR);
		}
		altEnv.setQuartusHome(quartusRootDirEnvVar);

		return altEnv;
	}

	/**
	 * This method sets the logging mode, unless the debug mode is active.
	 * @param mode One of the enumerated modes
	 */
	public void setLoggingMode(LoggingMode mode) {
		if (LoggingModelUtils.getLoggingMode() != LoggingMode.DEBUG) {
			LoggingModelUtils.setLoggingMode(mode);
		}
	}
	
	/**
	 * This method resets and clears any messages. Typically invoked when a new
	 * Bsp is loaded or regenerated, or any change that invalides the currently
	 * displayed messages.
	 */
	public void resetMessageConsole() {
		if (enableResetConsole == true) {
			this.fireChange(MESSAGE_RESET, null, null);
		} else {
			this.enableResetConsole = true;
		}
	}
	
	/**
	 * Sets the default path to the Librarian, by dynamically creating a default Librarian later.
	 * @param librarianPath
	 */
	public void setLibrarianPaths(String librarianPath, String librarianFactoryPath) {
		this.librarianPath = librarianPath;
		this.librarianFactoryPath = librarianFactoryPath;
	}

	/**
	 * Creates a new Bsp and initializes it. The initialization callback of the operating system
	 * element is executed and the default settings tcl script for the base OS type is run.
	 * Additionally, a tcl file can be executed afterward to update the default settings.
	 * The settings are then validated.
	 * 
	 * <p>The Nios II EDS location is taken from the SOPC_KIT_NIOS2 or SOCEDS_DEST_ROOT
	 * environment variables.
	 * 
	 * @param settingsFile
	 * @param bspType  		  Bsp type (e.g., "hal", "ucosii")
	 * @param bspTypeVersion  Version of the bsp type
	 * @param sopcInfoPath    Path to the sopcinfo file
	 * @param hpsIswInfoPath Path to the file generated by the Embedded Software Designer in a Hard Processor System.
	 * @param cpuName         Name of the processor instance
	 * @param tclPath   	  Path to a tcl script that will be executed to modify the default
	 *                        settings. 
	 * @exception InterruptedException asynchronous call to update the UI components has failed.
	 * @exception InvocationTargetException asynchronous call to update the UI components has failed.
	 */
	public void createBsp(File settingsFile, String bspType, String bspTypeVersion, String sopcInfoPath, String hpsIswInfoPath,
			String cpuName, String tclPath, Boolean tclEnabled, Boolean relativePathEnabled) throws InterruptedException, InvocationTargetException {
		
		IBsp newBsp = null;
	
		try {
			if (!BspFactory.isTestLibrarianOverride()) {
				createDefaultLibrarian(sopcInfoPath);
			}
			newBsp = BspFactory.create(bspType, bspTypeVersion,  
					null /* will use version in settings file */, 
					sopcInfoPath, hpsIswInfoPath, cpuName, null);
			if (newBsp == null) {
				return;
			}
			IOsElement osElement = (IOsElement) newBsp.getOsElements().toArray()[0];
			newBsp.getSoftwareElementSupport().executeCallback(null, osElement, IBaseSoftwareElement.CallbackType.INITIALIZATION_CALLBACK, new String[] {});

			if (newBsp.getBaseOsType().equalsIgnoreCase(HAL_BSP_TYPE)) {
				String defaulTclPath =  getNios2AltEnv().getNios2Home() + HAL_DEFAULTS_TCL;
				newBsp.executeTclScript(defaulTclPath, null, null);
			} else if (newBsp.getBaseOsType().equalsIgnoreCase(LWHAL_BSP_TYPE)) {
				String defaulTclPath =  getNios2AltEnv().getNios2Home() + LWHAL_DEFAULTS_TCL;
				newBsp.executeTclScript(defaulTclPath, null, null);
			}
			if (tclEnabled) {
				newBsp.executeTclScript(tclPath, null, null);
			} else if (tclPath != null && !tclPath.trim().equals("")) {
				newBsp.executeTclScript(tclPath, null, null);
			}
			newBsp.setRelativePathsToSettingsFileEnabled(relativePathEnabled);	
			
			newBsp.setBspSettingsFile(settingsFile);			
		} catch (Exception e) {
			LoggingModelUtils.logError(e);
		}
		LoggingModelUtils.setLoggingMode(LoggingMode.SILENT);
		// Validate the settings with an interim export of the settings
		final IBsp  finalBsp = newBsp;
		final File finalSettingsFile = settingsFile;
		// validate() must be called from the AWT event thread
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				setBsp(finalBsp);
				if (!StatusModel.getInstance().isValid()) {
					return;
				}
				validate();
				createAnchorSettingsFile();
				finalBsp.setBspSettingsFile(previousSettingsFile); 
				// Save into the anchor file, the baseline for exporting differences
				try {
					finalBsp.save();
				} catch (Exception e) {
					LoggingModelUtils.logError(e);
				}
				LoggingModelUtils.setLoggingMode(LoggingMode.VERBOSE);
				finalBsp.setBspSettingsFile(finalSettingsFile); 
				try {
					finalBsp.save();
				} catch (Exception e) {
					LoggingModelUtils.logError(e);
				}
			}
		});
		LoggingModelUtils.setLoggingMode(LoggingMode.VERBOSE);
	}
	
	void createAnchorSettingsFile() {
		try {
			if (previousSettingsFile != null && previousSettingsFile.exists()) {
				previousSettingsFile.delete();
			}
			previousSettingsFile = File.createTempFile(TEMP_EXPORT_SETTINGS_ANCHOR, ".bsp");
			previousSettingsFile.deleteOnExit();
		} catch (IOException e) {
			LoggingModelUtils.logError(e);
		}				
	}

	public void openBsp(final File settingsFile) {
		IBsp loadedBsp = null;
		try {
			if (!BspFactory.isTestLibrarianOverride()) {
				createDefaultLibrarian(null);
			}
			loadedBsp = BspFactory.open(settingsFile);
			if (loadedBsp == null) {
				return;
			}
		} catch (Exception e) {
			LoggingModelUtils.logError(e);
			return;
		}

		setBsp(loadedBsp);

		final IBsp openedBsp = loadedBsp;
		EventQueue.invokeLater(new Runnable() {
			public void run() {

				setUnsavedChanges(false);
				setBspSettingsLocation(settingsFile);
				PathConvert bspDir = openedBsp.getLastGeneratedLocation();
				if (bspDir != null) {
					setGenerateDirectory(bspDir);
				} else if (settingsFile.getParent() != null) {
					PathConvert settingsPc = new PathConvert(openedBsp.isRelativePathsToSettingsFileEnabled(),
							settingsFile.getParent(), settingsFile.getPath());
					setGenerateDirectory(settingsPc);
				} else {
					PathConvert cwdPc = new PathConvert(openedBsp.isRelativePathsToSettingsFileEnabled(),
							System.getProperty("user.dir"), settingsFile.getPath());					
					setGenerateDirectory(cwdPc);
				}
				createAnchorSettingsFile();
				AltFile.copyFile(settingsFile.getPath(), previousSettingsFile.getPath());
			}
		});
	}

	public void setSopcLocation(String path) {
		resetMessageConsole();
		if (path.endsWith(".sopc")) {
			fireChange(SOPC_INCOMPATIBLE, null, this.bsp);
			return;
		}
		if (bsp != null) {
			try {
				createDefaultLibrarian(path);  // ensure the librarian is using the correct SOPC file
				bsp.setSopcDesignPath(path);
			} catch (Exception e) {
				LoggingModelUtils.logError(e);
			}
			this.setUnsavedChanges(true);
			this.fireChange(BSP_SET, null, this.bsp);
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}
	}
	
	/**
	 * This method validates the Bsp.
	 * <p>
	 * This method must run in the event dispatch thread.
	 */
	public void validate() {
		if (bsp != null) {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new RuntimeException("Error to call this outside the AWT event dispatching thread ! Try calling from EventQueue.invokeLater()");
			}

			// ensure the logging occurs in a separate call to the event dispatching thread so the messages
			// are propagated before the event is called
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					IMessageLogger logger = new FileAndConsoleLogger();
					
					Boolean valid = bsp.validate(logger);
					
					bsp.checkWarnings(logger);

					fireChange(BSP_VALIDATE, null, valid);
				}
			});
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}
	}

	/**
	 * Generate BSP code.
	 * @throws Exception 
	 */
	public void generateBsp() throws Exception {
		if (bsp != null) {
			PathConvert dir = getGenerateDirectory();
			if (dir == null) {
				LoggingModelUtils.logStatus(Level.SEVERE, "BSP Generate target directory not set");
				return;
			}

			bsp.generate(getGenerateDirectory());
		}
	}

	public PathConvert getGenerateDirectory() {
		return generateBspDirectory;
	}

	public void setGenerateDirectory(PathConvert generateBspDirectory) {
		PathConvert prevGenerateBspDirectory = this.generateBspDirectory;
		this.generateBspDirectory = generateBspDirectory;
		String oldVal = null;
		if (prevGenerateBspDirectory != null) {
			oldVal = prevGenerateBspDirectory.toBaseRelativePath();
		}
		String newVal = null;
		if (generateBspDirectory != null) {
			newVal = generateBspDirectory.toBaseRelativePath();	
		}
		fireChange(GENERATE_DIRECTORY_SET, oldVal, newVal);
	}
	
	/**
	 * Sets the global, default Librarian to use for gathering information about
	 * layered components.
	 * @param librarian
	 */
	public void setLibrarian ( ILibrarian librarian) {
		BspFactory.setLibrarian(librarian);
	}
	
	/**
	 * Provide a Librarian to use for testing
	 * @param testLibrarian
	 */
	public void setTestLibrarian(ILibrarian testLibrarian) {
		BspFactory.setTestLibrarianOverride(false);
		this.testLibrarian = testLibrarian;
		BspFactory.setLibrarian(this.testLibrarian);
		BspFactory.setTestLibrarianOverride(true);
	}

	public ILibrarian getTestLibrarian() {
		return this.testLibrarian;
	}
	
	/**
	 * This method returns the available bsp types mapped to their user visible
	 * name. The result is cached and reused while the requested sopcInfo matches
	 * that of the current BSP.
	 * <p>
	 * This method will populate the global Librarian for the given sopcInfo,
	 * unless a test librarian is in use.
	 * 
	 * @param sopcInfo path to the sopcinfo file used for the librarian
	 * @param hpsIswHandoff can be null
	 * @param includeNonHpsBsp false to exclude the non-Hps BSP entities
	 * @param includeHpsBsp false to exclude the Hps BSP entities
	 * 
	 * @return an unmodifiable map of available bsp names mapped to their user visible name.
	 */
	public Map<String, String> getAvailableBspTypes(
			String sopcInfo, String hpsIswHandoff, 
			boolean includeNonHpsBsp, boolean includeHpsBsp) {
		String currentSopcInfo = null;
		if (bsp != null) {
			currentSopcInfo = bsp.getSopcDesignPath();
		}
		if (nameToDisplayNameMap!= null && currentSopcInfo != null && currentSopcInfo.equals(sopcInfo)) {
			// return the previously cached list
			return Collections.unmodifiableMap(nameToDisplayNameMap);
		}
		if (!BspFactory.isTestLibrarianOverride()) {
			createDefaultLibrarian(sopcInfo);
		}

		nameToDisplayNameMap = BspFactory.getAvailableBspNameToDisplayNameMap(
				hpsIswHandoff, includeNonHpsBsp, includeHpsBsp);
		return Collections.unmodifiableMap(nameToDisplayNameMap);
	}
	
	/**
	 * This method returns the available bsp versions for a given bsp type.
	 * 
	 * This method will populate the global Librarian, if it does not already exist
	 * 
	 * @param bspType for which we are requesting available versions
	 * @return an unmodifiable set of available version names
	 */
	public Set<String> getAvailableBspTypeVersions(String bspType) {
		if (!BspFactory.isTestLibrarianOverride() && BspFactory.getLibrarian() == null) {
			createDefaultLibrarian(null);
		}
		return Collections.unmodifiableSet(BspFactory.getAvailableBspVersions(bspType));
	}

	/**
	 * This method will create a Librarian from the specified paths and will set
	 * this librarian as the default for all BSP operations, unless the current
	 * librarian already uses the project directory of the sopc info file.
	 * 
	 * @param sopcInfo path to optional sopc info file
	 */
	public void createDefaultLibrarian(String sopcInfo) {
		try {
			// keep the current librarian if it already matches this sopc info file
			if (LibraryUtils.isLibrarianProjectDirCurrent(BspFactory.getLibrarian(), sopcInfo)) {
				return;
			}
			ILibrarian librarian = LibraryUtils.createLibrarian(
					librarianPath, librarianFactoryPath, getNios2AltEnv(), sopcInfo);
			BspFactory.setLibrarian(librarian);
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					fireChange(DEFAULT_LIBRARIAN_SET, null, null);
				}
			});
		} catch (Exception e) {
			LoggingModelUtils.logError(e);
		}
	}

	/**
	 * This method restores the default memory regions. The interrupt and exception
	 * stack memory region settings are kept if those regions still exist afterward.
	 */
	public void restoreDefaultMemoryRegions () {
		if (bsp != null) {
			ILinkerXGenerator generator = bsp.getLinkerXGenerator();
			if (generator != null) {
				//--------
				// save these values so they can be restored after
				// removal of all of the memory regions
				//---------
				String interruptStackAdjustedMemoryRegionSettingValue = null;
				String exceptionStackAdjustedMemoryRegionSettingValue = null;
				if (bsp.isSetting("hal.linker.interrupt_stack_memory_region_name")) {
					interruptStackAdjustedMemoryRegionSettingValue = bsp.getSettingValueString("hal.linker.interrupt_stack_memory_region_name");
				}
				if (bsp.isSetting("hal.linker.exception_stack_memory_region_name")) {
					exceptionStackAdjustedMemoryRegionSettingValue = bsp.getSettingValueString("hal.linker.exception_stack_memory_region_name");
				}
				
				generator.addDefaultMemoryRegions();

				//--------
				// Try to restore them to their saved values now that the memory regions are restored.
				//--------
				if (interruptStackAdjustedMemoryRegionSettingValue!=null &&
						generator.getMemoryRegion(interruptStackAdjustedMemoryRegionSettingValue) != null) {
					bsp.setSettingValueString("hal.linker.interrupt_stack_memory_region_name", interruptStackAdjustedMemoryRegionSettingValue);
				}
				if (exceptionStackAdjustedMemoryRegionSettingValue!=null &&
						generator.getMemoryRegion(exceptionStackAdjustedMemoryRegionSettingValue) != null) {
					bsp.setSettingValueString("hal.linker.exception_stack_memory_region_name", exceptionStackAdjustedMemoryRegionSettingValue);
				}
				this.fireChange(RESTORE_DEFAULT_REGIONS, null, null);
			}
		}
	}

	/**
	 * This method will remove any user specified section mappings.
	 * It will also replace the default section mappings.
	 */
	public void restoreDefaultSectionMappings () {
		if (bsp != null) {
			String tclPath = "";
			if (bsp.getBaseOsType().equalsIgnoreCase(HAL_BSP_TYPE)) {
				tclPath =  getNios2AltEnv().getNios2Home() + "sdk2/bin/bsp-call-proc.tcl";
			} else if (bsp.getOperatingSystem().equalsIgnoreCase(LWHAL_BSP_TYPE)) {
				tclPath = getNios2AltEnv().getNios2Home() + "sdk2/bin/lwhal-call-proc.tcl";
			}
			List<String> args = new ArrayList<String>();
			args.add("set_default_sections_mapping");
			try {
				bsp.executeTclScript(tclPath, null, args);				
				this.validate();
				this.fireChange(RESTORE_DEFAULT_SECTIONS, null, null);					
			} catch (Exception e) {
				LoggingModelUtils.logError(e);
			}					
		}
	}
	
	/**
	 * This method saves the Bsp settings file
	 * 
	 * @param bDoRelativePathCheckForSopcinfo true if you want to prompt user to make the sopcinfo
	 * path relative to the settings file
	 * */
	public void saveBsp(boolean bDoRelativePathCheckForSopcinfo) {
		if (bsp != null) {			
			try {
				if (bDoRelativePathCheckForSopcinfo)
					convertSopcInfoToSettingsRelative();
				bsp.save();
				setUnsavedChanges(false);
				
				previousSettingsFile = new File(bsp.getBspSettingsFile().getParent(), TEMP_EXPORT_SETTINGS_ANCHOR + ".bsp");
				previousSettingsFile.deleteOnExit();
				if (bsp.getBspSettingsFile() != null) {
					AltFile.copyFile(bsp.getBspSettingsFile().getPath(), previousSettingsFile.getPath());
				}			
			} catch (Exception e) {
				LoggingModelUtils.logError(e);
			}
		}
	}


	private void convertSopcInfoToSettingsRelative() {
		// Warning if convert logic will have the base sopcinfo path as absolute and new relative path is computed
		// Convert to settings file relative
		String settingsFilePath = bsp.getBspSettingsFile().getPath();
		String cwdRelativeSopcPath = bsp.getSopcDesignPath();
		File cwdRelativeSopcPathFile = new File(cwdRelativeSopcPath);
		String settingsRelativeSopcPath = 
			PathUtils.convertCwdRelativePathToRelativePath(cwdRelativeSopcPath, settingsFilePath);
		
		Boolean bConvertPath = false;
		if (cwdRelativeSopcPathFile.isAbsolute() && !new File(settingsRelativeSopcPath).isAbsolute()) {
			
			String message = MessageFormat.format(EditorStrings.RELATIVE_SOPC_PATH_WARNING.toString(),
					AltFile.localSlash(settingsRelativeSopcPath));

			int ret = JOptionPane.showOptionDialog(null, 
					message, 
			        "Convert SOPC Information File Path", 
			        JOptionPane.YES_NO_OPTION, 
			        JOptionPane.QUESTION_MESSAGE, 
			        null,
			        null, 
			        JOptionPane.YES_OPTION);
			if (ret == JOptionPane.YES_OPTION) {
				bConvertPath = true;
			}
		}
	
		
		if (bConvertPath) {
			bsp.setRelativePathsToSettingsFileEnabled(true);
			this.fireChange(BSP_SET, null, this.bsp);
		}
	}

	public String getLibrarianSearchPaths() {
		return this.librarianPath;
	}
	
	public String getSettingValueString(String settingName) {
		if (this.bsp != null) {
			return bsp.getSettingValueString(settingName);
		}
		return null;
	}

	/**
	 * Determines whether the default resetting of messages on certain events
	 * will be true or false.  Default is enable resetting.
	 * @param enable
	 */
	public void enableMessageConsoleReset(boolean enable) {
		this.enableResetConsole = enable;
	}

	/**
	 * Export the differences between the last exported settings file and the
	 * current settings
	 * @param exportTclFile
	 * @return false if there is no previous settings file, otherwise the export result
	 * @throws Exception
	 */
	public boolean exportBspTclScript (File exportTclFile) throws Exception {
		LoggingMode oldMode = LoggingModelUtils.getLoggingMode();
		LoggingModelUtils.setLoggingMode(LoggingMode.ERROR);
		if (previousSettingsFile != null) {
			LoggingModelUtils.setLoggingMode(oldMode);
			return BspFactory.exportBspDifferencesTclScript(bsp, previousSettingsFile, exportTclFile);
		}
		LoggingModelUtils.setLoggingMode(oldMode);
		return false;
	}

	public File getPreviousSettingsFile() {
		return previousSettingsFile;
	}
	
	public void shutdown() {
		if (previousSettingsFile != null && previousSettingsFile.exists()) {
			previousSettingsFile.deleteOnExit();
		}
	}

	public void ignoreComponentGeneratedFile(String componentName,
			String filePath, Boolean ignored) {
		if (bsp != null) {
			this.bsp.setIgnoreFile(componentName, filePath, ignored);
			this.fireChange(BSP_IGNORED_FILE, null, null);
		}
	}

	public void addLinkerMemoryDevice(String deviceName, String sSize, String sBaseAddress) {
		boolean valid = true;
		if (!isValidNumberFormat(sSize)) {
			valid = false;
		}
		if (!isValidNumberFormat(sBaseAddress)) {
			valid = false;
		}
		if (!valid) {
			return;
		}
		if (bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			gen.addMemoryDevice(deviceName, sBaseAddress, sSize);
			
			IMemoryDevice device = gen.getMemoryDevice(deviceName);
			if (device != null) {
				this.setUnsavedChanges(true);
				device.setUserDefined(true);
				this.fireChange(ADDED_LINKER_DEVICE, null, deviceName);
			}
		}
		else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}
	}

	public void removeLinkerMemoryDevice(String name) {
		if (bsp != null) {
			ILinkerXGenerator gen = bsp.getLinkerXGenerator();
			gen.deleteMemoryDevice(name);
			this.fireChange(DELETE_LINKER_DEVICE, name, null);
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}
		
	}

	public void setBspVersion(String version) {
		if (this.bsp != null) {
			bsp.setBspVersion(BspFactory.getLibrarian(), version);
			this.fireChange(BSP_SET, null, this.bsp);
		} else {
			LoggingModelUtils.logDebug("There is no BSP loaded in memory");
		}
	}

	public boolean isBspDirty() {
		if (this.bsp != null) {
			return bsp.isDirty();
		}
		return false;
	}


	public List<String> getSupportedBspTypes(String cpuName,
			String sopcinfoPath, ILibrarian librarian) {
		BspDefaultSettingsTclManipulator manip = new BspDefaultSettingsTclManipulator(this.librarianPath, this.librarianFactoryPath);
		if (librarian != null) {
			return manip.getSupportedBspTypes(cpuName, sopcinfoPath, librarian);
		}
		return manip.getSupportedBspTypes(cpuName, sopcinfoPath);
	}
}

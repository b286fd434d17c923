package com.torrazo.embeddedsw.bsp;

import com.torrazo.embeddedsw.bsp.elements.BaseSoftwareElementClass;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.export_tcl.TclScriptGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.bsp.settings.XmlBeanSettingsImporter;
import com.torrazo.embeddedsw.bsp.utils.LibraryUtils;
import com.torrazo.embeddedsw.bsp.utils.RuntimeUtils;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.utilities.HpsXmlUtils;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.FileAndConsoleLogger;
import com.torrazo.embeddedsw.utilities.log.LogProgress;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Class to create and load BSP objects.
 */
public final class BspFactory {
	/**
	 * Every open and create entry point throws a RuntimeException while this is null, so
	 * setLibrarian must run first.
	 */
	private static ILibrarian librarian = null; 
	//Unit tests need to be able to call BspFactory.setTest and resets the ILibrarian
	//This variable is used to set an override and will not clear the ILibrarian
	private static boolean testLibrarianOverride = false;
	private static TclScriptGenerator tclGenerator;
	
	/**
	 * This is filled only by setLibrarian while the test override is off. Until then the listing
	 * methods below iterate a null collection and throw. A null librarian leaves it as an empty
	 * set.
	 */
	private static Collection<ICatalogCard> osCatalogCards;

	/**
	 * Creates or loads a BSP object.
	 *
	 * This method loads the settings from the file specified by the parameter
	 * <code>bspSettingsFile</code>, instantiates a BSP object of the type in the settings
	 * file, and sets all the properties found in the settings file. The SOPC
	 * System referenced in <code>bspSettingsFile</code> is loaded to get the IP
	 * components in the system.
	 *
	 * @param bspSettingsFile settings file for this BSP instance
	 * @return BSP instance
	 * @throws Exception
	 */
	
	public static IBsp open(final File bspSettingsFile) throws Exception {
		// Null path and CPU arguments mean the values are taken from the settings file header.
		return open(bspSettingsFile, null, null, null);
	}

	/**
	 * Creates or loads a BSP object.
	 *
	 * This method loads the settings from the file specified by the parameter
	 * <code>bspSettingsFile</code>, instantiates a BSP object of the type in the settings file, and
	 * sets all the properties found in the settings file. The SOPC System
	 * specified by <code>sopcPath</code> is loaded to get the IP components in the system and
	 * sets the processor to the CPU.
	 *
	 * @param bspSettingsFile settings file for this BSP instance
	 * @param sopcPathRelativeToCwd path to the sopcinfo file or path to the EnsembleReport file
	 * @param cpuName specifies the initial CPU to be set
	 * @return BSP instance
	 * @throws Exception
	 */
	
	public static IBsp open(final File bspSettingsFile, final String sopcPathRelativeToCwd,
			final String cpuName) throws Exception {
		return open(bspSettingsFile, sopcPathRelativeToCwd, null, cpuName);
	}
	
	public static IBsp open(final File bspSettingsFile, final String sopcPathRelativeToCwd,
			final String hpsIswInfoPathRelativeToCwd, final String cpuName) throws Exception {

		if (librarian == null) {
			throw new RuntimeException("BSP Component librarian must be set for this operation to occur"); //$NON-NLS-1$
		}

		XmlBeanSettingsImporter loadedSettings = new XmlBeanSettingsImporter(
				bspSettingsFile);
		Map<String, String> settingsHeader = loadedSettings.getSettingsHeaderMap();

		//set bsp type
		String bspType = settingsHeader.get("BspType"); //$NON-NLS-1$

		String sopcPath = sopcPathRelativeToCwd;

		// An explicit path argument wins. Otherwise a relative SopcDesignFile from the header is
		// resolved against the settings file, then made relative to the working directory
		// (user.dir), so later code can use it from there.
		if (sopcPath == null) {
			// trying to load sopc system from the settings file
			String sopcPathStoredInSettings = settingsHeader.get("SopcDesignFile"); //$NON-NLS-1$
			
			if (sopcPathStoredInSettings != null) {
				File sopcPathStoredInSettingsFile = new File(sopcPathStoredInSettings);
				if (!sopcPathStoredInSettingsFile.isAbsolute()) {
					// SOPC design path is relative, create absolute path from it
					sopcPath = PathUtils.convertToAbsolutePath(bspSettingsFile, sopcPathStoredInSettings);
					
					// convert to relative path
					sopcPath = PathUtils.convertToRelativePath(new File(sopcPath), new File(System.getProperty("user.dir")));//$NON-NLS-1$
				} else {
					sopcPath = sopcPathStoredInSettings;
				}
				
				//convert file separators
				sopcPath = AltFile.localSlash(sopcPath);
			}

		}

		String hpsIswInfoPath = hpsIswInfoPathRelativeToCwd;

		// This follows the same rule as the design path, using the HpsSettingsPath header.
		if (hpsIswInfoPath == null) {
			// trying to load Hps Isw Info System from the settings file
			String hpsIswInfoPathStoredInSettings = settingsHeader.get("HpsSettingsPath"); //$NON-NLS-1$

			if (hpsIswInfoPathStoredInSettings != null) {
				File hpsIswInfoPathStoredInSettingsFile = new File(hpsIswInfoPathStoredInSettings);
				if (!hpsIswInfoPathStoredInSettingsFile.isAbsolute()) {
					// HPS settings path is relative, create absolute path from it
					hpsIswInfoPath = PathUtils.convertToAbsolutePath(bspSettingsFile, hpsIswInfoPathStoredInSettings);

					// convert to relative path
					hpsIswInfoPath = PathUtils.convertToRelativePath(new File(hpsIswInfoPath), new File(System.getProperty("user.dir")));//$NON-NLS-1$
				} else {
					hpsIswInfoPath = hpsIswInfoPathStoredInSettings;
				}

				//convert file separators
				hpsIswInfoPath = AltFile.localSlash(hpsIswInfoPath);
			}

		}

		String effectiveCpuName = cpuName;
		// An explicit CPU name wins over the Cpu header value.
		if (effectiveCpuName == null) {
			effectiveCpuName = settingsHeader.get("Cpu"); //$NON-NLS-1$
		}

		//construct this BSP object
		IBsp bsp = null;
		String bspVersion = settingsHeader.get("BspVersion"); //$NON-NLS-1$

		bsp = create(bspType, bspVersion, bspSettingsFile, sopcPath, hpsIswInfoPath, effectiveCpuName, loadedSettings);

		// create returns null only when no BSP instance could be made. A failed initialization
		// still returns the BSP.
		if (bsp == null) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.BSP_NOT_VALID);
		}

		IMessageLogger logger = new FileAndConsoleLogger();

		// Validation and warnings run only on a non-null BSP. Their results are logged, not
		// returned.
		if (bsp != null) {
			bsp.validate(logger);
			bsp.checkWarnings(logger);			
		}

		return bsp;
	}
	
	/**
	 * Create a IBSP object.
	 *
	 * This method creates a BSP object with an associated ensemble report.
	 *
	 * @param bspSettingsFile settings file for this BSP instance
	 * @param ensembleReport referenced ensemble report
	 * @param cpuName CPU to get sources and settings from
	 * @return BSP instance
	 * @throws Exception
	 */
	public static IBsp createFromEnsembleReport(final String bspType, final String bspVersion,  final File bspSettingsFile,
			final EnsembleReport ensembleReport, final String cpuName) throws Exception {

		if (librarian == null) {
			throw new RuntimeException("BSP Component librarian must be set for this operation to occur"); //$NON-NLS-1$
		}

		//construct this BSP object
		IBsp bsp = newBspInstance(bspType, bspVersion);

		if (bsp == null) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.BSP_TYPE_NOT_FOUND, bspType);
		} else {

			// Unlike create, this path neither loads settings nor registers a project path. Null
			// arguments leave the matching BSP property untouched.
			if (bspSettingsFile != null) {
				bsp.setBspSettingsFile(bspSettingsFile);
			}

			if (ensembleReport != null) {
				bsp.setSopcSystem(SopcSystem.create(ensembleReport));
			}

			if (cpuName != null) {
				bsp.setPhysicalCpuName(cpuName);
			}


			IMessageLogger logger = new FileAndConsoleLogger();

			// An invalid BSP is logged as SEVERE but still returned.
			if (!bsp.validate(logger)) {
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.BSP_NOT_VALID);
			}

			bsp.checkWarnings(logger);			
		}

		return bsp;

	}
	
	
	/**
	 * Create a IBSP object. <p> This method creates a BSP object with an
	 * associated SOPC System.
	 *
	 * @param bspSettingsFile settings file for this BSP instance
	 * @param sopcSys Reference SOPC System
	 * @param cpuName CPU to get sources and settings from
	 * @return BSP instance
	 * @throws Exception
	 */
	public static IBsp createFromSopcSystem(final String bspType, final String bspVersion, final File bspSettingsFile,
			final SopcSystem sopcSys, final String cpuName) throws Exception {

		if (librarian == null) {
			throw new RuntimeException("BSP Component librarian must be set for this operation to occur"); //$NON-NLS-1$
		}
	
		IBsp bsp = newBspInstance(bspType, bspVersion);

		if (bsp == null) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.BSP_TYPE_NOT_FOUND, bspType);
		} else {

			if (bspSettingsFile != null) {
				bsp.setBspSettingsFile(bspSettingsFile);
			}

			if (sopcSys != null) {
				bsp.setSopcSystem(sopcSys);
			}

			if (cpuName != null) {
				bsp.setPhysicalCpuName(cpuName);
			}


			IMessageLogger logger = new FileAndConsoleLogger();

			// An invalid BSP is logged as SEVERE but still returned.
			if (!bsp.validate(logger)) {
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.BSP_NOT_VALID);
			}

			bsp.checkWarnings(logger);			
		}

		return bsp;

	}

	/**
	 * Creates and returns a BSP object. <p> This method instantiates a BSP object
	 * of the type and version indicated by parameters <code>bspType</code> and
	 * <code>bspVersion</code>, and sets all the properties. The SOPC System
	 * specified by <code>sopcDesignPath</code> is loaded to get the IP
	 * components in the system and sets the processor to the CPU.
	 *
	 * @param bspType Type of the BSP to create
	 * @param bspVersion Version of the BSP to obtain
	 * @param bspSettingsFileName BSP settings file specify a new BSP settings file
	 * @param sopcDesignPath Reference SOPC System
	 * @param cpuName CPU to get sources and settings from
	 * @return Freshly-constructed IBsp object
	 * @throws Exception
	 */
	public static IBsp create(final String bspType, final String bspVersion,
			final File bspSettingsFileName, final String sopcDesignPath,
			final String cpuName, XmlBeanSettingsImporter loadedSettings) throws Exception {
		return create(bspType, bspVersion, bspSettingsFileName, sopcDesignPath, null, cpuName, loadedSettings);
	}
	
	/**
	 * Creates and returns a BSP object. <p> This method instantiates a BSP object
	 * of the type and version indicated by parameters <code>bspType</code> and
	 * <code>bspVersion</code>, and sets all the properties. The SOPC System
	 * specified by <code>sopcDesignPath</code> is loaded to get the IP
	 * components in the system and sets the processor to the CPU.
	 *
	 * @param bspType Type of the BSP to create
	 * @param bspVersion Version of the BSP to obtain
	 * @param bspSettingsFileName BSP settings file to specify a new BSP settings file
	 * @param sopcDesignPath Reference SOPC System
	 * @param hpsIswInfoPath Reference HPS ISW Folder
	 * @param cpuName CPU to get sources and settings from
	 * @param loadedSettings Loaded XML resource for a BSP
	 * @return Freshly-constructed IBsp object
	 * @throws Exception
	 */
	public static IBsp create(final String bspType, final String bspVersion,
			final File bspSettingsFileName, final String sopcDesignPath,
			final String hpsIswInfoPath, final String cpuName, XmlBeanSettingsImporter loadedSettings) throws Exception {
		if (librarian == null)
		{
			throw new RuntimeException("BSP Component librarian must be set for this operation to occur"); //$NON-NLS-1$
		}

		// register the SOPC design's project path with the librarian
		if ((sopcDesignPath != null) && (sopcDesignPath.length() > 0))
		{
			LibraryUtils.addSopcProjectPathToLibrarian(librarian, sopcDesignPath);
		}

		//construct this BSP object
		IBsp bsp = newBspInstance(bspType, bspVersion);

		if (bsp == null) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.BSP_TYPE_NOT_FOUND, bspType);
			return null;
		}else{
			// A false result is only logged. The partly initialized BSP is still returned.
			if (!initBspSopcSystemAndCpu(bsp, bspSettingsFileName, sopcDesignPath,hpsIswInfoPath,  cpuName, loadedSettings))
			{
				LoggingModelUtils.logError(Messages.BSP_NOT_VALID);
			}
		}

		return bsp;
	}

	private static boolean initBspSopcSystemAndCpu(final IBsp bsp,
			final File bspSettingsFile, final String sopcDesignPath, final String hpsIswInfoPath,
			final String cpuName, XmlBeanSettingsImporter loadedSettings) throws Exception {

		if (librarian == null) {
			throw new RuntimeException(
					"BSP Component librarian must be set for this operation to occur"); //$NON-NLS-1$
		}

		// The settings file is set before load, and load runs before the design path is applied.
		// Settings are therefore in place when the SOPC system is read.
		if (bspSettingsFile != null) {
			bsp.setBspSettingsFile(bspSettingsFile);
		}

		if (loadedSettings != null)
		{
			bsp.load(loadedSettings);
		}

		if ((sopcDesignPath != null) && (sopcDesignPath.length() > 0)) {

			File sopcDesignPathFile = new File(sopcDesignPath);
			String sopcPathMessage = sopcDesignPath;
			// A relative design path is only treated as relative to the settings file when a
			// settings file is given. The log message then shows the path in that form.
			if (bspSettingsFile != null && !sopcDesignPathFile.isAbsolute()) {
				bsp.setRelativePathsToSettingsFileEnabled(true);

				sopcPathMessage = (AltFile.localSlash(PathUtils
						.convertToRelativePath(sopcDesignPath,
								bspSettingsFile.getCanonicalPath(), true)))
						+ " [relative to settings file]"; //$NON-NLS-1$
			}
			//Log either reading *.swinfo, *.sopcinfo, or *.sopc file
			if (sopcDesignPath.endsWith(".swinfo")) { //$NON-NLS-1$
				LoggingModelUtils.logVerbose(Messages.LOADING_SWINFO_FILE, sopcPathMessage);				
			} else if (sopcDesignPath.endsWith(".sopcinfo")) { //$NON-NLS-1$
				LoggingModelUtils.logVerbose(Messages.LOADING_SOPCINFO_FILE, sopcPathMessage);
			} else if (sopcDesignPath.endsWith(".sopc")) { //$NON-NLS-1$
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SUPPORT_FOR_SOPC_FILE, sopcPathMessage);
			} else {
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.UNRECOGNIZED_SOPC_DESIGN_FILENAME_EXTENSION, sopcPathMessage);
			}
			
			//Loads the reference SOPC System
			bsp.setSopcDesignPath(sopcDesignPath);

			//Set the processor if one was given
			if (cpuName != null) {
				bsp.setPhysicalCpuName(cpuName);
			}
			
			// StatusModel is global and was cleared in newBspInstance. This counts every SEVERE
			// message since then, including those from bsp.load, setSopcDesignPath and the .sopc
			// or unknown extension check above. The design path is already stored on the BSP even
			// when false is returned.
			if (StatusModel.getInstance().getMessages(Level.SEVERE).size() > 0) {
				return false;
			}
			else if (StatusModel.getInstance().getMessages(Level.WARNING).size() == 0)
			{
				//Log read completed message
				if (sopcDesignPath.endsWith(".swinfo")) { //$NON-NLS-1$
					LoggingModelUtils.logVerbose(Messages.LOADED_SWINFO_FILE, sopcPathMessage);				
				} else if (sopcDesignPath.endsWith(".sopcinfo")) { //$NON-NLS-1$
					LoggingModelUtils.logVerbose(Messages.LOADED_SOPCINFO_FILE, sopcPathMessage);
				}
			}

		}
		
		if (loadedSettings != null)
		{
			// Ignored-file flags are applied after the SOPC system is set. Without settings, none
			// are applied.
			for (SettingsDocument.Settings.IgnoredFileInfo ignoredFileInfo : loadedSettings.getIgnoredFileInfos()) {
				bsp.setIgnoreFile(ignoredFileInfo.getComponentName(), ignoredFileInfo.getFileName(), true);
			}
		}

		if ((hpsIswInfoPath != null) && (hpsIswInfoPath.length() > 0))
		{
			bsp.setHpsSettingsPath(hpsIswInfoPath);
			// This only happens when no design file is given. If hps.xml in the HPS folder reports
			// Arria 10, a SOPC system is built from the bundled arria10_soc.sopcinfo resource
			// instead.
			if ((sopcDesignPath == null) || (sopcDesignPath.length() == 0)) {
				File hpsXmlFile = new File(hpsIswInfoPath, "hps.xml");
				
				if (IDeviceFamily.EDeviceFamily.ARRIA10.equals(HpsXmlUtils.getDeviceFamily(hpsXmlFile)))
				{
					String sopcinfoXml = RuntimeUtils.getResourceContent(RuntimeUtils.class.getName(), "arria10_soc.sopcinfo");
					final EnsembleReport ensembleReport = EnsembleReport.fromXml(sopcinfoXml);
					final SopcSystem sopcSystem = SopcSystem.create(ensembleReport);
					bsp.setSopcSystem(sopcSystem);
				}
			}
		}
		return true;
	}



	/**
	 * Create an empty IBSP object.
	 *
	 * @param bspType Type of the BSP to create
	 * @param bspVersion Version of the BSP to obtain
	 * @return IBsp Freshly-constructed IBsp object
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("unchecked")
	private static IBsp newBspInstance(final String bspType, final String bspVersion)
			throws ClassNotFoundException {
		// The system model and the status and info logs are process-wide singletons. Clearing them
		// here means the SEVERE check in initBspSopcSystemAndCpu only sees messages from this BSP.
		// It also means anything logged before this call is dropped, including anything logged
		// while the project path was registered in create.
		SopcSystemModel.clearInstance();
		SopcSystemModel.getInstance().reset();
		LoggingModelUtils.clearStatus();
		LoggingModelUtils.clearInfo();

		// A null type is logged and yields null. An unknown type throws instead.
		if (bspType == null) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.BSP_TYPE_NOT_SET);
			return null;
		}

		// Is this BSP type in the list of available BSP types?

		Set<String> availableBspTypes = getAvailableBspTypes();
		boolean found = false;
		for (String availableBspType : availableBspTypes){
			// The type lookup ignores case, because getAvailableBspTypes lowercases card names.
			if (availableBspType.equalsIgnoreCase(bspType)){
				found = true;
				break;
			}
		}

		if (!found) {
			LoggingModelUtils.logError(Messages.BSP_TYPES, availableBspTypes);
			String msg = MessageFormat.format(Messages.BSP_UNKNOWN.toString(), bspType);
			throw new RuntimeException(msg);
		}

		//Lets grab the catalog card instance
		ICatalogCard bspCatalogCard = LibraryUtils.getOsSoftwareCatalogCard(osCatalogCards, bspType, bspVersion);
		//Are there OS catalog cards?
		if (bspCatalogCard== null) {
			throw new RuntimeException("BSP software component catalog cards not found for type: "
					+ bspType + ":" + bspVersion);
		}


		IOsElement osSoftwareElementInstance = null;
		IElementClass<? extends IElement> elementClass = bspCatalogCard.getObject(IElementClass.class);
		if (elementClass!=null){
			osSoftwareElementInstance = (IOsElement) elementClass.newInstance();
			if (osSoftwareElementInstance == null) {
				throw new RuntimeException("BSP software element not instantiated: "
						+ bspType);
			}
		}else {
			throw new RuntimeException("BSP software element class not found of type: "
					+ bspType);
		}

		IBsp extendedBsp = null;

		// The OS element may name a different BSP type that picks the provider. When it names
		// none, the requested type is used.
		String extendedBspType = osSoftwareElementInstance.getBspTypeExtended();

		if (extendedBspType == null) {
			extendedBspType = bspType;
		}

		IBspProvider bspServiceProvider = getBspProvider(extendedBspType);
		String bspProviderBspType = "none";
		if (bspServiceProvider != null) {
			bspProviderBspType = bspServiceProvider.getBspType();
			if (extendedBspType.equalsIgnoreCase(bspProviderBspType)) {
				extendedBsp = (IBsp) BeanElementClass.newInstance(bspServiceProvider.getServiceClass());
				if (extendedBsp != null) {
					// The extended type's element is looked up first under the requested version.
					// If that fails, the "default" version is tried. If both fail, only a debug
					// line is logged and no extended element is added.
					ICatalogCard bspExtendedCatalogCard = LibraryUtils.getOsSoftwareCatalogCard(osCatalogCards, extendedBspType, bspVersion);
					//Allow a fall back on default
					if (bspExtendedCatalogCard == null) {
						LoggingModelUtils.logDebug("No BSP software components found of type: "
								+ extendedBspType + ":" + bspVersion);
						bspExtendedCatalogCard = LibraryUtils.getOsSoftwareCatalogCard(osCatalogCards, extendedBspType, "default"); //$NON-NLS-1$
					}
					
					if (bspExtendedCatalogCard != null) {
						elementClass = bspExtendedCatalogCard.getObject(IElementClass.class);
						if (elementClass!=null){
							extendedBsp.addOsElement((IOsElement) elementClass.newInstance());
						}else {
							throw new RuntimeException("No BSP software components found of type: "
									+ extendedBspType + ":" + bspVersion);						
						}
					} else {
						LoggingModelUtils.logDebug("No BSP software components found of type: "
								+ extendedBspType + ":" + bspVersion);
					}
				
				}
			}
			else {
				extendedBsp = (IBsp) BeanElementClass.newInstance(AbstractBsp.class);
			}

			if (extendedBsp != null) {
				// The initialization callback runs only when this element is newly added, so an
				// element that is already present is not initialized twice.
				if (!extendedBsp.getOsElements().contains(osSoftwareElementInstance)){
					extendedBsp.addOsElement(osSoftwareElementInstance);
					extendedBsp.getSoftwareElementSupport().executeCallback(null, osSoftwareElementInstance, IBaseSoftwareElement.CallbackType.INITIALIZATION_CALLBACK);
				}

				// Generators are added after all OS elements are in place.
				extendedBsp.addGenerators();
			} else {
				throw new RuntimeException("No BSP Java container instance created for: " + bspType);				
			}

			LoggingModelUtils.logDebug("Bsp initialized " + bspType + ":" + bspVersion);

			// bspVersion must be non-null on this path, since equals is called on it. The literal
			// "default" turns on default-version mode.
			if (bspVersion.equals("default")) {
				extendedBsp.setEnableDefaultBspVersion(true);
			}
		} else {
			throw new RuntimeException("No BSP Service Provider plugin found for type: "
					+ bspType);
		}

		
		return extendedBsp;
	}
	
	/**
	 * Method to check if the there is any Hps BSP is found
	 * @return true if a Hps BSP is detected
	 */
	public static boolean isHpsBspFound() {
		// A null handoff folder means any bootloader or generic card counts as HPS.
		return getAvailableBspNameToDisplayNameMap(null, false, true).size() > 0;
	}
	
	
	/**
	 * Method to check if there is any non-Hps BSP found
	 * @return true if a non-Hps BSP is detected
	 */
	public static boolean isNonHpsBspFound() {
		return getAvailableBspNameToDisplayNameMap(null, true, false).size() > 0;
	}
	
	/**
	 * This method returns a mapping of the available BSP, where the first string
	 * is the name of the card, and the second string is the display name. This
	 * is useful for applications that want to allow the user to see a friendlier
	 * name, but use the name internally since it's unique.
	 * 
	 * @return A mapping between the names of BSP components and their display
	 *         names.
	 */
	public static Map<String, String> getAvailableBspNameToDisplayNameMap() {
		return getAvailableBspNameToDisplayNameMap(null, true, true);
	}
	
	public static Map<String, String> getAvailableBspNameToDisplayNameMap(String hpsIswHandoff, boolean includeNonHpsCatalogCard, boolean includeHpsCatalogCard)
	{
		// Keys are lowercased card names, kept sorted by the TreeMap. Several versions of one card
		// collapse to a single key, and the last display name wins.
		Map<String, String> nameMap = new TreeMap<String, String>();
	
		for (ICatalogCard bspCatalogCard : osCatalogCards) {
			boolean isHpsCatalogCard = isHpsCatalogCard(hpsIswHandoff, bspCatalogCard);
			
			if ((isHpsCatalogCard && includeHpsCatalogCard) || (!isHpsCatalogCard && includeNonHpsCatalogCard)) {
				nameMap.put(bspCatalogCard.getName().toLowerCase(),
						bspCatalogCard.getDisplayName());
			}
		}

		return Collections.unmodifiableMap(nameMap);

	}

	/**
	 * Only OS elements whose extended type is "bootloader" or "generic" count as HPS cards.
	 */
	public static boolean isHpsCatalogCard(String hpsIswHandoff, ICatalogCard card) {
		BaseSoftwareElementClass elementClass = card.getObject(BaseSoftwareElementClass.class);
		if (elementClass!=null){
			IElement element = elementClass.newInstance();
			if (element instanceof IOsElement) {
				IOsElement osElement = (IOsElement) element;
				String bspTypeExtended = osElement.getBspTypeExtended();
				if ("bootloader".equalsIgnoreCase(bspTypeExtended) || "generic".equalsIgnoreCase(bspTypeExtended)) { //$NON-NLS-1$ //$NON-NLS-2$
					//If no handoff folder is given, there is no limitation in returning this card
					if (hpsIswHandoff == null || hpsIswHandoff.length() == 0) {
						// With no handoff folder, every bootloader or generic card counts.
						return true;
					}
					
					File hpsXml = new File(hpsIswHandoff, "hps.xml");

					// With a handoff folder, hps.xml must exist there. Bootloader cards then match
					// only Arria 10, and generic cards match only Cyclone V or Arria V. Without
					// hps.xml the card is not HPS.
					if (hpsXml.exists())
					{
						IDeviceFamily.EDeviceFamily detectedDeviceFamily = HpsXmlUtils.getDeviceFamily(hpsXml);
						if ("bootloader".equalsIgnoreCase(bspTypeExtended)) { //$NON-NLS-1$
							return IDeviceFamily.EDeviceFamily.ARRIA10.equals(detectedDeviceFamily);
						} else if ("generic".equalsIgnoreCase(bspTypeExtended)) { //$NON-NLS-1$
							return IDeviceFamily.EDeviceFamily.CYCLONEV.equals(detectedDeviceFamily) || IDeviceFamily.EDeviceFamily.ARRIAV.equals(detectedDeviceFamily);
						}
					}
				} 
			}
		}
		return false;		
	}
	
	
	
	/**
	 * Returns the currently registered Librarian service. Must be set with
	 * setLibrarian before using any functions in this class
	 * 
	 * @return The registered ILibrarian service
	 */
	public static ILibrarian getLibrarian() {
		return librarian;
	}

	/**
	 * Set the librarian used to find the BSP
	 * 
	 * @param librarian
	 */
	public static void setLibrarian(ILibrarian librarian) {
		// When both the old and the new librarian are non-null, both are cast to Conan, so any
		// other ILibrarian implementation throws ClassCastException here.
		boolean isSame = false;
		
		// While the test override is set, every call is ignored, so a librarian injected by a test
		// cannot be replaced.
		if (!testLibrarianOverride)
		{
			ILibrarian oldLibrarian = BspFactory.librarian;
			
			if ((oldLibrarian != null) && (librarian != null))
			{
				String oldProjectDir = ((Conan)oldLibrarian).getProjectVariable("IP_PROJECTDIR"); //$NON-NLS-1$
				String newProjectDir = ((Conan)librarian).getProjectVariable("IP_PROJECTDIR"); //$NON-NLS-1$
				
				List<ICatalogCard> oldCatalogCards = ((Conan)oldLibrarian).getCatalogCards(null);
				List<ICatalogCard> newCatalogCards = ((Conan)librarian).getCatalogCards(null);
				
				// Two librarians count as the same when their IP_PROJECTDIR values are equal and
				// non-null and their catalog card lists are equal.
				isSame = (oldProjectDir != null) && (oldProjectDir.equals(newProjectDir)) && (oldCatalogCards.equals(newCatalogCards));
				
				if (!isSame)
				{
					// The second test covers the case where both project directories are the same
					// reference, which includes both being null, again with equal card lists.
					isSame = (oldProjectDir == newProjectDir) && (oldCatalogCards.equals(newCatalogCards));
				}
			}
			if (!isSame)
			{
				BspFactory.librarian = librarian;
			}
			else
			{
				// An equal librarian keeps the old instance and the cached OS catalog cards, so
				// the cards are not fetched again.
				return;
			}
			
			if (librarian != null)
			{
				osCatalogCards = LibraryUtils.getOsSoftwareCatalogCards(BspFactory.librarian);
			}
			else
			{
				osCatalogCards = Collections.emptySet();
			}
		}
		else {
			LoggingModelUtils.logDebug("This librarian set was skipped for testing purposes only");
		}
	}
	
	/**
	 * This function finds bsp types installed into the librarian and returns
	 * them as a list.
	 * 
	 * @return a Set containing the list of bsp types
	 */
	public static Set<String> getAvailableBspTypes() {
		
		// The set keeps catalog order and drops duplicate versions of the same lowercased name.
		Set<String> types = new LinkedHashSet<String>();
	
		for (ICatalogCard bspCatalogCard : osCatalogCards) {	
			types.add(bspCatalogCard.getName().toLowerCase());			
		}

		// An empty catalog is an error, not an empty result.
		if (types.size() == 0) {
			throw new RuntimeException("No BSP components found "
					+ librarian.getClass().getName());
		}
	
		return Collections.unmodifiableSet(types);
	}
	
	/**
	 *  This function will override the librarian set test statement
	 */
	public static void setTestLibrarianOverride(boolean testLibrarianOverride) {
		BspFactory.testLibrarianOverride = testLibrarianOverride;
	}
	
	
	/**
	 *  Check if testing librarian override is being used
	 */
	public static Boolean isTestLibrarianOverride() {
		return testLibrarianOverride;
	}

	/**
	 * Generate a TCL script to convert one BSP settings file to another.
	 * 
	 * @param currentBsp <code>IBsp</code> object containing the current BSP
	 *                settings.
	 * @param previousBspFile <code>File</code> object containing the previous BSP
	 *                settings.
	 * @param targetTclFile <code>File</code> object for the TCL script to be created.
	 * @return <code>true</code> if differences between the BSP settings were found.
	 * @throws Exception
	 */
	public static boolean exportBspDifferencesTclScript(IBsp currentBsp, File previousBspFile, File targetTclFile) throws Exception {
		tclGenerator = getTclGenerator();
		// The progress thread logs while the import and export phases run. It is interrupted
		// afterwards, and join(0) waits until it has ended.
		LogProgress logProgressRunnable = LogProgress.create(
				Messages.PROGRESS_MESSAGE, Messages.DEBUG_GENERATING_PROGRESS_MESSAGE);
				logProgressRunnable.setProgressToConsole(false);
		Thread progressThread = new Thread(logProgressRunnable);
		progressThread.start();

		tclGenerator.importPhase(previousBspFile, currentBsp);
		tclGenerator.exportPhase(targetTclFile.getPath());

		progressThread.interrupt();
		progressThread.join(0);
		LoggingModelUtils.logInfo(Messages.CREATED_FILE, targetTclFile);

		// The result is read from the shared generator after this export.
		return tclGenerator.hasDifferences();
	}

	
	public static TclScriptGenerator getTclGenerator(){
		// A single generator is created lazily and reused by every export.
		if(tclGenerator == null){
			tclGenerator = new TclScriptGenerator();
		}
		return tclGenerator;
	}

	static IBspProvider getBspProvider(String bspType) {
		Iterable<IBspProvider> providers = BspProvider.knownProviders();
		// Having no providers at all is an error. Providers that exist but do not match return
		// null, and the type match ignores case.
		if (!providers.iterator().hasNext()) {
			throw new RuntimeException("No BSP Service Provider plugins found");
		}
		for (IBspProvider provider : BspProvider.knownProviders()) {
			if (provider.getBspType().toLowerCase().equals(bspType.toLowerCase())) {
				return provider;
			}
		}
		return null;
	}


	/**
	 * This function retrieves the available BSP versions for a given bspType
	 * 
	 * @param bspType
	 *            Name of the BSP to search for (case-sensitive)
	 * @return a Set containing the list of bsp versions
	 */
	public static Set<String> getAvailableBspVersions(String bspType) {	
		Set<String> bspVersions = new HashSet<>();
		for (ICatalogCard bspCatalogCard : osCatalogCards) {
			// Card names are lowercased before the comparison, so a bspType with uppercase letters
			// never matches. The result is then an empty set.
			if (bspCatalogCard.getName().toLowerCase().equals(bspType)) {
				bspVersions.add(bspCatalogCard.getVersion().getShortString());
			}
		} 
		return Collections.unmodifiableSet(bspVersions);
	}

	public static Collection<ICatalogCard> getOsCatalogCards() {		
		return osCatalogCards;
	}
	

}

/*
 * Implements the shared behaviour of a board support package element by tying together three
 * things: the singleton SOPC system model, a SoftwareElementSupport that holds the OS, driver and
 * software-package elements, and an ordered set of generators. Settings are looked up first in the
 * software elements and then in generators that implement IEmbeddedSoftwareSettings. Writes go
 * through setSettingValueString, which converts and validates the text before handing it to the
 * element that declares the parameter. init must run before nearly any other call, since it
 * creates softwareElementSupport and the generator set that later calls dereference. Persistence
 * is a round trip: save builds a fresh SettingsDocument and writes it as XML, load replays an
 * XmlBeanSettingsImporter, and isDirty compares that importer with the live state.
 */
package com.torrazo.embeddedsw.bsp;

import com.torrazo.embeddedsw.bsp.elements.BaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.BaseSoftwareElementClass;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.generator.IGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.bsp.generator.summary_html.SummaryHtmlGenerator;
import com.torrazo.embeddedsw.bsp.generator.sw_package_files.SwPackageFilesGenerator;
import com.torrazo.embeddedsw.bsp.generator.task_table.TaskTableGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.DriverPackageInfo;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.LinkerRegion;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.LinkerSection;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.MemoryMap;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.Setting;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.SoftwarePackageInfo;
import com.torrazo.embeddedsw.bsp.settings.IEmbeddedSoftwareSettings;
import com.torrazo.embeddedsw.bsp.settings.IPersist;
import com.torrazo.embeddedsw.bsp.settings.XmlBeanSettingsImporter;
import com.torrazo.embeddedsw.bsp.tcl.BspDefaultSettingsTclInterpreter;
import com.torrazo.embeddedsw.bsp.utils.LibraryUtils;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.swinfo.utils.ICpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.IDpxCpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.Mips32CpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.Nios2CpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.NiosDpxCpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;
import com.torrazo.embeddedsw.utilities.HexNumber;
import com.torrazo.embeddedsw.utilities.ParameterDescriptorUtils;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.TclUtils;
import com.torrazo.embeddedsw.utilities.UnquotedString;
import com.torrazo.embeddedsw.utilities.log.FileAndConsoleLogger;
import com.torrazo.embeddedsw.utilities.log.LogProgress;
import com.torrazo.embeddedsw.utilities.log.model.IMessage;
import com.torrazo.embeddedsw.utilities.log.model.IStatusModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils.LoggingMode;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterDescriptor.Range;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.beanelement.BeanElement;
import com.torrazo.sopcmodel.beanelement.BeanElementAnnotation.NotAParameter;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcmodel.extensions.IParameterGroups;
import com.torrazo.sopcmodel.internal.conversions.Converter;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Abstract base for concrete BSP types, which supply getDefaultMemoryRegions. The constructor does
 * not call init, so whoever creates an instance must call init before use. The class listens both
 * to its own parameter changes and to the system model, so a change on either side is mirrored
 * into settings or generators.
 */
public abstract class AbstractBsp extends BeanElement implements IBsp, PropertyChangeListener, IParameterGroups {

    private static final String LWHAL_BSP_TYPE = "lwhal";
    /**
     * Names of environment variables checked in updateBspToSopcSystem; when either one is set, a
     * CPU with an MMU is only reported as detected and not also as a severe "not supported"
     * status.
     */
    private final static String Nios2TestKitEnvVarName = "SOPC_KIT_NIOS2TEST";
    private static final String EpgTestKitEnvVarName = "EPGTEST_HOME";

    /**
     * Module software-assignment key read in checkWarnings; a value of exactly "1" means the
     * module expects a driver.
     */
    private static final String HW_REQUIRES_DRIVER = "requiresDriver";

    /**
     * Shared singleton taken from SopcSystemModel.getInstance() in init; all the CPU, module and
     * sopcinfo accessors further down delegate to it.
     */
    protected ISopcSystemModel sopcSystemModel;

    /**
     * Built in initializeSoftwareCatalogCards from the librarian's driver and software-package
     * catalog cards; it holds the OS, driver and package elements that settings are read from and
     * written to.
     */
    protected ISoftwareElementSupport softwareElementSupport;

    /**
     * Importer for the settings file last loaded or saved. Null means nothing has been persisted
     * yet: isDirty then reports a change, and loadSettings, including the replay triggered by
     * MODULES_ADDED, returns at once.
     */
    protected XmlBeanSettingsImporter loadedEmbeddedSoftwareSettings;

    /**
     * Generators in insertion order, so validation and export visit them in the order they were
     * added; addGenerator rejects an equal generator added a second time.
     */
    private Set<IGenerator> generators;

    /**
     * Document built by createPersistantSettingsDoc during save. setBspVersion resets it to null,
     * which makes isDirty report a change until the next save.
     */
    private SettingsDocument settingsDocument;

    /**
     * Only passes the element class up to BeanElement; no model, support object or generator set
     * exists until init runs.
     */
    public AbstractBsp(BeanElementClass<AbstractBsp> elementClass) {
        super(elementClass);
    }

    /**
     * The value "default" is a sentinel meaning no user-chosen JDI file.
     * createPersistantSettingsDoc and getRelativeJdiPath branch on it, and load overwrites it with
     * the JdiFile header value, which may be null.
     */
    private String jdiPath = "default";
    private File bspSettingsFile;
    /**
     * When true, the sopcinfo, HPS and JDI paths are always converted relative to the settings
     * file when saved; when false, conversion is forced only for paths that are already relative.
     */
    private boolean relativePathsToSettingsFileEnabled;
    /**
     * Stamps of the last generate call, written into the settings header by save and compared by
     * bspInfoChanged. The Unix stamp is System.currentTimeMillis() written as a decimal string.
     */
    protected String bspGeneratedTimeStamp;
    protected String bspGeneratedUnixTimeStamp;
    protected PathConvert bspGeneratedLocation;
    /**
     * True when the BSP version is tracked as "default" rather than as a fixed version; set
     * through setBspVersion and compared with the persisted BspVersion in bspInfoChanged.
     */
    private boolean enableDefaultBspVersion;
    /**
     * Result of the most recent validateSelf run, returned by getlastValid without validating
     * again.
     */
    private boolean lastValid;
    private String hpsSettingsPath;

    /**
     * Order matters here: the anonymous model listener is attached first, then the generator set
     * and the software element support are created, and only then is this object registered on the
     * model as a second listener.
     */
    public void init() {

        // Initialize the SOPC model
        sopcSystemModel = SopcSystemModel.getInstance();
        // Handles model events. A cpuInfo change refreshes the toolchain settings. MODULES_ADDED
        // rebuilds the drivers and then runs the class-level initialization callbacks before the
        // per-instance ones.
        sopcSystemModel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("cpuInfo")) {
                    updateBspToSopcSystem();
                } else if (evt.getPropertyName().equals("MODULES_ADDED")) {
                    updateDriversForSopcSystem();
                    // Class callbacks run before instance callbacks; swapping these two calls
                    // changes the order in which drivers see initialization.
                    softwareElementSupport.executeDriverCallbacks(IBaseSoftwareElement.CallbackType.CLASS_INITIALIZATION_CALLBACK);
                    softwareElementSupport.executeDriverCallbacks(IBaseSoftwareElement.CallbackType.INITIALIZATION_CALLBACK);
                }
            }

            // Assigns drivers to every module in the model, prunes the drivers that no longer
            // match, and finally replays the last loaded settings so stored user values reach the
            // newly created driver elements.
            private void updateDriversForSopcSystem() {
                LoggingModelUtils.logInfo(Messages.LOADING_DRIVERS);

                // A progress logger runs on its own thread while drivers load; it is interrupted
                // and joined below, and its count is reported as seconds in the final message.
                LogProgress logProgressRunnable = LogProgress.create(Messages.PROGRESS_MESSAGE,
                    Messages.DEBUG_LOADING_DRIVERS_MESSAGE);
                Thread progressThread = new Thread(logProgressRunnable);
                progressThread.start();

                // First create a complete set
                Set<SopcModule> modules = new LinkedHashSet<SopcModule>();
                for (SopcModuleWrapper bspModule : sopcSystemModel.getModules()) {
                    modules.add(bspModule.getSopcModule());
                }

                for (SopcModuleWrapper bspModule : sopcSystemModel.getModules()) {
                    // Each assignment may add modules to or remove modules from the model, which
                    // is why the module set is rebuilt below instead of reused.
                    softwareElementSupport.addDriverForBspSopcModule(bspModule.getSopcModule());
                }

                // The previous for loop can bring in more modules and
                // remove other modules, so the final set as to be
                // reevaluated and the unused drivers removed
                modules.clear();
                for (SopcModuleWrapper bspModule : sopcSystemModel.getModules()) {
                    modules.add(bspModule.getSopcModule());
                }
                // Drivers whose module is missing from the rebuilt set are removed.
                softwareElementSupport.pruneUnusedDrivers(modules);
                // interrupt asks the progress thread to stop, and join(0) waits with no timeout
                // until it has ended, so the count read for the log message is final.
                progressThread.interrupt();
                try {
                    progressThread.join(0);
                } catch (InterruptedException e) {
                    LoggingModelUtils.logError(e); // unlikely
                }
                LoggingModelUtils.logInfo(Messages.LOADED_DRIVERS, "Total time taken = "
                    + logProgressRunnable.getProgressCount() + " seconds");

                // Reapplies persisted settings now that the drivers exist; with no loaded importer
                // this does nothing.
                loadSettings(loadedEmbeddedSoftwareSettings);
            }
        });

        // Initialize the generator list
        generators = new LinkedHashSet<IGenerator>();

        try {
            // Subscribes this object to its own parameter changes; propertyChange then forwards a
            // changed setting name and value to setSettingValueString.
            addChangeListener(this);
            initializeSoftwareCatalogCards();
        } catch (Exception e) {
            // Should never happen
            throw new RuntimeException(e);
        }
        SopcSystemModel.getInstance().removePropertyChangeListener(this); // Just to
                                                                          // make
                                                                          // sure
                                                                          // not
                                                                          // twice
        // listening.
        SopcSystemModel.getInstance().addPropertyChangeListener(this);
    }

    /**
     * Runs when the model's cpuInfo changes. For a base OS type of "hal", the tool commands are
     * built from the CPU's toolchain prefix; for example, the prefix "abc-" gives hal.make.cc =
     * "abc-gcc -xc" and hal.make.ar = "abc-ar". Other OS types keep their tool settings unchanged.
     */
    protected void updateBspToSopcSystem() {

        ISopcSystemModel model = sopcSystemModel;

        ICpuInfo newCpuInfo = model.getCpuInfo();

        /*
         * If the BSP type is HAL then update the GCC toolchain prefix. Do not update the
         * GCC toolchain prefix if the bsp type is anything different.
         */

        String prefix = newCpuInfo.getDefaultGccToolchainPrefix();
        if (getBaseOsType().equals("hal")) {
            // The assembler setting also uses the gcc driver, and the -xc and -xc++ flags make gcc
            // treat its input as C or C++ respectively.
            setSettingValueString("hal.make.as", prefix + "gcc");
            setSettingValueString("hal.make.ar", prefix + "ar");
            setSettingValueString("hal.make.cc", prefix + "gcc -xc");
            setSettingValueString("hal.make.cxx", prefix + "gcc -xc++");
            LoggingModelUtils.logStatus(Level.FINE, Messages.SETTING_DEFAULT_BSP_GCC_PREFIX, prefix);

            // C++ is switched off only when the CPU reports that the HAL lacks it; it is never
            // switched back on here.
            if (!newCpuInfo.doesHalSupportsCPlusPlus()) {
                this.setSettingValueString("hal.enable_c_plus_plus", "0");
            }
        }

        /*
         * Display a message if there is an MMU. It is reported as not supported unless one of the
         * test kit environment variables is set.
         */
        if (newCpuInfo.isMmuPresent()) {
            LoggingModelUtils.logInfo(Messages.DETECTED_MMU);
            // A variable set to any value, even an empty string, suppresses the severe status,
            // because only a null result from getenv counts as unset.
            if (System.getenv(Nios2TestKitEnvVarName) == null && System.getenv(EpgTestKitEnvVarName) == null)
                LoggingModelUtils.logStatus(Level.SEVERE, Messages.MMU_NOT_SUPPORTED);
        }
    }

    /**
     * Fetches the catalog cards in the "driver_element" category and in the software-package
     * category, then builds a new SoftwareElementSupport from them, replacing any earlier support
     * object along with all its elements.
     */
    public void initializeSoftwareCatalogCards() {
        Collection<ICatalogCard> driverCatalogCards = LibraryUtils.getCatalogCards(BspFactory.getLibrarian(),
            IBaseSoftwareElement.class, "driver_element");
        Collection<ICatalogCard> swPackageCatalogCards = LibraryUtils.getCatalogCards(BspFactory.getLibrarian(),
            IBaseSoftwareElement.class, LibraryUtils.LIBRARIAN_CATEGORY_SOFTWARE_PACKAGE);

        softwareElementSupport = new SoftwareElementSupport(this, driverCatalogCards, swPackageCatalogCards);
    }

    @Override
    public boolean hasExtension(Class iface) {
        Object extension = getExtension(iface);
        boolean result = extension != null;
        return result;
    }

    @Override
    public <E> E getExtension(Class<E> clazz) {
        if (clazz.isInstance(this))
            return clazz.cast(this);
        else
            return null;
    }

    @Override
    public Set<IGenerator> getGenerators() {
        // Read-only view over the live set, so later addGenerator calls show through it.
        return Collections.unmodifiableSet(generators);
    }

    /**
     * Static and synchronized; it reports IBsp as the element subtype.
     */
    public static synchronized Class<? extends IElement> getSubtype() {
        return IBsp.class;
    }

    /**
     * Throws a RuntimeException when an equal generator is already present; otherwise it
     * subscribes the generator to this BSP's change events, so the generator sees parameter
     * updates from then on.
     */
    protected void addGenerator(IGenerator generator) {
        if (!generators.add(generator)) {
            throw new RuntimeException("Attempt to add duplicate generator instance of type" + generator.getClass().getName());
        }
        this.addChangeListener(generator);
        LoggingModelUtils.logDebug("Added Generator to Bsp " + generator.getName());
    }

    @Override
    public <T extends IGenerator> IGenerator getGenerator(Class<T> clazz) {
        for (IGenerator gen : generators) {
            if (clazz.isInstance(gen)) {
                return gen;
            }
        }
        return null;
    }

    protected boolean validateSopcSystem() {
        return sopcSystemModel.validate();
    }

    /**
     * Runs every check even after one has failed, so all problems are logged in one pass; result
     * only ever moves from true to false. The global StatusModel is cleared first because a later
     * step fails validation on any SEVERE message still held there. The outcome is cached in
     * lastValid.
     */
    protected boolean validateSelf(IMessageLogger logger) {

        boolean result = true;

        // clear the status model
        IStatusModel model = StatusModel.getInstance();
        // Clearing here keeps SEVERE messages logged before this run from failing it.
        model.clear();

        /*
         * Validate the SOPC system model. (This loop checks all modules as well as validating the
         * system itself.)
         */
        if (!validateSopcSystem()) {
            result = false;
        }

        if (!validateCpuArchandBspType()) {
            result = false;
        }

        /*
         * If there is no librarian, we will not be able to check the validity of any of the
         * software components.
         */
        if (BspFactory.getLibrarian() == null) {
            LoggingModelUtils.logError(Messages.LIBRARIAN_NULL);
            result = false;
        }

        /*
         * Validation for each generator.
         */
        for (IGenerator gen : generators) {
            // Every generator is validated; the non-short-circuit &= keeps calling validate after
            // an earlier failure.
            result &= gen.validate(logger);
        }

        /*
         * Validate driver classes and enforce they are the same version
         */
        Map<String,List<String>> driverClassVersionMap = new HashMap<String,List<String>>();
        for( IDriverElement driver : softwareElementSupport.getDriverElements() )
        {
            BaseSoftwareElementClass driverClass = (BaseSoftwareElementClass) driver.getElementClass();
            String driverClassName = driverClass.getName();
            if( driverClassVersionMap.get( driverClassName ) == null )
            {
                driverClassVersionMap.put( driverClassName, new LinkedList<String>() );

            }
            List<String> versionList = driverClassVersionMap.get( driverClassName );
            versionList.add( driverClass.getVersion().toString() );
        }
        for( String driverClass : driverClassVersionMap.keySet() )
        {
            List<String> versionList = driverClassVersionMap.get( driverClass );
            String prevVersion = null;
            for( String version : versionList )
            {
                // Each version is compared only with the one before it; the first mismatch logs
                // one error naming both versions and stops checking that class.
                if( prevVersion != null && !version.equals( prevVersion ) )
                {
                    result &= false;
                    LoggingModelUtils.logError( Messages.DRIVER_VERSION_INCOMPATIBLE, driverClass, version, prevVersion );
                    break;
                }
                prevVersion = version;
            }
        }


        /*
         * Validation for each software component.
         */
        for (IBaseSoftwareElement element : softwareElementSupport.getSoftwareElements()) {
            result &= element.validate(logger);
        }

        /*
         * Run the OS validation callback, only when there is exactly one OS element.
         */
        if ( (getOsElements().size()==1) && !softwareElementSupport.executeCallback(null,getOsElement(), IBaseSoftwareElement.CallbackType.VALIDATION_CALLBACK)) {
            result &= false;
        }

        // Class-level validation callbacks run before the per-instance ones, the same order used
        // for initialization.
        if( !softwareElementSupport.executeDriverCallbacks( IBaseSoftwareElement.CallbackType.CLASS_VALIDATION_CALLBACK ) )
        {
            result &= false;
        }
        if( !softwareElementSupport.executeDriverCallbacks( IBaseSoftwareElement.CallbackType.VALIDATION_CALLBACK ) )
        {
            result &= false;
        }

        /*
         * Check if there are any outstanding validation messages.
         */
        List<IMessage> messages = model.getMessages(Level.SEVERE);
        // A SEVERE message logged since the clear above, whether by the checks or by callbacks,
        // fails validation even when the check that logged it returned true.
        if (messages.size() != 0) {
            result &= false;
        }

        /*
         * Check for interrupt api enumerant conflicts
         */
        String bspInterruptApi = softwareElementSupport.getBspInterruptApi();
        if (bspInterruptApi == null) {
            result &= false;
            LoggingModelUtils.logError(Messages.INCOMPATIBLE_INTERRUPT_APIS);
        }

        if (sopcSystemModel.getCpuModule() != null) {
            // numEICs counts the CPU module's external interrupt controllers. With one or more
            // present, "legacy_interrupt_api" is rejected and every driver using it is named in
            // its own error.
            int numEICs = sopcSystemModel.getCpuModule().getExternalInterruptControllers().size();

            // if the this is an EIC system, then legacy drivers will become incompatible, they
            // incompatible this validation should fail
            if (numEICs > 0 && (bspInterruptApi != null) && bspInterruptApi.equals("legacy_interrupt_api")) {
                result &= false;

                // give error messages for the offending components
                Collection<IDriverElement> driversSupportingLegacyApi = softwareElementSupport.getDriversSupportingInterruptApi("legacy_interrupt_api");

                for (IDriverElement driver : driversSupportingLegacyApi) {
                    LoggingModelUtils.logError(Messages.INVALID_INTERRUPT_API_FOR_SYSTEM, driver.getDisplayName());
                }
            }
        }

        // Extra rules apply only to a Mips32CpuArchitecture: a non-empty interrupt API must be
        // "enhanced_interrupt_api", and C++ must be off.
        ICpuArchitecture cpuArchitecture = sopcSystemModel.getCpuArchitecture();
        if (cpuArchitecture != null) {
            if (!(cpuArchitecture instanceof Nios2CpuArchitecture)) {
                if (cpuArchitecture instanceof Mips32CpuArchitecture) {
                    // Check that we are not generating unsupported code for MIPS IP cores
                    // MIPS IP cores should only work with the enhanced interrupt API

                    if ((bspInterruptApi != null) && !bspInterruptApi.isEmpty()
                            && !bspInterruptApi.equals("enhanced_interrupt_api")) {

                        result &= false;
                        LoggingModelUtils.logError(Messages.UNSUPPORTED_INTERRUPT_API, bspInterruptApi);
                    }

                    // check that C++ was not enabled.
                    String enableCPlusPlusStr = null;
                    enableCPlusPlusStr = getSettingValueString("hal.enable_c_plus_plus");
                    // C++ counts as enabled for "1" or for exactly "true"; this match is
                    // case-sensitive, unlike the stack-checking test below.
                    boolean enableCPlusPlus = (enableCPlusPlusStr != null)
                            && (enableCPlusPlusStr.equals("1") || enableCPlusPlusStr.equals("true"));
                    if (enableCPlusPlus) {
                        result &= false;
                        LoggingModelUtils.logError(Messages.C_PLUS_PLUS_UNSUPPORTED, cpuArchitecture.toString());
                    }
                }
            }
        }

        if (sopcSystemModel.getCpuInfo() != null) {

            // With ECC present, runtime stack checking is refused; its value counts as on for "1"
            // or for "true" in any case.
            if (sopcSystemModel.getCpuInfo().isEccPresent()) {
                String value = getSettingValueString("hal.enable_runtime_stack_checking");
                boolean enableRuntimeStackChecking = ("1".equals(value)) || ("true".equalsIgnoreCase(value));

                if (enableRuntimeStackChecking) {
                    result &= false;
                    LoggingModelUtils.logStatus(Level.SEVERE, Messages.RUNTIME_STACK_CHECKING_NOT_SUPPORTED);
                }
            }
        }

        lastValid = result;
        return result;
    }

    @Override
    public boolean getlastValid() {
        return lastValid;
    }

    /**
     * Matches the architecture's machine name against the base OS type: "nios2" and "mips32" need
     * "hal", "nios2dpx" needs "lwhal", and any other name passes. With no cpuInfo there is nothing
     * to check and the result is true, while cpuInfo with a null architecture fails.
     */
    private boolean validateCpuArchandBspType() {
        if (sopcSystemModel.getCpuInfo() != null) {
            ICpuArchitecture arch = sopcSystemModel.getCpuInfo().getCpuArchitecture();
            if (arch == null) {
                LoggingModelUtils.logStatus(Level.SEVERE, "Nios II architecture is not supported by the BSP type: "
                        + getOperatingSystem());
                return false;
            }
            if ((arch.getMachineName().equals("nios2")) && !getBaseOsType().equals("hal")) {
                LoggingModelUtils.logStatus(Level.SEVERE, "Nios II architecture is not supported by the BSP type: "
                        + getOperatingSystem());
                return false;
            }

            if ((arch.getMachineName().equals("mips32")) && !getBaseOsType().equals("hal")) {
                LoggingModelUtils.logStatus(Level.SEVERE, "MIPS32 architecture is not supported by the BSP type: "
                        + getOperatingSystem());
                return false;
            }

            if ((arch.getMachineName().equals("nios2dpx")) && !getBaseOsType().equals("lwhal")) {
                LoggingModelUtils.logStatus(Level.SEVERE, "Nios II DPX architecture is not supported by the BSP type: "
                        + getOperatingSystem());
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        for (Setting setting : getSettings()) {
            sBuffer.append(setting.getSettingName());
            sBuffer.append(SettingUtils.getSettingValueString(setting));
        }
        return sBuffer.toString();
    }

    public List<Object> getSettingValueRange(String settingName) {

        // Value ranges are not provided here; an empty list is always returned.

        List<Object> result = new LinkedList<Object>();

        return result;
    }

    @Override
    public Setting setSettingValueString(String name, String valueString) {
        Setting setting = getSetting(name);

        if (setting == null) {
            return null;
        }

        // Verify that the current setting value is different from the new one.
        // If it is not, then there is no need to change anything and this function
        // can return to the caller.
        String currentValue = SettingUtils.getSettingValueString(setting);

        String value = null;

        // A fresh converter on each call, extended with the HexNumber and UnquotedString
        // conversions so settings of those types can be parsed.
        Converter converter = Converter.getBasicConverter(true);
        HexNumber.addConversions(converter);
        UnquotedString.addConversions(converter);

        // figure out what is the type assigned to this setting by the component designer
        Class<?> toClass = SettingUtils.getSettingType(setting);

        // if the value string is null, i.e. we are being told to "unset" this setting then the
        // value should remain 'null'
        if (valueString != null) {
            if (!converter.canConvert(valueString.getClass(), toClass)) {
                LoggingModelUtils.logWarning(Messages.INVALID_SETTING_VALUE, name, setting.getType(), valueString);
                return null;
            }
            value = converter.convert(valueString, valueString.getClass(), toClass).toString();
        }

        // The comparison ignores case, so changing "abc" to "ABC" counts as no change and nothing
        // is written.
        if (currentValue.equalsIgnoreCase(value)) {
            LoggingModelUtils.logDebug("Setting '" + name + "' already has its value set to '" + value + "'");
            return setting;
        }

        if (SettingUtils.validateSettingValue(value, setting)) {
            String emptyStringTest = value.replace("\"", ""); // Remove any " from quoted
                                                              // strings
            emptyStringTest = emptyStringTest.trim(); // Remove any spaces from the string.

            // A QuotedString or UnquotedString value that is blank once quotes and outer spaces
            // are removed, such as a space between two quote marks, is stored as "none".
            if (emptyStringTest.equals("")
                    && (setting.getType().equals("QuotedString") || setting.getType().equals("UnquotedString"))) {
                value = "none";
            }

            // Only the first BaseSoftwareElement that declares a parameter of this name receives
            // the value; elements of other classes are skipped.
            SettingUtils.validateSetting(setting);
            for (IBaseSoftwareElement element : softwareElementSupport.getSoftwareElements()) {
                if (!(element instanceof BaseSoftwareElement)) {
                    continue;
                }

                BaseSoftwareElement tclDriver = BaseSoftwareElement.class.cast(element);

                boolean isParameter = ParameterDescriptorUtils.isParameter(tclDriver, name);

                if (isParameter) {
                    tclDriver.setValue(name, value);
                    LoggingModelUtils.logVerbose(Messages.SETTING_SET, name, value);
                    break;
                }
            }
        } else {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.SETTING_SET, name, value);
            return null;
        }

        return setting;
    }

    @Override
    @NotAParameter
    public Setting getSetting(String settingName) {

        Setting setting;
        setting = softwareElementSupport.getComponentSetting(settingName);
        if (setting == null) {
            for (IGenerator generator : getGenerators()) {
                if (generator instanceof IEmbeddedSoftwareSettings) {
                    setting = IEmbeddedSoftwareSettings.class.cast(generator).getSetting(settingName);
                }
                if (setting != null) {
                    break;
                }
            }
        }

        if (setting == null) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SETTING, settingName);
        }
        return setting;
    }

    @Override
    @NotAParameter
    public Boolean isSetting(String settingName) {
        Setting setting = null;

        setting = softwareElementSupport.getComponentSetting(settingName);
        if (setting == null) {
            for (IGenerator generator : getGenerators()) {
                if (generator instanceof IEmbeddedSoftwareSettings) {
                    setting = IEmbeddedSoftwareSettings.class.cast(generator).getSetting(settingName);
                }
                if (setting != null) {
                    break;
                }
            }
        }
        if (setting == null) {
            return false;
        }
        return true;
    }

    @Override
    @NotAParameter
    public void getSettingsMap(Map<String, Setting> settingsMap, Set<String> keySet) {
        if (settingsMap == null) {
            throw new RuntimeException("settings map was not defined: settingsMap = null");
        }
        for (String settingName : keySet) {
            Setting setting = softwareElementSupport.getComponentSetting(settingName);

            if (setting != null) {
                settingsMap.put(settingName, setting);
            }
        }

        for (IGenerator generator : getGenerators()) {

            if (generator instanceof IEmbeddedSoftwareSettings) {
                IEmbeddedSoftwareSettings.class.cast(generator).getSettingsMap(settingsMap, keySet);
            }
        }
        if (settingsMap.size() == 0) {
            throw new RuntimeException("No settings recovered for setting names: " + keySet);
        }
    }

    @NotAParameter
    @Override
    public <T> T getSettingValue(String settingName, Class<T> type) {
        Setting setting = getSetting(settingName);
        Object obj = SettingUtils.getSettingValue(setting);

        if (type.isInstance(obj)) {
            return type.cast(obj);
        } else {
            return null;
        }
    }

    @NotAParameter
    @Override
    public String getSettingValueString(String settingName) {
        // A null or empty name is logged as a parse error, but the lookup still goes ahead.
        if (settingName == null || settingName.length() == 0) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.TCL_SETTINGS_PARSE_ERROR,
                "the name of the setting cannot be 'null' or an empty string");
        }

        Setting setting = getSetting(settingName);

        if (setting != null) {

            return SettingUtils.getSettingValueString(setting);
        } else {
            // Silently return null. If we cant find a setting then just return null
            return null;
        }
    }

    @NotAParameter
    @Override
    public Set<Setting> getSettings() {
        final class SettingComparator implements Comparator<SettingsDocument.Settings.Setting> {

            @Override
            public int compare(Setting o1, Setting o2) {
                return o1.getSettingName().compareTo(o2.getSettingName());
            }

        }
        Set<Setting> settings = new TreeSet<Setting>(new SettingComparator());

        for (IBaseSoftwareElement element : softwareElementSupport.getSoftwareElements()) {
            if (element.getSettings() != null) {
                settings.addAll(element.getSettings());
            }
        }

        for (IGenerator generator : getGenerators()) {
            if (generator instanceof IEmbeddedSoftwareSettings) {
                Set<Setting> genSettings = IEmbeddedSoftwareSettings.class.cast(generator).getSettings();
                if (genSettings != null) {
                    settings.addAll(genSettings);
                }
            }
        }

        return Collections.unmodifiableSet(settings);
    }

    /**
     * Subclasses name the memory regions that their BSP type creates by default.
     */
    @Override
    public abstract List<String> getDefaultMemoryRegions();

    /*****************************************************************************
     *
     * Software component support
     *
     ****************************************************************************/
    @Override
    public void addOsElement(IOsElement newInstance) {
        softwareElementSupport.addOsSoftwareElements(newInstance);
        softwareElementSupport.addSoftwareElements(newInstance);
        LoggingModelUtils.logVerbose(Messages.ADDED_OS_COMPONENT, newInstance.getName(), newInstance.getVersion()
                .getShortString());
    }

    public void removeOsElement(IOsElement newInstance)
    {
        softwareElementSupport.removeOsSoftwareElement(newInstance);
        softwareElementSupport.removeSoftwareElement(newInstance);
        LoggingModelUtils.logVerbose(Messages.REMOVED_OS_COMPONENT, newInstance.getName(), newInstance.getVersion().getShortString());
    }

    @Override
    public void setBspVersion(ILibrarian librarian, String version) {
        ICatalogCard candidateOsCard = LibraryUtils.getOsSoftwareCatalogCard(BspFactory.getOsCatalogCards(),
            getOperatingSystem(), version);
        if (candidateOsCard == null) {
            LoggingModelUtils.logStatus(Level.WARNING, "No BSP software components found of type: "
                + getOperatingSystem() + ":" + version);
            return;
        }

        // The default-tracking flag is set before the same-version check, so asking for "default"
        // while already on that version still changes what save writes.
        if (version.equals("default")) {
            setEnableDefaultBspVersion(true);
        } else {
            setEnableDefaultBspVersion(false);
        }

        if (candidateOsCard.getVersion().getShortString().equals(this.getBspVersion())) {
            LoggingModelUtils.logDebug("BSP software component version not changed.");
            return;
        }

        for (IOsElement osElement : softwareElementSupport.getOsSoftwareElements()) {
            // Elements with a different name are skipped unless default tracking is on, and the
            // loop returns after the first replacement, so at most one element is replaced.
            if (!osElement.getName().equals(getOperatingSystem()) && !getEnableDefaultBspVersion()) {
                continue;
            }
            IElementClass<? extends IElement> elementClass = (IElementClass<? extends IElement>) candidateOsCard
                    .getObject(IElementClass.class);
            if (elementClass != null) {
                removeOsElement(osElement);
                addOsElement((IOsElement) elementClass.newInstance());
            } else {
                LoggingModelUtils.logStatus(Level.WARNING, "No BSP software components found of type: "
                        + getOperatingSystem() + ":" + version);
                return;
            }

            this.settingsDocument = null;
            return;

        }
    }

    /**
     * Return the version of the OS element matching the operating system, or an empty string if
     * there is none.
     */

    @Override
    public String getBspVersion() {
        for (IOsElement osElement : softwareElementSupport.getOsSoftwareElements()) {
            if (osElement.getName().equals(this.getOperatingSystem())) {
                return osElement.getVersion().getShortString();
            }
        }
        return "";
    }

    /*****************************************************************************
     *
     * Save and load file based information
     *
     ****************************************************************************/
    @NotAParameter
    @Override
    public void setBspSettingsFile(File bspSettingsFile) throws SecurityException {
        // Only records the path; nothing is read until load is called.
        this.bspSettingsFile = bspSettingsFile;

        this.loadedEmbeddedSoftwareSettings = null; // This will allow any load() call to succeed.
    }

    @Override
    public File getBspSettingsFile() {
        return this.bspSettingsFile;
    }

    @Override
    public void save() throws IOException, XmlException {
        /* If there have been no changes then there is no need to save this data */
        if (!isDirty()) {
            LoggingModelUtils.logDebug(Messages.NO_CHANGES_BSP_SETTINGS);
            return;
        }

        IMessageLogger logger = new FileAndConsoleLogger();
        if (!this.validate(logger)) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.BSP_NOT_VALID);
        }

        createPersistantSettingsDoc();
        XmlOptions xmlOptions = new XmlOptions();
        /* Change the default of 2 spaces of indenting to 8 spaces. */
        xmlOptions.setSavePrettyPrint();
        // Eight spaces of indent per nesting level.
        xmlOptions.setSavePrettyPrintIndent(8);
        if (getBspSettingsFile() != null) {

            File xmlFile = getBspSettingsFile();

            File parentDir = xmlFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            this.settingsDocument.save(xmlFile, xmlOptions);

            /*
             * Update this element so that it does not need to be saved until another change is made
             * to the settings.
             */
            this.loadedEmbeddedSoftwareSettings = new XmlBeanSettingsImporter(getBspSettingsFile());

            LoggingModelUtils.logInfo(Messages.CREATED_FILE, xmlFile.getCanonicalPath());
        }
    }

    /**
     * Adds one MemoryMap entry to the settings for each device connected to the CPU master group,
     * and also returns them. For base 0x1000 with span 0x100, the range becomes "0x00001000 -
     * 0x000010FF" and the span is stored in decimal as "256".
     */
    private Set<SettingsDocument.Settings.MemoryMap> getMemoryMaps(SettingsDocument.Settings settings) {
        Set<MemoryMap> memoryMaps = new HashSet<SettingsDocument.Settings.MemoryMap>();
        SopcMasterGroup cpuMasterGroup = sopcSystemModel.getCpuMasterGroup();
        if (cpuMasterGroup != null) {
            for (SopcConnectedDevice dev : cpuMasterGroup.getConnectedDevices()) {
                MemoryMap memoryMap = settings.addNewMemoryMap();
                String addressRange;
                long lowAddr = dev.getBaseAddress();
                long highAddr = lowAddr + dev.getSpan() - 1;
                int leadingZeroes;

                String sLowAddrHex = Long.toHexString(lowAddr);
                leadingZeroes = 8 - sLowAddrHex.length();
                for (int i = 0; i < leadingZeroes; i++) {
                    sLowAddrHex = "0" + sLowAddrHex;
                }
                sLowAddrHex = sLowAddrHex.toUpperCase();
                // Long.toHexString never adds a 0x prefix, so this test always adds one; values
                // wider than eight digits are not padded.
                if (!sLowAddrHex.startsWith("0x") && !sLowAddrHex.startsWith("0X")) {
                    sLowAddrHex = "0x" + sLowAddrHex;
                }
                String sHighAddrHex = Long.toHexString(highAddr);
                leadingZeroes = 8 - sHighAddrHex.length();
                for (int i = 0; i < leadingZeroes; i++) {
                    sHighAddrHex = "0" + sHighAddrHex;
                }
                sHighAddrHex = sHighAddrHex.toUpperCase();
                if (!sHighAddrHex.startsWith("0x") && !sHighAddrHex.startsWith("0X")) {
                    sHighAddrHex = "0x" + sHighAddrHex;
                }
                // 0 fill to the highest size
                addressRange = sLowAddrHex + " - " + sHighAddrHex;

                memoryMap.setAddressRange(addressRange);
                memoryMap.setAddressSpan(Long.toString(dev.getSpan()));
                memoryMap.setSlaveDescriptor(dev.getSlaveDesc());
                memoryMap.setAttributes(SopcUtils.getAttributesString(dev));
                memoryMaps.add(memoryMap);
            }
        }
        return memoryMaps;
    }

    /**
     * Rebuilds settingsDocument from scratch, so nothing from an earlier save survives. Header
     * fields go in first, then element settings, then generator data and ignored files, then
     * software elements and the memory map.
     */
    private void createPersistantSettingsDoc() throws IOException {
        settingsDocument = SettingsDocument.Factory.newInstance();
        Settings settings = settingsDocument.addNewSettings();
        settings.setBspType(getOperatingSystem());
        // With default tracking on, the literal "default" is stored instead of the OS element
        // version, and load later skips the version warning for it.
        if (!enableDefaultBspVersion) {
            settings.setBspVersion(getVersion().toString());
        } else {
            settings.setBspVersion("default");
        }

        if (getBspSettingsFile() != null) {
            settings.setBspSettingsFile(AltFile.localSlash(getBspSettingsFile().toString()));
        }

        String sopcPath = null;
        if (sopcSystemModel.getSopcinfoFile() != null) {
            sopcPath = sopcSystemModel.getSopcinfoFile().getPath();
        }

        if (sopcPath != null) {
            String sopcRelativeToSettings = sopcPath;

            // Conversion is forced whenever relative paths are enabled; otherwise it is forced
            // only for a path that is not absolute.
            Boolean forceConversion = isRelativePathsToSettingsFileEnabled() ? true : !new File(sopcRelativeToSettings)
                    .isAbsolute();

            if (getBspSettingsFile() != null) {
                sopcRelativeToSettings = PathUtils.convertToRelativePath(sopcPath, getBspSettingsFile().getPath(),
                        forceConversion);
            }

            if (sopcRelativeToSettings != null) {
                sopcRelativeToSettings = AltFile.localSlash(sopcRelativeToSettings);
            }
            settings.setSopcDesignFile(sopcRelativeToSettings);
        }

        String hpsIswInfo = getHpsSettingsPath();
        if (hpsIswInfo != null) {
            String hpsIswInfoRelativeToSettings = hpsIswInfo;
            // Same forcing rule as for the sopcinfo path.
            Boolean forceConversion = isRelativePathsToSettingsFileEnabled() ? true
                    : !new File(hpsIswInfoRelativeToSettings).isAbsolute();

            if (getBspSettingsFile() != null) {
                hpsIswInfoRelativeToSettings = PathUtils.convertToRelativePath(hpsIswInfo, getBspSettingsFile().getPath(),
                        forceConversion);
            }

            if (hpsIswInfoRelativeToSettings != null) {
                hpsIswInfoRelativeToSettings = AltFile.localSlash(hpsIswInfoRelativeToSettings);
            }
            settings.setHpsSettingsPath(hpsIswInfoRelativeToSettings);
        }

        /*
         * A user-specified JDI path is stored relative to the settings file; otherwise "default"
         * is stored.
         */
        if ((jdiPath != null) && !jdiPath.equals("default")) {

            String jdiRelativeToSettings = jdiPath;

            // Same forcing rule again; a null or "default" jdiPath writes the literal "default"
            // instead.
            Boolean forceConversion = isRelativePathsToSettingsFileEnabled() ? true
                    : !new File(jdiPath).isAbsolute();

            if (getBspSettingsFile() != null) {

                jdiRelativeToSettings = PathUtils.convertToRelativePath(jdiPath, getBspSettingsFile()
                        .getPath(), forceConversion);
            }

            if (jdiRelativeToSettings != null) {
                jdiRelativeToSettings = AltFile.localSlash(jdiRelativeToSettings);
            }
            settings.setJdiFile(jdiRelativeToSettings);
        } else {
            settings.setJdiFile("default");
        }

        if (bspGeneratedTimeStamp != null) {
            settings.setBspGeneratedTimeStamp(bspGeneratedTimeStamp);
        }

        if (bspGeneratedUnixTimeStamp != null) {
            settings.setBspGeneratedUnixTimeStamp(bspGeneratedUnixTimeStamp);
        }

        if (bspGeneratedLocation != null) {
            settings.setBspGeneratedLocation(bspGeneratedLocation.toBaseRelativePath());
        }
        settings.setCpu(getPhysicalCpuName());
        try {
            // The schema version is read from the new document; a failure is only logged, and the
            // field is left unset.
            settings.setSchemaVersion(XmlBeanSettingsImporter.getSchemaVersion(settingsDocument));
        } catch (XmlException e) {
            LoggingModelUtils.logError(e); // Should not happen
        }

        // Keeps element order and drops a Setting object seen twice. Generator settings are not
        // written here; generators that implement IPersist save their own data further down.
        Set<Setting> softwareElementSettings = new LinkedHashSet<Setting>();

        for (IBaseSoftwareElement element : softwareElementSupport.getSoftwareElements()) {
            if (element.getSettings() != null) {
                softwareElementSettings.addAll(element.getSettings());
            }
        }

        for (Setting setting : softwareElementSettings) {
            Setting persistedSetting = settings.addNewSetting();
            String displayName = setting.getSettingName();
            persistedSetting.setSettingName(displayName);
            String paramDescription = setting.getDescription();
            persistedSetting.setDescription(paramDescription);
            boolean paramEnabled = setting.getEnabled();
            persistedSetting.setEnabled(paramEnabled);
            String paramGroup = setting.getGroup();
            persistedSetting.setGroup(paramGroup);

            String paramRestrictions = setting.getRestrictions();
            persistedSetting.setRestrictions(paramRestrictions);
            String settingType = setting.getType();
            persistedSetting.setType(settingType);
            // The paramValue that exists may not be the fully qualified string from the
            // .tcl
            // It may, however, be the fully qualified string for XML.
            // However, the OS/driver itself has its own understanding of what is valid
            // and
            // what isn't (the valid_range stuff).... so just use what is there.
            String sValue = SettingUtils.getSettingValueString(setting);

            // Boolean values are stored as "1" or "0": "TRUE" becomes "1", and any other text is
            // written unchanged.
            if (settingType.equalsIgnoreCase("boolean")) {
                if (sValue.equalsIgnoreCase("true")) {
                    sValue = "1";
                }
                if (sValue.equalsIgnoreCase("false")) {
                    sValue = "0";
                }
            }
            persistedSetting.setValue(sValue);
            String defaultVal = setting.getDefaultValue();
            // Defaults get the same boolean mapping, and a null default stays null.
            if (defaultVal != null && settingType.equalsIgnoreCase("boolean")) {
                if (defaultVal.equalsIgnoreCase("true")) {
                    defaultVal = "1";
                }
                if (defaultVal.equalsIgnoreCase("false")) {
                    defaultVal = "0";
                }
            }

            persistedSetting.setDefaultValue(defaultVal);

            String macroName = setting.getIdentifier();
            // A missing identifier or destination file is written as "none" rather than left out.
            if (macroName == null) {
                macroName = "none";
            }
            persistedSetting.setIdentifier(macroName);

            String destFile = setting.getDestinationFile();
            if (destFile == null) {
                destFile = "none";
            }
            persistedSetting.setDestinationFile(destFile);
        }

        // Generators implementing IPersist add their own data. Every generator, whether
        // persistable or not, records each of its ignored files with its own name as the
        // component.
        for (IGenerator generator : getGenerators()) {
            if (generator instanceof IPersist) {
                IPersist.class.cast(generator).save(settings);
            }
            /* Anything that is ignored, add it to the settings file */
            for( String ignoredFilename : generator.getIgnoredFiles())
            {
                SettingsDocument.Settings.IgnoredFileInfo ignoredFileInfo = settings.addNewIgnoredFileInfo();
                ignoredFileInfo.setFileName(ignoredFilename);
                ignoredFileInfo.setComponentName( generator.getName() );
            }
        }

        softwareElementSupport.persistSoftwareElements(settings);
        // Adds the MemoryMap entries to the settings as the last step.
        getMemoryMaps(settings);
    }

    @Override
    public void load(XmlBeanSettingsImporter loadedSettings) throws IOException, RuntimeException {
        if (loadedSettings == null) {
            return;
        }

        loadedEmbeddedSoftwareSettings = loadedSettings;
        Map<String, String> settingsHeader = loadedSettings.getSettingsHeaderMap();
        /*
         * Warn if the persisted BSP version differs from the version of the current OS element.
         */
        String bspPersistedVersion = settingsHeader.get("BspVersion");
        String bspOsElementVersion = getVersion().getShortString();
        // A persisted "default" version is accepted without comparison; any other mismatch only
        // logs a warning, and loading continues.
        if (!bspPersistedVersion.equals("default")) {
            if (!bspOsElementVersion.equals(bspPersistedVersion)) {
                LoggingModelUtils.logWarning(Messages.BSP_VERSION_DIFFERENT, bspPersistedVersion, bspOsElementVersion);
            }
        }
        // jdiPath takes whatever the header holds, possibly null; a later save then writes
        // "default" for it.
        jdiPath = settingsHeader.get("JdiFile");

        // A missing JDI file only logs a warning, and the path is kept as read.
        if (jdiPath != null && !jdiPath.equals("default")) {
            File jdiPathFile = new File(jdiPath);
            if (!jdiPathFile.exists()) {
                LoggingModelUtils.logWarning(Messages.JDI_FILE_NONEXISTANT, jdiPath);
            }
        }

        String generatedLocation = settingsHeader.get("BspGeneratedLocation");

        if (generatedLocation != null) {
            // The generated location is resolved against the settings file's path, so
            // bspSettingsFile must be set before load.
            bspGeneratedLocation = new PathConvert(false, generatedLocation, bspSettingsFile.getPath());
            bspGeneratedLocation.setBaseRelativePath(generatedLocation);
        }

        // Drivers go through setDriver, which throws when a CPU module exists and a stored module
        // name is no longer in the system.
        if (loadedSettings.getDriverPackageInfos().size() > 0) {
            LoggingModelUtils.logVerbose(Messages.LOADING_BSP_DRIVER_PACKAGES);
            for (DriverPackageInfo driverInfo : loadedSettings.getDriverPackageInfos()) {
                this.setDriver(driverInfo.getModuleName(), driverInfo.getName(), driverInfo.getVersion());
            }
            LoggingModelUtils.logVerbose(Messages.LOADED_BSP_DRIVER_PACKAGES);
        }

        if (loadedSettings.getSoftwarePackageInfos().size() > 0) {
            LoggingModelUtils.logVerbose(Messages.LOADING_BSP_SOFTWARE_PACKAGES);
            for (SoftwarePackageInfo swPackageInfo : loadedSettings.getSoftwarePackageInfos()) {
                this.softwareElementSupport.addSoftwarePackageElement(swPackageInfo.getName(), swPackageInfo.getVersion());
            }
            LoggingModelUtils.logVerbose(Messages.LOADED_BSP_SOFTWARE_PACKAGES);
        }

        loadSettings(loadedSettings);

        /* Finally, import any generator-specific information. */
        Settings settings = loadedSettings.getSettingsParent();

        for (IGenerator generator : getGenerators()) {
            if (generator instanceof IPersist) {
                IPersist.class.cast(generator).load(settings);
            }
        }
        LoggingModelUtils.logVerbose(Messages.LOADED_BSP_SETTINGS);
    }

    /**
     * Replays persisted settings onto the live BSP. Names the BSP knows are written through
     * setSettingValueString. An unknown name is kept only if it can be attached: in a
     * "module_setting" group it is copied to the driver named by the text before the first dot,
     * and with no group it is copied to the OS element matched the same way. For example,
     * "abc.rate" goes to a driver named "ABC" or "abc"; any other unknown name is dropped.
     */
    void loadSettings(XmlBeanSettingsImporter loadedSettings) {
        if (loadedSettings == null) {
            return;
        }

        if (this.getBspSettingsFile() != null) {
            LoggingModelUtils.logVerbose(Messages.LOADING_BSP_SETTINGS, this.getBspSettingsFile().getPath());
        }

        for (Setting setting : loadedSettings.getSettings()) {

            /*
             * These fields are initialized at the time the BSP info is loaded. This load should
             * occur after that.
             */
            if (setting.getSettingName().equalsIgnoreCase("cpu")) {
                continue;
            }
            if (setting.getSettingName().equalsIgnoreCase("sopc_design_file")) {
                continue;
            }

            // If it's not in the GUI settings list, we don't need to worry about as far as saving
            // is concerned. It means that the driver code has stopped using it.
            // This will prevent unnecessary dirtying of the BSP.

            if (isSetting(setting.getSettingName()) == false) {

                // However, it is possible that if this setting came from a component, then we
                // DO want to persist it.

                String groupName = setting.getGroup();
                // The test uses contains, not equals, so any group name that includes
                // "module_setting" qualifies.
                if (groupName != null && groupName.contains("module_setting")) {
                    IDriverElement driver = null;
                    String settingName = setting.getSettingName();
                    int index = settingName.indexOf(".");
                    if (index != -1) {
                        String driverClassName = settingName.substring(0, index);

                        for (IDriverElement d : softwareElementSupport.getDriverElements()) {
                            if (d.getName().equalsIgnoreCase(driverClassName)) {
                                driver = d;
                                break;
                            }
                        }

                        if (driver != null) {
                            // The driver receives a copy held in a fresh document, not the
                            // importer's own Setting object.
                            Setting newSetting = SettingsDocument.Factory.newInstance().addNewSettings().addNewSetting();
                            SettingUtils.copySetting(newSetting, setting);
                            driver.addSetting(newSetting);
                        }
                    }
                }

                else if (groupName == null) // Check for BSP or Software Package persisted values
                {
                    IBaseSoftwareElement os = null;
                    String settingName = setting.getSettingName();
                    int index = settingName.indexOf(".");
                    if (index != -1) {
                        String osName = settingName.substring(0, index);

                        for (IBaseSoftwareElement d : softwareElementSupport.getOsSoftwareElements()) {
                            if (d.getName().equalsIgnoreCase(osName)) {
                                os = d;
                                break;
                            }
                        }

                        if (os != null) {
                            Setting newSetting = SettingsDocument.Factory.newInstance().addNewSettings().addNewSetting();
                            SettingUtils.copySetting(newSetting, setting);
                            os.addSetting(newSetting);
                        }
                    }
                }

                continue;
            }

            // Known settings pass through the usual conversion and validation, so a stored value
            // that no longer validates is logged and not applied.
            setSettingValueString(setting.getSettingName(), SettingUtils.getSettingValueString(setting));

        }
    }

    /*****************************************************************************
     *
     * Generator support
     *
     ****************************************************************************/
    @Override
    public void setDriver(String moduleName, String driverName, String version) {

        SopcSystem sopcSystem = sopcSystemModel.getSopcSystem();
        SopcModule module = null;
        if (getCpuModule() != null) {
            module = sopcSystem.getModuleOrNull(moduleName);
            if (module == null) {
                throw new RuntimeException("Module " + moduleName + " is not found to be mastered by the CPU.");
            }
        }

        softwareElementSupport.setDriver(module, moduleName, driverName, version);
        // We remove any unused drivers
        if (module != null) {
            Set<SopcModule> modules = new LinkedHashSet<SopcModule>();
            for (SopcModuleWrapper bspModule : sopcSystemModel.getBspSopcModules()) {
                modules.add(bspModule.getSopcModule());
            }
            softwareElementSupport.pruneUnusedDrivers(modules);
        }
    }

    @Override
    public void addGenerators() {
        Set<IGenerator> generatorSet = new HashSet<IGenerator>();

        generatorSet.add(new SummaryHtmlGenerator());
        generatorSet.add(new SwPackageFilesGenerator());

        /* Add the generators required for the selected operating system */
        for (IGenerator generator : generatorSet) {

            // We check if the os names match
            for (String osName : generator.getOperatingSystemNames()) {
                // A match on the full OS name stops scanning this generator's names; a match on
                // the base type does not stop the scan.
                if (osName.equalsIgnoreCase(getOperatingSystem())) {
                    generator.setBsp(this);
                    addGenerator(generator);
                    break;
                } else if (osName.equalsIgnoreCase(getBaseOsType())) {
                    generator.setBsp(this);
                    addGenerator(generator);
                }
            }

            if (generator.getOperatingSystemNames().size() == 0) {
                generator.setBsp(this);
                addGenerator(generator);
            }
        }

        if (generatorSet.size() == 0) {
            LoggingModelUtils.logDebug("Warning: No generators added to Bsp"); // Unlikely but
                                                                               // possible.
        }

    }

    @Override
    public void generate(PathConvert generateDirectory) throws Exception {

        IMessageLogger logger = new FileAndConsoleLogger();

        this.checkWarnings(logger);

        LoggingModelUtils.logInfo(Messages.GENERATING_BSP, generateDirectory.toAbsolutePath());
        // Set before save, so the new stamps and location land in the written header.
        this.bspGeneratedTimeStamp = LoggingModelUtils.getDate().toString();
        this.bspGeneratedUnixTimeStamp = Long.toString(System.currentTimeMillis());
        this.bspGeneratedLocation = generateDirectory;

        // Save the project.
        this.save();
        LogProgress logProgressRunnable = LogProgress.create(Messages.PROGRESS_MESSAGE,
            Messages.DEBUG_GENERATING_PROGRESS_MESSAGE);
        // During generation, progress goes to the log only, not to the console.
        logProgressRunnable.setProgressToConsole(false);

        Thread progressThread = new Thread(logProgressRunnable);
        progressThread.start();
        // Run the OS generation callback when there is exactly one OS element.
        if( getOsElements().size() == 1 )
        {
            softwareElementSupport.executeCallback(null, getOsElement(), IBaseSoftwareElement.CallbackType.GENERATION_CALLBACK, generateDirectory.toAbsolutePath() );
        }

        softwareElementSupport.executeDriverCallbacks(
            IBaseSoftwareElement.CallbackType.CLASS_GENERATION_CALLBACK, generateDirectory.toAbsolutePath() );

        softwareElementSupport.executeDriverCallbacks(
            IBaseSoftwareElement.CallbackType.GENERATION_CALLBACK, generateDirectory.toAbsolutePath() );

        boolean bValid = true;


        try {
            // call all generators import and validate phase.
            for (IGenerator generator : this.getGenerators()) {
                generator.importPhase();
                bValid &= generator.validate(logger);
            }

            // A generator that fails validation stops generation before any directory is created
            // or file exported, and the progress thread is still stopped.
            if (!bValid) {
                LoggingModelUtils.logStatus(Level.SEVERE, Messages.GENERATION_FAILED);
                progressThread.interrupt();
                progressThread.join(0);
                return;
            }

            File bspDir = generateDirectory.toFile();
            // An existing regular file at the target aborts with IOException. mkdirs creates any
            // missing parents and simply returns when the directory already exists.
            if (bspDir.isFile()) {
                throw new IOException("The '--bsp-dir' option must specify a directory path");
            }
            bspDir.mkdirs();

            for (IGenerator generator : getGenerators()) {
                generator.exportPhase(generateDirectory.toCwdRelativePath());
            }
        } catch (Exception e) {
            // Stops the progress thread before rethrowing, so it does not outlive a failed
            // generation.
            progressThread.interrupt();
            progressThread.join(0);
            throw e;
        }
        progressThread.interrupt();
        progressThread.join(0);
        LoggingModelUtils.logInfo(Messages.GENERATED_BSP, "Total time taken = "
            + logProgressRunnable.getProgressCount() + " seconds");
        StatusModel.getInstance().notifyUserOfStatus();
    }

    @Override
    public boolean isDirty() {
        boolean changed = false;

        if (loadedEmbeddedSoftwareSettings == null) {
            changed = true;
        } else if (settingsDocument == null) {
            changed = true;
        } else if (bspSettingsChanged()) {
            changed = true;
        } else if (linkerScriptChanged()) {
            changed = true;
        } else if (softwarePackagesChanged()) {
            changed = true;
        } else if (driversChanged()) {
            changed = true;
        } else if( ignoredFileChanged()) {
            changed = true;
        }else if (bspInfoChanged()) {
            changed = true;
        }
        return changed;
    }

    /**
     * Compares header fields with the live state. A stored "default" version requires default
     * tracking to be on, and a fixed version must equal getBspVersion. Then it checks the CPU
     * name, the sopcinfo path (made relative to the settings file first when relative paths are
     * on), the generated location and the Unix stamp; a stamp held in memory but missing from the
     * file also counts as a change.
     */
    private boolean bspInfoChanged() {
        Map<String, String> settingsHeader = loadedEmbeddedSoftwareSettings.getSettingsHeaderMap();
        String bspPersistedVersion = settingsHeader.get("BspVersion");

        if (bspPersistedVersion.equals("default") && !getEnableDefaultBspVersion()) {
            return true;
        } else if (!bspPersistedVersion.equals("default") && getEnableDefaultBspVersion()) {
            return true;
        } else if (!bspPersistedVersion.equals("default") && !getEnableDefaultBspVersion()
                && !bspPersistedVersion.equals(this.getBspVersion())) {
            return true;
        }

        String bspPersistedCpu = settingsHeader.get("Cpu");
        if (bspPersistedCpu != null && !bspPersistedCpu.equals(getPhysicalCpuName())) {
            return true;
        }

        String bspPersistedSopcinfo = settingsHeader.get("SopcDesignFile");
        String sopcPath = getSopcDesignPath();
        if (getBspSettingsFile() != null && sopcPath != null && this.isRelativePathsToSettingsFileEnabled()) {
            try {
                sopcPath = PathUtils.convertToRelativePath(sopcPath, getBspSettingsFile().getPath(), true);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        if (bspPersistedSopcinfo != null) {
            // With relative paths on, the platform's separator in the stored path is turned into
            // "/" so it can match the converted live path.
            if (this.isRelativePathsToSettingsFileEnabled()) {
                bspPersistedSopcinfo = bspPersistedSopcinfo.replace(File.separatorChar, '/');
            }
            if (!bspPersistedSopcinfo.equals(sopcPath)) {
                return true;
            }
        }

        String bspPersistedGeneratedLocation = settingsHeader.get("BspGeneratedLocation");
        PathConvert lastGeneratedDirPc = getLastGeneratedLocation();

        // Only compared when both a persisted and a current location exist.

        if (bspPersistedGeneratedLocation != null && lastGeneratedDirPc != null) {
            bspPersistedGeneratedLocation = AltFile.localSlash(bspPersistedGeneratedLocation);
            if (!bspPersistedGeneratedLocation.equals(lastGeneratedDirPc.toBaseRelativePath())) {
                return true;
            }
        }

        String bspPersistedInfo = settingsHeader.get("BspGeneratedUnixTimeStamp");
        if (bspPersistedInfo != null && !bspPersistedInfo.equals(bspGeneratedUnixTimeStamp)) {
            return true;
        }

        if (bspPersistedInfo == null && bspGeneratedUnixTimeStamp != null) {
            return true;
        }

        return false;
    }

    /**
     * The counts must match, and every stored file name must appear among the live ones; only file
     * names are compared.
     */
    private boolean ignoredFileChanged() {
        if( loadedEmbeddedSoftwareSettings.getIgnoredFileInfos().size() != getIgnoredFiles().size() )
        {
            return true;
        }
        for( SettingsDocument.Settings.IgnoredFileInfo ignoredFile : loadedEmbeddedSoftwareSettings.getIgnoredFileInfos())
        {
            boolean found = false;
            for( IgnoredFile ignoredFile2 : getIgnoredFiles())
            {
                if( ignoredFile.getFileName().equals(ignoredFile2.getFileName()))
                {
                    found = true;
                    break;
                }
            }
            if( !found )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a change when the counts differ, or when a stored package and a live package share a
     * name but their versions differ as strings.
     */
    private boolean softwarePackagesChanged() {
        if (loadedEmbeddedSoftwareSettings.getSoftwarePackageInfos().size() != softwareElementSupport
            .getSoftwarePackageElements().size()) {
            return true;
        }

        for (SoftwarePackageInfo swPackageInfo : loadedEmbeddedSoftwareSettings.getSoftwarePackageInfos()) {
            for (ISoftwarePackageElement swPackageElement : softwareElementSupport.getSoftwarePackageElements()) {
                if (swPackageInfo.getName().equals(swPackageElement.getName())
                    && !swPackageInfo.getVersion().equals(swPackageElement.getVersion().toString())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works in two passes. First, each stored driver must still be assigned to its module with the
     * same name, and its version must agree: a stored "default" conflicts with a user-set version,
     * and a fixed version must equal the live one. Second, each live module whose driver is
     * user-versioned, or differs from the module's default driver, must have a stored entry.
     */
    private boolean driversChanged() {
        // Check if we stored driver which we don't have, or we have different versions
        for (DriverPackageInfo driverInfo : loadedEmbeddedSoftwareSettings.getDriverPackageInfos()) {
            IDriverElement driverElement = softwareElementSupport.getDriver(driverInfo.getModuleName());
            if (driverElement == null) {
                return true;
            } else if (!driverInfo.getName().equals(driverElement.getName())) {
                return true;
            } else if (driverInfo.getVersion().equals("default")
                    && softwareElementSupport.isUserSetDriverVersion(driverElement.getName())) {
                return true;
            }else if (!driverInfo.getVersion().equals("default") && !driverInfo.getVersion().equals(driverElement.getVersion().toString())) {
                return true;
            }
        }
        // Check if persisted driver for a given module differs from current one (i.e. we have new drivers)
        for( String moduleName : softwareElementSupport.getModuleNameToDriverMap().keySet() )
        {
            DriverPackageInfo persistedDriver = getPersisteDriverInfo(moduleName);
            ISoftwarePackageElement defaultDriver = softwareElementSupport.getDefaultDriver(moduleName);
            IDriverElement currentDriver = softwareElementSupport.getDriver(moduleName);
            if (currentDriver != null) {
                Boolean userSetVersion = softwareElementSupport.isUserSetDriverVersion(currentDriver.getName());
                Boolean sameDriverName = defaultDriver.getName().equals(currentDriver.getName());
                    if ( persistedDriver == null && (userSetVersion || !sameDriverName)) {
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * Linear search of the stored driver entries by exact module name; returns null when the
     * module had no entry.
     */
    private DriverPackageInfo getPersisteDriverInfo( String moduleName ) {
        for (DriverPackageInfo driverInfo : loadedEmbeddedSoftwareSettings.getDriverPackageInfos()) {
            if( driverInfo.getModuleName().equals( moduleName ))
            {
                return driverInfo;
            }
        }
        return null;
    }

    /**
     * Without a linker generator, nothing is reported. With no stored regions, the live regions
     * are compared with the generator's defaults. Otherwise the stored and non-derived live region
     * counts must match, each stored region must keep its device, offset and length, and each
     * non-derived live region must be stored. Section mappings are then checked in both
     * directions, skipping derived live sections.
     */
    private boolean linkerScriptChanged() {

        if( getLinkerXGenerator() == null )
        {
            return false; /* No linker script generator is present. */
        }

        SortedSet<MemoryRegion> currentMemoryRegions = getLinkerXGenerator().getCurrentMemoryRegions();
        Set<MemoryRegion> currentNonDerivedMemoryRegions = new HashSet<MemoryRegion>();
        for(MemoryRegion r : currentMemoryRegions) {
            if(!r.isDerived())
                currentNonDerivedMemoryRegions.add(r);
        }

        // Test to see if the base information is the same.
        Set<LinkerRegion> loadedLinkerRegionSet = loadedEmbeddedSoftwareSettings.getLinkerRegionSet();
        if (loadedEmbeddedSoftwareSettings.getLinkerRegionSet().size() == 0
                && getLinkerXGenerator().getCurrentMemoryRegions().size() != 0) {
            if (!getLinkerXGenerator().compareToDefaultRegions(getLinkerXGenerator().getCurrentMemoryRegions())) {
                return true;
            }
        } else {
            if (loadedLinkerRegionSet.size() != currentNonDerivedMemoryRegions.size()) {
                return true;
            }
            for (LinkerRegion linkerRegion : loadedEmbeddedSoftwareSettings.getLinkerRegionSet()) {
                MemoryRegion region = getLinkerXGenerator().getMemoryRegion(linkerRegion.getRegionName());
                if (!region.getDevice().getSlaveDesc().equals(linkerRegion.getMemoryName())) {
                    return true;
                }
                if (region.getOffset() != Long.valueOf(linkerRegion.getOffset())) {
                    return true;
                }
                if (region.getLength() != Long.valueOf(linkerRegion.getSize())) {
                    return true;
                }
            }
            // Test to see if there are any new memory regions
            for (MemoryRegion linkerRegion : getLinkerXGenerator().getMemoryRegions()) {
                // Derived regions are not persisted
                if( linkerRegion.isDerived())
                {
                    continue;
                }
                LinkerRegion region = loadedEmbeddedSoftwareSettings.getLinkerRegionInfo(linkerRegion.getName());
                if( region == null )
                {
                    return true;
                }
                if (!region.getRegionName().equals(linkerRegion.getName())) {
                    return true;
                }
            }
        }

        // Now check the section map, first check all the elements in the loaded section map
        // are the same in the current section map.
        for (LinkerSection linkerSection : loadedEmbeddedSoftwareSettings.getLinkerSectionSet()) {
            SectionMapping section = getLinkerXGenerator().getSectionMapping(linkerSection.getSectionName());
            if (section == null) {
                return true;
            }
            if (!section.getRegionName().equals(linkerSection.getRegionName())) {
                return true;
            }
        }

        // Now check for any linker sections that were added
        for (SectionMapping linkerSection : getLinkerXGenerator().getSectionMappings()) {

            LinkerSection section = loadedEmbeddedSoftwareSettings.getLinkerSectionInfo(linkerSection.getSectionName());
            if( linkerSection.isDerived()){
                continue;
            }
            if (section == null) {
                return true;
            }
            if (!section.getRegionName().equals(linkerSection.getRegionName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares each stored setting with the live setting of the same name after mapping "1" to
     * "true" and "0" to "false" on both sides, so a stored "1" equals a live "true". A stored name
     * that the live BSP no longer has counts as a change, and getSetting logs it as SEVERE.
     */
    private boolean bspSettingsChanged() {

        for (Setting setting : loadedEmbeddedSoftwareSettings.getSettings()) {
            String val1 = SettingUtils.getSettingValueString(setting);
            val1 = val1.equals("1") ? "true" : val1.equals("0") ? "false" : val1;
            if( getSetting(setting.getSettingName()) == null )
            {
                return true;
            }
            String val2 = SettingUtils.getSettingValueString(getSetting(setting.getSettingName()));
            val2 = val2.equals("1") ? "true" : val2.equals("0") ? "false" : val2;
            if (!val1.equals(val2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equals("cpuInfo")) {
            ICpuInfo cpuInfo = ICpuInfo.class.cast(evt.getNewValue());

            if ((cpuInfo != null) && cpuInfo.getCpuArchitecture() instanceof NiosDpxCpuArchitecture) {
                IGenerator gen = new TaskTableGenerator();
                gen.setBsp(this);
                addGenerator(gen);
            }

        } else if (isSetting(evt.getPropertyName())) {
            Setting setting = getSetting(evt.getPropertyName());
            if (setting != null && evt.getNewValue() != null) {
                setSettingValueString(setting.getSettingName(), evt.getNewValue().toString());
            }

        }
    }


    @Override
    public String getBaseOsType() {
        if(softwareElementSupport.getOsSoftwareElements() != null && softwareElementSupport.getOsSoftwareElements().size() == 1){
            return ((IOsElement)softwareElementSupport.getOsSoftwareElements().toArray()[0]).getName();
        }
        return null;
    }

    @Override
    public Collection<Object> getSettingRange(String settingName) {
        IParameterDescriptor pd = null;
        // We cant use getParameterDescriptor(settingName) because if we are doing this at load time,
        // the parameter descriptors are not yet present.
        pd  = ParameterDescriptorUtils.getParameterDescriptor(settingName, getParameterDescriptors());

        if( pd == null )
        {
            for( IBaseSoftwareElement element : softwareElementSupport.getSoftwareElements() )
            {
                pd = ParameterDescriptorUtils.getParameterDescriptor(settingName, element);
                if( pd != null )
                {
                    break;
                }
            }
        }

        if( pd == null )
        {
            throw new RuntimeException("A parameter descriptor for setting: '"+settingName+"' was not found");
        }

        Collection<Range> ranges = Collections.emptyList();
        ranges = pd.getLegalRanges();
        if( ranges == null )
        {
            return Collections.emptyList();
        }
        Collection<Object> values = new LinkedList<Object>();

        for( Range range : ranges ) {
            values.add(range.getLow());
            if( !range.getLow().equals(range.getHigh()) ) {
                values.add(range.getHigh());
            }
        }

        return Collections.unmodifiableCollection(values);
    }

    @Override
    @NotAParameter
    public Set<IOsElement> getOsElements() {
        return softwareElementSupport.getOsSoftwareElements();
    }

    /**
     * Exactly one OS element is required; zero or several throw a RuntimeException, which then
     * propagates from getOperatingSystem, getDisplayName and getVersion.
     */
    private IOsElement getOsElement()
    {
        Set<IOsElement> osList = getOsElements();
        if( osList.size() == 1 )
        {
            return (IOsElement) osList.toArray()[0];
        }
        else if( osList.size() == 0 ){
            throw new RuntimeException( "A BSP cannot have 0 OsElement references");
        }
        else {
            // This should never happen, but, cannot be totally prevented by the API
            throw new RuntimeException( "A BSP cannot have more than 1 OsElement references");
        }
    }

    /**
     * Return the name of the BSP's OS element.
     *
     * @return the OS name
     */
    @Override
    public String getOperatingSystem() {
        return getOsElement().getName();
    }

    /**
     * Return the display name of the BSP's OS element.
     */
    @NotAParameter
    @Override
    public synchronized String getDisplayName() {
        return getOsElement().getDisplayName();
    }

    @Override
    public void executeTclScript(String tclScriptPath, String executeScriptTclCode, List<String> cmdLineArgs) {
        BspDefaultSettingsTclInterpreter interpreter = new BspDefaultSettingsTclInterpreter(this);
        TclUtils.executeTclScript(tclScriptPath, executeScriptTclCode, cmdLineArgs, interpreter);

        if ((StatusModel.getInstance().getMessages(Level.WARNING)).size() == 0) {
            this.validate(new FileAndConsoleLogger());
        }
    }

    @Override
    public void executeTclScript(String tclScriptPath, String executeScriptTclCode,
        List<String> cmdLineArgs, TafTclInterpreter interpreter) {

        TclUtils.executeTclScript(tclScriptPath, executeScriptTclCode, cmdLineArgs, interpreter);

        if ((StatusModel.getInstance().getMessages(Level.WARNING)).size() == 0) {
            this.validate(new FileAndConsoleLogger());
        }
    }

    @Override
    public void executeTclCommand(String tclCommand, List<String> cmdLineArgs) {
        BspDefaultSettingsTclInterpreter interpreter = new BspDefaultSettingsTclInterpreter(this);
        TclUtils.executeTclCommand(tclCommand, cmdLineArgs, interpreter);
    }

    @Override
    public void executeTclCommand(String tclCommand, List<String> cmdLineArgs, TafTclInterpreter interpreter) {
        TclUtils.executeTclCommand(tclCommand, cmdLineArgs, interpreter);
    }

    @NotAParameter
    @Override
    public ILinkerXGenerator getLinkerXGenerator() {
        // Null when no generator implements ILinkerXGenerator; linkerScriptChanged treats that
        // case as unchanged.
        return (ILinkerXGenerator) getGenerator(ILinkerXGenerator.class);
    }

    @NotAParameter
    @Override
    public void setSopcDesignPath(String sopcDesignPath) {
        File sopcDesignPathFile = null;
        if (sopcDesignPath != null) {
            sopcDesignPathFile = new File(sopcDesignPath);
        }
        sopcSystemModel.setSopcinfoFile(sopcDesignPathFile);
    }

    // Used to set the location a user specified jdi file.
    // this is not actually where the .jdi is located, but is
    // the way we communicate that a user specified path was selected.
    @NotAParameter
    @Override
    public void setJdiLocation(String jdiPath) {
        this.jdiPath = jdiPath;
    }

    @NotAParameter
    @Override
    public String getJdiLocation() {
        return jdiPath;

    }

    @NotAParameter
    @Override
    // Returns the JDI path relative to the given file path.
    public String getRelativeJdiPath(String relativeFilePath) throws IOException {

        if (jdiPath == null) {
            return null;
        }
        String relativeJdiPath = null;

        if (jdiPath.equals("default")) {
            if (getSopcDesignPath() != null) {
                File quartusProjectDirectoryFile = new File(getSopcDesignPath()).getParentFile();
                if (quartusProjectDirectoryFile == null) {
                    // If it has no parent, then its just cwd()
                    quartusProjectDirectoryFile = new File("./");
                }
                Boolean convert = isRelativePathsToSettingsFileEnabled() ? true
                        : !quartusProjectDirectoryFile.isAbsolute();

                relativeJdiPath = PathUtils.getRelativeJdiFilePath(relativeFilePath, quartusProjectDirectoryFile, convert);

            }

        }

        else {
            relativeJdiPath = PathUtils.convertToRelativePath(jdiPath, relativeFilePath, false);
        }

        return relativeJdiPath;
    }

    @Override
    @NotAParameter
    public String getSopcDesignPath() {
        File sopcinfoFile = sopcSystemModel.getSopcinfoFile();

        if (sopcinfoFile != null) {
            return sopcinfoFile.getPath();
        }

        return null;
    }

    @Override
    public void setSopcSystem(SopcSystem sopcSystem) throws Exception {
        sopcSystemModel.setSopcSystem(sopcSystem);
    }

    @Override
    @NotAParameter
    public SopcSystem getSopcSystem()
    {
        return sopcSystemModel.getSopcSystem();
    }


    @Override
    public void setPhysicalCpuName(String physicalCPUName) {
        sopcSystemModel.setPhysicalCpuName(physicalCPUName);
    }

    @NotAParameter
    @Override
    public String getPhysicalCpuName() {
        return sopcSystemModel.getPhysicalCpuName();
    }

    @Override
    public void setCpuArchitecture(ICpuArchitecture cpuArchitecture) {
        sopcSystemModel.setCpuArchitecture(cpuArchitecture);
    }

    @Override
    public void setCpuArchitectureRevision(Integer cpuArchitectureRevision) {
        sopcSystemModel.setCpuArchitectureRevision(cpuArchitectureRevision);
    }

    @Override
    @NotAParameter
    public ICpuArchitecture getCpuArchitecture() {
        return sopcSystemModel.getCpuArchitecture();
    }

    protected void setCpuModule(SopcModule cpuModule) {
        sopcSystemModel.setCpuModule(cpuModule);
    }

    @Override
    @NotAParameter
    public SopcModule getCpuModule() {
        return sopcSystemModel.getCpuModule();
    }

    protected void setCpuMasterGroup(SopcMasterGroup cpuMasterGroup) {
        sopcSystemModel.setCpuMasterGroup(cpuMasterGroup);
    }

    @Override
    @NotAParameter
    public SopcMasterGroup getCpuMasterGroup() {
        return sopcSystemModel.getCpuMasterGroup();
    }

    /**
     * Takes the narrower IDpxCpuInfo type and casts it to ICpuInfo before storing it in the model.
     */
    protected void setCpuInfo(IDpxCpuInfo cpuInfo) {
        sopcSystemModel.setCpuInfo((ICpuInfo) cpuInfo);
    }

    @Override
    @NotAParameter
    public ICpuInfo getCpuInfo() {
        return sopcSystemModel.getCpuInfo();
    }

    @Override
    public boolean isValid() {
        IMessageLogger logger = new FileAndConsoleLogger();
        return this.validate(logger);
    }

    @Override
    public IVersion getVersion() {
        return getOsElement().getVersion();
    }

    public SettingsDocument getSettingsDocument()
    {
        return settingsDocument;
    }

    public XmlBeanSettingsImporter getLoadedEmbeddedSoftwareSettings() {
        return loadedEmbeddedSoftwareSettings;
    }

    /**
     * Groups the descriptors of all current settings; the map is rebuilt on every call and
     * returned read-only.
     */
    public Map<String, List<IParameterDescriptor>> getParameterGroups()
    {
        return Collections.unmodifiableMap( ParameterDescriptorUtils.getParameterDescriptorGroups( getSettings(), this ));
    }

    @Override
    public SopcModule getModule( String moduleName )
    {
        for( SopcModuleWrapper module : getBspSopcModules() )
        {
            if( moduleName.equals( module.getName() ))
            {
                return module.getSopcModule();
            }
        }
        return null;
    }

    @Override
    public SopcModuleWrapper getBspSopcModule( String moduleName )
    {
        for( SopcModuleWrapper module : getBspSopcModules() )
        {
            if( moduleName.equals( module.getName() ))
            {
                return module;
            }
        }
        return null;
    }
    @Override
    public ISoftwareElementSupport getSoftwareElementSupport() {
        return softwareElementSupport;
    }

    @Override
    public boolean isRelativePathsToSettingsFileEnabled() {
        return relativePathsToSettingsFileEnabled;
    }

    @Override
    public void setRelativePathsToSettingsFileEnabled(boolean enable) {
        relativePathsToSettingsFileEnabled = enable;
    }

    @Override
    public PathConvert getLastGeneratedLocation() {
        return this.bspGeneratedLocation;
    }

    /* Warn about modules that require a driver but have no candidate driver. */
    @Override
    public void checkWarnings(IMessageLogger messageLogger) {
        for (SopcModuleWrapper module : sopcSystemModel.getBspSopcModules()) {
            String moduleSoftwareAssignment = softwareElementSupport.getModuleSoftwareAssignment(module.getSopcModule(),
                HW_REQUIRES_DRIVER);
            if (softwareElementSupport.getCandidateDriversForModule(module.getSopcModule()).size() == 0
                    && (moduleSoftwareAssignment != null) && moduleSoftwareAssignment.equals("1")) {

                LoggingModelUtils.LoggingMode loggingMode  = LoggingModelUtils.getLoggingMode();
                // Query the driver for details as to the reason it could not be associated with
                // this module
                if( !loggingMode.equals( LoggingMode.DEBUG ) )
                {
                    LoggingModelUtils.setLoggingMode( LoggingMode.DEBUG );
                    softwareElementSupport.getCandidateDriversForModule(module.getSopcModule());
                    LoggingModelUtils.setLoggingMode( loggingMode );

                }
                LoggingModelUtils.logStatus(Level.WARNING, Messages.DRIVER_REQUIRED_WARNING, module.getName(),
                    module.getClassName());
            }
        }
    }

    @Override
    public void setIgnoreFile( String componentName, String filePath, Boolean ignored )
    {

        if(componentName.equalsIgnoreCase("generated"))
        {
            String genName = findGeneratorForFile(filePath);
            if(genName != null)
            {
                componentName = genName;
            }
        }

        for( IGenerator gen : getGenerators() )
        {
            if( gen.getName().equals( componentName ))
            {
                gen.setIgnoredFile(filePath,  ignored );
                return;
            }
        }

        for( IBaseSoftwareElement swElement : softwareElementSupport.getSoftwareElements() )
        {
            if( swElement.getDisplayName().equals( componentName ) || swElement.getName().equals( componentName ))
            {
                swElement.setIgnoredFile( filePath, ignored );
                return;
            }
        }
    }

    /**
     * Uses a substring match, so "a.h" also matches "data.h"; the first generator in insertion
     * order wins.
     */
    private String findGeneratorForFile( String fileName) {
        for( IGenerator gen : getGenerators() )
        {
            Collection<String> files = gen.getExportFiles();
            for( String file : files )
            {
                if(file.contains(fileName))
                {
                    return gen.getName();
                }
            }

        }
        return null;

    }

    @Override
    public boolean isIgnoredFile( String componentName, String filePath )
    {
        for( IGenerator gen : getGenerators() )
        {
            if( gen.getName().equals( componentName ))
            {
                return gen.isIgnoredFile(filePath);
            }
        }
        for( IBaseSoftwareElement swElement : softwareElementSupport.getSoftwareElements() )
        {
            if( swElement.getDisplayName().equals( componentName ) || swElement.getName().equals( componentName ))
            {
                return swElement.isIgnoredFile( filePath );
            }
        }
        return false;
    }

    /**
     * A mutable pair of component name and file name. equals and hashCode are not overridden, so
     * equality is by identity.
     */
    public static class IgnoredFile {
        private String componentName;
        private String fileName;

        public IgnoredFile( String componentName, String fileName )
        {
            setComponentName(componentName);
            setFileName(fileName);
        }
        public String getComponentName() {
            return componentName;
        }

        public String getFileName() {
            return fileName;
        }

        public void setComponentName( String componentName ) {
            this.componentName = componentName;
        }
        public void setFileName( String fileName ) {
            this.fileName = fileName;
        }
    }

    @Override
    public Set<IgnoredFile> getIgnoredFiles() {
        Set<IgnoredFile> ignoredFiles = new HashSet<IgnoredFile>();
        for( IGenerator gen : getGenerators() )
        {
            for( String ignoredFile : gen.getIgnoredFiles() )
            {
                ignoredFiles.add(new IgnoredFile(gen.getName(), ignoredFile ));
            }
        }

        for( IBaseSoftwareElement swElement : softwareElementSupport.getSoftwareElements() )
        {
            for( String ignoredFile : swElement.getIgnoredFiles() )
            {
                ignoredFiles.add(new IgnoredFile(swElement.getName(), ignoredFile ));
            }
        }
        return ignoredFiles;

    }

    @Override
    public void setEnableDefaultBspVersion(boolean enableDefaultBspVersion) {
        this.enableDefaultBspVersion = enableDefaultBspVersion;
    }

    @Override
    public boolean getEnableDefaultBspVersion() {
        return this.enableDefaultBspVersion;
    }

    @Override
    public Set<SopcModuleWrapper> getBspSopcModules() {
        return sopcSystemModel.getBspSopcModules();
    }

    @Override
    public ISopcSystemModel getSystemModel() {
        return sopcSystemModel;
    }

    @Override
    public void setHpsSettingsPath(String hpsSettingsPath) throws Exception {
        this.hpsSettingsPath = hpsSettingsPath;
    }

    @Override
    public String getHpsSettingsPath() {
        return this.hpsSettingsPath;
    }
}

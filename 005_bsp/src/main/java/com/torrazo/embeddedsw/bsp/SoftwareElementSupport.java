/*
 * Tracks which drivers, software packages and OS elements make up a board support package, and
 * which driver serves each hardware module. Catalog cards given at construction are searched and
 * filtered by the BSP's OS or base OS type, module class, hardware version and slave interfaces.
 * getBestCandidateSoftwarePackage then picks one candidate by version. The module-to-driver map,
 * its parallel user-set map and the element sets are shared state that the add, set, prune and
 * persist methods keep in step. Mapped drivers then drive interrupt API selection and the Tcl
 * callbacks run through executeDriverCallbacks and executeCallback.
 */
package com.torrazo.embeddedsw.bsp;

import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement.CallbackType;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IIsrSupportsPreemption;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.DriverPackageInfo;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.IgnoredFileInfo;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.Setting;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.SoftwarePackageInfo;
import com.torrazo.embeddedsw.bsp.tcl.BspCallbackSwTclInterpreter;
import com.torrazo.embeddedsw.bsp.tcl.BspModuleTclInterpreter;
import com.torrazo.embeddedsw.bsp.utils.LibraryUtils;
import com.torrazo.embeddedsw.bsp.utils.SoftwareElementUtils;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSlave;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemUtilities;
import com.torrazo.embeddedsw.utilities.TclUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;

public class SoftwareElementSupport implements ISoftwareElementSupport
{
    
    /**
     * Configuration key read through getModuleSoftwareAssignment. When a module carries it, only a
     * driver card whose driver name equals its value passes
     * driverCardIsCompatibleWithModuleAndOsType.
     */
    public final static String SYSTEM_SOFTWARE_DRIVER_CONFIGURATION = "softwareDriver"; //$NON-NLS-1$
    /**
     * Configuration key whose value is a colon-separated list of hardware class names. It narrows
     * candidate cards only when the default key below is also present on the module.
     */
    private final static String HW_CLASSNAME_DRIVER_SUPPORT_LIST = "hwClassnameDriverSupportList"; //$NON-NLS-1$
    /**
     * Configuration key naming one hardware class. addDriverForBspSopcModule keeps only candidates
     * whose hardware class equals it, ignoring case.
     */
    public final static String HW_CLASSNAME_DRIVER_SUPPORT_DEFAULT = "hwClassnameDriverSupportDefault";
    private final Collection<ICatalogCard> driverCatalogCards;
    private final Collection<ICatalogCard> swPackageCatalogCards;
    private final IBsp bsp;
    /**
     * Keys are module names in insertion order. A key mapped to null means the module was
     * deliberately left without a driver; addDriverForBspSopcModule respects this, and
     * persistSoftwareElements writes it out as "none".
     */
    private final Map<String, IDriverElement> moduleNameToDriverMap;
    /**
     * Parallel to the driver map: mapModuleNameToDriver writes both and pruneModuleToDriverMap
     * removes both, so a key in one is a key in the other. persistSoftwareElements relies on this
     * when it unboxes the flag.
     */
    private final Map<String, Boolean> moduleNameToUserSetMap;
    /**
     * Filled together with softwarePackageElements in addSoftwarePackageElement, so each package
     * in that set has a flag here. True means a concrete version was asked for rather than
     * "default".
     */
    private final Map<String, Boolean> swPackageNameToUserSetMap;
    /**
     * Every element taking part in the BSP: drivers, software packages and OS elements added
     * through addSoftwareElements. Persisted ignored files and getComponentSetting read from this
     * set.
     */
    protected Set<IBaseSoftwareElement> allSoftwareElements;
    private final Set<IDriverElement> driverElements;
    private final Set<ISoftwarePackageElement> softwarePackageElements;
    /**
     * Kept apart from allSoftwareElements; the add and remove methods for each set touch only that
     * set.
     */
    protected Set<IOsElement> osSoftwareElements;
    
    
    /**
     * Driver name meaning "no driver" in setDriver and in persisted settings. It is also what
     * getModulePeripheral returns when no device is found.
     */
    public static final String NO_PERPHERAL_FOUND = "none";
    
    /**
     * Stores both card collections by reference and starts with empty insertion-ordered sets and
     * maps. Iteration order everywhere below therefore follows the order in which elements were
     * added.
     */
    public SoftwareElementSupport(IBsp bsp, Collection<ICatalogCard> driverCatalogCards,
            Collection<ICatalogCard> swPackageCatalogCards)
    {
        this.bsp = bsp;
        this.swPackageCatalogCards = swPackageCatalogCards;
        this.driverCatalogCards = driverCatalogCards;
        this.allSoftwareElements = new LinkedHashSet<IBaseSoftwareElement>();
        this.moduleNameToDriverMap = new LinkedHashMap<String, IDriverElement>();
        this.moduleNameToUserSetMap = new LinkedHashMap<String, Boolean>();
        this.swPackageNameToUserSetMap = new LinkedHashMap<String, Boolean>();
        this.driverElements = new LinkedHashSet<IDriverElement>();
        this.osSoftwareElements = new LinkedHashSet<IOsElement>();
        this.softwarePackageElements = new LinkedHashSet<ISoftwarePackageElement>();
    }
    
    /**
     * Adds the named software package to the BSP. A null or "default" version matches any card
     * version and records the choice as not user-set; any other string is parsed with
     * Version.create and must equal the card's version. The first matching card in collection
     * order is used, and only an element class listed in the software-package category is
     * instantiated. For example, "mylib" with "default" takes the first "mylib" card of any
     * version.
     */
    public void addSoftwarePackageElement(String swPackageName, String versionNumber) 
    {
        IVersion version = null;

        if(versionNumber != null && !versionNumber.equals("default"))
        {
            version = Version.create(versionNumber);            
        }

        Boolean userSetVersion = false;
        if(version != null)
        {
            userSetVersion = true;
        }

        ICatalogCard swPackageCatalogCard = null;
        
        for (ICatalogCard card : this.swPackageCatalogCards)
        {
            final IVersion cardVersion = card.getVersion();
            Boolean versionMatch = true;     
            // Without a requested version every card passes the version test, so the subtype and
            // name tests alone decide.
            if (version == null)
            {
                versionMatch = true;
            }
            else
            {
                versionMatch = cardVersion.equals(version);
            }
            // Cards must also have IBaseSoftwareElement.class as their subtype, so other card
            // kinds with the same name are passed over.
            if(card.getSubtype().equals(IBaseSoftwareElement.class) 
                    && versionMatch
                    && card.getName().equals(swPackageName))
            {
                swPackageCatalogCard = card;
                break;
            }
        }

        ISoftwarePackageElement swComponentToUse = null;

        if (swPackageCatalogCard != null)
        {
            IElementClass<ISoftwarePackageElement> swOnlyElementClass 
                = swPackageCatalogCard.getObject(IElementClass.class);
            if (swOnlyElementClass != null)
            {
                // An element class outside the software-package category leaves swComponentToUse
                // null, which leads to the not-found reporting below.
                if (swOnlyElementClass.getCategories().contains(
                            LibraryUtils.LIBRARIAN_CATEGORY_SOFTWARE_PACKAGE))
                {
                    swComponentToUse = swOnlyElementClass.newInstance();
                }
            }
        }

        if(swComponentToUse != null)
        {
            // A package with the same name and version already present makes this call a no-op. A
            // same-name package of another version is reported as severe, but the loop continues
            // and the new version is still added next to it.
            for(ISoftwarePackageElement se1 : this.softwarePackageElements)
            {
                if(swComponentToUse.getName().equals(se1.getName()))
                {
                    if(swComponentToUse.getVersion().equals(se1.getVersion()))
                    {
                        LoggingModelUtils.logVerbose(Messages.SW_ONLY_COMPONENT_ALREADY_ADDED, 
                                new Object[] {swComponentToUse.getName(), swComponentToUse.getVersion().getShortString()});
                        return;
                    }
                    else
                    {
                        LoggingModelUtils.logStatus(Level.SEVERE, 
                                Messages.SW_ONLY_COMPONENT_DIFF_VERSION, 
                                        new Object[] {swComponentToUse.getName(), 
                                        swComponentToUse.getVersion().getShortString(),
                                        se1.getVersion().getShortString()});
                    }
                }
            }
            
            // Membership uses the element's own equals, while the user-set flag is keyed by name.
            // A second version of the same name therefore overwrites the first one's flag through
            // Map.put.
            if(!this.softwarePackageElements.contains(swComponentToUse))
            {
                this.softwarePackageElements.add(swComponentToUse);
                swPackageNameToUserSetMap.put(swComponentToUse.getName(), userSetVersion);
            }
            
            if(!this.allSoftwareElements.contains(swComponentToUse))
            {
                this.allSoftwareElements.add(swComponentToUse);
                // The verbose log shows the real version only when one was requested; otherwise it
                // shows "default".
                if(userSetVersion)
                {
                    LoggingModelUtils.logVerbose(Messages.ADDED_SW_ONLY_COMPONENT, 
                            new Object[] {swComponentToUse.getName(), swComponentToUse.getVersion().getShortString()});
                }
                else
                {
                    LoggingModelUtils.logVerbose(Messages.ADDED_SW_ONLY_COMPONENT, 
                            new Object[] {swComponentToUse.getName(), "default"});
                }
            }
            
        }
        else
        {
            // With no usable card the package is not added and a severe status is reported.
            if(version == null)
            {
                LoggingModelUtils.logStatus(Level.SEVERE, 
                        Messages.NO_SW_ONLY_COMPONENT, new Object[] {swPackageName});
            }
            LoggingModelUtils.logStatus(Level.SEVERE, 
                    Messages.NO_SW_ONLY_COMPONENT_VERSION, 
                            new Object[] {swPackageName, versionNumber});
        }
    }
    
    public Set<ISoftwarePackageElement> getSoftwarePackageElements()
    {
        // Read-only view over the live set, so later adds and removes show through it.
        return Collections.unmodifiableSet(this.softwarePackageElements);
    }
    
    /**
     * Removes the first package whose name equals componentName from both the package set and
     * allSoftwareElements. Its user-set flag stays in swPackageNameToUserSetMap. A name not found
     * is reported as severe.
     */
    public void removeSoftwarePackage(String componentName)
    {
        boolean removed = false;
        for (ISoftwarePackageElement element : this.softwarePackageElements)
        {
            if (!element.getName().equals(componentName))
                continue;
            
            // Removing from the set being iterated works here only because the break below ends
            // the loop before the iterator advances; continuing the loop would throw
            // ConcurrentModificationException.
            this.softwarePackageElements.remove(element);
            this.allSoftwareElements.remove(element);
            LoggingModelUtils.logVerbose(Messages.REMOVED_SW_ONLY_COMPONENT, new Object[] {componentName, 
                    element.getVersion()});
            removed = true;
            break;
        }
        if (!removed)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, 
                    Messages.NO_SW_ONLY_COMPONENT, new Object[] {componentName});
        }
    }

    
    /**
     * Adds a driver to the driver set and allSoftwareElements unless getDriverAddedToBsp finds it,
     * or a driver with the same name and hardware class of any version. In that case the BSP keeps
     * the earlier instance and nothing changes. No module is mapped here; callers do that with
     * mapModuleNameToDriver.
     */
    protected void addDriverToBsp(IDriverElement newDriver)
    {
        if (newDriver != null)
        {
            IDriverElement existingDriverSameNameSameVersion = getDriverAddedToBsp(newDriver);
            if (existingDriverSameNameSameVersion == null)
            {
                this.driverElements.add(newDriver);
                this.allSoftwareElements.add(newDriver);
                LoggingModelUtils.logDebug(Messages.ADDED_DRIVER, 
                        new Object[] {newDriver.getName(), newDriver.getVersion()});
            }
            else
            {
                LoggingModelUtils.logDebug(Messages.EXISTING_DRIVER, 
                        new Object[] {newDriver.getName(), newDriver.getVersion()});
            }
        }
        else
        {
            LoggingModelUtils.logDebug("Not Cool (i.e. Bad Food): Attempting to add 'null' driver");
        }
    }
    
    /**
     * Maps every BSP module whose class name equals the driver's hardware class name
     * (case-sensitive) to this driver with the given user-set flag. Choosing a driver for one
     * module thus applies it to all modules of that class: with two modules of one class, setting
     * a driver for the first also remaps the second.
     */
    protected void updateDriverInBsp(IDriverElement driver, Boolean userSet)
    {
        final String driverModuleClassname = driver.getHwClassName();
        for (SopcModuleWrapper bspModule : this.bsp.getBspSopcModules())
        {
            if (bspModule.getClassName().equals(driverModuleClassname))
            {
                mapModuleNameToDriver(bspModule.getName(), driver, userSet);
            }
        }
    }
    
    /**
     * Records the driver (null for none) and the user-set flag for a module, replacing any earlier
     * entry. The log message distinguishes a user-chosen driver, a default driver and no driver.
     * The driver is not added to the BSP sets here.
     */
    protected void mapModuleNameToDriver(String moduleName, IDriverElement driver,
            Boolean userSetVersion)
    {
        moduleNameToDriverMap.put(moduleName, driver);
        moduleNameToUserSetMap.put(moduleName, userSetVersion);
        
        if(driver != null)
        {
            if (userSetVersion)
            {
                LoggingModelUtils.logVerbose(Messages.MAPPED_DRIVER, new Object[] {moduleName, driver.getName(),
                        driver.getVersion()});
            }
            else
            {
                LoggingModelUtils.logVerbose(Messages.MAPPED_DEFAULT_DRIVER, new Object[] {moduleName});
            }
        }
        else
        {
            LoggingModelUtils.logVerbose(Messages.MAPPED_DRIVER, new Object[] {moduleName, "none", "none"});
        }
        
        moduleNameToUserSetMap.put(moduleName, userSetVersion);
    }
    
    /**
     * @param module - a module in the SOPC specifying the driver swTclFilename uses.
     */
    public void addDriverForBspSopcModule(SopcModule module)
    {
        // Picks and maps a default driver for a module. An already mapped driver that fails the
        // hardware version check is unmapped and, if no other module still uses it, dropped from
        // the BSP. A new choice is made only for modules with no map key or ones just unmapped
        // this way; a module whose key maps to null stays without a driver.
        final String moduleName = module.getName();
        IDriverElement existingDriver = moduleNameToDriverMap.get(moduleName);
        boolean unmappedIncompatible = false;
        //Already mapped in previous BSPs built.
        if (existingDriver != null
                && !isSoftwareElementCompatibleWithModule(existingDriver, module))
        {
            mapModuleNameToDriver(moduleName, null, false);
            // containsValue scans all modules, so a driver shared by several modules of one class
            // is kept while any of them still maps to it.
            if (!this.moduleNameToDriverMap.containsValue(existingDriver))
            {
                removeDriverFromBsp(existingDriver);
            }
            existingDriver = null;
            unmappedIncompatible = true;
        }
        
        // A module never seen before gets a fresh choice. A module mapped to null by setDriver
        // with "none" is skipped, because its key exists and it was not unmapped above.
        if (existingDriver == null
                && (unmappedIncompatible || !this.moduleNameToDriverMap.containsKey(moduleName)))
        {
            Set<IDriverElement> drivers = getCandidateDriversForModule(module);
            String hwClassnameDriverSupportDefault 
            = getModuleSoftwareAssignment(module, HW_CLASSNAME_DRIVER_SUPPORT_DEFAULT);   
            if(hwClassnameDriverSupportDefault != null)
            {
                LoggingModelUtils.logDebug("\t\t" +
                        HW_CLASSNAME_DRIVER_SUPPORT_DEFAULT + " assignment: " +
                        hwClassnameDriverSupportDefault + " for module: " + module.getName() + " found.");
            }
            
            getModuleSoftwareAssignment(module, HW_CLASSNAME_DRIVER_SUPPORT_LIST);   
            // With a default hardware class assignment, only candidates whose hardware class
            // matches it, ignoring case, survive. A copy is filtered so the unmodifiable candidate
            // set is left untouched. If none match, a warning is logged, and the empty set leads
            // to no driver being mapped.
            if(hwClassnameDriverSupportDefault != null)
            {
                final Set<IDriverElement> supportedDrivers = new LinkedHashSet<IDriverElement>();
                supportedDrivers.addAll(drivers);
                Iterator<IDriverElement> iterator = supportedDrivers.iterator();
                while(iterator.hasNext())
                {
                    IDriverElement driver = iterator.next();
                    if(!driver.getHwClassName().toLowerCase().equals(hwClassnameDriverSupportDefault.toLowerCase()))
                    {
                        iterator.remove();
                    }
                }
                if(supportedDrivers.size() == 0)
                {
                    LoggingModelUtils.logStatus(Level.WARNING, 
                            "No candidate drivers match suggested default '" 
                            + hwClassnameDriverSupportDefault + "' for module: '" 
                            + module.getName() + "'.");
                }
                drivers = supportedDrivers;
            }
            // The best candidate is mapped as not user-set, so persistSoftwareElements writes it
            // only if it differs from the default driver it recomputes.
            IDriverElement driver = (IDriverElement) getBestCandidateSoftwarePackage(drivers);
            if (driver != null)
            {
                addDriverToBsp(driver);
                mapModuleNameToDriver(module.getName(), driver, false);
            }
        }
        else
        {
            // Nothing to choose here: logs the existing mapping, or "none" when the module is
            // explicitly unmapped.
            if(existingDriver != null)
            {
                LoggingModelUtils.logDebug(Messages.MAPPED_DRIVER, new Object[] {moduleName,
                        existingDriver.getName(), existingDriver.getVersion()});
            }
            else
            {
                LoggingModelUtils.logDebug(Messages.MAPPED_DRIVER, new Object[] {moduleName, "none", "none"});
            }
        }
    }

    /**
     * Writes BSP choices into settings in three passes: each software package with its version or
     * "default", then module driver overrides, then each element's ignored files tagged with its
     * display name. A driver mapping is written only when it differs from the default recomputed
     * by getDefaultDriver or its version was user-set, so default choices are left out. A module
     * mapped to null is written as "none" only when a default driver exists.
     */
    @Override
    public void persistSoftwareElements(final Settings settings)
    {
        
        for (ISoftwarePackageElement swPackage : this.softwarePackageElements)
        {
            SoftwarePackageInfo persistedSetting = settings.addNewSoftwarePackageInfo();
            persistedSetting.setName(swPackage.getName());
            final Boolean userSetDriver = swPackageNameToUserSetMap.get(swPackage.getName());
            if(userSetDriver)
            {
                persistedSetting.setVersion(swPackage.getVersion().toString());
            }
            else
            {
                persistedSetting.setVersion("default");
            }
        }
        
        for (String moduleName : this.moduleNameToDriverMap.keySet())
        {
            // getDefaultDriver runs a full catalog candidate search, so saving costs one search
            // per mapped module.
            final ISoftwarePackageElement defaultDriver = getDefaultDriver(moduleName);
            final IDriverElement driver = this.moduleNameToDriverMap.get(moduleName);
            
            if (driver != null)
            {
                final Boolean userSetDriverVersion = moduleNameToUserSetMap.get(moduleName);
                // The comparison uses the driver's equals against the instance returned by
                // getDefaultDriver's catalog search.
                if(!driver.equals(defaultDriver) || userSetDriverVersion)
                {
                    DriverPackageInfo persistedSetting = settings.addNewDriverPackageInfo();
                    persistedSetting.setModuleName(moduleName);
                    // The persisted name comes from the element class. The unmapped case below
                    // writes NO_PERPHERAL_FOUND and no version.
                    persistedSetting.setName(driver.getElementClass().getName());
                    
                    if(userSetDriverVersion)
                    {
                        persistedSetting.setVersion(driver.getVersion().toString());
                    }
                    else
                    {
                        persistedSetting.setVersion("default");
                    }
                }
            }
            else if (defaultDriver != null)
            {
                DriverPackageInfo persistedSetting = settings.addNewDriverPackageInfo();
                persistedSetting.setModuleName(moduleName);
                persistedSetting.setName(NO_PERPHERAL_FOUND);
            }
        }

        for (IBaseSoftwareElement element : this.allSoftwareElements)
        {
            for (final String ignoredFilename : element.getIgnoredFiles())
            {
                IgnoredFileInfo ignoredFileInfo = 
                    settings.addNewIgnoredFileInfo();
                ignoredFileInfo.setFileName(ignoredFilename);
                ignoredFileInfo.setComponentName(element.getDisplayName());
            }
        }
    }
    
    /**
     * Recomputes the default driver for a named module by running the candidate search and
     * best-version pick. Returns null when the BSP has no such module or no candidate survives.
     * The current mapping is ignored.
     */
    @Override
    public ISoftwarePackageElement getDefaultDriver(String moduleName)
    {
        ISoftwarePackageElement defaultDriver = null;
        final SopcModule module = this.bsp.getModule(moduleName);
        if(module != null)
        {
            defaultDriver = getBestCandidateSoftwarePackage(getCandidateDriversForModule(module));
        }
        return defaultDriver;
    }
    
    /**
     * Returns the given driver if it is in the BSP, else the first BSP driver with the same name
     * and hardware class name regardless of version, else null. For example, with version A of a
     * driver present, asking for version B returns the version A instance.
     */
    private IDriverElement getDriverAddedToBsp(IDriverElement driver)
    {
        final Set<IDriverElement> bspDrivers = new LinkedHashSet<IDriverElement>();
        bspDrivers.addAll(this.driverElements);
        if (this.driverElements.contains(driver))
        {
            return driver;
        }
        for (IDriverElement bspDriver : bspDrivers)
        {
            if (bspDriver.getName().equals(driver.getName())
                    && bspDriver.getHwClassName().equals(driver.getHwClassName()))
            {
                return bspDriver;
            }
        }

        return null;
    }

    /**
     * Removes the driver from allSoftwareElements and driverElements, and logs whether it was
     * found. Module mappings are left alone; the callers shown here remove only drivers that no
     * module maps to.
     */
    private void removeDriverFromBsp(IDriverElement driver)
    {
        boolean removed = false;
        if(this.allSoftwareElements.contains(driver))
        {
            this.allSoftwareElements.remove(driver);   
            removed = true;
        }
        if(this.driverElements.contains(driver))
        {
            this.driverElements.remove(driver);
            removed = true;
        }
        if(removed)
        {
            LoggingModelUtils.logVerbose(Messages.REMOVED_DRIVER, new Object[] {driver.getName(),
                    driver.getVersion()});
        }
        else
        {
            LoggingModelUtils.logVerbose(Messages.REMOVED_DRIVER_NOT_FOUND, new Object[] {driver.getName(),
                    driver.getVersion()});
        }
    }
    
    /**
     * Drops mappings for modules not in the given set, then removes drivers that no remaining
     * mapping refers to. The map must be pruned first; otherwise drivers used only by vanished
     * modules would still appear as map values and survive.
     */
    public void pruneUnusedDrivers(Set<SopcModule> modules)
    {
        pruneModuleToDriverMap(modules);
        
        final Collection<IDriverElement> currentDrivers = this.moduleNameToDriverMap.values();

        // Drivers to drop are collected first because removeDriverFromBsp edits driverElements,
        // which this loop iterates.
        final Set<IDriverElement> prunes = new LinkedHashSet<IDriverElement>();
        for (IDriverElement driver : this.driverElements)
        {
            if (currentDrivers.contains(driver))
                continue;

            prunes.add(driver);
        }
        
        for (IDriverElement prune : prunes)
        {
            removeDriverFromBsp(prune);
        }
    }
    
    /**
     * A key survives only if some module in the set has exactly that name. Keys are collected
     * first and then removed from both maps together, which keeps the maps parallel and avoids
     * editing the key set mid-iteration.
     */
    private void pruneModuleToDriverMap(Set<SopcModule> modules)
    {
        final Set<String> pruneKeys = new LinkedHashSet<String>();
        for (String moduleName : this.moduleNameToDriverMap.keySet())
        {
            boolean pruneIt = true;
            
            for(SopcModule module : modules)
            {
                if(module.getName().equals(moduleName))
                {
                    pruneIt = false;
                }
            }
            if(pruneIt)
            {
                pruneKeys.add(moduleName);
            }
        }
        for (String prune : pruneKeys)
        {
            LoggingModelUtils.logDebug("Module name to driver mapping removed: " + prune);
            this.moduleNameToDriverMap.remove(prune);
            this.moduleNameToUserSetMap.remove(prune);
        }
    }

    @Override
    public IDriverElement getDriver(String moduleName)
    {
        return this.moduleNameToDriverMap.get(moduleName);
    }
    
    /**
     * Applies a user's driver choice for a module. "default" becomes a null version with the
     * user-set flag false; any other non-null version sets the flag true. NO_PERPHERAL_FOUND
     * unmaps the module and drops the old driver once no module uses it. Any other name resolves
     * through getBestCandidateDriver and must pass the hardware version check when a module is
     * given; a null module skips that check.
     */
    @Override
    public void setDriver(SopcModule module, String moduleName, String driverName, String version)
    {
        Boolean userSetVersion = false;
        
        if(version != null && !version.equals("default"))
        {
            userSetVersion = true;
        }
        else if (version != null && version.equals("default"))
        {
            version = null;
        }
        
        
        IDriverElement existingDriver = this.moduleNameToDriverMap.get(moduleName);
        
        // Any difference in version, name or user-set flag, or the lack of a current mapping,
        // triggers the update below; an identical choice does nothing.
        if(existingDriver == null || !existingDriver.getVersion().equals(Version.create(version)) ||
                (!existingDriver.getName().equals(driverName)) ||
                !(this.moduleNameToUserSetMap.get(moduleName) == userSetVersion))
        {
            if(!driverName.equals(NO_PERPHERAL_FOUND))
            {
                // A driver not found has already been logged as severe by getBestCandidateDriver,
                // so the mapping is left as it was.
                IDriverElement driver = getBestCandidateDriver(driverName, version);
                
                if (driver == null)
                {
                    return;
                }
                
                if(module != null && !isSoftwareElementCompatibleWithModule(driver, module))
                {
                    LoggingModelUtils.logStatus(Level.SEVERE, "Driver " + driverName
                            + " is not compatible with module " + moduleName);
                    return;
                }
                
                // getDriverAddedToBsp also matches a same-name, same-class driver of another
                // version. In that case the newly picked instance is still added next to it, so
                // the chosen version is present in the driver sets.
                final IDriverElement existingDriverSameName = getDriverAddedToBsp(driver);
                if (existingDriverSameName == null)
                {
                    addDriverToBsp(driver);
                    mapModuleNameToDriver(moduleName, driver, userSetVersion);
                    // updateDriverInBsp then maps every other BSP module of this driver's hardware
                    // class to the same driver and flag.
                    updateDriverInBsp(driver, userSetVersion);
                }
                else
                {
                    if (existingDriverSameName != driver)
                    {
                        this.driverElements.add(driver);
                        this.allSoftwareElements.add(driver);
                    }
                    mapModuleNameToDriver(moduleName, driver, userSetVersion);
                    updateDriverInBsp(driver, userSetVersion);
                }
            
            }
            else
            {
                // The previous driver is read before remapping. After the module is mapped to
                // null, that driver is removed from the BSP only if no other module still maps to
                // it.
                IDriverElement prevDriver = this.moduleNameToDriverMap.get(moduleName);
                mapModuleNameToDriver(moduleName, null, userSetVersion);
                if(prevDriver != null && !this.moduleNameToDriverMap.containsValue(prevDriver))
                {
                    removeDriverFromBsp(prevDriver);
                }
            }
        }
    }

    /**
     * Returns the best driver named driverName, in the given version or in any version when null,
     * using getCandidateDrivers and getBestCandidateSoftwarePackage. Logs a severe status and
     * returns null when nothing is found.
     */
    @Override
    public IDriverElement getBestCandidateDriver(String driverName, String version)
    {
        final Set<IDriverElement> candidateDrivers = getCandidateDrivers(driverName, version);

        if (candidateDrivers.size() == 0)
        {
            if(version == null)
            {
                LoggingModelUtils.logStatus(Level.SEVERE, 
                        "Driver not found: '" + driverName + " of any version");
                return null;
            }
            
            LoggingModelUtils.logStatus(Level.SEVERE, 
                    "Driver not found: '" + driverName + "' version " + version);
            return null; 
        }

        IDriverElement driver;
        driver = (IDriverElement) getBestCandidateSoftwarePackage(candidateDrivers);
        
        if(driver == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, 
                    "Best candidate driver not found: '" + driverName + "' version " + version);
            return null;
        }
        
        return driver;
    }
        
    /**
     * Same flow as getBestCandidateDriver, but over the software package cards.
     */
    @Override
    public ISoftwarePackageElement getBestCandidateSoftwarePackage(String swPackageName, 
            String version)
    {
        final Set<ISoftwarePackageElement> candidateSwPackages = 
            getCandidateSoftwarePackages(swPackageName, version);

        if (candidateSwPackages.size() == 0)
        {
            if(version == null)
            {
                LoggingModelUtils.logStatus(Level.SEVERE, 
                        "Software package not found: '" + swPackageName + " of any version");
                return null;
            }
            
            LoggingModelUtils.logStatus(Level.SEVERE, 
                    "Software package not found: '" + swPackageName + "' version " + version);
            return null; 
        }

        ISoftwarePackageElement swPackage;
        swPackage = getBestCandidateSoftwarePackage(candidateSwPackages);
        
        if(swPackage == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, 
                    "Best Software package not found: '" + swPackageName + "' version " + version);
            return null;
        }
        
        return swPackage;
    }
    
    /**
     * Instantiates each software package card whose name equals swPackageName, ignoring case, and
     * whose element supports the BSP's OS or base OS type. With a version, the string must equal
     * the element's version toString, ignoring case; with null, all versions are kept. Cards
     * without an element class, or whose newInstance gives null, are skipped.
     */
    private Set<ISoftwarePackageElement> getCandidateSoftwarePackages(String swPackageName, 
            String version)
    {
        final Set<ISoftwarePackageElement> candidateSwPackages = new LinkedHashSet<ISoftwarePackageElement>();
        if (this.swPackageCatalogCards != null && this.swPackageCatalogCards.size() > 0)
        {
            for (final ICatalogCard card : this.swPackageCatalogCards)
            {
                if (card.getName().equalsIgnoreCase(swPackageName))
                {
                    IElementClass<ISoftwarePackageElement> swPackageClass = card
                            .getObject(IElementClass.class);
                    if (swPackageClass != null)
                    {
                       
                        final ISoftwarePackageElement softwarePackage = swPackageClass.newInstance();
                        if (softwarePackage != null)
                        {
                            if(!elementSupportsBspType(softwarePackage))
                            {
                                LoggingModelUtils.logDebug("\t\tSkipping candidate software package: " 
                                        + softwarePackage.getElementClass().getName()
                                        + ":" + softwarePackage.getVersion());
                                continue;
                            }
                            if(version != null)
                            {
                                if (version.equalsIgnoreCase(softwarePackage.getVersion().toString()))
                                {
                                    candidateSwPackages.add(softwarePackage);
                                    LoggingModelUtils.logDebug("\t\tAdding candidate software package: " 
                                            + softwarePackage.getElementClass().getName() + ":" 
                                            + softwarePackage.getVersion());
                                }
                            }
                            else
                            {
                                candidateSwPackages.add(softwarePackage);
                                LoggingModelUtils.logDebug("\t\tAdding candidate software package: " 
                                        + softwarePackage.getElementClass().getName() + ":" 
                                        + softwarePackage.getVersion());
                            }
                        }
                    }
                }
            }
        }
        return Collections.unmodifiableSet(candidateSwPackages);
    }
    
    /**
     * Returns the first setting whose name matches, ignoring case. Elements are searched in
     * insertion order, and each element's settings in that set's own order. Returns null when none
     * matches.
     */
    @Override
    public Setting getComponentSetting(String settingName)
    {
        if (this.allSoftwareElements == null)
            return null;
        
        for (IBaseSoftwareElement component : this.allSoftwareElements)
        {
            final Set<Setting> settings = component.getSettings();
            for(Setting setting : settings)
            {
                if (setting.getSettingName().equalsIgnoreCase(settingName))
                {
                    return setting;
                }
            }
        }
        return null;
    }

    /**
     * Read-only view. Callers such as executeDriverCallbacks see null values for modules
     * deliberately left without a driver.
     */
    public Map<String, IDriverElement> getModuleNameToDriverMap()
    {
        if (this.moduleNameToDriverMap == null)
            throw new RuntimeException("There are no hardware modules mapped to drivers in the BSP");
        return Collections.unmodifiableMap(this.moduleNameToDriverMap);
    }

    public Set<IDriverElement> getDriverElements()
    {
        return Collections.unmodifiableSet(this.driverElements);
    }
    
    /**
     * A fresh snapshot with drivers first, then packages, in insertion order. Later changes to the
     * BSP do not show through it.
     */
    public Set<ISoftwarePackageElement> getDriverAndSoftwarePackageElements()
    {
        final Set<ISoftwarePackageElement> union = new LinkedHashSet<ISoftwarePackageElement>();
        union.addAll(this.driverElements);
        union.addAll(this.softwarePackageElements);
        return Collections.unmodifiableSet(union);
    }
    
    public Set<IBaseSoftwareElement> getSoftwareElements()
    {
        return Collections.unmodifiableSet(this.allSoftwareElements);
    }
    
    public Set<IOsElement> getOsSoftwareElements()
    {
        return Collections.unmodifiableSet(this.osSoftwareElements);
    }   
    
    /**
     * Picks one element from the candidates by version, or returns null for empty input. The first
     * candidate seeds the pick. A later candidate for which Version.compare(candidate, pick)
     * returns -1 replaces the pick in the kept set; one returning 0 is added beside it; any other
     * result is skipped.
     */
    public ISoftwarePackageElement getBestCandidateSoftwarePackage(
            Collection<? extends ISoftwarePackageElement> candidateSwElements)
    {
        ISoftwarePackageElement bestSwElement = null;

        if (candidateSwElements.size() == 0)
        {
            LoggingModelUtils.logDebug("\t  No candidate software found.");
            return bestSwElement;
        }
        
        // A TreeSet with no comparator orders by compareTo, so elements must be Comparable.
        // Elements whose compareTo gives 0 count as duplicates here.
        final Set<ISoftwarePackageElement> bestSwElements = new TreeSet<ISoftwarePackageElement>();

        // Example: for X, Y, Z where compare(Y, X) is -1 and compare(Z, Y) is 0, the kept set is
        // {Y, Z}. The one returned sorts first by compareTo, not by input order.
        for (ISoftwarePackageElement swElement : candidateSwElements)
        {
            if(bestSwElement == null)
            {
                bestSwElement = swElement;      
                bestSwElements.add(bestSwElement);
            }
            else if(Version.compare(swElement.getVersion(), bestSwElement.getVersion()) == -1)
            {
                bestSwElements.remove(bestSwElement);
                bestSwElements.add(swElement); 
                bestSwElement = swElement;
            }
            else if(Version.compare(swElement.getVersion(), bestSwElement.getVersion()) == 0)
            {
                bestSwElement = swElement;        
                bestSwElements.add(bestSwElement);
            }
            else
            {
                LoggingModelUtils.logDebug("\t  Skipping candidate software " 
                        + swElement.getName() + ":" + swElement.getVersion()
                        + " version is equal or older than selected candidate "
                        + bestSwElement.getName() + ":" + bestSwElement.getVersion());
            }
        }
        // The kept set is never empty here, since the first candidate is added on the first pass
        // and each replacement adds one back.
        return bestSwElements.iterator().next();
    }

    /**
     * Finds the candidate drivers for a module.
     */
    @Override
    public Set<IDriverElement> getCandidateDriversForModule(SopcModule module)
    {
        // Makes two passes over the driver cards. The first keeps cards compatible with the module
        // and the BSP's operating system (any OS when there is no BSP) whose driver also matches
        // the module's slave interfaces. If nothing is found and the BSP's base OS differs from
        // its operating system, a second pass accepts cards compatible with the base OS type,
        // without the slave interface test.
        final Set<IDriverElement> candidateDrivers = new LinkedHashSet<IDriverElement>();
        String moduleClassName = module.getClassName();
        LoggingModelUtils.logDebug("Searching driver for module " + moduleClassName +":"+ module.getVersion().toString());
        if (this.driverCatalogCards != null && this.driverCatalogCards.size() > 0)
        {
            for (final ICatalogCard candidateDriverCard : this.driverCatalogCards)
            {
                final String candidateDriverName = candidateDriverCard.getName();
                LoggingModelUtils.logDebug(
                        "\tDriver candidate for module " + moduleClassName + ": "
                        + candidateDriverName + ":" + candidateDriverCard.getVersion());
                
                
                boolean isCompatibleWithModuleAndOsType = false;
                if (bsp != null)
                    isCompatibleWithModuleAndOsType = 
                        driverCardIsCompatibleWithModuleAndOsType(
                            candidateDriverCard, module, bsp.getOperatingSystem());
                else
                    isCompatibleWithModuleAndOsType = 
                        driverCardIsCompatibleWithModuleAndOsType(
                            candidateDriverCard, module, null);
                
                if (isCompatibleWithModuleAndOsType)
                {
                    final IElementClass<IDriverElement> driverClass = candidateDriverCard
                            .getObject(IElementClass.class);
                    final IDriverElement driver = driverClass.newInstance();
                    
                    final boolean isCompatibleWithModuleSlaves = 
                        driverCardIsCompatibleWithModuleSlaves(
                                candidateDriverCard, module, this.bsp);
                    
                    if(isCompatibleWithModuleSlaves)
                    {
                        // Set.add returns false when an equal driver is already present. The
                        // duplicate is then reported as a warning, except for one module class,
                        // and the debug line below is logged either way.
                        if (!candidateDrivers.add(driver))
                        {
                            if(!moduleClassName.equals("altera_nios2"))
                            {
                                LoggingModelUtils.logStatus(Level.WARNING,
                                    "Skipping duplicate candidate driver: " 
                                            + driver.getElementClass().getName()
                                            + ":" + driver.getVersion() 
                                            + "  location: " +
                                            new File(driver.getSwTclFilename()).getParent()
                                            );
                            }
                        }
                        LoggingModelUtils.logDebug("\t\tAdding candidate driver: " 
                                + driver.getElementClass().getName() + ":" 
                                + driver.getVersion());
                    }
                }
            }
            
            // no driver found & the base os isn't the same as the bsp type i.e. not stand alone
            // (ucos II bsp has hal)
            if (candidateDrivers.isEmpty() &&
                bsp != null && !bsp.getBaseOsType().equals(bsp.getOperatingSystem()))
            {
                LoggingModelUtils.logDebug("No " + bsp.getOperatingSystem() + " drivers found for module " +
                        module.getName() + ". Look for base OS " + bsp.getBaseOsType() + " driver support.");
                
                // Fallback pass: each card that fits the base OS type yields a new driver
                // instance; no slave interface check is made here.
                for (final ICatalogCard candidateDriverCard : this.driverCatalogCards)
                {
                    final String candidateDriverName = candidateDriverCard.getName();
                    LoggingModelUtils.logDebug(
                            "\tDriver candidate for module " + moduleClassName + ": "
                            + candidateDriverName + ":" + candidateDriverCard.getVersion());
                    if (driverCardIsCompatibleWithModuleAndOsType(
                            candidateDriverCard, module, bsp.getBaseOsType()))
                    {
                        final IElementClass<IDriverElement> driverClass = candidateDriverCard
                                .getObject(IElementClass.class);
                        final IDriverElement driver = driverClass.newInstance();                    
                        candidateDrivers.add(driver);
                        LoggingModelUtils.logDebug("\t\tAdding candidate driver: " 
                                + driver.getElementClass().getName() + ":" 
                                + driver.getVersion());
                    }
                }
            }
        }
        return Collections.unmodifiableSet(candidateDrivers);
    }
    
    /**
     * Instantiates each driver card named driverName, ignoring case, whose driver supports the BSP
     * OS or base OS. A non-null driverVersion must equal the driver's version string, ignoring
     * case. Unlike getCandidateDriversForModule, no module or hardware compatibility is checked.
     */
    @Override
    public Set<IDriverElement> getCandidateDrivers(String driverName, String driverVersion)
    {
        final Set<IDriverElement> candidateDrivers = new LinkedHashSet<IDriverElement>();
        if (this.driverCatalogCards != null && this.driverCatalogCards.size() > 0)
        {
            for (final ICatalogCard card : this.driverCatalogCards)
            {
                if (card.getName().equalsIgnoreCase(driverName))
                {
                    final IElementClass<IDriverElement> driverClass = card
                            .getObject(IElementClass.class);
                    if (driverClass != null)
                    {
                        final IDriverElement driver = driverClass.newInstance();
                        if(driver != null)
                        {
                            if(!elementSupportsBspType(driver))
                            {
                                LoggingModelUtils.logDebug("\t\tSkipping candidate driver: " 
                                        + driver.getElementClass().getName() + ":" 
                                        + driver.getVersion());
                                continue;
                            }
                            
                            if(driverVersion != null)
                            {
                                if (driverVersion.equalsIgnoreCase(driver.getVersion().toString()))
                                {
                                    candidateDrivers.add(driver);
                                    LoggingModelUtils.logDebug("\t\tAdding candidate driver: " 
                                            + driver.getElementClass().getName() + ":" 
                                            + driver.getVersion());
                                }
                            }
                            else
                            {
                                candidateDrivers.add(driver);
                                LoggingModelUtils.logDebug("\t\tAdding candidate driver: " 
                                        + driver.getElementClass().getName() + ":" 
                                        + driver.getVersion());
                            }
                        }
                    }
                }
            }
        }
        return Collections.unmodifiableSet(candidateDrivers);
    }

    /**
     * True when any OS name the element lists equals the lower-cased BSP operating system or base
     * OS type. The listed names are compared as given, so only lower-case entries can match.
     */
    private boolean elementSupportsBspType(ISoftwarePackageElement element)
    {
        final Set<String> supportedBspTypes = element.getOperatingSystemNames();
        for(String supportedBspType : supportedBspTypes)
        {
            if (bsp.getOperatingSystem().toLowerCase().equals(
                    supportedBspType) ||
                bsp.getBaseOsType().toLowerCase().equals(
                    supportedBspType))
            {
                return true;
            }
        }
        LoggingModelUtils.logDebug("\t\tCandidate: " 
                + element.getElementClass().getName() + ":" 
                + element.getVersion() + " does not support BSP type: " + bsp.getOperatingSystem());
        return false;
    }

    /**
     * Returns the software package cards whose OS-type tag contains the BSP OS or base OS type as
     * a substring, ignoring case; cards without the tag are left out. For example, a tag "osa,osb"
     * is kept for a BSP whose operating system is "OSB". Unlike elementSupportsBspType, this is a
     * substring test, so any tag text containing the OS name matches.
     */
    @Override
    public Collection<ICatalogCard> getCandidateSoftwarePackagesCards()
    {
        final Collection<ICatalogCard> returnList = new LinkedHashSet<ICatalogCard>();
        for(ICatalogCard cc : swPackageCatalogCards)
        {
            String osTag = cc.getTag(ECatalogCardTag.SW_DRIVER_OS_TYPE);
            
            if(osTag != null)
            {
                if(osTag.toLowerCase().contains(bsp.getOperatingSystem().toLowerCase()))
                {
                    returnList.add(cc);
                }
                else if(osTag.toLowerCase().contains(bsp.getBaseOsType().toLowerCase()))
                {
                    returnList.add(cc);
                }
            }
        }
        return Collections.unmodifiableCollection(returnList);
    }

    /**
     * A driver fits a module when Version.compare(driver base compatible version, module hardware
     * version) returns anything but -1. Otherwise a warning is logged, and the driver still fits
     * if one of its specific compatible versions compares equal to the module version. Each
     * non-matching specific version logs its own warning.
     */
    private boolean isSoftwareElementCompatibleWithModule(IDriverElement driver, SopcModule module)
    {
        IVersion hwVersion = Version.create(module.getVersion());
        
        if(Version.compare(driver.getBaseCompatibleHWVersion(), hwVersion) != -1)
        {
            return true;
        }
        else
        {
            LoggingModelUtils.logWarning(Messages.INCOMAPTIBLE_BASE_HARDWARE_VERSION, 
                    new Object[] {module.getClassName(), hwVersion.getShortString(), 
                                    driver.getName(), driver.getVersion().getShortString(), 
                                    driver.getBaseCompatibleHWVersion().getShortString()});
            for(IVersion specificVersion : driver.getSpecificCompatibleHWVersions())
            {
                if(Version.compare(specificVersion, hwVersion) == 0)
                {
                    return true;
                }
                else
                {
                    LoggingModelUtils.logWarning(Messages.INCOMAPTIBLE_SPECIFIC_HARDWARE_VERSION, 
                            new Object[] {module.getClassName(), hwVersion.getShortString(), 
                                            driver.getName(), driver.getVersion().getShortString(), 
                                            specificVersion.getShortString()});
                }
            }
        }
        return false;
    }
    
    /**
     * Tests a driver card against a module in this order: OS type, driver-name override, hardware
     * class, then hardware version. A null osType skips the OS test. With a softwareDriver
     * assignment on the module, only a driver of that name passes. Otherwise, when the module has
     * both the support list and the default assignment, the card's module tag must appear in the
     * list. With neither, the tag must equal the module class, ignoring case.
     */
    protected boolean driverCardIsCompatibleWithModuleAndOsType(
            final ICatalogCard card, final SopcModule module, final String osType)
    {
        final String moduleClassName = module.getClassName();
        final String candidateDriverHwClassName = card.getTag(ECatalogCardTag.SW_DRIVER_ASSOCIATED_HW_MODULE);
        final String candidateDriverOSTypes = card.getTag(ECatalogCardTag.SW_DRIVER_OS_TYPE);
        final String moduleSwDriverAssignment = getModuleSoftwareAssignment(module,
                SYSTEM_SOFTWARE_DRIVER_CONFIGURATION);
        
        // StringTokenizer needs a non-null string, so the card is expected to carry an OS-type
        // tag. Example: a tag "a,b" with osType "B" matches on the second token.
        StringTokenizer tokenizer = new StringTokenizer(candidateDriverOSTypes, ",");
        Boolean found = false;
        while(tokenizer.hasMoreTokens())
        {
            String candidateDriverOsType = tokenizer.nextToken();
            if(osType != null && candidateDriverOsType.toLowerCase().equals(osType.toLowerCase()))
            {
                found = true;
                break;
            }
        }
        if(osType != null && !found)
        {
            LoggingModelUtils.logDebug("\t\tSkipping candidate driver : not compatible with OS type " 
                    + osType);
            return false;
        }
        
        final String hwClassnameDriverSupportList = getModuleSoftwareAssignment(module,
                HW_CLASSNAME_DRIVER_SUPPORT_LIST); 
        
        final String hwClassnameDriverSupportDefault = getModuleSoftwareAssignment(module,
                HW_CLASSNAME_DRIVER_SUPPORT_DEFAULT);
        if (moduleSwDriverAssignment != null)
        {
            // The name test uses the BSP's own instance with this name and version when present,
            // else a new one from the card. With no element class the name test is skipped.
            IDriverElement driver = getDriver(card.getName(), card.getVersion());
            if (driver == null)
            {
                final IElementClass<IDriverElement> driverClass = card
                        .getObject(IElementClass.class);
                if (driverClass != null)
                {
                    driver = driverClass.newInstance();
                }
            }
            if (driver != null && !moduleSwDriverAssignment.equals(driver.getName()))
            {
                LoggingModelUtils.logDebug("\t\tSkipping candidate driver : " + 
                         " not equal to module driver override assignment: " + moduleSwDriverAssignment );
                return false;
            } 
        }
        else
        {
            // The list applies only when a default assignment exists too. Tokens split on ':' are
            // lower-cased, but the card tag is compared as is. Example: list "Foo_a:bar_b" and tag
            // "foo_a" match on the first token.
            if (hwClassnameDriverSupportList != null
                    && hwClassnameDriverSupportDefault != null)
            {
                LoggingModelUtils.logDebug("\t\t" +
                        HW_CLASSNAME_DRIVER_SUPPORT_LIST + " assignment: " +
                        hwClassnameDriverSupportList + " for module: " + module.getName() + " found.");
                
                tokenizer = new StringTokenizer(hwClassnameDriverSupportList, ":");
                found = false;
                while (tokenizer.hasMoreTokens())
                {
                    String candidateHwClassName = tokenizer.nextToken();
                    
                    if (candidateHwClassName.toLowerCase().equals(
                            candidateDriverHwClassName))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    LoggingModelUtils.logDebug("\t\tSkipping candidate driver : " +
                            " no match in module HW class name list assignment: " + 
                            HW_CLASSNAME_DRIVER_SUPPORT_LIST + ".");
                    return false;
                }            
            } 
            else if(moduleClassName != null && candidateDriverHwClassName != null)
            {
                if(!candidateDriverHwClassName.equalsIgnoreCase(moduleClassName))
                {
                    LoggingModelUtils.logDebug("\t\tSkipping candidate driver : " +
                            " not compatible with hardware.");
                    return false;
                }
            }
        }
        
        // The final version test reuses a BSP driver of the same name and version when present, so
        // compatibility is judged on the instance already in use.
        IDriverElement driver = getDriver(card.getName(), card
                .getVersion());
        if (driver == null)
        {
            final IElementClass<IDriverElement> driverClass = card
                    .getObject(IElementClass.class);
            if (driverClass != null)
            {
                driver = driverClass.newInstance();
            }
        }

        if (driver != null 
                && isSoftwareElementCompatibleWithModule(driver, module))
        {
            return true;
        }
        return false;
    }

    /**
     * Drivers that declare no CSR interfaces pass. Otherwise the interface groups parsed from the
     * string are matched against the slaves that SopcSystemUtilities.getSopcSlaves returns for the
     * BSP's CPU module and this module. A null result rejects the card; any non-null list passes.
     */
    protected boolean driverCardIsCompatibleWithModuleSlaves(
            final ICatalogCard card, final SopcModule module, IBsp bsp)
    {
        final IElementClass<IDriverElement> driverClass = card
                .getObject(IElementClass.class);
        final IDriverElement driver = driverClass.newInstance();
        
        final String csrInterfaces = driver.getCsrInterfaces();
        if(csrInterfaces != null && csrInterfaces.length() > 0)
        {
            final List<Set<String>> interfacesGroups = 
                SoftwareElementUtils.getInterfacesGroups(csrInterfaces);
            
            final List<SopcSlave> connectedSlaves = 
                SopcSystemUtilities.getSopcSlaves(this.bsp.getCpuModule(), 
                        module);
            
            
            final List<SopcSlave> compatibleConnectedSlaves = 
                SoftwareElementUtils.getSopcSlavesByMatchingInterfaces(module.getName(), 
                        connectedSlaves, interfacesGroups);
            if(compatibleConnectedSlaves == null)
            {
                LoggingModelUtils.logDebug("\t\tSkipping candidate driver : " +
                        " not compatible with csr interfaces: " + csrInterfaces);
                return false;
            }
        }
        return true;
    }

    /**
     * Looks only at drivers already in the BSP and requires exact name and version equality;
     * returns null otherwise.
     */
    private IDriverElement getDriver(String name, IVersion version)
    {
        for (IDriverElement driver : this.driverElements)
        {
            if (driver.getName().equals(name) 
                    && driver.getVersion().equals(version))
            {
                return driver;
            }          
        }
        return null;

    }
    
    /**
     * Reads a named string configuration from the module itself first. If absent and the BSP has a
     * CPU master group, it looks up the device connected under this module's name and takes the
     * value from the first of its slaves that carries it. Returns null when none has it.
     */
    @Override
    public String getModuleSoftwareAssignment(final SopcModule module, final String assignmentName)
    {
        String moduleSwAssignment = module.getConfigurationOrNull(
                assignmentName, String.class);
        
        if(bsp != null && bsp.getCpuMasterGroup() != null && moduleSwAssignment == null)
        {
            final SopcConnectedDevice dev = bsp.getCpuMasterGroup().
                getDeviceBySlaveDescOrNull(module.getName());
            
            if(dev != null)
            {   
                for(final SopcSlave slave : dev.getSlaves())
                {
                    moduleSwAssignment = slave.getConfigurationOrNull(
                            assignmentName, String.class);
                    if(moduleSwAssignment != null)
                    {
                        break;
                    }
                }
            }
        }
        return moduleSwAssignment;
    }

    /**
     * @return Enhanced interrupts if there are no instances where drivers only support legacy interrupts.
     * 
     */
    public String getBspInterruptApi()
    {        
        // Returns "" when no mapped driver sits on a device wired to an interrupt controller. Any
        // legacy-only driver, including one that declares neither API, forces the legacy API.
        // Otherwise any driver supporting the enhanced API selects it. Each call to
        // getDriversSupportingInterruptApi repeats the device scan.
        List<IDriverElement> driversWithConnectedInterruptPorts = 
            getDriversWithConnectedInterruptPorts();
        if (driversWithConnectedInterruptPorts.size() == 0)
        {
            return "";
        }

        String interruptApi = null;

        Collection<IDriverElement> legacyOnlyApiDrivers = 
            getDriversSupportingInterruptApi("legacy_interrupt_api");
        
        Collection<IDriverElement> enhancedOnlyApiDrivers = 
            getDriversSupportingInterruptApi("enhanced_interrupt_api");
        
        Collection<IDriverElement> enhancedAndLegacyApiDrivers =
            getDriversSupportingInterruptApi("both_interrupt_apis");
        
        if (legacyOnlyApiDrivers.size() > 0)
        {
            interruptApi = "legacy_interrupt_api";
        }
        else if (enhancedAndLegacyApiDrivers.size() > 0
                || enhancedOnlyApiDrivers.size() > 0)
        {
            interruptApi = "enhanced_interrupt_api";
        }
        return interruptApi;
    }
    
    /**
     * Given an interrupt controller module and an IRQ number, finds the peripheral
     * device connected to it, if any.
     */
    public String getModulePeripheral(final SopcModuleWrapper module, 
            final String irqNumber)
    {
        // A null module gives null; a module that is not a connected interrupt controller gives
        // NO_PERPHERAL_FOUND.
        if(module == null)
            return null;
        

        if(!module.isConnectedInterruptController())
        {
            return NO_PERPHERAL_FOUND;
        }
        
        SopcConnectedDevice connectedEicDevice = null;
        // Finds the connected device for this controller module in order to learn its controller
        // ID.
        for(SopcConnectedDevice dev : this.bsp.getCpuMasterGroup().getConnectedDevices())
        {
            if(dev.getModule().equals(module.getSopcModule()))
            {
                connectedEicDevice = dev;
                break;
            }
        }
        SopcConnectedDevice connectedPeripheralDevice = null;
        if(connectedEicDevice != null)
        {
            // Integer.decode accepts decimal, "0x" hex and leading-zero octal, so "0x3" and "3"
            // both select IRQ 3; a malformed string throws NumberFormatException. The first device
            // with this controller ID and IRQ number wins.
            int eicId = connectedEicDevice.getInterruptControllerID();
            
            for (SopcConnectedDevice connectedDevice : this.bsp.getCpuMasterGroup().getConnectedDevices())
            {
                if(connectedDevice.getIrqInterruptControllerID() == eicId
                        && connectedDevice.getIrqNumber() == Integer.decode(irqNumber).intValue())
                {
                    connectedPeripheralDevice = connectedDevice;
                    return connectedPeripheralDevice.getModuleName();
                }
            }
        }
        
        return NO_PERPHERAL_FOUND;
    }
    
    /** 
     * Returns the value of the Enable preemption configuration option or False
     * for hardware modules that do not have drivers that support it.
     * @param moduleName
     */
    public Boolean isPreemtionSupported(String moduleName)
    {
        final IDriverElement driver = getModuleNameToDriverMap().get(moduleName);
        if(driver != null && driver instanceof IIsrSupportsPreemption)
        {
            return ((IIsrSupportsPreemption)driver).getIsrSupportsPreemptionEnabled();
        }
        return false;
    }
    
    /**
     * Sorts each interrupt-wired driver into one of four cases of its supported API list, which
     * together cover every combination. Returns the set named by interruptApi:
     * "both_interrupt_apis", "legacy_interrupt_api" or "enhanced_interrupt_api". Any other string,
     * or no wired drivers, yields an empty set. The sets hold each driver once even if it serves
     * several devices.
     */
    public Collection<IDriverElement> getDriversSupportingInterruptApi(String interruptApi)
    {
        List<IDriverElement> driversWithConnectedInterruptPorts = 
            getDriversWithConnectedInterruptPorts();
        
        if (driversWithConnectedInterruptPorts.size() == 0)
        {
            return Collections.emptySet();
        }

        Set<IDriverElement> enhancedAndLegacyApiDrivers = new HashSet<IDriverElement>();
       
        Set<IDriverElement> legacyOnlyApiDrivers = new HashSet<IDriverElement>();
        Set<IDriverElement> enhancedOnlyApiDrivers = new HashSet<IDriverElement>();

        for (IDriverElement driver : driversWithConnectedInterruptPorts)
        {
            List<String> interruptApis = driver.getSupportedInterruptApis();
            if (interruptApis.contains("enhanced_interrupt_api")
                    && interruptApis.contains("legacy_interrupt_api"))
            {
                enhancedAndLegacyApiDrivers.add(driver);
            }
            else if (!interruptApis.contains("enhanced_interrupt_api")
                     && interruptApis.contains("legacy_interrupt_api"))
            {
                legacyOnlyApiDrivers.add(driver);
            }
            else if (interruptApis.contains("enhanced_interrupt_api")
                    && !interruptApis.contains("legacy_interrupt_api"))
            {
                enhancedOnlyApiDrivers.add(driver);
            }
            else if (!interruptApis.contains("enhanced_interrupt_api")
                    && !interruptApis.contains("legacy_interrupt_api"))
            {
                //Nothing specified default to legacy
                legacyOnlyApiDrivers.add(driver);
            }
        }

        if (interruptApi.equals("both_interrupt_apis"))
        {
            return Collections.unmodifiableSet(enhancedAndLegacyApiDrivers);
        }
        else if (interruptApi.equals("legacy_interrupt_api"))
        {
            return Collections.unmodifiableSet(legacyOnlyApiDrivers);
        }
        else if (interruptApi.equals("enhanced_interrupt_api"))
        {
            return Collections.unmodifiableSet(enhancedOnlyApiDrivers);
        }

        return Collections.emptySet();
    }
    
    
    /**
     * Lists the mapped driver of each device in the CPU master group whose IRQ controller ID is
     * not -1. A driver serving several devices appears once per device; devices without a mapped
     * driver are left out. Without a master group the list is empty.
     */
    private List<IDriverElement> getDriversWithConnectedInterruptPorts()
    {
        List<IDriverElement> driversWithConnectedInterruptPorts = new ArrayList<IDriverElement>();
        if (this.bsp.getCpuMasterGroup() != null)
        {
            for (SopcConnectedDevice connectedDevice : this.bsp.getCpuMasterGroup()
                    .getConnectedDevices())
            {
                // only devices connected to an interrupt controller
                if (connectedDevice.getIrqInterruptControllerID() != -1)
                {
                    final IDriverElement driver = getModuleNameToDriverMap().get(
                            connectedDevice.getModuleName());
                    if (driver != null)
                    {
                        driversWithConnectedInterruptPorts.add(driver);
                    }
                }
            }
        }
        return Collections.unmodifiableList(driversWithConnectedInterruptPorts);
    }

    /**
     * Adds to the OS element set only. An element that should also count for ignored-file
     * persistence and getComponentSetting needs addSoftwareElements as well.
     */
    @Override
    public void addOsSoftwareElements(IOsElement newInstance)
    {
        this.osSoftwareElements.add(newInstance);
    }

    @Override
    public void addSoftwareElements(IOsElement newInstance)
    {
        this.allSoftwareElements.add(newInstance);
    }

    /**
     * Like the add methods, each remove touches only its own set, so both are needed to take an OS
     * element out fully.
     */
    @Override
    public void removeOsSoftwareElement(IOsElement newInstance)
    {
        this.osSoftwareElements.remove(newInstance);
    }

    @Override
    public void removeSoftwareElement(IOsElement newInstance)
    {
        this.allSoftwareElements.remove(newInstance);
    }
    
    /**
     * A null name or a missing entry counts as not user-set.
     */
    @Override
    public boolean isUserSetDriverVersion(String moduleName)
    {
        if(moduleNameToUserSetMap != null && moduleName != null)
        {
            return moduleNameToUserSetMap.get(moduleName) == null ? false :
                moduleNameToUserSetMap.get(moduleName);
        }
        return false;
    }

    @Override
    public boolean isUserSetSwPackageVersion(String swPackageName)
    {
        if(swPackageNameToUserSetMap != null && swPackageName != null)
        {
            return swPackageNameToUserSetMap.get(swPackageName) == null ? false :
                swPackageNameToUserSetMap.get(swPackageName);
        }
        return false;
    }
    
    /**
     * Runs one callback type across drivers and returns false if any run fails, while still
     * running the rest. Class-level types run once per driver in driverElements with no module;
     * the class generation type appends the driver's BSP subdirectory as the last argument. Other
     * types run once per module mapped to a non-null driver; GENERATION_CALLBACK appends the
     * subdirectory. A mapped module missing from the system model's BSP modules runs nothing.
     */
    @Override
    public Boolean executeDriverCallbacks(CallbackType callbackType, String... args)
    {
        final Map<String, IDriverElement> moduleNameToDriverMap;
        moduleNameToDriverMap = getModuleNameToDriverMap();
        IDriverElement driver;
        Boolean bSuccess = true;
        
        if(callbackType.equals(CallbackType.CLASS_GENERATION_CALLBACK)
           ||callbackType.equals(CallbackType.CLASS_INITIALIZATION_CALLBACK)
           ||callbackType.equals(CallbackType.CLASS_VALIDATION_CALLBACK))
        {
            final Set<IDriverElement> drivers = getDriverElements();
            if(drivers != null)
            {
                for(final IDriverElement cpclass : drivers)
                {
                    // A fresh list for each driver keeps the appended subdirectory from piling up
                    // across iterations.
                    final List<String> argList = new ArrayList<String>(Arrays.asList(args));
                    if(callbackType.equals(CallbackType.CLASS_GENERATION_CALLBACK))
                    {
                        String subDir = cpclass.getBspSubdirectory();
                        argList.add(subDir);
                    }
                    if(!executeCallback(null, cpclass, callbackType, argList.toArray(new String[0])))
                    {
                        bSuccess = false;
                    }
                }
            }
        }
        else
        {
            for (final String moduleName : moduleNameToDriverMap.keySet())
            {
                driver = moduleNameToDriverMap.get(moduleName);
                
                if (driver != null)
                {
                    final List<String> argList = new ArrayList<String>(Arrays.asList(args));
                    if(callbackType.equals(CallbackType.GENERATION_CALLBACK))
                    {
                        String subDir = driver.getBspSubdirectory();
                        argList.add(subDir);
                    }
                    // The BSP module is looked up by name to give the interpreter its module
                    // context; the first match ends the search.
                    for (SopcModuleWrapper bspModule : this.bsp.getSystemModel().getBspSopcModules())
                    {
                        if (bspModule.getName().equals(moduleName))
                        {
                            if(!executeCallback(bspModule, driver, callbackType, 
                                    argList.toArray(new String[0])))
                            {
                                bSuccess = false;
                            }
                            break;
                        }
                    }
                }
            }
        }
       return bSuccess; 
    }

    /**
     * Runs one Tcl callback proc of an element. A null element gives false. An element with no
     * callback script, or no proc for this type, gives true because there is nothing to run. The
     * proc receives the module name (or the element name when module is null), followed by
     * tclArgs. The script path is the element's root directory joined with '/'.
     */
    @Override
    public Boolean executeCallback(SopcModuleWrapper module, IBaseSoftwareElement sw,
            CallbackType callbackType, String... tclArgs)
    {
        Boolean bSuccess = true;
        
        if (sw == null)
        {
            return false;
        }
        String callbackTclScript = sw.getCallbackScript();
        final String tclCallbackProc = sw.getCallback(callbackType);
        
        if (callbackTclScript != null
                && tclCallbackProc != null)
        {
            final List<String> args = new LinkedList<String>();
            if (module != null)
            {
                args.add(module.getName());
            }
            else
            {
                args.add(sw.getName());
            }
            args.addAll(Arrays.asList(tclArgs));

            // Add the full path to the Tcl component
            final String swDir = sw.getRootDirectoryPath();
            callbackTclScript = swDir + "/" + callbackTclScript;
            
                 
            // Drivers are tested first and get a module interpreter; OS elements get a callback
            // interpreter; anything else fails. Success requires that executeTclScript succeeds
            // and that the interpreter logged no error; the non-short-circuit & evaluates both
            // sides.
            if (sw instanceof IDriverElement)
            {
                BspModuleTclInterpreter interpreter = 
                    new BspModuleTclInterpreter(this.bsp, module, sw);
               
                // Evaluating the file defines the script's procs in this interpreter before
                // executeTclScript calls tclCallbackProc by name.
                TclUtils.evalFile(interpreter, 
                        new File(callbackTclScript),  
                        null, null);
                        
                bSuccess = TclUtils.executeTclScript(callbackTclScript, 
                        tclCallbackProc, 
                        args, interpreter);
                
                bSuccess = bSuccess & !interpreter.isErrorLogged();
            }
            else if (sw instanceof IOsElement)
            {
                BspCallbackSwTclInterpreter interpreter = 
                    new BspCallbackSwTclInterpreter(this.bsp, sw);
                        
                TclUtils.evalFile(interpreter, 
                        new File(callbackTclScript),  
                        null, null);
                   
                bSuccess = TclUtils.executeTclScript(callbackTclScript, tclCallbackProc, args, interpreter);
                
                bSuccess = bSuccess & !interpreter.isErrorLogged();
            }
            else
            {
                bSuccess = false;
            }
        }
        return bSuccess;
    }
}

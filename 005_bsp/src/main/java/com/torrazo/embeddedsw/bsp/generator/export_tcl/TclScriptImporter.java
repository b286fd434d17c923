/*
 * Produces TCL script changes by comparing a previously exported BSP settings XML file with the
 * live BSP model and recording each difference in a TclScriptDataSet. importModel first parses the
 * XML into a settings importer held in a field. It then runs one comparison per category:
 * top-level settings, user-defined memory devices, linker regions, section mappings, drivers,
 * software packages and ignored files. Most categories remove entries found only in the old file,
 * add entries found only in the current BSP, then record updates for entries present in both but
 * different. Entries are matched by a name or key string, not by object identity.
 */
package com.torrazo.embeddedsw.bsp.generator.export_tcl;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.bsp.settings.XmlBeanSettingsImporter;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Allows importing of existing bsp_settings.xml file into the given TCL Script data set.
 *
 * To perform import do the following:
 * 1) create importer
 * 2) importModel
 *
 */

public class TclScriptImporter
{
    /**
     * Reference to current bsp used as import destination
     */
    private final IBsp currentBsp;

    /**
     * Reference to previously exported bsp_settings.xml
     */
    private final File previousBspFile;

    /**
     * Importer used to read the previous BSP settings
     */
    private XmlBeanSettingsImporter previousBspSettingsImporter;

    /**
     * CTOR
     * @param previousBspFile Bsp settings used as source for model data
     * @param currentBsp BSP used as a destination
     */
    public TclScriptImporter(final File previousBspFile,
                             final IBsp currentBsp)
    {
        // Only the references are stored here; the file is not read until importModel, so a
        // missing or unreadable file shows up there rather than in the constructor.
        this.previousBspFile = previousBspFile;
        this.currentBsp = currentBsp;
    }

    /**
     * Compare previous bsp_settings.xml with current bsp and update the given TCL script data set
     * @param dataSet
     */
    public void importModel(final TclScriptDataSet dataSet) {
        try {
            // The importer is rebuilt on each call and kept in a field because every import step
            // below reads the previous settings through it.
            previousBspSettingsImporter = new XmlBeanSettingsImporter(previousBspFile);
        }
        catch(Exception ex) {
            // On a read or parse failure the error is logged and the method returns before any
            // step runs, so the data set is left unchanged and no exception reaches the caller.
            LoggingModelUtils.logError(ex);
            return;
        }

        // Steps run in this fixed order, so changes reach the data set as global settings,
        // devices, regions, section mappings, drivers, software packages, then ignored files.
        importSettings(dataSet);
        importDevices(dataSet);

        // Regions come after devices and before section mappings, following their references: a
        // region is compared against its device's slave descriptor, and a mapping against a region
        // name.
        importRegions(dataSet);
        importSections(dataSet);
        importDrivers(dataSet);
        importSoftwarePackages(dataSet);
        importIgnoredFiles(dataSet);
    }

    private void importIgnoredFiles(final TclScriptDataSet dataSet)
    {
        Set<SettingsDocument.Settings.IgnoredFileInfo> previousElements = previousBspSettingsImporter.getIgnoredFileInfos();
        Set<AbstractBsp.IgnoredFile> currentElements = currentBsp.getIgnoredFiles();

        // Removal needs both the component name and the file name to match, but addition checks
        // only the file name. For example, if a.c moves from component X to Y, a.c/X is removed
        // and a.c/Y is not added, because its file name is already in the previous set.
        removeIgnoredFiles(dataSet, previousElements, currentElements);
        addIgnoredFiles(dataSet, previousElements, currentElements);
    }

    private void addIgnoredFiles(final TclScriptDataSet dataSet,
                                 final Set<SettingsDocument.Settings.IgnoredFileInfo> previousElements,
                                 final Set<AbstractBsp.IgnoredFile> currentElements)
    {
        // When the previous set is empty, the inner loop below never runs its body, so toAdd stays
        // null and nothing would be added; this branch covers that case by adding every current
        // file.
        if(currentElements.size() > 0 && previousElements.size() == 0)
        {
            for(final AbstractBsp.IgnoredFile currentElement : currentElements)
            {
                dataSet.addIgnoredFile(currentElement);
            }
        }

        // toAdd is set at the start of each inner iteration and cleared on a file-name match.
        // After the inner loop it holds the current file only if no previous entry matched. With
        // current a.c and previous {b.c, c.c}, it ends as a.c and is added; with previous {a.c},
        // it is cleared and nothing is added.
        AbstractBsp.IgnoredFile toAdd = null;
        for(final AbstractBsp.IgnoredFile currIgnoredFile : currentElements)
        {
            for(final SettingsDocument.Settings.IgnoredFileInfo prevIgnoredFile : previousElements)
            {
                toAdd = currIgnoredFile;
                if(prevIgnoredFile.getFileName().equals(currIgnoredFile.getFileName()))
                {
                    toAdd = null;
                    break;
                }
            }

            if(toAdd != null)
            {
                dataSet.addIgnoredFile(toAdd);
            }
        }
    }

    private void removeIgnoredFiles(final TclScriptDataSet dataSet,
                                    final Set<SettingsDocument.Settings.IgnoredFileInfo> previousElements,
                                    final Set<AbstractBsp.IgnoredFile> currentElements)
    {
        // With no current files the inner loop body never runs and toRemove would stay null, so
        // each previous entry is removed here explicitly.
        if(previousElements.size() > 0 && currentElements.size() == 0)
        {
            for(final SettingsDocument.Settings.IgnoredFileInfo ignoredFile : previousElements)
            {
                // The data set takes an AbstractBsp.IgnoredFile, so one is built from the recorded
                // component name and file name.
                dataSet.removeIgnoredFile(new AbstractBsp.IgnoredFile(ignoredFile.getComponentName(), ignoredFile.getFileName()));
            }
        }

        // toRemove is set at each inner iteration and cleared only when a current file has the
        // same component name and file name, so a surviving value means the previous entry has no
        // exact counterpart.
        SettingsDocument.Settings.IgnoredFileInfo toRemove = null;
        for(final SettingsDocument.Settings.IgnoredFileInfo prevFile : previousElements)
        {
            for(final AbstractBsp.IgnoredFile currFile : currentElements)
            {
                toRemove = prevFile;
                if(prevFile.getComponentName().equals(currFile.getComponentName())
                        && prevFile.getFileName().equals(currFile.getFileName()))
                {
                    toRemove = null;
                    break;
                }
            }

            if(toRemove != null)
            {
                dataSet.removeIgnoredFile(new AbstractBsp.IgnoredFile(toRemove.getComponentName(), toRemove.getFileName()));
            }
        }
    }

    /**
     * Only devices the generator reports as user-defined are compared; other devices never reach
     * the script.
     */
    private void importDevices(final TclScriptDataSet dataSet)
    {
        Set<SettingsDocument.Settings.MemoryDevice> previousElements = previousBspSettingsImporter.getMemoryDevices();
        Set<IMemoryDevice> currentElements = new HashSet<IMemoryDevice>();

        for(final IMemoryDevice device : currentBsp.getLinkerXGenerator().getMemoryDevices())
        {
            if(device.isUserDefinedDevice())
                currentElements.add(device);
        }

        // Devices are only added; a previous device with no current counterpart produces no
        // removal, and a matching device is never updated.
        addDevices(dataSet, previousElements, currentElements);
    }

    private void addDevices(final TclScriptDataSet dataSet,
                            final Set<SettingsDocument.Settings.MemoryDevice> previousElements,
                            final Set<IMemoryDevice> currentElements)
    {
        // With no previous devices the inner loop never runs, so every current user-defined device
        // is added here instead.
        if(currentElements.size() > 0 && previousElements.size() == 0)
        {
            for(final IMemoryDevice currentElement : currentElements)
            {
                dataSet.addMemoryDevice(currentElement);
            }
        }

        IMemoryDevice toAdd = null;
        for(final IMemoryDevice currDevice : currentElements)
        {
            for(final SettingsDocument.Settings.MemoryDevice prevDevice : previousElements)
            {
                toAdd = currDevice;
                // Devices are matched by slave descriptor string; the first match clears toAdd and
                // ends the search.
                if(prevDevice.getSlaveDescriptor().equals(currDevice.getSlaveDesc()))
                {
                    toAdd = null;
                    break;
                }
            }

            if(toAdd != null)
            {
                dataSet.addMemoryDevice(toAdd);
            }
        }
    }

    private void importSoftwarePackages(final TclScriptDataSet dataSet)
    {
        Set<SettingsDocument.Settings.SoftwarePackageInfo> previousElements = previousBspSettingsImporter.getSoftwarePackageInfos();
        Set<ISoftwarePackageElement> currentElements = currentBsp.getSoftwareElementSupport().getSoftwarePackageElements();

        // Packages are removed, added, then updated. Updates cover both a version change in a
        // package present on both sides and per-setting value differences.
        removePackages(dataSet, previousElements, currentElements);
        addPackages(dataSet, previousElements, currentElements);
        updatePackages(dataSet, previousElements, currentElements);
    }

    private void updatePackages(final TclScriptDataSet dataSet,
                                final Set<SettingsDocument.Settings.SoftwarePackageInfo> previousElements,
                                final Set<ISoftwarePackageElement> currentElements)
    {
        // First pass: for each previous package, find the current package with the same name and
        // record it again when its version differs from the version resolved for the previous
        // entry.
        for(final SettingsDocument.Settings.SoftwarePackageInfo prevSwPackageInfo : previousElements)
        {
            for(final ISoftwarePackageElement currSwPackage : currentElements)
            {
                String prevVersion = prevSwPackageInfo.getVersion();
                // A recorded version of "default" is passed to the lookup as null rather than as
                // that literal string.
                if(prevVersion.equals("default")) prevVersion =null;

                // The lookup depends only on the previous entry, but it runs on every inner
                // iteration until a name match ends the loop.
                ISoftwarePackageElement prevSwPackage = currentBsp.getSoftwareElementSupport().getBestCandidateSoftwarePackage(
                        prevSwPackageInfo.getName(), prevVersion);

                if(prevSwPackageInfo.getName().equals(currSwPackage.getName()))
                {
                    // A null candidate skips the version check and records nothing. If the
                    // previous entry resolves to 1.0 and the current package is 2.0, the current
                    // package is added to the data set again.
                    if(prevSwPackage != null && prevSwPackage.getVersion().equals(currSwPackage.getVersion()) == false)
                    {
                        dataSet.addSoftwarePackage(currSwPackage);
                    }

                    // Breaking at the first current package with that name limits each previous
                    // package to one comparison.
                    break;
                }
            }
        }

        // Second pass: same-named packages have their settings compared, whether or not the
        // version changed.
        for(final SettingsDocument.Settings.SoftwarePackageInfo prevSwPackage : previousElements)
        {
            for(final ISoftwarePackageElement currSwPackage : currentElements)
            {
                if(prevSwPackage.getName().equals(currSwPackage.getName()))
                {
                    // The previous package's settings are read through the importer from its
                    // package info and compared with the current package's settings.
                    updateSettings(dataSet, previousBspSettingsImporter.getSettings(prevSwPackage), currSwPackage.getSettings());
                    break;
                }
            }
        }
    }

    private void updateSettings(final TclScriptDataSet dataSet,
                                final Set<SettingsDocument.Settings.Setting> previousSettings,
                                final Set<SettingsDocument.Settings.Setting> currentSettings)
    {
        // For each previous setting, the first current setting with the same name is compared. A
        // setting present on only one side produces nothing here.
        for(final SettingsDocument.Settings.Setting previousSetting : previousSettings)
        {
            for(final SettingsDocument.Settings.Setting currentSetting : currentSettings)
            {
                if(previousSetting.getSettingName().equals(currentSetting.getSettingName()))
                {
                    final String value1 = SettingUtils.getSettingValueString(currentSetting);
                    final String value2 = SettingUtils.getSettingValueString(previousSetting);

                    // If the previous value is "0" and the current value is "false", the strings
                    // differ but isBooleanEquals returns true, so nothing is recorded. If they are
                    // "0" and "1", both checks fail and the current setting is recorded, carrying
                    // the current value.
                    if(value2.equals(value1) == false && isBooleanEquals(value1, value2) == false)
                        dataSet.updateSetting(currentSetting);

                    break;
                }
            }
        }
    }

    /**
     * BSP Settings deals with boolean using 0/1 as well as false/true
     * @param value1 String representation of first value
     * @param value2 String representation of second Value
     * @return True if both represent boolean, and are equal
     */
    private boolean isBooleanEquals(final String value1, final String value2) {
        // Each Boolean stays null unless its string is one of the four accepted spellings,
        // ignoring case; a null on either side makes the result false.
        Boolean bVal1 = null;
        Boolean bVal2 = null;

        if(value1.equalsIgnoreCase("false") || value1.equalsIgnoreCase("0")) {
            bVal1 = false;
        }

        if(value2.equalsIgnoreCase("false") || value2.equalsIgnoreCase("0")) {
            bVal2 = false;
        }

        if(value1.equalsIgnoreCase("true") || value1.equalsIgnoreCase("1")) {
            bVal1 = true;
        }

        if(value2.equalsIgnoreCase("true") || value2.equalsIgnoreCase("1")) {
            bVal2= true;
        }

        // "TRUE" and "1" give true; "0" and "False" give true; "yes" and "true" give false because
        // "yes" maps to no Boolean.
        if(bVal2 != null && bVal1 != null) {
            if(bVal1.equals(bVal2))
                return true;
        }

        return false;
    }

    private void addPackages(final TclScriptDataSet dataSet,
                             final Set<SettingsDocument.Settings.SoftwarePackageInfo> previousElements,
                             final Set<ISoftwarePackageElement> currentElements)
    {
        // With no previous packages the inner loop never runs, so every current package is added
        // here together with its non-default settings.
        if(currentElements.size() > 0 && previousElements.size() == 0)
        {
            for(final ISoftwarePackageElement currentElement : currentElements)
            {
                dataSet.addSoftwarePackage(currentElement);
                // A newly added package has no previous settings to compare against, so its
                // settings are compared with their user default values instead.
                updateSettings(dataSet, currentElement);
            }
        }

        ISoftwarePackageElement toAdd = null;
        for(final ISoftwarePackageElement currSwPackage : currentElements)
        {
            for(final SettingsDocument.Settings.SoftwarePackageInfo prevSwPackage : previousElements)
            {
                toAdd = currSwPackage;
                // Packages are matched by name only; a version change on a package that already
                // existed is handled in updatePackages, not here.
                if(prevSwPackage.getName().equals(currSwPackage.getName()))
                {
                    toAdd = null;
                    break;
                }
            }

            if(toAdd != null)
            {
                dataSet.addSoftwarePackage(toAdd);
                updateSettings(dataSet, toAdd);
            }
        }
    }

    private void updateSettings(final TclScriptDataSet dataSet, final ISoftwarePackageElement swPackage)
    {
        // Each setting whose value differs from its user default is recorded, comparing the
        // toString forms. If either value is null the setting is skipped. For example, 115200
        // against a default of 9600 is recorded; "true" against "true" is not.
        for(final SettingsDocument.Settings.Setting setting : swPackage.getSettings())
        {
            final Object value1 = SettingUtils.getSettingValue(setting);
            final Object value2 = SettingUtils.getSettingUserDefaultValue(setting);

            if (value1 != null && value2 != null && !value1.toString().equals(value2.toString()))
                dataSet.updateSetting(setting);
        }
    }

    private void removePackages(final TclScriptDataSet dataSet,
                                final Set<SettingsDocument.Settings.SoftwarePackageInfo> previousElements,
                                final Set<ISoftwarePackageElement> currentElements)
    {
        // With no current packages the inner loop body never runs, so every previous package is
        // removed here explicitly.
        if(currentElements.size() == 0 && previousElements.size() > 0)
        {
            for(final SettingsDocument.Settings.SoftwarePackageInfo previousElement : previousElements)
            {
                dataSet.removeSoftwarePackage(previousElement);
            }
        }

        SettingsDocument.Settings.SoftwarePackageInfo toRemove = null;
        for(final SettingsDocument.Settings.SoftwarePackageInfo prevSwPackage : previousElements)
        {
            for(final ISoftwarePackageElement currSwPackage : currentElements)
            {
                toRemove = prevSwPackage;
                // A previous package survives only when no current package has the same name;
                // version is not considered for removal.
                if(prevSwPackage.getName().equals(currSwPackage.getName()))
                {
                    toRemove = null;
                    break;
                }
            }

            if(toRemove != null)
            {
                dataSet.removeSoftwarePackage(toRemove);
            }
        }
    }

    private void importDrivers(final TclScriptDataSet dataSet)
    {
        Set<SettingsDocument.Settings.DriverPackageInfo> previousDriverPackages = null;
        Map<String, IDriverElement> currentMap = null;

        previousDriverPackages = previousBspSettingsImporter.getDriverPackageInfos();
        currentMap = currentBsp.getSoftwareElementSupport().getModuleNameToDriverMap();

        // The driver map is copied into a new LinkedHashMap so that pruning removes entries only
        // from the copy. The copy is iterated in the order putAll received them.
        Map<String, IDriverElement> currentDriverMap = new LinkedHashMap<String, IDriverElement>();
        currentDriverMap.putAll(currentMap);
        // After pruning, a module still on its unchanged default driver counts as absent. A
        // previous entry for such a module makes removeDrivers record a removal.
        pruneDefaultDriverssFromMap(currentDriverMap);

        removeDrivers(dataSet, previousDriverPackages, currentDriverMap);
        addDrivers(dataSet, previousDriverPackages, currentDriverMap);
        updateDrivers(dataSet, previousDriverPackages, currentDriverMap);
    }

    /**
     * Removes drivers that have version set matched with default
     * @param currentMap
     */
    private void pruneDefaultDriverssFromMap(final Map<String, IDriverElement> currentMap)
    {
        final Iterator<Map.Entry<String, IDriverElement>> iterator = currentMap.entrySet().iterator();

        // The hasNext check inside the do-while means an empty map leaves the body doing nothing,
        // and the loop then exits.
        do{
            if(iterator.hasNext()) {
                final Map.Entry<String,IDriverElement> entry = iterator.next();

                // An entry is removed only when the module has a default driver, the current
                // driver has the same name and version as that default, and its version was not
                // set by the user. A null on either side keeps the entry.
                final ISoftwarePackageElement defaultDriver = currentBsp.getSoftwareElementSupport().getDefaultDriver(entry.getKey());
                final IDriverElement currentDriver = entry.getValue();

                if(defaultDriver != null && currentDriver != null)
                {
                    if(defaultDriver.getName().equals(currentDriver.getName()))
                    {
                        if(defaultDriver.getVersion().equals(currentDriver.getVersion()))
                        {
                            if(currentBsp.getSoftwareElementSupport().isUserSetDriverVersion(currentDriver.getName()) == false)
                            {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }while(iterator.hasNext());
    }

    private void updateDrivers(final TclScriptDataSet dataSet,
                               final Set<SettingsDocument.Settings.DriverPackageInfo> previousDriverPackageInfos,
                               final Map<String, IDriverElement> currentMap)
    {
        for(final SettingsDocument.Settings.DriverPackageInfo prevDriverPackageInfo : previousDriverPackageInfos)
        {
            // Previous modules missing from the pruned map are skipped here, since removeDrivers
            // already recorded them.
            final IDriverElement currDriver = currentMap.get(prevDriverPackageInfo.getModuleName());

            if(currDriver != null)
            {
                String prevVersion = prevDriverPackageInfo.getVersion();
                // As with packages, a recorded version of "default" is passed to the driver lookup
                // as null.
                if(prevVersion.equals("default")) prevVersion =null;

                IDriverElement prevDriver = currentBsp.getSoftwareElementSupport().getBestCandidateDriver(
                        prevDriverPackageInfo.getName(), prevVersion);

                // With the same driver name, the driver is recorded again only when the resolved
                // previous version differs from the current one. With a different name, the
                // current driver is recorded under the same module name whatever its version.
                if(prevDriverPackageInfo.getName().equals(currDriver.getName()))
                {
                    if(prevDriver != null && prevDriver.getVersion().equals(currDriver.getVersion()) == false)
                    {
                        dataSet.addDriver(prevDriverPackageInfo.getModuleName(), currDriver);
                    }
                }
                else
                {
                    dataSet.addDriver(prevDriverPackageInfo.getModuleName(), currDriver);
                }
            }
        }

        // Second pass: settings are compared for each module present both in the previous file and
        // in the pruned current map.
        for(final SettingsDocument.Settings.DriverPackageInfo prevDriverPackageInfo : previousDriverPackageInfos)
        {
            final Set<SettingsDocument.Settings.Setting> prevSettings = previousBspSettingsImporter.getSettings(prevDriverPackageInfo);

            for(String currModuleName : currentMap.keySet())
            {
                if(prevDriverPackageInfo.getModuleName().equals(currModuleName))
                {
                    // A module may map to a null driver; an empty set is then used, so
                    // updateSettings records nothing for it.
                    Set<SettingsDocument.Settings.Setting> currSettings = Collections.emptySet();
                    if(currentMap.get(currModuleName) != null)
                    {
                        currSettings = currentMap.get(currModuleName).getSettings();
                    }

                    updateSettings(dataSet, prevSettings, currSettings);
                    break;
                }
            }
        }
    }

    private void addDrivers(final TclScriptDataSet dataSet,
                            final Set<SettingsDocument.Settings.DriverPackageInfo> previousDriverPackageInfos,
                            final Map<String, IDriverElement> currentMap)
    {
        // With no previous drivers, every current module is added here along with its settings
        // that differ from user defaults.
        if(currentMap.size() > 0 && previousDriverPackageInfos.size() == 0)
        {
            for(String currModuleName : currentMap.keySet())
            {
                final IDriverElement currDriver = currentMap.get(currModuleName);
                dataSet.addDriver(currModuleName, currDriver);
                updateSettings(dataSet, currDriver);
            }
        }

        for(String currModuleName : currentMap.keySet())
        {
            final IDriverElement currDriver = currentMap.get(currModuleName);
            // The flag is reset for each module, so a match found for one module does not carry
            // over to the next; it is cleared on the first previous entry with the same module
            // name.
            boolean bAddDriver = true;

            for(final SettingsDocument.Settings.DriverPackageInfo prevDriverPackageInfo : previousDriverPackageInfos)
            {
                if(currModuleName.equals(prevDriverPackageInfo.getModuleName()))
                {
                    bAddDriver = false;
                    break;
                }
            }

            if(bAddDriver)
            {
                dataSet.addDriver(currModuleName, currDriver);
                // A newly added driver's settings are compared with user defaults, as for new
                // packages.
                updateSettings(dataSet, currDriver);
            }
        }
    }

    private void removeDrivers(final TclScriptDataSet dataSet,
                               final Set<SettingsDocument.Settings.DriverPackageInfo> previousDriverPackageInfos,
                               final Map<String, IDriverElement> currentMap)
    {
        // With an empty pruned map, every previously recorded module is removed by module name.
        if(previousDriverPackageInfos.size() > 0 && currentMap.size() == 0)
        {
            for(final SettingsDocument.Settings.DriverPackageInfo driverInfo : previousDriverPackageInfos)
            {
                dataSet.removeDriver(driverInfo.getModuleName());
            }
        }

        for(final SettingsDocument.Settings.DriverPackageInfo driverPackageInfo : previousDriverPackageInfos)
        {
            final String prevModuleName = driverPackageInfo.getModuleName();
            // get returns null both for a module missing from the map and for one mapped to a null
            // driver, so either case leads to a removal.
            final IDriverElement currDriver = currentMap.get(prevModuleName);

            if(currDriver == null)
            {
                dataSet.removeDriver(prevModuleName);
            }
        }
    }

    private void importSections(final TclScriptDataSet dataSet)
    {
        Set<SettingsDocument.Settings.LinkerSection> previousMappings = previousBspSettingsImporter.getLinkerSectionSet();
        List<SectionMapping> currentMappings = new ArrayList<SectionMapping>();
        // The mappings are copied into a new list so derived mappings can be dropped without
        // changing the generator's own list.
        currentMappings.addAll(currentBsp.getLinkerXGenerator().getSectionMappings());

        //filter out derived mappings
        final Iterator<SectionMapping> iterator = currentMappings.iterator();

        do{
            if(iterator.hasNext()) {
                final SectionMapping mapping = iterator.next();
                if(mapping != null)
                {
                    // Derived mappings are left out of the comparison; null entries are kept in
                    // the list.
                    if(mapping.isDerived()) iterator.remove();
                }
            }
        }while(iterator.hasNext());

        removeMappings(dataSet, previousMappings, currentMappings);
        addMappings(dataSet, previousMappings, currentMappings);
        updateMappings(dataSet, previousMappings, currentMappings);
    }

    private void updateMappings(final TclScriptDataSet dataSet,
                                final Set<SettingsDocument.Settings.LinkerSection> previousMappings,
                                final List<SectionMapping> currentMappings)
    {
        for(final SettingsDocument.Settings.LinkerSection prev : previousMappings)
        {
            for(final SectionMapping curr : currentMappings)
            {
                // Mappings are matched by section name, and the current mapping is recorded when
                // the region it targets has a different name.
                if(prev.getSectionName().equals(curr.getSectionName()))
                {
                    if(prev.getRegionName().equals(curr.getRegionName()) == false)
                    {
                        dataSet.updateSectionMapping(curr);
                        // The break happens only after an update, so a match whose region is
                        // unchanged lets the scan continue over the remaining mappings.
                        break;
                    }
                }
            }
        }
    }

    private void addMappings(final TclScriptDataSet dataSet,
                             final Set<SettingsDocument.Settings.LinkerSection> previousMappings,
                             final List<SectionMapping> currentMappings)
    {
        // With no previous sections the inner loop never runs, so every non-derived current
        // mapping is added here instead.
        if(currentMappings.size() > 0 && previousMappings.size() == 0)
        {
            for(final SectionMapping currentRegion : currentMappings)
            {
                dataSet.addSectionMapping(currentRegion);
            }
        }

        SectionMapping toAdd = null;
        for(final SectionMapping currRegion : currentMappings)
        {
            for(final SettingsDocument.Settings.LinkerSection prevRegion : previousMappings)
            {
                toAdd = currRegion;
                // A current mapping is added only when no previous section has the same section
                // name; region changes are left to updateMappings.
                if(prevRegion.getSectionName().equals(currRegion.getSectionName()))
                {
                    toAdd = null;
                    break;
                }
            }

            if(toAdd != null)
            {
                dataSet.addSectionMapping(toAdd);
            }
        }
    }

    private void removeMappings(final TclScriptDataSet dataSet,
                                final Set<SettingsDocument.Settings.LinkerSection> previousMappings,
                                final List<SectionMapping> currentMappings)
    {
        // With no current mappings the inner loop body never runs, so every previous section is
        // removed here by its section name.
        if(previousMappings.size() > 0 && currentMappings.size() == 0)
        {
            for(final SettingsDocument.Settings.LinkerSection section : previousMappings)
            {
                dataSet.removeSectionMapping(section.getSectionName());
            }
        }

        SettingsDocument.Settings.LinkerSection toRemove = null;
        for(final SettingsDocument.Settings.LinkerSection prevRegion : previousMappings)
        {
            for(final SectionMapping currRegion : currentMappings)
            {
                toRemove = prevRegion;
                // A previous section survives this loop only when no current mapping has the same
                // section name.
                if(prevRegion.getSectionName().equals(currRegion.getSectionName()))
                {
                    toRemove = null;
                    break;
                }
            }

            if(toRemove != null)
            {
                dataSet.removeSectionMapping(toRemove.getSectionName());
            }
        }
    }

    private void importRegions(final TclScriptDataSet dataSet)
    {
        Set<SettingsDocument.Settings.LinkerRegion> previousRegions = previousBspSettingsImporter.getLinkerRegionSet();

        // If the generator reports the current regions as equal to its defaults, the method
        // returns before any region removal, addition or update is recorded, even when the
        // previous file lists regions.
        if(currentBsp.getLinkerXGenerator().compareToDefaultRegions(currentBsp.getLinkerXGenerator().getCurrentMemoryRegions()))
        {
            return;
        }
        Set<MemoryRegion> currentRegions = new LinkedHashSet<MemoryRegion>();
        // A LinkedHashSet copy keeps the generator's order and lets derived regions be dropped
        // without changing the generator's collection.
        currentRegions.addAll(currentBsp.getLinkerXGenerator().getCurrentMemoryRegions());

        //filter out derived regions
        final Iterator<MemoryRegion> iterator = currentRegions.iterator();

        do{
            if(iterator.hasNext()) {
                final MemoryRegion region = iterator.next();
                if(region != null)
                {
                    // Derived regions are left out of the comparison; null entries are kept.
                    if(region.isDerived()) iterator.remove();
                }
            }
        }while(iterator.hasNext());

        removeRegions(dataSet, previousRegions, currentRegions);
        addRegions(dataSet, previousRegions, currentRegions);
        updateRegions(dataSet, previousRegions, currentRegions);
    }

    private void updateRegions(final TclScriptDataSet dataSet,
                               final Set<SettingsDocument.Settings.LinkerRegion> previousRegions,
                               final Set<MemoryRegion> currentRegions)
    {
        for(final SettingsDocument.Settings.LinkerRegion prevRegion : previousRegions)
        {
            for(final MemoryRegion currRegion : currentRegions)
            {
                if(prevRegion.getRegionName().equals(currRegion.getName()))
                {
                    // Long.toString writes offsets and lengths in decimal, so 4096 becomes "4096".
                    // A previous value counts as equal only when stored as that exact text. A
                    // change in device slave descriptor, offset or size records the region.
                    if(prevRegion.getMemoryName().equals(currRegion.getDevice().getSlaveDesc()) == false ||
                            prevRegion.getOffset().equals(Long.toString(currRegion.getOffset())) == false ||
                                    prevRegion.getSize().equals(Long.toString(currRegion.getLength())) == false)
                    {
                        dataSet.updateRegion(currRegion);
                        // As with mappings, the break follows an update only, so an unchanged
                        // match keeps scanning.
                        break;
                    }
                }
            }
        }
    }

    private void addRegions(final TclScriptDataSet dataSet,
                            final Set<SettingsDocument.Settings.LinkerRegion> previousRegions,
                            final Set<MemoryRegion> currentRegions)
    {
        // With no previous regions the inner loop never runs, so every non-derived current region
        // is added here instead.
        if(currentRegions.size() > 0 && previousRegions.size() == 0)
        {
            for(final MemoryRegion currentRegion : currentRegions)
            {
                dataSet.addRegion(currentRegion);
            }
        }

        MemoryRegion toAdd = null;
        for(final MemoryRegion currRegion : currentRegions)
        {
            for(final SettingsDocument.Settings.LinkerRegion prevRegion : previousRegions)
            {
                toAdd = currRegion;
                if(prevRegion.getRegionName().equals(currRegion.getName()))
                {
                    toAdd = null;
                    break;
                }
            }

            if(toAdd != null)
            {
                dataSet.addRegion(toAdd);
            }
        }
    }

    private void removeRegions(final TclScriptDataSet dataSet,
                               final Set<SettingsDocument.Settings.LinkerRegion> previousRegions,
                               final Set<MemoryRegion> currentRegions)
    {
        // With no current regions the inner loop body never runs, so every previous region is
        // removed here by its region name.
        if(currentRegions.size() == 0 && previousRegions.size() > 0)
        {
            for(final SettingsDocument.Settings.LinkerRegion region : previousRegions)
            {
                dataSet.removeRegion(region.getRegionName());
            }
        }

        SettingsDocument.Settings.LinkerRegion toRemove = null;
        for(final SettingsDocument.Settings.LinkerRegion prevRegion : previousRegions)
        {
            for(final MemoryRegion currRegion : currentRegions)
            {
                toRemove = prevRegion;
                // A previous region survives only when no current region has the same name;
                // device, offset and size are left to updateRegions.
                if(prevRegion.getRegionName().equals(currRegion.getName()))
                {
                    toRemove = null;
                    break;
                }
            }

            if(toRemove != null)
            {
                dataSet.removeRegion(toRemove.getRegionName());
            }
        }
    }

    private void importSettings(final TclScriptDataSet dataSet)
    {
        // BSP-level settings are compared by name through the same helper used for packages and
        // drivers, so a setting present on only one side records nothing.
        updateSettings(dataSet, previousBspSettingsImporter.getSettings(), currentBsp.getSettings());
    }
}

/*
 * Fills a PublicMakefileDataSet from the BSP held by the importer, in a fixed order: BSP settings
 * bound for public.mk, then driver and software package elements, then OS elements in two passes
 * (base before extended), then hardware, CPU and BSP type variables. Architecture-specific pieces
 * are left to subclass hooks, and importCpuSettings picks the hook from the class of the BSP's CPU
 * architecture. Because the data set keys variables by display name and throws on a repeat, every
 * variable name may be added only once across all of these steps.
 */
package com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.Mips32CpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.Nios2CpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.NiosDpxCpuArchitecture;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

public abstract class AbstractPublicMakefileImporter implements IPublicMakefileImporter {



    /*
     * SopcSimulationEnabled
     */
    public static final String ALT_LOG_ENABLE = "-DALT_LOG_ENABLE";
    public static final String SopcSimulationEnabled = "SOPC_SIMULATION_ENABLED";

    /**
     * Reference to the Bsp object used to retrieve information for the import
     */
    protected final IBsp bsp;

    /**
     * Constructor
     *
     * @param target
     */
    public AbstractPublicMakefileImporter(IBsp target) {
        this.bsp = target;
    }

    /**
     * Returns if a bspSetting is used in making the public.mk or not
     *
     * @param setting Settings object
     * @return true or false
     */
    protected boolean bspSettingIsNeeded(SettingsDocument.Settings.Setting setting) {
        // A setting is needed only when its destination file string equals the public_mk_define or
        // the public_mk_variable destination type; a null destination is never needed.
        String destinationFile = setting.getDestinationFile();
        boolean destinationIsPublicMk = false;
        if (destinationFile != null) {
            if (destinationFile.equals(SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.public_mk_define)))
                destinationIsPublicMk = true;

            if (destinationFile.equals(SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.public_mk_variable)))
                destinationIsPublicMk = true;
        }

        return destinationIsPublicMk;
    }

    /**
     * Imports data from the empty pubic.mk template and updates the PublicMakefile
     *
     * @param dataSet The data set to be populated by the import
     */
    public void importModel(PublicMakefileDataSet dataSet) {

        // Process the settings
        for (final SettingsDocument.Settings.Setting setting : bsp.getSettings()) {
            if (bspSettingIsNeeded(setting)) {
                final String value = SettingUtils.getSettingValueString(setting);
                final String displayName = setting.getSettingName();
                String description = setting.getDescription();

                String restrictions = setting.getRestrictions();
                if (restrictions != null)
                    description += " " + restrictions;

                // A second setting with the same name makes addVariable throw, which aborts the
                // whole import.
                dataSet.addVariable(displayName, value, description);
            }
        }

        // Import driver and software package information
        for (final IBaseSoftwareElement swComponent : bsp.getSoftwareElementSupport().getDriverAndSoftwarePackageElements()) {
            // Use the setting name attribute - Its shorter and
            // purges extraneous build system information
            dataSet.addIncludePaths(stripBSPsFromIncludePaths(swComponent.getIncludePaths()), swComponent.getBspSubdirectory());
            // Preprocessor flags go through the subclass filter first, so each architecture
            // decides which of a component's flags reach ALT_CPPFLAGS.
            dataSet.addAltCppflagsAdditions(this.filterHalCppFlags(swComponent));
            dataSet.addAltCflagsAdditions(swComponent.getAltCflagsAdditions());
            // The non-short-circuit OR makes the flag sticky: once any component asks for newlib
            // it stays true. importHwEnsembleSettings reads it later, so this loop must run first.
            dataSet.setCompileNewlib(dataSet.isCompileNewlib() | swComponent.isCompileNewlib()); //If compilation of newlib is desired, compile it

            // Only settings bound for a public.mk define become assignments; a QuotedString or
            // unknown type throws inside addSwSettingAssignment.
            for (final SettingsDocument.Settings.Setting setting : swComponent.getSettings()) {
                dataSet.addSwSettingAssignment(setting);
            }

            // Although the public.mk should have code removed to support
            // software package lib paths,
            // the data set grabs them as this aids in implementation and
            // debugging.
            dataSet.addSwPackageLibraries(stripBSPsFromIncludePaths(swComponent.getLibSourcePaths()), swComponent.getBspSubdirectory());
        }

        // Import OS type software elements first (skipping the extended OS type itself)
        for (final IOsElement swComponent : bsp.getSoftwareElementSupport().getOsSoftwareElements()) {
            // The first pass skips only the element whose extended BSP type equals its own name.
            // Elements with no extended type are kept.
            if ((swComponent.getBspTypeExtended() != null) && swComponent.getBspTypeExtended().equalsIgnoreCase(swComponent.getName()))
                continue;
            dataSet.addIncludePaths(stripBSPsFromIncludePaths(swComponent.getIncludePaths()), swComponent.getBspSubdirectory());
            dataSet.addAltCppflagsAdditions(this.filterHalCppFlags(swComponent));
            dataSet.addSwPackageLibraries(stripBSPsFromIncludePaths(swComponent.getLibSourcePaths()), swComponent.getBspSubdirectory());
        }

        // Import extended OS type software elements after (specific to target OS type)
        for (final IOsElement swComponent : bsp.getSoftwareElementSupport().getOsSoftwareElements()) {
            // The second pass keeps the extended element, and also elements with a null extended
            // type, so those pass both filters. The data set's sets keep only the first copy of a
            // repeated path or flag.
            if ((swComponent.getBspTypeExtended() != null) && (swComponent.getBspTypeExtended().equalsIgnoreCase(swComponent.getName()) == false))
                continue;
            dataSet.addIncludePaths(stripBSPsFromIncludePaths(swComponent.getIncludePaths()), swComponent.getBspSubdirectory());
            dataSet.addAltCppflagsAdditions(this.filterHalCppFlags(swComponent));
            dataSet.addSwPackageLibraries(stripBSPsFromIncludePaths(swComponent.getLibSourcePaths()), swComponent.getBspSubdirectory());
        }

        // Import HW ensemble and OS settings
        importHwEnsembleSettings(dataSet);
        // Runs after the hardware settings, so BSP_TYPE, BSP_CRT0 and BSP_SYS_LIB come last. Their
        // names must not collide with any setting name added earlier.
        importBspType(dataSet);
    }

    /**
     * Returns the preprocessor flags of the given element that should reach public.mk; called for
     * every driver, package and OS element.
     */
    protected abstract Set<String> filterHalCppFlags(IBaseSoftwareElement softwareElementName);

    /**
     * Removes a leading BSP type directory from each path. For example, with a type "abc",
     * "ABC/inc" or "ABC\inc" becomes "inc", while "abc/inc" is unchanged because only the
     * upper-case prefix matches.
     */
    private Set<String> stripBSPsFromIncludePaths(Set<String> pathsToProcess) {
        Set<String> processedIncludePaths = new LinkedHashSet<String>();
        Set<String> osNames = BspFactory.getAvailableBspTypes();

        // Only the first matching type is stripped. The LinkedHashSet keeps the input order and
        // drops paths that become equal after stripping.
        for (String includePath : pathsToProcess) {
            for (String osName : osNames) {
                if (includePath.startsWith(osName.toUpperCase() + '/') || includePath.startsWith(osName.toUpperCase() + '\\')) {
                    includePath = includePath.substring(osName.length() + 1);
                    break;
                }
            }

            processedIncludePaths.add(includePath);
        }

        return processedIncludePaths;
    }

    private void importHwEnsembleSettings(PublicMakefileDataSet dataSet) {
        String cpuName = bsp.getPhysicalCpuName();
        // Each hardware variable is added only when its source value is present, so a missing CPU
        // or system name leaves the variable out.
        if (cpuName != null) {
            dataSet.addVariable("CPU_NAME", cpuName, "CPU Name");
        }

        String sopcSystemName = bsp.getSopcSystem().getName();
        if (sopcSystemName != null) {
            dataSet.addVariable("SOPC_NAME", sopcSystemName, "Design Name");
        }

        String fabricMode = bsp.getSopcSystem().getFabricMode();
        if (fabricMode != null) {
            // The fabric mode is matched case-insensitively; any other mode adds no QSYS variable.
            if (fabricMode.equalsIgnoreCase("QSYS")) {
                dataSet.addVariable("QSYS", "1", "Qsys generated design");
            }
        }

        // Import CPU Settings
        importCpuSettings(bsp.getCpuModule(), bsp.getCpuInfo(), dataSet);
        importHwFloatingPointCustomInstruction(bsp.getCpuModule(), dataSet);

        // Import SysId settings
        importSysIdSettings(dataSet);

        // Importing the "SOPC_SIMULATION_ENABLED" key/value in the public.mk
        importSopcSimulationEnabled(dataSet);

        // The flag was collected from every driver and package in importModel before this point.
        if (dataSet.isCompileNewlib()) {
            dataSet.addVariable("COMPILE_NEWLIB", "1", "Compile Newlib");
        }

    }

    /**
     * Subclass hook for adding floating-point custom instruction variables of the CPU module.
     */
    protected abstract void importHwFloatingPointCustomInstruction(SopcModule cpuModule, PublicMakefileDataSet dataSet);

    private void importBspType(PublicMakefileDataSet dataSet) {

        dataSet.addVariable("BSP_TYPE", bsp.getOperatingSystem(), "Type identifier of the BSP library");

        // Find which path within libhal the crt0 object file is expected at.
        // NOTE: Its important to use the cpu driver and to handle both the .S and .s crt0 names.

        IDriverElement cpuDriver = bsp.getSoftwareElementSupport().getDriver(bsp.getCpuModule().getName());
        // Every assembly source whose lower-cased path contains "crt0.s" overwrites the previous
        // match, so the last one wins. It becomes an object path: "X\src\crt0.S" turns into
        // "X/src/crt0.o". The replace calls act on every occurrence in the string.
        String crt0SubDir = null;
        if (cpuDriver != null) {
            for (String asmSrc : cpuDriver.getAsmSourcePaths()) {
                if (asmSrc.toLowerCase().contains("crt0.s")) {
                    crt0SubDir = asmSrc;
                    crt0SubDir = crt0SubDir.replace(".s", ".o");
                    crt0SubDir = crt0SubDir.replace(".S", ".o");
                    crt0SubDir = crt0SubDir.replace("\\", "/");
                }
            }
        }

        // Logging does not stop the import; BSP_CRT0 below is added whether or not a source was
        // found.
        if (crt0SubDir == null) {
            LoggingModelUtils.logStatus(Level.SEVERE, "crt0.S source code not located in installed CPU module driver.");
        }

        dataSet.addVariable("BSP_CRT0", "$(ALT_LIBRARY_ROOT_DIR)/obj/" + crt0SubDir, "Path to the provided C language runtime initialization code.");
        // The library name is the operating system name with "_bsp" appended, e.g. "xyz" gives
        // "xyz_bsp".
        dataSet.addVariable("BSP_SYS_LIB", bsp.getOperatingSystem() + "_bsp", "Name of BSP library as provided to linker using the \"-msys-lib\" flag or linker script GROUP command.");

    }

    private void importCpuSettings(SopcModule cpuModule, ICpuInfo cpu, PublicMakefileDataSet dataSet) {

        // The checks are exclusive and ordered; an architecture matching none of the three classes
        // adds no CPU variables.
        if (bsp.getCpuArchitecture() instanceof Nios2CpuArchitecture) {
            importNios2Settings(cpuModule, cpu, dataSet);
        }
        else if (bsp.getCpuArchitecture() instanceof Mips32CpuArchitecture) {
            importMips32Settings(cpuModule, dataSet);
        }
        else if (bsp.getCpuArchitecture() instanceof NiosDpxCpuArchitecture) {
            importNios2DpxSettings(cpuModule, dataSet);
        }
    }

    /**
     * Returns true only when the BSP exists, has the named setting, and that setting's value
     * equals Boolean.TRUE. A missing setting gives false.
     */
    protected boolean isIgnoreSetting(String ignoreSettingName) {
        if (bsp != null) {
            SettingsDocument.Settings.Setting ignoreSetting = bsp.getSetting(ignoreSettingName);
            if (ignoreSetting != null) {
                return SettingUtils.getSettingValue(ignoreSetting).equals(Boolean.TRUE);
            }
        }
        return false;
    }

    /**
     * Default does nothing, so Nios II variables appear only when a subclass overrides this.
     */
    protected void importNios2Settings(SopcModule cpuModule, ICpuInfo cpu, PublicMakefileDataSet dataSet) {
        ;
    }

    /**
     * Subclass hook adding variables for a MIPS32 CPU module.
     */
    protected abstract void importMips32Settings(SopcModule cpuModule, PublicMakefileDataSet dataSet);

    /**
     * Subclass hook adding system ID variables; it runs after the CPU imports.
     */
    protected abstract void importSysIdSettings(PublicMakefileDataSet dataSet);

    /**
     * Importing the "SOPC_SIMULATION_ENABLED" key/value in the public.mk
     * @param dataSet PublicMakefileDataSet
     */
    protected abstract void importSopcSimulationEnabled(PublicMakefileDataSet dataSet);

    /**
     * Subclass hook adding variables for the main CPU module of that architecture.
     */
    protected abstract void importNios2DpxSettings(SopcModule mainCpuModule, PublicMakefileDataSet dataSet);

}

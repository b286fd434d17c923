/*
 * Decides which HAL settings and hardware-derived values from a bsp go into a public makefile data
 * set, building on the base public makefile importer. bspSettingIsNeeded filters settings by name,
 * and the log flags depend on the log port value read back from the bsp. The CPU and system ID
 * methods read C macros, custom instructions or the SOPC system, then add makefile variables with
 * dataSet.addVariable. Each of those variables is guarded by a "hal.make.ignore_system_derived.*"
 * setting: it is written when that setting is absent or holds Boolean.FALSE, and isIgnoreSetting
 * skips it only when the setting holds Boolean.TRUE.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.AbstractPublicMakefileImporter;
import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.PublicMakefileDataSet;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.Setting;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcCustomInstruction;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemUtilities;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class responsible for importing HAL settings into the public makefile
 */
public class HalPublicMakefileImporter extends AbstractPublicMakefileImporter {
    /**
     * Public Constructor
     *
     * @param bsp bsp to import from
     */
    public HalPublicMakefileImporter(IBsp bsp) {
        // Passes the bsp to the base importer; every method below reads it back through the
        // inherited bsp field.
        super(bsp);
    }

    /**
     * Import the model values from the bsp
     *
     * @param dataSet the dataset to store the values within
     */
    @Override
    public void importModel(PublicMakefileDataSet dataSet) {
        //call super class importer
        super.importModel(dataSet);
    }

    /**
     * Does this bsp setting get imported?
     *
     * @param setting the setting to check
     * @return true if this bsp setting gets imported
     */
    @Override
    protected boolean bspSettingIsNeeded(Setting setting) {
        // The log port is imported unless its value is exactly "none", so "hal.log_port" = "none"
        // gives false.
        if (setting.getSettingName().equals(LOG_PORT_SETTING_NAME)) {
            if (SettingUtils.getSettingValueString(setting).equals("none")) {
                return false;
            } else {
                return true;
            }
        } else if (setting.getSettingName().equals(LOG_PORT_FLAGS_SETTING_NAME)) {
            // The log flags need two things: their own value must not be "none", and the bsp must
            // hold a log port setting that is not "none". For example, flags of "1" with
            // "hal.log_port" = "none" gives false.
            if (SettingUtils.getSettingValueString(setting).equals("none")) {
                return false;
            } else {
                final Setting logPortSetting = bsp.getSetting(LOG_PORT_SETTING_NAME);
                if ((logPortSetting != null) && !SettingUtils.getSettingValueString(logPortSetting).equals("none")) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (super.bspSettingIsNeeded(setting)) {
            return true;
        } else if (setting.getSettingName().equalsIgnoreCase("hal.CUSTOM_NEWLIB_FLAGS")) {
            return true;
        } else if (setting.getSettingName().equalsIgnoreCase("hal.stdin")) {
            return true;
        } else if (setting.getSettingName().equalsIgnoreCase("hal.stdout")) {
            return true;
        } else if (setting.getSettingName().equalsIgnoreCase("hal.stderr")) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * When the bsp runs another OS on top of hal, drop -DALT_SINGLE_THREADED
     * from hal's cpp flags; otherwise the flags are used unchanged.
     */
    protected Set<String> filterHalCppFlags(IBaseSoftwareElement sw) {
        // When the bsp's operating system is "hal" itself, hal runs alone and its cpp flags pass
        // through unchanged.
        if (bsp.getOperatingSystem().equals("hal")) {
            return sw.getAltCppflagsAdditions();
        } else if ((sw instanceof IOsElement) && sw.getName().equals("hal")) {
            // A LinkedHashSet keeps the remaining flags in their original order. For example,
            // {"-DA", "-DALT_SINGLE_THREADED", "-DB"} becomes {"-DA", "-DB"}.
            Set<String> filteredCppFlagsAdditions = new LinkedHashSet<>();
            for (String cppFlagAddition : sw.getAltCppflagsAdditions()) {
                if (!cppFlagAddition.equals("-DALT_SINGLE_THREADED")) {
                    filteredCppFlagsAdditions.add(cppFlagAddition);
                }
            }
            return filteredCppFlagsAdditions;
        } else {
            // Elements other than the hal OS element keep their flags untouched, whatever the
            // operating system.
            return sw.getAltCppflagsAdditions();
        }
    }

    protected void importHwFloatingPointCustomInstruction(SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
        // Adds at most one of HARDWARE_FPCI_DIV or HARDWARE_FPCI_NO_DIV, based on the first
        // floating-point custom instruction on the CPU. Its divider option picks which of the two
        // is written.
        for (SopcCustomInstruction ci : physicalCpu.getCustomInstructions()) {
            SopcModule customInstModule = ci.getModule();
            if (SopcUtils.isFloatingPointCustomInstruction(customInstModule)) {
                if (SopcUtils.floatingPointUseDivider(customInstModule)) {
                    // A null setting means nothing overrides the hardware, so the variable is
                    // added. A setting holding Boolean.FALSE also adds it, and any other value
                    // suppresses it.
                    final Setting ignoreSetting = bsp.getSetting("hal.make.ignore_system_derived.hardware_fp_cust_inst_divider_present");
                    if (ignoreSetting != null) {
                        if (SettingUtils.getSettingValue(ignoreSetting).equals(Boolean.FALSE)) {
                            dataSet.addVariable("HARDWARE_FPCI_DIV", "",
                                    "Hardware Floating Point Custom Instruction with Divider present.");
                        }
                    } else {
                        dataSet.addVariable("HARDWARE_FPCI_DIV", "",
                                "Hardware Floating Point Custom Instruction with Divider present.");
                    }
                } else {
                    final Setting ignoreSetting = bsp.getSetting("hal.make.ignore_system_derived.hardware_fp_cust_inst_no_divider_present");
                    if (ignoreSetting != null) {
                        if (SettingUtils.getSettingValue(ignoreSetting).equals(Boolean.FALSE)) {
                            dataSet.addVariable("HARDWARE_FPCI_NO_DIV", "",
                                    "Hardware Floating Point Custom Instruction without Divider present.");
                        }
                    } else {
                        dataSet.addVariable("HARDWARE_FPCI_NO_DIV", "",
                                "Hardware Floating Point Custom Instruction without Divider present.");
                    }
                }
                // Stops after the first floating-point custom instruction, so any later one is
                // never examined.
                break;
            }
        }
    }

    /**
     * Returns true only when the bsp is set, the named setting exists, and its value equals
     * Boolean.TRUE. A missing setting therefore never counts as ignored.
     */
    protected boolean isIgnoreSetting(String ignoreSettingName) {
        if (bsp != null) {
            final Setting ignoreSetting = bsp.getSetting(ignoreSettingName);
            if (ignoreSetting != null) {
                if (SettingUtils.getSettingValue(ignoreSetting).equals(Boolean.TRUE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.AbstractPublicMakefileImporter#importNios2Settings(com.torrazo.embeddedsw.swinfo.SopcModule, com.torrazo.embeddedsw.swinfo.utils.ICpuInfo, com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.PublicMakefileDataSet)
     */
    @Override
    protected void importNios2Settings(
            SopcModule physicalCpu,
            ICpuInfo cpuInfo,
            PublicMakefileDataSet dataSet
    ) {
        // The base class adds its Nios II settings first; this method only appends more flags and
        // variables after them.
        super.importNios2Settings(physicalCpu, cpuInfo, dataSet);
        // Check the Architecture Revision Machine Name (r2 or r1)
        // of the Nios II CPU Module.
        if ((cpuInfo.getArchRevMachineName() != null) && !(cpuInfo.getArchRevMachineName().isEmpty())) {
            if (cpuInfo.getArchRevMachineName().equals("r2")) {
                Set<String> additions = new LinkedHashSet<>();
                additions.add("-march=r2");
                dataSet.addAltCflagsAdditions(additions);
            } else if (cpuInfo.getArchRevMachineName().equals("r1")) {
                // r1 needs no extra flags
            } else {
                // Any other revision, such as "r3", aborts the whole import with an unchecked
                // exception.
                throw new RuntimeException("Unknown Nios II architecture revision machine name of '" +
                        cpuInfo.getArchRevMachineName() + "'");
            }
        }

        // Each block below follows the same pattern: it reads one optional boolean C macro from
        // the CPU module and writes it as "true" or "false", unless its ignore setting holds TRUE.
        if (!this.isIgnoreSetting("hal.make.ignore_system_derived.cdx_present")) {
            boolean cdx = physicalCpu.getOptionalBooleanCMacro("CDX_PRESENT");
            dataSet.addVariable("CDX", Boolean.toString(cdx), "CDX present.");
        }

        if (!this.isIgnoreSetting("hal.make.ignore_system_derived.bmx_present")) {
            boolean bmx = physicalCpu.getOptionalBooleanCMacro("BMX_PRESENT");
            dataSet.addVariable("BMX", Boolean.toString(bmx), "BMX present.");
        }

        if (!this.isIgnoreSetting("hal.make.ignore_system_derived.hardware_mulx_present")) {
            boolean hardwareMulx = physicalCpu.getOptionalBooleanCMacro("HARDWARE_MULX_PRESENT");
            dataSet.addVariable("HARDWARE_MULX", Boolean.toString(hardwareMulx), "Hardware Mulx present.");
        }

        if (!this.isIgnoreSetting("hal.make.ignore_system_derived.hardware_multiplier_present")) {
            boolean hardwareMultiply = physicalCpu.getOptionalBooleanCMacro("HARDWARE_MULTIPLY_PRESENT");
            dataSet.addVariable("HARDWARE_MULTIPLY", Boolean.toString(hardwareMultiply), "Hardware Multiplier present.");
        }

        if (!this.isIgnoreSetting("hal.make.ignore_system_derived.hardware_divide_present")) {
            boolean hardwareDivide = physicalCpu.getOptionalBooleanCMacro("HARDWARE_DIVIDE_PRESENT");
            dataSet.addVariable("HARDWARE_DIVIDE", Boolean.toString(hardwareDivide), "Hardware Divider present.");
        }

        if (!this.isIgnoreSetting("hal.make.ignore_system_derived.debug_core_present")) {
            boolean hasDebugCore = physicalCpu.getOptionalBooleanCMacro("HAS_DEBUG_CORE");
            dataSet.addVariable("HAS_DEBUG_CORE", Boolean.toString(hasDebugCore), "Debug Core present.");
        }

        if (!this.isIgnoreSetting("hal.make.ignore_system_derived.big_endian")) {
            boolean bigEndian = physicalCpu.getOptionalBooleanCMacro("BIG_ENDIAN");
            dataSet.addVariable("BIG_ENDIAN", Boolean.toString(bigEndian), "Big-Endian operation.");
        }
    }

    /**
     * No variables are added for this CPU type.
     */
    protected void importNios2DpxSettings(SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
    }

    protected void importMips32Settings(SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
        // Added every time, with no ignore setting consulted.
        dataSet.addVariable("MIPS32", Boolean.TRUE.toString(), "CPU Architecture avoids GCC3 Options");

        boolean bigEndian = physicalCpu.getOptionalBooleanCMacro("BIG_ENDIAN");
        // Here the check is written out by hand rather than through isIgnoreSetting. BIG_ENDIAN is
        // added when the setting is absent or holds Boolean.FALSE.
        final Setting ignoreSetting = bsp.getSetting("hal.make.ignore_system_derived.big_endian");

        if (ignoreSetting != null) {
            if (SettingUtils.getSettingValue(ignoreSetting).equals(Boolean.FALSE)) {
                dataSet.addVariable("BIG_ENDIAN", Boolean.toString(bigEndian), "Big-Endian operation.");
            }
        } else {
            dataSet.addVariable("BIG_ENDIAN", Boolean.toString(bigEndian), "Big-Endian operation.");
        }

        // The FPU is always reported as not present
        final Setting fpuPresentSetting = bsp.getSetting("hal.make.ignore_system_derived.fpu_present");
        // The ignore setting decides only whether FPU=false is written; no hardware value is read.
        if (fpuPresentSetting != null) {
            if (SettingUtils.getSettingValue(fpuPresentSetting).equals(Boolean.FALSE)) {
                dataSet.addVariable("FPU", Boolean.toString(false), "Floating-point unit present");
            }
        } else {
            dataSet.addVariable("FPU", Boolean.toString(false), "Floating-point unit present");
        }
    }

    protected void importSysIdSettings(PublicMakefileDataSet dataSet) {
        final SopcSystem sopcSystem = bsp.getSopcSystem();

        // A bsp without an SOPC system, a system ID device, or a module on that device returns
        // quietly without adding any variables.
        if (sopcSystem == null) {
            return;
        }

        SopcConnectedDevice dev = SopcSystemUtilities.findSystemId(sopcSystem, bsp.getCpuModule());
        if (dev == null) {
            return;
        }
        SopcModule sysIdModule = dev.getModule();
        if (sysIdModule == null) {
            return;
        }

        // Long.toHexString gives lowercase digits without leading zeros, so an address of 4096
        // becomes "0x1000".
        String sysIdBaseAddress = "0x" + Long.toHexString(dev.getAddress());
        final Setting sysIdBaseAddressSetting = bsp.getSetting("hal.make.ignore_system_derived.sopc_system_base_address");
        if (sysIdBaseAddressSetting != null) {
            if (SettingUtils.getSettingValue(sysIdBaseAddressSetting).equals(Boolean.FALSE)) {
                // Each of the three values below has its own ignore setting, so the base address,
                // ID and timestamp can be suppressed one at a time.
                dataSet.addVariable("SOPC_SYSID_BASE_ADDRESS", sysIdBaseAddress, "The SOPC System ID Base Address");
            }
        } else {
            dataSet.addVariable("SOPC_SYSID_BASE_ADDRESS", sysIdBaseAddress, "The SOPC System ID Base Address");
        }

        // A module without an ID throws below, but only after SOPC_SYSID_BASE_ADDRESS may already
        // have been added to the data set.
        Long sysid = SopcUtils.getSysID(sysIdModule);
        if (sysid != null) {
            final Setting sysIdIdSetting = bsp.getSetting("hal.make.ignore_system_derived.sopc_system_id");
            if (sysIdIdSetting != null) {
                if (SettingUtils.getSettingValue(sysIdIdSetting).equals(Boolean.FALSE)) {
                    dataSet.addVariable("SOPC_SYSID", sysid.toString(), "The SOPC System ID");
                }
            } else {
                dataSet.addVariable("SOPC_SYSID", sysid.toString(), "The SOPC System ID");
            }
            // The timestamp is looked up only once an ID was found; a missing timestamp is skipped
            // without error.
            Long sysTimestamp = SopcUtils.getSysTimestamp(sysIdModule);
            if (sysTimestamp != null) {
                final Setting sysIdTimestampSetting = bsp.getSetting("hal.make.ignore_system_derived.sopc_system_timestamp");
                if (sysIdTimestampSetting != null) {
                    if (SettingUtils.getSettingValue(sysIdTimestampSetting).equals(Boolean.FALSE)) {
                        dataSet.addVariable("SOPC_TIMESTAMP", sysTimestamp.toString(), "The SOPC Timestamp");
                    }
                } else {
                    dataSet.addVariable("SOPC_TIMESTAMP", sysTimestamp.toString(), "The SOPC Timestamp");
                }
            }
        } else {
            throw new RuntimeException("System ID Module exists, however no ID was found.");
        }
    }

    protected void importSopcSimulationEnabled(PublicMakefileDataSet dataSet) {
        final SopcSystem sopcSystem = bsp.getSopcSystem();

        // Unlike importSysIdSettings, this method does not check whether the SOPC system is null
        // before reading it.
        boolean sopcSimEnabled = sopcSystem.getSopcSimulationEnabled();
        // Despite the variable's name, this looks up the simulation-enabled ignore setting.
        // SOPC_SIMULATION_ENABLED is written when that setting is absent or holds Boolean.FALSE.
        final Setting sysIdBaseAddressSetting = bsp.getSetting("hal.make.ignore_system_derived.sopc_simulation_enabled");
        if (sysIdBaseAddressSetting != null) {
            if (SettingUtils.getSettingValue(sysIdBaseAddressSetting).equals(Boolean.FALSE)) {
                dataSet.addVariable("SOPC_SIMULATION_ENABLED", Boolean.toString(sopcSimEnabled), "SopcBuilder Simulation Enabled");
            }
        } else {
            dataSet.addVariable("SOPC_SIMULATION_ENABLED", Boolean.toString(sopcSimEnabled), "SopcBuilder Simulation Enabled");
        }
    }

    /**
     * bspSettingIsNeeded matches these two names exactly, with case taken into account.
     */
    public static final String LOG_PORT_SETTING_NAME = "hal.log_port";
    public static final String LOG_PORT_FLAGS_SETTING_NAME = "hal.log_flags";
}

/*
 * Decides which BSP settings and which hardware facts derived from the system description go into
 * a PublicMakefileDataSet as makefile variables for a HAL BSP. bspSettingIsNeeded filters settings
 * by name and value before passing the rest to the parent's rule. The import helpers read the CPU
 * module or SOPC system through the inherited bsp and add name/value/description variables to the
 * data set. Most of these variables are gated by a matching "hal.make.ignore_system_derived.*"
 * setting: an absent or false setting lets the variable through, and a true one suppresses it.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.AbstractPublicMakefileImporter;
import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.PublicMakefileDataSet;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcCustomInstruction;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class HalPublicMakefileImporter extends AbstractPublicMakefileImporter {
    /**
     * Setting whose value "none" turns the log port off; the decision on the log flags setting
     * also reads it.
     */
    public static final String LOG_PORT_SETTING_NAME = "hal.log_port";
    public static final String LOG_PORT_FLAGS_SETTING_NAME = "hal.log_flags";

    public HalPublicMakefileImporter(IBsp bsp) {
        super(bsp);
    }

    /**
     * The two log settings are decided here and return directly, so the parent's rule never sees
     * them. Any other name is kept if the parent keeps it or if it is one of four names compared
     * case-insensitively. For example, hal.log_port "uart" is kept, while hal.log_flags "1" with
     * hal.log_port "none" is dropped.
     */
    @Override
    protected boolean bspSettingIsNeeded(SettingsDocument.Settings.Setting setting) {

        if (setting.getSettingName().equals(LOG_PORT_SETTING_NAME)) {
            // Need to import log_port if it isn't set to none
            if (!SettingUtils.getSettingValueString(setting).equals("none")) {
                return true;
            }
            return false;

        } else if (setting.getSettingName().equals(LOG_PORT_FLAGS_SETTING_NAME)) {
            // only import log_flags if neither it nor log_port is set to none or missing
            if (!SettingUtils.getSettingValueString(setting).equals("none")) {
                // The flags depend on the log port: if the bsp has no log port setting, the flags
                // are dropped even when they have a value.
                SettingsDocument.Settings.Setting logPortSetting = bsp.getSetting(LOG_PORT_SETTING_NAME);
                if (logPortSetting != null && !SettingUtils.getSettingValueString(logPortSetting).equals("none")) {
                    return true;
                }
            }
            return false;
        }

        if (super.bspSettingIsNeeded(setting)) {
            return true;
        }

        // These four names match in any letter case.
        if (setting.getSettingName().equalsIgnoreCase("hal.CUSTOM_NEWLIB_FLAGS")) {
            return true;
        }
        if (setting.getSettingName().equalsIgnoreCase("hal.stdin")) {
            return true;
        }
        if (setting.getSettingName().equalsIgnoreCase("hal.stdout")) {
            return true;
        }
        if (setting.getSettingName().equalsIgnoreCase("hal.stderr")) {
            return true;
        }

        return false;
    }

    /**
     * Delegates unchanged to the parent import.
     */
    @Override
    public void importModel(PublicMakefileDataSet dataSet) {
        super.importModel(dataSet);
    }

    /**
     * Returns the element's preprocessor flag additions. -DALT_SINGLE_THREADED is removed only
     * when the BSP's operating system is not "hal" and sw is the OS element named "hal". In that
     * case a new LinkedHashSet keeps the original order. In every other case the set from
     * getAltCppflagsAdditions is returned as is.
     */
    protected Set<String> filterHalCppFlags(final IBaseSoftwareElement sw) {
        if (!bsp.getOperatingSystem().equals("hal") &&
                sw instanceof IOsElement &&
                sw.getName().equals("hal")) {
            // Special case: OS is not HAL, but we're looking at HAL software element
            // Do not pass the HAL "ALT_SINGLE_THREADED" flag to other OSes
            Set<String> filteredCppFlagsAdditions = new LinkedHashSet<String>();
            for (String cppFlagAddition : sw.getAltCppflagsAdditions()) {
                // Exact string match, so a variant such as -DALT_SINGLE_THREADED=1 would pass
                // through.
                if (cppFlagAddition.equals("-DALT_SINGLE_THREADED")) {
                    // skip; special exclusion for HAL OS
                    continue;
                }

                filteredCppFlagsAdditions.add(cppFlagAddition);
            }

            return filteredCppFlagsAdditions;
        }

        return sw.getAltCppflagsAdditions();
    }

    /**
     * Non-floating-point custom instructions are skipped. The first floating-point one found
     * decides between HARDWARE_FPCI_DIV and HARDWARE_FPCI_NO_DIV. Both variables carry an empty
     * value, so only their presence matters. If the CPU has no such instruction, nothing is added.
     */
    protected void importHwFloatingPointCustomInstruction(final SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
        // Iterate over the list of custom instructions and import the first
        // floating point custom instruction found, with or without divider
        Iterator<SopcCustomInstruction> i = physicalCpu.getCustomInstructions().iterator();
        SopcModule customInstModule;

        while (i.hasNext()) {
            customInstModule = i.next().getModule();
            //check if its a floating point custom instruction
            if (!SopcUtils.isFloatingPointCustomInstruction(customInstModule)) {
                continue;
            }
            // found floating point custom instruction,
            //  determine if it has a divider
            if (SopcUtils.floatingPointUseDivider(customInstModule)) {
                // has a divider
                SettingsDocument.Settings.Setting setting = bsp.getSetting("hal.make.ignore_system_derived.hardware_fp_cust_inst_divider_present");
                // The variable is added only when the setting is absent or equals Boolean.FALSE. A
                // true value, or a value that is not a Boolean, suppresses it.
                if ( setting !=  null ) {
                    if (SettingUtils.getSettingValue(setting).equals(Boolean.FALSE)) {
                        dataSet.addVariable ( "HARDWARE_FPCI_DIV", "", "Hardware Floating Point Custom Instruction with Divider present." );
                    }
                } else {
                    // setting not present in .bsp, assume import
                    dataSet.addVariable ( "HARDWARE_FPCI_DIV", "", "Hardware Floating Point Custom Instruction with Divider present." );
                }
            } else { // no divider
                SettingsDocument.Settings.Setting setting = bsp.getSetting("hal.make.ignore_system_derived.hardware_fp_cust_inst_no_divider_present");
                if ( setting !=  null ) {
                    if ( SettingUtils.getSettingValue(setting).equals(Boolean.FALSE)) {
                        dataSet.addVariable ( "HARDWARE_FPCI_NO_DIV", "", "Hardware Floating Point Custom Instruction without Divider present." );
                    }
                } else {
                    // setting not present in .bsp, assume import
                    dataSet.addVariable ( "HARDWARE_FPCI_NO_DIV", "", "Hardware Floating Point Custom Instruction without Divider present." );
                }
            }
            // Stops after the first floating-point instruction whether or not a variable was
            // added, so any later one is ignored.
            break;
        }
    }

    /**
     * Special method for handling settings which instruct the HAL
     * BSP Generator to ignore settings derived from a system
     * description.
     *
     * @param ignoreSettingName The setting name that determines if the actual setting should be ignored or not
     * @return <p>
     * <tt>true</tt> - If the setting exists and is set to be ignored
     * <tt>false</tt> - If the setting is not found, or is explicitly not set to be ignored
     */
    protected boolean isIgnoreSetting(String ignoreSettingName) {
        // With no bsp there is nothing to read, so nothing counts as ignored.
        if(bsp != null) {
            SettingsDocument.Settings.Setting ignoreSetting = bsp.getSetting(ignoreSettingName);
            if (ignoreSetting != null) {
                // Only Boolean.TRUE counts as ignore. Any other value, such as a String, means the
                // variable is still imported. The inline checks elsewhere in this class behave
                // differently: they import only on Boolean.FALSE.
                return (SettingUtils.getSettingValue(ignoreSetting).equals(Boolean.TRUE));
            }
        }

        return false;
    }

    @Override
    protected void importNios2Settings(final SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
        // Parent variables are added first, then five CPU flags, each gated by isIgnoreSetting.
        // Each value is "true" or "false" from Boolean.toString of the CPU's optional boolean C
        // macro.
        super.importNios2Settings(physicalCpu, dataSet);

        if (!isIgnoreSetting("hal.make.ignore_system_derived.hardware_mulx_present")) {
            boolean hardwareMulx = physicalCpu.getOptionalBooleanCMacro("HARDWARE_MULX_PRESENT");
            dataSet.addVariable ( "HARDWARE_MULX", Boolean.toString(hardwareMulx), "Hardware Mulx present." );
        }

        if (!isIgnoreSetting("hal.make.ignore_system_derived.hardware_multiplier_present")) {
            boolean hardwareMultiply = physicalCpu.getOptionalBooleanCMacro("HARDWARE_MULTIPLY_PRESENT");
            dataSet.addVariable ( "HARDWARE_MULTIPLY", Boolean.toString(hardwareMultiply), "Hardware Multiplier present." );
        }

        if (!isIgnoreSetting("hal.make.ignore_system_derived.hardware_divide_present")) {
            boolean hardwareDivide = physicalCpu.getOptionalBooleanCMacro("HARDWARE_DIVIDE_PRESENT");
            dataSet.addVariable ( "HARDWARE_DIVIDE", Boolean.toString(hardwareDivide), "Hardware Divider present." );
        }

        if (!isIgnoreSetting("hal.make.ignore_system_derived.debug_core_present")) {
            boolean hasDebugCore = physicalCpu.getOptionalBooleanCMacro("HAS_DEBUG_CORE");
            dataSet.addVariable ( "HAS_DEBUG_CORE", Boolean.toString(hasDebugCore), "Debug Core present." );
        }

        if (!isIgnoreSetting("hal.make.ignore_system_derived.big_endian")) {
            boolean bigEndian = physicalCpu.getOptionalBooleanCMacro("BIG_ENDIAN");
            dataSet.addVariable ( "BIG_ENDIAN", Boolean.toString(bigEndian), "Big-Endian operation." );
        }

    }

    /**
     * MIPS32 is always added as "true", with no ignore setting to suppress it. BIG_ENDIAN and FPU
     * follow the usual absent-or-FALSE gate.
     */
    protected void importMips32Settings(final SopcModule physicalCpu, PublicMakefileDataSet dataSet) {

        dataSet.addVariable ( "MIPS32", Boolean.TRUE.toString(), "CPU Architecture avoids GCC3 Options" );

        // The macro is read before the gate is checked, so it is read even when BIG_ENDIAN is
        // suppressed.
        boolean bigEndian = physicalCpu.getOptionalBooleanCMacro("BIG_ENDIAN");
        SettingsDocument.Settings.Setting setting = bsp.getSetting("hal.make.ignore_system_derived.big_endian");
        if (setting !=  null) {
            if (SettingUtils.getSettingValue(setting).equals(Boolean.FALSE)) {
                dataSet.addVariable ( "BIG_ENDIAN", Boolean.toString(bigEndian), "Big-Endian operation." );
            }
        } else {
            dataSet.addVariable ( "BIG_ENDIAN", Boolean.toString(bigEndian), "Big-Endian operation." );
        }

        // The same local is reused for the second ignore setting.
        setting  = bsp.getSetting("hal.make.ignore_system_derived.fpu_present");
        if ( setting != null ) {
            if ( SettingUtils.getSettingValue(setting).equals(Boolean.FALSE)) {
                // FPU is always written as "false"; no CPU macro is consulted for it.
                dataSet.addVariable ( "FPU", Boolean.toString(false), "Floating-point unit present" );
            }
        } else {
            dataSet.addVariable ( "FPU", Boolean.toString(false), "Floating-point unit present" );
        }
    }



    /**
     * Returns without adding anything when the bsp has no SOPC system or no system ID module.
     * Otherwise up to three variables are added: base address, ID and timestamp, each behind its
     * own ignore setting.
     */
    protected void importSysIdSettings(PublicMakefileDataSet dataSet) {
        SopcSystem sopcSystem = bsp.getSopcSystem();
        if (sopcSystem == null) {
            return;
        }

        SopcModule sysIdModule = SopcUtils.getSysIdModule(sopcSystem);
        if (sysIdModule != null) {
            // Base Address
            SopcConnectedDevice dev = (bsp.getCpuMasterGroup()).getDeviceBySlaveDescOrNull(sysIdModule.getName());
            if (dev != null) {
                // The address is written as lowercase hex with a 0x prefix. For example, an
                // address of 4096 becomes "0x1000".
                String sysIdBaseAddress = "0x" + Long.toHexString(dev.getAddress());
                SettingsDocument.Settings.Setting setting = bsp.getSetting("hal.make.ignore_system_derived.sopc_system_base_address");
                if (setting !=  null) {
                    if (SettingUtils.getSettingValue(setting).equals(Boolean.FALSE)) {
                        dataSet.addVariable ( "SOPC_SYSID_BASE_ADDRESS", sysIdBaseAddress, "The SOPC System ID Base Address" );
                    }
                } else {
                    dataSet.addVariable ( "SOPC_SYSID_BASE_ADDRESS", sysIdBaseAddress, "The SOPC System ID Base Address" );
                }
            }
            // SysID
            Long sysid = SopcUtils.getSysID(sysIdModule);
            // An ID module without an ID is an error, whereas a missing timestamp is simply
            // skipped further down.
            if (sysid == null) {
                throw new RuntimeException("System ID Module exists, however no ID was found.");
            }
            SettingsDocument.Settings.Setting setting = bsp.getSetting("hal.make.ignore_system_derived.sopc_system_id");
            if (setting !=  null) {
                if (SettingUtils.getSettingValue(setting).equals(Boolean.FALSE)) {
                    dataSet.addVariable ( "SOPC_SYSID", sysid.toString(), "The SOPC System ID" );
                }
            } else {
                dataSet.addVariable ( "SOPC_SYSID", sysid.toString(), "The SOPC System ID" );
            }

            // Sys Timestamp
            Long sysTimestamp = SopcUtils.getSysTimestamp(sysIdModule);
            // A null timestamp adds nothing and raises no error.
            if (sysTimestamp != null) {
                SettingsDocument.Settings.Setting setting1 = bsp.getSetting("hal.make.ignore_system_derived.sopc_system_timestamp");
                if (setting1 !=  null) {
                    if (SettingUtils.getSettingValue(setting1).equals(Boolean.FALSE)) {
                        dataSet.addVariable ( "SOPC_TIMESTAMP", sysTimestamp.toString(), "The SOPC Timestamp" );
                    }
                } else {
                    dataSet.addVariable ( "SOPC_TIMESTAMP", sysTimestamp.toString(), "The SOPC Timestamp" );
                }
            }
        }
    }

    /**
     * Requires the bsp to have an SOPC system, because getSopcSimulationEnabled is called on it
     * directly. The flag is written as "true" or "false" behind the usual absent-or-FALSE gate.
     */
    protected void importSopcSimulationEnabled(PublicMakefileDataSet dataSet) {
        SopcSystem sopcSystem = bsp.getSopcSystem();
        boolean sopcSimEnabled = sopcSystem.getSopcSimulationEnabled();

        SettingsDocument.Settings.Setting setting = bsp.getSetting("hal.make.ignore_system_derived.sopc_simulation_enabled");
        if (setting !=  null) {
            if (SettingUtils.getSettingValue(setting).equals(Boolean.FALSE)) {
                dataSet.addVariable ( "SOPC_SIMULATION_ENABLED", Boolean.toString(sopcSimEnabled), "SopcBuilder Simulation Enabled" );
            }
        } else {
            dataSet.addVariable ( "SOPC_SIMULATION_ENABLED", Boolean.toString(sopcSimEnabled), "SopcBuilder Simulation Enabled" );
        }
    }

    /**
     * Adds no variables for this CPU kind.
     */
    protected void importNios2DpxSettings(final SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
    }
}

/*
 * Imports lwhal settings and hardware facts into the public makefile data set. importModel runs
 * the base import and may then add a small-stack warning variable, which the exporter writes out
 * later. The CPU hooks add an architecture flag, feature-present variables, an extended register
 * value and system ID details. Each of these can be skipped through a boolean
 * lwhal.make.ignore_system_derived.* setting. The mips32, floating-point custom instruction and
 * simulation hooks are overridden to do nothing.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.AbstractPublicMakefileImporter;
import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.PublicMakefileDataSet;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemUtilities;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Set;

public class LightweightHalPublicMakefileImporter extends AbstractPublicMakefileImporter {

    /**
     * Public so the exporter can recognise this variable name and write it out.
     */
    public static final String WARNING_SMALL_STACK_SIZE = "WARNING.SMALL_STACK_SIZE";

    private static final String ENABLE_SMALL_STACK_SETTING = "lwhal.enable_small_stack";

    public LightweightHalPublicMakefileImporter(IBsp bsp) {
        super(bsp);
    }


    /**
     * Special override for LWHAL to allow some additional settings to be exported
     */
    protected boolean bspSettingIsNeeded(SettingsDocument.Settings.Setting setting) {

        // Keeps everything the base selects and also exports lwhal.stdout, matched
        // case-insensitively. The exporter turns that setting into an ELF patch flag.
        if (super.bspSettingIsNeeded(setting)) {
            return true;
        }
        if (setting.getSettingName().equalsIgnoreCase("lwhal.stdout")) {
            return true;
        }
        return false;
    }


    public void importModel(PublicMakefileDataSet dataSet) {
        super.importModel(dataSet);

        // Example: a size of 256 is below the 384-byte limit and reaches the check, while 384 or
        // more skips it.
        long threadStackSize = bsp.getSettingValue("lwhal.thread_stack_size", Long.class);

        // Warn about a thread stack below 384 bytes unless small stacks are enabled.
        if (threadStackSize < 384L) {
            // A warning is added only when this setting exists and is false. If the setting is
            // absent, no warning is added at all.
            SettingsDocument.Settings.Setting enableSmallStackSetting = bsp.getSetting(ENABLE_SMALL_STACK_SETTING);

            if (enableSmallStackSetting != null) {

                boolean enableSmallStack = (Boolean) SettingUtils.getSettingValue(enableSmallStackSetting);

                if (!enableSmallStack) {
                    // The message is filled with the setting name, the actual size, the 384 limit
                    // and the enable setting's name, in that order.
                    String msg = MessageFormat.format(Messages.MIN_STACK_SIZE_WARNING.toString(),
                            "lwhal.thread_stack_size", threadStackSize,
                            384L, ENABLE_SMALL_STACK_SETTING);

                    // The enable setting's description is passed along with the warning variable.
                    dataSet.addVariable(WARNING_SMALL_STACK_SIZE, msg, enableSmallStackSetting.getDescription());
                }
            }
        }
    }

    /**
     * Returns the element's cpp flag additions as given. The exception is the lwhal OS element on
     * a BSP whose operating system is not lwhal, for which it returns a new insertion-ordered copy
     * of those flags.
     */
    protected Set<java.lang.String> filterHalCppFlags(IBaseSoftwareElement sw) {

        if (!bsp.getOperatingSystem().equals("lwhal")) {
            if ((sw instanceof IOsElement) && sw.getName().equals("lwhal")) {
                Set<String> filteredCppFlagsAdditions = new LinkedHashSet<String>();

                // Copy the lwhal flags unfiltered.
                for (String cppFlagAddition : sw.getAltCppflagsAdditions()) {
                    filteredCppFlagsAdditions.add(cppFlagAddition);
                }

                return filteredCppFlagsAdditions;
            }
        }

        return sw.getAltCppflagsAdditions();
    }

    /**
     * Returns true only when bsp is non-null, the named setting exists and its value equals
     * Boolean.TRUE. A null bsp, a missing setting or any other value counts as not ignored.
     */
    protected boolean isIgnoreSetting(String ignoreSettingName) {
        if (bsp != null) {
            SettingsDocument.Settings.Setting ignoreSetting = bsp.getSetting(ignoreSettingName);
            if (ignoreSetting != null)
                return SettingUtils.getSettingValue(ignoreSetting).equals(Boolean.TRUE);
        }
        return false;
    }

    /**
     * Runs the base import first, so these additions follow it. Each feature variable below is
     * read from an optional boolean C macro on the CPU module and stored as "true" or "false", but
     * only when its ignore setting is not true.
     */
    protected void importNios2Settings(SopcModule physicalCpu, ICpuInfo cpuInfo, PublicMakefileDataSet dataSet) {
        // Import regular Nios II settings
        super.importNios2Settings(physicalCpu, cpuInfo, dataSet);


        // Revision r2 adds -march=r2 to the C flags, r1 adds nothing, and any other name aborts
        // the import with a RuntimeException. A null name skips the check entirely.
        if (cpuInfo.getArchRevMachineName() != null) {
            // Set specific machine arch/revision fields.
            if (cpuInfo.getArchRevMachineName().equals("r2")) {
                Set<String> additions = new LinkedHashSet<String>();
                additions.add("-march=r2");
                dataSet.addAltCflagsAdditions(additions);
            } else if (!cpuInfo.getArchRevMachineName().equals("r1")) {
                throw new RuntimeException("Unknown Nios II architecture revision machine name " +
                        "of " + cpuInfo.getArchRevMachineName());
            }
        }

        // Export the cdx present and bmx present variables unless ignored
        if (!isIgnoreSetting("lwhal.make.ignore_system_derived.cdx_present")) {
            boolean cdx = physicalCpu.getOptionalBooleanCMacro("CDX_PRESENT");
            dataSet.addVariable("CDX", Boolean.toString(cdx), "CDX present.");
        }
        if (!isIgnoreSetting("lwhal.make.ignore_system_derived.bmx_present")) {
            boolean bmx = physicalCpu.getOptionalBooleanCMacro("BMX_PRESENT");
            dataSet.addVariable("BMX", Boolean.toString(bmx), "BMX present.");
        }

        // Export the hardware multiplier variables unless ignored
        if (!isIgnoreSetting("lwhal.make.ignore_system_derived.hardware_mulx_present")) {
            boolean hardwareMulx = physicalCpu.getOptionalBooleanCMacro("HARDWARE_MULX_PRESENT");
            dataSet.addVariable("HARDWARE_MULX", Boolean.toString(hardwareMulx), "Hardware Mulx present.");
        }
        if (!isIgnoreSetting("lwhal.make.ignore_system_derived.hardware_multiplier_present")) {
            boolean hardwareMultiply = physicalCpu.getOptionalBooleanCMacro("HARDWARE_MULTIPLY_PRESENT");
            dataSet.addVariable("HARDWARE_MULTIPLY", Boolean.toString(hardwareMultiply), "Hardware Multiplier present.");
        }

        // The macro and the variable share the name HAS_DEBUG_CORE, whereas the four variables
        // above drop the macro's _PRESENT suffix.
        if (!isIgnoreSetting("lwhal.make.ignore_system_derived.debug_core_present")) {
            boolean hasDebugCore = physicalCpu.getOptionalBooleanCMacro("HAS_DEBUG_CORE");
            dataSet.addVariable("HAS_DEBUG_CORE", Boolean.toString(hasDebugCore), "Debug Core present.");
        }
    }

    /**
     * Exports the extended register configuration when the CPU defines one.
     */
    protected void importNios2DpxSettings(SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
        // A null result adds nothing. Otherwise the value is written in decimal, so 3 becomes "3".
        Long extendedRegisterConfiguration =
                physicalCpu.getCMacroOrNull("EXTENDED_REGISTER_CONFIGURATION", Long.class);

        if (extendedRegisterConfiguration != null) {
            dataSet.addVariable("EXTENDED_REGISTER_CONFIG", Long.toString(extendedRegisterConfiguration),
                    "Extended Register Configuration.");
        }
    }

    /**
     * Exports the system ID base address, ID and timestamp unless the matching ignore setting is set.
     */
    protected void importSysIdSettings(PublicMakefileDataSet dataSet) {
        // Returns without adding anything when there is no system, no system ID device is found
        // for the CPU module, or that device has no module.
        SopcSystem sopcSystem = bsp.getSopcSystem();
        if (sopcSystem == null)
            return;   //----RETURN HERE IF NULL----//

        SopcConnectedDevice dev =
                SopcSystemUtilities.findSystemId(sopcSystem, bsp.getCpuModule()
                );

        if (dev == null)
            return;
        SopcModule sysIdModule = dev.getModule();
        if (sysIdModule == null)
            return;   //----RETURN HERE IF NULL----//

        // The device address is formatted as lower-case hex with a 0x prefix, so 4096 becomes
        // 0x1000.
        String sysIdBaseAddress = ("0x" + Long.toHexString(dev.getAddress()));
        SettingsDocument.Settings.Setting sysIdBaseAddressSetting =
                bsp.getSetting("lwhal.make.ignore_system_derived.sopc_system_base_address");

        // The address is exported when the ignore setting is absent or its value equals
        // Boolean.FALSE.
        if (sysIdBaseAddressSetting != null) {
            if (SettingUtils.getSettingValue(sysIdBaseAddressSetting).equals(Boolean.FALSE)) {
                dataSet.addVariable("SOPC_SYSID_BASE_ADDRESS", sysIdBaseAddress, "" + "The SOPC System ID "
                        + "Base Address");
            }
        } else {
            dataSet.addVariable("SOPC_SYSID_BASE_ADDRESS", sysIdBaseAddress, "" + "The SOPC System ID Base "
                    + "Address");
        }

        // A system ID module with no readable ID aborts the import with a RuntimeException. The
        // timestamp is looked up only after an ID is found and follows the same absent-or-false
        // export rule.
        Long sysid = SopcUtils.getSysID(sysIdModule);
        if (sysid != null) {
            SettingsDocument.Settings.Setting sysIdIdSetting =
                    bsp.getSetting("lwhal.make.ignore_system_derived.sopc_system_id");

            if (sysIdIdSetting != null) {
                if (SettingUtils.getSettingValue(sysIdIdSetting).equals(Boolean.FALSE)) {
                    dataSet.addVariable("SOPC_SYSID", sysid.toString(), "The SOPC System ID");
                }
            } else {
                dataSet.addVariable("SOPC_SYSID", sysid.toString(), "The SOPC System ID");
            }

            Long sysTimestamp = SopcUtils.getSysTimestamp(sysIdModule);
            if (sysTimestamp != null) {
                SettingsDocument.Settings.Setting sysIdTimestampSetting =
                        bsp.getSetting("lwhal.make.ignore_system_derived.sopc_system_timestamp");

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

    /**
     * None of these three overrides calls its base version, so the base behaviour for mips32, the
     * floating-point custom instruction and simulation never runs for lwhal.
     */
    protected void importMips32Settings(SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
        //No mips32 support for LWHAL, no op.
    }

    protected void importHwFloatingPointCustomInstruction(SopcModule physicalCpu, PublicMakefileDataSet dataSet) {
        //Not supported by LWHAL, no op.
    }

    protected void importSopcSimulationEnabled(PublicMakefileDataSet dataSet) {
        //Not exported for LWHAL, no op.
    }
}

package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A fairly large bag of static utilities for SOPC Builder
 *
 */
public class SopcUtils {

    private static final String SystemIDModuleClass = "altera_avalon_sysid";
    private static final String SystemIDHwTclModuleClass = "altera_avalon_sysid_qsys";
    private static final String SystemIDIDConfigurationName = "ID";
    private static final String SystemIDTimestampConfigurationName = "TIMESTAMP";
    private static final String FloatingPointClassName = "altera_nios_custom_instr_floating_point";
    private static final String FloatingPointUseDividerConfigurationName = "useDivider";
    /**
     * A per-module cache that is created lazily and never cleared in this class. Later calls
     * therefore get the same ICpuInfo instance for a module instead of a new one.
     */
    private static Map<SopcModule, ICpuInfo> cpuInfoMap = null;

    private SopcUtils() {
    }

    /**
     * Returns a set containing the cpu infos of all cpus
     *
     * @param sys
     *            the SOPC system model.
     * @return An empty set if no cpus are found in the system, otherwise a set containing all found cpu infos.
     */
    public static Set<ICpuInfo> getAllCpuInfos(final SopcSystem sys) {
        if (cpuInfoMap == null)
            cpuInfoMap = new LinkedHashMap<SopcModule, ICpuInfo>();

        final Set<ICpuInfo> cpuInfos = new LinkedHashSet<ICpuInfo>();
        // A null system yields the immutable Collections.emptySet() rather than a modifiable set.
        if (sys == null)
            return Collections.emptySet();

        // Modules without a matching CPU architecture are skipped. The LinkedHashSet keeps the
        // system's module order.
        for (final SopcModule module : sys.getModules()) {
            final ICpuArchitecture arch = CpuArchitectureUtils.find(module);
            if (arch != null) {
                // A cpu info is created only the first time a module is seen. After that, the
                // cached one is reused.
                if (cpuInfoMap.get(module) == null) {
                    final ICpuInfo cpuInfo = arch.createCpuInfo(module);
                    cpuInfos.add(cpuInfo);
                    cpuInfoMap.put(module, cpuInfo);
                }
                else {
                    cpuInfos.add(cpuInfoMap.get(module));
                }
            }
        }

        return cpuInfos;
    }

    /**
     * Returns a set containing all SystemID modules
     *
     * @param sys
     *            the SOPC system model.
     * @return An empty set if no SystemID modules are found in the system, otherwise a set containing all modules.
     */
    public static Set<SopcModule> getSysIdModule(final SopcSystem sys) {
        final Set<SopcModule> sysIdModules;
        // sys must not be null. Modules of both sysid class names are merged, classic class first,
        // and the set drops duplicates.
        sysIdModules = sys.getModulesByClassName(SystemIDModuleClass);
        final Set<SopcModule> sysIdHwTclModules = sys.getModulesByClassName(SystemIDHwTclModuleClass);

        final Set<SopcModule> allSysIdModules = new LinkedHashSet<SopcModule>();
        allSysIdModules.addAll(sysIdModules);
        allSysIdModules.addAll(sysIdHwTclModules);

        return allSysIdModules;
    }

    /**
     * returns the System ID
     *
     * @param module
     *            this should be a SystemID Module, no checking for this will be done.
     * @return system ID
     */
    public static Long getSysID(final SopcModule module) {
        // Returns null when the module lacks the ID macro. The same applies to the timestamp
        // below.
        final Long ret = module.getCMacroOrNull(SystemIDIDConfigurationName, Long.class);
        return ret;
    }

    /**
     * returns System Timestamp
     *
     * @param module
     *            this should be a SystemID Module, no checking for this will be done.
     * @return System Timestamp
     */
    public static Long getSysTimestamp(final SopcModule module) {
        final Long ret = module.getCMacroOrNull(SystemIDTimestampConfigurationName, Long.class);
        return ret;
    }

    /**
     * return true if the module is Floating point Custom Instruction
     *
     * @param module
     * @return true if the module is Floating Point Custom Instruction
     */
    public static boolean isFloatingPointCustomInstruction(final SopcModule module) {
        return (module.getClassName().equals(FloatingPointClassName));
    }

    /**
     * return true if Floating Point Custom Instruction uses hard divider
     *
     * @param module
     * @return true if the useDivider configuration is set
     */
    public static boolean floatingPointUseDivider(final SopcModule module) {
        return module.getOptionalBooleanConfiguration(FloatingPointUseDividerConfigurationName);
    }

    /**
     * Checks if {@link SopcConnectedDevice} with specified slaveDesc is a memory device.
     *
     * @param masterGroup
     *            contains the connected device.
     * @param slaveDesc
     *            of the connected device.
     * @return true if connected device is a memory device. False otherwise.
     */
    public static boolean isMemoryDevice(final SopcMasterGroup masterGroup, final String slaveDesc) {
        final SopcConnectedDevice dev = masterGroup.getDeviceBySlaveDescOrNull(slaveDesc);
        // Returns false when no device in the group has this slaveDesc.
        if (dev == null)
            return false;

        return dev.isMemoryDevice();
    }

    private static List<String> getAttributes(final SopcConnectedDevice dev) {
        final List<String> attributes = new LinkedList<String>();
        if (dev.isPrintableDevice())
            attributes.add("printable");
        if (dev.isMemoryDevice())
            attributes.add("memory");
        if (dev.isNonVolatileStorage())
            attributes.add("non-volatile");
        if (dev.isFlash())
            attributes.add("flash");
        if (dev.isTimerDevice())
            attributes.add("timer");

        // Sorting makes the output order alphabetical, independent of the order of the checks
        // above.
        Collections.sort(attributes);
        return attributes;
    }

    public static String getAttributesString(final SopcConnectedDevice dev) {
        final List<String> attributes = getAttributes(dev);
        String sAttributes = "";
        for (final String attribute : attributes) {
            sAttributes = sAttributes.concat(attribute);
            sAttributes = sAttributes.concat(" ");
        }
        // Trimming first drops the trailing space, so no trailing comma appears. For example,
        // printable and memory give "memory, printable", and no attributes give an empty string.
        sAttributes = sAttributes.trim();
        sAttributes = sAttributes.replace(" ", ", ");
        return sAttributes;
    }

}

/*
 * Static helpers that load a system description from a .swinfo or .sopcinfo file and then query it
 * about one CPU module: its CPUs, flash memories, system ID values and the modules it can reach.
 * Most per-CPU queries first pick the CPU's master group through getMasterGroup, then look devices
 * up among that group's connected devices. A CPU whose group cannot be chosen therefore yields
 * null, an empty collection or no values. Failures are mostly reported through LoggingModelUtils
 * with a null or empty result; getSopcDesign is the loader that throws instead.
 */
package com.torrazo.embeddedsw.swinfo.bean;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcCustomInstruction;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.resources.Messages;
import com.torrazo.embeddedsw.swinfo.utils.CpuArchitectureUtils;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class SopcSystemUtilities {
    /**
     * Picks the loader by file extension: .swinfo goes to create and .sopcinfo to
     * createFromSopcinfo. A null file, a missing file or any other extension gives null without
     * logging. An IOException from the .sopcinfo reader is logged at SEVERE and also gives null.
     */
    public static SopcSystem getSopcSystem(File sopcinfoFile) {
        if (sopcinfoFile != null) {

            SopcSystem sopcSystem = null;
            if (sopcinfoFile.exists() && sopcinfoFile.getName().endsWith(".swinfo")) {
                sopcSystem = SopcSystem.create(sopcinfoFile.getPath());
            } else if (sopcinfoFile.exists() && sopcinfoFile.getName().endsWith(".sopcinfo")) {
                try {
                    sopcSystem = SopcSystem.createFromSopcinfo(sopcinfoFile.getPath());
                } catch (IOException e) {
                    LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE, e.getMessage());
                    return null;
                }
            }
            return sopcSystem;
        }
        return null;
    }

    /**
     * A missing file is logged but not treated as fatal: loading then yields null, and the
     * overload below turns that into an empty list.
     */
    public static List<SopcModule> findCpus(File sopcinfoFile) {
        if (sopcinfoFile != null) {
            if (!sopcinfoFile.exists()) {
                LoggingModelUtils.logError(Messages.FILE_NONEXISTENT, sopcinfoFile);
            }
            SopcSystem sopcSystem = getSopcSystem(sopcinfoFile);
            return findCpus(sopcSystem);
        }
        return Collections.<SopcModule>emptyList();
    }

    public static List<SopcModule> findCpus(SopcSystem sopcSystem) {
        if (sopcSystem != null) {
            Set<SopcModule> cpus = CpuArchitectureUtils.getAllCpuModules(sopcSystem);
            // The set is copied into a new ArrayList, so callers get a list in the set's iteration
            // order.
            return new ArrayList<SopcModule>(cpus);
        }
        return Collections.<SopcModule>emptyList();
    }

    /**
     * Keeps only connected devices reported as both flash and memory, and logs each one. The
     * result is a PrettyList, so printing it gives comma-separated entries without brackets. The
     * exception is a CPU with no selectable master group, which gets an immutable empty list
     * instead.
     */
    public static List<SopcConnectedDevice> findMemories(SopcModule cpuModule) {
        List<SopcConnectedDevice> memories = new PrettyList<SopcConnectedDevice>();
        if (cpuModule != null) {
            SopcMasterGroup cpuMasterGroup = getMasterGroup(cpuModule);
            if (cpuMasterGroup == null)
                return Collections.<SopcConnectedDevice>emptyList();
            List<SopcConnectedDevice> devs = cpuMasterGroup.getConnectedDevices();
            for (SopcConnectedDevice dev : devs) {
                if (dev.isFlash() && dev.isMemoryDevice()) {
                    memories.add(dev);
                    LoggingModelUtils.logInfo("Found Flash Memory: " + dev.getSlaveDesc() + " for CPU: " + cpuModule.getName());
                }
            }
        }

        return memories;
    }

    /**
     * Returns the sysid device's address on this CPU's bus as lowercase hex with a 0x prefix, e.g.
     * address 4096 gives "0x1000". It returns null when the design has no sysid module or the CPU
     * cannot reach it. cpuModule must be non-null, because getMasterGroup reads its groups
     * directly.
     */
    public static String findSystemIdBase(SopcSystem sopcSystem, SopcModule cpuModule) {
        SopcModule sysIdModule = SopcUtils.getSysIdModule(sopcSystem);
        if (sysIdModule != null && getMasterGroup(cpuModule) != null) {
            SopcConnectedDevice dev = getMasterGroup(cpuModule).getDeviceBySlaveDescOrNull(sysIdModule.getName());
            if (dev != null) {
                String sysIdBaseAddressStr = "0x" + Long.toHexString(dev.getAddress());
                return sysIdBaseAddressStr;
            }
        }
        return null;
    }

    /**
     * The connected-device lookup only confirms that the sysid module is reachable from this CPU.
     * The hash itself is read from the sysid module and formatted as 0x-prefixed hex, or null when
     * the module gives none.
     */
    public static String findSystemIdHash(SopcSystem sopcSystem, SopcModule cpuModule) {
        SopcModule sysIdModule = SopcUtils.getSysIdModule(sopcSystem);
        if (sysIdModule != null && getMasterGroup(cpuModule) != null) {
            SopcConnectedDevice dev = getMasterGroup(cpuModule).getDeviceBySlaveDescOrNull(sysIdModule.getName());
            if (dev != null) {
                Long hashIdLong = SopcUtils.getSysID(sysIdModule);
                if (hashIdLong != null) {
                    long hashId = hashIdLong.longValue();
                    String hashIdStr = "0x" + Long.toHexString(hashId);
                    return hashIdStr;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same reachability check as the hash, but returns the timestamp in decimal, e.g.
     * 1500 gives "1500".
     */
    public static String findSystemTimestamp(SopcSystem sopcSystem, SopcModule cpuModule) {
        SopcModule sysIdModule = SopcUtils.getSysIdModule(sopcSystem);
        if (sysIdModule != null && getMasterGroup(cpuModule) != null) {
            SopcConnectedDevice dev = getMasterGroup(cpuModule).getDeviceBySlaveDescOrNull(sysIdModule.getName());
            if (dev != null) {

                Long sysTimestampLong = SopcUtils.getSysTimestamp(sysIdModule);
                if (sysTimestampLong != null) {
                    long timestamp = sysTimestampLong.longValue();
                    return Long.toString(timestamp);
                }
            }
        }
        return null;
    }

    /**
     * ArrayList whose toString drops the brackets, so [a, b] prints as "a, b" and an empty list as
     * an empty string. Every bracket character is removed, including any inside an element's own
     * text.
     */
    public static class PrettyList<E> extends ArrayList<E> {
        public String toString() {
            String str = super.toString();
            str = str.replace("[", "");
            str = str.replace("]", "");
            str = str.trim();
            return str;
        }
    }


    /**
     * Creates a SOPC design from the file passed in. Unsupported file types are logged and
     * yield null.
     *
     * @param sopcinfoFile - design file. .swinfo and .sopcinfo files are supported; .sopc files are not.
     * @return SOPC design, or null
     * @throws FileNotFoundException if the file does not exist and has no known extension
     */
    public static SopcSystem getSopcDesign(File sopcinfoFile) throws Exception {
        if (sopcinfoFile == null) {
            return null;
        }

        String sopcFilePath = sopcinfoFile.getPath();
        File sopcFile = new File(sopcFilePath);
        // Each branch checks existence, so a missing file of any extension reaches the final
        // branch and throws FileNotFoundException. An existing .sopc or unrecognised file is
        // logged and returns null.
        if (sopcFile.exists() && sopcFile.getName().endsWith(".swinfo")) {
            return SopcSystem.create(sopcFilePath);
        } else if (sopcFile.exists() && sopcFile.getName().endsWith(".sopcinfo")) {
            return SopcSystem.createFromSopcinfo(sopcFilePath);
        } else if (sopcFile.exists() && sopcFile.getName().endsWith(".sopc")) {
            LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE, Messages.NO_SUPPORT_FOR_SOPC_FILE,
                    sopcFile.getName());
        } else {
            if (!sopcFile.exists()) {
                throw new FileNotFoundException(sopcFile.getPath());
            }
            LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE, Messages.UNRECOGNIZED_SOPC_DESIGN_FILENAME_EXTENSION,
                    sopcFile.getName());
        }

        return null;

    }

    /**
     * Collects the modules a CPU uses. First come the modules of devices on its master group, each
     * wrapped with whether the device is a connected interrupt controller, then the modules of its
     * custom instructions. LinkedHashSet keeps this order and drops duplicates by the wrapper's
     * equality, so a module seen both ways keeps its bus-slave entry. The warning fires whenever
     * no bus slaves are found, even if custom instructions exist.
     */
    public static Set<SopcModuleWrapper> getSlaveSopcModules(SopcModule cpuModule) {
        if (cpuModule == null) {
            return Collections.emptySet();
        }

        SopcMasterGroup masterGroup = getMasterGroup(cpuModule);

        String cpuName = cpuModule.getName();

        Set<SopcModuleWrapper> avalonSlaveBspSopcModules = new LinkedHashSet<SopcModuleWrapper>();
        // A CPU with no selectable master group is treated as having no bus slaves rather than
        // failing.
        List<SopcConnectedDevice> devs = masterGroup != null ? masterGroup.getConnectedDevices()
                : Collections.<SopcConnectedDevice>emptyList();
        for (SopcConnectedDevice dev : devs) {
            SopcModuleWrapper sopcModuleWrapper = new SopcModuleWrapper(dev.getModule(), dev.isConnectedInterruptControllerDevice());
            if (!avalonSlaveBspSopcModules.contains(sopcModuleWrapper)) {
                avalonSlaveBspSopcModules.add(sopcModuleWrapper);
            }
        }

        if (avalonSlaveBspSopcModules.isEmpty()) {
            LoggingModelUtils.logStatus(Level.WARNING, Messages.NO_CPU_SLAVES, cpuName);
        }

        Set<SopcModuleWrapper> customInstBspSopcModules = new LinkedHashSet<SopcModuleWrapper>();
        List<SopcCustomInstruction> customInsts = cpuModule.getCustomInstructions();
        for (SopcCustomInstruction ci : customInsts) {
            customInstBspSopcModules.add(new SopcModuleWrapper(ci.getModule(), false));
        }

        Set<SopcModuleWrapper> slaveBspSopcModules = new LinkedHashSet<SopcModuleWrapper>();
        slaveBspSopcModules.addAll(avalonSlaveBspSopcModules);
        slaveBspSopcModules.addAll(customInstBspSopcModules);

        return slaveBspSopcModules;

    }

    /**
     * A CPU with exactly one group returns it directly. With zero or several groups the loop runs;
     * zero groups, or none whose description matches, give null. The pattern has .* on both sides
     * because String.matches must match the whole description.
     */
    public static SopcMasterGroup getMasterGroup(SopcModule cpuModule) {
        SopcMasterGroup masterGroup = null;
		/*
		 * With several master groups, pick the first one whose description names a
		 * fixed/variable latency instruction or data master; null if none matches.
		 */
        if (cpuModule.getMasterGroups().size() != 1) {
            Iterator groupIterator = cpuModule.getMasterGroups().iterator();
            while (groupIterator.hasNext()) {
                SopcMasterGroup group = (SopcMasterGroup)groupIterator.next();
                if (!group.getMasterGroupDesc().matches(".*fixed_latency_instruction_master.*|.*fixed_latency_data_master.*|.*variable_latency_data_master.*"))
                    continue;
                masterGroup = group;
                break;
            }
        } else {
            masterGroup = cpuModule.getOnlyMasterGroup();
        }

        return masterGroup;
    }

}

/*
 * Turns one master group of a module (its Avalon master connection points) into per-slave
 * descriptions for that group. The constructor sorts the masters into instruction, data, tightly
 * coupled instruction and tightly coupled data sets. It records the group's address group and
 * master names, then calls initSlaveInfo. initSlaveInfo walks the memory maps of all masters,
 * merges slave connection points that resolve to the same resource, and builds one SlaveInfo per
 * merged group. Each SlaveInfo is stored under its slave module and under every slave connection
 * point it covers, and the getters read from those two maps.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.MemoryBlockReport;
import com.torrazo.sopcreport.ModuleReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Master report information
 */
public class MasterGroupReportInfo {

    /** debug flag. Set to 'true' to enable the debug messages */
    private boolean debugMessagesOn = false;

    /** The address group produced by this master group */
    private int addressGroup;

    /**
     * Constructor
     * 
     * @param masterModuleReport
     *                The Master Module report
     * @param avalonMasterReportGroup
     *                Avalon masters
     */
    public MasterGroupReportInfo(ModuleReport masterModuleReport,
            Set<ConnectionPointReport> avalonMasterReportGroup,
            Set<IrqReceiverInfo> irqReceiverInfos) {

        // Debug output goes to standard output and is printed only when debugMessagesOn is true;
        // the other debug blocks in this class follow the same rule.
        if (debugMessagesOn) {
            System.out.println();
            System.out.println("Master: " + masterModuleReport.getName());
        }

        /* Figure out the type of masters */

        // Note: a master may be implemented as both an Instruction and Data
        // master
        // which confuses the matters a bit, so the masters below are not
        // necessarily
        // mutually exclusive
        Set<ConnectionPointReport> avalonInstructionMasterReports = EnsembleReportUtils
                .getAvalonInstructionMasters(avalonMasterReportGroup);

        if (debugMessagesOn) {
            System.out.println("\tAvalon Instruction Masters:");
            for (ConnectionPointReport cp : avalonInstructionMasterReports) {
                System.out.println("\t" + cp.getName());
            }
            System.out.println();
        }

        // The data masters are taken from the whole group, just like the instruction masters, so a
        // master that acts as both appears in both sets.
        Set<ConnectionPointReport> avalonDataMasterReports = EnsembleReportUtils
                .getAvalonDataMasters(avalonMasterReportGroup);

        if (debugMessagesOn) {
            System.out.println("\tAvalon Data Masters:");
            for (ConnectionPointReport cp : avalonDataMasterReports) {
                System.out.println("\t" + cp.getName());
            }
            System.out.println();
        }

        // The tightly coupled instruction set is computed from the instruction masters found
        // above, not from the whole group, so this call must come after that one.
        Set<ConnectionPointReport> avalonTightlyCoupledInstructionMasterReports = EnsembleReportUtils
                .getAvalonTightlyCoupledInstructionMasters(avalonInstructionMasterReports);

        if (debugMessagesOn) {
            System.out.println("\tAvalon TCI Masters:");
            for (ConnectionPointReport cp : avalonTightlyCoupledInstructionMasterReports) {
                System.out.println("\t" + cp.getName());
            }
            System.out.println();
        }

        // The tightly coupled data set is likewise computed from the data masters only.
        Set<ConnectionPointReport> avalonTightlyCoupledDataMasterReports = EnsembleReportUtils
                .getAvalonTightlyCoupledDataMasters(avalonDataMasterReports);

        if (debugMessagesOn) {
            System.out.println("\tAvalon TCD Masters:");
            for (ConnectionPointReport cp : avalonTightlyCoupledDataMasterReports) {
                System.out.println("\t" + cp.getName());
            }
            System.out.println();
        }

        // Retrieve the address group and make sure all members are in the
        // same address group
        ConnectionPointReport otherCp = null;
        // The first master seen sets addressGroup and becomes otherCp, and every later master is
        // checked against that first one. A mismatch is only logged as SEVERE and construction
        // carries on, so addressGroup keeps the first master's value. For example, with groups 0,
        // 0, 1 only the third master is logged, unless areAddressGroupsSameResource treats 0 and 1
        // as the same resource. With an empty group, addressGroup stays at its default of 0.
        for (ConnectionPointReport cp : avalonMasterReportGroup) {
            int cpAddressGroup = EnsembleReportUtils.getAddressGroup(cp);
            if (otherCp != null) {
                if (!EnsembleReportUtils.areAddressGroupsSameResource(
                        addressGroup, cpAddressGroup)) {
                    LoggingModelUtils.logStatus(Level.SEVERE,
                            Messages.MASTER_NOT_IN_SAME_ADDRESS_GROUP,
                            new Object[] { masterModuleReport.getName(), cp.getName(),
                                    cpAddressGroup, otherCp.getName(),
                                    EnsembleReportUtils.getAddressGroup(otherCp) });
                }
            } else {
                addressGroup = cpAddressGroup;
                otherCp = cp;
            }
            // masterNames is not null here even though it is declared further down, because field
            // initializers run before the constructor body.
            masterNames.add(cp.getName());
        }

        // Start by initializing slaves connected to all master types
        initSlaveInfo(getMemoryBlocksConnectedToMasters(avalonMasterReportGroup),
                getSlavesConnectedToMasters(avalonInstructionMasterReports),
                getSlavesConnectedToMasters(avalonDataMasterReports),
                getSlavesConnectedToMasters(avalonTightlyCoupledInstructionMasterReports),
                getSlavesConnectedToMasters(avalonTightlyCoupledDataMasterReports),
                irqReceiverInfos);
    }

    /**
     * Returns the first master's address group, or 0 when the group had no masters.
     */
    public int getAddressGroup() {
        return addressGroup;
    }

    public List<String> getMasterNames() {
        return masterNames;
    }

    private List<String> masterNames = new ArrayList<String>();

    /**
     * Returns the internal map itself, so a caller that changes it changes this object's state
     * too.
     */
    public Map<ModuleReport, Set<SlaveInfo>> getSlaveInfosBySlaveModule() {
        return slaveInfosBySlaveModule;
    }

    private Map<ModuleReport, Set<SlaveInfo>> slaveInfosBySlaveModule = new LinkedHashMap<ModuleReport, Set<SlaveInfo>>();

    /**
     * Returns null for a connection point that no master in this group reaches.
     */
    public SlaveInfo getSlaveInfoBySlave(ConnectionPointReport cp) {
        return slaveInfoBySlave.get(cp);
    }

    /**
     * Several connection points may map to the same SlaveInfo when they share one resource.
     */
    protected Map<ConnectionPointReport, SlaveInfo> slaveInfoBySlave = new LinkedHashMap<ConnectionPointReport, SlaveInfo>();

    /**
     * Initialize the slave information placed on this master group
     * 
     * @param memoryBlocksByModule
     * @param instructionSlaves
     * @param dataSlaves
     * @param tightlyCoupledInstructionSlaves
     * @param tightlyCoupledDataSlaves
     */
    private void initSlaveInfo(
            Map<ModuleReport, Set<MemoryBlockReport>> memoryBlocksByModule,
            Set<ConnectionPointReport> instructionSlaves,
            Set<ConnectionPointReport> dataSlaves,
            Set<ConnectionPointReport> tightlyCoupledInstructionSlaves,
            Set<ConnectionPointReport> tightlyCoupledDataSlaves,
            Set<IrqReceiverInfo> irqReceivers) {

        // memoryBlocksByModule holds only non-bridge blocks, at most one block per slave
        // connection point, keyed by slave module.
        for (ModuleReport slaveModule : memoryBlocksByModule.keySet()) {

            Set<MemoryBlockReport> allMemoryBlocks = memoryBlocksByModule
                    .get(slaveModule);

            // The set is put into the map while it is still empty and is filled by the loop below.
            Set<SlaveInfo> slaveInfosForSlaveModule = new LinkedHashSet<SlaveInfo>();
            this.slaveInfosBySlaveModule.put(slaveModule,
                    slaveInfosForSlaveModule);

            Map<ConnectionPointReport, MemoryBlockReport> cpToUniqueMemoryBlockMap = createCpToUniqueMemoryBlockMap(allMemoryBlocks);
            Map<MemoryBlockReport, Set<ConnectionPointReport>> uniqueMemoryBlockToCpMap = createUniqueMemoryBlockToCpMap(cpToUniqueMemoryBlockMap);
            // A suffix is needed only when the module exposes more than one distinct resource. For
            // example, module ram with distinct slaves s1 and s2 gives ram_s1 and ram_s2. If s1
            // and s2 are the same resource, there is a single group and the name stays ram.
            boolean needSuffix = uniqueMemoryBlockToCpMap.size() > 1;

            for (MemoryBlockReport uniqueMemoryBlock : uniqueMemoryBlockToCpMap
                    .keySet()) {

                Set<ConnectionPointReport> slaves = uniqueMemoryBlockToCpMap
                        .get(uniqueMemoryBlock);

                // Connection types
                boolean connectedToInstructionMaster = false;
                boolean connectedToDataMaster = false;
                boolean connectedToTightlyCoupledInstructionMaster = false;
                boolean connectedToTightlyCoupledDataMaster = false;

                // Each flag is an OR over the group's slaves: one slave reached by a given master
                // type is enough to mark the whole group.
                for (ConnectionPointReport slave : slaves) {
                    if (instructionSlaves.contains(slave)) {
                        connectedToInstructionMaster = true;
                    }
                    if (dataSlaves.contains(slave)) {
                        connectedToDataMaster = true;
                    }
                    if (tightlyCoupledInstructionSlaves.contains(slave)) {
                        connectedToTightlyCoupledInstructionMaster = true;
                    }
                    if (tightlyCoupledDataSlaves.contains(slave)) {
                        connectedToTightlyCoupledDataMaster = true;
                    }
                }

                String slaveDesc = slaveModule.getName();
                if (needSuffix) {
                    // Every slave name in the group is appended, so when needSuffix holds, a
                    // merged group of s1 and s2 becomes ram_s1_s2.
                    for (ConnectionPointReport slave : slaves) {

                        final String suffix = slave.getName();
                        slaveDesc += ("_" + suffix);
                    }
                }
                SlaveInfo newSlaveInfo = new SlaveInfo(slaves, slaveDesc,
                        uniqueMemoryBlock, irqReceivers,
                        connectedToInstructionMaster, connectedToDataMaster,
                        connectedToTightlyCoupledInstructionMaster,
                        connectedToTightlyCoupledDataMaster);

                slaveInfosForSlaveModule.add(newSlaveInfo);
                for (ConnectionPointReport slave : slaves) {
                    // Each slave connection point appears in only one group per module, so each
                    // one is indexed to exactly one SlaveInfo.
                    slaveInfoBySlave.put(slave, newSlaveInfo);
                }
            }
        }
    }

    /**
     * Helper function to construct a relationship between slaves and their
     * associated memory blocks. Use this relationship to determine whether or
     * not the slaves belong to the same slave group (same memory blocks on each
     * slave)
     * 
     * @param memoryBlocks
     *                 Memory blocks of a module
     * @return A relationship between slaves and their associated memory blocks
     */
    private static Map<ConnectionPointReport, MemoryBlockReport> createCpToUniqueMemoryBlockMap(
            Set<MemoryBlockReport> memoryBlocks) {
        // For each block, the loop scans the entries added so far in order and reuses the block of
        // the first slave that areSameResource matches. Equal resources therefore share one
        // representative block. For example, blocks b1 on s1 and b2 on s2, where s1 and s2 are the
        // same resource, give s1→b1 and s2→b1. The scan makes the cost grow with the square of the
        // block count.
        Map<ConnectionPointReport, MemoryBlockReport> uniqueMemoryBlocks = new LinkedHashMap<ConnectionPointReport, MemoryBlockReport>();
        for (MemoryBlockReport memoryBlock : memoryBlocks) {
            final ConnectionPointReport cp = memoryBlock.slave;

            MemoryBlockReport existingMemoryBlock = null;
            // check whether a duplicate memory block report already exists
            for (ConnectionPointReport existingCp : uniqueMemoryBlocks
                    .keySet()) {
                if (EnsembleReportUtils.areSameResource(cp, existingCp)) {
                    existingMemoryBlock = uniqueMemoryBlocks.get(existingCp);
                    break;
                }
            }

            if (existingMemoryBlock != null) {
                // a duplicate memory block report was found
                uniqueMemoryBlocks.put(cp, existingMemoryBlock);
            } else {
                uniqueMemoryBlocks.put(cp, memoryBlock);
            }
        }
        return uniqueMemoryBlocks;
    }

    /**
     * Helper function to construct a relationship between unique memory blocks
     * and the slaves that insist on this configuration of memory blocks
     * 
     * @param cpToUniqueMemoryBlockMap
     *                 Slave to unique memory map
     * @return The relationship between unique memory blocks and the slaves that
     *         insist on this configuration of memory blocks
     */
    private static Map<MemoryBlockReport, Set<ConnectionPointReport>> createUniqueMemoryBlockToCpMap(
            Map<ConnectionPointReport, MemoryBlockReport> cpToUniqueMemoryBlockMap) {
        // Inverts the map by grouping the slaves under their representative block, keeping
        // first-seen order. Continuing the example, the result is b1→{s1, s2}, and b2 does not
        // appear as a key.
        Map<MemoryBlockReport, Set<ConnectionPointReport>> uniqueMemoryBlockToCpMap = new LinkedHashMap<MemoryBlockReport, Set<ConnectionPointReport>>();
        for (ConnectionPointReport cp : cpToUniqueMemoryBlockMap.keySet()) {
            MemoryBlockReport uniqueMemoryBlock = cpToUniqueMemoryBlockMap
                    .get(cp);
            Set<ConnectionPointReport> cpSet = uniqueMemoryBlockToCpMap
                    .get(uniqueMemoryBlock);
            if (cpSet == null) {
                cpSet = new LinkedHashSet<ConnectionPointReport>();
                uniqueMemoryBlockToCpMap.put(uniqueMemoryBlock, cpSet);
            }
            cpSet.add(cp);
        }
        return uniqueMemoryBlockToCpMap;
    }

    /**
     * Does a linear search over every module's SlaveInfos in insertion order, returns the first
     * one whose description matches, and returns null when none matches.
     */
    public SlaveInfo getSlaveInfoBySlaveDesc(String slaveDesc) {
        for (ModuleReport slaveModule : slaveInfosBySlaveModule.keySet()) {
            for (SlaveInfo slaveInfo : slaveInfosBySlaveModule.get(slaveModule)) {
                if (slaveInfo.getSlaveDesc().equals(slaveDesc)) {
                    return slaveInfo;
                }
            }
        }
        return null;
    }

    /**
     * Get slaveInfo entries for MasterGroup
     * 
     * @return List of SlaveInfo from the MasterGroup
     */
    public List<SlaveInfo> getSlaveInfos() {
        // A new list is built on each call and then sorted by SlaveInfo's natural ordering, so the
        // result does not follow the module insertion order.
        List<SlaveInfo> slaveInfoList = new LinkedList<SlaveInfo>();
        Map<ModuleReport, Set<SlaveInfo>> slaveInfosPerModule = getSlaveInfosBySlaveModule();
        for (ModuleReport slaveModule : slaveInfosPerModule.keySet()) {
            Set<SlaveInfo> slaveInfosPerSlaveModule = slaveInfosPerModule
                    .get(slaveModule);
            for (SlaveInfo slaveInfo : slaveInfosPerSlaveModule) {
                slaveInfoList.add(slaveInfo);
            }
        }
        Collections.sort(slaveInfoList);
        return slaveInfoList;
    }

    /**
     * Collapse the slaves connected to the master into a set of memory blocks
     * containing a single slave connection point (hides the details of
     * intermediate bridges)
     * 
     * @param masters
     *                set of master connection points
     * @return The memory blocks for each slave module
     */
    public Map<ModuleReport, Set<MemoryBlockReport>> getMemoryBlocksConnectedToMasters(
            Set<ConnectionPointReport> masters) {
        Map<ModuleReport, Set<MemoryBlockReport>> memoryBlocks = new LinkedHashMap<ModuleReport, Set<MemoryBlockReport>>();
        for (ConnectionPointReport master : masters) {

            // Masters without a memory map add nothing.
            if (master.getMemoryMap() == null) {
                continue;
            }
            if (debugMessagesOn) {
                System.out.println("\tMaster: " + master.getName());
            }

            for (MemoryBlockReport memoryBlock : master.getMemoryMap()) {
                // Bridge blocks are skipped so that only end slaves remain, which is how
                // intermediate bridges are hidden.
                if (memoryBlock.isBridge()) {
                    continue;
                } else {
                    ConnectionPointReport cp = memoryBlock.getSlave();
                    // A non-bridge block without a slave aborts the whole constructor with a
                    // RuntimeException.
                    if (cp == null) {
                        throw new RuntimeException(
                                "Sopc Information file parse error: Memory Block '"
                                        + memoryBlock.getName()
                                        + "' of module '"
                                        + memoryBlock.moduleName
                                        + "' has a NULL slave connection point.");
                    }
                    Set<MemoryBlockReport> memoryBlocksPerModule = memoryBlocks
                            .get(cp.getModule());
                    if (memoryBlocksPerModule == null) {
                        memoryBlocksPerModule = new LinkedHashSet<MemoryBlockReport>();
                        memoryBlocks.put(cp.getModule(), memoryBlocksPerModule);
                        if (debugMessagesOn) {
                            System.out.println("\t\tModule: "
                                    + cp.getModule().getName());
                        }
                    }
                    // Duplicates are detected by identity of the connection point, so only the
                    // first block seen for a slave is kept and any later overlapping block on that
                    // slave is dropped. Different connection points that are the same resource are
                    // both kept here and are merged later in createCpToUniqueMemoryBlockMap.
                    boolean duplicate = false;
                    for (MemoryBlockReport tmpMemoryBlock : memoryBlocksPerModule) {
                        if (cp == tmpMemoryBlock.getSlave()) {
                            // This cp is already on the list (probably this
                            // memoryBlock overlaps another),
                            // so do not add it again
                            duplicate = true;
                            break;
                        }
                    }
                    if (!duplicate) {
                        memoryBlocksPerModule.add(memoryBlock);
                        if (debugMessagesOn) {
                            System.out.println("\t\t\tMemory Block: "
                                    + memoryBlock.getName());
                        }
                    }
                }
            }
        }
        return memoryBlocks;
    }

    /**
     * Unlike getMemoryBlocksConnectedToMasters, this does not skip bridge blocks, so the set can
     * also hold bridge slave points. initSlaveInfo uses it only for contains checks.
     */
    private Set<ConnectionPointReport> getSlavesConnectedToMasters(
            Set<ConnectionPointReport> masters) {
        Set<ConnectionPointReport> cps = new LinkedHashSet<ConnectionPointReport>();
        for (ConnectionPointReport master : masters) {

            if (master.getMemoryMap() == null) {
                continue;
            }
            if (debugMessagesOn) {
                System.out.println("\tMaster: " + master.getName());
            }

            for (MemoryBlockReport memoryBlock : master.getMemoryMap()) {
                if (debugMessagesOn) {
                    System.out.println("\t\tSlave connected: "
                            + memoryBlock.getName());
                }
                cps.add(memoryBlock.getSlave());
            }
        }
        return cps;
    }
}

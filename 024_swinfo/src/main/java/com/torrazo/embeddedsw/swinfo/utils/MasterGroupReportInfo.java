/*
 * Builds the slave view of one processor module's group of master connection points. The
 * constructor splits the group into instruction, data and tightly coupled masters and checks that
 * every master shares one address group. It then collects the non-bridge memory blocks the masters
 * reach and the interrupts the module receives, and hands them to initSlaveInfo. initSlaveInfo
 * merges slave points that EnsembleReportUtils reports as the same resource into one SlaveInfo and
 * stores it in two maps, one keyed by slave module and one keyed by slave point. The lookup
 * methods only read those maps after construction.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.logging.ErrorLogException;
import com.torrazo.embeddedsw.swinfo.logging.LogMessages;
import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.InterruptReport;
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

public class MasterGroupReportInfo {
  /**
   * Name of the parameter read from an interrupt sender's connection point; its value is compared
   * with a "module.point" name in findInterruptSenderAssociatedWithSlave.
   */
  private static String ASSOCIATED_ADDRESSABLE_POINT_PARAM_NAME = "associatedAddressablePoint";
  // Inputs
  private int addressGroup;

  /**
   * Holds the group of the first master in the set; stays 0 when the master set is empty.
   */
  public int getAddressGroup() {
    return addressGroup;
  }

  /**
   * Returns the internal list itself, holding master names in the set's iteration order.
   */
  public List<String> getMasterNames() {
    return masterNames;
  }

  private List<String> masterNames = new ArrayList<String>();
  // Derived
  private Map<ModuleReport, Set<SlaveInfo>> slaveInfosMasteredByAvalonReport = new LinkedHashMap<ModuleReport, Set<SlaveInfo>>();

  /**
   * Keys are slave modules in the order they were first met across the masters' memory maps; each
   * value holds that module's SlaveInfo records.
   */
  public Map<ModuleReport, Set<SlaveInfo>> getSlaveInfosMasteredByAvalonReport() {
    return slaveInfosMasteredByAvalonReport;
  }

  public SlaveInfo getSlaveInfoByConnectionPointReport(ConnectionPointReport cp) {
    return slaveInfoByConnectionPointReport.get(cp);
  }

  /**
   * Several merged slave points map to the same SlaveInfo object, so a lookup by any of them gives
   * the shared record.
   */
  protected Map<ConnectionPointReport, SlaveInfo> slaveInfoByConnectionPointReport = new LinkedHashMap<ConnectionPointReport, SlaveInfo>();

  /**
   * Interrupt receivers come from the whole master module, not only from this group, while memory
   * blocks come only from the group's masters; tightly coupled masters are picked from the
   * instruction and data subsets.
   */
  public MasterGroupReportInfo(ModuleReport masterModuleReport,
      Set<ConnectionPointReport> avalonMasterReportGroup) throws ErrorLogException {
    Set<ConnectionPointReport> avalonInstructionMasterReports = EnsembleReportUtils
        .getAvalonInstructionMasters(avalonMasterReportGroup);
    Set<ConnectionPointReport> avalonDataMasterReports = EnsembleReportUtils
        .getAvalonDataMasters(avalonMasterReportGroup);
    Set<ConnectionPointReport> avalonTightlyCoupledInstructionMasterReports = EnsembleReportUtils
        .getAvalonTightlyCoupledInstructionMasters(avalonInstructionMasterReports);
    Set<ConnectionPointReport> avalonTightlyCoupledDataMasterReports = EnsembleReportUtils
        .getAvalonTightlyCoupledDataMasters(avalonDataMasterReports);
    Set<ConnectionPointReport> interruptReceiverReports = EnsembleReportUtils
        .getInterruptReceivers(masterModuleReport);
    // Find the address group - all masters must have the same address group
    ConnectionPointReport otherCp = null;
    // The first point sets addressGroup and becomes the reference; each later point is checked
    // against that first group. For example, groups 0, 0, 1 throw at the third point if the
    // utility reports 0 and 1 as different resources, and the message names the first point.
    for (ConnectionPointReport cp : avalonMasterReportGroup) {
      int cpAddressGroup = EnsembleReportUtils.getAddressGroup(cp);
      if (otherCp != null) {
        if (EnsembleReportUtils.areAddressGroupsSameResource(addressGroup, cpAddressGroup) == false) {
          throw new ErrorLogException(LogMessages.MASTER_NOT_IN_SAME_ADDRESS_GROUP,
              masterModuleReport.getName(), cp.getName(), cpAddressGroup, otherCp.getName(),
              EnsembleReportUtils.getAddressGroup(otherCp));

        }
      } else {
        addressGroup = cpAddressGroup;
        otherCp = cp;
      }
      // Names are appended as the loop goes, so a throw partway leaves the earlier names in the
      // list.
      masterNames.add(cp.getName());
    }

    // Create slaveinfo. Each slaveInfo contains one interrupt max
    initSlaveInfo(getMemoryBlocksConnectedTo(avalonMasterReportGroup),
        getInterruptsConnectedTo(interruptReceiverReports),
        getConnectionPointsConnectedTo(avalonInstructionMasterReports),
        getConnectionPointsConnectedTo(avalonDataMasterReports),
        getConnectionPointsConnectedTo(avalonTightlyCoupledInstructionMasterReports),
        getConnectionPointsConnectedTo(avalonTightlyCoupledDataMasterReports));
  }

  /**
   * For each slave module, merges its memory blocks by resource, then builds one SlaveInfo per
   * merged block and records it under the module and under each of its points.
   */
  private void initSlaveInfo(Map<ModuleReport, Set<MemoryBlockReport>> avalonMemoryBlocks,
      Map<ModuleReport, Set<InterruptReport>> interruptSenders,
      Set<ConnectionPointReport> slaveInstructionConnectionPoints,
      Set<ConnectionPointReport> slaveDataConnectionPoints,
      Set<ConnectionPointReport> slaveTightlyCoupledInstructionConnectionPoints,
      Set<ConnectionPointReport> slaveTightlyCoupledDataConnectionPoints)
      throws ErrorLogException {
    // The module's set goes into the map before it is filled, so callers see a module entry even
    // if building later SlaveInfos throws.
    for (ModuleReport slaveModule : avalonMemoryBlocks.keySet()) { // Go through all the slave
                                                                  // modules that the master(s)
                                                                  // connect to
      Set<MemoryBlockReport> allMemoryBlocks = avalonMemoryBlocks.get(slaveModule); // All memory
                                                                                    // blocks for
                                                                                    // this slave
                                                                                    // module
      Set<SlaveInfo> slaveInfosForSlaveModule = new LinkedHashSet<SlaveInfo>(); // Create a new
                                                                                // SlaveInfo set to
                                                                                // store all
                                                                                // SlaveInfo's for
                                                                                // this slaveModule
      slaveInfosMasteredByAvalonReport.put(slaveModule, slaveInfosForSlaveModule); // Link this
                                                                                   // slaveInfo set
                                                                                   // with
                                                                                   // slavemodule
      Map<ConnectionPointReport, MemoryBlockReport> cpToUniqueMemoryBlockMap = createCpToUniqueMemoryBlockMap(allMemoryBlocks); // Each
                                                                                                                               // connection
                                                                                                                               // point
                                                                                                                               // for
                                                                                                                               // slave
                                                                                                                               // module
                                                                                                                               // will
                                                                                                                               // map
                                                                                                                               // to
                                                                                                                               // one
                                                                                                                               // distinct
                                                                                                                               // cp/memoryblock
      Map<MemoryBlockReport, Set<ConnectionPointReport>> uniqueMemoryBlockToCpMap = createUniqueMemoryBlockToCpMap(cpToUniqueMemoryBlockMap); // The
                                                                                                                                             // same
                                                                                                                                             // memoryBlock
                                                                                                                                             // might
                                                                                                                                             // map
                                                                                                                                             // to
                                                                                                                                             // multiple
                                                                                                                                             // connection
                                                                                                                                             // points;
                                                                                                                                             // this
                                                                                                                                             // keeps
                                                                                                                                             // track
                                                                                                                                             // of
                                                                                                                                             // that.
      boolean needSuffix = (uniqueMemoryBlockToCpMap.size() > 1); // If there are more than one
                                                                  // connection point mapping to the
                                                                  // same slave module, then the
                                                                  // slave desc must be assigned
                                                                  // differently

      for (MemoryBlockReport uniqueMemoryBlock : uniqueMemoryBlockToCpMap.keySet()) {
        Set<ConnectionPointReport> slaves = uniqueMemoryBlockToCpMap.get(uniqueMemoryBlock); // Connection
                                                                                             // points
                                                                                             // for
                                                                                             // this
                                                                                             // memory
                                                                                             // blocks
        InterruptReport interruptSender = findInterruptSenderAssociatedWithSlave(interruptSenders,
            slaves);
        // Each flag is true if any of the merged points appears in the matching set of reached
        // slave points.
        boolean connectedToInstructionMaster = false;
        boolean connectedToDataMaster = false;
        boolean connectedToTightlyCoupledInstructionMaster = false;
        boolean connectedToTightlyCoupledDataMaster = false;
        for (ConnectionPointReport slave : slaves) {
          if (slaveInstructionConnectionPoints.contains(slave)) {
            connectedToInstructionMaster = true;
          }
          if (slaveDataConnectionPoints.contains(slave)) {
            connectedToDataMaster = true;
          }
          if (slaveTightlyCoupledInstructionConnectionPoints.contains(slave)) {
            connectedToTightlyCoupledInstructionMaster = true;
          }
          if (slaveTightlyCoupledDataConnectionPoints.contains(slave)) {
            connectedToTightlyCoupledDataMaster = true;
          }
        }
        // With one unique block the description is the bare module name, even if that block has
        // several points. For example, module uart0 with two unique blocks on points s1 and s2
        // gives "uart0_s1" and "uart0_s2", and merged points a and b give "uart0_a_b".
        String slaveDesc = slaveModule.name;
        if (needSuffix) {
          for (ConnectionPointReport slave : slaves) {
            slaveDesc += "_" + slave.name;
          }
        }
        SlaveInfo newSlaveInfo = new SlaveInfo(slaves, slaveDesc, uniqueMemoryBlock,
            interruptSender, connectedToInstructionMaster, connectedToDataMaster,
            connectedToTightlyCoupledInstructionMaster, connectedToTightlyCoupledDataMaster);

        // Runs after slaveDesc is computed because SlaveInfo fixes the description at
        // construction.
        slaveInfosForSlaveModule.add(newSlaveInfo);
        for (ConnectionPointReport slave : slaves) {
          // Every merged point maps to the same new record, so a later point of the same module
          // overwrites nothing from another module.
          slaveInfoByConnectionPointReport.put(slave, newSlaveInfo);
        }

      }

    }
  }

  /**
   * Keys each block by its slave point. A point that the utility reports as the same resource as
   * an earlier key gets the earlier key's block. For example, blocks A on p and B on q, where q
   * matches p, give p→A and q→A. The scan over existing keys makes this quadratic in block count.
   */
  private static Map<ConnectionPointReport, MemoryBlockReport> createCpToUniqueMemoryBlockMap(
      Set<MemoryBlockReport> memoryBlocks) {
    Map<ConnectionPointReport, MemoryBlockReport> uniqueMemoryBlocks = new LinkedHashMap<ConnectionPointReport, MemoryBlockReport>();
    for (MemoryBlockReport memoryBlock : memoryBlocks) {
      ConnectionPointReport cp = memoryBlock.slave;
      MemoryBlockReport existingMemoryBlock = null;
      for (ConnectionPointReport existingCp : uniqueMemoryBlocks.keySet()) {
        if (EnsembleReportUtils.areSameResource(cp, existingCp)) {
          existingMemoryBlock = uniqueMemoryBlocks.get(existingCp);
          break;
        }
      }
      if (existingMemoryBlock != null) {
        uniqueMemoryBlocks.put(cp, existingMemoryBlock);
      } else {
        uniqueMemoryBlocks.put(cp, memoryBlock);
      }
    }
    return uniqueMemoryBlocks;
  }

  /**
   * Inverts the previous map, grouping the points that share a representative block; blocks appear
   * in the order of their first point.
   */
  private static Map<MemoryBlockReport, Set<ConnectionPointReport>> createUniqueMemoryBlockToCpMap(
      Map<ConnectionPointReport, MemoryBlockReport> cpToUniqueMemoryBlockMap) {
    Map<MemoryBlockReport, Set<ConnectionPointReport>> uniqueMemoryBlockToCpMap = new LinkedHashMap<MemoryBlockReport, Set<ConnectionPointReport>>();
    for (ConnectionPointReport cp : cpToUniqueMemoryBlockMap.keySet()) {
      MemoryBlockReport uniqueMemoryBlock = cpToUniqueMemoryBlockMap.get(cp);
      Set<ConnectionPointReport> cpSet = uniqueMemoryBlockToCpMap.get(uniqueMemoryBlock);
      if (cpSet == null) {
        cpSet = new LinkedHashSet<ConnectionPointReport>();
        uniqueMemoryBlockToCpMap.put(uniqueMemoryBlock, cpSet);
      }
      cpSet.add(cp);
    }
    return uniqueMemoryBlockToCpMap;
  }

  /**
   * Points passed in from initSlaveInfo all belong to one module, so a module with no senders
   * returns null at once. For each point it builds "module.point" and picks the sender whose
   * associatedAddressablePoint parameter equals that name. A second match, from another sender or
   * another merged point, throws.
   */
  private static InterruptReport findInterruptSenderAssociatedWithSlave(
      Map<ModuleReport, Set<InterruptReport>> interruptSenders,
      Set<ConnectionPointReport> slaves) throws ErrorLogException {
    InterruptReport ret = null;
    for (ConnectionPointReport slave : slaves) {
      ModuleReport slaveModule = slave.getModule();
      String slaveFullName = slaveModule.getName() + "." + slave.getName();
      Set<InterruptReport> interruptSendersForSlaveModule = interruptSenders.get(slaveModule);
      if (interruptSendersForSlaveModule == null) {
        return null;
      }
      for (InterruptReport interruptSender : interruptSendersForSlaveModule) {
        ConnectionPointReport senderCp = interruptSender.getSlave();
        String associatedAddressableCpFullName = EnsembleReportUtils.getParameter(senderCp,
            ASSOCIATED_ADDRESSABLE_POINT_PARAM_NAME, String.class);
        if (slaveFullName.equals(associatedAddressableCpFullName)) {

          if (ret != null) { // an slaveFullName could have only one associated irq
            // Builds the point list for the error message with a leading space before each name,
            // for example " a b".
            String slaveNames = "";
            for (ConnectionPointReport tmpSlave : slaves) {
              slaveNames += " " + tmpSlave.getName();
            }
            throw new ErrorLogException(LogMessages.MAX_ONE_IRQ_PER_UNIQUE_SLAVE,
                slaveModule.getName(), slaveNames);
          }
          ret = interruptSender;
        }
      }
    }
    return ret;
  }

  /**
   * Groups the receivers' non-bridge interrupts by the module of each sender's connection point.
   * Receivers with a null interrupt list are skipped.
   */
  private Map<ModuleReport, Set<InterruptReport>> getInterruptsConnectedTo(
      Set<ConnectionPointReport> receivers) {
    Map<ModuleReport, Set<InterruptReport>> interruptSenders = new LinkedHashMap<ModuleReport, Set<InterruptReport>>();

    for (ConnectionPointReport receiver : receivers) {
      if (receiver.getInterrupts() == null) { // Skip if there is nothing
        continue;
      }
      for (InterruptReport interrupt : receiver.getInterrupts()) {
        if (interrupt.isBridge()) { // skip bridge interrupts
          continue;
        }
        ConnectionPointReport cp = interrupt.getSlave();
        // A module's set is created on its first interrupt, so every set in the result holds at
        // least one interrupt.
        Set<InterruptReport> interruptsPerModule = interruptSenders.get(cp.getModule());
        if (interruptsPerModule == null) {
          interruptsPerModule = new LinkedHashSet<InterruptReport>();
          interruptSenders.put(cp.getModule(), interruptsPerModule);
        }
        // Avoid duplicates
        boolean duplicate = false;
        for (InterruptReport tmpInterrupt : interruptsPerModule) {
          // Compares sender points by reference, so only the same point object counts as a
          // duplicate; the first interrupt seen for a point wins.
          if (cp == tmpInterrupt.getSlave()) {
            duplicate = true;
            break;
          }
        }
        if (!duplicate) {
          interruptsPerModule.add(interrupt);
        }
      }
    }
    return interruptSenders;

  }

  /**
   * Unlike getMemoryBlocksConnectedTo, it keeps bridge blocks too, and it reads the memoryMap
   * field directly; the result is the set of reached slave points, used only for membership tests
   * in initSlaveInfo.
   */
  private Set<ConnectionPointReport> getConnectionPointsConnectedTo(
      Set<ConnectionPointReport> masters) {
    Set<ConnectionPointReport> cps = new LinkedHashSet<ConnectionPointReport>();
    for (ConnectionPointReport master : masters) {
      if (master.memoryMap == null) { // Skip if there is nothing
        continue;
      }
      for (MemoryBlockReport memoryBlock : master.memoryMap) {
        cps.add(memoryBlock.slave);
      }
    }
    return cps;
  }

  /**
   * Returns, for each reached slave module, one block per distinct slave point object, taking the
   * first block met across all masters and skipping bridge blocks and null memory maps.
   */
  public Map<ModuleReport, Set<MemoryBlockReport>> getMemoryBlocksConnectedTo(
      Set<ConnectionPointReport> masters) {
    Map<ModuleReport, Set<MemoryBlockReport>> memoryBlocks = new LinkedHashMap<ModuleReport, Set<MemoryBlockReport>>();
    for (ConnectionPointReport master : masters) {
      if (master.getMemoryMap() == null) { // skip
        continue;
      }
      for (MemoryBlockReport memoryBlock : master.getMemoryMap()) {
        if (memoryBlock.isBridge()) { // skip bridge
          continue;
        }
        ConnectionPointReport cp = memoryBlock.getSlave();
        Set<MemoryBlockReport> memoryBlocksPerModule = memoryBlocks.get(cp.getModule());
        if (memoryBlocksPerModule == null) {
          memoryBlocksPerModule = new LinkedHashSet<MemoryBlockReport>();
          memoryBlocks.put(cp.getModule(), memoryBlocksPerModule);
        }
        // Avoid duplicates
        boolean duplicate = false;
        for (MemoryBlockReport tmpMemoryBlock : memoryBlocksPerModule) {
          if (cp == tmpMemoryBlock.getSlave()) {
            duplicate = true;
            break;
          }
        }
        if (!duplicate) {
          memoryBlocksPerModule.add(memoryBlock);
        }
      }
    }
    return memoryBlocks;

  }

  /**
   * Searches linearly in module order and returns the first record whose description matches, or
   * null when none does.
   */
  public SlaveInfo getSlaveInfoBySlaveDesc(String slaveDesc) {
    for (ModuleReport slaveModule : slaveInfosMasteredByAvalonReport.keySet()) {
      for (SlaveInfo slaveInfo : slaveInfosMasteredByAvalonReport.get(slaveModule)) {
        if (slaveInfo.getSlaveDesc().equals(slaveDesc)) {
          return slaveInfo;
        }
      }
    }
    return null;
  }

  /**
   * Returns a new flattened list each call, sorted by base address through SlaveInfo.compareTo;
   * since Collections.sort is stable, records at equal addresses keep module order.
   */
  public List<SlaveInfo> getSlaveInfos() {
    List<SlaveInfo> slaveInfoList = new LinkedList<SlaveInfo>();
    Map<ModuleReport, Set<SlaveInfo>> slaveInfosPerModule = getSlaveInfosMasteredByAvalonReport();
    for (ModuleReport slaveModule : slaveInfosPerModule.keySet()) {
      Set<SlaveInfo> slaveInfosPerSlaveModule = slaveInfosPerModule.get(slaveModule);
      for (SlaveInfo slaveInfo : slaveInfosPerSlaveModule) {
        slaveInfoList.add(slaveInfo);
      }
    }
    Collections.sort(slaveInfoList);
    return slaveInfoList;
  }
}

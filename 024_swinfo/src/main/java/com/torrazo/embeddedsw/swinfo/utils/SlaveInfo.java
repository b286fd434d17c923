/*
 * Stores what one addressable slave looks like to a master group: its representative connection
 * point and module, base address, span, address group, endianness, optional IRQ number, and which
 * kinds of master reach it. All values are fixed in the protected constructor from the memory
 * block that represents the merged slave points. Instances order by base address, and sameResource
 * compares their representative points through EnsembleReportUtils.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.InterruptReport;
import com.torrazo.sopcreport.MemoryBlockReport;
import com.torrazo.sopcreport.ModuleReport;

import java.util.Set;

/**
 * Ordering looks only at base address, so two records at one address compare as 0.
 */
public class SlaveInfo implements Comparable<SlaveInfo> {
  /**
   * Read as an optional boolean from the representative point.
   */
  private static final String IsBigEndianPropName = "isBigEndian";

  private ModuleReport module;
  /**
   * Holds the set passed in by the caller, including every merged point, not only the
   * representative one.
   */
  private Set<ConnectionPointReport> slaves;
  private String slaveDesc;
  private boolean isBigEndian;

  private boolean connectedToInstructionMaster;
  private boolean connectedToDataMaster;
  private boolean connectedToTightlyCoupledInstructionMaster;
  private boolean connectedToTightlyCoupledDataMaster;
  private long address;
  private int addressGroup;

  private long span;
  /**
   * Stays false and irqNumber stays 0 when no sender was found, so read hasIrq before irqNumber.
   */
  private boolean hasIrq;
  private int irqNumber;

  /**
   * The representative point that supplies module, endianness and address group, and that
   * sameResource compares.
   */
  private ConnectionPointReport connectionPointReport;

  /**
   * @return the module
   */
  public ModuleReport getModule() {
    return module;
  }

  /**
   * @return the slaves
   */
  public Set<ConnectionPointReport> getSlaves() {
    return slaves;
  }

  /**
   * @return the slaveDesc
   */
  public String getSlaveDesc() {
    return slaveDesc;
  }

  /**
   * @return the bigEndian
   */
  public boolean isBigEndian() {
    return isBigEndian;
  }

  /**
   * @return the connectedToInstructionMaster
   */
  public boolean isConnectedToInstructionMaster() {
    return connectedToInstructionMaster;
  }

  /**
   * @return the connectedToDataMaster
   */
  public boolean isConnectedToDataMaster() {
    return connectedToDataMaster;
  }

  /**
   * @return the connectedToTightlyCoupledInstructionMaster
   */
  public boolean isConnectedToTightlyCoupledInstructionMaster() {
    return connectedToTightlyCoupledInstructionMaster;
  }

  /**
   * @return the connectedToTightlyCoupledDataMaster
   */
  public boolean isConnectedToTightlyCoupledDataMaster() {
    return connectedToTightlyCoupledDataMaster;
  }

  /**
   * @return the slave base address
   */
  public long getAddress() {
    return address;
  }

  /**
   * @return the addressGroup
   */
  public int getAddressGroup() {
    return addressGroup;
  }

  /**
   * @return the span
   */
  public long getSpan() {
    return span;
  }

  /**
   * @return the hasIrq
   */
  public boolean hasIrq() {
    return hasIrq;
  }

  /**
   * @return the irqNumber
   */
  public int getIrqNumber() {
    return irqNumber;
  }

  /**
   * Takes every derived value from memoryBlock's slave point and the block itself, not from the
   * slaves set; memoryBlock must not be null.
   */
  protected SlaveInfo(Set<ConnectionPointReport> slaves, String slaveDesc,
      MemoryBlockReport memoryBlock, InterruptReport interruptSender,
      boolean connectedToInstructionMaster, boolean connectedToDataMaster,
      boolean connectedToTightlyCoupledInstructionMaster,
      boolean connectedToTightlyCoupledDataMaster) {
    ConnectionPointReport cp = memoryBlock.slave;

    this.module = cp.getModule();
    this.slaves = slaves;
    this.connectionPointReport = cp;
    this.slaveDesc = slaveDesc;
    this.isBigEndian = EnsembleReportUtils.getOptionalBooleanParameter(cp,
        IsBigEndianPropName);
    this.address = memoryBlock.getBaseAddress();
    this.addressGroup = EnsembleReportUtils.getAddressGroup(cp);
    this.connectedToInstructionMaster = connectedToInstructionMaster;
    this.connectedToDataMaster = connectedToDataMaster;
    this.connectedToTightlyCoupledInstructionMaster = connectedToTightlyCoupledInstructionMaster;
    this.connectedToTightlyCoupledDataMaster = connectedToTightlyCoupledDataMaster;
    this.span = memoryBlock.span;
  
    if (interruptSender != null) {
      hasIrq = true;
      irqNumber = interruptSender.getInterruptNumber();
    }
  }

  public boolean sameResource(SlaveInfo ref) {
    return EnsembleReportUtils.areSameResource(connectionPointReport,
        ref.connectionPointReport);
  }

  @Override
  @SuppressWarnings("boxing")
  public int compareTo(SlaveInfo ref) {
    // Boxes to Long so the comparison is numeric on the signed 64-bit base addresses.
    Long baseAddrLong = getAddress();
    return baseAddrLong.compareTo(ref.getAddress());
  }
};

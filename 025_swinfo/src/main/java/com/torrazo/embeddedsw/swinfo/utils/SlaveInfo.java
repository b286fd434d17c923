package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.InterruptReport;
import com.torrazo.sopcreport.MemoryBlockReport;
import com.torrazo.sopcreport.ModuleReport;

import java.util.Set;
import java.util.logging.Level;

/**
 * Contains attributes common to all slaves visible from within an Avalon-Memory Mapped Master port.
 *
 */
public class SlaveInfo implements Comparable<SlaveInfo> {
    // Controls printing of debug messages
    private static boolean debugMessagesOn = false;
    private static final String IsBigEndianPropName = "isBigEndian";
    private static String ASSOCIATED_ADDRESSABLE_POINT_PARAM_NAME = "associatedAddressablePoint";

    private ModuleReport module;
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

    // If module has an IRQ.
    private boolean hasIrq;
    // IRQ number
    private int irqNumber;
    /**
     * Set to -1 by the constructor when no interrupt sender is associated with these slaves.
     */
    private int irqInterruptControllerID;

    //if module is an interrupt controller then this is true
    private boolean sendsInterruptsToMasterGroup;

    /**
     * Set to -1 by the constructor unless this slave's module is itself one of the IRQ receivers.
     */
    private int interruptControllerID;

    private ConnectionPointReport connectionPointReport;

    public ModuleReport getModule() {
        return module;
    }

    public Set<ConnectionPointReport> getSlaves() {
        return slaves;
    }

    public String getSlaveDesc() {
        return slaveDesc;
    }

    public boolean isBigEndian() {
        return isBigEndian;
    }

    public boolean isConnectedToInstructionMaster() {
        return connectedToInstructionMaster;
    }

    public boolean isConnectedToDataMaster() {
        return connectedToDataMaster;
    }

    public boolean isConnectedToTightlyCoupledInstructionMaster() {
        return connectedToTightlyCoupledInstructionMaster;
    }

    public boolean isConnectedToTightlyCoupledDataMaster()
    {
        return connectedToTightlyCoupledDataMaster;
    }

    public long getAddress() {
        return address;
    }

    public int getAddressGroup()
    {
        return addressGroup;
    }

    public long getSpan() {
        return span;
    }

    public boolean hasIrq() {
        return hasIrq;
    }

    public int getIrqNumber() {
        return irqNumber;
    }

    public int getIrqInterruptControllerID() {
        return irqInterruptControllerID;
    }

    public boolean sendsInterruptsToMasterGroup()
    {
        return sendsInterruptsToMasterGroup;
    }

    public int getInterruptControllerID() {
        return interruptControllerID;
    }

    /**
     * memoryBlock supplies the slave connection point, base address and span. irqReceiverInfos is
     * scanned to find this slave's IRQ and to check whether its module is an interrupt controller.
     */
    protected SlaveInfo(Set<ConnectionPointReport> slaves, String slaveDesc, MemoryBlockReport memoryBlock,
            Set<IrqReceiverInfo> irqReceiverInfos,
            boolean connectedToInstructionMaster,
            boolean connectedToDataMaster,
            boolean connectedToTightlyCoupledInstructionMaster,
            boolean connectedToTightlyCoupledDataMaster)
    {
        // The connection point from memoryBlock also provides the module, the endianness, the
        // address group, and the identity that sameResource compares.
        ConnectionPointReport cp = memoryBlock.slave;
        module = cp.getModule();
        this.slaves = slaves;
        connectionPointReport = cp;
        this.slaveDesc = slaveDesc;
        isBigEndian = EnsembleReportUtils.getOptionalBooleanParameter(cp, IsBigEndianPropName);
        address = memoryBlock.getBaseAddress();
        addressGroup = EnsembleReportUtils.getAddressGroup(cp);
        this.connectedToInstructionMaster = connectedToInstructionMaster;
        this.connectedToDataMaster = connectedToDataMaster;
        this.connectedToTightlyCoupledInstructionMaster = connectedToTightlyCoupledInstructionMaster;
        this.connectedToTightlyCoupledDataMaster = connectedToTightlyCoupledDataMaster;

        span = memoryBlock.getSpan();

        // Default values
        hasIrq = false;
        // -1 stands for "none". Check hasIrq and sendsInterruptsToMasterGroup before using these
        // numbers.
        irqNumber = -1;
        irqInterruptControllerID = -1;
        sendsInterruptsToMasterGroup = false;
        interruptControllerID = -1;

        // Search through interruptControllerIDs to see if there is an IRQ numberer for this module.
        for( IrqReceiverInfo irqReceiverInfo : irqReceiverInfos ) {
            InterruptReport irqSenderReport = findInterruptSenderReportAssociatedWithSlaves(irqReceiverInfo.getIrqSenderReports(),
                                                                                            slaves);

            if( irqSenderReport != null ) {
                // Check for already connected to a module
                if( hasIrq ) {
                    LoggingModelUtils.logStatus(Level.SEVERE, Messages.IRQ_CONNECTED_TO_MULTIPLE_RECEIVERS,
                            irqSenderReport.getName(), irqReceiverInfo.getIrqReceiver().getName(),
                            irqReceiverInfo.getIrqReceiver().getName());
                }
                hasIrq = true;
                irqNumber = irqSenderReport.getInterruptNumber();
                irqInterruptControllerID = irqReceiverInfo.getInterruptControllerID();
            }

            //is the module an interrupt controller and is its interrupt accessible to an Avalon Master Group?
            if (irqReceiverInfo.getIrqReceiver().getModule() == cp.getModule()) {
                sendsInterruptsToMasterGroup = true;
                interruptControllerID = irqReceiverInfo.getInterruptControllerID();
            }
        }
    }

    /**
     * Find the interrupt sender report that is associated with any one module found in a set of avalon
     * memory mapped slaves.
     * The ASSOCIATED_ADDRESSABLE_POINT system parameter was used to establish that a specific interrupt sender
     * connection point is connected to a specific avalon MM Slave. 
     * The ASSOCIATED_ADDRESSABLE_POINT has a full name. Though when comparing the name with the slave name, I
     * am matching only the slave name, not the full name. Is there more to do when the module with the Avalon 
     * slave connects to another module, through a second module, which connects to a module with an interrupt?
     * @param interruptReports
     * @param avalonMMSlaves
     * @return the matching interrupt sender report associated with the avalon memory mapped slaves,
     * null if no match was found. 
     */
    private static InterruptReport findInterruptSenderReportAssociatedWithSlaves(Set<InterruptReport> interruptReports,
                                                                                 Set<ConnectionPointReport> avalonMMSlaves) {

        // Every slave is tried against every report. A report matches when the text after the last
        // dot of its associatedAddressablePoint equals the slave name and its module name equals
        // the slave's module name.
        InterruptReport ret = null;
        
        // search for all avalon MM Slaves
        for (ConnectionPointReport avalonMMSlave : avalonMMSlaves) {
            String avalonMMSlaveName = avalonMMSlave.getName();
            ModuleReport avalonMMSlaveModule = avalonMMSlave.getModule();
            String avalonMMSlaveModuleName = avalonMMSlaveModule.getName();
            
            if (debugMessagesOn) {
                System.out.println();
                System.out.println("Avalon MM Slave: " + avalonMMSlaveName);
                System.out.println("Avalon MM Slave Module: " + avalonMMSlaveModuleName);
            }
            
            // search over all interrupt reports
            for (InterruptReport interruptReport : interruptReports) {

                // get interrupt sender address point report and their system parameters
                ConnectionPointReport senderCp = interruptReport.getSlave();

                // get the full (with dots) name of the ASSOCIATED_ADDRESSABLE_POINT parameter and parse for just the
                // slave name
                String associatedAddressableCpFullName = "";
                String associatedAddressableCpSlaveName = "";
                try {
                    associatedAddressableCpFullName = EnsembleReportUtils.getParameter(senderCp, 
                            ASSOCIATED_ADDRESSABLE_POINT_PARAM_NAME, 
                            String.class);
                        
                    // skip the interrupt report if the ASSOCIATED_ADDRESSABLE_POINT parameter
                    // does not exist
                    if (associatedAddressableCpFullName == null) {
                        // A report without the parameter can never match, so it is skipped.
                        continue;
                    }

                    associatedAddressableCpSlaveName = associatedAddressableCpFullName;
                    // For example, "uart_0.s1" gives "s1". A value with no dot is compared whole,
                    // and a warning is logged.
                    int lastDotIndex = associatedAddressableCpFullName.lastIndexOf('.');
                    if (lastDotIndex != -1) {
                        associatedAddressableCpSlaveName = 
                            associatedAddressableCpFullName.substring(lastDotIndex+1, associatedAddressableCpFullName.length());
                    } else {
                        LoggingModelUtils.logStatus(Level.WARNING, 
                                                    "Slave name not found system parameter '" + 
                                                    ASSOCIATED_ADDRESSABLE_POINT_PARAM_NAME + 
                                                    "' for interrupt report: " + interruptReport.getName());
                    }
    
                    if (debugMessagesOn) {
                        System.out.println();
                        System.out.println("\tInterrupt Report slave Associated '" + 
                                           ASSOCIATED_ADDRESSABLE_POINT_PARAM_NAME + 
                                           "' slave name: " + associatedAddressableCpSlaveName);
                        System.out.println("\tInterrupt Report module name: " + interruptReport.getModuleName());
                    }

                } catch (Exception e) {
                    // A failed lookup is only logged. The comparison below still runs with the
                    // names parsed before the failure.
                    LoggingModelUtils.logStatus(Level.WARNING, e.getMessage());
                }
                    
                if (avalonMMSlaveName.equals(associatedAddressableCpSlaveName) && 
                    avalonMMSlaveModuleName.equals(interruptReport.getModuleName())) {
    
                    // Check for already connected to a previous matching interrupt report.
                    if( ret != null ) {
                        String slaveNames = "";
                        for( ConnectionPointReport tmpSlave : avalonMMSlaves ) {
                            slaveNames += " " + tmpSlave.getName();
                        }
                        LoggingModelUtils.logStatus(Level.SEVERE, Messages.MAX_ONE_IRQ_PER_UNIQUE_SLAVE,
                                                    avalonMMSlaveModule.getName(), slaveNames);
                    }
    
                    if (debugMessagesOn) {
                        System.out.println("\t\tFound sender associated with slave: " + associatedAddressableCpFullName);
                    }
    
                    ret = interruptReport;
                } else {
                    if (debugMessagesOn) {
                        System.out.println("\tSender NOT associated with slave: " + associatedAddressableCpFullName);
                    }
                }
            }   
        }
        return ret;
    }

    /**
     * In some cases, the same actual slave resource may be used by multiple masters (such as shared onchip memories).
     * In those cases, the same resource may be seen as different slaves, and will have two different SlaveDescs.
     * This checks if two descs actually refer to the same resource.
     *
     * @param ref
     *            the other slave desc
     * @return true if and only if both slave descs refer to the same resource.
     */
    public boolean sameResource(SlaveInfo ref) {
        return EnsembleReportUtils.areSameResource(connectionPointReport, ref.connectionPointReport);
    }

    @Override
    public int compareTo(SlaveInfo ref) {
        // Slaves are ordered by base address only. Two slaves at the same address compare as 0, so
        // a sorted set using this ordering keeps just one of them.
        Long baseAddrLong = getAddress();
        return baseAddrLong.compareTo(ref.getAddress());
    }
}

package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.InterruptReport;
import com.torrazo.sopcreport.ModuleReport;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Interrupt Receiver information
 */
public class IrqReceiverInfo {

    /** The IRQ receiver */
    private ConnectionPointReport irqReceiver;

    /** The IRQ senders of the interrupt receiver */
    private Set<InterruptReport> irqSenderReports;

    /**
     * Interrupt controller ID, the index starts at 0 and increases. But what
     * the user sees is offset by "1" (so the first controller is named 1)
     */
    private int interruptControllerID;

    /**
     * @return The irq receiver
     */
    public ConnectionPointReport getIrqReceiver() {
        return irqReceiver;
    }

    /**
     * @return The irq senders
     */
    public Set<InterruptReport> getIrqSenderReports() {
        return irqSenderReports;
    }

    /**
     * @return The interrupt controller
     */
    public int getInterruptControllerID() {
        return interruptControllerID;
    }

    /**
     * Constructor
     * 
     * @param irqReceiver
     *                The irq receiver
     * @param irqInterruptControllerID   The controller ID
     */
    public IrqReceiverInfo(ConnectionPointReport irqReceiver,
            int irqInterruptControllerID) {
        this.irqReceiver = irqReceiver;
        // The senders are looked up once, here. Connections that change later are not reflected.
        this.irqSenderReports = EnsembleReportUtils
                .getIrqSenderReportsConnectedToReceiver(irqReceiver);
        interruptControllerID = irqInterruptControllerID;
    }

    /**
     * Gets all the interrupt receivers
     * 
     * @param er
     *                The ensemble report
     * @param mr
     *                The CPU module report
     * @return returns a set of irq receiver info objects
     */
    public static Set<IrqReceiverInfo> create(EnsembleReport er, ModuleReport mr) {

        Set<ModuleReport> eicModuleReports = EnsembleReportUtils
                .getEICModuleReports(er, mr);
        // The CPU module goes first, so any receivers it has get ID 0. The LinkedHashSet keeps
        // this order and drops the CPU if it also appears among the EIC modules.
        Set<ModuleReport> potentialIcs = new LinkedHashSet<ModuleReport>();
        potentialIcs.add(mr);
        potentialIcs.addAll(eicModuleReports);

        Set<IrqReceiverInfo> irqReceiverInfos = new LinkedHashSet<IrqReceiverInfo>();
        int interruptControllerID = 0;
        // Each module that has at least one visible receiver gets its own ID, and all of that
        // module's receivers share it. For example, if the CPU has no receivers, EIC A has two and
        // EIC B has one, then A's two receivers get 0 and B's receiver gets 1.
        for (ModuleReport potentialIc : potentialIcs) {
            Set<ConnectionPointReport> irqReceivers = EnsembleReportUtils
                    .getVisibleIrqReceivers(potentialIc);
            // A module with no visible receivers is skipped without using up an ID, so the IDs
            // stay contiguous from 0.
            if (irqReceivers.isEmpty()) {
                continue;
            }
            for (ConnectionPointReport irqReceiver : irqReceivers) {
                irqReceiverInfos.add(new IrqReceiverInfo(irqReceiver,
                        interruptControllerID));
            }
            interruptControllerID += 1;
        }
        return irqReceiverInfos;
    }
}

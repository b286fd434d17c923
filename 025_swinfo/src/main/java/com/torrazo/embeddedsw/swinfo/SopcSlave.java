package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.utils.EnsembleReportUtils;
import com.torrazo.sopcreport.ConnectionPointReport;

import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

/**
 * One memory mapped slave.
 * There is no guarantee that this slave is connect to -all- its master groups,
 * or to all masters in the modules already mentioned.
 */
public class SopcSlave extends SopcElement
{
    /**
     * The names of the slave as viewed by the system (e.g. uart0.s1)
     */
    @XMLItemDescription("The names of the slave as viewed by the system (e.g. uart0.s1)")
    @XMLElementName("systemSlaveName")
    public String systemSlaveName;
    
    /**
     * The address group of this slave 
     */
    @XMLItemDescription("The address group of this slave")
    @XMLElementName("addressGroup")
    public int addressGroup;

    /**
     * Return the names of the slave as viewed by the system (e.g. uart0.s1)
     * @return system module plus slave port name
     */
    public String getSystemSlaveName()
    {
        return systemSlaveName;
    }

    /**
     * Return the address group of this slave
     * @return slave address group
     */
    public int getAddressGroup()
    {
        return addressGroup;
    }
    
    /**
     * Create the slave
     * @param cpReport connection point report
     * @return SopcSlave
     */
    public static SopcSlave create(ConnectionPointReport cpReport)
    {
        SopcSlave slave = new SopcSlave();
        slave.init(cpReport);
        return slave;
    }

    /**
     * Init the slave
     * @param cpReport connection point report
     */
    public void init(ConnectionPointReport cpReport)
    {
        super.init(cpReport);
        // Built as module name, a dot, then port name: module uart0 with port s1 gives "uart0.s1".
        // SopcMasterGroup compares against this exact string.
        this.systemSlaveName = cpReport.getModule().getName() + "." + cpReport.getName();
        // Read from the connection point report, so it can differ from the address group of a
        // master group that reaches this slave.
        this.addressGroup = EnsembleReportUtils.getAddressGroup(cpReport);
    }

    /**
     * The device that this slave belongs to
     */
    public SopcConnectedDevice connectedDevice;

    /**
     * Get the device that this slave belongs to
     * @return connected device to this slave
     */
    public SopcConnectedDevice getConnectedDevice()
    {
        return connectedDevice;
    }

    /**
     * Allows slave to fill in internal pointers to its owner
     * @param dev connected device
     */
    public void doYourInternalPointers(SopcConnectedDevice dev)
    {
        // Back-pointer set by the owning device. It stays null until that device fills it in.
        this.connectedDevice = dev;
    }
}

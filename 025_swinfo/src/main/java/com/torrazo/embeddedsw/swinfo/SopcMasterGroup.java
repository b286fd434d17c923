package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.utils.MasterGroupReportInfo;
import com.torrazo.embeddedsw.swinfo.utils.SlaveInfo;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import smirnoff.XMLElementListType;
import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

/**
 * Object that describes a master group - a set of masters in a system that all
 * belong to the same address group.  This group's members can all access the
 * same set of memory-mapped slaves.
 */
public class SopcMasterGroup
{
    /**
     * The names of the masters that belong to a particular address group
     */
    @XMLItemDescription("The names of the masters that belong to a particular address group")
    @XMLElementName("masterName")
    @XMLElementListType(String.class)
    public List<String> masterNames;
    
    /**
     * The canonical name of the master group (e.g. cpu0)
     */
    @XMLItemDescription("The canonical name of the master group (e.g. cpu0)")
    @XMLElementName("masterGroupDesc")
    public String masterGroupDesc;

    /**
     * Copied from the report info in init. It has no part in building masterGroupDesc.
     */
    @XMLItemDescription("The address group of all masters in this master group")
    @XMLElementName("addressGroup")
    public int addressGroup;
    
    /**
     * Return the names of the masters that belong to a particular address group
     * @return names of masters that belong to each address group
     */
    public List<String> getMasterNames()
    {
        // Returns the stored list itself, so a caller's changes to it change this group.
        return masterNames;
    }
    
    /**
     * Returns the canonical name of the master group (e.g. cpu0)
     * @return name of master
     */
    public String getMasterGroupDesc()
    {
        return masterGroupDesc;
    }
    
    public int getAddressGroup()
    {
        return addressGroup;
    }

    /**
     * All memory-mapped slaves accessible to some master in the group
     */
    @XMLItemDescription("All memory-mapped slaves accessible to some master in the group")
    @XMLElementName("connectedDevice")
    @XMLElementListType(SopcConnectedDevice.class)
    public List<SopcConnectedDevice> connectedDevices;

    /**
     * Get the slaves.
     * @return connected devices
     */
    public List<SopcConnectedDevice> getConnectedDevices()
    {
        return connectedDevices;
    }

    /**
     * Sets the entire list of connected devices. Useful for patching
     * @param newConnectedDevices should not be more than the original connected devices
     */
    public void patchConnectedDevices(List<SopcConnectedDevice> newConnectedDevices)
    {
        // Swaps only the list reference and does not copy it. Later lookups and getSlaveDescs see
        // only the new list. doYourInternalPointers reaches only the devices in the list at the
        // moment it runs.
        this.connectedDevices = newConnectedDevices;
    }

    /**
     * Create the master group
     * @param mgInfo the MasterGroupReportInfo for this module
     * @param moduleName cpu name
     * @param multipleMasterGroups are there multiple master groups in this cpu
     * @return the new MasterGroup
     */
    public static SopcMasterGroup create(MasterGroupReportInfo mgInfo, String moduleName, boolean multipleMasterGroups)
    {
        // Every field stays null until init runs, so the group is usable only after this call.
        SopcMasterGroup mg = new SopcMasterGroup();
        mg.init(mgInfo, moduleName, multipleMasterGroups);
        return mg;
    }

    /**
     * Init the new master group
     * @param mgInfo the MasterGroupReportInfo for this module
     * @param moduleName cpu name
     * @param multipleMasterGroups are there multiple master groups in this cpu
     */
    public void init(MasterGroupReportInfo mgInfo, String moduleName, boolean multipleMasterGroups)
    {
        if (debugMessagesOn )
        {
            System.out.println("\nInit Master Group for :"+moduleName);
        }
        this.masterNames = mgInfo.getMasterNames();
        this.masterGroupDesc = calcMasterGroupDesc(moduleName,
                multipleMasterGroups, mgInfo.getMasterNames(), mgInfo.getAddressGroup());
        this.addressGroup = mgInfo.getAddressGroup();
        // A fresh list each time, so calling init again drops every device added before.
        this.connectedDevices = new ArrayList<SopcConnectedDevice>();
        for(SlaveInfo slaveInfo: mgInfo.getSlaveInfos())
        {
            SopcConnectedDevice dev = SopcConnectedDevice.create(slaveInfo);
            // Hidden devices are left out entirely. No lookup here will find them, and
            // getSlaveDescs does not list them.
            if (!dev.hideDevice())
            {
                if (debugMessagesOn ) System.out.println("\tConnectedDevice module name: "
                        + dev.getModuleName());
                this.connectedDevices.add(dev);
            }
            else
            {
                if (debugMessagesOn ) System.out.println("\tConnectedDevice \"HIDDEN\" module name: "+dev.getModuleName());
                
            }
        }
    }

    /**
     * Calculate the master group desc
     * @param moduleName cpu name
     * @param multipleMasterGroups are there multiple master groups in this cpu
     * @param masterNames names of the masters in this master group
     * @param addressGroup address group of this master group
     * @return descriptive name
     */
    private static String calcMasterGroupDesc(String moduleName,
            boolean multipleMasterGroups, List<String> masterNames,
            int addressGroup)
    {
        // With one group the description is the bare module name, e.g. "cpu0".
        if (!multipleMasterGroups)
        {
            return moduleName;
        }
        // With several groups each master name is appended in list order. For example, module cpu0
        // with masters data_master and instruction_master gives
        // "cpu0_data_master_instruction_master". An empty master list gives just the module name.
        String masterName = moduleName;
        for(String name: masterNames)
        {
            masterName += "_" + name;
        }
        return masterName;
    }

    /**
     * The module that this master group belongs to
     */
    public SopcModule module;

    /**
     * Get the module that this master group belongs to
     * @return Module that this master group belongs to.
     */
    public SopcModule getModule()
    {
        return module;
    }

    /**
     * Allows slave to fill in internal pointers to this master
     * @param sys owning system
     * @param mod owning module
     */
    public void doYourInternalPointers(SopcSystem sys, SopcModule mod)
    {
        // Must run before either warning lookup. Their not-found path calls getModule().getName(),
        // which throws while module is still null.
        this.module = mod;
        for(SopcConnectedDevice dev: this.connectedDevices)
        {
            dev.doYourInternalPointers(sys);
        }
    }

    
    /**
     * Look for the SopcConnectedDevice that maps to the given slave
     * @param desiredSystemSlaveName desired SystemSlaveName (Slave name with full hierarchy)
     * @return SopcConnectedDevice for this SopcMasterGroup or null if nonextent
     */
    public SopcConnectedDevice getDeviceBySystemSlaveNameOrNull(String desiredSystemSlaveName)
    {
        // Linear scan where the first device owning a slave with that exact, case-sensitive name
        // wins. A null argument never matches and yields null.
        for(SopcConnectedDevice dev: this.getConnectedDevices())
        {
            for(SopcSlave slave: dev.getSlaves())
            {
                if (slave.getSystemSlaveName().equals(desiredSystemSlaveName))
                {
                    return dev;
                }
            }
        }
        return null;
    }
    
    /**
     * Look for the SopcConnectedDevice that maps to the given slave, or logs a warning.
     * @param desiredSystemSlaveName desired SystemSlaveName (Slave name with full hierarchy)
     * @return SopcConnectedDevice for this SopcMasterGroup or null if nonextent
     */
    public SopcConnectedDevice getDeviceBySystemSlaveName(String desiredSystemSlaveName)
    {
        SopcConnectedDevice dev = getDeviceBySystemSlaveNameOrNull(desiredSystemSlaveName);
        if (dev != null)
        {
            return dev;
        }
        // The warning is only logged, and callers still receive null.
        LoggingModelUtils.logStatus(Level.WARNING,  Messages.MAPPED_SLAVE_NOT_FOUND, new Object[] {desiredSystemSlaveName, this.getModule().getName()});
        return dev;
    }

    
    /**
     * Look for the SopcConnectedDevice that maps to the given slave desc
     * @param desiredSlaveDesc desired SlaveDesc (Is a shortened Slave name without full hierarchy)
     * @return SopcConnectedDevice for this SopcMasterGroup or null if nonextent
     */
    public SopcConnectedDevice getDeviceBySlaveDescOrNull(String desiredSlaveDesc)
    {
        // Matches on the short slave description, not the hierarchical name, and returns the first
        // match. A null argument never matches.
        for(SopcConnectedDevice dev: this.getConnectedDevices())
        {
            if (dev.getSlaveDesc().equals(desiredSlaveDesc))
            {
                return dev;
            }
        }
        return null;
    }
    
    /**
     * Look for the SopcConnectedDevice that maps to the given slave desc, and logs a warning to identify that the device is missing.
     * @param desiredSlaveDesc desired SlaveDesc (Is a shortened Slave name without full hierarchy)
     * @param prefix a prefix to put in front of the desired slave desc to make it clearer in the error message
     * @return SopcConnectedDevice for this SopcMasterGroup or null if nonextent
     */
    public SopcConnectedDevice getDeviceBySlaveDesc(String desiredSlaveDesc, String prefix)
    {
        SopcConnectedDevice dev = getDeviceBySlaveDescOrNull(desiredSlaveDesc);
        if (dev != null)
        {
            return dev;
        }
        // The prefix only appears in the warning text. The lookup itself uses the bare
        // description.
        LoggingModelUtils.logStatus(Level.WARNING,  Messages.MAPPED_SLAVE_NOT_FOUND, new Object[] {prefix+desiredSlaveDesc, this.getModule().getName()});
        return dev;
    }
    
    /**
     * Look for the SopcConnectedDevice that maps to the given slave desc, and returns true if the it is found.
     * @param desiredSlaveDesc desired SlaveDesc (Is a shortened Slave name without full hierarchy)
     * @return returns true if it is found.
     */
    public boolean isDeviceBySlaveDesc(String desiredSlaveDesc)
    {
        SopcConnectedDevice dev = getDeviceBySlaveDescOrNull(desiredSlaveDesc);
        if (dev != null)
        {
            return true;
        }
        return false;
    }

    
    /**
     * Get the list of SlaveDescs for this master group 
     * @return a list of SlaveDescs for this master group. The list is sorted alphabetically.
     */
    public List<String> getSlaveDescs()
    {
        // A new list on every call, so sorting it leaves connectedDevices in its own order.
        List<String> slaveDescs = new ArrayList<String>();
        for(SopcConnectedDevice dev: this.getConnectedDevices())
        {
            slaveDescs.add(dev.getSlaveDesc());
        }
        // Natural String order is case-sensitive, so uppercase names sort before lowercase.
        // Duplicate descriptions are kept.
        Collections.sort(slaveDescs);
        return slaveDescs;
    }

    
    /**
     * Gates the console tracing in init.
     */
    private boolean debugMessagesOn = false;
}

/*
 * Describes one slave device as one master group sees it. create(SlaveInfo) copies the address,
 * span, endianness, access flags and interrupt data, and wraps each slave ConnectionPointReport in
 * a SopcSlave. doYourInternalPointers then resolves the owning SopcModule by name and lets each
 * SopcSlave link back to this device. isSameResource decides whether two devices share hardware by
 * checking module name, slave system names and then address groups. The is...Device and hideDevice
 * predicates each OR one configuration flag across all slaves.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.utils.EnsembleReportUtils;
import com.torrazo.embeddedsw.swinfo.utils.SlaveInfo;
import com.torrazo.sopcreport.ConnectionPointReport;

import java.util.ArrayList;
import java.util.List;

import smirnoff.XMLElementListType;
import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

public class SopcConnectedDevice
{
    @XMLItemDescription("The name of the SOPC Builder module that owns this device")
    @XMLElementName("moduleName")
    public String moduleName;

    @XMLItemDescription("The canonical name of the device as viewed by a master group (e.g. uart0)")
    @XMLElementName("slaveDesc")
    public String slaveDesc;

    @XMLItemDescription("Information about each slave associated with this connected device")
    @XMLElementName("slave")
    @XMLElementListType(SopcSlave.class)
    public List<SopcSlave> slaves;

    @XMLItemDescription("The byte base address of the device as viewed by a master group")
    @XMLElementName("baseAddress")
    public long baseAddress;

    @XMLItemDescription("The number of bytes occupied by the device as viewed by a particular master group")
    @XMLElementName("span")
    public long span;

    @XMLItemDescription("True if the device required big-endian addressing (default is little-endian)")
    @XMLElementName("isBigEndian")
    public boolean isBigEndian;

    @XMLItemDescription("True if a device's connection to a CPU allows instruction fetches")
    @XMLElementName("isInstructionAccessible")
    public boolean isInstructionAccessible;

    @XMLItemDescription("True if a device's connection to a CPU allows data accesses")
    @XMLElementName("isDataAccessible")
    public boolean isDataAccessible;

    @XMLItemDescription("True if a device's connection to a CPU allows tightly-coupled instruction fetches")
    @XMLElementName("isTightlyCoupledInstructionAccessible")
    public boolean isTightlyCoupledInstructionAccessible;

    @XMLItemDescription("True if a device's connection to a CPU allows tightly-coupled data accesses")
    @XMLElementName("isTightlyCoupledDataAccessible")
    public boolean isTightlyCoupledDataAccessible;

    @XMLItemDescription("True if a device has an associated interrupt connected to the master module")
    @XMLElementName("hasIrq")
    public boolean hasIrq;

    /**
     * Set to -1 by init when hasIrq is false, so check hasIrq before trusting this value.
     */
    @XMLItemDescription("Interrupt number as seen by the master module (only valid if hasIrq is true)")
    @XMLElementName("irqNumber")
    public int irqNumber;

    public String getModuleName()
    {
        return moduleName;
    }

    public String getSlaveDesc()
    {
        return slaveDesc;
    }

    public List<SopcSlave> getSlaves()
    {
        return slaves;
    }

    public long getBaseAddress()
    {
        return baseAddress;
    }

    /**
     * Alias of getBaseAddress that reads the same field, so it also reflects any patchBaseAddress
     * call.
     */
    public long getAddress()
    {
        return baseAddress;
    }

    /**
     * Replaces only the base address; span, flags and the slave list keep the values init copied.
     */
    public void patchBaseAddress( long newBaseAddress )
    {
        baseAddress = newBaseAddress;
    }

    public long getSpan()
    {
        return span;
    }

    public boolean isBigEndian()
    {
        return isBigEndian;
    }

    public boolean isInstructionAccessible()
    {
        return isInstructionAccessible;
    }

    /**
     * Alias of isInstructionAccessible; each connectedTo... method below mirrors the matching
     * is...Accessible getter in the same way.
     */
    public boolean connectedToInstructionMaster()
    {
        return isInstructionAccessible;
    }

    public boolean isDataAccessible()
    {
        return isDataAccessible;
    }

    public boolean connectedToDataMaster()
    {
        return isDataAccessible;
    }

    public boolean isTightlyCoupledInstructionAccessible()
    {
        return isTightlyCoupledInstructionAccessible;
    }

    public boolean connectedToTightlyCoupledInstructionMaster()
    {
        return isTightlyCoupledInstructionAccessible;
    }

    public boolean isTightlyCoupledDataAccessible()
    {
        return isTightlyCoupledDataAccessible;
    }

    public boolean connectedToTightlyCoupledDataMaster()
    {
        return isTightlyCoupledDataAccessible;
    }

    public boolean hasIrq()
    {
        return hasIrq;
    }

    public int getIrqNumber()
    {
        return irqNumber;
    }

    /**
     * Leaves slaves null, so doYourInternalPointers, isSameResource and the boolean queries, which
     * all iterate slaves, need the list set before they are called.
     */
    public static SopcConnectedDevice create()
    {
        SopcConnectedDevice mappedSlave = new SopcConnectedDevice();
        return mappedSlave;
    }

    public static SopcConnectedDevice create( SlaveInfo slaveInfo )
    {
        SopcConnectedDevice mappedSlave = new SopcConnectedDevice();
        mappedSlave.init( slaveInfo );
        return mappedSlave;
    }

    /**
     * Copies every field from SlaveInfo in one pass; the list is built fresh, so each device owns
     * its own SopcSlave objects.
     */
    private void init( SlaveInfo slaveInfo )
    {
        moduleName = slaveInfo.getModule().getName();
        slaveDesc = slaveInfo.getSlaveDesc();
        slaves = new ArrayList<SopcSlave>();
        // Keeps SlaveInfo's slave order, which matters because isSameResource uses only
        // slaves.get(0) for the address-group comparison.
        for( ConnectionPointReport slaveReport : slaveInfo.getSlaves() )
        {
            SopcSlave sopcSlave = SopcSlave.create( slaveReport );
            slaves.add( sopcSlave );
        }
        baseAddress = slaveInfo.getAddress();
        span = slaveInfo.getSpan();
        isBigEndian = slaveInfo.isBigEndian();
        isInstructionAccessible = slaveInfo.isConnectedToInstructionMaster();
        isDataAccessible = slaveInfo.isConnectedToDataMaster();
        isTightlyCoupledInstructionAccessible = slaveInfo.isConnectedToTightlyCoupledInstructionMaster();
        isTightlyCoupledDataAccessible = slaveInfo.isConnectedToTightlyCoupledDataMaster();
        hasIrq = slaveInfo.hasIrq();
        // Uses -1 as the no-interrupt value. For example, when hasIrq is false, getIrqNumber is
        // never called and irqNumber becomes -1.
        irqNumber = (slaveInfo.hasIrq()) ? slaveInfo.getIrqNumber() : -1;
    }
    
    public SopcModule module;
    
    public SopcModule getModule()
    {
        return module;
    }
    
    /**
     * Resolves the module by moduleName first, then passes this device to each slave so the slaves
     * can refer back to their owner.
     */
    public void doYourInternalPointers(SopcSystem sys)
    {
        module = sys.getModuleOrNull( moduleName );
        for( SopcSlave slave : slaves )
        {
            slave.doYourInternalPointers( this );
        }
    }
    
    /**
     * Checks in three steps. Different module names return false at once. A shared systemSlaveName
     * in any pair of slaves returns true. Otherwise the first slaves' address groups decide. For
     * example, two devices of module mem0 with slaves mem0.a and mem0.b fall through to the
     * address-group test.
     */
    public boolean isSameResource( SopcConnectedDevice otherDevice )
    {
        if (!this.moduleName.equals( otherDevice.moduleName))
        {
            return false;
        }
        
        // If any of my slaves is the same as any of the other device's slaves,
        // we're the same
        for (SopcSlave mySlave : slaves)
        {
            for (SopcSlave otherSlave : otherDevice.slaves)
            {
                if (mySlave.systemSlaveName.equals( otherSlave.systemSlaveName ))
                {
                    return true;
                }
            }
        }
        
        // Both devices need at least one slave here, or get(0) throws IndexOutOfBoundsException;
        // only the first slave's address group is compared.
        int mySlaveAddressGroup = slaves.get(0).addressGroup;
        int otherSlaveAddressGroup = otherDevice.slaves.get(0).addressGroup;
        return EnsembleReportUtils.areAddressGroupsSameResource( mySlaveAddressGroup, otherSlaveAddressGroup );
    }
    
    /**
     * Returns true as soon as any slave reports the flag and false for an empty list, so one
     * flagged slave is enough to mark the whole device.
     */
    private boolean getSlaveOptionalBooleanConfiguration(String configName)
    {
        for (SopcSlave slave : slaves)
        {
            if (slave.getOptionalBooleanConfiguration( configName ))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Each predicate from here down passes a fixed configuration name to the OR over slaves.
     */
    public boolean isMemoryDevice()
    {
        return getSlaveOptionalBooleanConfiguration( "isMemoryDevice" );
    }

    public boolean isPrintableDevice()
    {
        return getSlaveOptionalBooleanConfiguration( "isPrintableDevice" );
    }

    public boolean isNonVolatileStorage()
    {
        return getSlaveOptionalBooleanConfiguration( "isNonVolatileStorage" );
    }

    public boolean isFlash()
    {
        return getSlaveOptionalBooleanConfiguration( "isFlash" );
    }

    public boolean isEthernetMacDevice()
    {
        return getSlaveOptionalBooleanConfiguration( "isEthernetMacDevice" );
    }
    
    public boolean isTimerDevice()
    {
        return getSlaveOptionalBooleanConfiguration( "isTimerDevice" );
    }
    
    public boolean hideDevice()
    {
        return getSlaveOptionalBooleanConfiguration( "hideDevice" );
    }
}

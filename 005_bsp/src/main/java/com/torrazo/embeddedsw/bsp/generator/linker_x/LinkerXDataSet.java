/*
 * Keeps the data for generating a linker script: memory devices, named memory regions placed on
 * those devices, section mappings that point at a region by name, stack and heap addresses, and
 * header assignment blocks. Callers add, update and remove entries; the entries are joined only by
 * names, with sections finding regions by case-insensitive name and regions holding their device.
 * validate runs device, section and region checks in that order and reports every problem through
 * logging. The copy constructor, add and deepCopy pull in another data set; the first two reuse
 * its element objects, while deepCopy builds new ones. An optional cache keeps one copy per name
 * of a region before it is adjusted.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

import com.torrazo.embeddedsw.bsp.generator.AssignmentBlock;
import com.torrazo.embeddedsw.bsp.generator.AssignmentBlockSet;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.utils.CpuArchitectureUtils;
import com.torrazo.embeddedsw.swinfo.utils.ICpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

public class LinkerXDataSet
{

    /**
     * Stays null until the first addCachedUnadjustedRegion call; keyed by exact region name and
     * holds copies, not the regions in memoryRegions.
     */
    private       Map <String, MemoryRegion>   savedUnadjustedRegions;
    /**
     * Insertion-ordered; lookups by slave description scan it in this order, so the first device
     * added under a name wins, while getMemoryDevices hands out a sorted snapshot instead.
     */
    private final Set<IMemoryDevice>           memoryDevices         = new LinkedHashSet<IMemoryDevice>();
    /**
     * Region names are meant to be unique ignoring case, which addMemoryRegion enforces; add and
     * the copy constructor fill this set directly and skip that check.
     */
    private final Set<MemoryRegion>            memoryRegions         = new LinkedHashSet<MemoryRegion>();
    /**
     * A plain list, so it can hold two mappings for one section name when filled by add;
     * validateSectionMappings reports such duplicates.
     */
    private final List<SectionMapping>         sectionMappings       = new ArrayList<SectionMapping>();
    /**
     * Only stored and copied here; nothing in this class reads it to decide anything.
     */
    private       boolean                      memoryDevicesLoaded   = false;
    private       long                         stackStartAddr        = 0;
    private       long                         heapLimitAddr         = 0;
    private       AssignmentBlockSet           headerBlockSet        = new AssignmentBlockSet();
    /**
     * When null, validation skips both the existence check of devices and the skipping of regions
     * on user-defined devices; the copy operations never carry it over.
     */
    private       SopcMasterGroup              cpuMasterGroup;
    private       ICpuArchitecture             cpuArchitecture;
    private       ICpuInfo                     cpuInfo;
    /**
     * Only stored; none of the copy or merge operations copy it.
     */
    private       String                       groupCommand;

    /**
     * @return the cpuArchitecture
     */
    public ICpuArchitecture getCpuArchitecture()
    {
        return cpuArchitecture;
    }

    /**
     * @param cpuArchitecture the cpuArchitecture to set
     */
    public void setCpuArchitecture(ICpuArchitecture cpuArchitecture)
    {
        this.cpuArchitecture = cpuArchitecture;
    }

    /**
     * @return the cpuInfo
     */
    public ICpuInfo getCpuInfo()
    {
        return cpuInfo;
    }

    /**
     * @param cpuInfo the cpuInfo to set
     */
    public void setCpuInfo(ICpuInfo cpuInfo)
    {
        this.cpuInfo = cpuInfo;
    }

    /**
     * @return the groupCommand
     */
    public String getGroupCommand()
    {
        return groupCommand;
    }

    /**
     * @param groupCommand the groupCommand to set
     */
    public void setGroupCommand(String groupCommand)
    {
        this.groupCommand = groupCommand;
    }

    /**
     * Leaves cpuArchitecture null, unlike the copy constructor given null, which sets the default
     * architecture.
     */
    public LinkerXDataSet()
    {
        stackStartAddr = 0;
        heapLimitAddr = 0;

        cpuMasterGroup = null;
        cpuArchitecture = null;
        cpuInfo = null;
    }

    /**
     * Shallow copy: the device, region and mapping objects are shared with the source, while the
     * header block set is rebuilt from the source's; cpuInfo, groupCommand and the
     * unadjusted-region cache are not carried over.
     */
    public LinkerXDataSet(LinkerXDataSet dataSet)
    {
        if (dataSet == null)
        {
            // With no source only the architecture is set; the collections stay empty and both
            // addresses stay zero.
            cpuArchitecture = CpuArchitectureUtils.getDefaultCpuArchitecture();
            return;
        }
        // The getters return sorted snapshots, so elements arrive here in sorted order rather than
        // the source's insertion order.
        memoryDevices.addAll(dataSet.getMemoryDevices());
        memoryRegions.addAll(dataSet.getMemoryRegions());
        sectionMappings.addAll(dataSet.getSectionMappings());
        memoryDevicesLoaded = dataSet.memoryDevicesLoaded;
        stackStartAddr = dataSet.stackStartAddr;
        heapLimitAddr = dataSet.heapLimitAddr;
        headerBlockSet = new AssignmentBlockSet(dataSet.getHeaderBlockSet());
        // Cleared so the copy skips the group-dependent validation steps until setCpuMasterGroup
        // is called.
        cpuMasterGroup = null;
        cpuArchitecture = dataSet.getCpuArchitecture();
    }

    /**
     * Merges another data set into this one and returns this for chaining; devices and regions are
     * unioned by set equality, mappings are appended, and the loaded flag, addresses and header
     * block set are overwritten by the other's, while cpuArchitecture is left as it is.
     */
    public LinkerXDataSet add(LinkerXDataSet dataSet)
    {
        if (dataSet == null)
        {
            return this;
        }
        memoryDevices.addAll(dataSet.getMemoryDevices());
        memoryRegions.addAll(dataSet.getMemoryRegions());
        sectionMappings.addAll(dataSet.getSectionMappings());
        memoryDevicesLoaded = dataSet.memoryDevicesLoaded;
        stackStartAddr = dataSet.stackStartAddr;
        heapLimitAddr = dataSet.heapLimitAddr;
        headerBlockSet = new AssignmentBlockSet(dataSet.getHeaderBlockSet());
        return this;
    }

    /**
     * Appends new copies of every device, region and mapping of the other set to this one,
     * overwrites the scalar fields, header blocks and architecture, and merges its
     * unadjusted-region cache; a null source changes nothing.
     */
    public LinkerXDataSet deepCopy(LinkerXDataSet dataSet)
    {
        if (dataSet == null)
        {
            return this;
        }
        
        //Copy memory devices
        for (IMemoryDevice device : dataSet.getMemoryDevices())
        {
            IMemoryDevice newDevice = null; 
            // A source that implements IDerivedMemoryDevice gets a DerivedMemoryDevice copy so the
            // copy keeps the derived type; any other device becomes a plain MemoryDevice.
            if (device instanceof IDerivedMemoryDevice)
            {
                newDevice = new DerivedMemoryDevice(device);
            }
            else
            {
                newDevice = new MemoryDevice(device); 
            }
            // The user-defined flag is set on the copy explicitly rather than left to the copy
            // constructor.
            if (device.isUserDefinedDevice())
            {
               newDevice.setUserDefined(true);
            }
            memoryDevices.add(newDevice);
        }
        
        // Copy memory regions
        for(MemoryRegion region : dataSet.getMemoryRegions())
        {
            MemoryRegion newRegion = new MemoryRegion(region);
            // As with devices, the derived flag is set explicitly on each copied region and,
            // below, on each copied mapping.
            if (region.isDerived())
            {
                newRegion.setDerived(true);
            }
            memoryRegions.add(newRegion);
        }
        
        // Copy section mappings
        for(SectionMapping section : dataSet.getSectionMappings())
        {
            SectionMapping newSection = new SectionMapping(section);
            if (section.isDerived())
            {
                newSection.setDerived(true);
            }
            sectionMappings.add(newSection);
        }
        
        memoryDevicesLoaded = dataSet.memoryDevicesLoaded;
        stackStartAddr = dataSet.stackStartAddr;
        heapLimitAddr = dataSet.heapLimitAddr;
        headerBlockSet = new AssignmentBlockSet(dataSet.getHeaderBlockSet());
        cpuArchitecture = dataSet.getCpuArchitecture();
        
        // Each cached region passes through addCachedUnadjustedRegion, which stores another copy
        // and keeps any entry this set already has under that name.
        if (dataSet.savedUnadjustedRegions != null)
        {
            for (MemoryRegion savedRegion : dataSet.savedUnadjustedRegions.values())
            {
              addCachedUnadjustedRegion(savedRegion);
            }
        }

        return this;
    }
    
    /**
     * memoryDevice must not be null; a device equal to one already registered under the same slave
     * description is logged as a duplicate and skipped, but an unequal device with that
     * description is still added, after which getMemoryDevice returns the older one.
     */
    public void addMemoryDevice(IMemoryDevice memoryDevice)
    {
        IMemoryDevice matchingDevice = getMemoryDevice(memoryDevice.getSlaveDesc());
        if (matchingDevice != null)
        {
            // if the data are the same don't add it
            if (matchingDevice.equals(memoryDevice))
            {
                LoggingModelUtils.logStatus(Level.SEVERE,Messages.ADDED_DUPLICATE_MEMORY_DEVICE, memoryDevice.getSlaveDesc());
                return;
            }
        }
        // The base address is logged in hex with a 0x prefix, e.g. base 4096 is shown as 0x1000.
        LoggingModelUtils.logVerbose(Messages.ADDED_MEMORY_DEVICE, memoryDevice.getSlaveDesc(), "0x" + Long.toHexString(memoryDevice.getBaseAddr()), memoryDevice.getSpan());
        memoryDevices.add(memoryDevice);
    }

    /**
     * Builds a TreeSet, so order comes from the devices' natural ordering and devices that compare
     * as equal appear once; the result is a read-only snapshot that does not follow later changes.
     */
    public SortedSet<IMemoryDevice> getMemoryDevices()
    {
        SortedSet<IMemoryDevice> sortedSet = new TreeSet<IMemoryDevice>(memoryDevices);
        return Collections.unmodifiableSortedSet(sortedSet);
    }

    /**
     * Exact, case-sensitive match on slave description, first hit in insertion order; a null name
     * matches nothing and gives null.
     */
    public IMemoryDevice getMemoryDevice(String memoryDeviceSlaveDesc)
    {
        for (IMemoryDevice memoryDevice : memoryDevices)
        {
            if (memoryDeviceSlaveDesc != null && memoryDeviceSlaveDesc.equals(memoryDevice.getSlaveDesc()))
            {
                return memoryDevice;
            }
        }
        return null;
    }

    /**
     * @return the IMemoryDevices that overlap the specified memory device
     */
    private List<IMemoryDevice> getOverlappingMemoryDevices(IMemoryDevice ref)
    {
        // The scan does not skip ref, so the result can include ref itself; validateMemoryDevices
        // drops entries equal to the device it checks.
        List<IMemoryDevice> overlappedDevices = new ArrayList<IMemoryDevice>();
        for (IMemoryDevice memoryDevice : memoryDevices)
        {
            if (memoryDevice.overlaps(ref))
            {
                overlappedDevices.add(memoryDevice);
            }
        }
        return overlappedDevices;
    }

    /**
     * Adds the given memory region to the set of memory regions
     * 
     * @param memoryRegion the memory region to add
     * @return true if memory region was added false if not
     */
    public boolean addMemoryRegion(MemoryRegion memoryRegion)
    {
        MemoryRegion matchingRegion = getMemoryRegion(memoryRegion.getName());
        if (matchingRegion != null)
        {
            //same object already in the set is a nop else its an error.
            if (matchingRegion == memoryRegion)
            {
                return false;
            }
            else
            {
            LoggingModelUtils.logStatus(Level.SEVERE,Messages.ADDED_DUPLICATE_MEMORY_REGION, memoryRegion.getName());
            return false;
            }
        }
        memoryRegions.add(memoryRegion);
        LoggingModelUtils.logVerbose(Messages.ADDED_MEMORY_REGION, memoryRegion.getName(), memoryRegion.getOffset(), memoryRegion.getDevice() == null ? "" : memoryRegion.getDevice().getSlaveDesc(), memoryRegion.getLength());
        return true;
    }

    /**
     * Same snapshot behaviour as getMemoryDevices, ordered by the regions' natural ordering.
     */
    public SortedSet<MemoryRegion> getMemoryRegions()
    {
        SortedSet<MemoryRegion> sortedSet = new TreeSet<MemoryRegion>(memoryRegions);
        return Collections.unmodifiableSortedSet(sortedSet);
    }

    /**
     * A region that is absent is logged as severe but the method carries on; if the region is
     * still present after remove, a RuntimeException is thrown.
     */
    public void removeMemoryRegion(MemoryRegion removeRegion)
    {
        if (!memoryRegions.remove(removeRegion))
            LoggingModelUtils.logStatus(Level.SEVERE,Messages.ATTEMPT_TO_REMOVE_MEMORY_REGION_NOT_PRESENT,removeRegion.getName());
        if (memoryRegions.contains(removeRegion))
        {
            throw new RuntimeException("NOT DELETED AS THOUGHT : " + removeRegion);
        }
        // Regions without a device, such as those orphaned by deleteMemoryDevice, are logged with
        // an empty slave name.
        String slaveName = "";
        if(removeRegion.getDevice() != null)
        {
            slaveName = removeRegion.getDevice().getSlaveDesc(); 
        }
        LoggingModelUtils.logVerbose(Messages.REMOVED_MEMORY_REGION,
                                                           removeRegion.getName(), 
                                                           removeRegion.getOffset(),
                                                           slaveName, 
                                                           removeRegion.getLength());
    }

    public boolean validate(IMessageLogger logger)
    {
        // The non-short-circuit &= makes all three checks run and log even after one fails; the
        // result is true only if every check passes.
        Boolean isValid = true;
        isValid = validateMemoryDevices(logger);
        isValid &= validateSectionMappings(logger);
        isValid &= validateMemoryRegions(logger);
        return isValid;
    }

    /**
     * Devices missing from the CPU master group are logged at INFO and do not fail validation;
     * only overlaps between distinct devices do.
     */
    private Boolean validateMemoryDevices(IMessageLogger logger)
    {

        Boolean isValid = true;
        for (IMemoryDevice memoryDevice : memoryDevices)
        {
            if((cpuMasterGroup != null) && !SopcUtils.isMemoryDevice(cpuMasterGroup, memoryDevice.getSlaveDesc()))
            {
                LoggingModelUtils.logStatus(Level.INFO, 
                        MessageFormat.format(Messages.NONEXISTENT_MEMORY_DEVICE.toString(), memoryDevice.getSlaveDesc()));
            }
            List<IMemoryDevice> matchingDevices = getOverlappingMemoryDevices(memoryDevice);
            // Every device is checked against all others, so a pair where each overlaps the other
            // is reported twice, once from each side.
            for (IMemoryDevice matchingDevice : matchingDevices)
            {
                if (!memoryDevice.equals(matchingDevice) && matchingDevice != null)
                {
                    isValid &= false;
                    LoggingModelUtils.logStatus(Level.SEVERE, 
                            MessageFormat.format(Messages.OVERLAPPING_MEMORY_DEVICE.toString(),
                                    memoryDevice.getSlaveDesc(), 
                                    Long.toHexString(memoryDevice.getBaseAddr()), 
                                    memoryDevice.getSpan(),
                                    matchingDevice.getSlaveDesc(), 
                                    matchingDevice.getBaseAddr(), 
                                    matchingDevice.getSpan()));
                }
            }
        }
        return isValid;
    }

    /**
     * With a master group set, regions on user-defined devices are logged and their own validate
     * is skipped, but they still take part in the overlap check below.
     */
    private Boolean validateMemoryRegions(IMessageLogger logger)
    {
        Boolean isValid = true;
        for (MemoryRegion region : memoryRegions)
        {
            if(cpuMasterGroup != null)
            {
                IMemoryDevice device = region.getDevice();
                if((device != null) && (device.isUserDefinedDevice()))
                {
                    LoggingModelUtils.logStatus(Level.INFO, 
                            MessageFormat.format(Messages.NONEXISTENT_MEMORY_REGION_DEVICE.toString(), region.getName(), device.getSlaveDesc()));
                    continue;
                }
            }
            isValid &= region.validate(logger);
        }
        isValid &= checkForOverlaps(logger);
        return isValid;
    }
    

    /**
     * Each region is compared with every region, itself included, and the map keeps one partner
     * per region, the last one the scan finds; one error is logged per map entry.
     */
    private Boolean checkForOverlaps(IMessageLogger logger)
    {
        Boolean isValid = true;
        Map<MemoryRegion, MemoryRegion> overlappedRegionMap = new HashMap<MemoryRegion, MemoryRegion>();
        for (MemoryRegion memoryRegion : memoryRegions)
        {
            getOverlappingMemoryRegions(memoryRegion, overlappedRegionMap);
        }
        Set<Entry<MemoryRegion, MemoryRegion>> set = overlappedRegionMap.entrySet();
        for (Entry<MemoryRegion, MemoryRegion> entry : set)
        {
            MemoryRegion key = entry.getKey();
            MemoryRegion value = entry.getValue();
            isValid &= false;
            LoggingModelUtils.logStatus(Level.SEVERE, MessageFormat.format(Messages.OVERLAPPING_MEMORY_REGION.toString(), key.getName(), key.getOffset(), key.getLength(), value.getName(), value.getOffset(), value.getLength()));
        }

        return isValid;
    }

    /**
     * Three passes: duplicate section names, non-derived mappings naming a region that does not
     * exist, and non-derived mappings whose region has zero length; any hit makes the result
     * false.
     */
    private boolean validateSectionMappings(IMessageLogger logger)
    {
        Boolean isValid = true;
        
        for (SectionMapping sectionMapping : sectionMappings)
        {
          // The duplicate test here is case-sensitive, unlike getSectionMapping; the break means
          // each mapping reports once, so three ".text" mappings give three messages rather than
          // six.
          for (SectionMapping sectionMapping2 : sectionMappings)
          {
              if (sectionMapping != sectionMapping2 && sectionMapping.getSectionName().equals(sectionMapping2.getSectionName()))
              {
                MessageUtils.todoF(logger, this, EMessageID.Other, 
                      MessageFormat.format(Messages.TODO_DUPLICATE_SECTION_MAPPING.toString(), sectionMapping.getSectionName()));
                isValid = false;
                
                // Don't continue to mark if more than one duplicate is found
                break;
              }
          }
        }
        
        // Collecting into a set reports each bad mapping once; derived mappings are exempt from
        // this and the zero-length check.
        Set<SectionMapping> invalidSectionSet = new HashSet<SectionMapping>();
        for (SectionMapping sectionMapping : sectionMappings)
        {
          if (!sectionMapping.isDerived())
          {
            // A mapping with a null region name also lands here, since getMemoryRegion returns
            // null for a null name.
            if (getMemoryRegion(sectionMapping.getRegionName()) == null) {
              invalidSectionSet.add(sectionMapping);
            }
          }
        }
        
        for (SectionMapping invalidSection : invalidSectionSet)
        {
            MessageUtils.todoF(logger, this, EMessageID.Other, MessageFormat.format(Messages.TODO_INVALID_SECTION_MAPPING.toString(), invalidSection.getSectionName(), invalidSection.getRegionName()));
            isValid &= false;
        }
        invalidSectionSet.clear();
        for (SectionMapping sectionMapping : sectionMappings)
        {
            MemoryRegion memoryRegion = getMemoryRegion(sectionMapping.getRegionName());
            if (!sectionMapping.isDerived() && memoryRegion != null)
            {
                if (memoryRegion.getLength() == 0) {
                    invalidSectionSet.add(sectionMapping);
                }
            }
        }
        for (SectionMapping invalidSection : invalidSectionSet)
        {
            MessageUtils.errorF(logger, this, EMessageID.Other, MessageFormat.format(Messages.SECTION_MAPPED_REGION_LENGTH_EQUALS_ZERO.toString(), invalidSection.getSectionName(), invalidSection.getRegionName()));
            isValid &= false;        }

        return isValid;
    }

    /**
     * A null slaveDesc skips every region and yields null; otherwise the first region in insertion
     * order whose contains accepts the triple is returned.
     */
    public MemoryRegion getMemoryRegion(String slaveDesc, long offset, long length)
    {
        for (MemoryRegion memoryRegion : memoryRegions)
        {
            if (slaveDesc == null)
            {
                continue;
            }
            if (memoryRegion.contains(slaveDesc, offset, length))
            {
                return memoryRegion;
            }
        }
        return null;
    }

    /**
     * @return null if not found, otherwise return the Memory Region
     */
    public MemoryRegion getMemoryRegion(long baseAddress, int length)
    {
        for (MemoryRegion memoryRegion : memoryRegions)
        {
            if (memoryRegion.contains(baseAddress, length))
            {
                return memoryRegion;
            }
        }
        return null;
    }

    /**
     * Offset and length are parsed with Long.decode, so "0x20", "#20" and "040" all mean 32 and
     * malformed text throws NumberFormatException; an unknown region name is logged and nothing
     * changes.
     */
    public void updateMemoryRegion(String memoryRegionName, String newDeviceSlaveDesc, String offset, String length)
    {
        MemoryRegion memoryRegion = getMemoryRegion(memoryRegionName);
        if (memoryRegion != null)
        {
            IMemoryDevice currentDevice = memoryRegion.getDevice();
            // Nothing is done only when length, offset and device all already match; a region with
            // no device never counts as unchanged and is always set again.
            if ( (memoryRegion.getLength() == Long.decode(length).longValue()) && 
                 (memoryRegion.getOffset() == Long.decode(offset).longValue()) &&
                 (currentDevice != null)      &&
                 (currentDevice.getSlaveDesc().equals(newDeviceSlaveDesc)))
            {
                return;
            }
            IMemoryDevice newDevice = null;
            // A null or empty slave description leaves newDevice null; an unknown description also
            // ends up null because getMemoryDevice finds nothing.
            if ((newDeviceSlaveDesc == null) ||newDeviceSlaveDesc.equals(""))
            {
                // This is now an orphan region
            }
            else
            {
                newDevice = getMemoryDevice(newDeviceSlaveDesc);
            }
            memoryRegion.set(memoryRegionName, newDevice, Long.decode(offset), Long.decode(length));
            LoggingModelUtils.logVerbose(Messages.CHANGED_MEMORY_REGION, memoryRegionName, newDeviceSlaveDesc, offset, length);
        }
        else
        {
            LoggingModelUtils.logError(Messages.ATTEMPT_TO_UPDATE_MEMORY_REGION_NOT_PRESENT, memoryRegionName);
        }
    }

    /**
     * Names match ignoring case; a null name returns null.
     */
    public MemoryRegion getMemoryRegion(String memoryRegionName)
    {
        for (MemoryRegion memoryRegion : memoryRegions)
        {
          if (memoryRegionName != null && memoryRegionName.toLowerCase().equals(memoryRegion.getName().toLowerCase()))
            {
                return memoryRegion;
            }
        }
        return null;
    }

    /**
     * Returns null in three cases: the section is not mapped (logged), its mapping has a null
     * region name (not logged), or the named region does not exist (logged).
     */
    public MemoryRegion getMemoryRegionForSection(String sectionName)
    {
        SectionMapping sectionMapping = getSectionMapping(sectionName);
        if (sectionMapping == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.MISSING_SECTION_MAPPING, sectionName);
            return null;
        }
        String regionName = sectionMapping.getRegionName();
        if (regionName == null)
        {
            return null;
        }
        MemoryRegion region = getMemoryRegion(regionName);
        if (region == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.SECTION_MAPPING_TO_NONEXISTANT_MEMORY_REGION, sectionName, regionName);
        }
        return region;
    }

    /**
     * @param compareRegion the memory region to compare
     * @param overlappedRegionMap the map to which memory regions overlapping
     *        the compared memory region will be added ; cannot be null
     * @return true if memory region overlaps with any other memory region(s)
     */
    private Boolean getOverlappingMemoryRegions(MemoryRegion compareRegion, Map<MemoryRegion, MemoryRegion> overlappedRegionMap)
    {
        // checkForOverlaps uses only the map; later hits for the same compareRegion replace
        // earlier ones in it.
        Boolean bOverlapped = false;
        for (MemoryRegion memoryRegion : memoryRegions)
        {
            if (memoryRegion.overlaps(compareRegion))
            {
                overlappedRegionMap.put(compareRegion, memoryRegion);
                bOverlapped = true;
            }
        }
        return bOverlapped;
    }

    /**
     * Creates a new section mapping with complete parameters.
     * 
     * @param sectionName cannot be null
     * @param regionName cannot be null or empty
     * @return null if input is bad, otherwise return the section mapping created
     */
    public SectionMapping addSectionMapping(String sectionName, String regionName)
    {
        if (sectionName == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE,Messages.NAME_IS_A_NULL_POINTER);
            return null; // nothing to point to!!!
        }
        if (sectionName.length() == 0)
        {
            LoggingModelUtils.logStatus(Level.SEVERE,Messages.NAME_IS_AN_EMPTY_STRING);
            return null; // zero string
        }
        if (regionName == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE,Messages.SECTION_HAS_NO_MEMORY_REGION_MAPPING, sectionName);
            return null;
        }
        if (regionName.length() == 0)
        {
            LoggingModelUtils.logStatus(Level.SEVERE,Messages.SECTION_HAS_NO_MEMORY_REGION_MAPPING, sectionName);
            return null;
        }
        SectionMapping sectionMapping = new SectionMapping(sectionName, regionName);
        if (addSectionMapping(sectionMapping))
        {
            return sectionMapping;
        }
        return null;
    }

    /**
     * Adds a complete section to the model. Do not add section mappings that already
     * exist.
     * 
     * @return true if the section mapping was added
     */
    public boolean addSectionMapping(SectionMapping section)
    {
        SectionMapping sectionMapping = getSectionMapping(section.getSectionName());
        if (sectionMapping != null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.DUPLICATE_SECTION_MAPPING, section.getSectionName(), section.getRegionName());
            return false;
        }
        sectionMappings.add(section);
        LoggingModelUtils.logVerbose(Messages.ADDED_SECTION_MAPPING, section.getSectionName(), section.getRegionName());
        return true;
    }

    /**
     * An empty section name is logged but the update still goes ahead; derived mappings and
     * missing sections are treated alike and logged as not present.
     */
    public void updateSectionMapping(String sectionName, String regionName)
    {
        if (sectionName == null)
        {
            LoggingModelUtils.logStatus(Level.SEVERE,Messages.NAME_IS_A_NULL_POINTER);
            return; // nothing to point to!!!
        }
        if (sectionName.length() == 0)
        {
            LoggingModelUtils.logStatus(Level.SEVERE,Messages.NAME_IS_AN_EMPTY_STRING);
        }
        SectionMapping existingMapping = getSectionMapping(sectionName);
        if (existingMapping != null && !existingMapping.isDerived())
        {
            String currentRegionName = existingMapping.getRegionName();
            // Setting the region a mapping already has is a no-op; a null regionName clears the
            // mapping and is logged at debug rather than verbose level.
            if (currentRegionName != null && currentRegionName.equals(regionName))
            {
                return;
            }
            String oldRegionName = existingMapping.getRegionName();
            existingMapping.setRegionName(regionName);
            if (regionName == null)
                LoggingModelUtils.logDebug(Messages.CHANGED_SECTION_MAPPING, sectionName, regionName, oldRegionName);
            else
                LoggingModelUtils.logVerbose(Messages.CHANGED_SECTION_MAPPING, sectionName, regionName, oldRegionName);
        }
        else
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.ATTEMPT_TO_UPDATE_MEMORY_SECTION_NOT_PRESENT, sectionName);
        }
    }

    /**
     * A read-only view over the live list, so it reflects later changes, unlike the sorted
     * snapshots of devices and regions.
     */
    public List<SectionMapping> getSectionMappings()
    {
        return Collections.unmodifiableList(sectionMappings);
    }

    /**
     * Case-insensitive match returning the first in list order; sectionName must not be null,
     * since toLowerCase is called on it.
     */
    public SectionMapping getSectionMapping(String sectionName)
    {
        for (SectionMapping sectionMapping : sectionMappings)
        {
            if (sectionMapping.getSectionName().toLowerCase().equalsIgnoreCase(sectionName.toLowerCase()))
            {
                return sectionMapping;
            }
        }
        return null;
    }

    /**
     * List.remove drops the first equal mapping; the removal is logged at verbose level even after
     * reporting that the mapping was absent.
     */
    public void removeSectionMapping(SectionMapping sectionMapping)
    {
        if (!sectionMappings.remove(sectionMapping))
            LoggingModelUtils.logStatus(Level.SEVERE,Messages.ATTEMPT_TO_REMOVE_MEMORY_SECTION_NOT_PRESENT, sectionMapping.getSectionName());
        LoggingModelUtils.logVerbose(Messages.REMOVED_SECTION_MAPPING, sectionMapping.getSectionName(), sectionMapping.getRegionName());
    }

    public long getStackStartAddr()
    {
        return stackStartAddr;
    }

    public void setStackStartAddr(long stackStartAddr)
    {
        this.stackStartAddr = stackStartAddr;
    }

    public long getHeapLimitAddr()
    {
        return heapLimitAddr;
    }

    public void setHeapLimitAddr(long heapLimitAddr)
    {
        this.heapLimitAddr = heapLimitAddr;
    }

    /**
     * Returns the live set, so changes made through it change this data set.
     */
    public AssignmentBlockSet getHeaderBlockSet()
    {
        return headerBlockSet;
    }

    /**
     * The header helpers below delegate to headerBlockSet without checks of their own.
     */
    public AssignmentBlock addHeaderBlock(String name)
    {
        return this.headerBlockSet.addBlock(name);
    }

    public void removeHeaderBlock(String name)
    {
        this.headerBlockSet.removeBlock(name);
    }

    public void addHeaderAssignment(AssignmentBlock block, String assignmentName, String assignmentValue)
    {
        this.headerBlockSet.addAssignment(block, assignmentName, assignmentValue);
    }

    public void addHeaderAssignment(AssignmentBlock block, String assignmentName, long assignmentValue)
    {
        this.headerBlockSet.addAssignment(block, assignmentName, assignmentValue);
    }

    public boolean isMemoryDevicesLoaded()
    {
        return memoryDevicesLoaded;
    }

    public void setMemoryDevicesLoaded(boolean memoryDevicesLoaded)
    {
        this.memoryDevicesLoaded = memoryDevicesLoaded;
    }

    public void setCpuMasterGroup(SopcMasterGroup cpuMasterGroup)
    {
        this.cpuMasterGroup = cpuMasterGroup;
    }

    /**
     * Regions on the device keep their name, offset and length but lose the device, then the
     * device is removed; an unknown name does nothing and logs nothing.
     */
    public void deleteMemoryDevice(String deviceName)
    {
        IMemoryDevice device = getMemoryDevice(deviceName);
        
        if (device != null)
        {
            for (MemoryRegion region : memoryRegions)
            {
                // Regions of earlier deleted devices have no device left
                if (region.getDevice() != null && region.getDevice().getSlaveDesc().equals(deviceName))
                {
                    region.set(region.getName(), null, region.getOffset(), region.getLength());
                }
            }
            if (!memoryDevices.remove(device))
            {
                LoggingModelUtils.logStatus(Level.SEVERE, Messages.ATTEMPT_TO_REMOVE_MEMORY_DEVICE_NOT_PRESENT,
                        deviceName);
                return;
            }
        }
    }
    
    public AssignmentBlock getHeaderBlock(String deviceMappingBlockName)
    {
        return this.headerBlockSet.searchForBlock(deviceMappingBlockName);
    }
    
    
    
    /**
     * Matches ignoring case, unlike getMemoryDevice, and returns the first region in insertion
     * order; a null slaveDesc throws once a region with a device is reached.
     */
    public MemoryRegion getMemoryRegionWithDevice(String slaveDesc)
    {
        for (MemoryRegion memoryRegion : memoryRegions)
        {
            IMemoryDevice device = memoryRegion.getDevice();
            if (device != null && slaveDesc.equalsIgnoreCase(device.getSlaveDesc()))
            {
                return memoryRegion;
            }
        }
        return null;
    }
    
    /**
     * The first region cached under a name wins and later calls with that name are ignored; a new
     * MemoryRegion built from the source is stored, not the source itself.
     */
    public void addCachedUnadjustedRegion(MemoryRegion srcMemoryRegion)
    {
        if (savedUnadjustedRegions == null)
        {
            savedUnadjustedRegions = new HashMap<String, MemoryRegion>();
        }
        
        // Don't add duplicates
        if (savedUnadjustedRegions.containsKey(srcMemoryRegion.getName()))
        {
            return;
        }
        MemoryRegion copyRegion = new MemoryRegion(srcMemoryRegion);
        savedUnadjustedRegions.put(srcMemoryRegion.getName(), copyRegion);
    }

    /**
     * Exact, case-sensitive lookup; null when nothing has been cached yet or the name is absent.
     */
    public MemoryRegion getSavedUnadjustedRegion(String srcMemoryRegionName)
    {
        if (savedUnadjustedRegions == null)
        {
            return null;
        }
        
        return savedUnadjustedRegions.get(srcMemoryRegionName);
    }
    
    
}

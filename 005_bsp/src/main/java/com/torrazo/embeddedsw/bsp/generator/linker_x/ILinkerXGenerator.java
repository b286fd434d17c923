/*
 * Contract for a generator that keeps a linker model of memory regions, section mappings and
 * memory devices, each added, fetched, updated and deleted by name. Alongside the regions and
 * mappings a user enters, it exposes derived regions and mappings as separate sorted sets, with
 * per-name checks for whether an entry is derived. It can also reload the model, add the default
 * regions, and compare a region set with the defaults.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

import com.torrazo.embeddedsw.bsp.generator.IGenerator;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public interface ILinkerXGenerator extends IGenerator
{
    /**
     * The offset and length arrive as strings, while MemoryRegion holds them as longs.
     */
    public void addMemoryRegion(String regionName, String memoryDevice,
            String offset, String length);

    public MemoryRegion getMemoryRegion(String regionName);

    public void updateMemoryRegion(String regionName, String memoryDevice,
            String offset, String length);

    public void deleteMemoryRegion(String regionName);

    /**
     * Only this add method reports an outcome, as a boolean.
     */
    public boolean addSectionMapping(String sectionName, String regionName);

    public void updateSectionMapping(String sectionName, String regionName);

    public SectionMapping getSectionMapping(String sectionName);

    public void deleteSectionMapping(String sectionName);

    public SortedSet<MemoryRegion> getCurrentMemoryRegions();

    public List<SectionMapping> getSectionMappings();

    public void reload();

    public Set<IMemoryDevice> getMemoryDevices();

    public SortedSet<SectionMapping> getDerivedSectionMappings();

    public SortedSet<MemoryRegion> getDerivedMemoryRegions();

    public void addDefaultMemoryRegions();

    public IMemoryDevice addMemoryDevice(final String name,
            final String offset, final String length);

    public void deleteMemoryDevice(final String name);

    public IMemoryDevice getMemoryDevice(final String name);

    public SortedSet<MemoryRegion> getMemoryRegions();

    public boolean compareToDefaultRegions(final Set<MemoryRegion> regions);

    public Boolean isDerivedSectionMapping(String linkerSection);

    public Boolean isDerivedMemoryRegion(String regionName);
}

/*
 * Collects the differences between a previous and a current BSP. Each kind of element (settings,
 * software packages, drivers, linker regions, section mappings, ignored files, memory devices) has
 * its own added, removed or updated collection. Callers fill it through the add, remove and update
 * methods. TclScriptExporter then reads it back through the getters and writes one script section
 * per kind, and hasDifferences tells whether anything was recorded at all. Removed drivers,
 * regions and section mappings are kept by name only, while additions and updates keep the whole
 * element because the exporter reads its fields. Nothing is ever cleared, so one instance
 * describes one comparison.
 */
package com.torrazo.embeddedsw.bsp.generator.export_tcl;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TclScriptDataSet 
{

	/**
	 * Keyed by module name, so adding a second driver for the same module replaces the first, and
	 * the exporter writes one set_driver line per module.
	 */
	public void addDriver(String moduleName,
			IDriverElement currentElement) 
	{
		addedDrivers.put(moduleName, currentElement);
	}


	public void addIgnoredFile(AbstractBsp.IgnoredFile ignoredFile) 
	{
		addedIgnoredFiles.add(ignoredFile);
	}


	public void addRegion(MemoryRegion region) 
	{
		addedRegions.add(region);
	}

	
	public void addSectionMapping(SectionMapping sectionMapping) 
	{
		addedSectionMappings.add(sectionMapping);
	}

	
	public void addSoftwarePackage(ISoftwarePackageElement toAdd) 
	{
		addedSwPackages.add(toAdd);
	}


	public Map<String, IDriverElement> getAddedDrivers()
	 {
		
		// Returns a read-only view rather than a copy, so the caller sees elements added later but
		// cannot change the data set through it; the other getters that wrap their collection with
		// Collections.unmodifiable work the same way.
		return Collections.unmodifiableMap(addedDrivers);
	}


	public Set<AbstractBsp.IgnoredFile> getAddedIgnoredFiles() 
	{
		return Collections.unmodifiableSet(addedIgnoredFiles);
	}


	public Set<MemoryRegion> getAddedRegions() 
	{
		return Collections.unmodifiableSet(addedRegions);
	}


	public Set<SectionMapping> getAddedSectionMappings() 
	{
		return Collections.unmodifiableSet(addedSectionMappings);
	}


	public Set<ISoftwarePackageElement> getAddedSwPackages() 
	{
		return Collections.unmodifiableSet(addedSwPackages);
	}


	public Set<String> getRemovedDrivers() 
	{
		return Collections.unmodifiableSet(removedDrivers);
	}


	public Set<AbstractBsp.IgnoredFile> getRemovedIgnoredFiles() 
	{
		return Collections.unmodifiableSet(removedIgnoredFiles);
	}


	public Set<String> getRemovedRegions()
	 {
		return Collections.unmodifiableSet(removedRegions);
	}


	public Set<String> getRemovedSectionMappings() 
	{
		return Collections.unmodifiableSet(removedSectionMappings);
	}


	public Set<SettingsDocument.Settings.SoftwarePackageInfo> getRemovedSwPackages() 
	{
		return Collections.unmodifiableSet(removedSwPackages);
	}


	public Set<MemoryRegion> getUpdatedRegions()
	 {
		return Collections.unmodifiableSet(updatedRegions);
	}


	public Set<SectionMapping> getUpdatedSectionMappings() 
	{
		return Collections.unmodifiableSet(updatedSectionMappings);
	}


	public Set<SettingsDocument.Settings.Setting> getUpdatedSettings() 
	{
		return Collections.unmodifiableSet(settings);
	}


	/**
	 * Checks every one of the fourteen collections and returns true as soon as any of them holds
	 * an element; the order of the checks only decides how early it stops, not the result.
	 * TclScriptGenerator skips writing a script when this returns false.
	 */
	public boolean hasDifferences() 
	{
		if (settings.size() > 0 )
			return true;
		
		if (removedSwPackages.size() > 0 )
			return true;
		
		if (addedSwPackages.size() > 0 )
			return true;

		if (addedDrivers.size() > 0 )
			return true;

		if (removedDrivers.size() > 0 )
			return true;
		
		if (removedRegions.size() > 0 )
			return true;

		if (addedRegions.size() > 0 )
			return true;

		if (updatedRegions.size() > 0 )
			return true;

		if (addedSectionMappings.size() > 0 )
			return true;
		
		if (removedSectionMappings.size() > 0 )
			return true;
		
		if (updatedSectionMappings.size() > 0 )
			return true;

		if (removedIgnoredFiles.size() > 0 )
			return true;

		if (addedIgnoredFiles.size() > 0 )
			return true;

		if (addedMemoryDevices.size() > 0 )
			return true;
		
		return false;
	}


	public void removeDriver(String moduleName) 
	{
		// Only the module name is kept; the exporter turns it into a set_driver none line for that
		// module, written before any added drivers.
		removedDrivers.add(moduleName);   
	}

	/**
	 * An ignored file recorded here is exported with the flag false, the opposite of what
	 * addIgnoredFile produces.
	 */
	public void removeIgnoredFile(AbstractBsp.IgnoredFile ignoredFile) 
	{
		removedIgnoredFiles.add(ignoredFile);   	
	}

	
	public void removeRegion(String regionName)
	{
		removedRegions.add(regionName);
	}

	
	public void removeSectionMapping(String sectionMappingName) 
	{
		removedSectionMappings.add(sectionMappingName);
	}

	
	public void removeSoftwarePackage(SettingsDocument.Settings.SoftwarePackageInfo previousElement) 
	{
		removedSwPackages.add(previousElement);
	}


	/**
	 * Unlike addRegion, a region recorded here is exported as update_memory_region, after all
	 * deletions and additions.
	 */
	public void updateRegion(MemoryRegion region) 
	{
		updatedRegions.add(region);
	}

	
	public void updateSectionMapping(SectionMapping sectionMapping) 
	{
		updatedSectionMappings.add(sectionMapping);
	}


	public void updateSetting(SettingsDocument.Settings.Setting currentSetting) 
	{
		settings.add(currentSetting);
	}
	
	
	public void addMemoryDevice(IMemoryDevice currentElement)
	{
		addedMemoryDevices.add(currentElement);
	}

	
	public Set<IMemoryDevice> getAddedMemoryDevices()
	{
		return addedMemoryDevices;
	}
	
	
	
	/**
	 * None of these hash collections keeps insertion order, so the lines within one script section
	 * come out in hash order, and an element equal to one already held is stored only once.
	 */
	private final Map<String, IDriverElement>		addedDrivers 		= new HashMap<String, IDriverElement>();
	private final Set<AbstractBsp.IgnoredFile>		addedIgnoredFiles 	= new HashSet<AbstractBsp.IgnoredFile>();
	private final Set<MemoryRegion>					addedRegions		= new HashSet<MemoryRegion>();
	private final Set<SectionMapping>				addedSectionMappings	= new HashSet<SectionMapping>();
	private final Set<ISoftwarePackageElement> 		addedSwPackages = new HashSet<ISoftwarePackageElement>();

	private final Set<String> 						removedDrivers 		= new HashSet<String>();
	private final Set<AbstractBsp.IgnoredFile>		removedIgnoredFiles = new HashSet<AbstractBsp.IgnoredFile>();
	private final Set<String>						removedRegions		= new HashSet<String>();
	private final Set<String>						removedSectionMappings = new HashSet<String>();
	private final Set<SettingsDocument.Settings.SoftwarePackageInfo> removedSwPackages = new HashSet<SettingsDocument.Settings.SoftwarePackageInfo>();

	private final Set<SettingsDocument.Settings.Setting> settings = new HashSet<SettingsDocument.Settings.Setting>();

		
	private final Set<MemoryRegion>					updatedRegions		= new HashSet<MemoryRegion>();
	private final Set<SectionMapping>				updatedSectionMappings	= new HashSet<SectionMapping>();
	
	
	private final Set<IMemoryDevice>				addedMemoryDevices	= new HashSet<IMemoryDevice>();
	
}

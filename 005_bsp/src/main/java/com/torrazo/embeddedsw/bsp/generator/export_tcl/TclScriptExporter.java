/*
 * Turns a TclScriptDataSet into the text of a script of BSP commands. export fills one list of
 * lines section by section in a fixed order: a comment header, then settings, memory devices,
 * memory regions, section mappings, drivers, software packages and ignored files. At the end it
 * joins the list with GeneratorUtils. Each section method returns without adding anything when its
 * collections are empty, so only the header is certain to appear. Otherwise a section writes a
 * boxed comment banner, a line holding one space, and one command per recorded change. The data
 * set is only read, never changed.
 */
package com.torrazo.embeddedsw.bsp.generator.export_tcl;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.utilities.SettingUtils;

import java.util.LinkedList;
import java.util.List;

public class TclScriptExporter 
{

	
	public TclScriptExporter( TclScriptDataSet dataSet )
	{
		this.dataSet = dataSet;
	}
	
	
	public String export() 
	{
		
		List<String> exportList = new LinkedList<String>();
		
		exportHeader( exportList);
		exportSettings(exportList);
		// Devices are written before regions and regions before section mappings. As a result,
		// commands that name a device's slave descriptor or a region come after the commands that
		// add them.
		exportDevices(exportList);
		exportRegions(exportList);
		exportSections(exportList);
		
		exportDrivers(exportList);

		exportSoftwarePackages(exportList);
		
		exportIgnoredFiles(exportList);

		return GeneratorUtils.stringListToString( exportList );
	}

	private void exportDevices(List<String> exportList) 
	{
		// The data set records memory devices only as additions, so this section depends on one
		// set. Each line is add_memory_device followed by the slave descriptor, base address and
		// span.
		if (dataSet.getAddedMemoryDevices().size() == 0 )
			return;
		
		exportList.add("######################################################################");
		exportList.add("#");
		exportList.add("# Exported User Memory Device Changes ");
		exportList.add("#");
		exportList.add("######################################################################");
		exportList.add(" ");
		
		for(IMemoryDevice device : dataSet.getAddedMemoryDevices() )
		{	
			exportList.add("add_memory_device " + device.getSlaveDesc() + 
					" " + device.getBaseAddr() + " " + device.getSpan());
		}
	}

	
	private void exportSoftwarePackages(List<String> exportList) 
	{

		// The section appears if either set has entries. Disabled packages are written first, then
		// each enabled package, with that package's set_setting lines directly after its
		// enable_sw_package line.
		if ( dataSet.getAddedSwPackages().size() == 0 && dataSet.getRemovedSwPackages().size() == 0 )
			return;
				
		exportList.add("######################################################################");
		exportList.add("#");
		exportList.add("# Exported Software Package Changes ");
		exportList.add("#");
		exportList.add("######################################################################");
		exportList.add(" ");
		
		// list of removed packages
		for( SettingsDocument.Settings.SoftwarePackageInfo previousElement : dataSet.getRemovedSwPackages() )
		{	

			exportList.add("disable_sw_package " + previousElement.getName() );
		}

		// list of added packages
		for( ISoftwarePackageElement swPackage : dataSet.getAddedSwPackages() )
		{	
			exportList.add("enable_sw_package " + swPackage.getName() );

			// list the settings of the added package
			for( SettingsDocument.Settings.Setting setting : swPackage.getSettings() )
			{
				exportList.add("set_setting " + setting.getSettingName() + 
						" " + SettingUtils.getSettingValueString(setting) );
			}

		}
		
		exportList.add(" ");

	}


	private void exportDrivers(List<String> exportList) 
	{
		
		if ( dataSet.getRemovedDrivers().size() == 0 && dataSet.getAddedDrivers().size() == 0 )
			return;
				
		// info header
		exportList.add("######################################################################");
		exportList.add("#");
		exportList.add("# Exported Driver Changes ");
		exportList.add("#");
		exportList.add("######################################################################");
		exportList.add(" ");
		
		// Removals come before additions, so a module found in both sets gets its set_driver none
		// line ahead of its new set_driver line.
		for( String moduleName : dataSet.getRemovedDrivers() )
		{
			exportList.add( "set_driver none " + moduleName );
		}
		
		// For a module uart0 whose added driver has name d and version 1.0, this writes set_driver
		// d:1.0 uart0, then one set_setting line per setting of that driver. The map is looked up
		// by key again for each part.
		for( String moduleName : dataSet.getAddedDrivers().keySet() )
		{
			
			exportList.add( "set_driver " + 
					dataSet.getAddedDrivers().get(moduleName).getName() + 
					":" + dataSet.getAddedDrivers().get(moduleName).getVersion() + " " + moduleName);
			
			// list the settings of the added driver
			for( SettingsDocument.Settings.Setting setting : dataSet.getAddedDrivers().get(moduleName).getSettings() )
			{	
				exportList.add("set_setting " + setting.getSettingName() + " " + 
						SettingUtils.getSettingValueString( setting) );
			}
			
		}

		
		exportList.add(" ");
		
	}


	
	private void exportSections( List<String> exportList )
	{
		
		// The section is written whenever any of the three sets has entries. Inside it, the order
		// is deletions, additions, then updates, and each add or update line gives the section
		// name and then the region name.
		if( dataSet.getRemovedSectionMappings().size() == 0 &&
			dataSet.getAddedSectionMappings().size() == 0 &&
			dataSet.getUpdatedSectionMappings().size() == 0 )
			return;
				
		// info header

		exportList.add("######################################################################");
		exportList.add("#");
		exportList.add("# Exported Linker Section Mappings");
		exportList.add("#");
		exportList.add("######################################################################");
		exportList.add(" ");
		

		for( String sectionMappingName : dataSet.getRemovedSectionMappings() )
		{
			exportList.add("delete_section_mapping " + sectionMappingName );
		}
		
		
		for( SectionMapping sectionMapping : dataSet.getAddedSectionMappings() )
		{
			String mappingElement =  "add_section_mapping " + 
					       sectionMapping.getSectionName() +
					       " " + sectionMapping.getRegionName();

			exportList.add( mappingElement );
		}
			
		for( SectionMapping sectionMapping : dataSet.getUpdatedSectionMappings() )
		{
			String mappingElement =  "update_section_mapping " + 
		       sectionMapping.getSectionName() + " " + sectionMapping.getRegionName();

			exportList.add( mappingElement );
		}				
		
		exportList.add(" ");
				
	}
	
	
	private void exportRegions( List<String> exportList )	
	{
		
		if ( 	dataSet.getRemovedRegions().size() == 0 	&&   
				dataSet.getAddedRegions().size() == 0   	&&
				dataSet.getUpdatedRegions().size() == 0 )
			return;
				
		// info header

		exportList.add("######################################################################");
		exportList.add("#");
		exportList.add("# Exported Linker Memory Regions ");
		exportList.add("#");
		exportList.add("######################################################################");
		exportList.add(" ");
		
		// list of removed regions
		for( String regionName : dataSet.getRemovedRegions() )
		{
			exportList.add("delete_memory_region " + regionName );
		}
		
		
		// list of new regions

		for( MemoryRegion region: dataSet.getAddedRegions() )
		{
			// A region named r1 on a device with slave descriptor s, at offset 0 with length 1024,
			// gives add_memory_region r1 s 0 1024. The offset and length are appended in their
			// string form.
			String regionElement =  "add_memory_region " + 
					       region.getName() +
					       " " + region.getDevice().getSlaveDesc() +
					       " " + region.getOffset() +
					       " " + region.getLength();		
			exportList.add( regionElement );
		}
		
		
		// list of updated regions

		for( MemoryRegion region: dataSet.getUpdatedRegions() )
		{
			// Updates carry the same four fields as additions and are written last, after all
			// deletions and additions.
			String regionElement =  "update_memory_region " + 
				       region.getName() +
				       " " + region.getDevice().getSlaveDesc() +
				       " " + region.getOffset() +
				       " " + region.getLength();		
			exportList.add( regionElement );
		}
			
		exportList.add(" ");
				
	}


	private void exportSettings( List<String> exportList  )
	{
		
		if (dataSet.getUpdatedSettings().size() == 0 )
		{
			return;
		}
		
		exportList.add("######################################################################");
		exportList.add("#");
		exportList.add("# Exported Setting Changes ");
		exportList.add("#");
		exportList.add("######################################################################");
		exportList.add(" ");
		
		// Each updated setting becomes set_setting with its name and the value text from
		// SettingUtils, the same form used for package and driver settings.
		for( SettingsDocument.Settings.Setting modifiedSetting : dataSet.getUpdatedSettings() )
		{	
			exportList.add("set_setting " + modifiedSetting.getSettingName() + " " +
					SettingUtils.getSettingValueString(modifiedSetting) );
		}
				
		exportList.add(" ");

	}


	private void exportIgnoredFiles(List<String> exportList) 
	{

		if ( dataSet.getRemovedIgnoredFiles().size() == 0 && dataSet.getAddedIgnoredFiles().size() == 0 )
			return;
				
		// info header
		exportList.add("######################################################################");
		exportList.add("#");
		exportList.add("# Exported Ignored File Changes ");
		exportList.add("#");
		exportList.add("######################################################################");
		exportList.add(" ");
		
		// Removed ignored files get false and added ones get true. For example, a file f in
		// component c added to the ignore list gives set_ignore_file c f true.
		for( AbstractBsp.IgnoredFile ignoredFile : dataSet.getRemovedIgnoredFiles() )
		{
			
			exportList.add( "set_ignore_file " + ignoredFile.getComponentName() + 
					        " " + ignoredFile.getFileName() + " " + "false" );
		}
		
		for( AbstractBsp.IgnoredFile ignoredFile : dataSet.getAddedIgnoredFiles() )
		{
			exportList.add( "set_ignore_file " + ignoredFile.getComponentName() + 
				    " " + ignoredFile.getFileName() + " " + "true" );
			
		}

		
		exportList.add(" ");		
	}
		
		

	private void exportHeader( List<String> exportList )
	{
		// Written on every call, even for an empty data set; TclScriptGenerator avoids a
		// header-only file by calling export only when hasDifferences is true.
		exportList.add("######################################################################");
		exportList.add("#");
		exportList.add("#  This is a generated Tcl script exported");
		exportList.add("#  by a user of the Altera Nios II BSP Editor.");
		exportList.add("#");
		exportList.add("#  It can be used with the Altera 'nios2-bsp' shell script '--script'");
		exportList.add("#  option to customize a new or existing BSP.");
		exportList.add("#");
		exportList.add("######################################################################");
		exportList.add(" ");			
	}
	
	
	private final TclScriptDataSet dataSet;


}

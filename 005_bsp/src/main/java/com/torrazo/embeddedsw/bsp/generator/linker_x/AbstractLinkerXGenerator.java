/*
 * Keeps the linker memory model for a BSP, in three layers: memory devices, named regions carved
 * from those devices, and mappings from sections to regions. Devices come from the CPU master
 * group's connected memory devices, from virtual devices supplied by defaults, and from
 * user-defined entries in the settings. A "cpuInfo" property change triggers loading from
 * settings; save writes back only the non-default, non-derived parts. Generation has two steps:
 * importPhase elaborates a copy of the working data set, and exportPhase renders linker.x,
 * linker.h and memory.gdb from that copy. Subclasses provide addDefaultMemoryRegions, and
 * importer, exporter and defaults must be set before loading or generating, since all three are
 * dereferenced without checks.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.bsp.settings.IPersist;
import com.torrazo.embeddedsw.bsp.settings.XmlBeanSettingsImporter;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.NiosDpxCpuInfo;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.FileAndConsoleLogger;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.extensions.IParameterGroups;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractLinkerXGenerator extends AbstractGenerator
		implements ILinkerXGenerator, IPersist, IParameterGroups {
	
	/**
	 * Consulted only by isDerivedMemoryRegion and isDerivedSectionMapping; while these fields are
	 * null, both lookups answer false.
	 */
	protected TreeSet<MemoryRegion> derivedRegions;
	protected TreeSet<SectionMapping> derivedSections;

	public static final String LinkerXFileRelativePath = "linker.x";
	public static final String GdbFileRelativePath = "memory.gdb";

	public static final String MEMORY_REGION_ADDED = "MEMORY_REGION_ADDED";
	public static final String MEMORY_REGION_DELETED = "MEMORY_REGION_DELETED";

	public static final String MEMORY_DEVICE_ADDED = "MEMORY_DEVICE_ADDED";
	
	/**
	 * Working model edited through this class and written by save; importPhase copies it and never
	 * elaborates it directly.
	 */
	protected LinkerXDataSet dataSet;
	protected ILinkerXImporter importer;
	protected ILinkerXExporter exporter;
	protected ILinkerXDefaults defaults;
	/**
	 * Set by enableTestMode and passed on to the exporter at the start of exportPhase.
	 */
	protected boolean testMode;

	/**
	 * Runs init so that the listener registrations and an empty data set exist as soon as the
	 * object is built.
	 */
	public AbstractLinkerXGenerator() {
		init();
	}

	/**
	 * Registering on its own propertyChangeSupport routes this generator's own events into
	 * propertyChange. Removing before adding on the shared system model keeps repeated init calls
	 * from registering it twice there. Each call also discards the current data set.
	 */
	public void init() {
		super.init();

		propertyChangeSupport.addPropertyChangeListener(this);
		dataSet = new LinkerXDataSet();
		SopcSystemModel.getInstance().removePropertyChangeListener(this);
		SopcSystemModel.getInstance().addPropertyChangeListener(this);
	}

	/**
	 * Fills the device list lazily, at most once per data set, and does nothing until a bsp is
	 * set. The loaded flag is set only when a CPU master group exists; without one, every call
	 * logs again and retries. Virtual devices from defaults are added after the physical ones.
	 */
	private void loadMemoryDevices() {
		if (bsp == null) return;
		if ( !dataSet.isMemoryDevicesLoaded())
		{
			LoggingModelUtils.logVerbose(Messages.LOADING_DEVICES);
			if ( bsp.getCpuMasterGroup() != null ) {

				dataSet.setCpuMasterGroup(bsp.getCpuMasterGroup());
				for (SopcConnectedDevice dev : bsp.getCpuMasterGroup().getConnectedDevices()) {
					// Only connected devices that report themselves as memory become devices;
					// other slaves cannot hold regions.
					if (dev.isMemoryDevice()) {
						MemoryDevice device = new MemoryDevice(dev.getSlaveDesc(), dev.getAddress(), dev.getSpan());
						dataSet.addMemoryDevice(device);
					}
				}
				// Add virtual memory devices created by linker
				IMemoryDevice taskMemoryDevice = defaults.getTaskMemoryVirtualDevice();
				if (taskMemoryDevice != null) {
					// add this device to the list
					dataSet.addMemoryDevice(taskMemoryDevice);
				}
				IMemoryDevice instructionMemoryDevice = defaults.getInstructionMemoryVirtualDevice();
				if (instructionMemoryDevice != null) {
					// add this device to the list
					dataSet.addMemoryDevice(instructionMemoryDevice);
				}
				dataSet.setMemoryDevicesLoaded(true);
			}
			LoggingModelUtils.logVerbose(Messages.LOADED_DEVICES);
		}
	}

	/**
	 * Null until the first importPhase; exportPhase and getElaboratedDataSet read it.
	 */
	private LinkerXDataSet elaboratedDataSet;

	/**
	 * The importer works on a separate LinkerXDataSet filled by deepCopy, so its changes do not
	 * land in the object that save persists.
	 */
	public void importPhase() {
		elaboratedDataSet = new LinkerXDataSet();
		elaboratedDataSet.deepCopy(dataSet);

		importer.importModel(elaboratedDataSet);
	}

	/**
	 * importPhase must run first, because every exporter and the final validation read
	 * elaboratedDataSet. All three texts are rendered with one shared Date before anything is
	 * written. A file marked as ignored is still rendered, but it is only logged, not written.
	 */
	public void exportPhase(String generateDirectory) throws IOException {

		LinkerHExporter linkerHExporter = new LinkerHExporter(elaboratedDataSet);
		GdbExporter gdbExporter = new GdbExporter(elaboratedDataSet);

		if (testMode) {
			exporter.enableTestMode();
		}

		Date date = new Date();

		// The design path is made relative to where linker.x will sit in generateDirectory, so the
		// generated headers can refer to it from there.
		String relativeSopcDesignPath = PathUtils.convertToRelativePath(bsp.getSopcDesignPath(), generateDirectory + File.separator + LinkerXFileRelativePath,false);
		if ( relativeSopcDesignPath != null )
		{
			// Windows separators become '/', so the recorded path reads the same on every host; a
			// null result is passed on unchanged.
			relativeSopcDesignPath = relativeSopcDesignPath.replace(File.separatorChar, '/');
		}
		
		// These four alt-load flags reach only the linker.x exporter; linker.h and memory.gdb do
		// not use them.
		boolean enableAltLoad = bsp.isAltLoadSettingEnabled();
		boolean altLoadCopyRoData = bsp.isAltLoadCopyRoDataSettingEnabled();
		boolean altLoadCopyRwData = bsp.isAltLoadCopyRwDataSettingEnabled();
		boolean altLoadCopyExceptions = bsp.isAltLoadCopyExceptionsSettingEnabled();
		
		String linkerXContents = exporter.export( date, bsp.getPhysicalCpuName(), bsp.getSopcSystem().getName(),
				relativeSopcDesignPath,
				LinkerXFileRelativePath,
				enableAltLoad,
				altLoadCopyRoData,
				altLoadCopyRwData,
				altLoadCopyExceptions);
		
		String linkerHContents = linkerHExporter.export( date, bsp.getPhysicalCpuName(), bsp.getSopcSystem().getName(),
				relativeSopcDesignPath,
				"linker.h");
		
		String gdbContents = gdbExporter.export( date, 
				bsp.getPhysicalCpuName(), bsp.getSopcSystem().getName(), relativeSopcDesignPath,
				GdbFileRelativePath );

		
		if ( isIgnoredFile( LinkerXFileRelativePath ) ) {
            LoggingModelUtils.logStatus(Level.FINE, Messages.IGNORED_GENERATE_FILE,getName(),LinkerXFileRelativePath);
        }
        else {
        	writeContents(linkerXContents, LinkerXFileRelativePath, generateDirectory);
        }
		
		if ( isIgnoredFile( "linker.h" ) ) {
            LoggingModelUtils.logStatus(Level.FINE, Messages.IGNORED_GENERATE_FILE,getName(),"linker.h");
        }
        else {
    		writeContents(linkerHContents, "linker.h", generateDirectory);
        }
		
		if ( isIgnoredFile( GdbFileRelativePath ) ) {
            LoggingModelUtils.logStatus(Level.FINE, Messages.IGNORED_GENERATE_FILE,getName(),GdbFileRelativePath);
        }
        else {
			writeContents(gdbContents, GdbFileRelativePath, generateDirectory);
        }
		
		// Validation runs after the files are written and reports to a fresh file-and-console
		// logger, so problems found here do not stop the export.
		if ( elaboratedDataSet != null ) {
			elaboratedDataSet.validate(new FileAndConsoleLogger());
		}
	}

	/**
	 * Order matters here: hardware and virtual devices load first, then user devices from the
	 * settings, so regions can name either kind. Regions load next, then section mappings that
	 * refer to them by name.
	 */
	protected void loadRegionsAndSections(SettingsDocument.Settings settings) {
		loadMemoryDevices();

		// Load user defined memory devices (devices that the HAL cannot find)
		XmlObject[] xmlDeviceObjects = settings.selectChildren("", "MemoryDevice");

		for (XmlObject xmlObject : xmlDeviceObjects) {
			if (xmlObject instanceof SettingsDocument.Settings.MemoryDevice) {
				// Add this memory device to the dataset
				SettingsDocument.Settings.MemoryDevice device = (SettingsDocument.Settings.MemoryDevice)xmlObject;
				// addMemoryDevice also fires MEMORY_DEVICE_ADDED. The user-defined flag set below
				// is what makes save write this device back out.
				IMemoryDevice userAddedDevice = addMemoryDevice(device.getSlaveDescriptor(),
						device.getBaseAddress(),
						device.getAddressSpan());
				
				// user defined device
				userAddedDevice.setUserDefined(true);
			}
		}

		LoggingModelUtils.logVerbose(Messages.LOADING_LINKERX_GENERATOR_REGIONS);
		Set<MemoryRegion> userRegions = new HashSet<MemoryRegion>();
		XmlObject[] xmlLinkerObjects = settings.selectChildren("", "LinkerRegion");
		for (XmlObject xmlObject : xmlLinkerObjects) {
			if (xmlObject instanceof SettingsDocument.Settings.LinkerRegion) {
				SettingsDocument.Settings.LinkerRegion userRegion = (SettingsDocument.Settings.LinkerRegion) xmlObject;

				// A region whose memory name matches no known device is dropped without a message.
				IMemoryDevice device = dataSet.getMemoryDevice( userRegion.getMemoryName() );
				if ( device != null ) {
					String sHexOffset = userRegion.getOffset();
					String sHexSize = userRegion.getSize();
					// Long.decode accepts "0x400" and "1024" alike, which matters because save
					// writes these values in decimal. A malformed value throws
					// NumberFormatException and ends the load.
					long offset = Long.decode(sHexOffset);
					long size = Long.decode(sHexSize);
					userRegions.add( new MemoryRegion( userRegion.getRegionName(),
						device, offset,size ) );
				}
			}
		}
		// An empty or default-equivalent set is replaced by freshly built defaults. For example,
		// saved regions that exactly match the defaults were never written by save, so the
		// defaults are rebuilt here either way.
		if ( (userRegions.size() == 0) || compareToDefaultRegions(userRegions) ) {
			addDefaultMemoryRegions();
			LoggingModelUtils.logInfo(Messages.DEFAULT_MEMORY_REGIONS_LOADED);
		} else {
			// The user's layout is used as it stands, plus the derived default regions, since save
			// never stores derived regions.
			for ( MemoryRegion region : userRegions ) {
				addMemoryRegion( region );
			}
			
			// Restore the derived default regions, which the user regions may not contain.
			Set<MemoryRegion> defaultRegions = defaults.getDefaultRegions(); 
			for ( MemoryRegion region : defaultRegions ) {
				if (region.isDerived()) {
					addMemoryRegion( region );
				}
			}
		}
		LoggingModelUtils.logVerbose(Messages.LOADED_LINKERX_GENERATOR_REGIONS);

        LoggingModelUtils.logVerbose(Messages.LOADING_LINKERX_GENERATOR_SECTIONS);
		XmlObject[] xmlSectionObjects = settings.selectChildren("", "LinkerSection");
		for (XmlObject xmlObject : xmlSectionObjects) {
			if (xmlObject instanceof SettingsDocument.Settings.LinkerSection) {
				SettingsDocument.Settings.LinkerSection section = (SettingsDocument.Settings.LinkerSection) xmlObject;
				dataSet.addSectionMapping( section.getSectionName(), section.getRegionName());
			}
		}
        LoggingModelUtils.logVerbose(Messages.LOADED_LINKERX_GENERATOR_SECTIONS);
	}

	/**
	 * Intentionally empty: loading happens in propertyChange through loadRegionsAndSections, once
	 * the CPU info is known.
	 */
	@Override
	public void load(SettingsDocument.Settings settings) {
	}

	/**
	 * Rebuilds the device list from the bsp and defaults while keeping the current regions and
	 * section mappings. The new data set starts with hardware and virtual devices only.
	 */
	public void reload() {
		// First cache the current memory regions and section mappings
		SortedSet<MemoryRegion> regions = dataSet.getMemoryRegions();
		List<SectionMapping> sections = dataSet.getSectionMappings();
		
		// Reset our data set to a fresh one
		dataSet = new LinkerXDataSet();
		// Forces loadMemoryDevices to repopulate the fresh data set instead of treating it as
		// already loaded.
		dataSet.setMemoryDevicesLoaded(false);

		loadMemoryDevices();

		// Now restore the cached regions and section mappings
		for ( MemoryRegion region : regions ) {
			dataSet.addMemoryRegion(region);
		}
		for ( SectionMapping section : sections ) {
			dataSet.addSectionMapping(section);
		}
	}

	/**
	 * Regions are written only when they differ from the defaults, so a default layout is
	 * regenerated on load rather than stored. Derived regions and mappings are skipped because
	 * loading restores them from defaults. Offset, size and span are written in decimal and device
	 * base addresses in "0x" hex, and Long.decode reads back both forms.
	 */
	public void save(SettingsDocument.Settings settings) {
		if (! compareToDefaultRegions( getCurrentMemoryRegions() )) {
			for (MemoryRegion region : dataSet.getMemoryRegions()) {
				if ( region.isDerived() ) continue;
				SettingsDocument.Settings.LinkerRegion linkerRegion = settings.addNewLinkerRegion();
				linkerRegion.setMemoryName( region.getDevice().getSlaveDesc() );
				linkerRegion.setRegionName( region.getName() );
				linkerRegion.setOffset( Long.toString( region.getOffset() ) );
				linkerRegion.setSize( Long.toString( region.getLength() ) );
				String hexBaseAddress = GeneratorUtils.convertToHexString( region.getBaseAddr() );
				linkerRegion.setBaseAddress(hexBaseAddress);
				linkerRegion.setAddressRange(region.getAddressRange());
			}
		}
		else {
            LoggingModelUtils.logInfo(Messages.DEFAULT_MEMORY_REGIONS_SAVED);
        }
		
		for (SectionMapping sectionMapping : dataSet.getSectionMappings() ) {
			if ( sectionMapping.isDerived() ) continue;
			SettingsDocument.Settings.LinkerSection linkerSection = settings.addNewLinkerSection();
			linkerSection.setSectionName(sectionMapping.getSectionName());
			linkerSection.setRegionName( sectionMapping.getRegionName() );
		}
		for (IMemoryDevice memoryDevice : dataSet.getMemoryDevices()) {
			// Hardware devices are found again from the system on load, so only user-defined
			// devices need to be stored.
			if (!memoryDevice.isUserDefinedDevice()) continue; //skip any non-user-defined device.
			SettingsDocument.Settings.MemoryDevice device = settings.addNewMemoryDevice();
			device.setSlaveDescriptor(memoryDevice.getSlaveDesc());
			device.setBaseAddress("0x" + Long.toHexString(memoryDevice.getBaseAddr()));
			device.setAddressSpan(Long.toString(memoryDevice.getSpan()));
		}
	}

	/**
	 * Returns true when userRegions is equivalent to the default regions. With no defaults, the
	 * answer is true only if userRegions is also null. Otherwise the non-derived counts must
	 * match, and then every pair across the full sets is checked. Example: defaults {A at 0x0}
	 * against user {B at 0x0}: the counts are 1 and 1 and the names differ, but the bases match,
	 * so the result is false.
	 */
	public boolean compareToDefaultRegions(Set<MemoryRegion> userRegions ) {
		if ( defaults == null && userRegions != null) {
			return false;
		}
		if ( defaults == null && userRegions == null) {
			return true;
		}
		Set<MemoryRegion> defaultRegions = defaults.getDefaultRegions();
		
		Set<MemoryRegion> defaultNonDerivedRegions = new HashSet<MemoryRegion>();
		for (MemoryRegion region : defaultRegions) {
			if ( region.isDerived() == false ) {
				defaultNonDerivedRegions.add(region);
			}
		}

		Set<MemoryRegion> userNonDerivedRegions = new HashSet<MemoryRegion>();
		for (MemoryRegion region : userRegions) {
			if ( region.isDerived() == false ) {
				userNonDerivedRegions.add(region);
			}
		}
	
		// Differing counts of non-derived regions decide the answer without any pairwise check.
		if ( defaultNonDerivedRegions.size() != userNonDerivedRegions.size() ) {
			return false;
		}
		boolean bHasDefaultRegions = true;
		for (MemoryRegion region1 : defaultRegions) {
			for (MemoryRegion region2 : userRegions) {
				// A region with a default's name must equal it in full; break leaves only the
				// inner loop, but the false flag stands.
				if (region1.getName().equals(region2.getName())) {
					if ( !region1.equals(region2)) {
						bHasDefaultRegions = false;
						break;
					}
				}
				// Two regions at one base address must also share a name.
				if ( region1.getBaseAddr() == region2.getBaseAddr()) {
					if ( !region1.getName().equals(region2.getName())) {
						bHasDefaultRegions = false;
						break;
					}
				}
			}
		}
		return bHasDefaultRegions;
	}

	/**
	 * True when the data set returns a mapping; null from addSectionMapping means it was not
	 * added.
	 */
	public boolean addSectionMapping(String sectionName, String memoryRegionName) {
		loadMemoryDevices();
		if ( getDataSet().addSectionMapping( sectionName, memoryRegionName ) != null ) {
			return true;
		} else {
			return false;
		}
	}

	public SectionMapping getSectionMapping(String sectionName) {
		loadMemoryDevices();
		return getDataSet().getSectionMapping( sectionName );
	}

	public List<SectionMapping> getSectionMappings() {
		loadMemoryDevices();
		return getDataSet().getSectionMappings();
	}

	/**
	 * MEMORY_REGION_ADDED fires only when the data set reports that the region was actually added.
	 */
	public void addMemoryRegion( MemoryRegion region ) {
		loadMemoryDevices();
		if ( getDataSet().addMemoryRegion(region) ) {
			propertyChangeSupport.firePropertyChange(MEMORY_REGION_ADDED, null, region);
		}
	}

	/**
	 * Unlike the add and delete methods, this neither loads devices nor fires an event.
	 */
	public void updateMemoryRegion(String memoryRegionName, String slaveDesc, String offset, String length) {
		getDataSet().updateMemoryRegion(memoryRegionName, slaveDesc, offset, length);
	}

	public void updateSectionMapping(String sectionName, String memoryRegionName) {
		getDataSet().updateSectionMapping(sectionName, memoryRegionName);
	}

	/**
	 * Both strings go through Long.decode, so "0x1000" and "4096" both work. An unknown device is
	 * logged as SEVERE and nothing is added.
	 */
	public void addMemoryRegion(String regionName, String device, String offset, String span) {

		// Convert Hex string to long
		long lOffset = Long.decode( offset );
		long lSpan = Long.decode( span );

		IMemoryDevice memoryDevice = getMemoryDeviceBySlaveDesc(device);
		if (memoryDevice == null) {
		    LoggingModelUtils.logStatus(Level.SEVERE, Messages.MEMORY_DEVICE_NOT_FOUND, regionName, device);
			return;
		}
		MemoryRegion region = new MemoryRegion(regionName, memoryDevice, lOffset, lSpan);
		addMemoryRegion(region);
	}

	/**
	 * A missing region is logged rather than thrown. The second lookup confirms the removal before
	 * MEMORY_REGION_DELETED fires, with the name as old value and null as new value.
	 */
	public void deleteMemoryRegion(String regionName) {
		loadMemoryDevices();
		MemoryRegion region = getDataSet().getMemoryRegion( regionName );
		if ( region == null ) {
			LoggingModelUtils.logStatus( Level.SEVERE, Messages.ATTEMPT_TO_REMOVE_MEMORY_REGION_NOT_PRESENT,regionName);
			return;
		}
		getDataSet().removeMemoryRegion(region);


		region = getDataSet().getMemoryRegion( regionName );
		if ( region != null ) {
			// Bad... It didn't get deleted as we thought.
			throw new RuntimeException( "NOT DELETED AS THOUGHT : " + region );
		}

		propertyChangeSupport.firePropertyChange(MEMORY_REGION_DELETED,regionName,null);

	}

	public SortedSet<MemoryRegion> getCurrentMemoryRegions() {
		loadMemoryDevices();
		return getDataSet().getMemoryRegions();
	}

	public MemoryRegion getMemoryRegion( String memoryRegionName ) {
		loadMemoryDevices();
		MemoryRegion memoryRegion = getDataSet().getMemoryRegion(memoryRegionName);
		return memoryRegion;
	}

	public IMemoryDevice getMemoryDeviceBySlaveDesc(String memoryDeviceSlaveDesc) {
		loadMemoryDevices();
		return getDataSet().getMemoryDevice(memoryDeviceSlaveDesc);
	}

	public LinkerXDataSet getDataSet() {
		return dataSet;
	}

	public LinkerXDataSet getElaboratedDataSet() {
		return elaboratedDataSet;
	}
	
	/**
	 * An unknown section name is only logged as SEVERE; no exception is thrown and no event fires.
	 */
	public void deleteSectionMapping(String sectionName) {
		loadMemoryDevices();
		SectionMapping desiredSection = getDataSet().getSectionMapping(sectionName);
		if (desiredSection != null) {
			getDataSet().removeSectionMapping( desiredSection );
		} else {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SECTION, sectionName);
		}
	}

	public void enableTestMode() {
		testMode = true;
	}

	public SortedSet<IMemoryDevice> getMemoryDevices() {
		return getDataSet().getMemoryDevices();
	}

	/**
	 * Events come both from this generator's own support and from the shared system model. An
	 * empty region set means a first load from the saved settings. Otherwise reload rebuilds the
	 * devices and keeps the edits made so far. The cast assumes bsp is an AbstractBsp.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// If the cpuInfo object has changed, load the regions and sections from the
		// loaded settings, or reload the current ones.
		if (evt.getPropertyName().equals("cpuInfo") && bsp != null) {
			XmlBeanSettingsImporter xmlBeanSettingsImporter = ((AbstractBsp)bsp).getLoadedEmbeddedSoftwareSettings();
			if ( xmlBeanSettingsImporter != null ) {
				if ( getCurrentMemoryRegions().size() == 0 ) {
					SettingsDocument.Settings settings = xmlBeanSettingsImporter.getSettingsParent();
					loadRegionsAndSections( settings );
				}
				else {
					reload();
				}
			}
		}
	}

	@Override
	public Collection<String> getExportFiles() {
		// The TreeSet orders the names as linker.h, linker.x, memory.gdb.
		Set<String> exportedFiles = new TreeSet<String>();
		exportedFiles.add(LinkerXFileRelativePath);
		exportedFiles.add("linker.h");
		exportedFiles.add(GdbFileRelativePath);
		return exportedFiles;
	}

	/**
	 * isValid starts from the data set's own check, and the .exceptions checks below can only turn
	 * it false. When there are neither sections nor regions, true is returned at once, regardless
	 * of isValid.
	 */
	public boolean validate(IMessageLogger logger) {
		// Validate the data set
		boolean isValid = true;
		isValid = dataSet.validate(logger);
		if ( dataSet.getSectionMappings().size() == 0 &&
			dataSet.getMemoryRegions().size() == 0 ) {
			return true;
		}

		// Find the virtual **.exceptions.** section
		SectionMapping exceptionsSection = null;
		for ( SectionMapping section : getDerivedSectionMappings() ) {
			if ( section.getSectionName().equals(".exceptions") ) {
				exceptionsSection  = section;
				break;
			}
		}

		// Find the region with the exception section
		if ( exceptionsSection != null ) {
			// The .exceptions section must point to an existing region, and that region must sit
			// where the CPU takes general exceptions.
			MemoryRegion exceptionsRegion = getMemoryRegion( exceptionsSection.getRegionName() );
			if ( exceptionsRegion == null ) {
				MessageUtils.errorF(logger, this, EMessageID.Other, MessageFormat.format( Messages.SECTION_REGION_MISSING.toString(),".exceptions"));
				isValid &= false;
			}
			else {
				long exceptionsRegionBaseAddress = exceptionsRegion.getBaseAddr();
				
				ICpuInfo cpuInfo = bsp.getCpuInfo();
				String exceptionsDeviceName = cpuInfo.getExceptionDeviceName();
				long generalExceptionAddress = 0;
				// A NiosDpx CPU reports the exception address directly. For other CPUs it is the
				// exception device base plus the general exception offset; for example, 0x8000 +
				// 0x20 means the region must start at 0x8020.
				if ( cpuInfo instanceof NiosDpxCpuInfo ) {
					generalExceptionAddress = cpuInfo.getExceptionAddress();
				}
				else {
					generalExceptionAddress = cpuInfo.getExceptionDevice().getBaseAddress() + cpuInfo.getGeneralExceptionOffset();
				}
				// A device mismatch is reported first, and the address is compared only when the
				// devices agree. A null exception device name skips the device check.
				if ( (exceptionsDeviceName != null) && !exceptionsDeviceName.equals( exceptionsRegion.getDevice().getSlaveDesc() )  ) {
					MessageUtils.errorF(logger, this, EMessageID.Other, MessageFormat.format( Messages.SECTION_DEVICE_MISMATCH.toString(),".exceptions",exceptionsRegion.getDevice().getSlaveDesc(), exceptionsDeviceName));
					isValid &= false;
					
				}
				else if ( generalExceptionAddress != exceptionsRegionBaseAddress ) {
					MessageUtils.errorF(logger, this, EMessageID.Other, MessageFormat.format( Messages.SECTION_START_ADDRESS_MISMATCH.toString(),".exceptions",exceptionsRegion.getName(),"general exception",GeneratorUtils.convertToHexString(generalExceptionAddress)));
					isValid &= false;
				}
			}
		}
		return isValid;
	}

	/* (non-Javadoc)
	 * @see com.torrazo.sopcmodel.extensions.IParameterGroups#getParameterGroups()
	 */
	public Map<String,List<IParameterDescriptor>> getParameterGroups() {
		return Collections.emptyMap();
	}

	/**
	 * Subclasses fill the data set with their default regions, typically through addMemoryRegion.
	 */
	abstract public void addDefaultMemoryRegions();

	/**
	 * Each region is removed through deleteMemoryRegion, so each removal fires
	 * MEMORY_REGION_DELETED.
	 */
	protected void deleteMemoryRegions() {
		for (MemoryRegion region : getCurrentMemoryRegions()) {
			deleteMemoryRegion(region.getName());
		}
	}

	/**
	 * Base and span are parsed with Long.decode, so hex and decimal strings both work. Devices
	 * added here do not trigger loadMemoryDevices; a listener receives MEMORY_DEVICE_ADDED with
	 * the new device.
	 */
	@Override
	public IMemoryDevice addMemoryDevice(String deviceName, String baseAddress, String span) {
		MemoryDevice device = new DerivedMemoryDevice(deviceName,
				Long.decode(baseAddress),
				Long.decode(span));
		dataSet.addMemoryDevice(device);

		// fire event
		propertyChangeSupport.firePropertyChange(MEMORY_DEVICE_ADDED,null,device);
		return device;
	}
	@Override
	public void deleteMemoryDevice(String deviceName) {
		dataSet.deleteMemoryDevice(deviceName);
	}

	/**
	 * Goes through getMemoryDeviceBySlaveDesc so the lookup first loads the devices lazily.
	 */
	@Override
	public IMemoryDevice getMemoryDevice(String deviceName) {
		return getMemoryDeviceBySlaveDesc(deviceName);
	}

	/**
	 * Unlike getCurrentMemoryRegions, this returns the data set's regions without loading devices
	 * first.
	 */
	@Override
	public SortedSet<MemoryRegion> getMemoryRegions() {
		return dataSet.getMemoryRegions();
	}

	/**
	 * Returns the matching mapping's own derived flag, or false when derivedSections is null or
	 * has no entry with that name.
	 */
	@Override
	public Boolean isDerivedSectionMapping(String linkerSectionMappingName) {
		if (derivedSections != null)
		{
			for (SectionMapping section : derivedSections) {
				if (section.getSectionName().equals(linkerSectionMappingName))
					return section.isDerived();
			}
		}
		return false;
	}

	/**
	 * Works like isDerivedSectionMapping, but matches region names in derivedRegions.
	 */
	@Override
	public Boolean isDerivedMemoryRegion(String linkerMemoryRegionName) {
		if (derivedRegions != null) {
			for (MemoryRegion region : derivedRegions) {
				if (region.getName().equals(linkerMemoryRegionName))
					return region.isDerived();
			}
		}
		return false;
	}
}

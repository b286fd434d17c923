package com.torrazo.embeddedsw.bsp.elements;

import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.sopcmodel.util.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Model of a driver software element. The base constructors run first, then this one replaces the
 * librarian categories and sets the driver defaults. validate() runs the package checks (at least
 * one OS) before it requires a hardware class name.
 */
public class DriverElement extends
		SoftwarePackageElement implements IDriverElement, IDriverElement.IModuleInstanceGeneratedFiles, IIsrSupportsPreemption
{
	/**
	 * Null until setHwClassName is called. validate() rejects null and the empty string.
	 */
	private String hwClassName = null;
	/**
	 * Starts at DEFAULT_BASE_COMPATIBLE_HW_VERSION ("7.1") from the constructor. The setter
	 * replaces it without any check, so it can become null.
	 */
	private Version baseCompatibleHWVersion;
	/**
	 * LinkedHashSet: iteration follows the order versions were added, and an equal version added
	 * twice is kept once.
	 */
	private Set<IVersion> specificCompatibleHWVersions = null;
	/**
	 * Null until setDeviceTreeCompatibleDevice is called.
	 */
	private String deviceTreeCompatibleDevice = null;
	/**
	 * These four sets are created empty in the constructor and keep insertion order. Their getters
	 * return the live sets, so changes made by callers show up here.
	 */
	private Set<String> deviceTreeRegisterProperties = null;
	private Set<String> deviceTreeRegisterPropertyGroups = null;
	private Set<String> deviceTreePinmuxRegisters = null;
	private Set<String> deviceTreePinmuxRegisterGroups = null;
	
	/**
	 * Non-static inner class, so each instance holds a reference to its DriverElement. It does not
	 * override equals or hashCode, so the set compares entries by identity.
	 */
	public class ModuleInstanceGeneratedFile implements IDriverElement.IModuleInstanceGeneratedFile
	{
		private final String sourceFile;
		private final SourceType type;

		/**
		 * Construct an instance of this file description
		 * @param sourceFile The source file
		 * @param type The type of source (C, CPP, ASM) the source is
		 */
		ModuleInstanceGeneratedFile(String sourceFile, SourceType type)
		{
			this.sourceFile = sourceFile;
			this.type = type;
		}

		/**
		 * Get the source file
		 * @return
		 * 		The source file name
		 */
		@Override
		public String getSourceFile()
		{
			return this.sourceFile;
		}

		/**
		 * Get the source type C, CPP, ASM
		 * @return
		 * 		The source file source type
		 */
		@Override
		public IDriverElement.SourceType getSourceType()
		{
			return this.type;
		}
	};

	/**
	 * HashSet with no defined order. Because entries compare by identity, adding the same path and
	 * type twice gives two entries.
	 */
	private Set<IModuleInstanceGeneratedFile> moduleInstanceGeneratedFiles;
	
	/**
	 * Whether the ISRs of this driver support preemption.
	 */
	private Boolean isrSupportsPreemption = false;

	/**
	 * The interrupt APIs supported by this driver; empty by default.
	 */
	private List<String> supportedInterruptApis = Collections.emptyList();
	
	/**
	 * The superclass constructors have already run here. This constructor passes a new list
	 * holding only LIBRARIAN_CATEGORY_DRIVER.
	 */
	public DriverElement()
	{
		// Parses the default string "7.1" into a Version.
		baseCompatibleHWVersion = Version.create(IDriverElement.DEFAULT_BASE_COMPATIBLE_HW_VERSION);
		specificCompatibleHWVersions = new LinkedHashSet<IVersion>();
		deviceTreeRegisterProperties = new LinkedHashSet<String>();
		deviceTreeRegisterPropertyGroups = new LinkedHashSet<String>();
		deviceTreePinmuxRegisters = new LinkedHashSet<String>();
		deviceTreePinmuxRegisterGroups = new LinkedHashSet<String>();
		List<String> librarianCategories = new ArrayList<String>();
		librarianCategories.add(LIBRARIAN_CATEGORY_DRIVER);
		setLibrarianCategories(librarianCategories);
		moduleInstanceGeneratedFiles = new HashSet<>();
	}
	
	/**
	 * This method will set attribute in the driver element to designated name,
	 * and set the same as value of the SW_DRIVER_ASSOCIATED_HW_MODULE librarian tag.
	 */
	@Override
	public void setHwClassName(String className)
	{
		// The field and the SW_DRIVER_ASSOCIATED_HW_MODULE tag always receive the same value, null
		// included.
		hwClassName = className;
		setLibrarianTag(ECatalogCardTag.SW_DRIVER_ASSOCIATED_HW_MODULE, className);
	}
	
	/**
	 * This method will return hardware class name of driver element.
	 * 
	 * @return String value for hardware class name.
	 */
	@Override
	public String getHwClassName()
	{
		return hwClassName;
	}
	
	/**
	 * Set the base compatible hardware version.
	 * 
	 * @param newValue
	 */
	@Override
	public void setBaseCompatibleHWVersion(Version newValue)
	{
		baseCompatibleHWVersion = newValue;
	}
	
	/**
	 * Get the base compatible hardware version.  The base compatible version represents all versions 
	 * with the same major and minor version that are compatible (e.g. 7.0.12). 
	 *
	 * @return The base compatible hardware version 
	 */
	@Override
	public IVersion getBaseCompatibleHWVersion()
	{
		return baseCompatibleHWVersion;
	}
	
	/**
	 * Add a specific compatible hardware version.  A specific hardware version represents the full 
	 * version (e.g. 8.0.52).  You generally only need to do this if you are compatible with an older 
	 * version that has a different major.minor (e.g. 7.0.12).
	 *  
	 * @param version The version to add to the list of compatible hardware versions.
	 */
	@Override
	public void addSpecificCompatibleHWVersion(Version version)
	{
		// No null check. Duplicates collapse only when the Version equality says so.
		specificCompatibleHWVersions.add(version);
	}
	
	/**
	 * Gets the collection of versions that are specifically compatible with this software package.  See
	 * the addSpecificCompatibleHWVersion method for a description.
	 * 
	 * @return A set of IVersion.
	 */
	@Override
	public Set<IVersion> getSpecificCompatibleHWVersions() 
	{
		// Returns the live set, not a copy.
		return specificCompatibleHWVersions;
	}

	/**
	 * This method will return the interface class of driver element.
	 * 
	 * @return subType
	 */
	public static Class<? extends IElement> getSubtype()
	{
		return IDriverElement.class;
	}

	@Override
	public Set<IModuleInstanceGeneratedFile> getModuleInstanceGeneratedFiles() {
		// Returns the live set; its iteration order is unspecified.
		return moduleInstanceGeneratedFiles;
	}

	@Override
	public void addModuleInstanceGeneratedFile(String sourceFile, SourceType sourceType) {
		// Every call makes a new entry and logs one info line with the source path.
		moduleInstanceGeneratedFiles.add(new ModuleInstanceGeneratedFile(sourceFile, sourceType));
		LoggingModelUtils.logInfo("Added source from callback: " + sourceFile);
	}

	/**
	 * Get whether the ISRs of this driver support preemption.
	 * 
	 * @return Whether preemption is supported
	 */
	@Override
	public Boolean getIsrSupportsPreemptionEnabled()
	{
		return isrSupportsPreemption;
	}

	/**
	 * @param preemptionEnabled
	 */
	@Override
	public void setIsrSupportsPreemptionEnabled(Boolean preemptionEnabled)
	{
		// Accepts null; getIsrSupportsPreemptionEnabled then returns null instead of false.
		isrSupportsPreemption = preemptionEnabled;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.torrazo.embeddedsw.bsp.elements.IDriverElement#getSupportedInterruptApis()
	 */
	@Override
	public List<String> getSupportedInterruptApis()
	{
		// The default is Collections.emptyList(), which cannot be modified. Callers must replace
		// it through the setter rather than add to it.
		return supportedInterruptApis;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.torrazo.embeddedsw.bsp.elements.IDriverElement#setSupportedInterruptApis(java.util.List)
	 */
	@Override
	public void setSupportedInterruptApis(List<String> apiList)
	{
		// Stores the caller's list reference as given.
		supportedInterruptApis = apiList;
	}
	
	/**
	 * Validate the Driver element
	 * 
	 * @param logger
	 * 		The error/warning message logger 
	 * @return
	 * 		Whether the validation has passed or not
	 */
	@Override
	public boolean validate(IMessageLogger logger)
	{
		// The package checks run first. If they fail, no hardware class name message is logged, so
		// only the first error is reported.
		if (!super.validate(logger)) 
		{
			return false;
		}

		// Check if a hardware class name is specified.
		if ((getHwClassName() == null) || (getHwClassName().equals("")))
		{		
			// Both null and "" lead here. The message uses the display name because the hardware
			// class name is missing.
			Message msg = Message.create(EMessageID.ValidationRelated);
			msg.setProblemDescription("There is no supported hardware class name specified for driver: " + 
					getDisplayName());
			msg.setLevel(EMessageLevel.Error);
			logger.receiveMessage(msg);
			return false;
		}
		return true;
	}

	@Override
	public void addDeviceTreeRegisterProperty(String name)
	{
		deviceTreeRegisterProperties.add(name);
	}

	@Override
	public Set<String> getDeviceTreeRegisterProperties()
	{
		return deviceTreeRegisterProperties;
	}

	@Override
	public void addDeviceTreeRegisterPropertyGroup(String name)
	{
		deviceTreeRegisterPropertyGroups.add(name);
	}

	@Override
	public Set<String> getDeviceTreeRegisterPropertyGroups()
	{
		return deviceTreeRegisterPropertyGroups;
	}
	
	@Override
	public void setDeviceTreeCompatibleDevice(String device)
	{
		this.deviceTreeCompatibleDevice = device;	
	}
	
	@Override
	public String getDeviceTreeCompatibleDevice()
	{
		return deviceTreeCompatibleDevice;
	}

	@Override
	public void addDeviceTreePinmuxRegister(String name)
	{
		deviceTreePinmuxRegisters.add(name);
	}

	@Override
	public Set<String> getDeviceTreePinmuxRegisters()
	{
		return deviceTreePinmuxRegisters;
	}

	@Override
	public void addDeviceTreePinmuxRegisterGroup(String name)
	{
		deviceTreePinmuxRegisterGroups.add(name);
	}

	@Override
	public Set<String> getDeviceTreePinmuxRegisterGroups()
	{
		return deviceTreePinmuxRegisterGroups;
	}
}

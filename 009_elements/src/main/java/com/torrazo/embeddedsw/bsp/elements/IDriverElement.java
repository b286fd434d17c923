package com.torrazo.embeddedsw.bsp.elements;

import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

import java.util.List;
import java.util.Set;

/**
 * The interface represents the driver software element instance.
 */

public interface IDriverElement extends  ISoftwarePackageElement {

	/**
	 * One generated file paired with its source language.
	 * DriverElement.ModuleInstanceGeneratedFile implements it.
	 */
	public interface IModuleInstanceGeneratedFile {
		/**
		 * Get the source file path
		 * @return
		 * 		The source file
		 */
		public String getSourceFile();

		/**
		 * Get the source type c-,cpp-, assembly 
		 * @return
		 * 		The source type
		 */
		public SourceType getSourceType();
	};

	/**
	 * Collects files generated per module instance. DriverElement implements it and logs each
	 * addition.
	 */
	public interface IModuleInstanceGeneratedFiles {
		/**
		 * Add a generated source file
		 * @param src
		 * 		The source file name and path
		 * @param srcType
		 * 		The source type of the generated file
		 */
		public void addModuleInstanceGeneratedFile(String src, SourceType srcType);

		/**
		 * Get the set of generated files for this 
		 * instance
		 * @return
		 * 		A set of IModuleInstanceGeneratedFile that were 
		 * 		generated for this instance.
		 */
		public Set<IModuleInstanceGeneratedFile> getModuleInstanceGeneratedFiles(); 
	}
	
	/**
	 * An enum defining the source type for module instance generated files.
	 */
	public enum SourceType {
		C_SOURCE,	// c files
		CPP_SOURCE,	// cpp files
		ASM_SOURCE	// assembly files
	};
	
	/**
	 * Supported interrupt API value for the legacy interrupt API.
	 */
	public static final String INTERRUPT_API_LEGACY = "legacy_interrupt_api";
	
	/**
	 * Supported interrupt API value for the enhanced interrupt API.
	 */
	public static final String INTERRUPT_API_ENHANCED = "enhanced_interrupt_api";
	
	/**
	 * Supported interrupt API value when the driver supports both APIs.
	 */
	public static final String INTERRUPT_API_BOTH = "both_interrupt_apis";

	/**
	 * The librarian category to which instances of this software element type belong
	 */
	public static final String LIBRARIAN_CATEGORY_DRIVER = "driver_element";
	
	/**
	 * The default base compatible hardware version of a driver.
	 */
	public static final String DEFAULT_BASE_COMPATIBLE_HW_VERSION = "7.1";

	/**
	 * Get the base compatible hardware version
	 * 
	 * @return
	 * 		The base compatible hardware version
	 */
	public IVersion getBaseCompatibleHWVersion();

	/**
	 * Get the set of hardware versions specifically supported by this driver (as opposed to the base 
	 * hardware version).
	 * @return
	 * 		A set of the specifically compatible hardware versions of this driver.
	 */
	public Set<IVersion> getSpecificCompatibleHWVersions();

	/**
	 * Get the hardware class name for which this driver was designed
	 * @return
	 */
	public String getHwClassName();
	
	/**
	 * Add a specific hardware version this driver is compatible with.
	 * 
	 * @param version
	 */
	public void addSpecificCompatibleHWVersion(Version version);
	
	/**
	 * Set the hardware class name
	 * 
	 * @param name
	 * 		The hardware class name
	 */
	public void setHwClassName(String name);
	
	/**
	 * Set the base compatible hardware version
	 * 
	 * @param version
	 * 		The base hardware version
	 */
	public void  setBaseCompatibleHWVersion(Version version);
	
	/**
	 * Set the list of interrupt APIs supported by the driver
	 * 
	 * @param apiList
	 * 		The list of APIs supported by this driver
	 */
	public void setSupportedInterruptApis(List<String> apiList);
	
	/**
	 * Get the list of interrupt APIs supported by this driver
	 * 
	 * @return
	 * 		The list of APIs supported by this driver
	 */
	public List<String> getSupportedInterruptApis();
	
	/**
	 * Add a register to a device tree parent node that should be represented as a property.
	 * 
	 * @param registerName
	 * 		The name of the register to be added
	 */
	public void addDeviceTreeRegisterProperty(String registerName);
	
	/**
	 * Get a list of registers declared as properties in a parent node to this element
	 * 
	 * @return
	 * 		The list of registers as properties
	 */
	public Set<String> getDeviceTreeRegisterProperties();
	
	/**
	 * Add a register to a device tree parent node that should be represented as a property group
	 * (i.e. each <type, value> pair is a property on a child node of the specified child node).
	 * 
	 * @param registerName
	 * 		The name of the register to be added
	 */
	public void addDeviceTreeRegisterPropertyGroup(String registerName);
	
	/**
	 * Get a list of registers declared as property groups in a parent node to this element
	 * 
	 * @return
	 * 		The list of registers as property groups
	 */
	public Set<String> getDeviceTreeRegisterPropertyGroups();
	
	/**
	 * Add a register to be represented as a pinmux property 
	 * 
	 * @param signalName
	 * 		The register in the parent to be added to the pinmux
	 */
	public void addDeviceTreePinmuxRegister(String signalName);
	
	/**
	 * Get a list of signals on the interface that should be represented as pinmux property nodes in the parent
	 * 
	 * @return
	 * 		The list of signals to be added to the pinmux
	 */
	public Set<String> getDeviceTreePinmuxRegisters();

	/**
	 * Add a register to be represented as a pinmux group property 
	 * 
	 * @param signalName
	 * 		The signal to be added to the pinmux
	 */
	public void addDeviceTreePinmuxRegisterGroup(String signalName);

	/**
	 * Get a list of signals on the interface that should be represented as pinmux group 
	 * property nodes in the parent
	 * 
	 * @return
	 * 		The list of signals to be added to the pinmux
	 */
	public Set<String> getDeviceTreePinmuxRegisterGroups();
	
	/**
	 * Get the compatible device for this device tree element 
	 * 
	 * @return
	 * 		The compatible device
	 */
	public String getDeviceTreeCompatibleDevice();

	/**
	 * Set the compatible device for this device tree element
	 * 
	 * @param device
	 */
	public void setDeviceTreeCompatibleDevice(String device);

}

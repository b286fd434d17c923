package com.torrazo.embeddedsw.bsp.elements;

import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.extensions.IParameterGroups;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.tcl.interpreter.TafTclInterpreter;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This interface represents the base software element instance. It is used for
 * common attributes and methods of software elements (like
 * BSP elements, Drivers, OSes, etc.).
 */
public interface IBaseSoftwareElement extends 
	IElement,
	ISoftwareAssignments,
	IParameterGroups,
	Comparable<IBaseSoftwareElement>
{

	/**
	 * Get the name of the element
	 * 
	 * @return
	 * 		The element name
	 */
	public String getName();
	
	/**
	 * Set the element name
	 * 
	 * @param name
	 */
	public void setName(String name);
	
	/**
	 * Get the element display name
	 * 
	 * @return
	 * 		The display name
	 */
	public String getDisplayName();
	
	/**
	 * Set the element display name
	 * 
	 * @param name
	 */
	public void setDisplayName(String name);
	
	/**
	 * This method will return system.h root directory path.
	 * 
	 * @return String value of system.h root directory path.
	 */
	public String getRootDirectoryPath();

	/**
	 * This method sets the system.h root directory path.
	 * 
	 * @param path
	 * 		System.h root directory path to be set
	 */
	public void setRootDirectoryPath(String path);

	/**
	 * Add an entry to the system.h additions table
	 * 
	 * @param name
	 * 		The name of the entry
	 * @param altSysInitLevel
	 * 		The value of the entry
	 */
	public void addSystemAddition(String name, String altSysInitLevel);
	
	/**
	 * Get the table of system addition macros
	 * 
	 * @return
	 * 		A table of system additions
	 */
	public Map<String, Object> getSystemhAdditions();
	
	/**
	 * Remove a specified element from the system additions table.
	 * 
	 * @param key
	 * 		The key value of the entry to remove 
	 */
	public void removeSystemAddition(String key);
	
	/**
	 * Add a system helper property
	 * 
	 * @param name
	 * 		The name value to add
	 * @param value
	 * 		The value to add
	 */
	public void addSystemhHelperProperty(String name, String value);
	
	/**
	 * Get the system macro helper properties
	 * 
	 * @return
	 * 		The system macro helper properties
	 */
	public Map<String, String> getSystemhMacroHelperProperty();

	/**
	 * Get the BSP subdirectory where the software will be placed
	 * 
	 * @return
	 * 		The BSP subdirectory string
	 */
	public String getBspSubdirectory();
	
	/**
	 * Set the BSP subdirectory where the software will be placed
	 *
	 * @param subdirectory
	 */
	public void setBspSubDirectory(String subdirectory);

	/**
	 * Get an unordered list of file paths added to this element
	 * 
	 * @return
	 * 		An unordered set of String. 
	 */
	public Set<String> getFilePaths();
	
	/**
	 * Add a file path to this element
	 * 
	 * @param path
	 * 		The file path to add
	 */
	public void addFilePath(String path);
	
	/**
	 * Gets an unordered set of .c source paths.
	 * 
	 * @return
	 * 		An unordered list of .c source paths.
	 */
	public Set<String> getCSourcePaths();

	/**
	 * Gets an unordered set of .cpp source paths.
	 * 
	 * @return
	 * 		An unordered list of .cpp source paths.
	 */
	public Set<String> getCppSourcePaths();
	
	/**
	 * Gets an unordered set of .s source paths.
	 * 
	 * @return
	 * 		An unordered list of .s source paths.
	 */
	public Set<String> getAsmSourcePaths();

	/**
	 * Gets an unordered set of library source paths.
	 * 
	 * @return
	 * 		An unordered list of library source paths.
	 */
	public Set<String> getLibSourcePaths();

	/**
	 * Gets an unordered set of include source path.
	 * 
	 * @return
	 * 		An unordered list of include source paths.
	 */
	public Set<String> getIncludeSourcePaths();

	/**
	 * Add a include file path to this element
	 * 
	 * @param path
	 * 		The include file path to add
	 */
	public void addIncludePath(String path);
	
	/**
	 * Add a include file to this element
	 * 
	 * @param path
	 *      The include file path to add
	 * @see #addIncludePath
	 */
	public void addIncludeSourcePath(String path);
	
	/**
	 * Gets an unordered set of include paths.
	 * 
	 * @return
	 * 		An unordered list of include paths.
	 */
	public Set<String> getIncludePaths();

	/**
	 * Add a .c source path to this element
	 * 
	 * @param path
	 * 		The .c file path to add
	 */
	public void addCSourcePath(String path);
	
	/**
	 * Add a .cpp source path to this element
	 * 
	 * @param path
	 * 		The .cpp file path to add
	 */
	public void addCppSourcePath(String path);
	
	/**
	 * Add a .s source path to this element
	 * 
	 * @param path
	 * 		The .s file path to add
	 */
	public void addAsmSourcePath(String path);
	
	/**
	 * Add a library source path to this element
	 * 
	 * @param path
	 * 		The library file path to add
	 */
	public void addLibSourcePath(String path);
	
	/**
	 * Add a text source path to this element
	 * 
	 * @param path
	 * 		The text file path to add
	 */
	public void addTxtSourcePath(String path);
	
	/**
	 * Gets an unordered set of text source paths.
	 * 
	 * @return
	 * 		An unordered list of text source paths.
	 */
	public Set<String> getTxtSourcePaths();
	
	/**
	 * Gets an unordered set of ALT_CPPFLAGS additions.
	 * 
	 * @return
	 * 		An unordered list of ALT_CPPFLAGS additions
	 */
	public Set<String> getAltCppflagsAdditions();
	
	/**
	 * Gets an unordered set of ALT_CFLAGS additions.
	 * 
	 * @return
	 * 		An unordered list of ALT_CFLAGS additions.
	 */
	public Set<String> getAltCflagsAdditions();
	
	/**
	 * Add an ALT_CPPFLAGS addition
	 * 
	 * @param flag
	 * 		The ALT_CPPFLAGS addition to add
	 */
	public void addAltCppflagsAddition(String flag);
	
	/**
	 * Add an ALT_CFLAGS addition
	 * 
	 * @param flag
	 * 		The ALT_CFLAGS addition to add
	 */
	public void addAltCflagsAddition(String flag);
	
	/**
	 * Return the list of settings set up on this element
	 * 
	 * @return
	 * 		The list of settings
	 */
	public Set<SettingsDocument.Settings.Setting> getSettings();
	
	/**
	 * Add a setting for this element
	 * 
	 * @param setting
	 * 		The setting to add
	 */
	public void addSetting(SettingsDocument.Settings.Setting setting);
	
	/**
	 * Return the single setting on this element
	 * 
	 * @param name
	 * 		The name of the setting to get
	 * @return
	 * 		The setting object
	 */
	public SettingsDocument.Settings.Setting getSetting(String name);
	
	/**
	 * Get the value of a setting
	 * 
	 * @param settingName
	 * 		The name of the setting
	 * @return
	 * 		The value of the setting with that name (or null if not found)
	 */
	public String getSettingValueString(String settingName);
	
	/**
	 * Get the element version
	 * 
	 * @return
	 * 		The element version
	 */
	public IVersion getVersion();
	
	/**
	 * Set the element version
	 * 
	 * @param version
	 * 		The element version
	 */
	public void setVersion(Version version);
	
    /**
     * Get library tag for a catalog card.
     * 
     * @param key - Catalog card tag.
     * @return - tag value.
     */
	public String getLibrarianTag(ECatalogCardTag key);
	
	/**
	 * Set librarian tag for a catalog card. Tag has key-value format.
	 * 
	 * @param key - Catalog card tag.
	 * @param value - tag value.
	 */
	public void setLibrarianTag(ECatalogCardTag key, String value);

	/**
	 * Set librarian categories
	 *
	 * @param newCategories
	 */
	public void setLibrarianCategories(Collection<String> newCategories);

	/**
	 * Get librarian categories
	 * 
	 * @return
	 */
	public Collection<String> getLibrarianCategories();
	
	/**
	 * Get catalog card tags map.
	 * 
	 * @return
	 */
	public Map<ECatalogCardTag, String> getLibrarianTagsMap();

	/**
	 * Set the element class for this element
	 * 
	 * @param newClass
	 * 		The new element class
	 */
	public void setElementClass(IElementClass newClass);
	
	/**
	 * Sets the filename of the .tcl script for a class extension to use to extend the parent class
	 * 
	 * @param swTclFilename The filename of the .tcl script
	 */
	public void setSwTclFilename(String swTclFilename);

	/**
	 * Gets the name of the .tcl script to use with the class-extension based software element
	 * 
	 * @return The filename of the .tcl script for use with a class-extension based software element
	 */
	public String getSwTclFilename();

	/**
	 * Specify the tcl interpreter for use with callbacks
	 * 
	 * @param interpreter
     *          The interpreter of type TafTclInterpreter to use for callbacks to this element
	 */
	public void setInterpreter(TafTclInterpreter interpreter);
	
	/**
	 * Get the tcl interpreter to use with callback scripts
	 * 
	 * @return
	 * 		The tcl interpreter to use with callbacks
	 */
	public TafTclInterpreter getInterpreter();
	

	/**
	 * Every callback stage has two forms. The plain INITIALIZATION, VALIDATION and GENERATION
	 * constants apply to the element instance. The CLASS_ constants apply to elements that extend
	 * an element class through a class-extension script (see getCallbackScript and
	 * setSwTclFilename). addCallback and getCallback key procedures by this type. Reordering
	 * constants changes their ordinal() values.
	 */
	public static enum CallbackType
	{
		/**
		 *  Callback type for software element instance initialization.
		 */
		INITIALIZATION_CALLBACK,
		/**
		 *  Callback type for software element instance validation.
		 */
		VALIDATION_CALLBACK,
		/**
		 *  Callback type for software element instance generation.
		 */
		GENERATION_CALLBACK,
		/**
		 *  Callback type for class-extension software element instance initialization.
		 */
		CLASS_INITIALIZATION_CALLBACK,
		/**
		 *  Callback type for class-extension software element instance validation.
		 */
		CLASS_VALIDATION_CALLBACK,
		/**
		 *  Callback type for class-extension software element instance generation.
		 */
		CLASS_GENERATION_CALLBACK
	}
	
	/**
	 * Add a callback
	 * 
	 * @param callbackType
	 * 		The type of callback to add
	 * @param helperProcedure
	 * 		The callback procedure
	 */
	public void addCallback(CallbackType callbackType, String helperProcedure);
	
	/**
	 * Get the specified callback type
	 * 
	 * @param callbackType
	 * 		The type of callback
	 * @return
	 * 		The callback procedure
	 */
	public String getCallback(CallbackType callbackType);

	/**
	 * Gets the callback script, used if the instance extends an element class
	 * 
	 * @return The filename of the callback script file for an extended instance, or
	 *         null if the instance does not extend an element class
	 */
	public String getCallbackScript();

	/**
	 * Sets the filename of the class-extension script to use for callbacks.
	 * 
	 * @param fileName The filename of the class-extension script
	 */
	public void setCallbackSourceFile(String fileName);

	
	/**
	 * Specify that an file should not be generated for this element.
	 *
	 * @param file			The file that will not be generated. The file name should be relative to the "src/" directory
	 * @param ignoredState	True to ignore the file, false to generate it 
	 */
	public void setIgnoredFile(String file, Boolean ignoredState);
	
	/**
	 * Find out if a specific file is ignored or not.  See setIgnoredFile for more information.
	 * 
	 * @param file      The file that will not be generated.  The file name should be relative to the "src/" directory
	 * @return
	 * 		True if the file is ignored
	 */
	public boolean isIgnoredFile(String file);
	
	/**
	 * Get a list of all ignored files
	 * 
	 * @return
	 * 		A list of ignored files
	 */
	public Set<String> getIgnoredFiles();
	
	/**
	 * A list of files that are overriden with files from a specific BSP 
	 * @return
	 * 		The set of files overriden (path is relative from this directory's root)
	 */
	public Set<String> getBspOverriddenFiles();

	/**
	 * Add a file to the list of files overriden in a user BSP
	 * @param file
	 * 		The path to the file (relative from this directory's root)
	 */
	public void addBspOverriddenFile(String file);
	
	/**
	 * Get whether this element requires newlib
	 * @return
	 * 		True if newlib is required
	 */
	public boolean isCompileNewlib();
	
	/**
	 * Set whether this element requires newlib
	 * @param compileNewlib
	 * 		Whether newlib is required 
	 */
	public void setCompileNewlib(boolean compileNewlib);

	/**
	 * Set whether an element is represented as a device tree node or not
	 * @param isNode
	 * 		Whether this element should be represented as a node or not
	 */
	public void setDeviceTreeNode(boolean isNode);

	/**
	 * Is this element represented as a node in the output device tree?
	 * 
	 * @return
	 * 		True if so
	 */
	public boolean isDeviceTreeNode();
	
	/**
	 * Set the device tree binding type for this element
	 * 
	 * @param bindingType
	 * 		The binding type
	 */
	public void setDeviceTreeBindingType(String bindingType);

	/**
	 * Get the device tree binding type for the element.  This is used to
	 * infer the binding types for properties (i.e. what type the property
	 * is)
	 * 
	 * @return
	 * 		The binding type
	 */
	public String getDeviceTreeBindingType();
	
	/**
	 * Set the device type for the device tree.  This will narrow the binding
	 * type to the specific device.
	 * 
	 * @param type
	 * 		The device type
	 */
	public void setDeviceTreeDeviceType(String type);

	/**
	 * Get the device type for the device tree
	 * 
	 * @return
	 * 		The device type
	 */
	public String getDeviceTreeDeviceType();

}

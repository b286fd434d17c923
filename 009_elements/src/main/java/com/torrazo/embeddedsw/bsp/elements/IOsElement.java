package com.torrazo.embeddedsw.bsp.elements;

import java.util.Set;

/**
 * OS-level software element. OsElement places it in the "os" BSP subdirectory.
 */
public interface IOsElement extends IBaseSoftwareElement {
	/**
	 * The librarian category to which instances of this software element type belong
	 */
	public static final String LIBRARIAN_CATEGORY_OS_SOFTWARE = "os_software_element";

	/**
	 * The default directory inside a BSP tree where the source files for this component would be placed.
	 */
	public final static String DEFAULT_OS_SUBDIRECTORY = "os";
	
	
	/**
	 * Gets a set of TCL scripts to run to augment the system.h file.
	 * 
	 * @return A set of TCL scripts.
	 */
	public Set<String> getSystemHTclScripts();

	/**
	 * Gets the BSP type that this BSP extends.
	 * 
	 * @return A String indicating the BSP type that this BSP extends.
	 */
	public String getBspTypeExtended();

	/**
	 * Adds a TCL script to run to augment the system.h file.
	 * 
	 * @param systemHTclScripts
	 */
	public void addSystemHTclScript(String systemHTclScripts);

	
	/**
	 * OsElement keeps this as null until it is set, and stores the value as given.
	 */
	public void setBspTypeExtended(String bspTypeExtended);
}

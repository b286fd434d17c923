package com.torrazo.embeddedsw.elements;

import java.util.Map;
import java.util.Set;

/**
 * Operating system element. OsElement files it under "os_software_element" with BSP subdirectory
 * "os".
 */
public interface IOsElement extends IBaseSoftwareElement
{
	 public static final String LIBRARIAN_CATEGORY_OS_SOFTWARE = "os_software_element";
	 
	 public static final String DEFAULT_OS_SUBDIRECTORY = "os";
	 
    // The operating system specific files (BSP Os File)
    public Set<String> getBspOverriddenFiles();

    // The Tcl scripts contributing to system.h
    public Set<String> getSystemHTclScripts();

    // The extra definitions added to system.h
    public Map<String, Object> getSystemhAdditions();

    // Adds extra definitions to system h.
    public void addSystemAddition(String name, String value);
    
    // Support for things like HAL, UCOSII, LEAN, etc.
    public String getBspTypeExtended();
}

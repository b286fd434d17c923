package com.torrazo.embeddedsw.elements;

import java.util.Set;

/**
 * Software package element that can list several operating systems and ask for initialization at
 * system init.
 */
public interface ISoftwarePackageElement extends IBaseSoftwareElement
{
	public static final String LIBRARIAN_CATEGORY_SOFTWARE_PACKAGE = "software_package_element";
	public static final int DEFAULT_ALT_SYS_INIT_PRIORITY = 1000;

	// Operating system support. A software package can support as many
	// operating systems as desired.
	public Set<String> getOperatingSystemNames();

	// Allows an ISoftwarePackageElement to inform the system that the
	// intended software package must be initialized at system init.
	public boolean isInitializable();

	// This is set by the element when isInitilaizable is true. If this value
	// is not set, it will default to 1000.
	public int getAltSysInitPriority();
}

package com.torrazo.embeddedsw.elements;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Set;

/**
 * Driver element tied to one hardware class name and a set of compatible hardware versions.
 */
public interface IDriverElement extends ISoftwarePackageElement {
    public static  final String LIBRARIAN_CATEGORY_DRIVER = "driver_element"; 
    /**
     * Turned into a Version by DriverElement as the default base-compatible version.
     */
    public static  final String DEFAULT_BASE_COMPATIBLE_HW_VERSION = "7.1"; 

	// We know which versions of HW this element is "base" compatible with
	public IVersion getBaseCompatibleHWVersion();
	
	// We know which versions of HW this element is "SPEC" compatible with
	public Set<IVersion> getSpecificCompatibleHWVersions();

	public String getHwClassName();
}

/*
 * Keys for this package's user-facing messages. toString resolves each constant to its text
 * through StringResource, so wherever a constant is turned into a string the resource text appears
 * rather than the constant name.
 */
package com.torrazo.embeddedsw.swinfo.bean.resources;

import com.torrazo.utilities.StringResource;

public enum Messages {

	ADDED_MODULE_FORMAT, 
	ARCH_NOT_FOUND, 
	FOUND_SINGLE_CPU_NAME, 
	NO_CPU_IN_DESIGN, 
	MULTI_CPU_NO_CPU_NAME,
	CPUMODULE_NOT_SET, 
	CPU_NAME_NOT_SET, CPUGROUP_NOT_SET, CPUARCH_NOT_SET, SOPCDESIGN_NOT_SET, FILE_NONEXISTENT, NO_CPU_SLAVES, UNRECOGNIZED_SOPC_DESIGN_FILENAME_EXTENSION, NO_SUPPORT_FOR_SOPC_FILE;

    @Override
    public String toString() {
        return StringResource.getResourceString(this);
    }

}

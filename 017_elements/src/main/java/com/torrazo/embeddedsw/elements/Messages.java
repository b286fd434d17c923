/*
 * Message keys; each constant prints as the resource string looked up for it.
 */
package com.torrazo.embeddedsw.elements;

import com.torrazo.utilities.StringResource;

public enum Messages {
	TCL_FILE_NOT_FOUND, TCL_FILE_READ_FAILED, TCL_SCRIPT_FAILED, TCL_SET_ENV_FAILED, HAL_ROOT_DIRECTORY, NO_NIOS2_KIT;
	@Override
	public String toString() {
		return StringResource.getResourceString(this);
	}
}

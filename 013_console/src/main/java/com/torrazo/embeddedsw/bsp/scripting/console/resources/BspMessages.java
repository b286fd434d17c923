/*
 * Message keys for the console; each constant's text comes from a string-resource lookup when it
 * is converted to a string.
 */
package com.torrazo.embeddedsw.bsp.scripting.console.resources;

import com.torrazo.utilities.StringResource;

public enum BspMessages
{
	INTRO,
	COPYRIGHT,
	INVALID_OPTION,
	MISSING_OPTION,
	PARSING_FAILED,
	NO_SOPC_KIT_NIOS2,
	NO_SPACES,
    NO_QUARTUS_ROOTDIR,
    TCL_FILE_NOT_FOUND;

	public String toString()
	{
		return StringResource.getResourceString(this);
	}
}

package com.torrazo.embeddedsw.bsp.elements;

import com.torrazo.utilities.StringResource;

/**
 * Messages used in the elements package; the text comes from the string resources.
 */
public enum Messages
{
	/**
	 * The display text comes from toString, not from the constant names.
	 */
	TCL_FILE_NOT_FOUND, 
	TCL_FILE_READ_FAILED, 
	TCL_SCRIPT_FAILED, 
	TCL_SET_ENV_FAILED, 
	HAL_ROOT_DIRECTORY,
	NO_NIOS2_KIT, 
	TCL_ERROR_MESSAGE;
	
	@Override
	public String toString()
	{
	  // Looks up the text for this constant through StringResource. Printing or concatenating a
	  // constant therefore gives the resource text, not its name.
	  return StringResource.getResourceString(this);
	}
	
}

package com.torrazo.embeddedsw.flash.commandline.resources;

import com.torrazo.utilities.StringResource;

/**
 * This class is used to access the string resources in a reusable manner. These string labels are intended to be used.
 * This class does not define the values of the string resource in order to allow for the resources to be
 * internationalized without the code having to change.
 */
public enum GenerateFlashExamples {
	/**
	 * toString returns the resource text, not the constant name, so use name() wherever the
	 * identifier itself is needed.
	 */
	EXAMPLE_1, ;

	/**
	 * Accesses the related string resource
	 * 
	 * @return the internationalized string stored in the resource file.
	 */
	@Override
	public String toString() {
		return StringResource.getResourceString(this);
	}
}

/*
 * Help-text keys whose strings come from the resource lookup in toString.
 */
package com.torrazo.embeddedsw.bsp.scripting.console.resources;

import com.torrazo.utilities.StringResource;

public enum HelpStrings
{
	HELP,
	HELP_NOT_FOUND,
    ADD_HELP;

    public String toString()
	{
		return StringResource.getResourceString(this);
	}
}

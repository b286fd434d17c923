package com.torrazo.utilities.log;

import com.torrazo.utilities.StringResource;

public enum LogStrings
{
	ERROR,
	WARNING, 
	INFO, 
	PROGRESS,
	DEBUG,
	
	/**
	 * Format where {0} is replaced with a level name and {1} is replaced with message text  
	 */
	LEVEL_FORMAT;

	/**
	 * Display text comes from StringResource for this constant, not from its name.
	 */
	@Override 
	public String toString()
	{
		return StringResource.getString(this);
	}
}

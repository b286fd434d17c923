/*
 * Lists BSP command-line examples; each constant's display text is looked up as a resource string
 * keyed by that constant.
 */
package com.torrazo.embeddedsw.commandline.bsp.resources;

import com.torrazo.utilities.StringResource;

public enum BspExamples
{
	EXAMPLE_1,
	EXAMPLE_2,
	EXAMPLE_3,
	EXAMPLE_4,
	EXAMPLE_7,
	EXAMPLE_8,
	EXAMPLE_9,
	EXAMPLE_10,
	EXAMPLE_11,
	EXAMPLE_12,
	EXAMPLE_13,
	EXAMPLE_14,
	EXAMPLE_15;

	public String toString()
	{
		return StringResource.getResourceString(this);
	}
}

/* Stand-in for the maker's entity interfaces: the description of one parameter of an element
   (name, type, legal ranges, state). Only the members this project calls. */
package com.torrazo.entityinterfaces;

import java.util.List;

public interface IParameterDescriptor
{
	/** One legal range of values; a single legal value has low equal to high. */
	interface Range
	{
		Object getLow();

		Object getHigh();
	}

	String getName();

	String getDisplayName();

	String getDescription();

	Class<?> getType();

	/** The legal ranges; empty when any value is allowed. */
	List<Range> getLegalRanges();

	boolean isEnabled();

	boolean isDerived();
}

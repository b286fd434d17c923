package com.torrazo.embeddedsw.app_lib.src_editor;

import java.util.Comparator;

/**
 * Orders variables by their position in the managed section of the makefile.
 * Variables without a position come last; variables at the same offset keep
 * their order when used with a stable sort such as Collections.sort.
 */
public class SortByVariablePosition implements Comparator<Variable>
{
	public int compare(Variable v1, Variable v2)
	{
		return Integer.compare(getOffset(v1), getOffset(v2));
	}

	private static int getOffset(Variable v)
	{
		if (v == null || v.getPosition() == null)
			return Integer.MAX_VALUE;
		return v.getPosition().getOffset();
	}
}

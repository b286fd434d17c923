/*
 * A makefile variable: its name, the document Position where it belongs, and its values. The
 * default set is a LinkedHashSet, so values keep insertion order and duplicates are dropped. The
 * three-argument constructor stores the caller's set itself.
 */
package com.torrazo.embeddedsw.app_lib.src_editor;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.text.Position;

public class Variable
{
	private final String name;
	private final Position pos;
	private final Set<String> values;

	public Variable(String name, Position pos)
	{
		this(name, pos, new LinkedHashSet<String>());
	}

	public Variable(String name, Position pos, Set<String> values)
	{
		this.name = name;
		this.pos = pos;
		this.values = values;
	}

	public String getName()
	{
		return name;
	}

	public Position getPosition()
	{
		return pos;
	}

	public Set<String> getValues()
	{
		return values;
	}

	public void clear()
	{
		// values is null only if the three-argument constructor was given null.
		if (values != null)
			values.clear();
	}

	public void addValue(String value)
	{
		values.add(value);
	}

	public void addValues(Collection<String> list)
	{
		values.addAll(list);
	}

	public void setValue(String value)
	{
		values.clear();
		values.add(value);
	}

	public void setValues(Collection<String> list)
	{
		values.clear();
		values.addAll(list);
	}

	/**
	 * Gives, for example, SRCS=[a.c, b.c].
	 */
	public String toString()
	{
		return name + '=' + values.toString();
	}
}

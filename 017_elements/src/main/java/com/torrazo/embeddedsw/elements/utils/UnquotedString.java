/*
 * Wraps any object as the value of the 'UnquotedString' setting type, kept apart from plain String
 * values yet compared by text. Equality and hash code both go through toString. The nested
 * Conversion classes registered by addConversions map an instance to and from String.
 */
package com.torrazo.embeddedsw.elements.utils;

import com.torrazo.sopcmodel.internal.conversions.Conversion;
import com.torrazo.sopcmodel.internal.conversions.Converter;

/**
 * Setting value of the 'UnquotedString' setting type.
 * 
 * A differentiation is required from the 'QuotedString' setting type.
 */
public class UnquotedString
{
	private Object value;

	public UnquotedString(final Object value)
	{
		this.value = value;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == null)
		{
			return false;
		}

		// Compares text only, so an instance equals a String or any object whose toString gives
		// the same characters.
		return value.toString().equals(o.toString());
	}

	@Override
	public int hashCode()
	{
		return value.toString().hashCode();
	}

	@Override
	public String toString()
	{
		return value.toString();
	}

	public static void addConversions(final Converter c)
	{
		c.addConversion(UnquotedStringToString.class);
		c.addConversion(StringToUnquotedString.class);
	}

	public static final class UnquotedStringToString extends Conversion
	{
		@Override
		public Class getFrom()
		{
			return UnquotedString.class;
		}

		@Override
		public Class getTo()
		{
			return String.class;
		}

		@Override
		public String convert(final Object x)
		{
			return x.toString();
		}
	}

	public static class StringToUnquotedString extends Conversion
	{
		@Override
		public Class getFrom()
		{
			return String.class;
		}

		@Override
		public Class getTo()
		{
			return UnquotedString.class;
		}

		@Override
		public UnquotedString convert(final Object x)
		{
			// The input object is wrapped directly; its toString supplies the text later.
			final UnquotedString result = new UnquotedString(x);
			return result;
		}
	}
}

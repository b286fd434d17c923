/* Stand-in for the maker's sopcmodel conversions: a table of conversions keyed by
   from-class and to-class, with the basic ones from String built in.
   Only the members this project calls. */
package com.torrazo.sopcmodel.internal.conversions;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Converter
{
	private final Map<List<Class<?>>, Conversion> conversions = new HashMap<List<Class<?>>, Conversion>();

	protected Converter()
	{
	}

	/** A new converter holding the basic conversions. */
	public static Converter getBasicConverter()
	{
		Converter converter = new Converter();
		for (Class<?> to : FromString.TARGETS)
		{
			converter.conversions.put(List.of(String.class, to), new FromString(to));
		}
		return converter;
	}

	/**
	 * A new converter holding the basic conversions, for the caller to add its own to.
	 * Every call returns its own converter, so the flag changes nothing here.
	 */
	public static Converter getBasicConverter(boolean extendable)
	{
		return getBasicConverter();
	}

	/** Instantiates the conversion and keys it by its from and to classes. */
	public void addConversion(Class<? extends Conversion> conversionClass)
	{
		try
		{
			Conversion conversion = conversionClass.getDeclaredConstructor().newInstance();
			conversions.put(List.of(conversion.getFrom(), conversion.getTo()), conversion);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("Cannot create conversion " + conversionClass.getName(), e);
		}
	}

	public boolean canConvert(Class<?> from, Class<?> to)
	{
		return from != null && to != null && (to.isAssignableFrom(from) || conversions.containsKey(List.of(from, to)));
	}

	public boolean canConvert(Object value, Class<?> from, Class<?> to)
	{
		return canConvert(from, to) && (value == null || from.isInstance(value));
	}

	/** @throws IllegalArgumentException when there is no such conversion or the value does not fit it */
	public Object convert(Object value, Class<?> from, Class<?> to)
	{
		if (value == null || (to.isAssignableFrom(from) && from.isInstance(value)))
		{
			return value;
		}
		Conversion conversion = conversions.get(List.of(from, to));
		if (conversion == null)
		{
			throw new IllegalArgumentException("No conversion from " + from.getName() + " to " + to.getName());
		}
		return conversion.convert(value);
	}

	/** The basic conversions from String. */
	private static final class FromString extends Conversion
	{
		static final Class<?>[] TARGETS = {Boolean.class, boolean.class, Integer.class, int.class, Long.class,
			long.class, BigInteger.class, Character.class, char.class, Float.class, float.class, Double.class,
			double.class};

		private final Class<?> to;

		FromString(Class<?> to)
		{
			this.to = to;
		}

		public Class<?> getFrom()
		{
			return String.class;
		}

		public Class<?> getTo()
		{
			return to;
		}

		@Override
		public Object convert(Object x)
		{
			String s = x.toString().trim();
			if (to == Boolean.class || to == boolean.class)
			{
				if (s.equals("1") || s.equalsIgnoreCase("true"))
				{
					return Boolean.TRUE;
				}
				if (s.equals("0") || s.equalsIgnoreCase("false"))
				{
					return Boolean.FALSE;
				}
				throw new IllegalArgumentException("Not a boolean: '" + s + "'");
			}
			if (to == Character.class || to == char.class)
			{
				if (s.length() != 1)
				{
					throw new IllegalArgumentException("Not a single character: '" + s + "'");
				}
				return s.charAt(0);
			}
			if (to == Float.class || to == float.class)
			{
				return Float.valueOf(s);
			}
			if (to == Double.class || to == double.class)
			{
				return Double.valueOf(s);
			}
			BigInteger n = (s.startsWith("0x") || s.startsWith("0X")) ? new BigInteger(s.substring(2), 16) : new BigInteger(s);
			if (to == Integer.class || to == int.class)
			{
				return n.intValueExact();
			}
			if (to == Long.class || to == long.class)
			{
				return n.longValueExact();
			}
			return n;
		}
	}
}

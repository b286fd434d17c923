/* Stand-in for the maker's sopcmodel conversions: one conversion of a value from one class to another. */
package com.torrazo.sopcmodel.internal.conversions;

public abstract class Conversion
{
	public abstract Class<?> getFrom();

	public abstract Class<?> getTo();

	public abstract Object convert(Object x);
}

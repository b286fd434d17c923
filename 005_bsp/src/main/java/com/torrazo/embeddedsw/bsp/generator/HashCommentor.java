/*
 * Writes comment lines in hash style, prefixing each line with "# "; multi-line blocks get no
 * opening or closing delimiter.
 */
package com.torrazo.embeddedsw.bsp.generator;

public class HashCommentor implements ICommentor
{
	/**
	 * no-op
	 */
	@Override
	public String startMultiLine()
	{
		// Null yields no line here, because stringListToString skips null entries.
		return null;
	}

	/**
	 * no-op
	 */
	@Override
	public String endMultiLine()
	{
		return null;
	}

	/**
	 * "# <line>"
	 */
	@Override
	public String addToMultiLine(final String line)
	{
		return "# " + line;
	}

	/**
	 * "#"
	 */
	@Override
	public String emptyMultiLine()
	{
		return "#";
	}

	/**
	 * "# <line>"
	 */
	@Override
	public String addSingleLine(final String line)
	{
		return "# " + line;
	}

}

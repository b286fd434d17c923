package com.torrazo.embeddedsw.bsp.generator;

/**
 * Implementation of the ICommentor interface to surround comments
 * in "ANSI C" comment delimiters.
 */
public class AnsiCCommentor implements ICommentor
{

	/**
	 * Initiate a multi line ansi c comment.
	 *
	 * @return the ANSI C start multi line comment delimiter.
	 */
	@Override
	public String startMultiLine()
	{
		return "/*";
	}

	/**
	 * End the multi line ansi c comment.
	 *
	 * @return The terminating ANSI C comment delimiter.
	 */
	@Override
	public String endMultiLine()
	{
		// The leading space lines the closing delimiter up under the asterisks of addToMultiLine
		// and emptyMultiLine lines.
		return " */";
	}

	/**
	 * Put ANSI C comment delimiters around this comment
	 * line.
	 *
	 * @param comment The line to delimit.
	 * @return The updated line.
	 */
	@Override
	public String addToMultiLine( String comment )
	{
		return " * " + comment;
	}

	@Override
	public String emptyMultiLine()
	{
		// This gives a blank comment line with no trailing space after the asterisk.
		return " *";
	}

	/**
	 * Put ANSI C comment delimiters around this comment
	 * line.
	 *
	 * @param comment The line to delimit.
	 * @return The updated line.
	 */
	@Override
	public String addSingleLine( String comment )
	{
		return "/* " + comment + " */";
	}
}

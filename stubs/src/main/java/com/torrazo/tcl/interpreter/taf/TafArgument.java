/* Stand-in for the maker's Tcl interpreter library: a positional argument of a TAF command. */
package com.torrazo.tcl.interpreter.taf;

public class TafArgument
{
	private final String name;
	private final boolean optional;
	private final String help;

	public TafArgument(String name, boolean optional, String help)
	{
		this.name = name;
		this.optional = optional;
		this.help = help;
	}

	public String getName()
	{
		return name;
	}

	public boolean isOptional()
	{
		return optional;
	}

	public String getHelp()
	{
		return help;
	}
}

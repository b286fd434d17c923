/* Stand-in for the maker's Tcl interpreter library: an option of a TAF command
   (--name on a tool's command line). Only the members this project calls. */
package com.torrazo.tcl.interpreter.taf;

public class TafOption
{
	/** How many values the option takes. */
	public enum TafOptionArgumentType
	{
		NO_ARG, ONE_ARG, MULT_ARG
	}

	private final String optionName;
	private final TafOptionArgumentType argType;
	private final boolean optional;
	private final String help;

	public TafOption(String optionName, TafOptionArgumentType argType, boolean optional, String help)
	{
		this.optionName = optionName;
		this.argType = argType;
		this.optional = optional;
		this.help = help;
	}

	public String getOptionName()
	{
		return optionName;
	}

	public TafOptionArgumentType getArgType()
	{
		return argType;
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

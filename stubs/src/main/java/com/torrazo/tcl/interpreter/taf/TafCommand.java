/* Stand-in for the maker's Tcl interpreter library: one command of a TAF package (a Tcl
   command bound to a helper method, or a command-line tool). Only the members this project calls. */
package com.torrazo.tcl.interpreter.taf;

import java.util.ArrayList;
import java.util.List;

public class TafCommand
{
	private final String tclCommandName;
	private final String methodName;
	private String id;
	private String help = "";
	private final List<TafArgument> arguments = new ArrayList<TafArgument>();
	private final List<TafOption> options = new ArrayList<TafOption>();

	public TafCommand(String tclCommandName, String methodName)
	{
		this.tclCommandName = tclCommandName;
		this.methodName = methodName;
	}

	/** @return the id; the Tcl name unless the TAF gives one. */
	public String getId()
	{
		return id != null ? id : tclCommandName;
	}

	void setId(String id)
	{
		this.id = id;
	}

	public String getTclCommandName()
	{
		return tclCommandName;
	}

	/** @return the helper method name, or null when the command has none ("-"). */
	public String getMethodName()
	{
		return methodName;
	}

	public String getHelp()
	{
		return help;
	}

	void setHelp(String help)
	{
		this.help = help;
	}

	/** @return the positional arguments, in Java parameter order. */
	public List<TafArgument> getArguments()
	{
		return arguments;
	}

	public List<TafOption> getOptions()
	{
		return options;
	}
}

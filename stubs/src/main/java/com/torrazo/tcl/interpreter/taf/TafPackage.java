/* Stand-in for the maker's Tcl interpreter library: one TAF package, i.e. a group of Tcl
   commands served by one helper object. Only the members this project calls. */
package com.torrazo.tcl.interpreter.taf;

import java.util.ArrayList;
import java.util.List;

public class TafPackage
{
	private final String name;
	private final String version;
	private final String helperClassName;
	private final List<TafCommand> commands = new ArrayList<TafCommand>();

	public TafPackage(String name, String version, String helperClassName)
	{
		this.name = name;
		this.version = version;
		this.helperClassName = helperClassName;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}

	/** @return the helper class name, or null when the package has none ("-"). */
	public String getHelperClassName()
	{
		return helperClassName;
	}

	public List<TafCommand> getCommands()
	{
		return commands;
	}
}

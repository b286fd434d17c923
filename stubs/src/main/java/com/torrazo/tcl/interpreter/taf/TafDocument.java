/* Stand-in for the maker's Tcl interpreter library: a parsed TAF document (Tcl command
   descriptions). Only the members this project calls. */
package com.torrazo.tcl.interpreter.taf;

import java.util.ArrayList;
import java.util.List;

public class TafDocument
{
	private final List<TafPackage> packages = new ArrayList<TafPackage>();

	public List<TafPackage> getPackages()
	{
		return packages;
	}
}

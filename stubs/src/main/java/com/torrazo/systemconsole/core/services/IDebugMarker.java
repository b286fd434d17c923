/* Stand-in for the maker's System Console library: what a debug node found on the JTAG
   chain is (its type names and its version and instance). Only the members this project calls. */
package com.torrazo.systemconsole.core.services;

import java.util.List;
import java.util.Map;

public interface IDebugMarker
{
	enum InfoKey
	{
		VERSION, SLD_INSTANCE
	}

	/** @return the information, values as text */
	Map<InfoKey, Object> getDebugInformation();

	/** @return the type names, the main one first (e.g. "nios2_oci.jtag") */
	List<String> getDebugTypeNames();
}

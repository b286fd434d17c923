/* Stand-in for the maker's System Console library: a device on a JTAG chain.
   Only the members this project calls. */
package com.torrazo.systemconsole.jtag;

import com.torrazo.systemconsole.core.ISystemNode;

public interface IJtagDevice
{
	/** @return the position on the chain, 0 first */
	int getTapPosition();

	ISystemNode getNode();
}

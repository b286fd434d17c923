/* Stand-in for the maker's System Console library: the connection to a device on a cable.
   Only the members this project calls. */
package com.torrazo.systemconsole.core;

public interface IDeviceConnection
{
	/** @return the node of the connected device */
	ISystemNode getNode();
}

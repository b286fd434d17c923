/* Stand-in for the maker's System Console library: a byte-stream service of a node.
   Only the members this project calls. */
package com.torrazo.systemconsole.core.services;

import com.torrazo.systemconsole.core.ISystemNode;

public interface IByteStreamService
{
	boolean isOpen();

	void open() throws Exception;

	void close();

	ISystemNode getNode();
}

/* Stand-in for the maker's System Console library: where an interface lookup searches.
   Only the members this project calls. */
package com.torrazo.systemconsole.core;

public interface IInterfaceContext
{
	/** THIS: the node only; GROUPS: the node, then the nodes enclosing it. */
	enum Route
	{
		THIS, GROUPS
	}
}

/* Stand-in for the maker's System Console library: a plugin found below the "plugins" node.
   Only the members this project calls. */
package com.torrazo.systemconsole.core;

public interface ISystemPlugin
{
	boolean getEnabled();
}

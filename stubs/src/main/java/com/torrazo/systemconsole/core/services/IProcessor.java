/* Stand-in for the maker's System Console library: a processor found on the JTAG chain.
   Only the members this project calls. */
package com.torrazo.systemconsole.core.services;

public interface IProcessor
{
	String getArchitectureName();
}

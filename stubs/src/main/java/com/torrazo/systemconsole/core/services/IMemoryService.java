/* Stand-in for the maker's System Console library: access to the memory a master sees.
   Only the members this project calls; reads and writes go through internal.core.Utility
   and internal.elf.ELFLoader. */
package com.torrazo.systemconsole.core.services;

public interface IMemoryService
{
	boolean isOpen();

	void open() throws Exception;

	void close();
}

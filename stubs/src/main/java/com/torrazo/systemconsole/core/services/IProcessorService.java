/* Stand-in for the maker's System Console library: run control of a processor.
   Only the members this project calls. */
package com.torrazo.systemconsole.core.services;

public interface IProcessorService
{
	boolean isOpen();

	void open() throws Exception;

	void close();

	boolean inDebugMode();

	void enterDebugMode() throws Exception;

	void leaveDebugMode() throws Exception;

	void resetAndEnterDebugMode() throws Exception;
}

/* Stand-in for the maker's System Console library: the console holding the virtual
   filesystem of connected devices. Only the members this project calls. */
package com.torrazo.systemconsole.core;

public interface ISystemConsole
{
	void start(boolean scanConnections);

	void stop();

	/** Returns when the tasks given to execute have run. */
	void waitForCurrentTasksToComplete();

	ISystemFilesystem getVirtualFilesystem();

	void execute(Runnable task);
}

/* Stand-in for the maker's System Console library: makes the console. Here it is an
   in-memory console with a JTAG plugin that finds the devices named by a seed file
   (system property torrazo.systemconsole.seed, see AJIConnectionProvider), or none.
   Only the members this project calls. */
package com.torrazo.systemconsole.core;

import com.torrazo.systemconsole.internal.core.SystemConsole;

public final class SystemConsoleProvider
{
	private SystemConsoleProvider()
	{
	}

	/** @return a new console, not started yet; making it never fails */
	public static ISystemConsole createDefault()
	{
		return new SystemConsole();
	}
}

/* Stand-in for the maker's System Console library: links a Quartus design to the devices
   found on the cables. Here loading succeeds when the design files exist (the .qpf, or the
   .jdi and .sopcinfo the finder lists) and is logged on the console's root logger; the
   simulated devices need no linking. Only the members this project calls. */
package com.torrazo.systemconsole.designs.internal.quartus_designs;

import com.torrazo.systemconsole.core.IFileFinder;
import com.torrazo.systemconsole.core.ISystemConsole;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

public final class QuartusProjectLoader
{
	private static boolean hopefulProjectLinking;

	private QuartusProjectLoader()
	{
	}

	/** Whether a design is linked to devices whose identity can't be checked. */
	public static void setHopefulProjectLinking(ISystemConsole console, boolean hopeful)
	{
		hopefulProjectLinking = hopeful;
	}

	public static boolean loadProject(ISystemConsole console, IFileFinder finder, boolean linkDevices)
	{
		List<File> jdi = finder.listFiles(".jdi", true);
		List<File> sopcinfo = finder.listFiles(".sopcinfo", false);
		if (jdi.isEmpty() || sopcinfo.isEmpty())
			return false;
		return loaded(console, sopcinfo.get(0));
	}

	public static boolean loadProject(ISystemConsole console, File qpfFile, boolean linkDevices)
	{
		return qpfFile.isFile() && loaded(console, qpfFile);
	}

	private static boolean loaded(ISystemConsole console, File design)
	{
		if (console != null)
			console.getVirtualFilesystem().getRoot().getInterface(Logger.class)
					.info("Loaded design " + design + (hopefulProjectLinking ? " (hopeful linking)" : ""));
		return true;
	}
}

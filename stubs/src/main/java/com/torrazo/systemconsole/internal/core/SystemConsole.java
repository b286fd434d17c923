/* Stand-in for the maker's System Console library: an in-memory console and its virtual
   filesystem. The root carries a java.util.logging.Logger; "connections" holds what the
   JTAG plugin (internal.plugin.jtag.aji.AJIConnectionProvider, below "plugins") finds.
   Tasks given to execute run at once on the caller's thread. Nothing here fails. */
package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.ISystemConsole;
import com.torrazo.systemconsole.core.ISystemFilesystem;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.ISystemPlugin;
import com.torrazo.systemconsole.internal.plugin.jtag.aji.AJIConnectionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemConsole implements ISystemConsole, ISystemFilesystem
{
	private final SystemNode root = new SystemNode("", null);
	private final SystemNode connections = new SystemNode(WellKnownLocation.connections.name(), root);
	private final SystemNode plugins = new SystemNode(WellKnownLocation.plugins.name(), root);
	private final AJIConnectionProvider jtagPlugin = new AJIConnectionProvider(connections);

	public SystemConsole()
	{
		root.putInterface(Logger.class, Logger.getLogger("com.torrazo.systemconsole"));
		new SystemNode("jtag", plugins).putInterface(ISystemPlugin.class, jtagPlugin);
	}

	public void start(boolean scanConnections)
	{
		if (scanConnections)
			jtagPlugin.rescan();
	}

	public void stop()
	{
		connections.removeChildren();
	}

	public void waitForCurrentTasksToComplete()
	{
	}

	public ISystemFilesystem getVirtualFilesystem()
	{
		return this;
	}

	public void execute(Runnable task)
	{
		try
		{
			task.run();
		} catch (RuntimeException e)
		{
			root.getInterface(Logger.class).log(Level.SEVERE, "System Console task failed: " + e, e);
		}
	}

	public ISystemNode getConnectionPoint(WellKnownLocation location)
	{
		return location == WellKnownLocation.connections ? connections : plugins;
	}

	public Collection<ISystemNode> findDescendantsByType(ISystemNode node, Class<?> type)
	{
		List<ISystemNode> found = new ArrayList<ISystemNode>();
		collect(node, type, found);
		return found;
	}

	private static void collect(ISystemNode node, Class<?> type, List<ISystemNode> found)
	{
		if (node.getAvailableInterfaces().contains(type))
			found.add(node);
		for (ISystemNode child : node.getChildren())
			collect(child, type, found);
	}

	public ISystemNode getRoot()
	{
		return root;
	}
}

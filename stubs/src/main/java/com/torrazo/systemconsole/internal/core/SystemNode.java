/* Stand-in for the maker's System Console library: the node of the in-memory virtual
   filesystem (see core.ISystemNode). */
package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.IInterfaceContext;
import com.torrazo.systemconsole.core.ISystemNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemNode implements ISystemNode
{
	private final String name;
	private final SystemNode parent;
	private final List<ISystemNode> children = new CopyOnWriteArrayList<ISystemNode>();
	private final Map<Class<?>, Object> interfaces = Collections.synchronizedMap(new LinkedHashMap<Class<?>, Object>());
	private final List<INodeListener> listeners = new CopyOnWriteArrayList<INodeListener>();

	/** Makes a node and adds it to the children of parent (when not null). */
	public SystemNode(String name, SystemNode parent)
	{
		this.name = name;
		this.parent = parent;
		if (parent != null)
		{
			parent.children.add(this);
			for (INodeListener listener : parent.listeners)
				listener.childrenAdded(parent, Collections.<ISystemNode>singletonList(this));
		}
	}

	/** Removes all children of this node. */
	public void removeChildren()
	{
		List<ISystemNode> removed = new ArrayList<ISystemNode>(children);
		children.clear();
		if (!removed.isEmpty())
			for (INodeListener listener : listeners)
				listener.childrenRemoved(this, removed);
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return parent == null ? "" : parent.getPath() + "/" + name;
	}

	public ISystemNode getParent()
	{
		return parent;
	}

	public Collection<ISystemNode> getChildren()
	{
		return Collections.unmodifiableList(children);
	}

	public Collection<Class<?>> getAvailableInterfaces()
	{
		synchronized (interfaces)
		{
			return new ArrayList<Class<?>>(interfaces.keySet());
		}
	}

	public <T> T getInterface(Class<T> type)
	{
		return getInterface(type, IInterfaceContext.Route.GROUPS);
	}

	public <T> T getInterface(Class<T> type, IInterfaceContext.Route route)
	{
		Object found = interfaces.get(type);
		if (found == null && route == IInterfaceContext.Route.GROUPS && parent != null)
			return parent.getInterface(type, route);
		return type.cast(found);
	}

	public <T> void putInterface(Class<T> type, T implementation)
	{
		interfaces.put(type, implementation);
	}

	public void addNodeListener(INodeListener listener)
	{
		listeners.add(listener);
	}

	public void removeNodeListener(INodeListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public String toString()
	{
		return getPath();
	}
}

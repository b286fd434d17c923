/* Stand-in for the maker's System Console library: a node of the console's virtual
   filesystem, carrying service interfaces. Only the members this project calls. */
package com.torrazo.systemconsole.core;

import java.util.Collection;
import java.util.List;

public interface ISystemNode
{
	String getName();

	/** @return the names from the root down to this node, separated by '/' */
	String getPath();

	ISystemNode getParent();

	Collection<ISystemNode> getChildren();

	/** @return the interfaces this node itself carries */
	Collection<Class<?>> getAvailableInterfaces();

	/** @return the interface from this node or, failing that, from its enclosing nodes (Route.GROUPS) */
	<T> T getInterface(Class<T> type);

	<T> T getInterface(Class<T> type, IInterfaceContext.Route route);

	<T> void putInterface(Class<T> type, T implementation);

	void addNodeListener(INodeListener listener);

	void removeNodeListener(INodeListener listener);

	/** Told when children are added to or removed from a node. */
	interface INodeListener
	{
		void childrenAdded(ISystemNode node, List<ISystemNode> added);

		void childrenRemoved(ISystemNode node, List<ISystemNode> removed);
	}
}

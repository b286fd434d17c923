/* Stand-in for the maker's System Console library: the virtual filesystem of nodes.
   Only the members this project calls. */
package com.torrazo.systemconsole.core;

import java.util.Collection;

public interface ISystemFilesystem
{
	/** The well-known top-level nodes below the root. */
	enum WellKnownLocation
	{
		connections, plugins
	}

	ISystemNode getConnectionPoint(WellKnownLocation location);

	/** @return the nodes below node (node included) that themselves carry the interface type */
	Collection<ISystemNode> findDescendantsByType(ISystemNode node, Class<?> type);

	/** @return the root node; it carries a java.util.logging.Logger */
	ISystemNode getRoot();
}

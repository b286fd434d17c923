/* Stand-in for the maker's System Console library: the views (aspects) of a group of nodes
   that stand for one device. In this stand-in every node is a group of its own, and the
   interfaces of enclosing nodes reach it through ISystemNode.getInterface, so each aspect
   is the node itself. Only the members this project calls. */
package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.ISystemNode;

public final class SystemNodeGroup
{
	public enum Aspect
	{
		HYBRID_CONN, CONNECTION
	}

	private SystemNodeGroup()
	{
	}

	/** @return the node that shows the first of the aspects of node's group */
	public static ISystemNode getAspect(ISystemNode node, Aspect... aspects)
	{
		return node;
	}
}

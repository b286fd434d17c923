/*
 * Declares a tree node with a name, a description, and the lists that hold its properties and
 * child nodes.
 */
package com.torrazo.embeddedsw.devicetree.elements;

import java.util.List;

public interface IDeviceTreeNode {
	public String getName();
	public String getDescription();
	public List<IDeviceTreeProperty> getProperties();
	public List<IDeviceTreeNode> getNodes();
}

/*
 * Holds one node of an in-memory device tree: a name, an optional description, and mutable lists
 * of properties and child nodes. Building a node registers it with its parent by appending it to
 * the parent's child list. Children therefore keep their creation order, and a tree is built just
 * by constructing nodes from the top down.
 */
package com.torrazo.embeddedsw.devicetree.model;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeProperty;

import java.util.List;
import java.util.Vector;

public class DeviceTreeNode implements IDeviceTreeNode{

	private List<IDeviceTreeProperty> properties;
	private List<IDeviceTreeNode> nodes;
	private String name;
	private String description;

	public DeviceTreeNode(IDeviceTreeNode parent, String name){
		this(parent, name, null);
	}
	
	public DeviceTreeNode(IDeviceTreeNode parent, String name, String description){
		this.properties = new Vector<>();
		this.nodes = new Vector<>();
		if ( parent != null ){
			// Appends through the parent's live list. A null parent leaves the node detached, as a
			// root is.
			parent.getNodes().add(this);
		}
		this.name = name;
		this.description = description;
	}

	@Override
	public List<IDeviceTreeProperty> getProperties() {
		return this.properties;
	}

	@Override
	public List<IDeviceTreeNode> getNodes() {
		return this.nodes;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDescription() {
		return this.description;
	}
}

/*
 * Root node of a device tree, always named "/" and never attached to a parent.
 */
package com.torrazo.embeddedsw.devicetree.model;

public class DeviceTreeSource extends DeviceTreeNode {


	public DeviceTreeSource(){
		this(null);
	}
	public DeviceTreeSource(String description){
		super(null, "/", description);
	}
}

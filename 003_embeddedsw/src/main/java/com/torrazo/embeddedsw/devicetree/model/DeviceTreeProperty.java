/*
 * Holds a named property with an optional value and description. The full constructor appends the
 * property to its parent node's property list when a parent is given, so properties are emitted in
 * creation order. The shorter constructors pass null for the missing value and description. A null
 * value is later printed as the bare property name with no assignment.
 */
package com.torrazo.embeddedsw.devicetree.model;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreePropertyValue;

public class DeviceTreeProperty implements IDeviceTreeProperty{

	private String name;
	private String description;
	private IDeviceTreePropertyValue<?> propertyValue;
	
	public DeviceTreeProperty(IDeviceTreeNode parent, String name){
		this(parent, name, null);
	}
	
	public DeviceTreeProperty(IDeviceTreeNode parent, String name, IDeviceTreePropertyValue<?> propertyValue){
		this(parent, name, propertyValue, null);
	}

	public DeviceTreeProperty(IDeviceTreeNode parent, String name, IDeviceTreePropertyValue<?> propertyValue, String description){
		if (parent!=null){
			// Registration happens before the fields are set, but the list holds only the
			// reference, so later reads see the final values.
			parent.getProperties().add(this);
		}
		this.name = name;
		this.propertyValue = propertyValue;
		this.description = description;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public IDeviceTreePropertyValue<?> getPropertyValue() {
		return this.propertyValue;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

}

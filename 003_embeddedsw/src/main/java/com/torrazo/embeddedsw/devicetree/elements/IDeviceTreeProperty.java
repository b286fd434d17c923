/*
 * Declares a named, optionally described property that carries a single typed value.
 */
package com.torrazo.embeddedsw.devicetree.elements;

public interface IDeviceTreeProperty {
	public String getName();
	public String getDescription();
	public IDeviceTreePropertyValue<?> getPropertyValue();
}

/*
 * Declares a typed property value with a description and an optional display format, where
 * hexadecimal is the only format choice.
 */
package com.torrazo.embeddedsw.devicetree.elements;

@SuppressWarnings("hiding")
public interface IDeviceTreePropertyValue<T> {
	public enum DataFormat{
		HEXADECIMAL
	};
	public T getValue();
	public DataFormat getFormat();
	public String getDescription();
}

/*
 * Wraps a property value of one supported shape: an Integer, a String, a list of Integers or
 * Strings, or a list of non-empty Integer lists. The factory checks the runtime shape and keeps
 * the hexadecimal format only for integer shapes. It returns null for null input and throws for
 * any other shape. The element checks are public so the report code can pick the same branch when
 * printing.
 */
package com.torrazo.embeddedsw.devicetree.model;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreePropertyValue;

import java.util.List;

public class DeviceTreePropertyValue<T>  implements IDeviceTreePropertyValue<T>{

	private T value;
	private DataFormat format;
	private String description;

	public static IDeviceTreePropertyValue<?> create (Object value) {
		return create(value, null, null);
	}

	public static IDeviceTreePropertyValue<?> create (Object value, String description) {
		return create(value, description, null);
	}

	public static IDeviceTreePropertyValue<?> create (Object value, String description, DataFormat format) {
		// A null value yields no wrapper rather than an exception; a property accepts that and
		// prints as a bare name.
		if (value==null){
			return null;
		}

		IDeviceTreePropertyValue<?> propertyValue = null;
		Class<?> valueClass = value.getClass();
		if ( Integer.class.isAssignableFrom(valueClass)){
			// Any other format, including null, leaves the format unset, so the value later prints
			// in decimal.
			if (DataFormat.HEXADECIMAL.equals(format)){
				propertyValue = new DeviceTreePropertyValue<Integer>((Integer)value, description, DataFormat.HEXADECIMAL);
			} else {
				propertyValue = new DeviceTreePropertyValue<Integer>((Integer)value, description);
			}

		} else if ( String.class.isAssignableFrom(valueClass)) {
			propertyValue = new DeviceTreePropertyValue<String>((String)value, description);

		} else if (List.class.isAssignableFrom(valueClass)) {
			@SuppressWarnings("unchecked")
			List<Object> valueList = (List<Object>)value;
			// Branches are tried in order: Integer, String, then nested list. A list that mixes
			// Integers and Strings passes none of them and reaches the exception below. Because
			// null elements are skipped, a list holding only nulls matches the Integer branch.
			if (isAssignableFromListElement(Integer.class, valueList)) {
				if (DataFormat.HEXADECIMAL.equals(format)){
					propertyValue = new DeviceTreePropertyValue<List<?>>(valueList, description, DataFormat.HEXADECIMAL);
				} else {
					propertyValue = new DeviceTreePropertyValue<List<?>>(valueList, description);
				}

			} else if (isAssignableFromListElement(String.class, valueList)) {
				propertyValue = new DeviceTreePropertyValue<List<?>>(valueList, description);

			}  else if (isAssignableFromListElement(List.class, valueList)) {
				@SuppressWarnings("unchecked")
				List<List<?>> nestedValueList = (List<List<?>>)value;
				// Every inner list must be non-empty and hold only Integers or nulls; otherwise
				// propertyValue stays null.
				if (isAssignableFromNestedListElement(Integer.class, nestedValueList)) {
					if (DataFormat.HEXADECIMAL.equals(format)){
						propertyValue = new DeviceTreePropertyValue<List<List<?>>>(nestedValueList, description, DataFormat.HEXADECIMAL);
					} else {
						propertyValue = new DeviceTreePropertyValue<List<List<?>>>(nestedValueList, description);
					}
				}
			}
		}

		// Reached for unsupported scalar types, empty or mixed lists, and nested lists that fail
		// the check. For example, create(3L) throws because Long is not Integer.
		if (propertyValue==null){
			throw new RuntimeException("Unsupported property value class: "+valueClass);
		}
		return propertyValue;
	}

	/**
	 * The constructors are private, so every instance comes from create and has passed its shape
	 * checks.
	 */
	private DeviceTreePropertyValue (T value){
		this(value, null, null);
	}

	private DeviceTreePropertyValue (T value, String description){
		this(value, description, null);
	}

	private DeviceTreePropertyValue (T value, String description, DataFormat format){
		this.value = value;
		this.description = description;
		this.format = format;
	}

	@Override
	public T getValue() {
		return this.value;
	}

	@Override
	public DataFormat getFormat() {
		return this.format;
	}

	/**
	 * True when the list is non-empty and each non-null element is an instance of cls; a null or
	 * empty list gives false. With Integer, [1, null, 2] gives true and [1, "a"] gives false.
	 */
	public static boolean isAssignableFromListElement(Class<?> cls, List<?> list){
		if ( list != null && list.size() != 0 ) {
			for ( Object object : list ) {
				if ( object != null && (!cls.isAssignableFrom(object.getClass()))){
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Same check one level down, except that any null or empty inner list fails the whole check.
	 * With Integer, [[1, 2], [3]] gives true and [[1], []] gives false.
	 */
	public static boolean isAssignableFromNestedListElement(Class<?> cls, List<List<?>> nestedList){
		if (nestedList != null && nestedList.size() != 0){
			for (List<?> list : nestedList){
				if (list != null && list.size() != 0){
					for (Object object : list) {
						if ( object != null && (!cls.isAssignableFrom(object.getClass()))){
							return false;
						}
					}
				} else {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return this.description;
	}
}

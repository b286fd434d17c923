/* Stand-in for the maker's entity interfaces: an element (BSP, OS, driver, software package)
   whose named parameters can be read, set, listed and validated. Only the members this project calls. */
package com.torrazo.entityinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * An element with named parameters. There is deliberately no instance getSubtype():
 * the elements of this project declare a static one.
 */
public interface IElement
{
	String getName();

	IElementClass<?> getElementClass();

	Collection<IParameterDescriptor> getParameterDescriptors();

	<T> T getValue(String parameterName, Class<T> type);

	void setValue(String parameterName, Object value);

	String getValueString(String parameterName);

	void setValueString(String parameterName, String value);

	boolean hasExtension(Class clazz);

	<E> E getExtension(Class<E> clazz);

	/** Checks the element and reports each problem to the logger; true when it is valid. */
	boolean validate(IMessageLogger logger);

	/** Listeners get the name of each parameter that changes. */
	void addChangeListener(PropertyChangeListener listener);

	void removeChangeListener(PropertyChangeListener listener);
}

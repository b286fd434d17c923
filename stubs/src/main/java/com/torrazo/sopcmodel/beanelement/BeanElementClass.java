/* Stand-in for the maker's bean-element library: makes bean elements of a Java class.
   Only the members this project calls. */
package com.torrazo.sopcmodel.beanelement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BeanElementClass<T>
{
	private final Class<T> beanClass;

	protected BeanElementClass(Class<T> beanClass)
	{
		this.beanClass = beanClass;
	}

	/**
	 * Creates an element of the class through its (BeanElementClass) constructor, then calls
	 * its init() when it is a BeanElement.
	 */
	public static <X> X newInstance(Class<X> clazz)
	{
		BeanElementClass<X> elementClass = new BeanElementClass<X>(clazz);
		X element;
		try
		{
			Constructor<X> constructor = clazz.getConstructor(BeanElementClass.class);
			element = constructor.newInstance(elementClass);
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			throw (cause instanceof RuntimeException) ? (RuntimeException) cause
					: new RuntimeException("Cannot create " + clazz.getName(), cause);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException("Cannot create " + clazz.getName(), e);
		}
		if (element instanceof BeanElement)
		{
			((BeanElement) element).init();
		}
		return element;
	}
}

/* Stand-in for the maker's bean-element library: an element whose parameters are its own
   bean properties (the getters not marked @NotAParameter). Only the members this project calls. */
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.beanelement.BeanElementAnnotation.NotAParameter;
import com.torrazo.sopcmodel.internal.conversions.Converter;
import com.torrazo.sopcmodel.util.ParameterDescriptor;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BeanElement implements IElement
{
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private String name;

	public BeanElement(BeanElementClass<?> elementClass)
	{
	}

	/** Called by BeanElementClass.newInstance once the element is constructed. */
	public void init()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		String old = this.name;
		this.name = name;
		changeSupport.firePropertyChange("name", old, name);
	}

	/** A bean element is made from its Java class, not from a catalogue card, so it has no element class. */
	public IElementClass<?> getElementClass()
	{
		return null;
	}

	public Collection<IParameterDescriptor> getParameterDescriptors()
	{
		List<IParameterDescriptor> result = new ArrayList<IParameterDescriptor>();
		for (PropertyDescriptor property : getParameterProperties())
		{
			ParameterDescriptor pd = ParameterDescriptor.create();
			pd.setName(property.getName());
			pd.setType(property.getPropertyType());
			pd.setDerived(property.getWriteMethod() == null);
			result.add(pd);
		}
		return result;
	}

	public <T> T getValue(String parameterName, Class<T> type)
	{
		Object value = invoke(getProperty(parameterName).getReadMethod());
		if (value == null || type.isInstance(value))
		{
			return type.cast(value);
		}
		Converter converter = Converter.getBasicConverter();
		if (converter.canConvert(String.class, type))
		{
			return type.cast(converter.convert(value.toString(), String.class, type));
		}
		throw new ClassCastException(parameterName + " is a " + value.getClass().getName() + ", not a " + type.getName());
	}

	public void setValue(String parameterName, Object value)
	{
		PropertyDescriptor property = getProperty(parameterName);
		Method writer = property.getWriteMethod();
		if (writer == null)
		{
			throw new IllegalArgumentException("Parameter " + parameterName + " is read-only");
		}
		Object old = invoke(property.getReadMethod());
		invoke(writer, value);
		changeSupport.firePropertyChange(parameterName, old, value);
	}

	public String getValueString(String parameterName)
	{
		Object value = getValue(parameterName, Object.class);
		return (value == null) ? null : value.toString();
	}

	public void setValueString(String parameterName, String value)
	{
		Class<?> type = getProperty(parameterName).getPropertyType();
		Converter converter = Converter.getBasicConverter();
		setValue(parameterName, (value == null) ? null : converter.convert(value, String.class, type));
	}

	public boolean hasExtension(Class clazz)
	{
		return clazz.isInstance(this);
	}

	public <E> E getExtension(Class<E> clazz)
	{
		return clazz.isInstance(this) ? clazz.cast(this) : null;
	}

	/** Runs the element's own checks. */
	public boolean validate(IMessageLogger logger)
	{
		return validateSelf(logger);
	}

	protected boolean validateSelf(IMessageLogger logger)
	{
		return true;
	}

	public void addChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removeChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}

	private List<PropertyDescriptor> getParameterProperties()
	{
		List<PropertyDescriptor> result = new ArrayList<PropertyDescriptor>();
		try
		{
			for (PropertyDescriptor property : Introspector.getBeanInfo(getClass(), BeanElement.class)
					.getPropertyDescriptors())
			{
				Method reader = property.getReadMethod();
				if (reader != null && !reader.isAnnotationPresent(NotAParameter.class))
				{
					result.add(property);
				}
			}
		}
		catch (IntrospectionException e)
		{
			throw new RuntimeException(e);
		}
		return result;
	}

	private PropertyDescriptor getProperty(String parameterName)
	{
		for (PropertyDescriptor property : getParameterProperties())
		{
			if (property.getName().equals(parameterName))
			{
				return property;
			}
		}
		throw new IllegalArgumentException("No parameter " + parameterName + " in " + getClass().getName());
	}

	private Object invoke(Method method, Object... args)
	{
		try
		{
			return method.invoke(this, args);
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			throw (cause instanceof RuntimeException) ? (RuntimeException) cause : new RuntimeException(cause);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}
}

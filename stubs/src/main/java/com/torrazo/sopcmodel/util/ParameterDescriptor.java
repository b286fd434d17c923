/* Stand-in for the maker's sopcmodel utilities: a settable parameter descriptor with legal
   ranges and typed extensions, and the range check of an element's parameters.
   Only the members this project calls. */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParameterDescriptor implements IParameterDescriptor
{
	/** A legal range from low to high; a single legal value has low equal to high. */
	public static class Range implements IParameterDescriptor.Range
	{
		private final Object low;
		private final Object high;

		public Range(Object low, Object high)
		{
			this.low = low;
			this.high = high;
		}

		public Object getLow()
		{
			return low;
		}

		public Object getHigh()
		{
			return high;
		}
	}

	/** Extension that tells whether an element's current value of the parameter lies in its legal ranges. */
	public interface RangeChecker
	{
		boolean checkParameterRange(IElement element);
	}

	private String name;
	private String displayName;
	private String description;
	private Class<?> type;
	private Object defaultValue;
	private boolean currentlyValid = true;
	private boolean derived;
	private boolean enabled = true;
	private List<IParameterDescriptor.Range> legalRanges = new ArrayList<IParameterDescriptor.Range>();
	private final Map<Class<?>, Object> extensions = new HashMap<Class<?>, Object>();

	protected ParameterDescriptor()
	{
	}

	public static ParameterDescriptor create()
	{
		return new ParameterDescriptor();
	}

	/**
	 * Runs the RangeChecker of each descriptor that has one, legal ranges and a non-null value
	 * in the element; each failure is logged as an Error "name: value out of range".
	 *
	 * @return true when every checked value is in range
	 */
	public static boolean validateParameterRanges(IElement element, Collection<IParameterDescriptor> descriptors,
			IMessageLogger logger)
	{
		boolean valid = true;
		for (IParameterDescriptor descriptor : descriptors)
		{
			if (!(descriptor instanceof ParameterDescriptor))
			{
				continue;
			}
			ParameterDescriptor pd = (ParameterDescriptor) descriptor;
			RangeChecker checker = pd.getExtension(RangeChecker.class);
			if (checker == null || pd.getLegalRanges() == null || pd.getLegalRanges().isEmpty()
					|| element.getValue(pd.getName(), pd.getType()) == null)
			{
				continue;
			}
			if (!checker.checkParameterRange(element))
			{
				valid = false;
				if (logger != null)
				{
					Message message = Message.create(EMessageID.ValidationRelated);
					message.setLevel(EMessageLevel.Error);
					message.setObject(element);
					message.setObjectName(element.getName());
					message.setProblemDescription(pd.getName() + ": value out of range");
					logger.receiveMessage(message);
				}
			}
		}
		return valid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDisplayName()
	{
		return (displayName != null) ? displayName : name;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Class<?> getType()
	{
		return type;
	}

	public void setType(Class<?> type)
	{
		this.type = type;
	}

	public Object getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public void setCurrentlyValid(boolean currentlyValid)
	{
		this.currentlyValid = currentlyValid;
	}

	public List<IParameterDescriptor.Range> getLegalRanges()
	{
		return legalRanges;
	}

	public void setLegalRanges(List<IParameterDescriptor.Range> legalRanges)
	{
		this.legalRanges = (legalRanges == null) ? new ArrayList<IParameterDescriptor.Range>() : legalRanges;
	}

	public boolean isDerived()
	{
		return derived;
	}

	public void setDerived(boolean derived)
	{
		this.derived = derived;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public <T> void addExtension(Class<T> clazz, T extension)
	{
		extensions.put(clazz, extension);
	}

	public <T> T getExtension(Class<T> clazz)
	{
		return clazz.cast(extensions.get(clazz));
	}
}

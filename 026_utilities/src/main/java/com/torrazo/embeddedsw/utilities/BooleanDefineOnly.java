/*
 * Wraps either a Boolean or an Integer: each constructor sets one field and leaves the other null.
 * equals accepts a raw Boolean, a raw Integer or another wrapper. hashCode and toString report
 * whichever value is present. addConversions registers String conversions in both directions with
 * a Converter.
 */
package com.torrazo.embeddedsw.utilities;

import com.torrazo.sopcmodel.internal.conversions.Conversion;
import com.torrazo.sopcmodel.internal.conversions.Converter;

public class BooleanDefineOnly
{

    private final Boolean value;
    private final Integer numericValue;

    public BooleanDefineOnly(Boolean value)
    {
        this.value = value;
        this.numericValue = null;
    }

    public BooleanDefineOnly(Integer value)
    {
        this.numericValue = value;
        this.value = null;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Boolean)
        {
            Boolean ref = (Boolean) o;
            // A numeric holder is compared by mapping true to 1 and false to 0, so new
            // BooleanDefineOnly(1).equals(Boolean.TRUE) is true.
            return value != null ? value.equals(ref) : Integer.valueOf(ref ? 1 : 0).equals(numericValue);
        }
        if (o instanceof Integer)
        {
            Integer ref = (Integer) o;
            // Only a numeric holder can match an Integer; a Boolean holder of true does not equal
            // 1.
            return ref.equals(numericValue);
        }
        if (o instanceof BooleanDefineOnly)
        {
            BooleanDefineOnly ref = (BooleanDefineOnly) o;
            // Two wrappers are equal only when they hold the same kind, so Boolean(true) and
            // Integer(1) differ even though each equals Boolean.TRUE.
            return (value == null ? ref.value == null : value.equals(ref.value))
                && (numericValue == null ? ref.numericValue == null : numericValue.equals(ref.numericValue));
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        if (value != null)
        {
        	return value.hashCode();
        }
        if (numericValue != null)
        {
        	return numericValue.hashCode();
        }
        // Reached only when the constructor argument was null.
        return 0;
    }

    @Override
    public String toString()
    {
        if (value != null)
        {
        	return value.toString();
        }
        if (numericValue != null)
        {
        	return numericValue.toString();
        }
        // With a null argument, both fields are null and the String conversion then yields null.
        return null;
    }

    public static void addConversions(Converter converter)
    {
        converter.addConversion(BooleanDefineOnlyToString.class);
        converter.addConversion(StringToBooleanDefineOnly.class);
    }

    static public final class BooleanDefineOnlyToString extends Conversion
    {

        public Class<BooleanDefineOnly> getFrom()
        {
            return BooleanDefineOnly.class;
        }

        public Class<String> getTo()
        {
            return String.class;
        }

        @Override
        public String convert(Object x)
        {
            // Relies on toString, so a numeric holder writes digits and a Boolean holder writes
            // "true" or "false".
            return x.toString();
        }
    }
    
    static public class StringToBooleanDefineOnly extends Conversion
    {
        public Class<String> getFrom()
    	{
    		return String.class;
    	}
        public Class<BooleanDefineOnly> getTo()
    	{
    		return BooleanDefineOnly.class;
    	}

    	@Override
    	public BooleanDefineOnly convert(Object x)
		{
			try
			{
				// The integer parse is tried first, so "1" gives a numeric holder. Any non-integer
				// string goes to Boolean.parseBoolean, so "true" gives true and "yes" gives false.
				return new BooleanDefineOnly(Integer.valueOf((String) x));
			}
			catch (NumberFormatException e)
			{
				return new BooleanDefineOnly(Boolean.parseBoolean((String) x));
			}
		}
 

    }
}

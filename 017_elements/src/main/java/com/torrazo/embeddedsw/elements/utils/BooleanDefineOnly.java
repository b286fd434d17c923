/*
 * Holds a Boolean for the 'BooleanDefineOnly' setting type, so it can be told apart from a plain
 * Boolean while still comparing equal to one. Its toString gives "true" or "false". The two nested
 * Conversion classes registered through addConversions turn an instance into that text and parse
 * text back into a new instance.
 */
package com.torrazo.embeddedsw.elements.utils;

import com.torrazo.sopcmodel.internal.conversions.Conversion;
import com.torrazo.sopcmodel.internal.conversions.Converter;

/**
    Boolean setting value of the 'BooleanDefineOnly' setting type.  A differentiation is required from the 'Boolean' type setting.
 *
 */
public class BooleanDefineOnly
{
    private Boolean value;
    
    public BooleanDefineOnly(Boolean value)
    {
        this.value = value;
    }

    public Boolean getNumber()
    {
        return value;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof BooleanDefineOnly) {
            return value == null ? ((BooleanDefineOnly) o).value == null : value.equals(((BooleanDefineOnly) o).value);
        }

        // ensure the other object is a Boolean
        if (!(o instanceof Boolean)) {
            return false;
        }
        
        // cast the object and compare values
        Boolean ref = Boolean.class.cast(o);
        // A bare Boolean counts as equal when it matches the wrapped value, so new
        // BooleanDefineOnly(true) equals Boolean.TRUE.
        return (ref.equals(value));
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }

    @Override
    public String toString()
    {
        return value.toString();
    }

    public static void addConversions(Converter c)
    {
            // Registers both directions, so a value can go to text and come back.
            c.addConversion(BooleanDefineOnlyToString.class);
            c.addConversion(StringToBooleanDefineOnly.class);
    }

    public static final class BooleanDefineOnlyToString extends Conversion 
    {
        public Class getFrom() 
        {
            return BooleanDefineOnly.class;
        }

        public Class getTo() 
        {
            return String.class;
        }

        @Override
        public String convert(Object x) 
        {
            return x.toString();
        }
    }

    public static class StringToBooleanDefineOnly extends Conversion 
    {
        public Class getFrom() 
        {
            return String.class;
        }

        public Class getTo() 
        {
            return BooleanDefineOnly.class;
        }

        @Override
        public BooleanDefineOnly convert(Object x) 
        {
            // Boolean.parseBoolean accepts only "true", in any letter case; any other text,
            // including "1", yields false.
            BooleanDefineOnly result = new BooleanDefineOnly(Boolean.parseBoolean((String) x));
            return result;
        }
    }
}

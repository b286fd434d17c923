/*
 * Wraps any object so it is compared, hashed and printed by its string form, and registers
 * conversions between that wrapper and plain String with a Converter.
 */
package com.torrazo.embeddedsw.utilities;

import com.torrazo.sopcmodel.internal.conversions.Conversion;
import com.torrazo.sopcmodel.internal.conversions.Converter;

public class UnquotedString
{

    private final Object value;

    public UnquotedString(final Object value)
    {
        this.value = value;
    }

    /**
     * Equality is based on the string representation.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == null)
        {
            return false;
        }
        // Comparing string forms makes new UnquotedString("abc") equal the String "abc", while
        // "abc".equals(wrapper) is false.
        return value.toString().equals(o.toString());
    }

    @Override
    public int hashCode()
    {
        // Hashing the same string form keeps hashCode consistent with equals.
        return value.toString().hashCode();
    }

    @Override
    public String toString()
    {
        return value.toString();
    }

    public static void addConversions(final Converter c)
    {
        // Registering both directions lets a Converter turn a wrapper into a String and back.
        c.addConversion(UnquotedStringToString.class);
        c.addConversion(StringToUnquotedString.class);
    }

    public static final class UnquotedStringToString extends Conversion
    {

        public Class<UnquotedString> getFrom()
        {
            return UnquotedString.class;
        }

        public Class<String> getTo()
        {
            return String.class;
        }

        @Override
        public String convert(final Object x)
        {
            return x.toString();
        }
    }

    public static class StringToUnquotedString extends Conversion
    {

        public Class<String> getFrom()
        {
            return String.class;
        }

        public Class<UnquotedString> getTo()
        {
            return UnquotedString.class;
        }

        @Override
        public UnquotedString convert(final Object x)
        {
            // Stores x itself; its text is read only when toString, equals or hashCode runs.
            return new UnquotedString(x);
        }
    }
}

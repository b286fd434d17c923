/*
 * Wraps a Long that is shown as lowercase hex text with a "0x" prefix. A number comes in either as
 * a non-negative Long or as hex text with or without the prefix. Equality and hashing go by the
 * wrapped value, so an instance also equals a Long of the same value. The nested Conversion
 * classes registered by addConversions map between this type and its text form.
 */
package com.torrazo.embeddedsw.elements.utils;

import com.torrazo.sopcmodel.internal.conversions.Conversion;
import com.torrazo.sopcmodel.internal.conversions.Converter;

/**
    Wraps a non-negative long so that it is displayed as a "0x"-prefixed hex value.
 *
 */
public class HexNumber
{
    private Long value;
    
    public HexNumber(Long value)
    {
        if (value < 0)
           throw new IllegalArgumentException("HexNumber cannot wrap negetive long");
        this.value = value;
    }

    public HexNumber(String hexString)
    {
        // Text without a prefix is read as hex: "1F" becomes "0x1F", which Long.decode reads as
        // 31. A leading minus ends up after the prefix, which Long.decode rejects with
        // NumberFormatException; it does the same for values above Long.MAX_VALUE.
        if (!(hexString.startsWith("0x") || hexString.startsWith("0X")))
            hexString = "0x" + hexString;
        value = Long.decode(hexString);
    }

    public Long getNumber()
    {
        return value;
    }

    @Override
    public boolean equals(Object o)
    {
        // compare against another HexNumber by its wrapped value
        if (o instanceof HexNumber) {
            return value.equals(((HexNumber) o).value);
        }

        // otherwise ensure the other object is a Long
        if (!(o instanceof Long)) {
            return false;
        }

        // cast the object and compare values
        Long ref = Long.class.cast(o);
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
        // Long.toHexString gives lowercase digits, so 31 prints as "0x1f".
        String sHex = Long.toHexString(value);
        sHex = "0x" + sHex;
        return sHex;
    }

    public static void addConversions(Converter c)
        {
                c.addConversion(HexNumberToString.class);
                c.addConversion(StringToHexNumber.class);
        }

        public static final class HexNumberToString extends Conversion
        {
            public Class getFrom()
            {
                return HexNumber.class;
            }

            public Class getTo()
            {
                return String.class;
            }

            @Override
            public String convert(Object x)
            {
                 return ((HexNumber) x).toString();
            }
        }

        public static class StringToHexNumber extends Conversion
        {
            public Class getFrom()
            {
                return String.class;
            }

            public Class getTo()
            {
                return HexNumber.class;
            }

            @Override
            public HexNumber convert(Object x)
            {
                HexNumber result = new HexNumber((String) x);
                return result;
            }
        }
}

/*
 * Builds one setting named hal.test per case, with a given type, value and optional default, and
 * reads it through SettingUtils and ParameterDescriptorUtils. The cases show how each type is
 * parsed into a value object, how that object compares with plain Java values, and what text is
 * written back for it.
 */
package com.torrazo.embeddedsw.utilities;

import static org.junit.Assert.*;

import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.Setting;

import org.junit.Test;

/**
 * How setting values of each type are read and written back (SettingUtils and the value classes).
 */
public class SettingValuesTest
{
    /**
     * The fixed name hal.test is what error messages quote, and a null default leaves the default
     * unset.
     */
    private static Setting setting(String type, String value, String defaultValue)
    {
        Setting s = Setting.Factory.newInstance();
        s.setSettingName("hal.test");
        s.setType(type);
        s.setValue(value);
        if (defaultValue != null)
        {
            s.setDefaultValue(defaultValue);
        }
        return s;
    }

    @Test
    public void hexNumbersAreWrittenAsLowerCaseHex()
    {
        assertEquals("0x1000", SettingUtils.getSettingValueString(setting("HexNumber", "0x1000", null)));
        // A value without the 0x prefix is still read as hex, and output is lower case with the
        // prefix: FF becomes 0xff.
        assertEquals("0xff", SettingUtils.getSettingValueString(setting("HexNumber", "FF", null)));
        // The upper-case prefix is accepted too: 0X10 is 16.
        assertEquals(new HexNumber(16L), SettingUtils.getSettingValue(setting("HexNumber", "0X10", null)));
        assertTrue(SettingUtils.validateSettingValue("0x10", setting("HexNumber", "0", null)));
        try
        {
            // Bad hex makes validation throw NumberFormatException instead of returning false.
            SettingUtils.validateSettingValue("zz", setting("HexNumber", "0", null));
            fail("zz is not a number");
        } catch (NumberFormatException expected)
        {
        }
    }

    @Test
    public void booleansAccept1And0AndKeepTheirText()
    {
        assertEquals(Boolean.TRUE, SettingUtils.getSettingValue(setting("Boolean", "1", null)));
        // The value is TRUE, but the text written back stays 1.
        assertEquals("1", SettingUtils.getSettingValueString(setting("Boolean", "1", null)));
        // With USE_DEFAULT_VALUE the default is used and written in lower case.
        assertEquals("false", SettingUtils.getSettingValueString(
                setting("Boolean", SettingUtils.USE_DEFAULT_VALUE, "FALSE")));

        Object one = SettingUtils.getSettingValue(setting("BooleanDefineOnly", "1", null));
        Object zero = SettingUtils.getSettingValue(setting("BooleanDefineOnly", "0", null));
        Object yes = SettingUtils.getSettingValue(setting("BooleanDefineOnly", "TRUE", null));
        assertEquals("1", one.toString());
        // A BooleanDefineOnly value compares equal to a Boolean and, below, to Integer 1, while
        // printing as the text 1.
        assertTrue(one.equals(true));
        assertFalse(one.equals(false));
        assertTrue(zero.equals(false));
        assertFalse(zero.equals(true));
        assertTrue(yes.equals(true));
        assertTrue(one.equals(1));
        // ParameterDescriptorUtils turns the same setting into a plain Boolean.
        assertEquals(Boolean.TRUE, ParameterDescriptorUtils.getValue(setting("BooleanDefineOnly", "1", null)));
        try
        {
            SettingUtils.getSettingValue(setting("BooleanDefineOnly", "yes", null));
            fail("yes is not a boolean");
        } catch (RuntimeException expected)
        {
            // The error message names the setting, hal.test.
            assertTrue(expected.getMessage().contains("hal.test"));
        }
    }

    @Test
    public void unquotedStringsCompareByTextAndDefaultToNone()
    {
        Object value = SettingUtils.getSettingValue(setting("UnquotedString", "ALT_X", null));
        assertTrue(value instanceof UnquotedString);
        assertEquals("ALT_X", value.toString());
        // An UnquotedString equals a String with the same text.
        assertTrue(value.equals("ALT_X"));
        assertEquals("ALT_X", ParameterDescriptorUtils.getValue(setting("UnquotedString", "ALT_X", null)));
        // Through ParameterDescriptorUtils, both the value and its type are plain String.
        assertEquals(String.class, ParameterDescriptorUtils.getType(setting("UnquotedString", "ALT_X", null)));
        // A QuotedString keeps its quotes in the value.
        assertEquals("\"a b\"", SettingUtils.getSettingValue(setting("QuotedString", "\"a b\"", null)));
        // With no default set, the user default of an unquoted string is none.
        assertEquals("none", SettingUtils.getSettingUserDefaultValue(setting("UnquotedString", "x", null)).toString());
    }
}

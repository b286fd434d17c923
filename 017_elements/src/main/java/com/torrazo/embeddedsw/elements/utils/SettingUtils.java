package com.torrazo.embeddedsw.elements.utils;

import com.torrazo.embeddedsw.schema.SettingsDocument.Settings.Setting;

/**
 * Static helpers that validate settings and turn their string type and value fields into Java
 * objects.
 */
public class SettingUtils
{
    
    public enum DestinationTypeEnums
    {
        system_h_define,
        public_mk_define,
        makefile_variable
    }
    
    /**
     * getSettingDestinationFileType indexes this array by enum ordinal, so reordering either one
     * changes the names returned.
     */
    public static final String DestinationTypes[] =                // note: order should match DestinationTypeEnums
    {
        "system_h_define",
        "public_mk_define",
        "makefile_variable"
    };
    
    
    public static final String UNUSED_STRING_SETTING_PERSISTED_VALUE = "none";                               
    
    
    // prevent instantiation
    private SettingUtils()
    {
        
    }
    
    
    // if valid, returns true, else throws run-time exception
    public static boolean validateSettingDestinationFile(final Setting setting)
    {
        final String destFile = setting.getDestinationFile();
        for (String validDestFile : DestinationTypes)
        {
            // Listed destination types must match case-sensitively, while "none" is accepted in
            // any case.
            if (destFile.equals(validDestFile))
            {
                return true;
            }   
        }
        if (destFile.equalsIgnoreCase("none"))
            return true;
        throw new RuntimeException("Setting Destination File '" + destFile + "' not valid.");
    }
    

    // accepts an enum from SettingUtils.DestinationTypeEnums
    public static String getSettingDestinationFileType(DestinationTypeEnums destFileTypeEnum)
    {
            return DestinationTypes[destFileTypeEnum.ordinal()];
    }

    
    
    
   
    // returns the setting value as the correct type based on the setting type
    public static Object getSettingValue(final Setting setting)
    {
        // Each branch builds the value for one type name; the set of names must stay in step with
        // getSettingType, validateSettingValue and validateSettingType.
        final String type = setting.getType();
        final String value = setting.getValue();
        
        // Boolean Define Only
        if (type.equals("BooleanDefineOnly"))
        {
            // Both boolean types take "1" or "true" (any case) as true and "0" or "false" (any
            // case) as false; any other text throws.
            if (value.equals("1") || value.equalsIgnoreCase("true"))
            {
                return new BooleanDefineOnly(true);
            }

            if (value.equals("0") || value.equalsIgnoreCase("false"))
            {
                return new BooleanDefineOnly(false);
            }

            throw new RuntimeException("Boolean setting: " + setting.getSettingName() + " must be set to '1' or 'true', or '0' or 'false'");
        }        
        
        // Boolean
        if (type.equals("Boolean"))
        {
            if (value.equals("1") || value.equalsIgnoreCase("true"))
            {
                return new Boolean("True");
            }

            if (value.equals("0") || value.equalsIgnoreCase("false"))
            {
                return new Boolean("False");
            }

            throw new RuntimeException("Boolean setting: " + setting.getSettingName() + " must be set to '1' or 'true', or '0' or 'false'");
        }
        
        // Character 
        if (type.equals("Character"))
        {
            // Only the first character is kept; an empty value throws
            // StringIndexOutOfBoundsException.
            return new Character(value.charAt(0));
        }
        
        // Float
        if (type.equals("Float"))
        {
            return new Float(value);
        }
        
        if (type.equals("Double"))
        {
            return new Double(value);
        }
        
        // DecimalNumber -> use Long in case we have a large value
        if (type.equals("DecimalNumber"))
        {
            // An unparseable value or one outside the long range throws NumberFormatException.
            return new Long(value);
        }
        
        // HexNumber
        if (type.equals("HexNumber"))
        {
            // Goes through the string constructor, so unprefixed digits are read as hex.
            return new HexNumber(value);
        }
        
        // QuotedString
        if (type.equals("QuotedString"))
        {
            // QuotedString values are returned as the raw String with no wrapper.
            return value;
        }

        // UnquotedString
        if (type.equals("UnquotedString"))
        {
            return new UnquotedString(value);
        }

        throw new RuntimeException("Unknown setting type: '" + type + "' for setting: " + setting.getSettingName());
    }
    
    
    // returns the Class type for the setting based on the setting's "type" field
    public static Class getSettingType(final Setting setting)
    {
        final String type = setting.getType();
        
        // Boolean Define Only
        if (type.equals("BooleanDefineOnly"))
        {
            // Both boolean types report Boolean.class, so callers cannot tell them apart by type.
            return Boolean.class;
        }        
        
        // Boolean
        if (type.equals("Boolean"))
        {
            return Boolean.class;
        }
        
        // Character 
        if (type.equals("Character"))
        {
            return Character.class;
        }
        
        // Float
        if (type.equals("Float"))
        {
            return Float.class;
        }

        if (type.equals("Double"))
        {
            return Double.class;
        }
        
        // DecimalNumber -> use Long in case we have a large value
        if (type.equals("DecimalNumber"))
        {
            return Long.class;
        }
        
        // HexNumber
        if (type.equals("HexNumber"))
        {
            return HexNumber.class;
        }
        
        // QuotedString
        if (type.equals("QuotedString"))
        {
            return String.class;
        }
        
        // UnquotedString
        if (type.equals("UnquotedString"))
        {
            return UnquotedString.class;
        }        

        throw new RuntimeException("Unknown setting type: '" + type + "' for setting: " + setting.getSettingName());
    }        
    
    
    // checks if the value and type of a given setting match -> returns false for a null value,
    // true if valid, else throws a run-time exception
    public static boolean validateSettingValue(final String value, final Setting setting)
    {
        // A null value returns false instead of throwing; every other failure below throws.
        if (value == null)
            return false;
        
        final String type = setting.getType();
        
        // Boolean Define Only
        if (type.equals("BooleanDefineOnly"))
        {
            if (value.equals("1") || value.equalsIgnoreCase("true"))
            {
                return true;
            }

            if (value.equals("0") || value.equalsIgnoreCase("false"))
            {
                return true;
            }

            throw new RuntimeException("Boolean settings must be set to '1' or 'true', or '0' or 'false'");
        }        
        
        // Boolean
        if (type.equals("Boolean"))
        {
            if (value.equals("1") || value.equalsIgnoreCase("true"))
            {
                return true;
            }

            if (value.equals("0") || value.equalsIgnoreCase("false"))
            {
                return true;
            }

            throw new RuntimeException("Boolean settings must be set to '1' or 'true', or '0' or 'false'");
        }
        
        // Character 
        if (type.equals("Character"))
        {
            // A value that is not exactly one character long leaves this branch and reaches the
            // exception at the end.
            if (value.length() == 1)
                return true;
        }
        
        // Float
        if (type.equals("Float"))
        {
            Float.parseFloat(value);  // will throw a numberformatexception if not a parseable float
            return true;
        }
        
        if (type.equals("Double"))
        {
            Double.parseDouble(value);  // will throw a numberformatexception if not a parseable double
            return true;
        }
        
        // DecimalNumber -> use Long in case we have a large value
        if (type.equals("DecimalNumber"))
        {
            Long.parseLong(value);  // will throw a numberformatexception if not a parseable long
            return true;
        }
        
        // HexNumber -> use Long.decode to convert
        if (type.equals("HexNumber"))
        {
            // Long.decode takes "0x", "0X" or "#" for hex, a leading 0 for octal, and plain digits
            // as decimal, so "ff" throws here, and "10" passes as decimal even though
            // HexNumber(String) reads it as 16.
            Long.decode(value);  // will throw a numberformatexception if not a parseable long
            return true;
        }
        
        // QuotedString
        if (type.equals("QuotedString"))
        {
            // An empty string for either string type also reaches the exception at the end.
            if (value.length() > 0)
                return true;
        }
        
        // UnquotedString
        if (type.equals("UnquotedString"))
        {
            if (value.length() > 0)
                return true;
        }

        throw new RuntimeException("Unknown setting type: '" + type + "' for setting: " + setting.getSettingName());
    }

    
    
    // if the setting's "type" field is valid, returns true, else throws a run-time exception
    public static boolean validateSettingType(final Setting setting)
    {
        final String type = setting.getType();
        
        // Boolean Define Only
        if (type.equals("BooleanDefineOnly"))
        {
            return true;
        }        
        
        // Boolean
        if (type.equals("Boolean"))
        {
            return true;
        }
        
        // Character 
        if (type.equals("Character"))
        {
            return true;
        }
        
        // Float
        if (type.equals("Float"))
        {
            return true;
        }

        if (type.equals("Double"))
        {
            return true;
        }
        
        // DecimalNumber -> use Long in case we have a large value
        if (type.equals("DecimalNumber"))
        {
            return true;
        }
        
        // HexNumber
        if (type.equals("HexNumber"))
        {
            return true;
        }
        
        // QuotedString
        if (type.equals("QuotedString"))
        {
            return true;
        }
        
        // UnquotedString
        if (type.equals("UnquotedString"))
        {
            return true;
        }        
        
        throw new RuntimeException("Setting Type '" + type + "' invalid for setting: " + setting.getSettingName());
    }
    
    
    
    public static boolean validateSetting(final Setting setting)
    {
        // Checks run in the order value, type, destination file; only the null-value case returns
        // false, and any other failure throws before the later checks run.
        if (validateSettingValue(setting.getValue(), setting))
        {
            if (validateSettingType(setting))
            {
                if (validateSettingDestinationFile(setting))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    
    
}

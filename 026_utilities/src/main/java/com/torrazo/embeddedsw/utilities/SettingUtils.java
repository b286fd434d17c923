package com.torrazo.embeddedsw.utilities;

import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingUtils
{
    public enum DestinationTypeEnums
    {
        system_h_define,
        public_mk_define,
        makefile_variable,
        public_mk_variable,
        device_tree_property,
        config_mk_variable
    }

    public static final String[] DestinationTypes = new String[] {
        "system_h_define",
        "public_mk_define",
        "makefile_variable",
        "public_mk_variable",
        "device_tree_property",
        "config_mk_variable"
    };

    public static final String MODULE_SETTING_GROUP = "module_setting";
    public static final String USE_DEFAULT_VALUE = "_use_default_value_";
    public static final String UNUSED_STRING_SETTING_PERSISTED_VALUE = "none";

    private SettingUtils()
    {
        // Utility class, not to be instantiated
    }

    /**
     * Validates if setting destination file is valid. Throws RuntimeException if not.
     *
     * @param setting Setting to be validated
     * @return true if setting Destination File is valid. Throws RuntimeException if not
     */
    public static boolean validateSettingDestinationFile(
            final SettingsDocument.Settings.Setting setting)
    {
        final String destFile = setting.getDestinationFile();
        for (final String validDestFile : DestinationTypes)
        {
            if (destFile.equals(validDestFile))
            {
                return true;
            }
        }

        // 'none' is valid, indicating 'no output for this setting'
        if (destFile.equalsIgnoreCase("none"))
        {
            return true;
        }

        // not valid
        throw new RuntimeException("Setting Destination File '" + destFile + "' not valid.");
    }

    public static String getSettingDestinationFileType(final DestinationTypeEnums destFileTypeEnum)
    {
        return DestinationTypes[destFileTypeEnum.ordinal()];
    }

    public static String getSettingValueString(final SettingsDocument.Settings.Setting setting)
    {
        /**
         * Boolean setting is handled as a special case: its raw value is returned unless it is the
         * "_use_default_value_" flag value, in which case the user default value is returned.
         */
        if (setting.getType().equals("Boolean"))
        {
            final String value = setting.getValue();
            if (value.equals(USE_DEFAULT_VALUE))
            {
                return getSettingUserDefaultValue(setting).toString();
            }

            return value;
        }

        final Object value = getSettingValue(setting);
        return (value != null) ? value.toString() : "";
    }

    public static Object getSettingValue(final SettingsDocument.Settings.Setting setting)
    {
        if (setting == null)
        {
            return null;
        }
        final String type = setting.getType();
        final String value = setting.getValue();
        return getValueObject(setting, type, value);
    }

    public static Object getSettingUserDefaultValue(final SettingsDocument.Settings.Setting setting)
    {
        /**
         * If the user default value is 'null', the initial default value for the setting type is returned.
         */

        if (setting == null)
        {
            return null;
        }
        final String type = setting.getType();
        final String value = setting.getDefaultValue();

        return value == null ? getInitialDefaultValues(setting) : getValueObject(setting, type, value);
    }

    public static Object getInitialDefaultValues(final SettingsDocument.Settings.Setting setting)
    {
        if (setting == null)
        {
            return null;
        }

        final String type = setting.getType();

        if (type.equals("BooleanDefineOnly"))
        {
            return new BooleanDefineOnly(Boolean.valueOf(false));
        }
        if (type.equals("Boolean"))
        {
            return new Boolean("False");
        }
        if (type.equals("Character"))
        {
            return new Character('\u0000');
        }
        if (type.equals("Float"))
        {
            return new Float(0.0F);
        }
        if (type.equals("Double"))
        {
            return new Double(0.0D);
        }
        if (type.equals("DecimalNumber"))
        {
            return new Long(0L);
        }
        if (type.equals("HexNumber"))
        {
            return new HexNumber(Long.valueOf(0L));
        }
        if (type.equals("QuotedString"))
        {
            return "none";
        }
        if (type.equals("UnquotedString"))
        {
            return new UnquotedString("none");
        }
        throw new RuntimeException("Unknown setting type: '" + type + "' for setting: " + setting.getSettingName());
    }

    private static Object getValueObject(final SettingsDocument.Settings.Setting setting, final String type,
            final String value)
    {
        if (value == null)
        {
            return null;
        }
        if (type == null)
        {
            throw new RuntimeException("Setting type cannot be 'null' for setting: " + setting.getSettingName());
        }

        /*
         * '_use_default_value_' is special flag value.
         * If found, value returned will be the user default value for the setting
         */
        if (value.equals(USE_DEFAULT_VALUE))
        {
            return getSettingUserDefaultValue(setting);
        }
        if (type.equals("BooleanDefineOnly"))
        {
            if (value.equals("1"))
            {
                return new BooleanDefineOnly(Integer.valueOf(1));
            }
            if (value.equals("0"))
            {
                return new BooleanDefineOnly(Integer.valueOf(0));
            }
            if (value.equalsIgnoreCase("true"))
            {
                return new BooleanDefineOnly(Boolean.valueOf(true));
            }
            if (value.equalsIgnoreCase("false"))
            {
                return new BooleanDefineOnly(Boolean.valueOf(false));
            }
            throw new RuntimeException("Boolean setting: " + setting.getSettingName() +
                    " must be set to '1' or 'true', or '0' or 'false'");
        }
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
            throw new RuntimeException("Boolean setting: " + setting.getSettingName() +
                    " must be set to '1' or 'true', or '0' or 'false'");
        }
        if (type.equals("Character"))
        {
            return new Character(value.charAt(0));
        }
        if (type.equals("Float"))
        {
            return new Float(value);
        }
        if (type.equals("Double"))
        {
            return new Double(value);
        }
        if (type.equals("DecimalNumber"))
        {
            return new Long(value);
        }
        if (type.equals("HexNumber"))
        {
            return new HexNumber(value);
        }
        if (type.equals("QuotedString"))
        {
            return value;
        }
        if (type.equals("UnquotedString"))
        {
            return new UnquotedString(value);
        }
        throw new RuntimeException("Unknown setting type: '" + type + "' for setting: " + setting.getSettingName());
    }

    public static Class<?> getSettingType(final SettingsDocument.Settings.Setting setting)
    {
        if (setting == null)
        {
            return null;
        }
        final String type = setting.getType();

        if (type.equals("BooleanDefineOnly"))
        {
            return Boolean.class;
        }
        if (type.equals("Boolean"))
        {
            return Boolean.class;
        }
        if (type.equals("Character"))
        {
            return Character.class;
        }
        if (type.equals("Float"))
        {
            return Float.class;
        }
        if (type.equals("Double"))
        {
            return Double.class;
        }
        if (type.equals("DecimalNumber"))
        {
            return Long.class;
        }
        if (type.equals("HexNumber"))
        {
            return HexNumber.class;
        }
        if (type.equals("QuotedString"))
        {
            return String.class;
        }
        if (type.equals("UnquotedString"))
        {
            return UnquotedString.class;
        }
        throw new RuntimeException("Unknown setting type: '" + type + "' for setting: " + setting.getSettingName());
    }

    public static boolean validateSettingValue(final String value,
            final SettingsDocument.Settings.Setting setting)
    {
        if (value == null)
        {
            return false;
        }

        if (value.equals(USE_DEFAULT_VALUE))
        {
            return true;
        }

        final String type = setting.getType();
        if (type != null)
        {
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
            if (type.equals("Character"))
            {
                if (value.length() == 1)
                {
                    return true;
                }
            } else
            {
                if (type.equals("Float"))
                {
                    Float.parseFloat(value);
                    return true;
                }
                if (type.equals("Double"))
                {
                    Double.parseDouble(value);
                    return true;
                }
                if (type.equals("DecimalNumber"))
                {
                    Long.parseLong(value);
                    return true;
                }
                if (type.equals("HexNumber"))
                {
                    Long.decode(value);
                    return true;
                }
                if (type.equals("QuotedString"))
                {
                    return true;
                }
                if (type.equals("UnquotedString"))
                {
                    return true;
                }
            }
        }
        throw new RuntimeException("Unknown setting type: '" + type + "' for setting: " + setting.getSettingName());
    }

    public static boolean validateSettingType(final SettingsDocument.Settings.Setting setting)
    {
        final String type = setting.getType();

        if (type.equals("BooleanDefineOnly"))
        {
            return true;
        }
        if (type.equals("Boolean"))
        {
            return true;
        }
        if (type.equals("Character"))
        {
            return true;
        }
        if (type.equals("Float"))
        {
            return true;
        }
        if (type.equals("Double"))
        {
            return true;
        }
        if (type.equals("DecimalNumber"))
        {
            return true;
        }
        if (type.equals("HexNumber"))
        {
            return true;
        }
        if (type.equals("QuotedString"))
        {
            return true;
        }
        if (type.equals("UnquotedString"))
        {
            return true;
        }
        throw new RuntimeException("Setting Type '" + type + "' invalid for setting: " + setting.getSettingName());
    }

    public static boolean validateSetting(final SettingsDocument.Settings.Setting setting)
    {
        // Setting value must be valid for the Setting Type
        if (!validateSettingValue(setting.getValue(), setting))
        {
            return false;
        }

        if (!validateSettingType(setting))
        {
            return false;
        }

        // Setting Destination File cannot be null, but can be set to None
        if (!validateSettingDestinationFile(setting))
        {
            return false;
        }

        return true;
    }

    public static void copySetting(final SettingsDocument.Settings.Setting setting1,
            final SettingsDocument.Settings.Setting setting2)
    {
        setting1.setSettingName(setting2.getSettingName());
        setting1.setType(setting2.getType());
        setting1.setValue(setting2.getValue());
        setting1.setDefaultValue(setting2.getDefaultValue());
        setting1.setDescription(setting2.getDescription());
        setting1.setIdentifier(setting2.getIdentifier());
        setting1.setRestrictions(setting2.getRestrictions());
        setting1.setDestinationFile(setting2.getDestinationFile());
        setting1.setGroup(setting2.getGroup());
        setting1.setEnabled(setting2.getEnabled());
    }

    /**
     * Normalize the identifier by stripping the upper-cased module instance name prefix (for module settings)
     * or the upper-cased class name prefix (for class settings).
     */
    public static String getNormalizedIdentifier(final SettingsDocument.Settings.Setting setting,
            final String className)
    {
        final String identifier = setting.getIdentifier();
        if (looksLikeModuleSetting(setting, className))
        {
            final String instanceName = getModuleNameFromSettingName(setting, className);
            final String instanceNamePrefix = "^" + instanceName.toUpperCase() + "_";
            return identifier.replaceAll(instanceNamePrefix, "");
        }

        if (looksLikeClassSetting(setting, className))
        {
            final String classNamePrefix = "^" + className.toUpperCase() + "_";
            return identifier.replaceAll(classNamePrefix, "");
        }

        return identifier;
    }

    public static boolean isModuleSetting(final SettingsDocument.Settings.Setting setting,
            final String className, final String instanceName)
    {
        if (looksLikeModuleSetting(setting, className))
        {
            return instanceName.equalsIgnoreCase(getModuleNameFromSettingName(setting, className));
        }

        return true;
    }

    private static boolean looksLikeClassSetting(
            final SettingsDocument.Settings.Setting setting, final String className)
    {
        final String classSettingNameFormat = "^" + className + "\\..+$";
        final String classIdentifierPrefix = className.toUpperCase() + "_";

        if (Pattern.matches(classSettingNameFormat, setting.getSettingName()) &&
                setting.getIdentifier().startsWith(classIdentifierPrefix))
        {
            return true;
        }

        return false;
    }

    private static boolean looksLikeModuleSetting(
            final SettingsDocument.Settings.Setting setting, final String className)
    {
        return getModuleNameFromSettingName(setting, className) != null;
    }

    private static String getModuleNameFromSettingName(
            final SettingsDocument.Settings.Setting setting, final String className)
    {
        final String moduleSettingNameFormat = "^" + className + "\\.([^\\.]+)\\..+$";
        final Matcher m = Pattern.compile(moduleSettingNameFormat).matcher(setting.getSettingName());
        if (m.matches() && m.groupCount() == 1)
        {
            final String instanceName = m.group(1);
            final String moduleIdentifierPrefix = instanceName.toUpperCase() + "_";
            if (setting.getIdentifier().startsWith(moduleIdentifierPrefix))
            {
                return instanceName;
            }
        }

        return null;
    }
}

package com.torrazo.embeddedsw.bsp.settings;

import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Allows settings for the embedded software package to be accessed.
 */
public interface IEmbeddedSoftwareSettings {
    /**
     * Retrieves the string representation of a package style setting value.
     *
     * @param settingName
     *            the name of the setting
     * @return the string representation of the value
     */
    public String getSettingValueString(final String settingName);

    /**
     * Sets the string representation of a package style setting value.
     *
     * @param settingName
     *            the name of the setting
     * @param value
     *            the string value to set
     * @return the default setting with the new value set
     */
    public SettingsDocument.Settings.Setting setSettingValueString(
            final String settingName, final String value);

    /**
     * Retrieves the value of the setting of the specified type.
     *
     * @param <T>
     *            the data type of the setting value. Either a String, a Long,
     *            a Boolean, or a list of Strings
     * @param settingName
     *            the name of the setting
     * @param type
     *            the data type of the setting value
     * @return the value of the setting, or null if the value was not set
     */
    public <T> T getSettingValue(final String settingName, Class<T> type);

    /**
     * Retrieves the default setting { whether the setting is set, the units
     * applied to the value, and the value itself } for the setting of the
     * specified type.
     *
     * @param settingName
     *            the name of the setting
     * @return the default setting { whether the setting is set, the units
     *         applied to the value, and the value itself } for the setting
     */
    public SettingsDocument.Settings.Setting getSetting(final String settingName);

    /**
     * Retrieves a map of settings.
     *
     * @param map
     *            the map that will be populated with settings
     * @param settingNames
     *            the set of setting names to include.
     */
    public void getSettingsMap(
            Map<String, SettingsDocument.Settings.Setting> map, Set<String> settingNames);

    /**
     * Retrieves the values of current settings which have been changed from the
     * default value.
     *
     * @return the set of current settings
     */
    public Set<SettingsDocument.Settings.Setting> getSettings();

    /**
     * Retrieves a range data for a setting ( minimum and maximum value ).
     *
     * @param settingName
     *            the name of the setting
     * @return the range collection for the setting
     */
    public Collection<Object> getSettingRange(final String settingName);
}

package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

/**
 * A row of the makefile settings table: a setting name and its value, ordered by name then value.
 */
public class SettingData implements Comparable<SettingData> {

    private String key;
    private String value;

    public SettingData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int compareTo(SettingData other) {
        int result = key.compareTo(other.key);
        return result != 0 ? result : value.compareTo(other.value);
    }
}

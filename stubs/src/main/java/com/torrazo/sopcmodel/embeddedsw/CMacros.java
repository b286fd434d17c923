/* Stand-in for the maker's sopcmodel library: typed access to an element's "embeddedsw.CMacro.*"
 * assignments (full names), on the caller's map kept by reference. Only the members this project calls. */
package com.torrazo.sopcmodel.embeddedsw;

import java.util.Map;

public class CMacros {
    private static final String PREFIX = "embeddedsw.CMacro.";
    private final Map<String, String> assignments;

    public CMacros(Map<String, String> assignments) {
        this.assignments = assignments;
    }

    public String getMacro(String name) {
        return assignments.get(PREFIX + name);
    }

    public Boolean getBoolean(String name) {
        return Configuration.toBoolean(getMacro(name));
    }

    public Boolean getOptionalBoolean(String name) {
        return getBoolean(name);
    }

    public Integer getInteger(String name) {
        Long value = getLong(name);
        return value == null ? null : value.intValue();
    }

    /** The macro as a number: decimal or 0x hex, with an optional u/L suffix. */
    public Long getLong(String name) {
        return Configuration.toLong(getMacro(name));
    }

    /** The macro without its surrounding double quotes. */
    public String getUnquotedString(String name) {
        String value = getMacro(name);
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public static String removeNamespacePrefix(String name) {
        return name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name;
    }
}

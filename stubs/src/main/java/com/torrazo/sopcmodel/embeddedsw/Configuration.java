/* Stand-in for the maker's sopcmodel library: typed access to an element's "embeddedsw.configuration.*"
 * assignments (full names), on the caller's map kept by reference. Only the members this project calls. */
package com.torrazo.sopcmodel.embeddedsw;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Configuration {
    private static final String PREFIX = "embeddedsw.configuration.";
    private final Map<String, String> assignments;

    public Configuration(Map<String, String> assignments) {
        this.assignments = assignments;
    }

    /** The value, or null when missing or when no name is given. */
    public String getString(String name) {
        return name == null ? null : assignments.get(PREFIX + name);
    }

    public Boolean getBoolean(String name) {
        return toBoolean(getString(name));
    }

    public Integer getInteger(String name) {
        Long value = getLong(name);
        return value == null ? null : value.intValue();
    }

    public Long getLong(String name) {
        return toLong(getString(name));
    }

    public BigInteger getBigInteger(String name) {
        String value = getString(name);
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.toLowerCase().startsWith("0x") ? new BigInteger(value.substring(2), 16) : new BigInteger(value);
    }

    public Float getFloat(String name) {
        String value = getString(name);
        return value == null ? null : Float.valueOf(value.trim());
    }

    public Double getDouble(String name) {
        String value = getString(name);
        return value == null ? null : Double.valueOf(value.trim());
    }

    /** The names of a list separated by commas and/or whitespace. */
    public static List<String> splitNames(String names) {
        List<String> result = new ArrayList<String>();
        for (String n : names.trim().split("[,\\s]+")) {
            if (n.length() > 0) {
                result.add(n);
            }
        }
        return result;
    }

    public static List<String> splitMasterNames(String names) {
        return splitNames(names);
    }

    /** 1/true and 0/false (any case); null for a missing or other value. */
    static Boolean toBoolean(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (value.equals("1") || value.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (value.equals("0") || value.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        return null;
    }

    /** Decimal or 0x hex with an optional u/L suffix; null for a missing or non-numeric value. */
    static Long toLong(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.decode(value.trim().replaceAll("[uUlL]+$", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

/* Stand-in for the maker's sopcreport library: one <parameter> (name and value) of a .sopcinfo element.
 * Only the members this project calls. */
package com.torrazo.sopcreport;

public class ParameterReport {
    private final String name;
    private final String value;

    ParameterReport(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

/* Stand-in for the maker's sopcreport library: one <assignment> (full name and value) of a .sopcinfo element.
 * Only the members this project calls. */
package com.torrazo.sopcreport;

public class AssignmentReport {
    private final String name;
    private final String value;

    AssignmentReport(String name, String value) {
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

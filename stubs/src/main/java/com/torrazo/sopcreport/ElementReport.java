/* Stand-in for the maker's sopcreport library: the named, versioned element of a .sopcinfo
 * report with its assignments and parameters, read from the JDK DOM. Only the members this project calls. */
package com.torrazo.sopcreport;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementReport {
    public String name;
    public String kind;
    private final String version;
    private final List<AssignmentReport> assignments = new ArrayList<AssignmentReport>();
    private final List<ParameterReport> parameters = new ArrayList<ParameterReport>();

    ElementReport(Element e) {
        name = text(e, "name");
        kind = text(e, "kind");
        version = text(e, "version");
        for (Element a : children(e, "assignment")) {
            assignments.add(new AssignmentReport(text(a, "name"), text(a, "value")));
        }
        for (Element p : children(e, "parameter")) {
            parameters.add(new ParameterReport(text(p, "name"), text(p, "value")));
        }
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getVersion() {
        return version;
    }

    public List<AssignmentReport> getAssignments() {
        return assignments;
    }

    public Iterable<ParameterReport> getParameters() {
        return parameters;
    }

    /** The direct child elements of e with the given tag. */
    static List<Element> children(Element e, String tag) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /** The trimmed text of the first child element with the given tag, else the attribute of that name, else null. */
    static String text(Element e, String tag) {
        List<Element> c = children(e, tag);
        if (!c.isEmpty()) {
            return c.get(0).getTextContent().trim();
        }
        return e.hasAttribute(tag) ? e.getAttribute(tag) : null;
    }

    static long number(Element e, String tag) {
        return Long.decode(text(e, tag));
    }
}

/* Stand-in for the maker's sopcreport library: one <module> of a .sopcinfo report (kind = module class)
 * with its interfaces. Only the members this project calls. */
package com.torrazo.sopcreport;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ModuleReport extends ElementReport {
    private final String path;
    private final List<ConnectionPointReport> connectionPoints = new ArrayList<ConnectionPointReport>();

    ModuleReport(Element e) {
        super(e);
        path = text(e, "path");
        for (Element i : children(e, "interface")) {
            connectionPoints.add(new ConnectionPointReport(i, this));
        }
    }

    public Iterable<ConnectionPointReport> getConnectionPoints() {
        return connectionPoints;
    }

    public String getPath() {
        return path;
    }
}

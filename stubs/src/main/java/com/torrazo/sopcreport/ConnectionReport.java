/* Stand-in for the maker's sopcreport library: one <connection> between two interfaces
 * (start module/interface to end module/interface). Only the members this project calls. */
package com.torrazo.sopcreport;

import org.w3c.dom.Element;

public class ConnectionReport extends ElementReport {
    private final String startModule;
    private final String startConnectionPoint;
    private final String endModule;
    private final String endConnectionPoint;
    private final ConnectionPointReport startConnectionPointReport;

    ConnectionReport(Element e, EnsembleReport er) {
        super(e);
        startModule = text(e, "startModule");
        startConnectionPoint = text(e, "startConnectionPoint");
        endModule = text(e, "endModule");
        endConnectionPoint = text(e, "endConnectionPoint");
        startConnectionPointReport = er.findConnectionPoint(startModule, startConnectionPoint);
    }

    public String getStartModule() {
        return startModule;
    }

    public String getStartConnectionPoint() {
        return startConnectionPoint;
    }

    public String getEndModule() {
        return endModule;
    }

    public String getEndConnectionPoint() {
        return endConnectionPoint;
    }

    public ConnectionPointReport getStartConnectionPointReport() {
        return startConnectionPointReport;
    }
}

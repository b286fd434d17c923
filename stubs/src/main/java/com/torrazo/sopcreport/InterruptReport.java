/* Stand-in for the maker's sopcreport library: one <interrupt> under an IRQ receiver (the sender
 * interface "module.slave" and its interrupt number). Only the members this project calls. */
package com.torrazo.sopcreport;

import org.w3c.dom.Element;

public class InterruptReport {
    ConnectionPointReport slave;
    final String slaveName;
    private final boolean isBridge;
    private final String moduleName;
    private final String name;
    private final int interruptNumber;

    InterruptReport(Element e) {
        isBridge = Boolean.parseBoolean(ElementReport.text(e, "isBridge"));
        moduleName = ElementReport.text(e, "moduleName");
        slaveName = ElementReport.text(e, "slaveName");
        name = ElementReport.text(e, "name");
        interruptNumber = (int) ElementReport.number(e, "interruptNumber");
    }

    public boolean isBridge() {
        return isBridge;
    }

    public String getName() {
        return name;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getInterruptNumber() {
        return interruptNumber;
    }

    /** The sender interface. */
    public ConnectionPointReport getSlave() {
        return slave;
    }
}

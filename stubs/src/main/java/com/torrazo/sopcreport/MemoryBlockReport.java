/* Stand-in for the maker's sopcreport library: one <memoryBlock> of a master's memory map (the slave
 * "module.slave" at a base address with a span). Only the members this project calls. */
package com.torrazo.sopcreport;

import org.w3c.dom.Element;

public class MemoryBlockReport {
    public ConnectionPointReport slave;
    public String moduleName;
    final String slaveName;
    private final boolean isBridge;
    private final String name;
    private final long baseAddress;
    private final long span;

    MemoryBlockReport(Element e) {
        isBridge = Boolean.parseBoolean(ElementReport.text(e, "isBridge"));
        moduleName = ElementReport.text(e, "moduleName");
        slaveName = ElementReport.text(e, "slaveName");
        name = ElementReport.text(e, "name");
        baseAddress = ElementReport.number(e, "baseAddress");
        span = ElementReport.number(e, "span");
    }

    public boolean isBridge() {
        return isBridge;
    }

    public ConnectionPointReport getSlave() {
        return slave;
    }

    public String getName() {
        return name;
    }

    public long getBaseAddress() {
        return baseAddress;
    }

    public long getSpan() {
        return span;
    }
}

/* Stand-in for the maker's sopcreport library: one <customInstruction> under a custom-instruction master
 * (the slave "module.slave", its mnemonic and opcode number). Only the members this project calls. */
package com.torrazo.sopcreport;

import org.w3c.dom.Element;

public class CustomInstructionReport {
    ConnectionPointReport slave;
    final String slaveName;
    private final boolean isBridge;
    private final String moduleName;
    private final String opcodeMnemonic;
    private final int opcodeNumber;

    CustomInstructionReport(Element e) {
        isBridge = Boolean.parseBoolean(ElementReport.text(e, "isBridge"));
        moduleName = ElementReport.text(e, "moduleName");
        slaveName = ElementReport.text(e, "slaveName");
        opcodeMnemonic = ElementReport.text(e, "opcodeMnemonic");
        opcodeNumber = (int) ElementReport.number(e, "opcodeNumber");
    }

    public boolean isBridge() {
        return isBridge;
    }

    public ConnectionPointReport getSlave() {
        return slave;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getOpcodeMnemonic() {
        return opcodeMnemonic;
    }

    public int getOpcodeNumber() {
        return opcodeNumber;
    }
}

/* Stand-in for the maker's sopcreport library: one <interface> of a module (type avalon, axi, clock,
 * interrupt, nios_custom_instruction...; isStart for masters and IRQ receivers) with the memory map,
 * interrupts and custom instructions it reaches. Only the members this project calls. */
package com.torrazo.sopcreport;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ConnectionPointReport extends ElementReport {
    public String type;
    public boolean isStart;
    private final ModuleReport module;
    private final List<MemoryBlockReport> memoryMap = new ArrayList<MemoryBlockReport>();
    private final List<InterruptReport> interrupts = new ArrayList<InterruptReport>();
    private final List<CustomInstructionReport> customInstructions = new ArrayList<CustomInstructionReport>();

    ConnectionPointReport(Element e, ModuleReport module) {
        super(e);
        this.module = module;
        type = text(e, "type");
        isStart = Boolean.parseBoolean(text(e, "isStart"));
        for (Element b : children(e, "memoryBlock")) {
            memoryMap.add(new MemoryBlockReport(b));
        }
        for (Element i : children(e, "interrupt")) {
            interrupts.add(new InterruptReport(i));
        }
        for (Element c : children(e, "customInstruction")) {
            customInstructions.add(new CustomInstructionReport(c));
        }
    }

    void resolve(EnsembleReport er) {
        for (MemoryBlockReport b : memoryMap) {
            b.slave = er.findConnectionPoint(b.moduleName, b.slaveName);
        }
        for (InterruptReport i : interrupts) {
            i.slave = er.findConnectionPoint(i.getModuleName(), i.slaveName);
        }
        for (CustomInstructionReport c : customInstructions) {
            c.slave = er.findConnectionPoint(c.getModuleName(), c.slaveName);
        }
    }

    public boolean isStart() {
        return isStart;
    }

    public String getType() {
        return type;
    }

    public ModuleReport getModule() {
        return module;
    }

    public Iterable<MemoryBlockReport> getMemoryMap() {
        return memoryMap;
    }

    public Iterable<InterruptReport> getInterrupts() {
        return interrupts;
    }

    public Iterable<CustomInstructionReport> getCustomInstructions() {
        return customInstructions;
    }
}

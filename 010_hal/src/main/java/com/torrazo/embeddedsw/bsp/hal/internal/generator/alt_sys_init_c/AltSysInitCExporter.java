/*
 * Renders the text of alt_sys_init.c from two data sets: one for interrupt controller devices and
 * one for all other devices. export appends lines to a list in a fixed order. That order is the
 * file header and the fixed includes, then device headers, device storage, the body of
 * alt_irq_init, and the body of alt_sys_init. The lines are then joined into one string. Test mode
 * drops the header, the fixed includes, the comment framing, the function signatures and braces,
 * and the indentation, so only the bare content lines remain.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.alt_sys_init_c;

import com.torrazo.embeddedsw.bsp.generator.AnsiCCommentor;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AltSysInitCExporter {

    /**
     * Raw text lines for a block comment. newBlock adds the " * " prefix and the comment
     * delimiters.
     */
    final static List<String> InterruptControllerInitializersBlockLines = Arrays.asList(
            "Initialize the interrupt controller devices",
            "and then enable interrupts in the CPU.",
            "Called before alt_sys_init().",
            "The \"base\" parameter is ignored and only",
            "present for backwards-compatibility.");

    /**
     * Emitted as the last statement of alt_irq_init after all controller init calls, even when
     * there are none.
     */
    final static String AltIrqCpuEnableInterrupts = "alt_irq_cpu_enable_interrupts();";

    final static List<String> NonInterruptControllerInitializersBlockLines = Arrays.asList(
            "Initialize the non-interrupt controller devices.",
            "Called after alt_irq_init().");

    final static List<String> DeviceStorageBlockLines = Arrays.asList(
            "Allocate the device storage");

    final static List<String> DeviceHeadersBlockLines = Arrays.asList(
            "Device headers");

    private static final String AltSysInitCFileDescription = "HAL initialization source";

    private final AltSysInitCDataSet interruptControllerDataSet;

    private final AltSysInitCDataSet nonInterruptControllerDataSet;

    /**
     * Set only through the package-visible enableTestMode and never cleared. It changes the output
     * of export, newBlock and getIndent.
     */
    private boolean testMode;

    void enableTestMode() {
        this.testMode = true;
    }

    public AltSysInitCExporter(final AltSysInitCDataSet interruptControllerDataSet,
            final AltSysInitCDataSet nonInterruptControllerDataSet) {
        this.interruptControllerDataSet = interruptControllerDataSet;
        this.nonInterruptControllerDataSet = nonInterruptControllerDataSet;
    }

    /**
     * now, cpuName, sopcDesignName, sopcDesignPath and altSysInitCFileName are used only for the
     * header, so test mode ignores them. Each section is appended in sequence, which fixes the
     * layout of the file.
     */
    public String export(final Date now, final String cpuName, final String sopcDesignName,
            final String sopcDesignPath, final String altSysInitCFileName) {
        final List<String> out = new LinkedList<String>();

        if (!this.testMode) {
            GeneratorUtils.genHeader(
            /* Where to save the output. */
            out,
            /* Use C file comments */
            new AnsiCCommentor(),
            /* Put the file name in the first comment */
            altSysInitCFileName,
            /* Brief description of the file */
            AltSysInitCFileDescription,
            /* Generated at this date */
            now,
            /* for the CPU */
            cpuName,
            /* for the SOPC design */
            sopcDesignName,
            /* from this file */
            sopcDesignPath);
            exportMyIncludes(out);
        }
        exportDeviceHeaders(out);
        exportDeviceStorage(out);
        exportInterruptControllerDeviceInitializers(out);
        exportNonInterruptControllerDeviceInitializers(out);
        return GeneratorUtils.stringListToString(out);
    }

    private void exportMyIncludes(final List<String> out) {
        out.add("");
        out.add("#include \"system.h\"");
        out.add("#include \"sys/alt_irq.h\"");
        out.add("#include \"sys/alt_sys_init.h\"");
        out.add("");
        out.add("#include <stddef.h>");
    }

    /**
     * Interrupt controller includes come first, then the others. Each group is sorted, and a
     * header present in both data sets is emitted twice.
     */
    private void exportDeviceHeaders(final List<String> out) {
        newBlock(out, DeviceHeadersBlockLines);
        out.addAll(this.interruptControllerDataSet.getIncludeFiles());
        out.addAll(this.nonInterruptControllerDataSet.getIncludeFiles());
    }

    private void exportDeviceStorage(final List<String> out) {
        newBlock(out, DeviceStorageBlockLines);
        out.addAll(this.interruptControllerDataSet.getInstances());
        out.addAll(this.nonInterruptControllerDataSet.getInstances());
    }

    /**
     * With one init call "FOO_IRQ_INIT ( X, x);" the non-test output after the comment is the
     * signature, "{", the indented call, the indented interrupt-enable line, and "}".
     */
    private void exportInterruptControllerDeviceInitializers(final List<String> out) {
        newBlock(out, InterruptControllerInitializersBlockLines);
        if (!this.testMode) {
            out.add("void alt_irq_init ( const void* base )");
            out.add("{");
        }
        for (final String initFunction : this.interruptControllerDataSet.getInitFunctions()) {
            out.add(getIndent() + initFunction);
        }
        out.add(getIndent() + AltIrqCpuEnableInterrupts);
        if (!this.testMode) {
            out.add("}");
        }
    }

    /**
     * Emits the same shape as alt_irq_init but without the interrupt-enable line.
     */
    private void exportNonInterruptControllerDeviceInitializers(final List<String> out) {
        newBlock(out, NonInterruptControllerInitializersBlockLines);
        if (!this.testMode) {
            out.add("void alt_sys_init( void )");
            out.add("{");
        }
        for (final String initFunction : this.nonInterruptControllerDataSet.getInitFunctions()) {
            out.add(getIndent() + initFunction);
        }
        if (!this.testMode) {
            out.add("}");
        }
    }

    private void newBlock(final List<String> out, final List<String> lines) {
        if (this.testMode) {
            out.addAll(lines);
        }
        else {
            out.add("");
            out.add("/*");
            for (final String line : lines) {
                out.add(" * " + line);
            }
            out.add(" */");
            out.add("");
        }
    }

    /**
     * Four spaces, used for every statement inside a generated function body.
     */
    private String getIndent() {
        return this.testMode ? "" : "    ";
    }
}

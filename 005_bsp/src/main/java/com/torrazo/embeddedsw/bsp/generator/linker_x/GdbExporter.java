/*
 * Builds the text of a GDB command file that declares one cached memory region for each memory
 * device in a linker data set. export first writes the standard generated header with hash-style
 * comment lines. exportMemoryDevices then appends one entry per device, and the joined lines come
 * back as a single string.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.generator.HashCommentor;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GdbExporter {
    private final static String FileDescription = "GDB memory region definitions";

    private final LinkerXDataSet dataSet;

    public GdbExporter(final LinkerXDataSet linkerXDataSet) {
        this.dataSet = linkerXDataSet;

    }

    /**
     * Create the contents of the generated file as a single string.
     */
    public String export(
            final Date now,
            final String cpuName, final String sopcDesignName, final String sopcDesignPath,
            final String fileName) {
        // Lines are collected in order and joined only at the end by stringListToString.
        final List<String> out = new LinkedList<String>();
        GeneratorUtils.genHeader(out, new HashCommentor(), fileName, FileDescription, now,
                cpuName, sopcDesignName, sopcDesignPath);
        exportMemoryDevices(out);
        return GeneratorUtils.stringListToString(out);
    }

    private void exportMemoryDevices(final List<String> out) {
        out.add("");
        out.add("# Define memory regions for each memory connected to the CPU.");
        out.add("# The cache attribute is specified which improves GDB performance");
        out.add("# by allowing GDB to cache memory contents on the host.");
        for (final IMemoryDevice memoryDevice : dataSet.getMemoryDevices()) {
            out.add("");
            out.add("# " + memoryDevice.getSlaveDesc());
            // The upper bound is base plus span, one past the device's last byte; for example,
            // base 0x1000 with span 0x800 gives "memory 0x1000 0x1800 cache", in lowercase hex
            // digits without padding.
            out.add("memory 0x" + Long.toHexString(memoryDevice.getBaseAddr()) + " 0x" +
                    Long.toHexString(memoryDevice.getBaseAddr() + memoryDevice.getSpan()) + " cache");
        }
    }
}

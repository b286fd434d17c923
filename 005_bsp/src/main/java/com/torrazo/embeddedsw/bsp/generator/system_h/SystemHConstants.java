/*
 * Holds fixed strings used when building the system header: block titles, suffixes added to block
 * names, a CPU macro prefix, and the names of the standard I/O and log port properties. Nothing
 * here is computed; callers share each value as a constant.
 */
package com.torrazo.embeddedsw.bsp.generator.system_h;

public class SystemHConstants {
    public final static String ConfigurationBlockNameSuffix = " configuration";
    public final static String LegacyBlockNameSuffix = " (with legacy prefix - don't use these anymore)";
    public final static String SystemPropertiesBlockName = "System configuration";
    public final static String CpuBlockName = "CPU configuration";
    /**
     * Built from the CPU block title plus the legacy suffix, so the two titles differ only by that
     * added text.
     */
    public final static String LegacyCpuBlockName = "CPU configuration" + LegacyBlockNameSuffix;
    public final static String ViewBlockNameSuffix = " as viewed by ";
    public final static String ModuleClassBlockName = "Define for each module class mastered by the CPU";
    public final static String CustomInstructionBlockName = "Custom instruction macros";
    public final static String PeidsBlockName = "Processing Element IDs";
    public final static String AltCpuPrefix = "ALT_CPU_";
    public final static String StdinPropertyName = "STDIN";
    public final static String StdoutPropertyName = "STDOUT";
    public final static String StderrPropertyName = "STDERR";
    public final static String LogPortPropertyName = "LOG_PORT";
}

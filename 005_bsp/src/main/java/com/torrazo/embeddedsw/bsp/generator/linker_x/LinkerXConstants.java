/*
 * String constants shared by the linker script generator. They name the standard linker sections,
 * the memory regions and the device defines, plus the titles and define names used for blocks in
 * the generated header. A last group gives the device, region and section names for FPGA task and
 * instruction memory. Every member is a public static final String, and the class holds no state.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

public class LinkerXConstants {

    /*
     * Linker Sections
     */
    public static final String BreakSectionName = ".break";
    public static final String ExceptionsSectionName = ".exceptions";
    public static final String TextSectionName = ".text";
    public static final String RodataSectionName = ".rodata";
    public static final String RwdataSectionName = ".rwdata";
    public static final String BssSectionName = ".bss";
    public static final String HeapSectionName = ".heap";
    public static final String StackSectionName = ".stack";

    /*
     * Memory Regions
     */
    public static final String ResetRegionName = "reset";
    /**
     * Only the reset region uses a bare word; the break and exceptions regions carry a _memory
     * suffix, unlike their dotted section names.
     */
    public static final String BreakRegionName = "break_memory";
    public static final String ExceptionsRegionName = "exceptions_memory";

    /*
     * Memory Devices
     */
    public static final String RwdataDeviceName = "ALT_RWDATA_DEVICE";
    /**
     * These values are upper-case macro names, not region or section names.
     */
    public static final String RodataDeviceName = "ALT_RODATA_DEVICE";
    public static final String TextDeviceName = "ALT_TEXT_DEVICE";
    public static final String ExceptionsDeviceName = "ALT_EXCEPTIONS_DEVICE";
    public static final String ResetDeviceName = "ALT_RESET_DEVICE";

    /*
     * Header block names
     */
    public static final String RegionAddressesBlockName = "Base address and span (size in bytes) of each linker region";
    /**
     * Suffix strings whose names mark them as the base and the span of a region.
     */
    public static final String RegionBaseSuffix = "_REGION_BASE";
    public static final String RegionSpanSuffix = "_REGION_SPAN";
    /**
     * Values ending in BlockName are descriptive sentences, while their paired values are
     * upper-case macro names.
     */
    public static final String DeviceMappingBlockName = "Devices associated with code sections";
    public static final String AllowCodeAtResetBlockName = "Initialization code at the reset address is allowed (e.g. no external bootloader).";
    public static final String AllowCodeAtResetDefineName = "ALT_ALLOW_CODE_AT_RESET";
    public static final String AltLoadExplicitlyControlledBlockName = "BSP controls alt_load() behavior in crt0.";
    public static final String AltLoadExplicitlyControlled = "ALT_LOAD_EXPLICITLY_CONTROLLED";
    public static final String AltLoadBlockName = "The alt_load() facility is called from crt0 to copy sections into RAM.";
    public static final String CopyRwDataDefineName = "ALT_LOAD_COPY_RWDATA";

    /*
     * FPGA Task memory
     */
    public static final String TASK_MEMORY_DEVICE = "task_ram";
    /**
     * The task device and the task region share the string "task_ram", whereas the instruction
     * device and region use different names.
     */
    public static final String TASK_MEMORY_REGION = "task_ram";
    public static final String TASK_TABLE_SECTION = ".task_table";

    /*
     * FPGA instruction memory
     */
    public static final String INSTRUCTION_MEMORY_DEVICE = "instruction_ram";
    public static final String INSTRUCTION_MEMORY_REGION = "instruction_memory";

}

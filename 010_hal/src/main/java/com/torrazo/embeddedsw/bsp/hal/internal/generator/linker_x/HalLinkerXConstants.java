/*
 * Holds the fixed string keys used by the HAL linker-script generator. These are the output
 * section and memory region names it looks up, preprocessor define names, block titles, and the
 * setting keys under hal.linker that control loading, copying and separate stacks. The class has
 * only static constants and no behavior.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.linker_x;

public class HalLinkerXConstants
{
  /**
   * HalLinkerXExporter matches these section names against section mappings. It always writes
   * .entry first, and writes .fast_TLB_miss_exception only when a mapping for it exists.
   */
  public final static String EntrySectionName = ".entry";
  public final static String FastTlbMissExcSectionName = ".fast_TLB_miss_exception";
  /**
   * The exporter looks up regions by this name and by the interrupt_stack name below. If no region
   * has the name, that stack's pointer and limit symbols are left out of the script.
   */
  public final static String ExceptionStackRegionName = "exception_stack";
  public final static String ExceptionStackBlockName = "Use a separate exception stack";
  public final static String ExceptionStackDefineName = "ALT_EXCEPTION_STACK";
  public final static String CopyRoDataDefineName = "ALT_LOAD_COPY_RODATA";
  public final static String CopyExceptionsDefineName = "ALT_LOAD_COPY_EXCEPTIONS";
  public final static String FastTlbMissExcDeviceName = "ALT_FAST_TLB_MISS_EXCEPTION_DEVICE";
  public final static String InterruptStackRegionName = "interrupt_stack";
  public final static String InterruptStackBlockName = "Use a separate interrupt stack";
  public final static String InterruptStackDefineName = "ALT_INTERRUPT_STACK";

  // The following constants define the names of settings
  public final static String AllowCodeAtResetSetting = "hal.linker.allow_code_at_reset";
  public final static String EnableAltLoadSetting = "hal.linker.enable_alt_load";
  public final static String EnableAltLoadCopyExceptionsSetting = "hal.linker.enable_alt_load_copy_exceptions";
  public final static String EnableAltLoadCopyRwDataSetting = "hal.linker.enable_alt_load_copy_rwdata";
  public final static String EnableAltLoadCopyRoDataSetting = "hal.linker.enable_alt_load_copy_rodata";
  public final static String EnableExceptionStackSetting = "hal.linker.enable_exception_stack";
  public final static String ExceptionStackAdjustedMemoryRegionSetting = "hal.linker.exception_stack_memory_region_name";
  public final static String EnableInterruptStackSetting = "hal.linker.enable_interrupt_stack";
  public final static String InterruptStackAdjustedMemoryRegionSetting = "hal.linker.interrupt_stack_memory_region_name";
  public final static String ExceptionStackSizeSetting = "hal.linker.exception_stack_size";
  public final static String InterruptStackSizeSetting = "hal.linker.interrupt_stack_size";
}

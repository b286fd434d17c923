/*
 * Extends the base linker importer with HAL-specific model items. resetModel strips the items that
 * HAL derivation adds: the .entry and .fast_TLB_miss_exception mappings, the exception_stack and
 * interrupt_stack regions, and the two stack header blocks. The derive methods then recreate them
 * from the current BSP settings and CPU information. deriveMemoryRegions carves stack regions out
 * of the configured source regions. deriveSectionMappings places .entry at the reset address and
 * adds a fast TLB miss mapping when the CPU reports such a device. importHeader appends HAL header
 * assignments whose block titles must match the ones resetModel removes.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.AssignmentBlock;
import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXImporter;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXDefaults;
import com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.logging.Level;

/**
 * Importer for the HAL linker settings.
 *
 */
public class HalLinkerXImporter extends AbstractLinkerXImporter {
  /* size of the region searched at the reset address for the .entry section
   */
  final private static int HAL_RESET_VECTOR_OFFSET = 0x20;

  /**
   * Standard constructor for HalLinkerXImporter
   *
   * @param bsp IBsp to use with the importer
   * @param defaults ILinkerXDefaults to use with the importer
   */
  HalLinkerXImporter(IBsp bsp, ILinkerXDefaults defaults) {
    super(bsp, defaults);
  }

  /* (non-Javadoc)
   * @see com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXImporter#importModel(com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet)
   */
  public void importModel(LinkerXDataSet dataSet) {
    super.importModel(dataSet);
  }

  /* (non-Javadoc)
   * @see com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXImporter#deriveMemoryRegions(com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet)
   */
  public void deriveMemoryRegions(LinkerXDataSet dataSet) {
    // Base derivation runs first, so the stack regions are carved out of regions it has already
    // derived.
    super.deriveMemoryRegions(dataSet);

    Boolean enableExceptionStack = bsp.getSettingValue("hal.linker.enable_exception_stack", Boolean.class);
    // intValue keeps only the low 32 bits of the Long stack size when it is passed to the carving
    // call below.
    Long exceptionStackSize = bsp.getSettingValue("hal.linker.exception_stack_size", Long.class);
    if (enableExceptionStack) {
      // Adjust the exception stack memory region
      String sourceRegionName = bsp.getSettingValueString("hal.linker.exception_stack_memory_region_name");
      // A region named "exception_stack" of the configured size is carved from the region selected
      // in the setting. This happens before the interrupt stack is handled.
      super.adjustMemoryRegionsForNewStack(dataSet, sourceRegionName, "exception_stack", exceptionStackSize.intValue());

    }

    Boolean enableInterruptStack = bsp.getSettingValue("hal.linker.enable_interrupt_stack", Boolean.class);
    Long interruptStackSize = bsp.getSettingValue("hal.linker.interrupt_stack_size", Long.class);
    if (enableInterruptStack) {
      // Adjust the interrupt stack memory region
      super.adjustMemoryRegionsForNewStack(dataSet, bsp.getSettingValueString("hal.linker.interrupt_stack_memory_region_name"), "interrupt_stack", interruptStackSize.intValue());

    }
  }

  /* (non-Javadoc)
   * @see com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXImporter#deriveSectionMappings(com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet)
   */
  public void deriveSectionMappings(LinkerXDataSet dataSet) {
    super.deriveSectionMappings(dataSet);

    SectionMapping derivedSectionMapping = null;

    // This applies only when no .entry mapping exists, which is always the case right after
    // resetModel.
    if (dataSet.getSectionMapping(".entry") == null) {
      // Search down from the reset address to find the memory region
      MemoryRegion resetMemoryRegion = dataSet.getMemoryRegion(defaults.getResetSlaveDesc(), defaults.getResetSlaveOffset(), HAL_RESET_VECTOR_OFFSET);
      
      // The mapping is created only when the found region starts exactly at the reset slave base
      // address. For example, a region at 0x1000 with a reset base of 0x1000 is mapped, while a
      // region at 0x0FE0 is only logged.
      if (resetMemoryRegion != null && resetMemoryRegion.getBaseAddr() == defaults.getResetSlaveBaseAddress()) {
        derivedSectionMapping = dataSet.addSectionMapping(".entry", resetMemoryRegion.getName());
        derivedSectionMapping.setDerived(true);
      }
      else if (resetMemoryRegion != null && resetMemoryRegion.getBaseAddr() != defaults.getResetSlaveBaseAddress()) {
        LoggingModelUtils.logStatus(Level.SEVERE, ".entry section mapping not created because reset memory region base address: " + resetMemoryRegion.getBaseAddr() + " not equal to reset slave base address " + defaults.getResetSlaveBaseAddress());

      }
      else if (resetMemoryRegion == null){
        // No region was found, so the failure is logged and .entry stays unmapped. validate later
        // reports the section as missing.
        LoggingModelUtils.logStatus(Level.SEVERE, ".entry section mapping not created because reset memory region not located at base address: 0x" + Long.toHexString(defaults.getResetSlaveBaseAddress()));
      }
    }

    // The mapping targets a region literally named "fast_TLB_miss_exception", and is added only
    // when the CPU reports a fast TLB miss device and no such mapping exists yet.
    if (bsp.getCpuInfo().getFastTlbMissExceptionDeviceName() != null) {
        if (dataSet.getSectionMapping(".fast_TLB_miss_exception") == null) {
          derivedSectionMapping = dataSet.addSectionMapping(".fast_TLB_miss_exception", "fast_TLB_miss_exception");
          derivedSectionMapping.setDerived(true);
        }
    }


  }

  /* (non-Javadoc)
   * @see com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXImporter#resetModel(com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet)
   */
  public void resetModel(LinkerXDataSet dataSet) {
    // The base reset runs first. Each removal is guarded by a lookup, so a model that lacks an
    // item is left as it is.
    super.resetModel(dataSet);

    SectionMapping entrySectionMapping = dataSet.getSectionMapping(".entry");
    if (entrySectionMapping != null) {
      dataSet.removeSectionMapping(entrySectionMapping);
    }
    SectionMapping fastTlbMissExcSectionMapping = dataSet.getSectionMapping(".fast_TLB_miss_exception");
    if (fastTlbMissExcSectionMapping != null) {
      dataSet.removeSectionMapping(fastTlbMissExcSectionMapping);
    }

    MemoryRegion exceptionStackRegion = dataSet.getMemoryRegion("exception_stack");
    if (exceptionStackRegion != null) {
      dataSet.removeMemoryRegion(exceptionStackRegion);
    }

    MemoryRegion interruptStackRegion = dataSet.getMemoryRegion("interrupt_stack");
    if (interruptStackRegion != null) {
      dataSet.removeMemoryRegion(interruptStackRegion);
    }

    // These titles must match the ones importHeader uses when it adds the stack blocks, or stale
    // blocks would survive a reset.
    if (dataSet.getHeaderBlockSet().searchForBlock("Use a separate exception stack") != null) {
      dataSet.removeHeaderBlock("Use a separate exception stack");
    }

    if (dataSet.getHeaderBlockSet().searchForBlock("Use a separate interrupt stack") != null) {
      dataSet.removeHeaderBlock("Use a separate interrupt stack");
    }



  }

  /* (non-Javadoc)
   * @see com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXImporter#importHeader(com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet, boolean, java.lang.Boolean, boolean, boolean, boolean, boolean, boolean)
   */

  protected void importHeader(LinkerXDataSet dataSet,
      boolean useExceptionStack, Boolean useInterruptStack,
      boolean allowCodeAtReset, boolean altLoadCopyRoData,
      boolean altLoadCopyRwData, boolean altLoadCopyExceptions,
      boolean fastTlbPresent) {
    // The base header is imported first. The device block below is extended only if it already
    // exists.
    super.importHeader(dataSet, useExceptionStack, useInterruptStack,
        allowCodeAtReset, altLoadCopyRoData, altLoadCopyRwData,
        altLoadCopyExceptions, fastTlbPresent);

    AssignmentBlock deviceBlock = dataSet.getHeaderBlock("Devices associated with code sections");
    if (deviceBlock != null) {
        // Add the assignment for the reset device
        dataSet.addHeaderAssignment(deviceBlock, "ALT_RESET_DEVICE",
                getSectionMemorySlaveDesc(dataSet, ".entry").toUpperCase());

        if (fastTlbPresent) {
            // Add the assignment for the fast TLB miss exception device
            dataSet.addHeaderAssignment(deviceBlock, "ALT_FAST_TLB_MISS_EXCEPTION_DEVICE",
                    getSectionMemorySlaveDesc(dataSet, ".fast_TLB_miss_exception").toUpperCase());
        }
    }

    // Add the assignment for the ALT_LOAD_EXPLICITLY_CONTROLLED
    AssignmentBlock altLoadExplicitBlock = dataSet.addHeaderBlock("BSP controls alt_load() behavior in crt0.");
    // ALT_LOAD_EXPLICITLY_CONTROLLED is always added, with a null value, whatever the copy flags
    // are.
    dataSet.addHeaderAssignment(altLoadExplicitBlock, "ALT_LOAD_EXPLICITLY_CONTROLLED", null);
    // The alt_load copy block is created only when at least one copy flag is set. It then gets one
    // null-valued assignment per set flag.
    if (altLoadCopyRoData || altLoadCopyRwData || altLoadCopyExceptions) {
      // Add the assignment for the ALT_LOAD_COPY_* assignments
      AssignmentBlock altLoadBlock = dataSet.addHeaderBlock("The alt_load() facility is called from crt0 to copy sections into RAM.");
      if (altLoadCopyRoData) {
        dataSet.addHeaderAssignment(altLoadBlock,  "ALT_LOAD_COPY_RODATA", null);
      }
      if (altLoadCopyRwData) {
        dataSet.addHeaderAssignment(altLoadBlock,  "ALT_LOAD_COPY_RWDATA", null);
      }
      if (altLoadCopyExceptions) {
        dataSet.addHeaderAssignment(altLoadBlock,  "ALT_LOAD_COPY_EXCEPTIONS", null);
      }
    }

    // These block titles are the ones resetModel searches for and removes.
    if (useExceptionStack) {
      // Add the assignment for the separate exception stack
      AssignmentBlock excStackBlock = dataSet.addHeaderBlock( "Use a separate exception stack");
      dataSet.addHeaderAssignment(excStackBlock, "ALT_EXCEPTION_STACK", null);

    }
    if (useInterruptStack) {
      // Add the assignment for the separate interrupt stack
      AssignmentBlock interruptStackBlock = dataSet.addHeaderBlock( "Use a separate interrupt stack");
      dataSet.addHeaderAssignment(interruptStackBlock, "ALT_INTERRUPT_STACK", null);

    }
  }



}

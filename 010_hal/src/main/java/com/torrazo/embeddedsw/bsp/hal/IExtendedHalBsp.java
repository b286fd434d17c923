/*
 * Declares what an extended HAL BSP provides: names for the HAL element class, a single-threaded
 * compiler define and the extension class, plus a hook that adjusts stack memory regions.
 */
package com.torrazo.embeddedsw.bsp.hal;

import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;

import java.util.List;

public interface IExtendedHalBsp {
    public final static String HAL_SOFTWARE_ELEMENT_CLASS_NAME = "hal";
    public final static String halSingleThreadedDefinition = "-DALT_SINGLE_THREADED";
    public static final String HalBspExtensionElementClassName = "altera_extended_hal_bsp";
    void adjustStackRegions(MemoryRegion exceptionStackAdjustedRegion, MemoryRegion interruptStackAdjustedRegion, List<String> memRegions);
}

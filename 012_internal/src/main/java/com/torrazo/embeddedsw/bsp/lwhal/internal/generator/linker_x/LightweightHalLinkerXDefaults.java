package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXDefaults;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;

import java.util.Map;
import java.util.SortedSet;

/**
 * Builds the default linker memory regions for the lightweight HAL. It starts from the persistent
 * regions and adjusts them for this CPU's vectors and for memory used by other CPUs.
 */
public class LightweightHalLinkerXDefaults extends AbstractLinkerXDefaults
{

  public LightweightHalLinkerXDefaults(IBsp bsp)
  {
    super(bsp);
  }



  /**
   * Adjust the input set of memory regions for the CPU's reset, general
   * exception and break vectors and for memory used by other CPUs.
   *
   * @param memoryRegions an input set of user entered memory regions
   * @param memDevToConnectedDev map from memory devices to their connected devices
   * @return the ajusted (expanded) set of memory regions
   */
  SortedSet<MemoryRegion> getDefaultAdjustedRegions(
    SortedSet<MemoryRegion> memoryRegions,
    Map<IMemoryDevice, SopcConnectedDevice> memDevToConnectedDev
  )
  {
    final SopcModule        cpuModule = bsp.getCpuModule();
    final ICpuInfo          cpuInfo   = bsp.getCpuInfo();


    // Each vector adjustment runs only when its device is known. The same set is modified in place
    // and also returned.
    if (cpuInfo.getResetDeviceName() != null)
    {
      adjustMemoryRegionsForMyReset(memoryRegions,
                                    cpuInfo.getResetDeviceOffset(),
                                    cpuInfo.getResetDeviceName());
    }

    if (getExceptionSlaveDesc() != null)
    {
      adjustMemoryRegionsForMyGeneralException(memoryRegions,
                                               cpuInfo.getGeneralExceptionOffset(),
                                               getExceptionSlaveDesc());
    }

    if (getBreakSlaveDesc() != null)
    {
      adjustMemoryRegionsForMyBreakVector(memoryRegions,
                                          cpuInfo.getBreakDeviceOffset(),
                                          getBreakSlaveDesc());
    }

    // Runs after the vector adjustments, and always runs.
    adjustMemoryRegionsForOtherCpus(memoryRegions,
                                    cpuModule,
                                    memDevToConnectedDev);


    return memoryRegions;
  }


  /**
   *
   * @return the default set of memory regions
   */
  @Override
  public SortedSet<MemoryRegion> getDefaultRegions()
  {
    // This set is adjusted in place by getDefaultAdjustedRegions.
    SortedSet<MemoryRegion> memoryRegions = getDefaultPersistentRegions();

    Map<IMemoryDevice, SopcConnectedDevice> memDevToConnectedDev = getMemoryDeviceToConnectedDeviceMap();

    memoryRegions = getDefaultAdjustedRegions(memoryRegions,
                                              memDevToConnectedDev);
    return memoryRegions;
  }
}

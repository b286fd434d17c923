/*
 * Computes the default memory regions for a HAL linker script from the BSP's CPU information. The
 * set starts from the persistent regions. It is then carved up around the reset vector, the
 * general exception vector, the optional fast TLB miss exception vector and memory used by other
 * CPUs. Each carve-out runs only when the CPU information, and where needed the device name, is
 * available.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXDefaults;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;

import java.util.Set;
import java.util.SortedSet;

public class HalLinkerXDefaults extends AbstractLinkerXDefaults
{
  public final static String FastTlbMissExcRegionName = "fast_TLB_miss_exception";

  public HalLinkerXDefaults(IBsp bsp)
  {
    super(bsp);
  }

  /**
   * Returns null when the BSP has no CPU information or when the CPU has no fast TLB miss
   * exception device.
   */
  public String getFastTlbMissExceptionSlaveDesc()
  {
    String fastTlbMissExcSlaveDesc = null;
    ICpuInfo cpuInfo = this.bsp.getCpuInfo();
    if (cpuInfo != null)
    {
      fastTlbMissExcSlaveDesc = cpuInfo.getFastTlbMissExceptionDeviceName();
    }
    return fastTlbMissExcSlaveDesc;
  }

  @Override
  public SortedSet<MemoryRegion> getDefaultRegions()
  {
    // The persistent regions must be fetched first, because the adjustment step works on that same
    // set and returns it.
    SortedSet<MemoryRegion> memoryRegions = null;

    memoryRegions = getDefaultPersistentRegions();
    memoryRegions = getDefaultAdjustedRegions(memoryRegions);
    return memoryRegions;
  }


  private SortedSet<MemoryRegion> getDefaultAdjustedRegions(SortedSet<MemoryRegion> memoryRegions)
  {
    // With no CPU information, every step below is skipped and the set comes back as given. The
    // other-CPU step runs whenever CPU information exists, even when there is no fast TLB miss
    // device.
    SopcModule cpuModule = this.bsp.getCpuModule();
    ICpuInfo cpuInfo = this.bsp.getCpuInfo();

    /* reset */      
    if ((cpuInfo != null) && (cpuInfo.getResetDeviceName() != null))
    {
      adjustMemoryRegionsForMyReset(memoryRegions, 
                                    cpuInfo.getResetDeviceOffset(), 
                                    cpuInfo.getResetDeviceName());
    }
      
    /* general exceptions */
    if ((cpuInfo != null) && (cpuInfo.getExceptionDeviceName() != null))
    {
      adjustMemoryRegionsForMyGeneralException(memoryRegions, 
                                               cpuInfo.getGeneralExceptionOffset(), 
                                               cpuInfo.getExceptionDeviceName());
    }

    /* fast tlb miss exception */
    if (cpuInfo != null)
    {
      String deviceName = cpuInfo.getFastTlbMissExceptionDeviceName();
      if (deviceName != null)
      {
        adjustMemoryRegionsForMyFastTlbMissException(memoryRegions, 
                                               cpuInfo.getFastTlbMissExceptionDeviceOffset(), 
                                               deviceName);
      }
        
      /* For other cpus */
      adjustMemoryRegionsForOtherCpus(memoryRegions, 
                                      cpuModule, 
                                      getMemoryDeviceToConnectedDeviceMap());
    }

    return memoryRegions;
  }

  public void adjustMemoryRegionsForMyFastTlbMissException(Set<MemoryRegion> memoryRegions, long fastTlbMissExcOffset, String fastTlbMissExcSlaveDesc)
  {
    // This calls getCpuInfo again without a null check, so it must only be used when CPU
    // information exists, as getDefaultAdjustedRegions ensures.
    createFixedSizedRegion(
          memoryRegions,
          fastTlbMissExcOffset, 
          this.bsp.getCpuInfo().getFastTlbMissExceptionLength(), 
          fastTlbMissExcSlaveDesc,
          FastTlbMissExcRegionName);
  }
}

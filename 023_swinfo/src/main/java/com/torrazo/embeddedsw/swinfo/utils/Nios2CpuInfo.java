/*
 * Describes a Nios II processor module for software generation. The constructor reads the MMU
 * macro and the cache-clearing setting, and remaps the master group's devices into the kernel
 * region when the MMU is present. It then resolves the break, exception and fast TLB miss devices
 * with their offsets. Each of these can be given as a named slave with a separate offset, or with
 * the value "Absolute" as a full address from which the device and offset are derived. The getters
 * combine the resolved devices and offsets.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.Messages;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class Nios2CpuInfo extends AbstractCpuInfo {
  // Parameters specific to the Nios II architecture.
  public final static long ResetLength = 0x20; // 32-bytes
  /**
   * Fixed handler length returned by getFastTlbMissExceptionLength.
   */
  public final static long FastTlbMissExceptionLength = 0x20; // 32-bytes
  public final static String HardwareDivideMacroName = "HARDWARE_DIVIDE_PRESENT";
  public final static String BigEndianMacroName = "BIG_ENDIAN";

  private static final String CpuMmuEnabledCMacroName = "MMU_PRESENT";
  /**
   * Read only when the MMU macro is set, and then read as required rather than optional in the
   * constructor.
   */
  private static final String CpuFastTlbMissExceptionSlaveConfigName = "mmu_TLBMissExcSlave";
  private static final String CpuFastTlbMissExceptionOffsetConfigName = "mmu_TLBMissExcOffset";
  private static final String CpuHDLSimCachesCleared = "HDLSimCachesCleared";

  // Base virtual address of the kernel region.
  private static final long KernelRegionMinVaddr = 0xc0000000L;
  /**
   * Set from the MMU macro; it decides the kernel-region mapping, the fast TLB lookup and whether
   * the fast TLB fields count in equals.
   */
  private final boolean isMmuPresent;
  /**
   * Null when there is no MMU or no master group; otherwise resolved in the constructor and used
   * by the fast TLB getters.
   */
  private SopcConnectedDevice fastTlbMissExceptionDevice;
  private long fastTlbMissExceptionDeviceOffset;

  @Override
  public ICpuArchitecture getCpuArchitecture() {
    return CpuArchitectureUtils
            .getSupportedCpuArchitecture(Nios2CpuArchitecture.MachineName);
  }

  @Override
  public boolean isMmuPresent() {
    return this.isMmuPresent;
  }

  @Override
  public long getGeneralExceptionOffset() {
    // No constant is added: the general exception vector sits at the exception device offset
    // itself.
    return getExceptionDeviceOffset();
  }

  @Override
  public String getFastTlbMissExceptionDeviceName() {
    if (fastTlbMissExceptionDevice != null) {
      return fastTlbMissExceptionDevice.getSlaveDesc();
    } else {
      return null;
    }
  }

  @Override
  public long getFastTlbMissExceptionDeviceOffset() {
    return fastTlbMissExceptionDeviceOffset;
  }

  @Override
  public long getFastTlbMissExceptionAddress() {
    // Adds the resolved device base to its offset, e.g. base 0xC0001000 and offset 0x20 give
    // 0xC0001020; it requires that the fast TLB device was resolved.
    return fastTlbMissExceptionDevice.getBaseAddress()
            + fastTlbMissExceptionDeviceOffset;
  }

  @Override
  public long getFastTlbMissExceptionLength() {
    return FastTlbMissExceptionLength;
  }

  /**
   * Defaults to false and changes only when the HDLSimCachesCleared configuration key exists.
   */
  private boolean hdlSimCachesCleared = false;

  @Override
  public boolean isHDLSimCachesCleared() {
    return hdlSimCachesCleared;
  }

  @Override
  public int sopcIrqToHalIrq(final int sopcIrq) {
    // Nios II uses SOPC IRQ numbers directly as HAL IRQ numbers.
    return sopcIrq;
  }

  public Nios2CpuInfo(final SopcModule module) {
    super(module);

    final SopcMasterGroup masterGroup = getMasterGroup();

    isMmuPresent = module
            .getOptionalBooleanCMacro(CpuMmuEnabledCMacroName);
    // Mapping runs before any device lookup, so the break, exception and fast TLB devices are
    // found in the patched list and carry kernel-region base addresses.
    if (isMmuPresent && (masterGroup != null)) {
      convertToVirtualAddresses(masterGroup);
    }
    if (module.getConfigurationOrNull(CpuHDLSimCachesCleared, Boolean.class) != null) {
      hdlSimCachesCleared = module
              .getOptionalBooleanConfiguration(CpuHDLSimCachesCleared);
    }

    if (masterGroup != null) {
      String breakSlaveValue;
      String exceptionSlaveValue;
      long absoluteAddress;

      // Get information about the break vector device
      breakSlaveValue = module.getConfigurationOrNull(
              getCpuBreakSlaveConfigName(), String.class);

      // An "Absolute" value in any letter case means the offset key holds a full address, and the
      // containing device and the offset within it are derived from it. Any other non-null value
      // names the slave, and the offset is read as is. A null value leaves the break fields
      // untouched.
      if ((breakSlaveValue != null)
              && breakSlaveValue.equalsIgnoreCase("Absolute")) {
        absoluteAddress = module.getConfiguration(getCpuBreakOffsetConfigName(),
                Long.class);
        breakDevice = getDeviceFromAbsoluteAddress(masterGroup, absoluteAddress);
        breakDeviceOffset = getOffsetFromAbsoluteAddress(breakDevice,
                absoluteAddress);
      } else if (breakSlaveValue != null) {
        breakDevice = getDeviceFromConfig(masterGroup, breakSlaveValue, null);
        breakDeviceOffset = module.getConfiguration(getCpuBreakOffsetConfigName(),
                Long.class);
      }

      // Get information about the exception device
      exceptionSlaveValue = module.getConfigurationOrNull(
              getCpuExceptionSlaveConfigName(), String.class);

      if (exceptionSlaveValue != null
              && exceptionSlaveValue.equalsIgnoreCase("Absolute")) {
        absoluteAddress = module.getConfiguration(
                getCpuExceptionOffsetConfigName(), Long.class);
        exceptionDevice = getDeviceFromAbsoluteAddress(masterGroup,
                absoluteAddress);
        exceptionDeviceOffset = getOffsetFromAbsoluteAddress(exceptionDevice,
                absoluteAddress);
      } else if (exceptionSlaveValue != null) {
        // Same named-slave path as the break device, but passing "Exception " as the third
        // argument instead of null.
        exceptionDevice = getDeviceFromConfig(masterGroup, exceptionSlaveValue,
                "Exception ");
        exceptionDeviceOffset = module.getConfiguration(
                getCpuExceptionOffsetConfigName(), Long.class);
      }

      // Get information about the fast TLB Miss exception device
      if (isMmuPresent) {
        final String fastTlbMissExceptionSlaveConfigName = module
                .getConfiguration(CpuFastTlbMissExceptionSlaveConfigName,
                        String.class);

        // Same Absolute-or-named choice as the other vectors, but with no null branch: the slave
        // name must be present once the MMU is set.
        if (fastTlbMissExceptionSlaveConfigName
                .equalsIgnoreCase("Absolute")) {
          absoluteAddress = module.getConfiguration(
                  CpuFastTlbMissExceptionOffsetConfigName, Long.class);

          fastTlbMissExceptionDevice = getDeviceFromAbsoluteAddress(masterGroup,
                  absoluteAddress);
          fastTlbMissExceptionDeviceOffset = getOffsetFromAbsoluteAddress(
                  fastTlbMissExceptionDevice, absoluteAddress);
        } else {
          fastTlbMissExceptionDevice = getDeviceFromConfig(masterGroup,
                  fastTlbMissExceptionSlaveConfigName,
                  "Fast TLB miss exception ");
          fastTlbMissExceptionDeviceOffset = module.getConfiguration(
                  CpuFastTlbMissExceptionOffsetConfigName, Long.class);
        }
      } else {
        // Without an MMU the fast TLB vector is set to no device and offset 0.
        fastTlbMissExceptionDevice = null;
        fastTlbMissExceptionDeviceOffset = 0;
      }
    } else {
      fastTlbMissExceptionDevice = null;
      fastTlbMissExceptionDeviceOffset = 0;
    }
  }

  /**
   * Rebuilds the connected-device list: each device in low memory is patched in place to its
   * kernel-region address and kept, others are logged and left out, and the group then holds only
   * the kept devices.
   */
  private void convertToVirtualAddresses(final SopcMasterGroup masterGroup) {
    LoggingModelUtils.logInfo(Messages.MAPPING_CONNECTED_DEVICES);
    final List<SopcConnectedDevice> newConnectedDevices = new ArrayList<SopcConnectedDevice>();

    for (final SopcConnectedDevice dev : masterGroup
            .getConnectedDevices()) {
      final long paddr = dev.getBasePhysicalAddress();
      if (paddrInLowPhysicalMemory(paddr)) {
        final long vaddr = paddrToKernelRegion(paddr);
        LoggingModelUtils.logInfo(Messages.MAPPING_DEVICE, new Object[] {
                dev.getSlaveDesc(), "0x" + Long.toHexString(paddr),
                "0x" + Long.toHexString(vaddr) });
        dev.patchBaseAddress(vaddr);
        newConnectedDevices.add(dev);
      } else {
        LoggingModelUtils.logWarning(Messages.CANT_MAP_DEVICE, new Object[] {
                dev.getSlaveDesc(), "0x" + Long.toHexString(dev.getBaseAddress()) });
      }
    }

    masterGroup.patchConnectedDevices(newConnectedDevices);
  }

  private boolean paddrInLowPhysicalMemory(final long paddr) {
    // Only the low 512 MB of physical memory can be mapped into the kernel
    // region
    final long LowMemoryMinPaddr = 0x00000000;
    // The bounds are inclusive: 0x1FFFFFFF passes and 0x20000000 fails, so only the first 512 MB
    // is mapped.
    final long LowMemoryMaxPaddr = 0x1FFFFFFF;
    return paddr >= LowMemoryMinPaddr && paddr <= LowMemoryMaxPaddr;
  }

  private long paddrToKernelRegion(final long paddr) {
    if (!paddrInLowPhysicalMemory(paddr)) {
      LoggingModelUtils.logStatus(Level.SEVERE,
              Messages.CANT_MAP_INTO_KERNEL_REGION,
              new Object[] { "0x" + Long.toHexString(paddr) });
    }
    // Example: 0x00100000 | 0xC0000000 = 0xC0100000; since in-range addresses have the top three
    // bits clear, OR equals addition here.
    final long mappedPaddr = paddr | KernelRegionMinVaddr;
    return mappedPaddr;
  }

  @Override
  public long getResetLength() {
    return ResetLength;
  }

  @Override
  public boolean equals(final Object o) {
    if (!super.equals(o)) {
      return false;
    } else if (!(o instanceof Nios2CpuInfo)) {
      return false;
    }

    final Nios2CpuInfo ref = (Nios2CpuInfo) o;

    // The fast TLB device and offset take part only when the MMU is present, and the device is
    // then compared with equals.
    return isMmuPresent == ref.isMmuPresent
            && (isMmuPresent ? fastTlbMissExceptionDevice
                    .equals(ref.fastTlbMissExceptionDevice)
                    && fastTlbMissExceptionDeviceOffset == ref.fastTlbMissExceptionDeviceOffset
                    : true) && hdlSimCachesCleared == ref.hdlSimCachesCleared;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();

    // Nothing is added beyond the superclass hash when there is no fast TLB device, so the cache
    // flag only counts when one exists; the offset is folded to an int the way Long.hashCode does.
    if (fastTlbMissExceptionDevice != null) {
      final int fastTlbHash = isMmuPresent ? (fastTlbMissExceptionDevice
              .hashCode() + (int) (fastTlbMissExceptionDeviceOffset ^ (fastTlbMissExceptionDeviceOffset >>> 32))) : 0;
      hash += fastTlbHash + (hdlSimCachesCleared ? 33 : 123);
    }
    return hash;
  }

  /**
   * Nios II configuration keys use camelCase names; the constructor reads breakSlave, breakOffset,
   * exceptionSlave and exceptionOffset through these getters.
   */
  @Override
  public String getCpuBreakOffsetConfigName() {
    return "breakOffset";
  }

  @Override
  public String getCpuBreakSlaveConfigName() {
    return "breakSlave";
  }

  @Override
  public String getCpuExceptionOffsetConfigName() {
    return "exceptionOffset";
  }

  @Override
  public String getCpuExceptionSlaveConfigName() {
    return "exceptionSlave";
  }

  @Override
  public String getCpuResetOffsetConfigName() {
    return "resetOffset";
  }

  @Override
  public String getCpuResetSlaveConfigName() {
    return "resetSlave";
  }
}

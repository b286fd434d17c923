/*
 * Builds the per-CPU software view of a Nios II processor module. When an MMU is present, the
 * constructor first remaps the master group's devices into the kernel region at 0xC0000000. It
 * then resolves the break, exception and, with an MMU only, fast TLB miss vectors, each given
 * either as a named slave plus offset or as an Absolute address. Getters report revision-dependent
 * names and NOP words, fixed toolchain strings, and vector addresses built from the stored devices
 * and offsets. The camelCase configuration keys come from the getCpu*ConfigName overrides at the
 * end.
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

public class Nios2CpuInfo extends
    AbstractCpuInfo {

	/**
	 * Both the reset region and the fast TLB miss region are reported as 0x20 bytes.
	 */
	public static final long ResetLength = 0x20;
	public static final long FastTlbMissExceptionLength = 0x20;

	/**
	 * common cpu attribute names- maximum attributes supported.
	 */
	public final static String HardwareDivideMacroName = "HARDWARE_DIVIDE_PRESENT";
	public final static String BigEndianMacroName = "BIG_ENDIAN"; //$NON-NLS-1$

	private static final String CpuMmuEnabledCMacroName = "MMU_PRESENT"; //$NON-NLS-1$
	private static final String CpuEccEnabledCMacroName = "ECC_PRESENT"; //$NON-NLS-1$

	/**
	 * Read only when an MMU is present. The slave value may be Absolute, in which case the offset
	 * key holds a full address.
	 */
	private static final String CpuFastTlbMissExceptionSlaveConfigName = "mmu_TLBMissExcSlave";
	private static final String CpuFastTlbMissExceptionOffsetConfigName = "mmu_TLBMissExcOffset";
	private static final String CpuHDLSimCachesCleared = "HDLSimCachesCleared";

	// The start of region 6 virtual kernel address
	private static final long KernelRegionMinVaddr = 0xC0000000L;

	/**
	 * Revisions compared against getArchRev in getNopInstructionBigEndian.
	 */
	private static final int Nios2R1Rev = 1;
	private static final int Nios2R2Rev = 2;

	private final boolean isMmuPresent;
	private final boolean isEccPresent;

	/**
	 * Set in the constructor: a resolved slave and offset when a master group and an MMU exist,
	 * otherwise null and 0.
	 */
	private SopcConnectedDevice fastTlbMissExceptionDevice;
	private long fastTlbMissExceptionDeviceOffset;

	@Override
	public ICpuArchitecture getCpuArchitecture() {
		return CpuArchitectureUtils.getSupportedCpuArchitecture(Nios2CpuArchitecture.MachineName);
	}

	@Override
	public String getArchRevMachineName() {
		// Example: revision 2 gives "r2" here and "R2" below; no revision gives an empty string
		// rather than null.
		return getArchRev() == null ? "" : "r" + getArchRev();
	}

	@Override
	public String getArchRevHumanName() {
		return getArchRev() == null ? "" : "R" + getArchRev();
	}

	@Override
	public long getNopInstructionBigEndian() {
		// A missing revision is treated like R1 and R2 has its own word; any other revision throws
		// a RuntimeException.
		if ((getArchRev() == null) || (getArchRev() == Nios2R1Rev)) {
			return 0x3A880100;
		} else if (getArchRev() == Nios2R2Rev) {
			return 0x200000C4;
		} else {
			throw new RuntimeException("Nios II architecture revision " + getArchRev() + " is unknown");
		}
	}

	@Override
	public String getDefaultGccToolchainPrefix() {
		return "nios2-elf-";
	}

	@Override
	public String getLinkerOutputFormat() {
		return "elf32-littlenios2";
	}

	@Override
	public boolean doesHalSupportsCPlusPlus() {
		return true;
	}

	@Override
	public boolean isMmuPresent() {
		return isMmuPresent;
	}

	@Override
	public boolean isEccPresent() {
		return isEccPresent;
	}

	@Override
	public long getGeneralExceptionOffset() {
		// No fixed displacement is added here: the configured exception offset is itself the
		// general exception offset.
		return getExceptionDeviceOffset();
	}

	@Override
	public String getFastTlbMissExceptionDeviceName() {
		if (fastTlbMissExceptionDevice != null) {
			return fastTlbMissExceptionDevice.getSlaveDesc();
		}

		return null;
	}

	@Override
	public long getFastTlbMissExceptionDeviceOffset() {
		return fastTlbMissExceptionDeviceOffset;
	}

	@Override
	public long getFastTlbMissExceptionAddress() {
		// Precondition: a fast TLB miss device must have been resolved, which happens only with an
		// MMU and a master group. Example: base 0xC0000000 with offset 0x100 gives 0xC0000100.
		return fastTlbMissExceptionDevice.getBaseAddress() + fastTlbMissExceptionDeviceOffset;
	}

	@Override
	public long getFastTlbMissExceptionLength() {
		return FastTlbMissExceptionLength;
	}

	/**
	 * Stays false unless the HDLSimCachesCleared configuration is present.
	 */
	private boolean hdlSimCachesCleared = false;

	@Override
	public boolean isHDLSimCachesCleared() {
		return hdlSimCachesCleared;
	}

	@Override
	public int sopcIrqToHalIrq(int sopcIrq) {
		// No shift is applied: SOPC IRQ 3 stays HAL IRQ 3, and -1 stays -1.
		return sopcIrq;
	}

	/**
	 * Remapping runs before any vector lookup, so the break, exception and fast TLB miss devices
	 * are resolved against the virtual-address device list. If the break or exception slave
	 * configuration is absent, the inherited fields are not touched here.
	 */
	public Nios2CpuInfo(SopcModule module) {
		super(module);

		SopcMasterGroup masterGroup = getMasterGroup();

		isMmuPresent = module.getOptionalBooleanCMacro(CpuMmuEnabledCMacroName);
		isEccPresent = module.getOptionalBooleanCMacro(CpuEccEnabledCMacroName);

		if ((masterGroup != null) && isMmuPresent) {
			convertToVirtualAddresses(masterGroup);
		}

		// the hdlSimCachesCleared flag is only read when the configuration is present
		if (module.getConfigurationOrNull(CpuHDLSimCachesCleared, Boolean.class) != null) {
			hdlSimCachesCleared = module.getOptionalBooleanConfiguration(CpuHDLSimCachesCleared);
		}
		if (masterGroup != null) {
			// process break configs
			String breakSlaveValue = module.getConfigurationOrNull(getCpuBreakSlaveConfigName(), String.class);

			// handle the case where the break vector value is set to Absolute
			if ((breakSlaveValue != null) && breakSlaveValue.equalsIgnoreCase(ABSOLUTE_ADDRESS)) {
				// In the Absolute case the offset key carries a whole address, and the helpers
				// derive both the device and the in-device offset from it.
				long absoluteAddress = module.getConfiguration(getCpuBreakOffsetConfigName(), Long.class);
				breakDevice = getVectorDeviceFromAbsoluteAddress(masterGroup, absoluteAddress, "Break");
				breakDeviceOffset = getOffsetFromAbsoluteAddress(breakDevice, absoluteAddress);
			}

			// handle the case where the break vector is an actual slave name
			else if (breakSlaveValue != null) {
				breakDevice = getDeviceFromConfig(masterGroup, breakSlaveValue, null);
				breakDeviceOffset = module.getConfiguration(getCpuBreakOffsetConfigName(), Long.class);
			}

			String exceptionSlaveValue = module.getConfigurationOrNull(getCpuExceptionSlaveConfigName(), String.class);

			// handle the case where the exception vector value is set to Absolute
			if ((exceptionSlaveValue != null) && exceptionSlaveValue.equalsIgnoreCase(ABSOLUTE_ADDRESS)) {
				long absoluteAddress = module.getConfiguration(getCpuExceptionOffsetConfigName(), Long.class);
				exceptionDevice = getVectorDeviceFromAbsoluteAddress(masterGroup, absoluteAddress, "Exception");
				exceptionDeviceOffset = getOffsetFromAbsoluteAddress(exceptionDevice, absoluteAddress);
			}

			// handle the case where the exception vector is an actual slave name
			else if (exceptionSlaveValue != null) {
				// For a named slave, exceptionOffset is a plain offset into it and is returned
				// directly by getGeneralExceptionOffset.
				exceptionDevice = getDeviceFromConfig(masterGroup, exceptionSlaveValue, "Exception ");
				exceptionDeviceOffset = module.getConfiguration(getCpuExceptionOffsetConfigName(), Long.class);
			}

			if (isMmuPresent) {
				// With an MMU the TLB miss slave key is required (getConfiguration rather than the
				// OrNull form), and equalsIgnoreCase is called on its value directly.
				String fastTlbMissExceptionSlaveConfigName = module.getConfiguration(CpuFastTlbMissExceptionSlaveConfigName, String.class);

				if (fastTlbMissExceptionSlaveConfigName.equalsIgnoreCase(ABSOLUTE_ADDRESS)) {
					long absoluteAddress = module.getConfiguration(CpuFastTlbMissExceptionOffsetConfigName, Long.class);
					fastTlbMissExceptionDevice = getVectorDeviceFromAbsoluteAddress(masterGroup, absoluteAddress, "Fast TLB Miss Exception");
					fastTlbMissExceptionDeviceOffset = getOffsetFromAbsoluteAddress(fastTlbMissExceptionDevice, absoluteAddress);
				} else {
					fastTlbMissExceptionDevice = getDeviceFromConfig(masterGroup, fastTlbMissExceptionSlaveConfigName, "Fast TLB miss exception ");
					fastTlbMissExceptionDeviceOffset = module.getConfiguration(CpuFastTlbMissExceptionOffsetConfigName, Long.class);
				}
			} else {
				// Without an MMU there is no fast TLB miss vector: the device is null and the
				// offset is 0.
				fastTlbMissExceptionDevice = null;
				fastTlbMissExceptionDeviceOffset = 0;
			}

		} else {
			fastTlbMissExceptionDevice = null;
			fastTlbMissExceptionDeviceOffset = 0;
		}
	}

	/**
	 * Same scheme as the MIPS32 mapping but targeting 0xC0000000. In-range devices get patched
	 * base addresses and form the new list; out-of-range devices are logged as warnings and
	 * dropped from the group.
	 */
	private void convertToVirtualAddresses(SopcMasterGroup masterGroup) {
		LoggingModelUtils.logInfo(Messages.MAPPING_CONNECTED_DEVICES, new Object[0]);
		List<SopcConnectedDevice> newConnectedDevices = new ArrayList<SopcConnectedDevice>();
		for (SopcConnectedDevice dev : masterGroup.getConnectedDevices()) {
			long paddr = dev.getBasePhysicalAddress();
			if (paddrInLowPhysicalMemory(paddr)) {
				long vaddr = paddrToKernelRegion(paddr);
				LoggingModelUtils.logInfo(Messages.MAPPING_DEVICE, new Object[] { dev.getSlaveDesc(),
						"0x" + Long.toHexString(paddr), "0x" + Long.toHexString(vaddr) });
				dev.patchBaseAddress(vaddr);
				newConnectedDevices.add(dev);
				continue;
			} else {
				LoggingModelUtils.logWarning(Messages.CANT_MAP_DEVICE,
						new Object[] { dev.getSlaveDesc(), "0x" + Long.toHexString(dev.getBaseAddress()) });
			}

		}
		masterGroup.patchConnectedDevices(newConnectedDevices);
	}

	private boolean paddrInLowPhysicalMemory(long paddr) {
		final long LowMemoryMinPaddr = 0x00000000L;
		final long LowMemoryMaxPaddr = 0x1FFFFFFFL;
		// The range is inclusive: 0x1FFFFFFF maps and 0x20000000 does not.
		return (paddr >= LowMemoryMinPaddr) && (paddr <= LowMemoryMaxPaddr);
	}

	private long paddrToKernelRegion(long paddr) {
		if (!paddrInLowPhysicalMemory(paddr)) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.CANT_MAP_INTO_KERNEL_REGION,
					new Object[] { "0x" + Long.toHexString(paddr) });
		}

		// Region 6 within kernel mode starts at address 0xC0000000.
		// OR'ing the physical address with the start-of-Region-6 address
		// gives the virtual address within that region.
		long mappedPaddr = (paddr | KernelRegionMinVaddr);

		// Example: 0x00400000 | 0xC0000000 = 0xC0400000; the highest mappable address, 0x1FFFFFFF,
		// becomes 0xDFFFFFFF.
		return mappedPaddr;
	}

	@Override
	public long getResetLength() {
		return ResetLength;
	}

    /**
     * The MMU flags must match first. The fast TLB miss device and offset are compared only when
     * this object has an MMU, and the HDL flag is compared in every case.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        } else if (!(o instanceof Nios2CpuInfo)) {
            return false;
        } else {
            Nios2CpuInfo ref = (Nios2CpuInfo)o;
            return isMmuPresent == ref.isMmuPresent &&
                    (!isMmuPresent || fastTlbMissExceptionDevice.equals(ref.fastTlbMissExceptionDevice) &&
                                     fastTlbMissExceptionDeviceOffset == ref.fastTlbMissExceptionDeviceOffset) &&
                    hdlSimCachesCleared == ref.hdlSimCachesCleared;
        }
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        if (fastTlbMissExceptionDevice != null) {
            // Folds the 64-bit offset into an int by XOR of its two halves, as Long.hashCode does;
            // e.g. offset 0x20 adds 32. Without a fast TLB miss device nothing beyond the
            // superclass hash is added, not even the HDL term.
            hash += (isMmuPresent ? fastTlbMissExceptionDevice.hashCode() + (int)(fastTlbMissExceptionDeviceOffset ^ (fastTlbMissExceptionDeviceOffset >>> 32))
                                 : 0) + (hdlSimCachesCleared ? 33 : 123);
        }
        return hash;
    }

    /**
     * These are the camelCase keys the constructor uses in its configuration lookups.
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

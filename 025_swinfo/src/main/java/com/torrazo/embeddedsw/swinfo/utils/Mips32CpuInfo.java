/*
 * Builds the per-CPU software view of a MIPS32 processor module. The constructor reads C macros
 * and configuration values from the SopcModule and resolves the break, debug and exception slaves
 * from the CPU's master group. When an MMU is present, it also rewrites the group's device list so
 * base addresses fall in the kernel region starting at 0x80000000. The getters then answer fixed
 * toolchain questions (linker format, GCC prefix, NOP word) and derive vector addresses from the
 * devices and offsets stored during construction. Configuration keys come from the
 * getCpu*ConfigName overrides at the end, so the constructor depends on them returning the
 * snake_case names shown.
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

public class Mips32CpuInfo extends AbstractCpuInfo {

	public static final long ResetLength = 0x40;
	/**
	 * Length reported for the fast TLB miss vector, which getFastTlbMissExceptionAddress places at
	 * offset 0 of the exception device.
	 */
	public static final long FastTlbMissExceptionLength = 0x100;

	/**
	 * common cpu attribute names- maximum attributes supported.
	 */
	public final static String BigEndianMacroName = "BIG_ENDIAN"; //$NON-NLS-1$
	public final static String SopcSimulationEnabled = "SOPC_SIMULATION_ENABLED";

	private static final String CpuMmuEnabledCMacroName = "MMU_PRESENT"; //$NON-NLS-1$
	private static final String CpuTlbPresentCMacroName = "TLB_PRESENT"; //$NON-NLS-1$
	private static final String CpuDebugPortPresentCMacroName = "DEBUG_PORT_PRESENT"; //$NON-NLS-1$
	
	private static final String CpuDebugSlaveConfigName = "debug_slave";
	private static final String CpuHDLSimCachesCleared = "hdl_sim_caches_cleared";

	/**
	 * Count of low HAL interrupt numbers set aside; sopcIrqToHalIrq shifts every hardware IRQ
	 * other than -1 up by this amount.
	 */
	private static final int NumSoftwareInterrupts = 2;

	// The start address of region 0 within kernel mode (KSEG0) is 0x80000000
	private static final long Kseg0RegionMinVaddr = 0x80000000L;

    /**
     * Physical base address that findExceptionDeviceAtDefaultAddress looks for when no exception
     * slave is published.
     */
    private static final long DefaultNonBootExceptionBasePaddr = 0x0L;
    private static final long FastTlbMissExceptionOffset = 0x0L;
    /**
     * Added to exceptionDeviceOffset in getGeneralExceptionOffset.
     */
    private static final long GeneralExceptionOffset = 0x180;

	private final boolean isMmuPresent;
	private final boolean isTlbPresent;
	/**
	 * Not final because it is assigned only when a master group exists; otherwise it keeps Java's
	 * default false.
	 */
	private boolean debugPortPresent;
	/**
	 * Slave named by the debug_slave configuration when the debug-port macro is set, and null
	 * otherwise, including when there is no master group. The reported break name and address come
	 * from this device.
	 */
	private final SopcConnectedDevice debugDevice;

	@Override
	public ICpuArchitecture getCpuArchitecture() {
		return CpuArchitectureUtils.getSupportedCpuArchitecture(Mips32CpuArchitecture.MachineName);
	}

	@Override
	public String getArchRevMachineName() {
		// MIPS32 reports no architecture revision, so both revision names are null.
		return null;
	}

	@Override
	public String getArchRevHumanName() {
		return null;
	}

	@Override
	public String getLinkerOutputFormat() {
		return "elf32-tradbigmips";
	}

	@Override
	public long getNopInstructionBigEndian() {
		return 0x00000000;
	}

	@Override
	public String getDefaultGccToolchainPrefix() {
		return "mips-sde-elf-";
	}

	@Override
	public boolean doesHalSupportsCPlusPlus() {
		return false;
	}

	@Override
	public boolean isMmuPresent() {
		return isMmuPresent;
	}

	@Override
	public boolean isEccPresent() {
		return false;
	}

	@Override
	public String getBreakDeviceName() {
		// The break target is reported from the debug slave, not from the breakDevice resolved in
		// the constructor; null when no debug device was found.
		if (debugDevice != null) {
			return debugDevice.getSlaveDesc();
		}

		return null;
	}

	@Override
	public long getBreakDeviceOffset() {
		return 0;
	}

	@Override
	public long getBreakAddress() {
		// Returns 0 rather than failing when no debug slave was resolved.
		if (debugDevice == null) {
			return 0;
		}
		return debugDevice.getBaseAddress();
	}

	@Override
	public long getGeneralExceptionOffset() {
		// Example: exception_offset 0x200 gives 0x200 + 0x180 = 0x380; with no published exception
		// slave the offset is 0 and the result is 0x180.
		return exceptionDeviceOffset + GeneralExceptionOffset;
	}

	@Override
	public long getExceptionAddress() {
		// The general exception vector is the exception device base plus the offset above, so it
		// carries the 0x180 displacement.
		return getExceptionDeviceBaseAddress() + getGeneralExceptionOffset();
	}

	@Override
	public String getFastTlbMissExceptionDeviceName() {
		// A TLB is recorded only together with an MMU (see constructor), and an exception device
		// must also have been found; otherwise the result is null.
		if (isTlbPresent) {
			if (exceptionDevice != null) {
				return exceptionDevice.getSlaveDesc();
			}
		}

		return null;
	}

	@Override
	public long getFastTlbMissExceptionDeviceOffset() {
		return 0;
	}

	@Override
	public long getFastTlbMissExceptionAddress() {
		if (!isTlbPresent || (exceptionDevice == null)) {
			return 0L;
		}
		// The fast TLB miss vector sits at offset 0 of the exception device, e.g. base 0x80000000
		// gives 0x80000000.
		return exceptionDevice.getBaseAddress() + FastTlbMissExceptionOffset;
	}

	@Override
	public long getFastTlbMissExceptionLength() {
		return FastTlbMissExceptionLength;
	}

	/**
	 * Stays false unless the constructor finds the hdl_sim_caches_cleared configuration.
	 */
	private boolean hdlSimCachesCleared = false;

	@Override
	public boolean isHDLSimCachesCleared() {
		return hdlSimCachesCleared;
	}

	/**
	 * -1 is returned unchanged; any other value is shifted by two, e.g. SOPC IRQ 3 becomes HAL IRQ
	 * 5 and IRQ 0 becomes 2.
	 */
	@Override
	public int sopcIrqToHalIrq(int sopcIrq) {
		// Skip the first two HW irqs which are reserved for software
		return (sopcIrq == -1) ? sopcIrq : (sopcIrq + NumSoftwareInterrupts);
	}

	/**
	 * The order of steps matters. The MMU flag is read before the TLB flag, because a TLB is
	 * recorded only with an MMU. The break slave is resolved before the MMU remapping below, while
	 * the debug and exception slaves are looked up after it, against the remapped list. Without a
	 * master group, only the macro flags, a null debugDevice and the HDL simulation flag are set.
	 */
	public Mips32CpuInfo(SopcModule module) {
		super(module);

		SopcMasterGroup masterGroup = getMasterGroup();

		isMmuPresent = module.getOptionalBooleanCMacro(CpuMmuEnabledCMacroName);
		// Short-circuit: with no MMU the TLB macro is not read and isTlbPresent is false.
		isTlbPresent = isMmuPresent && module.getOptionalBooleanCMacro(CpuTlbPresentCMacroName);

		if (masterGroup != null) {

			// process break configs
			String breakSlaveValue = module.getConfigurationOrNull(getCpuBreakSlaveConfigName(), String.class);

			// handle the case where the break vector value is set to Absolute
			if ((breakSlaveValue != null) && breakSlaveValue.equalsIgnoreCase(ABSOLUTE_ADDRESS)) {
				// In the Absolute case break_offset holds a full address, and the helpers derive
				// both the device and the in-device offset from it.
				long absoluteAddress = module.getConfiguration(getCpuBreakOffsetConfigName(), Long.class);
				breakDevice = getVectorDeviceFromAbsoluteAddress(masterGroup, absoluteAddress, "Break");
				breakDeviceOffset = getOffsetFromAbsoluteAddress(breakDevice, absoluteAddress);
			}

			// handle the case where the break vector is an actual slave name
			else if (breakSlaveValue != null) {
				breakDevice = getDeviceFromConfig(masterGroup, breakSlaveValue, null);
				// Here break_offset is a plain offset into the named slave, read with
				// getConfiguration rather than the OrNull form.
				breakDeviceOffset = module.getConfiguration(getCpuBreakOffsetConfigName(), Long.class);
			}
		}

		if (masterGroup != null) {

			if (isMmuPresent) {
				// Runs before the debug and exception lookups, so those resolve against the
				// remapped list; devices outside low physical memory are dropped from the group
				// here.
				convertToVirtualAddresses(masterGroup);
			}

			debugPortPresent = module.getOptionalBooleanCMacro(CpuDebugPortPresentCMacroName);

			if (debugPortPresent) {
				// debug_slave is read only when the debug-port macro is set.
				String debugSlaveName = module.getConfiguration(CpuDebugSlaveConfigName, String.class);
				debugDevice = masterGroup.getDeviceBySystemSlaveName(debugSlaveName);
			} else {
				debugDevice = null;
			}

			// process exception device
			String publishedExceptionDeviceName = module.getConfigurationOrNull(getCpuExceptionSlaveConfigName(), String.class);

			// Option 1: handle the case where no exception slave was published
			if (publishedExceptionDeviceName == null) {
				// Falls back to the slave at physical address 0 with offset 0; the device may be
				// null after a SEVERE log.
				exceptionDevice = findExceptionDeviceAtDefaultAddress(masterGroup);
				exceptionDeviceOffset = 0;
			} else {
				// Option 2: handle the case where an exception device was
				// published
				exceptionDevice = masterGroup.getDeviceBySystemSlaveName(publishedExceptionDeviceName);
				// A published slave pairs with exception_offset, which feeds
				// getGeneralExceptionOffset.
				exceptionDeviceOffset = module.getConfiguration(getCpuExceptionOffsetConfigName(), Long.class);
			}
		} else {
			// debugDevice is final, so every constructor path must assign it exactly once.
			debugDevice = null;

		}

		// the hdlSimCachesCleared flag is only read when the configuration is present
		if (module.getConfigurationOrNull(CpuHDLSimCachesCleared, Boolean.class) != null) {
			hdlSimCachesCleared = module.getOptionalBooleanConfiguration(CpuHDLSimCachesCleared);
		}
	}

	// Returns the slave whose physical base address is the default
	// exception address of 0.
	private SopcConnectedDevice findExceptionDeviceAtDefaultAddress(SopcMasterGroup masterGroup) {
		// The first match in connected-device order wins; later devices at the same address are
		// ignored.
		SopcConnectedDevice result = null;
		for (SopcConnectedDevice dev : masterGroup.getConnectedDevices()) {
			if (dev.getBasePhysicalAddress() == DefaultNonBootExceptionBasePaddr) {
				result = dev;
				break;
			}
		}

		if (result == null) {
			// A missing slave is logged as SEVERE but not thrown, so the caller stores null.
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.NO_SLAVE_CONTAINS_EXCEPTION_PADDR,
					new Object[] { module.getName(), "0x" + Long.toHexString(DefaultNonBootExceptionBasePaddr) });
		}

		return result;
	}

	/**
	 * Replaces the group's device list with a new list holding only devices whose physical base
	 * lies in 0..0x1FFFFFFF, each with its base address patched to the KSEG0 alias. The other
	 * devices are logged as warnings and left out. Devices are patched in place, so holders of the
	 * same objects see the new base addresses.
	 */
	private void convertToVirtualAddresses(SopcMasterGroup masterGroup) {
		LoggingModelUtils.logInfo(Messages.MAPPING_CONNECTED_DEVICES, new Object[0]);
		List<SopcConnectedDevice> newConnectedDevices = new ArrayList<SopcConnectedDevice>();
		for (SopcConnectedDevice dev : masterGroup.getConnectedDevices()) {
			long paddr = dev.getBasePhysicalAddress();
			if (paddrInLowPhysicalMemory(paddr)) {
				long vaddr = paddrToKseg0Region(paddr);
				LoggingModelUtils.logInfo(Messages.MAPPING_DEVICE, new Object[] { dev.getSlaveDesc(),
						"0x" + Long.toHexString(paddr), "0x" + Long.toHexString(vaddr) });
				dev.patchBaseAddress(vaddr);
				newConnectedDevices.add(dev);
				continue;
			} else {
				// This device is not added to the new list, so it disappears from the group after
				// the patch below.
				LoggingModelUtils.logWarning(Messages.CANT_MAP_DEVICE,
						new Object[] { dev.getSlaveDesc(), "0x" + Long.toHexString(dev.getBaseAddress()) });
			}

		}
		masterGroup.patchConnectedDevices(newConnectedDevices);
	}

	private boolean paddrInLowPhysicalMemory(long paddr) {
		final long LowMemoryMinPaddr = 0x00000000L;
		// The bounds are inclusive: 0x1FFFFFFF is mappable and 0x20000000 is not, 512 MiB in
		// total.
		final long LowMemoryMaxPaddr = 0x1FFFFFFFL;
		return (paddr >= LowMemoryMinPaddr) && (paddr <= LowMemoryMaxPaddr);
	}

	private long paddrToKseg0Region(long paddr) {
		// Out-of-range input is logged but still OR'ed; convertToVirtualAddresses only passes
		// in-range addresses.
		if (!paddrInLowPhysicalMemory(paddr)) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.CANT_MAP_INTO_KSEG0_REGION,
					new Object[] { "0x" + Long.toHexString(paddr) });
		}

		// Region 0 within kernel mode starts at address 0x80000000 and maps
		// to the physical memory range 0-0x1FFFFFFF. OR'ing the physical
		// address with the start-of-Region-0 address gives the virtual
		// address within that region.
		long mappedPaddr = (paddr | Kseg0RegionMinVaddr);

		// Example: 0x00400000 | 0x80000000 = 0x80400000. For in-range input the OR equals
		// addition, because the top three bits of paddr are zero.
		return mappedPaddr;
	}

	@Override
	public long getResetLength() {
		return ResetLength;
	}

    /**
     * Equal only if the superclass agrees, the MMU, debug-port and HDL flags match, and both refer
     * to the same debug device object, compared by reference rather than equals.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        } else if (!(o instanceof Mips32CpuInfo)) {
            return false;
        } else {
            Mips32CpuInfo ref = (Mips32CpuInfo)o;
            return isMmuPresent == ref.isMmuPresent
                && debugPortPresent == ref.debugPortPresent
                && debugDevice == ref.debugDevice
                && hdlSimCachesCleared == ref.hdlSimCachesCleared;
        }
    }

    @Override
	public int hashCode() {
        int hashCode = super.hashCode();
		// Equal objects share debugPortPresent and the same debugDevice reference, so they add the
		// same terms. The debug device hash counts only when a port is present and a device was
		// found; otherwise 11 is added.
		hashCode += (isMmuPresent ? 100 : 10) + ((debugPortPresent && (debugDevice != null)) ? debugDevice.hashCode() : 11) + (hdlSimCachesCleared ? 300 : 30);
		return hashCode;
	}

    /**
     * These are the snake_case configuration keys the constructor passes to getConfiguration and
     * getConfigurationOrNull.
     */
    @Override
    public String getCpuBreakOffsetConfigName() {
        return "break_offset";
    }

    @Override
    public String getCpuBreakSlaveConfigName() {
        return "break_slave";
    }

    @Override
    public String getCpuExceptionOffsetConfigName() {
        return "exception_offset";
    }

    @Override
    public String getCpuExceptionSlaveConfigName() {
        return "exception_slave";
    }

    @Override
    public String getCpuResetOffsetConfigName() {
        return "reset_offset";
    }

    @Override
    public String getCpuResetSlaveConfigName() {
        return "reset_slave";
    }
}

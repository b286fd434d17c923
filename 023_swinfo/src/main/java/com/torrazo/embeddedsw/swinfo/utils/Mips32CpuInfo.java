/*
 * Describes a MIPS32 processor module for software generation. The constructor reads C macros and
 * configuration values from the module and resolves the break, debug and exception devices among
 * the master group's connected devices. When the MMU macro is set, it also rewrites every device
 * in low physical memory to a kseg0 virtual address and drops the rest from the group. The getters
 * then derive vector addresses from the resolved devices and fixed MIPS32 offsets. Because the
 * mapping patches the shared master group in place, any lookup done after it sees virtual base
 * addresses and only the mapped devices.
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
	// Parameters specific to the MIPS32 architecture.
	public final static long ResetLength = 0x40; // 64-bytes
	/**
	 * Fixed size returned by getFastTlbMissExceptionLength whatever the configuration; the vector
	 * itself sits at offset 0 of the exception device.
	 */
	public final static long FastTlbMissExceptionLength = 0x100; // 8x32=256-bytes
	public final static String BigEndianMacroName = "BIG_ENDIAN";
	public final static String SopcSimulationEnabled = "SOPC_SIMULATION_ENABLED";

	private static final String CpuMmuEnabledCMacroName = "MMU_PRESENT";
	private static final String CpuTlbPresentCMacroName = "TLB_PRESENT";
	private static final String CpuDebugPortPresentCMacroName = "DEBUG_PORT_PRESENT";
	private static final String CpuDebugSlaveConfigName = "debug_slave";
	private static final String CpuHDLSimCachesCleared = "hdl_sim_caches_cleared";

	// Determines the number of IRQ slots supported by the processor.
	// This is used to convert hardware IRQs into software IRQs and vice versa.
	private static final int NumSoftwareInterrupts = 2;

	// mips32 memory addressing
	private static final long Kseg0RegionMinVaddr = 0x80000000L;
	/**
	 * Physical base a device must have to be chosen as exception device when the module publishes
	 * no exception slave; it is compared against the physical address, not the patched one.
	 */
	private static final long DefaultNonBootExceptionBasePaddr = 0x00000000;

	private static final long FastTlbMissExceptionOffset = 0;
	/**
	 * Added to the exception device offset in getGeneralExceptionOffset, so an exception offset of
	 * 0 puts the general vector at base + 0x180.
	 */
	private static final long GeneralExceptionOffset = 0x180;

	/**
	 * Set from the MMU C macro; it also decides whether the constructor remaps devices into kseg0.
	 */
	private final boolean isMmuPresent;
	/**
	 * True only when both the MMU and TLB macros are true, so a TLB macro without an MMU is
	 * ignored.
	 */
	private final boolean isTlbPresent;
	/**
	 * Stays false when the module has no master group, since it is only read inside that branch.
	 */
	private boolean debugPortPresent;
	/**
	 * Resolved by system slave name from the debug_slave configuration, and only when the debug
	 * port macro is set; otherwise null.
	 */
	private final SopcConnectedDevice debugDevice;

	@Override
	public ICpuArchitecture getCpuArchitecture() {
		return CpuArchitectureUtils
				.getSupportedCpuArchitecture(Mips32CpuArchitecture.MachineName);
	}

	@Override
	public boolean isMmuPresent() {
		return this.isMmuPresent;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The break device is that of the debug module. This is because it's the
	 * debug module, not the debug manager, that implements breaks.
	 */
	@Override
	public String getBreakDeviceName() {
		if (debugDevice != null) {
			return debugDevice.getSlaveDesc();
		} else {
			return null;
		}
	}

	@Override
	public long getBreakDeviceOffset() {
		return 0L;
	}

	@Override
	public long getBreakAddress() {
		// The break address is the debug device's base with a zero offset, matching
		// getBreakDeviceOffset; it is 0 when no debug device was resolved.
		return (debugDevice == null) ? 0L : debugDevice
				.getBaseAddress();
	}

	@Override
	public long getGeneralExceptionOffset() {
		return exceptionDeviceOffset + GeneralExceptionOffset;
	}

	@Override
	public long getExceptionAddress() {
		// Example: an exception device base of 0x80000000 and an exception offset of 0 give
		// 0x80000180.
		return getExceptionDeviceBaseAddress()
				+ getGeneralExceptionOffset();
	}

	@Override
	public String getFastTlbMissExceptionDeviceName() {
		// The fast TLB miss vector shares the exception device; null when there is no TLB or no
		// exception device was found.
		if (isTlbPresent && (exceptionDevice != null)) {
			return exceptionDevice.getSlaveDesc();
		} else {
			return null;
		}
	}

	@Override
	public long getFastTlbMissExceptionDeviceOffset() {
		return FastTlbMissExceptionOffset;
	}

	@Override
	public long getFastTlbMissExceptionAddress() {
		// The fast TLB miss vector lives on the exception device.
		if (!isTlbPresent || (exceptionDevice == null)) {
			return 0L;
		}
		return exceptionDevice.getBaseAddress()
				+ FastTlbMissExceptionOffset;
	}

	@Override
	public long getFastTlbMissExceptionLength() {
		return FastTlbMissExceptionLength;
	}

	/**
	 * Defaults to false and changes only when the module defines the hdl_sim_caches_cleared
	 * configuration.
	 */
	private boolean hdlSimCachesCleared = false;

	@Override
	public boolean isHDLSimCachesCleared() {
		return hdlSimCachesCleared;
	}

	@Override
	public int sopcIrqToHalIrq(final int sopcIrq) {
		// Hardware IRQs are shifted up past the two software interrupts, e.g. SOPC IRQ 3 becomes
		// HAL IRQ 5; -1 passes through unchanged.
		return (sopcIrq == -1) ? -1 : (sopcIrq + NumSoftwareInterrupts);
	}

	public Mips32CpuInfo(final SopcModule module) {
		super(module);

		// May be null, in which case no device resolution or mapping happens and only the MMU and
		// TLB flags and the cache setting are read.
		final SopcMasterGroup masterGroup = getMasterGroup();

		// In the embedded processor, "MMU" means virtual to physical address
		// mapping support and it does not explicitly differentiate between TLB
		// and MMU.
		isMmuPresent = module
				.getOptionalBooleanCMacro(CpuMmuEnabledCMacroName);
		isTlbPresent = isMmuPresent
				&& module.getOptionalBooleanCMacro(CpuTlbPresentCMacroName);

		if (masterGroup != null) {
			// Get information about the break vector device
			final String breakSlaveValue = module.getConfigurationOrNull(
					getCpuBreakSlaveConfigName(), String.class);

			// An "Absolute" break slave in any letter case means break_offset holds a full
			// address, and the containing device and the offset within it are derived from that
			// address. Any other non-null value names the slave, and break_offset is used as is. A
			// null value leaves the break fields untouched.
			if ((breakSlaveValue != null)
					&& breakSlaveValue.equalsIgnoreCase("Absolute")) {
				final long absoluteAddress = module.getConfiguration(
						getCpuBreakOffsetConfigName(), Long.class);
				breakDevice = getDeviceFromAbsoluteAddress(masterGroup,
						absoluteAddress);
				breakDeviceOffset = getOffsetFromAbsoluteAddress(breakDevice,
						absoluteAddress);
			} else if (breakSlaveValue != null) {
				breakDevice = getDeviceFromConfig(masterGroup,
						breakSlaveValue, null);
				breakDeviceOffset = module.getConfiguration(
						getCpuBreakOffsetConfigName(), Long.class);
			}

			// Runs after the break device is resolved but before the debug and exception lookups,
			// so those two search the patched list of mapped devices.
			if (isMmuPresent) {
				convertToVirtualAddresses(masterGroup);
			}

			debugPortPresent = module
					.getOptionalBooleanCMacro(CpuDebugPortPresentCMacroName);
			debugDevice = debugPortPresent ? masterGroup
					.getDeviceBySystemSlaveName(module
							.getConfiguration(CpuDebugSlaveConfigName,
									String.class)) : null;

			// Get information about the exception device
			final String publishedExceptionDeviceName = module
					.getConfigurationOrNull(getCpuExceptionSlaveConfigName(),
							String.class);

			// Without a published exception slave, the device whose physical base is 0 is used
			// with offset 0; it may be null if none matches.
			if (publishedExceptionDeviceName == null) {
				exceptionDevice = findExceptionDeviceAtDefaultAddress(masterGroup);
				exceptionDeviceOffset = 0L;
			} else {
				exceptionDevice = masterGroup
						.getDeviceBySystemSlaveName(publishedExceptionDeviceName);
				exceptionDeviceOffset = module.getConfiguration(
						getCpuExceptionOffsetConfigName(), Long.class);
			}
		} else {
			debugDevice = null;
		}
		// The presence check keeps the field at false when the key is absent instead of reading a
		// default.
		if (module.getConfigurationOrNull(CpuHDLSimCachesCleared, Boolean.class) != null) {
			hdlSimCachesCleared = module
					.getOptionalBooleanConfiguration(CpuHDLSimCachesCleared);
		}
	}

	/**
	 * Scans in the group's order and returns the first match, so with several devices at physical
	 * 0 the earliest wins; it logs a severe status and returns null when nothing matches.
	 */
	private SopcConnectedDevice findExceptionDeviceAtDefaultAddress(
			final SopcMasterGroup masterGroup) {
		// Find the exception device: the one with the exception address on it.
		for (final SopcConnectedDevice dev : masterGroup
				.getConnectedDevices()) {
			if (dev.getBasePhysicalAddress() == DefaultNonBootExceptionBasePaddr) {
				return dev;
			}
		}
		// No device holds the default exception address
		LoggingModelUtils.logStatus(Level.SEVERE,
				Messages.NO_SLAVE_CONTAINS_EXCEPTION_PADDR,
				new Object[] { module.getName(),
						"0x" + Long.toHexString(DefaultNonBootExceptionBasePaddr) });
		return null;
	}

	/** Convert all base physical addresses to virtual addresses on the kseg0 */
	private void convertToVirtualAddresses(final SopcMasterGroup masterGroup) {
		// Rebuilds the connected-device list: each device is patched in place and kept if it fits
		// in kseg0, or logged and left out otherwise, and the group then receives only the kept
		// ones.
		LoggingModelUtils.logInfo(Messages.MAPPING_CONNECTED_DEVICES);
		final List<SopcConnectedDevice> newConnectedDevices = new ArrayList<SopcConnectedDevice>();

		for (final SopcConnectedDevice dev : masterGroup
				.getConnectedDevices()) {
			final long paddr = dev.getBasePhysicalAddress();
			// Example: physical 0x00100000 maps to 0x80100000, while a device at 0x20000000 is out
			// of range and is dropped.
			if (paddrInLowPhysicalMemory(paddr)) {
				final long vaddr = paddrToKseg0Region(paddr);
				LoggingModelUtils.logInfo(Messages.MAPPING_DEVICE, new Object[] {
						dev.getSlaveDesc(), "0x" + Long.toHexString(paddr),
						"0x" + Long.toHexString(vaddr) });
				dev.patchBaseAddress(vaddr);
				newConnectedDevices.add(dev);
			} else {
				LoggingModelUtils.logWarning(Messages.CANT_MAP_DEVICE,
						new Object[] { dev.getSlaveDesc(),
								"0x" + Long.toHexString(dev.getBaseAddress()) });
			}
		}

		masterGroup.patchConnectedDevices(newConnectedDevices);
	}

	private boolean paddrInLowPhysicalMemory(final long paddr) {
		// Only the low 512 MB of physical memory can be mapped into kseg0
		final long LowMemoryMinPaddr = 0x00000000;
		// The bounds are inclusive, so 0x1FFFFFFF (the last byte of 512 MB) passes and 0x20000000
		// fails.
		final long LowMemoryMaxPaddr = 0x1FFFFFFF;
		return paddr >= LowMemoryMinPaddr && paddr <= LowMemoryMaxPaddr;
	}

	private long paddrToKseg0Region(final long paddr) {
		if (!paddrInLowPhysicalMemory(paddr)) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.CANT_MAP_INTO_KSEG0_REGION,
					new Object[] { "0x" + Long.toHexString(paddr) });
		}
		// OR acts as addition here because an in-range address never has bit 31 set; an
		// out-of-range address is still combined after the severe log.
		final long mappedPaddr = paddr | Kseg0RegionMinVaddr;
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
		} else if (!(o instanceof Mips32CpuInfo)) {
			return false;
		}

		final Mips32CpuInfo ref = (Mips32CpuInfo) o;
		// The debug device is compared by reference, not with equals.
		return isMmuPresent == ref.isMmuPresent
				&& debugPortPresent == ref.debugPortPresent
				&& debugDevice == ref.debugDevice
				&& hdlSimCachesCleared == ref.hdlSimCachesCleared;
	}

	@Override
	public int hashCode() {
		// The debug device hash is used only when the port is present and a device exists, else
		// 11. For example, no MMU, no debug device and caches not cleared add 10 + 11 + 30 = 51 to
		// the superclass hash.
		final int debugMask = (debugPortPresent && (debugDevice != null)) ? debugDevice.hashCode() : 11;
		final int mmuMask = isMmuPresent ? 100 : 10;
		final int hdlsimMask = hdlSimCachesCleared ? 300 : 30;

		int hashCode = super.hashCode();
		hashCode += mmuMask + debugMask + hdlsimMask;

		return hashCode;
	}

	/**
	 * MIPS32 configuration keys use lower-case underscore names; the constructor reads
	 * break_slave, break_offset, exception_slave and exception_offset through these getters.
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

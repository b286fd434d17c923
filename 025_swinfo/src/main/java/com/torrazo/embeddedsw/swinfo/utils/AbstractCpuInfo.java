/*
 * Per-CPU information built from one SopcModule. The constructor resolves the reset vector to a
 * connected device plus an offset within it and records the optional architecture revision. The
 * reset setting either names a slave, with a separate offset setting, or says "Absolute". In that
 * case the offset setting holds a full address, which is mapped onto whichever connected device
 * spans it. Address getters add the device base to the stored offset and give -1 without a device.
 * The constructor calls ICpuInfo methods for the setting names, so implementations must not rely
 * on subclass fields, which are unset then.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.Messages;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.Objects;
import java.util.logging.Level;

public abstract class AbstractCpuInfo implements ICpuInfo {
	public static final String CdxMacroName = "CDX_PRESENT";
	public static final String BmxMacroName = "BMX_PRESENT";
	public static final String HardwareMultiplyMacroName = "HARDWARE_MULTIPLY_PRESENT";
	public static final String HardwareMulxMacroName = "HARDWARE_MULX_PRESENT";
	public static final String HasDebugCoreMacroName = "HAS_DEBUG_CORE";

	/**
	 * Matched case-insensitively against the reset slave setting and in getDeviceFromConfig.
	 */
	protected static final String ABSOLUTE_ADDRESS = "Absolute";

	/** the current sopc module */
	protected final SopcModule module;

	/** the cpu revision */
	private final Integer archRev;

	/** reset name */
	protected SopcConnectedDevice resetDevice;
	/** reset offset */
	protected long resetDeviceOffset;

	/** breakaddr name */
	protected SopcConnectedDevice breakDevice;
	/** breakaddr offset */
	protected long breakDeviceOffset;

	/** exception name */
	protected SopcConnectedDevice exceptionDevice;
	/** exception offset */
	protected long exceptionDeviceOffset;

	public Integer getArchRev() {
		return archRev;
	}

	/**
	 * Get actual Sopc Module
	 * @return the module of this cpu
	 */
	public SopcModule getSopcModule() {
		return module;
	}

	/**
	 * Get name of reset slave
	 */
	public String getResetDeviceName() {
		if (resetDevice != null)
			return resetDevice.getSlaveDesc();
		return null;
	}

	/**
	 * Get offset from reset slave
	 */
	public long getResetDeviceOffset() {
		return resetDeviceOffset;
	}

	/**
	 * Get absolute reset address
	 */
	public long getResetAddress() {
		// Example: a device at 0x08000000 with offset 0x20 gives 0x08000020. A result of -1 means
		// no device, not an address.
		if (resetDevice != null)
			return (resetDevice.getBaseAddress() + resetDeviceOffset);
		return -1;
	}

	/**
	 * Get name of break slave
	 */
	public String getBreakDeviceName() {
		if (breakDevice != null)
			return breakDevice.getSlaveDesc();
		return null;
	}

	/**
	 * Get offset from break slave
	 */
	public long getBreakDeviceOffset() {
		return breakDeviceOffset;
	}

	/**
	 * Get absolute break address
	 */
	public long getBreakAddress() {
		if (breakDevice != null)
			return (breakDevice.getBaseAddress() + breakDeviceOffset);
		return -1;
	}

	/**
	 * Get name of exception slave
	 */
	public String getExceptionDeviceName() {
		if (exceptionDevice != null)
			return exceptionDevice.getSlaveDesc();
		return null;
	}

	/**
	 * Get offset from exception slave
	 */
	public long getExceptionDeviceOffset() {
		return exceptionDeviceOffset;
	}
	
	/**
	 * Base address alone, without the exception offset.
	 */
	public long getExceptionDeviceBaseAddress() {
		if (exceptionDevice != null)
			return (exceptionDevice.getBaseAddress());
		return -1;
	}	

	/**
	 * Get absolute exception address
	 */
	public long getExceptionAddress() {
		if (exceptionDevice != null)
			return (exceptionDevice.getBaseAddress() + exceptionDeviceOffset);
		return -1;
	}

	public AbstractCpuInfo(SopcModule module) {
		this.module = module;

		// With a null group, the else branch clears every vector field.
		SopcMasterGroup masterGroup = getMasterGroup();

		if (masterGroup != null) {
			// An absent setting leaves resetDevice null and the offset 0.
			String resetSlaveValue = module
					.getConfigurationOrNull(getCpuResetSlaveConfigName(),
							String.class);

			if (resetSlaveValue != null && resetSlaveValue.equalsIgnoreCase(AbstractCpuInfo.ABSOLUTE_ADDRESS)) {
				// Example: 0x08000020 with a connected device at 0x08000000 spanning 0x10000
				// yields that device and offset 0x20. If no device spans the address, the device
				// is null and the offset -1.
				long absoluteAddress = module.getConfiguration(getCpuResetOffsetConfigName(), Long.class);
				resetDevice = getVectorDeviceFromAbsoluteAddress(masterGroup, absoluteAddress, "Reset");
				resetDeviceOffset = getOffsetFromAbsoluteAddress(resetDevice, absoluteAddress);
			} else

			if (resetSlaveValue != null) {
				// The non-null prefix selects getDeviceBySystemSlaveName, not its OrNull variant.
				resetDevice = getDeviceFromConfig(masterGroup,
						resetSlaveValue, "Reset ");
				resetDeviceOffset = module.getConfiguration(
						getCpuResetOffsetConfigName(), Long.class)
						.longValue();
			}

		} else {
			resetDevice = null;
			resetDeviceOffset = 0;
			exceptionDevice = null;
			exceptionDeviceOffset = 0;
			breakDevice = null;
			breakDeviceOffset = 0;
		}

		// The architecture revision is optional and may be missing
		archRev = module.getConfigurationOrNull("cpuArchitectureRevision",Integer.class);		
 		LoggingModelUtils.logStatus(Level.FINE,Messages.CPU_ARCH_REVISION,
				(archRev == null) ? "Not defined" : archRev,
				(getArchRevHumanName() == null) ? "null" : getArchRevHumanName(),
				(getArchRevMachineName() == null) ? "null" : getArchRevMachineName());
	}

	public SopcMasterGroup getMasterGroup() {
		if (module != null) {
			return module.getOnlyMasterGroup();
		}
		return null;
	}

	/**
	 * Half-open range check. Base 0x1000 with span 0x800 maps 0x1200 to 0x200 but 0x1800 to -1, as
	 * does a null device.
	 */
	protected long getOffsetFromAbsoluteAddress(SopcConnectedDevice device,
			long absoluteAddress) {
		if (device != null) {
			long baseAddress = device.getBaseAddress();
			long span = device.getSpan();
			if ((absoluteAddress >= baseAddress)
					&& (absoluteAddress < (baseAddress + span))) {
				return (absoluteAddress - baseAddress);
			}
		}
		return -1L;
	}

	/**
	 * The first device in the group's order whose range holds the address wins. If none does, a
	 * SEVERE message with the hex address and vector name is logged.
	 */
	protected SopcConnectedDevice getVectorDeviceFromAbsoluteAddress(
			SopcMasterGroup masterGroup, long absoluteAddress,
			String vectorName) {
		boolean debugOutput = false;
		for (SopcConnectedDevice device : masterGroup.getConnectedDevices()) {
			long baseAddress = device.getBaseAddress();
			long span = device.getSpan();
			if ((absoluteAddress >= baseAddress)
					&& (absoluteAddress < (baseAddress + span))) {
				return device;
			}
		}
		LoggingModelUtils
				.logStatus(
						Level.SEVERE,
						"Address 0x"
								+ Long.toHexString(absoluteAddress)
								+ " for the CPU "
								+ vectorName
								+ " vector does not refer to a device connected to it.");
		return null;
	}

	protected SopcConnectedDevice getDeviceFromConfig(
			SopcMasterGroup masterGroup, String configName, String prefix) {
		// The "Absolute" marker names no slave, so it yields no device. Otherwise only whether
		// prefix is null matters.
		if (configName.equalsIgnoreCase(AbstractCpuInfo.ABSOLUTE_ADDRESS)) {
			return null;
		} else
		if (prefix != null)
			return masterGroup.getDeviceBySystemSlaveName(configName);
		else
			return masterGroup.getDeviceBySystemSlaveNameOrNull(configName);
	}

	public boolean equals(Object o) {
		if (!(o instanceof AbstractCpuInfo))
			return false;

		AbstractCpuInfo ref = (AbstractCpuInfo) o;

		// module must be non-null here.
		return ((module.equals(ref.module))
				&& (Objects.equals(resetDevice, ref.resetDevice))
				&& (resetDeviceOffset == ref.resetDeviceOffset)
				&& (breakDevice == null ? true : breakDevice
						.equals(ref.breakDevice))
				&& (breakDeviceOffset == ref.breakDeviceOffset)
				&& (Objects.equals(exceptionDevice, ref.exceptionDevice)) && (exceptionDeviceOffset == ref.exceptionDeviceOffset));
	}

	public int hashCode() {
		int hash = module.hashCode();
		if (resetDevice != null) {
			hash = hash + resetDevice.hashCode();
		}
		// Folds the 64-bit offset into 32 bits by XORing its halves, e.g. 0x100000002 becomes 3.
		// The break fields are left out, so objects that equals accepts still hash alike.
		hash = hash + (int) (resetDeviceOffset ^ (resetDeviceOffset >>> 32));

		if (exceptionDevice != null) {
			hash = hash + exceptionDevice.hashCode();
		}
		hash = hash + (int) (exceptionDeviceOffset ^ (exceptionDeviceOffset >>> 32));

		return hash;
	}

	public SopcConnectedDevice getExceptionDevice() {
		return exceptionDevice;
	}

	public SopcConnectedDevice getResetDevice() {
		return resetDevice;
	}

}

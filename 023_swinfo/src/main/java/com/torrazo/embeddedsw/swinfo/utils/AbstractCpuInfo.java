/*
 * Records where a CPU's reset, break and exception vectors sit, each as a connected device plus an
 * offset into it. The address getters add the device base to the offset, and return -1 when no
 * device is known. The constructor resolves only the reset vector, from module configuration named
 * by the subclass, either by an absolute address searched across the master group's devices or by
 * a system slave name. Break and exception fields stay null and 0 for subclasses to fill. equals
 * and hashCode cover the module and these device/offset pairs.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

/**
 *
 * This class extracts parameter values about the CPU from the SOPC module.
 *
 *
 */
public abstract class AbstractCpuInfo implements ICpuInfo {
    public static final String HardwareMultiplyMacroName = "HARDWARE_MULTIPLY_PRESENT";
    public static final String HardwareMulxMacroName = "HARDWARE_MULX_PRESENT";
    public static final String HasDebugCoreMacroName = "HAS_DEBUG_CORE";


    /**
     * Configuration value, compared ignoring case, meaning the reset offset setting holds a full
     * absolute address rather than an offset into a named slave.
     */
    protected static final String ABSOLUTE_ADDRESS = "Absolute"; //$NON-NLS-1$

    protected final SopcModule module;
    /**
     * The device and offset fields are protected so subclasses can set the break and exception
     * vectors, which the base constructor never resolves.
     */
    protected SopcConnectedDevice resetDevice;
    protected long resetDeviceOffset;
    protected SopcConnectedDevice breakDevice;
    protected long breakDeviceOffset;
    protected SopcConnectedDevice exceptionDevice;
    protected long exceptionDeviceOffset;


    @Override
    public SopcModule getSopcModule() {
        return module;
    }

    @Override
    public String getResetDeviceName() {
        if (resetDevice != null) {
            return resetDevice.getSlaveDesc();
        }
        return null;
    }

    @Override
    public long getResetDeviceOffset() {
        return resetDeviceOffset;
    }

    @Override
    public long getResetAddress() {
        if (resetDevice != null) {
            // Base plus offset, e.g. base 0x1000 and offset 0x20 give 0x1020.
            return (resetDevice.getBaseAddress() + resetDeviceOffset);
        }
        return -1;
    }

    @Override
    public String getBreakDeviceName() {
        if (breakDevice != null) {
            return breakDevice.getSlaveDesc();
        }
        return null;
    }


    @Override
    public long getBreakDeviceOffset() {
        return breakDeviceOffset;
    }

    @Override
    public long getBreakAddress() {
        if (breakDevice != null) {
            return (breakDevice.getBaseAddress() + breakDeviceOffset);
        }
        return -1;
    }

    @Override
    public String getExceptionDeviceName() {
        if (exceptionDevice != null) {
            return exceptionDevice.getSlaveDesc();
        }
        return null;
    }

    @Override
    public long getExceptionDeviceOffset() {
        return exceptionDeviceOffset;
    }

    /**
     * @return the deviceBaseAddress
     */
    @Override
    public long getExceptionDeviceBaseAddress() {
        if (exceptionDevice != null) {
            return exceptionDevice.getBaseAddress();
        }
        return -1;
    }

    @Override
    public long getExceptionAddress() {
        if (exceptionDevice != null) {
            return (exceptionDevice.getBaseAddress() + exceptionDeviceOffset);
        }
        return -1;
    }


    /**
     * Reads the reset device and its offset from the module configuration. Without a master group,
     * all devices are cleared and all offsets set to 0.
     *
     * @param module
     */
    public AbstractCpuInfo(SopcModule module) {
        this.module = module;
        // getMasterGroup and the config-name methods are called while the object is still being
        // built. Overrides therefore run before any subclass field initializers, and may rely only
        // on module.
        SopcMasterGroup masterGroup = getMasterGroup();
        if (masterGroup != null) {
            String resetSlaveValue = module.getConfigurationOrNull(getCpuResetSlaveConfigName(), String.class);
            if (resetSlaveValue != null && resetSlaveValue.equalsIgnoreCase(ABSOLUTE_ADDRESS)) {
                // In absolute mode the offset setting holds the whole address. For example, 0x1200
                // finds a device at base 0x1000 with span 0x800, and the stored offset becomes
                // 0x200. If no device contains the address, the device ends up null and the offset
                // -1.
                long absoluteAddress = module.getConfiguration(getCpuResetOffsetConfigName(), Long.class);
                //Look for the device with the absoluteAddress within its address range
                resetDevice = getDeviceFromAbsoluteAddress(masterGroup, absoluteAddress);
                resetDeviceOffset = getOffsetFromAbsoluteAddress(resetDevice, absoluteAddress);

            } else {
                //reset
                if (resetSlaveValue != null) {
                    // The non-null prefix selects getDeviceBySystemSlaveName rather than the
                    // OrNull variant. In this mode the offset setting is read as a plain offset
                    // into that slave.
                    resetDevice = getDeviceFromConfig(masterGroup, resetSlaveValue, "Reset "); //$NON-NLS-1$
                    resetDeviceOffset = module.getConfiguration(getCpuResetOffsetConfigName(), Long.class);
                }
            }
        } else {
            // Without a master group nothing is looked up; these assignments repeat the field
            // defaults.
            resetDevice = null;
            resetDeviceOffset = 0;
            exceptionDevice = null;
            exceptionDeviceOffset = 0;
            breakDevice = null;
            breakDeviceOffset = 0;

        }
    }

    @Override
    public SopcMasterGroup getMasterGroup() {
        // Takes the module's single master group through getOnlyMasterGroup rather than searching
        // group descriptions; a null module gives null.
        if (module != null) {
            return module.getOnlyMasterGroup();
        }
        return null;
    }


    protected long getOffsetFromAbsoluteAddress(SopcConnectedDevice device, long absoluteAddress) {
        if (device != null) {
            long baseAddress = device.getBaseAddress();
            long span = device.getSpan();
            // The range is half-open. Base 0x1000 with span 0x100 accepts 0x1000 through 0x10FF
            // and rejects 0x1100; a rejected address and a null device both give -1.
            if (absoluteAddress >= baseAddress && absoluteAddress < (baseAddress + span)) {
                return (absoluteAddress - baseAddress);
            }
        }
        return -1;
    }

    /**
     * This looks for the device from the absolute address by searching the memory ranges for the one that contains the absolute address.
     */
    protected SopcConnectedDevice getDeviceFromAbsoluteAddress(SopcMasterGroup masterGroup, long absoluteAddress) {
        boolean debugOutput =false;
        List<SopcConnectedDevice> connectedDevices = masterGroup.getConnectedDevices();
        // The first device in list order whose range holds the address wins, so overlapping ranges
        // resolve to the earlier device.
        for (SopcConnectedDevice device : connectedDevices) {
            long baseAddress = device.getBaseAddress();
            long span = device.getSpan();
            if (absoluteAddress >= baseAddress && absoluteAddress < (baseAddress + span)) {
                return device;
            }
        }
        LoggingModelUtils.logStatus(Level.SEVERE,
                "The absolute address: 0x" + Long.toHexString(absoluteAddress) + " does not reference a device in the master group: " + masterGroup.getMasterGroupDesc());
        return null;
    }

    /*
     * The config value, if not "Absolute", specifies a system slave name (as opposed to a master_group
     * slave name), so the device is looked up by its system slave name.
     */
    protected SopcConnectedDevice getDeviceFromConfig(SopcMasterGroup masterGroup, String configName, String prefix) {
        // An absolute setting names no slave, so it yields null here. The prefix only chooses
        // which lookup runs; its text is not otherwise used.
        if (configName.equalsIgnoreCase(ABSOLUTE_ADDRESS)) {
            return null; // This case should not be in the error branch.
        }
        if (prefix != null) {
            return masterGroup.getDeviceBySystemSlaveName(configName);
        } else {
            return masterGroup.getDeviceBySystemSlaveNameOrNull(configName);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AbstractCpuInfo)) {
            return false;
        }
        AbstractCpuInfo ref = (AbstractCpuInfo) o;
        // When this object's break device is null, the break offsets and the other object's break
        // device are not compared; otherwise both must match. module must be non-null for this
        // call.
        return module.equals(ref.module) && Objects.equals(resetDevice, ref.resetDevice) && resetDeviceOffset == ref.resetDeviceOffset
                && (breakDevice == null ? true : breakDevice.equals(ref.breakDevice) && breakDeviceOffset == ref.breakDeviceOffset)
                && Objects.equals(exceptionDevice, ref.exceptionDevice) && exceptionDeviceOffset == ref.exceptionDeviceOffset;
    }

    @Override
    public int hashCode() {
        // Break fields are left out, so objects that equals treats as equal whatever their break
        // fields still hash alike. Each long offset is folded by xor of its high and low halves,
        // and the compound += narrows the sum back to int. For example, offset 0x100000002
        // contributes 3.
        int hash = module.hashCode();
        if (resetDevice != null) {
            hash += resetDevice.hashCode();
        }
        hash += (resetDeviceOffset ^ (resetDeviceOffset >>> 32));

        if (exceptionDevice != null) {
            hash += exceptionDevice.hashCode();
        }
        hash += (exceptionDeviceOffset ^ (exceptionDeviceOffset >>> 32));
        return hash;
    }

    @Override
    public SopcConnectedDevice getExceptionDevice() {
        return exceptionDevice;
    }

    @Override
    public SopcConnectedDevice getResetDevice() {
        return resetDevice;
    }

}

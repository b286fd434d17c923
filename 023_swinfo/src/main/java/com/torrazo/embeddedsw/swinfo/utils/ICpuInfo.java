package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;

/**
 * Representation of a processor.
 */
public interface ICpuInfo {

	/**
	 * Retrieve the processor architecture.
	 * 
	 * @return Architecture.
	 */
	public ICpuArchitecture getCpuArchitecture();

	/**
	 * The module this description was built from. Both shown implementations read their C macros
	 * and configuration keys from it in the constructor into fields, so later changes to the
	 * module do not update flags such as isMmuPresent().
	 */
	public SopcModule getSopcModule();

	/**
	 * If True, then the processor has a virtual memory management unit, and
	 * virtual addresses are used. If False, only physical addresses are used.
	 * 
	 * @return True for MMU present.
	 */
	public boolean isMmuPresent();

	/**
	 * 
	 * @return True for HDLSIM caches cleared on start
	 */
	public boolean isHDLSimCachesCleared();

	/**
	 * Retrieve the slave device to which this processor resets.
	 * 
	 * @return Device name.
	 */
	public String getResetDeviceName();

	/**
	 * Retrieve the offset in words from the start of the device to which this
	 * processor resets.
	 * 
	 * @return Offset value.
	 */
	public long getResetDeviceOffset();

	/**
	 * Retrieve the address of the reset device with the offset added to it.
	 * Takes into account whether this processor uses virtual addresses.
	 * 
	 * @return Address of reset vector.
	 */
	public long getResetAddress();

	/**
	 * Retrieve the length of the processor reset vector, in bytes.
	 * 
	 * @return Length in bytes.
	 */
	public long getResetLength();

	/**
	 * Retrieve the slave device on which processor breaks are implemented.
	 * 
	 * @return Break device name, or null if no break device specified.
	 */
	public String getBreakDeviceName();

	/**
	 * Retrieve the offset in words from the start of the device for the break
	 * address.
	 * 
	 * @return Offset value.
	 */
	public long getBreakDeviceOffset();

	/**
	 * Retrieve the address of the break device with the offset added to it.
	 * Takes into account whether this processor uses virtual addresses.
	 * 
	 * @return Address of break vector
	 */
	public long getBreakAddress();

	/**
	 * Retrieve the name of the slave device on which the processor stores
	 * exception vectors. This is consider to be the device that contains the
	 * exception address zero.
	 * 
	 * @return Exception device name, or null if no exception device specified.
	 */
	public String getExceptionDeviceName();

	/**
	 * Retrieve the offset in words from the start of the device for the
	 * exception address zero.
	 * 
	 * @return Offset value.
	 */
	public long getExceptionDeviceOffset();

	/**
	 * Retrieve the address of the general exception vector with the offset
	 * added to it. Takes into account whether this processor uses virtual
	 * addresses.
	 * 
	 * @return Address of exception vector.
	 */
	public long getExceptionAddress();

	/**
	 * Retrieve the offset of the general exception vector from the start of an
	 * exception
	 * 
	 * @return Offset value.
	 */
	public long getGeneralExceptionOffset();

	/**
	 * Get the name of the slave that contains the fast TLB Miss Exception
	 * vector.
	 * 
	 * @return Name of slave, or null if the processor does not have a fast TLB
	 *         miss exception vector.
	 */
	public String getFastTlbMissExceptionDeviceName();

	/**
	 * Retrieve the offset in words from the start of the device for the fast
	 * TLB miss exception address zero.
	 * 
	 * @return Offset value.
	 */
	public long getFastTlbMissExceptionDeviceOffset();

	/**
	 * Retrieve the address of the fast TLB miss exception vector with the
	 * offset added to it. Takes into account whether this processor uses
	 * virtual addresses.
	 * 
	 * @return Address of exception vector.
	 */
	public long getFastTlbMissExceptionAddress();

	/**
	 * Retrieve the maximum length in bytes of the fast TLB miss exception
	 * handler.
	 * 
	 * @return Length of fast TLB miss handler.
	 */
	public long getFastTlbMissExceptionLength();

	/**
	 * Utility method for converting SOPC table hardware IRQs (associated with a
	 * given processor) to software IRQs. This will return a HAL IRQ number for
	 * the given processor.
	 * 
	 * @param sopcIrq
	 *            The hardware IRQ number according to the SOPC table.
	 * @return An IRQ number based on software considerations.
	 */
	public int sopcIrqToHalIrq(int sopcIrq);

	/**
	 * Retrieve the name of the configuration key for the reset slave.
	 * 
	 * @return Name of configuration key.
	 */
	public String getCpuResetSlaveConfigName();

	/**
	 * Retrieve the name of the configuration key for the reset vector offset.
	 * 
	 * @return Name of configuration key.
	 */
	public String getCpuResetOffsetConfigName();

	/**
	 * Retrieve the name of the configuration key for the exception slave.
	 * 
	 * @return Name of configuration key.
	 */
	public String getCpuExceptionSlaveConfigName();

	/**
	 * Retrieve the name of the configuration key for the exception vector
	 * offset.
	 * 
	 * @return Name of configuration key.
	 */
	public String getCpuExceptionOffsetConfigName();

	/**
	 * Retrieve the name of the configuration key for the break slave.
	 * 
	 * @return Name of configuration key.
	 */
	public String getCpuBreakSlaveConfigName();

	/**
	 * Retrieve the name of the configuration key for the break vector offset.
	 * 
	 * @return Name of configuration key.
	 */
	public String getCpuBreakOffsetConfigName();

	/**
	 * Group whose connected devices are searched for the break, exception and fast TLB miss
	 * devices. Both shown implementations treat null as having no devices: those lookups are
	 * skipped. With an MMU, devices outside the low 512 MB are left out of the list passed back to
	 * the group's patchConnectedDevices.
	 */
	public SopcMasterGroup getMasterGroup();

	/**
	 * Mips32CpuInfo adds getGeneralExceptionOffset() to this value in getExceptionAddress(). For
	 * example, a base of 0x80000000 with an exception offset of 0 gives a general exception offset
	 * of 0x180 and an exception address of 0x80000180.
	 */
	public long getExceptionDeviceBaseAddress();

	/**
	 * @return The SopcConnectedDevice that will be the reset device. Only used
	 *         for comparing CpuInfo objects.
	 */
	public SopcConnectedDevice getResetDevice();

	/**
	 * @return The SopcConnectedDevice that will be the exception device. Only
	 *         used for comparing CpuInfo objects.
	 */
	public SopcConnectedDevice getExceptionDevice();
}

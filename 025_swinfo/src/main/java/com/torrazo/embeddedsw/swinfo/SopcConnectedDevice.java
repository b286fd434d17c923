/*
 * Describes one device as one master group sees it, built from a SlaveInfo: its owning module, its
 * slaves, its address window, the kinds of master access it has, and its interrupt wiring. The
 * module reference is resolved afterwards by doYourInternalPointers, which also has each slave
 * link back to this device. isSameResource decides whether two such views point at the same
 * hardware. The is*Device queries are answered from the slaves' optional boolean configurations.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.utils.EnsembleReportUtils;
import com.torrazo.embeddedsw.swinfo.utils.SlaveInfo;
import com.torrazo.sopcreport.ConnectionPointReport;

import java.util.ArrayList;
import java.util.List;

import smirnoff.XMLElementListType;
import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

public class SopcConnectedDevice {

	@XMLItemDescription("The name of the SOPC Builder module that owns this device")
	@XMLElementName("moduleName")
	public String moduleName;

	@XMLItemDescription("The canonical name of the device as viewed by a master group (e.g. uart0)")
	@XMLElementName("slaveDesc")
	public String slaveDesc;

	@XMLItemDescription("Information about each slave associated with this connected device")
	@XMLElementName("slave")
	@XMLElementListType(SopcSlave.class)
	public List<SopcSlave> slaves;

	/**
	 * init sets this to the same value as basePhysicalAddress; only patchBaseAddress can later
	 * make the two differ.
	 */
	@XMLItemDescription("The byte base address of the device as viewed by a master group. " +
			    "Converted to a virtual address if an MMU is present")

	@XMLElementName("baseAddress")
	public long baseAddress;

	@XMLItemDescription("The byte base physical address of the device as viewed by a master group. " +
                    	    "Same as baseAddress if no MMU is present")

	@XMLElementName("basePhysicalAddress")
	public long basePhysicalAddress;

	@XMLItemDescription("The number of bytes occupied by the device as viewed by a particular master group")
	@XMLElementName("span")
	public long span;

	@XMLItemDescription("True if the device required big-endian addressing (default is little-endian)")
	@XMLElementName("isBigEndian")
	public boolean isBigEndian;

	@XMLItemDescription("True if a device's connection to a CPU allows instruction fetches")
	@XMLElementName("isInstructionAccessible")
	public boolean isInstructionAccessible;

	@XMLItemDescription("True if a device's connection to a CPU allows data accesses")
	@XMLElementName("isDataAccessible")
	public boolean isDataAccessible;

	@XMLItemDescription("True if a device's connection to a CPU allows tightly-coupled instruction fetches")
	@XMLElementName("isTightlyCoupledInstructionAccessible")
	public boolean isTightlyCoupledInstructionAccessible;

	@XMLItemDescription("True if a device's connection to a CPU allows tightly-coupled data accesses")
	@XMLElementName("isTightlyCoupledDataAccessible")
	public boolean isTightlyCoupledDataAccessible;

	@XMLItemDescription("True if a device has an associated interrupt connected to the master module")
	@XMLElementName("hasIrq")
	public boolean hasIrq;

	@XMLItemDescription("SOPC Builder interrupt number as seen by the interrupt controller (only valid if hasIrq is true)")
	@XMLElementName("irqNumber")
	public int irqNumber;

	@XMLItemDescription("ID of the interrupt controller connected to the IRQ (only valid if hasIrq is true)")
	@XMLElementName("irqInterruptControllerID")
	public int irqInterruptControllerID;

	@XMLItemDescription("True if this device is an interrupt controller that is connected to the master group module via an interrupt controller port")
	@XMLElementName("isConnectedInterruptControllerDevice")
	public boolean isConnectedInterruptControllerDevice;

	@XMLItemDescription("If this is a connected interrupt controller, its unique ID number (-1 if not a connected interrupt controller).")
	@XMLElementName("interruptControllerID")
	public int interruptControllerID;


	/**
	 * Stays null until doYourInternalPointers runs.
	 */
	public SopcModule module;

	public String getModuleName() {
		return moduleName;
	}

	public String getSlaveDesc() {
		return slaveDesc;
	}

	public List<SopcSlave> getSlaves() {
		return slaves;
	}

	public long getBaseAddress() {
		return baseAddress;
	}

	/**
	 * Same value as getBaseAddress; both read baseAddress.
	 */
	public long getAddress() {
		return baseAddress;
	}

	/**
	 * Changes only the base address; basePhysicalAddress and span keep the values set by init.
	 */
	public void patchBaseAddress(long newBaseAddress) {
		baseAddress = newBaseAddress;
	}

	public long getBasePhysicalAddress() {
		return basePhysicalAddress;
	}

	public long getSpan() {
		return span;
	}

	public boolean isBigEndian() {
		return isBigEndian;
	}

	public boolean isInstructionAccessible() {
		return isInstructionAccessible;
	}

	public boolean connectedToInstructionMaster() {
		return isInstructionAccessible;
	}

	public boolean isDataAccessible() {
		return isDataAccessible;
	}

	public boolean connectedToDataMaster() {
		return isDataAccessible;
	}

	public boolean isTightlyCoupledInstructionAccessible() {
		return isTightlyCoupledInstructionAccessible;
	}

	public boolean connectedToTightlyCoupledInstructionMaster() {
		return isTightlyCoupledInstructionAccessible;
	}

	public boolean isTightlyCoupledDataAccessible() {
		return isTightlyCoupledDataAccessible;
	}

	public boolean connectedToTightlyCoupledDataMaster() {
		return isTightlyCoupledDataAccessible;
	}

	public boolean hasIrq() {
		return hasIrq;
	}

	public int getIrqNumber() {
		return irqNumber;
	}

	public int getIrqInterruptControllerID() {
		return irqInterruptControllerID;
	}

	public boolean isConnectedInterruptControllerDevice() {
		return isConnectedInterruptControllerDevice;
	}

	public int getInterruptControllerID() {
		return interruptControllerID;
	}

	/**
	 * Leaves every field at its default, including slaves as null, so the slave-based queries
	 * below need slaves to be assigned before they are used.
	 */
	public static SopcConnectedDevice create()
	{
		final SopcConnectedDevice mappedSlave = new SopcConnectedDevice();

		return mappedSlave;
	}

	public static SopcConnectedDevice create(final SlaveInfo slaveInfo) {

		final SopcConnectedDevice mappedSlave = new SopcConnectedDevice();
		mappedSlave.init(slaveInfo);

		return mappedSlave;
	}

	/**
	 * Builds one SopcSlave per slave report, in the order SlaveInfo returns them, and then copies
	 * the address, span, endianness and access flags.
	 */
	private void init(final SlaveInfo slaveInfo)
	{
		this.moduleName = slaveInfo.getModule().getName();
		this.slaveDesc = slaveInfo.getSlaveDesc();

		this.slaves = new ArrayList<SopcSlave>();

		for (final ConnectionPointReport slaveReport : slaveInfo.getSlaves())
		{
			final SopcSlave sopcSlave = SopcSlave.create(slaveReport);
			this.slaves.add(sopcSlave);
		}

		// Both addresses start from the same SlaveInfo address.
		baseAddress = slaveInfo.getAddress();
		basePhysicalAddress = slaveInfo.getAddress();
		span = slaveInfo.getSpan();
		isBigEndian = slaveInfo.isBigEndian();
		isInstructionAccessible = slaveInfo.isConnectedToInstructionMaster();
		isDataAccessible = slaveInfo.isConnectedToDataMaster();
		isTightlyCoupledInstructionAccessible = slaveInfo.isConnectedToTightlyCoupledInstructionMaster();
		isTightlyCoupledDataAccessible = slaveInfo.isConnectedToTightlyCoupledDataMaster();
		hasIrq = slaveInfo.hasIrq();
		// Uses -1 for both IRQ fields when the device has no interrupt, so a missing IRQ can't be
		// mistaken for IRQ 0.
		irqNumber = slaveInfo.hasIrq() ? slaveInfo.getIrqNumber() : -1;
		irqInterruptControllerID = slaveInfo.hasIrq() ? slaveInfo.getIrqInterruptControllerID()  : -1;
		isConnectedInterruptControllerDevice = slaveInfo.sendsInterruptsToMasterGroup();
		// -1 unless the device sends interrupts to the master group.
		interruptControllerID = isConnectedInterruptControllerDevice ? slaveInfo.getInterruptControllerID() : -1;
	}

	public SopcModule getModule() {
		return module;
	}


	/**
	 * Resolves the module first, then lets each slave set its own links using this device.
	 */
	public void doYourInternalPointers(final SopcSystem sys)
	{
		module = sys.getModuleOrNull(moduleName);
		for (final SopcSlave slave : slaves)
			slave.doYourInternalPointers(this);
    }

	/**
	 * Returns false at once when the module names differ. It returns true as soon as any slave of
	 * this device shares a systemSlaveName with any slave of the other. Otherwise the result comes
	 * from comparing the address groups of the two first slaves. For example, two devices of
	 * module "uart0" with no slave names in common fall through to the address-group check.
	 */
	public boolean isSameResource(final SopcConnectedDevice otherDevice) {

		// See if the base module instance name matches
		if (!this.moduleName.equals(otherDevice.moduleName))
			return false;

		// Check if any of the slave system names are the same (between both devices)
		for (final SopcSlave mySlave : slaves)
		{
			for (final SopcSlave otherSlave : otherDevice.slaves)
			{
				if (mySlave.systemSlaveName.equals(otherSlave.systemSlaveName))
					return true;
			}
		}

		// Compare the address groups of the first slave of each device
		final int mySlaveAddressGroup = slaves.get(0).addressGroup;
		final int otherSlaveAddressGroup = otherDevice.slaves.get(0).addressGroup;

		return EnsembleReportUtils.areAddressGroupsSameResource(mySlaveAddressGroup, otherSlaveAddressGroup);
	}

	/**
	 * True as soon as any slave reports the option as true; an empty slave list gives false.
	 */
	private boolean getSlaveOptionalBooleanConfiguration(final String configName)
	{
		for (final SopcSlave slave : slaves)
		{
			if (slave.getOptionalBooleanConfiguration(configName))
				return true;
		}
		return false;
	}

	public boolean isMemoryDevice() {
		return getSlaveOptionalBooleanConfiguration("isMemoryDevice");
	}

	public boolean isPrintableDevice() {
		return getSlaveOptionalBooleanConfiguration("isPrintableDevice");
	}

	public boolean isNonVolatileStorage() {
		return getSlaveOptionalBooleanConfiguration("isNonVolatileStorage");
	}

	public boolean isFlash() {
		return getSlaveOptionalBooleanConfiguration("isFlash");
	}

	public boolean isEthernetMacDevice() {
		return getSlaveOptionalBooleanConfiguration("isEthernetMacDevice");
	}

	public boolean isTimerDevice()
	{
		return getSlaveOptionalBooleanConfiguration("isTimerDevice");
	}

	public boolean hideDevice()
	{
		return getSlaveOptionalBooleanConfiguration("hideDevice");
	}

	@Override
	public String toString()
	{
		// Prints the slave description, which may be null if init has not run.
		return getSlaveDesc();
	}


}

/*
 * Builds a MemoryMap for the BSP's CPU module by walking the slave modules connected to it. Each
 * module with a driver becomes an Instance, each of its slave ports an Interface, and the
 * "embeddedsw.csr.*" assignments on that port become address blocks, registers and fields. Control
 * runs strictly downward, from getMemoryMap through each add method to addField. At each level one
 * assignment lists comma-separated names, and one more assignment per name holds that item's
 * comma-separated values. No state is shared between calls, and each call starts from a new map.
 */
package com.torrazo.embeddedsw.utils;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.spirit.Access;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Instance;
import com.torrazo.embeddedsw.spirit.Interface;
import com.torrazo.embeddedsw.spirit.MemoryMap;
import com.torrazo.embeddedsw.spirit.Register;
import com.torrazo.embeddedsw.spirit.Reset;
import com.torrazo.embeddedsw.swinfo.SopcAssignment;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSlave;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemUtilities;

import java.util.List;
import java.util.Set;

public class MemoryMapUtils {

	/**
	 * A module whose name has no driver in the software element support is skipped, so it gets no
	 * Instance at all.
	 */
	public static MemoryMap getMemoryMap(IBsp bsp) {
		SopcModule cpuModule = bsp.getCpuModule();

		// Create the MemoryMap
		MemoryMap memoryMap = new MemoryMap(cpuModule.getName());

		// Create an Instance for every slave driver connected to the CPU Module
		Set<SopcModuleWrapper> sopcModuleWrappers = SopcSystemUtilities
				.getSlaveSopcModules(cpuModule);
		for (SopcModuleWrapper sopcModuleWrapper : sopcModuleWrappers) {
			SopcModule instanceModule = sopcModuleWrapper.getSopcModule();
			// Find the driver.
			IDriverElement driverElement = bsp.getSoftwareElementSupport()
					.getDriver(instanceModule.getName());
			if (driverElement != null) {
				addSopcModuleAsInstance(memoryMap, cpuModule, instanceModule,
						driverElement);
			}
		}

		return memoryMap;
	}

	/**
	 * The Instance gets one Interface for each slave that getSopcSlaves returns for this CPU and
	 * module pair.
	 */
	private static void addSopcModuleAsInstance(MemoryMap memoryMap,
			SopcModule cpuModule, SopcModule instanceModule,
			IDriverElement driverElement) {
		Instance instance = new Instance(instanceModule.getName(),
				instanceModule.getClassName());

		List<SopcSlave> sopcSlaves = SopcSystemUtilities.getSopcSlaves(
				cpuModule, instanceModule);
		for (SopcSlave sopcSlave : sopcSlaves) {
			addSopcSlaveAsInterface(instance, sopcSlave);
		}

		memoryMap.addinstance(instance);
	}

	private static void addSopcSlaveAsInterface(Instance instance,
			SopcSlave sopcSlave) {
		SopcConnectedDevice sopcConnectedDevice = sopcSlave
				.getConnectedDevice();
		// Base address and span are cast from long to int, so 0x80000000 becomes -2147483648.
		Interface interfase = new Interface(sopcSlave.getName(),
				(int) sopcConnectedDevice.getBaseAddress(),
				(int) sopcConnectedDevice.getSpan());

		// For example, "csr,status" makes this look up embeddedsw.csr.group.csr and
		// embeddedsw.csr.group.status. split does not trim, so names must match exactly. The
		// Interface is added even when the port has no groups.
		SopcAssignment groupsAssignment = getSopcAssignment(sopcSlave,
				"embeddedsw.csr.groups");
		if (groupsAssignment != null) {
			String[] addressBlockNames = groupsAssignment.getValue()
					.split(",");
			for (String addressBlockName : addressBlockNames) {
				addAddressBlock(interfase, sopcSlave, addressBlockName);
			}
		}
		instance.addInterface(interfase);
	}

	private static void addAddressBlock(Interface interfase,
			SopcSlave sopcSlave, String addressBlockName) {
		SopcAssignment groupAssignment = getSopcAssignment(sopcSlave,
				"embeddedsw.csr." + "group." + addressBlockName);
		// A block named in the list but lacking its own group assignment is dropped without
		// notice.
		if (groupAssignment != null) {
			// The value reads as "base,range,width", and missing trailing items stay null.
			// "0x0,16" gives base 0, range 16 and width null. An empty value splits to one empty
			// string, which parses to null.
			String[] values = groupAssignment.getValue().split(",");
			Integer baseAddress = (values.length >= 1) ? parseInt(values[0])
					: null;
			Integer range = (values.length >= 2) ? parseInt(values[1]) : null;
			Integer width = (values.length >= 3) ? parseInt(values[2]) : null;

			AddressBlock addressBlock = new AddressBlock(addressBlockName,
					baseAddress, range, width);

			SopcAssignment groupRegistersAssignment = getSopcAssignment(
					sopcSlave, "embeddedsw.csr.groupRegisters."
							+ addressBlockName);
			if (groupRegistersAssignment != null) {
				String[] registerNames = groupRegistersAssignment.getValue()
						.split(",");
				for (String registerName : registerNames) {
					addRegister(addressBlock, sopcSlave, addressBlockName,
							registerName);
				}
			}
			interfase.addAddressBlock(addressBlock);
		}
	}

	private static void addRegister(AddressBlock addressBlock,
			SopcSlave sopcSlave, String addressBlockName, String registerName) {
		// The key joins block and register names, so block csr and register ctrl give
		// embeddedsw.csr.register.csr.ctrl.
		SopcAssignment registerAssignment = getSopcAssignment(sopcSlave,
				"embeddedsw.csr." + "register." + addressBlockName + "."
						+ registerName);

		if (registerAssignment != null) {
			// The value reads as "offset,size,access,resetMask,resetValue". Unlike block values, a
			// missing offset or size becomes 0 here, not null.
			String[] values = registerAssignment.getValue().split(",");
			Integer addressOffset = (values.length >= 1) ? parseInt(values[0])
					: null;
			Integer size = (values.length >= 2) ? parseInt(values[1]) : null;
			Access access = values.length >= 3 ? Access.fromString(values[2])
					: null;

			Long resetMask = values.length >= 4 ? parseLong(values[3]) : null;
			Long resetValue = values.length >= 5 ? parseLong(values[4]) : null;
			// A Reset exists only when a reset value is given, so a mask given alone is discarded.
			Reset reset = resetValue != null ? new Reset(resetValue, resetMask)
					: null;

			Register register = new Register(registerName,
					addressOffset != null ? addressOffset : 0,
					size != null ? size : 0, access, reset);

			SopcAssignment registerFieldsAssignment = getSopcAssignment(
					sopcSlave, "embeddedsw.csr.registerFields."
							+ addressBlockName + "." + registerName);
			if (registerFieldsAssignment != null) {
				String[] fieldNames = registerFieldsAssignment.getValue()
						.split(",");
				for (String fieldName : fieldNames) {
					addField(register, sopcSlave, addressBlockName,
							registerName, fieldName);
				}
			}
			addressBlock.addRegister(register);
		}
	}

	private static void addField(Register register, SopcSlave sopcSlave,
			String addressBlockName, String registerName, String fieldName) {
		SopcAssignment fieldAssignment = getSopcAssignment(sopcSlave,
				"embeddedsw.csr." + "field." + addressBlockName + "."
						+ registerName + "." + fieldName);
		if (fieldAssignment != null) {
			String[] values = fieldAssignment.getValue().split(",");
			// The value reads as "bitOffset,bitWidth,access,resetValue". Fields carry no mask, and
			// every part may be null.
			Integer bitOffset = values.length >= 1 ? parseInt(values[0]) : null;
			Integer bitWidth = values.length >= 2 ? parseInt(values[1]) : null;
			Access access = values.length >= 3 ? Access.fromString(values[2])
					: null;

			Long resetValue = values.length >= 4 ? parseLong(values[3]) : null;

			Field field = new Field(fieldName, bitOffset, bitWidth, access,
					resetValue);

			register.addField(field);
		}
	}

	/**
	 * The scan is linear and returns the first assignment with an exactly equal name, or null if
	 * none matches.
	 */
	private static SopcAssignment getSopcAssignment(SopcSlave sopcSlave,
			String assignmentName) {
		for (SopcAssignment sopcAssignment : sopcSlave.getAssignments()) {
			if (sopcAssignment.getName().equals(assignmentName)) {
				return sopcAssignment;
			}
		}
		return null;
	}

	/**
	 * Long.decode accepts decimal, 0x or # hex, and leading-zero octal. intValue then keeps the
	 * low 32 bits, so 0xFFFFFFFF yields -1 instead of throwing. Null or empty input gives null,
	 * while non-numeric text throws NumberFormatException out of getMemoryMap.
	 */
	private static Integer parseInt(String integerString) {
		if (integerString != null && integerString.length() > 0) {
			return Long.decode(integerString).intValue();
		}
		return null;
	}

	/**
	 * This parses like parseInt but keeps the full long value, which reset values and masks need.
	 */
	private static Long parseLong(String longString) {
		if (longString != null && longString.length() > 0) {
			return Long.decode(longString);
		}
		return null;
	}
}

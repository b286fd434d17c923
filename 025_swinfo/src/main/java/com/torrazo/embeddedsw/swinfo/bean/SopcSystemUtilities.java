/*
 * Loads a system description from a .swinfo or .sopcinfo file into a SopcSystem, then answers
 * questions about one CPU module in it. Most queries start from getMasterGroup, which picks the
 * CPU's master group, and read that group's connected devices. From them they find flash memories,
 * the single system ID device with its base, hash and timestamp, the slave and custom-instruction
 * modules, or the slaves of one module. Missing input mostly gives null or an empty collection,
 * and problems are logged through LoggingModelUtils. Exceptions are thrown only by getSopcDesign
 * and findSystemId.
 */
package com.torrazo.embeddedsw.swinfo.bean;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcCustomInstruction;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSlave;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.resources.Messages;
import com.torrazo.embeddedsw.swinfo.utils.CpuArchitectureUtils;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class SopcSystemUtilities 
{
	/**
	 * Only an existing file ending in .swinfo or .sopcinfo is parsed. Any other name, a missing
	 * file or a null argument gives null. An IOException while reading a .sopcinfo file is logged
	 * as SEVERE and also gives null.
	 */
	public static SopcSystem getSopcSystem(File sopcinfoFile) 
	{
		if (sopcinfoFile != null) {
			SopcSystem sopcSystem = null;
			if (sopcinfoFile.exists() && sopcinfoFile.getName().endsWith(".swinfo")) {
				sopcSystem = SopcSystem.create(sopcinfoFile.getPath());
			} else if (sopcinfoFile.exists() && sopcinfoFile.getName().endsWith(".sopcinfo")) {
				try {
					sopcSystem = SopcSystem.createFromSopcinfo(sopcinfoFile.getPath()); 
				} catch (IOException e) {
					LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
					return null;
				}
			}
			return sopcSystem;
		}
		return null;
	}

	public static List<SopcModule> findCpus(File sopcinfoFile) 
	{
		if (sopcinfoFile != null) {
			// A missing file is only logged. The call goes on, getSopcSystem returns null and the
			// result is the empty list.
			if (!sopcinfoFile.exists()) {
				LoggingModelUtils.logError(Messages.FILE_NONEXISTENT, sopcinfoFile);
			}
			SopcSystem sopcSystem = getSopcSystem(sopcinfoFile);
			return findCpus(sopcSystem);
		}
		return Collections.<SopcModule>emptyList();
	}
	
	/**
	 * Keeps each module whose cpuArchitecture setting CpuArchitectureUtils resolves, in the
	 * system's module order, because the returned set is linked.
	 */
	public static List<SopcModule> findCpus(SopcSystem sopcSystem) 
	{
		if (sopcSystem != null) {
			Set<SopcModule> cpus = CpuArchitectureUtils.getAllCpuModules(sopcSystem);
			return new ArrayList<SopcModule>(cpus);
		}
		return Collections.<SopcModule>emptyList();
	}

	
	public static List<SopcConnectedDevice> findMemories(SopcModule cpuModule) 
	{
		// A null CPU yields this empty PrettyList, while a CPU without a usable master group
		// yields the immutable Collections.emptyList.
		List<SopcConnectedDevice> memories = new PrettyList<SopcConnectedDevice>();
		if (cpuModule != null) {
			SopcMasterGroup cpuMasterGroup = getMasterGroup(cpuModule); 
			if (cpuMasterGroup == null) {
				return Collections.<SopcConnectedDevice>emptyList();
			}
			List<SopcConnectedDevice> devs = cpuMasterGroup.getConnectedDevices();
			for (SopcConnectedDevice dev : devs) {
				if (dev.isFlash() && dev.isMemoryDevice()) {
					memories.add(dev); 
					LoggingModelUtils.logInfo("Found Flash Memory: " + dev.getSlaveDesc() + " for CPU: " + cpuModule.getName());
				}
			}
		}
		return memories; 
	}
	
	/**
	 * toString drops the brackets, so elements printing as "a" and "b" give "a, b" and an empty
	 * list gives "". Every '[' and ']' is removed, including any inside an element's own text.
	 */
	public static class PrettyList<E> extends ArrayList<E> {
		 public PrettyList() {
			super();
		}
		@Override
		  public String toString() {
			 String str = super.toString();
		    str = str.replace("[", "");
		    str = str.replace("]", "");
		    str = str.trim();
		    return str;
		  }
	}
	
	
	public static SopcConnectedDevice findSystemId(SopcSystem sopcSystem, SopcModule cpuModule)
	{
		// Find the sysid modules of the system and, among the connected
		// devices of the cpu's master, the device whose module name matches
		Set<SopcModule> allSysId = SopcUtils.getSysIdModule(sopcSystem); 
		// The linked set collapses a device matched more than once, so only distinct devices count
		// toward the limit of one below.
		Set<SopcConnectedDevice> connectedSysIdDev = new LinkedHashSet<SopcConnectedDevice>();
		// cpuModule must be non-null, since getMasterGroup dereferences it.
		SopcMasterGroup masterGroup = getMasterGroup(cpuModule);
		if (masterGroup == null) {
			return null;
		}
		for (SopcModule sysId : allSysId){
			for (SopcConnectedDevice dev : masterGroup.getConnectedDevices()){
				if (dev.getModuleName().equals(sysId.getName())){
					connectedSysIdDev.add(dev);
				}
			}
		}
		if (connectedSysIdDev.isEmpty()) {
			return null;
		}
		if (connectedSysIdDev.size() > 1){
			throw new IllegalStateException("CPU " + cpuModule.getName() + " has more than one sysid component.");
		}
		return connectedSysIdDev.iterator().next();
	}	
	
	public static String findSystemIdBase(SopcSystem sopcSystem, SopcModule cpuModule)
	{
		SopcConnectedDevice dev = findSystemId(sopcSystem, cpuModule); 
		if (dev != null) {
			// Lowercase hex without leading zeros, e.g. 4096 gives "0x1000".
			return "0x" + Long.toHexString(dev.getAddress());
		}
		return null;
	}
	
	public static String findSystemIdHash(SopcSystem sopcSystem, SopcModule cpuModule)
	{
		SopcConnectedDevice dev = findSystemId(sopcSystem, cpuModule); 
		if (dev != null) {
			// A null ID gives null. A negative ID prints as 16 hex digits of its two's complement.
			Long hashIdLong = SopcUtils.getSysID(dev.getModule());
			if (hashIdLong != null) {
				long hashId = hashIdLong;
				String hashIdStr = "0x" + Long.toHexString(hashId); 
				return hashIdStr;
			}
		}
		return null;
	}
	
	public static String findSystemTimestamp(SopcSystem sopcSystem, SopcModule cpuModule)
	{
		SopcConnectedDevice dev = findSystemId(sopcSystem, cpuModule); 
		if (dev != null) {
			Long sysTimestampLong = SopcUtils.getSysTimestamp(dev.getModule());
			if (sysTimestampLong != null) {
				long timestamp = sysTimestampLong;
				return Long.toString(timestamp);
			}
		}
		return null;
	}
	
	
	/**
	 * A missing file throws FileNotFoundException and a parse IOException propagates. A .sopc file
	 * or an unknown extension is logged as SEVERE and gives null.
	 */
	public static SopcSystem getSopcDesign(File sopcinfoFile) throws Exception
	{
		if (sopcinfoFile == null) {
			return null;
		}
		String sopcFilePath = sopcinfoFile.getPath();

		File sopcFile = new File(sopcFilePath);
		if (sopcFile.exists() && sopcFile.getName().endsWith(".swinfo")) {
			return SopcSystem.create(sopcFilePath);
		} else 		if (sopcFile.exists() && sopcFile.getName().endsWith(".sopcinfo")) {
			return SopcSystem.createFromSopcinfo(sopcFilePath);
		} else if (sopcFile.exists() && sopcFile.getName().endsWith(".sopc")) {
			LoggingModelUtils.logStatus(Level.SEVERE,Messages.NO_SUPPORT_FOR_SOPC_FILE,sopcFile.getName());
		} else if (!(sopcFile.exists())) {
			throw new FileNotFoundException(sopcFile.getPath());
		} else {
			LoggingModelUtils.logStatus(Level.SEVERE,Messages.UNRECOGNIZED_SOPC_DESIGN_FILENAME_EXTENSION,sopcFile.getName());
		}
		
		return null;
	}
	
	
	/**
	 * Finds all (memory-mapped) slaves and custom instructions of a given processor.
	 *  
	 * @param cpuModule
	 * @return all slaves of type SopcModuleWrapper
	 */
	public static Set<SopcModuleWrapper> getSlaveSopcModules(SopcModule cpuModule)
	{
		if (cpuModule == null) {
			return Collections.emptySet();
		}
	      
		SopcMasterGroup masterGroup = getMasterGroup(cpuModule);
		if (masterGroup == null) {
			return Collections.emptySet();
		}
		String cpuName = cpuModule.getName(); 
		
		//TODO: We may want to unify SopcConnectedDevice and SopcModuleWrapper, until then...
		Set<SopcModuleWrapper> avalonSlaveBspSopcModules = new LinkedHashSet<SopcModuleWrapper>();
		for (SopcConnectedDevice dev : masterGroup.getConnectedDevices()) {
			SopcModuleWrapper sopcModuleWrapper = new SopcModuleWrapper(dev.getModule(), dev.isConnectedInterruptControllerDevice());
			// Duplicates are judged by SopcModuleWrapper's equals. A module reached through
			// several devices is wrapped once and keeps the interrupt-controller flag of the first
			// of those devices.
			if (!avalonSlaveBspSopcModules.contains(sopcModuleWrapper)) {
				avalonSlaveBspSopcModules.add(sopcModuleWrapper);
			}
		}
		
		if (avalonSlaveBspSopcModules.isEmpty()) {
			LoggingModelUtils.logStatus(Level.WARNING, Messages.NO_CPU_SLAVES, cpuName); 
		}

		Set<SopcModuleWrapper> customInstBspSopcModules = new LinkedHashSet<SopcModuleWrapper>();
		for (SopcCustomInstruction ci : cpuModule.getCustomInstructions()) {
			// Custom instruction modules are always flagged as not being interrupt controllers.
			customInstBspSopcModules.add(new SopcModuleWrapper(ci.getModule(), false));
		}

		// Slaves come first and custom instructions after. A module in both sets appears once, at
		// its slave position.
		Set<SopcModuleWrapper> slaveBspSopcModules = new LinkedHashSet<SopcModuleWrapper>();
		slaveBspSopcModules.addAll(avalonSlaveBspSopcModules);
		slaveBspSopcModules.addAll(customInstBspSopcModules);
		return slaveBspSopcModules; 
	}
	
	
	/**
	 * A CPU with exactly one master group uses it. Otherwise the first group whose description
	 * contains one of the three latency master names wins. Null comes back when none matches,
	 * including when there are no groups. Example: groups "cpu.data_master" and
	 * "cpu.fixed_latency_data_master" give the second.
	 */
	public static SopcMasterGroup getMasterGroup(SopcModule cpuModule)
	{
		SopcMasterGroup masterGroup = null; 
		if (cpuModule.getMasterGroups().size() == 1) {
			masterGroup = cpuModule.getOnlyMasterGroup();
		} else {
			// With several master groups, take the first one matching a known latency master
			for (SopcMasterGroup group : cpuModule.getMasterGroups()) {
				if (group.getMasterGroupDesc().matches(".*fixed_latency_instruction_master.*|.*fixed_latency_data_master.*|.*variable_latency_data_master.*")) {
					masterGroup = group;
					break;
				}
			}
		}
		return masterGroup;
	}
	
	public static List<SopcSlave> getSopcSlaves(SopcModule cpuModule, SopcModule module) {
		ArrayList<SopcSlave> sopcSlaves = new ArrayList<SopcSlave>();
		SopcMasterGroup masterGroup = getMasterGroup(cpuModule);
		if (masterGroup == null) {
			return sopcSlaves;
		}
		for (SopcConnectedDevice connectedDevice : masterGroup.getConnectedDevices()) {
			if (connectedDevice.getModule().equals(module)) {
				// Only the first slave of each matching device is taken, so each such device needs
				// at least one slave or get(0) throws.
				sopcSlaves.add(connectedDevice.getSlaves().get(0));
			}
		}	
		return sopcSlaves;
	}
	
}

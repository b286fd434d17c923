/*
 * Supplies default memory-layout values for linker script generation, read on each call from the
 * BSP's CPU info: device names, base addresses and offsets for the reset, exception and break
 * vectors, plus the size and init file of any internal task and instruction RAM.
 * getDefaultPersistentRegions builds one full-span region per memory device reachable from the CPU
 * master group, plus derived devices for the CPU's internal RAMs. The adjust methods then change a
 * caller's region set in place by removing a matching region and adding split or truncated
 * replacements. adjustMemoryRegionsForOtherCpus expects the set to already be split for this CPU's
 * own vectors, and then shortens regions that hold other CPUs' vectors.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.IDpxCpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.NiosDpxCpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.NiosDpxCpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

public abstract class AbstractLinkerXDefaults
implements ILinkerXDefaults
 {
	/**
	 * Marks the piece split off in front of a vector. In createFixedSizedRegion it is followed by
	 * the upper-cased region name, so region "onchip" split for "reset" yields
	 * "onchip_BEFORE_RESET".
	 */
	public final static String BeforeRegionSuffix = "_BEFORE_";
	public final static String BeforeExceptionRegionSuffix
		= BeforeRegionSuffix + "EXCEPTION";
	public final static String ResetRegionName = "reset";
	/**
	 * When a region being split for the break vector is already named with
	 * BeforeExceptionRegionSuffix, that suffix is replaced rather than appended. For example,
	 * "ram_BEFORE_EXCEPTION" becomes "ram_BEFORE_BREAK", not "ram_BEFORE_EXCEPTION_BEFORE_BREAK".
	 */
	private final static String BeforeBreakRegionSuffix
		= BeforeRegionSuffix + "BREAK";
	protected final IBsp bsp;

	protected AbstractLinkerXDefaults(IBsp bsp) {
		this.bsp = bsp;
	}

	@Override
	public String getBreakSlaveDesc() {
		// An explicit break device name wins. A NiosDpx CPU without one falls back to
		// "instruction_ram", the same name given to the derived instruction memory device below,
		// so the break vector lands in that region.
		if (bsp.getCpuInfo().getBreakDeviceName() != null) {
			return bsp.getCpuInfo().getBreakDeviceName();
		}
		if (bsp.getCpuInfo() instanceof NiosDpxCpuInfo) {
			return "instruction_ram";
		}
		return null;
	}

	@Override
	public long getBreakSlaveBaseAddress() {
		return bsp.getCpuInfo().getBreakAddress();
	}

	@Override
	public long getBreakSlaveOffset() {
		return bsp.getCpuInfo().getBreakDeviceOffset();
	}

	@Override
	public String getResetSlaveDesc() {
		if (bsp.getCpuInfo().getResetDeviceName() != null) {
			return bsp.getCpuInfo().getResetDeviceName();
		}
		return null;
	}

	@Override
	public long getResetSlaveBaseAddress() {
		return bsp.getCpuInfo().getResetAddress();
	}

	@Override
	public long getResetSlaveOffset() {
		return bsp.getCpuInfo().getResetDeviceOffset();
	}

	@Override
	public String getExceptionSlaveDesc() {
		// Unlike the break and reset lookups, this one tolerates null CPU info. A null value also
		// fails the instanceof test, so the result is null.
		if (bsp.getCpuInfo() != null && bsp.getCpuInfo().getExceptionDeviceName() != null) {
			return bsp.getCpuInfo().getExceptionDeviceName();
		}
		if (bsp.getCpuInfo() instanceof NiosDpxCpuInfo) {
			return "instruction_ram";
		}
		return null;
	}

	@Override
	public long getGeneralExceptionSlaveOffset() {
		// For the NiosDpx architecture, the exception address itself serves as the offset instead
		// of the general exception offset.
		if (bsp.getCpuArchitecture() instanceof NiosDpxCpuArchitecture) {
			return bsp.getCpuInfo().getExceptionAddress();
		}
		return bsp.getCpuInfo().getGeneralExceptionOffset();
	}

	@Override
	public long getExceptionsSlaveBaseAddress() {
		return bsp.getCpuInfo().getExceptionDeviceBaseAddress();
	}

	@Override
	public long getExceptionsAddress() {
		return bsp.getCpuInfo().getExceptionAddress();
	}

	public long getTaskMemorySlaveBaseAddress() {
		// -1 means the CPU has no task memory. getTaskMemoryVirtualDevice tests for exactly this
		// value before creating a device.
		if (bsp.getCpuInfo() != null && bsp.getCpuInfo() instanceof IDpxCpuInfo) {
			return ((IDpxCpuInfo) bsp.getCpuInfo()).getTaskMemorySlaveAddress();
		}
		return -1;
	}

	public long getInstructionMemorySlaveBaseAddress() {
		if (bsp.getCpuInfo() != null && bsp.getCpuInfo() instanceof IDpxCpuInfo) {
			return ((IDpxCpuInfo) bsp.getCpuInfo()).getInstructionMemorySlaveAddress();
		}
		return -1;
	}

	public String getInstructionMemoryMemInitFile() {
		if (bsp.getCpuInfo() != null && bsp.getCpuInfo() instanceof IDpxCpuInfo) {
			return ((IDpxCpuInfo) bsp.getCpuInfo()).getInstructionMemoryMemInitFile();
		}
		return null;
	}

	public String getTaskMemoryMemInitFile() {
		if (bsp.getCpuInfo() != null && bsp.getCpuInfo() instanceof IDpxCpuInfo) {
			return ((IDpxCpuInfo) bsp.getCpuInfo()).getTaskMemoryMemInitFile();
		}
		return null;
	}

	@Override
	public long getTaskMemorySize() {
		if (bsp.getCpuInfo() != null && bsp.getCpuInfo() instanceof IDpxCpuInfo) {
			// The size is the itid count times 4, so 16 itids give 64. A CPU that is not IDpx
			// reports 0.
			return ((IDpxCpuInfo) bsp.getCpuInfo()).getNumItids() * 4L;
		}
		return 0;
	}

	@Override
	public long getInstructionMemorySize() {
		if (bsp.getCpuInfo() != null && bsp.getCpuInfo() instanceof IDpxCpuInfo) {
			return ((IDpxCpuInfo) bsp.getCpuInfo()).getProgramRamLength();
		}
		return 0;
	}

	/**
	 * Each region starts at offset 0 and spans its whole device. The derived flag is what later
	 * lets findRegionContainingVector skip the CPU-internal RAMs.
	 */
	public SortedSet<MemoryRegion> getDefaultPersistentRegions() {
		final Set<IMemoryDevice> memoryDevices = getMemoryDevices();
		final SopcModule cpuModule = bsp.getCpuModule();
		final SortedSet<MemoryRegion> memoryRegions = new TreeSet<MemoryRegion>();
		for (IMemoryDevice device : memoryDevices) {
			MemoryRegion region = new MemoryRegion(device.getSlaveDesc(), device, 0,
					device.getSpan());
			memoryRegions.add(region);
			region.setDerived(device instanceof IDerivedMemoryDevice);
		}
		// The empty-result error is logged only when a CPU module exists; with no module, an empty
		// set is returned silently.
		if (memoryRegions.size() == 0 && cpuModule != null) {
			LoggingModelUtils.logStatus(Level.SEVERE,
					Messages.NO_MEMORIES_CONNECTED_TO_CPU_AVALON_MASTERS, new Object[] { cpuModule.getName() });
		}
		return memoryRegions;
	}

	private Set<IMemoryDevice> getMemoryDevices() {
		// The linked set keeps bus connection order and drops devices its equality treats as
		// duplicates.
		final Set<IMemoryDevice> memoryDevices = new LinkedHashSet<IMemoryDevice>();
		if (bsp.getCpuMasterGroup() != null) {
			for (SopcConnectedDevice connectedDevice : bsp.getCpuMasterGroup()
					.getConnectedDevices()) {
				if (connectedDevice.isMemoryDevice()) {
					MemoryDevice memoryDevice = new MemoryDevice(connectedDevice
							.getSlaveDesc(), connectedDevice.getAddress(),
							connectedDevice.getSpan());
					memoryDevices.add(memoryDevice);
				}
			}
		}
		// The derived task and instruction RAMs go after the bus-connected devices, so iteration
		// order puts them last.
		adjustMemoryDevicesForCpu(memoryDevices);
		return memoryDevices;
	}

	// Adds the CPU's internal task and instruction memories, if it has any.
	private void adjustMemoryDevicesForCpu(Set<IMemoryDevice> memoryDevices) {
		IDerivedMemoryDevice taskMemoryDevice = getTaskMemoryVirtualDevice();
		if (taskMemoryDevice != null)
			memoryDevices.add(taskMemoryDevice);
		IDerivedMemoryDevice instructionMemoryDevice = getInstructionMemoryVirtualDevice();
		if (instructionMemoryDevice != null) 
			memoryDevices.add(instructionMemoryDevice);
	}

	@Override
	public IDerivedMemoryDevice getTaskMemoryVirtualDevice() {
		// A base address of -1 means the CPU is not IDpx, and no device is made. Otherwise
		// bsp.getCpuModule() must be non-null, because its path forms the memory path, e.g.
		// "<module path>.task_ram".
		if (getTaskMemorySlaveBaseAddress() != -1) {
			IDerivedMemoryDevice taskMemoryDevice = new DerivedMemoryDevice("task_ram", 
					getTaskMemorySlaveBaseAddress(), getTaskMemorySize());
			taskMemoryDevice.setMemInitFilename(getTaskMemoryMemInitFile());
			taskMemoryDevice.setMemoryPath(bsp.getCpuModule().getPath() + "." + "task_ram");
			taskMemoryDevice.setInitFileParameterName(null);
			return taskMemoryDevice;
		}
		return null;
	}

	@Override
	public IDerivedMemoryDevice getInstructionMemoryVirtualDevice() {
		if (getInstructionMemorySlaveBaseAddress() != -1) {
			IDerivedMemoryDevice instructionMemoryDevice = new DerivedMemoryDevice("instruction_ram",
					getInstructionMemorySlaveBaseAddress(), getInstructionMemorySize());
			instructionMemoryDevice.setMemInitFilename(getInstructionMemoryMemInitFile());
			instructionMemoryDevice.setMemoryPath(bsp.getCpuModule().getPath() + "." + "instruction_ram");
			// Only the instruction RAM is flagged as connected to the instruction master. The task
			// RAM keeps the device's default.
			instructionMemoryDevice.setConnectedToInstructionMaster(true);
			instructionMemoryDevice.setInitFileParameterName(null);
			return instructionMemoryDevice;
		}
		return null;
	}

	/**
	 * Applies the same memory filter as getMemoryDevices but keeps each source bus device, and
	 * adds no derived devices. findRegionContainingVector uses the result to map regions back to
	 * bus slaves.
	 */
	protected Map<IMemoryDevice, SopcConnectedDevice> getMemoryDeviceToConnectedDeviceMap() {
		final Map<IMemoryDevice, SopcConnectedDevice> memoryDeviceMap
			= new LinkedHashMap<IMemoryDevice, SopcConnectedDevice>();
		if (bsp.getCpuMasterGroup() != null) {
			for (SopcConnectedDevice connectedDevice : bsp.getCpuMasterGroup().getConnectedDevices()) {
				if (connectedDevice.isMemoryDevice()) {
					IMemoryDevice memoryDevice = new MemoryDevice(connectedDevice
							.getSlaveDesc(), connectedDevice.getAddress(),
							connectedDevice.getSpan());
					memoryDeviceMap.put(memoryDevice, connectedDevice);
				}
			}
		}
		return memoryDeviceMap;
	}

	@Override
	public void adjustMemoryRegionsForMyReset(Set<MemoryRegion> memoryRegions, long resetOffset,
			String resetSlaveDesc) {
		// The reset vector gets its own region, sized by the CPU's reset length and named "reset".
		// The rest of the containing region is split around it.
		createFixedSizedRegion(memoryRegions,
				resetOffset,
				bsp.getCpuInfo().getResetLength(),
				resetSlaveDesc, ResetRegionName);
	}

	@Override
	public void adjustMemoryRegionsForMyGeneralException(Set<MemoryRegion> memoryRegions,
			long exceptionOffset, String exceptionSlaveDesc) {
        
		// A length of 1 only requires the region to cover the exception offset itself.
		MemoryRegion matchingRegion 
				= getMemoryRegion(memoryRegions, exceptionSlaveDesc, exceptionOffset, 1);
        if (matchingRegion == null) {
            LoggingModelUtils.logStatus(Level.SEVERE,
				Messages.EXCEPTION_MEMORY_HAS_NO_MATCHING_MEMORY_REGION,
                    new Object[] {
                    bsp.getPhysicalCpuName(),
                    exceptionSlaveDesc
                    });
            return;
        }
		// Example: a region at offset 0x0 of length 0x10000 with the exception at 0x20 becomes
		// "<name>_BEFORE_EXCEPTION" at 0x0 (length 0x20) and "<name>" at 0x20 (length 0xFFE0).
		// When the vector sits at the region start, the length is 0 and the set is left unchanged.
		long beforeExceptionRegionLength = exceptionOffset - matchingRegion.getOffset();
		if (beforeExceptionRegionLength > 0) {
            memoryRegions.remove(matchingRegion);
			MemoryRegion beforeRegion = new MemoryRegion(matchingRegion.getName()
					+ BeforeExceptionRegionSuffix, matchingRegion.getDevice(),
					matchingRegion.getOffset(), beforeExceptionRegionLength);
            memoryRegions.add(beforeRegion);
			// The derived flag is copied so both pieces are treated like the original when
			// searches skip derived regions.
			beforeRegion.setDerived(matchingRegion.isDerived());
			MemoryRegion exceptionAddrRegion = new MemoryRegion(matchingRegion.getName(),
					matchingRegion.getDevice(), exceptionOffset, matchingRegion.getLength()
							- beforeExceptionRegionLength);
            memoryRegions.add(exceptionAddrRegion);
			exceptionAddrRegion.setDerived(matchingRegion.isDerived());
		}
	}

	public void adjustMemoryRegionsForMyBreakVector(Set<MemoryRegion> memoryRegions,
			long breakOffset, String breakSlaveDesc) {
        
		MemoryRegion matchingRegion = getMemoryRegion(memoryRegions, breakSlaveDesc,
				breakOffset, 1);
        if (matchingRegion == null) {
            LoggingModelUtils.logStatus(Level.SEVERE,
				Messages.BREAK_MEMORY_HAS_NO_MATCHING_MEMORY_REGION,
                    new Object[] {
                    bsp.getPhysicalCpuName(),
                    breakSlaveDesc
                    });
            return;
        }
		// Same split as for the exception vector: the named remainder starts at the break offset,
		// and the new piece in front of it takes the suffixed name.
		long beforeBreakRegionLength = breakOffset - matchingRegion.getOffset();
		if (beforeBreakRegionLength > 0) {
            memoryRegions.remove(matchingRegion);
			String newRegionName;
			if (matchingRegion.getName().contains(BeforeExceptionRegionSuffix))
				newRegionName = matchingRegion.getName().replace(BeforeExceptionRegionSuffix,
						BeforeBreakRegionSuffix);
			else
				newRegionName = matchingRegion.getName() + BeforeBreakRegionSuffix;
			MemoryRegion beforeRegion = new MemoryRegion(newRegionName,
					matchingRegion.getDevice(), matchingRegion.getOffset(),
					beforeBreakRegionLength);
            memoryRegions.add(beforeRegion);
			beforeRegion.setDerived(matchingRegion.isDerived());
			MemoryRegion breakAddrRegion = new MemoryRegion(matchingRegion.getName(), matchingRegion.getDevice(),
					breakOffset, matchingRegion.getLength() - beforeBreakRegionLength);
            memoryRegions.add(breakAddrRegion);
			breakAddrRegion.setDerived(matchingRegion.isDerived());
		}
	}

	protected void adjustMemoryRegionsForOtherCpus(Set<MemoryRegion> memoryRegions,
			SopcModule myCpuModule, Map<IMemoryDevice, SopcConnectedDevice> memDevToConnectedDev) {
		// Determine whether our existing regions, already adjusted for our vectors,
		// contain the vectors of any other CPU. If so, shorten them.
		ICpuInfo bspCpuInfo = bsp.getCpuInfo();
		// This CPU's reset region is found by offset. Other CPUs whose reset vector falls in this
		// same region object, compared by identity, do not truncate it.
		MemoryRegion bspResetRegion = null;
		if (bspCpuInfo.getResetDeviceName() != null) {
			bspResetRegion = getMemoryRegion(memoryRegions,
					bspCpuInfo.getResetDeviceName(),
					bspCpuInfo.getResetDeviceOffset(), 1);
		}
		for (ICpuInfo cpuInfo : SopcUtils.getAllCpuInfos(bsp.getSopcSystem())) {
			// Only this CPU's own module is skipped, compared by reference.
			if (cpuInfo.getSopcModule() == myCpuModule)
				continue;
			LoggingModelUtils.logDebug("Adjusting Existing Memory Regions to Accomodate Other CPU: " + cpuInfo.getSopcModule().getName());
			// When reset and exception share one resource, only the reset vector is used to
			// truncate, and the general exception offset is not considered.
			if (cpuInfo.getResetDevice() != null && cpuInfo.getResetDevice().isSameResource(cpuInfo.getExceptionDevice())) {
				MemoryRegion resetContainingRegion = findRegionContainingVector(memoryRegions,
						memDevToConnectedDev, cpuInfo.getResetDevice(), cpuInfo.getResetDeviceOffset());
				if (bspResetRegion != null && resetContainingRegion == bspResetRegion) {
					LoggingModelUtils.logDebug("---> Skipping Adjust of 'reset' Memory Region. Reset Vector is same as for CPU: " + cpuInfo.getSopcModule().getName());
					// This continue moves on to the next CPU.
					continue;
				}
				adjustMemoryRegionsForOneVector(memoryRegions, resetContainingRegion, cpuInfo
						.getResetDeviceOffset());
			} else if (cpuInfo.getResetDevice() != null) {
				MemoryRegion regionContainingReset = findRegionContainingVector(memoryRegions,
						memDevToConnectedDev, cpuInfo.getResetDevice(), cpuInfo
								.getResetDeviceOffset());
				MemoryRegion regionContainingGeneralException 
					= findRegionContainingVector(memoryRegions, memDevToConnectedDev,
						cpuInfo.getExceptionDevice(), cpuInfo.getGeneralExceptionOffset());
				// The general exception truncation happens before the shared-reset check, so it
				// applies even when the reset region is shared and the reset truncation is
				// skipped.
				adjustMemoryRegionsForOneVector(memoryRegions, regionContainingGeneralException, cpuInfo.getGeneralExceptionOffset());
				if (bspResetRegion != null && regionContainingReset == bspResetRegion) {
					LoggingModelUtils.logDebug("---> Skipping Adjust of 'reset' Memory Region. Reset Vector is same as for CPU: " + cpuInfo.getSopcModule().getName());
					continue;
				}
				adjustMemoryRegionsForOneVector(memoryRegions, regionContainingReset, cpuInfo.getResetDeviceOffset());
			}

		}
	}

	// Truncates the containing region so that it ends just before the vector offset.
	private void adjustMemoryRegionsForOneVector(Set<MemoryRegion> memoryRegions,
			MemoryRegion containingRegion, long vectorOffset) {
		// A vector outside every non-derived region leaves the set untouched.
		if (containingRegion == null) {
			return;
		}
		// Example: a region at 0x1000 of length 0x1000 with a vector at 0x1800 is cut to length
		// 0x800. The part from the vector onward is dropped, not kept as a new region. A vector at
		// the region start gives length 0, and the region stays as is.
		long newRegionLength = vectorOffset - containingRegion.getOffset();
		if (newRegionLength > 0) {
			LoggingModelUtils.logDebug("---> Removing Existing Memory Region: " + containingRegion.getName());
			memoryRegions.remove(containingRegion);
			LoggingModelUtils.logDebug("---> Adding Adjusted Memory Region: " + containingRegion.getName());
			MemoryRegion adjustedRegion = new MemoryRegion(containingRegion.getName(),
					containingRegion.getDevice(), containingRegion.getOffset(), newRegionLength);
			memoryRegions.add(adjustedRegion);
			adjustedRegion.setDerived(containingRegion.isDerived());
		}
	}

	// Finds the non-derived region on the vector's device whose range holds the vector offset.
	private MemoryRegion findRegionContainingVector(Set<MemoryRegion> memoryRegions,
			Map<IMemoryDevice, SopcConnectedDevice> memDevToConnectedDev,
			SopcConnectedDevice vectorDevice, long vectorOffset) {
		MemoryRegion containingRegion = null;
		for (MemoryRegion region : memoryRegions) {
			// Derived regions (the CPU-internal RAMs) never count as holding another CPU's vector.
			if (region.isDerived()) continue;
			IMemoryDevice memoryDevice = region.getDevice();
			
			SopcConnectedDevice connectedDevice = null;
			// The match is by slave description string, since the region devices are separate
			// MemoryDevice objects from the map keys.
			for (IMemoryDevice mappedDevice : memDevToConnectedDev.keySet()) {
				if (memoryDevice.getSlaveDesc().equals(mappedDevice.getSlaveDesc())) {
					connectedDevice = memDevToConnectedDev.get(mappedDevice);
					break;
				}
			}
			if (connectedDevice == null) {
				// Any non-derived region whose device is missing from the map aborts the whole
				// adjustment with this exception.
				throw new RuntimeException("Can't find slave info for device with slave desc " 
						+ memoryDevice.getSlaveDesc());
			}
			if (connectedDevice.isSameResource(vectorDevice)) {
				long regionEnd = region.getOffset() + region.getLength();
				// The range is half-open: a vector exactly at the region end belongs to the next
				// region.
				if (vectorOffset >= region.getOffset() && vectorOffset < regionEnd) {
					containingRegion = region;
					break;
				}
			}
		}
		return containingRegion;
	}

	@Override
	public MemoryRegion getMemoryRegion(Set<MemoryRegion> memoryRegions, String slaveDesc,
			long offset, long length) {
		for (MemoryRegion memoryRegion : memoryRegions) {
			// The first region, in set iteration order, that reports containing the range is
			// returned.
			if (memoryRegion.contains(slaveDesc, offset, length)) return memoryRegion;
		}
		return null;
	}

	public MemoryRegion getMemoryRegion(Set<MemoryRegion> memoryRegions, String slaveDesc) {
		for (MemoryRegion memoryRegion : memoryRegions) {
			// This compares the region name, not the device slave description, despite the
			// parameter name.
			if (memoryRegion.getName().equals(slaveDesc)) return memoryRegion;
		}
		return null;
	}

	// Splits the matching region into before, fixed-size and after regions.
	protected void createFixedSizedRegion(Set<MemoryRegion> memoryRegions, long fixedSizeOffset,
			long fixedSizeSpan, String slaveDesc, String fixedSizeRegionName) {
		MemoryRegion matchingRegion = getMemoryRegion(memoryRegions,
				slaveDesc, fixedSizeOffset, fixedSizeSpan);

        if (matchingRegion == null) {
            LoggingModelUtils.logStatus(Level.SEVERE,
				Messages.MEMORY_HAS_NO_MATCHING_MEMORY_REGION,
                    new Object[] {
                    bsp.getPhysicalCpuName(),
                    fixedSizeRegionName,
                    slaveDesc
                    });
            return;
        }
        // Both bounds are inclusive. Example: a matching region at 0x0 of length 0x10000 with
        // reset at 0x100, span 0x20, gives "<name>_BEFORE_RESET" at 0x0 (length 0x100), "<name>"
        // at 0x120 (length 0xFEE0), and "reset" at 0x100 (length 0x20).
        long fixedSizeRegionMin = fixedSizeOffset;
		long fixedSizeRegionMax = fixedSizeOffset + fixedSizeSpan - 1;
		long matchingMin = matchingRegion.getOffset();
		long matchingMax = matchingRegion.getOffset() + matchingRegion.getLength() - 1;
		long beforeRegionSpan = fixedSizeRegionMin - matchingMin;
		long afterRegionSpan = matchingMax - fixedSizeRegionMax;
		String beforeFixedSizeRegionName = matchingRegion.getName() + BeforeRegionSuffix
				+ fixedSizeRegionName.toUpperCase();
		String afterFixedSizeRegionName = matchingRegion.getName();
        memoryRegions.remove(matchingRegion);
		MemoryRegion newRegion;
		// A zero span, when the fixed region starts or ends flush with the matching region,
		// produces no piece on that side.
		if (beforeRegionSpan > 0) {
			newRegion = new MemoryRegion(beforeFixedSizeRegionName,
										 matchingRegion.getDevice(),
										 matchingMin, beforeRegionSpan);
            memoryRegions.add(newRegion);
			newRegion.setDerived(matchingRegion.isDerived());
		}
		if (afterRegionSpan > 0) {
			newRegion = new MemoryRegion(afterFixedSizeRegionName,
										 matchingRegion.getDevice(),
										 fixedSizeRegionMax + 1, afterRegionSpan);
            memoryRegions.add(newRegion);
			newRegion.setDerived(matchingRegion.isDerived());
		}
        // The fixed-size region is always added once a match is found, even when it covers the
        // whole matching region.
        newRegion = new MemoryRegion(fixedSizeRegionName,
									 matchingRegion.getDevice(),
									 fixedSizeOffset, fixedSizeSpan);
        memoryRegions.add(newRegion);
		newRegion.setDerived(matchingRegion.isDerived());
	}

	/**
	 * This static variant returns only the explicit break device name, without the NiosDpx
	 * "instruction_ram" fallback of the instance method.
	 */
	public static String getBreakSlaveDesc(IBsp bsp) {
		return bsp.getCpuInfo().getBreakDeviceName();
	}

	@Override
	public MemoryRegion getDefaultDerivedRegion(long baseAddr) {
		MemoryRegion region = null;
		SortedSet<MemoryRegion> derivedDefaultRegions = getDefaultRegions();
		for (MemoryRegion derivedDefaultRegion : derivedDefaultRegions) {
			// Returns the first default region covering the single address baseAddr, or null if
			// none does.
			if (derivedDefaultRegion.contains(baseAddr, 1)) {
				region = derivedDefaultRegion;
				break;
			}
		}
		return region;
	}

	@Override
	public MemoryRegion getDefaultDerivedRegion(String regionName) {
		MemoryRegion region = null;
		SortedSet<MemoryRegion> derivedDefaultRegions = getDefaultRegions();
		for (MemoryRegion derivedDefaultRegion : derivedDefaultRegions) {
			// An exact name match is required, and null is returned when no default region has
			// that name.
			if (derivedDefaultRegion.getName().equals(regionName)) {
				region = derivedDefaultRegion;
				break;
			}
		}
		return region;
	}


}

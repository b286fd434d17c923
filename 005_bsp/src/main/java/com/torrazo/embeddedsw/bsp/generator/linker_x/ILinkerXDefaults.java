package com.torrazo.embeddedsw.bsp.generator.linker_x;

import java.util.Set;
import java.util.SortedSet;

/**
 * Source of the default regions and of the break, reset and exception slave settings that derived
 * linker regions start from.
 */
public interface ILinkerXDefaults {

    SortedSet<MemoryRegion> getDefaultRegions();

    long getBreakSlaveOffset();

    String getBreakSlaveDesc();

    long getBreakSlaveBaseAddress();

    long getResetSlaveOffset();

    String getResetSlaveDesc();

    long getResetSlaveBaseAddress();

    String getExceptionSlaveDesc();

    long getExceptionsSlaveBaseAddress();

    /**
     * An exceptions address of 0 means none is in use, as the adjust methods below take it.
     */
    long getExceptionsAddress();

    long getGeneralExceptionSlaveOffset();

    /**
     * The current regions are passed in alongside the device name, base and span the returned
     * region is built for.
     */
    MemoryRegion getMemoryRegion(Set<MemoryRegion> currentRegions,
            String memoryDeviceName, long base, long span);

    /**
     * If the exception address is set to non-zero, and refers to a memory
     * available on the board, this change the .exceptions region to point to
     * the device that corresponds to the exception address
     *
     * @param currentRegions current region set
     * @param exceptionsAddress 0 if not in use
     * @param tightestContainingRegion the tightest region that has the
     * exceptionsAddress
     */
    void adjustMemoryRegionsForMyGeneralException(
            Set<MemoryRegion> currentRegions, long exceptionsAddress,
            String tightestContainingRegion);

    /**
     * If default reset slave address is set to non-zero, and refers to
     * available memory on the board, changes the 'reset' region to point to the
     * corresponding device
     *
     * @param currentRegions current region set
     * @param resetAddress 0 if not in use
     * @param tightestContainingRegion the tightest region that has the
     * resetAddress
     */
    void adjustMemoryRegionsForMyReset(Set<MemoryRegion> currentRegions,
            long resetAddress, String tightestContainingRegion);

    /**
     * @return The memory device representing the task memory.
     */
    IMemoryDevice getTaskMemoryVirtualDevice();

    /**
     * @return The memory device representing the instruction memory.
     */
    IMemoryDevice getInstructionMemoryVirtualDevice();

    /**
     * @return The task memory size.
     */
    long getTaskMemorySize();

    /**
     * @return The instruction memory size.
     */
    long getInstructionMemorySize();

    /**
     * @param address the address to be searched.
     * @return The default memory region, null if not found.
     */
    MemoryRegion getDefaultDerivedRegion(long address);

    /**
     *
     * @param name the name of the default memory region.
     * @return the default memory region, null if not found.
     */
    MemoryRegion getDefaultDerivedRegion(String name);
}

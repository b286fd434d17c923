/*
 * Contract for a memory device: a slave descriptor with base address and span, containment and
 * overlap tests, an address-range string, a user-defined flag and an ordering.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

public interface IMemoryDevice extends Comparable<IMemoryDevice> {

    void set(String slaveDesc, long baseAddr, long span);

    String getSlaveDesc();

    long getBaseAddr();

    long getSpan();

    boolean contains(long baseAddr, long length);

    String getAddressRange();

    boolean isUserDefinedDevice();

    void setUserDefined(boolean virtualDevice);

    boolean overlaps(IMemoryDevice ref);

    MemoryRange getRange();

    @Override
    int compareTo(IMemoryDevice ref);
}

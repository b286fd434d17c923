/*
 * Models a memory device as a named address span. The slave descriptor, base address and span live
 * in one MemoryRange whose low bound is the absolute base address, and most methods delegate to
 * it. Devices sort by base address and then by descriptor. A separate flag marks devices defined
 * by the user.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

public class MemoryDevice implements IMemoryDevice {

    /**
     * Each call to set replaces this range with a new one; its name is the slave descriptor, so
     * overlaps and contains work in absolute addresses.
     */
    protected MemoryRange range;

    /**
     * A user defined device is a device that is not on the SOPC system, and is
     * defined by the user.
     */
    protected boolean userDefined = false;

    public MemoryDevice(final String slaveDesc, final long baseAddr,
            final long span) {
        set(slaveDesc, baseAddr, span);
    }

    /**
     * Copies only the descriptor, base and span, so the source's user-defined flag is not carried
     * over and this device starts at false.
     */
    public MemoryDevice(final IMemoryDevice device) {
        set(device.getSlaveDesc(), device.getBaseAddr(), device.getSpan());
    }

    /**
     * Placeholder device with descriptor "<not set>", base 1 and span 1, so the getters have a
     * range to read before set is called.
     */
    public MemoryDevice() {
        set("<not set>", 1, 1);
    }

    @Override
    public void set(final String slaveDesc, final long baseAddr,
            final long span) {
        this.range = new MemoryRange(slaveDesc, baseAddr, span);
    }

    @Override
    public String getSlaveDesc() {
        if (range != null) {
            return range.getName();
        }

        return null;
    }

    @Override
    public long getBaseAddr() {
        return range.getLow();
    }

    @Override
    public long getSpan() {
        return range.getLength();
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof MemoryDevice)) {
            return false;
        }

        // A matching descriptor is enough, whatever the base and span; otherwise the ranges must
        // match in name, base and span.
        final MemoryDevice ref = (MemoryDevice) o;

        /* if they are the same slave descriptor */
        if (getSlaveDesc().equals(ref.getSlaveDesc())) {
            return true;
        }

        /* if they all have the same range */
        return range.equals(ref.range);
    }

    @Override
    public String toString() {
        return "slaveDesc=" + getSlaveDesc() + " base=0x"
                + Long.toHexString(getBaseAddr()) + " span=" + getSpan();
    }

    @Override
    public boolean overlaps(final IMemoryDevice ref) {
        return range.overlaps(ref.getRange());
    }

    @Override
    public boolean contains(final long baseAddr, final long length) {
        return range.contains(baseAddr, length);
    }

    @Override
    public int compareTo(final IMemoryDevice ref) {
        // Orders by base address first, then by descriptor string order; for two devices both at
        // 0x1000 named "a" and "b", a.compareTo(b) returns -1.
        final Long baseAddrLong = Long.valueOf(getBaseAddr());
        if (baseAddrLong.compareTo(ref.getBaseAddr()) > 0) {
            return 1;

        } else if (baseAddrLong.compareTo(ref.getBaseAddr()) < 0) {
            return -1;

        } else {
            if (getSlaveDesc().compareTo(ref.getSlaveDesc()) < 0) {
                return -1;
            } else if (getSlaveDesc().compareTo(ref.getSlaveDesc()) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public String getAddressRange() {

        /* LOW address (NOTE: base address == lower address) */
        final long lowAddr = getBaseAddr();
        String sLowAddrHex = Long.toHexString(lowAddr);
        // Pads the address to eight hex digits and upper-cases it, then adds 0x because
        // toHexString returns digits only; base 0x1000 with span 0x100 gives "0x00001000 -
        // 0x000010FF".
        int leadingZeroes = 8 - sLowAddrHex.length();
        for (int i = 0; i < leadingZeroes; ++i) {
            sLowAddrHex = "0" + sLowAddrHex;
        }
        sLowAddrHex = sLowAddrHex.toUpperCase();
        if (!(sLowAddrHex.startsWith("0x") || sLowAddrHex.startsWith("0X"))) {
            sLowAddrHex = "0x" + sLowAddrHex;
        }

        /* HIGH address (NOTE: high address = lower address + length - 1) */
        final long highAddr = lowAddr + (getSpan()) - 1;
        String sHighAddrHex = Long.toHexString(highAddr);
        leadingZeroes = 8 - sHighAddrHex.length();
        for (int i = 0; i < leadingZeroes; ++i) {
            sHighAddrHex = "0" + sHighAddrHex;
        }
        sHighAddrHex = sHighAddrHex.toUpperCase();
        if (!(sHighAddrHex.startsWith("0x") || sHighAddrHex.startsWith("0X"))) {
            sHighAddrHex = "0x" + sHighAddrHex;
        }

        /*
         * combine
         */
        final String addressRange = sLowAddrHex + " - " + sHighAddrHex;
        return addressRange;
    }

    @Override
    public boolean isUserDefinedDevice() {
        return userDefined;
    }

    @Override
    public void setUserDefined(final boolean virtualDevice) {
        this.userDefined = virtualDevice;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Returns the held range object itself, not a copy.
     */
    @Override
    public MemoryRange getRange() {
        return range;
    }
}

/*
 * Models a named linker memory region placed in a memory device. A MemoryRange holds the region
 * name, the offset into the device and the length, and the device supplies the base, so the
 * absolute start is device base plus offset. Regions sort, and compare equal, by absolute base
 * address, then by case-insensitive name, then by offset, then by length. validate checks that a
 * region has a device and fits inside it. A derived flag is carried for callers, and set resets it
 * to false.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.text.MessageFormat;
import java.util.logging.Level;

public class MemoryRegion implements Comparable<MemoryRegion> {

    /**
     * The low bound here is the offset within the device, not an absolute address, so
     * MemoryRange's 32-bit checks apply to the offset.
     */
    private MemoryRange range;
    /**
     * May be null; in that case getBaseAddr returns -1 and getAddressRange returns an empty
     * string.
     */
    private IMemoryDevice device;
    private Boolean derived;

    /**
     *
     * @param regionName Name of the memory region
     * @param memoryDevice A device corresponding to the memory region
     * @param offset Offset into the memory device at which the region lies
     * @param length Length of the memory region in bytes
     */
    public MemoryRegion(final String regionName,
            final IMemoryDevice memoryDevice, final long offset,
            final long length) {
        set(regionName, memoryDevice, offset, length);
    }

    /**
     * Shares the source's device object, and resets derived to false because set does so.
     */
    public MemoryRegion(final MemoryRegion region) {
        set(region.getName(), region.getDevice(), region.getOffset(),
                region.getLength());
    }

    public void set(final String regionName,
            final IMemoryDevice memoryDevice, final long offset,
            final long length) {
        this.range = new MemoryRange(regionName, offset, length);
        this.device = memoryDevice;
        this.derived = false;
    }

    public String getName() {
        return range.getName();
    }

    public long getOffset() {
        return range.getLow();
    }

    public long getLength() {
        return range.getLength();
    }

    /**
     * Absolute start address; for example, a device at 0x8000 with offset 0x100 gives 0x8100.
     */
    public long getBaseAddr() {
        if (device != null) {
            return device.getBaseAddr() + getOffset();
        }

        return -1;
    }

    public IMemoryDevice getDevice() {
        return this.device;
    }

    @Override
    public boolean equals(final Object region) {
        // Equality means compareTo returns 0, so a null argument gives false because compareTo
        // returns -1 for null.
        return compareTo((MemoryRegion) region) == 0;
    }

    @Override
    public String toString() {
        return "name=" + getName() + " offset="
                + GeneratorUtils.convertToHexString(getOffset()) + " length="
                + getLength() + " device: <" + this.device + ">";
    }

    public boolean overlaps(final MemoryRegion ref) {

        // A region never overlaps itself, and a region without a device overlaps nothing.
        if (this == ref) {
            return false;
        }

        if ((ref.getDevice() == null) || (this.device == null)) {
            return false;
        }

        // The range check compares offsets only, so the devices must also be equal by their
        // equals. For example, offsets 0x0-0xFF and 0x80-0x17F overlap on one device but not on
        // two devices with different descriptors.
        return range.overlaps(ref.range) && ref.getDevice().equals(this.device);
    }

    /**
     * Return true if the inputted memory region fits inside of our region
     *
     * @param slaveDesc Must match our own device
     * @param offset Offset into the slave and must be within our range
     * @param length Length must be within our length
     */
    public boolean contains(final String slaveDesc, final long offset,
            final long length) {
        if (slaveDesc == null) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    Messages.NAME_IS_A_NULL_POINTER);
            return false;
        }
        // An empty descriptor is logged but still checked. The offset and length are relative to
        // the device and must fall within this region's own offset span, and the descriptor must
        // match the device's.
        if (slaveDesc.length() == 0) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    Messages.NAME_IS_AN_EMPTY_STRING);
        }

        return range.contains(offset, length)
                && slaveDesc.equals(this.device.getSlaveDesc());
    }

    /**
     * Works in absolute addresses with an exclusive upper limit. For base 0x1000 and length 0x100,
     * address 0x10F0 with length 0x10 ends exactly at 0x1100 and fits.
     */
    public boolean contains(final long baseAddress, final int length) {
        final long loLimit = getBaseAddr();
        final long hiLimit = getBaseAddr() + getLength();
        if ((baseAddress >= loLimit)
                && (baseAddress + length <= hiLimit)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(final MemoryRegion ref) {

        if (ref == null) {

            /* an invalid reference represents the lowest possible value */
            return -1;
        }

        // Base addresses are compared first; regions without a device all get base -1 and sort
        // before any region at a non-negative address.
        final Long baseAddrLong = Long.valueOf(getBaseAddr());
        if (baseAddrLong.compareTo(ref.getBaseAddr()) > 0) {
            return 1;

        } else if (baseAddrLong.compareTo(ref.getBaseAddr()) < 0) {
            return -1;

        } else {
            // Names compare ignoring case, so "RAM" and "ram" at the same base fall through to
            // offset and length, and with those equal too the two regions count as equal.
            if (getName().toLowerCase().compareTo(ref.getName().toLowerCase()) > 0) {
                return 1;
            } else if (getName().toLowerCase().compareTo(ref.getName().toLowerCase()) < 0) {
                return -1;
            } else {
                if (getOffset() > ref.getOffset()) {
                    return 1;
                } else if (getOffset() < ref.getOffset()) {
                    return -1;
                } else {
                    if (getLength() > ref.getLength()) {
                        return 1;
                    } else if (getLength() < ref.getLength()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }

    public String getAddressRange() {
        if (getDevice() == null) {
            return "";
        }
        /* LOW address */
        final long lowAddr = getOffset() + getDevice().getBaseAddr();
        // Inclusive high end; offset 0x100 into a device at 0x8000 with length 0x100 gives
        // "0x00008100 - 0x000081FF".
        final long highAddr = lowAddr + (getLength()) - 1;

        // Uses the same eight-digit, upper-case, 0x-prefixed formatting as
        // MemoryDevice.getAddressRange.
        String sLowAddrHex = Long.toHexString(lowAddr);
        int leadingZeroes = 8 - sLowAddrHex.length();
        for (int i = 0; i < leadingZeroes; ++i) {
            sLowAddrHex = "0" + sLowAddrHex;
        }
        sLowAddrHex = sLowAddrHex.toUpperCase();
        if (!(sLowAddrHex.startsWith("0x") || sLowAddrHex.startsWith("0X"))) {
            sLowAddrHex = "0x" + sLowAddrHex;
        }

        String sHighAddrHex = Long.toHexString(highAddr);
        leadingZeroes = 8 - sHighAddrHex.length();
        for (int i = 0; i < leadingZeroes; ++i) {
            sHighAddrHex = "0" + sHighAddrHex;
        }
        sHighAddrHex = sHighAddrHex.toUpperCase();
        if (!(sHighAddrHex.startsWith("0x") || sHighAddrHex.startsWith("0X"))) {
            sHighAddrHex = "0x" + sHighAddrHex;
        }

        final String addressRange = sLowAddrHex + " - " + sHighAddrHex;
        return addressRange;
    }

    /**
     * Returns false for a missing device or for a region that does not fit. A missing device is
     * logged through LoggingModelUtils, while a misfit goes to the given logger. A zero-length
     * region that has a device skips the fit check and passes.
     */
    public Boolean validate(final IMessageLogger logger) {
        Boolean isValid = true;

        if (device == null) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    MessageFormat.format(
                    Messages.NULL_MEMORY_REGION_DEVICE.toString(), getName()));
            isValid = false;

            /* check memory region fits within the memory device */
        } else if (getLength() != 0) {
            // device.contains expects an absolute start, so the offset is added to the device base
            // first. For example, a device at 0x1000 with span 0x1000 covers 0x1000-0x1FFF, and
            // offset 0x800 with length 0x1000 ends at 0x27FF and fails.
            final long startAddress = device.getBaseAddr() + getOffset();
            if (!device.contains(startAddress, getLength())) {
                isValid = false;
                MessageUtils.errorF(logger, this, EMessageID.Other,
                        MessageFormat.format(
                        Messages.MEMORY_REGION_DOESNT_FIT_IN_MEMORY_DEVICE.toString(),
                        getName(),
                        getOffset(),
                        getLength(),
                        device.getSlaveDesc(),
                        device.getSpan()), new Object[0]);
            }
        }

        return isValid;
    }

    public Boolean isDerived() {
        return this.derived;
    }

    public void setDerived(final Boolean derivedFlag) {
        this.derived = derivedFlag;
    }

    @Override
    public int hashCode() {
        // the name only: set() changes the address, offset and length in place
        return (getName() == null) ? 0 : getName().toLowerCase().hashCode();
    }
}

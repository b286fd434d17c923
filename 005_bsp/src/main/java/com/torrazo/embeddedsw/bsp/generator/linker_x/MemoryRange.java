/*
 * Represents a named span of addresses, held as a low bound and a length, with 32-bit bounds
 * checks and overlap and containment tests. set validates its input by logging through
 * LoggingModelUtils. A null name is logged and the call returns without assigning anything. Every
 * other problem it checks (empty name, negative or over-32-bit low, negative or zero length, end
 * beyond 0xFFFFFFFF) is logged, and the values are stored anyway. Both ends of a range are
 * inclusive, so the last address is low + length - 1.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.logging.Level;

public class MemoryRange {

    private String name;
    private long low;
    private long length;

    public MemoryRange(final String name, final long low, final long length) {
        set(name, low, length);
    }

    public void set(final String name, final long low, final long length) {
        if (name == null) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    Messages.NAME_IS_A_NULL_POINTER);
            // Returns before assigning, so a range constructed with a null name keeps name null,
            // low 0 and length 0.
            return;
        }
        if (name.length() == 0) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    Messages.NAME_IS_AN_EMPTY_STRING);
        }
        if (low < 0) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    Messages.ADDRESS_MUST_BE_NON_NEGATIVE, name, low);
        }
        if (low > 4294967295L) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    Messages.ADDRESS_DOESNT_FIT_IN_32_BIT_UNSIGNED, name, low);
        }
        if (length < 0) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    Messages.LENGTH_MUST_BE_GREATER_THAN_EQUAL_ZERO, name,
                    length);
        }
        if (length == 0) {
            LoggingModelUtils.logStatus(Level.WARNING,
                    Messages.REGION_LENGTH_EQUALS_ZERO, name, length);
        }

        // Inclusive last address; for example, low 0xFFFFFF00 with length 0x200 gives 0x1000000FF,
        // which is above the 32-bit limit, so it is logged yet still stored.
        final long endAddr = low + length - 1;
        if (endAddr > 4294967295L) {
            LoggingModelUtils.logStatus(Level.SEVERE,
                    Messages.ADDRESS_DOESNT_FIT_IN_32_BIT_UNSIGNED, name,
                    endAddr);
        }

        this.name = name;
        this.low = low;
        this.length = length;
    }

    public String getName() {
        return this.name;
    }

    public long getLow() {
        return this.low;
    }

    public long getLength() {
        return this.length;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof MemoryRange)) {
            return false;
        }
        final MemoryRange ref = (MemoryRange) o;
        // Equal only when the name, low and length all match; the name comparison is
        // case-sensitive.
        return ref.getName().equals(this.name) && (ref.getLow() == this.low)
                && (ref.getLength() == this.length);
    }

    @Override
    public String toString() {
        return "name=" + this.name + " low=0x" + Long.toHexString(this.low)
                + " length=" + this.length;
    }

    /**
     * Return true if I overlap this new memory range
     *
     * @param ref
     */
    public boolean overlaps(final MemoryRange ref) {
        // The ranges overlap unless one lies wholly above or below the other. For example, low
        // 0x1000 with length 0x100 ends at 0x10FF: a ref starting at 0x1100 lies above and gives
        // false, while a ref starting at 0x10FF shares one address and gives true.
        final long min = low;
        final long max = min + length - 1;
        final long minRef = ref.getLow();
        final long maxRef = minRef + ref.getLength() - 1;
        final boolean oneAboveRef = min > maxRef;
        final boolean oneBelowRef = max < minRef;

        /* * * * *
         * There are two conditions to look for that will
         * make a conclusion that there is no overlap
         */
        final boolean noOverlap = oneAboveRef || oneBelowRef;
        return !noOverlap;
    }

    /**
     * Return true if I completely contain this new memory range
     *
     * @param desiredLow the desired range's low bound
     * @param desiredLength the desired range's length
     */
    public boolean contains(final long desiredLow, final long desiredLength) {
        // A negative start, a negative length or a zero length is each logged and returns false,
        // so an empty desired range is never reported as contained.
        if (desiredLow < 0) {
            LoggingModelUtils.logError(
                    Messages.ADDRESS_MUST_BE_NON_NEGATIVE, name, desiredLow);
            return false;
        }
        if (desiredLength < 0) {
            LoggingModelUtils.logError(
                    Messages.LENGTH_MUST_BE_GREATER_THAN_EQUAL_ZERO, name,
                    desiredLength);
            return false;
        }
        if (desiredLength == 0) {
            LoggingModelUtils.logStatus(Level.WARNING,
                    Messages.REGION_LENGTH_EQUALS_ZERO, name, desiredLength);
            return false;
        }

        // The desired span must sit inside both inclusive ends. With low 0 and length 0x100, low
        // 0x10 with length 0x20 ends at 0x2F and is contained, while low 0xF0 with length 0x20
        // ends at 0x10F and is not.
        final long min = low;
        final long max = min + length - 1;
        final long desiredMin = desiredLow;
        final long desiredMax = desiredMin + desiredLength - 1;

        return (desiredMin >= min) && (desiredMax <= max);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Renames in place without the checks that set applies, so a null or empty name is accepted
     * here.
     */
    public void setName(final String name) {
        this.name = name;
    }

}

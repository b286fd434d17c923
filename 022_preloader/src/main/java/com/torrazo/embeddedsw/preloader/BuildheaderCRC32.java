package com.torrazo.embeddedsw.preloader;

/**
 * This class calculates the CRC32 used in the buildheader checksum.
 */
public class BuildheaderCRC32
{
    private int crc = 0xffffffff;
    private final static int poly = 0x04C11DB7;

    /**
     * Update the CRC32 with the given byte.
     *
     * @param b is the byte to be added to this CRC32 calculation
     */
    public void update(byte b)
    {
            // Bits are fed most significant first. Shifting by 24 drops any sign extension of the
            // byte, so 0xFF always becomes 0xFF000000.
            crc ^= (b << 24);

            for (int i = 0; i < 8; ++i)
            {
                if ((crc & 0x80000000) == 0x80000000)
                {
                    crc = (crc << 1) ^ poly;
                }
                else
                {
                    crc <<= 1;
                }
            }
    }

    /**
     * Return the current CRC32 value.
     *
     * @return value of the current CRC32
     */
    public long getValue()
    {
        // The final value is inverted and masked to a long, so it reads as unsigned, from 0 to
        // 0xFFFFFFFF.
        return (~crc) & 0xffffffffl;
    }

    /**
     * Reset the CRC32 value.
     */
    public void reset()
    {
        crc = 0xffffffff;
    }
}

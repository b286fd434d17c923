package com.torrazo.embeddedsw.preloader;

/**
 * Enum class to hold alignment options.
 */
public enum Alignment
{
    /**
     * Values are in kilobytes: getValueInBytes turns 64 into 65536, and the largest, 4096, into
     * 4194304, which still fits an int.
     */
    ALIGN_64KB(64),
    ALIGN_128KB(128),
    ALIGN_256KB(256),
    ALIGN_512KB(512),
    ALIGN_1024KB(1024),
    ALIGN_2048KB(2048),
    ALIGN_4096KB(4096),
    /**
     * Zero means no padding, and its byte size is also 0, so callers must test for it before using
     * the size.
     */
    ALIGN_NONE(0);

    private int value;

    private Alignment(int value)
    {
        this.value = value;
    }

    /** Returns the integer value of this alignment option.
     *
     * @return alignment value in kilobytes
     */
    public int getValue()
    {
        return value;
    }

    /** Returns the integer value of this alignment option in bytes.
     *
     * @return alignment value in bytes
     */
    public int getValueInBytes()
    {
        return value * 1024;
    }

    /** Returns the Alignment value options based on the specified integer.
     *
     * @param intVal in kilobytes
     * @return Alignment object, null if no match
     */
    public static Alignment fromInteger(int intVal)
    {
        // Any size not listed, such as 32, returns null, so callers must check the result before
        // use.
        switch (intVal)
        {
            case 64:  return ALIGN_64KB;
            case 128:  return ALIGN_128KB;
            case 256:  return ALIGN_256KB;
            case 512:  return ALIGN_512KB;
            case 1024:  return ALIGN_1024KB;
            case 2048:  return ALIGN_2048KB;
            case 4096:  return ALIGN_4096KB;
            case 0:  return ALIGN_NONE;
            default: return null;
        }
    }
}

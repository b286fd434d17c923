package com.torrazo.embeddedsw.preloader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Retrieve basic header information from an image.
 */
public class HeaderPeek
{
    // Offsets are relative to the start of the image
    static final int MIN_SIZE_IN_BYTES = 80;
    /**
     * Only bytes 64 to 68 are read, which is well inside the 80-byte minimum.
     */
    static final int HEADER_OFFSET = 64;
    static final int VALIDATION_WORD_OFFSET = HEADER_OFFSET + 0x0;
    static final int VERSION_OFFSET = HEADER_OFFSET + 0x4;

    int version;
    int validationWord;

    HeaderPeek(ByteBuffer image) throws UnsupportedImageSizeException
    {
        int size = image.remaining();

        if (size < MIN_SIZE_IN_BYTES)
            throw new UnsupportedImageSizeException("Image must be at least " + MIN_SIZE_IN_BYTES + " bytes");

        // Slicing makes offsets count from the caller's position and leaves that position
        // untouched.
        ByteBuffer img = image.slice();
        img.order(ByteOrder.LITTLE_ENDIAN);

        validationWord = img.getInt(VALIDATION_WORD_OFFSET);
        // The byte is sign-extended, so a version above 0x7F comes back negative.
        version = img.get(VERSION_OFFSET);
    }

    /** Get the version of the image/header.

    @return version of the image
     */
    public int getVersion()
    {
        return version;
    }

    /** Get the validation word.  The validation word is present in all versions of the header.

    @return validation word
     */
    public int getValidationWord()
    {
        return validationWord;
    }
}

package com.torrazo.embeddedsw.preloader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class handles the creating and parsing of the Version 0 header structure.
 *
 * |                  Header Version 0                                        |
 * | Header Word | #bits |               |               |               |    |
 * Offset        | 31:24 | 23:16         | 15:8          | 7:0           | #0 |
 * ---------------------------------------------------------------------------
 * 0x0           | Validation word                                        | #1 |
 * ---------------------------------------------------------------------------
 * 0x4           | Image Length (words)  | Flags         | Version       | #2 |
 * ---------------------------------------------------------------------------
 * 0x8           | Simple checksum       | (Spare)                       | #3 |
 * ---------------------------------------------------------------------------
 * ...          Raw Image
 * A             | CRC checksum                                           | # N-1 |
 * ---------------------------------------------------------------------------
 *
 * The header starts at offset 0x40 of the image.
 */
public class HeaderV0 implements IHeader
{
    static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
    static final int MAX_IMAGES = 4;
    /**
     * A raw image of at most 61436 bytes plus the 4-byte CRC gives 61440 bytes, which fits even
     * the smallest 64 KB slot.
     */
    static final int MAX_RAW_IMAGE_SIZE_IN_BYTES = 61436;
    static final int MIN_RAW_IMAGE_SIZE_IN_BYTES = 80;
    static final int MAX_IMAGE_SIZE_IN_BYTES = 65536;
    static final int MAX_IMAGE_SIZE_IN_KILOBYTES = 64;
    /**
     * The 80-byte raw minimum plus the 4-byte CRC gives 84 bytes, or 21 words, matching minLength
     * in decode.
     */
    static final int MIN_UNPADDED_IMAGE_SIZE_IN_BYTES = 84;
    // Offsets are relative to the start of the image
    static final int HEADER_OFFSET = 0x40;
    static final int VALIDATION_WORD_OFFSET = HEADER_OFFSET + 0x0;
    static final int VERSION_OFFSET = HEADER_OFFSET + 0x4;
    static final int FLAGS_OFFSET = HEADER_OFFSET + 0x5;
    static final int LENGTH_OFFSET = HEADER_OFFSET + 0x6;
    static final int SPARE_OFFSET = HEADER_OFFSET + 0x8;
    static final int SIMPLE_CHECKSUM_OFFSET = HEADER_OFFSET + 0xA;
    static final int PROGRAM_ENTRY_OFFSET = HEADER_OFFSET + 0xC;

    /**
     * Set by create and decode. The CRC covers every byte before this offset.
     */
    int crcChecksumOffset;

    static final int VALIDATION_WORD = 0x31305341; //"AS01"
    static final byte VERSION = 0x00;
    static final byte FLAGS = 0x0; // not used
    static final short SPARE = 0x0;

    private int validationWord = VALIDATION_WORD;
    private int version = VERSION;
    private byte flags = FLAGS;
    private short length;
    private short spare = SPARE;
    private short simpleChecksum;
    private int crcChecksum;
    boolean invalidValidationWord;
    boolean invalidVersion;
    boolean invalidLength;
    boolean invalidSimpleChecksum;
    boolean invalidCrcChecksum;

    private ByteBuffer img;
    private Alignment alignment;

    private void resetInvalidFlags()
    {
        invalidValidationWord = false;
        invalidVersion = false;
        invalidLength = false;
        invalidSimpleChecksum = false;
        invalidCrcChecksum = false;
    }

    public HeaderV0(Alignment alignment)
    {
        this.alignment = alignment;
    }

    /** This method takes a raw image and adds this header as its content.

    @param raw image
    @return ByteBuffer containing this image's header (little-endian byte-order)
    @throws UnsupportedImageSizeException if image size is not at least 80 bytes and not more than 61436 bytes
     */
    public ByteBuffer create (ByteBuffer raw) throws UnsupportedImageSizeException
    {
        int size = raw.remaining();

        if (size > MAX_RAW_IMAGE_SIZE_IN_BYTES)
            throw new UnsupportedImageSizeException("Image size must not be more than " + MAX_RAW_IMAGE_SIZE_IN_BYTES + " bytes");

        if (size < MIN_RAW_IMAGE_SIZE_IN_BYTES)
            throw new UnsupportedImageSizeException("Image size must be at least " + MIN_RAW_IMAGE_SIZE_IN_BYTES + " bytes");

        if (size % 4 != 0)
            throw new UnsupportedImageSizeException("Image must be 4-byte aligned");

        // Clears flags left by an earlier decode, so the message after create marks no field as
        // invalid.
        resetInvalidFlags();

        // The raw bytes from 0x40 onward are overwritten by the header fields below, so the raw
        // image must leave room for them.
        img = newOutputImage(raw);
        img.putInt(VALIDATION_WORD_OFFSET, VALIDATION_WORD);
        img.put(VERSION_OFFSET, VERSION);
        img.put(FLAGS_OFFSET, flags);
        // Length is in words, not bytes
        // Add the size of the CRC checksum
        length = (short) ((size + 4) / 4);
        // Example: a 1000-byte raw image gives 251 words, and the 61436-byte maximum gives 15360,
        // well within a short.
        img.putShort(LENGTH_OFFSET, length);

        img.putShort(SPARE_OFFSET, spare);

        // The simple checksum is taken only after the fields it covers have been written.
        simpleChecksum = calculateSimpleChecksum();
        img.putShort(SIMPLE_CHECKSUM_OFFSET, simpleChecksum);

        // CRC is at the end
        crcChecksumOffset = length * 4 - 4;
        // The CRC is computed last because it also covers the header and its simple checksum. For
        // 251 words it sits at offset 1000, right after the raw image.
        crcChecksum = calculateCrcChecksum();
        img.putInt(crcChecksumOffset, crcChecksum);
        // The puts above use absolute offsets and leave the position alone; the rewind hands back
        // the buffer from its start.
        img.rewind();

        return img;
    }

    /** Decode a padded (no longer than it's assigned partition space) or unpadded image.

    Unpadded means the image size is less than its assigned partition space which could be determined by the padded size option.
    The padded size option tells the size of the image partition.
    The length of the partition can still span multiple slots.

    @param image can be padded or unpadded
    @param allowUnpadded true if image can be unpadded, false if it must be padded.
    @return String containing the decoded message
    @throws UnsupportedImageSizeException if image is not padded or some unexpected exception other than header corruption occured
     */
    public String decode(ByteBuffer image, boolean allowUnpadded) throws UnsupportedImageSizeException
    {
        int size = image.remaining();

        // An unpadded image may be any 4-byte multiple from 84 bytes up to one slot.
        if (allowUnpadded)
        {
            // ALIGN_NONE places no upper limit on the size
            if (alignment.getValue() != 0 && size > alignment.getValueInBytes())
                throw new UnsupportedImageSizeException("Image size for decoding must not be more than " + MAX_IMAGE_SIZE_IN_KILOBYTES + " kilobytes");

            if (size < MIN_UNPADDED_IMAGE_SIZE_IN_BYTES)
                throw new UnsupportedImageSizeException("Image size for decoding must be at least " + MIN_UNPADDED_IMAGE_SIZE_IN_BYTES + " bytes");
        }
        else
        {
            // A padded image must fill exactly one slot or MAX_IMAGES slots. With 64 KB alignment
            // that is 65536 or 262144 bytes.
            if ((size != alignment.getValueInBytes()) && (size != MAX_IMAGES * alignment.getValueInBytes()))
                throw new UnsupportedImageSizeException("Image size for decoding must be equal to or quadruple of " + alignment.getValue() + " kilobytes");
        }

        if (size % 4 != 0)
            throw new UnsupportedImageSizeException("Image must be 4-byte aligned");

        resetInvalidFlags();

        // The slice keeps offsets relative to the caller's position and leaves the caller's buffer
        // unmoved.
        img = image.slice().order(BYTE_ORDER);

        validationWord = img.getInt(VALIDATION_WORD_OFFSET);
        // Field errors only set flags, so decoding goes on and every field can still be reported.
        if (validationWord != VALIDATION_WORD)
            invalidValidationWord = true;

        version = img.get(VERSION_OFFSET);
        if (version != VERSION)
            invalidVersion = true;

        flags = img.get(FLAGS_OFFSET);

        // Read as a signed short, so a stored value above 0x7FFF comes back negative and fails the
        // minimum check.
        length = img.getShort(LENGTH_OFFSET);

        // Allow for decoding even if the following sanity checks fail because of corrupted header data.
        // maxLength was decoded based on what buildheader could generate.  It's unlikely that an
        // image is larger than that.
        final int maxLength = MAX_IMAGE_SIZE_IN_BYTES / 4;
        final int minLength = 21;

        if ((length < minLength) || // 21 words (84 bytes) is the smallest possible image
            (length > maxLength))
        {
            invalidLength = true;
            // The CRC position comes from the length, so a bad length also marks the CRC as
            // invalid.
            invalidCrcChecksum = true;
        }
        spare = img.getShort(SPARE_OFFSET);

        simpleChecksum = img.getShort(SIMPLE_CHECKSUM_OFFSET);
        if (simpleChecksum != calculateSimpleChecksum())
            invalidSimpleChecksum = true;

        // Only read the CRC if it lies inside the image
        int lengthInBytes = length * 4;

        // A negative or zero length, or one past the end of the buffer, would put the read outside
        // the image. In that case the CRC is marked invalid without reading it.
        if ((lengthInBytes <= img.capacity()) &&
            (lengthInBytes > 0))
        {
            crcChecksumOffset = length * 4 - 4;
            crcChecksum = img.getInt(crcChecksumOffset);
            if (crcChecksum != calculateCrcChecksum())
                invalidCrcChecksum = true;
        }
        else
            invalidCrcChecksum = true;
        img.rewind();

        return getDecodedMessage();
    }

    /**
     * With alignment, the result is a zero-filled buffer one slot long. Without it, the buffer is
     * just the raw image plus room for the CRC.
     */
    private ByteBuffer newOutputImage(ByteBuffer raw)
    {
        ByteBuffer image;

        if (alignment != Alignment.ALIGN_NONE)
            image = ByteBuffer.allocate(alignment.getValueInBytes()).order(BYTE_ORDER);
        else
            image = ByteBuffer.allocate(raw.remaining() + 4).order(BYTE_ORDER);

        // This advances raw to its limit.
        image.put(raw).rewind();
        return image;
    }

    /** Get the version of the image/header.

    @return version of the image
     */
    public int getVersion()
    {
        return version;
    }

    /** Gets a string containing all the decoded parameters of the header.

    @return a message containing decoded details of this header, including data decoded from the last received image using the decode method
     */
    public String getDecodedMessage()
    {
        String validationWordString = String.format("0x%08x", validationWord) + (invalidValidationWord ? " (invalid)" : "");
        String versionString = String.format("%d", version) + (invalidVersion ? " (invalid)" : "");
        String flagsString = String.format("0x%02x", flags);
        String lengthString = String.format("%d words (%d bytes)", length, length * 4) + (invalidLength ? " (invalid)" : "");
        String spareString = String.format("0x%04x", spare);
        String simpleChecksumString = String.format("0x%04x", simpleChecksum) + (invalidSimpleChecksum ? " (invalid)" : "");
        String crcChecksumString = String.format("0x%08x", crcChecksum) + (invalidCrcChecksum ? " (invalid)" : "");
        String placeholder = " %-20s: %s\n";

        String msg = String.format(placeholder, "Validation word", validationWordString);
        msg += String.format(placeholder, "Version", versionString);
        msg += String.format(placeholder, "Flags", flagsString);
        msg += String.format(placeholder, "Length", lengthString);
        msg += String.format(placeholder, "Spare", spareString);
        msg += String.format(placeholder, "Simple checksum", simpleChecksumString);
        msg += String.format(placeholder, "CRC checksum", crcChecksumString);

        return msg;
    }

    /** Set the spare parameter.

    @param spare
     */
    public void setSpare(short spare)
    {
        this.spare = spare;
    }

    /** Set the flags.

    @param flags
     */
    public void setFlags(byte flags)
    {
        this.flags = flags;
    }

    /** Get the last received or generated validation word parameter.

    @return validation word: unsigned
     */
    public int getValidationWord()
    {
        return validationWord;
    }

    /** Get the last received or generated flags parameter.
    (Not used yet.)

    @return flags: unsigned
     */
    public byte getFlags()
    {
        return flags;
    }

    /** Get the last received or generated length parameter.  The length
    value is in words.

    @return length (length of image): unsigned
     */
    public short getLength()
    {
        return length;
    }

    /** Get the last received or generated spare parameter.

    @return spare: unsigned
     */
    public short getSpare()
    {
        return spare;
    }

    /** Get the last received or generated simple checksum parameter.

    @return simple checksum: unsigned
     */
    public short getSimpleChecksum()
    {
        return simpleChecksum;
    }

    /** Get the last received or generated CRC checksum parameter.

    @return CRC checksum
     */
    public int getCrcChecksum()
    {
        return crcChecksum;
    }

    private short calculateSimpleChecksum()
    {
        // Sums the ten header bytes from 0x40 up to the checksum field as unsigned values. The
        // total is at most 10 × 255 = 2550, so the short never wraps.
        img.position(HEADER_OFFSET);
        short checksum = 0;

        for (int i = img.position(); i < SIMPLE_CHECKSUM_OFFSET; ++i)
            checksum += (short)(img.get() & 0xFF);
        // Restores the position; all fields are read and written at absolute offsets.
        img.rewind();

        return checksum;
    }

    private int calculateCrcChecksum()
    {
        // The CRC runs from the start of the image, including the area before 0x40 and the header,
        // up to but not including the CRC word.
        img.rewind();
        PreloaderCRC32 crc = new PreloaderCRC32();
        for (int i = img.position(); i < crcChecksumOffset; ++i)
            crc.update(img.get());

        // The unsigned long value is narrowed to the 32-bit field stored in the image.
        int checksum = (int)crc.getValue();
        img.rewind();
        return checksum;
    }
}

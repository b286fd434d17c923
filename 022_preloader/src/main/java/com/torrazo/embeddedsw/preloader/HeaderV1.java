package com.torrazo.embeddedsw.preloader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class handles the creating and parsing of the Version 1 header structure.
 *
 * |                              Header Version 1                                               |
 * | Header Word | #bits |               |               |               |                        |   |
 * Address       | 31:24 | 23:16         | 15:8          | 7:0                                    |#0 |
 * -----------------------------------------------------------------------------------------------
 * 0x0           | Validation word                                                                |#1 |
 * -----------------------------------------------------------------------------------------------
 * 0x4           | Header Length                         | Flags         | Version                |#2 |
 * -----------------------------------------------------------------------------------------------
 * 0x8           | Program Length                                                                 | #3 |
 * -----------------------------------------------------------------------------------------------
 * 0xC           | Program Entry Offset                                                           | #4 |
 * -----------------------------------------------------------------------------------------------
 * 0x10          | Simple Checksum                       | (Spare)                                | #5 |
 * -----------------------------------------------------------------------------------------------
 * ...          Raw Image
 * A             | CRC checksum                                                                   |#N-1|
 * -----------------------------------------------------------------------------------------------
 *
 * The header starts at offset 0x40 of the image.
 */
public class HeaderV1 implements IHeader
{
    static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
    static final int MAX_IMAGES = 4;
    /**
     * 204796 raw bytes plus the 4-byte CRC make 204800, the largest program length create can
     * produce.
     */
    static final int MAX_RAW_IMAGE_SIZE_IN_BYTES = 204796;
    static final int MIN_RAW_IMAGE_SIZE_IN_BYTES = 92;
    static final int MAX_IMAGE_SIZE_IN_BYTES = 262144;
    static final int MAX_IMAGE_SIZE_IN_KILOBYTES = 256;
    /**
     * The 92-byte raw minimum plus the 4-byte CRC.
     */
    static final int MIN_UNPADDED_IMAGE_SIZE_IN_BYTES = 96;
    // Offsets are relative to the start of the image
    static final int HEADER_OFFSET = 0x40;
    static final int VALIDATION_WORD_OFFSET = HEADER_OFFSET + 0x0;
    static final int VERSION_OFFSET = HEADER_OFFSET + 0x4;
    static final int FLAGS_OFFSET = HEADER_OFFSET + 0x5;
    static final int HEADER_LENGTH_OFFSET = HEADER_OFFSET + 0x6;
    static final int PROGRAM_LENGTH_OFFSET = HEADER_OFFSET + 0x8;
    static final int PROGRAM_ENTRY_OFFSET_OFFSET = HEADER_OFFSET + 0xC;
    static final int SPARE_OFFSET = HEADER_OFFSET + 0x10;
    static final int SIMPLE_CHECKSUM_OFFSET = HEADER_OFFSET + 0x12;
    /**
     * This limit is enforced by the two-argument constructor, while decode flags only values above
     * 204732.
     */
    static final int MAX_PROGRAM_ENTRY_OFFSET = 204728;
    // The CRC checksum is never explicitly given an offset.
    // It is always at the program length (in bytes) – 4.
    // It really is a 4 byte field that follows that boot image data.

    int crcChecksumOffset;

    static final int VALIDATION_WORD = 0x31305341; //"AS01"
    static final byte VERSION = 0x01;
    static final byte FLAGS = 0x0; // not used
    static final short SPARE = 0x0;
    /**
     * The header spans 0x40 to 0x53. This is its size in bytes, written as is by create and
     * compared exactly on decode.
     */
    static final short HEADER_LENGTH = 20; // header size in bytes
    static final int PROGRAM_ENTRY_OFFSET = 20; // Can contain value higher than HEADER_LENGTH, User's option.

    private int validationWord = VALIDATION_WORD;
    private int version = VERSION;
    private byte flags = FLAGS;
    private short headerLength = HEADER_LENGTH;
    private int programLength;
    private int programEntryOffset;
    private short spare = SPARE;
    private short simpleChecksum;
    private int crcChecksum;
    boolean invalidValidationWord;
    boolean invalidVersion;
    boolean invalidHeaderLength;
    boolean invalidProgramLength;
    boolean invalidProgramEntryOffset;
    boolean invalidSimpleChecksum;
    boolean invalidCrcChecksum;

    private ByteBuffer img;
    private Alignment alignment;

    private void resetInvalidFlags()
    {
        invalidValidationWord = false;
        invalidVersion = false;
        invalidHeaderLength = false;
        invalidProgramLength = false;
        invalidProgramEntryOffset = false;
        invalidSimpleChecksum = false;
        invalidCrcChecksum = false;
    }

    /** Creates an instance of HeaderV1 with the default program entry offset (20).
     *
     * @param alignment
     */
    public HeaderV1(Alignment alignment)
    {
        this.alignment = alignment;
        // The default entry offset of 20 equals the header length.
        programEntryOffset = PROGRAM_ENTRY_OFFSET;
    }

    /** Creates an instance of HeaderV1 with the specified program entry offset.
     *
     * @param alignment
     * @throws UnsupportedHeaderException if the program entry offset is not 4-byte aligned or is larger than 204728
     */
    public HeaderV1(Alignment alignment, int programEntryOffset) throws UnsupportedHeaderException
    {
        // The offset must be a multiple of 4 and at most 204728, so 24 is accepted and 22 is
        // rejected.
        if(programEntryOffset % 4 != 0)
            throw new UnsupportedHeaderException("Program entry offset must be 4-byte aligned");

        if(programEntryOffset > MAX_PROGRAM_ENTRY_OFFSET)
            throw new UnsupportedHeaderException(String.format("Program entry offset must not be larger than 0x%x", MAX_PROGRAM_ENTRY_OFFSET));

        this.alignment = alignment;
        this.programEntryOffset = programEntryOffset;
    }


    /** This method takes a raw image and adds this header as its content.

    @param raw image
    @return ByteBuffer containing this image's header (little-endian byte-order)
    @throws UnsupportedImageSizeException if image size is not at least 92 bytes and not more than 204796 bytes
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

        // The raw bytes from 0x40 to 0x53 are overwritten by the header fields below, so the raw
        // image must leave room for them.
        img = newOutputImage(raw);
        img.putInt(VALIDATION_WORD_OFFSET, VALIDATION_WORD);
        img.put(VERSION_OFFSET, VERSION);
        img.put(FLAGS_OFFSET, flags);
        img.putShort(HEADER_LENGTH_OFFSET, headerLength);
        // Add the size of the CRC checksum for the length
        programLength = size + 4;
        // Program length is in bytes and includes the CRC, so a 1000-byte raw image gives 1004.
        img.putInt(PROGRAM_LENGTH_OFFSET, programLength);

        img.putInt(PROGRAM_ENTRY_OFFSET_OFFSET, programEntryOffset);
        //Put spare and simple checksum
        img.putShort(SPARE_OFFSET, spare);
        // The simple checksum is taken only after every field it covers, including the spare, has
        // been written.
        simpleChecksum = calculateSimpleChecksum();
        img.putShort(SIMPLE_CHECKSUM_OFFSET, simpleChecksum);

        // For a length of 1004 the CRC sits at offset 1000, right after the raw image. It is
        // computed last so that it covers the header and its simple checksum.
        crcChecksumOffset = programLength - 4;
        crcChecksum = calculateCrcChecksum();
        img.putInt(crcChecksumOffset, crcChecksum);
        // The puts above use absolute offsets and leave the position alone; the rewind hands back
        // the buffer from its start.
        img.rewind();

        return img;
    }

    /** Decode a padded (no longer than it's assigned partition space) or unpadded image.

    Unpadded means the image size is less than it's assigned partition space which could be determined by the padded size option.
    The padded size option tells the size of the image partition.
    The length of the partition can still span multiple slots.

    @param image can be padded or unpadded
    @param allowUnpadded true if image can be unpadded, false if it must be padded.
    @return String containing the decoded message
    @throws UnsupportedImageSizeException if image is not padded or some unexpected exception other than header corruption occured
     */
    public String decode (ByteBuffer image, boolean allowUnpadded) throws UnsupportedImageSizeException
    {
        int size = image.remaining();

        if (allowUnpadded)
        {
            // An unpadded image may be any 4-byte multiple from 96 bytes up to one slot.
            if (alignment.getValue() != 0 && size > alignment.getValueInBytes()) // ALIGN_NONE places no upper limit on the size
                throw new UnsupportedImageSizeException("Image size for decoding must not be more than " + MAX_IMAGE_SIZE_IN_KILOBYTES + " kilobytes");

            if (size < MIN_UNPADDED_IMAGE_SIZE_IN_BYTES)
                throw new UnsupportedImageSizeException("Image size for decoding must be at least " + MIN_UNPADDED_IMAGE_SIZE_IN_BYTES + " bytes");
        }
        else
        {
            // A padded image must fill exactly one slot or MAX_IMAGES slots. With 256 KB alignment
            // that is 262144 or 1048576 bytes.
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
        headerLength = img.getShort(HEADER_LENGTH_OFFSET);
        if(headerLength != HEADER_LENGTH)
            invalidHeaderLength = true;

        // Read as a signed int, so a stored value above 0x7FFFFFFF comes back negative and fails
        // the minimum check.
        programLength = img.getInt(PROGRAM_LENGTH_OFFSET);

        // Allow for decoding even if the following sanity checks fail because of corrupted header data.
        // It is highly unlikely that an image is larger than MAX_IMAGE_SIZE_IN_BYTES.
        if(programLength < MIN_UNPADDED_IMAGE_SIZE_IN_BYTES ||
           programLength > MAX_IMAGE_SIZE_IN_BYTES)
        {
            invalidProgramLength = true;
            // The CRC position comes from the program length, so a bad length also marks the CRC
            // as invalid.
            invalidCrcChecksum = true;
        }

        programEntryOffset = img.getInt(PROGRAM_ENTRY_OFFSET_OFFSET);
        // Decode accepts entry offsets from 20 up to 204732.
        if(programEntryOffset < PROGRAM_ENTRY_OFFSET || // guess invalid if less than HEADER_LENGTH
           programEntryOffset > 204732 )
            invalidProgramEntryOffset = true;

        spare = img.getShort(SPARE_OFFSET);

        simpleChecksum = img.getShort(SIMPLE_CHECKSUM_OFFSET);
        if (simpleChecksum != calculateSimpleChecksum())
            invalidSimpleChecksum = true;

        // A negative or zero length, or one past the end of the buffer, would put the read outside
        // the image. In that case the CRC is marked invalid without reading it.
        if ((programLength <= img.capacity()) &&
            (programLength > 0))
        {
            crcChecksumOffset = programLength - 4;
            crcChecksum = img.getInt(crcChecksumOffset);
            if (crcChecksum != calculateCrcChecksum())
                invalidCrcChecksum = true;
        }
        else
        {
            // Zeroed so the message does not show a CRC left from an earlier call.
            crcChecksum = 0;
            invalidCrcChecksum = true;
        }
        img.rewind();

        return getDecodedMessage();
    }

    /**
     * With alignment, the result is one zero-filled slot. A raw image larger than the slot, such
     * as 100000 bytes into a 64 KB slot, makes put throw BufferOverflowException.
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
        String headerLengthString = String.format("%d bytes", headerLength) + (invalidHeaderLength ? " (invalid)" : "");
        String programLengthString = String.format("%d bytes", programLength) + (invalidProgramLength ? " (invalid)" : "");
        String programEntryOffsetString = String.format("0x%08x", programEntryOffset);
        String spareString = String.format("0x%04x", spare);
        String simpleChecksumString = String.format("0x%04x", simpleChecksum) + (invalidSimpleChecksum ? " (invalid)" : "");
        String crcChecksumString = String.format("0x%08x", crcChecksum) + (invalidCrcChecksum ? " (invalid)" : "");
        String placeholder = " %-20s: %s\n";

        String msg = String.format(placeholder, "Validation word", validationWordString);
        msg += String.format(placeholder, "Version", versionString);
        msg += String.format(placeholder, "Flags", flagsString);
        msg += String.format(placeholder, "Header Length", headerLengthString);
        msg += String.format(placeholder, "Program Length", programLengthString);
        msg += String.format(placeholder, "Program Offset", programEntryOffsetString);
        msg += String.format(placeholder, "Spare", spareString);
        msg += String.format(placeholder, "Simple checksum", simpleChecksumString);
        msg += String.format(placeholder, "CRC checksum", crcChecksumString);

        return msg;
    }

    /** Set the spare parameter.

    @param spare
     */
    void setSpare(short spare)
    {
        this.spare = spare;
    }

    /** Set the flags.

    @param flags
     */
    void setFlags(byte flags)
    {
        this.flags = flags;
    }

    /** Get the last received or generated validation word parameter.

    @return validation word: unsigned
     */
    int getValidationWord()
    {
        return validationWord;
    }

    /** Get the last received or generated flags parameter.
    (Not used yet.)

    @return flags: unsigned
     */
    byte getFlags()
    {
        return flags;
    }

    /** Get the last received or generated header length parameter.

    @return header length
     */
    short getHeaderLength()
    {
        return headerLength;
    }

    /** Get the last received or generated program length parameter.

    @return program length
     */
    int getProgramLength()
    {
        return programLength;
    }

    /** Get the last received or generated program entry offset parameter.

    @return program entry offset
     */
    int getProgramEntryOffset()
    {
        return programEntryOffset;
    }

    /** Get the last received or generated spare parameter.

    @return spare: unsigned
     */
    short getSpare()
    {
        return spare;
    }

    /** Get the last received or generated simple checksum parameter.

    @return simple checksum: unsigned
     */
    short getSimpleChecksum()
    {
        return simpleChecksum;
    }

    /** Get the last received or generated CRC checksum parameter.

    @return CRC checksum
     */
    int getCrcChecksum()
    {
        return crcChecksum;
    }

    short calculateSimpleChecksum()
    {
        // Sums the 18 bytes from 0x40 up to the checksum field, including the spare, as unsigned
        // values. The total is at most 18 × 255 = 4590, so the short never wraps.
        img.position(HEADER_OFFSET);
        short checksum = 0;

        for (int i = img.position(); i < SIMPLE_CHECKSUM_OFFSET; ++i)
            checksum += (short)(img.get() & 0xFF);
        img.rewind();

        return checksum;
    }

    int calculateCrcChecksum()
    {
        // The CRC runs from the start of the image, including the area before 0x40 and the header,
        // up to but not including the CRC word.
        img.rewind();
        PreloaderCRC32 crc = new PreloaderCRC32();
        for (int i = img.position(); i < crcChecksumOffset; ++i)
            crc.update(img.get());

        // The unsigned value is narrowed to the 32-bit int stored in the image.
        long checksum = crc.getValue();
        img.rewind();
        return (int)checksum;
    }
}

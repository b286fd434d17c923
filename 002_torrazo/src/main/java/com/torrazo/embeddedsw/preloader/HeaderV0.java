package com.torrazo.embeddedsw.preloader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Version 0 header. It writes and reads fixed fields at byte offsets 64 to 75 of an
 * alignment-sized image, and a CRC word placed directly after the raw image.
 */
public class HeaderV0 implements IHeader
{
    /*
     * The constants below describe the header format and map out field offsets
     * within the output image.
     */

    /**
     * Byte order to be used for image and header contents.
     */
    static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    /**
     * Maximum number of images that can be stored in the padded image file.
     */
    static final int MAX_IMAGES = 4;

    /**
     * Maximum raw image size in bytes.
     */
    static final int MAX_RAW_IMAGE_SIZE_IN_BYTES = 61436;
    
    /**
     * Minimum raw image size in bytes.
     */
    static final int MIN_RAW_IMAGE_SIZE_IN_BYTES = 80;

    /**
     * Maximum image size in bytes.
     */
    static final int MAX_IMAGE_SIZE_IN_BYTES = 64 * 1024;

    /**
     * Maximum image size in kilobytes.
     */
    static final int MAX_IMAGE_SIZE_IN_KILOBYTES = 64;

    /**
     * Minimum image size in bytes, unpadded.
     */
    static final int MIN_UNPADDED_IMAGE_SIZE_IN_BYTES = 84;

    /**
     * Start of header metadata offset from byte 0 of the output image file.
     */
    static final int HEADER_OFFSET = 64;

    /**
     * Fields follow one another from here: validation word 64-67, version 68, flags 69, length
     * 70-71, spare 72-73, simple checksum 74-75, program entry 76-79.
     */
    static final int VALIDATION_WORD_OFFSET = HEADER_OFFSET;

    /**
     * Offset of the version byte from the byte 0 of the output image file.
     */
    static final int VERSION_OFFSET = VALIDATION_WORD_OFFSET + 4;

    /**
     * Offset of the flags byte from byte 0 of the output image file.
     */
    static final int FLAGS_OFFSET = VERSION_OFFSET + 1;

    /**
     * Offset of the length field (16-bit, little-endian) from byte 0 of the
     * output image file.
     */
    static final int LENGTH_OFFSET = FLAGS_OFFSET + 1;

    /**
     * Offset of the spare field (16-bit, little-endian) from byte 0 of the output
     * image file.
     */
    static final int SPARE_OFFSET = LENGTH_OFFSET + 2;

    /**
     * Offset of the simple checksum field (16-bit, little-endian) from byte 0 of
     * the output image file.
     */
    static final int SIMPLE_CHECKSUM_OFFSET = SPARE_OFFSET + 2;

    /**
     * Offset of the program entry field (32-bit, little-endian) from byte 0 of the
     * output image file.
     */
    static final int PROGRAM_ENTRY_OFFSET = SIMPLE_CHECKSUM_OFFSET + 2;

    /**
     * CRC checksum field is stored at the end of the SSBL.
     */
    int crcChecksumOffset;

    /*
    * The constants below holds the contents of some of the image header
    * fields that have zero, constant, or near-constant value.
    */

    /**
    * Validation word value.
    */

    static final int VALIDATION_WORD = 0x31305341;

    /**
    * Version value.
    */    

    static final byte VERSION = 0x00;

    /**
    * Flags.
    */

    static final byte FLAGS = 0x00;

    /**
    * Spare value.
    */
    
    static final byte SPARE = 0x00;

    /*
    * Image header metadata fields.
    */

    /**
    * Value of the image header's validation word.
    */

    private int validationWord = VALIDATION_WORD;

    /** 
    * Value of the image header's version field.
    */

    private int version = VERSION;

    /**
    * Value of the image header's flags field.
    */

    private byte flags = FLAGS;

    /**
    * Value of the image header's length field.
    */

    private short length;

    /**
    * Value of the image header's spare field
    */
    
    private short spare = SPARE;

    /**
    * Value of the image header's simple checksum field.
    */
    
    private short simpleChecksum;

    /**
    * Value of the image header's crc checksum field.
    */
    
    private int crcChecksum;

    /*
    * Invalid flags.
    */
    
    /**
    * Detect abnormality in validation word.
    */

    boolean invalidValidationWord;

    /**
    * Detect abnormality in version value.
    */

    boolean invalidVersion;

    /**
    * Detect abnormality in length value.
    */
        
    boolean invalidLength;
    
    /**
    * Detect abnormality in simple checksum value.
    */
    
    boolean invalidSimpleChecksum;
    
    /**
    * Detect abnormality in crc checksum value.
    */
    
    boolean invalidCrcChecksum;

    /**
    * The input image. In create node, this only contains the contents of the raw image. In decode node, this , initially, contains the whole image.
    */
    
    private ByteBuffer img;

    /**
    * Represents the address alignment of the NAND device in kilobytes.
    */
    
    private Alignment alignment;

    /**
    * Method to reset invalid flags to false.
    */
    
    private void resetInvalidFlags()
    {
      invalidValidationWord = false;
      invalidVersion = false;
      invalidLength = false;
      invalidSimpleChecksum = false;
      invalidCrcChecksum = false;
    }

    /**
    * Class constructor. Sets the address alignment of the NAND device.
    */
    
    public HeaderV0(Alignment alignment)
    {
      this.alignment = alignment;
    }

    /**
    * To create the image header. On completion, returns an image with header.
    */

    @Override
    public ByteBuffer create(ByteBuffer raw) throws UnsupportedImageSizeException
    {
      // Size counts from the raw buffer's position to its limit, so the caller must pass the
      // buffer positioned at the start of the image.
      int size = raw.remaining();

      // 61436 plus the 4-byte CRC word gives 61440 bytes (60 KB). The 80-byte minimum ensures the
      // raw image covers the whole header region.
      if (size > MAX_RAW_IMAGE_SIZE_IN_BYTES)
      {
        throw new UnsupportedImageSizeException("Image size must not be more than " + MAX_RAW_IMAGE_SIZE_IN_BYTES + " bytes");
      }

      else if (size < MIN_RAW_IMAGE_SIZE_IN_BYTES)
      {
        throw new UnsupportedImageSizeException("Image size must be at least " + MIN_RAW_IMAGE_SIZE_IN_BYTES + " bytes");
      }

      // The length field counts 4-byte words, so any other size could not be expressed exactly.
      if (size % 4 != 0)
      {
        throw new UnsupportedImageSizeException("Image must be 4-byte aligned");
      }

      // Copy the raw image to offset 0 of an alignment-sized buffer.

      resetInvalidFlags();
      // This must come before the field writes, because every put below uses absolute offsets into
      // the new buffer. Raw image bytes 64 to 75 are replaced by header fields.
      img = newOutputImage(raw);

      /*
      * Write out the image metadata fields.
      */

      /*
      * Validation Word.
      */

      img.putInt(VALIDATION_WORD_OFFSET, VALIDATION_WORD);

      /*
      * Version.
      */

      img.put(VERSION_OFFSET, (byte) VERSION);

      /*
      * Flags.
      */

      img.put(FLAGS_OFFSET, flags);

      /*
      * Length.
      *      Specifies the size of the SSBL + header + checksum. 1 word = 4 bytes.
      */

      length = (short) ((size + 4) / 4);

      // Example: a 1000-byte raw image gives (1000 + 4) / 4 = 251 words, where the extra word is
      // the CRC. The largest raw size, 61436, gives 15360 words, so the short cast cannot
      // overflow.
      img.putShort(LENGTH_OFFSET, length);

      /*
      * Spare.
      */

      img.putShort(SPARE_OFFSET, spare);

      /*
      * Simple checksum.
      *      Byte sum of the header region up to the simple checksum field.
      */
      
      simpleChecksum = calculateSimpleChecksum();
      // The checksum is computed only after validation word, version, flags, length and spare are
      // written, because it sums exactly those bytes (offsets 64 to 73).
      img.putShort(SIMPLE_CHECKSUM_OFFSET, simpleChecksum);

      /*
      * CRC32 Checksum. Appended at the end of the SSBL code section.
      */

      crcChecksumOffset = (length * 4) - 4;
      // The offset equals the raw size, so the CRC sits right after the image. For example, 251 *
      // 4 - 4 = 1000. The CRC covers bytes 0 up to that offset, header included, so it must be
      // computed after every other field is written.
      crcChecksum = calculateCrcChecksum();

      img.putInt(crcChecksumOffset, crcChecksum);

      // Returned at position 0; merge() rejects buffers at any other position.
      img.rewind();

      return img;
    }

    /**
    * To decode the created/supplied image header.
    * On completion, returns the image header information in string format.
    */

    @Override
    public String decode(ByteBuffer image, boolean allowUnpadded) throws UnsupportedImageSizeException
    {
      // Counted from the caller's position, so for one image of a quad file this is one
      // alignment-sized window.
      int size = image.remaining();

      if (allowUnpadded)
      {
        /*
        * Image does not has to be padded. However, it must not exceed the alignment value. It must also not be less than the minimum unpadded value
        */

        if (size > alignment.getValueInBytes())
        {
          throw new UnsupportedImageSizeException("Image size for decoding must not be more than " + alignment.getValue() + " kilobytes");
        }

        else if (size < MIN_UNPADDED_IMAGE_SIZE_IN_BYTES)
        {
          throw new UnsupportedImageSizeException("Image size for decoding must be at least " + MIN_UNPADDED_IMAGE_SIZE_IN_BYTES + " bytes");
        }
      }

      else
      {
        /*
        * Image has to be padded. Must exactly match alignment value or four times the alignment value.
        */

        if ((size != alignment.getValueInBytes()) &&
            (size != 4 * alignment.getValueInBytes()))
        {
          // Example: with the 64 KB alignment, only 65536 or 262144 bytes are accepted.
          throw new UnsupportedImageSizeException("Image size for decoding must be equal to or quadruple of " + alignment.getValue() + " kilobytes");
        }
      }

      if (size%4 != 0)
      {
        throw new UnsupportedImageSizeException("Image must be 4-byte aligned");
      }
      
      resetInvalidFlags();
    
      // slice() makes offset 0 the caller's current position, so the absolute offsets below are
      // relative to the selected image. The order is set again because a slice starts big-endian.
      img = image.slice().order(BYTE_ORDER);

      // Parse the header metadata fields.

      /*
      * Validation Word.
      */

      validationWord = img.getInt(VALIDATION_WORD_OFFSET);
      
      if (validationWord != VALIDATION_WORD)
      {
        invalidValidationWord = true;
      }      

      /*
      * Version.
      */
    
      version = img.get(VERSION_OFFSET);
      
      if (version != VERSION)
      {
        invalidVersion = true;
      }

      /*
      * Flags.
      */

      flags = img.get(FLAGS_OFFSET);

      /*
      * Length.
      */

      length = img.getShort(LENGTH_OFFSET);

      // Accepted range is 0x15 to 0x4000 words, which is 84 to 65536 bytes. getShort is signed, so
      // a stored value above 0x7FFF reads negative and fails the lower bound.
      if ((length > 0x4000) || (length < 0x15))
      {
        invalidLength = true;
        invalidCrcChecksum = true;
        // Note: Checking the CRC checksum makes no sense if the length value is incorrect, as the CRC checksum offset is derived from it.
      }
      
      /*
      * Spare.
      */

      spare = img.getShort(SPARE_OFFSET);

      /*
      * Simple checksum.
      */

      simpleChecksum = img.getShort(SIMPLE_CHECKSUM_OFFSET);

      // Both sides are 16-bit values summed over bytes 64 to 73, as in create().
      if (simpleChecksum != calculateSimpleChecksum())
      {
        invalidSimpleChecksum = true;
      }

      /*
      * CRC32 checksum.
      */

      // The length in bytes must be positive and fit in the buffer. Otherwise the offset calculation below is invalid.

      int lengthInBytes = length * 4;

      // Bounding by capacity keeps the 4-byte CRC read at length * 4 - 4 inside the slice. A
      // non-positive length would give a negative offset.
      if ((lengthInBytes <= img.capacity()) && (lengthInBytes) > 0)
      {
        crcChecksumOffset = (length * 4) - 4;

        crcChecksum = img.getInt(crcChecksumOffset);

        if (crcChecksum != calculateCrcChecksum())
        {
          invalidCrcChecksum = true;
        }
      }
      else
      {
        invalidCrcChecksum = true;
      }
          
      // Leaves img at position 0, as create() does.
      img.rewind();

      return getDecodedMessage();
    }

    /**
     * The new buffer's bytes start as zero, so everything past the raw image and CRC is zero
     * padding up to the alignment size. put() advances raw to its limit.
     */
    private ByteBuffer newOutputImage(ByteBuffer raw)
    {
      ByteBuffer image = ByteBuffer.allocate(alignment.getValueInBytes()).order(BYTE_ORDER);
      image.put(raw).rewind();
  
      return image;
    }

    @Override
    public int getVersion()
    {
      return version;
    }

    @Override
    public String getDecodedMessage()
    {
      // Reports whichever of create() or decode() ran last. The invalid markers appear only after
      // a decode.
      String validationWordString = String.format("0x%08x", validationWord) + (invalidValidationWord ? " (invalid)" : "");

      String versionString = String.format("%d", version) + (invalidVersion ? " (invalid)" : "");
      String flagsString = String.format("0x%02x", flags);
      String lengthString = String.format("%d words (%d bytes)", length, length * 4) + (invalidLength ? " (invalid)" : "");
      String spareString = String.format("0x%04x", spare);
      String simpleChecksumString = String.format("0x%04x", simpleChecksum) + (invalidSimpleChecksum ? " (invalid)" : "");
      String crcChecksumString = String.format("0x%08x", crcChecksum) + (invalidCrcChecksum ? " (invalid)" : "");

      String placeholder = " %-20s: %s\n";

      String decodedMessage = String.format(placeholder, "Validation word", validationWordString) +
                              String.format(placeholder, "Version", versionString) +
                              String.format(placeholder, "Flags", flagsString) +
                              String.format(placeholder, "Length", lengthString) +
                              String.format(placeholder, "Spare", spareString) +
                              String.format(placeholder, "Simple checksum", simpleChecksumString) +
                              String.format(placeholder, "CRC checksum", crcChecksumString);
      
      return decodedMessage;
    }

    /**
    * Sets the value of the image header's spare field. Appears in output image.
    */

    public void setSpare(short spare)
    {
        this.spare = spare;
    }

    /**
    * Sets the value of the image header's flags field. Appears in output image.
    */

    public void setFlags(byte flags)
    {
        this.flags = flags;
    }

    /**
    * Returns the value of the image header's validation word.
    */

    public int getValidationWord()
    {
        return validationWord;
    }

    /**
    * Returns the value of the image header's flags.
    */

    public byte getFlags()
    {
        return flags;
    }

    /**
    * Returns the value of the image header's length field.
    */

    public short getLength()
    {
        return length;
    }

    /**
    * Returns the value of the image header's spare field.
    */

    public short getSpare()
    {
        return spare;
    }

    /**
    * Returns the value of the image header's simple checksum.
    */
    
    public short getSimpleChecksum()
    {
        return simpleChecksum;
    }

    /**
    * Returns the value of the image header's CRC32 checksum.
    */
    
    public int getCrcChecksum()
    {
        return crcChecksum;
    }

    /**
    * Calculates the simple checksum value.
    */

    private short calculateSimpleChecksum()
    {
      /*
      * Cumulated addition of the header bytes, from the validation word up to
      * the simple checksum field.
      */

      img.position(VALIDATION_WORD_OFFSET);

      // The sum runs over 10 bytes (offsets 64 to 73), at most 10 * 255 = 2550, so the short never
      // wraps.
      short v = 0;

      for (int i = img.position() ; i < SIMPLE_CHECKSUM_OFFSET; i++)
      {
        // Masking treats each byte as unsigned, so 0x80 adds 128 rather than -128.
        v += (img.get() & 0xFF);
      }

      // Restores position 0; callers and the CRC pass assume reads start from the image start.
      img.rewind();

      return v;
    }

    /**
    * Calculates the CRC32 checksum value.
    */
        
    private int calculateCrcChecksum()
    {
      // The CRC covers bytes 0 up to crcChecksumOffset, so the stored CRC word itself is excluded.
      img.rewind();

      PreloaderCRC32 crc = new PreloaderCRC32();

      for (int i = img.position(); i < crcChecksumOffset; i++)
      {
        byte b = img.get();

        crc.update(b);
      }

      // The cast keeps the low 32 bits, the width of the stored field.
      int checksum = (int) crc.getValue();

      img.rewind();

      return checksum;
    }
}

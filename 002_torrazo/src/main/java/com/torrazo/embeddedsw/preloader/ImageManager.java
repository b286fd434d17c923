package com.torrazo.embeddedsw.preloader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
* Class responsible for performing core operations such as reading/ writing of input and output files and returning correct header object.
*/

public class ImageManager
{
  /**
  * Maximum number of images that can be stored in one padded image file.
  */
  
  static final int MAX_IMAGES = 4;

  /**
  * Maximum size of raw image size in bytes. This is used at the reading input file segment. It helps to detect error as soon as the input file fails the requirement.
  */
  
  static final int MAX_RAW_IMAGE_SIZE_IN_BYTES = 61436;

  /**
  * Represents the address alignment of the NAND device in kilobytes.
  */
  
  private Alignment alignment;

  /**
  * Class constructor. Sets address alignment of the NAND device.
  */
    
  public ImageManager(Alignment alignment)
  {
    this.alignment = alignment;
  }

  /*
  * Input method.
  */
  
  /**
  * To read input file for creation of device image.
  */

  public ByteBuffer readForCreation(FileChannel inChannel) throws UnsupportedImageSizeException, IOException
  {
    int imageSize = (int) inChannel.size();

    if (imageSize == 0)
    {
      throw new UnsupportedImageSizeException("Image size must not be zero");
    }

    else if (alignment != Alignment.ALIGN_NONE && imageSize > alignment.getValueInBytes())
    {
      throw new UnsupportedImageSizeException("Image size must not be more than alignment value of " + alignment.getValue() + " kilobytes");
    }

    // flip() sets the limit to the bytes actually read, so remaining() is the file size that
    // HeaderV0.create() checks.
    ByteBuffer image = ByteBuffer.allocate(alignment == Alignment.ALIGN_NONE ? imageSize : alignment.getValueInBytes());
    inChannel.read(image);
    image.flip();

    return image;
  }

  /**
  * To read input file for decoding of preloader image.
  */ 
    
  public ByteBuffer readForDecoding(FileChannel inChannel, boolean allowUnpadded) throws UnsupportedImageSizeException, IOException
  {
    int imageSize = (int) inChannel.size();
    ByteBuffer image;

    if (imageSize == 0)
    {
      throw new UnsupportedImageSizeException("Image size must not be zero");
    }

    else
    {
      if (allowUnpadded)
      {
        if (alignment != Alignment.ALIGN_NONE && imageSize > alignment.getValueInBytes())
        {
          throw new UnsupportedImageSizeException("Image size for decoding must not be more than " + alignment.getValue() + " kilobytes");
        }

        image = ByteBuffer.allocate(alignment == Alignment.ALIGN_NONE ? imageSize : alignment.getValueInBytes());
      }

      else
      {
        if ((imageSize != (1 * alignment.getValueInBytes())) &&
            (imageSize != (MAX_IMAGES * alignment.getValueInBytes())))
        {
          throw new UnsupportedImageSizeException("Image size for decoding must be equal to or quadruple of " + alignment.getValue() + " kilobytes");
        }

        // Both branches equal imageSize, because the check above permits only these two values.
        image = ByteBuffer.allocate(imageSize == alignment.getValueInBytes() ? alignment.getValueInBytes() : (MAX_IMAGES * alignment.getValueInBytes()));
      }

      inChannel.read(image);
      // rewind(), unlike flip(), keeps the limit at capacity. remaining() is therefore the full
      // allocated size, including any unread zero tail of a shorter file.
      image.rewind();

      return image;
    }
  }

  /**
   * To write output to file.
   */

  public void write(FileChannel outChannel, ByteBuffer image) throws UnsupportedImageSizeException, IOException
  {
    int imageSize = image.remaining();

    if (imageSize == 0)
    {
      throw new UnsupportedImageSizeException("Image size must not be zero");
    }

    else
    {
      // Example: with the 64 KB alignment, only outputs of 65536 or 262144 bytes are written.
      if (alignment != Alignment.ALIGN_NONE &&
          (imageSize != (1 * alignment.getValueInBytes())) &&
          (imageSize != (MAX_IMAGES * alignment.getValueInBytes())))
      {
        throw new UnsupportedImageSizeException("Image size must be equal to or quadruple of " + alignment.getValue() + " kilobytes" + imageSize);
      }

      outChannel.write(image);
    }
  }
  
  /**
  * To consolidate four separate images into one padded image. The images are stored back to back.
  */
  
  public ByteBuffer merge(ByteBuffer image0, ByteBuffer image1, ByteBuffer image2, ByteBuffer image3)
  {
    // Each image must start at position 0 and hold data. put() consumes each source, so each one
    // is rewound afterwards to leave the caller's buffer at position 0.
    if (image0.position() != 0 || !image0.hasRemaining())
    {
      throw new IllegalArgumentException();
    }
    if (image1.position() != 0 || !image1.hasRemaining())
    {
      throw new IllegalArgumentException();
    }
    if (image2.position() != 0 || !image2.hasRemaining())
    {
      throw new IllegalArgumentException();
    }
    if (image3.position() != 0 || !image3.hasRemaining())
    {
      throw new IllegalArgumentException();
    }

    // Alignment-sized inputs land at 0, 1, 2 and 3 times the alignment. A larger input makes put()
    // throw BufferOverflowException.
    ByteBuffer image = ByteBuffer.allocate(MAX_IMAGES * alignment.getValueInBytes());

    image.position(0);
    image.put(image0);
    image0.rewind();
    image.put(image1);
    image1.rewind();
    image.put(image2);
    image2.rewind();
    image.put(image3);
    image3.rewind();
    image.rewind();

    return image;
  }

  /**
  * To read the header version byte of an image file, -1 if the file is too short.
  */

  static int peekVersion(File file) throws IOException
  {
    try (RandomAccessFile in = new RandomAccessFile(file, "r"))
    {
      in.seek(HeaderPeek.VERSION_OFFSET);
      // read() returns -1 at end of file, so a file too short to reach the version byte yields -1.
      return in.read();
    }
  }

  /*
  * Header factory method.
  */

  /**
  * To get the correct header object for decoding.
  */

  public IHeader getHeaderForDecoding(ByteBuffer image) throws UnsupportedImageSizeException, UnsupportedHeaderException, CorruptedHeaderException
  {
    int imageSize = image.remaining();

    if (imageSize == 0)
    {
      throw new UnsupportedImageSizeException("Image size must not be zero");
    }

    // The header class is chosen from the version byte, and only after the validation word
    // matches.
    if (alignment == Alignment.ALIGN_NONE ||
        (imageSize == (1*alignment.getValueInBytes())) ||
        (imageSize == (MAX_IMAGES*alignment.getValueInBytes())))
    {
      HeaderPeek peek = new HeaderPeek(image);

      int validationWord = peek.getValidationWord();

      // Every header version is checked against the version 0 validation word.
      if (validationWord != HeaderV0.VALIDATION_WORD)
      {
          throw new CorruptedHeaderException("Header signature is corrupted");
      }

      int version = peek.getVersion();

      switch (version)
      {
        case 0 : return new HeaderV0(alignment);

        case 1 : return new HeaderV1(alignment);

        default : throw new UnsupportedHeaderException("Header version " + version + " is not supported");
      }
    }
    else
    {
      throw new UnsupportedImageSizeException("Image size must be equal to or quadruple of " + alignment.getValue() + " kilobytes");
    }
  }

  /**
  * To get the correct header object for creation.
  */

  public IHeader getHeaderForCreation(int version, int offset) throws UnsupportedHeaderException
  {
    // The offset is passed only to version 1; version 0 ignores it.
    switch (version)
    {
      case 0 : return new HeaderV0(alignment);

      case 1 : return new HeaderV1(alignment, offset);

      default : throw new UnsupportedHeaderException("Header version " + version + " is not supported");
    }
  }
}

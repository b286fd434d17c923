package com.torrazo.embeddedsw.preloader;

/**
* An enum that represents the different alignment value supported. It shall be used whenever there is a need to validate the 
* alignment value. 
*/

public enum Alignment
{
  // Note: The values below represent kilobytes
  ALIGN_64KB(64),
  ALIGN_128KB(128),
  ALIGN_256KB(256),
  ALIGN_512KB(512),
  ALIGN_1024KB(1024),
  ALIGN_2048KB(2048),
  ALIGN_4096KB(4096);
 
  private int value;

  private Alignment(int value) 
  { 
    this.value = value; 
  }

  /**
  * Returns the enum value of this alignment value in kilobytes.
  */

  public int getValue()
  { 
    return value;
  }

  /**
  * Returns the byte's value of this alignment value.
  */

  public int getValueInBytes()
  {
    // Example: ALIGN_256KB gives 256 * 1024 = 262144 bytes. The largest, 4096 KB, gives 4194304,
    // which is well within int range.
    return value * 1024;
  }

  /**
  * Returns the enum of this alignment value when given the alignment in kilobytes in integer form.
  */

  public static Alignment fromInteger(int value)
  {
    switch (value) 
    {
      case 64    : return ALIGN_64KB;
      case 128   : return ALIGN_128KB;
      case 256   : return ALIGN_256KB;
      case 512   : return ALIGN_512KB;
      case 1024  : return ALIGN_1024KB;
      case 2048  : return ALIGN_2048KB;
      case 4096  : return ALIGN_4096KB;
      
      // Any other kilobyte count, including zero or an unlisted power of two, yields null rather
      // than an exception, so callers must check for null.
      default    : return null;
    }
  }
}

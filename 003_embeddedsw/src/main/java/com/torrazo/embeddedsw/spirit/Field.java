/*
 * Describes one bit field within a 32-bit word: the constructor checks offset, width and reset
 * value against the 32-bit limit and the field's own width, and setValue applies the same width
 * check to a value that starts out unset.
 */
package com.torrazo.embeddedsw.spirit;

public class Field {

  private String name;

  private int bitOffset = 0;

  private int bitWidth = 0;

  private Access access = null;

  private long resetValue = 0;

  /**
   * Null until setValue is called; the reset value is held separately and is not copied here.
   */
  private Long value = null;

  public Field(String name, int bitOffset, int bitWidth, Access access,
      long resetValue) {
    this.name = name;

    if ((bitOffset < 0) || (bitOffset > 31)) {
      throw new RuntimeException("Bit offset out of range 0-31: " + bitOffset);
    } else {
      this.bitOffset = bitOffset;
    }

    if ((bitWidth < 1) || (bitWidth > 32)) {
      throw new RuntimeException("Bit width out of range 1-32: " + bitWidth);
    } else if (bitOffset + bitWidth > 32) {
      throw new RuntimeException(
          "Bit offset + bit width out of range 1-32: " + bitOffset + " "
              + bitWidth);
    } else {
      this.bitWidth = bitWidth;
    }

    this.access = access;

    // Largest value the width can hold: width 3 gives 2^3 - 1 = 7, and width 32 gives 4294967295,
    // which a double holds exactly, so the cast to long loses nothing.
    long maxResetValue = (long) (Math.pow(2, bitWidth) - 1);
    if ((resetValue < 0) || (resetValue > maxResetValue)) {
      throw new RuntimeException(
          "Reset value out of range 0-" + maxResetValue + ": " + resetValue);
    } else {
      this.resetValue = resetValue;
    }
  }

  public String getName() {
    return name;
  }

  public int getBitOffset() {
    return bitOffset;
  }

  public int getBitWidth() {
    return bitWidth;
  }

  public Access getAccess() {
    return access;
  }

  public long getResetValue() {
    return resetValue;
  }

  public Long getValue() {
    return value;
  }

  /**
   * A null argument is unboxed in the comparison and throws NullPointerException, so this method
   * cannot put the value back to null.
   */
  public void setValue(Long value) {
    long maxValue = (long) (Math.pow(2, bitWidth) - 1);
    if ((value < 0) || (value > maxValue)) {
      throw new RuntimeException(
          "Value out of range 0-" + maxValue + ": " + value);
    } else {
      this.value = value;
    }
  }

}

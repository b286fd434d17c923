/*
 * Holds a register reset value, which the constructor requires to be non-null, together with an
 * optional mask that may be null.
 */
package com.torrazo.embeddedsw.spirit;

public class Reset {

  private Long value;

  private Long mask;

  public Reset(Long value, Long mask) {
    if (value == null) {
      throw new RuntimeException("value cannot be null");
    } else {
      this.value = value;
    }
    this.mask = mask;
  }

  public Long getValue() {
    return value;
  }

  public Long getMask() {
    return mask;
  }

}

/*
 * Models a named block with a base address, range and width that owns an insertion-ordered set of
 * registers, which callers fill with addRegister and search by name with getRegister.
 */
package com.torrazo.embeddedsw.spirit;

import java.util.LinkedHashSet;
import java.util.Set;

public class AddressBlock {

  private String name;

  private int baseAddress;

  private int range;

  private int width;

  /**
   * Register does not override equals, so this set keeps registers by identity: two distinct
   * registers with the same name are both kept, in the order they were added.
   */
  private Set<Register> registers = new LinkedHashSet<Register>();

  public AddressBlock(String name, int baseAddress, int range, int width) {
    this.name = name;
    this.baseAddress = baseAddress;
    this.range = range;
    this.width = width;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getBaseAddress() {
    return baseAddress;
  }

  public int getRange() {
    return range;
  }

  public int getWidth() {
    return width;
  }

  public Set<Register> getRegisters() {
    return registers;
  }

  /**
   * Scans in insertion order and returns the first register whose name matches, or null when none
   * does.
   */
  public Register getRegister(String registerName) {
    for (Register register : registers) {
      if (register.getName().equals(registerName)) {
        return register;
      }
    }
    return null;
  }

  public void addRegister(Register register) {
    registers.add(register);
  }

}

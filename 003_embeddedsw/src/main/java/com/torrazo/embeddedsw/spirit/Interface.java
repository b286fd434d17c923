/*
 * Models a named interface with its own base address and range that owns address blocks, which
 * callers add with addAddressBlock and look up by name.
 */
package com.torrazo.embeddedsw.spirit;

import java.util.LinkedHashSet;
import java.util.Set;

public class Interface {

  private String name;

  private int baseAddress;

  private int range;

  /**
   * Kept in insertion order; AddressBlock has no equals override, so membership is by identity and
   * duplicate names are allowed.
   */
  private Set<AddressBlock> addressBlocks = new LinkedHashSet<AddressBlock>();

  public Interface(String name, int baseAddress, int range) {
    this.name = name;
    this.baseAddress = baseAddress;
    this.range = range;
  }

  public String getName() {
    return name;
  }

  public int getBaseAddress() {
    return baseAddress;
  }

  public int getRange() {
    return range;
  }

  public Set<AddressBlock> getAddressBlocks() {
    return addressBlocks;
  }

  /**
   * Linear search returning the first block whose name matches, or null when none does.
   */
  public AddressBlock getAddressBlock(String addressBlockName) {
    for (AddressBlock addressBlock : addressBlocks) {
      if (addressBlock.getName().equals(addressBlockName)) {
        return addressBlock;
      }
    }
    return null;
  }

  public void addAddressBlock(AddressBlock addressBlock) {
    addressBlocks.add(addressBlock);
  }

}

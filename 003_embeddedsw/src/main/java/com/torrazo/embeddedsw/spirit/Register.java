/*
 * Models a named register at an address offset with a size, access mode and reset, owning an
 * insertion-ordered set of fields that are added with addField and looked up by name.
 */
package com.torrazo.embeddedsw.spirit;

import java.util.LinkedHashSet;
import java.util.Set;

public class Register {

  private String name;

  private int addressOffset;

  private int size;

  private Access access;

  private Reset reset;

  /**
   * Insertion order is kept, and fields are compared by identity since Field has no equals
   * override.
   */
  private Set<Field> fields = new LinkedHashSet<Field>();

  public Register(String name, int addressOffset, int size, Access access,
      Reset reset) {
    this.name = name;
    this.addressOffset = addressOffset;
    this.size = size;
    this.access = access;
    this.reset = reset;
  }

  public String getName() {
    return name;
  }

  public int getAddressOffset() {
    return addressOffset;
  }

  public int getSize() {
    return size;
  }

  public Access getAccess() {
    return access;
  }

  public Reset getReset() {
    return reset;
  }

  public Set<Field> getFields() {
    return fields;
  }

  /**
   * Returns the first field in insertion order whose name matches, or null.
   */
  public Field getField(String fieldName) {
    for (Field field : fields) {
      if (field.getName().equals(fieldName)) {
        return field;
      }
    }
    return null;
  }

  public void addField(Field field) {
    fields.add(field);
  }

}

/*
 * Parses a dotted register alias, optionally followed by ':' and a name, into interface, address
 * block, register and field parts. The filled prefix of parts sets the type, from INTERFACE
 * through FIELD. From those parts the constructor builds the canonical dotted text and, eagerly,
 * the whole parent chain up to the interface. Equality compares the type and the dotted text only,
 * so the ':' name never affects matching.
 */
package com.torrazo.embeddedsw.devicetree.builder.instanceNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parses register/field alias and provide information such as Memory map
 * element names and hierarchy
 */
public class RegisterNamespace {

  /**
   * Depth runs from 1 for INTERFACE to 4 for FIELD in declaration order, which is also the order
   * values() returns.
   */
  public enum RegisterNamespaceType {

    INTERFACE("Interface", 1), ADDRESS_BLOCK("Address Block", 2), REGISTER("Register", 3), FIELD("Field", 4);

    private String name;
    private int depth;

    private RegisterNamespaceType(String name, int depth) {
      this.name = name;
      this.depth = depth;
    }

    public String getName() {
      return name;
    }

    public int getDepth() {
      return depth;
    }

    /**
     * returns this type hierarchical namespace elements in ascending order
     */
    public static RegisterNamespaceType[] ascendingOrder() {
      return RegisterNamespaceType.values();
    }

    /**
     * returns this type hierarchical namespace elements in descending order
     */
    public static RegisterNamespaceType[] descendingOrder() {
      // values() returns a fresh array on each call, so reversing the list backed by it leaves the
      // enum untouched; the result is FIELD, REGISTER, ADDRESS_BLOCK, INTERFACE.
      List<RegisterNamespaceType> list = Arrays.asList(ascendingOrder());
      Collections.reverse(list);

      return list.toArray(new RegisterNamespaceType[0]);
    }

  }

  private String interfaceName = null;
  private String addressBlockName = null;
  private String registerName = null;
  private String fieldName = null;

  /**
   * Holds the dotted text without the ':' name; equals and toString use it, while the name field
   * below holds the part after ':'.
   */
  private String namespace = null;
  private RegisterNamespace parentRegisterNamespace;
  private String name = null;
  private RegisterNamespaceType type = null;

  /**
   * Constructs a RegisterNamespace object given an alias string where the
   * alias syntax is defined as <interface name>.[address block name] or
   * [interface name].[address block name].<register name> or
   * [interface name].[address block name].<register name>.[field name],
   * optionally followed by ":" and a name
   */
  public static RegisterNamespace create(String namespaceAlias) {

    // Example: "bus.regs.mux_a:grp" gives name "grp", interface "bus", block "regs" and register
    // "mux_a", with no field. A colon with nothing after it yields no second element from split,
    // so name stays null, and text after a second colon is ignored.
    String[] namespaceAliasFields = namespaceAlias.split(":");
    String namespace = namespaceAliasFields[0];
    String name = null;
    if (namespaceAliasFields.length >= 2) {
      name = namespaceAliasFields[1];
    }

    // Parts beyond the fourth are dropped. An empty part, as in "a..c", counts as missing, and
    // because a later part is present the constructor throws.
    String[] namespaceFields = namespace.split("\\.");

    String interfaceName = namespaceFields[0];
    String addressBlockName = 2 <= namespaceFields.length ? namespaceFields[1] : null;
    String registerName = 3 <= namespaceFields.length ? namespaceFields[2] : null;
    String fieldName = 4 <= namespaceFields.length ? namespaceFields[3] : null;

    return new RegisterNamespace(name, interfaceName, addressBlockName, registerName, fieldName);

  }

  private RegisterNamespace(String name, String interfaceName, String addressBlockName,
      String registerName, String fieldName) {

    this.name = name;
    this.interfaceName = interfaceName;
    this.addressBlockName = addressBlockName;
    this.registerName = registerName;
    this.fieldName = fieldName;

    boolean validInterfaceName = interfaceName != null && interfaceName.length() > 0;
    boolean validAddressBlockName = addressBlockName != null && addressBlockName.length() > 0;
    boolean validRegisterName = registerName != null && registerName.length() > 0;
    boolean validFieldName = fieldName != null && fieldName.length() > 0;

    // Only a gap-free prefix of non-empty parts is accepted; a gap or an empty interface name
    // matches none of the four cases and reaches the exception below.
    boolean isInterfaceNamespace = validInterfaceName && !validAddressBlockName && !validRegisterName
        && !validFieldName;
    boolean isAddressBlockNamespace = validInterfaceName && validAddressBlockName && !validRegisterName
        && !validFieldName;
    boolean isRegisterNamespace = validInterfaceName && validAddressBlockName && validRegisterName
        && !validFieldName;
    boolean isFieldNamespace = validInterfaceName && validAddressBlockName && validRegisterName && validFieldName;

    if (isFieldNamespace) {
      type = RegisterNamespaceType.FIELD;
      namespace = this.interfaceName + "." + this.addressBlockName + "." + this.registerName + "." + this.fieldName;
      // The parent is built with this same private constructor, which in turn builds its own
      // parent. A field namespace therefore creates its register, address block and interface
      // namespaces at once, and none of these parents carry a ':' name.
      this.parentRegisterNamespace = new RegisterNamespace(null, this.interfaceName, this.addressBlockName,
          this.registerName, null);

    }
    else if (isRegisterNamespace) {
      type = RegisterNamespaceType.REGISTER;
      namespace = this.interfaceName + "." + this.addressBlockName + "." + this.registerName;
      this.parentRegisterNamespace = new RegisterNamespace(null, this.interfaceName, this.addressBlockName, null,
          null);
    }
    else if (isAddressBlockNamespace) {
      type = RegisterNamespaceType.ADDRESS_BLOCK;
      namespace = this.interfaceName + "." + this.addressBlockName;
      this.parentRegisterNamespace = new RegisterNamespace(null, this.interfaceName, null, null, null);
    }
    else if (isInterfaceNamespace) {
      type = RegisterNamespaceType.INTERFACE;
      namespace = this.interfaceName;
      this.parentRegisterNamespace = null;
    }
    else {
      throw new RuntimeException("Unsupported namespace");
    }

  }

  public String getName() {
    return name;
  }

  public String getInterfaceName() {
    return interfaceName;
  }

  public String getAddressBlockName() {
    return addressBlockName;
  }

  public String getRegisterName() {
    return registerName;
  }

  public String getFieldName() {
    return fieldName;
  }

  public String getNamespace() {
    return namespace;
  }

  public RegisterNamespaceType getType() {
    return type;
  }

  /**
   * Returns this namespace parent namespace. If this namespace is an address
   * block then the parent namespace would represent an interface namespace, if
   * register, the address block. If this is an interface namespace then the
   * parent namespace would be null.
   */
  public RegisterNamespace getParent() {
    return this.parentRegisterNamespace;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RegisterNamespace)) {
      return false;
    }

    RegisterNamespace registerNamespace = (RegisterNamespace) o;

    // The type is compared before the dotted text, and the ':' name is never compared, so
    // "a.b.c:x" equals "a.b.c:y".
    if (!registerNamespace.getType().equals(getType())) {
      return false;
    }

    return registerNamespace.getNamespace().equals(getNamespace());
  }

  @Override
  public String toString() {
    // Example output: "Register bus.regs.mux_a".
    return getType().getName() + " " + getNamespace();
  }

}

/*
 * Models a named, typed instance that owns an insertion-ordered set of interfaces, added with
 * addInterface and found by name with getInterface.
 */
package com.torrazo.embeddedsw.spirit;

import java.util.LinkedHashSet;
import java.util.Set;

public class Instance {

  private String name;

  private String type;

  private Set<Interface> ifaces = new LinkedHashSet<Interface>();

  public Instance(String name, String type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public Set<Interface> getInterfaces() {
    return ifaces;
  }

  /**
   * Returns the first interface with a matching name in insertion order, or null; Interface has no
   * equals override, so same-named interfaces can coexist in the set.
   */
  public Interface getInterface(String interfaceName) {
    for (Interface iface : ifaces) {
      if (iface.getName().equals(interfaceName)) {
        return iface;
      }
    }
    return null;
  }

  public void addInterface(Interface iface) {
    ifaces.add(iface);
  }

}

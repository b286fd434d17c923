/*
 * Models a named memory map holding an ordered list of instances that callers append with
 * addinstance and look up by name.
 */
package com.torrazo.embeddedsw.spirit;

import java.util.List;
import java.util.Vector;

public class MemoryMap {

  private String name;

  public MemoryMap(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * A list rather than a set, so the same instance may be added more than once; getInstance
   * returns the earliest match or null.
   */
  private List<Instance> instances = new Vector<Instance>();

  public List<Instance> getInstances() {
    return instances;
  }

  public Instance getInstance(String instanceName) {
    for (Instance instance : instances) {
      if (instance.getName().equals(instanceName)) {
        return instance;
      }
    }
    return null;
  }

  public void addinstance(Instance instance) {
    instances.add(instance);
  }

}

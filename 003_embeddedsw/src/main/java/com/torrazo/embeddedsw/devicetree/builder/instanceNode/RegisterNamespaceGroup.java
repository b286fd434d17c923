/*
 * Indexes register namespaces on two levels, first by their parent namespace and then by a
 * property name. Each entry keeps the device tree node and distance text passed with it. Callers
 * add entries with put. They read them back by walking getParentNamespaces, then getPropertyNames
 * for each parent, then the child namespaces with their stored node and distance. Insertion order
 * is kept on both levels, and each getter returns a newly built list.
 */
package com.torrazo.embeddedsw.devicetree.builder.instanceNode;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Group Register Namespaces by parent Register Namespace then by name. E.g.
 * [mm_bridge.signal_tap.validation_register,identification_register].
 * ("validation_register,identification_register" is the name of the group). In
 * this example, the parent namespace would be a register namespace and both
 * validation_register, identification_register are add as children namespaces
 * to the parent register namespace
 */
public class RegisterNamespaceGroup {

  /**
   * Holds exactly what put received for one child namespace; the node is stored as given, not
   * derived.
   */
  public class RegisterNamespaceInfo {

    RegisterNamespace namespace;
    IDeviceTreeNode parentNode;
    String namespaceDistance;

    public RegisterNamespaceInfo(IDeviceTreeNode parentNode, RegisterNamespace namespace, String namespaceDistance) {
      this.parentNode = parentNode;
      this.namespace = namespace;
      this.namespaceDistance = namespaceDistance;
    }

    public RegisterNamespace getNamespace() {
      return namespace;
    }

    public IDeviceTreeNode getParentNode() {
      return parentNode;
    }

    public String getNamespaceDistance() {
      return namespaceDistance;
    }

  }

  /**
   * Interface namespaces have a null parent, so null can be a key here; reads therefore go through
   * getNamedNamespaceGroups rather than get.
   */
  Map<RegisterNamespace, Map<String, List<RegisterNamespaceInfo>>> namedNamespaceGroupsByParentNamespace = new LinkedHashMap<>();

  /**
   * Adds the namespace to the group
   */
  public void put(RegisterNamespace namespace, String propertyName, IDeviceTreeNode parentNode,
      String namespaceDistance) {
    // Parents are matched with RegisterNamespace.equals, so separately parsed aliases that share
    // parent text land in one group.
    RegisterNamespace parentNamespace = namespace.getParent();
    Map<String, List<RegisterNamespaceInfo>> namedNamespaceInfoGroups = getNamedNamespaceGroups(parentNamespace);
    if (namedNamespaceInfoGroups == null) {
      namedNamespaceInfoGroups = new LinkedHashMap<>();
      namedNamespaceGroupsByParentNamespace.put(parentNamespace, namedNamespaceInfoGroups);
    }

    // A new property name starts with an empty list. Adding the same child twice keeps both
    // entries, and the lookups below return the first.
    if (!namedNamespaceInfoGroups.keySet().contains(propertyName)) {
      List<RegisterNamespaceInfo> emptyList = new Vector<>();
      namedNamespaceInfoGroups.put(propertyName, emptyList);
    }

    List<RegisterNamespaceInfo> namespaceGroupInfo = namedNamespaceInfoGroups.get(propertyName);
    namespaceGroupInfo.add(new RegisterNamespaceInfo(parentNode, namespace, namespaceDistance));
  }

  /**
   * Returns all the registered parent namespaces
   */
  public List<RegisterNamespace> getParentNamespaces() {
    // The list is a copy, so changing it does not alter the group.
    List<RegisterNamespace> namespaces = new Vector<>();
    namespaces.addAll(namedNamespaceGroupsByParentNamespace.keySet());

    return namespaces;
  }

  /**
   * Returns list of property names given a parent namespace
   */
  public List<String> getPropertyNames(RegisterNamespace parentNamespace) {
    List<String> propertyNames = new Vector<>();

    Map<String, List<RegisterNamespaceInfo>> namedNamespaceInfoGroups = getNamedNamespaceGroups(parentNamespace);
    if (namedNamespaceInfoGroups != null) {
      propertyNames.addAll(namedNamespaceInfoGroups.keySet());
    }

    return propertyNames;
  }

  /**
   * Returns child namespaces of a given property and parent namespace
   */
  public List<RegisterNamespace> getChildNamespaces(RegisterNamespace parentNamespace, String propertyName) {
    List<RegisterNamespace> namespaces = new Vector<>();

    Map<String, List<RegisterNamespaceInfo>> namedNamespaceInfoGroups = getNamedNamespaceGroups(parentNamespace);
    if (namedNamespaceInfoGroups != null && namedNamespaceInfoGroups.keySet().contains(propertyName)) {
      for (RegisterNamespaceInfo registerNamespaceInfo : namedNamespaceInfoGroups.get(propertyName)) {
        namespaces.add(registerNamespaceInfo.getNamespace());
      }
    }

    return namespaces;
  }

  /**
   * Returns the distance of the first entry equal to childNamespace, or null when the parent, the
   * property or the child is not found.
   */
  public String getChildNamespaceDistance(RegisterNamespace parentNamespace, String propertyName,
      RegisterNamespace childNamespace) {
    Map<String, List<RegisterNamespaceInfo>> namedNamespaceInfoGroups = getNamedNamespaceGroups(parentNamespace);
    if (namedNamespaceInfoGroups != null && namedNamespaceInfoGroups.keySet().contains(propertyName)) {
      for (RegisterNamespaceInfo registerNamespaceInfo : namedNamespaceInfoGroups.get(propertyName)) {
        if (registerNamespaceInfo.getNamespace().equals(childNamespace)) {
          return registerNamespaceInfo.getNamespaceDistance();
        }
      }
    }
    return null;

  }

  /**
   * Uses the same search as getChildNamespaceDistance but returns the node stored with the entry,
   * or null when nothing matches.
   */
  public IDeviceTreeNode getChildNamespaceDeviceTreeNode(RegisterNamespace parentNamespace, String propertyName,
      RegisterNamespace childNamespace) {
    Map<String, List<RegisterNamespaceInfo>> namedNamespaceInfoGroups = getNamedNamespaceGroups(parentNamespace);
    if (namedNamespaceInfoGroups != null && namedNamespaceInfoGroups.keySet().contains(propertyName)) {
      for (RegisterNamespaceInfo registerNamespaceInfo : namedNamespaceInfoGroups.get(propertyName)) {
        if (registerNamespaceInfo.getNamespace().equals(childNamespace)) {
          return registerNamespaceInfo.getParentNode();
        }
      }
    }
    return null;
  }

  /**
   * Returns the name groups of the given parent namespace, or null if it has
   * none
   */
  Map<String, List<RegisterNamespaceInfo>> getNamedNamespaceGroups(RegisterNamespace expectedNamespace) {

    // Scans the keys with equals instead of using a hash lookup, with a null key matching only a
    // null argument; the cost grows linearly with the number of parents.
    for (RegisterNamespace namespace : namedNamespaceGroupsByParentNamespace.keySet()) {
      if (namespace == null ? expectedNamespace == null : namespace.equals(expectedNamespace)) {
        return namedNamespaceGroupsByParentNamespace.get(namespace);
      }
    }

    return null;
  }

}

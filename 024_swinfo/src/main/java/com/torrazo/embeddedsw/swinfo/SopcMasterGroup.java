/*
 * Holds one address group of a module's masters: their names, a derived description, the group
 * number and the slave devices they can reach, kept in annotated public fields for XML mapping.
 * create builds it from a report summary, keeping each device whose hideDevice() is false.
 * doYourInternalPointers must then run to set the owning module and let each device resolve its
 * links against the system. The lookup helpers scan connectedDevices in list order and return the
 * first match, and the throwing variants wrap the OrNull forms and put the module name in the
 * error.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.logging.ErrorLogException;
import com.torrazo.embeddedsw.swinfo.logging.LogMessages;
import com.torrazo.embeddedsw.swinfo.utils.MasterGroupReportInfo;
import com.torrazo.embeddedsw.swinfo.utils.SlaveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import smirnoff.XMLElementListType;
import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

/**
 * Class representing either a single AvalonMaster or a set of AvalonMasters that are grouped and
 * share the same address map
 */
public class SopcMasterGroup {

  // --------------------------------------------------------------
  //                XmlStruct semantics
  // --------------------------------------------------------------

  public List<String> getMasterNames() { return masterNames; }
  @XMLItemDescription("The names of the masters that belong to a particular address group")
  @XMLElementName("masterName")
  @XMLElementListType(String.class)
  public List<String> masterNames;

  public String getMasterGroupDesc() { return masterGroupDesc; }
  @XMLItemDescription("The canonical name of the master group (e.g. cpu0)")
  @XMLElementName("masterGroupDesc")
  public String masterGroupDesc;

  public int getAddressGroup() { return addressGroup; }
  @XMLItemDescription("The address group of all masters in this master group")
  @XMLElementName("addressGroup")
  public int addressGroup;

  public List<SopcConnectedDevice> getConnectedDevices() { return connectedDevices; }

  /**
   * Replaces the device list by reference, with no copy, and raises the patched flag; nothing in
   * this class lowers it again.
   */
  public void patchConnectedDevices(List<SopcConnectedDevice> newConnectedDevices)
  {
    connectedDevices = newConnectedDevices;
    connectedDevicesHaveBeenPatched = true;
  }
  @XMLItemDescription("All memory-mapped slaves accessible to some master in the group")
  @XMLElementName("connectedDevice")
  @XMLElementListType(SopcConnectedDevice.class)
  public List<SopcConnectedDevice> connectedDevices;

  /**
   * Starts false and becomes true only through patchConnectedDevices.
   */
  private boolean connectedDevicesHaveBeenPatched = false;
  public boolean getConnectedDevicesHaveBeenPatched() { return connectedDevicesHaveBeenPatched ; }

  // --------------------------------------------------------------
  //                internal pointers
  // --------------------------------------------------------------

  public SopcModule module;


  // --------------------------------------------------------------
  //                methods
  // --------------------------------------------------------------

  // Factory constructor - calls initilizing constructor.
  public static SopcMasterGroup create(MasterGroupReportInfo sopcInfo
    , String moduleName
    , boolean multipleMastersPerWrapper
    )
  {
    SopcMasterGroup mg = new SopcMasterGroup();
    mg.init(sopcInfo, moduleName, multipleMastersPerWrapper);
    return mg;
  }

  // Initializing constructor
  public void init(MasterGroupReportInfo sopcInfo
      , String moduleName
      , boolean multipleMastersPerWrapper
      )
  {
    this.masterNames = sopcInfo.getMasterNames();
    this.masterGroupDesc = calcMasterGroupDesc(moduleName, multipleMastersPerWrapper, sopcInfo.getMasterNames(), sopcInfo.getAddressGroup());
    this.addressGroup = sopcInfo.getAddressGroup();
    // A fresh list on every init, so calling init again drops every device from the previous
    // state, patched ones included.
    this.connectedDevices = new ArrayList<SopcConnectedDevice>();

    for (SlaveInfo slaveInfo : sopcInfo.getSlaveInfos())
    {
      SopcConnectedDevice dev = SopcConnectedDevice.create(slaveInfo);
      // Hidden devices are dropped here, so no lookup or getSlaveDescs ever sees them.
      if (!dev.hideDevice()) {
        this.connectedDevices.add(dev);
      }
    }
  }

  private static String calcMasterGroupDesc(String moduleName
      , boolean multipleMastersPerWrapper
      , List<String>masterNames
      , int addressGroup
      )
  {
    // With moduleName cpu0: a false flag gives just cpu0. Otherwise a single master named
    // data_master gives cpu0_data_master, and two or more masters in address group 2 give
    // cpu0_masterGroup2.
    if (!multipleMastersPerWrapper) {
      // Only one master group in the module.
      return moduleName;
    }
    else if (masterNames.size()==1) {
      // Single-master address group.
      return moduleName + "_" + masterNames.get(0);
    }
    else {
      return moduleName + "_masterGroup" + addressGroup;
    }  
  }

  public SopcModule getModule() { return module; } // Set by doYourInternalPointers.

  /**
   * Stores the back-pointer and passes the system down to each kept device. Devices installed
   * later by patchConnectedDevices are visited only if this runs again.
   */
  public void doYourInternalPointers(SopcSystem sys, SopcModule mod)
  {
    module = mod;
    for (SopcConnectedDevice dev: connectedDevices)
    {
      dev.doYourInternalPointers(sys);
    }
  }

  // --------------------------------------------------------------------------------
  // designer convenience functions. 
  // ---------------------------------------------------------------------------------

  public SopcConnectedDevice getDeviceBySystemSlaveNameOrNull(String desiredSystemSlaveName)
  {
    for (SopcConnectedDevice dev : connectedDevices)
    {
      for(SopcSlave slave: dev.getSlaves()) {
        // Matches on any slave of the device, so a device exposing several slaves is found by any
        // of their system names.
        if (slave.getSystemSlaveName().equals(desiredSystemSlaveName)) {
          return dev;
        }
      }
    }
    return null;
  }

  public SopcConnectedDevice getDeviceBySystemSlaveName(String desiredSystemSlaveName) throws ErrorLogException
  {
    SopcConnectedDevice dev = getDeviceBySystemSlaveNameOrNull(desiredSystemSlaveName);
    if (dev!=null) return dev;
    // The module name goes into the error, so module must already be set by
    // doYourInternalPointers.
    throw new ErrorLogException(LogMessages.MAPPED_SLAVE_NOT_FOUND, desiredSystemSlaveName, module.getName());
  }

  public SopcConnectedDevice getDeviceBySlaveDescOrNull(String desiredSlaveDesc)
  {
    for (SopcConnectedDevice dev : connectedDevices)
    {
      if (dev.getSlaveDesc().equals(desiredSlaveDesc))
        return dev;
    }
    return null;
  }

  public SopcConnectedDevice getDeviceBySlaveDesc(String desiredSlaveDesc) throws ErrorLogException
  {
    SopcConnectedDevice dev = getDeviceBySlaveDescOrNull(desiredSlaveDesc);
    if (dev!=null) return dev;
    throw new ErrorLogException(LogMessages.MAPPED_SLAVE_NOT_FOUND, desiredSlaveDesc, module.getName());
  }

  public boolean isDeviceBySlaveDesc(String desiredSlaveDesc) 
  {
    SopcConnectedDevice dev = getDeviceBySlaveDescOrNull(desiredSlaveDesc);
    if (dev!=null) return true;
    return false;
  }
  
  /**
   * Returns a new list in natural string order, so callers may change it without touching the
   * group; duplicate descriptions are kept.
   */
  public List<String> getSlaveDescs()
  {
    List<String> slaveDescs = new ArrayList<String>();
  
    for (SopcConnectedDevice dev : connectedDevices) 
    {
      slaveDescs.add(dev.getSlaveDesc());
    }
    Collections.sort(slaveDescs);
    return slaveDescs;
  }

}

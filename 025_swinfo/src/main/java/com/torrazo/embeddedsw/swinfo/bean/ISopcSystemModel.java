/*
 * Declares the editable model of one system: its source file, the parsed SopcSystem, the selected
 * CPU module, master group and architecture, system-ID values, flash devices and device family.
 * Changes can be observed through registered PropertyChangeListeners, and the string constants
 * name the properties those events carry. loadMap and saveMap exchange the model with a
 * PersistModels store, and validate returns a boolean check of the current state.
 */
package com.torrazo.embeddedsw.swinfo.bean;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.utils.ICpuArchitecture;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.utilities.bean.IPersistModel;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Set;

public interface ISopcSystemModel extends IPersistModel {

   /**
    * Event property names that listeners can compare against PropertyChangeEvent names. The values
    * are the bean-style names of the related properties, except MODULES_ADDED, whose value repeats
    * its own constant name.
    */
   public final static String PROP_CPU_INFO_PROPERTY = "cpuInfo";

   public final static String MODULES_ADDED = "MODULES_ADDED";

   public final static String PROP_SOPCINFOFILE_PROPERTY ="sopcinfoFile";

   public final static String PROP_SYSTEM_TIMESTAMP_PROPERTY ="systemTimestamp";

   public final static String PROP_FLASHMEMORYLIST_PROPERTY = "flashMemories";

   public final static String SET_CPU_MASTER_GROUP_PROPERTY = "cpuMasterGroup";

   public final static String SET_PHYSICAL_CPU_NAME_PROPERTY = "physicalCpuName";

   public final static String SET_SOPC_SYSTEM_PROPERTY = "sopcSystem";

   public final static String PROP_CPUMODULES_PROPERTY = "cpuModules";

   public final static String PROP_CPUMODULE_PROPERTY = "cpuModule";

   public final static String PROP_SYSTEMIDHASH_PROPERTY = "systemIdHash";

   public final static String PROP_SYSTEMIDBASE_PROPERTY = "systemIdBase";

   public void setSopcinfoFile(File sopcinfoFile);

   public File getSopcinfoFile();

   public void setPhysicalCpuName(String physicalCpuName) throws RuntimeException;

   /**
    * Declared to throw a checked Exception, so every caller must handle or propagate it.
    */
   public void setSopcSystem(SopcSystem sopcSystem) throws Exception;

   public void addPropertyChangeListener(PropertyChangeListener propListener);

   public void removePropertyChangeListener(PropertyChangeListener propListener);

   public ICpuArchitecture getCpuArchitecture();

   public Integer getCpuArchitectureRevision();

   public ICpuInfo getCpuInfo();

   public void setCpuInfo(ICpuInfo cpuInfo);

   /**
    * Returns wrappers rather than SopcModule instances, in a Set, so a module cannot appear twice.
    */
   public Set<SopcModuleWrapper> getModules();

   public Set<SopcModuleWrapper> getBspSopcModules();

   public SopcSystem getSopcSystem();

   public String getPhysicalCpuName();

   public void setCpuArchitecture(ICpuArchitecture cpuArchitecture);

   public void setCpuArchitectureRevision(Integer revision);

   public void setCpuModule(SopcModule cpuModule);

   public SopcModule getCpuModule();

   public SopcMasterGroup getCpuMasterGroup();

   public void setCpuMasterGroup(SopcMasterGroup cpuMasterGroup);

   public List<SopcModule> getCpuModules();

   public void setCpuModules(List<SopcModule> cpuModules);

   public String getSystemIdBase();

   public String getSystemIdHash();

   public String getSystemTimestamp();

   /**
    * Sets the value that getSystemIdBase returns, even though its name ends in Address.
    */
   public void setSystemIdBaseAddress(String systemIdBase);

   public void setSystemIdHash(String SystemIdHash);

   public void loadMap(PersistModels models);

   public void saveMap(PersistModels models);

   public void setFlashMemories(List<SopcConnectedDevice> flashMemories);

   public List<SopcConnectedDevice> getFlashMemories();

   public void setSystemTimestamp(String systemTimestamp);

   public String getDeviceFamily();

   public void setDeviceFamily(String deviceFamily);

   public boolean validate();

   public PropertyChangeListener [] getPropertyChangeListeners();
}

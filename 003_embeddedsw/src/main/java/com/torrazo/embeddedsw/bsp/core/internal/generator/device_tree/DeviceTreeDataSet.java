package com.torrazo.embeddedsw.bsp.core.internal.generator.device_tree;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.spirit.MemoryMap;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Carries what the importer reads from the BSP settings into the device tree builder. It is filled
 * once by DeviceTreeImporter.importModel and then only read by DeviceTreeExporter.
 */
public class DeviceTreeDataSet
{
   IBsp             bsp              = null;
   MemoryMap        memoryMap        = null;
   Set<String>      drivers          = new HashSet<String>();

   /**
    * System configs
    */
   Map<String, String> systemConfig    = new LinkedHashMap<String, String>();

   /**
    * Fpga interface configs
    */
   Map<String, String> fpgaInterfaces  = new LinkedHashMap<String, String>();

   /**
    * Option flags configs
    */
   Map<String, String> optionFlags     = new LinkedHashMap<String, String>();

    /**
     * set memory map
     * @param memoryMap
     */
   public void setMemoryMap( MemoryMap memoryMap) {
       this.memoryMap = memoryMap;
   }

    /**
     * get memory map
     * @return memory map
     */
   public MemoryMap getMemoryMap() {
       return this.memoryMap;
   }

    /**
     * set the BSP
     * @param bsp
     */
   public void setBsp( IBsp bsp ) {
       this.bsp = bsp;
   }

    /**
     * get the BSP
     * @return IBsp
     */
   public IBsp getBsp() {
       return this.bsp;
   }

    /**
     * add a system config
     * @param systemConfig
     */
    public void addSystemConfig( String systemConfig, String value )
    {
        // An existing key keeps its place in the order and takes the new value.
        this.systemConfig.put( systemConfig, value );
    }

    /**
     * add a fpga interface config
     * @param fpgaInterfaces
     */
    public void addFpgaInterfacesConfig( String fpgaInterfaces, String value )
    {
        this.fpgaInterfaces.put( fpgaInterfaces, value );
    }

    /**
     * system configurations from hps.xml
     * @return system configs
     */
    public Map<String, String>  getSystemConfigs() {
        // Returns the live map, not a copy. The importer's putAll writes straight into this data
        // set.
        return this.systemConfig;
    }

    /**
     * fpga interface configurations from hps.xml
     * @return fpga interface configs
     */
    public Map<String, String> getFpgaInterfacesConfigs() {
        return this.fpgaInterfaces;
    }

    /**
     * option flag configurations from hps.xml
     * @return option flag configs
     */
    public Map<String, String> getOptionFlagsConfigs() {
        return this.optionFlags;
    }
}

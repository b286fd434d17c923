/*
 * Loads a hardware memory map from a register description file, applies register field values read
 * from two handoff XML files, and renders the result as device tree source text. create must run
 * before generate, because generate reads the memoryMap field that create fills; if create stops
 * early, memoryMap may be null or only partly loaded. Each configuration entry names a field as
 * three dot-separated parts. setFieldValue rewrites the name through fixup, maps the first part to
 * an instance and address block, then looks up the address block, register and field in turn,
 * logging and skipping any lookup that finds nothing.
 */
package com.torrazo.embeddedsw.devicetree;

import com.torrazo.embeddedsw.bsp.core.internal.generator.device_tree.DeviceTreeDataSet;
import com.torrazo.embeddedsw.csrinfo.Config;
import com.torrazo.embeddedsw.csrinfo.CsrDatabase;
import com.torrazo.embeddedsw.devicetree.builder.dts.DeviceTreeBuilder;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeSource;
import com.torrazo.embeddedsw.devicetree.report.DeviceTreeSourceReport;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Instance;
import com.torrazo.embeddedsw.spirit.Interface;
import com.torrazo.embeddedsw.spirit.MemoryMap;
import com.torrazo.embeddedsw.spirit.Register;
import com.torrazo.embeddedsw.utils.CsrXmlUtils;
import com.torrazo.embeddedsw.utils.SpiritXmlUtils;

import java.io.File;
import java.util.regex.Pattern;

public class DeviceTreeManipulator
{
  /**
   * create reads these three fixed input files: the register description and the two handoff
   * files.
   */
  public final static File IPXACT = new File(
                                             "/data/builder/p4root/depot/soc/baum_sw/hwlib/ipxact/altera.com_baum_lib_soc_top_3.0-10.xml");

  public final static File HPS_ISW_HANDOFF_DIR = new File(
                                                          "/tools/soceds/15.0/78/linux64/examples/hardware/a10_soc_devkit_ghrd/hps_isw_handoff/");
  public final static File HPS_XML = new File(HPS_ISW_HANDOFF_DIR, "hps.xml");
  public final static File EMIF_XML = new File(HPS_ISW_HANDOFF_DIR, "emif.xml");

  public final static String EOL = System.getProperty("line.separator");

  /**
   * Filled by create and read by generate; it stays null until the register description loads.
   */
  MemoryMap memoryMap;

  public void create()
  {

    // initialize memoryMap
    try
    {
      // Nothing can be set without a memory map, so a failure here prints the trace and ends
      // create at once.
      memoryMap = SpiritXmlUtils.createMemoryMap(IPXACT);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }

    // load hps setting to memoryMap
    try
    {
      CsrDatabase csrDatabase = CsrXmlUtils.createFromHpsXml(HPS_XML);
      for (final Config config : csrDatabase.getConfigs())
      {
        try
        {
          // A bad entry throws RuntimeException, which is caught here so that one unusable name
          // does not stop the rest of the list from loading.
          setFieldValue(memoryMap, config.getName(), config.getValue());
        }
        catch (RuntimeException e)
        {
          System.err.println("FIXME: failed to load config " + config.getName() + "=" + config.getValue());
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }

    // load emif setting to memoryMap
    try
    {
      // These entries are applied after the hps entries, so for a field named in both files, the
      // later setValue call comes from this file.
      CsrDatabase csrDatabase = CsrXmlUtils.createFromEmifXml(EMIF_XML);
      for (final Config config : csrDatabase.getConfigs())
      {
        try
        {

          setFieldValue(memoryMap, config.getName(), config.getValue());
        }
        catch (RuntimeException e)
        {
          System.err.println("FIXME: failed to load config " + config.getName() + "=" + config.getValue());
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }

  }

  public void set_node(String addressBlock, String nodeType)
  {
  }

  public void set_node_group(String addressBlock, String nodeGroupType)
  {
  }

  public String generate()
  {
    // Builds into an empty source model from a data set that carries only the memory map, then
    // renders that model through the report.
    DeviceTreeSource dts = new DeviceTreeSource();
    DeviceTreeDataSet dataSet = new DeviceTreeDataSet();
    dataSet.setMemoryMap(memoryMap);
    DeviceTreeBuilder builder = new DeviceTreeBuilder(dts, dataSet);
    builder.build();
    DeviceTreeSourceReport dtsReport = new DeviceTreeSourceReport(null, dts);
    return dtsReport.toString();
  }

  /**
   * Set field value with full name
   */
  private void setFieldValue(MemoryMap memoryMap, String name, Long value)
  {
    // Fixed to true, so a missing address block, register or field is logged to standard error and
    // the method returns without setting anything.
    boolean ignoreInvalidName = true;

    // check name format
    if (!Pattern.matches("\\w+\\.\\w+\\.\\w+", name))
      throw new RuntimeException("Unsupported name format: " + name);

    // fixup FIXME
    name = fixup(name);

    // get field from memory map
    String[] instanceAddressBlockRegisterFieldNames = name.split("\\.");
    // The parts are taken after fixup, so lookups use the renamed names. The format check above
    // guarantees exactly three word-character parts.
    String instanceAddressBlockName = instanceAddressBlockRegisterFieldNames[0];
    String registerName = instanceAddressBlockRegisterFieldNames[1];
    String fieldName = instanceAddressBlockRegisterFieldNames[2];
    // The first part is expected to map to an instance name and an address block name joined by a
    // dot, for example inst.block; null means the name is unknown.
    instanceAddressBlockName = SpiritXmlUtils.formatInstanceAddressBlockName(instanceAddressBlockName);
    if (instanceAddressBlockName == null)
    {
      throw new RuntimeException("Unknown instance and address block name: " + instanceAddressBlockRegisterFieldNames[0]);
    }
    String[] instanceAddressBlockNames = instanceAddressBlockName.split("\\.");
    String instanceName = instanceAddressBlockNames[0];
    String addressBlockName = instanceAddressBlockNames[1];
    Instance instance = memoryMap.getInstance(instanceName);
    AddressBlock addressBlock = null;
    // Every interface is checked and the last one holding the block wins, so if several interfaces
    // share the block name, the later one is used.
    for (Interface iface : instance.getInterfaces())
    {
      AddressBlock ifaceAddressBlock = iface.getAddressBlock(addressBlockName);
      if (ifaceAddressBlock != null) addressBlock = ifaceAddressBlock;
    }
    if (addressBlock == null)
    {
      if (ignoreInvalidName)
      {
        System.err.println("Can't find address block: " + addressBlockName);
        return;
      }
      else
      {
        throw new RuntimeException("Can't find address block: " + addressBlockName);
      }
    }
    Register register = addressBlock.getRegister(registerName);
    if (register == null)
    {
      if (ignoreInvalidName)
      {
        System.err.println("Can't find register: " + addressBlockName + "." + registerName);
        return;
      }
      else
      {
        throw new RuntimeException("Can't find register: " + addressBlockName + "." + registerName);
      }
    }
    Field field = register.getField(fieldName);
    if (field == null)
    {
      if (ignoreInvalidName)
      {
        System.err.println("Can't find field: " + addressBlockName + "." + registerName + "." + fieldName);
        return;
      }
      else
      {
        throw new RuntimeException("Can't find field: " + addressBlockName + "." + registerName + "." + fieldName);
      }

    }
    field.setValue(value);
  }

  /**
   * Rewrites known name mismatches and logs each part it changes. For example,
   * i_io48_pin_mux.r.abc becomes i_io48_pin_mux_dedicated_io_grp.r.ABC. In the fpga interface
   * group, the rgmii usefpga registers become emac ones, and the i2cemac ones gain an underscore.
   * Names outside these groups pass through unchanged.
   */
  @Deprecated
  private String fixup(String name)
  {
    String[] segments = name.split("\\.");
    String addressBlockName = segments[0];
    String registerName = segments[1];
    String fieldName = segments[2];

    String fixupAddressBlockName = addressBlockName;
    String fixupRegisterName = registerName;
    String fixupFieldName = fieldName;

    if ("i_io48_pin_mux".equals(addressBlockName))
    {
      fixupAddressBlockName = "i_io48_pin_mux_dedicated_io_grp";
      fixupFieldName = fieldName.toUpperCase();
    }
    else if ("i_io48_pin_mux_dedicated_io_grp".equals(addressBlockName))
    {
      // Only registers with this prefix get upper-case field names; other registers in this block
      // keep the field as given.
      if (registerName.startsWith("configuration_dedicated_io_"))
      {
        fixupFieldName = fieldName.toUpperCase();
      }
    }
    else if ("i_io48_pin_mux_fpga_interface_grp".equals(addressBlockName))
    {
      if ("pinmux_rgmii0_usefpga".equals(registerName))
      {
        fixupRegisterName = "pinmux_emac0_usefpga";
      }
      else if ("pinmux_rgmii1_usefpga".equals(registerName))
      {
        fixupRegisterName = "pinmux_emac1_usefpga";
      }
      else if ("pinmux_rgmii2_usefpga".equals(registerName))
      {
        fixupRegisterName = "pinmux_emac2_usefpga";
      }

      else if ("pinmux_i2cemac0_usefpga".equals(registerName))
      {
        fixupRegisterName = "pinmux_i2c_emac0_usefpga";
      }
      else if ("pinmux_i2cemac1_usefpga".equals(registerName))
      {
        fixupRegisterName = "pinmux_i2c_emac1_usefpga";
      }
      else if ("pinmux_i2cemac2_usefpga".equals(registerName))
      {
        fixupRegisterName = "pinmux_i2c_emac2_usefpga";
      }
    }

    // A change is found by comparing each part with its input, so a field name that is already
    // upper case produces no message.
    if (!fixupAddressBlockName.equals(addressBlockName))
    {
      System.err.println("FIXME: automatically renamed address block name " + addressBlockName + " to "
          + fixupAddressBlockName);
    }
    if (!fixupRegisterName.equals(registerName))
    {
      System.err.println("FIXME: automatically renamed register name " + registerName + " to " + fixupRegisterName);
    }
    if (!fixupFieldName.equals(fieldName))
    {
      System.err.println("FIXME: automatically renamed field name " + fieldName + " to " + fixupFieldName);
    }
    return fixupAddressBlockName + "." + fixupRegisterName + "." + fixupFieldName;
  }

}

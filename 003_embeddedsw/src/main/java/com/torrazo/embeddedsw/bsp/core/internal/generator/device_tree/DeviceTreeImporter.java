/*
 * Fills a DeviceTreeDataSet from the BSP's HPS settings directory. It fetches the BSP memory map
 * and sets register field values in it from the hps.xml and emif.xml CSR databases, then copies
 * the system, FPGA interface and option flag maps read from hps.xml. Each config name has the form
 * block.register.field; it is normalized by fixup, resolved to a field in the memory map, and
 * given its value. A config whose name is malformed or unknown is logged and skipped, so one bad
 * entry does not stop the rest.
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator.device_tree;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.csrinfo.Config;
import com.torrazo.embeddedsw.csrinfo.CsrDatabase;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Instance;
import com.torrazo.embeddedsw.spirit.Interface;
import com.torrazo.embeddedsw.spirit.MemoryMap;
import com.torrazo.embeddedsw.spirit.Register;
import com.torrazo.embeddedsw.utilities.HpsXmlUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utils.CsrXmlUtils;
import com.torrazo.embeddedsw.utils.MemoryMapUtils;
import com.torrazo.embeddedsw.utils.SpiritXmlUtils;

import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

public class DeviceTreeImporter {

    private static final String EOL = System.getProperty("line.separator");

    private IBsp bsp;

    /**
     * Constructor
     * @param bsp
     */
    public DeviceTreeImporter( IBsp bsp ) {
        this.bsp = bsp;
    }

	public void importModel(DeviceTreeDataSet dataSet)
	{
		// get the memory map for the bsp
		MemoryMap memoryMap = MemoryMapUtils.getMemoryMap(bsp);

		// load Hps.xml for the bootloader
		File hpsXml = new File(bsp.getHpsSettingsPath(), "hps.xml");
		// Both settings files are read from the same directory.
		File emifXml = new File(bsp.getHpsSettingsPath(), "emif.xml");

		// Any failure reading either file becomes a RuntimeException that keeps the original
		// cause. The emif.xml values are applied after the hps.xml ones.
		try {
            CsrDatabase csrDatabase = com.torrazo.embeddedsw.utils.CsrXmlUtils
                    .createFromHpsXml(hpsXml);
			applyCsrDatabase(memoryMap, csrDatabase);

            // load EMIF.xml for the bootloader
            CsrDatabase emifCsrDatabase = CsrXmlUtils
                    .createFromEmifXml(emifXml);
			applyCsrDatabase(memoryMap, emifCsrDatabase);
		} catch (Exception e) {
			throw new RuntimeException("Cannot read the preloader settings: " + e.getMessage(), e);
		}

		// The memory map stored here is the same object that was just updated in place.
		dataSet.setBsp(bsp);
		dataSet.setMemoryMap(memoryMap);

		// load system configurations from hps.xml
		Map<String, String> hpsXmlSystem = HpsXmlUtils.getSystemConfigs(hpsXml);
		// putAll replaces any existing key, and the LinkedHashMap keeps the keys in the order they
		// are inserted.
		dataSet.getSystemConfigs().putAll(hpsXmlSystem);

		// load fpga interfaces configurations from hps.xml
		Map<String, String> hpsXmlFpgaInterface = HpsXmlUtils
				.getFpgaInterfacesConfigs(hpsXml);
		dataSet.getFpgaInterfacesConfigs().putAll(hpsXmlFpgaInterface);

		// load option flag configurations from hps.xml
		Map<String, String> hpsXmlOptionFlags = HpsXmlUtils.getOptionFlagsConfigs(hpsXml);
		dataSet.getOptionFlagsConfigs().putAll(hpsXmlOptionFlags);
	}

    /**
     * Apply a CsrDatabase to a MemoryMap
     * @param memoryMap
     * @param csrDatabase
     */
    private void applyCsrDatabase(MemoryMap memoryMap, CsrDatabase csrDatabase) {
        for (Config config : csrDatabase.getConfigs()) {
            // Exceptions are caught per config, so a RuntimeException for one entry is logged with
            // its name and value, and the loop moves on to the next config.
            try {
                setFieldValue(memoryMap, config.getName(), config.getValue());
            } catch (RuntimeException e) {
                LoggingModelUtils.logDebug("FIXME: failed to load config "
                        + config.getName() + "=" + config.getValue());
                e.printStackTrace();
            }
        }
    }

	private void setFieldValue(MemoryMap memoryMap, String name, Long value) {
		// Because this is true, a missing address block, register or field is logged at debug
		// level and skipped instead of thrown.
		boolean ignoreInvalidName = true;

		// The whole name must be three dot-separated runs of word characters. For example,
		// "a_b.reg.fld" passes, while "a.b" or "a.b.c.d" throws.
		if (!Pattern.matches("\\w+\\.\\w+\\.\\w+", name)) {
			throw new RuntimeException("Unsupported name format: " + name);
		}

		name = fixup(name);

		String[] instanceAddressBlockRegisterFieldNames = name.split("\\.");
		String instanceAddressBlockName = instanceAddressBlockRegisterFieldNames[0];
		String registerName = instanceAddressBlockRegisterFieldNames[1];
		String fieldName = instanceAddressBlockRegisterFieldNames[2];

		// The result is expected in "instance.block" form, and null means the name is unknown. For
		// example, "inst.blk" gives instance "inst" and full block name "inst_blk".
		instanceAddressBlockName =
                SpiritXmlUtils.formatInstanceAddressBlockName(instanceAddressBlockName);
		if (instanceAddressBlockName == null) {
			throw new RuntimeException("Unknown instance and address block name: "
					+ instanceAddressBlockRegisterFieldNames[0]);
		}

		String[] instanceAddressBlockNames = instanceAddressBlockName.split("\\.");
		String instanceName = instanceAddressBlockNames[0];
		String addressBlockName = instanceAddressBlockNames[1];
		String fullAddressBlockName = instanceName + "_" + addressBlockName;

		Instance instance = memoryMap.getInstance(instanceName);
		AddressBlock addressBlock = null;
		// Every interface is searched without breaking, so if several hold the block, the last one
		// wins.
		for (Interface iface : instance.getInterfaces()) {
			AddressBlock ifaceAddressBlock = iface.getAddressBlock(fullAddressBlockName);
			if (ifaceAddressBlock != null) { 
			  addressBlock = ifaceAddressBlock;
			}
		}
		if (addressBlock == null) {
			if (ignoreInvalidName) {
				LoggingModelUtils.logDebug("Can't find address block: " + fullAddressBlockName);
				return;
			} else {
				throw new RuntimeException("Can't find address block: " + fullAddressBlockName);
			}
		}

		Register register = addressBlock.getRegister(registerName);
		if (register == null) {
			if (ignoreInvalidName) {
                LoggingModelUtils.logDebug("Can't find register: "
						+ fullAddressBlockName + "." + registerName);
				return;
            } else {
                throw new RuntimeException("Can't find register: "
						+ fullAddressBlockName + "." + registerName);
            }
        }

		Field field = register.getField(fieldName);
		if (field == null) {
			if (ignoreInvalidName) {
                LoggingModelUtils.logDebug("Can't find field: "
						+ fullAddressBlockName
						+ "." + registerName
						+ "." + fieldName);
				return;
			} else {
                throw new RuntimeException("Can't find field: "
						+ fullAddressBlockName
						+ "." + registerName
						+ "." + fieldName);

			}
		}

		// Reached only when the block, register and field all resolve.
		field.setValue(value);
	}

    @Deprecated
    private String fixup(String name) {
		String[] segments = name.split("\\.");
		String addressBlockName = segments[0];
		String registerName = segments[1];
		String fieldName = segments[2];

		String fixupAddressBlockName = addressBlockName;
		String fixupRegisterName = registerName;
		String fixupFieldName = fieldName;

		// For example, "i_io48_pin_mux.r.abc" becomes "i_io48_pin_mux_dedicated_io_grp.r.ABC".
		if ("i_io48_pin_mux".equals(addressBlockName)) {
			fixupAddressBlockName = "i_io48_pin_mux_dedicated_io_grp";
			fixupFieldName = fieldName.toUpperCase();
		} else if ("i_io48_pin_mux_dedicated_io_grp".equals(addressBlockName)) {
			if (registerName.startsWith("configuration_dedicated_io_")) {
				fixupFieldName = fieldName.toUpperCase();
			}
		} else if ("i_io48_pin_mux_fpga_interface_grp".equals(addressBlockName)) {
			// The rgmiiN registers map to emacN, for example pinmux_rgmii1_usefpga to
			// pinmux_emac1_usefpga. The i2cemacN registers map to i2c_emacN.
			if ("pinmux_rgmii0_usefpga".equals(registerName)) {
				fixupRegisterName = "pinmux_emac0_usefpga";
			} else if ("pinmux_rgmii1_usefpga".equals(registerName)) {
				fixupRegisterName = "pinmux_emac1_usefpga";
			} else if ("pinmux_rgmii2_usefpga".equals(registerName)) {
				fixupRegisterName = "pinmux_emac2_usefpga";
			} else if ("pinmux_i2cemac0_usefpga".equals(registerName)) {
				fixupRegisterName= "pinmux_i2c_emac0_usefpga";
            } else if ("pinmux_i2cemac1_usefpga".equals(registerName)) {
				fixupRegisterName= "pinmux_i2c_emac1_usefpga";
            } else if ("pinmux_i2cemac2_usefpga".equals(registerName)) {
				fixupRegisterName= "pinmux_i2c_emac2_usefpga";
            }
		}

		// Each changed segment is logged separately at debug level.
		if (!fixupAddressBlockName.equals(addressBlockName)) {
            LoggingModelUtils.logDebug("FIXME: automatically renamed address block name "
					+ addressBlockName + " to " + fixupAddressBlockName);
		}
		if (!fixupRegisterName.equals(registerName)) {
            LoggingModelUtils.logDebug("FIXME: automatically renamed register name "
					+ registerName + " to " + fixupRegisterName);
		}
		if (!fixupFieldName.equals(fieldName)) {
            LoggingModelUtils.logDebug("FIXME: automatically renamed field name "
					+ fieldName + " to " + fixupFieldName);
		}

		// The segments are rejoined with dots so the caller can split the name again.
		return fixupAddressBlockName + "." + fixupRegisterName + "."
				+ fixupFieldName;
	}
}

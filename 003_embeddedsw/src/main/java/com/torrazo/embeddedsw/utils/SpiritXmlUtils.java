/*
 * Reads an IP-XACT (SPIRIT tag) component description into a MemoryMap model, then files each
 * address block under a fixed, built-in table of device instances and their address windows.
 * createMemoryMap opens the file and passes the memory-map element to getMemoryMap. That method
 * builds blocks through getAddressBlock, getRegister, getReset and getField, then matches each
 * block against the windows. The instance table sits in a static list that is built lazily and
 * rebuilt on every getMemoryMap call, so formatInstanceAddressBlockName walks the Instance objects
 * of the latest parse. Any child element the parsers do not handle aborts the parse with a
 * RuntimeException.
 */
package com.torrazo.embeddedsw.utils;

import com.torrazo.embeddedsw.spirit.Access;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Instance;
import com.torrazo.embeddedsw.spirit.Interface;
import com.torrazo.embeddedsw.spirit.MemoryMap;
import com.torrazo.embeddedsw.spirit.Register;
import com.torrazo.embeddedsw.spirit.Reset;
import com.torrazo.embeddedsw.utilities.XmlUtils;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static; getDocument, getChildElementNodes, getChildElementNodeByName and
 * parseLong are inherited from XmlUtils.
 */
public class SpiritXmlUtils extends XmlUtils {

	/**
	 * Tags are compared against Node.getNodeName, which returns the qualified name as written, so
	 * a document must use the literal spirit: prefix. A different prefix bound to the same
	 * namespace would not match and would fall into the unsupported-node errors.
	 */
	static final String SPIRIT_COMPONENT = "spirit:component";
	static final String SPIRIT_MEMORYMAPS = "spirit:memoryMaps";
	static final String SPIRIT_MEMORYMAP = "spirit:memoryMap";
	static final String SPIRIT_ADDRESSBLOCK = "spirit:addressBlock";
	static final String SPIRIT_REGISTER = "spirit:register";
	static final String SPIRIT_FIELD = "spirit:field";
	static final String SPIRIT_NAME = "spirit:name";
	static final String SPIRIT_BASEADDRESS = "spirit:baseAddress";
	static final String SPIRIT_RANGE = "spirit:range";
	static final String SPIRIT_WIDTH = "spirit:width";
	static final String SPIRIT_DESCRIPTION = "spirit:description";
	static final String SPIRIT_ADDRESSOFFSET = "spirit:addressOffset";
	static final String SPIRIT_SIZE = "spirit:size";
	static final String SPIRIT_ACCESS = "spirit:access";
	static final String SPIRIT_RESET = "spirit:reset";
	static final String SPIRIT_BITOFFSET = "spirit:bitOffset";
	static final String SPIRIT_BITWIDTH = "spirit:bitWidth";
	static final String SPIRIT_VOLATILE = "spirit:volatile";
	static final String SPIRIT_ENUMERATEDVALUES = "spirit:enumeratedValues";
	static final String SPIRIT_DISPLAYNAME = "spirit:displayName";
	static final String SPIRIT_TESTABLE = "spirit:testable";
	static final String SPIRIT_VENDOREXTENSIONS = "spirit:vendorExtensions";
	static final String SPIRIT_TYPEIDENTIFIER = "spirit:typeIdentifier";
	static final String SPIRIT_MODIFIEDWRITEVALUE = "spirit:modifiedWriteValue";
	static final String SPIRIT_PARAMETERS = "spirit:parameters";

	/**
	 * Accepted and skipped when it appears inside a register.
	 */
	static final String SPIRIT_DIM = "spirit:dim";

	/**
	 * The two children getReset accepts inside spirit:reset.
	 */
	static final String SPIRIT_VALUE = "spirit:value";
	static final String SPIRIT_MASK = "spirit:mask";

	/**
	 * Shared instance table; null means not yet built. createKnownInstances fills it only when it
	 * is null, and getMemoryMap sets it back to null before each use, so Instance objects and the
	 * blocks attached to them last only until the next parse.
	 */
	static List<Instance> knownInstances = null;

	/**
	 * Takes item(0) of the spirit:component list, so only the first component in the document is
	 * read. Its memory-map element, found through getChildElementNodeByName, is converted by
	 * getMemoryMap, which also rebuilds the shared instance table as a side effect.
	 */
	public static MemoryMap createMemoryMap(File ipxactXmlFile) throws Exception {
		Document doc = getDocument(ipxactXmlFile);
		NodeList nodeList = doc.getElementsByTagName(SPIRIT_COMPONENT);
		Node componentNode = nodeList.item(0);
		Node memoryMapsNode = getChildElementNodeByName(componentNode, SPIRIT_MEMORYMAPS);
		Node memoryMapNode = getChildElementNodeByName(memoryMapsNode, SPIRIT_MEMORYMAP);
		return getMemoryMap(memoryMapNode);
	}

	/**
	 * Fills the table with fixed (interface, instance, type, base, range) entries. Order matters
	 * in two places: getMemoryMap gives each block to the first window that holds it, walking
	 * instances in list order, and formatInstanceAddressBlockName returns the first instance whose
	 * name is a prefix. An instance's place in the list is set by its first addInstance call.
	 */
	private static void createKnownInstances() {
		String interfaceName;
		String instanceName;
		String typeName;
		int baseAddress;
		int range;

		// Makes the call idempotent: a table that already exists, including one holding blocks
		// attached by getMemoryMap, is returned unchanged.
		if (knownInstances != null) {
			return;
		}

		knownInstances = new Vector<Instance>();

		interfaceName = "mpu_m0";
		instanceName = "i_noc";
		typeName = "soc_noc";
		baseAddress = 0xffd10000;
		range = 0x7100;
		// Each entry becomes one Interface window on the named instance, and addInstance creates
		// the instance on first sight.
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "soc2fpga_axi128";
		instanceName = "i_fpga_bridge";
		typeName = "soc_fpga_bridge";
		baseAddress = 0xc0000000;
		range = 0x3c000000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		// Same instance name as the entry above, so this window joins the existing i_fpga_bridge
		// Instance instead of creating a second one; the type name passed here is not used.
		interfaceName = "lwsoc2fpga_axi";
		instanceName = "i_fpga_bridge";
		typeName = "soc_fpga_bridge";
		baseAddress = 0xff200000;
		range = 0x00200000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		// The three EMAC entries share i_emac, which ends up with three windows in this order.
		interfaceName = "EMAC0_CSR";
		instanceName = "i_emac";
		typeName = "soc_emac_wrapper";
		baseAddress = 0xff800000;
		range = 0x0000105c;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "EMAC1_CSR";
		instanceName = "i_emac";
		typeName = "soc_emac_wrapper";
		baseAddress = 0xff802000;
		range = 0x0000105c;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "EMAC2_CSR";
		instanceName = "i_emac";
		typeName = "soc_emac_wrapper";
		baseAddress = 0xff804000;
		range = 0x0000105c;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "SDMMC_CSR";
		instanceName = "i_sdmmc";
		typeName = "soc_mobile_storage_wrapper";
		baseAddress = 0xff808000;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "QSPI_CSR";
		instanceName = "i_qspi";
		typeName = "soc_qspi_wrapper";
		baseAddress = 0xff809000;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		// Each ecc_ entry is its own instance, so every one gets a separate ocp_slv window.
		interfaceName = "ocp_slv";
		instanceName = "ecc_emac0_rx";
		typeName = "dpram_emac_rx_35x4096";
		baseAddress = 0xff8c0800;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_emac0_tx";
		typeName = "dpram_emac_tx_35x1024";
		baseAddress = 0xff8c0c00;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_emac1_rx";
		typeName = "dpram_emac_rx_35x4096";
		baseAddress = 0xff8c1000;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_emac1_tx";
		typeName = "dpram_emac_tx_35x1024";
		baseAddress = 0xff8c1400;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_emac2_rx";
		typeName = "dpram_emac_rx_35x4096";
		baseAddress = 0xff8c1800;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_emac2_tx";
		typeName = "dpram_emac_tx_35x1024";
		baseAddress = 0xff8c1c00;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_nandecc";
		typeName = "dpram_nandecc_16x768";
		baseAddress = 0xff8c2000;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_nandr";
		typeName = "dpram_nandr_32x32";
		baseAddress = 0xff8c2400;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_nandw";
		typeName = "dpram_nandw_32x128";
		baseAddress = 0xff8c2800;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_sdmmc";
		typeName = "dpram_sdmmc_32x1024";
		baseAddress = 0xff8c2c00;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_onchip_ram";
		typeName = "spram_onchip_64x32768";
		baseAddress = 0xff8c3000;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_dmac";
		typeName = "dpram_dmac_64x512";
		baseAddress = 0xff8c8000;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_qspi";
		typeName = "spram_qspi_32x128";
		baseAddress = 0xff8c8400;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_otg0";
		typeName = "spram_otg_35x8192";
		baseAddress = 0xff8c8800;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_otg1";
		typeName = "spram_otg_35x8192";
		baseAddress = 0xff8c8c00;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		// i_qspi already exists from the QSPI_CSR entry, so this second window is added to it and
		// the instance keeps its earlier list position.
		interfaceName = "QSPI_XIP";
		instanceName = "i_qspi";
		typeName = "soc_qspi_wrapper";
		baseAddress = 0xffa00000;
		range = 0x100000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		// Both USB entries use the interface name USB_CSR0 but different instance names, so two
		// instances each get one window under the same interface name.
		interfaceName = "USB_CSR0";
		instanceName = "i_usbotg_0";
		typeName = "soc_usbotg_wrapper";
		baseAddress = 0xffb00000;
		range = 0x30944;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "USB_CSR0";
		instanceName = "i_usbotg_1";
		typeName = "soc_usbotg_wrapper";
		baseAddress = 0xffb40000;
		range = 0x30944;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "NAND_CSR";
		instanceName = "i_nand";
		typeName = "soc_nand_wrapper";
		baseAddress = 0xffb80000;
		range = 0x5D4;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		// Joins i_nand as a second window after NAND_CSR.
		interfaceName = "NAND_IND";
		instanceName = "i_nand";
		typeName = "soc_nand_wrapper";
		baseAddress = 0xffb90000;
		range = 0x10000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "UART0";
		instanceName = "i_uart_0";
		typeName = "soc_uart_wrapper";
		baseAddress = 0xffc02000;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "UART0";
		instanceName = "i_uart_1";
		typeName = "soc_uart_wrapper";
		baseAddress = 0xffc02100;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "I2C0";
		instanceName = "i_i2c_0";
		typeName = "soc_i2c_wrapper";
		baseAddress = 0xffc02200;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "I2C0";
		instanceName = "i_i2c_1";
		typeName = "soc_i2c_wrapper";
		baseAddress = 0xffc02300;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "I2C0";
		instanceName = "i_i2c_emac_0";
		typeName = "soc_i2c_wrapper";
		baseAddress = 0xffc02400;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "I2C0";
		instanceName = "i_i2c_emac_1";
		typeName = "soc_i2c_wrapper";
		baseAddress = 0xffc02500;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "I2C0";
		instanceName = "i_i2c_emac_2";
		typeName = "soc_i2c_wrapper";
		baseAddress = 0xffc02600;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "OSC1_TIMER0";
		instanceName = "i_timer_sp_0";
		typeName = "soc_timer_wrapper";
		baseAddress = 0xffc02700;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "OSC1_TIMER0";
		instanceName = "i_timer_sp_1";
		typeName = "soc_timer_wrapper";
		baseAddress = 0xffc02800;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "GPIO0";
		instanceName = "i_gpio_0";
		typeName = "soc_gpio_wrapper";
		baseAddress = 0xffc02900;
		range = 0x80;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "GPIO0";
		instanceName = "i_gpio_1";
		typeName = "soc_gpio_wrapper";
		baseAddress = 0xffc02A00;
		range = 0x80;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "GPIO0";
		instanceName = "i_gpio_2";
		typeName = "soc_gpio_wrapper";
		baseAddress = 0xffc02B00;
		range = 0x80;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "io48_mmr_slv";
		instanceName = "i_io48_hmc_mmr";
		typeName = "io48_mmr_slave";
		baseAddress = 0xffcfa000;
		range = 0x1000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ocp_slv";
		instanceName = "ecc_hmc";
		typeName = "soc_hmc_ecc_adp_slave";
		baseAddress = 0xffcfb000;
		range = 0x500;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		// i_sec_mgr is created here with this window; the secmgr_OCP_SLV entry further down adds a
		// second window to it.
		interfaceName = "secmgr_OCP_RO";
		instanceName = "i_sec_mgr";
		typeName = "soc_security_manager";
		baseAddress = 0xffcfe000;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "soc_fpga_manager_Img_OCP_SLV";
		instanceName = "i_fpga_mgr";
		typeName = "soc_fpga_manager";
		baseAddress = 0xffcfe400;
		range = 0x400;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		// These timers take the OSC1_TIMER0 interface name like the two earlier timer entries but
		// are separate instances.
		interfaceName = "OSC1_TIMER0";
		instanceName = "i_timer_sys_0";
		typeName = "soc_timer_wrapper";
		baseAddress = 0xffd00000;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "OSC1_TIMER0";
		instanceName = "i_timer_sys_1";
		typeName = "soc_timer_wrapper";
		baseAddress = 0xffd00100;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "WATCHDOG0";
		instanceName = "i_watchdog_0";
		typeName = "soc_watchdog_wrapper";
		baseAddress = 0xffd00200;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "WATCHDOG0";
		instanceName = "i_watchdog_1";
		typeName = "soc_watchdog_wrapper";
		baseAddress = 0xffd00300;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "secmgr_OCP_SLV";
		instanceName = "i_sec_mgr";
		typeName = "soc_security_manager";
		baseAddress = 0xffd02000;
		range = 0x1000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "soc_fpga_manager_Csr_OCP_SLV";
		instanceName = "i_fpga_mgr";
		typeName = "soc_fpga_manager";
		baseAddress = 0xffd03000;
		range = 0x1000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "soc_clock_manager_OCP_SLV";
		instanceName = "i_clk_mgr";
		typeName = "soc_clock_manager";
		baseAddress = 0xffd04000;
		range = 0x180;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "soc_reset_manager_OCP_SLV";
		instanceName = "i_rst_mgr";
		typeName = "soc_reset_manager";
		baseAddress = 0xffd05000;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "sysmgr_OCP_SLV";
		instanceName = "i_sys_mgr";
		typeName = "soc_system_manager";
		baseAddress = 0xffd06000;
		range = 0x300;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "soc_3v_io48_pin_mux_OCP_SLV";
		instanceName = "i_io48_pin_mux";
		typeName = "soc_3v_io48_pin_mux";
		baseAddress = 0xffd07000;
		range = 0x500;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		// DMA_NS and DMA_S become two windows of the single i_dma instance.
		interfaceName = "DMA_NS";
		instanceName = "i_dma";
		typeName = "soc_dma_wrapper";
		baseAddress = 0xffda0000;
		range = 0x1000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "DMA_S";
		instanceName = "i_dma";
		typeName = "soc_dma_wrapper";
		baseAddress = 0xffda1000;
		range = 0x1000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "SPIS0";
		instanceName = "i_spis_0";
		typeName = "soc_ssi_slave_wrapper";
		baseAddress = 0xffda2000;
		range = 0x80;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "SPIS0";
		instanceName = "i_spis_1";
		typeName = "soc_ssi_slave_wrapper";
		baseAddress = 0xffda3000;
		range = 0x80;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "SPIM0";
		instanceName = "i_spim_0";
		typeName = "soc_ssi_master_wrapper";
		baseAddress = 0xffda4000;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "SPIM0";
		instanceName = "i_spim_1";
		typeName = "soc_ssi_master_wrapper";
		baseAddress = 0xffda5000;
		range = 0x100;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "RAM";
		instanceName = "i_ram";
		typeName = "soc_onchip_ram";
		baseAddress = 0xffe00000;
		range = 0x40000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "ROM";
		instanceName = "i_rom";
		typeName = "soc_onchip_rom";
		baseAddress = 0xfffC0000;
		range = 0x20000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		// The last two entries share the interface name init; as the final instances in the list
		// they are checked last when blocks are placed.
		interfaceName = "init";
		instanceName = "mpu_reg_scu";
		typeName = "phantom_scu";
		baseAddress = 0xFFFFC000;
		range = 0x2000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);

		interfaceName = "init";
		instanceName = "mpu_reg_l2";
		typeName = "phantom_l2";
		baseAddress = 0xFFFFF000;
		range = 0x1000;
		addInstance(interfaceName, instanceName, typeName, baseAddress, range);
	}

	/**
	 * Appends one window to the instance named instanceName, creating that instance with typeName
	 * if the table has none yet. Instance names stay unique in the list, so typeName is only used
	 * on the first call for a given name. Windows keep the order of their calls.
	 */
	private static void addInstance(String interfaceName, String instanceName, String typeName, int baseAddress, int range) {

		Instance interfaceInstance = null;

		// The loop does not break; since names are unique, at most one instance can match, so the
		// result is the same.
		for (Instance instance : knownInstances) {
			if (instance.getName().equals(instanceName)) {
				interfaceInstance = instance;
			}
		}

		if (interfaceInstance == null) {
			interfaceInstance = new Instance(instanceName, typeName);
			knownInstances.add(interfaceInstance);
		}

		interfaceInstance.addInterface(new Interface(interfaceName, baseAddress, range));

	}

	/**
	 * Entry point for readers of the table; it builds the table on first use.
	 */
	private static List<Instance> getKnownInstances() {
		createKnownInstances();
		return knownInstances;
	}

	/**
	 * Turns a flat name into instance.block form by finding the first known instance whose name
	 * starts the string, then cutting that name and one underscore from the front. Example:
	 * "i_uart_1_rbr" matches i_uart_1 and gives "i_uart_1.rbr". If the prefix match has no
	 * underscore after it, replaceAll leaves the string whole, so "i_ramx" would give
	 * "i_ram.i_ramx". Returns null when no instance name is a prefix. The instance name is used as
	 * a regex unescaped; the names in the table hold only letters, digits and underscores.
	 */
	public static String formatInstanceAddressBlockName(String instanceAddressBlockName) {

		for (Instance knownInstance : getKnownInstances()) {
			String knownInstanceName = knownInstance.getName();
			if (instanceAddressBlockName.startsWith(knownInstanceName)) {
				String addressBlockName = instanceAddressBlockName.replaceAll("^" + knownInstanceName + "_", "");
				return knownInstanceName + "." + addressBlockName;
			}
		}

		return null;
	}

	/**
	 * Collects the map's name and its blocks in document order, then assigns each block to a
	 * window of the freshly built instance table. The returned MemoryMap holds every known
	 * instance, including those with no blocks. A block that fits no window is parsed but left out
	 * of the result.
	 */
	public static MemoryMap getMemoryMap(Node memoryMapNode) {
		List<AddressBlock> addressBlocks = new Vector<AddressBlock>();
		String memoryMapName = null;
		// Children of the memory map may only be spirit:name and spirit:addressBlock; a later
		// spirit:name overrides an earlier one, and memoryMapName stays null if none is present.
		for (Node elementNode : getChildElementNodes(memoryMapNode)) {
			String elementNodeName = elementNode.getNodeName();
			if (SPIRIT_NAME.equals(elementNodeName)) {
				memoryMapName = elementNode.getTextContent();
			} else if (SPIRIT_ADDRESSBLOCK.equals(elementNodeName)) {
				addressBlocks.add(getAddressBlock(elementNode));
			} else {
				throw new RuntimeException("Unsupported node: " + elementNodeName);
			}
		}

		// start from fresh instances so blocks of earlier memory maps are not carried over
		knownInstances = null;
		List<Instance> instancesWithAddressBlock = getKnownInstances();

		// LinkedHashSet keeps document order, so blocks are added to a window in the order they
		// appear in the XML.
		Set<AddressBlock> remainingAddressBlocks = new LinkedHashSet<AddressBlock>();
		remainingAddressBlocks.addAll(addressBlocks);

		// add address blocks to instances, process one instance at a time, one
		// address block at a time
		for (Instance instance : instancesWithAddressBlock) {
			for (Interface iface : instance.getInterfaces()) {
				// Matches are collected separately and removed only after the inner loop, because
				// removing from remainingAddressBlocks while iterating over it would throw
				// ConcurrentModificationException.
				Set<AddressBlock> processedAddressBlock = new LinkedHashSet<AddressBlock>();
				for (AddressBlock addressBlock : remainingAddressBlocks) {

					// A block fits when its whole span lies inside the window, end included.
					// Example: a window at 0x1000 with range 0x100 spans up to 0x1100. A block at
					// 0x1080 with range 0x80 ends at 0x1100 and fits. A block at 0x10c0 with range
					// 0x80 ends at 0x1140 and does not, so it stays for later windows.
					boolean startsFromInstanceBaseAddress = addressBlock.getBaseAddress() >= iface.getBaseAddress();
					boolean endsBeforeInstanceRange = addressBlock.getBaseAddress() + addressBlock.getRange() <= iface.getBaseAddress()
							+ iface.getRange();
					boolean isWithinRange = startsFromInstanceBaseAddress && endsBeforeInstanceRange;
					if (isWithinRange) {
						processedAddressBlock.add(addressBlock);
						// name truncation is currently disabled
						boolean truncatedAddressBlockName = false;
						String addressBlockName = addressBlock.getName();
						if (truncatedAddressBlockName) {
							String newAddressBlockName = addressBlockName.replaceAll("^" + instance.getName() + "_", "");
							if (addressBlockName.equals(newAddressBlockName)) {
								throw new RuntimeException("Address block name does not use interface name as prefix: " + newAddressBlockName + " "
										+ iface.getName());
							}
							addressBlockName = newAddressBlockName;
						}
						// With truncation off this writes back the unchanged name; the name is
						// only rewritten when the stripping branch runs.
						addressBlock.setName(addressBlockName);
						iface.addAddressBlock(addressBlock);
					}
				}
				// Taking matched blocks out means each block is attached to at most one window,
				// even when windows overlap.
				remainingAddressBlocks.removeAll(processedAddressBlock);
			}
		}

		// The instances are the table objects themselves, now carrying their blocks, so the shared
		// table and this map refer to the same objects.
		MemoryMap memoryMap = new MemoryMap(memoryMapName);
		memoryMap.getInstances().addAll(instancesWithAddressBlock);
		return memoryMap;
	}

	/**
	 * Builds one block from its children; a later duplicate element overrides an earlier one. A
	 * missing name leaves "", and a missing base, range or width leaves 0. The long from parseLong
	 * is cast to int, which keeps only its low 32 bits. Registers keep document order.
	 */
	public static AddressBlock getAddressBlock(Node addressBlockNode) {
		List<Register> registers = new Vector<Register>();
		String addressBlockName = "";
		int baseAddress = 0;
		int range = 0;
		int width = 0;
		for (Node elementNode : getChildElementNodes(addressBlockNode)) {
			String elementNodeName = elementNode.getNodeName();
			if (SPIRIT_NAME.equals(elementNodeName)) {
				addressBlockName = elementNode.getTextContent();
			} else if (SPIRIT_BASEADDRESS.equals(elementNodeName)) {
				baseAddress = (int) parseLong(elementNode);
			} else if (SPIRIT_RANGE.equals(elementNodeName)) {
				range = (int) parseLong(elementNode);
			} else if (SPIRIT_WIDTH.equals(elementNodeName)) {
				width = (int) parseLong(elementNode);
			} else if (SPIRIT_REGISTER.equals(elementNodeName)) {
				registers.add(getRegister(elementNode));
			} else {
				throw new RuntimeException("Unsupported node: " + elementNodeName);
			}
		}

		AddressBlock addressBlock = new AddressBlock(addressBlockName, baseAddress, range, width);
		addressBlock.getRegisters().addAll(registers);
		return addressBlock;
	}

	/**
	 * Reads register properties first and builds fields afterwards, because getField needs this
	 * register's Reset and spirit:reset may follow the fields in the document. A register with no
	 * spirit:reset gets a null reset, which each field then reports as a warning. Description,
	 * display name, vendor extensions, type identifier, parameters, volatile and dim are accepted
	 * and ignored.
	 */
	public static Register getRegister(Node registerNode) {
		List<Node> fieldNodes = new Vector<Node>();
		List<Field> fields = new Vector<Field>();
		int addressOffset = 0;
		int size = 0;
		Access access = null;
		Reset reset = null;
		String registerName = "";
		for (Node elementNode : getChildElementNodes(registerNode)) {
			String elementNodeName = elementNode.getNodeName();
			if (SPIRIT_NAME.equals(elementNodeName)) {
				registerName = elementNode.getTextContent();
			} else if (SPIRIT_DESCRIPTION.equals(elementNodeName)) {
				// FIXME: get description from register
			} else if (SPIRIT_ADDRESSOFFSET.equals(elementNodeName)) {
				addressOffset = (int) parseLong(elementNode);
			} else if (SPIRIT_SIZE.equals(elementNodeName)) {
				size = (int) parseLong(elementNode);
			} else if (SPIRIT_ACCESS.equals(elementNodeName)) {
				// Access.fromString receives the raw text content.
				access = Access.fromString(elementNode.getTextContent());
			} else if (SPIRIT_RESET.equals(elementNodeName)) {
				reset = getReset(elementNode);
			} else if (SPIRIT_FIELD.equals(elementNodeName)) {
				// do after register elements are parsed
				fieldNodes.add(elementNode);
			} else if (SPIRIT_DISPLAYNAME.equals(elementNodeName)) {
			} else if (SPIRIT_VENDOREXTENSIONS.equals(elementNodeName)) {
			} else if (SPIRIT_TYPEIDENTIFIER.equals(elementNodeName)) {
			} else if (SPIRIT_PARAMETERS.equals(elementNodeName)) {
			} else if (SPIRIT_VOLATILE.equals(elementNodeName)) {
			} else if (SPIRIT_DIM.equals(elementNodeName)) {
			} else {
				throw new RuntimeException("Unsupported node: " + elementNodeName);
			}
		}

		// Runs only after every child has been read, so reset is final here whatever its position
		// among the children.
		for (Node fieldNode : fieldNodes) {
			fields.add(getField(fieldNode, reset));
		}

		Register register = new Register(registerName, addressOffset, size, access, reset);
		register.getFields().addAll(fields);
		return register;
	}

	/**
	 * Wraps the register's reset value and mask; either stays null when its element is absent. Any
	 * other child aborts the parse.
	 */
	public static Reset getReset(Node resetNode) {
		Long value = null;
		Long mask = null;
		for (Node elementNode : getChildElementNodes(resetNode)) {
			String elementNodeName = elementNode.getNodeName();
			if (SPIRIT_VALUE.equals(elementNodeName)) {
				value = parseLong(elementNode);
			} else if (SPIRIT_MASK.equals(elementNodeName)) {
				mask = parseLong(elementNode);
			} else {
				throw new RuntimeException("Unsupported node: " + elementNodeName);
			}
		}

		Reset reset = new Reset(value, mask);
		return reset;
	}

	/**
	 * Reads a field's position, width and access, then pulls the field's own reset value out of
	 * the register reset. Description, volatile, enumerated values, display name, testable, type
	 * identifier, modified write value, parameters and vendor extensions are accepted and ignored.
	 * A missing name stays null, and a missing offset or width stays 0.
	 */
	public static Field getField(Node fieldNode, Reset registerReset) {
		String fieldName = null;
		int bitOffset = 0;
		int bitWidth = 0;
		Access access = null;
		for (Node elementNode : getChildElementNodes(fieldNode)) {
			String elementNodeName = elementNode.getNodeName();
			if (SPIRIT_NAME.equals(elementNodeName)) {
				fieldName = elementNode.getTextContent();
			} else if (SPIRIT_DESCRIPTION.equals(elementNodeName)) {
				// FIXME: put field description in the field
			} else if (SPIRIT_BITOFFSET.equals(elementNodeName)) {
				bitOffset = (int) parseLong(elementNode);
			} else if (SPIRIT_BITWIDTH.equals(elementNodeName)) {
				bitWidth = (int) parseLong(elementNode);
			} else if (SPIRIT_VOLATILE.equals(elementNodeName)) {
			} else if (SPIRIT_ACCESS.equals(elementNodeName)) {
				access = Access.fromString(elementNode.getTextContent());
			} else if (SPIRIT_ENUMERATEDVALUES.equals(elementNodeName)) {
			} else if (SPIRIT_DISPLAYNAME.equals(elementNodeName)) {
			} else if (SPIRIT_TESTABLE.equals(elementNodeName)) {
			} else if (SPIRIT_TYPEIDENTIFIER.equals(elementNodeName)) {
			} else if (SPIRIT_MODIFIEDWRITEVALUE.equals(elementNodeName)) {
			} else if (SPIRIT_PARAMETERS.equals(elementNodeName)) {
			} else if (SPIRIT_VENDOREXTENSIONS.equals(elementNodeName)) {
			} else {
				throw new RuntimeException("Unsupported node: " + elementNodeName);
			}
		}

		// shift is the shift of the register field value from the zero offset
		long fieldShift = (long) Math.pow(2, bitOffset);
		// mask is set of all bit fields of this register field
		long fieldMask = (long) (Math.pow(2, bitWidth) - 1) * fieldShift;
		long fieldResetValue;
		// The mask check only warns; the value is extracted either way. Example: a register mask
		// of 0x0F against field mask 0x70 gives 0x70 & 0x0F = 0, which is not 0x70, so a warning
		// is printed.
		if (registerReset != null) {
			// the field bits should be covered by the register reset mask
			if (registerReset.getMask() != null && ((fieldMask & registerReset.getMask()) != fieldMask)) {
				System.err.println("WARNING: Field reset mask must be equal to or subset of register reset mask: " + fieldName);
			}
			// translate the reset value to a field value of zero base
			fieldResetValue = ((registerReset.getValue() & fieldMask) / fieldShift);
		} else {
			System.err.println("WARNING: field reset value known: " + fieldName);
			// Without a register reset the field's reset value defaults to 0 after the warning.
			fieldResetValue = 0;
		}
		return new Field(fieldName, bitOffset, bitWidth, access, fieldResetValue);
	}

}

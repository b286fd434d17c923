/*
 * Fills a parent device tree node from a DeviceTreeDataSet. build() first sets the cell counts and
 * runs the inherited build, then adds clock sources, the instance nodes, the FPGA bridge nodes and
 * the option flag properties, in that order. Each step reads its own part of the data set: system
 * configs, the memory map, FPGA interface configs or option flags. Every step writes under the
 * same parent node. Setting properties come from the BSP's single OS element, which
 * getBaseSwElement supplies to the base class.
 */
package com.torrazo.embeddedsw.devicetree.builder.dts;

import com.torrazo.embeddedsw.bsp.core.internal.generator.device_tree.DeviceTreeDataSet;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.devicetree.builder.instanceNode.AbstractInstanceNodeBuilder;
import com.torrazo.embeddedsw.devicetree.builder.instanceNode.InstanceNodeBuilderFactory;
import com.torrazo.embeddedsw.devicetree.builder.node.AbstractNodeBuilder;
import com.torrazo.embeddedsw.devicetree.builder.node.ClocksNodeBuilder;
import com.torrazo.embeddedsw.devicetree.builder.node.FpgaBridgeNodeBuilder;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;
import com.torrazo.embeddedsw.spirit.Instance;
import com.torrazo.embeddedsw.spirit.MemoryMap;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DeviceTreeBuilder extends AbstractInstanceNodeBuilder {

    /**
     * Every step reads from this data set, and the constructor does not check it, so a null data
     * set fails at the first access.
     */
    private DeviceTreeDataSet dataSet;

    public DeviceTreeBuilder(IDeviceTreeNode parentNode, DeviceTreeDataSet dataSet) {

        super(parentNode);

        this.dataSet = dataSet;
    }

    protected MemoryMap getMemoryMap() {

        return this.dataSet.getMemoryMap();
    }

    @Override
    public void build() {

        IDeviceTreeNode node = getParentNode();

        // One 32-bit cell each for address and size, as the device tree convention reads these
        // counts for child reg entries.
        new DeviceTreeProperty(node, "#address-cells", DeviceTreePropertyValue.create(1));
        new DeviceTreeProperty(node, "#size-cells", DeviceTreePropertyValue.create(1));

        super.build();

        addClocksNode();

        addInstanceNodes();

        addBridgeNodes();

        addOptionFlagNodes();
    }

    public void addClocksNode() {

        Map<String, String> systemConfigs = this.dataSet.getSystemConfigs();

        // A clock source is added only for a key that is present. The value is parsed as a double
        // and then narrowed, so "25000000.0" gives 25000000. A non-numeric value throws
        // NumberFormatException.
        final String EOSC1_CONFIG_NAME = "eosc1_clk_hz";
        final String CB_INTOSC_LS_CONFIG_NAME = "cb_intosc_ls_clk_hz";
        final String F2H_FREE_CONFIG_NAME = "f2h_free_clk_hz";

        final String EOSC1_INTERFACE_NAME = "eosc1";
        final String CB_INTOSC_LS_INTERFACE_NAME = "cb_intosc_ls";
        final String F2H_FREE_INTERFACE_NAME = "f2h_free";

        final String ALTERA_ARRIA10_HPS_HW_CLASS = "altera_arria10_hps";

        ClocksNodeBuilder clocksNodeBuilder = new ClocksNodeBuilder(getParentNode());

        if (systemConfigs.containsKey(EOSC1_CONFIG_NAME)) {

            // The name becomes, for example, "altera_arria10_hps_eosc1".
            String clockSourceName = ALTERA_ARRIA10_HPS_HW_CLASS + "_" + EOSC1_INTERFACE_NAME;

            // Narrowing from double to int saturates, so "3.0E9" becomes 2147483647, and any
            // fraction is dropped.
            int frequency = (int)Double.parseDouble(systemConfigs.get(EOSC1_CONFIG_NAME));

            clocksNodeBuilder.addClockSource(clockSourceName, frequency);
        }

        if (systemConfigs.containsKey(CB_INTOSC_LS_CONFIG_NAME)) {

            String clockSourceName = ALTERA_ARRIA10_HPS_HW_CLASS + "_" + CB_INTOSC_LS_INTERFACE_NAME;

            int frequency = (int)Double.parseDouble(systemConfigs.get(CB_INTOSC_LS_CONFIG_NAME));

            clocksNodeBuilder.addClockSource(clockSourceName, frequency);
        }

        if (systemConfigs.containsKey(F2H_FREE_CONFIG_NAME)) {

            String clockSourceName = ALTERA_ARRIA10_HPS_HW_CLASS + "_" + F2H_FREE_INTERFACE_NAME;

            int frequency = (int)Double.parseDouble(systemConfigs.get(F2H_FREE_CONFIG_NAME));

            clocksNodeBuilder.addClockSource(clockSourceName, frequency);
        }

        // The clocks node is built even when none of the three keys exist.
        clocksNodeBuilder.build();
    }

    public void addInstanceNodes() {

        // A LinkedHashSet keeps the builders in memory-map instance order and drops any builder
        // equal to one already added. All builders are created before any is built, so a missing
        // builder throws before any instance node is built.
        Set<AbstractNodeBuilder> builders = new LinkedHashSet<AbstractNodeBuilder>();

        for (Instance instance : this.dataSet.getMemoryMap().getInstances()) {

            AbstractNodeBuilder nodeGroupBuilder = null;

            IDriverElement driverElement = null;

            // Without a BSP no driver is looked up, so no instance nodes are made.
            if (this.dataSet.getBsp() != null) {

                driverElement = this.dataSet.getBsp().getSoftwareElementSupport().getDriver(instance.getName());
            }

            if (driverElement != null && driverElement.isDeviceTreeNode()) {

                nodeGroupBuilder = InstanceNodeBuilderFactory.create(getParentNode(), instance, driverElement);

                // A driver that asks for a device tree node but has no matching builder stops the
                // whole build.
                if (nodeGroupBuilder == null) {
                    throw new RuntimeException("No node builder available for instance: " + instance.getName());
                }

                builders.add(nodeGroupBuilder);
            }
        }

        for (AbstractNodeBuilder builder : builders) {
            builder.build();
        }
    }

    public void addBridgeNodes() {

        Map<String, String> fpgaInterfacesConfig = this.dataSet.getFpgaInterfacesConfigs();

        // A bridge node is built for each key that is present, and isTrue sets its enabled flag.
        // Bridges are built in this fixed order, whatever the map's order is.
        final String HPS2FPGA_CONFIG_NAME = "H2F_AXI_MASTER";
        final String LWHPS2FPGA_CONFIG_NAME = "LWH2F_AXI_MASTER";
        final String FPGA2HPS_CONFIG_NAME = "F2H_AXI_SLAVE";
        final String FPGA2SDRAM0_CONFIG_NAME = "F2SDRAM0_AXI_SLAVE";
        final String FPGA2SDRAM1_CONFIG_NAME = "F2SDRAM1_AXI_SLAVE";
        final String FPGA2SDRAM2_CONFIG_NAME = "F2SDRAM2_AXI_SLAVE";

        if (fpgaInterfacesConfig.containsKey(HPS2FPGA_CONFIG_NAME)) {

            boolean enabled = isTrue(fpgaInterfacesConfig.get(HPS2FPGA_CONFIG_NAME));

            new FpgaBridgeNodeBuilder(getParentNode(), FpgaBridgeNodeBuilder.BridgeType.HPS2FPGA, enabled).build();
        }

        if (fpgaInterfacesConfig.containsKey(LWHPS2FPGA_CONFIG_NAME)) {

            boolean enabled = isTrue(fpgaInterfacesConfig.get(LWHPS2FPGA_CONFIG_NAME));

            new FpgaBridgeNodeBuilder(getParentNode(), FpgaBridgeNodeBuilder.BridgeType.LWHPS2FPGA, enabled).build();
        }

        if (fpgaInterfacesConfig.containsKey(FPGA2HPS_CONFIG_NAME)) {

            boolean enabled = isTrue(fpgaInterfacesConfig.get(FPGA2HPS_CONFIG_NAME));

            new FpgaBridgeNodeBuilder(getParentNode(), FpgaBridgeNodeBuilder.BridgeType.FPGA2HPS, enabled).build();
        }

        if (fpgaInterfacesConfig.containsKey(FPGA2SDRAM0_CONFIG_NAME)) {

            boolean enabled = isTrue(fpgaInterfacesConfig.get(FPGA2SDRAM0_CONFIG_NAME));

            new FpgaBridgeNodeBuilder(getParentNode(), FpgaBridgeNodeBuilder.BridgeType.FPGA2SDRAM0, enabled).build();
        }

        if (fpgaInterfacesConfig.containsKey(FPGA2SDRAM1_CONFIG_NAME)) {

            boolean enabled = isTrue(fpgaInterfacesConfig.get(FPGA2SDRAM1_CONFIG_NAME));

            new FpgaBridgeNodeBuilder(getParentNode(), FpgaBridgeNodeBuilder.BridgeType.FPGA2SDRAM1, enabled).build();
        }

        if (fpgaInterfacesConfig.containsKey(FPGA2SDRAM2_CONFIG_NAME)) {

            boolean enabled = isTrue(fpgaInterfacesConfig.get(FPGA2SDRAM2_CONFIG_NAME));

            new FpgaBridgeNodeBuilder(getParentNode(), FpgaBridgeNodeBuilder.BridgeType.FPGA2SDRAM2, enabled).build();
        }
    }

    public void addOptionFlagNodes() {

        Map<String, String> optionFlagsConfigs = this.dataSet.getOptionFlagsConfigs();

        IDeviceTreeNode parentNode;

        String propertyName;

        // Properties are created in the map's key order, and only for values that isTrue accepts.
        for (String key : optionFlagsConfigs.keySet()) {

            if (isTrue(optionFlagsConfigs.get(key))) {

                // A key such as "a.b.flag" gives the node path [a, b] and the valueless property
                // "flag" on node b. createChildNode finds or creates that path. A key with no dot
                // puts the property on the node returned for an empty path.
                String[] nodeAndPropertyNamespace = key.split("\\.");

                List<String> nodeNamespace = new Vector<String>();

                nodeNamespace.addAll(Arrays.asList(nodeAndPropertyNamespace));

                propertyName = nodeNamespace.get(nodeNamespace.size() - 1);

                nodeNamespace.remove(propertyName);

                parentNode = createChildNode(nodeNamespace);

                new DeviceTreeProperty(parentNode, propertyName, null);
            }
        }
    }

    /**
     * Accepts "true" and "false" in any case, and "1" and "0" exactly. Anything else, including
     * null, "yes" or " 1", counts as false.
     */
    boolean isTrue(String value) {

        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        } else if ("1".equals(value)) {
            return true;
        } else if ("0".equals(value)) {
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void createProperties() {

        createSettingProperties();
    }

    /**
     * Gives two lines, the bootloader name and its version, separated by EOL. There is no EOL
     * after the version.
     */
    @Override
    protected String getDescription() {

        String description = "";

        description += "Bootloader: " + getBaseSwElement().getName() + EOL;
        description += "Version: " + getBaseSwElement().getVersion().toString();

        return description;
    }

    /**
     * Get the bootloader SW element.
     * @return     the single OS IBaseSoftwareElement of the BSP, or null
     */
    @Override
    protected IBaseSoftwareElement getBaseSwElement() {

        if (this.dataSet.getBsp() == null) {
            return null;
        }

        Set<IOsElement> osElements = this.dataSet.getBsp().getOsElements();

        if ((osElements != null) && (osElements.size() == 1)) {
            // The set holds exactly one element here, so toArray()[0] is that element.
            return (IBaseSoftwareElement)osElements.toArray()[0];
        } else {
            return null;
        }
    }
}

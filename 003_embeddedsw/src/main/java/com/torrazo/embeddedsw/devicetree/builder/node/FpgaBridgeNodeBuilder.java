/*
 * Builds a single bridge node from a bridge type and an enabled flag. The constructor turns the
 * type into an index and puts it into the node name; createProperties picks a compatible string
 * for the type and writes the flag as init-val. The node has no description, since getDescription
 * returns null.
 */
package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;

@Deprecated
public class FpgaBridgeNodeBuilder extends AbstractNodeBuilder
{
	public enum BridgeType
	{
		HPS2FPGA, LWHPS2FPGA, FPGA2HPS, FPGA2SDRAM0, FPGA2SDRAM1, FPGA2SDRAM2
	};

	/*
	 * Running environment
	 */
	private BridgeType bridgeType;
	private boolean enabled;

	/*
	 * Constructor
	 */
	public FpgaBridgeNodeBuilder(IDeviceTreeNode parentNode,
			BridgeType bridgeType, boolean enabled)
	{
		super(parentNode);
		this.bridgeType = bridgeType;
		this.enabled = enabled;

		// The index follows the enum's declaration order, 0 to 5; for example, LWHPS2FPGA gives 1,
		// so the node is named "hps_fpgabridge1: fpgabridge@1".
		int address;
		if (BridgeType.HPS2FPGA.equals(this.bridgeType)) {
			address = 0;
		} else if (BridgeType.LWHPS2FPGA.equals(this.bridgeType)) {
			address = 1;
		} else if (BridgeType.FPGA2HPS.equals(this.bridgeType)) {
			address = 2;
		} else if (BridgeType.FPGA2SDRAM0.equals(this.bridgeType)) {
			address = 3;
		} else if (BridgeType.FPGA2SDRAM1.equals(this.bridgeType)) {
			address = 4;
		} else if (BridgeType.FPGA2SDRAM2.equals(this.bridgeType)) {
			address = 5;
		} else {
			// Unknown, place as -1.
			address = -1;
		}

		// A null type matches no branch and leaves the index at -1, which makes the name
		// "hps_fpgabridge-1: fpgabridge@-1".
		setNodeName("hps_fpgabridge" + address + ": fpgabridge@" + address);
	}

	/*
	 * Abstract methods
	 */
	@Override
	protected String getDescription()
	{
		return null;
	}

	@Override
	public void createProperties()
	{
		String compatible = null;

		if (BridgeType.HPS2FPGA.equals(this.bridgeType)) {
			compatible = "altr,socfpga-hps2fpga-bridge";
		} else if (BridgeType.LWHPS2FPGA.equals(this.bridgeType)) {
			compatible = "altr,socfpga-lwhps2fpga-bridge";
		} else if (BridgeType.FPGA2HPS.equals(this.bridgeType)) {
			compatible = "altr,socfpga-fpga2hps-bridge";
		} else if (BridgeType.FPGA2SDRAM0.equals(this.bridgeType)) {
			compatible = "altr,socfpga-fpga2sdram0-bridge";
		} else if (BridgeType.FPGA2SDRAM1.equals(this.bridgeType)) {
			compatible = "altr,socfpga-fpga2sdram1-bridge";
		} else if (BridgeType.FPGA2SDRAM2.equals(this.bridgeType)) {
			compatible = "altr,socfpga-fpga2sdram2-bridge";
		} else {
			compatible = "altr,socfpga-unknown-bridge";
		}

		// The flag is written as an integer cell: 1 when enabled, 0 when disabled.
		int value = enabled ? 1 : 0;

		new DeviceTreeProperty(getNode(), "compatible",
				DeviceTreePropertyValue.create(compatible));

		new DeviceTreeProperty(getNode(), "init-val",
				DeviceTreePropertyValue.create(value));
	}
}

package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.spirit.AddressBlock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks a builder for each address block. Blocks named in builderMap get a dedicated builder; all
 * others get one chosen by defaultNodeBuilderMode.
 */
public class NodeBuilderFactory
{

	/**
	 * A list of which type of builder to create
	 */
	public enum NodeBuilderMode
	{
		HIDE_EMPTY_NODE,
		SHOW_ALL_REGISTERS_AS_PROPERTIES,
		SHOW_MODIFIED_REGISTERS_AS_PROPERTIES,
		SHOW_ALL_FIELDS_AS_PROPERTIES,
		SHOW_MODIFIED_FIELDS_AS_PROPERTIES,
		SHOW_EMPTY_NODE
	};

	// Map of the node builders. <Node name, Address Block Name>
	static Map<String, String> builderMap;

	// Default builder mode.
	static NodeBuilderMode defaultNodeBuilderMode = NodeBuilderMode.HIDE_EMPTY_NODE;

	/**
	 * Mapping between Address Block Name to Node name
	 */
	private static void initializeBuilderMap()
	{
		// Only generate the map object once.
		if (null != builderMap) {
			return;
		}

		// Keys are builder names and values are address block names. The map is filled once, on
		// first use.
		builderMap = new LinkedHashMap<String, String>();

		// CONTROLLER ---> Map address block name to node name
		builderMap.put("controller", "ocp_slv_block");

		// SCHEDULER ---> Map address block name to node name
		builderMap.put("scheduler", "mpu_m0_ddr_T_main_Scheduler");
	}

	/**
	 * Return the type of node builder to use.
	 * <p>
	 * 
	 * @return
	 *         null if no specialized builder required.
	 */
	private static String getBuilderName(AddressBlock addressBlock)
	{
		initializeBuilderMap();

		// The lookup goes by value, so the first builder in insertion order whose block name
		// matches wins. No match returns null.
		for (String builderName : builderMap.keySet()) {
			String addressBlockName = builderMap.get(builderName);
			if (addressBlockName.equals(addressBlock.getName())) {
				return builderName;
			}
		}

		return null;
	}

	/**
	 * Create a typed NodeBuilder based on what has been registered with the
	 * builderMap
	 */
	public static NodeBuilder create(IDeviceTreeNode parentNode,
			AddressBlock addressBlock)
	{

		String builderName = getBuilderName(addressBlock);

		if (null != builderName) {
			return createBuilder(parentNode, builderName, addressBlock);
		} else {
			return createDefaultBuilder(parentNode, addressBlock);
		}
	}

	/**
	 * NodeBuilder types registered with the builderMap
	 * 
	 * @param builderName
	 *            to use.
	 */
	private static NodeBuilder createBuilder(IDeviceTreeNode parentNode,
			String builderName, AddressBlock addressBlock)
	{
		// Only names from builderMap reach here, and each has a branch below, so for those the
		// builder is non-null.
		NodeBuilder builder = null;

		if ("controller".equals(builderName)) {
			builder = new SdramControllerNodeBuilder(parentNode);
		}
		if ("scheduler".equals(builderName)) {
			builder = new SdramSchedulerNodeBuilder(parentNode);
		}

		if (null != builder) {
			builder.setAddressBlock(addressBlock);
		}

		return builder;
	}

	/**
	 * Create the node builder for the default node builder mode.
	 */
	private static NodeBuilder createDefaultBuilder(IDeviceTreeNode parentNode,
			AddressBlock addressBlock)
	{
		NodeBuilder builder;

		// Only SHOW_EMPTY_NODE, and any mode not listed, create the node even when it gets no
		// properties. The other modes create it only once a property is added.
		switch (defaultNodeBuilderMode) {
		case HIDE_EMPTY_NODE:
			// A plain NodeBuilder adds only the registers and fields requested later. With none,
			// build() creates no node.
			builder = new NodeBuilder(parentNode);
			builder.setAllowEmptyNode(false);
			break;

		case SHOW_ALL_REGISTERS_AS_PROPERTIES:
			builder = new RegistersNodeBuilder(parentNode);
			builder.setAllowEmptyNode(false);
			break;

		case SHOW_MODIFIED_REGISTERS_AS_PROPERTIES:
			builder = new ModifiedRegistersNodeBuilder(parentNode);
			builder.setAllowEmptyNode(false);
			break;

		case SHOW_ALL_FIELDS_AS_PROPERTIES:
			builder = new FieldsNodeBuilder(parentNode);
			builder.setAllowEmptyNode(false);
			break;

		case SHOW_MODIFIED_FIELDS_AS_PROPERTIES:
			builder = new ModifiedFieldsNodeBuilder(parentNode);
			builder.setAllowEmptyNode(false);
			break;

		case SHOW_EMPTY_NODE:
		default:
			builder = new NodeBuilder(parentNode);
			builder.setAllowEmptyNode(true);
			break;
		}

		builder.setAddressBlock(addressBlock);

		return builder;
	}
}

/*
 * Reads a preloader-settings XML file through the inherited XmlUtils helpers. Each lookup takes
 * the first "hps" element, then its child group elements (system, fpga_interfaces or
 * option_flags), and reads the attributes of their "config" children. getDeviceFamily picks out
 * the DEVICE_FAMILY pair and maps it to a device-family enum. getConfigs collects every config
 * into an insertion-ordered map. Exceptions during reading are swallowed, so callers get null or a
 * partly filled map rather than an error.
 */
package com.torrazo.embeddedsw.utilities;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HpsXmlUtils extends XmlUtils {
	protected static final String HPS_TAG = "hps";
	protected static final String EMIF_TAG = "emif";
	protected static final String SYSTEM_TAG = "system";
	protected static final String FPGA_INTERFACES_TAG = "fpga_interfaces";
	protected static final String CSR_TAG = "csr";
	protected static final String CONFIG_TAG = "config";
	protected static final String OPTION_FLAGS_TAG = "option_flags";
	
	protected static final String NAME_ATTRIBUTE = "name";
	protected static final String VALUE_ATTRIBUTE = "value";
	protected static final String USED_ATTRIBUTE = "used";
	
	protected static final String NAME_ATTRIBUTE_VALUE_DEVICE_FAMILY = "DEVICE_FAMILY";

	public static IDeviceFamily.EDeviceFamily getDeviceFamily(File preloaderSettingsXML) {
		try {
		    Document doc = getDocument(preloaderSettingsXML);
			NodeList nodeList = doc.getElementsByTagName(HPS_TAG);

			// Obtaining the system directly under hps
			Node componentNode = nodeList.item(0);
			List<Node> csrNodes = getChildElementNodesByName(componentNode, SYSTEM_TAG);
			
			// There should only ever be one, but just in case there are more, 
			// iterate the resulting elements 
			String deviceFamilyString = null;
			for (Node csrNode : csrNodes) {
			
				List<Node> elementNodes = getChildElementNodes(csrNode);
				for (Node elementNode : elementNodes) {
					String elementNodeName = elementNode.getNodeName();
					
					// Children other than config are ignored here, whereas addConfigNodes throws
					// on them. If several DEVICE_FAMILY configs appear, the last one read wins.
					if (CONFIG_TAG.equals(elementNodeName)) {
						Map<String, String> map = getAttributeMap(elementNode);
						if (map.containsKey(NAME_ATTRIBUTE) && map.containsKey(VALUE_ATTRIBUTE)) {
							if (NAME_ATTRIBUTE_VALUE_DEVICE_FAMILY.equals(map.get(NAME_ATTRIBUTE))) {
								deviceFamilyString = map.get(VALUE_ATTRIBUTE);
							}
						}

					}
				
				}
			}
		
			if (deviceFamilyString == null) {
				return null;
			}
			
			// An exception from this lookup is caught below, and the method also returns null in
			// that case.
			return DeviceFamily.getDeviceFamily(deviceFamilyString).getDeviceFamily();
		} catch (Exception e) {
		}
		
		return null;
	}

	public static Map<String, String> getSystemConfigs(File preloaderSettingsXML) {
		return getConfigs(preloaderSettingsXML, HPS_TAG, SYSTEM_TAG);
	}

	public static Map<String, String> getFpgaInterfacesConfigs(File preloaderSettingsXML) {
		return getConfigs(preloaderSettingsXML, HPS_TAG, FPGA_INTERFACES_TAG);
	}

	public static Map<String, String> getOptionFlagsConfigs(File preloaderSettingsXML) {
		return getConfigs(preloaderSettingsXML, HPS_TAG, OPTION_FLAGS_TAG);
	}
	
	static Map<String, String> getConfigs(File xmlFile, String rootTag, String configGroupTag) {
		Map<String, String> configs = new LinkedHashMap<String, String>();
		
		try {
		    Document doc = getDocument(xmlFile);
			NodeList nodeList = doc.getElementsByTagName(rootTag);
			Node componentNode = nodeList.item(0);

			// Several groups with the same tag merge into one map. A later duplicate name
			// overwrites the value but keeps its first insertion position.
			List<Node> configNodesGroups = getChildElementNodesByName(componentNode, configGroupTag);
			for (Node configNodes : configNodesGroups) {
				addConfigNodes(configs, configNodes);
			}
		} catch (Exception e) {
		}
		
		return configs;
		
	}
	
	static void addConfigNodes(Map<String, String> configs, Node configNodes) {
		List<Node> elementNodes = getChildElementNodes(configNodes);
		for (Node elementNode : elementNodes) {
			String elementNodeName = elementNode.getNodeName();
			
			if (CONFIG_TAG.equals(elementNodeName)) {
				addConfig(configs, elementNode);
			} else {
				// Aborts the whole read; getConfigs catches the exception and returns only the
				// configs added before this node.
				throw new RuntimeException("Unsupported node: " + elementNodeName);
			}
		}
	}
	
	static void addConfig(Map<String, String> configs, Node configNode) {
		NamedNodeMap map = configNode.getAttributes();
		String name = null;
		String value = null;
		// The value comes from either "value" or "used"; if both are present, whichever comes
		// later in the attribute map wins. For example, <config name="X" used="true"/> stores X
		// mapped to "true". Any other attribute aborts the read, and a config with no name stores
		// a null key.
		for (int i = 0; i < map.getLength(); i++) {
			Node attributeNode = map.item(i);
			String attributeName = attributeNode.getNodeName();
			if (NAME_ATTRIBUTE.equals(attributeName)) {
				name = attributeNode.getTextContent();
			} else if (VALUE_ATTRIBUTE.equals(attributeName) || USED_ATTRIBUTE.equals(attributeName)) {
				value = attributeNode.getTextContent();
			} else {
				throw new RuntimeException("Unsupported attribute: " + attributeName);
			}
		}
		configs.put(name, value);
	}
}

package com.torrazo.embeddedsw.utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Plain DOM helpers for the XML readers (hps.xml, emif.xml, IP-XACT). The parser is not
 * namespace aware, so prefixed names such as "spirit:register" are node names as written.
 */
public class XmlUtils {

	protected static Document getDocument(File xmlFile)
			throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder().parse(xmlFile);
	}

	/**
	 * @return the element children of the node, in document order; empty for a null node
	 */
	public static List<Node> getChildElementNodes(Node node) {
		List<Node> elementNodes = new ArrayList<Node>();
		if (node == null) {
			return elementNodes;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elementNodes.add(children.item(i));
			}
		}
		return elementNodes;
	}

	/**
	 * @return the element children of the node with the given name
	 */
	public static List<Node> getChildElementNodesByName(Node node, String name) {
		List<Node> elementNodes = new ArrayList<Node>();
		for (Node child : getChildElementNodes(node)) {
			if (name.equals(child.getNodeName())) {
				elementNodes.add(child);
			}
		}
		return elementNodes;
	}

	/**
	 * @return the first element child of the node with the given name, or null
	 */
	public static Node getChildElementNodeByName(Node node, String name) {
		List<Node> elementNodes = getChildElementNodesByName(node, name);
		return elementNodes.isEmpty() ? null : elementNodes.get(0);
	}

	/**
	 * @return the attributes of the node by name, in document order
	 */
	public static Map<String, String> getAttributeMap(Node node) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return map;
	}

	/**
	 * Parses the trimmed text of an element or attribute node, decimal or hexadecimal with "0x".
	 */
	public static long parseLong(Node node) {
		String text = node.getTextContent().trim();
		if (text.startsWith("0x") || text.startsWith("0X")) {
			return Long.parseUnsignedLong(text.substring(2), 16);
		}
		return Long.parseLong(text);
	}
}

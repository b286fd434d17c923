/*
 * Builds a CSR database from an XML file by finding the first element with a given root tag,
 * reading each of its csr child elements and merging their config entries in document order. Each
 * config element becomes a Config from its name and value attributes, and any other child element
 * or attribute makes parsing fail with a RuntimeException. Two entry points fix the root tag to
 * hps or emif.
 */
package com.torrazo.embeddedsw.utils;

import com.torrazo.embeddedsw.csrinfo.Config;
import com.torrazo.embeddedsw.csrinfo.CsrDatabase;
import com.torrazo.embeddedsw.utilities.HpsXmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CsrXmlUtils extends HpsXmlUtils {

  private final static File TEST_DIR = new File(
      "tests/com/torrazo/embeddedsw/utils/");

  /**
   * Only the first element named rootTag is used; any later elements with that tag are ignored.
   */
  public static CsrDatabase create(File xmlFile, String rootTag)
      throws SAXException, IOException, ParserConfigurationException {
    Document doc = getDocument(xmlFile);
    NodeList nodeList = doc.getElementsByTagName(rootTag);
    Node componentNode = nodeList.item(0);
    List<Node> csrNodes = getChildElementNodesByName(componentNode, "csr");
    CsrDatabase mergedCsrDatabase = new CsrDatabase();
    // Each csr element is parsed into its own database and its configs appended, so the merged
    // order follows the document.
    for (Node csrNode : csrNodes) {
      CsrDatabase csrDatabase = getCsrDatabase(csrNode);
      mergedCsrDatabase.getConfigs().addAll(csrDatabase.getConfigs());
    }
    return mergedCsrDatabase;
  }

  public static CsrDatabase createFromHpsXml(File hpsXmlFile)
      throws SAXException, IOException, ParserConfigurationException {
    return create(hpsXmlFile, "hps");
  }

  public static CsrDatabase createFromEmifXml(File emifXmlFile)
      throws SAXException, IOException, ParserConfigurationException {
    return create(emifXmlFile, "emif");
  }

  /**
   * Configs are collected first and copied into a new database only after every child passes, so
   * an unsupported element aborts before any database is returned.
   */
  public static CsrDatabase getCsrDatabase(Node csrNode) {
    List<Config> configs = new Vector<Config>();
    // Process child nodes
    for (Node elementNode : getChildElementNodes(csrNode)) {
      String elementNodeName = elementNode.getNodeName();
      if ("config".equals(elementNodeName)) {
        configs.add(getConfig(elementNode));
      } else {
        throw new RuntimeException("Unsupported node: " + elementNodeName);
      }
    }
    CsrDatabase csrDatabase = new CsrDatabase();
    csrDatabase.getConfigs().addAll(configs);
    return csrDatabase;
  }

  public static Config getConfig(Node configNode) {
    NamedNodeMap map = configNode.getAttributes();
    String name = null;
    // A missing name attribute leaves the name null and a missing value attribute leaves the value
    // 0, while the loop below rejects any other attribute name.
    long value = 0;
    for (int i = 0; i < map.getLength(); i++) {
      Node attributeNode = map.item(i);
      String attributeName = attributeNode.getNodeName();
      // Process attributes
      if ("name".equals(attributeName)) {
        name = attributeNode.getTextContent();
      } else if ("value".equals(attributeName)) {
        value = parseLong(attributeNode);
      } else {
        throw new RuntimeException("Unsupported attribute: " + attributeName);
      }
    }
    Config config = new Config(name, value);
    return config;
  }

}

/*
 * Builds a CSR database from an EMIF XML file, reading config elements under the SDRAM children of
 * the first emif element. Each config's EMIF-style name is translated through a fixed table into a
 * dotted CSR path before a Config is created, so the resulting database is keyed by CSR paths
 * rather than EMIF names. Unsupported child elements or attributes throw a RuntimeException, as in
 * the csr reader.
 */
package com.torrazo.embeddedsw.utils;

import com.torrazo.embeddedsw.csrinfo.Config;
import com.torrazo.embeddedsw.csrinfo.CsrDatabase;
import com.torrazo.embeddedsw.utilities.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EmifXmlUtils extends XmlUtils {

  /**
   * Tag and attribute names read from the EMIF XML; DOM name matching is case-sensitive, so SDRAM
   * must appear in upper case.
   */
  protected final static String EMIF_TAG = "emif";

  protected final static String SDRAM_TAG = "SDRAM";

  protected final static String CONFIG_TAG = "config";

  protected final static String NAME_ATTRIBUTE = "name";

  protected final static String VALUE_ATTRIBUTE = "value";

  /**
   * Built once when the class is initialized and shared by every getConfig call.
   */
  protected final static Map<String, String> EMIF_NAME_TO_CSR_NAME_MAP = getEmifNameToCsrNameMap();

  /**
   * Each key is an EMIF configuration name and each value a three-part dotted path; a
   * LinkedHashMap keeps the entries in the order listed, and each call builds a fresh, mutable
   * map.
   */
  public final static Map<String, String> getEmifNameToCsrNameMap() {
    Map<String, String> map = new LinkedHashMap<String, String>();
    map.put("CONFIG_HPS_SDR_SERRCNT",
        "ecc_hmc_ocp_slv_block.SERRCNTREG.SERRCNT");
    map.put("CONFIG_HPS_SDR_IO_SIZE",
        "ecc_hmc_ocp_slv_block.DDRIOCTRL.IO_SIZE");
    map.put("CONFIG_HPS_SDR_ECC_EN", "ecc_hmc_ocp_slv_block.ECCCTRL1.ECC_EN");
    map.put("CONFIG_HPS_SDR_DDRCONF",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DdrConf.DDRCONF");
    map.put("CONFIG_HPS_SDR_DDRTIMING_ACTTOACT",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DdrTiming.ACTTOACT");
    map.put("CONFIG_HPS_SDR_DDRTIMING_RDTOMISS",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DdrTiming.RDTOMISS");
    map.put("CONFIG_HPS_SDR_DDRTIMING_WRTOMISS",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DdrTiming.WRTOMISS");
    map.put("CONFIG_HPS_SDR_DDRTIMING_BURSTLEN",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DdrTiming.BURSTLEN");
    map.put("CONFIG_HPS_SDR_DDRTIMING_RDTOWR",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DdrTiming.RDTOWR");
    map.put("CONFIG_HPS_SDR_DDRTIMING_WRTORD",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DdrTiming.WRTORD");
    map.put("CONFIG_HPS_SDR_DDRTIMING_BWRATIO",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DdrTiming.BWRATIO");
    map.put("CONFIG_HPS_SDR_DDRMODE_AUTOPRECHARGE",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DdrMode.AUTOPRECHARGE");
    map.put("CONFIG_HPS_SDR_DDRMODE_BWRATIOEXTENDED",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DdrMode.BWRATIOEXTENDED");
    map.put("CONFIG_HPS_SDR_READLATENCY",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_ReadLatency.READLATENCY");
    map.put("CONFIG_HPS_SDR_ACTIVATE_RRD",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_Activate.RRD");
    map.put("CONFIG_HPS_SDR_ACTIVATE_FAW",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_Activate.FAW");
    map.put("CONFIG_HPS_SDR_ACTIVATE_FAWBANK",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_Activate.FAWBANK");
    map.put("CONFIG_HPS_SDR_DEVTODEV_BUSRDTORD",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DevToDev.BUSRDTORD");
    map.put("CONFIG_HPS_SDR_DEVTODEV_BUSRDTOWR",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DevToDev.BUSRDTOWR");
    map.put("CONFIG_HPS_SDR_DEVTODEV_BUSWRTORD",
        "i_noc_mpu_m0_ddr_T_main_Scheduler.ddr_T_main_Scheduler_DevToDev.BUSWRTORD");
    return map;
  }

  public static CsrDatabase create(File xmlFile)
      throws SAXException, IOException, ParserConfigurationException {
    Document doc = getDocument(xmlFile);
    NodeList nodeList = doc.getElementsByTagName(EMIF_TAG);
    Node componentNode = nodeList.item(0);
    // Only the first emif element is read; each of its SDRAM children is parsed into its own
    // database and the configs are appended in document order.
    List<Node> sdramNodes = getChildElementNodesByName(componentNode, SDRAM_TAG);
    CsrDatabase mergedCsrDatabase = new CsrDatabase();
    for (Node sdramNode : sdramNodes) {
      CsrDatabase csrDatabase = getCsrDatabase(sdramNode);
      mergedCsrDatabase.getConfigs().addAll(csrDatabase.getConfigs());
    }
    return mergedCsrDatabase;
  }

  /**
   * Each child element must be config, else parsing throws; configs are gathered before any
   * database is built, so a bad element yields no partial result.
   */
  public static CsrDatabase getCsrDatabase(Node csrNode) {
    List<Config> configs = new Vector<Config>();
    // Process child nodes
    for (Node elementNode : getChildElementNodes(csrNode)) {
      String elementNodeName = elementNode.getNodeName();
      if (CONFIG_TAG.equals(elementNodeName)) {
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
    String emifName = null;
    // A config without a value attribute gets 0; one without a name attribute leaves emifName
    // null.
    long value = 0;
    for (int i = 0; i < map.getLength(); i++) {
      Node attributeNode = map.item(i);
      String attributeName = attributeNode.getNodeName();
      // Process attributes
      if (NAME_ATTRIBUTE.equals(attributeName)) {
        emifName = attributeNode.getTextContent();
      } else if (VALUE_ATTRIBUTE.equals(attributeName)) {
        value = parseLong(attributeNode);
      } else {
        throw new RuntimeException("Unsupported attribute: " + attributeName);
      }
    }
    // Names absent from the table, including a null name, look up to null, so the Config is
    // created with a null name instead of failing; a listed name such as CONFIG_HPS_SDR_ECC_EN
    // becomes ecc_hmc_ocp_slv_block.ECCCTRL1.ECC_EN.
    String csrName = EMIF_NAME_TO_CSR_NAME_MAP.get(emifName);
    Config config = new Config(csrName, value);
    return config;
  }

}

/*
 * Builds an in-memory model of a hardware system and its modules, either from a parsed ensemble
 * report or from XML written by toXml. On the report path, create first runs a component version
 * check that only logs, then init copies the system-level parameters and wraps each module report
 * in a SopcModule. The XML paths map the node tree onto the annotated fields through Smirnoff.
 * Every construction path ends in doYourInternalPointers, which hands each module this system;
 * toXml and write reverse the mapping and add a generation timestamp.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.utils.EnsembleReportUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.ModuleReport;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import smirnoff.Smirnoff;
import smirnoff.XMLElementListType;
import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

@XMLItemDescription("An entire SOPC Builder system")
public class SopcSystem extends SopcElement {

   /**
    * Parameter names read from the ensemble report in init. SopcSimulationEnabledParameter and
    * GenerateLegacySim hold the same name, so one report parameter feeds both the boolean field
    * and the string field.
    */
   private static final String DeviceFamilyParameter = "deviceFamily";

   private static final String SopcSimulationEnabledParameter = "generateLegacySim";

   private static final String GenerateLegacySim = "generateLegacySim";

   @XMLItemDescription("The SOPC Builder product version which generated this system")
   @XMLElementName("sopcVersion")
   public String sopcVersion;

   @XMLItemDescription("The FPGA/Hardcopy/ASIC device family")
   @XMLElementName("deviceFamily")
   public String deviceFamily;

   @XMLItemDescription("SOPCBuilder Simulation Enabled")
   @XMLElementName("sopcSimulationEnabled")
   public boolean sopcSimulationEnabled;

   /**
    * Filled in report order by init. doYourInternalPointers tolerates null here, but the lookup
    * methods iterate it directly.
    */
   @XMLItemDescription("Modules in this system")
   @XMLElementName("module")
   @XMLElementListType(SopcModule.class)
   public List<SopcModule> modules;

   @XMLItemDescription("QSYS Generate Legacy Sim")
   @XMLElementName("generateLegacySim")
   private String generateLegacySim;
   
   @XMLItemDescription("QSYS Fabric Mode")
   @XMLElementName("fabricMode")
   private String fabricMode;
   
   public String getSopcVersion() {
      return sopcVersion;
   }

   public String getDeviceFamily() {
      return deviceFamily;
   }

   public boolean getSopcSimulationEnabled() {
      return sopcSimulationEnabled;
   }

   public List<SopcModule> getModules() {
      return modules;
   }

   public String getGenerateLegacySim() {
      return generateLegacySim;
   }

   public void setGenerateLegacySim(String generateLegacySim) {
      this.generateLegacySim = generateLegacySim;
   }

   public String getFabricMode() {
      return fabricMode;
   }

   /**
    * separateMasters is passed unchanged to every SopcModule.create call. The version check before
    * construction only logs, so creation continues whatever it finds.
    */
   public static SopcSystem create(EnsembleReport ensembleReport, boolean separateMasters) {
      if (ensembleReport.getKind() == null) {
         LoggingModelUtils.logStatus(Level.SEVERE, Messages.CANT_CREATE_SOPC_SYSTEM_FROM_INVALID_ENSEMBLE_REPORT);
      }
      checkForPre80AlteraComponents(ensembleReport);
      SopcSystem sys = new SopcSystem();
      sys.init(ensembleReport, separateMasters);
      return sys;
   }

   public static SopcSystem create(EnsembleReport ensembleReport) {
      return create(ensembleReport, false);
   }

   /**
    * Any exception or error while reading the file or URL is swallowed, and the method returns
    * null, as it does for an unreadable document.
    */
   public static SopcSystem create(String swinfoFilePath) {
      AltNode node = null;
      try {
         node = AltNodeXML.xmlFromFileOrURL(swinfoFilePath);
      } catch (Throwable e) {
      }
      if (node == null)
         return null;
      SopcSystem sys = (SopcSystem)Smirnoff.altNodeToStruct(node, SopcSystem.class);
      sys.doYourInternalPointers();
      return sys;
   }
   
   /**
    * Throws FileNotFoundException unless the path is an existing, readable regular file. A file
    * that passes that check but cannot be parsed is logged at SEVERE and gives null instead of an
    * exception.
    */
   public static SopcSystem createFromSopcinfo(String sopcinfoFilePath, boolean separateMasters) throws IOException, RuntimeException {
      File sopcinfofile = new File(sopcinfoFilePath);
      if (!(sopcinfofile.exists() && sopcinfofile.isFile() && sopcinfofile.canRead()))
         throw new FileNotFoundException("Error: Cannot read SOPC design file '" + sopcinfoFilePath + "'.");

      EnsembleReport ensembleReport = null;
      ensembleReport = EnsembleReport.create(sopcinfoFilePath);
      if (ensembleReport == null) {
         LoggingModelUtils.logStatus(Level.SEVERE, Messages.CANNOT_PARSE_SOPCINFO, sopcinfoFilePath);
         return null;
      }

      return SopcSystem.create(ensembleReport, separateMasters);
  }

  public static SopcSystem createFromSopcinfo(String sopcinfoFilePath) throws IOException, RuntimeException {
      return createFromSopcinfo(sopcinfoFilePath, false);
   }
   
   /**
    * Modules are linked last because all of them must exist first. A missing device family or
    * simulation flag is logged as a warning and leaves the field at its prior value, which is null
    * or false on a new instance. getParameterOrNull instead sets generateLegacySim to null without
    * logging.
    */
   public void init(EnsembleReport er, boolean separateMasters) {
      super.init(er);
      sopcVersion = er.getVersion();
      try {
         deviceFamily = EnsembleReportUtils.getParameter(er, DeviceFamilyParameter, String.class);
      } catch (Exception e){
         LoggingModelUtils.logStatus(Level.WARNING, e.getMessage());
      }
      generateLegacySim = EnsembleReportUtils.getParameterOrNull(er, GenerateLegacySim, String.class);
      try {
         sopcSimulationEnabled = EnsembleReportUtils.getParameter(er, SopcSimulationEnabledParameter, boolean.class); 
      } catch (Exception e){
         LoggingModelUtils.logStatus(Level.WARNING, e.getMessage());
      }
      modules = new ArrayList<SopcModule>();
      for (ModuleReport mr : er.getModules()) {
         SopcModule m = SopcModule.create(mr, er, separateMasters);
         modules.add(m);
      }
      fabricMode = er.fabric;
      doYourInternalPointers();
   }

   /**
    * Same mapping as create(String) but from an in-memory string. A parse failure returns null
    * rather than throwing.
    */
   public static SopcSystem fromXml(String xml) {
      AltNode node = null;
      try {
         node = AltNodeXML.xmlFromString(xml);
      } catch (Throwable e) {
      }
      if (node == null)
         return null;
      SopcSystem sys = (SopcSystem)Smirnoff.altNodeToStruct(node, SopcSystem.class);
      sys.doYourInternalPointers();
      return sys;
   }

   /**
    * Because of the timestamp, two calls on an unchanged system can produce different text.
    */
   public String toXml() {
      AltNode node = Smirnoff.structToAltNode(this);
      String date = AltString.dateTime();
      // insert the generation timestamp as the second child
      AltNode dateNode = new AltNode(null, date,3);
      node.addChild(dateNode,1);
      String xml = AltNodeXML.toXmlString(node);
      return xml;
   }

   /**
    * Returns AltFile.writeFile's result as the success flag. The text written is the same
    * timestamped XML that toXml returns.
    */
   public boolean write(String filePath) {
      String xml = toXml();
      boolean result = AltFile.writeFile(filePath, xml);
      return result;
   }

   /**
    * Must run after modules is filled, whether by init or by XML mapping, because this is where
    * each module is given this system.
    */
   private void doYourInternalPointers() {
      if (modules != null)
         for (SopcModule m : modules)
         	m.doYourInternalPointers(this);
   }

   /**
    * Serializes the whole system, so printing or logging an instance builds a full XML document
    * with a fresh timestamp.
    */
   public String toString() {
      return toXml();
   }

   /**
    * Linear, case-sensitive search that returns the first module with that name. moduleName must
    * be non-null because equals is called on it.
    */
   public SopcModule getModuleOrNull(String moduleName){
      for (SopcModule m : modules) {
         if (moduleName.equals(m.getName()))
            return m;
      }
      return null;

   }
   /**
    * A miss is also logged at SEVERE, but callers still receive null and must check for it.
    */
   public SopcModule getModule(String moduleName) {
      SopcModule module = getModuleOrNull(moduleName);
      if (module == null)
         LoggingModelUtils.logStatus(Level.SEVERE, Messages.MODULE_NOT_FOUND, moduleName);
      return module;
   }

   /**
    * The LinkedHashSet keeps matches in list order. An unmatched className gives an empty set, not
    * null.
    */
   public Set<SopcModule> getModulesByClassName(String className) {
      Set<SopcModule> mods = new LinkedHashSet<SopcModule>();
      for (SopcModule module : modules)
         if (module.getClassName().equals(className))
            mods.add(module);
      return mods;
   }

   /**
    * A module is reported only when its kind is in the fixed set below and its version is exactly
    * "7.1" or "7.2". Each such module gets its own warning, then one summary error follows the
    * loop, and nothing is thrown. For example, a listed kind at "7.2" produces a warning plus the
    * error, while the same kind at "7.1.1" or with a null version produces neither.
    */
   public static void checkForPre80AlteraComponents(EnsembleReport er) {
      Set<String> pre80AlteraComponents = new HashSet<String>();
      pre80AlteraComponents.add("altera_nios2");
      pre80AlteraComponents.add("altera_triple_speed_ethernet");
      pre80AlteraComponents.add("altera_avalon_cf");
      pre80AlteraComponents.add("altera_avalon_cfi_flash");
      pre80AlteraComponents.add("altera_avalon_cy7c1380_ssram");
      pre80AlteraComponents.add("altera_avalon_dma");
      pre80AlteraComponents.add("altera_avalon_epcs_flash_controller");
      pre80AlteraComponents.add("altera_avalon_fifo");
      pre80AlteraComponents.add("altera_avalon_jtag_uart");
      pre80AlteraComponents.add("altera_avalon_lan91c111");
      pre80AlteraComponents.add("altera_avalon_lcd_16207");
      pre80AlteraComponents.add("altera_avalon_mailbox");
      pre80AlteraComponents.add("altera_avalon_mutex");
      pre80AlteraComponents.add("altera_avalon_new_sdram_controller");
      pre80AlteraComponents.add("altera_avalon_onchip_memory2");
      pre80AlteraComponents.add("altera_avalon_performance_counter");
      pre80AlteraComponents.add("altera_avalon_pio");
      pre80AlteraComponents.add("altera_avalon_sgdma");
      pre80AlteraComponents.add("altera_avalon_spi");
      pre80AlteraComponents.add("altera_nios_dev_kit_stratix_edition_sram2");
      pre80AlteraComponents.add("altera_avalon_sysid");
      pre80AlteraComponents.add("altera_avalon_timer");
      pre80AlteraComponents.add("altera_avalon_uart");
      pre80AlteraComponents.add("altmemddr");
      pre80AlteraComponents.add("altmemddr2");
      pre80AlteraComponents.add("altmemddr3");
      boolean foundPre80Components = false;
      for (ModuleReport mr: er.getModules()) {
         if (pre80AlteraComponents.contains(mr.getKind())) {
            String version = mr.getVersion();
            if (version != null && (version.equals("7.1") || version.equals("7.2"))) {
            	foundPre80Components = true;
            	LoggingModelUtils.logWarning(Messages.PRE_80_ALTERA_MODULE_FOUND_IN_ENSEMBLE_REPORT, mr.getName(), mr.getKind(), mr.getVersion());
            }
         }
      }
      if (foundPre80Components) {
    	  LoggingModelUtils.logError(Messages.ENSEMBLE_REPORT_CONTAINS_PRE_80_ALTERA_COMPONENTS);
      }
   }

   public Boolean isQsysFabric() {
     return null;
   }
   
   
}

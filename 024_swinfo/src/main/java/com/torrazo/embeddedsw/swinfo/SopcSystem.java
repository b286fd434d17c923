/*
 * Root of the flattened system database: version, device family and module list, read from a
 * parsed system report or from previously written XML, and written back as XML. Both building
 * paths create every module first, then call doYourInternalPointers over all of them so that
 * back-pointers set in code are in place. createFromSopcinfo checks the file, parses it and hands
 * the report to create, which rejects a report without a kind or with old component versions
 * before any module is built. Lookups by module name or class name scan modules in list order.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.logging.ErrorLogException;
import com.torrazo.embeddedsw.swinfo.logging.LogMessages;
import com.torrazo.embeddedsw.swinfo.logging.LogUtils;
import com.torrazo.embeddedsw.swinfo.utils.EnsembleReportUtils;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.ModuleReport;
import com.torrazo.utilities.AltConsole;
import com.torrazo.utilities.AltFile;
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

import smirnoff.Smirnoff;
import smirnoff.XMLElementListType;
import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

/**
 * SopcSystem: The top-level structure in the flattened Sopc database.
 * This object and all of its fields and nested fields can be serialized
 * to and from XML.
 */
@XMLItemDescription(value = "An entire SOPC Builder system")
public class SopcSystem extends SopcElement {

	// Name of the system parameter holding the device family.
	private final static String DeviceFamilyParameter = "deviceFamily";

	// --------------------------------------------------------------
	//                      XmlStruct semantics
	// --------------------------------------------------------------

	public String getSopcVersion() {
		return sopcVersion;
	}

	@XMLItemDescription(value = "The SOPC Builder product version which generated this system")
	@XMLElementName(value = "sopcVersion")
	public String sopcVersion;

	public String getDeviceFamily() {
		return deviceFamily;
	}

	@XMLItemDescription(value = "The FPGA/Hardcopy/ASIC device family")
	@XMLElementName(value = "deviceFamily")
	public String deviceFamily;

	public List<SopcModule> getModules() {
		return modules;
	}

	@XMLItemDescription(value = "Modules in this system")
	@XMLElementName(value = "module")
	@XMLElementListType(SopcModule.class)
	public List<SopcModule> modules;

	// --------------------------------------------------------------
	//                methods
	// --------------------------------------------------------------

	public static SopcSystem create(EnsembleReport ensembleReport)
			throws ErrorLogException {
		// An EnsembleReport without a kind is not a valid system.
		if (ensembleReport.getKind() == null) {
			// Checked before the version scan, so a report with no kind fails with this message
			// alone.
			throw new ErrorLogException(
					LogMessages.CANT_CREATE_SOPC_SYSTEM_FROM_INVALID_ENSEMBLE_REPORT);
		}

		// Runs on the raw report, so old components abort creation before any SopcModule is built.
		checkForPre80AlteraComponents(ensembleReport);

		SopcSystem sys = new SopcSystem();
		sys.init(ensembleReport);
		return sys;
	}

	/**
	 * Any throwable from reading is discarded and shows up as a null return, as does a file that
	 * yields no node, so callers must check for null.
	 */
	public static SopcSystem create(String swinfoFilePath) {
		AltNode node = null;
		try {
			node = AltNodeXML.xmlFromFileOrURL(swinfoFilePath);
		} catch (Throwable t) {
		}

		if (node == null)
			return null;
		// The mapper builds the object from the XML; internal pointers are then linked over it
		// before it is returned.
		SopcSystem sys = (SopcSystem) Smirnoff.altNodeToStruct(node,
				SopcSystem.class);
		sys.doYourInternalPointers();
		return sys;
	}
	
	public static SopcSystem createFromSopcinfo(String sopcinfoFilePath) throws ErrorLogException, IOException, RuntimeException
	{
		// Check if the file exists and if it can be read.
		final File sopcinfofile = new File(sopcinfoFilePath);
		
		// Rejects a missing path, a directory or an unreadable file with FileNotFoundException
		// before any parsing starts.
		if (!sopcinfofile.exists() || !sopcinfofile.isFile() || !sopcinfofile.canRead()) {
			throw new FileNotFoundException("Error: Cannot read SOPC design file '" + sopcinfoFilePath + "'.");
		}
		
		// If it exists, try to parse the sopcinfo.
		final EnsembleReport ensembleReport = EnsembleReport.create(sopcinfoFilePath);
		
		// Fail if the file couldn't be parsed.
		if (ensembleReport == null) {
			// A null from the parser becomes a logged-message exception naming the path.
			throw new ErrorLogException(LogMessages.CANNOT_PARSE_SOPCINFO, sopcinfoFilePath);
		}

		// Create a sopcSystem from the ensembleReport.
		return create(ensembleReport);
	}

	public void init(EnsembleReport er) throws ErrorLogException {
		// Propogate.
		super.init(er);

		// pickup
		this.sopcVersion = er.getVersion();

		this.deviceFamily = EnsembleReportUtils.getParameter(er,
				DeviceFamilyParameter, String.class);

		this.modules = new ArrayList<SopcModule>();
		for (ModuleReport mr : er.getModules()) {
			SopcModule m = SopcModule.create(mr);
			modules.add(m);
		}
		// Runs only after every module exists, so each module and its groups see the complete
		// system when resolving links.
		doYourInternalPointers();
	}

	/**
	 * Works like the file-based create but from an in-memory string; malformed XML returns null
	 * instead of throwing.
	 */
	public static SopcSystem fromXml(String xml) {
		AltNode node = null;
		try {
			node = AltNodeXML.xmlFromString(xml);
		} catch (Throwable t) {
		}

		if (node == null)
			return null;
		SopcSystem sys = (SopcSystem) Smirnoff.altNodeToStruct(node,
				SopcSystem.class);
		sys.doYourInternalPointers();
		return sys;
	}

	public String toXml() {
		AltNode a = Smirnoff.structToAltNode(this);
		// The current date and time go into the output, so two calls on an unchanged system give
		// different text; toString and write carry that through.
		String date = AltConsole.dateTime();
		// The generation date as a comment node, inserted as the root's second child.
		AltNode dateNode = new AltNode(null, date, AltNode.ANcomment);
		a.addChild(dateNode, 1);
		final String xml = AltNodeXML.toXmlString(a);
		return xml;
	}

	/**
	 * The result is whatever AltFile.writeFile reports for the path.
	 */
	public boolean write(String filePath) {
		final String s = toXml();
		boolean result = AltFile.writeFile(filePath, s);
		return result;
	}

	private void doYourInternalPointers() {
		// A null module list is skipped rather than iterated.
		if (modules == null)
			return;
		for (SopcModule m : modules) {
			m.doYourInternalPointers(this);
		}
	}

	// --------------------------------------------------------------------------------
	// designer convenience functions.
	// ---------------------------------------------------------------------------------

	@Override
	public String toString()
	{
		return toXml();
	}

	/**
	 * 
	 * @param moduleName
	 * @return SopcModule or null.
	 */
	public SopcModule getModuleOrNull(String moduleName) {
		for (SopcModule m : modules) {
			// The argument is on the left, so a null moduleName throws, while a module with a null
			// name just fails to match. The first match in list order wins.
			if (moduleName.equals(m.getName())) {
				return m;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param moduleName
	 * @return SopcModule (never null)
	 * @throws ErrorLogException
	 */
	public SopcModule getModule(String moduleName) throws ErrorLogException {
		final SopcModule module = getModuleOrNull(moduleName);
		if (module == null) {
			throw new ErrorLogException(LogMessages.MODULE_NOT_FOUND, moduleName);
		}
		return module;
	}

	/**
	 * Gets all modules of the given class.
	 * @param className
	 * @return A Set of SopcModules of the given class. Never null.  May be empty.
	 */
	public Set<SopcModule> getModulesByClassName(String className) {
		// A LinkedHashSet keeps the modules in system order in the result.
		Set<SopcModule> mods = new LinkedHashSet<SopcModule>();
	    for( SopcModule module : modules ) {
	        // Exact, case-sensitive match against each module's className.
	        if( module.getClassName().equals(className) ) {
	            mods.add(module);
	        }
	    }
	    
	    return mods;
	}
	
	/**
	 * Each module whose kind is in the set and whose version is 7.1 or 7.2 is logged as an error.
	 * The scan continues so every such module is reported, and only then does one exception end
	 * creation. For example, a listed timer at 7.2 and a listed uart at 8.0 give one logged error
	 * and then the throw, while a kind outside the set at 7.1 passes.
	 */
	public static void checkForPre80AlteraComponents(EnsembleReport er) throws ErrorLogException {
		// Set of Altera components that have pre-8.0 versions.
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
		
		// Check if any of the modules are pre-8.0.
		for (ModuleReport mr: er.getModules()) {
			String kind = mr.getKind();
			
			if (pre80AlteraComponents.contains(kind)) {
				// Only versions 7.1 and 7.2 are treated as pre-8.0.
				String version = mr.getVersion();
				// A null version is never flagged, and versions such as 7.0 or 8.0 pass.
				if (version != null && (version.equals("7.1") || version.equals("7.2"))) {
					foundPre80Components = true;
					LogUtils.logError(LogMessages.PRE_80_ALTERA_MODULE_FOUND_IN_ENSEMBLE_REPORT, mr.getName(), mr.getKind(), mr.getVersion());
				}
			}
		}
		
		if (foundPre80Components) {
			throw new ErrorLogException(LogMessages.ENSEMBLE_REPORT_CONTAINS_PRE_80_ALTERA_COMPONENTS);
		}
	}
}

/*
 * Builds the per-module view of a system report: the module's kind, its masters split into
 * address-space groups, the custom instructions it reaches and its clock connections, all held in
 * annotated public lists for XML mapping. init fills these from a ModuleReport in that order,
 * after the base class init. doYourInternalPointers later links each master group back to this
 * module and lets groups and custom instructions resolve against the system. The lookups then
 * query masterGroups, either demanding exactly one group or finding the group that holds a named
 * master.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.logging.ErrorLogException;
import com.torrazo.embeddedsw.swinfo.logging.LogMessages;
import com.torrazo.embeddedsw.swinfo.utils.CustomInstructionReportInfo;
import com.torrazo.embeddedsw.swinfo.utils.EnsembleReportUtils;
import com.torrazo.embeddedsw.swinfo.utils.MasterGroupReportInfo;
import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.CustomInstructionReport;
import com.torrazo.sopcreport.ModuleReport;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import smirnoff.Smirnoff;
import smirnoff.XMLElementListType;
import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

// --------------------------------------------------------------
//                SopcModule
// --------------------------------------------------------------

/**
 * Class containing information about a module directly from the
 * ensemble report.
 */
public class SopcModule extends SopcElement
{
	// --------------------------------------------------------------
	// XmlStruct semantics
	// --------------------------------------------------------------

	public String getClassName()
	{
		return className;
	}

	public String getKind()
	{
		// Returns the same field as getClassName; here kind and class name are one value.
		return className;
	}

	@XMLItemDescription("SOPC Builder module class name (the kind of module)")
	@XMLElementName("className")
	public String className;

	// This indicates a set of AvalonMasters that are grouped and
	// shared the same memory map.

	public List<SopcMasterGroup> getMasterGroups()
	{return masterGroups; }

	@XMLItemDescription("A set of master interfaces that provide access to a set of slaves")
	@XMLElementName("masterGroup")
	@XMLElementListType(SopcMasterGroup.class)
	public List<SopcMasterGroup> masterGroups;

	public List<SopcCustomInstruction> getCustomInstructions()
	{return customInstructions; }

	@XMLItemDescription("All custom instructions available to this module")
	@XMLElementName("customInstruction")
	@XMLElementListType(SopcCustomInstruction.class)
	public List<SopcCustomInstruction> customInstructions;

	public List<SopcClockConnection> getSopcClockConnections()
	{ return clockConnections; }

	@XMLItemDescription("All clock connections to this module")
	@XMLElementName("clockConnection")
	@XMLElementListType(SopcClockConnection.class)
	public List<SopcClockConnection> clockConnections;

	// --------------------------------------------------------------
	// methods
	// --------------------------------------------------------------

	// Factory constructor - calls initilizing constructor.
	// Warning: Overriding static functions is not what you think it is.
	public static SopcModule create(ModuleReport mr) throws ErrorLogException
	{
		SopcModule m = new SopcModule();
		m.init(mr);
		return m;
	}

	// Initializing constructor
	public void init(ModuleReport mr) throws ErrorLogException
	{
		// Propogate.
		super.init(mr);

		// pickup
		this.className = mr.getKind();

		Set<ConnectionPointReport> avalonMasterReports = EnsembleReportUtils
		    .getAvalonMasters(mr);
		// =====================================================
		// group the avalon masters into address groups
		// =====================================================
		this.masterGroups = new ArrayList<SopcMasterGroup>();
		Set<Set<ConnectionPointReport>> masterReportGroups = EnsembleReportUtils
		    .groupByAddressSpace(avalonMasterReports);
		// One flag shared by every group. With a single address space each group's description is
		// just the module name. With several, each description gains a master-name or group-number
		// suffix; for example, module cpu0 with two groups yields names such as cpu0_data_master
		// or cpu0_masterGroup1.
		final boolean multipleMasterGroups = (masterReportGroups.size() > 1);

		for (Set<ConnectionPointReport> masterReportGroup : masterReportGroups)
		{
			MasterGroupReportInfo sopcInfo = new MasterGroupReportInfo(mr,
			    masterReportGroup);
			SopcMasterGroup mg = SopcMasterGroup.create(sopcInfo, mr.getName(),
			    multipleMasterGroups);
			this.masterGroups.add(mg);
		}

		// =====================================================
		// Custom Instruction Info
		// =====================================================
		CustomInstructionReportInfo customInstructionReportInfo = new CustomInstructionReportInfo(
		    mr);
		this.customInstructions = new ArrayList<SopcCustomInstruction>();

		// Each key is a ModuleReport and each value its set of connection points; every point in
		// every set becomes one SopcCustomInstruction.
		Map<ModuleReport, Set<ConnectionPointReport>> customInstsPerModule = customInstructionReportInfo
		    .getGetSlavesMasteredByCustomInstReport();

		for (ModuleReport customInstModule : customInstsPerModule.keySet())
		{
			Set<ConnectionPointReport> slaves = customInstsPerModule
			    .get(customInstModule);
			for (ConnectionPointReport slave : slaves)
			{
				CustomInstructionReport cir = customInstructionReportInfo
				    .getCIReportForCIConnectionPoint(slave);
				// A connection point with no matching report stops the whole module build with an
				// unchecked exception that names the module and the slave, rather than an
				// ErrorLogException.
				if (cir == null)
				{
					throw new RuntimeException("NULL customInstruction: module="
					    + customInstModule.getName() + " slave=" + slave.getName());
				}
				SopcCustomInstruction ci = SopcCustomInstruction.create(cir, slave);
				customInstructions.add(ci);
			}
		}

		// =====================================================
		// clock connections
		// =====================================================
		clockConnections = new ArrayList<SopcClockConnection>();
		// One SopcClockConnection per clock point, added in the order getClocks yields them.
		for (ConnectionPointReport ccr : EnsembleReportUtils.getClocks(mr))
		{
			SopcClockConnection cc = SopcClockConnection.create(ccr);
			clockConnections.add(cc);
		}
	}

	/**
	 * Master groups get this module as their back-pointer; clock connections are not visited here.
	 */
	public void doYourInternalPointers(SopcSystem sys)
	{
		for (SopcMasterGroup mg : this.masterGroups)
		{
			mg.doYourInternalPointers(sys, this);
		}

		for (SopcCustomInstruction ci : this.customInstructions)
		{
			ci.doYourInternalPointers(sys);
		}
	}

	/**
	 * Returns this module's only master group.
	 * @throws ErrorLogException if the module doesn't have exactly one master group
	 */
	public SopcMasterGroup getOnlyMasterGroup() throws ErrorLogException {
		// Zero groups fail as well as several, and the actual count goes into the message.
		if (masterGroups.size() != 1) {
			throw new ErrorLogException(LogMessages.MODULE_DOESNT_CONTAIN_ONLY_ONE_MASTER_GROUP, this.name, this.masterGroups.size());
		}
		return masterGroups.get(0);
	}
	
	/**
	 * Gets the master group which contains the given master (search by master name).
	 * @param masterName
	 * @return The master group containing a master of the given name or null if no such master group was found.
	 */
	public SopcMasterGroup getMasterGroupContainingMasterName(String masterName) {
		for (SopcMasterGroup potentialMasterGroup : masterGroups) {
			// The first group in list order that lists the name wins, so a name in two groups
			// always resolves to the earlier one.
			if (potentialMasterGroup.getMasterNames().contains(masterName)) {
				return potentialMasterGroup;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Serializes the annotated fields, nested groups and lists included, through the XML
		// mapper.
		return AltNodeXML.toXmlString(Smirnoff.structToAltNode(this));
	}
	
}

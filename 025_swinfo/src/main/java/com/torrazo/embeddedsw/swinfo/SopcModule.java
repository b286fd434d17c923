package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.utils.CustomInstructionReportInfo;
import com.torrazo.embeddedsw.swinfo.utils.EnsembleReportUtils;
import com.torrazo.embeddedsw.swinfo.utils.IrqReceiverInfo;
import com.torrazo.embeddedsw.swinfo.utils.MasterGroupReportInfo;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.CustomInstructionReport;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.ModuleReport;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import smirnoff.Smirnoff;
import smirnoff.XMLElementListType;
import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

/**
 * A SopcBuilder-centric module description
 */
public class SopcModule extends SopcElement
{
	/**
	 * The same string is the report parameter read in init and the XML element name for peid, so
	 * changing it changes both.
	 */
	private static final String PE_ID = "PE_ID"; //$NON-NLS-1$

	/**
     * SOPC Builder module class name (the kind of module)
     */
    @XMLItemDescription("SOPC Builder module class name (the kind of module)")
    @XMLElementName("className")
    public String className;
    
    /**
     * All external interrupt controller module names that can send interrupts to this module
     */
    @XMLItemDescription("All external interrupt controller module names that can send interrupts to this module")
    @XMLElementName("externalInterruptController")
    @XMLElementListType(String.class)
    public List<String> externalInterruptControllers;
    
    /**
     * Names of all interrupt receiver ports that belong to this module
     */
    @XMLItemDescription("Names of all interrupt receiver ports that belong to this module")
    @XMLElementName("interruptReceiverPortName")
    @XMLElementListType(String.class)
    public List<String> interruptReceiverPortNames;
    
    /**
     * A set of master interfaces that provide access to a set of slaves
     */
    @XMLItemDescription("A set of master interfaces that provide access to a set of slaves")
    @XMLElementName("masterGroup")
    @XMLElementListType(SopcMasterGroup.class)
    public List<SopcMasterGroup> masterGroups;
    
    /**
     * All custom instructions available to this module
     */
    @XMLItemDescription("All custom instructions available to this module")
    @XMLElementName("customInstruction")
    @XMLElementListType(SopcCustomInstruction.class)
    public List<SopcCustomInstruction> customInstructions;
    
    /**
     * All clock connections to this module
     */
    @XMLItemDescription("All clock connections to this module")
    @XMLElementName("clockConnection")
    @XMLElementListType(SopcClockConnection.class)
    public List<SopcClockConnection> clockConnections;
    
	/**
     * SOPC Builder module path
     */
    @XMLItemDescription("SOPC Builder module path")
    @XMLElementName("path")
    public String path;   
    
    /**
     * SOPC Builder module PEID
     */
    @XMLItemDescription("SOPC Builder module PEID")
    @XMLElementName(PE_ID)
    private String peid;

    /**
     * SOPC module class
     * @return module class
     */
    public String getClassName()
    {
        return className;
    }

    /**
     * SOPC module kind.
     * Use this instead of getClassName() so that SopcElement can find
     * the kind of this object whether it is a module or a slave
     * @return module class
     */
    @Override
    public String getKind()
    {
        // Same value as getClassName. SopcElement can ask any element its kind this way.
        return className;
    }

    /**
     * section of external interrupt controllers
     * @return the external interrupt controller names
     */
    public List<String> getExternalInterruptControllers()
    {
        return externalInterruptControllers;
    }


    /**
     * section of interrupt receiver names
     * @return IRQ names on the receiving module
     */
    public List<String> getInterruptReceiverPortNames()
    {
        return interruptReceiverPortNames;
    }


    /**
     * section of master port groups
     * If there are multiple master groups,
     * it is because the master ports cannot all reach the exact same groups
     * of slaves.
     * @return master port groups
     */
    public List<SopcMasterGroup> getMasterGroups()
    {
        return masterGroups;
    }

    /**
     * Custom instructions available to this module
     * @return custom instruction objects
     */
    public List<SopcCustomInstruction> getCustomInstructions() {
        return customInstructions;
    }

    /**
     * SOPC Builder module path
     * @return module path
     */
    public String getPath()
    {
        return path;
    }
    /**
     * Clock connections to this module
     * @return clock connections
     */
    public List<SopcClockConnection> getSopcClockConnections()
    {
        return clockConnections;
    }

    /**
     * Create module
     * @param mr the module
     * @param er the system
     * @param separateMasters Do the master ports of this module have to be in
     *        separate master group instances
     * @return CPU
     */
    public static SopcModule create(ModuleReport mr, EnsembleReport er, boolean separateMasters)
    {
        SopcModule m = new SopcModule();
        m.init(mr, er, separateMasters);
        return m;
    }

    /**
     * Create module with master groups grouped by address space
     * @param mr the module
     * @param er the system
     * @return CPU
     */
    public static SopcModule create(ModuleReport mr, EnsembleReport er)
    {
        SopcModule m = new SopcModule();
        // Same as create(mr, er, false): masters are grouped by shared address space.
        m.init(mr, er, false);
        return m;
    }   

    /**
     * Init module
     * @param mr the module
     * @param er the system
     * @param separateMasters Do the master ports of this module have to be in
     *        separate master group instances
     */
    public void init(ModuleReport mr, EnsembleReport er, boolean separateMasters)
    {
        // Inherited fields are filled first, before the module-specific ones.
        super.init(mr);
        this.className = mr.getKind();
        this.path = mr.getPath();
		this.setPeid(EnsembleReportUtils.getParameterOrNull(mr, PE_ID,
				String.class));
        
        // Names are added in the iteration order of the returned set.
        Set<ModuleReport> eicModuleReports = EnsembleReportUtils.getEICModuleReports(er, mr);
        this.externalInterruptControllers = new ArrayList<String>();
        for(ModuleReport eicModuleReport: eicModuleReports)
        {
            this.externalInterruptControllers.add(eicModuleReport.getName());
        }
        
        this.interruptReceiverPortNames = new ArrayList<String>();
        for(ConnectionPointReport cp: EnsembleReportUtils.getVisibleIrqReceivers(mr))
        {
            this.interruptReceiverPortNames.add(cp.getName());
        }

        Set<ConnectionPointReport> avalonMasterReports = EnsembleReportUtils.getMemoryMappedMasters(mr);
        this.masterGroups = new ArrayList<SopcMasterGroup>();
        
        Set<Set<ConnectionPointReport>> masterReportGroups = null;
        // Each master gets its own single-member group. LinkedHashSet keeps the groups in master
        // iteration order.
        if (separateMasters)
        {
            masterReportGroups = new LinkedHashSet<Set<ConnectionPointReport>>();
            for(ConnectionPointReport cp: avalonMasterReports)
            {
                Set<ConnectionPointReport> newAddressSpace = new LinkedHashSet<ConnectionPointReport> ();
                masterReportGroups.add(newAddressSpace);
                newAddressSpace.add(cp);
            }
        }
        else
        {
            // Masters that share an address space end up in one group.
            masterReportGroups = EnsembleReportUtils.groupByAddressSpace(avalonMasterReports);
        }
        
        // Only more than one group adds master names to the group descriptions. With no masters
        // there are no groups, and masterGroups stays empty.
        boolean multipleMasterGroups = masterReportGroups.size() > 1;
        // Built once and shared by every master group of this module.
        Set<IrqReceiverInfo> irqReceiverInfos = IrqReceiverInfo.create(er, mr);
      
        for(Set<ConnectionPointReport> masterReportGroup: masterReportGroups)
        {
            MasterGroupReportInfo mgInfo = new MasterGroupReportInfo(mr, masterReportGroup, irqReceiverInfos);
            SopcMasterGroup mg = SopcMasterGroup.create(mgInfo, mr.getName(), multipleMasterGroups);
            this.masterGroups.add(mg);
        }
        
        CustomInstructionReportInfo customInstructionReportInfo = new CustomInstructionReportInfo(mr);
        this.customInstructions = new ArrayList<SopcCustomInstruction>();
        Map<ModuleReport, Set<ConnectionPointReport>> customInstsPerModule = customInstructionReportInfo.getGetSlavesMasteredByCustomInstReport();
        for(ModuleReport customInstModule: customInstsPerModule.keySet()) 
        {
            Set<ConnectionPointReport> slaves = customInstsPerModule.get(customInstModule);
            for (ConnectionPointReport slave : slaves) {
                CustomInstructionReport cir = customInstructionReportInfo.getCIReportForCIConnectionPoint(slave);
                // Throwing aborts init partway through. Master groups are already built, but
                // custom instructions and clocks are not.
                if (cir == null)
                {
                    throw new RuntimeException("NULL customInstruction: module="+customInstModule.getName()+" slave="+slave.getName());
                }
                SopcCustomInstruction ci = SopcCustomInstruction.create(cir, slave);
                this.customInstructions.add(ci);
            }
        }

        this.clockConnections = new ArrayList<SopcClockConnection>();
        for(ConnectionPointReport ccr: EnsembleReportUtils.getClocks(mr))
        {
            SopcClockConnection cc = SopcClockConnection.create(ccr);
            this.clockConnections.add(cc);
        }
        
    }

     /**
     * Allows slaves to fill in internal pointers
     * @param sys owner system
     */
    public void doYourInternalPointers(SopcSystem sys)
    {
        // Must run after init. It gives each master group this module as owner, which the groups'
        // not-found warnings rely on.
        for(SopcMasterGroup mg: this.masterGroups)
        {
            mg.doYourInternalPointers(sys, this);
        }
        // Throws if init has not run, because customInstructions is still null.
        for (SopcCustomInstruction ci : customInstructions) {
            ci.doYourInternalPointers(sys);
        }
    }

    
    /**
     * Get the only master group for this SOPC module, or log an error and
     * return null if there is not exactly one master group
     * @return the only master group of this module
     */
    public SopcMasterGroup getOnlyMasterGroup()
    {
        // Zero or several groups both log SEVERE. With 2 groups, for example, the error is logged
        // and null is returned.
        if (masterGroups.size() != 1)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.MODULE_DOESNT_CONTAIN_ONLY_ONE_MASTER_GROUP, new Object[] {this.name, (Integer)masterGroups.size()});
        }
        if (masterGroups.size() == 1)
        {
            return masterGroups.get(0);
        }
        return null;
    }

    
    /**
     * Returns the masterGroup in this module that contains the master with the specified name.
     * @param masterName the specific master name to look for
     * @return the masterGroup for this modules that contained master
     */
    public SopcMasterGroup getMasterGroupContainingMasterName(String masterName)
    {
        // Returns the first group listing the name, or null if none does. With separateMasters
        // each group holds one name.
        for(SopcMasterGroup potentialMasterGroup: this.masterGroups)
        {
            if (potentialMasterGroup.getMasterNames().contains(masterName))
            {
                return potentialMasterGroup;
            }
        }
        return null;
    }


    /**
     * A String representation of this SoPCModule.
     * 
     * @return a String representation of this SoPCModule.
     */
    @Override
    public String toString()
    {
        // Serializes the whole module structure to XML on every call, so it is not a cheap string.
        return AltNodeXML.toXmlString(Smirnoff.structToAltNode(this));
    }

	/**
	 * Also set from the PE_ID parameter during init.
	 */
	public void setPeid(String peid) {
		this.peid = peid;
	}

	public String getPeid() {
		return peid;
	}
}

/*
 * Builds two lookup tables from the custom instruction masters of one module report, and all the
 * work happens in the constructor. The master connection points are grouped by slave module,
 * skipping bridge instructions and masters with no instruction list. The grouping then fills a
 * table from each slave connection point to its instruction, and a table from each slave module to
 * its slave connection points. Linked collections keep the order in which masters and instructions
 * are met. The getters hand out these filled tables.
 */
package com.torrazo.embeddedsw.swinfo.utils;

import com.torrazo.sopcreport.ConnectionPointReport;
import com.torrazo.sopcreport.CustomInstructionReport;
import com.torrazo.sopcreport.ModuleReport;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper data structure for Custom Instruction Report
 *
 */
public class CustomInstructionReportInfo {
    /** Current module report **/
    public CustomInstructionReportInfo (ModuleReport masterModuleReport)
    {
        // The masters come from the shared report utilities, and the grouping pass below needs
        // only this set.
        Set<ConnectionPointReport> customInstMasterReports = EnsembleReportUtils.getCustomInstructionMasters(masterModuleReport);
        initSlavesMasteredByCustomInstReport(customInstMasterReports);
    }

    private void initSlavesMasteredByCustomInstReport(Set<ConnectionPointReport> customInstMasters)
    {
        // Only one instruction per slave connection point survives grouping, so each point below
        // maps to the first instruction found for it.
        Map<ModuleReport,Set<CustomInstructionReport>> customInsts = getCustomInstructionsConnectedTo(customInstMasters);
        for(ModuleReport slaveModule : customInsts.keySet()){
            Set<ConnectionPointReport> cpSet = new LinkedHashSet<>();
            for(CustomInstructionReport customInstruction:customInsts.get(slaveModule)) {
                ConnectionPointReport cp = customInstruction.getSlave();
                cpSet.add(cp);
                customInstReportToConnectionPointReport.put(cp, customInstruction);
            }
            slavesMasteredByCustomInstReport.put(slaveModule,cpSet);
        }
    }
    /**
     * For example, two masters that both reach the same slave point of module M yield a single
     * instruction under M.
     */
    private Map<ModuleReport,Set<CustomInstructionReport>> getCustomInstructionsConnectedTo(Set<ConnectionPointReport> masters) {
        Map<ModuleReport,Set<CustomInstructionReport>> customInstructions = new LinkedHashMap<>();
        for (ConnectionPointReport master:masters) {
            if(master.getCustomInstructions() == null){
                continue;
            }
            for (CustomInstructionReport customInstruction : master.getCustomInstructions()) {
                 if (customInstruction.isBridge()) {
                continue;
            }
            ConnectionPointReport cp = customInstruction.getSlave();
            Set<CustomInstructionReport> customInstructionsPerModule = customInstructions.get(cp.getModule());
            if(customInstructionsPerModule == null){
                customInstructionsPerModule = new LinkedHashSet<>();
                customInstructions.put(cp.getModule(),customInstructionsPerModule);
            }
            boolean duplicate = false;
            for (CustomInstructionReport tmpCustomInstruction:customInstructionsPerModule) {
                // The test uses reference identity, not equals, so only the very same connection
                // point object counts as a duplicate.
                if (cp == tmpCustomInstruction.getSlave()) {
                    duplicate = true;
                    break;
                }
            }
            if(!duplicate){
                customInstructionsPerModule.add(customInstruction);
            }
            }
        }

        return customInstructions;
    }

    public CustomInstructionReport getCIReportForCIConnectionPoint(ConnectionPointReport cp)
    {
        return customInstReportToConnectionPointReport.get(cp);
    }

    /**
     * Hands back the field itself, so changes a caller makes show up in this object.
     */
    public Map<ModuleReport,Set<ConnectionPointReport>> getGetSlavesMasteredByCustomInstReport()
    {
        return slavesMasteredByCustomInstReport;
    }
    /**
     * Field initializers run before the constructor body, so both maps exist when the constructor
     * fills them.
     */
    private Map<ConnectionPointReport,CustomInstructionReport> customInstReportToConnectionPointReport = new LinkedHashMap<>();
    private Map<ModuleReport,Set<ConnectionPointReport>> slavesMasteredByCustomInstReport = new LinkedHashMap<>();
}

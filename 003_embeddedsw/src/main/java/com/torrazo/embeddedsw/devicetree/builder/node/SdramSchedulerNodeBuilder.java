/*
 * Prepares a NodeBuilder for the sdram-scheduler node: the constructor adds six scheduler register
 * names to the inherited registerPropertyNames collection, one call per register.
 */
package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;

/**
 * This class builds the properties for the sdram-scheduler node.
 */
public class SdramSchedulerNodeBuilder extends NodeBuilder {
    
    public static final String NAME = "scheduler";
            
    public SdramSchedulerNodeBuilder(IDeviceTreeNode parentNode) {
        super(parentNode);
        
        // The names are added in the order written, after super(parentNode) has run, and each
        // keeps its exact spelling, including case and underscores.
        registerPropertyNames.add("ddr_T_main_Scheduler_DdrConf");
        
        registerPropertyNames.add("ddr_T_main_Scheduler_DdrTiming");
        
        registerPropertyNames.add("ddr_T_main_Scheduler_DdrMode");
        
        registerPropertyNames.add("ddr_T_main_Scheduler_ReadLatency");
        
        registerPropertyNames.add("ddr_T_main_Scheduler_Activate");
        
        registerPropertyNames.add("ddr_T_main_Scheduler_DevToDev");
    }
}

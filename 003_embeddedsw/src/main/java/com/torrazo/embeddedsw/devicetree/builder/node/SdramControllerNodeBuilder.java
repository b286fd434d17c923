/*
 * Prepares a NodeBuilder for the sdram-controller node by adding two register names to the
 * inherited registerPropertyNames collection in its constructor.
 */
package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;

/**
 * This class builds the properties for the sdram-controller node.
 */
public class SdramControllerNodeBuilder extends NodeBuilder {
    
    public static final String NAME = "controller";
            
    public SdramControllerNodeBuilder(IDeviceTreeNode parentNode) {
        super(parentNode);

        // The name strings are kept exactly as written, including case.
        registerPropertyNames.add("DDRIOCTRL");
        
        registerPropertyNames.add("SERRCNTREG");
    }
}

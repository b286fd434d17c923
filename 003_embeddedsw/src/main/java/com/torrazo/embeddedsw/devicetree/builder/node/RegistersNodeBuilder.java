package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Register;

/**
 * The registers node builder builds a node with one property per register
 * of its address block
 */
public class RegistersNodeBuilder extends NodeBuilder {

    public RegistersNodeBuilder(IDeviceTreeNode parentNode) {
        super(parentNode);

    }
    
    @Override
    public void setAddressBlock(AddressBlock addressBlock) {
        // The base setup runs first; then addRegisterProperty is called for each register name, in
        // the block's register order.
        super.setAddressBlock(addressBlock);

        /*
         * Add 'register-oriented' properties
         */
        for (Register register: addressBlock.getRegisters()) {
            addRegisterProperty(register.getName());
        }
    }
}

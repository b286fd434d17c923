/*
 * Emits a property for every field of every register in an address block by registering all field
 * names as soon as the block is set. The properties themselves are still written by the inherited
 * createFieldProperty.
 */
package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Register;

public class FieldsNodeBuilder extends NodeBuilder
{
    public FieldsNodeBuilder(IDeviceTreeNode parentNode)
    {
        super(parentNode);
    }

    @Override
    public void setAddressBlock(AddressBlock addressBlock)
    {
        super.setAddressBlock(addressBlock);
        // setup property names.
        for (Register register : addressBlock.getRegisters())
        {
            for (Field field : register.getFields())
            {
                // Each call appends to the per-register lists, so setting a block twice lists
                // every field twice.
                addFieldProperty(register.getName(), field.getName());
            }
        }
    }
}

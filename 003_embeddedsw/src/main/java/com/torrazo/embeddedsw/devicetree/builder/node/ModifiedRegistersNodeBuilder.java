/*
 * Writes a hexadecimal register property only where the register's combined value differs from its
 * combined reset value. Both values come from the static helpers in NodeBuilder, and only
 * registers named through addRegisterProperty are checked. The node is created lazily on the first
 * differing register, so an unchanged block yields no node unless empty nodes are allowed.
 */
package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreePropertyValue;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;
import com.torrazo.embeddedsw.spirit.Register;

/**
 * Creates a property for each register of the address block whose value
 * differs from its reset value.
 */
@Deprecated
public class ModifiedRegistersNodeBuilder extends RegistersNodeBuilder
{
    /*
     * Constructors
     */
    public ModifiedRegistersNodeBuilder(IDeviceTreeNode parentNode)
    {
        super(parentNode);
    }

    /*
     * Create the register properties.
     */
    @Override
    protected void createRegisterProperties()
    {
        for (String registerName : registerPropertyNames)
        {
            Register register = addressBlock.getRegister(registerName);

            String propertyName = register.getName();

            // Both values sum only READ_WRITE fields and are narrowed to int, so a change confined
            // to a field with other access never triggers a property. For example, a value of 0x13
            // against a reset value of 0x03 is written as 0x13.
            int resetValue = (int) getRegisterResetValue(register);
            int value = (int) getRegisterValue(register);

            // Skip if equal to reset value.
            if (value != resetValue)
            {
                String comment = "Register: " + registerName;
                new DeviceTreeProperty(getNode(), propertyName,
                        DeviceTreePropertyValue.create(value, comment,
                                IDeviceTreePropertyValue.DataFormat.HEXADECIMAL));
            }
        }
    }

    /*
     * Description for Node.
     */
    @Override
    protected String getDescription()
    {
        if (addressBlock == null)
        {
            return null;
        }

        return "Address block: " + addressBlock.getName() + EOL + EOL
                + "Registers properties inferred from synthesis";
    }

}

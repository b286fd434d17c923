/*
 * Writes a field property only where a field's value was set and differs from its reset value. The
 * field list comes from FieldsNodeBuilder, which registers every field when the address block is
 * set. getNode is reached only when at least one field qualifies, so with empty nodes disallowed,
 * a block whose fields are all at their reset value produces no node.
 */
package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Register;

/**
 * Creates a property for each field of the address block whose value
 * differs from its reset value.
 */
@Deprecated
public class ModifiedFieldsNodeBuilder extends FieldsNodeBuilder
{
    /*
     * Constructors
     */
    public ModifiedFieldsNodeBuilder(IDeviceTreeNode parentNode)
    {
        super(parentNode);
    }

    /*
     * Local methods.
     */
    @Override
    protected void createFieldProperty()
    {
        // Registers are visited in the order their fields were first registered, and fields in the
        // order they were added.
        for (String registerName : registerFieldPropertyNames.keySet())
        {
            Register register = addressBlock.getRegister(registerName);
            for (String fieldName : registerFieldPropertyNames
                    .get(registerName))
            {

                Field field = register.getField(fieldName);

                // The name joins register and field with a hyphen, e.g. "CTRL-EN".
                String propertyName = register.getName() + '-'
                        + field.getName();

                // Only define the value if different from the reset value
                if (field.getValue() != null
                        && !field.getValue().equals(field.getResetValue()))
                {
                    // A field with no value counts as unchanged and is skipped above; a value that
                    // is present is narrowed to int.
                    long fieldValue = field.getValue();
                    int value = (int) fieldValue;
                    String comment = getAddressBlock().getName() + '.'
                            + registerName + '.' + fieldName;
                    new DeviceTreeProperty(getNode(), propertyName,
                            DeviceTreePropertyValue.create(value, comment));
                }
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

        // Two line separators leave a blank line between the block name and the note.
        return "Address block: " + addressBlock.getName() + EOL + EOL
                + "Field properties inferred from synthesis";
    }

}

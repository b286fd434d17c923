/*
 * Turns a register-description address block into a device tree node. Callers register register
 * names and per-register field names first, and build then writes one property per register
 * followed by one per field. The node and its name are derived lazily: with no explicit name set,
 * the address block's name is used, so a block must be set before getNode or getDescription runs.
 * Static helpers pack a register's read/write fields into a single value, and subclasses reuse
 * them.
 */
package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreePropertyValue;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;
import com.torrazo.embeddedsw.spirit.Access;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Register;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NodeBuilder extends AbstractNodeBuilder
{
    /*
     * Running environment
     */
    protected AddressBlock addressBlock;

    /**
     * Register names in request order; duplicates are kept, and each yields another property.
     */
    protected List<String> registerPropertyNames = new Vector<String>();

    /**
     * Field names grouped by register name, with registers in first-seen order.
     */
    protected Map<String, List<String>> registerFieldPropertyNames = new LinkedHashMap<String, List<String>>();

    /**
     * Chooses which comment style createRegisterProperties uses; nothing shown here sets it to
     * true.
     */
    private boolean verboseRegisterComment = false;

    /*
     * Constructors
     */
    public NodeBuilder(IDeviceTreeNode parentNode)
    {
        super(parentNode);
    }

    /*
     * Abstract methods
     */
    @Override
    protected String getDescription()
    {
        if (addressBlock == null)
        {
            return null;
        }

        // getNodeName falls back to the address block name, so the description names the block
        // even when no node name was set.
        return "Address block: " + getNodeName();
    }

    public void setAddressBlock(AddressBlock addressBlock)
    {
        this.addressBlock = addressBlock;
    }

    protected AddressBlock getAddressBlock()
    {
        return addressBlock;
    }

    public void addFieldProperty(String registerName, String fieldName)
    {
        List<String> fieldNames;
        // The first field for a register creates its list; later fields append to it, and a
        // repeated field name is stored again.
        if (registerFieldPropertyNames.keySet().contains(registerName))
        {
            fieldNames = registerFieldPropertyNames.get(registerName);
        }
        else
        {
            fieldNames = new Vector<String>();
            registerFieldPropertyNames.put(registerName, fieldNames);
        }

        fieldNames.add(fieldName);
    }

    public void addRegisterProperty(String registerName)
    {
        registerPropertyNames.add(registerName);
    }

    @Override
    public void createProperties()
    {
        // Register properties are written before field properties, which fixes their order within
        // the node.
        createRegisterProperties();
        createFieldProperty();
    }

    /*
     * Create a hexadecimal property for each requested register.
     */
    protected void createRegisterProperties()
    {
        for (String registerName : registerPropertyNames)
        {
            Register register = addressBlock.getRegister(registerName);

            String propertyName = register.getName();

            // The packed value is narrowed to int, so bits above 31 are dropped.
            int value = (int) getRegisterValue(register);

            String valueComment = "Register: " + registerName;

            // Builds a per-field breakdown, one tab-indented line per field, whatever the field's
            // access.
            String registerComment = "Register: " + registerName + EOL;
            for (Field field : register.getFields())
            {
                String stringValue = "";
                // A field with a value shows that value; otherwise it shows the reset value marked
                // "(default)", e.g. "\tField: EN = 1 (default)".
                if (field.getValue() != null)
                {
                    stringValue += Integer.toString((int) (long) field
                            .getValue());
                }
                else
                {
                    stringValue += Integer.toString((int) field
                            .getResetValue()) + " (default)";
                }
                registerComment += "\tField: " + field.getName() + " = "
                        + stringValue + EOL;
            }

            // In verbose mode the breakdown becomes the property's comment and the value has no
            // comment of its own; otherwise the value carries only "Register: <name>".
            if (verboseRegisterComment) {
                new DeviceTreeProperty(getNode(), propertyName,
                        DeviceTreePropertyValue.create(value, null,
                                IDeviceTreePropertyValue.DataFormat.HEXADECIMAL), registerComment);
            } else {
                new DeviceTreeProperty(getNode(), propertyName,
                        DeviceTreePropertyValue.create(value, valueComment,
                                IDeviceTreePropertyValue.DataFormat.HEXADECIMAL), null);
            }
        }
    }

    protected void createFieldProperty()
    {
        for (String registerName : registerFieldPropertyNames.keySet())
        {
            Register register = addressBlock.getRegister(registerName);
            for (String fieldName : registerFieldPropertyNames
                    .get(registerName))
            {

                Field field = register.getField(fieldName);

                String propertyName = register.getName() + '-'
                        + field.getName();

                // The reset value is the fallback, and a present value replaces it.
                long fieldValue = field.getResetValue();
                if (field.getValue() != null)
                {
                    fieldValue = field.getValue();
                }
                int value = (int) fieldValue;
                // The comment gives the full path as block.register.field.
                String comment = getAddressBlock().getName() + '.'
                        + registerName + '.' + fieldName;
                new DeviceTreeProperty(getNode(), propertyName,
                        DeviceTreePropertyValue.create(value, comment));
            }
        }
    }

    /**
     * Combine the read/write fields of the given register, using for each
     * field either: <br>
     * - the field value (if present), or <br>
     * - the reset value of the field (if no value present).
     * 
     * @param register
     *            to find value
     * @return value found in spec
     */
    public static long getRegisterValue(Register register)
    {
        // Each READ_WRITE field contributes its value multiplied by 2 to the power of its bit
        // offset. For example, a field at offset 0 with value 3 plus a field at offset 4 with no
        // value and reset value 1 gives 3 + 16 = 19, or 0x13. Fields with other access add
        // nothing.
        long registerValue = 0;
        for (Field field : register.getFields())
        {
            // Skip non r/w values
            if (Access.READ_WRITE.equals(field.getAccess()))
            {
                long shift = (long) Math.pow(2, field.getBitOffset());
                Long fieldValue = field.getValue();
                if (fieldValue == null)
                {
                    // Reset value for field value.
                    fieldValue = field.getResetValue();
                }
                // Fields are added rather than OR-ed, so the result assumes their bit ranges do
                // not overlap.
                registerValue += fieldValue * shift;
            }
        }

        return registerValue;
    }

    /**
     * From given register, return only the reset value.
     * 
     * @param register
     *            to find value
     * @return value found in spec
     */
    public static long getRegisterResetValue(Register register)
    {
        long registerResetValue = 0;
        for (Field field : register.getFields())
        {
            // Skip non r/w values
            if (Access.READ_WRITE.equals(field.getAccess()))
            {
                // Same packing as getRegisterValue, but it always uses the reset value, even when
                // a field has a value set.
                long shift = (long) Math.pow(2, field.getBitOffset());
                Long fieldResetValue = field.getResetValue();
                registerResetValue += fieldResetValue * shift;
            }
        }

        return registerResetValue;
    }

    @Override
    public String getNodeName()
    {
        String nodeName = super.getNodeName();
        // A null or empty name falls back to the address block's name; in that case addressBlock
        // must already be set.
        if (nodeName == null || nodeName.length() == 0) {
            return addressBlock.getName();
        } else {
            return nodeName;
        }
    }
}

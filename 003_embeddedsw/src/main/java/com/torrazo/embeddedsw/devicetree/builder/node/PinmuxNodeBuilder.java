package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.builder.instanceNode.InstanceNodeBuilder;
import com.torrazo.embeddedsw.devicetree.builder.instanceNode.RegisterNamespace;
import com.torrazo.embeddedsw.devicetree.builder.instanceNode.RegisterNamespace.RegisterNamespaceType;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreePropertyValue;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;
import com.torrazo.embeddedsw.spirit.Access;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Interface;
import com.torrazo.embeddedsw.spirit.Register;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This class builds the properties for the Pinmux nodes.
 */
public class PinmuxNodeBuilder extends InstanceNodeBuilder {

    /*
     * these namespaces reference registers that will have data entries in the
     * pinmux-data property; e.g.; pinmux range One or more register namespaces
     * may be added as part of the pinmux node generation;
     */
    List<RegisterNamespace> pinmuxDataRegisterNamespaces = new Vector<RegisterNamespace>();

    /* whether this node follows the pinctrl-single binding */
    private boolean pinctrlSingleBindingType = false;

    /**
     * When pinctrlSingleBindingType is true, no 'reg', register-width or function-mask property is
     * written, and pin offsets are shifted by the common parent's block offset.
     */
    public PinmuxNodeBuilder(
    		IDeviceTreeNode parentNode,
            boolean pinctrlSingleBindingType) {
        super(parentNode);

        this.pinctrlSingleBindingType = pinctrlSingleBindingType;
    }

    /**
     * add register to this node
     * 
     * @param registerNamespace The register namespace
     */
    public void addPinmuxDataPropertyRegister(
            RegisterNamespace registerNamespace) {

        pinmuxDataRegisterNamespaces.add(registerNamespace);
    }

    /**
     * get the maximum register depth of all pinmux registers; then goes
     * incrementally down the depth down to depth one looking for
     * a common namespace parent;
     * 
     * @return the namespace or null if not found
     */
    public RegisterNamespace getPinmuxCommonParentRegisterNamespace() {

        // An empty list has depth 0 and yields null. Each pass truncates to one level above the
        // deepest namespace, so the result is always strictly above the deepest input; a single
        // register yields an ancestor.
        List<RegisterNamespace> registerNamespaces = pinmuxDataRegisterNamespaces;

        int maxDepth = getMaxDepth(registerNamespaces);

        // Recomputing the depth from the truncated list makes it drop by at least one each pass,
        // so the loop ends.
        while (maxDepth > 1) {
            
            // get pinmux register namespaces up to one level above the current depth
            registerNamespaces = truncateDepth(registerNamespaces, maxDepth-1);
            
            // and then get namespace common parent of these namespaces
            RegisterNamespace namespace = getCommonParentRegisterNamespace(registerNamespaces);
            if (namespace != null) {
                return namespace;
            }

            /* Decrement the maxDepth */
            maxDepth = getMaxDepth(registerNamespaces);
        }
        
        return null;
    }

    /**
     * search from top of list looking for common parent of all namespaces
     * 
     * @param nsList
     *            the pinmux sorted list of namespaces
     * @return common namespace or null if not found
     */
    public RegisterNamespace getCommonParentRegisterNamespace(
            List<RegisterNamespace> nsList) {

        /*
         * First check whether all the register namespace is same type or not;
         * if any of them differ, then do not proceed; since there's no
         * common parent namespace among them;
         */
        Set<RegisterNamespaceType> typeSet = new LinkedHashSet<RegisterNamespaceType>();
        // An empty list gives an empty type set and returns null below, so get(0) is never reached
        // on it.
        for (RegisterNamespace nsInfo : nsList) {
            typeSet.add(nsInfo.getType());
        }

        if (typeSet.size() == 1) {
            // check whether all namespace have same parent(s) or not
            RegisterNamespace ns1 = nsList.get(0);
            for (RegisterNamespace ns2 : nsList) {
                // Namespaces are compared as full strings; matching type alone is not enough.
                if (!(ns2.getNamespace().equals(ns1.getNamespace()))) {
                    return null;
                }
            }

            // All entries are equal here, so the first stands for the whole list.
            return ns1;
        }

        return null;
    }

    /**
     * truncate list of register namespaces to a new depth by walking up the
     * parents until the depth is reached;
     * 
     * @param nsList
     *            list of namespaces
     * @param depth
     *            the new depth
     * @return list of truncated namespaces
     */
    public List<RegisterNamespace> truncateDepth(
            List<RegisterNamespace> nsList, int depth) {

        List<RegisterNamespace> truncatedNsList = new Vector<RegisterNamespace>();
        
        for(RegisterNamespace ns : nsList) {
            // Namespaces already at or above the target depth are kept unchanged; the input list
            // itself is not modified.
            while (ns.getType().getDepth() > depth) {
                ns = ns.getParent();
            }
            truncatedNsList.add(ns);
        }
        
        return truncatedNsList;
    }
    
    /**
     * find the maximum depth of all namespaces;
     * 
     * @param nsList
     *            list of namespaces
     * @return max depth value
     */
    public int getMaxDepth(List<RegisterNamespace> nsList) {
        
        // An empty list returns 0, which ends the caller's loop at once.
        int maxDepth = 0;
        for(RegisterNamespace ns : nsList) {
            if (ns.getType().getDepth() > maxDepth) {
                maxDepth = ns.getType().getDepth();
            }
        }

        return maxDepth;
    }

    /**
     * create the properties
     */
    @Override
    public void createProperties() {
        super.createProperties();

        // Register-width and function-mask are written only when the node is not flagged
        // pinctrl-single; pins are written in both cases.
        if (!pinctrlSingleBindingType) {
            createPinctrlProperties();
        }

        createPinmuxProperties();
    }

    @Override
    public void createInstanceProperties() {
        // Nodes flagged pinctrl-single get no 'reg' property at all.
        if (pinctrlSingleBindingType) {
            return;
        }

        /*
         * For this type of pinctrl node, the instance properties are the 'reg'
         * property
         */

        Integer baseAddress = 0;
        // Without a common parent at interface depth or deeper, 'reg' stays <0x0 0x0>.
        Integer range = 0;

        /*
         * get the pinmux namespace common to all pinmux registers
         * and then take the 'reg' values from the interface, address
         * block or register it refers to;
         */
        RegisterNamespace commonParentRegisterNamespace = getPinmuxCommonParentRegisterNamespace();
        if (commonParentRegisterNamespace != null && commonParentRegisterNamespace
                .getType().getDepth() >= RegisterNamespaceType.INTERFACE
                        .getDepth()) {
            String interfaceName = commonParentRegisterNamespace
                    .getInterfaceName();

            Interface theInterface = getInstance().getInterface(
                    interfaceName);

            // Each deeper level overrides the values of the level above; the checks rely on
            // interface, address block and register depths increasing in that order.
            baseAddress = theInterface.getBaseAddress();
            range = theInterface.getRange();

            if (commonParentRegisterNamespace.getType()
                    .getDepth() >= RegisterNamespaceType.ADDRESS_BLOCK
                            .getDepth()) {
                String addressBlockName = commonParentRegisterNamespace
                        .getAddressBlockName();
                AddressBlock addressBlock = theInterface
                        .getAddressBlock(addressBlockName);

                baseAddress = addressBlock.getBaseAddress();
                range = addressBlock.getRange();

                if (commonParentRegisterNamespace.getType()
                        .getDepth() >= RegisterNamespaceType.REGISTER
                                .getDepth()) {
                    String registerName = commonParentRegisterNamespace
                            .getRegisterName();

                    Register register = addressBlock.getRegister(registerName);

                    // A register's address is its block base plus its offset, with a 4-byte range
                    // for one 32-bit register; e.g. base 0x1000 and offset 0x20 give <0x1020 0x4>.
                    baseAddress = addressBlock.getBaseAddress()
                            + register.getAddressOffset();
                    range = 0x4;
                }
            }
        }

        /*
         * Generate 'reg' property
         */
        List<Integer> regValues = Arrays.asList(new Integer[] { baseAddress, range });

        new DeviceTreeProperty(getNode(),"reg",
                DeviceTreePropertyValue.create(regValues, null,
                        IDeviceTreePropertyValue.DataFormat.HEXADECIMAL));
    }

    /**
     * create the pinmux properties that are part of the pinctrl-single binding
     */
    private void createPinctrlProperties() {

        /*
         * Generate pinctrl-single,register-width property
         */
        int registerWidth = 32;

        new DeviceTreeProperty(getNode(),"pinctrl-single,register-width",
                DeviceTreePropertyValue.create(registerWidth));

        /*
         * Generate pinctrl-single,function-mask property
         */
        long functionMask = getPinmuxRegistersMaskValue();

        // The cast keeps the low 32 bits, matching the 32-bit register width set above.
        new DeviceTreeProperty(getNode(),"pinctrl-single,function-mask",
                DeviceTreePropertyValue.create((int) functionMask, null,
                        IDeviceTreePropertyValue.DataFormat.HEXADECIMAL));
    }

    /**
     * create the properties that are common to both binding types
     */
    private void createPinmuxProperties() {
        /*
         * get the property data
         */
        List<List<Integer>> pinmuxData = getPinmuxData();

        /*
         * build comments by listing all registers concatenated
         */
        String commentStr = "";
        RegisterNamespace commonParentRegisterNamespace = getPinmuxCommonParentRegisterNamespace();
        // One comment line per namespace, including non-register namespaces that add no data row,
        // so lines and rows need not pair up.
        for (RegisterNamespace registerNamespace : pinmuxDataRegisterNamespaces) {

            if (commentStr.length() > 0) {
                commentStr += EOL;
            }
                
            String nsString = registerNamespace.getNamespace();
            // Names are shown relative to the common parent when one exists, otherwise in full.
            if (commonParentRegisterNamespace != null) {
                nsString = computeNamespaceDifference(
                        commonParentRegisterNamespace, registerNamespace);
            }

            commentStr += "Register: " + nsString;
        }

        new DeviceTreeProperty(getNode(),"pinctrl-single,pins",
                DeviceTreePropertyValue.create(
                        pinmuxData,
                        commentStr,
                        IDeviceTreePropertyValue.DataFormat.HEXADECIMAL));
    }

    /**
     * Return a list of property data list
     * 
     * @return a list of property data list
     */
    private List<List<Integer>> getPinmuxData() {

        List<List<Integer>> pinmuxData = new Vector<List<Integer>>();
        int previousOffset = 0;

        RegisterNamespace commonParentRegisterNamespace = getPinmuxCommonParentRegisterNamespace();
        if (commonParentRegisterNamespace != null) {
            String interfaceName = commonParentRegisterNamespace
                    .getInterfaceName();
            String addressBlockName = commonParentRegisterNamespace
                    .getAddressBlockName();
            if (commonParentRegisterNamespace.getType()
                    .equals(RegisterNamespaceType.INTERFACE)) {
                previousOffset = 0; // use register address offset directly since
                                    // address are relative to interface
            } else if (commonParentRegisterNamespace.getType()
                    .equals(RegisterNamespaceType.ADDRESS_BLOCK)) {
                // offset of the address block relative to the interface
                int addressBlockBase = getInstance().getInterface(interfaceName)
                        .getAddressBlock(addressBlockName).getBaseAddress();
                int interfaceBase = getInstance().getInterface(interfaceName)
                        .getBaseAddress();
                // e.g. interface base 0x1000 and block base 0x1400 give 0x400. Any other parent
                // type leaves the offset at 0.
                previousOffset = addressBlockBase - interfaceBase;
            }
        }

        // Only REGISTER namespaces produce a row; each row is <offset value>.
        for (RegisterNamespace registerNamespace : pinmuxDataRegisterNamespaces) {

            /*
             * skip IP: The namespace does not correspond to a Spirit defined
             * entity.
             */
            if (registerNamespace.getType().equals(
                    RegisterNamespaceType.REGISTER)) {

                String interfaceName = registerNamespace.getInterfaceName();
                String addressBlockName = registerNamespace
                        .getAddressBlockName();
                String registerName = registerNamespace.getRegisterName();

                Register register = getInstance().getInterface(interfaceName)
                        .getAddressBlock(addressBlockName)
                        .getRegister(registerName);

                List<Integer> pinmuxOffsetValue = new Vector<Integer>();
                // the first cell is the register address offset
                int offsetVal = register.getAddressOffset();

                // The shift applies only to pinctrl-single nodes; otherwise the raw register
                // offset is written.
                if (pinctrlSingleBindingType) {

                    // compensate for movement to address block
                    offsetVal = previousOffset + register.getAddressOffset();
                }

                pinmuxOffsetValue.add(offsetVal); // First cell

                long value = NodeBuilder.getRegisterValue(register);
                // The cast keeps only the low 32 bits of the register value.
                pinmuxOffsetValue.add((int) value); // Second cell

                pinmuxData.add(pinmuxOffsetValue);
            }

        }

        return pinmuxData;
    }

    /**
     * get the mask value for the list of registers;
     * the mask value is the OR'ed mask values of all R/W
     * fields for all registers in list;
     * 
     * @return the combined mask value
     */
    private long getPinmuxRegistersMaskValue() {

        long pinmuxRegistersMask = 0;

        for (RegisterNamespace registerNamespace : pinmuxDataRegisterNamespaces) {

            String interfaceName = registerNamespace.getInterfaceName();
            String addressBlockName = registerNamespace.getAddressBlockName();
            String registerName = registerNamespace.getRegisterName();

            Register register = getInstance().getInterface(interfaceName)
                    .getAddressBlock(addressBlockName).getRegister(
                            registerName);

            // Masks of all listed registers are OR'ed, so a bit that is read-write in any register
            // is set.
            pinmuxRegistersMask |= getRegisterMaskValue(register);
        }

        // Also thrown when no registers are listed or none has a read-write field.
        if (pinmuxRegistersMask == 0) {
            throw new RuntimeException("Invalid registers mask");
        }

        return pinmuxRegistersMask;
    }

    /**
     * Return the mask covering all read-write fields of the register
     * 
     * @param register
     *            Spirit Register object
     * @return the mask of the read-write fields
     */
    private static long getRegisterMaskValue(Register register) {

        long registerMaskValue = 0;

        for (Field field : register.getFields()) {

            // Fields of any other access are left out of the mask.
            if (Access.READ_WRITE.equals(field.getAccess())) {
                // The field mask is (2^width - 1) shifted left by offset; e.g. offset 4 and width
                // 3 give 7 * 16 = 0x70.
                long shift = (long) (Math.pow(2, field.getBitOffset()));
                long fieldMaskValue = ((long) (Math.pow(2, field.getBitWidth())) - 1);
                // Summing gives the same result as OR-ing only while read-write fields do not
                // overlap.
                registerMaskValue += fieldMaskValue * shift;
            }
        }

        return registerMaskValue;
    }

    @Override
    public String getDescription() {

        // Null when no common parent exists; otherwise "<type name>: <namespace>".
        RegisterNamespace commonParentRegisterNamespace = getPinmuxCommonParentRegisterNamespace();
        if (commonParentRegisterNamespace == null) {
            return null;
        }

        String description = commonParentRegisterNamespace
                .getType().getName()
                + ": " + commonParentRegisterNamespace.getNamespace();

        return description;
    }

}

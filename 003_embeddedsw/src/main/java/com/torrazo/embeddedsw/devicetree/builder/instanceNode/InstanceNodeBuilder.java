/*
 * Turns one hardware instance and its driver description into a device-tree node with child nodes
 * and properties. build first calls createNodes, which turns the driver's register property groups
 * into child nodes, shallowest namespace type first, so each node can hang under the nearest node
 * already made for an ancestor namespace. It then calls createProperties, which adds the
 * instance's compatible, reg and reg-names properties, then settings, then the driver's register
 * and field properties, each placed on the nearest group node. The two namespace/node maps are
 * filled only by createNode and read when picking parents, so createNodes must run before
 * createDriverRegisterAndFieldProperties. Instance and driver element are set through the setters
 * before build.
 */
package com.torrazo.embeddedsw.devicetree.builder.instanceNode;

import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.devicetree.builder.node.NodeBuilder;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreePropertyValue;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Instance;
import com.torrazo.embeddedsw.spirit.Interface;
import com.torrazo.embeddedsw.spirit.Register;
import com.torrazo.embeddedsw.utilities.SettingUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class InstanceNodeBuilder extends AbstractInstanceNodeBuilder {

    /**
     * Binding type string that the factory maps to a plain InstanceNodeBuilder, the same result it
     * gives for unknown or empty binding types.
     */
    final static public String DEVICE_BINDING_TYPE = "device";

    private Instance instance;
    private IDriverElement driverElement;

    /* Set this true to add all register and field properties */
    boolean addAllProperties = false;
    /* Set this to use field-level registers in the register namespace */
    boolean fieldProperty = false;
    /* Set this to use the short unique property names; only useful with the addAllProperties flag */
    boolean shortestUniquePropertyName = false;

    /**
     * Namespace groups bucketed by namespace type; it is built fresh in createNodes and stays null
     * when no driver element is set.
     */
    Map<RegisterNamespace.RegisterNamespaceType, Set<RegisterNamespace>> nodeNamespacesByTypeMap;
    /**
     * Namespace to node, filled in creation order; getClosestParentNodeByNamespace scans it
     * comparing namespace strings, not map keys.
     */
    Map<RegisterNamespace, IDeviceTreeNode> nodeByNamespaceMap = new LinkedHashMap<RegisterNamespace, IDeviceTreeNode>();
    /**
     * Reverse of nodeByNamespaceMap, used to recover the namespace of a chosen parent node so
     * child names can be made relative to it.
     */
    Map<IDeviceTreeNode, RegisterNamespace> namespaceByNodeMap = new LinkedHashMap<IDeviceTreeNode, RegisterNamespace>();

    public InstanceNodeBuilder(IDeviceTreeNode parentNode) {
        super(parentNode);
    }

    /**
     * Get the configuration item.
     * 
     * @return the configuration item
     */
    public Instance getInstance() {
        return instance;
    }

    /**
     * Set the configuration item.
     * 
     * @param instance
     * the configuration item
     */
    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    /**
     * Get the driver element.
     * 
     * @return the driver element
     */
    public IDriverElement getDriverElement() {
        return driverElement;
    }

    /**
     * Set the driver element.
     * 
     * @param driverElement
     * the driver element
     */
    public void setDriverElement(IDriverElement driverElement) {
        this.driverElement = driverElement;
    }

    @Override
    public void build() {
        // Nodes come first because property placement looks up the group nodes that createNodes
        // registers.
        createNodes();
        createProperties();
    }

    /**
     * Returns null without a driver; otherwise the driver's compatible string, or a fallback built
     * from the instance type when that is null or empty (instance type "foo" gives "altr,foo"), so
     * the fallback needs a non-null instance.
     */
    public String getCompatibleDevice() {
        if (driverElement == null)
            return null;

        String compatibleDevice = driverElement.getDeviceTreeCompatibleDevice();
        if (compatibleDevice == null || compatibleDevice.length() == 0) {
            compatibleDevice = "altr," + instance.getType();
        }
        return compatibleDevice;
    }

    @Override
    public void createProperties() {
        // Instance-level properties go first, then settings, then driver-listed registers and
        // fields, then the optional full dump.
        createInstanceProperties();
        createSettingProperties();
        createDriverRegisterAndFieldProperties();
        // The full register or field dump is added only when addAllProperties is set.
        if (addAllProperties)
            createAllProperties();
    }

    /**
     * Emits reg as one [base address, range] pair per interface and reg-names as the interface
     * names in the same order, so name i labels pair i; with no interfaces both are still emitted,
     * empty.
     */
    public void createInstanceProperties() {
        List<List<Integer>> regValues = new Vector<List<Integer>>();
        List<String> regNames = new Vector<String>();

        for (Interface iface : getInstance().getInterfaces()) {
            regValues.add(Arrays.asList(iface.getBaseAddress(), iface.getRange()));
            regNames.add(iface.getName());
        }

        String compatibleDevice = getCompatibleDevice();
        // compatible is left out when no non-empty compatible string exists, while reg and
        // reg-names are always written.
        if (compatibleDevice != null && compatibleDevice.length() > 0)
            new DeviceTreeProperty(getNode(), "compatible", DeviceTreePropertyValue.create(compatibleDevice));
        new DeviceTreeProperty(getNode(), "reg",
            DeviceTreePropertyValue.create(regValues, null, IDeviceTreePropertyValue.DataFormat.HEXADECIMAL));

        new DeviceTreeProperty(getNode(), "reg-names", DeviceTreePropertyValue.create(regNames));

    }

    /**
     * Create properties for all registers (or fields) of the instance's interfaces.
     */
    public void createAllProperties() {
        // One counter spans all interfaces and blocks, so short names stay unique within the node:
        // 0 gives "a", 1 gives "b", 26 gives "ba".
        int uniquePropertyCount = 0;
        for (Interface iface : getInstance().getInterfaces()) {
            for (AddressBlock addressBlock : iface.getAddressBlocks()) {
                for (Register register : addressBlock.getRegisters()) {
                    // Without fieldProperty each register becomes one property; with it each field
                    // of the register does instead.
                    if (!fieldProperty) {
                        String propertyName = null;
                        if (shortestUniquePropertyName)
                            propertyName = numToString(uniquePropertyCount++);
                        else
                            propertyName = iface.getName() + "," + addressBlock.getName() + "," + register.getName();
                        // The register value is cast to int, keeping the low 32 bits, and written
                        // in hexadecimal.
                        long propertyValue = NodeBuilder.getRegisterValue(register);
                        new DeviceTreeProperty(getNode(), propertyName, DeviceTreePropertyValue.create(
                            (int) propertyValue, null, IDeviceTreePropertyValue.DataFormat.HEXADECIMAL));
                    } else {
                        for (Field field : register.getFields()) {
                            String propertyName = null;
                            if (shortestUniquePropertyName)
                                propertyName = numToString(uniquePropertyCount++);
                            else
                                propertyName =
                                    iface.getName() + "," + addressBlock.getName() + "," + register.getName() + ","
                                        + field.getName();
                            // A field with no value falls back to its reset value; the cast
                            // unboxes it, so one of the two must be present.
                            Long propertyValue = field.getValue();
                            if (propertyValue == null)
                                propertyValue = field.getResetValue();
                            new DeviceTreeProperty(getNode(), propertyName, DeviceTreePropertyValue
                                .create((int) (long) propertyValue));
                        }
                    }
                }
            }
        }
    }

    /**
     * For each driver's register property, create a single regsiter property (if not part of a group) or
     * a single register property in a property group (if part of a group).
     */
    public void createDriverRegisterAndFieldProperties() {
        // Without a driver element no driver-listed register or field properties are made.
        if (driverElement == null)
            return;

        RegisterNamespaceGroup registerNamespaceGroup = new RegisterNamespaceGroup();

        for (String registerProperty : driverElement.getDeviceTreeRegisterProperties()) {
            // Each driver entry is a dot-separated namespace string such as "if0.blk.reg1".
            RegisterNamespace registerOrFieldNamespace = RegisterNamespace.create(registerProperty);

            // Searches from the entry's parent namespace upward; with no group node found the
            // property goes on the instance node and its difference is the full namespace.
            IDeviceTreeNode parentNode = getClosestParentNodeByNamespace(registerOrFieldNamespace.getParent());
            RegisterNamespace parentNodeNamespace = null;
            if (parentNode == null) {
                parentNode = getNode();
                parentNodeNamespace = null;
            } else
                parentNodeNamespace = namespaceByNodeMap.get(parentNode);

            // An explicit name in the namespace wins; otherwise the relative namespace with dots
            // turned to commas is used, so under group "if0.blk" the entry "if0.blk.reg1" is named
            // "reg1", and with no group it is named "if0,blk,reg1".
            String propertyName = registerOrFieldNamespace.getName();
            String registerOrFieldNamespaceDifference =
                computeNamespaceDifference(parentNodeNamespace, registerOrFieldNamespace);

            if (propertyName == null) {
                String defaultPropertyName = registerOrFieldNamespaceDifference.replaceAll("\\.", ",");
                propertyName = defaultPropertyName;
            }

            // Entries are only collected here; the loop below reads them back by parent namespace
            // and property name to decide single versus grouped properties.
            registerNamespaceGroup.put(registerOrFieldNamespace, propertyName, parentNode,
                registerOrFieldNamespaceDifference);
        }

        for (RegisterNamespace namespace : registerNamespaceGroup.getParentNamespaces()) {
            for (String registerOrFieldPropertyName : registerNamespaceGroup.getPropertyNames(namespace)) {
                List<RegisterNamespace> registerNamespaces =
                    registerNamespaceGroup.getChildNamespaces(namespace, registerOrFieldPropertyName);
                List<String> namespaceDifferences = new Vector<String>();
                // A linked set so that duplicate target nodes collapse, letting the size check
                // below tell whether all entries share one node.
                Set<IDeviceTreeNode> parentNodes = new LinkedHashSet<IDeviceTreeNode>();
                for (RegisterNamespace registerNamespace : registerNamespaces) {
                    namespaceDifferences.add(registerNamespaceGroup.getChildNamespaceDistance(namespace,
                        registerOrFieldPropertyName, registerNamespace));
                    parentNodes.add(registerNamespaceGroup.getChildNamespaceDeviceTreeNode(namespace,
                        registerOrFieldPropertyName, registerNamespace));
                }
                // A property name is emitted only when every entry under it resolves to the same
                // node; otherwise nothing is written for that name.
                if (parentNodes.size() == 1) {
                    IDeviceTreeNode parentNode = (IDeviceTreeNode) parentNodes.toArray()[0];
                    // One entry gives a single property; several give one array property whose
                    // values keep the entry order.
                    if (registerNamespaces.size() == 1 && namespaceDifferences.size() == 1) {
                        createDriverRegisterAndFieldProperty(parentNode, registerOrFieldPropertyName,
                            registerNamespaces.get(0), namespaceDifferences.get(0));
                    } else if (registerNamespaces.size() > 1
                        && registerNamespaces.size() == namespaceDifferences.size()) {
                        createDriverRegisterAndFieldGroupProperty(parentNode, registerOrFieldPropertyName,
                            registerNamespaces, namespaceDifferences);
                    }
                }
            }
        }
    }

    /**
     * Create a single register or field property.
     * 
     * @param parentNode
     *        the parent node
     * @param propertyName
     *        the property name
     * @param registerOrFieldNamespace
     *        the register or field namespace
     * @param computedRegisterOrFieldName
     *        the computed register or field name
     */
    public void createDriverRegisterAndFieldProperty(IDeviceTreeNode parentNode, String propertyName,
        RegisterNamespace registerOrFieldNamespace, String computedRegisterOrFieldName) {

        // Only REGISTER and FIELD types produce a property; interface, address block and register
        // are looked up by name in that chain, so each must exist in the instance.
        if (registerOrFieldNamespace.getType().equals(RegisterNamespace.RegisterNamespaceType.REGISTER)) {
            Interface iface = getInstance().getInterface(registerOrFieldNamespace.getInterfaceName());
            AddressBlock addressBlock = iface.getAddressBlock(registerOrFieldNamespace.getAddressBlockName());
            Register register = addressBlock.getRegister(registerOrFieldNamespace.getRegisterName());

            // The description records the namespace type and the relative name, such as the type
            // name followed by ": reg1".
            String description = registerOrFieldNamespace.getType().getName() + ": " + computedRegisterOrFieldName;
            long propertyValue = NodeBuilder.getRegisterValue(register);
            new DeviceTreeProperty(parentNode, propertyName, DeviceTreePropertyValue.create((int) propertyValue,
                description, IDeviceTreePropertyValue.DataFormat.HEXADECIMAL));
        } else if (registerOrFieldNamespace.getType().equals(RegisterNamespace.RegisterNamespaceType.FIELD)) {
            // Same lookup chain as the register case, extended to the named field.
            Interface iface = getInstance().getInterface(registerOrFieldNamespace.getInterfaceName());
            AddressBlock addressBlock = iface.getAddressBlock(registerOrFieldNamespace.getAddressBlockName());
            Register register = addressBlock.getRegister(registerOrFieldNamespace.getRegisterName());
            Field field = register.getField(registerOrFieldNamespace.getFieldName());

            // Field value falls back to the reset value; the field property is written in the
            // default format, not hexadecimal.
            Long propertyValue = field.getValue();
            if (propertyValue == null)
                propertyValue = field.getResetValue();

            String description = registerOrFieldNamespace.getType().getName() + ": " + computedRegisterOrFieldName;
            new DeviceTreeProperty(parentNode, propertyName, DeviceTreePropertyValue.create((int) (long) propertyValue,
                description));
        }
    }

    /**
     * Create a register or field property group.
     * All elements must have the same namespace type.
     * 
     * @param parentNode
     *        the parent node
     * @param propertyName
     *        the common property name
     * @param registerOrFieldNamespaces
     *        the group of register or fields namespace
     * @param computedRegisterOrFieldNames
     *        the group of computed register or field names
     */
    public void createDriverRegisterAndFieldGroupProperty(IDeviceTreeNode parentNode, String propertyName,
        List<RegisterNamespace> registerOrFieldNamespaces, List<String> computedRegisterOrFieldNames) {

        // A group must be all registers or all fields; a mixed group returns without creating any
        // property.
        Set<RegisterNamespace.RegisterNamespaceType> namespaceTypes = new HashSet<RegisterNamespace.RegisterNamespaceType>();
        for (RegisterNamespace registerOrFieldNamespace : registerOrFieldNamespaces) {
            namespaceTypes.add(registerOrFieldNamespace.getType());
        }
        if (namespaceTypes.size() != 1)
            return;
        RegisterNamespace.RegisterNamespaceType registerOrFieldNamespaceType =
            (RegisterNamespace.RegisterNamespaceType) namespaceTypes.toArray()[0];

        if (registerOrFieldNamespaceType.equals(RegisterNamespace.RegisterNamespaceType.REGISTER)) {
            // Register values are gathered in list order, cast to int, and later written as one
            // hexadecimal array.
            List<Integer> propertyValues = new Vector<Integer>();
            for (RegisterNamespace registerOrFieldNamespace : registerOrFieldNamespaces) {
                Interface iface = getInstance().getInterface(registerOrFieldNamespace.getInterfaceName());
                AddressBlock addressBlock = iface.getAddressBlock(registerOrFieldNamespace.getAddressBlockName());
                Register register = addressBlock.getRegister(registerOrFieldNamespace.getRegisterName());
                int propertyValue = (int) NodeBuilder.getRegisterValue(register);
                propertyValues.add(Integer.valueOf(propertyValue));
            }

            // The description has one line per member, ending with EOL, in the same order as the
            // values, so line i describes value i.
            String description = "";
            for (String computedRegisterOrFieldName : computedRegisterOrFieldNames) {
                description +=
                    registerOrFieldNamespaceType.getName() + ": " + computedRegisterOrFieldName
                        + EOL;
            }
            new DeviceTreeProperty(parentNode, propertyName, DeviceTreePropertyValue.create(propertyValues, null,
                IDeviceTreePropertyValue.DataFormat.HEXADECIMAL), description);
        } else if (registerOrFieldNamespaceType.equals(RegisterNamespace.RegisterNamespaceType.FIELD)) {
            // Field values use the same reset-value fallback as single field properties and are
            // written as one array in the default format.
            List<Integer> propertyValues = new Vector<Integer>();
            for (RegisterNamespace registerOrFieldNamespace : registerOrFieldNamespaces) {
                Interface iface = getInstance().getInterface(registerOrFieldNamespace.getInterfaceName());
                AddressBlock addressBlock = iface.getAddressBlock(registerOrFieldNamespace.getAddressBlockName());
                Register register = addressBlock.getRegister(registerOrFieldNamespace.getRegisterName());
                Field field = register.getField(registerOrFieldNamespace.getFieldName());
                Long fieldValue = field.getValue();
                if (fieldValue == null)
                    fieldValue = field.getResetValue();
                Integer propertyValue = (int) (long) fieldValue;
                propertyValues.add(propertyValue);
            }

            String description = "";
            for (String computedRegisterOrFieldName : computedRegisterOrFieldNames) {
                description +=
                    registerOrFieldNamespaceType.getName() + ": " + computedRegisterOrFieldName
                        + EOL;
            }
            new DeviceTreeProperty(parentNode, propertyName, DeviceTreePropertyValue.create(propertyValues),
                description);
        }
    }

    /**
     * Create register namespace nodes.
     */
    public void createNodes() {
        // Without a driver element no group nodes are made and nodeNamespacesByTypeMap stays null.
        if (driverElement == null)
            return;
        nodeNamespacesByTypeMap = new LinkedHashMap<RegisterNamespace.RegisterNamespaceType, Set<RegisterNamespace>>();

        // Initialize the map namespace datasets
        for (RegisterNamespace.RegisterNamespaceType ascendingType : RegisterNamespace.RegisterNamespaceType
            .ascendingOrder()) {
            // Every type gets an empty set up front, so the get below finds a set for any type
            // listed in ascendingOrder.
            nodeNamespacesByTypeMap.put(ascendingType, new LinkedHashSet<RegisterNamespace>());
        }
        // Organize the namespaces into ordinal datasets
        for (String propertyGroup : driverElement.getDeviceTreeRegisterPropertyGroups()) {
            RegisterNamespace propertyGroupNamespace = RegisterNamespace.create(propertyGroup);
            // The linked set drops groups that RegisterNamespace equality treats as duplicates
            // while keeping the driver's order.
            nodeNamespacesByTypeMap.get(propertyGroupNamespace.getType()).add(propertyGroupNamespace);
        }
        // Create the nodes, parents before children
        for (RegisterNamespace.RegisterNamespaceType ascendingType : RegisterNamespace.RegisterNamespaceType
            .ascendingOrder()) {
            // Walking types in ascending order creates shallower groups first, so a deeper group
            // can find its ancestor's node.
            for (RegisterNamespace nodeNamespace : nodeNamespacesByTypeMap.get(ascendingType)) {
                createNode(nodeNamespace);
            }
        }
    }

    /**
     * Create a node from the namespace.
     * 
     * @param namespace the namespace
     */
    public void createNode(RegisterNamespace namespace) {
        // The nearest existing ancestor node becomes the parent; with none the instance node is
        // used and the name is relative to nothing.
        IDeviceTreeNode closestParentNode = getClosestParentNodeByNamespace(namespace.getParent());
        RegisterNamespace closestParentNodeNamespace;
        if (closestParentNode == null) {
            closestParentNode = getNode();
            closestParentNodeNamespace = null;
        } else {
            closestParentNodeNamespace = namespaceByNodeMap.get(closestParentNode);
        }

        // An explicit namespace name wins; otherwise the name relative to the parent namespace is
        // used, so "if0.blk" under no group node becomes "if0,blk".
        String nodeName = namespace.getName();
        if (nodeName == null || nodeName.length() == 0)
            nodeName = computeNamespaceDifference(closestParentNodeNamespace, namespace);
        nodeName = nodeName.replaceAll("\\.", ",");
        // The description keeps the full namespace even when the node name is relative.
        String description = namespace.getType().getName() + ": " + namespace.getNamespace();

        // Registering the node in both maps lets later groups and properties find it as their
        // parent.
        IDeviceTreeNode newNode = new DeviceTreeNode(closestParentNode, nodeName, description);
        nodeByNamespaceMap.put(namespace, newNode);
        namespaceByNodeMap.put(newNode, namespace);
    }

    /**
     * Get the closest parent node by searching up the tree along the parent namespace until one is found.
     * 
     * @param namespace the namespace
     * 
     * @return the closest parent node; null if none found
     */
    public IDeviceTreeNode getClosestParentNodeByNamespace(RegisterNamespace namespace) {
        // Recursion stops when the namespace chain runs out, giving null.
        if (namespace == null)
            return null;

        // Matching is by namespace string, so an equal string finds the node even if the
        // RegisterNamespace object differs.
        for (RegisterNamespace knownNamespace : nodeByNamespaceMap.keySet()) {
            if (knownNamespace.getNamespace().equals(namespace.getNamespace()))
                return nodeByNamespaceMap.get(knownNamespace);
        }
        // No node for this namespace, so try one level higher.
        return getClosestParentNodeByNamespace(namespace.getParent());
    }

    /**
     * Compute the resultant namespace difference by removing the parent namespace from the child namespace.
     * The resultant namespace will not start with a delimeter.
     * 
     * @param parentNamespace
     * the parent namespace
     * @param childNamespace
     * the child namespace
     * 
     * @return the resultant namespace difference
     */
    public String computeNamespaceDifference(RegisterNamespace parentNamespace, RegisterNamespace childNamespace) {
        // With no parent, the child's full namespace is the difference.
        if (parentNamespace == null)
            return childNamespace.getNamespace();

        // The parent type must be strictly shallower than the child type, judged by type depth, or
        // this throws.
        if (parentNamespace.getType().getDepth() >= childNamespace.getType().getDepth())
            throw new RuntimeException("Child namespace must be swallower than parent namespace");

        // The trailing dot keeps parent "a.b" from matching child "a.bc".
        String parentNamespacePrefix = parentNamespace.getNamespace() + ".";
        // Dots are escaped and the pattern is anchored so only the leading prefix is removed.
        String parentNamespacePrefixRegex = "^" + parentNamespacePrefix.replaceAll("\\.", "\\\\.");

        if (!childNamespace.getNamespace().startsWith(parentNamespacePrefix))
            throw new RuntimeException("Child namespace must be begin with parent namespace");

        // Strips the prefix, so parent "if0.blk" and child "if0.blk.reg1" give "reg1".
        return childNamespace.getNamespace().replaceAll(parentNamespacePrefixRegex, "");
    }

    public boolean validateNamespace(RegisterNamespace registerNamespace) {
        return false;
    }

    @Override
    public String getDescription() {
        // Null without an instance; an empty string when there is no driver; otherwise three lines
        // naming driver, version and binding type.
        if (instance == null)
            return null;

        String s = "";
        if (driverElement != null) {
            s += "Driver: " + driverElement.getName() + EOL;
            s += "Version: " + driverElement.getVersion().toString() + EOL;
            s += "Binding: " + driverElement.getDeviceTreeBindingType() + EOL;
        }
        return s;
    }

    @Override
    public String getNodeName() {
        // A non-empty name from the superclass is kept as is; only an empty one is replaced by a
        // name built from the driver data.
        String nodeName = super.getNodeName();
        if (driverElement != null) {
            Long baseAddress = null;
            for (Interface iface : instance.getInterfaces()) {
                // Keeps the lowest base address over all interfaces, which becomes the unit
                // address in the node name.
                if (baseAddress == null || (baseAddress != null && iface.getBaseAddress() < baseAddress))
                    baseAddress = (long) iface.getBaseAddress();
            }
            // The name is instance name, device type (instance type if the driver gives none) and
            // the lowest base address as eight hex digits, so "uart0", "serial" and bases 0x2000
            // and 0x1000 give "uart0: serial@0x00001000".
            if (nodeName == null || nodeName.length() == 0) {
                String deviceType = driverElement.getDeviceTreeDeviceType();
                if (deviceType == null || deviceType.length() == 0)
                    deviceType = instance.getType();
                nodeName =
                    instance.getName() + ": " + deviceType + "@" + String.format("0x%08x", (int) (long) baseAddress);
            }
        }
        return nodeName;
    }

    /**
     * Convert a unique decimal number into a string using only a the alphabet.
     * 
     * @param value the decimal number
     * @return the string
     */
    private String numToString(int value) {
        // Encodes the number in base 26 with letters as digits, most significant first.
        String symbols = "abcdefghijklmnopqrstuvwxyz";

        int radix = symbols.length();
        String encoded = "";
        // Each pass prepends the letter for the lowest digit: 27 gives "b", then 1 gives "b"
        // again, so the result is "bb".
        while (value >= 0) {
            if (value == 0)
                break;
            int residue = value % radix;
            String symbol = symbols.substring(residue, residue + 1);
            encoded = symbol + encoded;
            value /= radix;
        }
        // Zero makes the loop add nothing, so it maps to "a".
        if (encoded.length() == 0) {
            encoded = symbols.substring(0, 1);
        }
        return encoded;
    }

    @Override
    protected IBaseSoftwareElement getBaseSwElement() {
	// The driver element is what the inherited settings code treats as the base software element,
	// so a driver must be set before settings are read.
	return getDriverElement();
    }

    @Override
    protected boolean isSettingNodeProperty(SettingsDocument.Settings.Setting setting) {
	// A setting becomes a node property only when it is a module setting for this driver name and
	// instance name and the inherited check also accepts it.
	boolean isModuleSetting = SettingUtils.isModuleSetting(setting, 
		getBaseSwElement().getName(),
		getInstance().getName());
	return isModuleSetting && super.isSettingNodeProperty(setting);
    }
}

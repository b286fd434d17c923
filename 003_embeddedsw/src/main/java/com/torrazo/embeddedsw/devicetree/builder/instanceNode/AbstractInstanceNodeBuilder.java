/*
 * Base for builders that turn a software element's settings into device tree properties, with
 * getBaseSwElement supplied by subclasses. createSettingProperties keeps the enabled settings
 * whose destination is a device tree property. It groups them by normalized dotted identifier and
 * creates one property per identifier, from one setting or from a list. In each identifier the
 * last dot-separated part is the property name and the parts before it form a node path.
 * createChildNode finds or creates that path under the builder's own node for driver elements, and
 * under the parent node otherwise. The setting type string decides how the value is converted.
 */
package com.torrazo.embeddedsw.devicetree.builder.instanceNode;

import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument.Settings.Setting;
import com.torrazo.embeddedsw.devicetree.builder.node.AbstractNodeBuilder;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreePropertyValue;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;
import com.torrazo.embeddedsw.utilities.BooleanDefineOnly;
import com.torrazo.embeddedsw.utilities.HexNumber;
import com.torrazo.embeddedsw.utilities.ParameterDescriptorUtils;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.util.ParameterDescriptor;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class AbstractInstanceNodeBuilder extends AbstractNodeBuilder {

    public AbstractInstanceNodeBuilder(IDeviceTreeNode parentNode) {

        super(parentNode);
    }

    protected abstract IBaseSoftwareElement getBaseSwElement();

    /**
     * A null element gives false. The result chooses the description prefix and the node that
     * createChildNode starts from.
     */
    private boolean isDriverNodeBuilder() {

        return (getBaseSwElement() instanceof IDriverElement);
    }

    /**
     * A setting counts as enabled unless a descriptor found for it is a ParameterDescriptor that
     * reports it disabled. A null destination file means the setting is not a property. The base
     * element must be non-null, because its descriptors are read.
     */
    protected boolean isSettingNodeProperty(Setting setting) {

        IBaseSoftwareElement baseSwElement = getBaseSwElement();

        boolean isSettingEnabled = true;

        IParameterDescriptor ipd = ParameterDescriptorUtils.getParameterDescriptor(setting.getSettingName(),
                                                                                   baseSwElement.getParameterDescriptors());

        ParameterDescriptor pd = null;

        if (ipd instanceof ParameterDescriptor) {
            pd = (ParameterDescriptor)ipd;
        }

        if (pd != null) {
            isSettingEnabled = pd.isEnabled();
        }

        boolean isSettingDeviceTreeProperty = false;

        if (setting.getDestinationFile() != null) {

            isSettingDeviceTreeProperty = setting.getDestinationFile().equals(SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.device_tree_property));
        }

        return isSettingEnabled && isSettingDeviceTreeProperty;
    }

    public void createSettingProperties() {

        IBaseSoftwareElement baseSwElement = getBaseSwElement();

        if (baseSwElement == null) {
            return;
        }

        // LinkedHashMap keeps the order in which identifiers are first seen. Settings that
        // normalize to the same identifier share one list and become one multi-value property.
        Map<String, List<Setting>> groupedSettingsByPropertyName = new LinkedHashMap<String, List<Setting>>();

        // Filter settings by those that should be created as device tree properties

        List<Setting> settings;

        for (Setting setting : getBaseSwElement().getSettings()) {

            if (isSettingNodeProperty(setting)) {

                String propertyNameWithNamespace = SettingUtils.getNormalizedIdentifier(setting, baseSwElement.getName());

                if (!groupedSettingsByPropertyName.containsKey(propertyNameWithNamespace)) {
                    groupedSettingsByPropertyName.put(propertyNameWithNamespace, new Vector<Setting>());
                }

                groupedSettingsByPropertyName.get(propertyNameWithNamespace).add(setting);
            }
        }

        // Create property either from a single setting or group of settings

        for (String deviceTreePropertyNameWithNamespace : groupedSettingsByPropertyName.keySet()) {

            settings = groupedSettingsByPropertyName.get(deviceTreePropertyNameWithNamespace);

            // A list is never empty, because it is created only when a setting is added to it.
            if (settings.size() == 1) {

                createSettingProperty(deviceTreePropertyNameWithNamespace, settings.get(0));

            } else {

                createSettingGroupProperty(deviceTreePropertyNameWithNamespace, settings);
            }
        }
    }

    /**
     * The description gets one line per setting, each ending in EOL. The values keep the order of
     * the settings.
     */
    public void createSettingGroupProperty(String propertyNameWithNamespace, List<Setting> settings) {

        Set<String> settingTypes = new LinkedHashSet<String>();

        List settingValues = new Vector<Object>();

        String description = "";

        for (Setting setting : settings) {

            settingTypes.add(setting.getType());

            settingValues.add(SettingUtils.getSettingValue(setting));

            description += (isDriverNodeBuilder() ? "Driver setting: " : "Bootloader setting: ");
            description += setting.getSettingName() + EOL;
        }

        // A group of mixed types is skipped silently. Because this check comes before
        // createChildNode, the skipped group leaves the tree unchanged.
        if (settingTypes.size() != 1) {
            return;
        }

        String settingType = settingTypes.iterator().next();

        // The dot is escaped because split takes a regex. For example, "x.y.z" gives the path [x,
        // y] and the property "z", while a name with no dot gives an empty path.
        String[] nodeAndPropertyNamespace = propertyNameWithNamespace.split("\\.");

        List<String> nodeNamespace = new Vector<String>();

        nodeNamespace.addAll(Arrays.asList(nodeAndPropertyNamespace));

        String propertyName = nodeNamespace.get(nodeNamespace.size() - 1);

        nodeNamespace.remove(propertyName);

        IDeviceTreeNode parentNode = createChildNode(nodeNamespace);

        if (settingType.equalsIgnoreCase("BooleanDefineOnly")) {

            // Only the last setting's value counts here. For values false then true, the valueless
            // property is created.
            BooleanDefineOnly booleanSettingValue = (BooleanDefineOnly)settingValues.get(settingValues.size() - 1);

            if (booleanSettingValue.equals(true)) {
                new DeviceTreeProperty(parentNode, propertyName, null, description);
            }

        } else {

            IDeviceTreePropertyValue<?> propertyValue = null;

            if (settingType.equalsIgnoreCase("Boolean")) {

                // Each boolean becomes a cell, so true, false, true gives [1, 0, 1].
                List<Integer> booleanSettingValues = new Vector();

                for (Object settingValue : settingValues) {

                    Boolean booleanSettingValue = (Boolean)settingValue;

                    if (booleanSettingValue.booleanValue()) {

                        booleanSettingValues.add(1);

                    } else {

                        booleanSettingValues.add(0);
                    }
                }

                propertyValue = DeviceTreePropertyValue.create(booleanSettingValues);

            } else if (settingType.equalsIgnoreCase("QuotedString")) {

                // The list is passed through unchanged, on the assumption that each value is a
                // String.
                List<String> stringValues = (List<String>)settingValues;

                propertyValue = DeviceTreePropertyValue.create(stringValues);

            } else if (settingType.equalsIgnoreCase("DecimalNumber")) {

                List<Integer> decimalNumberValues = new Vector();

                for (Object settingValue : settingValues) {

                    Long longSettingValue = (Long)settingValue;

                    // The cast keeps the low 32 bits, so 4294967297 becomes 1 and 2147483648
                    // becomes -2147483648.
                    int truncatedLongSettingValue = (int)(longSettingValue.longValue());

                    decimalNumberValues.add(truncatedLongSettingValue);
                }

                propertyValue = DeviceTreePropertyValue.create(decimalNumberValues);

            } else if (settingType.equalsIgnoreCase("HexNumber")) {

                List<Integer> hexNumberValues = new Vector();

                for (Object settingValue : settingValues) {

                    HexNumber hexNumberSettingValue = (HexNumber)settingValue;

                    int truncatedLongSettingValue = (int)(hexNumberSettingValue.getNumber().longValue());

                    hexNumberValues.add(truncatedLongSettingValue);
                }

                // Values are truncated in the same way, but emitted in hexadecimal format. The
                // description goes on the property below rather than on the value.
                propertyValue =
                    DeviceTreePropertyValue.create(hexNumberValues, null, IDeviceTreePropertyValue.DataFormat.HEXADECIMAL);

            } else {

                // By this point createChildNode has already created any missing nodes of the path.
                throw new RuntimeException("Unsupported setting type for device tree property: " + settingType);
            }

            new DeviceTreeProperty(parentNode, propertyName, propertyValue, description);
        }
    }

    /**
     * Handles one setting with the same type cases as the group path. Its description is a single
     * line with no EOL.
     */
    public void createSettingProperty(String propertyNameWithNamespace, Setting setting) {

        String settingName = setting.getSettingName();
        String description = (isDriverNodeBuilder() ? "Driver setting: " : "Bootloader setting: ") + settingName;

        String settingType = setting.getType();

        Object settingValue = SettingUtils.getSettingValue(setting);

        String[] nodeAndPropertyNamespace = propertyNameWithNamespace.split("\\.");

        List<String> nodeNamespace = new Vector<String>();

        nodeNamespace.addAll(Arrays.asList(nodeAndPropertyNamespace));

        String propertyName = nodeNamespace.get(nodeNamespace.size() - 1);

        nodeNamespace.remove(propertyName);

        IDeviceTreeNode parentNode = createChildNode(nodeNamespace);

        if (settingType.equalsIgnoreCase("BooleanDefineOnly")) {

            BooleanDefineOnly booleanSettingValue = (BooleanDefineOnly)settingValue;
            // The valueless property is created only when equals(true) holds. Otherwise nothing is
            // added, but the node path stays.
            if (booleanSettingValue.equals(true)) {
                new DeviceTreeProperty(parentNode, propertyName, null, description);
            }

        } else {

            IDeviceTreePropertyValue<?> propertyValue = null;

            if (settingType.equalsIgnoreCase("Boolean")) {

                Boolean booleanSettingValue = (Boolean)settingValue;

                propertyValue = booleanSettingValue.booleanValue() ? DeviceTreePropertyValue.create(1, description)
                                                                   : DeviceTreePropertyValue.create(0, description);

            } else if (settingType.equalsIgnoreCase("QuotedString")) {

                String stringSettingValue = (String)settingValue;

                propertyValue = DeviceTreePropertyValue.create(stringSettingValue, description);

            } else if (settingType.equalsIgnoreCase("DecimalNumber")) {

                Long longSettingValue = (Long)settingValue;

                int truncatedLongSettingValue = (int)(longSettingValue.longValue());

                propertyValue = DeviceTreePropertyValue.create(truncatedLongSettingValue, description);

            } else if (settingType.equalsIgnoreCase("HexNumber")) {

                HexNumber hexNumberSettingValue = (HexNumber)settingValue;

                int truncatedLongSettingValue = (int)(hexNumberSettingValue.getNumber().longValue());

                propertyValue =
                    DeviceTreePropertyValue.create(truncatedLongSettingValue, description, IDeviceTreePropertyValue.DataFormat.HEXADECIMAL);

            } else {

                throw new RuntimeException("Unsupported setting type for device tree property: " + settingType);
            }

            // Here the description is carried by the value, unlike in the group path, where the
            // property holds it.
            new DeviceTreeProperty(parentNode, propertyName, propertyValue);
        }
    }

    /**
     * Walks the path one segment at a time. At each level it takes the first child whose name
     * matches exactly, or else creates a new node with that name. For example, [soc, uart] finds
     * or creates soc under the base, then uart under soc, and returns uart. A null or empty list
     * returns the base node itself.
     */
    public IDeviceTreeNode createChildNode(List<String> nodeNamespace) {

        IDeviceTreeNode parentNode;

        // Driver builders root the path at their own node, and other builders root it at the
        // parent node.
        if (isDriverNodeBuilder()) {
            parentNode = getNode();
        } else {
            parentNode = getParentNode();
        }

        if (nodeNamespace == null || nodeNamespace.size() == 0) {
            return parentNode;
        }

        for (int i = 0; i < nodeNamespace.size(); i++) {

            String namespaceSegment = nodeNamespace.get(i);

            IDeviceTreeNode matchingExistingChildNode = null;

            for (IDeviceTreeNode childNode : parentNode.getNodes()) {

                if (childNode.getName().equals(namespaceSegment)) {

                    matchingExistingChildNode = childNode;
                    break;
                }
            }

            if (matchingExistingChildNode == null) {
                parentNode = new DeviceTreeNode(parentNode, namespaceSegment);
            } else {
                parentNode = matchingExistingChildNode;
            }
        }

        return parentNode;
    }
}

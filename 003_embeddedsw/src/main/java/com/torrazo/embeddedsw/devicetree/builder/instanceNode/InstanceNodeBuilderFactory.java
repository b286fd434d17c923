package com.torrazo.embeddedsw.devicetree.builder.instanceNode;

import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.spirit.Instance;

import java.util.List;
import java.util.Map;

public class InstanceNodeBuilderFactory {

    static Map<String, List<String>> groupMap;

    /**
     * 
     * Create an Instance Node Builder based on the driver library.
     * @param parentNode the parent node of the Instance Node Builder
     * @param instance
     * the configuration item
     * @param driverElement
     * the driver element that describes the driver of the configuration item
     * 
     * @return an Instance Node Builder
     */


    public static InstanceNodeBuilder create(IDeviceTreeNode parentNode,
        Instance instance, IDriverElement driverElement) {
	
            // driverElement must be non-null, because its binding type is read before anything
            // else.
            InstanceNodeBuilder builder = createBuilder(parentNode,
        	driverElement.getDeviceTreeBindingType());
            if (builder != null) {
                builder.setInstance(instance);
                builder.setDriverElement(driverElement);
            }
	
        return builder;
    }

    /**
     * Create an Instance Node Builder for the device binding type.
     * @param parentNode the parent node 
     * @param bindingType the device binding type
     * 
     * @return an Instance Node Builder
     */
    private static InstanceNodeBuilder createBuilder(IDeviceTreeNode parentNode, 
	    String bindingType) { 
	// "pinmux" and "pinctrl-single" use the same builder class and differ only in the flag. Every
	// other value, including null or empty, gets the generic builder, so this method never returns
	// null.
	if (bindingType != null && bindingType.length() > 0) {
	    if ("pinmux".equals(bindingType)) {
		return new PinmuxInstanceNodeBuilder(parentNode,false);
	    }
	    else if ("pinctrl-single".equals(bindingType)) {
		return new PinmuxInstanceNodeBuilder(parentNode,true);
	    } else if (InstanceNodeBuilder.DEVICE_BINDING_TYPE.equals(bindingType)) {
	        return new InstanceNodeBuilder(parentNode);
	    }
        }

	// default, unrecognized or unspecified binding type
	// instantiate generic instance node builder
	return new InstanceNodeBuilder(parentNode);
    }
}

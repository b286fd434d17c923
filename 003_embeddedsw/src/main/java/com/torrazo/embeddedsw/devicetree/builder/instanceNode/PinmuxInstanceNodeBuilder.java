/*
 * Builds the device tree node for a pinmux controller instance and one child node per pin group.
 * The constructor flag picks the property set. With the flag set, the node gets a fixed 32-bit
 * register width and a function mask built from the read-write field bits of every register in the
 * instance. Without it, the node gets address and size cell counts. Child nodes come from the
 * driver element's group and register aliases, which are parsed with RegisterNamespace and matched
 * on the name after the colon; each PinmuxNodeBuilder is configured first and then built.
 */
package com.torrazo.embeddedsw.devicetree.builder.instanceNode;

import com.torrazo.embeddedsw.devicetree.builder.node.AbstractNodeBuilder;
import com.torrazo.embeddedsw.devicetree.builder.node.PinmuxNodeBuilder;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreePropertyValue;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;
import com.torrazo.embeddedsw.spirit.Access;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Interface;
import com.torrazo.embeddedsw.spirit.Register;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PinmuxInstanceNodeBuilder extends InstanceNodeBuilder {

  public final static String PINMUX_BINDING_TYPE = "pinmux";
  public final static String PINCTRL_SINGLE_BINDING_TYPE = "pinctrl-single";

  /**
   * Set once by the constructor; it steers createProperties and is passed on to each child
   * PinmuxNodeBuilder.
   */
  private boolean pinctrlSingleBindingType = false;

  /**
   * Constructor
   *
   * @param parentNode
   *          Parent device tree node
   * @param pinctrlSingleBindingType
   *          Determines whether or not the binding type generated. True will
   *          result in pinctrl binding
   */
  public PinmuxInstanceNodeBuilder(IDeviceTreeNode parentNode, boolean pinctrlSingleBindingType) {
    super(parentNode);
    this.pinctrlSingleBindingType = pinctrlSingleBindingType;
  }

  @Override
  public String getCompatibleDevice() {
    // Returned whatever the flag holds, so both binding types report the same compatible string.
    return PINCTRL_SINGLE_BINDING_TYPE;
  }

  @Override
  public void createProperties() {
    // The pinctrl-single branch adds its own properties after the inherited ones, while the other
    // branch adds the two cell counts, each 1, before them.
    if (pinctrlSingleBindingType) {
      super.createProperties();
      createPinctrlProperties();
    }
    else {
      new DeviceTreeProperty(getNode(), "#address-cells", DeviceTreePropertyValue.create(1));
      new DeviceTreeProperty(getNode(), "#size-cells", DeviceTreePropertyValue.create(1));
      super.createProperties();
    }
  }

  private void createPinctrlProperties() {
    // The width is fixed at 32, and the mask below is cast to int, which keeps only its low 32
    // bits.
    int width = 32;
    new DeviceTreeProperty(getNode(), "pinctrl-single,register-width", DeviceTreePropertyValue.create(width));
    // Throws if the instance has no read-write field bits, so this property is never written as
    // zero.
    long functionMask = getPinmuxRegistersMaskValue();
    new DeviceTreeProperty(getNode(), "pinctrl-single,function-mask",
        DeviceTreePropertyValue.create((int) functionMask, null,
            IDeviceTreePropertyValue.DataFormat.HEXADECIMAL));
  }

  @Override
  public void createNodes() {
    List<AbstractNodeBuilder> builders = new Vector<AbstractNodeBuilder>();

    // Keys keep the driver's group order, which becomes the order of the child nodes; each set
    // collects the register namespaces assigned to that group.
    Map<String, Set<RegisterNamespace>> pinmuxRegisterGroup = new LinkedHashMap<String, Set<RegisterNamespace>>();
    if (getDriverElement() != null) {
      for (String pinmuxRegisterGroupName : getDriverElement().getDeviceTreePinmuxRegisterGroups()) {
        pinmuxRegisterGroup.put(pinmuxRegisterGroupName, new LinkedHashSet<RegisterNamespace>());
      }

      // Each group alias needs a name after ':' because its getName() is dereferenced below. A
      // register with no name, or whose name matches no group, ends up in no group.
      for (String pinmuxRegisterName : getDriverElement().getDeviceTreePinmuxRegisters()) {
        RegisterNamespace pinmuxRegisterNamespace = RegisterNamespace.create(pinmuxRegisterName);
        String matchingPinmuxRegisterGroupName = null;
        for (String pinmuxRegisterGroupName : pinmuxRegisterGroup.keySet()) {
          RegisterNamespace pinmuxRegisterGroupNamespace = RegisterNamespace.create(pinmuxRegisterGroupName);
          if (pinmuxRegisterGroupNamespace.getName().equals(pinmuxRegisterNamespace.getName())) {
            // A pinmux register belongs to the first register group whose
            // alias name matches the register's alias name
            matchingPinmuxRegisterGroupName = pinmuxRegisterGroupName;
            break;
          }
        }

        if (matchingPinmuxRegisterGroupName != null) {
          pinmuxRegisterGroup.get(matchingPinmuxRegisterGroupName).add(pinmuxRegisterNamespace);
        }

      }
    }

    // A group that matched no registers still gets a child node, named after the group's ':' name
    // and with no pinmux data registers.
    for (String pinmuxRegisterGroupName : pinmuxRegisterGroup.keySet()) {
      RegisterNamespace registerGroupNamespace = RegisterNamespace.create(pinmuxRegisterGroupName);
      PinmuxNodeBuilder builder = new PinmuxNodeBuilder(getNode(), pinctrlSingleBindingType);
      builder.setInstance(getInstance());

      builder.setNodeName(registerGroupNamespace.getName());

      for (RegisterNamespace registerNamespace : pinmuxRegisterGroup.get(pinmuxRegisterGroupName)) {
        builder.addPinmuxDataPropertyRegister(registerNamespace);
      }
      builders.add(builder);
    }

    for (AbstractNodeBuilder builder : builders) {
      builder.build();
    }
  }

  private long getPinmuxRegistersMaskValue() {
    // ORs the per-register masks across every interface and address block; for example, masks 0x0F
    // and 0x30 give 0x3F.
    long registersMask = 0;
    for (Interface iface : getInstance().getInterfaces()) {
      for (AddressBlock addressBlock : iface.getAddressBlocks()) {
        for (Register register : addressBlock.getRegisters()) {
          registersMask = registersMask | getRegisterMaskValue(register);
        }
      }
    }

    if (registersMask == 0) {
      throw new RuntimeException("Invalid registers mask");
    }

    return registersMask;
  }

  private static long getRegisterMaskValue(Register register) {
    long registerMaskValue = 0;
    for (Field field : register.getFields()) {
      if (Access.READ_WRITE.equals(field.getAccess())) {
        // Each read-write field contributes (2^width - 1) times 2^offset. For example, offset 4
        // and width 3 give 7 * 16 = 112, which is 0x70. Fields with any other access add nothing.
        long shift = (long) Math.pow(2, field.getBitOffset());
        long fieldMaskValue = (long) Math.pow(2, field.getBitWidth()) - 1;
        registerMaskValue = registerMaskValue + (fieldMaskValue * shift);
      }
    }

    return registerMaskValue;
  }

  @Override
  public IDeviceTreeNode getParentNode() {
    return super.getParentNode();
  }
}

package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeNode;

/**
 * Base for builders that add one device tree node under a parent. The node is only made once
 * something asks for it.
 */
public abstract class AbstractNodeBuilder
{
    protected static final String EOL = System.getProperty("line.separator");

    private IDeviceTreeNode parentNode;

    private String nodeName;

    private IDeviceTreeNode node;

    private boolean allowEmptyNode = false;

    /*
     * Constructors
     */
    public AbstractNodeBuilder(IDeviceTreeNode parentNode)
    {
        this.parentNode = parentNode;
    }

    /*
     * Accessors
     */
    public void setNodeName(String name)
    {
        nodeName = name;
    }

    protected String getNodeName()
    {
        return nodeName;
    }

    /*
     * Abstract methods
     */
    protected abstract String getDescription();

    protected IDeviceTreeNode getParentNode()
    {
        return parentNode;
    }

    /*
     * Generate and cache the device tree node
     */
    protected IDeviceTreeNode getNode()
    {
        // The name and description are read only on the first call, so setting the name after that
        // does not rename the node.
        if (null == node)
        {
            node = new DeviceTreeNode(getParentNode(), getNodeName(),
                    getDescription());
        }
        return node;
    }

    /**
     * Requires the creation of a DEVICE_TREE node (even if its empty)
     * <p>
     * e.g. required with a comment or if sub nodes are required.
     * 
     * @param allowEmptyNode
     *            TRUE to require node
     */
    public void setAllowEmptyNode(boolean allowEmptyNode)
    {
        this.allowEmptyNode = allowEmptyNode;
    }

    /*
     * Actions
     */
    public void build()
    {
        createProperties();
        // A builder whose createProperties adds nothing never calls getNode, so without this no
        // node appears.
        if (allowEmptyNode)
        {
            getNode();
        }
    }

    /*
     * Abstract methods
     */
    public abstract void createProperties();
}

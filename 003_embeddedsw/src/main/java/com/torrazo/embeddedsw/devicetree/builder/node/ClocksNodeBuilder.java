/*
 * Builds a "clocks" node whose children are fixed-frequency clock sources registered with
 * addClockSource before build is called. build first turns each registered source into a child
 * node and then runs the base build, which adds the address and size cell counts. Creating a child
 * calls getNode, so the clocks node exists as soon as one source is registered, even when empty
 * nodes are not allowed.
 */
package com.torrazo.embeddedsw.devicetree.builder.node;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeProperty;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;

import java.util.LinkedHashMap;
import java.util.Map;

@Deprecated
public class ClocksNodeBuilder extends AbstractNodeBuilder
{
    /*
     * Running environment
     */
    private Map<String, Integer> clockSources = new LinkedHashMap<String, Integer>();

    /*
     * Constructor
     */
    public ClocksNodeBuilder(IDeviceTreeNode parentNode)
    {
        super(parentNode);
        setNodeName("clocks");
    }

    /*
     * Abstract methods
     */
    @Override
    protected String getDescription()
    {
        return "Clock sources";
    }

    @Override
    public void createProperties()
    {
        new DeviceTreeProperty(getNode(), "#address-cells",
                DeviceTreePropertyValue.create(1));
        new DeviceTreeProperty(getNode(), "#size-cells",
                DeviceTreePropertyValue.create(1));
    }

    // Override build() as to create the nodes after all the clock sources
    // are added.
    @Override
    public void build()
    {
        // Children are created before the parent's own properties, so the clock sources must all
        // be added before build runs; later additions are never emitted.
        createNodes();
        // call super for createProperties()
        super.build();
    }

    /*
     * Defining the builders clock sources.
     */
    public void addClockSource(String name, int frequency)
    {
        // The LinkedHashMap keeps insertion order, which fixes the order of the child nodes;
        // adding an existing name again replaces its frequency but keeps its first position.
        clockSources.put(name, frequency);
    }

    /*
     * Create a node for each defined clock source.
     */
    public void createNodes()
    {
        // Add clocks nodes
        for (String clockSourceName : clockSources.keySet())
        {
            int clockFrequency = clockSources.get(clockSourceName);
            createClockSourceNode(clockSourceName, clockFrequency);
        }
    }

    public void createClockSourceNode(String name, int frequency)
    {
        // A source named osc becomes the child labelled "osc: osc" with description "Clock source:
        // osc", and its clock-output-names property is "osc-clk".
        DeviceTreeNode clockSourceNode = new DeviceTreeNode(getNode(), name
                + ": " + name, "Clock source: " + name);
        new DeviceTreeProperty(clockSourceNode, "compatible",
                DeviceTreePropertyValue.create("fixed-clock"));
        new DeviceTreeProperty(clockSourceNode, "#clock-cells",
                DeviceTreePropertyValue.create(0));
        new DeviceTreeProperty(clockSourceNode, "clock-frequency",
                DeviceTreePropertyValue.create(frequency));
        new DeviceTreeProperty(clockSourceNode, "clock-output-names",
                DeviceTreePropertyValue.create(name + "-clk"));
    }

}

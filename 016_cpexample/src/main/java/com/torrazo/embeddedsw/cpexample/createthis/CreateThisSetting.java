/*
 * Holds the settings for generating an application and its board support package (BSP), read from
 * the app and bsp child elements of one XML node. The constructor reads those children once, in
 * document order. Getters supply defaults for any field that was never set. Because the default
 * BSP name is built from the BSP type, calling setBspType also changes getBspName. Description,
 * verbose description and display name come only from setters, and each falls back to another
 * value that ends at the app name.
 */
package com.torrazo.embeddedsw.cpexample.createthis;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CreateThisSetting {

    private String appName;
    private String bspName;
    private String appGenerateArgs;
    private String bspType;
    private String bspGenerateArgs;
    /**
     * True once any bsp element has been read, even one with no attributes. A bsp attribute on the
     * app element never sets this flag.
     */
    private boolean bspSpecified;
    private String description, verboseDescription;
    private String displayName;
    private String appMessage;
    @SuppressWarnings ("unused")
    private String cpuArchName;

    private static final String DEFAULT_APP_NAME = "blank";
    private static final String DEFAULT_BSP_TYPE = "hal";
    private static final String DEFAULT_BSP_NAME = "_default";
    private static final String DEFAULT_ARGS = "";
    private static final String DEFAULT_DESCRIPTION = "No Description Information found";

    private static final String NAME_XML_NODE = "name";
    private static final String APP_XML_NODE_NAME = "app";
    private static final String APP_XML_ARGS_FIELD = "nios2-app-generate-makefile-args";
    private static final String APP_XML_BSP_FIELD = "bsp";
    private static final String APP_XML_MESSAGE_FIELD = "message";
    private static final String BSP_XML_NODE_NAME = "bsp";
    private static final String BSP_XML_ARGS_FIELD = "nios2-bsp-args";
    private static final String BSP_XML_TYPE_FIELD = "type";

    /**
     * A missing attribute leaves its field unchanged, so a later element of the same kind
     * overwrites only the attributes it carries. A BSP name from a bsp element always wins. With
     * bsp name "x" before app bsp "y", the app value is skipped. In the reverse order, "y" is set
     * first and then replaced by "x".
     */
    public CreateThisSetting(Node createThisXMLNode)
    {
        NodeList nl = createThisXMLNode.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++)
        {
            if(APP_XML_NODE_NAME.equals(nl.item(i).getNodeName()))
            {
                NamedNodeMap nnm = nl.item(i).getAttributes();
                Node name = nnm.getNamedItem(NAME_XML_NODE);
                if(name != null) appName = name.getNodeValue();
                Node args = nnm.getNamedItem(APP_XML_ARGS_FIELD);
                if(args != null) appGenerateArgs = args.getNodeValue();
                Node bsp = nnm.getNamedItem(APP_XML_BSP_FIELD);
                // we can only allow the <app> node to supply the bsp if the <bsp> node hasn't already.
                if(bsp != null && !bspSpecified) bspName = bsp.getNodeValue();
                Node message = nnm.getNamedItem(APP_XML_MESSAGE_FIELD);
                if(message != null) appMessage = message.getNodeValue();
            }
            else if(BSP_XML_NODE_NAME.equals(nl.item(i).getNodeName()))
            {
                NamedNodeMap nnm = nl.item(i).getAttributes();
                Node name = nnm.getNamedItem(NAME_XML_NODE);
                if(name != null ) bspName = name.getNodeValue();
                Node type = nnm.getNamedItem(BSP_XML_TYPE_FIELD);
                if(type != null) bspType = type.getNodeValue();
                Node args = nnm.getNamedItem(BSP_XML_ARGS_FIELD);
                if(args != null) bspGenerateArgs = args.getNodeValue();
                bspSpecified = true; // it doesn't matter what it is set to, if bsp has been set in the <bsp> node.
            }
        }

    }


    public String getAppGenerateArgs()
    {
        if(appGenerateArgs == null) return DEFAULT_ARGS;
        return appGenerateArgs;
    }
    public String getAppName()
    {
        if(appName == null) return DEFAULT_APP_NAME;
        return appName;
    }
    public String getBspGenerateArgs()
    {
        if(bspGenerateArgs == null) return DEFAULT_ARGS;
        return bspGenerateArgs;
    }
    public String getBspName()
    {
        // When no name was given, the name is derived from the type: "hal" gives "hal_default",
        // and a type of "foo" gives "foo_default".
        if(bspName == null) return getBspType() + DEFAULT_BSP_NAME;
        return bspName;
    }
    public boolean isBspSpecified()
    {
        return bspSpecified;
    }
    public String getBspType()
    {
        if(bspType == null) return DEFAULT_BSP_TYPE;
        return bspType;
    }
    /**
     * Prints only the resolved BSP and app values. Message and descriptions are left out.
     */
    public void print()
    {
        System.out.println("App Name: " + getAppName());
        System.out.println("nios2-app-generate-makefile args: " + getAppGenerateArgs());
        System.out.println("BSP Name: " + getBspName());
        System.out.println("BSP Type: " + getBspType());
        System.out.println("nios2-bsp args: " + getBspGenerateArgs());
    }


    public String getDescription() {
        // With nothing set, this yields "No Description Information found for blank.".
        if(description == null) return DEFAULT_DESCRIPTION + " for " + getAppName() + ".";
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getVerboseDescription() {
        // Falls back to getDescription, so it may itself end at the default text built from the
        // app name.
        if (verboseDescription == null) return getDescription();
        return verboseDescription;
    }
    public void setVerboseDescription(String verboseDescription) {
        this.verboseDescription = verboseDescription;
    }
    public String getAppMessage()
	{
    	if (appMessage == null) return "";
		return appMessage;
	}
    public String getDisplayName()
    {
        // Falls back to the app name, which is "blank" when no app element named one.
        if( displayName == null) return getAppName();
        return displayName;
    }
    public void setDisplayName(String alias)
    {
        displayName = alias;
    }


    /**
     * Stored as given without checks. Passing null brings back the "hal" default and the BSP name
     * derived from it.
     */
    public void setBspType(String rawBspTypeName)
    {
        bspType = rawBspTypeName;
    }



}

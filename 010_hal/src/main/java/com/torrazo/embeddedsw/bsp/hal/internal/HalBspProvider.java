/*
 * Registers the BSP type "hal" and loads ExtendedHalBsp by its fully qualified name as the service
 * class for that type.
 */
package com.torrazo.embeddedsw.bsp.hal.internal;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.BspProvider;

public class HalBspProvider extends BspProvider
{
    private final static String BSP_TYPE = "hal";


    public String getName()
    {
        return this.getClass().getName();
    }

    protected String serviceClassname()
    {
        return "com.torrazo.embeddedsw.bsp.hal.internal.ExtendedHalBsp";
    }

    public String getBspType()
    {
        return BSP_TYPE;
    }

    /**
     * Get ServiceClass for this provider.
     *
     * @return Class for the Service
     * @throws ClassNotFoundException
     */
    public Class<AbstractBsp> getServiceClass() throws ClassNotFoundException
    {
      // The cast is unchecked; a class missing from the class path surfaces as
      // ClassNotFoundException.
      return (Class<AbstractBsp>) Class.forName(serviceClassname());
    }


}

/*
 * Supplies the "lwhal" BSP type and loads its implementation class by name at run time through
 * reflection.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal;

import com.torrazo.embeddedsw.bsp.AbstractBsp;
import com.torrazo.embeddedsw.bsp.BspProvider;

/**
 *
 * Provides lightweight HAL bsps
 */
public class LightweightHalBspProvider extends BspProvider
{

  public String getName()
  {
    return this.getClass().getName();
  }


  protected String serviceClassname()
  {
    return "com.torrazo.embeddedsw.bsp.lwhal.internal.LightweightHalBsp";
  }

  public String getBspType()
  {
    return "lwhal";
  }

  public Class<AbstractBsp> getServiceClass() throws ClassNotFoundException
  {
    // Class.forName throws ClassNotFoundException if the name from serviceClassname cannot be
    // loaded; the cast itself is unchecked.
    @SuppressWarnings("unchecked")
    Class<AbstractBsp> c = (Class<AbstractBsp>) Class.forName(serviceClassname());
    return c;
  }
}

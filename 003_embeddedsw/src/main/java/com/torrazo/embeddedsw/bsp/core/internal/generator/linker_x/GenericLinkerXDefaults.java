package com.torrazo.embeddedsw.bsp.core.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXDefaults;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An implementation of the ILinkerXDefaults interface to support generically configurable ALT_LINKER_X features
 */
public class GenericLinkerXDefaults extends AbstractLinkerXDefaults
{
  /**
   * Protected, so only this package or subclasses create it; the generator passes its own BSP.
   */
  protected GenericLinkerXDefaults(final IBsp bsp)
  {
    super(bsp);
  }

  /**
   * Returns a new empty set on each call, never null, so callers can add to it safely.
   */
  @Override
  public SortedSet<MemoryRegion> getDefaultRegions()
  {
    // Derived MemoryRegions not implemented
    return new TreeSet<MemoryRegion>();
  }
}

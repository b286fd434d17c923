package com.torrazo.embeddedsw.bsp.core.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;

/**
 * An implementation of the LinkerXDataSet to support generically configurable ALT_LINKER_X features
 */
public class GenericLinkerXDataSet extends LinkerXDataSet
{
  /**
   * Always returns null, so this data set never assigns a section to a memory region.
   */
  @Override
  public MemoryRegion getMemoryRegionForSection(final String section)
  {
    // Section coalescing not implemented
    return null;
  }
}

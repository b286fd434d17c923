package com.torrazo.embeddedsw.bsp.core.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXImporter;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXDefaults;

/**
 * An implementation of the ILinkerXImporter interface to support generically configurable ALT_LINKER_X features.
 */
public class GenericLinkerXImporter extends AbstractLinkerXImporter
{
  /**
   * Both arguments go straight to the base importer; the generator builds the defaults first.
   */
  protected GenericLinkerXImporter(final IBsp bsp, final ILinkerXDefaults defaults)
  {
    super(bsp, defaults);
  }
}

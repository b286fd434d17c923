package com.torrazo.embeddedsw.bsp.core.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXExporter;
import com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet;

import java.util.List;

/**
 * An implementation of the ILinkerXExporter to support generically configurable ALT_LINKER_X features
 */
public class GenericLinkerXExporter extends AbstractLinkerXExporter
{
  /**
   * The exporter reads from this data set when exporting.
   */
  public GenericLinkerXExporter(final LinkerXDataSet dataSet)
  {
    super(dataSet);
  }

  /**
   * Writes nothing to out, so exported output holds no stack-calculation lines.
   */
  @Override
  protected void exportStackCalculations(final List<String> out)
  {
    // Automatic stack calculations not implemented
  }
}

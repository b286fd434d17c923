/*
 * Wires together the generic linker data set, defaults, importer and exporter for one BSP and runs
 * the import step. The constructor builds the parts in dependency order: the defaults need the
 * BSP, the importer needs the BSP and the defaults, and the exporter shares the same data set
 * object that the generator keeps. importPhase gives the importer a fresh data set that deepCopy
 * fills from the kept one, instead of the kept one itself.
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;

import java.io.IOException;
import java.util.SortedSet;

/**
 * An implementation of the ILinkerXGenerator to support generically configurable ALT_LINKER_X features
 */
public class GenericLinkerXGenerator extends AbstractLinkerXGenerator
{
  public GenericLinkerXGenerator(final IBsp bsp)
  {
    setName("altera_hps_generic_linker_x_generator");
    this.bsp = bsp;

    this.dataSet = new GenericLinkerXDataSet();
    this.defaults = new GenericLinkerXDefaults(this.bsp);
    this.importer = new GenericLinkerXImporter(this.bsp, this.defaults);
    this.exporter = new GenericLinkerXExporter(this.dataSet);
  }

  @Override
  public void importPhase()
  {
    // The importer gets this new instance, so the data set held by the exporter is not the object
    // passed to importModel.
    final GenericLinkerXDataSet elaboratedDataSet = new GenericLinkerXDataSet();
    elaboratedDataSet.deepCopy(this.dataSet);
    this.importer.importModel(elaboratedDataSet);
  }

  @Override
  public SortedSet<MemoryRegion> getDerivedMemoryRegions()
  {
    // Derived MemoryRegions not implemented
    return null;
  }

  @Override
  public SortedSet<SectionMapping> getDerivedSectionMappings()
  {
    // Derived SectionMappings not implemented
    return null;
  }

  @Override
  public void addDefaultMemoryRegions()
  {
    // Default MemoryRegions not implemented
  }

  @Override
  public void exportPhase(final String location) throws IOException
  {
    // Output phase not implemented
  }

}

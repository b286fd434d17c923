package com.torrazo.embeddedsw.bsp.generator.linker_x;

/**
 * Fills the generator model from a LinkerXDataSet. Run deriveMemoryRegions before
 * deriveSectionMappings, since mappings are derived from the available regions.
 */
public interface ILinkerXImporter
{

    /**
     * This function does not import the memory devices. The memory devices are
     * set on the generator model (by the generator) before this method is
     * called because they are needed in order to parse the memory regions.
     *
     * @param dataSet the data structure obtained from the Linker.x file
     */
    public void importModel(LinkerXDataSet dataSet);

    public void resetModel(LinkerXDataSet dataSet);

    /**
     * Derive the memory regions from the available memory in the system
     *
     * @param dataSet the data structure obtained from the Linker.x file
     */
    public void deriveMemoryRegions(LinkerXDataSet dataSet);

    /**
     * Derive the mappings from the available memory regions in the system.
     * The linker sections and their properties are expected to be loaded
     * before this method is called.
     *
     * @param dataSet
     *            the data structure obtained from the Linker.x file
     */
    public void deriveSectionMappings(LinkerXDataSet dataSet);
}

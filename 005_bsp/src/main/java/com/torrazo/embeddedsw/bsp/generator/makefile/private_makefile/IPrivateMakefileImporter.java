package com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile;

/**
 * Importer executes the BSP model import into the next gen dataset.
 */
public interface IPrivateMakefileImporter {

    /**
     * Import systematic information from the BSP Model.
     *
     * @param output The BSP model dataset to fill.
     * @throws RuntimeException when an error occurs in the BSP Model.
     */
    public void importModel(PrivateMakefileDataSet output) throws RuntimeException;
}

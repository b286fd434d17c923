package com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile;

/**
 * Interface for a public makefile importer. Provides methods to parameterize
 * the import model.
 * 
 * 
 */
public interface IPublicMakefileImporter {

    /**
     * Imports data from the empty public.mk template and updates the
     * PublicMakefile
     * 
     * @param dataSet
     *            The data set to be populated by the import
     */
    public void importModel(PublicMakefileDataSet dataSet);
}

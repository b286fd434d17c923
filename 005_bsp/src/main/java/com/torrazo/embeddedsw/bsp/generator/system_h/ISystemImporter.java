package com.torrazo.embeddedsw.bsp.generator.system_h;

/**
 * Implementations add system.h blocks and assignments to the given data set.
 */
public interface ISystemImporter
{
    /**
     * Imports model into provided data set.
     */
    void importModel(SystemHDataSet dataSet);
}

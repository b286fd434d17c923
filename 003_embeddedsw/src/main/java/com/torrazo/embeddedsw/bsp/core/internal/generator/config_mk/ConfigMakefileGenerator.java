/*
 * Produces config.mk for the BSP in two steps. importPhase builds a fresh data set from the BSP
 * through ConfigMakefileImporter. exportPhase then renders that data set and writes it as
 * config.mk inside the given directory. importPhase must run first, because exportPhase reads the
 * data set it creates.
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator.config_mk;

import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * Generator for the BSP::Utility "config.mk" file
 *
 */
public class ConfigMakefileGenerator extends AbstractGenerator{

    public final String CONFIG_MK = "config.mk";

    private ConfigMakefileDataSet dataSet;

    public ConfigMakefileGenerator(){
        super.init();
        setName("altera_config_makefile_generator");
    }

    @Override
    public Collection<String> getExportFiles() {
        return Arrays.asList(new String[] {CONFIG_MK});
    }


    @Override
    public boolean validate(IMessageLogger messageLogger) {
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt){
        // No-op
    }

    @Override
    public void importPhase() throws IOException {
        // A new data set on every import keeps a repeated import from appending to the entries of
        // an earlier one.
        dataSet = new ConfigMakefileDataSet();
        ConfigMakefileImporter importer = new ConfigMakefileImporter(bsp);
        importer.importModel(dataSet);
    }

    @Override
    public void exportPhase(String generateDirectory) throws Exception {
        String configMakefileContent = new ConfigMakefileExporter(dataSet).export();
        // The file name is joined onto the target directory, giving for example "out/config.mk"
        // for directory "out".
        File configMakefile = new File(generateDirectory, CONFIG_MK);
        writeContentsToFile(configMakefile.getPath(), configMakefileContent);
    }
}

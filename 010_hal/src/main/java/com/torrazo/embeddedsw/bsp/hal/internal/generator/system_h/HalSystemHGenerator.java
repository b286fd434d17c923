package com.torrazo.embeddedsw.bsp.hal.internal.generator.system_h;

import com.torrazo.embeddedsw.bsp.generator.system_h.AbstractSystemHGenerator;
import com.torrazo.embeddedsw.bsp.generator.system_h.SystemHExporter;

import java.io.IOException;

public class HalSystemHGenerator extends AbstractSystemHGenerator {
    public static String SystemHGeneratorElementClassName = "altera_hal_systemh_generator";

    @Override
	public void init() {
        super.init();
        // Set after super.init() so this name is the one left in effect.
        setName(SystemHGeneratorElementClassName);
        supportedOperatingSystems.add("hal");
    }

    @Override
    public void importPhase() {
        // Assigned before super.importPhase() so that the base phase runs with the HAL importer.
        this.importer = new HalSystemHImporter(bsp);

        super.importPhase();
    }

    @Override
    public void exportPhase(String generateDirectory) throws IOException {
        // For HAL, system.h is exported with the Java SystemHExporter,
        // from the data set that's generated from the import phase of this plugin.
        exporter = new SystemHExporter(dataSet);

        // The exporter is built first because the base phase needs it to write system.h.
        super.exportPhase(generateDirectory);
    }
}

/*
 * Generates the lwhal public makefile. The constructor runs init, which names the element and
 * claims the "lwhal" operating system. importPhase installs the lwhal importer and exportPhase
 * installs the lwhal exporter, each before deferring to the base phase, so the base works with
 * these variants. validate returns the base result unchanged.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.AbstractPublicMakefileGenerator;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.IOException;

public class LightweightHalPublicMakefileGenerator extends AbstractPublicMakefileGenerator {

    public static String PublicMakefileGeneratorElementClassName = "altera_lwhal_public_makefile_generator";

    public LightweightHalPublicMakefileGenerator() {
        init();
    }

    public void init() {
        super.init();

        setName(PublicMakefileGeneratorElementClassName);

        supportedOperatingSystems.add("lwhal");
    }

    public void importPhase() {
        importer = new LightweightHalPublicMakefileImporter(bsp);
        super.importPhase();
    }

    public void exportPhase(String generateDirectory) throws IOException {

        exporter = new LightweightHalPublicMakefileExporter(dataSet);
        super.exportPhase(generateDirectory);
    }


    public boolean validate(IMessageLogger logger) {

        return super.validate(logger);
    }

}

/*
 * Configures the public makefile generator for hal. The constructor calls init, which names the
 * element and adds hal to the supported systems. Each phase installs the hal importer or the hal
 * exporter before delegating to the parent, so the parent's work writes the hal flag lines.
 * validate adds nothing to the parent's check.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.AbstractPublicMakefileGenerator;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.IOException;

public class HalPublicMakefileGenerator extends AbstractPublicMakefileGenerator {

    public static String PublicMakefileGeneratorElementClassName = "altera_hal_public_makefile_generator";

    public HalPublicMakefileGenerator () {
		init();
	}

    public void init() {
      	super.init();

  		HalPublicMakefileGenerator.this.setName(PublicMakefileGeneratorElementClassName);

  		supportedOperatingSystems.add("hal");

 	}

	public void importPhase() {

        importer = new HalPublicMakefileImporter(bsp);

        super.importPhase();

    }

    public void exportPhase(String generateDirectory) throws IOException {

          exporter = new HalPublicMakefileExporter(dataSet);

          super.exportPhase(generateDirectory);

    }

	public boolean validate(IMessageLogger logger){

       boolean status = super.validate(logger);

        return status;

    }

}

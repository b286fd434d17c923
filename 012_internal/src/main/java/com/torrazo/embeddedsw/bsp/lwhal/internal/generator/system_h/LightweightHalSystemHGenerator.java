/*
 * Sets up a system.h generator for the lwhal operating system. init names it and adds lwhal to the
 * supported systems, importPhase installs the lwhal importer, and exportPhase builds an exporter
 * over the data set. Each phase then delegates to the base class.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.system_h;

import com.torrazo.embeddedsw.bsp.generator.system_h.AbstractSystemHGenerator;
import com.torrazo.embeddedsw.bsp.generator.system_h.SystemHExporter;

import java.io.IOException;

public class LightweightHalSystemHGenerator extends AbstractSystemHGenerator {

	public static String SystemHGeneratorElementClassName = "altera_lwhal_systemh_generator";

	public LightweightHalSystemHGenerator() {

	}

	@Override
	public void init() {
		super.init();
		setName(SystemHGeneratorElementClassName);
		supportedOperatingSystems.add("lwhal");
	}

	@Override
	public void importPhase() {
		// Assigned before the inherited phase runs, so that phase can use the lwhal importer.
		importer = new LightweightHalSystemHImporter(bsp);
		super.importPhase();
	}

	@Override
	public void exportPhase(String generateDirectory) throws IOException {
		exporter = new SystemHExporter(this.dataSet);
		super.exportPhase(generateDirectory);
	}
}

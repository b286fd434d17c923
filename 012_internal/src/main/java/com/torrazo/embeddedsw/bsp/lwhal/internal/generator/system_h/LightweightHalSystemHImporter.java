/*
 * Imports system.h data for lwhal BSPs. It adds a STDOUT device mapping, read from the BSP's
 * lwhal.STDOUT setting, to the inherited system-property import.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.system_h;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.AssignmentBlock;
import com.torrazo.embeddedsw.bsp.generator.system_h.AbstractSystemHImporter;
import com.torrazo.embeddedsw.bsp.generator.system_h.SystemHDataSet;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

public class LightweightHalSystemHImporter extends AbstractSystemHImporter {

	/**
	 * Package-private, so only code in this package, such as the generator's importPhase, can
	 * create it.
	 */
	LightweightHalSystemHImporter(IBsp bsp) {
		super(bsp);
	}

	@Override
	protected void importSystemProperties(SystemHDataSet dataset,
			SopcSystem system, SopcModule cpu, AssignmentBlock system_settings) {
		super.importSystemProperties(dataset, system, cpu, system_settings);

		// Called after the inherited import, so the STDOUT mapping is added on top of what the
		// base class recorded.
		importIODeviceMapping(dataset, system_settings, "STDOUT",
				bsp.getSettingValueString("lwhal.STDOUT"));
	}

}

/*
 * Extends the shared system.h importer with HAL-specific definitions. After the base system
 * properties, it adds interrupt-controller counts derived from the CPU module, a presence flag for
 * the BSP's configured interrupt API, and device mappings for the standard streams and log port
 * read from hal.* settings. The HAL system.h generator constructs it with its BSP during the
 * import phase.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.system_h;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.AssignmentBlock;
import com.torrazo.embeddedsw.bsp.generator.system_h.AbstractSystemHImporter;
import com.torrazo.embeddedsw.bsp.generator.system_h.SystemHDataSet;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;

/**
 * This class is responsible for importing HAL specific SW content that will be
 * used to construct the content to be written to system.h
 */
public class HalSystemHImporter extends AbstractSystemHImporter {

    HalSystemHImporter(IBsp halBsp) {
        super(halBsp);
    }

    @Override
    protected void importSystemProperties(SystemHDataSet dataSet, SopcSystem sopcSystem, SopcModule cpuModule, AssignmentBlock block) {
        super.importSystemProperties(dataSet, sopcSystem, cpuModule, block);

        dataSet.addAssignment(block, "ALT_IRQ_BASE", "NULL");
        // At most one internal controller is counted: 1 if the CPU exposes any interrupt receiver
        // port, otherwise 0. For example, with receiver ports and two external controllers, the
        // total assigned below is 3.
        int numIICs = cpuModule.getInterruptReceiverPortNames().isEmpty() ? 0 : 1;
        dataSet.addAssignment(block, "ALT_NUM_INTERNAL_INTERRUPT_CONTROLLERS", numIICs);
        int numEICs = cpuModule.getExternalInterruptControllers().size();
        dataSet.addAssignment(block, "ALT_NUM_EXTERNAL_INTERRUPT_CONTROLLERS", numEICs);
        dataSet.addAssignment(block, "ALT_NUM_INTERRUPT_CONTROLLERS", numIICs + numEICs);

        String bspInterruptApi = bsp.getSoftwareElementSupport().getBspInterruptApi();
        // A null setting, or any value other than the two names checked, adds neither flag.
        if (bspInterruptApi != null) {
            if (bspInterruptApi.equals("enhanced_interrupt_api")) {
                dataSet.addAssignment(block, "ALT_ENHANCED_INTERRUPT_API_PRESENT", "");
            } else if (bspInterruptApi.equals("legacy_interrupt_api")) {
                dataSet.addAssignment(block, "ALT_LEGACY_INTERRUPT_API_PRESENT", "");
            }
        }
        // Add the STDIN/STDOUT/STDERR/LOG_PORT IO device mapping
        importIODeviceMapping(dataSet, block, "STDIN", bsp.getSettingValueString("hal.STDIN"));
        importIODeviceMapping(dataSet, block, "STDOUT", bsp.getSettingValueString("hal.STDOUT"));
        importIODeviceMapping(dataSet, block, "STDERR", bsp.getSettingValueString("hal.STDERR"));
        importIODeviceMapping(dataSet, block, "LOG_PORT", bsp.getSettingValueString("hal.LOG_PORT"));
    }

}

/*
 * Contract for producing linker script text: export returns it as one String, built from the
 * generation time, CPU and design details, file name and four default option flags.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

import java.util.Date;

public interface ILinkerXExporter {

    void enableTestMode();

    String export(final Date now, final String cpuName,
            final String sopcDesignName, final String sopcDesignPath,
            final String linkerXFileName, boolean defaultEnableLoadFromText,
            boolean defaultEnableAllowCodeAtFlashBase,
            boolean defaultEnableExportSectionsList,
            boolean defaultEnableLinkerDevelopment);

}

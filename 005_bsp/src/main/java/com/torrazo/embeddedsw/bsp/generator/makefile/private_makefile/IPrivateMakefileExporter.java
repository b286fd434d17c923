package com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile;

import java.io.IOException;

/**
 * Exports the private makefile contents required by BSP makefiles.
 */
@SuppressWarnings("nls")
public interface IPrivateMakefileExporter {

    /**
     * Export a Makefile fragment which includes the BSP settings file and the make variables
     * and source lists of the data set.
     * @param generateDirPath  generation directory
     * @return a string containing make code.
     * @throws IOException
     */
    public String export(String generateDirPath) throws IOException;

    /**
     * Appends to the caller's buffer instead of returning a string, so the output lands at the
     * caller's current position.
     */
    public void addComponentSourcesVars(StringBuffer sBuffer);
}

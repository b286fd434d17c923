/*
 * Builds the text of a C header that publishes the linker data set's header blocks as #define
 * lines. export collects output lines in a list and joins them into one string at the end. Outside
 * test mode it also writes a generated file header and wraps the defines in an include guard. Test
 * mode drops the header and guard so that only the defines remain; it must be switched on through
 * enableTestMode before export is called.
 */
package com.torrazo.embeddedsw.bsp.generator.linker_x;

import com.torrazo.embeddedsw.bsp.generator.AnsiCCommentor;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LinkerHExporter {

    private static final String LinkerHFileDescription = "Linker script mapping information";

    /**
     * Package-visible macro name used to open and close the include guard.
     */
    static final String LinkerHHeaderFileProtector = "__LINKER_H_";

    private final LinkerXDataSet dataSet;

    private boolean testMode;

    void enableTestMode() {
        testMode = true;
    }

    public LinkerHExporter(final LinkerXDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public String export(final Date now, final String cpuName,
            final String sopcDesignName, final String sopcDesignPath,
            final String linkerHFileName) {
        final List<String> out = new LinkedList<String>();

        // The header and the guard start are written only outside test mode, so test output starts
        // directly with the defines.
        if (!testMode) {
            GeneratorUtils.genHeader(out, new AnsiCCommentor(),
                    linkerHFileName, LinkerHFileDescription, now, cpuName,
                    sopcDesignName, sopcDesignPath);

            /* ifndef protect wrapping */
            GeneratorUtils.genProtectorStartH(out, LinkerHHeaderFileProtector);
        }

        /* generate all defines */
        GeneratorUtils.genAssignmentsAsDefines(out,
                dataSet.getHeaderBlockSet(), testMode);

        /* endif protect wrapping */
        if (!testMode) {
            // Closes the guard only when it was opened above, keeping the two calls paired.
            GeneratorUtils.genProtectorStopH(out, LinkerHHeaderFileProtector);
        }
        return GeneratorUtils.stringListToString(out);
    }
}

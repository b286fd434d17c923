/*
 * Adds hal's generated source to the private makefile's variables. exportMakeVariables starts from
 * the text the parent builds for the given directory. It then appends a wrapped comment and two
 * assignments that name alt_sys_init.c, ending each with the platform line separator.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.makefile.private_makefile;

import com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile.AbstractPrivateMakefileExporter;
import com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile.PrivateMakefileDataSet;
import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;

import java.io.IOException;

public class HalPrivateMakefileExporter extends AbstractPrivateMakefileExporter {

    private final String lineSeparator = System.getProperty("line.separator");

    /**
     * @see com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile.AbstractPrivateMakefileExporter
     */
    public HalPrivateMakefileExporter(PrivateMakefileDataSet dataSet)
    {
        super(dataSet);
    }

    protected String exportMakeVariables(String generateDirPath) throws IOException {
        StringBuffer sBuffer = new StringBuffer(super.exportMakeVariables(generateDirPath));

        MakefileUtils.addWrappedMakeComment( sBuffer, "Altera HAL alt_sys_init.c generated source file" );
        sBuffer.append(lineSeparator);
        // The := line assigns the full path under ABS_BSP_ROOT, while the += line adds only the
        // bare file name to the library source list.
        sBuffer.append("GENERATED_C_FILES := $(ABS_BSP_ROOT)/alt_sys_init.c");
        sBuffer.append(lineSeparator);
        sBuffer.append("GENERATED_C_LIB_SRCS += alt_sys_init.c");
        sBuffer.append(lineSeparator);

        return sBuffer.toString();
    }
}

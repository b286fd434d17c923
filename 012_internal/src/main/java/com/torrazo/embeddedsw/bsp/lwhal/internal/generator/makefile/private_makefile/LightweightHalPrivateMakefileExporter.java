/*
 * Builds the private makefile's variable section from the base class's text, then appends a
 * wrapped comment and two variables that add the generated task_table.S assembly file to the
 * build.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.makefile.private_makefile;

import com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile.AbstractPrivateMakefileExporter;
import com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile.PrivateMakefileDataSet;
import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;

import java.io.IOException;

public class LightweightHalPrivateMakefileExporter extends AbstractPrivateMakefileExporter {

    /**
     * Each appended line ends with the separator of the platform the generator runs on.
     */
    private final String lineSeparator = System.getProperty("line.separator");

    public LightweightHalPrivateMakefileExporter(PrivateMakefileDataSet dataSet) {
        super(dataSet);
    }


    /**
     * Export the inherited make variables plus the generated task table source.
     *
     * @param generateDirPath the directory the makefile is generated into.
     */
    @Override
    protected String exportMakeVariables(String generateDirPath) throws IOException {

        // Starts from the inherited variables, so the task table lines always come after them.
        StringBuffer sBuffer = new StringBuffer(super.exportMakeVariables(generateDirPath));

        MakefileUtils.addWrappedMakeComment(sBuffer, "Processor task memory table task_table.S generated source file");
        sBuffer.append(lineSeparator);
        // This variable holds the full path under the BSP root, while the next one holds only the
        // bare file name.
        sBuffer.append("GENERATED_ASM_FILES := " + "$(ABS_BSP_ROOT)/task_table.S");
        sBuffer.append(lineSeparator);
        sBuffer.append("GENERATED_ASM_LIB_SRCS += task_table.S"); // only name
        sBuffer.append(lineSeparator);

        return sBuffer.toString();
    }

}

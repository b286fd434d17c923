/*
 * Writes makefile flag lines for each setting by wrapping the inherited addFlags, so
 * lwhal-specific lines appear before or after the base output. The setting is picked by a
 * case-insensitive match on its display name.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.AbstractPublicMakefileExporter;
import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.PublicMakefileDataSet;

public class LightweightHalPublicMakefileExporter extends AbstractPublicMakefileExporter {

    public LightweightHalPublicMakefileExporter(PublicMakefileDataSet dataSet) {
        super(dataSet);
    }


    /**
     * Adds the LWHAL specific flags around the inherited ones.
     *
     * @param sBuffer     -  string buffer
     * @param displayName -  displayName
     * @param value       -  value
     */
    protected void addFlags(StringBuffer sBuffer, String displayName, String value) {

        // Placed before the base call, so the -D__lwhal__ define comes ahead of whatever the base
        // writes for BSP_TYPE.
        if (displayName.equalsIgnoreCase("BSP_TYPE")) {
            sBuffer.append("ALT_CPPFLAGS += -D__lwhal__");
            sBuffer.append(lineSeparator);
        }

        super.addFlags(sBuffer, displayName, value);

        // append stdout_dev stuff
        if (displayName.equalsIgnoreCase("lwhal.stdout")) {
            sBuffer.append("ELF_PATCH_FLAG  += --stdout_dev " + value);
            sBuffer.append(lineSeparator);
        }

        // Both lines use :=, which replaces any earlier ALT_CFLAGS and ALT_ASFLAGS value. The
        // value is the decimal number that importNios2DpxSettings stores.
        if (displayName.equalsIgnoreCase("EXTENDED_REGISTER_CONFIG")) {
            sBuffer.append("ALT_CFLAGS := -Wa,-ext-reg-cfg=" + value);
            sBuffer.append(lineSeparator);
            sBuffer.append("ALT_ASFLAGS := -ext-reg-cfg=" + value);
            sBuffer.append(lineSeparator);
        }

        // Writes the warning text stored by the importer back out as a make variable of the same
        // name.
        if (displayName.equalsIgnoreCase(LightweightHalPublicMakefileImporter.WARNING_SMALL_STACK_SIZE)) {
            sBuffer.append(LightweightHalPublicMakefileImporter.WARNING_SMALL_STACK_SIZE + " := " + value);
            sBuffer.append(lineSeparator);
        }
    }

}

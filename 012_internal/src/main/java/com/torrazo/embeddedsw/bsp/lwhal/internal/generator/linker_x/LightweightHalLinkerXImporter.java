/*
 * Extends the shared linker-script importer so the generated header also tells crt0 that
 * alt_load() is explicitly controlled and which copies it performs. The base importHeader runs
 * first, then two header blocks are appended to the same data set, so these assignments follow the
 * inherited ones. Memory-region derivation is overridden to add nothing. Model import and section
 * mapping defer entirely to the base class.
 */
package com.torrazo.embeddedsw.bsp.lwhal.internal.generator.linker_x;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.generator.AssignmentBlock;
import com.torrazo.embeddedsw.bsp.generator.linker_x.AbstractLinkerXImporter;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXDefaults;
import com.torrazo.embeddedsw.bsp.generator.linker_x.LinkerXDataSet;

public class LightweightHalLinkerXImporter extends AbstractLinkerXImporter {

    /**
     * Package-private, so only code in this package can construct it.
     */
    LightweightHalLinkerXImporter(IBsp bsp, ILinkerXDefaults defaults)
    {
        super(bsp, defaults);
    }

    @Override
    public void importModel(LinkerXDataSet dataSet) {
        super.importModel(dataSet);
    }

    @Override
    protected void importHeader(LinkerXDataSet dataSet,
                                boolean useExceptionStack,
                                Boolean useInterruptStack,
                                boolean allowCodeAtReset,
                                boolean altLoadCopyRoData,
                                boolean altLoadCopyRwData,
                                boolean altLoadCopyExceptions,
                                boolean fastTlbPresent)
    {

        super.importHeader(dataSet,
                           useExceptionStack,
                           useInterruptStack,
                           allowCodeAtReset,
                           altLoadCopyRoData,
                           altLoadCopyRwData,
                           altLoadCopyExceptions,
                           fastTlbPresent);

        // Added whatever flags were passed in, so every generated header carries
        // ALT_LOAD_EXPLICITLY_CONTROLLED with no value.
        AssignmentBlock altLoadExplicitBlock = dataSet.addHeaderBlock("BSP controls alt_load() behavior in crt0.");

        dataSet.addHeaderAssignment(altLoadExplicitBlock, "ALT_LOAD_EXPLICITLY_CONTROLLED", null);

        // Only the read-write data flag is consulted here; the read-only and exception copy flags
        // reach only the base call.
        if (altLoadCopyRwData) {
            AssignmentBlock altLoadBlock =
                    dataSet.addHeaderBlock("The alt_load() facility is called from crt0 to copy sections into RAM.");

            if (altLoadCopyRwData) {
                dataSet.addHeaderAssignment(altLoadBlock, "ALT_LOAD_COPY_RWDATA", null);
            }
        }
    }

    /**
     * Adds no memory regions of its own and does not call the base version.
     */
    @Override
    public void deriveMemoryRegions(LinkerXDataSet elaboratedDataSet) {
        ;
    }

    @Override
    public void deriveSectionMappings(LinkerXDataSet elaboratedDataSet) {
        super.deriveSectionMappings(elaboratedDataSet);
    }

}

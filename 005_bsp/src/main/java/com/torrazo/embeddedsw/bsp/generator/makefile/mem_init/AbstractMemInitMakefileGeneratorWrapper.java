/*
 * Adapts MemInitMakefileGenerator to the AbstractGenerator lifecycle. importPhase builds the
 * generator from bsp; exportPhase points it at the generate directory and runs it, or only logs a
 * FINE status when mem_init.mk is on the ignore list. getExportFiles builds the generator on
 * demand, so it works before importPhase. BSP property changes are ignored, and validate always
 * returns true.
 */
package com.torrazo.embeddedsw.bsp.generator.makefile.mem_init;

import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;

public abstract class AbstractMemInitMakefileGeneratorWrapper extends AbstractGenerator
{
    /**
     * Constructor
     */
    public AbstractMemInitMakefileGeneratorWrapper() {
        init();
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void importPhase() {
        // Replaces any generator from an earlier call, so each import reads the current bsp.
        generator = MemInitMakefileGenerator.create(bsp);
    }

    @Override
    public void exportPhase(String generateDirectory) throws IOException {
        // Relies on generator having been set already by importPhase or getExportFiles.
        generator.setOutputPath(new File(generateDirectory));

        if(isIgnoredFile("mem_init.mk"))
        {
            LoggingModelUtils.logStatus(Level.FINE,Messages.IGNORED_GENERATE_FILE,
                                        new Object[]{getName(), "mem_init.mk"});
        }
        else
        {
            generator.generate(this);
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // don't do anything for bsp changes
    }

    @Override
    public Collection<String> getExportFiles() {

        if (generator==null)
        {
            generator = MemInitMakefileGenerator.create(bsp);
        }
        return generator.getExportFiles();
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        // nothing to validate
        return true;
    }

    protected  MemInitMakefileGenerator generator;
}

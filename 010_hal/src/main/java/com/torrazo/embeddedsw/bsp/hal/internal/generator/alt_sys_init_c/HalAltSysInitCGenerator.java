/*
 * Generator for alt_sys_init.c, registered under a fixed element name for the "hal" operating
 * system. importPhase builds fresh interrupt controller and non-controller data sets from the BSP.
 * exportPhase renders those data sets and writes the result under the given directory, so
 * importPhase must run before exportPhase. getExportFiles reports the single file this generator
 * produces.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.alt_sys_init_c;

import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

public class HalAltSysInitCGenerator extends AbstractGenerator {
    public final static String AltSysInitFileRelativePath = "alt_sys_init.c";
    /**
     * Used by init as this generator's name.
     */
    public static String AltSysIntCGeneratorElementClassName = "altera_hal_altsysinitc_generator";
    private AltSysInitCDataSet interruptControllerDataSet;
    private AltSysInitCDataSet nonInterruptControllerDataSet;

    public HalAltSysInitCGenerator() {
        init();
    }

    @Override
    public void init() {
        super.init();
        setName(HalAltSysInitCGenerator.AltSysIntCGeneratorElementClassName);
        // Declares "hal" as a supported operating system. super.init runs first, ahead of both
        // setName and this line.
        supportedOperatingSystems.add("hal");
    }

    /**
     * Replaces both data sets on each call, so importing again does not accumulate entries from an
     * earlier run.
     */
    public void importPhase() {
        final AltSysInitCImporter importer = new AltSysInitCImporter(this.bsp);
        this.interruptControllerDataSet = new AltSysInitCDataSet();
        this.nonInterruptControllerDataSet = new AltSysInitCDataSet();
        importer.importModel(this.interruptControllerDataSet, this.nonInterruptControllerDataSet);
    }

    public void exportPhase(final String generateDirectory) throws IOException {
        final AltSysInitCExporter exporter = new AltSysInitCExporter(this.interruptControllerDataSet,
                this.nonInterruptControllerDataSet);

        // Computes the design path relative to the output file and turns platform separators into
        // '/'. A null result is passed on unchanged to the header.
        String relativeSopcDesignPath = PathUtils.convertToRelativePath(this.bsp.getSopcDesignPath(),
                generateDirectory + File.separator + "alt_sys_init.c" ,false);
        if (relativeSopcDesignPath != null) {
            relativeSopcDesignPath = relativeSopcDesignPath.replace(File.separatorChar, '/');
        }
        final String altSysInitContents = exporter.export(new Date(), this.bsp.getPhysicalCpuName(), this.bsp.getSopcSystem()
                .getName(), relativeSopcDesignPath, AltSysInitFileRelativePath);

        // An empty result is only logged as severe; generation continues.
        if (altSysInitContents.length() == 0) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.IS_EMPTY, new Object[] { AltSysInitFileRelativePath });
        }
        // An ignored file is still rendered and checked but is never written.
        if (isIgnoredFile(AltSysInitFileRelativePath)) {
            LoggingModelUtils.logStatus(Level.FINE, Messages.IGNORED_GENERATE_FILE, new Object[] { getName(),
                    AltSysInitFileRelativePath });
            return;
        }

        final String altSysInitFileFullPath = AltFile.localSlash(AltFile.localSlash(generateDirectory) + File.separator
                + AltSysInitFileRelativePath);
        writeContentsToFile(altSysInitFileFullPath, altSysInitContents);
    }

    public void propertyChange(final PropertyChangeEvent evt) {
    }

    /**
     * Returns a new set on each call, holding only "alt_sys_init.c".
     */
    public Collection<String> getExportFiles() {
        final Set<String> exportedFiles = new TreeSet<String>();
        exportedFiles.add(AltSysInitFileRelativePath);
        return exportedFiles;
    }

    /**
     * No checks are performed; validation always succeeds.
     */
    public boolean validate(final IMessageLogger logger) {
        return true;
    }

}

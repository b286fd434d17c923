/*
 * Turns each "_sw.tcl" file into a single catalog card. It evaluates the file in one interpreter
 * that the factory owns and then reads the software element from that interpreter's manipulator.
 * The element is validated and tied to its script path. A software package, driver or OS element
 * also gets the file's directory as its root and is wrapped in a class card; any other element
 * type throws. The same interpreter is reused for every analysed file.
 */
package com.torrazo.embeddedsw.bsp.elements.tcl;

import com.torrazo.embeddedsw.bsp.elements.BaseSoftwareElementClass;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.utilities.TclUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.extensions.ICatalogCardFactory2;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

public class EmbeddedSwTclDriverFactory implements ICatalogCardFactory2 {
    public void setLibrarian(ILibrarian ep) {
        elementProvider = ep;
    }

    public Collection<ICatalogCard> analyseFile(File file, IMessageLogger logger) {
        String fileName=file.getAbsolutePath();
        TclUtils.evalFile(interpreter, new File(fileName),null,null);
        // The element is read only after the script has been evaluated in the shared interpreter.
        IBaseSoftwareElement tclDriver = interpreter.getManipulator().getSw();
        // Validation reports to the caller's logger before the type check, so even an unsupported
        // element is validated first.
        tclDriver.validate(logger);
        tclDriver.setSwTclFilename(fileName);
        if(tclDriver instanceof ISoftwarePackageElement || tclDriver instanceof IDriverElement
                || tclDriver instanceof IOsElement) {
            tclDriver.setRootDirectoryPath(file.getParent());
            BaseSoftwareElementClass driverClass = new BaseSoftwareElementClass(tclDriver, file);
            Vector<ICatalogCard> cards = new Vector<ICatalogCard>();
            cards.add((ICatalogCard)driverClass);

            String logNoteMiddle = null;
            // Categories are checked in this order, so an element listed as both an OS and a
            // driver element is logged as "os software". With none of the three categories, no
            // debug note is written but the card is still returned.
            if(tclDriver.getLibrarianCategories().contains("os_software_element")) {
                logNoteMiddle = "os software";
            } else if(tclDriver.getLibrarianCategories().contains("software_package_element")) {
                logNoteMiddle = "software package";
            } else if (tclDriver.getLibrarianCategories().contains("driver_element")) {
                logNoteMiddle = "driver";
            }

            if(logNoteMiddle != null) {
                String logNoteFront = "Adding Tcl initialized '" + driverClass.getDisplayName() + "'";
                logNoteFront += " (" + file.toString() + ") ";
                String logNoteBack = " to catalog";
                // For a driver named "uart" in /bsp/uart_sw.tcl this gives "Adding Tcl initialized
                // 'uart' (/bsp/uart_sw.tcl) driver to catalog".
                String logNote = logNoteFront + logNoteMiddle + logNoteBack;
                LoggingModelUtils.logDebug(logNote);
            }

            return cards;
        }
        else {
            throw new RuntimeException("Tcl based BSP software element class unknown: " + tclDriver.getClass().getName());
        }
    }

    public String[] getFileExtensions() {
        // A new array is built on each call, so callers can change it without affecting later
        // results.
        final String[] result = {"_sw.tcl"};
        return result;
    }

    private ILibrarian elementProvider;
    /**
     * Created together with the factory, so a bad TAF resource makes building the factory fail.
     */
    private EmbeddedSwTafTclInterpreter interpreter = new EmbeddedSwTafTclInterpreter();

}

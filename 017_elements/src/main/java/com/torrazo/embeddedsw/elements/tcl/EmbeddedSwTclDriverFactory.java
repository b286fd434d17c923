/*
 * Turns a Tcl description file into catalog cards by running it through one
 * EmbeddedSwTafTclInterpreter. It then reads the element that the script's create command left in
 * the manipulator. Only software packages, drivers and OS elements are accepted; each produces a
 * single card rooted at the file's directory. A script error, or a script that created nothing,
 * becomes a RuntimeException.
 */
package com.torrazo.embeddedsw.elements.tcl;

import com.torrazo.embeddedsw.elements.BaseSoftwareElementClass;
import com.torrazo.embeddedsw.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.elements.IDriverElement;
import com.torrazo.embeddedsw.elements.IOsElement;
import com.torrazo.embeddedsw.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.elements.utils.TclUtils;
import com.torrazo.embeddedsw.swinfo.logging.ErrorLogException;
import com.torrazo.embeddedsw.swinfo.logging.LogUtils;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

/**
 * Provides the ICatalogCardFactory interface for embedded software objects described with Tcl.
 */
public class EmbeddedSwTclDriverFactory implements
                                        ICatalogCardFactory
{
    /**
     * Stores the librarian, which the card-producing path below does not read.
     */
    public void setLibrarian(ILibrarian librarian)
    {
        elementProvider = librarian;
    }

    /**
     * Evaluates the file and wraps the resulting element in a one-element card collection, logging
     * the addition at debug level.
     */
    public Collection<ICatalogCard> analyseFile(File file,
                                                IMessageLogger link)
    {
        String fileName = file.getAbsolutePath();

        // A script failure is rethrown with the interpreter's error text, which tells more than
        // the ErrorLogException does.
        try
        {
            TclUtils.evalFile(interpreter,
                              new File(fileName), null);
        } catch (ErrorLogException e)
        {
            throw new RuntimeException("Error in Tcl script " + fileName +
                                       " " + interpreter.getErrorString());
        }

        // The interpreter, and so its manipulator, is shared by every call, so this returns
        // whichever element the most recent create command built.
        IBaseSoftwareElement tclDriver = interpreter.getManipulator().getSw();

        if (tclDriver == null)
        {
            throw new RuntimeException("Error processing TCL script");
        } else if ((tclDriver instanceof ISoftwarePackageElement) ||
                   (tclDriver instanceof IDriverElement) ||
                   (tclDriver instanceof IOsElement))
        {
            // Relative source paths given in the script resolve against the directory that holds
            // the Tcl file.
            tclDriver.setRootDirectoryPath(file.getParent());
            BaseSoftwareElementClass driverClass =
                    new BaseSoftwareElementClass(tclDriver, file);
            Vector<ICatalogCard> cards = new Vector<ICatalogCard>();
            cards.add(driverClass);
            // Make note that we added an entity
            String logNoteMiddle = null;
            // The log label comes from the librarian category. If none of the three categories
            // matches, the card is still returned but nothing is logged.
            if (tclDriver.getLibrarianCategories().contains
                    ("os_software_element"))
            {
                logNoteMiddle = "os software";
            } else if (tclDriver.getLibrarianCategories().contains
                    ("software_package_element"))
            {
                logNoteMiddle = "software package";
            } else if (tclDriver.getLibrarianCategories().contains
                    ("driver_element"))
            {
                logNoteMiddle = "driver";
            }
            if (logNoteMiddle != null)
            {
                String logNoteFront = "Adding Tcl initialized '" +
                                      driverClass.getDisplayName() + "'";
                logNoteFront += " (" + file.toString() + ") ";
                String logNoteBack = " to catalog";
                String logNote = logNoteFront + logNoteMiddle + logNoteBack;
                LogUtils.logDebug(logNote);
            }
            return cards;
        } else
        {
            throw new RuntimeException("Tcl data type not created");
        }
    }

    private ILibrarian elementProvider;
    /**
     * Built once per factory, so the TAF resource is parsed only once and not again for each file.
     */
    private EmbeddedSwTafTclInterpreter interpreter =
            new EmbeddedSwTafTclInterpreter();
}

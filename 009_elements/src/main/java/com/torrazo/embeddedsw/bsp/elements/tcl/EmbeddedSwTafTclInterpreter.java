/*
 * Builds a Tcl interpreter from a TAF document read from the bundled "embeddedsw.taf" resource,
 * and fails construction if the TAF reader reports any error. initHelper expects an
 * EmbeddedSwManipulators helper. It keeps that helper as the manipulator that getManipulator
 * returns and passes the package version to it. Verbose errors are switched on only when logging
 * is in DEBUG mode.
 */
package com.torrazo.embeddedsw.bsp.elements.tcl;

import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafPackage;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

public class EmbeddedSwTafTclInterpreter extends TafTclInterpreter {
    /**
     * Returns the helper stored by initHelper, or null if initHelper has not run yet.
     */
    public EmbeddedSwManipulators getManipulator() {
        return manipulator;
    }

    public EmbeddedSwTafTclInterpreter() {
        // createTaf is static because the document must exist before the superclass constructor
        // runs.
        super(createTaf());
        if(LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG) == true) {
            setVerboseError(true);
        }
    }

    private static TafDocument createTaf() {
        // Reading the TAF
        String taf = AltFile.readResource(EmbeddedSwTafTclInterpreter.class, "embeddedsw.taf");
        StringReader reader = new StringReader(taf);
        TafReader tafReader = new TafReader();
        TafDocument doc = tafReader.read(reader);

        // Looking for errors
        Iterator iterator = tafReader.getErrors().iterator();

        // We should find none
        if (iterator.hasNext()) {
            // Only the first reported error is thrown and any others are dropped; an empty error
            // list lets the document through.
            String error = (String) iterator.next();
            throw new RuntimeException(error);
        }

        return doc;
    }

    /**
     * Any helper of another type throws RuntimeException; a matching helper replaces the stored
     * manipulator.
     */
    protected void initHelper(Object helper, TafPackage pack) {
        if (helper instanceof EmbeddedSwManipulators) {
            EmbeddedSwManipulators manipulators = (EmbeddedSwManipulators) helper;
            manipulator = manipulators;
            manipulators.setVersion(pack.getVersion());
        } else {
            throw new RuntimeException("'instanceof' check for class "
                    + "com.torrazo.embeddedsw.bsp.elements.tcl.EmbeddedSwManipulators" + " failed");
        }
    }

    // Tcl helper class
    private EmbeddedSwManipulators manipulator;
}

/*
 * Builds a Tcl interpreter from the bundled embeddedsw.taf resource and hands it
 * EmbeddedSwManipulators as the helper its commands act on. createTaf parses the resource before
 * the superclass constructor runs, and any parse error stops construction. initHelper keeps the
 * helper and passes it the package version, which the version check in setSwProperty relies on.
 */
package com.torrazo.embeddedsw.elements.tcl;

import com.torrazo.embeddedsw.swinfo.logging.LogUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafPackage;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

/**
 * Provides a Tcl interpreter using the embeddedsw.taf for interpretation.
 */
public class EmbeddedSwTafTclInterpreter extends TafTclInterpreter
{
    /**
     * Stays null until the base interpreter calls initHelper.
     */
    public EmbeddedSwManipulators getManipulator()
    {
        return this.manipulator;
    }

    public EmbeddedSwTafTclInterpreter()
    {
        // The TAF document must exist before the superclass constructor runs, so it comes from a
        // static method.
        super(createTaf());
        if (LogUtils.getLoggingMode().equals
                (LogUtils.LoggingMode.DEBUG))
        {
            // Verbose errors are turned on only in DEBUG logging mode.
            this.setVerboseError(true);
        }
    }


    /**
     * Reads embeddedsw.taf next to this class and parses it with TafReader. If the reader reports
     * errors, the first one is thrown instead of returning a partial document.
     */
    private static TafDocument createTaf()
    {
        String taf = AltFile.readResource
                (EmbeddedSwTafTclInterpreter.class, "embeddedsw.taf");
        StringReader reader = new StringReader(taf);
        TafReader tafReader = new TafReader();
        TafDocument doc = tafReader.read(reader);

        // Fail on the first reported error
        for (Iterator errorIterator = tafReader.getErrors().iterator();
             errorIterator.hasNext(); )
        {
            String error = (String) errorIterator.next();
            throw new RuntimeException(error);
        }

        return doc;
    }


    /**
     * Accepts only an EmbeddedSwManipulators helper, keeps it for getManipulator, and gives it the
     * TAF package version for later version checks.
     */
    protected void initHelper(Object helper,
                              TafPackage pack)
    {
        if (helper instanceof EmbeddedSwManipulators)
        {
            EmbeddedSwManipulators manipulators =
                    (EmbeddedSwManipulators) helper;
            this.manipulator = manipulators;
            this.manipulator.setVersion(pack.getVersion());
        } else
        {
            throw new RuntimeException
                    ("'instanceof' check for class com.torrazo.embeddedsw.elements.tcl.EmbeddedSwManipulators failed");
        }
    }

    private EmbeddedSwManipulators manipulator;
}

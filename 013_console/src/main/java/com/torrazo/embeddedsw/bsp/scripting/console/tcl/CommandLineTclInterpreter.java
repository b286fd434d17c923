/*
 * Provides a TafTclInterpreter whose command descriptions come from the bundled commandHelp.taf
 * resource. The resource is parsed once, in a static initializer, and that single document is
 * passed to every instance's constructor.
 */
package com.torrazo.embeddedsw.bsp.scripting.console.tcl;

import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

public class CommandLineTclInterpreter extends TafTclInterpreter
{
    private static TafDocument tafDocument;

    static {
        tafDocument = createTafDocument();
    }

    public CommandLineTclInterpreter() {
         super(tafDocument);
    }

    private static TafDocument createTafDocument() {
        TafDocument doc = null;


        String taf = AltFile.readResource(CommandLineTclInterpreter.class, "commandHelp.taf");

        StringReader reader = new StringReader(taf);
        TafReader tafReader = new TafReader();
        doc = tafReader.read(reader);

        // Handle any warnings or errors that occurred during the parse
        for (Iterator errorIterator = tafReader.getErrors().iterator(); errorIterator.hasNext();) {
            String error = (String) errorIterator.next();
            throw new RuntimeException(error);
        }

        return doc;
    }
}

/*
 * Parses the bundled commandHelp.taf resource once, when the class is initialised, and hands that
 * same document to every interpreter instance.
 */
package com.torrazo.embeddedsw.commandline.bsp.tcl;

import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

public class CommandLineHelpTclInterpreter extends TafTclInterpreter
{
    /**
     * A read error thrown here fails class initialisation with ExceptionInInitializerError, before
     * any constructor runs.
     */
    private static TafDocument tafDocument = createTafDocument();

    public CommandLineHelpTclInterpreter()
    {
        super(tafDocument);
    }

    private static TafDocument createTafDocument()
    {
        String taf = AltFile.readResource(CommandLineHelpTclInterpreter.class,
                "commandHelp.taf");
        StringReader reader = new StringReader(taf);
        TafReader tafReader = new TafReader();
        // The document is returned only if the reader's getErrors list is empty after read.
        TafDocument doc = tafReader.read(reader);
        // Fail on the first error reported while reading the help document
        for (Iterator iterator = tafReader.getErrors().iterator(); iterator
                .hasNext();)
        {
            String error = (String) iterator.next();
            throw new RuntimeException(error);
        }
        return doc;
    }
}

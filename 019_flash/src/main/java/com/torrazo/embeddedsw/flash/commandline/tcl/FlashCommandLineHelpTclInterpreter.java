/*
 * Builds a Tcl interpreter over help data read from the commandHelp.taf resource; the document is
 * parsed once at class load, and every instance passes that same object to its superclass.
 */
package com.torrazo.embeddedsw.flash.commandline.tcl;

import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

public class FlashCommandLineHelpTclInterpreter extends TafTclInterpreter {

	private static TafDocument tafDocument = createTafDocument();	

	public FlashCommandLineHelpTclInterpreter() {
		super(tafDocument);
	}	

	private static TafDocument createTafDocument() {
		String taf = AltFile.readResource(FlashCommandLineHelpTclInterpreter.class, "commandHelp.taf");
		StringReader reader = new StringReader(taf);
		TafReader tafReader = new TafReader();
		TafDocument doc = tafReader.read(reader);
		Iterator iterator = tafReader.getErrors().iterator();
		// Only the first reported parse error is thrown; because this runs during static
		// initialization, the JVM wraps it in an ExceptionInInitializerError.
		if (iterator.hasNext()) {
			String error = (String) iterator.next();

			throw new RuntimeException(error);
		}
		return doc;
	}

}

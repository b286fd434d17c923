/*
 * Provides a Tcl interpreter for command-line help, backed by a TAF document parsed from the
 * bundled commandHelp.taf resource. Parsing happens once, during class initialization, and every
 * instance shares that parsed document.
 */
package com.torrazo.embeddedsw.commandline.bsp.tcl;

import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;

public class CommandLineHelpTclInterpreter extends TafTclInterpreter {

	private static TafDocument tafDocument = createTafDocument();

	public CommandLineHelpTclInterpreter() {
		super(tafDocument);
	}

	/**
	 * Reads the resource as text and parses it with a fresh TafReader; any exception thrown here
	 * makes initialization of this class fail.
	 */
	private static TafDocument createTafDocument() {
		String taf = AltFile.readResource(
				CommandLineHelpTclInterpreter.class, "commandHelp.taf");
		StringReader reader = new StringReader(taf);
		TafReader tafReader = new TafReader();
		TafDocument doc = tafReader.read(reader);
		Collection<String> errors = tafReader.getErrors();
		// The first reported error aborts loading
		for (Iterator<String> iterator = errors.iterator(); iterator.hasNext();) {
			String error = iterator.next();
			throw new RuntimeException(error);
		}
		return doc;
	}

}

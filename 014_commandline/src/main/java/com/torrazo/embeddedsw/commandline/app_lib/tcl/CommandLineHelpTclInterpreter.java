/*
 * Parses the bundled commandHelp.taf resource once, when the class loads, into a single
 * TafDocument that every instance hands to the TafTclInterpreter base; any TafReader error stops
 * loading.
 */
package com.torrazo.embeddedsw.commandline.app_lib.tcl;

import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

/**
 * Implementation of TafTclInterpreter for the command-line scripting interface.
 */
public class CommandLineHelpTclInterpreter extends TafTclInterpreter {
	
	/**
	 * Built in a static initializer, so a failure here surfaces as ExceptionInInitializerError and
	 * the class cannot be used.
	 */
	private static TafDocument tafDocument = createTafDocument();

	/**
	 * Constructor.
	 */
	public CommandLineHelpTclInterpreter() {
		
		super(tafDocument);
	}
	
	/**
	 * Create TafDocument object.
	 * @return TafDocument object.
	 */
	private static TafDocument createTafDocument() {
		
		String taf = AltFile.readResource(CommandLineHelpTclInterpreter.class, "commandHelp.taf");
		StringReader reader = new StringReader(taf);
		TafReader tafReader = new TafReader();
		TafDocument doc = tafReader.read(reader);
		// Only the first reported error is thrown, and the parsed document is discarded.
		Iterator iterator = tafReader.getErrors().iterator();
		if (iterator.hasNext()) {
			String error = (String) iterator.next();
			throw new RuntimeException(error);
		}
		
		return doc;
	}
}

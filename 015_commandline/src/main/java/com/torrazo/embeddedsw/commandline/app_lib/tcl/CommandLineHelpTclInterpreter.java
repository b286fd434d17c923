/*
 * Builds a Tcl interpreter whose help text comes from the commandHelp.taf resource, parsed once
 * into a static TafDocument that every instance passes to TafTclInterpreter.
 */
package com.torrazo.embeddedsw.commandline.app_lib.tcl;

import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

public class CommandLineHelpTclInterpreter extends TafTclInterpreter
{
	private static TafDocument	tafDocument	= createTafDocument();

	public CommandLineHelpTclInterpreter()
	{
		super(tafDocument);
	}

	private static TafDocument createTafDocument()
	{
		final String taf = AltFile.readResource(CommandLineHelpTclInterpreter.class, "commandHelp.taf");
		final StringReader reader = new StringReader(taf);
		final TafReader tafReader = new TafReader();
		final TafDocument doc = tafReader.read(reader);
		final Iterator iterator = tafReader.getErrors().iterator();
		// Only the first reported parse error is raised, as a RuntimeException, so a resource with
		// errors fails class initialisation instead of yielding a partial document.
		if (iterator.hasNext())
		{
			final String error = (String) iterator.next();
			throw new RuntimeException(error);
		}
		return doc;
	}
}

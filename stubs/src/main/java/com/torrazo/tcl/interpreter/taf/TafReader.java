/* Stand-in for the maker's Tcl interpreter library: reads a TAF document. Only the members
   this project calls.
   Format (a Tcl list; lines whose first non-blank character is '#' are dropped first):
     taf_package <name> <version> <helperClass|-> {
       taf_command <tclName> <javaMethod|-> {
         id <id>                                            (optional, default = tclName)
         help {text}
         arg <name> required|optional {help}                (positional, in Java parameter order)
         option <name> NO_ARG|ONE_ARG|MULT_ARG required|optional {help}   (--name on a command line)
       }
     } */
package com.torrazo.tcl.interpreter.taf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class TafReader
{
	private final List<String> errors = new ArrayList<String>();

	/** Reads a document; problems go to {@link #getErrors()}. Never returns null. */
	public TafDocument read(Reader reader)
	{
		errors.clear();
		TafDocument doc = new TafDocument();
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader lines = new BufferedReader(reader);
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				if (!line.trim().startsWith("#")) {
					text.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			errors.add("TAF: cannot read document: " + e.getMessage());
			return doc;
		}
		String[] words = split(text.toString(), "document");
		for (int i = 0; i < words.length; i += 5) {
			if (!"taf_package".equals(words[i]) || i + 4 >= words.length) {
				errors.add("TAF: expected 'taf_package <name> <version> <helper> {body}' at '" + words[i] + "'");
				break;
			}
			TafPackage pack = new TafPackage(words[i + 1], words[i + 2], dash(words[i + 3]));
			doc.getPackages().add(pack);
			readCommands(pack, split(words[i + 4], "package " + pack.getName()));
		}
		return doc;
	}

	public List<String> getErrors()
	{
		return errors;
	}

	private void readCommands(TafPackage pack, String[] words)
	{
		for (int i = 0; i < words.length; i += 4) {
			if (!"taf_command".equals(words[i]) || i + 3 >= words.length) {
				errors.add("TAF: package " + pack.getName() + ": expected 'taf_command <name> <method> {body}' at '" + words[i] + "'");
				return;
			}
			TafCommand command = new TafCommand(words[i + 1], dash(words[i + 2]));
			pack.getCommands().add(command);
			readEntries(pack.getName() + " " + command.getTclCommandName(), command, split(words[i + 3], command.getTclCommandName()));
		}
	}

	private void readEntries(String where, TafCommand command, String[] w)
	{
		int i = 0;
		while (i < w.length) {
			String key = w[i];
			int n = "id".equals(key) || "help".equals(key) ? 2 : "arg".equals(key) ? 4 : "option".equals(key) ? 5 : 0;
			if (n == 0 || i + n > w.length) {
				errors.add("TAF: " + where + ": unknown or incomplete entry '" + key + "'");
				return;
			}
			if ("id".equals(key)) {
				command.setId(w[i + 1]);
			} else if ("help".equals(key)) {
				command.setHelp(w[i + 1].trim().replaceAll("\\s+", " "));
			} else {
				Boolean optional = optional(where, w[i + n - 2]);
				String help = w[i + n - 1].trim().replaceAll("\\s+", " ");
				if ("arg".equals(key)) {
					command.getArguments().add(new TafArgument(w[i + 1], Boolean.TRUE.equals(optional), help));
				} else {
					try {
						TafOption.TafOptionArgumentType type = TafOption.TafOptionArgumentType.valueOf(w[i + 2]);
						command.getOptions().add(new TafOption(w[i + 1], type, Boolean.TRUE.equals(optional), help));
					} catch (IllegalArgumentException e) {
						errors.add("TAF: " + where + ": option " + w[i + 1] + ": bad argument type '" + w[i + 2] + "'");
					}
				}
			}
			i += n;
		}
	}

	private Boolean optional(String where, String word)
	{
		if ("required".equals(word) || "optional".equals(word)) {
			return "optional".equals(word);
		}
		errors.add("TAF: " + where + ": expected 'required' or 'optional', got '" + word + "'");
		return null;
	}

	private String[] split(String list, String where)
	{
		try {
			TclObject[] elements = TclList.getElements(null, TclString.newInstance(list));
			String[] words = new String[elements.length];
			for (int i = 0; i < elements.length; i++) {
				words[i] = elements[i].toString();
			}
			return words;
		} catch (TclException e) {
			errors.add("TAF: " + where + ": " + e.getMessage());
			return new String[0];
		}
	}

	private static String dash(String word)
	{
		return "-".equals(word) ? null : word;
	}
}

/* Stand-in for the maker's Tcl interpreter library: a Jacl interpreter whose Tcl commands come
   from a TAF document. Each command calls the named public method of its package's helper object
   (the one whose parameter count equals the number of words); getCommandUsage renders the help.
   Only the members this project calls. */
package com.torrazo.tcl.interpreter;

import com.torrazo.tcl.interpreter.taf.TafArgument;
import com.torrazo.tcl.interpreter.taf.TafCommand;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafOption;
import com.torrazo.tcl.interpreter.taf.TafPackage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class TafTclInterpreter extends SimpleTCLInterpreter
{
	private static final int WIDTH = 78;
	private static final char NBSP = '\u00a0';

	private final TafDocument tafDocument;

	public TafTclInterpreter(TafDocument tafDocument)
	{
		this.tafDocument = tafDocument;
		for (TafPackage pack : tafDocument.getPackages()) {
			Object helper = null;
			if (pack.getHelperClassName() != null) {
				try {
					helper = Class.forName(pack.getHelperClassName()).getConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException("TAF package " + pack.getName() + ": cannot create helper "
							+ pack.getHelperClassName() + ": " + e, e);
				}
			}
			initHelper(helper, pack);
			if (helper == null) {
				continue;
			}
			Map<String, List<TafCommand>> byName = new LinkedHashMap<String, List<TafCommand>>();
			for (TafCommand command : pack.getCommands()) {
				if (command.getMethodName() != null) {
					byName.computeIfAbsent(command.getTclCommandName(), k -> new ArrayList<TafCommand>()).add(command);
				}
			}
			for (Map.Entry<String, List<TafCommand>> e : byName.entrySet()) {
				createCommand(e.getKey(), new HelperCommand(helper, e.getValue()));
			}
		}
	}

	/** Hook called with each package's helper object (null if none) before its commands are registered. */
	protected void initHelper(Object helper, TafPackage pack)
	{
	}

	public TafDocument getTafDocument()
	{
		return tafDocument;
	}

	/**
	 * @return the usage text of the command with this id (or else this Tcl name), null if unknown:
	 *         "Usage: name [--opt <value>] <arg> [<optarg>]", the help text, one line per option and argument.
	 */
	public String getCommandUsage(String idOrTclName)
	{
		TafCommand found = null;
		for (TafPackage pack : tafDocument.getPackages()) {
			for (TafCommand command : pack.getCommands()) {
				if (command.getId().equals(idOrTclName)) {
					return usage(command);
				}
				if (found == null && command.getTclCommandName().equals(idOrTclName)) {
					found = command;
				}
			}
		}
		return found == null ? null : usage(found);
	}

	private static String usage(TafCommand command)
	{
		StringBuilder text = new StringBuilder();
		text.append(wrap("Usage: " + synopsis(command), "       ").replace(NBSP, ' '));
		if (command.getHelp().length() > 0) {
			text.append(wrap("    " + command.getHelp(), "    "));
		}
		for (TafOption option : command.getOptions()) {
			String name = "--" + option.getOptionName() + value(option);
			text.append(wrap("  " + name + (option.isOptional() ? "" : " (required)") + ": " + option.getHelp(), "      "));
		}
		for (TafArgument arg : command.getArguments()) {
			text.append(wrap("  <" + arg.getName() + ">" + (arg.isOptional() ? " (optional)" : "") + ": " + arg.getHelp(), "      "));
		}
		return text.toString();
	}

	/** @return the one-line synopsis; the words of one option are joined by NBSP (kept together when wrapping). */
	private static String synopsis(TafCommand command)
	{
		String text = command.getTclCommandName();
		for (TafOption option : command.getOptions()) {
			String word = "--" + option.getOptionName() + value(option).replace(' ', NBSP);
			text += option.isOptional() ? " [" + word + "]" : " " + word;
		}
		for (TafArgument arg : command.getArguments()) {
			text += arg.isOptional() ? " [<" + arg.getName() + ">]" : " <" + arg.getName() + ">";
		}
		return text;
	}

	private static String value(TafOption option)
	{
		switch (option.getArgType()) {
		case ONE_ARG:
			return " <value>";
		case MULT_ARG:
			return " <value>...";
		default:
			return "";
		}
	}

	/** Wraps at spaces to WIDTH columns; continuation lines start with indent. Ends with a newline. */
	private static String wrap(String line, String indent)
	{
		StringBuilder out = new StringBuilder();
		StringBuilder current = new StringBuilder();
		boolean lineEmpty = true;
		for (String word : line.split(" ")) {
			if (!lineEmpty && current.length() + 1 + word.length() > WIDTH) {
				out.append(current).append('\n');
				current.setLength(0);
				current.append(indent);
				lineEmpty = true;
			}
			if (!lineEmpty) {
				current.append(' ');
			}
			current.append(word);
			lineEmpty = false;
		}
		return out.append(current).append('\n').toString();
	}

	/** The Jacl command for one Tcl name: picks the TAF command and helper method by word count. */
	private class HelperCommand implements Command
	{
		private final Object helper;
		private final List<TafCommand> commands;

		HelperCommand(Object helper, List<TafCommand> commands)
		{
			this.helper = helper;
			this.commands = commands;
		}

		public void cmdProc(Interp interp, TclObject[] objv) throws TclException
		{
			int words = objv.length - 1;
			String should = "";
			for (TafCommand command : commands) {
				int required = 0;
				for (TafArgument arg : command.getArguments()) {
					required += arg.isOptional() ? 0 : 1;
				}
				should += (should.length() > 0 ? "\" or \"" : "") + synopsis(command).replace(NBSP, ' ');
				if (words < required || words > command.getArguments().size()) {
					continue;
				}
				TclException conversionError = null;
				for (Method method : helper.getClass().getMethods()) {
					if (!method.getName().equals(command.getMethodName()) || method.getParameterCount() != words) {
						continue;
					}
					Object[] args = new Object[words];
					try {
						for (int i = 0; i < words; i++) {
							args[i] = convert(interp, objv[i + 1].toString(), method.getParameterTypes()[i]);
						}
					} catch (TclException e) {
						conversionError = e;
						continue;
					}
					try {
						setResult(interp, method.invoke(helper, args));
						return;
					} catch (InvocationTargetException | IllegalAccessException | RuntimeException e) {
						throw javaError(interp, e);
					}
				}
				if (conversionError != null) {
					throw conversionError;
				}
				throw new TclException(interp, "no method " + command.getMethodName() + " with " + words
						+ " arguments in " + helper.getClass().getName());
			}
			throw new TclException(interp, "wrong # args: should be \"" + should + "\"");
		}
	}
}

/*
 * Parses an argument array into one shared static list of options, where each "--" token starts an
 * option and the plain tokens after it become its values. It then answers lookups by option name
 * and checks the parsed options against the command description held by a TAF TCL interpreter.
 * parse clears and refills the list, so it must run before any lookup or validation, and every
 * later call sees only the most recent parse. Problems are reported through LoggingModelUtils at
 * SEVERE level instead of being thrown, so parsing and validation carry on past each one.
 */
package com.torrazo.embeddedsw.utilities.commandline;

import com.torrazo.embeddedsw.utilities.commandline.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafCommand;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafOption;
import com.torrazo.tcl.interpreter.taf.TafPackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * This class contains utilities for the CommandLine class
 */
public class CommandLineParser {

    public static final int VAR_ARGS = -1;

    /**
     * Shared by all the static methods. parse creates it lazily, so it is null until parse has
     * run, and any lookup made before that throws NullPointerException when it iterates.
     */
    private static List<CommandLineArgument> commandLineArguments;


    /**
     * One parsed option: the name after "--" and the values that followed it, in order.
     */
    public static class CommandLineArgument {
        private final String optionName;
        private List<String> values;

        public CommandLineArgument(String optionName) {
            this.optionName = optionName;
        }

        public void addValue(String value) {
            if (values == null) {
                values = new LinkedList<String>();
            }
            // Only the first value is checked for a key/value split, so "--define=k=v" arrives
            // here as "k=v" and is stored as the two values k and v.
            if (values.size() == 0) {
                // the first value is special - it needs to be split
                // test if value is in the form "<name>=something" or "<name> something"
                // extract the name and whatever remains if present
                int splitIndex = -1, equalsIndex, spaceIndex;
                equalsIndex = value.indexOf('=');
                spaceIndex = value.indexOf(' ');
                if (equalsIndex != -1) {
                    splitIndex = equalsIndex;
                } else if ((spaceIndex != 1) && (spaceIndex < equalsIndex)) {
                    splitIndex = spaceIndex;
                }
                String key = null;
                String value2 = null;
                // Allow "=" in values
                int quotesIndex = value.indexOf('\"');
                // A value that starts with a double quote is kept whole, so "\"a=b\"" stays one
                // value. Otherwise the text before the split becomes one value and the rest, which
                // may be empty, becomes another: "a=" gives a and "".
                if ((splitIndex != -1) && (quotesIndex != 0)) {
                    // value was split. Add both the key and value items
                    value2 = value.substring(splitIndex + 1, value.length());
                    key = value.substring(0, splitIndex);
                    values.add(key);
                    values.add(value2);
                } else {
                    values.add(value);
                }
            } else {
                // add the value to the list of values for this argument
                values.add(value);
            }
        }

        /**
         * Joins all values with single spaces, so [k, v] gives "k v". Returns null only when no
         * value was ever added.
         */
        public String getValue() {
        	if (values == null) {
        		return null;
        	}
        	StringBuffer valueBuffer = new StringBuffer();
        	for (String val: values) {
        		valueBuffer.append(val);
        		valueBuffer.append(" ");
        	}
        	return valueBuffer.toString().trim();
        }

        /**
         * Returns an empty list for a bare flag. The static getValueList differs: it returns null
         * when the option is absent altogether.
         */
        public List<String> getValueList() {
            if (values != null) {
                return Collections.unmodifiableList(values);
            } else {
                return Collections.emptyList();
            }

        }

        public String getOptionName() {
            return optionName;
        }

        @Override
        public String toString() {
        	// Rebuilds a command-line form. A value that was split at '=' comes back with a space,
        	// so "--d=k=v" prints as "--d k v".
        	String sArg = "--" + optionName;
        	if (values != null) {
        		for (String value: values) {
        			sArg += " ";       			
        			sArg +=  value;
        		}
        	}
        	return sArg;
        }

    }

    /**
     * Parse the command line passed in, and extract information in to a {@link CommandLineArgument} object
     *
     * @param args the command line to process
     * @return all of the command line arguments as an unmodifiable list
     */
    public static List<CommandLineArgument> parse(String[] args) {
        if (commandLineArguments == null) {
            commandLineArguments = new LinkedList<CommandLineArgument>();
        }
        // Clearing here makes each parse replace the previous result instead of appending to it.
        commandLineArguments.clear();
        if (args == null) {
            return Collections.unmodifiableList(commandLineArguments);
        }

        // Munge tmp list from the argument array.
        List<String> argList = new LinkedList<String>(Arrays.asList(args));
        // Parse the list.
        CommandLineArgument cmdLineArg = null;
        for (String arg : argList) {

            // Null entries are logged as invalid and skipped; they do not end the current option,
            // so later plain tokens still attach to it.
            if (arg == null) {
                LoggingModelUtils.logStatus(Level.SEVERE, Messages.INVALID_OPTION, arg);
                continue;
            }

            if (arg.startsWith("--") == true) {
                // Identify an option argument.
                arg = arg.substring(2);
                // the arg may be in the format <name>=<some value> or <name> <some value>
                // extract the name and whatever remains if present

                String value = null, optionName = null;
                int index, equalsIndex, spaceIndex;
                equalsIndex = arg.indexOf('=');
                spaceIndex = arg.indexOf(' ');
                if ((equalsIndex == -1) && (spaceIndex == -1)) {
                    // just add the name to the command line item
                    cmdLineArg = new CommandLineArgument(arg);
                } else {
                	// take the first index that is not -1
                	index = equalsIndex;
                	if (index == -1) {
                		index = spaceIndex;
                	}
                	// The earlier of '=' and space wins. "name value=x" splits at the space into
                	// option "name" with first value "value=x", which addValue then stores as
                	// value and x.
                	if (spaceIndex != -1 && spaceIndex < equalsIndex) {
                		index = spaceIndex;
                	}
                	 
                    optionName = arg.substring(0, index);
                    value = arg.substring(index + 1, arg.length());
                    cmdLineArg = new CommandLineArgument(optionName);
                    if (value != null) {
                        cmdLineArg.addValue(value);
                    }
                }
                // Each "--" token becomes a new entry even when its name repeats, so duplicates
                // are kept in command-line order.
                commandLineArguments.add(cmdLineArg);
            } else {
                // Identify an argument value.
                // Value are added to the preceding option argument.
                if (cmdLineArg != null) {
                    // Plain tokens extend the most recent option. Tokens before the first option
                    // have no option to join and are only logged.
                    cmdLineArg.addValue(arg);
                } else {
                    LoggingModelUtils.logStatus(Level.SEVERE, Messages.INVALID_OPTION, arg);
                }
            }
        }

        return Collections.unmodifiableList(commandLineArguments);
    }

    /**
     * Look up the value passed for the command {@code argument} name
     *
     * @param argument the command to look for
     * @return the value for this command, or null if it is not found
     */
    public static String getValue(String argument) {
    	
        // Only the first entry with this name is used; getCommandLineArgs returns every repeat.
        for (CommandLineArgument cmdLineArg: commandLineArguments) {
            if (cmdLineArg.getOptionName().equals(argument) == true) {
                return cmdLineArg.getValue();
            }
        }
        return null;
    }

    public static List<String> getValueList(String argument) {
        for (CommandLineArgument cmdLineArg: commandLineArguments) {
            if (cmdLineArg.getOptionName().equals(argument) == true) {
                return cmdLineArg.getValueList();
            }
        }
        return null;
    }

    public static List<CommandLineArgument> getCommandLineArgs(String argument) {
        List<CommandLineArgument> args = new ArrayList<CommandLineArgument>();

        for (CommandLineArgument cmdLineArg: commandLineArguments) {
            if (cmdLineArg.getOptionName().equals(argument) == true) {
                args.add(cmdLineArg);
            }
        }
        return args;
    }

    public static List<CommandLineArgument> getArguments() {
        return Collections.unmodifiableList(commandLineArguments);
    }

    public static boolean containsArgument(String argument) {
        for (CommandLineArgument cmdLineArg: commandLineArguments) {
            if (cmdLineArg.getOptionName().equals(argument) == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the checks driven by the TAF description first, then the command's own validateOptions.
     */
    public static void validateCommandOptions(AbstractCommandLine buildCommand) throws IOException {
		validateTafOptions(buildCommand);
	   	buildCommand.validateOptions();
    }

    private static void validateTafOptions(AbstractCommandLine buildCommand) {
        String commandName = buildCommand.getName();
        TafTclInterpreter tafInterpreter = buildCommand.getTafInterpreter();
        // With no interpreter, no TAF checking happens at all, not even the command-not-found
        // report.
        if (tafInterpreter != null) {
            TafDocument tafDocument = tafInterpreter.getTafDocument();
            // go through packages
         List<TafPackage> tafPackages = tafDocument.getPackages();
	         boolean cmdFound = false;
	         // Every package is searched. If the same TCL command name appears in more than one
	         // package, the checks below run and log once per match.
	         for (TafPackage tafPackage: tafPackages) {
	            List<TafCommand> tafCommands = tafPackage.getCommands();
	            for (TafCommand tafCommand: tafCommands) {
	                if (tafCommand.getTclCommandName().equals(commandName)) {
	                    cmdFound = true;
	                    // command found. Now go through options and validate
	                    List<TafOption> tafOptions =  tafCommand.getOptions();
	                    // Any parsed option whose name the command does not declare is logged as
	                    // invalid. This runs before the early exit below, so unknown options are
	                    // reported even when --help is given.
	                    for (CommandLineArgument cmdOption: commandLineArguments) {
	                        boolean valid = false;
	                        for (TafOption tafOption: tafOptions) {
	                            if (cmdOption.getOptionName().equals(tafOption.getOptionName())) {
	                                valid = true;
	                            }
	                        }
	                        if (valid == false) {
	                            LoggingModelUtils.logStatus(Level.SEVERE, Messages.INVALID_OPTION, "--"+ cmdOption.getOptionName());
	                        }
	                    }
	                    // if we have --help, --extended-help or --version skip the remaining validation.
	                    for (CommandLineArgument cmdOption: commandLineArguments) {
	                        boolean valid = false;
	                        for (TafOption tafOption: tafOptions) {
	                            if (cmdOption.getOptionName().equals(tafOption.getOptionName())) {
	                                valid = true;
	                            }
	                        }
	                        // A declared help, extended-help or version option ends validation
	                        // here, skipping the required-option and value-count checks. cmdFound
	                        // is already true, so no not-found report follows either.
	                        if (valid && cmdOption.getOptionName().equals(AbstractCommandLine.Help))
	                            return;
	                        if (valid && cmdOption.getOptionName().equals(AbstractCommandLine.ExtendedHelp))
	                            return;
	                        if (valid && cmdOption.getOptionName().equals(AbstractCommandLine.Version))
	                            return;
	                    }
	 
	                    for (TafOption tafOption: tafOptions) {
	                        if (tafOption.isOptional() == false) {
	                            // A required option missing from the parsed list is logged, and
	                            // the loop goes on to check the next declared option.
	                            if (containsArgument(tafOption.getOptionName()) == false) {
	                                LoggingModelUtils.logStatus(Level.SEVERE, Messages.MISSING_OPTION, "--" + tafOption.getOptionName());
	                            }
	                        }
	                        
	                        // Validate the arguments
	                        if (containsArgument(tafOption.getOptionName())) {
	                            // Counts come from the stored value list, so a split first value
	                            // counts twice: "--out=k=v" gives two values and fails a ONE_ARG
	                            // check.
	                            List<String> values = CommandLineParser.getValueList(tafOption.getOptionName());
	                            // NO_ARG allows no values, ONE_ARG exactly one and MULT_ARG at
	                            // least one; any other argument type passes without a count check.
	                            if (tafOption.getArgType().equals(TafOption.TafOptionArgumentType.NO_ARG)) {
	                                // If there are values
	                                if (values != null && values.size() > 0) {
	                                    LoggingModelUtils.logStatus(Level.SEVERE, Messages.INVALID_OPTION_ARGS, "--"+tafOption.getOptionName());
	                                }
	                                continue;
	                            } else if (tafOption.getArgType().equals(TafOption.TafOptionArgumentType.ONE_ARG)) {
	                                // If there is not exactly one value
	                                if (values == null || values.size() !=1 ) {
	                                    LoggingModelUtils.logStatus(Level.SEVERE, Messages.INVALID_OPTION_ARGS, "--"+tafOption.getOptionName());
	                                    continue;
	                                }
	                            } else if (tafOption.getArgType().equals(TafOption.TafOptionArgumentType.MULT_ARG)) {
	                                // If there are no values
	                                if (values == null || values.size() == 0) {
	                                    LoggingModelUtils.logStatus(Level.SEVERE, Messages.INVALID_OPTION_ARGS, "--"+tafOption.getOptionName());
	                                    continue;
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	         }
	         // Reached only when no package declared the command, or when a match was found but no
	         // help, extended-help or version option ended the search early.
	         if (cmdFound == false) {
	             LoggingModelUtils.logStatus(Level.SEVERE, Messages.TAF_COMMAND_NOT_FOUND, commandName);
	         }
	        }
    }

}

/*
 * Provides a base for command-line tools. Switch definitions are read lazily by setup, which walks
 * the runtime class and its superclasses, loads a nested Switches enum and a same-named resource
 * bundle where present, and registers a description per constant in both args and
 * switchDescriptions. runTheTool passes argv to args, prints help when the help switch is set, and
 * otherwise runs validate and then act, stopping on a non-zero validation result. Messages are
 * looked up in resource bundles by enum name, printf-formatted, and sent through a private log
 * handler that counts them by level and either prints to stderr or accumulates text and records.
 * Plain output is likewise printed or accumulated, and an optional XML streaming mode exchanges
 * one-line XML messages through the input buffer and print.
 */
package com.torrazo.utilities;

import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeException;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Base class intended to handle common functionality for use in cmd-line
 * tools.
 * <ul>
 * <li>
 *  Messages can be printed and logged
 * <li>
 *  Switches can be declared and validated, including required, repeatable, and key/value
 * </ul>
 */
public class AltCmdLineToolBase {
	/**
	 * Raw arguments as last passed to setArgs; null until setArgs or runTheTool has been called.
	 */
	private String argv[];

	private	Logger					logger;

	private	AltArgs					args;

	/**
	 * Keyed by switch enum constant from any class in the hierarchy and filled once by setup;
	 * validation and the getSwitch(Enum) family look switches up here, so they see nothing before
	 * setup has run.
	 */
	private Map<Enum<?>, AltArgs.SwitchDescription>		switchDescriptions;

    /**
     * When set and XML logging is off, this formatter produces the message text and the default
     * "Level: " prefix is left out.
     */
    private Formatter messageFormatter;
	
	/**
	 * When true, log lines go to stderr; when false they are appended to logText and logRecords.
	 * setEchoToConsole sets this flag together with echoOutputToConsole.
	 */
	protected boolean echoLogToConsole;
	protected boolean echoOutputToConsole;
	private boolean loggerXml;
	
	protected String logText;	
	/**
	 * Filled only while log echo is off, so the per-problem counts computed by countProblems stay
	 * zero while echo is on.
	 */
	protected List<LogRecord> logRecords;
	protected String outputText;
	/**
	 * Buffer of text pushed in by write and drained by read and readXml; always accessed under
	 * inputTextLock.
	 */
	private String inputText;
	private final Object inputTextLock = new Object();
	/**
	 * These four counters are bumped by the log handler for every record, whether or not it is
	 * echoed.
	 */
	protected int errorCount;
	protected int warningCount;
	protected int debugCount;
	protected int infoCount;
	/**
	 * Null disables the unrecognized-switch check; SEVERE makes an unrecognized switch fail
	 * validation; any other level only logs it.
	 */
	protected Level unrecognizedSwitchSeverity;
	
	public String[] getArgv() {
		return argv;
	}

	/**
	 * setup finds this enum by the binary name "<class>$Switches", so a subclass declares its own
	 * nested enum with the same simple name, and the properties of its constants come from the
	 * bundle of the declaring class.
	 */
	public static enum Switches {
		E_JVM_MAX_HEAP_SIZE,
		
		E_HELP
		;
	}
	
	/**
	 * Each constant's text is looked up in the resource bundle named after the enum's outer class,
	 * with the constant name as key, and is used as a String.format pattern.
	 */
	public static enum Msgs {
		MISSING_REQUIRED_SWITCH,
		REPEATED_SWITCH,
		UNRECOGNIZED_SWITCH,
		UNKNOWN_SWITCH_VALUE,
		COMMAND,
		UNKNOWN_KEYVALUE_SWITCH_KEY,
		MISSING_KEYVALUE_SWITCH_VALUE,
		
		;		
	}

	/**
	 * runTheTool returns SUCCESSFUL's value after printing help; validate reports failure as 1
	 * rather than as one of these codes.
	 */
	public static enum EReturnCode { 
		SUCCESSFUL(0),
		INTERNAL_ERROR(2),
		USER_ERROR(3),
		STOPPED_BY_USER(4)
		;
		
		private int value;	
		
		private EReturnCode(int i) {
			value = i;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * setup is not run here; reflection over the class hierarchy is deferred until the first call
	 * that needs the switch definitions.
	 */
	protected AltCmdLineToolBase() {
		AltSystem.ensureUserHomeSystemProperty();
		unrecognizedSwitchSeverity = Level.SEVERE;
		setEchoToConsole(true);
		setLoggerXml(false);
		logRecords = new ArrayList<LogRecord>();
		logText = "";
		outputText = "";
		inputText = "";
		errorCount = 0;
		warningCount = 0;
		infoCount = 0;
		debugCount = 0;		
		logger = Logger.getAnonymousLogger();
		// Removing the existing handlers and turning off parent handlers sends records only to
		// CmdLineToolLogHandler, so they are not also printed by handlers inherited from the root
		// logger.
		for (Handler h : logger.getHandlers()) {
		    logger.removeHandler(h);
		}
		logger.setUseParentHandlers(false);
		Handler h = new CmdLineToolLogHandler();
		logger.addHandler(h);
		
		switchDescriptions = new HashMap<Enum<?>, AltArgs.SwitchDescription>();
		
		args = AltArgs.create();
						
		didSetup = false;
		
		switchKeyValueMaps = new HashMap<Enum<?>, Map<String, String>>();
		
		listeners = new HashSet<IEventListener>();
	}
	
	
	// Walks the class hierarchy and configures switches from each class's $Switches enum and properties bundle.
	protected void setup() {
		// Guard that makes setup idempotent; every public entry point calls it, and this flag
		// keeps the hierarchy from being registered twice.
		if (didSetup) { return; }
		
		Class<?> k = getClass();
		
		// Only the most derived class's bundle supplies the tool-wide Help, Name and Version;
		// superclass bundles contribute switches only.
		boolean isMainClass = true;
	
		// Walks from the runtime class up to Object. For MyTool extends AltCmdLineToolBase, it
		// tries MyTool$Switches with MyTool's bundle, then AltCmdLineToolBase$Switches with this
		// class's bundle, then Object$Switches, which is not found.
		while (k!=null) {
			String myClassName = k.getName();
			String switchesClassName = myClassName + "$Switches";
			Class<? extends Enum<?>> switchesEnum = null;
			try {
				// Class.forName throws for a level that declares no Switches enum, and the empty
				// catch simply moves on to the superclass.
				Class<?> theClass = Class.forName(switchesClassName);
				@SuppressWarnings("unchecked")	Class<? extends Enum<?>> switchesEnum2 = (Class<? extends Enum<?>>)theClass;
				switchesEnum = switchesEnum2;
				configureAltArgsFromPropertiesFile(switchesEnum, k, args, switchDescriptions, isMainClass);
			} catch (Throwable e) {
			}
				
			// Cleared after the first level even when that class had no Switches enum, so a
			// superclass bundle never supplies the tool-wide properties.
			isMainClass = false;
			
			k = k.getSuperclass();
		}
	
		didSetup = true;
	}
	
	public AltArgs getAltArgs() {
		setup();
		return args;
	}
	
	protected void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * setup runs first so the switch definitions are registered on args before the argument vector
	 * is handed over.
	 */
	public void setArgs(String... argv) {
		setup();
		this.argv = argv;
		args.setArgv(argv);
	}
	
	/**
	 * The help switch's own value is passed on as the help-set selector; the result is null when
	 * help was not requested.
	 */
	protected String helpIfHelp() {
		boolean hasHelp = getSwitchBoolean(Switches.E_HELP);
		String result = null;
		if (hasHelp) {
			String helpSet = getSwitch(Switches.E_HELP);
			result = getHelp(helpSet);  
		}
		return result;
	}
	
	public String getHelp(String helpSets) {
		String result = args.getHelpText(helpSets);
		return result;
	}
	
	/**
	 * Each step takes the running result and sets it to 1 on a problem, otherwise passing it
	 * through, so all four checks run and report every problem before returning 0 or 1. The last
	 * step also fills the key/value maps, so getSwitchKeyValueMap holds data only after validate.
	 */
	protected int validate() {
		int result = 0;
		
		setup();

		result = validateRequiredAndRepeatedSwitches(result);
		result = validateUnrecognizedSwitches(result);
	 	result = validateKnownChoiceSwitchValues(result);
	 	result = validateAndCollectKeyValueSwitches(result);
		
		return result;
	}
	
	/**
	 * For each declared switch, counts its occurrences on the command line. A purely numeric name
	 * denotes a positional argument and is printed as the number, its ordinal suffix and " arg"
	 * instead of "--name". Example: a non-repeatable switch "output" given twice logs
	 * REPEATED_SWITCH with "--output" and 2.
	 */
	private int validateRequiredAndRepeatedSwitches(int result) {
		for (Map.Entry<Enum<?>,AltArgs.SwitchDescription> e : switchDescriptions.entrySet()) {
			AltArgs.SwitchDescription sd = e.getValue();
			Enum<? extends Enum<?>> sw = e.getKey(); 
			boolean required = sd.isRequired(); 
			boolean repeatable = sd.isRepeatable();
			int countFound = getSwitchMultiple(sw).size();
			String name = sd.getName();
			String switchPrintedName = "--" + name;
			if (AltString.stringIsInt(name)) {
				int n = AltString.stringToInt(name);
				switchPrintedName = name+AltString.ordinalSuffix(n)+" arg";
			}
			if (required && countFound < 1) {
				logError(Msgs.MISSING_REQUIRED_SWITCH, switchPrintedName);
				result = 1;
			}
			if (!repeatable && countFound > 1) {
				logError(Msgs.REPEATED_SWITCH, 
						switchPrintedName,
						countFound
						);
				result = 1;
			}
		}
		
		return result;
	}

	/**
	 * Checks each occurrence on the command line against the declared descriptions; a name with no
	 * description is reported at the configured severity.
	 */
	private int validateUnrecognizedSwitches(int result) {
		if (unrecognizedSwitchSeverity != null) {
			int k = args.getSwitchCount();
			for (int i = 0; i < k; i++) {
				String switchName = args.getSwitchName(i);
				AltArgs.SwitchDescription sd = getSwitchDescription(switchName);
				if (sd == null) {
					logMessage(Msgs.UNRECOGNIZED_SWITCH, unrecognizedSwitchSeverity, switchName);
					if (unrecognizedSwitchSeverity == Level.SEVERE) { result = 1; }
				}
			}
		}
		
		return result;
	}

	/**
	 * Applies only to switches that declare choices and take a plain value; for key/value switches
	 * the choices restrict the key instead, which is checked in getKeyValue.
	 */
	private int validateKnownChoiceSwitchValues(int result) {
		int k = args.getSwitchCount();
		for (int i = 0; i < k; i++) {
			String switchName = args.getSwitchName(i);
			AltArgs.SwitchDescription sd = getSwitchDescription(switchName);
		 	if (sd != null) {
		 		List<String> choices = sd.getChoices(); 
		 		if (choices != null && choices.size()!=0) {
		 			if (!sd.hasKeyValueArgument()) {
						String value = args.getSwitchValue(i);
			 			String matchingChoice = getMatchingChoice(value, choices);
						if (matchingChoice == null) {
							logMessage(Msgs.UNKNOWN_SWITCH_VALUE, Level.SEVERE, switchName, value, choices);
							result = 1;
						}
		 			}
		 		}
		 	}	
		}
		
		return result;
	}

	/**
	 * Both sides are lowercased and the choice is used as a regular expression that must match the
	 * whole value, and the choice's own spelling is returned. Example: value "Fast" against choice
	 * "fast" returns "fast", and choice "f.*" also matches "Fast". Returns null when no choice
	 * matches.
	 */
	private String getMatchingChoice(String value, List<String> choices) {
		for (String choice : choices) {
			String squishValue = value.toLowerCase();
			String squishChoice = choice.toLowerCase();
			if (squishValue.matches(squishChoice)) { return choice; }
		}
		return null;
	}

	/**
	 * Runs getKeyValue on every occurrence of a key/value switch and stores each accepted pair in
	 * that switch's map.
	 */
	private int validateAndCollectKeyValueSwitches(int result) {
		int switchCount = args.getSwitchCount();
		for (int switchIndex=0; switchIndex < switchCount; ++switchIndex) {
			String switchName = args.getSwitchName(switchIndex);
			AltArgs.SwitchDescription sd = getSwitchDescription(switchName);
		 	if (sd != null) {
		 		if (sd.hasKeyValueArgument()) {
		 			String value = args.getSwitchValue(switchIndex);
		 			if (validateAndCollectKeyValueSwitch(sd, value) != 0) { result = 1; }
		 		}
		 	}	
		}
		
		return result;
	}

	/**
	 * A later occurrence with the same key overwrites the earlier one, so "a=1" followed by "a=2"
	 * leaves a mapped to "2".
	 */
	private	int validateAndCollectKeyValueSwitch(AltArgs.SwitchDescription sd, String keyValueString) {
		Pair<String, String> keyValue = getKeyValue(sd, keyValueString);
		if (keyValue == null) return 1;
		
		String key = keyValue.getA();
		String value = keyValue.getB();
		Map<String, String> map = getSwitchKeyValueMap(sd.getSwitchEnum());
		map.put(key, value);
		
		return 0;
	}
	
	/**
	 * Splits on the first "=" only: "k=v=w" gives key "k" and value "v=w", and "k=" gives an empty
	 * value. Text with no "=" logs MISSING_KEYVALUE_SWITCH_VALUE. When choices exist, the key is
	 * replaced by the matching choice's spelling or rejected with UNKNOWN_KEYVALUE_SWITCH_KEY.
	 * Returns null after logging on either error.
	 */
	protected Pair<String, String> getKeyValue(AltArgs.SwitchDescription sd, String keyValueString) {
		Pair<String, String> keyValue = null;
		String[] list = keyValueString.split("=", 2);
		if (list != null && list.length==2) {
			String key = list[0];
			String value = list[1];
			List<String> choices = sd.getChoices();

			if (choices != null && choices.size()>0) {
 				String matchingChoice = getMatchingChoice(key, choices);
 				if (matchingChoice == null) {
					logError(Msgs.UNKNOWN_KEYVALUE_SWITCH_KEY, sd.getName(), key, choices);
					key = null;
				} else {
					key = matchingChoice;
				}
			}

			if (key != null) {
				keyValue = new Pair<String, String>(key, value);
			}			
		} else {
			logError(Msgs.MISSING_KEYVALUE_SWITCH_VALUE, sd.getName(), keyValueString);
		}
		return keyValue;
	}
	
	/**
	 * Linear search comparing the crushed form of the given name with the crushed form of each
	 * description's primary name; the first match wins.
	 */
	private AltArgs.SwitchDescription getSwitchDescription(String name) {
		name = AltArgs.crushSwitchName(name);
		for (Map.Entry<Enum<?>, AltArgs.SwitchDescription> e : switchDescriptions.entrySet()) {
			AltArgs.SwitchDescription sd = e.getValue();
			String entryName = sd.getName();
			entryName = AltArgs.crushSwitchName(entryName);
			if (name.equals(entryName)) {
				return sd;
			}
		}
		return null;
	}


	/**
	 * Rebuilds the command line for the log as the tool name followed by "--name" or
	 * "--name=value" per switch, using the description's canonical name when args finds one. The
	 * value is left off when it is blank or "_". Example: tool "mytool" with verbose (no value)
	 * and out=x.txt logs "mytool --verbose --out=x.txt". Returning 0 tells runTheTool the action
	 * succeeded.
	 */
	protected int act() {
		setup();
		
		String cmd = args.getToolName();
		int switchCount = args.getSwitchCount();
		for (int i=0; i < switchCount; ++i) {
			String switchName = args.getSwitchName(i);
			String switchValue = args.getSwitchValue(i);
			AltArgs.SwitchDescription sd = args.findSwitchDescription(switchName);
			if (sd != null) {
				switchName = sd.getName();
			}
			cmd += " --" + switchName;
			if (AltString.aintBlank(switchValue) && !"_".equals(switchValue)) {
				cmd += "=" + switchValue;
			}
		}
		
		logInfo(Msgs.COMMAND, cmd);
		
		return 0;
	}

	/**
	 * Order matters: help is checked before validation, so a help request succeeds even when
	 * required switches are missing, and act runs only when validate returned 0.
	 */
	public int runTheTool(String... argv) {
		setArgs(argv);
		
		String helpString = helpIfHelp();
		if (helpString != null) {
			print(helpString);
			return EReturnCode.SUCCESSFUL.getValue();
		}
		
		int resultCode = validate();
		if (resultCode!=0) {
			return resultCode;
		}
		
		resultCode = act();
		
		return resultCode;
	}
	
	public int runTheTool(List<String> switchesList) {
		switchesList = Utilities.nonNull(switchesList);
		String[] switches = switchesList.toArray(new String[0]);
		int result = runTheTool(switches);
		return result;
	}

	/**
	 * The message enum selects a format string through getMessageString, and printfArgs fill it
	 * with String.format; a null enum yields an empty message.
	 */
	public void logMessage(Enum<?> msg, Level msgLevel, Object... printfArgs) {
		String msgS = null;
		msgS = getMessageString(msg);
		msgS = String.format(msgS, printfArgs);
		
		final LogRecord logRecord = new LogRecord(msgLevel, msgS);
		// parameter 1 carries the message enum so records can be counted per problem
		Object[] params = new Object[2];
		params[1] = msg;
		logRecord.setParameters(params);
		logger.log(logRecord);		
	}

	/**
	 * The bundle name is the enum's top-level class:
	 * "com.torrazo.utilities.AltCmdLineToolBase$Msgs" is cut at the first '$' to
	 * "com.torrazo.utilities.AltCmdLineToolBase", and the key is the constant name, e.g.
	 * "REPEATED_SWITCH". If no text is found, the constant's toString is used.
	 */
	public String getMessageString(Enum<?> msg) {
		String msgS;
		if (msg==null) {
			msgS = "";
		} else {
			String outerClassName = msg.getClass().getName();
			int dollarIndex = outerClassName.indexOf('$');
			if (dollarIndex > 0) {
				outerClassName = outerClassName.substring(0, dollarIndex);
			}
			msgS = StringResource.getResourceBundleValue(outerClassName, msg.name(), null);
			if (msgS == null) {
				msgS = msg.toString();
			}
		}
		return msgS;
	}

	/**
	 * Returns 1 so callers can write result = logError(...) to mark a failure.
	 */
	public int logError(Enum<?> msg, Object... printfArgs) {
		logMessage(msg, Level.SEVERE, printfArgs);
		return 1;
	}

	
	@SuppressWarnings("unused")
	public void logWarning(Enum<?> msg, Object... printfArgs) {
		logMessage(msg, Level.WARNING, printfArgs);
	}

	@SuppressWarnings("unused")
	public void logInfo(Enum<?> msg, Object... printfArgs) {
		logMessage(msg, Level.INFO, printfArgs);
	}

	
	public String getSwitch(String sw) {
		String result = args.getSwitch(sw);
		return result;
	}
	
	/**
	 * Mutable two-value holder used for switch occurrences and key/value results.
	 */
	public static class Pair<A,B> {
		private A a;
		private B b;
		
		public Pair(A a, B b) {
			this.a = a;
			this.b = b;
		}
		
		public A getA() {
			return a;
		}
		
		public void setA(A a) {
			this.a = a;
		}
		
		public B getB() {
			return b;
		}
		
		public void setB(B b) {
			this.b = b;
		}
	}
	
	
	@SuppressWarnings("unused")
 	public<E extends Enum<?>> List<Pair<E,String>> getSwitchMultiple(E... switches) {
		List<Pair<E,String>> result = new ArrayList<Pair<E, String>>();
		if (switches.length==0) { return result; }
		
		Map<String,E> crushedAllowedSwitches = new HashMap<String,E>();
		for (E y : switches) {
			crushedAllowedSwitches.put(AltArgs.crushSwitchName(switchDescriptions.get(y).getName()), y);
		}
		
		Pair<E,String> p;
		
		int k = args.getSwitchCount();
		for (int i=0; i<k; ++i) {
			String key = args.getSwitchName(i);
			key = AltArgs.crushSwitchName(key);
			E keyE = crushedAllowedSwitches.get(key);
			if (keyE!=null) {
				String value = args.getSwitchValue(i);
				p = new Pair<>(keyE, value);
				result.add(p);
			}
		}
				
		return result;
	}
	
	@SuppressWarnings("unused")
 	public <E extends Enum<E>> List<Pair<E,String>> xgetSwitchMultiple(E... switches) {
		List<Pair<E,String>> result = new ArrayList<Pair<E, String>>();
		if (switches.length==0) { return result; }
		
		Map<String,E> crushedAllowedSwitches = new HashMap<String,E>();
		for (E y : switches) {
			crushedAllowedSwitches.put(AltArgs.crushSwitchName(switchDescriptions.get(y).getName()), y);
		}
		
		Pair<E,String> p;
		
		int k = args.getSwitchCount();
		for (int i=0; i<k; ++i) {
			String key = args.getSwitchName(i);
			key = AltArgs.crushSwitchName(key);
			E keyE = crushedAllowedSwitches.get(key);
			if (keyE!=null) {
				String value = args.getSwitchValue(i);
				p = new Pair<>(keyE, value);
				result.add(p);
			}
		}
				
		return result;
	}
	
	/**
	 * Returns null when the constant has no registered description, for example before setup has
	 * run.
	 */
	public String getSwitch(Enum<?> sw) {
		AltArgs.SwitchDescription sd = switchDescriptions.get(sw);
		if (sd == null) { return null; } 
		String n = sd.getName();
		
		String result = args.getSwitch(n);
		return result;
	}

	@SuppressWarnings("unused")
	public String getUnusedSwitch(Enum<?> sw) {
		AltArgs.SwitchDescription sd = switchDescriptions.get(sw);
		if (sd == null) { return null; } 
		String n = sd.getName();
		String result = args.getUnusedSwitch(n);
		return result;
	}

	public String getSwitchName(Enum<?> sw) {
		AltArgs.SwitchDescription sd = switchDescriptions.get(sw);
		if (sd == null) { return null; } 
		String result = sd.getName();
		return result;
	}

	public int getSwitchInt(Enum<?> sw) {
		String s = getSwitch(sw);
		int result = AltString.stringToInt(s);
		return result;
	}
	
	public boolean getSwitchBoolean(Enum<?> sw) {
		String s = getSwitch(sw);
		boolean result = AltString.stringToBoolean(s);
		return result;
	}
	
	public String getSwitchFile(Enum<?> sw) {
		String result = getSwitch(sw);
		result = AltFile.getAbsolutePath(result);
		return result;
	}
	
	/**
	 * An existing file yields its parent directory; anything else is treated as a directory and
	 * gets a trailing slash. Example: "out/report.txt" naming an existing file yields the absolute
	 * path of "out", while "out" yields its absolute path plus "/".
	 */
	public String getSwitchDirectory(Enum<?> sw) {
		String result = getSwitch(sw);
		result = AltFile.getAbsolutePath(result);
		if (AltFile.isExistingFile(result)) {
			result = AltFile.getParent(result);
		} else {
			result = AltFile.ensureTrailingSlash(result);
		}
		return result;
	}
	
	/**
	 * Per switch constant, the key/value pairs collected by validate.
	 */
	private Map<Enum<?>, Map<String, String>> switchKeyValueMaps;
	/**
	 * Creates and registers an empty map on first request and returns the live map, so callers and
	 * validate share the same instance.
	 */
	protected Map<String, String> getSwitchKeyValueMap(Enum<?> switchType) {
		Map<String, String> map = switchKeyValueMaps.get(switchType);
		if (map == null) {
			map = new HashMap<String, String>();
			switchKeyValueMaps.put(switchType, map);
		}
		return map;
	}

	/**
	 * A switch constant implementing this gets its choices from the constant names of the returned
	 * enum, unless a Choices property overrides them.
	 */
	public interface IValueEnum {
		public Class<? extends Enum<?>> getValueEnum();
	}


	private boolean	didSetup;

	/**
	 * The bundle base name is the class's binary name, loaded through that class's loader for the
	 * default locale; a missing bundle gives null, and configuration is then skipped for that
	 * class.
	 */
	private static ResourceBundle getBundle(Class<?> klazz) {
		ResourceBundle bundle = null;
		try {
			String name = klazz.getName();
			bundle = ResourceBundle.getBundle(name, Locale.getDefault(), klazz.getClassLoader());
		} catch (MissingResourceException e) {
		}
		return bundle;
	}

	/**
	 * Switch properties use keys such as "E_HELP.Name"; with no enum the bare key, such as "Name",
	 * is read. Returns null when the key is absent.
	 */
	private static String get1Prop(ResourceBundle b, Enum<?> switchEnum, String propertyName) {
		String result = null;
		String key = propertyName;
		if (switchEnum != null) { key = switchEnum.name() + "." + key; }
		if (b.containsKey(key)) {
			result = b.getString(key);
		}
		return result;
	}
	
	/**
	 * Reads tool-wide Help, Name and Version for the main class only, then builds one
	 * SwitchDescription per constant from its properties. Each description is registered with args
	 * and, when a map is passed, stored under its enum constant.
	 */
	public static void configureAltArgsFromPropertiesFile(
			Class<? extends Enum<?>> klazz,
	        Class<?> toolClass,
	        AltArgs args,
	        Map<Enum<?>, AltArgs.SwitchDescription> switchDescriptions,
	        boolean isMainClass
	        ) {
		ResourceBundle b = getBundle(toolClass);
		if (b==null) { return; }

		if (isMainClass) {
			     String help = get1Prop(b, null, "Help"); 
			if (help != null) { args.addHelp(help); }
			String toolName = get1Prop(b, null, "Name"); 
			if (toolName != null) { args.setToolName(toolName); }
			String toolVersion = get1Prop(b, null, "Version"); 
			if (toolVersion != null) { args.setToolVersion(toolVersion); }
		}
		
		for (Enum<?> e : klazz.getEnumConstants()) {
			String switchName = get1Prop(b, e, "Name"); 
			String switchVeryShortName = get1Prop(b, e, "VeryShortName");;
			AltArgs.ESwitchKind switchKind = Utilities.valueOf(AltArgs.ESwitchKind.class, get1Prop(b, e, "Kind")); 
			Boolean switchRequired = AltString.stringToBoolean(get1Prop(b, e, "Required"));
			Boolean switchRequiresArgument = AltString.stringToBoolean(get1Prop(b, e, "RequiresArgument"));
			Boolean switchRepeatable = AltString.stringToBoolean(get1Prop(b, e, "Repeatable"));
			Boolean switchKeyValueArgument = AltString.stringToBoolean(get1Prop(b, e, "KeyValueArgument"));
			String helpSet = get1Prop(b, e, "HelpSet"); 
			String switchHelp = get1Prop(b, e, "Help"); 
			String switchVeryShortHelp = get1Prop(b, e, "VeryShortHelp");
			String switchDefaultValue = get1Prop(b, e, "DefaultValue");
			String choicesString = get1Prop(b, e, "Choices");
			String aliasesString = get1Prop(b, e, "Aliases");
			AltArgs.SwitchDescription sd = new AltArgs.SwitchDescription();
			sd.setName(               switchName              );
			sd.setVeryShortName(      switchVeryShortName     );
			sd.setHelpText(           switchHelp              );
			sd.setHelpSet(            helpSet                 );
			sd.setVeryShortHelpText(  switchVeryShortHelp     );
			sd.setKind(               switchKind              );
			sd.setRequired(           switchRequired          );
			sd.setRequiresArgument(   switchRequiresArgument  );
			sd.setRepeatable(		  switchRepeatable        );
			sd.setKeyValueArgument(   switchKeyValueArgument  );
			sd.setDefaultValue(		  switchDefaultValue		);
			sd.setArgumentCanBeSpaced( false );
			
			sd.setSwitchEnum(e);
			if (e instanceof IValueEnum) {
				IValueEnum ive = (IValueEnum) e;
				Class<? extends Enum<?>> clazz = ive.getValueEnum();
				if (clazz != null) {
					Enum<?> list[] = clazz.getEnumConstants();
					List<String> choices = new ArrayList<String>();
					for (Enum<?> val : list) {
						choices.add(val.name());
					}
					sd.setChoices(choices);
				}
			}
			// A non-blank Choices property replaces choices taken from IValueEnum. It is split on
			// commas without trimming, so "a, b" gives "a" and " b".
			if (AltString.aintBlank(choicesString)) {
				String choices[] = choicesString.split(",");
				sd.setChoices(Arrays.asList(choices));
			}
			if (AltString.aintBlank(aliasesString)) {
				String aliases[] = aliasesString.split(",");
				sd.setAliases(Arrays.asList(aliases));
			}
			args.addSwitch(sd);
			if (switchDescriptions!=null) {
				switchDescriptions.put(e, sd);
			}
		}
	}	
		
	/**
	 * Receives every record logged through this tool's logger and routes it to stderr or to the
	 * in-memory log.
	 */
	protected class CmdLineToolLogHandler extends Handler {

        @Override public void close() throws SecurityException {
        }

        @Override public void flush() {
        }

        @Override public void publish(LogRecord record) {
        	// Locks the outer instance, the same lock logXml holds, so counter updates and logText
        	// appends from different threads do not interleave.
        	synchronized (AltCmdLineToolBase.this) {
	            String s = formatLogRecord(record, isLoggerXml(), messageFormatter);
	            Level level = record.getLevel();
	            // SEVERE, WARNING and INFO each have their own counter; every other level, FINE
	            // included, is counted as debug.
	            if (level == Level.SEVERE) {
	            	++errorCount;
	            } else if (level == Level.WARNING) {
	            	++warningCount;
	            } else if (level == Level.INFO){
	            	++infoCount;
	            } else {
	            	++debugCount;
	            }
	            if (echoLogToConsole) {
	                AltSystem.printlnErr(s);
	            } else {
	            	logText = logText + s + "\n"; 
	            	logRecords.add(record);
	            }
        	}
        }
    }
	
	/**
	 * In XML mode the formatter is ignored and a "message" node with time, level and problem is
	 * serialized with line breaks removed, one line per record. Otherwise the result is
	 * "<dateTime> Error: text", or "<dateTime> text" when a formatter supplies the text. The level
	 * name maps FINE to "Trace" and other unlisted levels to "Debug".
	 */
	static String formatLogRecord(LogRecord record, boolean xml, Formatter fancyMessageFormatter) {
		String s;
        String dateTime = AltString.dateTime();
        String levelName = "";
        if (xml || fancyMessageFormatter==null) {
	        Level level = record.getLevel();
	        if (level == Level.SEVERE) {
	            levelName = "Error";
	        } else if (level == Level.WARNING) {
	            levelName = "Warning";
	        } else if (level == Level.INFO){
	            levelName = "Info";
	        } else if (level == Level.FINE) {
	            levelName = "Trace";
	        } else {
	            levelName = "Debug";
	        }
        }
        String text;
        if (fancyMessageFormatter != null && !xml) {
        	text = fancyMessageFormatter.format(record);
        } else {
        	text = record.getMessage();
        }
        if (xml) {
        	AltNode message = new AltNode("message");
        	message.setValue("time", dateTime);
        	message.setValue("level", levelName);
        	message.setValue("problem", text);
        	s = AltNodeXML.toXmlString(message, "");
        	s = s.replaceAll("[\\n\\r]", "");
        } else {
        	s = dateTime;
            s += " ";
            if (fancyMessageFormatter==null) {
	            s += levelName + ": ";
	        }
            s += text;
        }
        return s;
	}

	/**
	 * String concatenation turns a null argument into "null" instead of failing.
	 */
	public void print(Object thingToPrint) {
        String s = ""+thingToPrint; 
        
        if (isEchoToConsole()) {
        	AltSystem.print(s);
        } else {
        	outputText = outputText + s; 
        }
	}
	
	public void println(Object thingToPrint) {
		print(thingToPrint);
		print("\n");
	}

	public boolean isEchoToConsole() {
		return echoOutputToConsole;
	}

	/**
	 * A single switch controls both output and log echo; when false, both are captured as text.
	 */
	public void setEchoToConsole(boolean echoOutputToConsole) {
		this.echoOutputToConsole = echoOutputToConsole;
		this.echoLogToConsole = echoOutputToConsole;
	}

	public boolean isLoggerXml() {
		return loggerXml;
	}

	public void setLoggerXml(boolean loggerXml) {
		this.loggerXml = loggerXml;
	}

	@SuppressWarnings("unused")
	public int getErrorCount() {
		return errorCount;
	}

	@SuppressWarnings("unused")
	public int getErrorCount(Enum<?>... problems) {
		int result = 0;
		result = countProblems(result, Level.SEVERE, problems);
		return result;
	}
	
	@SuppressWarnings("unused")
	public int getMessageCount(Enum<?>... problems) {
		int result = 0;
		result = countProblems(result, null, problems);
		return result;
	}
	
	@SuppressWarnings("unused")
	public int getWarningCount(Enum<?>... problems) {
		int result = 0;
		result = countProblems(result, Level.WARNING, problems);
		return result;
	}

	/**
	 * A null level matches records of every level. The enum stored as parameter 1 is compared by
	 * identity with each listed problem, so a problem listed twice counts each matching record
	 * twice. Example: two SEVERE REPEATED_SWITCH records give getErrorCount(REPEATED_SWITCH) = 2.
	 */
	private int countProblems(int result, Level level, Enum<?>... problems) {
		for (LogRecord r : logRecords) {
			if (level!=null && level != r.getLevel()) { continue; }
			Object parameters[] = r.getParameters();
			if (parameters.length>1) {
				if (parameters[1] instanceof Enum<?>) {
					Enum<?> e = (Enum<?>) parameters[1];
					for (Enum<?> p : problems) {
						if (e == p) {
							result++;
						}
					}
				}
			}
		}
		return result;
	}
	
	@SuppressWarnings("unused")
	public int getWarningCount() {
		return warningCount;
	}

	@SuppressWarnings("unused")
	public int getDebugCount() {
		return debugCount;
	}

	@SuppressWarnings("unused")
	public int getInfoCount() {
		return infoCount;
	}

	public String getLogText() {
		return logText;
	}

	/**
	 * Returns a copy, so callers cannot change the handler's list.
	 */
	public List<LogRecord> getLogRecords() {
		return new ArrayList<LogRecord>(logRecords);
	}
	
	public String getLogRecordsText() {
		String s = "";
		for (LogRecord r : getLogRecords()) {
			s = s + r.getLevel() + ": " + r.getMessage() + "\n";
		}
		return s;
	}

	public String getOutputText() {
		return outputText;
	}

	public Logger getLogger() {
		return logger;
	}

	@Override public String toString() {
		String s = getLogText();
		s = s + "\n";
		if (args != null) {
			s = s + args;
		}
		return s;
	}

	public Level getUnrecognizedSwitchSeverity() {
		return unrecognizedSwitchSeverity;
	}

	public void setUnrecognizedSwitchSeverity(Level unrecognizedSwitchSeverity) {
		this.unrecognizedSwitchSeverity = unrecognizedSwitchSeverity;
	}

	/**
	 * Appends to the input buffer that read drains; returns the buffer's new length.
	 */
	public int write(String s) {
		int result;
		synchronized (inputTextLock) {
			inputText += s;
			result = inputText.length();
		}
		return result;
	}

	/**
	 * Takes and clears the buffered text under the lock, then appends whatever AltSystem.read
	 * returns, outside the lock.
	 */
	protected String read() {
		String result;
		synchronized (inputTextLock) {
			result = inputText;
			inputText = "";
		}
		result = result + AltSystem.read();
		return result;
	}

	/**
	 * Pulls all pending input and splits off the first segment running from '<' through '>' and a
	 * newline: text before it is dropped, the segment is parsed, and the rest is pushed back into
	 * the buffer for the next call. With no match, the whole text goes back. Bad XML becomes a
	 * "malformed" node holding the source and the error. The nested read() takes the same lock
	 * again, which intrinsic locks allow.
	 */
	protected AltNode readXml() {
		AltNode a=null;
		synchronized (inputTextLock) {
			String s = read();
			String parts[] = AltString.match(s, "^(.*?)(\\<.*?\\>\\n)(.*)$");
			if (parts == null) {
				inputText = s;
			} else {
				String	xmlSlug = parts[2];
				String	after = parts[3];
				
				try {
					a = AltNodeXML.xmlFromString(xmlSlug);
				} catch (AltNodeException e) {
					a = new AltNode("malformed");
					a.setValue("source", xmlSlug);
					a.setValue("error", e.getMessage());
				}
				inputText = after;
			}
		}
		return a;
	}
	
	/**
	 * XML nodes logged here are flattened to one line but are neither counted nor added to
	 * logRecords.
	 */
	synchronized protected void logXml(AltNode a) {
		String s = AltNodeXML.toXmlString(a, "");
		s = s.replaceAll("[\\n\\r]", "");
		if (echoLogToConsole) {
            AltSystem.printlnErr(s);
        } else {
        	logText = logText + s + "\n"; 
        }
	}

	/**
	 * Line and tag delimiters used by AltXmlStreamReader's state machine.
	 */
	private static char	LF = '\n';
	private static char	LT = '<';
	private static char	GT = '>';
	
	public static interface IReader {
		public String read();
	}

	protected static interface IWriter {
		public boolean write(String s);
	}

	protected final static class AltSystemReader implements IReader {
		@Override
		public String read() {
			String result = AltSystem.read();
			return result;
		}
	}
	
	/**
	 * Any exception while printing is reported as false.
	 */
	protected final static class AltSystemWriter implements IWriter {
		@Override
		public boolean write(String s) {
			try {
				AltSystem.print(s);
				return true;
			} catch (Throwable t) {
				return false;
			}
		}		
	}

	/**
	 * Incremental parser that turns a character stream into XML nodes: a message is a line
	 * beginning with '<' whose last character before the newline is '>'. Example "<a/>\n": '<'
	 * moves to BEGUN, "a/" is appended, '>' moves to GREATERTHAN_ENDED, and the newline parses
	 * "<a/>" and queues it. A line starting with any other character is dropped up to its newline.
	 */
	protected final static class AltXmlStreamReader {
		
		private static enum EAcceptState {
			UNBEGUN,
			NEWLINE_BEGUN,
			BEGUN,
			GREATERTHAN_ENDED,
			ENDED
		}
		
		private IReader					reader;
		private EAcceptState			acceptState;
		private String					currentMessage;
		private List<AltNode>			messages;
		
		private AltXmlStreamReader() {
			currentMessage = null;
			// Starting in NEWLINE_BEGUN makes the very first character of the stream count as the
			// start of a line.
			acceptState = AltXmlStreamReader.EAcceptState.NEWLINE_BEGUN;
			messages = new ArrayList<AltNode>(); 
			reader = null;
		}
		
		public static AltXmlStreamReader create() {
			AltXmlStreamReader s = new AltXmlStreamReader();
			return s;
		}
		
		public void setReader(IReader reader) {
			this.reader = reader;
		}
		
		public void setReaderStdIn() {
			reader = new AltSystemReader();
		}
		
		/**
		 * Reads pending input first, so the count includes messages that have arrived since the
		 * last call.
		 */
		public int getMessageCount() {
			readFromReader();
			int result = messages.size();
			return result;
		}
		
		protected void accept(String incomingText) {
			if (AltString.isBlank(incomingText)) { return; }
			for (int i = 0; i < incomingText.length(); ++i) {
				accept(incomingText.charAt(i));
			}
		}
		
		private void charLost(char c) {
		}

		@SuppressWarnings("unused")
		private void textLost(String t) {
		}
		
		@SuppressWarnings("unused")
		private void logException(Throwable e) {
		}
		
		private void accept(char c) {
			// Mapping '\r' to LF turns CRLF into two newlines; the second one arrives in
			// NEWLINE_BEGUN and is ignored.
			if (c == '\r') { c = AltCmdLineToolBase.LF; }
			switch (acceptState) {
				case UNBEGUN: {
					if (c == AltCmdLineToolBase.LF) {
						acceptState = EAcceptState.NEWLINE_BEGUN;
					}
					charLost(c);
				}
				break;
				// Blank lines are skipped here while the reader waits for a '<' at line start.
				case NEWLINE_BEGUN: {
					if (c == AltCmdLineToolBase.LT) {
						textLost(currentMessage);
						currentMessage = "<";
						acceptState = EAcceptState.BEGUN;
					} else if (c == AltCmdLineToolBase.LF) {
						//keep waiting
						;
					} else {
						acceptState = EAcceptState.UNBEGUN;
						charLost(c);
					}
				}
				break;
				case BEGUN: {
					currentMessage += c;
					if (c == AltCmdLineToolBase.GT) {
						acceptState = EAcceptState.GREATERTHAN_ENDED;
					}
				}
				break;
				// A '>' followed by anything other than a newline returns the parser to BEGUN, so
				// a '>' in mid-line does not end the message.
				case GREATERTHAN_ENDED: {
					if (c == AltCmdLineToolBase.LF) {
						processCurrentMessage();
						currentMessage = null;
						acceptState = EAcceptState.NEWLINE_BEGUN;
					} else {
						currentMessage += c;
						if (c == AltCmdLineToolBase.GT) {
							acceptState = EAcceptState.GREATERTHAN_ENDED;
						} else {
							acceptState = EAcceptState.BEGUN;
						}
					}
				}
				break;
				default: {
					;
				}
			}
		}

		/**
		 * XML that fails to parse is discarded and nothing is queued for that line.
		 */
		private void processCurrentMessage() {
			try {
				AltNode a = AltNodeXML.xmlFromString(currentMessage);
				messages.add(a);
			} catch (AltNodeException e) {
				logException(e);
			}
		}

		/**
		 * Does nothing without a reader; an exception from the reader is treated as no input.
		 */
		private void readFromReader() {
			if (reader==null) { return; }
			try {
				String s = reader.read();
				accept(s);
			} catch (Throwable t) {
			}
		}
		
		/**
		 * Returns queued messages in arrival order, or null when none is ready.
		 */
		public AltNode read() {
			readFromReader();
			AltNode result = null;
			if (messages.size() > 0) {
				result = messages.get(0);
				messages.remove(0);
			}
			return result;
		}
	}

	protected final static class AltXmlStreamWriter {
		
		private IWriter writer;

		private AltXmlStreamWriter() {
			setWriter(null);
		}
		
		public static AltXmlStreamWriter create() {
			AltXmlStreamWriter result = new AltXmlStreamWriter();
			return result;
		}

		public void setWriter(IWriter writer) {
			this.writer = writer;
		}
		
		/**
		 * Flattens the XML to one line by removing CR/LF and the spaces next to tags, then appends
		 * LF, producing the line format AltXmlStreamReader expects. A null writer or node returns
		 * true without writing.
		 */
		public boolean write(AltNode xmlAltNode) {
			if (writer==null || xmlAltNode==null) {
				return true;
			}
			String s = AltNodeXML.toXmlString(xmlAltNode, "");
			s = s.replaceAll("[\\r\\n]+", "");
			s = s.replaceAll("> +", ">");
			s = s.replaceAll(" +<", "<");
			s = s+LF;
			boolean result = writer.write(s);
			return result;			
		}
		
		public void setWriterStdOut() {
			setWriter(new AltSystemWriter());
		}
	}
	
	public void writeXmlStreamingMessage(AltNode outA) {
		if (xmlStreamWriter!=null) {
			xmlStreamWriter.write(outA);
		}
	}

	public AltNode readXmlStreamingMessage() {
		AltNode result = null;
		if (xmlStreamReader!=null) {
			result = xmlStreamReader.read();
		}
		return result;
	}

	public int getXmlStreamingMessageCount() {
		int result = 0;
		if (xmlStreamReader!=null) {
			result = xmlStreamReader.getMessageCount();
		}
		return result;
	}

	private AltXmlStreamReader	xmlStreamReader = null;
	private AltXmlStreamWriter	xmlStreamWriter = null;
	
	/**
	 * Enabling builds a reader that pulls from this tool's read() and a writer that goes through
	 * print, so streamed output follows the echo setting. Existing instances are kept when already
	 * enabled. Disabling drops both, together with any messages parsed but not yet read.
	 */
	public void setXmlStreaming(boolean b) {
		if (b) {
			if (xmlStreamReader==null) {
				xmlStreamReader = AltXmlStreamReader.create();
				xmlStreamReader.setReader(new IReader() {
					@Override
					public String read() {
						String result = AltCmdLineToolBase.this.read();
						return result;
					}
				});
			}
			if (xmlStreamWriter==null) {
				xmlStreamWriter = AltXmlStreamWriter.create();
				xmlStreamWriter.setWriter(new IWriter() {
					@Override
					public boolean write(String s) {
						AltCmdLineToolBase.this.print(s);
						return true;
					}
				});
			}
		} else {
			xmlStreamReader = null;
			xmlStreamWriter = null;
		}
	}

	public void setMessageFormatter(Formatter formatter) {
		messageFormatter = formatter;
	}
	
	public interface IEventListener extends EventListener {
		void onEvent(Event a);
	}

	public class Event extends EventObject {
		private String type;
		private Object arg;
		
		public Event(Object source, String type, Object arg) {
			super(source);
			this.type = type;
			this.arg = arg;
		}
		
		public String getType() {
			return type;
		}
		
		public Object getArg() {
			return arg;
		}
	}

	/**
	 * A HashSet, so adding the same listener twice registers it once, and notification order is
	 * unspecified.
	 */
	private Set<IEventListener> listeners;

	public void addEventListener(IEventListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Listeners are called synchronously on the caller's thread with one shared Event; null
	 * entries are skipped.
	 */
	protected void fireEvent(String eventType, Object arg) {
		if (listeners.isEmpty()) { return; }
		AltCmdLineToolBase.Event event = new Event(this, eventType, arg);
		for (IEventListener listener : listeners) {
			if (listener != null) {
				listener.onEvent(event);
			}
		}
	}
}

package com.torrazo.embeddedsw.utilities.log.model;

import com.torrazo.embeddedsw.utilities.log.ILogListener;
import com.torrazo.embeddedsw.utilities.log.model.internal.ConsoleModel;
import com.torrazo.embeddedsw.utilities.log.model.internal.InfoModel;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.sopcmodel.util.Message;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This model encapsulates observation by gui of errors, information messages
 * (info, warning, severe) status, console for detail.
 * 
 * Simply log for a result removes clutter from printfs and client code.
 * 
 * To watch property use eg.
 * 
 * logInfo(getString("Info.CREATE_EMPTY_PROJECT"), projectname, filename);
 * 
 */
public class LoggingModelUtils {

    // =======================================================================
    // Sub-Classes
    // =======================================================================

    public static enum LoggingMode {
	/**
	 * Only status warnings and errors go to screen.
	 */
	SILENT,
	/**
	 * Only default amount of non-time critical messages go to screen.
	 */
	DEFAULT,
	/**
	 * lots of messages go to the screen.
	 */
	VERBOSE,
	/**
	 * alloutput and debug.
	 */
	DEBUG,
	/**
	 * Error only.
	 */
	ERROR;
    }

    // hook into internal handler and dump to screen

    private static LoggingMode loggingMode = LoggingMode.DEFAULT;

    /**
     * Kept so that addScreenOutputHandlers can detach the listeners from an earlier call. Each is
     * null until the first call.
     */
    private static PropertyChangeListener consoleHandler = null;
    private static PropertyChangeListener infoHandler = null;
    private static PropertyChangeListener statusHandler = null;
    private static Boolean logIMessagesForDebugOnly = true;

    /**
     * Related to the infolog.log.
     * 
     * @param description
     */
    public static void logInfo(Enum<?> description, Object... descriptionSubs) {
	// The enum's toString is used as a MessageFormat pattern. For example, "Created {0} in {1}"
	// with ("p", "f") gives "Created p in f". Single quotes in the pattern act as escapes and are
	// not printed.
	String descriptionString = description.toString();
	descriptionString = MessageFormat.format(descriptionString,
		descriptionSubs);
	logInfo(descriptionString);
    }

    /**
     * Related to the status bar
     * 
     * @param description
     */
    public static void logError(Enum<?> description, Object... descriptionSubs) {
	String descriptionString = description.toString();
	descriptionString = MessageFormat.format(descriptionString,
		descriptionSubs);
	logStatus(Level.SEVERE, descriptionString);
    }

    /**
     * Another status bar thing, could use another icon
     * 
     * @param description
     */
    public static void logWarning(Enum<?> description, Object... descriptionSubs) {
	String descriptionString = description.toString();
	descriptionString = MessageFormat.format(descriptionString,
		descriptionSubs);
	logStatus(Level.WARNING, descriptionString);
    }

    /**
     * Related to the infolog.log. Only displays to console if we are debugging.
     * 
     * @param description
     */
    public static void logDebug(Enum<?> description, Object... descriptionSubs) {
	String descriptionString = description.toString();
	descriptionString = MessageFormat.format(descriptionString,
		descriptionSubs);
	logDebug(descriptionString);
    }

    /**
     * Related to the infolog.log. Only displays to console if we are verbose.
     * 
     * @param description
     */
    public static void logVerbose(Enum<?> description, Object... descriptionSubs) {
	String descriptionString = description.toString();
	descriptionString = MessageFormat.format(descriptionString,
		descriptionSubs);
	logVerbose(descriptionString);
    }

    /**
     * Related to the status bar and/or the infolo.log.
     * 
     * @param level
     * @param description
     */
    public static void logStatus(Level level, Enum<?> description,
	    Object... descriptionSubs) {
	String descriptionString = description.toString();
	descriptionString = MessageFormat.format(descriptionString,
		descriptionSubs);
	logStatus(level,descriptionString);
    }

    /**
     * Related to the console.log.
     * 
     * @param level
     * @param description
     */
    public static void logConsole(Level level, Enum<?> description,
	    Object... descriptionSubs) {
	String descriptionString = description.toString();
	descriptionString = MessageFormat.format(descriptionString,
		descriptionSubs);
	logConsole(level,descriptionString);
    }

    /**
     * Log a message at debugging level. This will only turn up in output if the
     * output mode is set to debug. This is a trace level output.
     * 
     * @param message
     *            The message to be logged
     */
    public static void logDebug(String message) {
	// At this level FINER should be the dubuggin (FINEST) level
	final IInfoModel model = InfoModel.getInstance();
	// FINER passes only when the info level is FINER or lower, which setLoggingMode sets only in
	// DEBUG.
	model.getLogger().finer(message);
    }

    /**
     * Log a message at verbose level. This will only turn up in output if the
     * output mode is set to verbose. This is an information trace level output.
     * 
     * These are intended to go to the console if the console is turned on.
     * 
     * @param message
     *            The message to be logged
     */
    public static void logVerbose(String message) {
	// Intended for FINE level tracing
	final IInfoModel model = InfoModel.getInstance();
	// FINE passes in VERBOSE and DEBUG modes only.
	model.getLogger().fine(message);
    }

    /**
     * Log a message at info level. This will only turn up in output if the
     * output mode is set to info level. The info level is intended to be the
     * normal output mode.
     * 
     * [severe status(Enum), warning status(Enum),info, config, info(verbose),
     * finer (debug), finest (per debugging)]
     * 
     * @param message
     *            The message to be logged
     */
    public static void logInfo(String message) {
	final IInfoModel model = InfoModel.getInstance();
	// INFO passes in DEFAULT, VERBOSE and DEBUG. SILENT turns the info model OFF, and ERROR raises
	// it to SEVERE.
	model.getLogger().info(message);
    }

    /**
     * Log a message to the status bar.
     * 
     * @param level
     * @param message
     */
    public static void logStatus(Level level, String message) {
	final IStatusModel model = StatusModel.getInstance();
	model.getLogger().log(level, message);
    }

    /**
     * An external client like eclipse may want to add a status handler.
     * 
     * @param handler
     */
    public static void addStatusHandler(Handler handler) {
	final IStatusModel model = StatusModel.getInstance();
	final Logger logger = model.getLogger();
	// If the model has no logger, the handler is not registered and no error is raised.
	if (logger != null)
	    logger.addHandler(handler);
    }

    /**
     * Show a console message at the given level.
     * 
     */
    public static void logConsole(Level level, String message) {

	final IConsoleModel model = ConsoleModel.getInstance();
	final Logger logger = model.getLogger();
	if (logger != null)
	    logger.log(level, message);
    }

    /**
     * Register a console handler.
     * 
     * @param handler
     */
    public static void addConsoleHandler(Handler handler) {
	final IConsoleModel model = ConsoleModel.getInstance();
	final Logger logger = model.getLogger();
	if (logger != null)
	    logger.addHandler(handler);
    }

    /**
     * Register an info handler.
     * 
     * @param handler
     */
    public static void addInfoHandler(Handler handler) {
	final IInfoModel model = InfoModel.getInstance();
	final Logger logger = model.getLogger();
	if (logger != null)
	    logger.addHandler(handler);
    }

    public static void clearStatusAndConsole() {
	clearStatus();
	clearConsole();
    }

    /**
     * Clear the status messages and turn the status log off.
     * 
     * @return previous level... So can effectively disable.
     */
    public static Level disableStatus() {
	final IStatusModel model = StatusModel.getInstance();
	// The level is read before it is changed, so passing it to enableStatus restores the earlier
	// setting. Both methods also clear the stored messages.
	final Level level = model.getLevel();
	model.clear();
	model.setLevel(Level.OFF);
	return level;
    }

    public static void enableStatus(Level level) {
	final IStatusModel model = StatusModel.getInstance();
	model.clear();
	model.setLevel(level);
    }

    /**
     * Clear any messages in the status.
     */
    public static void clearStatus() {
	final IStatusModel model = StatusModel.getInstance();
	model.clear();
    }

    /**
     * Clear any messages in the console.
     * 
     */
    public static void clearConsole() {
	final IConsoleModel model = ConsoleModel.getInstance();
	model.clear();
    }

    /**
     * Clear any messages in the info log.
     * 
     */
    public static void clearInfo() {
	final IInfoModel model = InfoModel.getInstance();
	model.clear();
    }

    public static void setFileLoggerLocation(final File logFile, final String commandLine)
	    throws SecurityException, IOException {
	final IInfoModel infoModel = InfoModel.getInstance();
	infoModel.setFileLoggerLocation(null,commandLine);
	infoModel.setFileLoggerLocation(logFile,commandLine);
	final IStatusModel statusModel = StatusModel.getInstance();
	statusModel.setFileLoggerLocation(logFile,commandLine);
    }

    public static File getFileLoggerLocation() {
	return InfoModel.getInstance().getFileLoggerLocation();
    }

    /**
     * @return location to append to file name if want a timestamp
     */
    public static StringBuffer getDate() {
	Date dat = new Date();
	// Formats date and time in the default locale's medium style. The result is returned as a
	// fresh buffer so the caller can append to it.
	String format = "{0,date} {0,time}";
	Object[] args = { dat };
	StringBuffer dateText = new StringBuffer();
	MessageFormat formatter = new MessageFormat(format);
	formatter.format(args, dateText, null);
	return dateText;
    }

    /**
     * Prevent messages from going to System.err or System.out, allow external covers e.g. eclipse or gwt
     * to provide their interface monitors.
     */
    private static void removeScreenOutputHandlers() {
	if (LoggingModelUtils.infoHandler!=null) {
	    InfoModel.getInstance().removePropertyChangeListener(infoHandler);
	}
	if (LoggingModelUtils.statusHandler!=null) {
	    StatusModel.getInstance().removePropertyChangeListener(statusHandler);
	}
	if (LoggingModelUtils.consoleHandler!=null) {
	    ConsoleModel.getInstance().removePropertyChangeListener(consoleHandler);
	}
    }
    /**
     * Connect log handler to observation of change and dump output to screen. Some import log messages only
     * appear in log file, not on console.
     * Some debugging stuff should never make it as console (to std out)  messages, it should only be in log/model and in file sink.
     */
    public static void addScreenOutputHandlers() {
	// Detaching first stops repeated calls from stacking listeners, which would print every record
	// once per call.
	removeScreenOutputHandlers();
	consoleHandler = new PropertyChangeListener() {

	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		// The event's new value must be a LogRecord, or the cast throws.
		if (evt.getPropertyName().equals(IConsoleModel.PROP_MESSAGE_PROPERTY)) {
		    handleRecordOutput((LogRecord) evt.getNewValue());
		}

	    }
	};
	final IConsoleModel consoleModel = ConsoleModel.getInstance();
	consoleModel.addPropertyChangeListener(consoleHandler);
	
	infoHandler = new PropertyChangeListener() {

	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(IInfoModel.PROP_MESSAGE_PROPERTY)) {
		    handleRecordOutput((LogRecord) evt.getNewValue());
		}

	    }
	};
	final IInfoModel infoModel =InfoModel.getInstance();
	infoModel.addPropertyChangeListener(infoHandler);

	statusHandler = new PropertyChangeListener() {

	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(IStatusModel.PROP_MESSAGE_PROPERTY)) {
		    handleRecordOutput((LogRecord) evt.getNewValue());
		}
	    }
	};
	final IStatusModel statusModel =StatusModel.getInstance();
	statusModel.addPropertyChangeListener(statusHandler);
	
    }

    protected static void handleRecordOutput(LogRecord record) {
	// SEVERE and WARNING go to stderr and all other levels to stdout, prefixed with the level
	// name, for example "WARNING: disk full". The raw message is printed without substituting
	// record parameters.
	if (record.getLevel().equals(Level.SEVERE) || record.getLevel().equals(Level.WARNING)) {
	    System.err.println(record.getLevel()+": "+record.getMessage());
	} else {
	    System.out.println(record.getLevel()+": "+record.getMessage());
	}
    }
    /**
     * Status bar messages. How to set icon? error, warning only
     * 
     * @param e
     */
    public static void logError(Throwable e) {
	// For a NullPointerException the full stack trace is printed as well as the status entry.
	if (e instanceof NullPointerException)
	    e.printStackTrace();
	String message = null;
	// Priority: cause with a message gives "SimpleName: text", a cause without one gives its
	// simple name, otherwise the exception's own message, and last its own simple name. For
	// example, a RuntimeException wrapping FileNotFoundException("a.txt") gives
	// "FileNotFoundException: a.txt".
	if (e.getCause() != null && e.getCause().getMessage() != null) {
	    message = e.getCause().getClass().getSimpleName()
		    + ": " + e.getCause().getMessage();
	} else if (e.getCause() != null) {
	    message = e.getCause().getClass().getSimpleName();
	} else if (e.getMessage() != null) {
	    message = e.getMessage();
	} else {
	    message = e.getClass().getSimpleName();
	}
	// The "File not found" prefix depends on the outer exception type only, not on its cause.
	if (e instanceof FileNotFoundException) {
	    if (message!=null) logStatus(Level.SEVERE, "File not found: "+message);
	} else {
	    if (message!=null) logStatus(Level.SEVERE, message);
	}
    }

    /**
     * Log an IMessage to the status or info log according to its level.
     */
    public static void log(com.torrazo.entityinterfaces.message.IMessage message) {
	// The message and its level must be non-null.
	final String messageStr = Message.messageToString(message);
	if (message.getLevel().equals(EMessageLevel.Error)) {
	    logStatus(Level.SEVERE, messageStr);
	} else if (message.getLevel().equals(EMessageLevel.ToDoError)) {
	    // todo color blue
	    logStatus(Level.INFO, messageStr);
	} else if (LoggingModelUtils.isLogIMessagesForDebugOnly()) {
	    // shouldnt see internal ids unless in debug mode
	    logStatus(Level.FINER, messageStr);
	} else if (message.getLevel().equals(EMessageLevel.Warning)) {
	    logStatus(Level.WARNING, messageStr);
	} else if (message.getLevel().equals(EMessageLevel.Debug)) {
	    logStatus(Level.FINER, messageStr);
	} else if (message.getLevel().equals(EMessageLevel.Info)) {
	    logInfo(messageStr);
	} else if (message.getLevel().equals(EMessageLevel.Progress)) {
	    logStatus(Level.FINER, messageStr);
	} else {
	    logStatus(Level.FINER, messageStr);
	}
    }
    
    /**
     * @return whether non-error IMessages are logged at debug level only
     */
    public static Boolean isLogIMessagesForDebugOnly() {
	return logIMessagesForDebugOnly;
    }

    public static void setLogIMessagesForDebugOnly(Boolean enable) {
	logIMessagesForDebugOnly = enable;
    }
    public static final String TODO_PREFIX = "TODO ";
    /**
     * Log a message that the code isnt done.
     * 
     * @param message
     */
    public static void logTodo(String message) {
	message = TODO_PREFIX + message;
	logStatus(Level.SEVERE, message);
    }
    /**
     * Remove an info handler.
     * @param handler
     */
    public static void removeInfoHandler(Handler handler) {
	final IInfoModel model = InfoModel.getInstance();
	final Logger logger = model.getLogger();
	if (logger != null)
	    logger.removeHandler(handler);
    }
    /**
     * Remove a status handler.
     * @param handler
     */
    public static void removeStatusHandler(Handler handler) {
	final IStatusModel model = StatusModel.getInstance();
	final Logger logger = model.getLogger();
	if (logger != null) {
	    logger.removeHandler(handler);
	}
    }
    /**
     * Turn the info log off.
     * 
     */
    public static void disableInfo() {
	final IInfoModel model = InfoModel.getInstance();
	model.setLevel(Level.OFF);
    }
    /**
     * Enable info level.
     * @param level
     */
    public static void enableInfo(Level level) {
	final IInfoModel model = InfoModel.getInstance();
	model.setLevel(level);
    }
    /**
     * Set all the logging modes by level for status, info and console to the level.
     * How to use for gui....? e.g. (different status and info level. (Eclipse)) e.g. verbose console?
     * @param mode
     */
    public static void setLoggingMode(LoggingMode mode) {
	final IStatusModel statusModel =StatusModel.getInstance();
	final IInfoModel infoModel =InfoModel.getInstance();
	final IConsoleModel consoleModel = ConsoleModel.getInstance();
	// The mode is stored before the levels change, so getLoggingMode reports it even while levels
	// are being set. SILENT keeps status at WARNING, so errors and warnings still show while info
	// and console are OFF.
	loggingMode = mode;
	switch (mode) {
	case DEBUG:
	    statusModel.setLevel(Level.FINER);
	    infoModel.setLevel(Level.FINER);
	    consoleModel.setLevel(Level.FINER);
	    break;
	case VERBOSE:
	    statusModel.setLevel(Level.FINE);
	    infoModel.setLevel(Level.FINE);
	    consoleModel.setLevel(Level.FINE);
	    break;
	case DEFAULT:
	    statusModel.setLevel(Level.INFO);
	    infoModel.setLevel(Level.INFO);
	    consoleModel.setLevel(Level.INFO);
	    break;
	case SILENT:
	    statusModel.setLevel(Level.WARNING);
	    infoModel.setLevel(Level.OFF);
	    consoleModel.setLevel(Level.OFF);
	    break;
	case ERROR:
	    statusModel.setLevel(Level.SEVERE);
	    infoModel.setLevel(Level.SEVERE);
	    consoleModel.setLevel(Level.SEVERE);
	    break;
	}
    }
    /**
     * Get the last logging mode selected using setLoggingMode method
     * @return
     */
    public static LoggingMode getLoggingMode() {
	return loggingMode;
    }

    /**
     * Use case: status bar/progress /info message for jface gui. This is for
     * major messages, progress etc. from external call back. Don't want to have
     * to use a long string with line breaks every n lines, status bar might end
     * up empty. Any callbacks from gui for progress etc will get set here. How
     * is status bar going to know when to become empty.
     * 
     */
    static private Set<ILogListener> logListeners = new HashSet<ILogListener>();
    /**
     * FINE and INFO are forwarded only when the status level is at or below them. WARNING and
     * SEVERE are always forwarded, and every other level is never forwarded. For example, in
     * DEFAULT mode (INFO, 800) INFO passes, but FINE (500) does not. The checks compare identity,
     * so only the Level constants themselves match. With no status model, nobody is notified.
     */
    public static void updateListeners(Level level,String description) {
	final IStatusModel statusModel =StatusModel.getInstance();
	if (statusModel!=null) {
	    final Level statusModelLevel = statusModel.getLevel();
	    for (ILogListener logListener:logListeners) {
		// limit what goes to gui according to the status level
		if (statusModelLevel!=null && (level ==Level.FINE && Level.FINE.intValue() >= statusModelLevel.intValue())) {
		    logListener.handleLog(level,description);
		} else if (statusModelLevel!=null && (level ==Level.INFO && Level.INFO.intValue() >= statusModelLevel.intValue())) {
		    logListener.handleLog(level,description);
		} else if (level ==Level.WARNING || level ==Level.SEVERE) {
		    logListener.handleLog(level,description);
		}
	    }
	}
    }
    /**
     * Update using listener model
     * @param message
     * @param descriptionSubs
     */
    public static void logProgress(Enum<?> message, Object... descriptionSubs) {
        // Prints without a newline, then tells listeners "Progress" at INFO whatever the message
        // was.
        logToStdOut(message,descriptionSubs);
        updateListeners(Level.INFO, "Progress");
    }
    /**
     * Log a progress message or timer sign to stdout. Used when cmd line user wants to see minimal 
     * progress on long running event.
     * @param message
     * @param messageArgs
     */
    public static void logToStdOut(Enum<?> message, Object... messageArgs) {
	String descriptionString = message.toString();
	descriptionString = MessageFormat.format(descriptionString,
		messageArgs);
	// Uses print, not println, so successive dots stay on one line. Callers must end the line
	// themselves.
	System.out.print(descriptionString);
    }
    /**
     * Add a log listener. This can register interest into logging events.
     * @param listener
     */
    public static void addLogListener(ILogListener listener) {
         // Held in a set, so adding the same listener twice keeps one entry, and the order of
         // notification is not defined.
         logListeners.add(listener);
    }
    /**
     * Remove a log listener
     * @param listener
     */
    public static void removeLogListener(ILogListener listener) {
	logListeners.remove(listener);
    }

    /**
     * Remove all custom handlers associated with Status model
     */
    public static void removeAllStatusHandlers(boolean bRemoveInternalHandler) {
	final IStatusModel model = StatusModel.getInstance();
	final Logger logger = model.getLogger();
	// getHandlers returns an array, so removing handlers inside this loop does not disturb the
	// iteration.
	for (Handler handler : logger.getHandlers()) {
	    // With false, the model's own status handler is kept, matched by equals, and every other
	    // handler is removed.
	    if (bRemoveInternalHandler || !handler.equals(model.getStatusHandler())) {
		logger.removeHandler(handler);
	    }
	}
    }
}

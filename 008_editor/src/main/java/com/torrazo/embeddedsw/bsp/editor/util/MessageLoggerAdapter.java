package com.torrazo.embeddedsw.bsp.editor.util;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.ui.app.base.ProgressUpdate;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * An adapter class that takes messages from an entity model and logs them using some java.util.logging.Logger
 * for the application.
 */
public class MessageLoggerAdapter implements IMessageLogger
{
    /**
     * Create an instance of this message logger adapter.
     *
     * @param logger_ the logger to which to send any EntityLogger flavored messages as java.util.logging messages
     */
    public MessageLoggerAdapter(Logger logger_)
    {
        // The logger must not be null; it is used unchecked on every message.
        logger = logger_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void receiveMessage(IMessage message_)
    {
        logger.log(createLogRecord(message_));
    }

    /**
     * Use the given message to create a valid java.util.logging.LogRecord object.
     *
     * @param message_ the message from which to create a LogRecord
     * @return the newly created LogRecord object
     */
    public static LogRecord createLogRecord(IMessage message_)
    {
        Level level = getMessageLevel(message_);
        String text = message_.getProblemDescription();
        // A single-element IMessage parameter is what BasicMessageFormatter and
        // MessageIconProvider look for.
        Object[] args = new Object[]{message_};

        // A progress message named exactly "min", "max" or "current" with an Integer object
        // becomes a ProgressUpdate parameter. Name "max" with object 100 gives ProgressUpdate(MAX,
        // 100). Any other progress message keeps the IMessage parameter.
        if (message_.getLevel().equals(EMessageLevel.Progress))
        {
            String name = message_.getObjectName();
            ProgressUpdate.EProgressType type = null;
            if ("min".equals(name))
            {
                type = ProgressUpdate.EProgressType.MIN;
            }
            if ("max".equals(name))
            {
                type = ProgressUpdate.EProgressType.MAX;
            }
            if ("current".equals(name))
            {
                type = ProgressUpdate.EProgressType.CURRENT;
            }

            Object object = message_.getObject();
            if (type != null && object instanceof Integer)
            {
                int value = (Integer)object;
                ProgressUpdate update = new ProgressUpdate(type, value);
                args = new Object[]{update};
            }
        }

        LogRecord record = new LogRecord(level, text);
        record.setParameters(args);
        return record;
    }

    // a level just above WARNING and below SEVERE
    private static Level toDoErrorLevel = Level.parse("" + (Level.WARNING.intValue() + 1));

    /**
     * Figure out the <code>Level</code> that corresponds to the specified message's level.
     *
     * @param message_ the message
     * @return the java.util.logging.Level corresponding to the message's level
     */
    private static Level getMessageLevel(IMessage message_)
    {
        EMessageLevel level = message_.getLevel();

        switch (level)
        {
            case Error:
                return Level.SEVERE;
            case ToDoError:
                // This is WARNING + 1, i.e. 901, placing it between WARNING and SEVERE, which
                // MessageIconProvider shows with the to-do icon.
                return toDoErrorLevel;
            case Warning:
                return Level.WARNING;
            case Info:
                return Level.INFO;
            case Progress:
                return Level.FINE;
            case Debug:
                return Level.FINEST;
            default:
                // Any level not listed is logged as SEVERE.
                return Level.SEVERE;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Private data
    ///////////////////////////////////////////////////////////////////////////////

    private final Logger logger;
}

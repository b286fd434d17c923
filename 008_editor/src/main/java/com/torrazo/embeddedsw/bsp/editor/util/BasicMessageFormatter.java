/*
 * Turns log records into text: a record carrying exactly one IMessage parameter goes through
 * BspEditorUtils.formatErrorMessage, and any other record falls back to its toString().
 */
package com.torrazo.embeddedsw.bsp.editor.util;

import com.torrazo.entityinterfaces.message.IMessage;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Message formatter that inspects Message objects to do its work.
 */
public class BasicMessageFormatter extends Formatter
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String format(LogRecord record)
    {
        Object [] params = record.getParameters();
        if (params != null && params.length == 1 && params[0] instanceof IMessage)
        {
            IMessage message = (IMessage)params[0];
            // False asks for plain text, with HTML tags stripped.
            return BspEditorUtils.formatErrorMessage(message, false);
        }

        return record.toString();
    }
}

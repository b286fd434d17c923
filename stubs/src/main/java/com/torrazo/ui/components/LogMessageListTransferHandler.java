/* Stand-in for the maker's ui.components library: lets the user copy the selected rows of a log message list as text. Only the members this project calls. */
package com.torrazo.ui.components;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class LogMessageListTransferHandler extends TransferHandler
{
    private final Formatter formatter;

    /**
     * @param formatter formats LogRecord rows; null shows them as "LEVEL: message".
     *        Other rows are copied with their toString().
     */
    public LogMessageListTransferHandler(Formatter formatter)
    {
        this.formatter = formatter;
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        if (!(c instanceof JList)) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Object row : ((JList<?>) c).getSelectedValuesList()) {
            if (row instanceof LogRecord) {
                LogRecord record = (LogRecord) row;
                text.append(formatter != null ? formatter.format(record).trim()
                        : record.getLevel() + ": " + record.getMessage());
            } else {
                text.append(row);
            }
            text.append(System.lineSeparator());
        }
        return new StringSelection(text.toString());
    }
}

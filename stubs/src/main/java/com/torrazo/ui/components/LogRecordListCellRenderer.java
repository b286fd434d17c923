/* Stand-in for the maker's ui.components library: renders log records in a JList with an icon and formatted text. Only the members this project calls. */
package com.torrazo.ui.components;

import java.awt.Component;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A list cell renderer for {@link LogRecord} values.
 */
public class LogRecordListCellRenderer extends DefaultListCellRenderer
{
    private final IMessageIconProvider iconProvider;
    private final Formatter formatter;

    public LogRecordListCellRenderer(IMessageIconProvider iconProvider, Formatter formatter)
    {
        this.iconProvider = iconProvider;
        this.formatter = formatter;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof LogRecord) {
            LogRecord record = (LogRecord) value;
            label.setText(formatter != null ? formatter.format(record) : record.getMessage());
            label.setIcon(iconProvider != null ? iconProvider.getIcon(record) : null);
        }
        return label;
    }
}

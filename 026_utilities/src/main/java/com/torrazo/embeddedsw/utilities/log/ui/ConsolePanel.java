/*
 * Shows the console model's messages in a list tab titled "Processing", replacing the inherited
 * renderer with one for LogRecord values. A listener on the ConsoleModel singleton reacts to
 * "console_messages" events, each carrying the full message list. On the event dispatch thread it
 * clears the list and refills it in order. It then resizes the list for the longest message and
 * scrolls to the last row.
 */
package com.torrazo.embeddedsw.utilities.log.ui;

import com.torrazo.embeddedsw.utilities.log.model.IConsoleModel;
import com.torrazo.embeddedsw.utilities.log.model.internal.ConsoleModel;
import com.torrazo.ui.components.LogMessageListTransferHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;

public class ConsolePanel extends AbstractLogPanel
{

public ConsolePanel()
{
    // JTabbedPane.add(Component) uses the component name as the tab title, so this names the tab
    // in OutputPanel.
    setName("Processing");
    getList().setTransferHandler(new LogMessageListTransferHandler(null));

    // Colours rows by level: SEVERE and WARNING in red, FINE in black, and every other level in a
    // fixed custom colour. Values that are not LogRecord keep the default rendering.
    class CustomListCellRenderer extends DefaultListCellRenderer
    {

        @Override
        public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected,
                boolean hasFocus)
        {

            JLabel label =
                    (JLabel) super.getListCellRendererComponent(list, value, index,
                            isSelected, hasFocus);

            if (value instanceof LogRecord)
            {
                LogRecord record = (LogRecord) value;
                label.setText(record.getMessage());

                if (record.getLevel().equals(Level.SEVERE))
                {
                    label.setForeground(Color.RED);
                } else if (record.getLevel().equals(Level.WARNING))
                {
                    label.setForeground(Color.RED);
                } else if (record.getLevel().equals(Level.FINE))
                {
                    label.setForeground(Color.BLACK);
                } else
                {
                    label.setForeground(new Color(0, 128, 0));
                }
            }
            return label;
        }

    }

    // Replaces the IMessage renderer installed by AbstractLogPanel; entries in this list are
    // LogRecord objects, which that renderer would not style.
    getList().setCellRenderer(new CustomListCellRenderer());

    IConsoleModel model = ConsoleModel.getInstance();
    model.addPropertyChangeListener(new PropertyChangeListener()
    {

        // Swing components and their models are meant to be changed only on the event dispatch
        // thread, so the list work is queued there rather than done on the thread that fired the
        // event.
        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            // update the list on the event dispatch thread
            EventQueue.invokeLater(new Runnable()
            {

                @Override
                public void run()
                {


                    if (evt.getPropertyName().equals("console_messages"))
                    {
                        List<LogRecord> messageList = Collections.
                        unmodifiableList((List<LogRecord>) evt.getNewValue());
                        // Copies the snapshot into a local list, so the loop works on a fixed set
                        // of records even if the model's list later changes.
                        List<LogRecord> messageList2 = new ArrayList<LogRecord>();
                        if (messageList != null)
                            messageList2.addAll(messageList);

                        ((DefaultListModel) getList().getModel()).clear();
                        if (messageList2.size() != 0)
                        {
                            // Tracks the record with the most characters, whose pixel width
                            // resetListPreferredSize then measures. Character count only
                            // approximates pixel width with proportional fonts.
                            LogRecord longestRecord = null;
                            DefaultListModel listModel = (DefaultListModel) getList().getModel();
                            for (LogRecord record : messageList2)
                            {
                                listModel.addElement(record);
                                if (longestRecord == null || record.getMessage().length() > longestRecord.
                                        getMessage().length())
                                    longestRecord = record;
                            }
                            if (longestRecord != null)
                                resetListPreferredSize(longestRecord);
                        }
                        // Scrolls to the newest row; after an empty event the index passed is -1.
                        getList().ensureIndexIsVisible(getList().getModel().getSize() - 1);
                    }

                }
            });
        }
    });
}

}

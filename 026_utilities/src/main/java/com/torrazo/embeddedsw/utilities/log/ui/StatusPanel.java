/*
 * Lists the status model's messages in a tab titled "Problems". A listener on the StatusModel
 * singleton handles each "status_messages" event, which carries the full list. On the event
 * dispatch thread it clears the view and re-adds every message that has text. It then sizes the
 * list for the longest one and scrolls to the end.
 */
package com.torrazo.embeddedsw.utilities.log.ui;

import com.torrazo.embeddedsw.utilities.log.model.IMessage;
import com.torrazo.embeddedsw.utilities.log.model.IStatusModel;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

import javax.swing.DefaultListModel;

public class StatusPanel extends AbstractLogPanel
{

public StatusPanel()
{
    setName("Problems");
    IStatusModel model = StatusModel.getInstance();
    model.addPropertyChangeListener(new PropertyChangeListener()
    {

        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            // update the list on the event dispatch thread
            EventQueue.invokeLater(new Runnable()
            {

                @Override
                public void run()
                {


                    if (evt.getPropertyName().equals("status_messages"))
                    {
                        List<IMessage> messageList =
                                (List<IMessage>) evt.getNewValue();

                        // Copying into a fresh list lets a null list act like an empty one, which
                        // just clears the view.
                        List<IMessage> messageList2 = new ArrayList<IMessage>();
                        if (messageList != null)
                            messageList2.addAll(messageList);

                        ((DefaultListModel) getList().getModel()).clear();
                        if (messageList2.size() != 0)
                        {
                            IMessage longestRecord = null;
                            for (IMessage record : messageList2)
                            {
                                // Messages with null text are left out of both the view and the
                                // longest-line search, so the length comparisons below never see
                                // null.
                                if (record.getMessage() == null)
                                    continue;
                                ((DefaultListModel) getList().getModel()).addElement(record);
                                if (longestRecord == null || record.getMessage().length() > longestRecord.
                                        getMessage().length())
                                    longestRecord = record;
                            }
                            // resetListPreferredSize takes a LogRecord, so the longest message is
                            // wrapped in one built from its level and text.
                            if (longestRecord != null)
                                resetListPreferredSize(new LogRecord(longestRecord.
                                        getLevel(), longestRecord.getMessage()));
                        }
                        // Scrolls to the last row; when the view has been cleared to empty, the
                        // index passed is -1.
                        getList().ensureIndexIsVisible(getList().getModel().getSize()
                                - 1);
                    }

                }
            });
        }
    });

}
}

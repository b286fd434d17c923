/*
 * Shows informational messages in a tab titled "Information" by listening to the InfoModel
 * singleton. Each "info_message" event appends one entry built from its LogRecord. An
 * "info_messages" event only clears the list, and only when its new list is empty. Both kinds of
 * event are handled on the event dispatch thread.
 */
package com.torrazo.embeddedsw.utilities.log.ui;

import com.torrazo.embeddedsw.utilities.log.model.IInfoModel;
import com.torrazo.embeddedsw.utilities.log.model.IMessage;
import com.torrazo.embeddedsw.utilities.log.model.internal.InfoModel;
import com.torrazo.embeddedsw.utilities.log.model.internal.Message;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.logging.LogRecord;

import javax.swing.DefaultListModel;

public class InfoPanel extends AbstractLogPanel
{

public InfoPanel()
{
    setName("Information");

    IInfoModel model = InfoModel.getInstance();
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

                    if (evt.getPropertyName().equals("info_message"))
                    {
                        // Converts the record to a Message holding only level and text, so the
                        // inherited IMessage renderer can style it; the raw record is still passed
                        // on for width measurement.
                        LogRecord record = (LogRecord) evt.getNewValue();
                        ((DefaultListModel) getList().getModel()).addElement(new Message(record.
                                getLevel(), record.getMessage()));
                        resetListPreferredSize(record);
                        getList().ensureIndexIsVisible(getList().getModel().getSize()
                                - 1);
                    } else if (evt.getPropertyName().equals("info_messages"))
                    {

                        List<IMessage> messageList =
                                (List<IMessage>) evt.getNewValue();
                        // A non-empty list is ignored here, because entries arrive one at a time
                        // through info_message events; only an empty list clears the view.
                        if (messageList.size() == 0)
                        {
                            ((DefaultListModel) getList().getModel()).clear();
                            getList().ensureIndexIsVisible(getList().getModel().getSize()
                                    - 1);
                        }
                    }
                }
            });

        }
    });

}
}

/* Stand-in for the maker's ui.app editor framework: a preferences page contributed by an editor tool. Only the members this project calls. */
package com.torrazo.ui.app;

import java.util.List;
import java.util.logging.LogRecord;

import javax.swing.JComponent;

/**
 * A page of the application preferences dialog.
 */
public interface IToolPreferencesUi
{
    /**
     * Receives the messages a preferences page reports.
     */
    interface IMessageReporter
    {
        void setMessages(List<LogRecord> messages);
    }

    /**
     * @return the page name
     */
    String getName();

    /**
     * @return the page contents
     */
    JComponent getComponent();

    /**
     * @param reporter where the page reports its messages
     */
    void setMessageReporter(IMessageReporter reporter);
}

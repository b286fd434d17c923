/*
 * Hosts the Information, Problems and Processing panels as three tabs and switches the selected
 * tab when any of the three model singletons fires. One shared listener is registered on the
 * console, status and info models. It runs on the event dispatch thread and picks a tab index by
 * event name. Any SEVERE status message forces the Problems tab before the name is checked.
 */
package com.torrazo.embeddedsw.utilities.log.ui;

import com.torrazo.embeddedsw.utilities.log.model.IConsoleModel;
import com.torrazo.embeddedsw.utilities.log.model.IInfoModel;
import com.torrazo.embeddedsw.utilities.log.model.IMessage;
import com.torrazo.embeddedsw.utilities.log.model.IStatusModel;
import com.torrazo.embeddedsw.utilities.log.model.internal.ConsoleModel;
import com.torrazo.embeddedsw.utilities.log.model.internal.InfoModel;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class OutputPanel extends JPanel
{

public OutputPanel()
{
    initComponents();

    // Tab indices follow this order: 0 Information, 1 Problems, 2 Processing. The setSelectedIndex
    // calls in the listener depend on it, and each tab's title comes from its panel's name.
    jTabbedPane1.add(new InfoPanel());
    jTabbedPane1.add(new StatusPanel());
    jTabbedPane1.add(new ConsolePanel());

    PropertyChangeListener tabSelectionListener = new PropertyChangeListener()
    {

        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            // select the matching tab on the event dispatch thread
            EventQueue.invokeLater(new Runnable()
            {

                @Override
                public void run()
                {

                    IStatusModel statusModel = StatusModel.getInstance();
                    // Checked before the event name, so while any SEVERE status message exists,
                    // every event, including console and info ones, leaves the Problems tab
                    // selected.
                    if (statusModel.getMessages(Level.SEVERE).size() > 0)
                    {
                        jTabbedPane1.setSelectedIndex(1);
                        return;
                    }
                    // Selects Problems only when severe or warning messages exist; otherwise the
                    // current tab stays.
                    if (evt.getPropertyName().equals("NOTIFY_USER_OF_STATUS"))
                    {
                        if(statusModel.getMessages(Level.SEVERE).size() > 0 ||
                                statusModel.getMessages(Level.WARNING).size() > 0)
                           OutputPanel.this.jTabbedPane1.setSelectedIndex(1);
                        return;
                    } else if (evt.getPropertyName().equals("console_messages"))
                    {
                        // Diagnostic only: prints to standard error when this code is not on the
                        // event dispatch thread, and carries on either way.
                        if (!EventQueue.isDispatchThread())
                            System.err.println("Coding Error - Event Dispath Thread: "
                                    + EventQueue.isDispatchThread());

                        OutputPanel.this.jTabbedPane1.setSelectedIndex(2);

                    } else if (evt.getPropertyName().equals("status_messages"))
                    {
                        if (!EventQueue.isDispatchThread())
                            System.err.println("Coding Error - Event Dispath Thread: "
                                    + EventQueue.isDispatchThread());
                        IStatusModel model = StatusModel.getInstance();
                        // Any message at these four levels selects Problems; an update holding
                        // only other levels, such as FINE, leaves the selection as it is.
                        List<IMessage> messages =
                                model.getMessages(Level.SEVERE, Level.WARNING,
                                Level.INFO, Level.FINER);
                        if (!messages.isEmpty())
                        {
                            OutputPanel.this.jTabbedPane1.setSelectedIndex(1);
                        }


                    } else if (evt.getPropertyName().equals("info_messages"))
                    {
                        if (!EventQueue.isDispatchThread())
                            System.err.println("Coding Error - Event Dispath Thread: "
                                    + EventQueue.isDispatchThread());
                        // Only the plural info_messages event switches to this tab; single
                        // info_message events do not change the selection.
                        OutputPanel.this.jTabbedPane1.setSelectedIndex(0);
                    }
                }
            });

        }
    };
    // The same listener instance is added to all three models, so it must tell their events apart
    // by property name.
    IConsoleModel consoleModel = ConsoleModel.getInstance();
    consoleModel.addPropertyChangeListener(tabSelectionListener);

    IStatusModel statusModel = StatusModel.getInstance();
    statusModel.addPropertyChangeListener(tabSelectionListener);

    IInfoModel infoModel = InfoModel.getInstance();
    infoModel.addPropertyChangeListener(tabSelectionListener);
}

private void initComponents()
{
    jTabbedPane1 = new JTabbedPane();

    setName("log_tab_pane"); // NOI18N
    setLayout(new BorderLayout());

    jTabbedPane1.setName("jTabbedPane1"); // NOI18N
    add(jTabbedPane1, BorderLayout.CENTER);
}
private JTabbedPane jTabbedPane1;

}

package com.torrazo.embeddedsw.bsp.editor.tools.options;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.util.BasicMessageFormatter;
import com.torrazo.embeddedsw.bsp.editor.util.MessageIconProvider;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.components.LogRecordListCellRenderer;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The editor for the preferences of all the editor tools.
 */
class AppPropertiesEditor {
    IEditor<BspModelProxy> editor;

    public AppPropertiesEditor(IEditor<BspModelProxy> editor) {
        this.editor = editor;
    }

    /**
     * A component showing all the preference names, adjacent to the panels for each one.
     */
    private JList list;
    /**
     * The list of messages reported by the preference panels.
     */
    private JList messageList;
    private DefaultListModel messageListModel;
    private CardLayout cards;
    private JPanel settingsPanel;
    JDialog dialog;
    private MessageIconProvider iconProvider;
    private BasicMessageFormatter messageFormatter;

    /**
     * Runs the editor in a modal dialog. Does not return until the editor is closed.
     */
    public void startEditor() {

        // Holds IToolPreferencesUi objects, sorted by name in popuplateSettings.
        DefaultListModel listModel = new DefaultListModel();

        // Main Panel - All the UI goes in here.
        JPanel panel = new JPanel(new BorderLayout());

        // List of type/properties.
        list = new JList(listModel);
        list.setName("tool_list");
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // Shows each preference by its name rather than by toString.
                if (value instanceof IToolPreferencesUi) {
                    value = ((IToolPreferencesUi) value).getName();
                }
                return super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
            }

        });
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane listPanel = new JScrollPane(list);
        String listTitle = EditorStrings.APPLICATION_SETUP_CATEGORIES.toString();
        listPanel.setBorder(BorderFactory.createTitledBorder(listTitle));
        panel.add(listPanel, BorderLayout.WEST);

        // The container for the settings panels.
        cards = new CardLayout();
        settingsPanel = new JPanel(cards);
        panel.add(settingsPanel, BorderLayout.CENTER);

        // Navigation panels
        JPanel navPanel = new JPanel();
        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.RIGHT);
        navPanel.setLayout(fl);

        // Message List
        messageListModel = new DefaultListModel();
        messageList = new JList(messageListModel);
        messageList.setName("message_list");
        // Keeps the message area at three rows so the settings panel gets most of the height.
        messageList.setVisibleRowCount(3);


        // Message List Icon and text renderer.
        iconProvider = new MessageIconProvider();
        messageFormatter = new BasicMessageFormatter();
        messageList.setCellRenderer(new LogRecordListCellRenderer(iconProvider, messageFormatter));

        // Put the message list in a scrollpane.
        JScrollPane messagePane = new JScrollPane(messageList);

        // Finish button.
        JButton finishButton = new JButton(EditorStrings.FINISH.toString());

        navPanel.add(finishButton);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(messagePane, BorderLayout.CENTER);

        bottomPanel.add(navPanel, BorderLayout.SOUTH);

        bottomPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));

        panel.add(bottomPanel, BorderLayout.SOUTH);

        // Wire up the events.
        list.getModel().addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                updateSelectedIndex();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                updateSelectedIndex();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                updateSelectedIndex();
            }

        });
        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Every selection change swaps the visible card and retitles the settings panel.
                updateSettingsPanel();
            }
        });

        // Populate the list with the tool preferences and their sub panels.
        popuplateSettings();

        // Nothing is selected yet at this point, because updateSelectedIndex defers its work with
        // invokeLater, so this call does nothing. The first card is shown later by the selection
        // listener.
        updateSettingsPanel();

        dialog = UiUtils.createDialog(editor, EditorStrings.APPLICATION_SETUP_TITLE.toString(), true);

        // The panel must be inside the dialog before getRootPane is called below; otherwise the
        // button has no root pane.
        dialog.getContentPane().add(panel);
        finishButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        });
        finishButton.getRootPane().setDefaultButton(finishButton);

        dialog.pack();
        // Sets the packed size as the preferred size.
        dialog.setPreferredSize(dialog.getPreferredSize());

        UiUtils.centerDialog(editor, dialog);
        // A modal dialog makes setVisible block until Finish hides it, so startEditor only returns
        // then.
        dialog.setModal(true);
        dialog.setVisible(true);

    }

    // Map of all the messages for each IToolPreferencesUi object.
    Map<IToolPreferencesUi, List<LogRecord>> messageMap = new HashMap<IToolPreferencesUi, List<LogRecord>>();

    /**
     * Fill the settings panel with a list of tool preferences and their associated panels.
     */
    private void popuplateSettings() {
        {
            // Collect the preferences of all the tools.
            final ArrayList<IToolPreferencesUi> allPrefs = new ArrayList<IToolPreferencesUi>();
            for (final IEditorTool<BspModelProxy> tool : editor.getTools()) {
                final IToolPreferencesUi prefs = tool.getPreferencesUi();
                if (prefs != null) {
                    allPrefs.add(prefs);
                    // Wire up the message list.
                    IToolPreferencesUi.IMessageReporter reporter = new IToolPreferencesUi.IMessageReporter() {
                        @Override
                        public void setMessages(List<LogRecord> messages) {
                            // Reporters may be called from any thread; the message list is rebuilt
                            // later on the event dispatch thread.
                            messageMap.put(prefs, messages);
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    repopulateMessages();
                                }
                            });
                        }
                    };
                    prefs.setMessageReporter(reporter);
                }
            }
            // Order all the preferences by name.
            Collections.sort(allPrefs, new Comparator<IToolPreferencesUi>() {
                @Override
                public int compare(IToolPreferencesUi o1, IToolPreferencesUi o2) {
                    String n1 = o1.getName();
                    String n2 = o2.getName();
                    // Names differing only in case compare as equal, so the stable sort keeps
                    // their collection order.
                    if (n1.equals(n2)) {
                        return 0;
                    }
                    return n1.compareToIgnoreCase(n2);
                }

            });

            // Now add all the preferences to the list and settings panel
            for (IToolPreferencesUi prefs : allPrefs) {
                getListModel().addElement(prefs);

                JComponent comp = prefs.getComponent();
                // Wrapped in a borderless scroll pane so large preference panels can scroll inside
                // the card.
                JScrollPane pane = new JScrollPane(comp);
                pane.setBorder(BorderFactory.createEmptyBorder());
                settingsPanel.add(pane, prefs.getName());
            }
        }
    }

    /**
     * Collect the messages of all the listed preferences, in list order, and put them in the message list.
     */
    void repopulateMessages() {
        List<LogRecord> allMessages;
        {
            allMessages = new ArrayList<LogRecord>();
            for (int i = 0; i < getListModel().size(); i++) {
                IToolPreferencesUi prefs = (IToolPreferencesUi) getListModel().getElementAt(i);
                List<LogRecord> messages = messageMap.get(prefs);
                if (messages != null) {
                    allMessages.addAll(messages);
                }
            }
        }
        messageListModel.clear();
        for (LogRecord message : allMessages) {
            messageListModel.addElement(message);
        }
    }

    JList getList() {
        return list;
    }

    DefaultListModel getListModel() {
        return (DefaultListModel) getList().getModel();
    }

    /**
     * Select a valid index. Generally 0 if there are items available.
     */
    void updateSelectedIndex() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                int size = getListModel().getSize();
                int index = getList().getSelectedIndex();
                if (size > 0 && index < 0) {
                    index = 0;
                }
                getList().setSelectedIndex(index);
            }
        });
    }

    /**
     * Switch the panel in the settings panel to the one currently selected in the list. Updates the title to match the
     * name of the current preferences.
     */
    void updateSettingsPanel() {
        int selection = getList().getSelectedIndex();
        if (selection >= 0) {
            IToolPreferencesUi prefs = (IToolPreferencesUi) getListModel().getElementAt(selection);
            String format = EditorStrings.APPLICATION_SETTINGS_FORMAT.toString();
            String title = MessageFormat.format(format, prefs.getName());
            settingsPanel.setBorder(BorderFactory.createTitledBorder(title));
            cards.show(settingsPanel, prefs.getName());
        }
    }

}

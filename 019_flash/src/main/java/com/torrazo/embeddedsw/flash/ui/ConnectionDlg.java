/*
 * Builds a dialog with a ConnectionPanel in the center and a right-aligned Close button below it.
 * The constructor builds everything once through initComponents. The button runs the closeDialog
 * action, which the Swing Application Framework finds by name, and the window's close box disposes
 * the dialog the same way.
 */
package com.torrazo.embeddedsw.flash.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Dialog holding the {@link ConnectionPanel}: the processor used for programming
 * and the system ID checks.
 */
public class ConnectionDlg extends JDialog {

    public ConnectionDlg(JFrame parent, boolean modal) {
        super(parent, modal);
        // The parent frame is handed on to the ConnectionPanel as well as being the dialog's
        // owner.
        initComponents(parent);
    }

    @Action
    public void closeDialog() {
        dispose();
    }

    private void initComponents(JFrame parent) {
        connectionPanel = new ConnectionPanel(parent);
        closePanel = new JPanel();
        closeButton = new JButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The title and the button text are read by key from the resource map of ConnectionDlg.
        // The NOI18N names are component names and are never shown.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(
                ConnectionDlg.class);
        setTitle(resourceMap.getString("HardwareConnections.title"));
        setName("HardwareConnections"); // NOI18N

        getContentPane().add(connectionPanel, BorderLayout.CENTER);

        closePanel.setName("closePanel"); // NOI18N
        closePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(
                ConnectionDlg.class, this);
        // The action is set before the text because setAction copies the action's name onto the
        // button; the setText call that follows then overrides it.
        closeButton.setAction(actionMap.get("closeDialog")); // NOI18N
        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        closeButton.setPreferredSize(new Dimension(85, 20));
        closePanel.add(closeButton);
        getContentPane().add(closePanel, BorderLayout.SOUTH);
        // pack sizes the dialog from the preferred sizes, including the 85 by 20 button, so a
        // caller can position it afterwards.
        pack();
    }
    private JButton closeButton;
    private JPanel closePanel;
    private ConnectionPanel connectionPanel;
}

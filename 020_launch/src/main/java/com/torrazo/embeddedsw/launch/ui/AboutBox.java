/*
 * Builds a modal dialog that lists the application title, the version and the build number in a
 * three-row grid, with a right-aligned Close button that disposes the dialog.
 */
package com.torrazo.embeddedsw.launch.ui;

import com.torrazo.version.AlteraVersion;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;

/**
 * Dialog showing the application title, version and build number.
 */
public class AboutBox extends JDialog
{
    public AboutBox(JFrame parent)
    {
        // true makes the dialog modal, so showing it blocks input to the parent until it is
        // closed.
        super(parent, true);
        initComponents();
    }

    @Action
    public void closeAboutBox()
    {
        dispose();
    }

    private void initComponents()
    {
        // The no-argument getResourceMap gives the application's own resource map, not one for
        // AboutBox, so this is the same Application.title the application uses elsewhere.
        String title = Application.getInstance().getContext().getResourceMap()
                .getString("Application.title");
        setTitle("About " + title);
        setName("aboutBox"); // NOI18N

        JPanel textPanel = new JPanel(new GridLayout(3, 1));
        textPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        textPanel.add(new JLabel(title));
        textPanel.add(new JLabel("Version: " + AlteraVersion.VERSION));
        textPanel.add(new JLabel("Build: " + AlteraVersion.BUILD_NUMBER));
        getContentPane().add(textPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton closeButton = new JButton();
        // The action is looked up by method name in the action map of AboutBox bound to this
        // instance; the "Close" text set next overrides the action's name.
        closeButton.setAction(Application.getInstance().getContext()
                .getActionMap(AboutBox.class, this).get("closeAboutBox"));
        closeButton.setText("Close");
        closeButton.setName("closeButton"); // NOI18N
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }
}

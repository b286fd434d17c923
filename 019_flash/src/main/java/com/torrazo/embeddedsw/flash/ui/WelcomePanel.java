/*
 * Shows one centered label whose text comes from the resource map of WelcomePanel, with 40-pixel
 * empty margins above and below and 10-pixel margins at the sides.
 */
package com.torrazo.embeddedsw.flash.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Placeholder shown in place of the memory tabs until flash settings are created or opened.
 */
public class WelcomePanel extends JPanel {

    /**
     * The parent frame is not used; construction only builds the label.
     */
    public WelcomePanel(JFrame parent) {
        initComponents();
    }

    private void initComponents() {
        welcomeLabel = new JLabel();
        setName("Welcome"); // NOI18N
        setBorder(BorderFactory.createEmptyBorder(40, 10, 40, 10));
        setLayout(new BorderLayout());
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(
                WelcomePanel.class);
        // If the key is missing from the resource map, the label text is whatever getString
        // returns for it.
        welcomeLabel.setText(resourceMap.getString("welcomeLabel.text")); // NOI18N
        welcomeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        welcomeLabel.setName("welcomeLabel"); // NOI18N
        add(welcomeLabel, BorderLayout.CENTER);
    }

    private JLabel welcomeLabel;
}

package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.ui.util.UiUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddSettingDialog extends JDialog {
    private JTextField settingValueField;
    private JTextField settingNameField;
    private boolean ok;
    private static final long serialVersionUID = 1L;

    public AddSettingDialog(JPanel parent) {
        super((Frame) UiUtils.getWindow(parent), true);
    }

    public void init() {
        setTitle("Add Makefile Setting");
        setName("add_setting_dialog");
        JPanel panel = getAddSettingPanel();
        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(null);

    }

    private JPanel getAddSettingPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        {
            JPanel namePanel = new JPanel();
            JLabel jLabel1 = new JLabel();
            jLabel1.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
            jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
            jLabel1.setText("Setting Name:  ");
            jLabel1.setMaximumSize(new Dimension(110, 15));
            jLabel1.setMinimumSize(new Dimension(110, 15));
            jLabel1.setPreferredSize(new Dimension(110, 15));
            namePanel.add(jLabel1);

            settingNameField = new JTextField();
            settingNameField.setName("name_text");
            settingNameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
            settingNameField.setMinimumSize(new Dimension(150, 19));
            settingNameField.setPreferredSize(new Dimension(150, 19));
            namePanel.add(settingNameField);
            panel.add(namePanel);
        }
        {
            JPanel valuePanel = new JPanel();
            JLabel jLabel2 = new JLabel();
            jLabel2.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
            jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
            jLabel2.setText("Setting Value:  ");
            jLabel2.setMaximumSize(new Dimension(110, 15));
            jLabel2.setMinimumSize(new Dimension(110, 15));
            jLabel2.setPreferredSize(new Dimension(110, 15));
            valuePanel.add(jLabel2);

            settingValueField = new JTextField();
            settingValueField.setName("value_text");
            settingValueField.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
            settingValueField.setMinimumSize(new Dimension(150, 19));
            settingValueField.setPreferredSize(new Dimension(150, 19));
            valuePanel.add(settingValueField);
            panel.add(valuePanel);
        }
        {
            JPanel buttonPanel = new JPanel();
            JButton okButton = new JButton();
            okButton.setText("OK");
            okButton.setName("ok_button");
            okButton.setMaximumSize(new Dimension(72, 20));
            okButton.setMinimumSize(new Dimension(72, 20));
            okButton.setPreferredSize(new Dimension(72, 20));
            okButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    ok = true;
                    dispose();
                }
            });
            JButton notOkButton = new JButton();
            notOkButton.setText("Cancel");
            notOkButton.setMaximumSize(new Dimension(72, 20));
            notOkButton.setMinimumSize(new Dimension(72, 20));
            notOkButton.setPreferredSize(new Dimension(72, 20));
            notOkButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    dispose();
                }
            });
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            buttonPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
            buttonPanel.add(okButton);
            buttonPanel.add(notOkButton);
            panel.add(Box.createVerticalStrut(20));
            panel.add(buttonPanel);

        }
        return panel;
    }

    public String getKey() {
        return settingNameField.getText();
    }

    public String getValue() {
        return settingValueField.getText();
    }

    public boolean isOk() {
        return ok;
    }
}

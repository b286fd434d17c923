/*
 * Dialog that shows the conversion properties held by a memory files model and writes them back on
 * OK. The constructor builds the components and then copies the model values into the fields, so
 * the fields exist before initValues runs. OK and Cancel are bound through the Swing Application
 * Framework action map to okDialog and cancelDialog. The labels and the title come from the
 * resource map of this class.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.IFileModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Dialog to edit the conversion properties of the file selected in a memory tab:
 * boot loader, base and end address, CPU reset address and extra arguments.
 */
@SuppressWarnings("serial")
public class FilePropertiesDlg extends JDialog {
	private final IMemoryFilesModel memoryFilesModel;

	public FilePropertiesDlg(IMemoryFilesModel memoryFilesModel, JFrame parent,
			boolean modal) {
		// Modality is the caller's choice; when modal, showing the dialog blocks until OK, Cancel
		// or closing the window disposes it.
		super(parent, modal);
		this.memoryFilesModel = memoryFilesModel;
		initComponents();
		initValues();
	}

	private void initValues() {
		bootloaderTextField.setText(memoryFilesModel.getBootloader());
		baseAddressTextField.setText(memoryFilesModel.getBaseAddressFile());
		endAddressTextField.setText(memoryFilesModel.getEndAddress());
		resetAddressTextField.setText(memoryFilesModel.getCpuResetAddress());
		IFileModel fileModel = memoryFilesModel.getFileModel();
		// Extra arguments live on the file model, which may be absent; in that case the field
		// stays empty.
		if (fileModel != null)
			extraArgsTextField.setText(fileModel.getExtraArgs());
	}

	@Action
	public void cancelDialog() {
		// Closing here discards the edits, because the fields are only copied to the model in
		// okDialog.
		dispose();
	}

	@Action
	public void okDialog() {
		// Each field is copied back exactly as typed, with no parsing or checking of the
		// addresses.
		memoryFilesModel.setBootloader(bootloaderTextField.getText());
		memoryFilesModel.setBaseAddressFile(baseAddressTextField.getText());
		memoryFilesModel.setEndAddress(endAddressTextField.getText());
		memoryFilesModel.setCpuResetAddress(resetAddressTextField.getText());
		// Extra arguments are read from the file model but written through the memory files model.
		memoryFilesModel.setExtraArgs(extraArgsTextField.getText());
		dispose();
	}

	private void initComponents() {
		propertiesPanel = new JPanel();
		bootloaderTextField = new JTextField();
		baseAddressTextField = new JTextField();
		endAddressTextField = new JTextField();
		resetAddressTextField = new JTextField();
		extraArgsTextField = new JTextField();
		okCancelPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		// Closing the window disposes the dialog the same way Cancel does, leaving the model
		// unchanged.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		ResourceMap resourceMap = Application.getInstance().getContext()
				.getResourceMap(FilePropertiesDlg.class);
		setTitle(resourceMap.getString("FileProperties.title")); // NOI18N
		setName("FileProperties"); // NOI18N

		propertiesPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		propertiesPanel.setName("propertiesPanel"); // NOI18N
		// Five rows of label and field pairs, one for each addField call below, in that order.
		propertiesPanel.setLayout(new GridLayout(5, 2, 4, 4));
		addField(resourceMap, "bootloader", bootloaderTextField);
		addField(resourceMap, "baseAddress", baseAddressTextField);
		addField(resourceMap, "endAddress", endAddressTextField);
		addField(resourceMap, "resetAddress", resetAddressTextField);
		addField(resourceMap, "extraArgs", extraArgsTextField);
		getContentPane().add(propertiesPanel, BorderLayout.CENTER);

		okCancelPanel.setName("okCancelPanel"); // NOI18N
		okCancelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// The action map resolves the @Action methods of this instance by name, so renaming
		// okDialog or cancelDialog breaks these buttons.
		ActionMap actionMap = Application.getInstance().getContext()
				.getActionMap(FilePropertiesDlg.class, this);
		okButton.setAction(actionMap.get("okDialog")); // NOI18N
		// The text is set after the action, so it replaces whatever name the action gave the
		// button.
		okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
		okButton.setName("okButton"); // NOI18N
		okButton.setPreferredSize(new Dimension(85, 20));
		okCancelPanel.add(okButton);
		cancelButton.setAction(actionMap.get("cancelDialog")); // NOI18N
		cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
		cancelButton.setName("cancelButton"); // NOI18N
		cancelButton.setPreferredSize(new Dimension(85, 20));
		okCancelPanel.add(cancelButton);
		getContentPane().add(okCancelPanel, BorderLayout.SOUTH);
		pack();
	}

	private void addField(ResourceMap resourceMap, String name, JTextField textField) {
		// Resource keys are derived from the name; for example "bootloader" reads
		// "bootloaderLabel.text" and names the field "bootloaderTextField".
		JLabel label = new JLabel(resourceMap.getString(name + "Label.text")); // NOI18N
		label.setName(name + "Label"); // NOI18N
		propertiesPanel.add(label);
		textField.setName(name + "TextField"); // NOI18N
		textField.setPreferredSize(new Dimension(360, 20));
		propertiesPanel.add(textField);
	}

	private JTextField baseAddressTextField;
	private JTextField bootloaderTextField;
	private JButton cancelButton;
	private JTextField endAddressTextField;
	private JTextField extraArgsTextField;
	private JButton okButton;
	private JPanel okCancelPanel;
	private JPanel propertiesPanel;
	private JTextField resetAddressTextField;
}

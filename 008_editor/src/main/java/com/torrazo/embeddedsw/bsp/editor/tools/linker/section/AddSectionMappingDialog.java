/*
 * Modal dialog that collects a section name and one of the current memory regions, then asks the
 * tool's BSP model to add the mapping. init builds the content from the model, so it must be
 * called before the dialog is shown. Each key released in the name field recomputes whether Add is
 * allowed, and Enter triggers Add when it is enabled. Add, Cancel and Escape all dispose the
 * dialog; only Add changes the model.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.section;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.LinkerScriptTool;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.ui.util.UiUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Dialog adding a linker section mapping: a section name and the memory region it is placed in.
 */
public class AddSectionMappingDialog extends javax.swing.JDialog
{
	private final LinkerScriptTool tool;
	private JTextField sectionNameField;
	private JComboBox<String> regionComboBox;
	private JButton addButton;

	AddSectionMappingDialog(LinkerScriptTool tool)
	{
		// The dialog is modal over the window holding the editor component, cast to Frame, so
		// setVisible blocks until the dialog is disposed.
		super((Frame) UiUtils.getWindow(tool.getEditor().getComponent()), true);
		this.tool = tool;
	}

	public void init()
	{
		setTitle("Add Section Mapping");
		getContentPane().add(getAddSectionMappingPanel());
		pack();
		// Passing null centers the dialog on the screen.
		setLocationRelativeTo(null);
	}

	private JPanel getAddSectionMappingPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(Box.createVerticalStrut(20));

		sectionNameField = new JTextField();
		sectionNameField.setName("section_name");
		sectionNameField.setPreferredSize(new Dimension(150, 19));
		BspEditorUtils.addTooltip(EditorStrings.SECTION_NAME_TEXT_HELP, sectionNameField);
		// keyReleased is used rather than keyTyped, so the field text already includes the key
		// when the button state is computed.
		sectionNameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e)
			{
				enableAddButton();
				if (e.getKeyCode() == KeyEvent.VK_ENTER && addButton.isEnabled()) {
					addButton.doClick();
				}
			}
		});
		panel.add(createRow("Section Name:", sectionNameField));

		regionComboBox = new JComboBox<String>();
		regionComboBox.setName("region_combo");
		regionComboBox.setPreferredSize(new Dimension(150, 20));
		BspEditorUtils.addTooltip(EditorStrings.SECTION_REGION_COMBO_HELP, regionComboBox);
		// Regions are listed in model order; the combo selects the first added item by default, so
		// when any region exists only a name is needed to enable Add.
		for (MemoryRegion region : tool.getModel().getCurrentMemoryRegions()) {
			regionComboBox.addItem(region.getName());
		}
		panel.add(createRow("Memory Region:", regionComboBox));

		addButton = new JButton("Add");
		addButton.setName("add_button");
		BspEditorUtils.addTooltip(EditorStrings.SECTION_ADD_BUTTON_HELP, addButton);
		// Add starts disabled, and only key releases in the name field call enableAddButton to
		// enable it.
		addButton.setEnabled(false);
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				addSectionMapping();
				dispose();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(addButton);
		buttonPanel.add(cancelButton);
		panel.add(Box.createVerticalStrut(20));
		panel.add(buttonPanel);

		AbstractAction escapeAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ev)
			{
				dispose();
			}
		};
		KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		// WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog wherever focus is inside it,
		// including the text field.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeStroke, "ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE", escapeAction);

		return panel;
	}

	private JPanel createRow(String text, JComponent field)
	{
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel(text);
		label.setPreferredSize(new Dimension(110, 15));
		row.add(label);
		row.add(field);
		return row;
	}

	private void addSectionMapping()
	{
		// The name is trimmed as in enableAddButton, so the name added is the same one that was
		// checked for duplicates.
		String name = sectionNameField.getText().trim();
		String region = (String) regionComboBox.getSelectedItem();
		// The console is cleared first so that only messages from this add remain; the model is
		// then validated only if the add left the global status valid.
		tool.getModel().resetMessageConsole();
		tool.getModel().addLinkerSectionMapping(name, region);

		if (StatusModel.getInstance().isValid()) {
			tool.getModel().validate();
		}
	}

	/** Add is enabled for a new, non-empty section name and a chosen region. */
	private void enableAddButton()
	{
		String name = sectionNameField.getText().trim();
		// Example: a name of two spaces trims to empty and keeps Add disabled, and ".text" is
		// rejected when a ".text" mapping already exists; names compare case-sensitively.
		boolean enable = name.length() > 0 && regionComboBox.getSelectedItem() != null;
		for (SectionMapping mapping : tool.getModel().getCurrentSectionMappings()) {
			if (mapping.getSectionName().equals(name)) {
				enable = false;
			}
		}
		addButton.setEnabled(enable);
	}
}

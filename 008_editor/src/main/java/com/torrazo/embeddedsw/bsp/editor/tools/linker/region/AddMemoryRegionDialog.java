/*
 * Modal Swing dialog that collects a linker memory region's name, size, memory device and offset,
 * and hands them to the tool's BSP model. The constructor only sets the owner and modality, so
 * init() must be called next to build the form, pack it and center it. Key and action listeners on
 * the inputs call enableAddButton, which re-reads all four inputs and enables Add only when the
 * offset and size parse with Long.decode and the name and device are non-empty. Add runs
 * addRegionButtonActionPerformed and then disposes the dialog; Cancel and Escape dispose it
 * without touching the model.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.region;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class AddMemoryRegionDialog extends javax.swing.JDialog
{

	/**
	 * Supplies the model that lists memory devices and receives the new region, and the editor
	 * component used to find the owner window.
	 */
	IEditorTool<BspModelProxy> tool;

	JComboBox addRegionDeviceSelectorComboBox;
	/**
	 * Device description last read from the combo box; the combo handler, enableAddButton and the
	 * add handler each overwrite it.
	 */
	private String memory;
	private JTextField offsetField;
	private JTextField regionNameField;
	private JTextField sizeField;
	private JButton addRegionButton;

	/** Creates new form AddMemoryRegionDialog */
	AddMemoryRegionDialog(IEditorTool<BspModelProxy> tool)
	{
		// The window found for the editor component is cast to Frame, so a window of another type
		// throws ClassCastException here; true makes the dialog modal, so showing it blocks the
		// caller until dispose.
		super((Frame) UiUtils.getWindow(tool.getEditor().getComponent()), true);
		this.tool = tool;
	}

	/**
	 * Must run once after construction and before the dialog is shown, since the constructor
	 * builds no components.
	 */
	public void init()
	{
		setTitle("Add Memory Region");
		JPanel panel = getAddMemoryRegionPanel();
		getContentPane().add(panel);

		pack();
		// A null reference centers the dialog on the screen rather than over the owner window.
		setLocationRelativeTo(null);
	}

	/**
	 * Builds a vertical stack of name, size, device and offset rows above the button row. As side
	 * effects it assigns the input fields, fills the device list through updateRegions and binds
	 * Escape on the root pane.
	 */
	private JPanel getAddMemoryRegionPanel()
	{
		JPanel regionOffsetPanel = new JPanel();
		JPanel addMemoryRegionPanel = new JPanel();
		JPanel regionNamePanel = new JPanel();
		JPanel regionSizePanel = new JPanel();
		JLabel regionNameLabel = new JLabel();
		regionNameField = new JTextField();
		BspEditorUtils.addTooltip(EditorStrings.REGION_TEXT_HELP, regionNameField);
		JLabel resionSizeLabel = new JLabel();
		sizeField = new JTextField();
		BspEditorUtils.addTooltip(EditorStrings.REGION_SIZE_TEXT_HELP, sizeField);
		addRegionButton = new JButton();
		BspEditorUtils.addTooltip(EditorStrings.REGION_ADD_BUTTON_HELP, addRegionButton);
		JButton cancelButton = new JButton();
		JPanel memoryDevicePanel = new JPanel();
		JLabel memoryDeviceLabel = new JLabel();
		JLabel regionOffsetLabel = new JLabel();
		offsetField = new JTextField();
		BspEditorUtils.addTooltip(EditorStrings.REGION_OFFSET_TEXT_HELP, offsetField);
		JPanel buttonPanel = new JPanel();

		addMemoryRegionPanel.setLayout(new BoxLayout(addMemoryRegionPanel, BoxLayout.Y_AXIS));

		addMemoryRegionPanel.add(Box.createVerticalStrut(20));

		regionNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		regionNamePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));

		regionSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		regionSizePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));

		regionNameLabel.setFont(new Font("Dialog", 0, 12));
		regionNameLabel.setText("Region Name:  ");
		regionNameLabel.setMaximumSize(new Dimension(110, 15));
		regionNameLabel.setMinimumSize(new Dimension(110, 15));
		regionNameLabel.setPreferredSize(new Dimension(110, 15));
		regionNamePanel.add(regionNameLabel);

		regionNameField.setName("region_name");
		regionNameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		regionNameField.setMinimumSize(new Dimension(150, 19));
		regionNameField.setPreferredSize(new Dimension(150, 19));
		// This fires on Enter in the name field, but its handler checks the size field, not the
		// name.
		regionNameField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				regionNameFieldActionPerformed(evt);
			}
		});
		regionNameField.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e)
			{
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				// Re-checking before handling Enter means the click sees the current text; doClick
				// does nothing while Add is still disabled.
				enableAddButton();
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					addRegionButton.requestFocusInWindow();
					addRegionButton.doClick();

				}
			}
		});
		regionNamePanel.add(regionNameField);

		resionSizeLabel.setFont(new Font("Dialog", 0, 12));
		resionSizeLabel.setText("Region Size: ");
		resionSizeLabel.setMaximumSize(new Dimension(110, 15));
		resionSizeLabel.setMinimumSize(new Dimension(110, 15));
		resionSizeLabel.setPreferredSize(new Dimension(110, 15));
		regionSizePanel.add(resionSizeLabel);

		sizeField.setName("region_size");
		sizeField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 19));
		sizeField.setMinimumSize(new Dimension(150, 19));
		sizeField.setPreferredSize(new Dimension(150, 19));
		sizeField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				sizeFieldActionPerformed(evt);
			}
		});
		KeyListener sizeListener = new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e)
			{
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				// Enter submits through Add before any parse check, so pressing it never raises
				// the number error dialog.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					addRegionButton.requestFocusInWindow();
					addRegionButton.doClick();
					return;
				}
				enableAddButton();
				String value = sizeField.getText();
				// An empty field and a bare "0x" are valid beginnings of a number, so typing
				// "0x1000" shows no error while only "0x" is present.
				if (value.equals("")) {
					return;
				}

				if (value.toLowerCase().equals("0x")) {
					return;
				}
				// On backspace the parse check is skipped, so deleting characters never shows an
				// error; for example, after "12zz" becomes "12z" no dialog appears, although
				// typing the first "z" showed one.
				boolean isbackspace = false;
				if (e.getKeyChar() == '\b') {
					isbackspace = true;
				}

				if (!isbackspace) {
					try {
						// Long.decode accepts decimal, hex with a 0x, 0X or # prefix, and octal
						// with a leading 0, plus an optional sign: "0x1000" gives 4096 and "010"
						// gives 8, while "08" fails.
						Long.decode(value);
					} catch (NumberFormatException e1) {
						JOptionPane.showMessageDialog(addMemoryRegionPanel, e1);
					}
				}
				enableAddButton();
			}
		};
		sizeField.addKeyListener(sizeListener);
		regionSizePanel.add(sizeField);

		addMemoryRegionPanel.add(regionNamePanel);

		addMemoryRegionPanel.add(Box.createVerticalStrut(1));

		addMemoryRegionPanel.add(regionSizePanel);

		memoryDevicePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		memoryDevicePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));

		regionOffsetPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		regionOffsetPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));

		memoryDeviceLabel.setFont(new Font("Dialog", 0, 12));
		memoryDeviceLabel.setText("Memory Device: ");
		memoryDeviceLabel.setMaximumSize(new Dimension(110, 15));
		memoryDeviceLabel.setMinimumSize(new Dimension(110, 15));
		memoryDeviceLabel.setPreferredSize(new Dimension(110, 15));
		memoryDevicePanel.add(memoryDeviceLabel);

		addRegionDeviceSelectorComboBox = new JComboBox();
		BspEditorUtils.addTooltip(EditorStrings.REGION_DEVICE_COMBO_HELP,
				addRegionDeviceSelectorComboBox);
		addRegionDeviceSelectorComboBox.setName("device_combo");
		addRegionDeviceSelectorComboBox.setFont(new Font("Dialog", 0, 12));
		// Starts empty; updateRegions fills it from the model further down.
		addRegionDeviceSelectorComboBox.setModel(new DefaultComboBoxModel(new String[] {}));
		addRegionDeviceSelectorComboBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		addRegionDeviceSelectorComboBox.setMinimumSize(new Dimension(150, 20));
		addRegionDeviceSelectorComboBox.setPreferredSize(new Dimension(150, 20));
		// Adding the first device can select it and fire this listener; the text fields and Add
		// button it reads are created above, so that call finds them.
		addRegionDeviceSelectorComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				memoryComboBoxActionPerformed(evt);
			}
		});
		updateRegions();

		memoryDevicePanel.add(addRegionDeviceSelectorComboBox);

		memoryDevicePanel.add(Box.createHorizontalStrut(10));
		regionOffsetLabel.setFont(new Font("Dialog", 0, 12));
		regionOffsetLabel.setText("Memory Offset:");
		regionOffsetLabel.setMaximumSize(new Dimension(110, 15));
		regionOffsetLabel.setMinimumSize(new Dimension(110, 15));
		regionOffsetLabel.setPreferredSize(new Dimension(110, 15));
		regionOffsetPanel.add(regionOffsetLabel);

		offsetField.setName("region_offset");
		offsetField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 19));
		offsetField.setMinimumSize(new Dimension(150, 19));
		offsetField.setPreferredSize(new Dimension(150, 19));
		offsetField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				offsetFieldActionPerformed(evt);
			}
		});
		offsetField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e)
			{
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					addRegionButton.requestFocusInWindow();
					addRegionButton.doClick();
					return;
				}
				enableAddButton();
				String value = offsetField.getText();
				if (value.equals("")) {
					return;
				}

				if (value.toLowerCase().equals("0x")) {
					return;
				}
				boolean isbackspace = false;
				if( e.getKeyChar() == '\b') {
					isbackspace = true;
				}
				
				if( !isbackspace) {
				try {
					Long.decode(value);
				} catch (NumberFormatException e1) {
					JOptionPane.showMessageDialog(addMemoryRegionPanel, e1);
				}
				}
				enableAddButton();
			}
		});
		regionOffsetPanel.add(offsetField);

		addMemoryRegionPanel.add(memoryDevicePanel);

		addMemoryRegionPanel.add(Box.createVerticalStrut(1));

		addMemoryRegionPanel.add(regionOffsetPanel);

		addRegionButton.setText("Add");
		addRegionButton.setMaximumSize(new Dimension(72, 20));
		addRegionButton.setMinimumSize(new Dimension(72, 20));
		addRegionButton.setPreferredSize(new Dimension(72, 20));
		// The dialog is disposed after the handler even when the handler returns early on an empty
		// input.
		addRegionButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				addRegionButtonActionPerformed(evt);
				dispose();
			}
		});
		// Add starts disabled and stays so until enableAddButton accepts every input.
		addRegionButton.setEnabled(false);

		cancelButton.setText("Cancel");
		cancelButton.setMaximumSize(new Dimension(72, 20));
		cancelButton.setMinimumSize(new Dimension(72, 20));
		cancelButton.setPreferredSize(new Dimension(72, 20));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				dispose();
			}
		});

		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		buttonPanel.add(addRegionButton);
		buttonPanel.add(cancelButton);

		addMemoryRegionPanel.add(Box.createVerticalStrut(20));

		addMemoryRegionPanel.add(buttonPanel);

		// Bound in the WHEN_IN_FOCUSED_WINDOW map so Escape closes the dialog whichever field has
		// focus.
		AbstractAction escapeAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ev)
			{
				dispose();
			}
		};
		KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(escapeStroke, "ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE", escapeAction);

		return addMemoryRegionPanel;

	}

	/**
	 * A null device set leaves the combo box as it is, while an empty set clears it, leaving no
	 * selection so Add stays disabled. Each item is a device's slave description, and that string
	 * is what is later passed to the model as the memory argument.
	 */
	private void updateRegions()
	{

		Set<IMemoryDevice> devices = tool.getModel().getMemoryDevices();
		if (devices == null) {
			return;
		}
		addRegionDeviceSelectorComboBox.removeAllItems();

		if (devices.size() == 0) {
			return;
		}

		for(IMemoryDevice device : devices) {
			addRegionDeviceSelectorComboBox.addItem(device.getSlaveDesc());
		}
	}

	private void regionNameFieldActionPerformed(java.awt.event.ActionEvent evt)
	{

		// Enter in the name field shows an error for a blank size too, since Long.decode rejects
		// an empty string.
		String value = sizeField.getText();
		try {
			Long.decode(value);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, e);
			return;
		}
		enableAddButton();
	}

	private void offsetFieldActionPerformed(java.awt.event.ActionEvent evt)
	{

		enableAddButton();
	}

	/**
	 * Records the chosen device and re-evaluates Add, so changing the device alone can enable the
	 * button.
	 */
	private void memoryComboBoxActionPerformed(java.awt.event.ActionEvent evt)
	{

		JComboBox src = (JComboBox) evt.getSource();
		memory = (String) src.getSelectedItem();
		enableAddButton();
	}

	/**
	 * Unlike the key listener, Enter here reports a blank or "0x" size as an error, because no
	 * prefix is let through.
	 */
	private void sizeFieldActionPerformed(java.awt.event.ActionEvent evt)
	{
		String value = sizeField.getText();
		try {
			Long.decode(value);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, e);
			return;
		}
		enableAddButton();
	}

	/**
	 * Disables Add first, then returns silently if the size, offset, name or device is empty; the
	 * size and offset reach the model as the raw strings typed, such as "0x1000", not as parsed
	 * numbers.
	 */
	protected void addRegionButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		addRegionButton.setEnabled(false);
		String sSize = sizeField.getText();
		if (sSize.equals("")) {
			return;
		}
		String sOffset = offsetField.getText();
		if (sOffset.equals("")) {
			return;
		}
		String name = regionNameField.getText();
		if (name.equals("")) {
			return;
		}
		memory = (String) addRegionDeviceSelectorComboBox.getSelectedItem();
		if (memory.equals("")) {
			return;
		}

		// Clearing the console before the add means any messages shown afterwards come from this
		// add.
		tool.getModel().resetMessageConsole();
		tool.getModel().addLinkerMemoryRegion(name, sSize, memory, sOffset);

		// The model is validated only when the status model reports a valid state after the add.
		if (StatusModel.getInstance().isValid()) {
			tool.getModel().validate();
		}
	}

	/**
	 * Disables Add first so that each early return leaves it off; it turns on only after the
	 * offset and size are both non-empty and decodable, then the name is non-empty, then a device
	 * is selected. For example, offset "0x100", size "4096", name "ram" and a selected device
	 * enable it.
	 */
	private void enableAddButton()
	{
		addRegionButton.setEnabled(false);
		final String sSize = sizeField.getText();
		final String sOffset = offsetField.getText();
		if (sOffset.equals("")) {
			return;
		}
		if (sSize.equals("")) {
			return;
		}

		try {
			Long.decode(sOffset);
		} catch (NumberFormatException e) {
			return;
		}
		try {
			Long.decode(sSize);
		} catch (NumberFormatException e) {
			return;
		}
		String name = regionNameField.getText();
		if (name.equals("")) {
			return;
		}
		memory = (String) addRegionDeviceSelectorComboBox.getSelectedItem();
		// no device is selected when the model has no memory devices
		if (memory == null || memory.equals("")) {
			return;
		}

		addRegionButton.setEnabled(true);
		// Making Add the default button lets Enter anywhere in the dialog trigger it once it is
		// enabled.
		this.getRootPane().setDefaultButton(addRegionButton);
	}

}

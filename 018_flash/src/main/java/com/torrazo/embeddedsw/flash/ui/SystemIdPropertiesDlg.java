/*
 * A read-only dialog that shows system ID values held by the ConnectionModel singleton in five
 * disabled text fields. The constructor first builds the widgets in initComponents, then recolours
 * the fields, then wires each field to one model property through a small converter class that
 * turns raw values into display text. Null, empty or "not found" values are all shown as "Not
 * Found". The converters ignore writes, so the dialog never changes the model. Closing the window
 * or pressing the cancel button disposes the dialog.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.ConnectionModel;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import java.awt.Color;

import javax.swing.UIManager;

import org.jdesktop.application.Action;

/**
 * Dialog to present the system ID information of the current project
 */
public class SystemIdPropertiesDlg extends javax.swing.JDialog {

	private javax.swing.JPanel acceptTimestampPanel;
	private javax.swing.JPanel buttonsPanel;
	private javax.swing.JButton cancelButton;
	/**
	 * Shows the connected hash in hexadecimal. The field below it,
	 * connectedSystemIdTimestampTextField, shows the connected timestamp in decimal; both come
	 * from Long properties of the connection model.
	 */
	private javax.swing.JTextField connectedSystemIdHashTextField;
	private javax.swing.JTextField connectedSystemIdTimestampTextField;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JPanel jPanel25;
	private javax.swing.JPanel jPanel27;
	private javax.swing.JPanel jPanel32;
	private javax.swing.JPanel jPanel34;
	/**
	 * Shows the compared base, hash and timestamp values. These three fields,
	 * systemIdBaseTextField, systemIdHashTextField and timestampTextField, are fed from String
	 * properties, so they share StringConverter.
	 */
	private javax.swing.JTextField systemIdBaseTextField;
	private javax.swing.JTextField systemIdHashTextField;
	private javax.swing.JPanel timestampPanel;
	private javax.swing.JTextField timestampTextField;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param modal
	 */
	public SystemIdPropertiesDlg(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// This must run first, because it creates every text field that the colour changes and
		// bindings below dereference.
		initComponents();

		// Update some colors
		Color bgColor = (Color) UIManager.getLookAndFeel().getDefaults()
				.get("TextField.inactiveBackground");
		// This overrides the background read from the resource map in initComponents, because it
		// runs afterwards. The five disabled fields end up with the look and feel's inactive
		// text-field colour, or with null if that key is absent.
		systemIdHashTextField.setBackground(bgColor);
		connectedSystemIdHashTextField.setBackground(bgColor);
		systemIdBaseTextField.setBackground(bgColor);
		timestampTextField.setBackground(bgColor);
		connectedSystemIdTimestampTextField.setBackground(bgColor);

		// The bindings are made after the colours are set, and they push the current model values
		// into the fields straight away.
		initBindings();
		setAlwaysOnTop(true);
		setName("systemIdPropertiesDlg");
	}

	/**
	 * Init Bindings
	 */
	private void initBindings() {
		// The adapter is built with observeChanges set to true, so it listens to the model's
		// property changes. Bound fields refresh whenever the model fires one of the named
		// properties, not just when the dialog opens.
		IConnectionModel connectionModel = ConnectionModel.getInstance();
		BeanAdapter<IConnectionModel> connectionModelAdapter = new BeanAdapter<IConnectionModel>(
				connectionModel, true);
		ValueModel systemIdBaseModel = connectionModelAdapter
				.getValueModel("compareSystemIdBase");

		// Maps a String property to display text. Both null and the sentinels "" and "-1" become
		// "Not Found". Any other string passes through unchanged; for example "A1B2" is shown as
		// "A1B2". A non-String value would make the cast throw ClassCastException.
		class StringConverter extends AbstractConverter {
			public StringConverter(ValueModel subject) {
				super(subject);
			}

			public Object convertFromSubject(Object arg0) {
				String value = null;
				if (arg0 != null) {
					value = (String) arg0;
				}

				// The sentinel check comes before the plain pass-through, so "-1" is never shown
				// literally.
				if (value != null
						&& (value.equals("") || value
								.equals("-1"))) {
					return "Not Found";
				}

				if (value != null) {
					return value;
				}

				return "Not Found";
			}

			/**
			 * The empty override makes the binding one-way. Edits to the text are not written back
			 * to the model, which matches the fields being disabled.
			 */
			public void setValue(Object arg0) {

			}
		}
		Bindings.bind(systemIdBaseTextField, new StringConverter(systemIdBaseModel));

		ValueModel systemIdHashModel = connectionModelAdapter
				.getValueModel("compareSystemIdHash");
		Bindings.bind(systemIdHashTextField, new StringConverter(systemIdHashModel));

		ValueModel timestampModel = connectionModelAdapter
				.getValueModel("compareTimestamp");
		Bindings.bind(timestampTextField, new StringConverter(timestampModel));

		ValueModel connectedSystemIdHashModel = connectionModelAdapter
				.getValueModel("connectedSystemIdHash");
		// Formats a Long as lower-case hexadecimal with a 0x prefix. For example, 255L is shown as
		// "0xff". Long.toHexString treats negative values as unsigned, so -2L is shown as
		// "0xfffffffffffffffe". Null, or a value equal to IConnectionModel.VALUE_NOT_FOUND, is
		// shown as "Not Found".
		class HexConverter extends AbstractConverter {
			public HexConverter(ValueModel subject) {
				super(subject);
			}

			public Object convertFromSubject(Object arg0) {
				Long value = null;
				if (arg0 != null) {
					value = (Long) arg0;
				}

				if (value != null && value.equals(IConnectionModel.VALUE_NOT_FOUND)) {
					return "Not Found";
				}

				if (value != null) {
					return "0x" + Long.toHexString(value.longValue());
				}

				return "Not Found";
			}

			public void setValue(Object arg0) {

			}
		}
		Bindings.bind(connectedSystemIdHashTextField,
				new HexConverter(connectedSystemIdHashModel));

		ValueModel connectedTimestampModel = connectionModelAdapter
				.getValueModel("connectedSystemTimestamp");
		// Works like HexConverter but prints in decimal. For example, 1234L is shown as "1234",
		// while null or VALUE_NOT_FOUND gives "Not Found".
		class LongConverter extends AbstractConverter {
			public LongConverter(ValueModel subject) {
				super(subject);
			}

			public Object convertFromSubject(Object arg0) {
				Long value = null;
				if (arg0 != null) {
					value = (Long) arg0;
				}

				if (value != null && value.equals(IConnectionModel.VALUE_NOT_FOUND)) {
					return "Not Found";
				} else if (value != null) {
					return value.toString();
				}

				return "Not Found";
			}

			public void setValue(Object arg0) {
			}
		}
		Bindings.bind(connectedSystemIdTimestampTextField,
				new LongConverter(connectedTimestampModel));
	}

	/**
	 * Cancel Dialog Action
	 */
	@Action
	public void cancelDialog() {
		// Reached through the "cancelDialog" entry of the action map built in initComponents. If
		// this method is renamed, the cancel button is left without an action.
		dispose();
	}

	/**
	 * Init Components
	 */
	private void initComponents() {

		jPanel27 = new javax.swing.JPanel();
		jPanel34 = new javax.swing.JPanel();
		jLabel5 = new javax.swing.JLabel();
		systemIdBaseTextField = new javax.swing.JTextField();
		jPanel25 = new javax.swing.JPanel();
		jLabel4 = new javax.swing.JLabel();
		systemIdHashTextField = new javax.swing.JTextField();
		jPanel32 = new javax.swing.JPanel();
		jLabel6 = new javax.swing.JLabel();
		connectedSystemIdHashTextField = new javax.swing.JTextField();
		timestampPanel = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		timestampTextField = new javax.swing.JTextField();
		acceptTimestampPanel = new javax.swing.JPanel();
		jLabel8 = new javax.swing.JLabel();
		connectedSystemIdTimestampTextField = new javax.swing.JTextField();
		buttonsPanel = new javax.swing.JPanel();
		cancelButton = new javax.swing.JButton();

		// Closing the window disposes the dialog, just as the cancel action does, so both ways out
		// release it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		// All label texts, colours, fonts and the title are looked up under keys of the form
		// "<componentName>.<property>" in this class's resource map.
		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application
				.getInstance().getContext()
				.getResourceMap(SystemIdPropertiesDlg.class);
		setTitle(resourceMap.getString("Form.title")); // NOI18N
		setName("Form"); // NOI18N

		jPanel27.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1,
				1));
		jPanel27.setMaximumSize(null);
		jPanel27.setName("jPanel27"); // NOI18N
		jPanel27.setOpaque(false);
		// Five rows stacked one above the other. The order of the add calls below sets the order
		// on screen: base, hash, connected hash, timestamp, then connected timestamp.
		jPanel27.setLayout(new java.awt.GridLayout(5, 1));

		jPanel34.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 8, 1,
				1));
		jPanel34.setAlignmentX(0.0F);
		jPanel34.setName("jPanel34"); // NOI18N
		jPanel34.setLayout(new javax.swing.BoxLayout(jPanel34,
				javax.swing.BoxLayout.LINE_AXIS));

		jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
		jLabel5.setAlignmentX(0.5F);
		jLabel5.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		// The very large maximum width lets the label take up extra horizontal space, while the
		// text field next to it is capped at 3200. The label is right-aligned, so its text sits
		// against the field.
		jLabel5.setMaximumSize(new java.awt.Dimension(32000,
				20));
		jLabel5.setMinimumSize(new java.awt.Dimension(200, 20));
		jLabel5.setName(""); // NOI18N
		jLabel5.setPreferredSize(new java.awt.Dimension(200, 20));
		jPanel34.add(jLabel5);

		systemIdBaseTextField.setBackground(resourceMap
				.getColor("systemIdBaseTextField.background")); // NOI18N
		// Every field uses the font from the connectedSystemIdTimestampTextField.font key, so
		// changing that one resource restyles all five.
		systemIdBaseTextField.setFont(resourceMap
				.getFont("connectedSystemIdTimestampTextField.font")); // NOI18N
		// The value 2 is SwingConstants.LEFT, so the text is left-aligned.
		systemIdBaseTextField.setHorizontalAlignment(2);
		systemIdBaseTextField.setBorder(javax.swing.BorderFactory
				.createEmptyBorder(1, 4, 1, 1));
		systemIdBaseTextField.setDisabledTextColor(resourceMap
				.getColor("systemIdBaseTextField.disabledTextColor")); // NOI18N
		// The field is disabled so it cannot be edited. Its text is drawn in the disabled text
		// colour set just above, which keeps it readable.
		systemIdBaseTextField.setEnabled(false);
		systemIdBaseTextField.setMaximumSize(new java.awt.Dimension(3200, 20));
		systemIdBaseTextField.setMinimumSize(new java.awt.Dimension(100, 20));
		systemIdBaseTextField.setName("systemIdBaseTextField"); // NOI18N
		systemIdBaseTextField.setPreferredSize(new java.awt.Dimension(100, 20));
		jPanel34.add(systemIdBaseTextField);

		jPanel27.add(jPanel34);

		jPanel25.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 8, 1,
				1));
		jPanel25.setAlignmentX(0.0F);
		jPanel25.setName("jPanel25"); // NOI18N
		jPanel25.setLayout(new javax.swing.BoxLayout(jPanel25,
				javax.swing.BoxLayout.LINE_AXIS));

		jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
		jLabel4.setAlignmentX(0.5F);
		jLabel4.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		jLabel4.setMaximumSize(new java.awt.Dimension(32000,
				20));
		jLabel4.setMinimumSize(new java.awt.Dimension(200, 20));
		jLabel4.setName(""); // NOI18N
		jLabel4.setPreferredSize(new java.awt.Dimension(200, 20));
		jPanel25.add(jLabel4);

		systemIdHashTextField.setBackground(resourceMap
				.getColor("systemIdHashTextField.background")); // NOI18N
		systemIdHashTextField.setFont(resourceMap
				.getFont("connectedSystemIdTimestampTextField.font")); // NOI18N
		systemIdHashTextField.setHorizontalAlignment(2);
		systemIdHashTextField.setBorder(javax.swing.BorderFactory
				.createEmptyBorder(1, 4, 1, 1));
		systemIdHashTextField.setDisabledTextColor(resourceMap
				.getColor("systemIdHashTextField.disabledTextColor")); // NOI18N
		systemIdHashTextField.setEnabled(false);
		systemIdHashTextField.setMaximumSize(new java.awt.Dimension(3200, 20));
		systemIdHashTextField.setMinimumSize(new java.awt.Dimension(100, 20));
		systemIdHashTextField.setName("systemIdHashTextField"); // NOI18N
		systemIdHashTextField.setPreferredSize(new java.awt.Dimension(100, 20));
		jPanel25.add(systemIdHashTextField);

		jPanel27.add(jPanel25);

		jPanel32.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 8, 1,
				1));
		jPanel32.setAlignmentX(0.0F);
		jPanel32.setName("jPanel32"); // NOI18N
		jPanel32.setOpaque(false);
		jPanel32.setLayout(new javax.swing.BoxLayout(jPanel32,
				javax.swing.BoxLayout.LINE_AXIS));

		jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
		jLabel6.setAlignmentX(0.5F);
		jLabel6.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		jLabel6.setMaximumSize(new java.awt.Dimension(32000,
				20));
		jLabel6.setMinimumSize(new java.awt.Dimension(200, 20));
		jLabel6.setName(""); // NOI18N
		jLabel6.setPreferredSize(new java.awt.Dimension(200, 20));
		jPanel32.add(jLabel6);

		connectedSystemIdHashTextField.setBackground(resourceMap
				.getColor("connectedSystemIdHashTextField.background")); // NOI18N
		connectedSystemIdHashTextField.setFont(resourceMap
				.getFont("connectedSystemIdTimestampTextField.font")); // NOI18N
		connectedSystemIdHashTextField.setHorizontalAlignment(2);
		connectedSystemIdHashTextField.setBorder(javax.swing.BorderFactory
				.createEmptyBorder(1, 4, 1, 1));
		connectedSystemIdHashTextField.setDisabledTextColor(resourceMap
				.getColor("connectedSystemIdHashTextField.disabledTextColor")); // NOI18N
		connectedSystemIdHashTextField.setEnabled(false);
		connectedSystemIdHashTextField.setMaximumSize(new java.awt.Dimension(
				3200, 20));
		connectedSystemIdHashTextField.setMinimumSize(new java.awt.Dimension(
				100, 20));
		connectedSystemIdHashTextField
				.setName("connectedSystemIdHashTextField"); // NOI18N
		connectedSystemIdHashTextField.setPreferredSize(new java.awt.Dimension(
				100, 20));
		jPanel32.add(connectedSystemIdHashTextField);

		jPanel27.add(jPanel32);

		timestampPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1,
				8, 1, 1));
		timestampPanel.setAlignmentX(0.0F);
		timestampPanel.setName("timestampPanel"); // NOI18N
		timestampPanel.setLayout(new javax.swing.BoxLayout(timestampPanel,
				javax.swing.BoxLayout.LINE_AXIS));

		jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
		jLabel2.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		jLabel2.setMaximumSize(new java.awt.Dimension(32000,
				20));
		jLabel2.setMinimumSize(new java.awt.Dimension(200, 20));
		jLabel2.setName(""); // NOI18N
		jLabel2.setPreferredSize(new java.awt.Dimension(200, 20));
		timestampPanel.add(jLabel2);

		timestampTextField.setBackground(resourceMap
				.getColor("timestampTextField.background")); // NOI18N
		timestampTextField.setFont(resourceMap
				.getFont("connectedSystemIdTimestampTextField.font")); // NOI18N
		timestampTextField.setHorizontalAlignment(2);
		timestampTextField.setBorder(javax.swing.BorderFactory
				.createEmptyBorder(1, 4, 1, 1));
		timestampTextField.setDisabledTextColor(resourceMap
				.getColor("timestampTextField.disabledTextColor")); // NOI18N
		timestampTextField.setEnabled(false);
		timestampTextField.setMaximumSize(new java.awt.Dimension(3200, 20));
		timestampTextField.setMinimumSize(new java.awt.Dimension(100, 20));
		timestampTextField.setName("timestampTextField"); // NOI18N
		timestampTextField.setPreferredSize(new java.awt.Dimension(100, 20));
		timestampPanel.add(timestampTextField);

		jPanel27.add(timestampPanel);

		acceptTimestampPanel
				.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 8, 1,
						1));
		acceptTimestampPanel.setAlignmentX(0.0F);
		acceptTimestampPanel.setName("acceptTimestampPanel"); // NOI18N
		acceptTimestampPanel.setLayout(new javax.swing.BoxLayout(
				acceptTimestampPanel, javax.swing.BoxLayout.LINE_AXIS));

		jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel8.setText(resourceMap.getString("jLabel8.text")); // NOI18N
		jLabel8.setAlignmentX(0.5F);
		jLabel8.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		jLabel8.setMaximumSize(new java.awt.Dimension(32000,
				20));
		jLabel8.setMinimumSize(new java.awt.Dimension(200, 20));
		jLabel8.setName(""); // NOI18N
		jLabel8.setPreferredSize(new java.awt.Dimension(200, 20));
		acceptTimestampPanel.add(jLabel8);

		connectedSystemIdTimestampTextField
				.setBackground(resourceMap
						.getColor("connectedSystemIdTimestampTextField.background")); // NOI18N
		connectedSystemIdTimestampTextField
				.setFont(resourceMap
						.getFont("connectedSystemIdTimestampTextField.font")); // NOI18N
		connectedSystemIdTimestampTextField.setHorizontalAlignment(2);
		connectedSystemIdTimestampTextField
				.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 4, 1,
						1));
		connectedSystemIdTimestampTextField
				.setDisabledTextColor(resourceMap
						.getColor("connectedSystemIdTimestampTextField.disabledTextColor")); // NOI18N
		connectedSystemIdTimestampTextField.setEnabled(false);
		connectedSystemIdTimestampTextField.setMaximumSize(new java.awt.Dimension(3200,
				20));
		connectedSystemIdTimestampTextField.setMinimumSize(new java.awt.Dimension(
				100, 20));
		connectedSystemIdTimestampTextField
				.setName("connectedSystemIdTimestampTextField"); // NOI18N
		connectedSystemIdTimestampTextField
				.setPreferredSize(new java.awt.Dimension(100, 20));
		acceptTimestampPanel.add(connectedSystemIdTimestampTextField);

		jPanel27.add(acceptTimestampPanel);

		// The grid of rows goes at the top of the content pane, and the cancel button panel goes
		// at the bottom.
		getContentPane().add(jPanel27, java.awt.BorderLayout.PAGE_START);

		buttonsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1,
				4, 1, 1));
		buttonsPanel.setMaximumSize(new java.awt.Dimension(10000, 32));
		buttonsPanel.setName("buttonsPanel"); // NOI18N
		buttonsPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.RIGHT));

		// The action map is resolved against this dialog instance, so "cancelDialog" calls this
		// object's @Action method.
		javax.swing.ActionMap actionMap = org.jdesktop.application.Application
				.getInstance().getContext()
				.getActionMap(SystemIdPropertiesDlg.class, this);
		cancelButton.setAction(actionMap.get("cancelDialog")); // NOI18N
		cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
		cancelButton.setAlignmentX(0.5F);
		cancelButton.setMaximumSize(new java.awt.Dimension(80, 20));
		cancelButton.setMinimumSize(new java.awt.Dimension(80, 20));
		cancelButton.setName("cancelButton"); // NOI18N
		cancelButton.setPreferredSize(new java.awt.Dimension(80, 20));
		buttonsPanel.add(cancelButton);

		getContentPane().add(buttonsPanel, java.awt.BorderLayout.SOUTH);

		// Sizes the dialog from the preferred sizes: a 200-pixel label plus a 100-pixel field per
		// row, plus the borders.
		pack();
	}
}

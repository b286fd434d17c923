/*
 * Shows a BSP's linker section mappings in a sortable three-column table (section, region, device)
 * and lets the user change the region of non-derived mappings, add, remove and restore them. Table
 * edits flow through a model listener into the BspModelProxy, which updates the mapping and
 * validates. The proxy or tool calls back into the public methods to refill or change rows.
 * Derived mappings are shown greyed and are read-only. The buttons stay disabled and the table
 * hidden until initSectionMappings has run once on the event dispatch thread.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.section;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspEditorTableCellRenderer;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.TableUtils;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.LinkerScriptTool;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Swing panel for viewing and editing the Section Mappings information of the
 * LinkerScriptTool
 * 
 */
public class SectionMappingsPanel extends javax.swing.JPanel {
	private static final long serialVersionUID = 1L;

	private JTable linkerSectionsTable;
	/**
	 * Shared cell editor for every region cell; its items are the region names from the linker
	 * generator and are reloaded by initComboBox.
	 */
	private JComboBox regionSelectorComboBox; // used for the region column in
												// table
	final LinkerScriptTool tool;
	private JButton addButton;
	private JButton removeButton;
	private JButton restoreButton;

	/**
	 * Column names and their model indices; the positions must match the order of the columns
	 * array built in initComponents.
	 */
	static final String SECTION_MAP_SECTION_COLUMN_NAME = "Linker Section Name";
	static final int SECTION_MAP_SECTION_COLUMN_POS = 0;
	static final String SECTION_MAP_REGION_COLUMN_NAME = "Linker Region Name";
	static final int SECTION_MAP_REGION_COLUMN_POS = 1;
	static final String SECTION_MAP_DEVICE_COLUMN_NAME = "Memory Device Name";
	static final int SECTION_MAP_DEVICE_COLUMN_POS = 2;
	static final String SECTION_MAP_REGION_UNDEFINED = "";

	public SectionMappingsPanel(LinkerScriptTool tool) {
		setName("memory_sections_panel");
		this.tool = tool;
		initComponents();
	}

	/**
	 * Called after a read from the .bsp file that updates the current section
	 * mappings. Force updates a dynamic table with specific runnable
	 * implementation.
	 */
	public void initSectionMappings() {

		// Both collections are fetched on the calling thread, but the rows are built later on the
		// event dispatch thread from these references.
		final Set<SectionMapping> derivedMappings = ((BspModelProxy) tool.getModel())
				.getDerivedSectionMappings();

		final List<SectionMapping> currentMappings = ((BspModelProxy) tool
				.getModel()).getCurrentSectionMappings();

		// must execute on event dispatch thread
		Runnable r = new Runnable() {
			public void run() {
				// The table and combo box are cleared before refilling, so repeated calls replace
				// the rows rather than append to them.
				regionSelectorComboBox.removeAllItems();
				DefaultTableModel model = (DefaultTableModel) linkerSectionsTable
						.getModel();
				model.setRowCount(0); // remove all rows from the table

				int row = 0;
				initComboBox();

				// handle data from linkerx.x
				for (SectionMapping mapping : currentMappings) {

					// Derived mappings are skipped here and added from derivedMappings below, so
					// each appears once and all derived rows follow the user rows in model order.
					if (mapping.isDerived()) {
						continue;
					}

					String regionName = mapping.getRegionName();
					MemoryRegion region = ((BspModelProxy) tool.getModel())
							.getLinkerMemoryRegion(mapping.getRegionName());
					IMemoryDevice device = null;
					String deviceName = null;

					if (region != null) {
						device = region.getDevice();

						if (device != null) {
							deviceName = device.getSlaveDesc();
						}
					} else {
						// A region name with no matching region is shown as a blank cell, and the
						// device cell stays blank too, as it does for a region without a device.
						regionName = null;
					}

					Object rowData[] = { mapping.getSectionName(), regionName,
							deviceName };
					model.insertRow(row++, rowData);
				}

				if (derivedMappings != null) {
					for (SectionMapping mapping : derivedMappings) {
						String regionName = mapping.getRegionName();
						MemoryRegion region = ((BspModelProxy) tool.getModel())
								.getLinkerMemoryRegion(mapping.getRegionName());
						IMemoryDevice device = null;
						String deviceName = null;

						if (region != null) {
							device = region.getDevice();

							if (device != null) {
								deviceName = device.getSlaveDesc();
							}
						} else {
							regionName = null;
						}

						Object rowData[] = { mapping.getSectionName(),
								regionName, deviceName };
						model.insertRow(row++, rowData);
					}
				}

				// setting this visible will force a redraw
				linkerSectionsTable.setVisible(true);
				// dynamically sort the table
				for (RowSorter.SortKey key : linkerSectionsTable.getRowSorter()
						.getSortKeys()) {
					if (!key.getSortOrder().equals(SortOrder.UNSORTED)) {
						linkerSectionsTable.getRowSorter().toggleSortOrder(
								key.getColumn());
						linkerSectionsTable.getRowSorter().toggleSortOrder(
								key.getColumn());
						break;
					}
				}
				TableUtils.packColumns(linkerSectionsTable, 2);
				linkerSectionsTable.setPreferredScrollableViewportSize(linkerSectionsTable.getPreferredSize());

				addButton.setEnabled(true);
				// The selection is normally cleared once the rows are removed, so Remove is
				// disabled unless a row is still selected.
				if (linkerSectionsTable.getSelectedRow() == -1) {
					removeButton.setEnabled(false);
				}

				restoreButton.setEnabled(true);
			}
		};
		// invoke code on the UI thread.
		EventQueue.invokeLater(r);
	}

	/**
	 * Initialize the model for the region selector combo box.
	 */
	public void initComboBox() {

		// If the BSP or its linker generator is missing, the combo box keeps its current items,
		// which initSectionMappings has already cleared.
		IBsp bsp = ((BspModelProxy) tool.getModel()).getBsp();

		if (bsp != null) {
			ILinkerXGenerator gen = bsp
					.getLinkerXGenerator();

			if (gen != null) {
				Set<MemoryRegion> regions = gen.getCurrentMemoryRegions();
				regionSelectorComboBox.removeAllItems();

				for (MemoryRegion region : regions) {
					regionSelectorComboBox.addItem(region.getName());
				}

			}
		}
	}

	/**
	 * Create the GUI for the section mappings table and buttons
	 */
	@SuppressWarnings("serial")
	private void initComponents() {

		regionSelectorComboBox = new JComboBox();

		JScrollPane sectionScrollPane = new javax.swing.JScrollPane();
		linkerSectionsTable = new javax.swing.JTable();
		linkerSectionsTable.setName("memory_sections_table");
		linkerSectionsTable.setShowGrid(false);
		linkerSectionsTable.setShowVerticalLines(true);
		linkerSectionsTable.setIntercellSpacing(new java.awt.Dimension(1, 0));
		linkerSectionsTable.setBorder(javax.swing.BorderFactory
				.createEtchedBorder());
		setLayout(new java.awt.BorderLayout());

		Font newFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);
		linkerSectionsTable.setFont(newFont);

		String[] columns = new String[] { SECTION_MAP_SECTION_COLUMN_NAME,
				SECTION_MAP_REGION_COLUMN_NAME, SECTION_MAP_DEVICE_COLUMN_NAME };

		// Table model whose only editable cell is the region of a non-derived mapping; the row
		// index it receives is a model index, because JTable converts view indices before calling
		// it.
		@SuppressWarnings("unchecked")
		class SectionMappingTableModel extends DefaultTableModel {
			private static final long serialVersionUID = 1L;

			public SectionMappingTableModel(String columns[]) {
				super(new Object[][] {}, columns);
			}

			@Override
			public boolean isCellEditable(int row, int col) {

				if (col == SECTION_MAP_SECTION_COLUMN_POS) {
					return false; // section names are not editable
				}

				if (col == SECTION_MAP_DEVICE_COLUMN_POS) {
					return false; // device names are not editable
				}

				// The section name in the row decides whether it is derived, so a derived row's
				// region cannot be changed through the editor.
				if (((BspModelProxy) tool.getModel())
						.isDerivedSectionMapping((String) getValueAt(row,
								SECTION_MAP_SECTION_COLUMN_POS))) {

					return false;
				}

				return true;
			}
		}

		SectionMappingTableModel model = new SectionMappingTableModel(columns);
		linkerSectionsTable.setModel(model);
		// Only the section-name key starts as ASCENDING; the UNSORTED keys for the other two
		// columns leave the ordering to section name alone.
		RowSorter<SectionMappingTableModel> sorter = new TableRowSorter<SectionMappingTableModel>(
				model);
		// set default sort to be by section name only
		List<RowSorter.SortKey> sectionTableSortKeys = new ArrayList<RowSorter.SortKey>();
		sectionTableSortKeys.add(new RowSorter.SortKey(
				SECTION_MAP_SECTION_COLUMN_POS, SortOrder.ASCENDING));
		sectionTableSortKeys.add(new RowSorter.SortKey(
				SECTION_MAP_REGION_COLUMN_POS, SortOrder.UNSORTED));
		sectionTableSortKeys.add(new RowSorter.SortKey(
				SECTION_MAP_DEVICE_COLUMN_POS, SortOrder.UNSORTED));
		sorter.setSortKeys(sectionTableSortKeys);
		linkerSectionsTable.setRowSorter(sorter);
		// add listeners
		linkerSectionsTable.getModel().addTableModelListener(
				new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						// Every model change, including rows inserted by initSectionMappings,
						// reaches sectionTableModelEvent, which acts only on UPDATE events.
						sectionTableModelEvent(e);
					}
				});

		// setup the combo box for the region column
		TableColumn column = linkerSectionsTable.getColumnModel().getColumn(
				SECTION_MAP_REGION_COLUMN_POS);
		// The region column edits through the shared combo box, so the chosen value is one of the
		// names loaded by initComboBox.
		column.setCellEditor(new DefaultCellEditor(regionSelectorComboBox));

		sectionScrollPane.setViewportView(linkerSectionsTable);

		DefaultListCellRenderer listRenderer = new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel ret = (JLabel) super.getListCellRendererComponent(list,
						value, index, isSelected, cellHasFocus);
				ret.setHorizontalAlignment(LEFT);
				return ret;
			}
		};
		regionSelectorComboBox.setRenderer(listRenderer);

		// Turned off after the model and region editor are set, so a structure change in the model
		// does not rebuild the columns and drop the combo box editor.
		linkerSectionsTable.setAutoCreateColumnsFromModel(false);
		// The Delete key is bound to the same handler as the Remove button, acting on the single
		// selected row.
		linkerSectionsTable.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");

		linkerSectionsTable.getActionMap().put("delete", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				deleteKeyEventHandler(e);
			}
		});

		DefaultTableCellRenderer cellRenderer = new BspEditorTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

				Component component = super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, row, column);

				if (component != null && component instanceof JLabel) {

					JLabel ret = (JLabel) component;

					if ((column == SECTION_MAP_SECTION_COLUMN_POS)
							|| (column == SECTION_MAP_DEVICE_COLUMN_POS)) {
						ret.setHorizontalAlignment(LEFT);
					} else if (column == SECTION_MAP_REGION_COLUMN_POS) {
						ret.setHorizontalAlignment(LEFT);
					}

					// The section name is read through the table, which takes a view row, to
					// decide whether the whole row is drawn as derived.
					String sectionName = (String) table.getValueAt(row,
							SECTION_MAP_SECTION_COLUMN_POS);

					if (((BspModelProxy) tool.getModel())
							.isDerivedSectionMapping(sectionName)) {

						// system specific coloring
						if (System.getProperty("os.name").toUpperCase()
								.startsWith("WIN")) {
							ret.setForeground((isSelected) ? Color.WHITE
									: Color.GRAY);
						} else {
							ret.setForeground(Color.GRAY);
						}
					} else {
						// system specific coloring
						if (System.getProperty("os.name").toUpperCase()
								.startsWith("WIN")) {
							ret.setForeground((isSelected) ? Color.WHITE
									: Color.BLACK);
						} else {
							ret.setForeground(Color.BLACK);
						}
					}
				}
				return component;
			}
		};

		ListSelectionModel selectionModel = linkerSectionsTable
				.getSelectionModel();

		class TableSelectionListener implements ListSelectionListener {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// Intermediate events while a selection is still changing are ignored; only the
				// final state sets the Remove button.
				if (e.getValueIsAdjusting())
					return;

				if (linkerSectionsTable.getSelectedRow() == -1) {
					removeButton.setEnabled(false);
				} else {
					removeButton.setEnabled(true);
				}
			}
		}

		selectionModel.addListSelectionListener(new TableSelectionListener());
		linkerSectionsTable.setDefaultRenderer(Object.class, cellRenderer);
		linkerSectionsTable.setDefaultRenderer(Long.class, cellRenderer);

		// Single selection means getSelectedRow is the only row the remove handlers need to
		// consider.
		linkerSectionsTable
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Since the table is tied into a dynamic sort, we have to force it to
		// refresh to get updated values.
		linkerSectionsTable.setVisible(false);

		linkerSectionsTable.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				JTable table = (JTable) e.getSource();
				int row = table.rowAtPoint(e.getPoint());

				// The clicked view row is converted so the section name comes from the model row
				// it shows, which differs once the sorter reorders rows.
				int modelrow = table.convertRowIndexToModel(row);

				String sectionName = (String) table.getModel().getValueAt(
						modelrow, SectionMappingsPanel.SECTION_MAP_SECTION_COLUMN_POS);

				// The context menu appears only on right clicks over non-derived rows, so derived
				// mappings offer no Add or Remove there.
				if ((e.getButton() == MouseEvent.BUTTON3)
						&& !((BspModelProxy) tool.getModel())
								.isDerivedSectionMapping(sectionName)) {
					JPopupMenu menu = createPopupMenu(row);
					menu.setVisible(true);
					menu.show(table, e.getPoint().x, e.getPoint().y);
				}

				// Any click sets Remove to whether the clicked row is non-derived, overriding the
				// selection listener's choice for derived rows.
				removeButton.setEnabled(!((BspModelProxy) tool.getModel())
						.isDerivedSectionMapping(sectionName));
			}

			@Override
			public void mousePressed(MouseEvent e) {
				return;
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				return;
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				return;
			}

			@Override
			public void mouseExited(MouseEvent e) {
				return;
			}
		});

		add(sectionScrollPane, java.awt.BorderLayout.CENTER);

		JPanel buttonPanel = getButtonPanel();

		add(buttonPanel, java.awt.BorderLayout.EAST);

		TitledBorder border = BorderFactory
				.createTitledBorder("Linker Section Mappings");
		border.setTitleColor(Color.black);
		setBorder(border);

		setPreferredSize(new Dimension(600, 100));
	}

	/**
	 * Returns a panel with Add, Remove and Restore Defaults buttons
	 */
	private JPanel getButtonPanel() {
		// Each button is fixed at this width and 19 pixels high by equal minimum, preferred and
		// maximum sizes, so BoxLayout stacks them at one size.
		int BUTTON_WIDTH = 170;
		// create button panel
		addButton = new JButton();
		BspEditorUtils.addTooltip(EditorStrings.ADD_SECTION_BUTTON_HELP,
				addButton);
		addButton.setName("add_section_button");
		addButton.setText("Add...");
		addButton
				.setMaximumSize(new java.awt.Dimension(BUTTON_WIDTH, 19));
		addButton
				.setMinimumSize(new java.awt.Dimension(BUTTON_WIDTH, 19));
		addButton
				.setPreferredSize(new java.awt.Dimension(BUTTON_WIDTH, 19));
		addButton
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						// Adding is handed to the tool; the new row reaches the table later
						// through addSectionMappingRow.
						tool.addButtonEventHandler(evt);
					}
				});

		restoreButton = new JButton();
		BspEditorUtils
				.addTooltip(EditorStrings.RESTORE_SECTIONS_BUTTON_HELP,
						restoreButton);
		restoreButton.setName("restore_sections_button");
		restoreButton.setText("Restore Defaults...");
		restoreButton.setMaximumSize(new java.awt.Dimension(BUTTON_WIDTH, 19));
		restoreButton.setMinimumSize(new java.awt.Dimension(BUTTON_WIDTH, 19));
		restoreButton
				.setPreferredSize(new java.awt.Dimension(BUTTON_WIDTH, 19));
		restoreButton
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						String messageStr = EditorStrings.RESTORE_DEFAULT_SECTIONS
								.toString();
						int ret = JOptionPane.showOptionDialog(
								SectionMappingsPanel.this, messageStr,
								"Restore Default Section Mappings",
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.WARNING_MESSAGE, null, null, 0);
						// Option 0 is the OK choice of an OK_CANCEL dialog; Cancel or closing the
						// dialog leaves the mappings untouched.
						if (ret == 0) {
							tool.restoreSectionMappings();
						}
					}
				});

		removeButton = new JButton();
		BspEditorUtils
				.addTooltip(EditorStrings.REMOVE_SECTION_BUTTON_HELP,
						removeButton);
		removeButton.setName("remove_section_button");
		removeButton.setText("Remove...");
		removeButton.setMaximumSize(new java.awt.Dimension(BUTTON_WIDTH, 19));
		removeButton.setMinimumSize(new java.awt.Dimension(BUTTON_WIDTH, 19));
		removeButton
				.setPreferredSize(new java.awt.Dimension(BUTTON_WIDTH, 19));
		removeButton
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						deleteKeyEventHandler(evt);
					}
				});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.add(addButton);
		buttonPanel.add(Box.createVerticalStrut(2));
		buttonPanel.add(removeButton);
		buttonPanel.add(Box.createVerticalStrut(2));
		buttonPanel.add(restoreButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder());

		// All three start disabled; initSectionMappings enables Add and Restore, and Remove
		// follows the selection.
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
		restoreButton.setEnabled(false);
		return buttonPanel;
	}

	/**
	 * remove the currently selected section from the model.
	 * 
	 * @param evt
	 */
	private void deleteKeyEventHandler(final java.awt.event.ActionEvent evt) {
		// The view index is converted to a model index before reading the section name, since the
		// sorter can reorder rows.
		int selectedRow = linkerSectionsTable.getSelectedRow();

		if (selectedRow != -1) {
			int modelrow = linkerSectionsTable.convertRowIndexToModel(
					selectedRow);
			DefaultTableModel model = (DefaultTableModel) linkerSectionsTable
					.getModel();

			String sMappingName = (String) model.getValueAt(modelrow,
					SECTION_MAP_SECTION_COLUMN_POS);

			// Nothing is removed from the table here; removeSectionFromModel asks for confirmation
			// and changes the model through the proxy.
			removeSectionFromModel(sMappingName);
		}
	}

	/**
	 * Every time a value in this table changes the linker .x file must be
	 * updated. In addition, if the memory region name changes, this
	 * invalidates the BSP and Linker.
	 * 
	 * @param e
	 */
	protected void sectionTableModelEvent(TableModelEvent e) {

		// Inserts and deletes are ignored, so filling the table in initSectionMappings does not
		// send updates back to the model.
		if (e.getType() == TableModelEvent.UPDATE) {
			int row = e.getFirstRow();
			int column = e.getColumn();

			// An update to the device column, including the one made below, is skipped, so writing
			// the device name does not run this handler again.
			if (row >= 0  && column != SECTION_MAP_DEVICE_COLUMN_POS) { // ignore header-row events and
										// device column updates
				TableModel model = (TableModel) e.getSource();

				// Get the new data that was just updated and update linkerx.x
				// file
				String sectionName = (String) model.getValueAt(row,
						SECTION_MAP_SECTION_COLUMN_POS);
				String regionName = (String) model.getValueAt(row,
						SECTION_MAP_REGION_COLUMN_POS);
				String deviceName = (String) model.getValueAt(row,
						SECTION_MAP_DEVICE_COLUMN_POS);

				ILinkerXGenerator gen = ((BspModelProxy) tool
						.getModel()).getBsp().getLinkerXGenerator();

				// If the memory region has changed, update the table
				// information
				final DefaultTableModel tableModel = (DefaultTableModel) linkerSectionsTable
						.getModel();
				// The region is looked up by the name just chosen in the region cell.
				MemoryRegion region = gen.getMemoryRegion(regionName);

				// If the region changed, update the device column
				if (region != null) {
					String updatedDeviceName = region.getDevice().getSlaveDesc();

					// The device cell is written only when its text differs, which fires one more
					// UPDATE event that the column check above then ignores.
					if (!updatedDeviceName.equals(deviceName)) {
						tableModel.setValueAt(
								region.getDevice().getSlaveDesc(), row,
								SECTION_MAP_DEVICE_COLUMN_POS);
					}
				}

				// Validation runs only when the proxy reports that the mapping was updated.
				if (((BspModelProxy) tool.getModel())
						.updateLinkerSectionMapping(sectionName, regionName)) {
					((BspModelProxy) tool.getModel()).validate();
				}
			}
		}
	}

	/**
	 * invoke in the event dispatch thread to remove row.
	 * 
	 * @param deletedSectionName
	 */
	public void deleteLinkerSectionRow(final String deletedSectionName) {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				DefaultTableModel model = (DefaultTableModel) linkerSectionsTable
						.getModel();

				// The loop walks view rows and converts each to a model row, so every model row is
				// checked once; the first name matching without regard to case is removed and the
				// loop stops.
				for (int row = 0; row < model.getRowCount(); row++) {
					int modelrow = linkerSectionsTable.convertRowIndexToModel(
							row);

					if (deletedSectionName.equalsIgnoreCase((String) model
							.getValueAt(modelrow, SECTION_MAP_SECTION_COLUMN_POS))) {
						model.removeRow(modelrow);
						break;
					}
				}
			}
		};
		EventQueue.invokeLater(r);
	}

	/**
	 * Add a new row to the table.
	 * 
	 * @param section
	 */
	public void addSectionMappingRow(SectionMapping section) {

		// Without a BSP or a linker generator no row is added.
		IBsp bsp = ((BspModelProxy) tool.getModel()).getBsp();
		ILinkerXGenerator gen = null;

		if (bsp != null) {
			gen = bsp.getLinkerXGenerator();
		}

		if (gen == null) {
			return;
		}

		DefaultTableModel tableModel = (DefaultTableModel) linkerSectionsTable
				.getModel();

		// The device text comes from the region named by the mapping, looked up through the
		// generator.
		tableModel
				.addRow(new Object[] {
						section.getSectionName(),
						section.getRegionName(),
						gen.getMemoryRegion(section.getRegionName()).getDevice()
								.getSlaveDesc() });
	}

	/**
	 * Popup menu for linker section table enables Add, Remove section mappings
	 * 
	 * @param row
	 */
	JPopupMenu createPopupMenu(final int row) {
		// The view row is converted once when the menu is built, so the Remove item acts on the
		// row that was right-clicked.
		final int modelrow = linkerSectionsTable.convertRowIndexToModel(
				row);
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem addItem = new JMenuItem("Add...", KeyEvent.VK_S);

		addItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The Add item opens the add dialog directly, whereas the Add button goes through
				// the tool's handler.
				AddSectionMappingDialog dlg = new AddSectionMappingDialog(tool);
				dlg.init();
				dlg.setVisible(true);
			}
		});

		popupMenu.add(addItem);

		JMenuItem deleteItem = new JMenuItem("Remove...", KeyEvent.VK_M);
		deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final DefaultTableModel tableModel = (DefaultTableModel) linkerSectionsTable
						.getModel();
				String sectionName = (String) tableModel.getValueAt(modelrow,
						SECTION_MAP_SECTION_COLUMN_POS);

				removeSectionFromModel(sectionName);
			}
		});

		popupMenu.add(deleteItem);

		// Remove is offered only while a row is selected, even though it acts on the clicked row.
		if (linkerSectionsTable.getSelectedRow() == -1) {
			deleteItem.setEnabled(false);
		} else {
			deleteItem.setEnabled(true);
		}

		return popupMenu;
	}

	/**
	 * Remove the specified linker section mapping from areas in the application.
	 * 
	 * @param sectionName
	 */
	protected void removeSectionFromModel(String sectionName) {

		// A derived mapping is refused with a warning before any confirmation, which covers the
		// Delete key, the button and the menu alike.
		if (((BspModelProxy) tool.getModel()).isDerivedSectionMapping(
				sectionName)) {
			String messageStr = "<html><b>" + sectionName
					+ "</b> cannot be removed. It is created during BSP generate.";

			JOptionPane.showMessageDialog(this, messageStr,
					"Remove Section Mapping", JOptionPane.WARNING_MESSAGE);
			return;
		}

		int ret = JOptionPane.showConfirmDialog(
				this,
				"<html>Do you want to remove the section mapping: <b>"
						+ sectionName + "</b> ? </html>",
				"Remove Section Mapping", JOptionPane.OK_CANCEL_OPTION);

		// On OK, the message console is reset before the mapping is deleted through the proxy, and
		// the model is validated afterwards.
		if (ret == 0) {
			((BspModelProxy) tool.getModel()).resetMessageConsole();
			((BspModelProxy) tool.getModel()).deleteLinkerSectionMapping(sectionName);
			removeButton.setEnabled(false);
			((BspModelProxy) tool.getModel()).validate();
		}
	}

	/**
	 * Asks the proxy to delete every non-derived mapping listed in the table, reading rows in
	 * model order; it does not remove rows from the table itself.
	 */
	public void deleteAllSections() {
		DefaultTableModel tableModel = (DefaultTableModel) linkerSectionsTable
				.getModel();

		for (int row = 0; row < tableModel.getRowCount(); row++) {
			String sectionName = (String) tableModel.getValueAt(row,
					SectionMappingsPanel.SECTION_MAP_SECTION_COLUMN_POS);

			if (!((BspModelProxy) tool.getModel()).isDerivedSectionMapping(
					sectionName)) {
				((BspModelProxy) tool.getModel()).deleteLinkerSectionMapping(sectionName);
			}
		}
	}
}

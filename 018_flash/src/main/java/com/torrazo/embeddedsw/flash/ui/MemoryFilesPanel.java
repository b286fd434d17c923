/*
 * A Swing panel that lists the files to be converted into flash images for one flash memory
 * device, with each file's conversion type and flash offset, and shows the generation and
 * programming command lines built for the currently selected file. The constructor builds the
 * widgets and the table, creates a memory-files model and binds four labels to it, then listens to
 * the settings, programmer, connection and memory-files models. Any property change from these
 * models re-exports the commands and refreshes the text areas on the event thread. Edits flow both
 * ways: table edits and combo-box choices write the type and offset into the model, and a
 * "fileModels" change rebuilds the rows and the two maps that link model rows to file models.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.IFileModel;
import com.torrazo.embeddedsw.flash.model.IFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.IProgrammerModel;
import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.ConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.FileModel;
import com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.MemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.internal.ProgrammerModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.utils.CommandExporter;
import com.torrazo.embeddedsw.flash.model.internal.utils.CommandLineToolsLauncher;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.utils.Nios2CpuInfo;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.ui.JRowModelTable;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.ValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

@SuppressWarnings("serial")
public class MemoryFilesPanel extends JPanel {
	/**
	 * Per-user preferences node for this package. It keeps the absolute path of the last added
	 * file under "lastAddedFile", and the file chooser starts from that path.
	 */
	private final Preferences prefNode;
	/**
	 * Assigned in initBindings rather than here, so initBindings must run before the constructor
	 * registers any listener on it. The selection listener, the combo boxes and the table listener
	 * all write the current file, type and offset into this model.
	 */
	private IMemoryFilesModel memoryFilesModel;
	/**
	 * Assigned as the last constructor step. Until then updateDisplayedGenerationCommandlines
	 * returns at once, so the direct calls made from the listener while the constructor runs
	 * export nothing.
	 */
	private final CommandExporter exporter;
	/**
	 * Set to null again after each showing, so propertiesDialog builds a fresh dialog every time.
	 */
	private JDialog propertiesDlg;
	private final JFrame parentFrame;
	/**
	 * Rebuilt together with rowToFileModelMap on every table rebuild. Keys and values are model
	 * row indexes, not view indexes, so a view row must pass through convertRowIndexToModel before
	 * any lookup. Both maps stay null until the first rebuild.
	 */
	private Map<FileModel, Integer> fileModelToRowMap;
	private Map<Integer, FileModel> rowToFileModelMap;

	/**
	 * The ordinals serve as model column indexes: filename 0, conversion type 1, offset 2.
	 * Reordering the constants changes which column every setup and lookup line targets.
	 */
	private enum TableColumn {
		FILENAME_COL, CONVERSIONTYPE_COL, OFFSET_COL
	};

	/**
	 * Custom table model needed to override the isCellEditable to disallow
	 * editing of the filename column.
	 */
	class CustomTableModel extends DefaultTableModel {

		/**
		 * Starts with zero rows. rebuildFilesTable inserts one row per file model.
		 */
		public CustomTableModel(String[] columns) {
			super(new Object[][] {}, columns);
		}

		public boolean isCellEditable(int row, int col) {
			// Note that the data/cell address is constant,
			// no matter where the cell appears onscreen.
			// Only table cells in the last 2 columns are editable:
			if (col == TableColumn.FILENAME_COL.ordinal()) {
				return false;
			}

			return true;
		}

		/**
		 * Delegates to DefaultTableModel, which reports Object for every column, so the renderer
		 * registered for Object in initTable draws every cell.
		 */
		@SuppressWarnings("rawtypes")
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return super.getColumnClass(columnIndex);
		}

	}

	/**
	 * Custom Flash table to allow to override the getCellEditor to allow to get
	 * cell editors by id (name)
	 */
	class JFlashFilesTable<M extends DefaultTableModel> extends
			JRowModelTable<M> {
		/**
		 * The same map instance as the panel's rowToFileModelMap. setRowMap swaps it on each
		 * rebuild.
		 */
		private Map<Integer, FileModel> rowMap;

		/**
		 * Converts the view row to a model row, finds that row's file model, and asks the column's
		 * row editor model for an editor keyed by the file's unique id. In the conversion-type
		 * column this returns the combo box built for that file in rebuildFilesTable. It falls
		 * back to the table's default editor when the column has no row editor model, the row is
		 * unmapped, or no editor is registered under the id.
		 */
		public TableCellEditor getCellEditor(int row, int col) {
			int modelrow = (this.convertRowIndexToModel(row));
			IFileModel fileModel = rowMap.get(modelrow);
			RowEditorModel rowModel = getRowEditorModel(col);
			if (rowModel != null && fileModel != null) {
				@SuppressWarnings("unchecked")
				TableCellEditor tmpEditor = rowModel.getEditor(fileModel
						.getUniqueId());
				if (tmpEditor != null)
					return tmpEditor;
			}
			return super.getCellEditor(row, col);
		}

		/**
		 * Must be called whenever the panel replaces its row map, otherwise getCellEditor keeps
		 * looking rows up in the old map.
		 */
		public void setRowMap(Map<Integer, FileModel> rowToFileModelMap) {
			rowMap = rowToFileModelMap;
		}
	};

	/**
	 * Creates new form MemoryFilesPanel
	 * 
	 * @param parentFrame
	 *            the frame that owns the file properties dialog
	 */
	public MemoryFilesPanel(JFrame parentFrame) {

		// The order matters. initComponents creates the table, initTable installs its model and
		// listeners, and only then are names, colours and the sorter applied.
		this.parentFrame = parentFrame;
		initComponents();
		initTable();
		instrumentForTests();
		// This look-and-feel colour replaces the backgrounds that initComponents read from the
		// resource map.
		Color bgColor = (Color) UIManager.getLookAndFeel().getDefaults()
				.get("TextField.inactiveBackground");
		generatedCommandTextArea.setBackground(bgColor);
		programmingCommandTextArea.setBackground(bgColor);
		// With a row sorter the view order can differ from the model order, which is why selection
		// and removal convert view rows to model rows.
		filesTable.setAutoCreateRowSorter(true);
		// Must come before any listener registration below, because it creates memoryFilesModel.
		initBindings();
		prefNode = Preferences.userNodeForPackage(MemoryFilesPanel.class);
		// One listener shared by five models. On the event thread it re-exports the commands and
		// updates the button states, and it logs any exception as SEVERE instead of letting it
		// propagate.
		PropertyChangeListener updateCommandViewListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(
					PropertyChangeEvent evt) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						try {
							updateDisplayedGenerationCommandlines();
							enableButtons();
						} catch (Exception e) {
							LoggingModelUtils.logStatus(Level.SEVERE,
									e.getMessage());
						}
					}

					// Remove and Properties are enabled only while a row is selected.
					// updateDisplayedGenerationCommandlines posts its own runnable, which runs
					// after this one and leaves Properties enabled only when a generation command
					// exists for the current file.
					private void enableButtons() {
						if (filesTable.getSelectedRow() != -1) {
							removeButton.setEnabled(true);
							propertiesButton.setEnabled(true);
						} else {
							removeButton.setEnabled(false);
							propertiesButton.setEnabled(false);
						}
					}
				});
			}
		};

		IFlashSettingsModel flashSettingsModel = FlashSettingsModel
				.getInstance();
		flashSettingsModel.addPropertyChangeListener(updateCommandViewListener);

		IProgrammerModel programmerModel = ProgrammerModel.getInstance();
		programmerModel.addPropertyChangeListener(updateCommandViewListener);

		ISystemConsoleConnectionModel systemConsoleConnectionModel = SystemConsoleConnectionModel
				.getInstance();
		// The system console connection model can be null. In that case it is simply not observed.
		if (systemConsoleConnectionModel != null)
			systemConsoleConnectionModel
					.addPropertyChangeListener(updateCommandViewListener);

		IConnectionModel connectionModel = ConnectionModel.getInstance();
		connectionModel.addPropertyChangeListener(updateCommandViewListener);

		// The memory-files model gets the shared listener and also the property-specific listener
		// below, so some of its changes export the commands twice.
		memoryFilesModel.addPropertyChangeListener(updateCommandViewListener);

		memoryFilesModel.addPropertyChangeListener(new PropertyChangeListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void propertyChange(
					PropertyChangeEvent evt) {
				// A new file list rebuilds the table, refreshes the commands and revalidates the
				// models. A null list skips the rebuild but still refreshes the commands.
				if (evt.getPropertyName().equals("fileModels")) {
					List<FileModel> fileModels = (List<FileModel>) evt.getNewValue();
					if (fileModels != null)
						rebuildFilesTable(fileModels);
					try {
						updateDisplayedGenerationCommandlines();
					} catch (Exception e) {
						LoggingModelUtils.logStatus(Level.SEVERE,
								e.getMessage());
					}
					ModelUtilities.validateModels();
				} else if (evt.getPropertyName().equals(
						"extraArgs")) {
					// Copies the new extra arguments onto the model's current file model, if one
					// is set, before the commands are regenerated.
					String extraArgs = (String) evt.getNewValue();
					if(memoryFilesModel.getFileModel() != null)
						memoryFilesModel.getFileModel().setExtraArgs(extraArgs);
					try {
						updateDisplayedGenerationCommandlines();
					} catch (Exception e) {
						LoggingModelUtils.logStatus(Level.SEVERE,
								e.getMessage());
					}
					ModelUtilities.validateModels();
				} else if (evt.getPropertyName().equals(
						"fileModel")) {
					try {
						updateDisplayedGenerationCommandlines();
					} catch (Exception e) {
						LoggingModelUtils.logStatus(Level.SEVERE,
								e.getMessage());
					}
					ModelUtilities.validateModels();
				} else if (evt.getPropertyName().equals(
						"memoryOffset")) {
					try {
						updateDisplayedGenerationCommandlines();
					} catch (Exception e) {
						LoggingModelUtils.logStatus(Level.SEVERE,
								e.getMessage());
					}
					ModelUtilities.validateModels();
				} else if (evt.getPropertyName().equals(
						"fileType")) {
					try {
						// After a type change, writes the current file's memory offset into that
						// file's offset cell on the event thread. The write fires an UPDATE on the
						// offset column, and the table listener sends the offset back to the model
						// through getOffset. For an ELF file getOffset returns "<no offset>", and
						// the project is marked as changed.
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								if ((memoryFilesModel == null)
										|| (memoryFilesModel.getFileModel() == null)) {
									return;
								}
								// The row is null when the current file model is not in the table
								// as last built. The cell is then left alone.
								Integer row = fileModelToRowMap
										.get(memoryFilesModel.getFileModel());
								if (row != null) {
									filesTable.getModel().setValueAt(
											memoryFilesModel.getFileModel()
													.getMemoryOffset(),
											row, TableColumn.OFFSET_COL
													.ordinal());
								}
							}
						});

						updateDisplayedGenerationCommandlines();
					} catch (Exception e) {
						LoggingModelUtils.logStatus(Level.SEVERE,
								e.getMessage());
					}
					ModelUtilities.validateModels();
				} else if (evt.getPropertyName().equals(
						"fileOffset")) {
					try {
						updateDisplayedGenerationCommandlines();
					} catch (Exception e) {
						LoggingModelUtils.logStatus(Level.SEVERE,
								e.getMessage());
					}
					ModelUtilities.validateModels();
				} else if (evt.getPropertyName().equals(
						"baseAddress")) {
					// If this is the zipfs base address we need to pull out
					// the
					// relative address for the string.
					IFlashSettingsModel flashSettingsModel = FlashSettingsModel
							.getInstance();
					// Acts only when the new base address equals the zipfs base in the flash
					// settings. Other base address changes leave the zipfs labels as they are.
					if (flashSettingsModel.getZipFsBase() != null
							&& flashSettingsModel.getZipFsBase().equals(
									evt.getNewValue())) {
						updateZipFsDisplay(flashSettingsModel);
					}

				}

			}

			// Copies the zipfs offset from the flash settings into the model, and the binding then
			// shows it in zipfsOffsetLabel. It also enables both zipfs labels, which start
			// disabled.
			private void updateZipFsDisplay(
					final IFlashSettingsModel flashSettingsModel) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						memoryFilesModel.setRoZipFsOffset(flashSettingsModel
								.getZipFsOffset());
						zipfsOffsetLabel.setEnabled(true);
						zipfsLabel.setEnabled(true);
					}

				});
			}

			// Clears the table and refills it on the event thread in list order, so list element i
			// becomes model row i in both maps. For each file it builds a combo box named after
			// the file's unique id and registers its cell editor in the conversion-type row editor
			// model under that id. getCellEditor later finds the editor by that id.
			private void rebuildFilesTable(final List<FileModel> fileModels) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						fileModelToRowMap = new HashMap<FileModel, Integer>();
						rowToFileModelMap = new HashMap<Integer, FileModel>();
						filesTable.setRowMap(rowToFileModelMap);
						DefaultTableModel model = (DefaultTableModel) filesTable
								.getModel();
						// Setting the row count to zero fires a delete event, which the table
						// listener ignores.
						model.setRowCount(0);
						int row = 0;
						// Disabled before the loop and enabled after each insert, so an empty list
						// leaves Remove disabled.
						removeButton.setEnabled(false);
						for (FileModel fileModel : fileModels) {
							final JComboBox<IMemoryFilesModel.FileType> fileTypeComboBox = new JComboBox<IMemoryFilesModel.FileType>();
							fileTypeComboBox.setName(fileModel.getUniqueId());
							fileTypeComboBox
									.addItem(IMemoryFilesModel.FileType.BINARY);
							fileTypeComboBox
									.addItem(IMemoryFilesModel.FileType.ELF);
							fileTypeComboBox
									.addItem(IMemoryFilesModel.FileType.SOF);
							// The initial selection is made before the item listener is attached,
							// so it does not write back to the model.
							fileTypeComboBox
									.setSelectedItem(fileModel.getFileType());
							// Reacts only to SELECTED events. It finds the file model whose unique
							// id equals the combo's name and makes it the model's current file
							// before setting the chosen type, so the type is applied while that
							// file is current. If no id matches, nothing changes.
							ItemListener comboBoxListener = new ItemListener() {
								public void itemStateChanged(ItemEvent e) {
									if (e.getStateChange() != ItemEvent.SELECTED)
										return;

									String name = ((JComboBox<?>) e.getSource())
											.getName();
									for (IFileModel fileModel : memoryFilesModel
											.getFileModels()) {
										if (fileModel.getUniqueId().equals(name)) {
											memoryFilesModel
													.setFileModel(fileModel);
											memoryFilesModel
													.setFileType((IMemoryFilesModel.FileType) ((JComboBox<?>) e
															.getSource())
															.getSelectedItem());
											break;
										}
									}

								}
							};
							fileTypeComboBox.addItemListener(comboBoxListener);
							DefaultCellEditor fileTypeCellEditor = new DefaultCellEditor(
									fileTypeComboBox);

							JRowModelTable.RowEditorModel fileTypeRowModel = filesTable
									.getRowEditorModel(TableColumn.CONVERSIONTYPE_COL
											.ordinal());
							fileTypeRowModel.addEditorForRow(
									fileModel.getUniqueId(), fileTypeCellEditor);
							// Normalizes the offset cell: a null or empty offset shows as "", "<no
							// offset>" is kept as is, and any other value is lower-cased, so
							// "0x1A00" shows as "0x1a00".
							String offset = "";
							if (fileModel.getMemoryOffset() != null
									&& !fileModel.getMemoryOffset().equals("")
									&& !fileModel.getMemoryOffset().equals(
											"<no offset>")) {
								String memOffset = fileModel.getMemoryOffset()
										.toLowerCase();
								offset = memOffset;
							}
							if (fileModel.getMemoryOffset() != null
									&& fileModel.getMemoryOffset().equals(
											"<no offset>"))
								offset = "<no offset>";

							Object[] rowData = {
									fileModel.getFilename(),
									fileModel.getFileType(),
									offset,
									 };
							// Both maps are filled before insertRow, because the insert event
							// leads to a later row selection whose listener reads
							// rowToFileModelMap.
							fileModelToRowMap.put(fileModel, row);
							rowToFileModelMap.put(row, fileModel);
							// The post-increment inserts at the current index and then advances it
							// for the next file.
							model.insertRow(row++, rowData);
							removeButton.setEnabled(true);
						}
					}

				});
			}

		});
		// Sets ELF as the default type and starts from an empty list, which builds an empty table.
		// exporter is still unset at this point, so the direct command refresh does nothing.
		memoryFilesModel.setFileType(IMemoryFilesModel.FileType.ELF);
		memoryFilesModel.setFileModels(new ArrayList<IFileModel>());
		// From here on every model change produces command lines.
		exporter = new CommandExporter();
	}

	/**
	 * Gives fixed names to these components so they can be looked up by name.
	 */
	private void instrumentForTests() {
		addButton.setName("addButton");
		generatedCommandTextArea.setName("generatedCommandTextArea");
		programmingCommandTextArea.setName("programmingCommandTextArea");
	}

	/**
	 * Sets up the files table: its look, column headers, the row editor model for the
	 * conversion-type column, the model and selection listeners, and the cell renderer.
	 */
	private void initTable() {
		filesTable.setName("files_table");
		filesTable.setShowGrid(false);
		filesTable.setShowVerticalLines(true);
		filesTable.setIntercellSpacing(new Dimension(1, 0));
		filesTable.setBorder(BorderFactory.createEtchedBorder());
		filesTable.setFont(new Font("Monospaced", Font.PLAIN, 12));
		// Headers are placed by ordinal so they line up with the TableColumn indexes.
		String[] columns = new String[3];
		columns[TableColumn.FILENAME_COL.ordinal()] = "File Name";
		columns[TableColumn.CONVERSIONTYPE_COL.ordinal()] = "Conversion Type";
		columns[TableColumn.OFFSET_COL.ordinal()] = "Flash Offset";
		// Replaces the table's default model. The listener below must be attached after this, to
		// the new model.
		filesTable.setModel(new CustomTableModel(columns));
		// Starts empty. rebuildFilesTable adds one combo-box editor per file unique id.
		JRowModelTable.RowEditorModel rm = new JRowModelTable.RowEditorModel();
		filesTable.setRowEditorModel(rm, TableColumn.CONVERSIONTYPE_COL
				.ordinal());
		filesTable.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				filesTableModelEvent(e);
			}

			private void filesTableModelEvent(TableModelEvent e) {
				// For an edited cell, reads the row's type and offset and writes only the edited
				// column into the model's current file model, which is the one the selection
				// listener picked. An offset of null maps to "" unless the type is ELF. Nothing is
				// written when no file model is current; otherwise the project is marked as
				// changed.
				if (e.getType() == TableModelEvent.UPDATE) { // change
					int row = e.getFirstRow();
					if (row < 0) {
						return;
					}
					CustomTableModel tableModel = (CustomTableModel) e
							.getSource();
					IMemoryFilesModel.FileType fileType = IMemoryFilesModel.FileType.class
							.cast(tableModel.getValueAt(row,
									TableColumn.CONVERSIONTYPE_COL.ordinal()));
					String offset = getOffset(row, tableModel);
					int col = e.getColumn();
					if (memoryFilesModel.getFileModel() != null) {
						if (col == TableColumn.CONVERSIONTYPE_COL.ordinal()) {
							memoryFilesModel.setFileType(fileType);
						}
						if (col == TableColumn.OFFSET_COL.ordinal()) {
							if (offset != null)
								memoryFilesModel.setMemoryOffset(offset);
							else if (fileType
									.equals(IMemoryFilesModel.FileType.ELF))
								memoryFilesModel
										.setMemoryOffset("<no offset>");
							else
								memoryFilesModel.setMemoryOffset("");
						}
						Application
								.getInstance(FlashGeneratorProgrammerApp.class)
								.setSaveChanges(true);
					}
				} else if (e.getType() == TableModelEvent.INSERT) { // insert
					int row = e.getFirstRow();
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							filesTable.setRowSelectionInterval(row, row);
						}
					});

				}
			}
		});

		ListSelectionModel selectionModel = filesTable.getSelectionModel();
		// Once the selection settles, maps each selected view row through the model row to its
		// file model and makes it current. With single selection there is at most one such row.
		class TableSelectionListener implements ListSelectionListener {

			@Override
			public void valueChanged(
					ListSelectionEvent e) {
				boolean adjust = e.getValueIsAdjusting();
				if (!adjust) {
					// ignore adjustment change
					ListSelectionModel selectionModel = (ListSelectionModel) e
							.getSource();
					if (selectionModel == filesTable.getSelectionModel()) {
						int selectedIndexes[] = filesTable.getSelectedRows();
						// When the selected cell is in the conversion-type column, the method
						// returns at once, and validateModels is skipped too. The combo box
						// listener sets the current file for that column.
						if (filesTable.getSelectedColumn() == TableColumn.CONVERSIONTYPE_COL
								.ordinal())
							return;
						for (int selectedIndex : selectedIndexes) {
							IFileModel fileModel = rowToFileModelMap
									.get(filesTable.convertRowIndexToModel(selectedIndex));
							if (fileModel != null)
								memoryFilesModel.setFileModel(fileModel);

						}
					}
				}
				// Runs for adjusting and settled events alike, except for the early return above.
				ModelUtilities.validateModels();
			}

		}
		;

		selectionModel.addListSelectionListener(new TableSelectionListener());
		filesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Aligns the file name left, the conversion type centred and the offset right. Components
		// that are not labels are returned unchanged.
		DefaultTableCellRenderer cellRenderer = new CustomTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component ret = super.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column);
				JLabel label = null;
				if (ret instanceof JLabel)
					label = (JLabel) ret;
				if (column == TableColumn.FILENAME_COL.ordinal()) {
					if (label != null)
						label.setHorizontalAlignment(SwingConstants.LEFT);
				} else if (column == TableColumn.CONVERSIONTYPE_COL.ordinal()) {
					if (label != null)
						label.setHorizontalAlignment(SwingConstants.CENTER);
				} else if (column == TableColumn.OFFSET_COL.ordinal()) {
					if (label != null)
						label.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				if (label != null)
					return label;
				return ret;
			}

		}; // end of custom table cell renderer

		// Because CustomTableModel reports Object for every column, the Object registration covers
		// all cells. Long and Boolean get the same renderer.
		filesTable.setDefaultRenderer(Object.class, cellRenderer);

		filesTable.setDefaultRenderer(Long.class, cellRenderer);

		filesTable.setDefaultRenderer(Boolean.class, cellRenderer);
		// With subsequent-column resizing and a preferred width of 400 on the file name, most of
		// the width goes to the name column.
		filesTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		int width = 400;
		filesTable.getColumnModel()
				.getColumn(TableColumn.FILENAME_COL.ordinal())
				.setPreferredWidth(width);

	}

	/**
	 * Returns a String cell as is and a Long as its decimal text, so 4096L becomes "4096". Any
	 * other or null value becomes null. When the row's type is ELF the result is always "<no
	 * offset>". The type cell must hold a FileType; a null type throws NullPointerException.
	 */
	private String getOffset(int row, TableModel tableModel) {
		Object offsetObj = tableModel.getValueAt(row,
				TableColumn.OFFSET_COL.ordinal());
		String offset = null;
		if (offsetObj != null && offsetObj instanceof String) {
			offset = (String) offsetObj;
		} else if (offsetObj != null && offsetObj instanceof Long) {
			try {
				offset = String.valueOf(offsetObj);
			} catch (NumberFormatException e) {
			}
		}
		IMemoryFilesModel.FileType fileType = (IMemoryFilesModel.FileType) tableModel.getValueAt(
				row, TableColumn.CONVERSIONTYPE_COL.ordinal());
		if ((fileType.equals(IMemoryFilesModel.FileType.ELF))) {
			offset = "<no offset>";
		}
		return offset;
	}

	/**
	 * Creates the model and binds four labels through a BeanAdapter that observes changes. Each
	 * label's text then follows the span, base address, CPU name and zipfs offset properties
	 * whenever the model fires a change.
	 */
	private void initBindings() {
		memoryFilesModel = MemoryFilesModel.newInstance();
		BeanAdapter<IMemoryFilesModel> modelAdapter = new BeanAdapter<IMemoryFilesModel>(
				memoryFilesModel, true);
		// Bind to Span display label
		ValueModel spanModel = modelAdapter
				.getValueModel("span");
		Bindings.bind(spanValueLabel, spanModel);
		// Bind to base address display label
		ValueModel baseModel = modelAdapter
				.getValueModel("baseAddress");
		Bindings.bind(addressValueLabel, baseModel);
		// Bind to cpu display label
		ValueModel cpuModel = modelAdapter.getValueModel("cpuName");
		Bindings.bind(cpuValueLabel, cpuModel);
		// Bind to rozipfs display label
		ValueModel rozipfsModel = modelAdapter
				.getValueModel("roZipFsOffset");

		Bindings.bind(zipfsOffsetLabel, rozipfsModel);

	}

	/**
	 * A null device is ignored. Otherwise the panel is named "Flash: " plus the device's slave
	 * description, and the device is handed to the model.
	 */
	public void setFlashMemory(SopcConnectedDevice device) {
		if (device == null)
			return;
		setName("Flash: " + device.getSlaveDesc());
		memoryFilesModel.setFlashMemory(device);

	}

	/**
	 * A null CPU module is ignored and the model keeps its previous CPU.
	 */
	public void setCpu(SopcModule cpuModule) {
		if (cpuModule == null)
			return;
		memoryFilesModel.setCpuModule(cpuModule);

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		// Every component is created first so that the configuration below can nest them in any
		// order.
		jScrollPane4 = new JScrollPane();
		jTextArea2 = new JTextArea();
		memInfoPanel1 = new JPanel();
		jPanel12 = new JPanel();
		jLabel8 = new JLabel();
		addressValueLabel = new JLabel();
		jPanel11 = new JPanel();
		jLabel7 = new JLabel();
		spanValueLabel = new JLabel();
		memInfoPanel = new JPanel();
		jPanel4 = new JPanel();
		jLabel5 = new JLabel();
		cpuValueLabel = new JLabel();
		jPanel13 = new JPanel();
		zipfsLabel = new JLabel();
		zipfsOffsetLabel = new JLabel();
		centerPanel = new JPanel();
		filesPanel = new JPanel();
		jScrollPane3 = new JScrollPane();
		filesTable = new JFlashFilesTable<CustomTableModel>();
		buttonsPanel = new JPanel();
		addButton = new JButton();
		removeButton = new JButton();
		jLabel3 = new JLabel();
		jPanel2 = new JPanel();
		generatedCommandPanel = new JPanel();
		jLabel1 = new JLabel();
		jScrollPane1 = new JScrollPane();
		generatedCommandTextArea = new JTextArea();
		jPanel5 = new JPanel();
		propertiesButton = new JButton();
		jPanel1 = new JPanel();
		generatedCommandPanel1 = new JPanel();
		jLabel2 = new JLabel();
		jScrollPane2 = new JScrollPane();
		programmingCommandTextArea = new JTextArea();
		jPanel6 = new JPanel();

		jScrollPane4.setName("jScrollPane4"); // NOI18N

		jTextArea2.setColumns(20);
		jTextArea2.setRows(5);
		jTextArea2.setName("jTextArea2"); // NOI18N
		jScrollPane4.setViewportView(jTextArea2);

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setAlignmentX(0.0F);
		setFocusable(false);
		setName("Binary Files"); // NOI18N
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		memInfoPanel1.setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 1));
		memInfoPanel1.setAlignmentX(0.0F);
		memInfoPanel1.setName("memInfoPanel1"); // NOI18N
		memInfoPanel1.setOpaque(false);
		memInfoPanel1.setLayout(new BoxLayout(memInfoPanel1, BoxLayout.LINE_AXIS));

		jPanel12.setAlignmentX(0.0F);
		jPanel12.setName("jPanel12"); // NOI18N
		jPanel12.setOpaque(false);
		jPanel12.setLayout(new BoxLayout(jPanel12, BoxLayout.LINE_AXIS));

		jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
		// Texts are looked up by key in this class's resource map, taken from the running
		// Application's context.
		ResourceMap resourceMap = Application
				.getInstance().getContext()
				.getResourceMap(MemoryFilesPanel.class);
		jLabel8.setText(resourceMap.getString("jLabel8.text", new Object[0])); // NOI18N
		jLabel8.setAlignmentX(0.5F);
		jLabel8.setMaximumSize(new Dimension(80, 20));
		jLabel8.setMinimumSize(new Dimension(80, 20));
		jLabel8.setName("jLabel8"); // NOI18N
		jLabel8.setPreferredSize(new Dimension(80, 20));
		jPanel12.add(jLabel8);

		addressValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		addressValueLabel.setAlignmentX(0.5F);
		addressValueLabel.setMaximumSize(new Dimension(80, 20));
		addressValueLabel.setMinimumSize(new Dimension(80, 20));
		addressValueLabel.setName(""); // NOI18N
		addressValueLabel.setPreferredSize(new Dimension(80, 20));
		jPanel12.add(addressValueLabel);

		memInfoPanel1.add(jPanel12);

		jPanel11.setAlignmentX(0.0F);
		jPanel11.setName("jPanel11"); // NOI18N
		jPanel11.setOpaque(false);
		jPanel11.setLayout(new BoxLayout(jPanel11, BoxLayout.LINE_AXIS));

		jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel7.setText(resourceMap.getString("jLabel7.text", new Object[0])); // NOI18N
		jLabel7.setAlignmentX(0.5F);
		jLabel7.setMaximumSize(new Dimension(160, 20));
		jLabel7.setMinimumSize(new Dimension(160, 20));
		jLabel7.setName("jLabel7"); // NOI18N
		jLabel7.setPreferredSize(new Dimension(160, 20));
		jPanel11.add(jLabel7);

		spanValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		spanValueLabel.setAlignmentX(0.5F);
		spanValueLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		spanValueLabel.setInheritsPopupMenu(false);
		spanValueLabel.setMaximumSize(new Dimension(70, 20));
		spanValueLabel.setMinimumSize(new Dimension(70, 20));
		spanValueLabel.setName("spanValueLabel"); // NOI18N
		spanValueLabel.setPreferredSize(new Dimension(70, 20));
		jPanel11.add(spanValueLabel);

		memInfoPanel1.add(jPanel11);

		add(memInfoPanel1);

		memInfoPanel.setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 1));
		memInfoPanel.setAlignmentX(0.0F);
		memInfoPanel.setName("memInfoPanel"); // NOI18N
		memInfoPanel.setLayout(new BoxLayout(memInfoPanel, BoxLayout.LINE_AXIS));

		jPanel4.setAlignmentX(0.0F);
		jPanel4.setName("jPanel4"); // NOI18N
		jPanel4.setLayout(new BoxLayout(jPanel4, BoxLayout.LINE_AXIS));

		jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel5.setText(resourceMap.getString("jLabel5.text", new Object[0])); // NOI18N
		jLabel5.setAlignmentX(0.5F);
		jLabel5.setMaximumSize(new Dimension(80, 20));
		jLabel5.setMinimumSize(new Dimension(80, 20));
		jLabel5.setName("jLabel5"); // NOI18N
		jLabel5.setPreferredSize(new Dimension(80, 20));
		jPanel4.add(jLabel5);

		cpuValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// Holds a placeholder from the "text" key until the binding made in initBindings sets the
		// CPU name.
		cpuValueLabel.setText(resourceMap.getString("text", new Object[0])); // NOI18N
		cpuValueLabel.setAlignmentX(0.5F);
		cpuValueLabel.setMaximumSize(new Dimension(80, 20));
		cpuValueLabel.setMinimumSize(new Dimension(80, 20));
		cpuValueLabel.setName(""); // NOI18N
		cpuValueLabel.setPreferredSize(new Dimension(80, 20));
		jPanel4.add(cpuValueLabel);

		memInfoPanel.add(jPanel4);

		jPanel13.setAlignmentX(0.0F);
		jPanel13.setName("jPanel13"); // NOI18N
		jPanel13.setOpaque(false);
		jPanel13.setLayout(new BoxLayout(jPanel13, BoxLayout.LINE_AXIS));

		zipfsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		zipfsLabel.setText(resourceMap.getString("zipfsLabel.text", new Object[0])); // NOI18N
		zipfsLabel.setAlignmentX(0.5F);
		// Both zipfs labels start disabled, and only updateZipFsDisplay enables them.
		zipfsLabel.setEnabled(false);
		zipfsLabel.setMaximumSize(new Dimension(160, 20));
		zipfsLabel.setMinimumSize(new Dimension(160, 20));
		zipfsLabel.setName("zipfsLabel"); // NOI18N
		zipfsLabel.setOpaque(true);
		zipfsLabel.setPreferredSize(new Dimension(160, 20));
		jPanel13.add(zipfsLabel);

		zipfsOffsetLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		zipfsOffsetLabel.setAlignmentX(0.5F);
		zipfsOffsetLabel.setEnabled(false);
		zipfsOffsetLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		zipfsOffsetLabel.setInheritsPopupMenu(false);
		zipfsOffsetLabel.setMaximumSize(new Dimension(70, 20));
		zipfsOffsetLabel.setMinimumSize(new Dimension(70, 20));
		zipfsOffsetLabel.setName("zipfsOffsetLabel"); // NOI18N
		zipfsOffsetLabel.setPreferredSize(new Dimension(70, 20));
		jPanel13.add(zipfsOffsetLabel);

		memInfoPanel.add(jPanel13);

		add(memInfoPanel);

		centerPanel.setAlignmentX(0.0F);
		centerPanel.setName("centerPanel"); // NOI18N
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

		filesPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		filesPanel.setName("filesPanel"); // NOI18N
		filesPanel.setPreferredSize(new Dimension(415, 300));
		filesPanel.setLayout(new BorderLayout());

		jScrollPane3.setMinimumSize(new Dimension(100, 80));
		jScrollPane3.setName("jScrollPane3"); // NOI18N
		jScrollPane3.setPreferredSize(new Dimension(300, 80));

		filesTable.setMaximumSize(null);
		filesTable.setMinimumSize(null);
		filesTable.setName("filesTable"); // NOI18N
		filesTable.setPreferredSize(null);
		filesTable.setShowHorizontalLines(false);
		filesTable.setShowVerticalLines(false);
		jScrollPane3.setViewportView(filesTable);

		filesPanel.add(jScrollPane3, BorderLayout.CENTER);

		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 1));
		buttonsPanel.setMaximumSize(new Dimension(118, 142));
		buttonsPanel.setMinimumSize(new Dimension(118, 72));
		buttonsPanel.setName("buttonsPanel"); // NOI18N
		buttonsPanel.setPreferredSize(new Dimension(118, 72));
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));

		// Actions are looked up by the names of the methods marked @Action on this panel, so
		// "browseFile", "removeFile" and "propertiesDialog" must keep matching those method names
		// or their buttons lose their behaviour.
		ActionMap actionMap = Application
				.getInstance()
				.getContext()
				.getActionMap(MemoryFilesPanel.class, this);
		addButton.setAction(actionMap.get("browseFile")); // NOI18N
		// Setting the text after setAction replaces the text the action supplied.
		addButton.setText(resourceMap.getString("addButton.text", new Object[0])); // NOI18N
		addButton.setAlignmentX(0.5F);
		addButton.setMaximumSize(new Dimension(100, 20));
		addButton.setMinimumSize(new Dimension(100, 20));
		addButton.setName("addButton"); // NOI18N
		addButton.setPreferredSize(new Dimension(100, 20));
		buttonsPanel.add(addButton);

		removeButton.setAction(actionMap.get("removeFile")); // NOI18N
		removeButton.setText(resourceMap.getString("removeButton.text", new Object[0])); // NOI18N
		removeButton.setAlignmentX(0.5F);
		removeButton.setMaximumSize(new Dimension(100, 20));
		removeButton.setMinimumSize(new Dimension(100, 20));
		removeButton.setName("removeButton"); // NOI18N
		removeButton.setPreferredSize(new Dimension(100, 20));
		buttonsPanel.add(removeButton);

		filesPanel.add(buttonsPanel, BorderLayout.EAST);

		jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
		// This label's text comes from a plain ResourceBundle, not from the resource map. A
		// missing key throws MissingResourceException.
		ResourceBundle bundle = ResourceBundle
				.getBundle("com/torrazo/embeddedsw/flash/ui/resources/MemoryFilesPanel");
		jLabel3.setText(bundle.getString("flashConvertText"));
		jLabel3.setAlignmentX(0.5F);
		jLabel3.setMaximumSize(new Dimension(10000, 20));
		jLabel3.setMinimumSize(new Dimension(140, 20));
		jLabel3.setName("jLabel3"); // NOI18N
		jLabel3.setPreferredSize(new Dimension(140, 20));
		jLabel3.setVerticalTextPosition(SwingConstants.TOP);
		filesPanel.add(jLabel3, BorderLayout.NORTH);

		centerPanel.add(filesPanel);
		jPanel2.setName("jPanel2"); // NOI18N
		centerPanel.add(jPanel2);

		generatedCommandPanel.setName("generatedCommandPanel"); // NOI18N
		generatedCommandPanel.setOpaque(false);
		generatedCommandPanel.setLayout(new BorderLayout());

		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel1.setText(resourceMap.getString("jLabel1.text", new Object[0])); // NOI18N
		jLabel1.setAlignmentX(0.5F);
		jLabel1.setMaximumSize(new Dimension(10000, 20));
		jLabel1.setMinimumSize(new Dimension(140, 20));
		jLabel1.setName("jLabel1"); // NOI18N
		jLabel1.setPreferredSize(new Dimension(140, 20));
		jLabel1.setVerticalTextPosition(SwingConstants.TOP);
		generatedCommandPanel.add(jLabel1, BorderLayout.NORTH);

		jScrollPane1.setMaximumSize(new Dimension(10000, 60));
		jScrollPane1.setMinimumSize(new Dimension(160, 60));
		jScrollPane1.setName("jScrollPane1"); // NOI18N
		jScrollPane1.setPreferredSize(new Dimension(160, 60));

		// The constructor later replaces this background with the look-and-feel inactive text
		// field colour.
		generatedCommandTextArea.setBackground(resourceMap
				.getColor("generatedCommandTextArea.background")); // NOI18N
		generatedCommandTextArea.setColumns(20);
		generatedCommandTextArea.setEditable(false);
		// Reads the programming text area's font key, so both command areas use the same font.
		generatedCommandTextArea.setFont(resourceMap
				.getFont("programmingCommandTextArea.font")); // NOI18N
		generatedCommandTextArea.setLineWrap(true);
		generatedCommandTextArea.setRows(5);
		generatedCommandTextArea.setWrapStyleWord(true);
		generatedCommandTextArea.setMaximumSize(new Dimension(160, 95));
		generatedCommandTextArea.setMinimumSize(new Dimension(160, 95));
		generatedCommandTextArea.setName("generatedCommandTextArea"); // NOI18N
		generatedCommandTextArea.setPreferredSize(new Dimension(140, 95));
		jScrollPane1.setViewportView(generatedCommandTextArea);

		generatedCommandPanel.add(jScrollPane1, BorderLayout.CENTER);

		jPanel5.setMaximumSize(new Dimension(32767, 100));
		jPanel5.setMinimumSize(new Dimension(115, 30));
		jPanel5.setName("jPanel5"); // NOI18N
		jPanel5.setPreferredSize(new Dimension(115, 30));

		propertiesButton.setAction(actionMap.get("propertiesDialog")); // NOI18N
		propertiesButton.setText(resourceMap.getString("propertiesButton.text", new Object[0])); // NOI18N
		propertiesButton.setAlignmentX(0.5F);
		propertiesButton.setMaximumSize(new Dimension(100, 20));
		propertiesButton.setMinimumSize(new Dimension(100, 20));
		propertiesButton.setName("propertiesButton"); // NOI18N
		propertiesButton.setPreferredSize(new Dimension(100, 20));
		jPanel5.add(propertiesButton);

		generatedCommandPanel.add(jPanel5, BorderLayout.EAST);

		centerPanel.add(generatedCommandPanel);

		jPanel1.setName("jPanel1"); // NOI18N
		centerPanel.add(jPanel1);

		generatedCommandPanel1.setName("generatedCommandPanel1"); // NOI18N
		generatedCommandPanel1.setOpaque(false);
		generatedCommandPanel1.setLayout(new BorderLayout());

		jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel2.setText(resourceMap.getString("jLabel2.text", new Object[0])); // NOI18N
		jLabel2.setAlignmentX(0.5F);
		jLabel2.setMaximumSize(new Dimension(10000, 20));
		jLabel2.setMinimumSize(new Dimension(140, 20));
		jLabel2.setName("jLabel2"); // NOI18N
		jLabel2.setPreferredSize(new Dimension(140, 20));
		generatedCommandPanel1.add(jLabel2, BorderLayout.NORTH);

		jScrollPane2.setMaximumSize(new Dimension(10000, 60));
		jScrollPane2.setMinimumSize(new Dimension(160, 60));
		jScrollPane2.setName("jScrollPane2"); // NOI18N
		jScrollPane2.setPreferredSize(new Dimension(160, 60));

		programmingCommandTextArea.setBackground(resourceMap
				.getColor("programmingCommandTextArea.background")); // NOI18N
		programmingCommandTextArea.setColumns(20);
		programmingCommandTextArea.setEditable(false);
		programmingCommandTextArea.setFont(resourceMap
				.getFont("programmingCommandTextArea.font")); // NOI18N
		programmingCommandTextArea.setLineWrap(true);
		programmingCommandTextArea.setRows(5);
		programmingCommandTextArea.setWrapStyleWord(true);
		programmingCommandTextArea.setMaximumSize(new Dimension(160, 95));
		programmingCommandTextArea.setMinimumSize(new Dimension(160, 95));
		programmingCommandTextArea.setName("programmingCommandTextArea"); // NOI18N
		programmingCommandTextArea.setPreferredSize(new Dimension(140, 95));
		jScrollPane2.setViewportView(programmingCommandTextArea);

		generatedCommandPanel1.add(jScrollPane2, BorderLayout.CENTER);

		// Empty and sized like jPanel5, which holds the Properties button in the panel above.
		jPanel6.setMaximumSize(new Dimension(32767, 100));
		jPanel6.setMinimumSize(new Dimension(115, 30));
		jPanel6.setName("jPanel6"); // NOI18N
		jPanel6.setPreferredSize(new Dimension(115, 30));
		generatedCommandPanel1.add(jPanel6, BorderLayout.EAST);

		centerPanel.add(generatedCommandPanel1);

		add(centerPanel);
	}

	/**
	 * Uses the selected view row, converted to its model index, as the index of the file to
	 * remove. With no selection nothing happens. The project is marked as changed only when the
	 * running application is a FlashGeneratorProgrammerApp.
	 */
	@Action
	public void removeFile() {
		int selectedRow = filesTable.getSelectedRow();
		if (selectedRow >= 0) {
			memoryFilesModel.removeFile(filesTable.convertRowIndexToModel(selectedRow));
			if (Application.getInstance() instanceof FlashGeneratorProgrammerApp)
				Application
						.getInstance(FlashGeneratorProgrammerApp.class)
						.setSaveChanges(true);
		}
	}

	@Action
	public void propertiesDialog() {

		// Because the field is cleared after each showing, this branch runs on every call, and the
		// dialog is built on the current memory-files model.
		if (propertiesDlg == null) {
			propertiesDlg = new FilePropertiesDlg(memoryFilesModel, parentFrame,
					true);
		}

		propertiesDlg.setLocationRelativeTo(parentFrame);

		propertiesDlg.setVisible(true);
		propertiesDlg = null;

	}

	/**
	 * Opens a chooser with ELF and SOF filters in that order, since a LinkedHashSet keeps
	 * insertion order, plus the accept-all filter. Each filter also accepts directories so the
	 * user can move between folders. An approved file becomes a new file model added to the
	 * memory-files model.
	 */
	@Action
	public void browseFile() {
		IFileChooser fileChooser = new AbstractFileChooser(this) {
			public Set<FileFilter> getFilters() {
				Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
				filters.add(new FileFilter() {

					@Override
					public boolean accept(File f) {
						if (f.getName().toLowerCase().endsWith(".elf")) {
							return true;
						}
						if (f.isDirectory()) {
							return true;
						}
						return false;
					}

					@Override
					public String getDescription() {
						return "Nios II ELF File";
					}

				});
				filters.add(new FileFilter() {

					@Override
					public boolean accept(File f) {
						if (f.getName().toLowerCase().endsWith(".sof")) {
							return true;
						}
						if (f.isDirectory()) {
							return true;
						}
						return false;
					}

					@Override
					public String getDescription() {
						return "Quartus Prime SOF File";
					}

				});
				return filters;
			}

			public void handleNotApproved() {
				// Intentionally empty, no behavior needed
			}

			public String getTitle() {
				return "Select File for Flash Conversion"; 
			}

			public boolean getDirectoriesOnly() {
				return false;
			}

			// Starts from the stored path of the last added file, or null if none is stored. It is
			// replaced by the current file model's filename only when that path is a directory.
			public String getCurrentDir() {
				String currentDir = prefNode.get("lastAddedFile", null);
				if (memoryFilesModel.getFileModel() != null) {
					File addedFile = new File(memoryFilesModel.getFileModel()
							.getFilename());
					if (addedFile.isDirectory())
						currentDir = addedFile.getPath();
				}
				return currentDir;
			}

			public String getApproveButtonStr() {
				return "Select";
			}

			public boolean getAddAcceptAllFileFilter() {
				return true;
			}

			// Chooses the type from the file extension, ignoring case. "App.ELF" becomes ELF with
			// offset "<no offset>", a ".sof" file becomes SOF with offset "0", and any other file
			// becomes BINARY with offset "0". Extra arguments start empty, and the addresses come
			// from setElfProperties before the file is stored and added.
			public void setApprovedFile(File selectedFile) {
				IFileModel fileModel = FileModel.newInstance();
				fileModel.setFilename(selectedFile.getAbsolutePath());
				if (selectedFile.getName().toLowerCase().endsWith(".elf")) {
					fileModel.setFileType(IMemoryFilesModel.FileType.ELF);
					fileModel.setMemoryOffset("<no offset>");
				} else if (selectedFile.getName().toLowerCase().endsWith(".sof")) {
					fileModel.setFileType(IMemoryFilesModel.FileType.SOF);
					fileModel.setMemoryOffset("0");
				} else {
					fileModel.setFileType(IMemoryFilesModel.FileType.BINARY);
					fileModel.setMemoryOffset("0");
				}

				fileModel.setExtraArgs("");
				setElfProperties(fileModel);

				prefNode.put("lastAddedFile", selectedFile.getAbsolutePath());
				memoryFilesModel.addFileModel(fileModel);
				if (Application.getInstance() instanceof FlashGeneratorProgrammerApp)
					Application
							.getInstance(FlashGeneratorProgrammerApp.class)
							.setSaveChanges(true);
			}

			public void handleErrorApproved() {
			}
		};
		fileChooser.showDialog(false);

	}

	/**
	 * Links the file model to the memory-files model and, when a flash device is set, stores its
	 * base address and base plus span as hex strings. With base 0x100000 and span 0x80000 the end
	 * is 0x180000, the first address after the device. The boot loader comes from the device, and
	 * the reset address is set only when a CPU module is known.
	 */
	private void setElfProperties(IFileModel fileModel) {
		fileModel.setParentModel(memoryFilesModel);
		if (memoryFilesModel.getFlashMemory() != null) {
			fileModel.setBaseAddress(CommandExporter
					.long2hexstr(memoryFilesModel.getFlashMemory()
							.getBaseAddress()));
			fileModel.setEndAddress(CommandExporter
					.long2hexstr(memoryFilesModel.getFlashMemory()
							.getBaseAddress()
							+ memoryFilesModel.getFlashMemory().getSpan()));
			fileModel.setBootloader(CommandExporter
					.getBootloader(memoryFilesModel.getFlashMemory()));
		}
		Nios2CpuInfo cpuInfo = null;
		if (memoryFilesModel.getCpuModule() != null) {
			cpuInfo = new Nios2CpuInfo(memoryFilesModel.getCpuModule());
		}
		if (cpuInfo != null)
			fileModel.setCpuResetAddress(CommandExporter.long2hexstr(cpuInfo
					.getResetAddress()));

	}

	/**
	 * Exports the commands on the calling thread, then on the event thread clears both areas and
	 * looks up the current file model in the generate and program maps. For each command it finds,
	 * it shows the text with the resolved install directory removed, so "/opt/tools/bin/x args"
	 * with install directory "/opt/tools" shows as "/bin/x args". Only the programming command has
	 * its own environment variables resolved first. Properties is enabled only when a generation
	 * command exists.
	 */
	private void updateDisplayedGenerationCommandlines() throws Exception,
			Exception {
		if (exporter == null)
			return;
		exporter.export(true);

		/* Refresh the command text areas on the event dispatch thread. */
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				generatedCommandTextArea.setText("");
				generatedCommandTextArea.setCaretPosition(0);
				programmingCommandTextArea.setText("");
				programmingCommandTextArea.setCaretPosition(0);
				propertiesButton.setEnabled(false);
				if (exporter != null) {
					Map<IFileModel, CommandLineToolsLauncher.CommandLineTool> generateMap = exporter
							.getGenerateFileMap();
					Map<IFileModel, CommandLineToolsLauncher.CommandLineTool> programMap = exporter
							.getProgramFileMap();
					if (generateMap != null && memoryFilesModel != null) {
						CommandLineToolsLauncher.CommandLineTool generateTool = generateMap
								.get(memoryFilesModel.getFileModel());
						if (generateTool != null) {

							String cmdStr = generateTool
									.toString();
							String installDir = generateTool
									.getInstallDir();
							installDir = PathUtils
									.resolveEnvVars(installDir, true);
							cmdStr = cmdStr.replace(installDir, "");

							generatedCommandTextArea.setText(cmdStr);
							generatedCommandTextArea.setCaretPosition(0);
							propertiesButton.setEnabled(true);
						}
						CommandLineToolsLauncher.CommandLineTool programTool = programMap
								.get(memoryFilesModel.getFileModel());
						if (programTool != null) {
							String cmdStr = programTool
									.toString();
							cmdStr = PathUtils
									.resolveEnvVars(cmdStr, true);
							String installDir = programTool
									.getInstallDir();
							installDir = PathUtils
									.resolveEnvVars(installDir, true);
							cmdStr = cmdStr.replace(installDir, "");

							programmingCommandTextArea.setText(cmdStr);
							programmingCommandTextArea.setCaretPosition(0);
						}
					}
				}
			}

		});
	}

	private JButton addButton;
	private JLabel addressValueLabel;
	private JPanel buttonsPanel;
	private JPanel centerPanel;
	private JLabel cpuValueLabel;
	private JPanel filesPanel;
	/**
	 * Created in initComponents and set up in initTable. Its row editor model for the
	 * conversion-type column is refilled on each rebuild.
	 */
	private JFlashFilesTable<CustomTableModel> filesTable;
	private JPanel generatedCommandPanel;
	private JPanel generatedCommandPanel1;
	private JTextArea generatedCommandTextArea;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel5;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JPanel jPanel1;
	private JPanel jPanel11;
	private JPanel jPanel12;
	private JPanel jPanel13;
	private JPanel jPanel2;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JScrollPane jScrollPane4;
	private JTextArea jTextArea2;
	private JPanel memInfoPanel;
	private JPanel memInfoPanel1;
	private JTextArea programmingCommandTextArea;
	private JButton propertiesButton;
	private JButton removeButton;
	private JLabel spanValueLabel;
	private JLabel zipfsLabel;
	private JLabel zipfsOffsetLabel;

}

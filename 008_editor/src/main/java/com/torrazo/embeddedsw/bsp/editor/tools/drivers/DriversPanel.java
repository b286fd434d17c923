/*
 * Shows a six-column Swing table that maps each module of the BSP to a driver name, a driver
 * version and an enable checkbox, and writes user edits back into the BSP model. initDriverMap
 * rebuilds the rows on the event queue from the BSP's modules and their candidate drivers, fills
 * moduleToDriversToVersionsMap, and registers per-module combo-box editors keyed by module name.
 * updateDriverMap later refreshes the name and version cells of existing rows from the current
 * driver assignments. A table model listener turns each edit into updateDriver and validate calls
 * on the BspModelProxy, and the initDriverMap flag silences that listener and the driver-name
 * combo listeners while rows are being rewritten. Row selection is mirrored both ways with the
 * tool's element navigator tree, and disableNavigatoreSelectionUpdate stops the echo.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.drivers;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspEditorTableCellRenderer;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.TableUtils;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.embeddedsw.utilities.ui.JRowModelTable;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableRowSorter;

/**
 * Drivers panel
 *
 */
public class DriversPanel extends JPanel {
    // ----------------------------------------------------------------------
    // Members
    // ----------------------------------------------------------------------
    static final String DEFAULT_VERSION_REPLACEMENT = "0.1.0.1";

    /**
     * Source of the BspModelProxy model and of the element navigator tree used for selection sync;
     * the listeners built in initComponents read it when they run.
     */
    DriversTool tool;
    /**
     * Holds per-column RowEditorModels whose editors are keyed by module name, so each row can
     * have its own combo-box choices.
     */
    JDriverTable driverMapTable;
    /**
     * False while code is rewriting table cells; the model listener and driver-name combo
     * listeners return early when it is false, so programmatic writes are not sent back to the BSP
     * model.
     */
    boolean initDriverMap;
    /**
     * Reassigned for every module inside initDriverMap's runnable, and updateDriverVersionComboBox
     * reuses whichever renderer was assigned last; it stays null until that runnable has run for
     * at least one module.
     */
    DefaultListCellRenderer comboBoxRenderer;

    // ----------------------------------------------------------------------
    // Constants
    // ----------------------------------------------------------------------
    static final String DRIVER_MAP_MODULE_NAME  = "Module Name";
    /**
     * Each position must match the order of the columns array built in initComponents, because
     * rows are inserted as positional Object arrays.
     */
    static final int    DRIVER_MAP_MODULE_COLUMN_POS  = 0;
    static final String DRIVER_MAP_MODULE_CLASS_NAME  = "Module Class Name";
    static final int    DRIVER_MAP_MODULE_CLASS_COLUMN_POS  = 1;
    static final String DRIVER_MAP_MODULE_VERSION_NAME  = "Module Version";
    static final int    DRIVER_MAP_MODULE_VERSION_COLUMN_POS  = 2;
    static final String DRIVER_MAP_DRIVER_NAME      = "Driver Name";
    static final int    DRIVER_MAP_DRIVER_NAME_COLUMN_POS = 3;
    static final String DRIVER_MAP_DRIVER_VERSION_NAME = "Driver Version";
    static final int    DRIVER_MAP_DRIVER_VERSION_COLUMN_POS = 4;
    static final String DRIVER_MAP_DRIVER_ENABLE_COLUMN_NAME   = "Enable";
    static final int    DRIVER_MAP_DRIVER_ENABLE_COLUMN_POS = 5;

    /*
     * HashMap
     * key = module name
     * value = HashMap
     *          key = driver name
     *          value = List<driver versions>
     */
    Map<String, Map <String, List<Version>>> moduleToDriversToVersionsMap;
    /**
     * Set by setSelectedTableRow and cleared by the next table selection event, which is then
     * skipped instead of being pushed back to the navigator tree.
     */
    boolean disableNavigatoreSelectionUpdate;


    /**
     * Table model that starts with no rows and is filled by initDriverMap.
     */
    class DriverMapTableModel extends DefaultTableModel {

        public DriverMapTableModel(String[] columns){
            super(new Object[][] { }, columns);
        }

        /**
         * Only the driver name, driver version and enable columns accept edits; the three module
         * columns are read-only.
         */
        public boolean isCellEditable(int row, int col){
            if (col == DRIVER_MAP_MODULE_COLUMN_POS ||
                col == DRIVER_MAP_MODULE_VERSION_COLUMN_POS || 
                col == DRIVER_MAP_MODULE_CLASS_COLUMN_POS)
                return false;
            return true;
        }

       /**
        * Reporting Boolean for the enable column lets JTable use its Boolean (checkbox) editor for
        * that column.
        */
       public Class<?> getColumnClass(int columnIndex) {
           if (columnIndex == DRIVER_MAP_DRIVER_ENABLE_COLUMN_POS) {
               return Boolean.class;
            } else {
                    return super.getColumnClass(columnIndex);
            }
        }
    }

    /**
     * Table that picks a cell editor per row by looking up the row's module name in the column's
     * RowEditorModel.
     */
    class JDriverTable extends JRowModelTable<DriverMapTableModel> {
        public JDriverTable() {
        }
        
        @Override
        public TableCellEditor getCellEditor (int row, int col) {
            
         // The sorter reorders view rows, so the view row is converted to a model index before the
         // row's data vector is read.
         DriverMapTableModel model = (DriverMapTableModel) getModel();
         Vector<?> data = model.getDataVector();
         int modelrow = driverMapTable.convertRowIndexToModel(row);

          JRowModelTable.RowEditorModel rowModel = getRowEditorModel(col);
          String moduleName = (String) ((Vector) data.get(modelrow)).get(DRIVER_MAP_MODULE_COLUMN_POS);
          String driverName = (String) ((Vector) data.get(modelrow)).get(DRIVER_MAP_DRIVER_NAME_COLUMN_POS);

          // Only columns with a registered RowEditorModel reach this branch; for a row whose
          // driver is "none", every such column returns null instead of an editor.
          if (rowModel != null) {
              // disable driver version edit for none driver
              if (driverName.equals("none"))
                  return null;

              // When no editor was registered for this module, the table's default editor for the
              // column class is used.
              TableCellEditor tmpEditor = rowModel.getEditor(moduleName);
                  if (tmpEditor != null)
                      return tmpEditor;
           }
        return super.getCellEditor (row, col);
        }
    }

    /**
     * Constructor
     */
    DriversPanel(DriversTool tool){
        // Assigned before initComponents, because the renderer and listeners created there read
        // the tool's model when they run.
        this.tool = tool;
        initComponents();
    }

    /**
     * Refreshes the driver name and version cells of existing rows from the BSP's current
     * module-to-driver assignments without rebuilding the rows.
     */
    protected void updateDriverMap() {
        // Cleared so the model listener ignores the setValueAt calls below instead of sending them
        // back through updateDriver.
        this.initDriverMap = false;

        IBsp bsp = ((BspModelProxy)tool.getModel()).getBsp();
        // With no BSP the rows are left as they are and the flag is restored.
        if (bsp == null) {
            this.initDriverMap = true;
            return;
        }

        Map<String, IDriverElement> moduleToAssignedDriverMap = bsp.getSoftwareElementSupport().getModuleNameToDriverMap();
        for (int row = 0; row < driverMapTable.getRowCount(); row++) {
            String moduleName = (String) driverMapTable.getModel().getValueAt(row,
                    DRIVER_MAP_MODULE_COLUMN_POS);

            // Rows whose module has no assigned driver keep their current values.
            IDriverElement driver = moduleToAssignedDriverMap.get(moduleName);
            if (driver != null) {
                driverMapTable.getModel().setValueAt(driver.getName(), row,
                                                      DRIVER_MAP_DRIVER_NAME_COLUMN_POS);
                // The version editor is rebuilt before the version cell is written, because
                // updateDriverVersionComboBox also resets that cell to the placeholder and this
                // write has to overwrite it.
                updateDriverVersionComboBox(moduleName, driver.getName(), row);
                Object version = driver.getVersion();
                // When the user has not set a version explicitly, the placeholder is stored, and
                // the renderers show it as "default".
                if (!bsp.getSoftwareElementSupport().isUserSetDriverVersion(moduleName))
                    version = Version.create(DEFAULT_VERSION_REPLACEMENT);
                driverMapTable.getModel().setValueAt(version,
                                                row, DRIVER_MAP_DRIVER_VERSION_COLUMN_POS);
            }
        }

        this.initDriverMap = true;
    }
    
    /**
     * Clears the table and rebuilds one row per BSP module, along with the per-module driver and
     * version editors and the module-to-driver-to-versions map.
     */
    void initDriverMap() {
        this.initDriverMap = false;

       ((DriverMapTableModel)driverMapTable.getModel()).setRowCount(0);
        IBsp bsp = ((BspModelProxy)tool.getModel()).getBsp();
        // With no BSP the table stays empty and the flag is restored.
        if (bsp == null) {
            this.initDriverMap = true;
            return;
        }
            
        // Replaced on every rebuild; updateDriverVersionComboBox reads the versions lists from it.
        moduleToDriversToVersionsMap = new HashMap<String, Map<String, List<Version>>>();
        Set<SopcModuleWrapper> bspModules = bsp.getBspSopcModules();
        // Read up front and captured for the runnable, which runs later on the event dispatch
        // thread.
        final Map<String, IDriverElement> moduleToAssignedDriverMap =
                bsp.getSoftwareElementSupport().getModuleNameToDriverMap();
        // invokeLater queues the rebuild, so when this method is called on the event thread the
        // rows are filled after it returns and after the flag is set at its end.
        EventQueue.invokeLater(
                new Runnable() {
                    public void run() {
                        DefaultTableModel model = (DefaultTableModel)driverMapTable.getModel();
                        // The model is cleared again here on the event thread, just before the
                        // rows are inserted.
                        model.setRowCount(0);
                        int row = 0;
                        // Each module gets exactly one row, inserted in the set's iteration order;
                        // the sorter orders the rows afterwards.
                        for (SopcModuleWrapper bspModule : bspModules) {
                            Collection<IDriverElement> candidateDrivers = bsp.getSoftwareElementSupport().
                                                    getCandidateDriversForModule(bspModule.getSopcModule());
                            IDriverElement defaultDriver = (IDriverElement) bsp.getSoftwareElementSupport().
                                                              getBestCandidateSoftwarePackage(candidateDrivers);
                            // Get all candidate driver name for current module
                            // and combine them as combo box items
                            JComboBox driverNameComboBox = new JComboBox();
                            BspEditorUtils.addTooltip(EditorStrings.DRIVER_NAME_COMBO_HELP, driverNameComboBox);
                            // The combo box is named after the module so that its item listener
                            // can find the matching table row.
                            driverNameComboBox.setName(bspModule.getName());

                            // Combo box for the driver versions of the current module
                            JComboBox versionComboBox = new JComboBox();

                            // Renders the placeholder version as "default" in both combo boxes and
                            // left-aligns the items.
                            comboBoxRenderer =  new DefaultListCellRenderer() {
            
                                @Override
                                public Component getListCellRendererComponent
                                (JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
                                    JLabel ret = (JLabel)
                                         super.getListCellRendererComponent(list, value, index, isSelected, hasFocus); 
                            
                                          ret.setHorizontalAlignment(SwingConstants.LEFT);
                                          if (ret.getText().equals(DEFAULT_VERSION_REPLACEMENT)) {
                                               ret.setText("default");
                                          }
                            
                                    return ret;
                                }
                            };                                                     
                    
                            driverNameComboBox.setRenderer(comboBoxRenderer);
                            versionComboBox.setRenderer(comboBoxRenderer);
                            BspEditorUtils.addTooltip(EditorStrings.DRIVER_VERSION_COMBO_HELP, versionComboBox);
                            // version list,
                            // key is driver name
                            Map<String, List<Version>> driversToVersionsMap = new HashMap<String, List<Version>>();

                            for (IDriverElement candidateDriver : candidateDrivers) {
                                // The first candidate with a given name creates a list holding the
                                // placeholder and that candidate's version, and adds the name to
                                // the driver combo; later candidates with the same name add their
                                // version to the existing list. For example, two candidates named
                                // A give [placeholder, v1] and then [placeholder, v1, v2].
                                List<Version> driverVersions = driversToVersionsMap.get(candidateDriver.getElementClass().
                                            getName());
                                Version version = (Version) candidateDriver.getElementClass().getVersion();
                                if (driverVersions != null) {
                                    driverVersions.add(version);
                                } 
                        
                                else {
                                    List<Version> versions = new ArrayList<Version>();
                                    versions.add(Version.create("0.1.0.1"));
                                    versions.add(version);
                                    driversToVersionsMap.put(candidateDriver.getElementClass().
                                        getName(), versions);
                                    driverNameComboBox.addItem(candidateDriver.getElementClass().getName());
                                }

                                // Sorting runs only after a version is appended to an existing
                                // list, putting it in descending natural order; a list with one
                                // candidate is sorted when updateDriverVersionComboBox first uses
                                // it.
                                if (driverVersions != null) {
                                    Collections.sort(driverVersions);
                                    Collections.reverse(driverVersions);
                                }
                            }

                            // Stored under the module name, the same key used by the combo names
                            // and the row editors.
                            moduleToDriversToVersionsMap.put(bspModule.getName(), driversToVersionsMap);


                            // Driver name and version shown when no driver is found for current module
                            String driverName = "none";
                            String sVersion = "none";

                            // Register combo box editors for the driver name and version cells
                            DefaultCellEditor driverCellEditor = new DefaultCellEditor(driverNameComboBox);
                            JRowModelTable.RowEditorModel driverNameRowModel = driverMapTable.
                                            getRowEditorModel(DRIVER_MAP_DRIVER_NAME_COLUMN_POS);
                            // Editors are registered only for modules that have candidates; other
                            // rows fall back to the table's default editor.
                            if (candidateDrivers.size() != 0)
                                 driverNameRowModel.addEditorForRow(bspModule.getName(), driverCellEditor);
                    
                            DefaultCellEditor versionCellEditor = new DefaultCellEditor(versionComboBox);
                            JRowModelTable.RowEditorModel driverVersionRowModel = driverMapTable.
                                                                                   getRowEditorModel(DRIVER_MAP_DRIVER_VERSION_COLUMN_POS);
                            if (candidateDrivers.size() != 0)
                                driverVersionRowModel.addEditorForRow(bspModule.getName(), versionCellEditor);

                            // A module with no assigned driver shows the best candidate, but with
                            // enable unchecked.
                            IDriverElement currentDriver = moduleToAssignedDriverMap.get(bspModule.getName());
                            boolean enabled = true;
                            if (currentDriver == null) {
                                currentDriver = defaultDriver;
                                enabled = false;
                            }

                            if (currentDriver != null) {
                                driverName = currentDriver.getElementClass().getName();
                                Object version = currentDriver.getVersion();
                                // As in updateDriverMap, the placeholder is shown unless the user
                                // set this module's version explicitly.
                                if (!bsp.getSoftwareElementSupport().isUserSetDriverVersion(bspModule.getName()))
                                    version = Version.create(DEFAULT_VERSION_REPLACEMENT);
                                sVersion = version.toString();
                    
                                List<Version> driverVersions =
                                     driversToVersionsMap.get(currentDriver.getElementClass().getName());

                                // The version combo lists only the versions of the driver shown in
                                // the row.
                                if (driverVersions != null)
                                    for (IVersion candidateVersion : driverVersions)
                                        versionComboBox.addItem(candidateVersion);
                            }
               
                            versionComboBox.setRenderer(comboBoxRenderer);

                            // The enable cell holds a Boolean only when candidates exist; for
                            // other rows it holds null, which makes the model listener ignore
                            // edits to that row.
                            if (candidateDrivers.size() != 0) {
                                Object[] rowData = new Object[]{bspModule.getName(),
                                                            bspModule.getClassName(),
                                                            bspModule.getSopcModule().getVersion(),
                                                            driverName,
                                                            sVersion,
                                                            new Boolean(enabled)};

                                model.insertRow(row, rowData);
                            }
                            else {
                                Object[] rowData = new Object[]{bspModule.getName(),
                                                            bspModule.getClassName(),
                                                            bspModule.getSopcModule().getVersion(),
                                                            driverName,
                                                            sVersion,
                                                            null};

                                model.insertRow(row, rowData);
                            }

                            // Add listener to the driver name combo box
                            // to response the event choosing different driver name in the combo box
                            ItemListener driverNameComboItemListener = getDriverNameComboBoxListener();
                            // Each combo gets its own listener, so each one tracks its own
                            // last-selected driver name.
                            driverNameComboBox.addItemListener(driverNameComboItemListener);
                            row = row + 1;
                        }
                        // The table is hidden in initComponents until it is first filled.
                        driverMapTable.setVisible(true);

                        // Sort module name alphabetically
                        driverMapTable.getRowSorter().toggleSortOrder(DRIVER_MAP_DRIVER_ENABLE_COLUMN_POS);
                        driverMapTable.getRowSorter().toggleSortOrder(DRIVER_MAP_MODULE_COLUMN_POS);
                        TableUtils.packColumns(driverMapTable, 2);
                        driverMapTable.setPreferredScrollableViewportSize(driverMapTable.getPreferredSize());                          
                    }

                    // Builds the listener that, when a driver name is chosen, rebuilds that row's
                    // version editor and resets its version cell.
                    private ItemListener getDriverNameComboBoxListener() {
                        ItemListener driverNameComboItemListener = new ItemListener()
                        {
                            String oldSelectedDriverName;

                            public void itemStateChanged(ItemEvent e)
                            {
                                // JComboBox fires both DESELECTED and SELECTED on a change; only
                                // the SELECTED event is handled.
                                if (e.getStateChange() == ItemEvent.SELECTED)
                                {
                                    if (initDriverMap == false) {
                                        // initDriverMap() will override whatever update
                                        // this combo listener do, so stop this, this time
                                        return; 
                                    }

                                    JComboBox comboBox = (JComboBox) e.getSource();
                                    String newDriverName = (String) comboBox.getSelectedItem();
                                    // Choosing the name already recorded does nothing; the
                                    // recorded name starts as null, so the first selection is
                                    // always handled.
                                    if (newDriverName.equals(oldSelectedDriverName)) {
                                        return;
                                    }
                                    else {
                                        oldSelectedDriverName = newDriverName;
                                        String comboBoxName = comboBox.getName();

                                        // match combo box with row
                                        int rowIndex = -1;
                                        DriverMapTableModel driverMapTableModel = (DriverMapTableModel)
                                             driverMapTable.getModel();
                                        Vector<?> data = driverMapTableModel.getDataVector();
                                        String moduleName;

                                        // Linear search of the model rows for the one whose module
                                        // name equals the combo's name; the index found is a model
                                        // index, as updateDriverVersionComboBox expects.
                                        for (int i = 0; i < driverMapTableModel.getRowCount(); i++) {
                                            moduleName = (String) ((Vector) data.get(i)).get(DRIVER_MAP_MODULE_COLUMN_POS);
                                            if (comboBoxName.equals(moduleName)) {
                                                rowIndex = i;
                                                break;
                                            }
                                        }

                                        // No matching row, for example after the table was
                                        // cleared, means nothing to update.
                                        if (rowIndex == -1)
                                            return;

                                        // update version combo box when driver combo box value has been changed.       
                                        moduleName = (String) ((Vector) data.get(rowIndex)).get(DRIVER_MAP_MODULE_COLUMN_POS);
                                        updateDriverVersionComboBox(moduleName, newDriverName,
                                                                    rowIndex);
                                    }
                                }
                            }
                        };

                        return driverNameComboItemListener;                                                                                                                                        
                    }
                });

        this.initDriverMap = true;
    }

    /**
     * row is a model index. Does nothing when the module or the driver name has no entry in
     * moduleToDriversToVersionsMap.
     */
    void updateDriverVersionComboBox(String moduleName, String driverName, int row) {
        // update version combo box when driver combo box value has been changed.
        DriverMapTableModel tableModel = (DriverMapTableModel) driverMapTable.getModel();
        Map<String, List<Version>> driversToVersions = moduleToDriversToVersionsMap.get(moduleName);

        if (driversToVersions != null) {
            List<Version> driverVersions = driversToVersions.get(driverName);
            if (driverVersions == null) {
                return;
            }

            // Sorts the list held in the map in place, so later readers see it in descending
            // order.
            Collections.sort(driverVersions);
            Collections.reverse(driverVersions);

            // build new version combo box to replace the old editor
            JComboBox versionComboBox = new JComboBox();
            BspEditorUtils.addTooltip(EditorStrings.DRIVER_VERSION_COMBO_HELP, versionComboBox);
            versionComboBox.setRenderer(comboBoxRenderer);

            for (IVersion version : driverVersions) {
                versionComboBox.addItem(version);
            }

            JRowModelTable.RowEditorModel driverVersionRowModel = driverMapTable.
                getRowEditorModel(DRIVER_MAP_DRIVER_VERSION_COLUMN_POS);
            // Removing before adding keeps one version editor per module.
            driverVersionRowModel.removeEditorForRow(moduleName);
            DefaultCellEditor versionCellEditor = new DefaultCellEditor(versionComboBox);
            driverVersionRowModel.addEditorForRow(moduleName, versionCellEditor);
            driverMapTable.setRowEditorModel(driverVersionRowModel, DRIVER_MAP_DRIVER_VERSION_COLUMN_POS);

            // Update driver name table value
            tableModel.setValueAt(driverName, row, DRIVER_MAP_DRIVER_NAME_COLUMN_POS);

            // Reset driver version table value to the default version placeholder
            Object version = "0.1.0.1";
            // Writing the version cell while the flag is true fires the model listener, which
            // sends the new driver name to the BSP with version "default"; the name write just
            // above is ignored by that listener. The string written is the same value as
            // DEFAULT_VERSION_REPLACEMENT.
            tableModel.setValueAt(version, row, DRIVER_MAP_DRIVER_VERSION_COLUMN_POS);
        }
    }

    /**
     * Builds the table, its model, sorter, listeners, row editor models and renderer, and keeps
     * the table hidden until initDriverMap fills it.
     */
    private void initComponents() {
        setLayout(new BorderLayout());

        driverMapTable = new JDriverTable();
        driverMapTable.setShowGrid(false);
        driverMapTable.setShowVerticalLines(true);
        driverMapTable.setIntercellSpacing(new Dimension(1, 0));
        driverMapTable.setBorder(BorderFactory.createEtchedBorder());
        driverMapTable.setName("drivers_table");

        Font monospaced = new Font("Monospaced", Font.PLAIN, 12);
        driverMapTable.setFont(monospaced);

        String[] columns = new String[]
        {DRIVER_MAP_MODULE_NAME,
         DRIVER_MAP_MODULE_CLASS_NAME,
         DRIVER_MAP_MODULE_VERSION_NAME,
         DRIVER_MAP_DRIVER_NAME,
         DRIVER_MAP_DRIVER_VERSION_NAME,
         DRIVER_MAP_DRIVER_ENABLE_COLUMN_NAME};
        // Column headers come from the positional constants, so the array order defines the column
        // indexes.
        DriverMapTableModel model = new DriverMapTableModel(columns);
        driverMapTable.setModel(model);
        // The sorter makes view and model row indexes differ, which is why the code converts
        // between them.
        RowSorter<DriverMapTableModel> sorter = new TableRowSorter<DriverMapTableModel>(model);
        driverMapTable.setRowSorter(sorter);

        driverMapTable.getModel().addTableModelListener(new TableModelListener() {
                    
            public void tableChanged(TableModelEvent e) {
                driverTableModelEvent(e);
            }


            private void driverTableModelEvent(TableModelEvent e) {
                // Writes made by initDriverMap or updateDriverMap are not sent back to the BSP
                // model.
                if (initDriverMap == false) {
                    // initDriverMap() will override whatever update
                    // this listener do, so stop this, this time
                    return;
                }

                // Only cell updates are handled; the row inserts and clears done by initDriverMap
                // raise other event types.
                if(e.getType() == TableModelEvent.UPDATE) {

                    // A negative first row is not a single-cell edit, so there is nothing to
                    // handle.
                    int row = e.getFirstRow();
                    if (row < 0)
                        return;
                    DriverMapTableModel tableModel = (DriverMapTableModel) e.getSource();

                    // Don't handle when driver name column status changed
                    if (e.getColumn() == DRIVER_MAP_DRIVER_NAME_COLUMN_POS)
                        return;

                    // The row index from a model event is a model index, so it is read directly
                    // from the model.
                    Boolean enabled = Boolean.class.cast(tableModel.getValueAt(row,
                                                                     DRIVER_MAP_DRIVER_ENABLE_COLUMN_POS));
                    
                    // value is null when no compatible drivers found for the module
                    if (enabled == null)
                         return;

                    String moduleName    = String.class.cast(tableModel.getValueAt(row,
                                                                     DRIVER_MAP_MODULE_COLUMN_POS));

                    String driverName  = String.class.cast(tableModel.getValueAt(row,
                                                                     DRIVER_MAP_DRIVER_NAME_COLUMN_POS));
                                                                     
                    String sVersion = tableModel.getValueAt(row, DRIVER_MAP_DRIVER_VERSION_COLUMN_POS).toString();
                    
                    // The placeholder version is sent to the model as "default".
                    if (sVersion.equals("0.1.0.1")) {
                        sVersion = "default";
                    }    
                    ((BspModelProxy)tool.getModel()).resetMessageConsole();
                    // An unchecked row is sent as driver "none"; for example, unchecking a row
                    // sends its module name, "none" and the row's version string to updateDriver.
                    if (enabled == false)
                          driverName = "none";
                   ((BspModelProxy)tool.getModel()).updateDriver(moduleName,
                                                            driverName, sVersion);
                   ((BspModelProxy)tool.getModel()).validate();

                }
            }
        });
        
        // Keeps the columns created by setModel from being rebuilt if the model structure changes
        // later.
        driverMapTable.setAutoCreateColumnsFromModel(false);
        // One RowEditorModel per editable column; initDriverMap adds per-module editors to the
        // name and version models, while the enable model is left empty.
        JRowModelTable.RowEditorModel driverNameEditorModel = new JRowModelTable.RowEditorModel();
        driverMapTable.setRowEditorModel(driverNameEditorModel, DRIVER_MAP_DRIVER_NAME_COLUMN_POS);
        JRowModelTable.RowEditorModel driverVersionEditorModel = new JRowModelTable.RowEditorModel();
        driverMapTable.setRowEditorModel(driverVersionEditorModel, DRIVER_MAP_DRIVER_VERSION_COLUMN_POS);
        JRowModelTable.RowEditorModel enableEditorModel = new JRowModelTable.RowEditorModel();
        driverMapTable.setRowEditorModel(enableEditorModel, DRIVER_MAP_DRIVER_ENABLE_COLUMN_POS);
        // define a cell renderer that aligns the columns and shows the default version as "default"
        DefaultTableCellRenderer cellRenderer = new BspEditorTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            // Reconfigure the label alignment for each column
            // every time we're called.
            public Component getTableCellRendererComponent(
                     JTable table,
                     Object value,
                     boolean isSelected,
                     boolean hasFocus,
                     int row,
                     int column)
            {
                IBsp bsp = ((BspModelProxy)tool.getModel()).getBsp();
                Component component =
                             super.getTableCellRendererComponent(table, value,
                                                                  isSelected,
                                                                  hasFocus, row,
                                                                  column);
                // When the BSP has no CPU master group, the superclass component is returned
                // without the alignment or "default" text.
                SopcMasterGroup cpuMasterGroup = bsp.getCpuMasterGroup();
                if (cpuMasterGroup == null)
                     return component;

                if ( (component != null) && (component instanceof JLabel) ) {
                     JLabel label = (JLabel) component;
                     if(column == DRIVER_MAP_MODULE_COLUMN_POS) {
                          label.setHorizontalAlignment(SwingConstants.LEFT);
                     }
                     
                     else if (column == DRIVER_MAP_MODULE_CLASS_COLUMN_POS) {
                          label.setHorizontalAlignment(SwingConstants.LEFT);
                    }

                    else if(column == DRIVER_MAP_MODULE_VERSION_COLUMN_POS) {
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                    }

                    else if(column == DRIVER_MAP_DRIVER_NAME_COLUMN_POS) {
                         label.setHorizontalAlignment(SwingConstants.LEFT);
                    }

                    else if(column == DRIVER_MAP_DRIVER_VERSION_COLUMN_POS) {
                        // Version cells may hold a Version or a String, so the match is made on
                        // the label's text.
                        if (label.getText().equals("0.1.0.1")) {
                            label.setText("default");
                        }
                    
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                    }

                    else if(column == DRIVER_MAP_DRIVER_ENABLE_COLUMN_POS)
                         label.setHorizontalAlignment(SwingConstants.CENTER);
                
                    return label;
                }
                else
                    return component;
            }

        };

        // Table selection changes select the matching driver in the navigator tree.
        ListSelectionModel selectionModel = driverMapTable.getSelectionModel();
        class TableSelectionListener implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent e) {

                // Consumes the one event caused by setSelectedTableRow so it is not pushed back to
                // the tree.
                if (disableNavigatoreSelectionUpdate) {
                    disableNavigatoreSelectionUpdate = false;
                    return;
                }

                // Acts only once the selection has settled.
                boolean adjust = e.getValueIsAdjusting();
                if (!adjust) {
                    ListSelectionModel selectionModel =
                          (ListSelectionModel)e.getSource();

                    if (selectionModel == driverMapTable.getSelectionModel()) {
                        // getSelectedRows and driverMapTable.getValueAt both work on view indexes,
                        // so no conversion is needed here.
                        int[] selectedIndexes = driverMapTable.getSelectedRows();

                        // Select the matching driver in the navigator tree
                        for (int selectedIndex : selectedIndexes) {
                             String name = String.class.cast(driverMapTable.getValueAt(selectedIndex,
                                                                  DRIVER_MAP_DRIVER_NAME_COLUMN_POS));
		         tool.getElementNavigatorTree().setSelectedNode(name);
		    }
                }
            }
        }
    }
    
        selectionModel.addListSelectionListener(new TableSelectionListener());

        // With single selection at most one row is selected, so the loop selects at most one tree
        // node.
        driverMapTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The same renderer is used for Object, Long and Boolean cells, which includes the enable
        // column.
        driverMapTable.setDefaultRenderer(Object.class, cellRenderer);
        driverMapTable.setDefaultRenderer(Long.class, cellRenderer);
        driverMapTable.setDefaultRenderer(Boolean.class, cellRenderer);

        // Shown by initDriverMap's runnable once the rows have been built.
        driverMapTable.setVisible(false);
        JScrollPane driverMapScrollPane = new JScrollPane();
        driverMapScrollPane.setViewportView(driverMapTable);
        JPanel driverMapPanel = new JPanel();
        driverMapPanel.setLayout(new BorderLayout());
        driverMapPanel.add(driverMapScrollPane, BorderLayout.CENTER);
        add(driverMapPanel, BorderLayout.CENTER);
    }

    //Highlight the selected table row. when called
    public void setSelectedTableRow(String settingName) {
          //Used when navigator tree selection is updated to update
          // actual table row selection, but disable the selection updates
          // when actual table row selection changes directly (by mouse click)
          disableNavigatoreSelectionUpdate = true;
                                  
          // Walks rows in view order and reads each driver name through its model index, so the
          // selected row index is a view index.
          for (int i = 0; i < driverMapTable.getRowCount(); i++) {
                int modelrow = driverMapTable.convertRowIndexToModel(i);
                String name = String.class.cast(driverMapTable.getModel().getValueAt(modelrow,
                                                                  DRIVER_MAP_DRIVER_NAME_COLUMN_POS));

                // Matching is by substring, so the first row in view order whose driver name
                // appears anywhere in settingName is selected.
                if (settingName.contains(name)) {
                    driverMapTable.setRowSelectionInterval(i, i);
                    return;
                }
                
     }
     // When no row matches, the selection is cleared.
     driverMapTable.clearSelection();
}
}

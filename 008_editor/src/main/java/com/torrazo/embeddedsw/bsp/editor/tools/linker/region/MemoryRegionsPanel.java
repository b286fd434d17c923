/*
 * Swing panel that shows a linker script tool's memory regions in an editable, sortable table and
 * keeps a second per-device usage table for a pop-up dialog. Data is read from the tool's model
 * (cast to BspModelProxy) into DefaultTableModel rows whose column order comes from the two
 * position enums. Cell edits flow back to the model through regionTableModelEvent. Table rebuilds
 * run on the event dispatch thread via EventQueue.invokeLater. getButtonsPanel leaves every button
 * disabled, so initMemoryRegions must run first, and a radix preference change needs
 * updateTableDisplayRadix to reformat sizes.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.region;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspEditorTableCellRenderer;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.TableUtils;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.LinkerScriptTool;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.memorymap.MemoryMapTablePanel;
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
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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
import javax.swing.SwingConstants;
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
 * Panel displaying the linker memory regions of a given BSP tool.
 * 
 */
public class MemoryRegionsPanel extends JPanel {

    /**
     * Header texts for both tables; createLinkerRegionsTable and getMemoryUsageScrollPane pair
     * each text with a position enum constant, and the device name and address range headers share
     * the same text in both tables.
     */
    static final String MEMORY_REGION_NAME_COLUMN_NAME = "Linker Region Name";
    static final String MEMORY_REGION_RANGE_COLUMN_NAME = "Address Range";
    static final String MEMORY_REGION_SIZE_COLUMN_NAME = "Size (bytes)";
    static final String MEMORY_REGION_MEMORY_COLUMN_NAME = "Memory Device Name";
    static final String MEMORY_REGION_OFFSET_COLUMN_NAME = "Offset (bytes)";
    static final String MEMORY_USAGE_DEVICE_COLUMN_NAME = "Memory Device Name";
    static final String MEMORY_USAGE_RANGE_COLUMN_NAME = "Address Range";
    static final String MEMORY_USAGE_TOTAL_COLUMN_NAME = "Total (bytes)";
    static final String MEMORY_USAGE_FREE_COLUMN_NAME = "Free (bytes)";
    static final String MEMORY_USAGE_USED_COLUMN_NAME = "Used (bytes)";
    static final String MEMORY_USAGE_COLUMN_NAME = "Used (%)";
    static final String MEMORY_REGION_MAP_COLUMN_NAME = "Device Usage Map";

    /**
     * Each constant's ordinal is the model column index in the region table. Rows and headers are
     * built through EnumMap, whose values() follow declaration order rather than insertion order,
     * so the columns are Name, Address Range, Memory Device Name, Size, Offset, even though
     * createLinkerRegionsTable puts Size before Memory. Reordering these constants reorders the
     * table and every ordinal() lookup together.
     */
    public enum MemoryRegionColumnPos {
        MEMORY_REGION_NAME_COLUMN_POS, MEMORY_REGION_RANGE_COLUMN_POS, MEMORY_REGION_MEMORY_COLUMN_POS, MEMORY_REGION_SIZE_COLUMN_POS, MEMORY_REGION_OFFSET_COLUMN_POS
    }

    /**
     * Column positions for the usage table, used the same way: declaration order gives Device,
     * Range, Total, Free, Used, Used (%), Device Usage Map, whatever order
     * getMemoryUsageScrollPane fills its header map in.
     */
    public enum MemoryUsageColumnPos {
        MEMORY_USAGE_DEVICE_COLUMN_POS, MEMORY_USAGE_RANGE_COLUMN_POS, MEMORY_USAGE_TOTAL_COLUMN_POS, MEMORY_USAGE_FREE_COLUMN_POS, MEMORY_USAGE_USED_COLUMN_POS, MEMORY_USAGE_COLUMN_POS, MEMORY_REGION_MAP_COLUMN_POS
    }

    private JTable linkerRegionsTable;
    private JTable memoryUsageTable;
    /**
     * Cell editor for the memory device column. initMemoryRegions refills it with the current
     * device descriptions, so an edit picks one of those texts, and that text is what
     * regionTableModelEvent passes back to the model.
     */
    private JComboBox deviceSelectorComboBox;
    /**
     * Shared renderer for the usage map column, built with a null device; the per-device
     * MemoryRegionUsagePanel instances are stored as the cell values.
     */
    private MemoryRegionUsagePanel memoryUsagePanel;
    private final LinkerScriptTool tool;
    /**
     * Name of the region last selected in the region table, set by the selection listener and
     * reset to null on every full reload; exposed through getSelectedRegionName.
     */
    private String selectedRegionName = null;
    private JButton addRegionButton;
    private JButton removeButton;
    private JButton restoreButton;
    private JPanel topPanel;
    /**
     * Holds the usage table and its legend; it is not added to this panel but placed into a new
     * dialog each time the usage button is pressed.
     */
    private JPanel usagePanel;
    private JButton usageButton;
    /**
     * Built once in createMemoryMapPanel and placed into the memory map dialog on demand.
     */
    private MemoryMapTablePanel memoryMapPanel;
    private JButton memoryMapButton;
    private JButton addDeviceButton;
    private JButton removeDeviceButton;

    /**
     * Creates a new <code>MemoryRegionsPanel</code> for a given
     * <code>LinkerScriptTool</code>.
     * 
     * @param tool
     *            The <code>LinkerScriptTool</code> for which to create the
     *            panel.
     */
    public MemoryRegionsPanel(final LinkerScriptTool tool) {
        super();
        this.setName("memory_regions_panel");
        this.tool = tool;
        // Must follow the tool assignment, because createMemoryMapPanel passes tool to the
        // MemoryMapTablePanel constructor and the models, renderers and listeners created here
        // call tool.getModel() later.
        initComponents();
    }

    /**
     * Gets the <code>LinkerScriptTool</code> for this panel.
     * 
     * @return The <code>LinkerScriptTool</code> for this panel.
     */
    public LinkerScriptTool getTool() {
        return tool;
    }

    /**
     * Load the Memory Regions to display.
     */
    public void initMemoryRegions() {

        // The three sets are read on the calling thread, before the rebuild is queued; the
        // runnable then works on these references.
        final Set<MemoryRegion> derivedRegions = ((BspModelProxy)tool.getModel()).getDerivedMemoryRegions();
        final Set<MemoryRegion> regions = ((BspModelProxy)tool.getModel()).getCurrentMemoryRegions();
        final Set<IMemoryDevice> devices = ((BspModelProxy)tool.getModel()).getMemoryDevices();
        EventQueue.invokeLater(new Runnable() {
            public void run() {

                // A reload discards the selection, so getSelectedRegionName returns null until the
                // user selects a row again.
                selectedRegionName = null;
                // The combo box is the device column's cell editor, so its items are rebuilt from
                // the current device set; a null set leaves it empty.
                deviceSelectorComboBox.removeAllItems();

                if (devices != null) {
                    for (IMemoryDevice device : devices) {
                        deviceSelectorComboBox.addItem(device.getSlaveDesc());
                    }
                }

                // This only queues another runnable, so the usage table is refilled after this
                // rebuild finishes.
                updateMemoryUsage();

                DefaultTableModel model = (DefaultTableModel)linkerRegionsTable.getModel();
                // Clearing fires a DELETE event when rows exist, which regionTableModelEvent
                // ignores because it only handles UPDATE events; the same holds for each insertRow
                // below.
                model.setRowCount(0);
                int row = 0;
                // Regions marked derived are skipped here; derived rows come only from
                // derivedRegions below and are listed after the user regions.
                for (MemoryRegion region : regions) {
                    if (region.isDerived()) {
                        continue;
                    }
                    Map<MemoryRegionColumnPos, Object> rowDataMap = new EnumMap<MemoryRegionColumnPos, Object>(MemoryRegionColumnPos.class);
                    rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS, region.getName());
                    rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_RANGE_COLUMN_POS, region.getAddressRange());
                    // A region with no device shows an empty device cell.
                    if (region.getDevice() != null) {
                        rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS, region.getDevice().getSlaveDesc());
                    }
                    else {
                        rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS, "");
                    }
                    // Size and offset go through convertRadix, so in hex mode the cell holds text
                    // such as "0x00001000" and otherwise a Long such as 4096; the sorter's
                    // decoding comparator accepts both.
                    rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_SIZE_COLUMN_POS, convertRadix(new Long(region.getLength())));
                    rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_OFFSET_COLUMN_POS, convertRadix(new Long(region.getOffset())));
                    // values() of the EnumMap comes out in MemoryRegionColumnPos order, matching
                    // the model's column order.
                    model.insertRow(row, rowDataMap.values().toArray());
                    row++;
                }

                // Derived rows are appended after the user rows; rows whose name the model reports
                // as derived are greyed by the renderer and refused by isCellEditable.
                if (derivedRegions != null) {
                    for (MemoryRegion region : derivedRegions) {
                        Map<MemoryRegionColumnPos, Object> rowDataMap = new EnumMap<MemoryRegionColumnPos, Object>(MemoryRegionColumnPos.class);
                        rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS, region.getName());
                        rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_RANGE_COLUMN_POS, region.getAddressRange());
                        if (region.getDevice() != null) {
                            rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS, region.getDevice().getSlaveDesc());
                        }
                        else {
                            rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS, "");
                        }
                        rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_SIZE_COLUMN_POS, convertRadix(new Long(region.getLength())));
                        rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_OFFSET_COLUMN_POS, convertRadix(new Long(region.getOffset())));
                        model.insertRow(row, rowDataMap.values().toArray());
                        row++;
                    }

                }

                linkerRegionsTable.setVisible(true);
                TableUtils.packColumns(linkerRegionsTable, 2);

                // Only the first key whose order is not UNSORTED is toggled.
                // DefaultRowSorter.toggleSortOrder makes a non-primary column primary and
                // ascending, and reverses one that is already primary. Two toggles therefore
                // restore the direction of a column that was already primary, or leave a
                // non-primary column primary and descending, and either way force a resort over
                // the new rows. With the initial keys, Address Range sits behind the unsorted Name
                // key and ends up primary and descending.
                for (RowSorter.SortKey key : linkerRegionsTable.getRowSorter().getSortKeys()) {
                    if (!key.getSortOrder().equals(SortOrder.UNSORTED)) {
                        /* toggle the sort order twice, just to get the sort keys to line up properly */
                        linkerRegionsTable.getRowSorter().toggleSortOrder(key.getColumn());
                        linkerRegionsTable.getRowSorter().toggleSortOrder(key.getColumn());
                        break;
                    }
                }
                // The viewport's preferred size follows the table's, so the scroll pane grows with
                // the row count.
                linkerRegionsTable.setPreferredScrollableViewportSize(linkerRegionsTable.getPreferredSize());

                // Every button except region removal is enabled once data is loaded; removal waits
                // for a row selection or click.
                addRegionButton.setEnabled(true);
                restoreButton.setEnabled(true);
                usageButton.setEnabled(true);
                memoryMapButton.setEnabled(true);
                addDeviceButton.setEnabled(true);
                enableRemoveDeviceButton();

            }
        });
    }

    /**
     * Enables device removal only while the generator reports at least one user-defined device;
     * with no generator, or none user-defined, the button stays disabled. Called after a load and
     * after each add or remove device action, so its state follows the device list.
     */
    private void enableRemoveDeviceButton() {
        removeDeviceButton.setEnabled(false);
        ILinkerXGenerator linkerXGenerator = ((BspModelProxy)tool.getModel()).getBsp().getLinkerXGenerator();
        if (linkerXGenerator != null) {
            Set<IMemoryDevice> devices = linkerXGenerator.getMemoryDevices();
            for (IMemoryDevice device : devices) {
                if (device.isUserDefinedDevice()) {
                    removeDeviceButton.setEnabled(true);
                    break;
                }
            }
        }
    }

    /**
     * Update the memory usage populating regions used in each Memory Device.
     */
    public void updateMemoryUsage() {

        // Without a BSP or a linker generator the usage table is left as it was.
        IBsp bsp = ((BspModelProxy)tool.getModel()).getBsp();
        if (bsp == null)
            return;

        ILinkerXGenerator gen = bsp.getLinkerXGenerator();
        if (gen != null) {
            // Region and device sets are read now; the table is refilled later on the dispatch
            // thread.
            final Set<MemoryRegion> regions = gen.getCurrentMemoryRegions();
            final Set<IMemoryDevice> devices = ((BspModelProxy)tool.getModel()).getMemoryDevices();

            EventQueue.invokeLater(new Runnable() {
                public void run() {

                    DefaultTableModel model = (DefaultTableModel)memoryUsageTable.getModel();
                    model.setRowCount(0);
                    int row = 0;
                    // One row per device. Used memory is the sum of the lengths of regions whose
                    // device equals this device, and free is span minus used. For a span of 65536
                    // with regions of 16384 and 8192 bytes, used is 24576, free 40960 and the
                    // percentage 37.5%. Nothing clamps the result, so regions totalling 1280 bytes
                    // on a 1024-byte device give free -256 and 125.0%.
                    for (IMemoryDevice device : devices) {
                        long availableMemorySize = device.getSpan();
                        long usedMemory = 0;
                        // Each device gets its own MemoryRegionUsagePanel, filled with that
                        // device's regions and stored in the map column as the cell value.
                        MemoryRegionUsagePanel usagePanel = new MemoryRegionUsagePanel(MemoryRegionsPanel.this, device);
                        for (MemoryRegion region : regions) {

                            if (region.getDevice() != null && region.getDevice().equals(device)) {

                                usedMemory += region.getLength();

                                // Add this region to the device usage panel
                                usagePanel.addRegion(region);
                            }
                        }

                        // Called only after every matching region has been added to this device's
                        // panel.
                        usagePanel.fillVoids(); // updates device usage map

                        // compute the usage information
                        float percentUsed = (float)usedMemory / (float)availableMemorySize;
                        // Percent format with exactly one decimal place: 0.375 becomes "37.5%".
                        NumberFormat format = NumberFormat.getPercentInstance();
                        format.setMinimumFractionDigits(1);
                        format.setMaximumFractionDigits(1);
                        String sPercentUsed = format.format(percentUsed);
                        // One-decimal rounding could show a device that is not quite full as full,
                        // or nonzero use as zero. With 99999 of 100000 bytes used, 0.99999 rounds
                        // to "100.0%" and is replaced by the text for 0.999, "99.9%". With 1 of
                        // 100000, 0.00001 rounds to "0.0%" and is replaced by "0.1%".
                        if (percentUsed < 1.0f && sPercentUsed.contains("100.0")) {
                            sPercentUsed = format.format(.999f);
                        }
                        if (percentUsed > 0.0f && percentUsed < 0.01f && sPercentUsed.contains("0.0")) {
                            sPercentUsed = format.format(.001f);
                        }
                        Map<MemoryUsageColumnPos, Object> rowDataMap = new EnumMap<MemoryUsageColumnPos, Object>(MemoryUsageColumnPos.class);
                        rowDataMap.put(MemoryUsageColumnPos.MEMORY_USAGE_DEVICE_COLUMN_POS, device.getSlaveDesc());
                        rowDataMap.put(MemoryUsageColumnPos.MEMORY_USAGE_RANGE_COLUMN_POS, device.getAddressRange());
                        // Total, free and used go through convertRadix like the region sizes, so
                        // they follow the same radix preference and are sorted by the same kind of
                        // decoding comparator.
                        rowDataMap.put(MemoryUsageColumnPos.MEMORY_USAGE_TOTAL_COLUMN_POS, convertRadix(availableMemorySize));
                        rowDataMap.put(MemoryUsageColumnPos.MEMORY_USAGE_FREE_COLUMN_POS, convertRadix(availableMemorySize - usedMemory));
                        rowDataMap.put(MemoryUsageColumnPos.MEMORY_USAGE_USED_COLUMN_POS, convertRadix(usedMemory));
                        rowDataMap.put(MemoryUsageColumnPos.MEMORY_USAGE_COLUMN_POS, sPercentUsed);
                        rowDataMap.put(MemoryUsageColumnPos.MEMORY_REGION_MAP_COLUMN_POS, usagePanel);
                        // Rows are inserted at a running index, so model order follows the device
                        // set's iteration order; the sorter decides display order.
                        model.insertRow(row++, rowDataMap.values().toArray());

                        // Packing, resorting and viewport sizing run inside the device loop, once
                        // after each inserted row.
                        memoryUsageTable.setVisible(true);
                        TableUtils.packColumns(memoryUsageTable, 2);

                        // Same double toggle as in initMemoryRegions: with the initial keys,
                        // Address Range becomes the primary key, descending.
                        for (RowSorter.SortKey key : memoryUsageTable.getRowSorter().getSortKeys()) {
                            if (!key.getSortOrder().equals(SortOrder.UNSORTED)) {
                                /* toggle the sort order twice, just to get the sort keys to line up properly */
                                memoryUsageTable.getRowSorter().toggleSortOrder(key.getColumn());
                                memoryUsageTable.getRowSorter().toggleSortOrder(key.getColumn());
                                break;
                            }
                        }
                        memoryUsageTable.setPreferredScrollableViewportSize(memoryUsageTable.getPreferredSize());
                    }
                }
            });
        }
    }

    /**
     * Initialise the memory region component.
     */
    protected void initComponents() {

        // The region table goes in the centre with a 10-pixel strut below it and the button column
        // on the east side; the usage and memory map panels are built here but only shown in
        // dialogs.
        this.setLayout(new BorderLayout());

        // Must come before the scroll pane is built, since it creates linkerRegionsTable.
        createLinkerRegionsTable();

        regionScrollPane = new JScrollPane(linkerRegionsTable);
        regionScrollPane.setViewportView(linkerRegionsTable);

        topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(regionScrollPane, BorderLayout.CENTER);
        topPanel.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
        this.add(topPanel, BorderLayout.CENTER);
        TitledBorder border = BorderFactory.createTitledBorder("Linker Memory Regions");
        border.setTitleColor(java.awt.Color.black);
        this.setBorder(border);

        JPanel buttonPanel = getButtonsPanel();
        this.add(buttonPanel, BorderLayout.EAST);
        this.setPreferredSize(new Dimension(600, 100));

        // Return values are unused; both methods store their panel in a field that the dialogs
        // read.
        createUsagePanel();
        createMemoryMapPanel();
    }

    /**
     * Wraps the usage table's scroll pane and the colour legend into usagePanel.
     */
    private JPanel createUsagePanel() {

        JScrollPane memoryUsageScrollPane = getMemoryUsageScrollPane();
        JPanel combinedUsagePanel = getUsageLegendPanel(memoryUsageScrollPane);
        usagePanel = new JPanel();
        usagePanel.setLayout(new BorderLayout());
        usagePanel.add(combinedUsagePanel, BorderLayout.CENTER);
        return usagePanel;
    }

    /**
     * The panel is given the same tool, and its contents are loaded by initMemoryMap when the
     * dialog opens.
     */
    private JPanel createMemoryMapPanel() {

        memoryMapPanel = new MemoryMapTablePanel(tool);
        return memoryMapPanel;
    }

    private JScrollPane regionScrollPane;

    /**
     * Define the button panel.
     */
    private JPanel getButtonsPanel() {

        restoreButton = new JButton();
        BspEditorUtils.addTooltip(EditorStrings.RESTORE_REGIONS_BUTTON_HELP, restoreButton);
        restoreButton.setName("restore_regions_button");
        restoreButton.setText("Restore Defaults...");
        // Every button gets the same fixed 170 by 19 size through its minimum, maximum and
        // preferred sizes, so the vertical BoxLayout column shows them at equal width.
        final int BUTTON_WIDTH = 170;
        restoreButton.setMaximumSize(new Dimension(BUTTON_WIDTH, 19));
        restoreButton.setMinimumSize(new Dimension(BUTTON_WIDTH, 19));
        restoreButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 19));
        restoreButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                String messageStr = EditorStrings.RESTORE_DEFAULT_REGIONS.toString();
                // Only an explicit OK asks the tool to restore the regions; Cancel or closing the
                // dialog changes nothing.
                int ret = JOptionPane.showOptionDialog(MemoryRegionsPanel.this, messageStr, "Restore Default Memory Regions",
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, null, 0);
                if (ret == JOptionPane.OK_OPTION) {
                    tool.restoreMemoryRegions();
                }
            }
        });

        addRegionButton = new JButton();
        BspEditorUtils.addTooltip(EditorStrings.ADD_REGION_BUTTON_HELP, addRegionButton);
        addRegionButton.setName("add_region_button");
        addRegionButton.setText("Add...");
        addRegionButton.setMaximumSize(new Dimension(BUTTON_WIDTH, 19));
        addRegionButton.setMinimumSize(new Dimension(BUTTON_WIDTH, 19));
        addRegionButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 19));
        addRegionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                tool.addMemoryRegion(evt);
            }
        });

        addDeviceButton = new JButton();
        BspEditorUtils.addTooltip(EditorStrings.ADD_DEVICE_BUTTON_HELP, addDeviceButton);
        addDeviceButton.setName("add_device_button");
        addDeviceButton.setText("Add Memory Device...");
        addDeviceButton.setMaximumSize(new Dimension(BUTTON_WIDTH, 19));
        addDeviceButton.setMinimumSize(new Dimension(BUTTON_WIDTH, 19));
        addDeviceButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 19));
        addDeviceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Removal eligibility is rechecked right after the tool call, since the device
                // list may now hold a user-defined device.
                tool.addMemoryDevice(evt);
                enableRemoveDeviceButton();
            }
        });

        removeDeviceButton = new JButton();
        BspEditorUtils.addTooltip(EditorStrings.REMOVE_DEVICE_BUTTON_HELP, removeDeviceButton);
        removeDeviceButton.setName("remove_device_button");
        removeDeviceButton.setText("Remove Memory Device...");
        removeDeviceButton.setMaximumSize(new Dimension(BUTTON_WIDTH, 19));
        removeDeviceButton.setMinimumSize(new Dimension(BUTTON_WIDTH, 19));
        removeDeviceButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 19));
        removeDeviceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Rechecked after the call so the button reflects whatever user-defined devices
                // remain.
                tool.removeMemoryDevice(evt);
                enableRemoveDeviceButton();
            }
        });

        removeButton = new JButton();
        BspEditorUtils.addTooltip(EditorStrings.REMOVE_REGION_BUTTON_HELP, removeButton);
        removeButton.setName("remove_region_button");
        removeButton.setText("Remove...");
        removeButton.setMaximumSize(new Dimension(BUTTON_WIDTH, 19));
        removeButton.setMinimumSize(new Dimension(BUTTON_WIDTH, 19));
        removeButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 19));
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Works on the current table selection and does nothing when no row is selected.
                removeMemoryRegion();
            }
        });

        usageButton = new JButton();
        BspEditorUtils.addTooltip(EditorStrings.REGION_USAGE_BUTTON_HELP, usageButton);
        usageButton.setName("usage_button");
        usageButton.setText("Memory Usage...");
        usageButton.setMaximumSize(new Dimension(BUTTON_WIDTH, 19));
        usageButton.setMinimumSize(new Dimension(BUTTON_WIDTH, 19));
        usageButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 19));
        usageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showUsageDlg();
            }

            private void showUsageDlg() {
                // Disabled while the dialog is open and re-enabled from windowClosing, or by a
                // later initMemoryRegions.
                usageButton.setEnabled(false);

                class UsageDialog extends JDialog {
                    public UsageDialog(Window owner) {
                        super(owner);
                        // A Swing component has one parent, so adding usagePanel to the new
                        // dialog's content pane takes it out of any earlier dialog.
                        getContentPane().add(usagePanel);
                    }
                }

                final UsageDialog usageDlg = new UsageDialog(((BspEditor)tool.getEditor()).getFrame());
                usageDlg.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // re-enable the usage button, so it can be opened again
                        usageButton.setEnabled(true);
                    }
                });
                usageDlg.setTitle("Memory Device Usage Table");
                usageDlg.pack();
                usageDlg.setVisible(true);
                usageDlg.setLocationRelativeTo(((BspEditor)tool.getEditor()).getFrame());
            }
        });

        memoryMapButton = new JButton();
        BspEditorUtils.addTooltip(EditorStrings.MEMORY_MAP_BUTTON_HELP, memoryMapButton);
        memoryMapButton.setName("memory_map_button");
        memoryMapButton.setText("Memory Map...");
        memoryMapButton.setMaximumSize(new Dimension(BUTTON_WIDTH, 19));
        memoryMapButton.setMinimumSize(new Dimension(BUTTON_WIDTH, 19));
        memoryMapButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 19));
        memoryMapButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showMemoryMapDlg();
            }

            private void showMemoryMapDlg() {
                // Same pattern as the usage dialog: disabled until the window is closed or the
                // regions are reloaded.
                memoryMapButton.setEnabled(false);

                class MemoryMapDialog extends JDialog {
                    public MemoryMapDialog(Window owner) {
                        super(owner);
                        getContentPane().add(memoryMapPanel);
                    }
                }

                final MemoryMapDialog dlg = new MemoryMapDialog(((BspEditor)tool.getEditor()).getFrame());
                dlg.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // re-enable the memory map button, so it can be opened again
                        memoryMapButton.setEnabled(true);
                    }
                });
                dlg.setTitle("Memory Map");
                dlg.pack();
                dlg.setLocationRelativeTo(((BspEditor)tool.getEditor()).getFrame());
                dlg.setVisible(true);

                // The map contents are loaded after the dialog is shown.
                memoryMapPanel.initMemoryMap();
            }
        });

        JPanel buttonPanel = new JPanel();
        // Buttons stack top to bottom: region actions, a 20-pixel gap, then device and view
        // actions.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(addRegionButton);
        buttonPanel.add(Box.createVerticalStrut(2));
        buttonPanel.add(removeButton);
        buttonPanel.add(Box.createVerticalStrut(2));
        buttonPanel.add(restoreButton);
        buttonPanel.add(Box.createVerticalStrut(20));
        buttonPanel.add(addDeviceButton);
        buttonPanel.add(Box.createVerticalStrut(2));
        buttonPanel.add(removeDeviceButton);
        buttonPanel.add(Box.createVerticalStrut(2));
        buttonPanel.add(usageButton);
        buttonPanel.add(Box.createVerticalStrut(2));
        buttonPanel.add(memoryMapButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder());

        // All start disabled; initMemoryRegions enables them once there is data, except region
        // removal, which follows selection and clicks.
        addRegionButton.setEnabled(false);
        removeButton.setEnabled(false);
        restoreButton.setEnabled(false);
        usageButton.setEnabled(false);
        memoryMapButton.setEnabled(false);
        addDeviceButton.setEnabled(false);
        removeDeviceButton.setEnabled(false);

        buttonPanel.setAlignmentX(0.0f);
        return buttonPanel;
    }

    /*
     * region J table
     */
    private void createLinkerRegionsTable() {
        // Region table: monospaced text, vertical lines only, single selection, hidden until the
        // first load.
        linkerRegionsTable = new JTable();
        linkerRegionsTable.setName("memory_regions_table");
        linkerRegionsTable.setShowGrid(false);
        linkerRegionsTable.setShowVerticalLines(true);
        linkerRegionsTable.setIntercellSpacing(new Dimension(1, 0));
        linkerRegionsTable.setBorder(BorderFactory.createEtchedBorder());
        linkerRegionsTable.setFont(new Font("Monospaced", Font.PLAIN, 12));

        // Header map keyed by position enum; its values() come out in enum order, which fixes the
        // header order.
        Map<MemoryRegionColumnPos, String> columnMap = new EnumMap<MemoryRegionColumnPos, String>(MemoryRegionColumnPos.class);
        columnMap.put(MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS, MEMORY_REGION_NAME_COLUMN_NAME);
        columnMap.put(MemoryRegionColumnPos.MEMORY_REGION_RANGE_COLUMN_POS, MEMORY_REGION_RANGE_COLUMN_NAME);
        columnMap.put(MemoryRegionColumnPos.MEMORY_REGION_SIZE_COLUMN_POS, MEMORY_REGION_SIZE_COLUMN_NAME);
        columnMap.put(MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS, MEMORY_REGION_MEMORY_COLUMN_NAME);
        columnMap.put(MemoryRegionColumnPos.MEMORY_REGION_OFFSET_COLUMN_POS, MEMORY_REGION_OFFSET_COLUMN_NAME);

        // Name and Address Range are never editable, and no cell of a derived region is, so a user
        // edit can change only a user region's device, size or offset.
        class LinkerRegionTableModel extends DefaultTableModel {
            private static final long serialVersionUID = 1L;

            public LinkerRegionTableModel(String[] columns) {
                super(new Object[][] {}, columns);
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                if (col == MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS.ordinal() || col == MemoryRegionColumnPos.MEMORY_REGION_RANGE_COLUMN_POS.ordinal()) {
                    return false;
                }

                // Whether a row is derived is looked up by its name on each call.
                if (((BspModelProxy)(tool.getModel())).isDerivedMemoryRegion((String)getValueAt(row, MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS.ordinal()))) {
                    // derived memory regions shouldn't be editable
                    return false;
                }

                return true;
            }
        }

        LinkerRegionTableModel model = new LinkerRegionTableModel(columnMap.values().toArray(new String[0]));
        linkerRegionsTable.setModel(model);

        // Adds numeric comparison for size and offset. In decimal mode those cells hold Long
        // values, but the column class is Object, so the default comparator compares their text
        // and puts 900 after 4096. Decoding each value's text with Long.decode puts 900 before
        // 4096 and also reads hex text such as "0x00001000" as 4096.
        class CustomRowSorter<E extends TableModel> extends TableRowSorter<E> {

            public CustomRowSorter(final E model) {
                super(model);
            }

            @Override
            public Comparator<?> getComparator(int column) {
                // since Address Offset and Size may be represented as
                // decodable strings, use a decoding comparator
                if (column == MemoryRegionColumnPos.MEMORY_REGION_SIZE_COLUMN_POS.ordinal() || column == MemoryRegionColumnPos.MEMORY_REGION_OFFSET_COLUMN_POS.ordinal()) {
                    return new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            // padding is used in the String representation
                            // to convey the desired radix
                            // (e.g. 0xdddddddddddddddd vs. 0x00000000ddddddddd)
                            long l1 = Long.decode(o1.toString());
                            long l2 = Long.decode(o2.toString());

                            // now that they're in the same base,
                            // convert to Long objects and compare with
                            // standard java method
                            return new Long(l1).compareTo(new Long(l2));
                        }
                    };
                }
                else
                    return super.getComparator(column);
            }
        }

        CustomRowSorter<LinkerRegionTableModel> sorter = new CustomRowSorter<LinkerRegionTableModel>(model);

        // Sort the table initially by ADDRESS RANGE DESC
        List<RowSorter.SortKey> regionTableSortKeys = new ArrayList<RowSorter.SortKey>();
        regionTableSortKeys.add(new RowSorter.SortKey(MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS.ordinal(), SortOrder.UNSORTED));
        regionTableSortKeys.add(new RowSorter.SortKey(MemoryRegionColumnPos.MEMORY_REGION_RANGE_COLUMN_POS.ordinal(), SortOrder.DESCENDING));
        regionTableSortKeys.add(new RowSorter.SortKey(MemoryRegionColumnPos.MEMORY_REGION_OFFSET_COLUMN_POS.ordinal(), SortOrder.UNSORTED));
        regionTableSortKeys.add(new RowSorter.SortKey(MemoryRegionColumnPos.MEMORY_REGION_SIZE_COLUMN_POS.ordinal(), SortOrder.UNSORTED));
        regionTableSortKeys.add(new RowSorter.SortKey(MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS.ordinal(), SortOrder.UNSORTED));
        sorter.setSortKeys(regionTableSortKeys);

        linkerRegionsTable.setRowSorter(sorter);

        // Every model change reaches regionTableModelEvent, which acts only on cell updates; this
        // is how a finished edit is written back to the model.
        linkerRegionsTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                regionTableModelEvent(e);
            }
        });

        // Columns were created when the model was set. Turning automatic creation off keeps those
        // column objects, with the device combo editor attached below, if the model's structure
        // later changes.
        linkerRegionsTable.setAutoCreateColumnsFromModel(false);

        // delete key binding
        linkerRegionsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        linkerRegionsTable.getActionMap().put("delete", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                removeMemoryRegion();
            }
        });

        MouseListener tableMouseListener = new java.awt.event.MouseListener() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                JTable table = (JTable)e.getSource();
                // The view row is converted to a model row before the name is read, since the
                // sorter can reorder rows.
                int row = table.rowAtPoint(e.getPoint());
                int modelrow = table.convertRowIndexToModel(row);
                String regionName = (String)table.getModel().getValueAt(modelrow, MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS.ordinal());

                /* if we've right-clicked, then show a popup menu */
                if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
                    // The popup is offered only for user regions; derived rows get no menu.
                    if (!((BspModelProxy)(tool.getModel())).isDerivedMemoryRegion(regionName)) {
                        JPopupMenu menu = createPopupMenu(row);
                        menu.setVisible(true);
                        menu.show(table, e.getPoint().x, e.getPoint().y);
                    }
                }

                // Any click, left or right, sets the Remove button from the clicked row: enabled
                // for user regions, disabled for derived ones.
                removeButton.setEnabled(!((BspModelProxy)(tool.getModel())).isDerivedMemoryRegion(regionName));
            }

            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
            }

            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
            }

            @Override
            public void mouseEntered(java.awt.event.MouseEvent e) {
            }

            @Override
            public void mouseExited(java.awt.event.MouseEvent e) {
            }
        };

        linkerRegionsTable.addMouseListener(tableMouseListener);

        // The device column gets a combo box editor whose items initMemoryRegions refills with the
        // current device descriptions.
        TableColumn column = linkerRegionsTable.getColumnModel().getColumn(MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS.ordinal());

        deviceSelectorComboBox = new JComboBox<Object>();
        // Left-aligns the combo's list entries.
        DefaultListCellRenderer listRenderer = new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
                JLabel ret = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
                ret.setHorizontalAlignment(SwingConstants.LEFT);
                return ret;
            }
        };
        deviceSelectorComboBox.setRenderer(listRenderer);
        column.setCellEditor(new DefaultCellEditor(deviceSelectorComboBox));

        DefaultTableCellRenderer cellRenderer = new BspEditorTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Cleared before each call because DefaultTableCellRenderer keeps a colour passed
                // to setForeground as its unselected foreground; without the reset, one grey
                // derived row would leave the cells drawn after it grey.
                setForeground(null);
                JLabel ret = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Alignment by column: names and devices left, ranges centred, size and offset
                // right.
                if (column == MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS.ordinal()) {
                    ret.setHorizontalAlignment(SwingConstants.LEFT);
                }
                else if (column == MemoryRegionColumnPos.MEMORY_REGION_RANGE_COLUMN_POS.ordinal()) {
                    ret.setHorizontalAlignment(SwingConstants.CENTER);
                }
                else if (column == MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS.ordinal()) {
                    ret.setHorizontalAlignment(SwingConstants.LEFT);
                }
                else if (column == MemoryRegionColumnPos.MEMORY_REGION_SIZE_COLUMN_POS.ordinal()) {
                    ret.setHorizontalAlignment(SwingConstants.RIGHT);
                }
                else if (column == MemoryRegionColumnPos.MEMORY_REGION_OFFSET_COLUMN_POS.ordinal()) {
                    ret.setHorizontalAlignment(SwingConstants.RIGHT);
                }

                // The name is read from the model row converted from the view row, then tested for
                // a derived region.
                if (((BspModelProxy)(tool.getModel())).isDerivedMemoryRegion((String)table.getModel().getValueAt(table.convertRowIndexToModel(row), MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS.ordinal()))) {
                    // derived memory regions will be gray
                    ret.setForeground(Color.GRAY);
                }

                return ret;
            }
        };
        // Registered for Object, String and Long, so both hex text cells and decimal Long cells
        // use it.
        linkerRegionsTable.setDefaultRenderer(Object.class, cellRenderer);
        linkerRegionsTable.setDefaultRenderer(String.class, cellRenderer);
        linkerRegionsTable.setDefaultRenderer(Long.class, cellRenderer);

        /* Set up the table to be a single-selection model. */
        ListSelectionModel selectionModel = linkerRegionsTable.getSelectionModel();

        class TableSelectionListener implements ListSelectionListener {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only a settled selection is handled; adjusting events during a drag are ignored.
                boolean adjust = e.getValueIsAdjusting();
                if (!adjust) /* if the selection isn't an adjustment... */{
                    ListSelectionModel selectionModel = (ListSelectionModel)e.getSource();

                    if (selectionModel == linkerRegionsTable.getSelectionModel()) {
                        int[] selectedIndexes = linkerRegionsTable.getSelectedRows();

                        // A selection enables Remove even for a derived row; removeMemoryRegion
                        // itself refuses derived regions with a warning.
                        if (selectedIndexes.length > 0) {
                            removeButton.setEnabled(true);
                        }

                        // Single selection gives at most one index. The selected name is stored in
                        // selectedRegionName, and the usage table is revalidated and repainted so
                        // its cells redraw after the change.
                        for (int selectedIndex : selectedIndexes) {
                            int modelIndex = linkerRegionsTable.convertRowIndexToModel(selectedIndex);

                            DefaultTableModel model = (DefaultTableModel)linkerRegionsTable.getModel();

                            selectedRegionName = (String)model.getValueAt(modelIndex, MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS.ordinal());
                            memoryUsageTable.invalidate();
                            memoryUsageTable.validate();
                            memoryUsageTable.repaint();
                        }
                    }
                }
            }
        }

        selectionModel.addListSelectionListener(new TableSelectionListener());
        linkerRegionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Hidden until initMemoryRegions fills it and makes it visible.
        linkerRegionsTable.setVisible(false);
    }

    /**
     * Defined the memory usage panel.
     */
    private JScrollPane getMemoryUsageScrollPane() {
        // Usage table: read-only, disabled for interaction, hidden until updateMemoryUsage first
        // fills it.
        memoryUsageTable = new JTable();
        memoryUsageTable.setName("memory_regions_usage_table");
        memoryUsageTable.setShowGrid(false);
        memoryUsageTable.setShowVerticalLines(true);
        memoryUsageTable.setIntercellSpacing(new Dimension(1, 0));
        memoryUsageTable.setBorder(BorderFactory.createEtchedBorder());
        JScrollPane memoryUsageScrollPane = new JScrollPane(memoryUsageTable);
        memoryUsageTable.setFont(new Font("Monospaced", Font.PLAIN, 12));
        memoryUsageTable.setEnabled(false);

        // As with the region table, header order comes from the enum, not from this put order, so
        // Used (%) ends up sixth.
        Map<MemoryUsageColumnPos, String> columnMap = new EnumMap<MemoryUsageColumnPos, String>(MemoryUsageColumnPos.class);
        columnMap.put(MemoryUsageColumnPos.MEMORY_USAGE_DEVICE_COLUMN_POS, MEMORY_USAGE_DEVICE_COLUMN_NAME);
        columnMap.put(MemoryUsageColumnPos.MEMORY_USAGE_RANGE_COLUMN_POS, MEMORY_USAGE_RANGE_COLUMN_NAME);
        columnMap.put(MemoryUsageColumnPos.MEMORY_USAGE_COLUMN_POS, MEMORY_USAGE_COLUMN_NAME);
        columnMap.put(MemoryUsageColumnPos.MEMORY_USAGE_TOTAL_COLUMN_POS, MEMORY_USAGE_TOTAL_COLUMN_NAME);
        columnMap.put(MemoryUsageColumnPos.MEMORY_USAGE_USED_COLUMN_POS, MEMORY_USAGE_USED_COLUMN_NAME);
        columnMap.put(MemoryUsageColumnPos.MEMORY_USAGE_FREE_COLUMN_POS, MEMORY_USAGE_FREE_COLUMN_NAME);
        columnMap.put(MemoryUsageColumnPos.MEMORY_REGION_MAP_COLUMN_POS, MEMORY_REGION_MAP_COLUMN_NAME);

        class MemoryUsageTableModel extends DefaultTableModel {
            private static final long serialVersionUID = 1L;

            public MemoryUsageTableModel(String[] columns) {
                super(new Object[][] {}, columns);
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                // no columns in the memory usage table are editable
                return false;
            }
        }

        MemoryUsageTableModel model = new MemoryUsageTableModel(columnMap.values().toArray(new String[0]));
        memoryUsageTable.setModel(model);

        // Total, used and free are decoded like the region sizes, so hex text and decimal values
        // both sort by number; the percentage column keeps the default comparator.
        class CustomRowSorter<E extends TableModel> extends TableRowSorter<E> {

            public CustomRowSorter(final E model) {
                super(model);
            }

            @Override
            public Comparator<?> getComparator(int column) {
                // total, used, and free are compared numerically
                if (column == MemoryUsageColumnPos.MEMORY_USAGE_TOTAL_COLUMN_POS.ordinal() || column == MemoryUsageColumnPos.MEMORY_USAGE_USED_COLUMN_POS.ordinal()
                                || column == MemoryUsageColumnPos.MEMORY_USAGE_FREE_COLUMN_POS.ordinal()) {
                    return new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            long l1 = Long.decode(o1.toString());
                            long l2 = Long.decode(o2.toString());

                            // convert to Long objects and compare with
                            // standard java method
                            return new Long(l1).compareTo(new Long(l2));
                        }
                    };
                }
                else
                    return super.getComparator(column);
            }
        }

        CustomRowSorter<MemoryUsageTableModel> sorter = new CustomRowSorter<MemoryUsageTableModel>(model);

        memoryUsageTable.setRowSorter(sorter);

        // Only Address Range carries an order; the double toggle in updateMemoryUsage makes it the
        // primary key, descending.
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(MemoryUsageColumnPos.MEMORY_USAGE_TOTAL_COLUMN_POS.ordinal(), SortOrder.UNSORTED));
        sortKeys.add(new RowSorter.SortKey(MemoryUsageColumnPos.MEMORY_USAGE_USED_COLUMN_POS.ordinal(), SortOrder.UNSORTED));
        sortKeys.add(new RowSorter.SortKey(MemoryUsageColumnPos.MEMORY_USAGE_FREE_COLUMN_POS.ordinal(), SortOrder.UNSORTED));
        sortKeys.add(new RowSorter.SortKey(MemoryUsageColumnPos.MEMORY_USAGE_DEVICE_COLUMN_POS.ordinal(), SortOrder.UNSORTED));
        sortKeys.add(new RowSorter.SortKey(MemoryUsageColumnPos.MEMORY_USAGE_RANGE_COLUMN_POS.ordinal(), SortOrder.DESCENDING));
        sortKeys.add(new RowSorter.SortKey(MemoryUsageColumnPos.MEMORY_REGION_MAP_COLUMN_POS.ordinal(), SortOrder.UNSORTED));
        memoryUsageTable.getRowSorter().setSortKeys(sortKeys);

        TableColumn regionMapColumn = memoryUsageTable.getColumnModel().getColumn(MemoryUsageColumnPos.MEMORY_REGION_MAP_COLUMN_POS.ordinal());

        // One shared renderer for the whole map column, constructed with a null device.
        memoryUsagePanel = new MemoryRegionUsagePanel(this, null);

        regionMapColumn.setCellRenderer(memoryUsagePanel);
        memoryUsageScrollPane.setViewportView(memoryUsageTable);
        memoryUsageTable.setPreferredScrollableViewportSize(new Dimension(450, 10));
        memoryUsageTable.setEnabled(false);

        // Same column alignment scheme as the region table, without the grey used there for
        // derived regions.
        DefaultTableCellRenderer cellRenderer2 = new BspEditorTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel ret = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (column == MemoryUsageColumnPos.MEMORY_USAGE_DEVICE_COLUMN_POS.ordinal()) {
                    ret.setHorizontalAlignment(SwingConstants.LEFT);
                }
                else if (column == MemoryUsageColumnPos.MEMORY_USAGE_RANGE_COLUMN_POS.ordinal()) {
                    ret.setHorizontalAlignment(SwingConstants.CENTER);
                }
                else if (column == MemoryUsageColumnPos.MEMORY_USAGE_TOTAL_COLUMN_POS.ordinal()) {
                    ret.setHorizontalAlignment(SwingConstants.RIGHT);
                }
                else if (column == MemoryUsageColumnPos.MEMORY_USAGE_FREE_COLUMN_POS.ordinal()) {
                    ret.setHorizontalAlignment(SwingConstants.RIGHT);
                }
                else if (column == MemoryUsageColumnPos.MEMORY_USAGE_USED_COLUMN_POS.ordinal()) {
                    ret.setHorizontalAlignment(SwingConstants.RIGHT);
                }

                return ret;
            }
        };

        memoryUsageTable.setDefaultRenderer(Object.class, cellRenderer2);
        memoryUsageTable.setDefaultRenderer(String.class, cellRenderer2);
        memoryUsageTable.setDefaultRenderer(Long.class, cellRenderer2);

        memoryUsageTable.setVisible(false);
        return memoryUsageScrollPane;
    }

    /**
     * Build the usage color key panel.
     */
    private JPanel getUsageLegendPanel(JScrollPane memoryUsageScrollPane) {

        // The usage table goes in the centre with a right-aligned legend row below it.
        JPanel combinedUsagePanel = new JPanel();
        combinedUsagePanel.setLayout(new BorderLayout());
        JPanel usageColorKeyPanel = new JPanel();
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(java.awt.FlowLayout.RIGHT);
        usageColorKeyPanel.setLayout(layout);

        // Four 10 by 10 swatches, each paired with a label below: magenta for free memory, blue
        // for used memory, red for a region error and cyan for the selected region.
        JPanel color1Panel = new JPanel();
        color1Panel.setBackground(Color.MAGENTA);
        color1Panel.setPreferredSize(new Dimension(10, 10));
        color1Panel.setMaximumSize(new Dimension(10, 10));
        color1Panel.setBorder(BorderFactory.createEtchedBorder());
        color1Panel.setAlignmentX(1.0f);

        JPanel color2Panel = new JPanel();
        color2Panel.setBackground(Color.BLUE);
        color2Panel.setPreferredSize(new Dimension(10, 10));
        color2Panel.setMaximumSize(new Dimension(10, 10));
        color2Panel.setBorder(BorderFactory.createEtchedBorder());
        color2Panel.setAlignmentX(1.0f);

        JPanel color3Panel = new JPanel();
        color3Panel.setBackground(Color.RED);
        color3Panel.setPreferredSize(new Dimension(10, 10));
        color3Panel.setMaximumSize(new Dimension(10, 10));
        color3Panel.setBorder(BorderFactory.createEtchedBorder());
        color3Panel.setAlignmentX(1.0f);

        JPanel color4Panel = new JPanel();
        color4Panel.setBackground(Color.CYAN);
        color4Panel.setPreferredSize(new Dimension(10, 10));
        color4Panel.setMaximumSize(new Dimension(10, 10));
        color4Panel.setBorder(BorderFactory.createEtchedBorder());
        color4Panel.setAlignmentX(1.0f);

        JLabel color1Label = new JLabel("free memory");
        color1Label.setAlignmentX(1.0f);

        JLabel color2Label = new JLabel("used memory");
        color2Label.setAlignmentX(1.0f);

        JLabel color3Label = new JLabel("region error");
        color3Label.setAlignmentX(1.0f);

        JLabel color4Label = new JLabel("selected region");
        color4Label.setAlignmentX(1.0f);

        usageColorKeyPanel.add(new JLabel("Device Usage Map Legend:"));
        usageColorKeyPanel.add(Box.createHorizontalStrut(3));

        usageColorKeyPanel.add(color1Panel);
        usageColorKeyPanel.add(Box.createHorizontalStrut(3));
        usageColorKeyPanel.add(color1Label);
        usageColorKeyPanel.add(Box.createHorizontalStrut(10));

        usageColorKeyPanel.add(color2Panel);
        usageColorKeyPanel.add(Box.createHorizontalStrut(3));
        usageColorKeyPanel.add(color2Label);
        usageColorKeyPanel.add(Box.createHorizontalStrut(10));

        usageColorKeyPanel.add(color3Panel);
        usageColorKeyPanel.add(Box.createHorizontalStrut(3));
        usageColorKeyPanel.add(color3Label);
        usageColorKeyPanel.add(Box.createHorizontalStrut(10));

        usageColorKeyPanel.add(color4Panel);
        usageColorKeyPanel.add(Box.createHorizontalStrut(3));
        usageColorKeyPanel.add(color4Label);
        usageColorKeyPanel.add(Box.createHorizontalStrut(10));

        combinedUsagePanel.add(memoryUsageScrollPane, BorderLayout.CENTER);
        combinedUsagePanel.add(usageColorKeyPanel, BorderLayout.SOUTH);
        return combinedUsagePanel;
    }

    /**
     * Handle a region table model event.
     */
    protected void regionTableModelEvent(TableModelEvent e) {
        // No need to even check for some events.
        if (e.getType() != TableModelEvent.UPDATE) {
            return;
        }

        // Inserts and deletions from reloads returned above. A negative first row marks a header
        // or structure change and is ignored too.
        int row = e.getFirstRow();
        if (row < 0) {
            return;
        }

        int col = e.getColumn();

        // No need to even check for the address column.
        if (col == MemoryRegionColumnPos.MEMORY_REGION_RANGE_COLUMN_POS.ordinal()) {
            // This return also stops recursion: the setValueAt below writes the Address Range
            // column and fires another UPDATE event for that column, which ends here.
            return;
        }

        DefaultTableModel tableModel = (DefaultTableModel)e.getSource();
        if (tableModel.getRowCount() <= 0) {
            return;
        }

        // The row index comes straight from the event as a model index, so values are read from
        // the model without view conversion.
        String regionName = String.class.cast(tableModel.getValueAt(row, MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS.ordinal()));
        String deviceName = String.class.cast(tableModel.getValueAt(row, MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS.ordinal()));
        // Size and offset may be a Long or hex text, depending on the radix preference, and both
        // are passed on as their string form.
        Object sOffset = tableModel.getValueAt(row, MemoryRegionColumnPos.MEMORY_REGION_OFFSET_COLUMN_POS.ordinal());
        Object sSize = tableModel.getValueAt(row, MemoryRegionColumnPos.MEMORY_REGION_SIZE_COLUMN_POS.ordinal());
        // The region object is fetched before the update; its address range is read only after a
        // successful update, to refresh the range cell.
        MemoryRegion region = ((BspModelProxy)(tool.getModel())).getLinkerMemoryRegion(regionName);

        // Whatever updateLinkerMemoryRegion returns, the model is validated afterwards.
        if (((BspModelProxy)tool.getModel()).updateLinkerMemoryRegion(regionName, deviceName, sOffset.toString(), sSize.toString())) {
            // update the address range column and revalidate the model
            if (region != null) {
                tableModel.setValueAt(region.getAddressRange(), row, MemoryRegionColumnPos.MEMORY_REGION_RANGE_COLUMN_POS.ordinal());
            }
        }

        ((BspModelProxy)(tool.getModel())).validate();
    }

    /**
     * Delete memory region.
     * 
     * @param deletedRegionName
     *            The name of the deleted region.
     */
    public void deleteMemoryRegion(final String deletedRegionName) {
        // Row removal runs on the dispatch thread. The updateMemoryUsage call below queues its own
        // runnable after this one, so the usage table is rebuilt after the row is gone.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                DefaultTableModel model = (DefaultTableModel)linkerRegionsTable.getModel();

                // Walks the view rows, converts each to a model row and removes the first whose
                // name matches ignoring case; later matches stay. A null name removes nothing.
                for (int row = 0; row < model.getRowCount(); row++) {
                    int modelrow = linkerRegionsTable.convertRowIndexToModel(row);
                    if (deletedRegionName != null && deletedRegionName.equalsIgnoreCase((String)model.getValueAt(modelrow, MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS.ordinal()))) {
                        model.removeRow(modelrow);
                        break;
                    }
                }
                linkerRegionsTable.setPreferredScrollableViewportSize(linkerRegionsTable.getPreferredSize());
            }
        });

        updateMemoryUsage();
    }

    /**
     * Add a memory region line to the memory region table.
     * 
     * @param memRegion
     *            The memory region.
     */
    public void addMemoryRegion(MemoryRegion memRegion) {
        // A null region is ignored.
        if (memRegion == null) {
            return;
        }
        // Unlike initMemoryRegions this runs on the calling thread and appends at the end of the
        // model; the sorter places the row in view order.
        DefaultTableModel tableModel = (DefaultTableModel)linkerRegionsTable.getModel();

        Map<MemoryRegionColumnPos, Object> rowDataMap = new EnumMap<MemoryRegionColumnPos, Object>(MemoryRegionColumnPos.class);
        rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS, memRegion.getName());
        rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_RANGE_COLUMN_POS, memRegion.getAddressRange());
        if (memRegion.getDevice() != null) {
            rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS, memRegion.getDevice().getSlaveDesc());
        }
        else {
            rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_MEMORY_COLUMN_POS, "");
        }
        rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_SIZE_COLUMN_POS, convertRadix(new Long(memRegion.getLength())));
        rowDataMap.put(MemoryRegionColumnPos.MEMORY_REGION_OFFSET_COLUMN_POS, convertRadix(new Long(memRegion.getOffset())));
        // addRow fires an INSERT event, which regionTableModelEvent ignores.
        tableModel.addRow(rowDataMap.values().toArray());
        linkerRegionsTable.setPreferredScrollableViewportSize(linkerRegionsTable.getPreferredSize());

        updateMemoryUsage();
    }

    /**
     * Create contextual popup menu on right click
     */
    JPopupMenu createPopupMenu(final int row) {

        // Add is always offered; Remove only when a row lies under the pointer.
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem addItem = new JMenuItem("Add...", KeyEvent.VK_A);
        addItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tool.addMemoryRegion(e);
            }
        });
        popupMenu.add(addItem);

        /* Add only for valid rows into the table */
        if (row > -1) {
            JMenuItem deleteItem = new JMenuItem("Remove...", KeyEvent.VK_D);
            deleteItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Selects the clicked view row first, since removeMemoryRegion works from the
                    // selection.
                    linkerRegionsTable.setRowSelectionInterval(row, row);
                    removeMemoryRegion();
                }
            });

            // The item is disabled when no row is selected at the time the menu is built.
            int selectedRow = linkerRegionsTable.getSelectedRow();
            if (selectedRow == -1) {
                deleteItem.setEnabled(false);
            }

            popupMenu.add(deleteItem);
        }
        return popupMenu;
    }

    /**
     * Remove a Linker Memory Region
     */
    public void removeMemoryRegion() {
        DefaultTableModel tableModel = (DefaultTableModel)linkerRegionsTable.getModel();
        // View index of the single selected row; nothing happens without a selection.
        int selectedRow = linkerRegionsTable.getSelectedRow();

        if (selectedRow == -1) {
            return;
        }

        int modelrow = linkerRegionsTable.convertRowIndexToModel(selectedRow);
        String regionName = (String)tableModel.getValueAt(modelrow, MemoryRegionColumnPos.MEMORY_REGION_NAME_COLUMN_POS.ordinal());

        IBsp bsp = ((BspModelProxy)(tool.getModel())).getBsp();
        ILinkerXGenerator gen = bsp.getLinkerXGenerator();

        // With no linker generator nothing is shown or removed.
        if (gen != null) {

            // Gathers both user and derived section mappings whose region name equals this name
            // exactly, case-sensitive, so they can be listed in the confirmation.
            List<SectionMapping> mappings = gen.getSectionMappings();
            List<SectionMapping> mappedToRegionList = new ArrayList<SectionMapping>();
            for (SectionMapping section : mappings) {
                if (section.getRegionName() != null && section.getRegionName().equals(regionName)) {
                    mappedToRegionList.add(section);
                }
            }
            for (SectionMapping section : gen.getDerivedSectionMappings()) {
                if (section.getRegionName() != null && section.getRegionName().equals(regionName)) {
                    mappedToRegionList.add(section);
                }
            }

            String messageStr = null;
            // The HTML message lists each mapped section name on its own indented line before
            // asking again; with no mappings it is a plain question.
            if (mappedToRegionList.size() > 0) {
                messageStr = "<html>The following Linker Section Mappings are mapped to <b>" + regionName + "</b> :<br><br>";
                for (SectionMapping section : mappedToRegionList) {
                    messageStr += ("&nbsp;&nbsp;&nbsp;&nbsp;" + section.getSectionName() + "<br>");
                }
                messageStr += "<br>Do you still want to remove the region: <b>" + regionName + "</b> ? </html>";
            }
            else {
                messageStr = "<html>Do you want to remove the region:  <b>" + regionName + "</b> ?</html>";
            }

            // Derived regions are refused with a warning after the message is built, so the built
            // text is discarded in that case.
            if (((BspModelProxy)(tool.getModel())).isDerivedMemoryRegion(regionName)) {
                messageStr = "<html><b>" + regionName + "</b> cannot be removed. It is created during BSP generate.";
                JOptionPane.showMessageDialog(this, messageStr, "Remove Memory Region", JOptionPane.WARNING_MESSAGE);
                return;
            }

            int ret = JOptionPane.showConfirmDialog(this, messageStr, "Remove Memory Region", JOptionPane.OK_CANCEL_OPTION);
            // Only OK proceeds: the console is reset, the model deletes the region, Remove is
            // disabled and the model is revalidated. This method does not touch the table model
            // itself.
            if (ret == JOptionPane.OK_OPTION) {
                ((BspModelProxy)(tool.getModel())).resetMessageConsole();
                ((BspModelProxy)(tool.getModel())).deleteLinkerMemoryRegion(regionName);
                removeButton.setEnabled(false);
                ((BspModelProxy)(tool.getModel())).validate();
            }
        }
    }

    /**
     * Method for getting the name of the memory region currently selected by
     * the user
     * 
     * @return returns a String containing the name of the currently selected
     *         memory region
     */
    public Object getSelectedRegionName() {
        // Null until a row is selected, and again after each full reload.
        return selectedRegionName;
    }

    /**
     * Update the table to diplay addresses in user selected radix.
     */
    public void updateTableDisplayRadix() {
        // Rebuilding everything reformats every size and offset with the radix that convertRadix
        // reads at rebuild time.
        Runnable runnable = new Runnable() {
            public void run() {
                initMemoryRegions();
            }
        };
        // initMemoryRegions queues its own runnable as well, so the rebuild happens two dispatch
        // cycles after this call.
        EventQueue.invokeLater(runnable);
    }

    /**
     * Pads to at least eight hex digits: 4096 becomes "1000" and then "0x00001000"; values with
     * more than eight digits keep their length.
     */
    private String longToHexString(long lValue) {
        String prefix = "0x"; //$NON-NLS-1$
        String sHexValue = Long.toHexString(lValue);
        int leadingZeroes = 8 - sHexValue.length();
        for (int i = 0; i < leadingZeroes; i++) {
            sHexValue = "0" + sHexValue; //$NON-NLS-1$
        }
        return prefix + sHexValue;
    }

    private Object convertRadix(Long lValue) {

        // The radix preference is read on every call, defaulting to the decimal ordinal, so rows
        // built at different times can differ if the preference changes between them.
        int rIndex = ((BspEditor)tool.getEditor()).getPreferences().getIntegerProperty("memoryRegionDisplayRadix",
                        Integer.valueOf(BspEditorUtils.RADIX.DEC.ordinal())).intValue();

        // Hex returns a String and any other radix a Long, so one column can hold values of both
        // types; the decoding comparators accept either.
        if (rIndex == BspEditorUtils.RADIX.HEX.ordinal()) {
            return longToHexString(lValue);
        }
        else {
            return new Long(lValue.longValue());
        }
    }

}

/*
 * Shows the CPU's address map in two linked views inside a split pane: a read-only, sortable table
 * on the left and a graphical memory view on the right. The constructor only builds the empty
 * components, and initMemoryMap must then be called, and may be called again, to fill both sides
 * from the tool's BSP model. Both views get the same devices in the same order: first the devices
 * connected to the CPU master group, then the user-defined and derived devices of the linker
 * generator. The table is cleared and the view's removeDevices is called before each refill.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.memorymap;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspEditorTableCellRenderer;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.tools.TableUtils;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.LinkerScriptTool;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IDerivedMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryDevice;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Panel showing the memory map as a table next to a graphical memory view.
 */
public class MemoryMapTablePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	JComboBox regionSelectorComboBox;
	LinkerScriptTool tool;
	JTable memoryMapTable;
	/**
	 * Created when the field is initialized so that it already exists when initComponents wraps it
	 * in a scroll pane.
	 */
	MemoryMapPanel memoryViewPanel = new MemoryMapPanel(true);
	Boolean colorSwitch = false;
    private JSplitPane splitPanel;
    private JScrollPane memoryViewScrollPane;
    private JPanel memoryViewScrollPanePanel;
	private JScrollPane memoryMapTableScrollPane;

    /**
     * Each position must match the order of the columns array built in initComponents, because the
     * renderers and the size comparator pick columns by these numbers.
     */
    static final String MEMORY_MAP_SLAVE_COLUMN_NAME = "Device";
    static final int MEMORY_MAP_SLAVE_COLUMN_POS = 0;

    static final String MEMORY_MAP_RANGE_COLUMN_NAME = "Address Range";
    static final int MEMORY_MAP_RANGE_COLUMN_POS = 1;
    
    static final String MEMORY_MAP_SIZE_COLUMN_NAME = "Size (bytes)";
    static final int MEMORY_MAP_SIZE_COLUMN_POS = 2;
    
    static final String MEMORY_MAP_ATTRIBUTES_COLUMN_NAME = "Attributes";
    static final int MEMORY_MAP_ATTRIBUTES_COLUMN_POS = 3;
    
	/**
	 * The tool is stored before initComponents runs, but nothing is read from it until
	 * initMemoryMap is called.
	 */
	public MemoryMapTablePanel(LinkerScriptTool tool) {
		this.tool = tool;
		setName("memory_map_panel");
		initComponents();
	}

	/**
	 * The tool's model must be a BspModelProxy, or the cast fails. With no BSP, only the layout is
	 * refreshed. With no CPU master group, it returns early without touching the table, the view
	 * or the divider, so earlier content stays.
	 */
	public void initMemoryMap() {
		IBsp bsp = ((BspModelProxy) tool.getModel()).getBsp();
		if (bsp != null) {
        	SopcMasterGroup cpuMasterGroup = bsp.getCpuMasterGroup();
        	if (cpuMasterGroup == null) {
        		return;
        	}
        	List<SopcConnectedDevice> devs = cpuMasterGroup.getConnectedDevices();

        	initMemoryViewTable(bsp, devs);
        	initMemoryView(bsp, cpuMasterGroup, devs);
		}
		// Moves the divider to suit the preferred sizes, which updateMemoryView may have just
		// enlarged.
		splitPanel.resetToPreferredSizes();
		this.invalidate();
	}

    /**
     * Add all the devices in a cpu master group into a table for display
     *
     * Add all the memory devices specified on the BSP's linker x generator.
     *
     * @param bsp the bsp to use
     * @param devs the list of connected devices for the memory table
     */
    private void initMemoryViewTable(IBsp bsp, List<SopcConnectedDevice> devs) {

    	DefaultTableModel model = (DefaultTableModel) memoryMapTable.getModel();
    	// Drops the rows from any earlier call, so calling initMemoryMap again replaces rows
    	// instead of duplicating them.
    	model.setRowCount(0);

    	// One counter runs through both loops, so linker-generator rows are inserted after the
    	// connected-device rows; the sorter then decides the displayed order.
    	int row = 0;

        // Iterate through the list of connected devices on the CPU master group,
    	// and add data to the table.
		for (SopcConnectedDevice dev : devs)
		{
			long baseAddr = dev.getAddress();
			long span = dev.getSpan();
			String name = dev.getSlaveDesc();
			// The attribute text is prefixed with a single space.
			String attributes = " ";
			attributes += SopcUtils.getAttributesString(dev);
			// A temporary device is built only so the range text comes from
			// MemoryDevice.getAddressRange, as it does for the linker-generator devices below.
			MemoryDevice device = new MemoryDevice(name, baseAddr, span);
			String addressRange = device.getAddressRange();
			// The size is stored as a decimal string, and the size-column comparator parses it
			// back with Long.parseLong, so this cell must hold a plain integer.
			Object data[] = {name, addressRange, Long.toString(span), attributes};
			model.insertRow(row++, data);
		}

		// Lastly, add all user defined and derived memory devices to the table
		for (IMemoryDevice device : bsp.getLinkerXGenerator().getMemoryDevices()) {
			// Only user-defined and derived devices from the linker generator are listed here; its
			// other devices are skipped.
			if (device.isUserDefinedDevice() || (device instanceof IDerivedMemoryDevice)) {
				String addressRange = device.getAddressRange();
				Object data[] = {device.getSlaveDesc(), addressRange,  Long.toString(device.getSpan()), " <not visible in SOPC system>"};
				model.insertRow(row++, data);
			}
		}


    	updateMemoryTableView();
    }
/**
 * Add all the devices in a cpu master group into the memory view for display
 *
 * @param bsp the bsp to use
 * @param cpuMasterGroup the cpu master group shown in the view
 * @param devs the list of connected devices for the memory view
 */
private void initMemoryView(IBsp bsp, SopcMasterGroup cpuMasterGroup, List<SopcConnectedDevice> devs) {

	// Clears devices left from a previous call before the same two sources are added again.
	memoryViewPanel.removeDevices();
	// Iterate through the list of connected devices on the CPU master group,
	// and add them to the memory view.
	for (SopcConnectedDevice dev : devs) {
		long baseAddr = dev.getAddress();
		long span = dev.getSpan();
		String name = dev.getSlaveDesc();
		memoryViewPanel.addDevice(new MemoryDevice(name, baseAddr, span));
	}

	// Lastly, add all the user defined and derived devices.
	for (IMemoryDevice device : bsp.getLinkerXGenerator().getMemoryDevices()) {
		if (device.isUserDefinedDevice() || (device instanceof IDerivedMemoryDevice)) {
			MemoryDevice addedDevice = new MemoryDevice(device.getSlaveDesc(), device.getBaseAddr(), device.getSpan());
			// Derived devices are flagged as user defined too, so the view treats both kinds the
			// same way.
			addedDevice.setUserDefined(true);
			memoryViewPanel.addDevice(addedDevice);
		}
	}

	// Runs only after every device has been added, so it works on the complete list.
	memoryViewPanel.fillVoids();
	memoryViewPanel.setCpuMasterGroup(cpuMasterGroup);
	updateMemoryView();
}

/**
 * Packs the columns, re-sorts by the address-range column, and shows the table, which stays hidden
 * until its first fill.
 */
private void updateMemoryTableView() {
	TableUtils.packColumns(memoryMapTable, 2);
	// toggle sort order twice to make sure we get a re-sort
	memoryMapTable.getRowSorter().toggleSortOrder(1);
	memoryMapTable.getRowSorter().toggleSortOrder(1);

	memoryMapTable.setVisible(true);

}

private void updateMemoryView() {
	// Example: if the view prefers 300 px and the wrapper panel is 200 px wide, extraWidth is 100
	// and the wrapper's preferred width becomes 400, with the view's preferred height. If the view
	// already fits, nothing changes.
	int extraWidth = memoryViewPanel.getPreferredSize().width - memoryViewScrollPanePanel.getWidth();
	if (extraWidth > 0) {
		memoryViewScrollPanePanel.setPreferredSize(new Dimension(memoryViewPanel.getPreferredSize().width + extraWidth, memoryViewPanel.getPreferredSize().height));
	}
}

    private void initComponents()
    {
    	this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    	memoryMapTableScrollPane = new JScrollPane();
        memoryMapTable = new JTable();
        memoryMapTable.setName("memory_map_table");
        memoryMapTable.setShowGrid(false);
        memoryMapTable.setShowVerticalLines(true);
        // No horizontal gap is left between cells, while one pixel stays between columns for the
        // vertical lines that the grid settings keep.
        memoryMapTable.setIntercellSpacing(new Dimension(1, 0));
        memoryMapTable.setBorder(BorderFactory.createEtchedBorder());
        // A monospaced font lines up characters across rows in the range and size columns.
        memoryMapTable.setFont( new Font( "Monospaced", Font.PLAIN, 12 ) );

        final String[] columns = new String[] {
                MEMORY_MAP_SLAVE_COLUMN_NAME,
                MEMORY_MAP_RANGE_COLUMN_NAME,
                MEMORY_MAP_SIZE_COLUMN_NAME,
                MEMORY_MAP_ATTRIBUTES_COLUMN_NAME
            };
        // custom table model to make sure the table is not editable
        class MemoryMapTableModel extends DefaultTableModel {
            public MemoryMapTableModel(String[] columns) {
				super(new Object[][] {}, columns);
			}

            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
		final MemoryMapTableModel model = new MemoryMapTableModel(columns);
        memoryMapTable.setModel(model);

        // custom row sorter to support numeric sorting for numeric columns
        class CustomRowSorter<E extends TableModel> extends TableRowSorter<E> {

            public CustomRowSorter(E tableModel) {
				super(tableModel);
			}

        	@Override
        	public Comparator<?> getComparator(int column) {
        		if (column == MEMORY_MAP_SIZE_COLUMN_POS) {
        			return new Comparator<Object>() {
						@Override
						public int compare(Object o1, Object o2) {
							long l1 = Long.parseLong((String) o1);
							long l2 = Long.parseLong((String) o2);
							return new Long(l1).compareTo(l2);
						}
					};
        		}
        		return super.getComparator(column);
        	}
        };
        final CustomRowSorter<MemoryMapTableModel> sorter =
            new CustomRowSorter<MemoryMapTableModel>(model);
        memoryMapTable.setRowSorter(sorter);
        memoryMapTable.setColumnSelectionAllowed(false);
        memoryMapTable.setRowSelectionAllowed(false);
        // setModel has already built the columns while auto-creation was on. Turning it off stops
        // the column model from being rebuilt later, which would drop the renderers installed
        // below.
        memoryMapTable.setAutoCreateColumnsFromModel(false);
        // Hidden until updateMemoryTableView shows it after the first fill.
        memoryMapTable.setVisible(false);
        memoryMapTable.setEnabled(false);

        // center renderer for the address column
        DefaultTableCellRenderer centerColumnRenderer =
        	new BspEditorTableCellRenderer() {
        	private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel ret = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				String slaveName = (String) table.getModel().getValueAt(table.convertRowIndexToModel(row), MEMORY_MAP_SLAVE_COLUMN_POS);
				String attributes = (String) table.getModel().getValueAt(row, MEMORY_MAP_ATTRIBUTES_COLUMN_POS);
				if (slaveName.equals("")) {
					ret.setForeground(ret.getBackground());
				} else {
					ret.setForeground(Color.BLACK);
				}

				return ret;
			}
        };
        centerColumnRenderer.setHorizontalAlignment( SwingConstants.CENTER );
        TableColumn tableColumn = memoryMapTable.getColumnModel().getColumn(MEMORY_MAP_RANGE_COLUMN_POS);
        // Installed only on the address-range column.
        tableColumn.setCellRenderer(centerColumnRenderer);

        // right column renderer
        DefaultTableCellRenderer rightColumnRenderer =
        	new BspEditorTableCellRenderer() {
		        	private static final long serialVersionUID = 1L;

					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
						JLabel ret = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						String slaveName = (String) table.getModel().getValueAt(table.convertRowIndexToModel(row), MEMORY_MAP_SLAVE_COLUMN_POS);
						String attributes = (String) table.getModel().getValueAt(row, MEMORY_MAP_ATTRIBUTES_COLUMN_POS);
						if (slaveName.equals("")) {
							ret.setForeground(ret.getBackground());
						} else {
							ret.setForeground(Color.BLACK);
						}

						return ret;
					}
        };

        // The size column is right-aligned so the numbers line up by their last digit.
        rightColumnRenderer.setHorizontalAlignment( SwingConstants.RIGHT );
        tableColumn = memoryMapTable.getColumnModel().getColumn(MEMORY_MAP_SIZE_COLUMN_POS);
        tableColumn.setCellRenderer(rightColumnRenderer);

        DefaultTableCellRenderer leftColumnRenderer =
        	new BspEditorTableCellRenderer() {

        	private static final long serialVersionUID = 1L;

				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel ret = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				String slaveName = (String) table.getModel().getValueAt(table.convertRowIndexToModel(row), MEMORY_MAP_SLAVE_COLUMN_POS);
				String attributes = (String) table.getModel().getValueAt(row, MEMORY_MAP_ATTRIBUTES_COLUMN_POS);
				// hide the text of rows that have no slave name
				if (slaveName.equals("")) {
					ret.setForeground(ret.getBackground());
				} else {
					ret.setForeground(Color.BLACK);
				}

				return ret;
			}
        };

        // The default renderer for Object.class covers every column without its own renderer, here
        // the device and attribute columns, since DefaultTableModel reports Object as each
        // column's class.
        memoryMapTable.setDefaultRenderer(Object.class, leftColumnRenderer);

        memoryMapTableScrollPane.setViewportView(memoryMapTable);


        // Memory View panel
        memoryViewScrollPane = new JScrollPane(memoryViewPanel);
        memoryViewScrollPanePanel = new JPanel();
        memoryViewScrollPanePanel.setLayout(new BoxLayout(memoryViewScrollPanePanel, BoxLayout.Y_AXIS));
        // The label reuses the table-header font so it looks like a header for the view beside the
        // table.
        JLabel label = new JLabel("View");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFont(memoryMapTable.getTableHeader().getFont());
        memoryViewScrollPanePanel.add(label);
        memoryViewScrollPanePanel.add(memoryViewScrollPane);

        splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, memoryMapTableScrollPane, memoryViewScrollPanePanel);
        // A resize weight of 1.0 gives all extra width to the table side, so the memory view keeps
        // its width when the panel grows.
        splitPanel.setResizeWeight(1.0d);

        this.add(splitPanel);
        // Sets the panel's starting size at 900 by 600.
        setPreferredSize(new Dimension(900, 600));

    }

}

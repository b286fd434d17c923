/*
 * Builds a Swing panel that lists processor connections and byte-stream devices from the shared
 * system-console connection model, and lets the user pick one of each and set connection and
 * download options. The constructor lays out the widgets and binds the table selections and check
 * boxes to bean properties of the model singletons through JGoodies value models. It then listens
 * for model property changes to redraw the tables and update which buttons are enabled. Refresh,
 * resolve names, browse for a .qpf file and the system ID dialog are Swing Application Framework
 * actions; the ones that return a Task run their model call off the event thread, and a null
 * return means nothing runs. Both table models fetch each cell from the model by column ordinal,
 * so the column enums and COLUMNS arrays must keep the same order.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.ConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.flash.model.internal.utils.SystemConsoleModel;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.systemconsole.core.ISystemNode;
import com.jgoodies.binding.adapter.AbstractTableAdapter;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.adapter.SingleListSelectionAdapter;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;

public class ConnectionPanel extends JPanel {

	/**
	 * Created on demand in systemIdPropertiesDlg and set back to null at the end of that method,
	 * so each call starts with a new dialog.
	 */
	private SystemIdPropertiesDlg propertiesDlg;
	private Frame parentFrame;
	/**
	 * Per-user preferences node for this package; it keeps the last approved .qpf path under
	 * "lastQpfFileLocation".
	 */
	private Preferences prefNode;
	/**
	 * Receives the task built inside the file chooser callback in browseJdiFile; that method
	 * resets it to null first, so a browse with no approved file returns null.
	 */
	private Task<Void,Void> task;
	private javax.swing.JPanel byteStreamDevicePanel;
	private javax.swing.JTable byteStreamDeviceTable;
	private javax.swing.JLabel byteStreamDevicesLabel;
	private javax.swing.JPanel connectionPanel;
	private javax.swing.JTable connectionTable;
	private javax.swing.JCheckBox disableNiosIIConsoleView;
	private javax.swing.JCheckBox downloadCheckBox;
	private javax.swing.JPanel downloadPanel;
	private javax.swing.JButton systemIdsButton;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel22;
	private javax.swing.JPanel jPanel27;
	private javax.swing.JPanel jPanel29;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JScrollPane jScrollPane5;
	private javax.swing.JScrollPane jScrollPane6;
	private JButton qpfBrowseButton;
	private javax.swing.JLabel jdiFileNameLabel;
	/**
	 * Bound to the model's userQpfFile property in initBindings and disabled in initComponents, so
	 * it shows the current path but cannot be typed into.
	 */
	JTextField qpfTextField;
	private javax.swing.JButton refreshButton;
	private javax.swing.JCheckBox resetCheckBox;
	private javax.swing.JButton resolveNamesButton;
	private javax.swing.JCheckBox runCheckBox;
	private javax.swing.JCheckBox systemIdCheckBox;
	private javax.swing.JCheckBox timestampCheckBox;

	/**
	 * Background task that passes one .qpf path to the connection model; the user cannot cancel it
	 * once it starts.
	 */
	private class ApplyQPFileTask extends Task<Void,Void> {
		private File qpfFile;
		
		ApplyQPFileTask(File qpfFile) {
			super(Application.getInstance());
			this.setUserCanCancel(false);
			this.qpfFile = qpfFile;
		}
		
		@Override
		protected Void doInBackground() throws InterruptedException 
		{
			setMessage("Applying QPF File...");
			ISystemConsoleConnectionModel connectionsModel = SystemConsoleConnectionModel.getInstance();
			try 
			{
				// Only an existing regular file is passed on; a null, missing or directory path
				// ends the task without touching the model.
				if( (qpfFile != null) && (qpfFile.exists()) && (qpfFile.isFile()))
				{
					connectionsModel.setUserQpfFile(qpfFile.getAbsolutePath());
				}
			}
			catch (Exception e) {
				// Model failures are logged at SEVERE and not rethrown, so doInBackground still
				// returns normally.
				LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void succeeded(Void ignored) 
		{
			// Runs even when the path was skipped or the model call failed, because both cases
			// return normally from doInBackground.
			setMessage("Done applying QPF File.");
		}
		@Override protected void cancelled() 
		{
			setMessage("Canceled");
		}
	}

    /**
     * Headers of the byte-stream device table. The ordinal is the column index used by
     * ByteStreamDeviceTableModel.getValueAt and updateTable, and toString gives the header text;
     * for example, CABLE has ordinal 0 and its column gets a preferred width of 200.
     */
    private static enum ByteStreamTableColumnName {
        CABLE("Cable"),
        DEVICE("Device"),
        DEVICEID("Device ID"),
        INSTANCEID("Instance ID"),
        NAME("Name"),
        VERSION("Version");

        private final String name;

        ByteStreamTableColumnName(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Headers of the processor table, used the same way as ByteStreamTableColumnName; ARCH has
     * ordinal 5, and its cell joins architecture and version.
     */
    private static enum ProcessorTableColumnName {
        CABLE("Cable"),
        DEVICE("Device"),
        DEVICEID("Device ID"),
        INSTANCEID("Instance ID"),
        NAME("Name"),
        ARCH("Architecture");

        private final String name;

        ProcessorTableColumnName(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

	/**
	 * Runs the model's refreshConnections on a worker thread so the event thread stays responsive;
	 * exceptions from that call are not caught here.
	 */
	private class RefreshConnectionsTask extends Task<Void,Void> {
		RefreshConnectionsTask() {
			super(Application.getInstance());
			this.setUserCanCancel(false);
		}
		@Override
		protected Void doInBackground() throws InterruptedException {
			setMessage("Refreshing connections...");
			ISystemConsoleConnectionModel connectionsModel = SystemConsoleConnectionModel.getInstance();
			connectionsModel.refreshConnections();
			return null;
		}
		@Override
		protected void succeeded(Void ignored) {
			setMessage("Done refreshing connections.");
		}
		@Override protected void cancelled() {
			setMessage("Canceled");
		}
	}

	/**
	 * The order of steps matters: initComponents creates every widget that later calls touch,
	 * enableByteStreamDeviceTable(false) starts with the byte-stream parts hidden and tells the
	 * model, and the listener is added only after the bindings exist.
	 */
	public ConnectionPanel(Frame parentFrame) {
		this.parentFrame = parentFrame;
		this.prefNode = Preferences.userNodeForPackage(ConnectionPanel.class);	    
		
	    initComponents();
	    enableByteStreamDeviceTable(false);

	    // Takes the inactive text field background from the current look and feel, replacing the
	    // color set from the resource map in initComponents.
	    Color bgColor = (Color) UIManager.getLookAndFeel().getDefaults().get("TextField.inactiveBackground");
	    qpfTextField.setBackground(bgColor );
	    
	    // With auto-created row sorters enabled, JTable builds a new sorter each time setModel is
	    // called in initBindings.
	    connectionTable.setAutoCreateRowSorter(true);
	    byteStreamDeviceTable.setAutoCreateRowSorter(true);
        initBindings();

        // Runs after initBindings because setModel rebuilds the column model from the new table
        // model, and column widths set on the placeholder columns would be lost.
        updateTable();
        ISystemConsoleConnectionModel systemConsoleConnectionModel = SystemConsoleConnectionModel.getInstance();

        
	    systemConsoleConnectionModel.addPropertyChangeListener(
        		new PropertyChangeListener() {
        			@Override
        			public void propertyChange( PropertyChangeEvent evt ) {
        				// The new value of "syscInit" is cast to String and treated as a .qpf
        				// path; any other value type would throw ClassCastException.
        				if( evt.getPropertyName().equals("syscInit")) {
        					String value = (String) evt.getNewValue();
        					updateTable(value);
        					// might have a different processor list now so check it
        					updateButtons(systemConsoleConnectionModel.getProcessor());
        				}
        				if( evt.getPropertyName().equals("processor")) {
        					updateButtons(systemConsoleConnectionModel.getProcessor());
        				}
        				if( evt.getPropertyName().equals("disableNios2ConsoleView")) {
        					// The change is posted to the event queue so the table is updated on
        					// the event thread, whichever thread fired the event. A null value
        					// leaves the table as it is.
        					final Boolean disable = (Boolean) evt.getNewValue();
        					EventQueue.invokeLater(new Runnable() {
        						public void run() {
        							if( disable != null ) {
        								byteStreamDeviceTable.setEnabled(! disable);
        							}
        						}
        					});
        				}

        			}
        		} );

	    // First redraw using the model's current path; if one is already set, the file name label
	    // becomes enabled.
	    updateTable(systemConsoleConnectionModel.getUserQpfFile());

	    instrumentForTests();
	}

	/**
	 * Sets fixed names for UI tests. Some differ from the names set earlier: systemIdsButton
	 * changes from "jButton1" to "systemIdPropertiesDlgButton", and connectionTable goes
	 * "connectionTable", then "connection_table" in updateTable, then back to "connectionTable"
	 * here. Because the constructor calls this last, these are the names that stay.
	 */
	private void instrumentForTests()
	{
		byteStreamDeviceTable.setName("byteStreamDeviceTable");
		connectionTable.setName("connectionTable");
		disableNiosIIConsoleView.setName("disableNiosIIConsoleView");
		systemIdsButton.setName("systemIdPropertiesDlgButton");
		qpfBrowseButton.setName("jdiBrowseButton");
		qpfTextField.setName("jdiTextField");
		refreshButton.setName("refreshButton");
		resetCheckBox.setName("resetCheckBox");
		resolveNamesButton.setName("resolveNamesButton");
		systemIdCheckBox.setName("systemIdCheckBox");
		timestampCheckBox.setName("timestampCheckBox");
	}

	 /**
	  * Posts work to the event thread that invalidates and repaints both tables so they redraw
	  * from their models. It then enables the label when the path is non-null and non-empty; it
	  * has no branch that disables the label.
	  */
	 private void updateTable(final String qpfFilename) {
	        EventQueue.invokeLater(new Runnable() {
	            public void run() {
	             	connectionTable.invalidate();
	    			connectionTable.repaint();
	    			byteStreamDeviceTable.invalidate();
	    			byteStreamDeviceTable.repaint();

	    			if( (qpfFilename != null) && (! qpfFilename.equals(""))) {
	    				jdiFileNameLabel.setEnabled(true);
	    			}
	            }
	        });
	    }

	
	/**
	 * The byte-stream panel and download panel follow enable, and the browse button gets the
	 * opposite. For example, true shows the device table and download options and hides the browse
	 * button.
	 */
	public void enableByteStreamDeviceTable(boolean enable) {
		byteStreamDevicePanel.setVisible(enable);
		downloadPanel.setVisible(enable);
		qpfBrowseButton.setVisible(!enable);
		
		// must inform the model
		ISystemConsoleConnectionModel systemConsoleConnectionModel = SystemConsoleConnectionModel.getInstance();
		// Called on every toggle, including false from the constructor, so the model's byte-stream
		// state matches the visible panel.
		systemConsoleConnectionModel.enableByteStreamDeviceModel(enable);

	}
	
	/**
	 * Gives both tables the same look: monospaced 12-point font, vertical lines only, a 1-pixel
	 * gap between columns, an etched border, and a 200-pixel cable column. Both tables share one
	 * renderer.
	 */
	private void updateTable() {     
		connectionTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		connectionTable.setName("connection_table");
		connectionTable.setShowGrid(false);
		connectionTable.setShowVerticalLines(true);
		connectionTable.setIntercellSpacing(new Dimension(1, 0));
		connectionTable.setBorder(BorderFactory.createEtchedBorder());
		connectionTable.setFont(new Font("Monospaced", Font.PLAIN, 12));
		// Adjust column widths
		TableColumn col = connectionTable.getColumnModel().getColumn(ProcessorTableColumnName.CABLE.ordinal());
		col.setPreferredWidth(200);
		

		// Adjust cell rendering
		DefaultTableCellRenderer cellRenderer = new CustomTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(javax.swing.JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) 
			{
				Component ret = super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				JLabel label = null;
				if (ret instanceof JLabel) 
				{
					label = (JLabel) ret;
				}
				if( label != null)
				{
					return label;
				}
				return ret;
			}
		};
		
		// Apply our cell renderer to columns of Object and all its subclasses
		connectionTable.setDefaultRenderer(Object.class, cellRenderer);
		// JTable has its own default renderers for Number and Boolean, and the lookup follows the
		// class hierarchy. Without these entries, a column reporting Long would get the Number
		// renderer instead of the Object one.
		connectionTable.setDefaultRenderer(Long.class, cellRenderer);
		connectionTable.setDefaultRenderer(Boolean.class, cellRenderer);
		
	    byteStreamDeviceTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	    byteStreamDeviceTable.setName("byte_stream_device_table");
	    byteStreamDeviceTable.setShowGrid(false);
	    byteStreamDeviceTable.setShowVerticalLines(true);
	    byteStreamDeviceTable.setIntercellSpacing(new Dimension(1, 0));
	    byteStreamDeviceTable.setBorder(BorderFactory.createEtchedBorder());
	    byteStreamDeviceTable.setFont(new Font("Monospaced", Font.PLAIN, 12));
	    
		// Adjust column widths
		col = byteStreamDeviceTable.getColumnModel().getColumn(ByteStreamTableColumnName.CABLE.ordinal());
		col.setPreferredWidth(200);
		
	    // Apply our cell renderer to columns of Object and all its subclasses
	    byteStreamDeviceTable.setDefaultRenderer(Object.class, cellRenderer);
	    byteStreamDeviceTable.setDefaultRenderer(Long.class, cellRenderer);
	    byteStreamDeviceTable.setDefaultRenderer(Boolean.class, cellRenderer);
	}

	/**
	 * Wires the widgets to model properties. The BeanAdapter is created with change observation
	 * on, so each value model follows property change events from the bean. Every property name
	 * used here must exist as a bound bean property on the model.
	 */
	private void initBindings() {

		ISystemConsoleConnectionModel systemConsoleConnectionModel = SystemConsoleConnectionModel.getInstance();
		BeanAdapter<ISystemConsoleConnectionModel> systemConsoleConnectionModelAdapter = new BeanAdapter<ISystemConsoleConnectionModel>(systemConsoleConnectionModel, true);

		ValueModel processorModel = systemConsoleConnectionModelAdapter.getValueModel("processor");
	    ValueModel processorsModel = systemConsoleConnectionModelAdapter.getValueModel("processors");

	    // Pairs the "processors" list with the "processor" selection: choosing a row writes the
	    // model's processor, and a model change to processor moves the selection.
	    SelectionInList<IConnectionModel> selectionInList = new SelectionInList<IConnectionModel>(processorsModel, processorModel);
	    // SelectionInList serves as the ListModel, so rows are added and removed as the processors
	    // list changes.
	    connectionTable.setModel(new ConnectionTableModel(selectionInList));
	    // Connects the table's selection to the selection index holder, so row selection and the
	    // model's processor property stay in step.
	    connectionTable.setSelectionModel(new SingleListSelectionAdapter(selectionInList.getSelectionIndexHolder()));


	    ValueModel byteStreamDeviceModel = systemConsoleConnectionModelAdapter.getValueModel("byteStreamDevice");
	    ValueModel byteStreamDevicesModel = systemConsoleConnectionModelAdapter.getValueModel("byteStreamDevices");
	    // Same pairing for byte-stream devices: "byteStreamDevices" supplies the rows and
	    // "byteStreamDevice" holds the chosen one.
	    SelectionInList<IConnectionModel> byteStreamSelectionInList = new SelectionInList<IConnectionModel>(byteStreamDevicesModel, byteStreamDeviceModel);
	    byteStreamDeviceTable.setModel(new ByteStreamDeviceTableModel(byteStreamSelectionInList));
	    byteStreamDeviceTable.setSelectionModel(new SingleListSelectionAdapter(byteStreamSelectionInList.getSelectionIndexHolder()));
	    
	    ValueModel userQpfModel = systemConsoleConnectionModelAdapter.getValueModel("userQpfFile");
	    // The text field mirrors userQpfFile, so a path set by ApplyQPFileTask appears here
	    // without extra code.
	    Bindings.bind(qpfTextField, userQpfModel);

	    // bind the accept bad sysid value model to the systemIdCheckBox
	    IConnectionModel connectionModel = ConnectionModel.getInstance();
	    BeanAdapter<IConnectionModel> connectionModelAdapter = new BeanAdapter<IConnectionModel>(connectionModel, true);
	    ValueModel acceptBadSysIdModel = connectionModelAdapter.getValueModel("acceptBadSysId");
	    Bindings.bind(systemIdCheckBox, acceptBadSysIdModel);

	    ValueModel acceptBadSysTimestampModel = connectionModelAdapter.getValueModel("acceptBadTimestamp");
	    Bindings.bind(timestampCheckBox, acceptBadSysTimestampModel);

	    
	    
	    //add binding of resetCheckBox tp the resetHardware in the model.
	    ValueModel resetProcessorModel= systemConsoleConnectionModelAdapter.getValueModel("resetHardware");
	    Bindings.bind(resetCheckBox, resetProcessorModel);
	    
	    ValueModel runProgramModel = systemConsoleConnectionModelAdapter.getValueModel("runProgram");
	    Bindings.bind(runCheckBox, runProgramModel);
	    ValueModel downloadProgramModel = systemConsoleConnectionModelAdapter.getValueModel("downloadProgram");
	    Bindings.bind(downloadCheckBox, downloadProgramModel);

	    ValueModel disableConsoleViewModel = systemConsoleConnectionModelAdapter.getValueModel("disableNios2ConsoleView");
	    // The console view check box writes disableNios2ConsoleView; the constructor listener
	    // reacts to that property and enables or disables the byte-stream table.
	    Bindings.bind(disableNiosIIConsoleView, disableConsoleViewModel);
	    
	    
	    
	    // Casts the new value to ISystemNode, so the model's processor property must carry that
	    // type. updateButtons only sets enablement, so the constructor listener calling it for the
	    // same event gives the same result.
	    PropertyChangeListener changeListener2 =  new PropertyChangeListener () {

				public void propertyChange(PropertyChangeEvent evt) {
					if(evt.getPropertyName().equals("processor" )) {
						updateButtons ( (ISystemNode)evt.getNewValue() );
					}
				}
			};
			// Download and run are set to true each time a panel is built, before this listener is
			// added; through the bindings both check boxes start checked.
			systemConsoleConnectionModel.setDownloadProgram(Boolean.TRUE);
	    systemConsoleConnectionModel.setRunProgram(Boolean.TRUE);
		systemConsoleConnectionModel.addPropertyChangeListener(changeListener2);
	    // Sets the initial button state for any processor already selected before the listener
	    // existed.
	    updateButtons(systemConsoleConnectionModel.getProcessor());
	}

	/**
	 * The system IDs button is enabled exactly when a processor is given. Resolve names is enabled
	 * when the model's ELF embedded file finder is initialized, or otherwise when userQpfFile
	 * names an existing regular file. For example, a path to a directory leaves it disabled unless
	 * the finder is ready.
	 */
	private void updateButtons(ISystemNode processorNode) {
		
	    // enable the system ids button when a processor is selected and the resolve names button when names can be resolved
		Boolean enableSystemIdButton = processorNode != null;
		systemIdsButton.setEnabled(enableSystemIdButton);
		
		Boolean enableResolveNamesButton =  false;
		ISystemConsoleConnectionModel systemConsoleConnectionModel = SystemConsoleConnectionModel.getInstance();
		if( systemConsoleConnectionModel.elfEmbeddedFileFinderIsInitialized()) {
			enableResolveNamesButton = true;
		}
		else {
			if ( systemConsoleConnectionModel.getUserQpfFile() != null  &&
				 new File(systemConsoleConnectionModel.getUserQpfFile()).isFile()) {
				enableResolveNamesButton = true;
			}
		}
		resolveNamesButton.setEnabled(enableResolveNamesButton);
	}

	/**
	 * Adapts the processor list to six read-only columns. Each getValueAt call matches columnIndex
	 * against the enum ordinals and reads the value fresh from the model singleton; an index with
	 * no match gives null.
	 */
	private static final class ConnectionTableModel extends AbstractTableAdapter<ISystemNode> {

		private static final String[] COLUMNS = {
			ProcessorTableColumnName.CABLE.toString(),
		    ProcessorTableColumnName.DEVICE.toString(), 
		    ProcessorTableColumnName.DEVICEID.toString(), 
		    ProcessorTableColumnName.INSTANCEID.toString(),
			ProcessorTableColumnName.NAME.toString(), 
		    ProcessorTableColumnName.ARCH.toString()};

		private ConnectionTableModel(ListModel listModel) {
			super(listModel, COLUMNS);
	    }


		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Fetched on each call because this nested class is static and keeps no reference to
			// the model.
			ISystemConsoleConnectionModel systemConsoleConnectionModel = SystemConsoleConnectionModel.getInstance();
			ISystemNode processor = getRow(rowIndex);


            if (columnIndex == ProcessorTableColumnName.NAME.ordinal()) {
                return systemConsoleConnectionModel.getProcessorName(processor);
            }
            if (columnIndex == ProcessorTableColumnName.ARCH.ordinal()) {
                String arch = systemConsoleConnectionModel.getProcessorArchitectureName(processor);
                String version = systemConsoleConnectionModel.getProcessorVersion(processor);
                // Joins the two strings with a colon: an architecture "A" and version "2" show as
                // "A:2". A null part appears as "null" through string concatenation.
                return arch + ":" + version;
            }
            if (columnIndex == ProcessorTableColumnName.INSTANCEID.ordinal()) {
                return systemConsoleConnectionModel.getProcessorInstanceID(processor);
            }
            if (columnIndex == ProcessorTableColumnName.DEVICEID.ordinal()) {
                return systemConsoleConnectionModel.getProcessorDeviceID(processor);
            }
            if (columnIndex == ProcessorTableColumnName.DEVICE.ordinal()) {
                // Device family and cable name come from the SystemConsoleModel helpers, not from
                // the connection model.
                return SystemConsoleModel.getJtagDeviceFamily(processor);
            }
            if (columnIndex == ProcessorTableColumnName.CABLE.ordinal()) {
                return SystemConsoleModel.getCableName(processor);
            }

            return null;
		}
	}



	/**
	 * Same pattern as ConnectionTableModel for byte-stream devices, except that column 5 shows the
	 * device version by itself.
	 */
	private static final class ByteStreamDeviceTableModel extends AbstractTableAdapter<ISystemNode> {

		private static final String[] COLUMNS = {
			ByteStreamTableColumnName.CABLE.toString(),
		    ByteStreamTableColumnName.DEVICE.toString(), 
		    ByteStreamTableColumnName.DEVICEID.toString(), 
		    ByteStreamTableColumnName.INSTANCEID.toString(),
			ByteStreamTableColumnName.NAME.toString(), 
		    ByteStreamTableColumnName.VERSION.toString()};

		private ByteStreamDeviceTableModel(ListModel listModel) {
			super(listModel, COLUMNS);
	    }

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ISystemConsoleConnectionModel systemConsoleConnectionModel = SystemConsoleConnectionModel.getInstance();
			ISystemNode byteStreamDevice = getRow(rowIndex);


            if (columnIndex == ByteStreamTableColumnName.NAME.ordinal() ) {
                return systemConsoleConnectionModel.getByteStreamDeviceName(byteStreamDevice);
            }
            if (columnIndex == ByteStreamTableColumnName.VERSION.ordinal()) {
                return systemConsoleConnectionModel.getByteStreamDeviceVersion(byteStreamDevice);
            }
            if (columnIndex == ByteStreamTableColumnName.INSTANCEID.ordinal()) {
                return systemConsoleConnectionModel.getByteStreamDeviceInstanceID(byteStreamDevice);
            }
            if (columnIndex == ByteStreamTableColumnName.DEVICEID.ordinal()) {
                return systemConsoleConnectionModel.getByteStreamDeviceDeviceID(byteStreamDevice);
            }
            if (columnIndex == ByteStreamTableColumnName.DEVICE.ordinal()) {
                return SystemConsoleModel.getJtagDeviceFamily(byteStreamDevice);
            }
            if (columnIndex == ByteStreamTableColumnName.CABLE.ordinal()) {
                return SystemConsoleModel.getCableName(byteStreamDevice);
            }

            return null;
		}
	}



	/**
	 * Refreshes connections synchronously on the event thread before the dialog is built, so it
	 * opens with current data. The dialog is positioned over the parent frame.
	 */
	@Action(block = Task.BlockingScope.COMPONENT)
	public void systemIdPropertiesDlg() {
		SystemConsoleConnectionModel.getInstance().refreshConnections();
		if( propertiesDlg == null ) {
			propertiesDlg  = new SystemIdPropertiesDlg(this.parentFrame,true);
		}
		propertiesDlg.setLocationRelativeTo( this.parentFrame);
		propertiesDlg.setVisible(true);
		propertiesDlg = null;
	}
	
	/**
	 * Returns a task for the model's current path, or null when none is set; whether the file
	 * exists is checked inside the task.
	 */
	@Action(block = Task.BlockingScope.COMPONENT)
	public Task<Void,Void> setJdiFileAction()
	{
		ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
		if( model.getUserQpfFile() != null ) {
			File qpfFile = new File(model.getUserQpfFile());
			return new ApplyQPFileTask(qpfFile);
		}
		return null;
	}

	
	/**
	 * When any byte-stream service is open, the user must confirm. Only result 0, the first option
	 * "OK", goes on; "Cancel" (1) or closing the dialog (-1) returns null, so no refresh runs.
	 */
	@Action(block = Task.BlockingScope.COMPONENT)
	public Task<Void,Void> refreshConnectionsAction() {
		ISystemConsoleConnectionModel connectionsModel = SystemConsoleConnectionModel.getInstance();
		if( connectionsModel.isAnyByteStreamServiceOpen() ) {
			String message = MessageStrings.OPEN_BYTE_STREAM_WARNING.toString();
			Object[] options = { "OK", "Cancel" };
			int result = JOptionPane.showOptionDialog( this.getParent(), 
					message, 
					"Refresh Connections Warning", 
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.WARNING_MESSAGE, 
					null, options, options[0] );
			if( result != 0 ) {
					return null;
			}
		}

			return new RefreshConnectionsTask();
	}


	
	/**
	 * Shows the .qpf file chooser and returns whatever setApprovedFile stored in task by the time
	 * showDialog returns. It returns null when no regular file was approved.
	 */
	@Action(block = Task.BlockingScope.COMPONENT)
	public Task<Void,Void> browseJdiFile() {
		task = null;
		IFileChooser fileChooser = new AbstractFileChooser(this) {


			@Override
			public void handleErrorApproved() {
				// There were no files approved.  We probably cant do anything here.
			}

			@Override
			public Set<FileFilter> getFilters() {													
				Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
				
				filters.add(new FileFilter() {
					
					final String filenamePattern = ".qpf"; 
					@Override
					public boolean accept(File f) {
						// Any entry that is not a regular file is accepted so folders can be
						// browsed; files need a name ending in ".qpf". The check is
						// case-sensitive, so "a.QPF" is hidden.
						if (f.isFile()) {
							return f.getName().endsWith(filenamePattern);
						}
						return true;
					}
					
					@Override
					public String getDescription() {
						return "Quartus Project File (.qpf)";
					}
				});

				return filters;
			}

			@Override
			public void handleNotApproved() {
			}

			@Override
			public String getTitle() {
				return "Select QPF File to resolve processor names";
			}

			@Override
			public boolean getDirectoriesOnly() {
				return false;
			}

			// Picks the starting location in order: the text field value if that path exists, then
			// the saved preference, then the model path only if it is a directory, else null. The
			// first two may name a file, not a directory.
			@Override
			public String getCurrentDir() {
				
				String currentDir = null;
				String textFieldValue = qpfTextField.getText();
				if( ( textFieldValue != null) && (! textFieldValue.equals(""))&&  (new File(textFieldValue).exists())) {
					currentDir = textFieldValue;
				}
				
				if( currentDir == null) {
					// get the last file from preferences
					currentDir = prefNode.get("lastQpfFileLocation", null);
					if( currentDir == null)  // else try accessing via model
					{
						ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
						if( model.getUserQpfFile() != null ) {
							File qpfFile = new File(model.getUserQpfFile());
							if( qpfFile.isDirectory()) {
								currentDir = qpfFile.getPath();
							}
						}
					}
				}
				return currentDir;
			}

			@Override
			public String getApproveButtonStr() {
				return null;
			}

			// Only a regular file is saved to preferences and turned into a task. The full file
			// path is stored, and getCurrentDir later returns it as the starting location.
			@Override
			public void setApprovedFile(File selectedFile) {
				if( selectedFile.isFile()) {
					prefNode.put("lastQpfFileLocation", selectedFile.getAbsolutePath());
					task = new ApplyQPFileTask(selectedFile);
				}
			}	
		};
		fileChooser.showDialog(false);
		return task;
	}

	/**
	 * Builds the widget tree. connectionPanel stacks three sections vertically: the connections
	 * section (buttons on the east; the processor table, byte-stream panel and .qpf row in the
	 * center), a grid of two system ID check boxes, and the download options. Texts come from the
	 * ResourceMap and from a ResourceBundle.
	 */
	@SuppressWarnings("serial")
	private void initComponents() {//GEN-BEGIN:initComponents
		connectionPanel = new JPanel();
		jPanel22 = new JPanel();
		jPanel3 = new JPanel();
		refreshButton = new JButton();
		jPanel1 = new JPanel();
		resolveNamesButton = new JButton();
		jPanel5 = new JPanel();
		systemIdsButton = new JButton();
		jPanel2 = new JPanel();
		jLabel7 = new JLabel();
		jScrollPane5 = new JScrollPane();
		connectionTable = new JTable();
		byteStreamDevicePanel = new JPanel();
		jPanel4 = new JPanel();
		byteStreamDevicesLabel = new JLabel();
		jScrollPane6 = new JScrollPane();
		byteStreamDeviceTable = new JTable();
		disableNiosIIConsoleView = new JCheckBox();
		jPanel29 = new JPanel();
		jdiFileNameLabel = new JLabel();
		qpfTextField = new JTextField();
		jPanel6 = new JPanel();
		qpfBrowseButton = new JButton();
		jPanel27 = new JPanel();
		systemIdCheckBox = new JCheckBox();
		timestampCheckBox = new JCheckBox();
		downloadPanel = new JPanel();
		downloadCheckBox = new JCheckBox();
		runCheckBox = new JCheckBox();
		resetCheckBox = new JCheckBox();

		setName("Connection"); // NOI18N
                setLayout(new java.awt.BorderLayout());

                connectionPanel.setName("connectionPanel"); // NOI18N
                connectionPanel.setLayout(new javax.swing.BoxLayout(connectionPanel, javax.swing.BoxLayout.Y_AXIS));

                ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ConnectionPanel.class);
                jPanel22.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel22.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Luxi Sans", 0, 13), resourceMap.getColor("jPanel22.border.titleColor"))); // NOI18N
                jPanel22.setMinimumSize(new java.awt.Dimension(500, 239));
                jPanel22.setName("jPanel22"); // NOI18N
                jPanel22.setPreferredSize(new java.awt.Dimension(800, 239));
                jPanel22.setLayout(new java.awt.BorderLayout());

                jPanel3.setBorder(BorderFactory.createEmptyBorder(15, 4, 1, 1));
                jPanel3.setMaximumSize(new Dimension(170, 88));
                jPanel3.setName("jPanel3"); // NOI18N
                jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.Y_AXIS));

                // The ActionMap for this instance ties each button to the @Action method of the
                // same name. The setText call after each setAction replaces the action's text with
                // the resource string.
                javax.swing.ActionMap actionMap = Application.getInstance().getContext().getActionMap(ConnectionPanel.class, this);
                refreshButton.setAction(actionMap.get("refreshConnectionsAction"));
                refreshButton.setText(resourceMap.getString("refreshButton.text")); // NOI18N
                refreshButton.setMaximumSize(new Dimension(160, 20));
                refreshButton.setMinimumSize(new Dimension(160, 20));
                refreshButton.setName("refreshButton"); // NOI18N
                refreshButton.setPreferredSize(new Dimension(160, 20));
                jPanel3.add(refreshButton);

                // jPanel1 and jPanel5 act as 6-pixel-high spacers between the stacked buttons.
                jPanel1.setMaximumSize(new java.awt.Dimension(32767, 6));
                jPanel1.setMinimumSize(new java.awt.Dimension(10, 6));
                jPanel1.setName("jPanel1"); // NOI18N
                jPanel1.setPreferredSize(new java.awt.Dimension(10, 6));
                jPanel3.add(jPanel1);

                resolveNamesButton.setAction(actionMap.get("setJdiFileAction"));
                resolveNamesButton.setText(resourceMap.getString("resolveNamesButton.text")); // NOI18N
                resolveNamesButton.setMaximumSize(new Dimension(160, 20));
                resolveNamesButton.setMinimumSize(new Dimension(160, 20));
                resolveNamesButton.setName("resolveNamesButton"); // NOI18N
                resolveNamesButton.setPreferredSize(new Dimension(160, 20));
                jPanel3.add(resolveNamesButton);

                jPanel5.setMaximumSize(new java.awt.Dimension(32767, 6));
                jPanel5.setMinimumSize(new java.awt.Dimension(10, 6));
                jPanel5.setName("jPanel5"); // NOI18N
                jPanel5.setPreferredSize(new java.awt.Dimension(10, 6));
                jPanel3.add(jPanel5);

                systemIdsButton.setAction(actionMap.get("systemIdPropertiesDlg"));
                systemIdsButton.setText(resourceMap.getString("jButton1.text")); // NOI18N
                systemIdsButton.setMaximumSize(new Dimension(160, 20));
                systemIdsButton.setMinimumSize(new Dimension(160, 20));
                systemIdsButton.setName("jButton1"); // NOI18N
                systemIdsButton.setPreferredSize(new Dimension(160, 20));
                jPanel3.add(systemIdsButton);

                jPanel22.add(jPanel3, java.awt.BorderLayout.EAST);

                jPanel2.setMinimumSize(new Dimension(400, 209));
                jPanel2.setName("jPanel2"); // NOI18N
                jPanel2.setPreferredSize(new Dimension(600, 209));
                jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.Y_AXIS));

                jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
                jLabel7.setAlignmentX(0.5F);
                jLabel7.setMaximumSize(new java.awt.Dimension(10000, 14));
                jLabel7.setName("jLabel7"); // NOI18N
                jPanel2.add(jLabel7);

                jScrollPane5.setMaximumSize(new java.awt.Dimension(10000, 10000));
                jScrollPane5.setMinimumSize(new Dimension(452, 60));
                jScrollPane5.setName("jScrollPane5"); // NOI18N
                jScrollPane5.setPreferredSize(new java.awt.Dimension(700, 60));

                connectionTable.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("connectionTable.border.title"))); // NOI18N
                // Placeholder model with four read-only String columns. initBindings replaces it
                // with ConnectionTableModel before the constructor returns.
                connectionTable.setModel(new DefaultTableModel(new Object [][]{ }, new String []{"Name", "Architecture", "Instance ID", "Connection Path"}) {boolean[] canEdit = new boolean [] {false, false, false, false}; Class[] types = new Class [] {java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class}; public Class getColumnClass(int columnIndex) {return types[columnIndex];} public boolean isCellEditable(int rowIndex, int columnIndex) {return canEdit [columnIndex];} });
                connectionTable.setName("connectionTable"); // NOI18N
                jScrollPane5.setViewportView(connectionTable);

                jPanel2.add(jScrollPane5);

                byteStreamDevicePanel.setName("byteStreamDevicePanel"); // NOI18N
                byteStreamDevicePanel.setLayout(new javax.swing.BoxLayout(byteStreamDevicePanel, javax.swing.BoxLayout.Y_AXIS));

                jPanel4.setMaximumSize(new java.awt.Dimension(32767, 10));
                jPanel4.setName("jPanel4"); // NOI18N
                byteStreamDevicePanel.add(jPanel4);

                byteStreamDevicesLabel.setText(resourceMap.getString("byteStreamDevicesLabel.text")); // NOI18N
                byteStreamDevicesLabel.setAlignmentX(0.5F);
                byteStreamDevicesLabel.setMaximumSize(new java.awt.Dimension(10000, 14));
                byteStreamDevicesLabel.setName("byteStreamDevicesLabel"); // NOI18N
                byteStreamDevicePanel.add(byteStreamDevicesLabel);

                jScrollPane6.setMaximumSize(new java.awt.Dimension(10000, 10000));
                jScrollPane6.setMinimumSize(new Dimension(452, 60));
                jScrollPane6.setName("jScrollPane6"); // NOI18N
                jScrollPane6.setPreferredSize(new java.awt.Dimension(700, 60));

                // Placeholder for the byte-stream table, replaced by ByteStreamDeviceTableModel in
                // initBindings.
                byteStreamDeviceTable.setModel(new DefaultTableModel(new Object [][]{ }, new String []{"Name", "Architecture", "Instance ID", "Connection Path"}) {boolean[] canEdit = new boolean [] {false, false, false, false}; Class[] types = new Class [] {java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class}; public Class getColumnClass(int columnIndex) {return types[columnIndex];} public boolean isCellEditable(int rowIndex, int columnIndex) {return canEdit [columnIndex];} });
                byteStreamDeviceTable.setName("byteStreamDeviceTable"); // NOI18N
                jScrollPane6.setViewportView(byteStreamDeviceTable);

                byteStreamDevicePanel.add(jScrollPane6);

                // These check box texts come from a plain ResourceBundle; a missing key throws
                // MissingResourceException while the panel is being built.
                ResourceBundle bundle = ResourceBundle.getBundle("com/torrazo/embeddedsw/flash/ui/resources/ConnectionPanel");
                disableNiosIIConsoleView.setText(bundle.getString("enableConsoleView")); // NOI18N
                disableNiosIIConsoleView.setAlignmentX(0.5F);
                disableNiosIIConsoleView.setHorizontalAlignment(SwingConstants.LEFT);
                disableNiosIIConsoleView.setMargin(new Insets(2, 2, 2, 0));
                disableNiosIIConsoleView.setMaximumSize(new Dimension(32000, 23));
                disableNiosIIConsoleView.setMinimumSize(new Dimension(220, 23));
                disableNiosIIConsoleView.setName("disableNiosIIConsoleView"); // NOI18N
                disableNiosIIConsoleView.setPreferredSize(new Dimension(220, 23));
                byteStreamDevicePanel.add(disableNiosIIConsoleView);

                jPanel2.add(byteStreamDevicePanel);

                jPanel29.setBorder(BorderFactory.createEmptyBorder(4, 1, 4, 1));
                jPanel29.setName("jPanel29"); // NOI18N
                jPanel29.setLayout(new javax.swing.BoxLayout(jPanel29, javax.swing.BoxLayout.LINE_AXIS));

                jdiFileNameLabel.setText(resourceMap.getString("jdiFileNameLabel.text")); // NOI18N
                jdiFileNameLabel.setEnabled(false);
                jdiFileNameLabel.setName("jdiFileNameLabel"); // NOI18N
                jPanel29.add(jdiFileNameLabel);

                qpfTextField.setBackground(resourceMap.getColor("jdiTextField.background")); // NOI18N
                qpfTextField.setBorder(BorderFactory.createEtchedBorder());
                qpfTextField.setDisabledTextColor(resourceMap.getColor("jdiTextField.disabledTextColor")); // NOI18N
                // Disabled so the path can only be changed by browsing; the disabled text color
                // set above keeps it readable.
                qpfTextField.setEnabled(false);
                qpfTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 20));
                qpfTextField.setMinimumSize(new java.awt.Dimension(11, 20));
                qpfTextField.setName("jdiTextField"); // NOI18N
                qpfTextField.setPreferredSize(new java.awt.Dimension(300, 20));
                jPanel29.add(qpfTextField);

                jPanel6.setMaximumSize(new Dimension(10, 10));
                jPanel6.setName("jPanel6"); // NOI18N
                jPanel29.add(jPanel6);

                qpfBrowseButton.setAction(actionMap.get("browseJdiFile"));
                qpfBrowseButton.setText(resourceMap.getString("jdiBrowseButton.text")); // NOI18N
                qpfBrowseButton.setMinimumSize(new Dimension(45, 20));
                qpfBrowseButton.setName("jdiBrowseButton"); // NOI18N
                qpfBrowseButton.setPreferredSize(new Dimension(45, 20));
                jPanel29.add(qpfBrowseButton);

                jPanel2.add(jPanel29);

                jPanel22.add(jPanel2, BorderLayout.CENTER);

                connectionPanel.add(jPanel22);

                jPanel27.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel27.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Luxi Sans", 0, 13), resourceMap.getColor("jPanel27.border.titleColor"))); // NOI18N
                jPanel27.setMaximumSize(null);
                jPanel27.setName("jPanel27"); // NOI18N
                jPanel27.setOpaque(false);
                // A two-by-two grid that holds only the two system ID check boxes.
                jPanel27.setLayout(new GridLayout(2, 2));

                systemIdCheckBox.setText(bundle.getString("systemID")); // NOI18N
                systemIdCheckBox.setAlignmentX(0.5F);
                systemIdCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
                systemIdCheckBox.setMargin(new Insets(2, 2, 2, 0));
                systemIdCheckBox.setMaximumSize(new Dimension(32000, 23));
                systemIdCheckBox.setMinimumSize(new Dimension(220, 23));
                systemIdCheckBox.setName(""); // NOI18N
                systemIdCheckBox.setPreferredSize(new Dimension(220, 23));
                jPanel27.add(systemIdCheckBox);

                timestampCheckBox.setText(bundle.getString("systemTimestamp")); // NOI18N
                timestampCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
                timestampCheckBox.setMargin(new Insets(2, 2, 2, 0));
                timestampCheckBox.setMaximumSize(new Dimension(32000, 23));
                timestampCheckBox.setMinimumSize(new Dimension(220, 23));
                timestampCheckBox.setName(""); // NOI18N
                timestampCheckBox.setPreferredSize(new Dimension(220, 23));
                jPanel27.add(timestampCheckBox);

                connectionPanel.add(jPanel27);

                downloadPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("downloadPanel.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Luxi Sans", 0, 13), resourceMap.getColor("downloadPanel.border.titleColor"))); // NOI18N
                downloadPanel.setMaximumSize(new Dimension(32000, 85));
                downloadPanel.setMinimumSize(new Dimension(236, 85));
                downloadPanel.setName("downloadPanel"); // NOI18N
                downloadPanel.setOpaque(false);
                downloadPanel.setPreferredSize(new Dimension(236, 85));
                // Three rows, one each for the download, run and reset check boxes, all bound to
                // model properties in initBindings.
                downloadPanel.setLayout(new GridLayout(3, 1));

                downloadCheckBox.setText(resourceMap.getString("downloadCheckBox.text")); // NOI18N
                downloadCheckBox.setName("downloadCheckBox"); // NOI18N
                downloadPanel.add(downloadCheckBox);

                runCheckBox.setText(resourceMap.getString("runCheckBox.text")); // NOI18N
                runCheckBox.setName("runCheckBox"); // NOI18N
                downloadPanel.add(runCheckBox);

                resetCheckBox.setText(resourceMap.getString("resetCheckBox.text")); // NOI18N
                resetCheckBox.setName("resetCheckBox"); // NOI18N
                downloadPanel.add(resetCheckBox);

                connectionPanel.add(downloadPanel);

                add(connectionPanel, java.awt.BorderLayout.CENTER);
	}
}

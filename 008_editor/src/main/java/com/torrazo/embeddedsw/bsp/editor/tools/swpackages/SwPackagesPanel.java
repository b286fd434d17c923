/*
 * Shows the software packages available to the editor's BSP as a sortable table with three
 * columns: name, version choice and enable flag. It turns the user's edits into package add and
 * delete calls on the model proxy. initSwPackages reads candidate package classes and enabled
 * packages from the BSP, then fills the table on the event thread, with one row and one version
 * combo box editor per package name. The version DEFAULT_VERSION_REPLACEMENT marks the default
 * version: it is shown as "default" and sent to the model as "default". Row selection here and
 * node selection in the owning tool's navigator tree follow each other, and a flag stops the echo.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.swpackages;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspEditorTableCellRenderer;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.tools.TableUtils;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.utilities.ui.JRowModelTable;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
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

public class SwPackagesPanel extends JPanel {

    /**
     * Sentinel version meaning "default". The renderers and the combo box show it as "default",
     * the update listener sends "default" to addSwPackage, and it is the first entry in every
     * version list.
     */
    static final String DEFAULT_VERSION_REPLACEMENT = "0.1.0.1";
    static final String SWPACKAGE_NAME = "Software Package Name";
    /**
     * Model column indexes. The table model, renderers, editors and listeners all index cells by
     * these three positions, so reordering columns means changing them together.
     */
    static final int SWPACKAGE_NAME_COLUMN_POS = 0;
	static final String SW_PACKAGE_VERSION_NAME = "Version";
	static final int SWPACKAGE_VERSION_COLUMN_POS = 1;
	static final String SWPACKAGE_ENABLE_NAME = "Enable";
    static final int SWPACKAGE_ENABLE_COLUMN_POS = 2;

    /**
     * Set by setSelectedTableRow before it changes the selection, so that the next selection event
     * is not pushed back to the navigator tree. The table's selection listener clears it when it
     * consumes that event.
     */
    boolean disableNavigatoreSelectionUpdate;
    final SwPackagesTool tool; /* needed for navigator updating */
	JSwPackageTable swPackageTable;
	/**
	 * Rows hold a name String, a version (an IVersion or the sentinel) and a Boolean enabled flag.
	 * The model starts with no rows.
	 */
	class SwPackagesTableModel extends DefaultTableModel
	{
        public SwPackagesTableModel(String[] columns)
        {
        	super(new Object[][] { }, columns);
        }

        @Override
        public boolean isCellEditable(int row, int col)
        {
            // The package name is the row key for per-row editors and model calls, so it stays
            // read-only. Version and enable cells can be edited.
            if(col == SWPACKAGE_NAME_COLUMN_POS)
                return false;
            else
                return true;
        }
	
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if(columnIndex == SWPACKAGE_ENABLE_COLUMN_POS)
                return Boolean.class; /* use the boolean cell renderer */
            else
                return super.getColumnClass(columnIndex);
        }
	}

    /**
     * Looks up a per-package cell editor by the row's name before falling back to the column's
     * normal editor.
     */
    class JSwPackageTable extends JRowModelTable<SwPackagesTableModel>
    {
        @Override
        public TableCellEditor getCellEditor(int row, int col)
        {
            final SwPackagesTableModel model = (SwPackagesTableModel) this.getModel();
            final Vector<?> data = model.getDataVector();
            // The view row can differ from the model row once the sorter has reordered rows, so
            // the name is read from the model data at the converted index.
            final int modelrow = swPackageTable.convertRowIndexToModel(row);
            JRowModelTable.RowEditorModel rowModel = this.getRowEditorModel(col);
            String moduleName = (String) ((Vector<?>) data.get(modelrow)).get(SWPACKAGE_NAME_COLUMN_POS);
            // Only the version column has a RowEditorModel. Other columns, and names with no
            // registered combo box, get the normal editor for their class.
            if(rowModel != null)
            {
                TableCellEditor tmpEditor = rowModel.getEditor(moduleName);
                if(tmpEditor != null)
                    return tmpEditor;
            }
            
            return super.getCellEditor(row, col);
        }	
    }

    SwPackagesPanel(SwPackagesTool tool)
    {
    	this.tool = tool;
    	initComponents();
    }

    /**
     * Rebuilds all table rows from the current BSP and does nothing if no BSP is set. The catalog
     * is read on the calling thread, while table changes are queued to the event thread.
     */
    void initSwPackages()
	{
		final IBsp bsp = ((BspModelProxy)tool.getModel()).getBsp();
		if (bsp == null)
			return;

        final Collection<ICatalogCard> swPackageCatalogCards = bsp.getSoftwareElementSupport().getCandidateSoftwarePackagesCards();
        final Collection<IElementClass<ISoftwarePackageElement>> swPackageElementClassCandidates = new HashSet<IElementClass<ISoftwarePackageElement>>();
        for(ICatalogCard candidateCard : swPackageCatalogCards)
        {
            // Null cards and cards with no IElementClass object are skipped, and the HashSet drops
            // duplicate classes.
            if(candidateCard != null)
            {
                IElementClass<ISoftwarePackageElement> candidateElementClass = (IElementClass<ISoftwarePackageElement>) candidateCard.getObject(IElementClass.class);
                if(candidateElementClass != null)
                    swPackageElementClassCandidates.add(candidateElementClass);
            }
        }
        final IElementClass<? extends IBaseSoftwareElement> bestCandidateElementClass = getBestCandidateSoftware(swPackageElementClassCandidates);

        final Collection<ISoftwarePackageElement> enabledSwPackages = bsp.getSoftwareElementSupport().getSoftwarePackageElements();

        EventQueue.invokeLater(new Runnable() {
            public void run()
            {
                // Groups candidate versions by package name. Each set starts with the sentinel, so
                // the combo box offers "default" first, followed by the candidates' versions in
                // HashSet iteration order. Example: candidates named net at 2.0 and 1.0 give net
                // -> [sentinel, 2.0, 1.0] or [sentinel, 1.0, 2.0].
                Map<String, Set<IVersion>> swPackageToVersionsMap = new HashMap<String, Set<IVersion>>();
                for (IElementClass<ISoftwarePackageElement> swPackageElementClassCandidate : swPackageElementClassCandidates) {
                    Set<IVersion> versions = swPackageToVersionsMap.get(swPackageElementClassCandidate.getName());
                    IVersion candidateVersion = swPackageElementClassCandidate.getVersion();
                    if(versions != null)
                    {
                        versions.add(candidateVersion);
                    }
                    else
                    {
                        versions = new LinkedHashSet<IVersion>(); // place in our default version.
                        versions.add(Version.create(DEFAULT_VERSION_REPLACEMENT)); // first 0.1.0.1
                        versions.add(candidateVersion);
                        swPackageToVersionsMap.put(swPackageElementClassCandidate.getName(), versions);     
                    }
                }
                
                DefaultTableModel model = (DefaultTableModel) swPackageTable.getModel();
                // Clearing rows fires a delete event, not an update, so the table listener does
                // not add or remove packages while the table is refilled.
                model.setRowCount(0);
                int row = 0;
                final Set<String> candidateSwPackageNames = swPackageToVersionsMap.keySet();
                for (String candidateName : candidateSwPackageNames) {
                    Boolean enabled = false;
                    // Each name gets its own combo box editor, registered under that name in the
                    // version column's RowEditorModel, which getSwPackageTablePanel must already
                    // have installed.
                    JComboBox versionComboBox = new JComboBox();
                    DefaultListCellRenderer listRenderer = new DefaultListCellRenderer() {
                        public Component getListCellRendererComponent(JList list, Object value,
                                                                      int index, boolean isSelected, boolean hasFocus) {
                            JLabel ret = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
                            ret.setHorizontalAlignment(SwingConstants.CENTER);
                            // Shows the sentinel as "default" in the drop-down list too.
                            if (ret.getText().equals(DEFAULT_VERSION_REPLACEMENT))
                                ret.setText("default");
                            return ret;
                        }
                    };
                    versionComboBox.setRenderer(listRenderer);
                    DefaultCellEditor versionCellEditor = new DefaultCellEditor(versionComboBox);
                    JRowModelTable.RowEditorModel versionRowModel = swPackageTable.getRowEditorModel(SWPACKAGE_VERSION_COLUMN_POS);
                    versionRowModel.addEditorForRow(candidateName, versionCellEditor);

                    Set<IVersion> versions = swPackageToVersionsMap.get(candidateName);
                    for (IVersion version : versions)
                        versionComboBox.addItem(version);

                    // The name came from these same candidates, so at least one matches and
                    // getBestCandidateSoftware cannot return null here.
                    Collection<IElementClass<ISoftwarePackageElement>> sameNameCandidates = new HashSet<IElementClass<ISoftwarePackageElement>>();
                    for (IElementClass<ISoftwarePackageElement> sameNameCandidate : swPackageElementClassCandidates)
                        if (sameNameCandidate.getName().equals(candidateName))
                            sameNameCandidates.add(sameNameCandidate);
                    Object version = getBestCandidateSoftware(sameNameCandidates).getVersion();
                    // Unless the user chose a version for this package, the row shows the sentinel
                    // rather than the best candidate's version.
                    if (!bsp.getSoftwareElementSupport().isUserSetSwPackageVersion(candidateName))
                        version = Version.create(DEFAULT_VERSION_REPLACEMENT);

                    // An enabled package with this name marks the row enabled and supplies its
                    // version, again replaced by the sentinel when no user version is set.
                    // Example: net enabled at 1.0 with a user-set version shows 1.0 and a ticked
                    // Enable; without one it shows default.
                    for (ISoftwarePackageElement enabledSwPackage : enabledSwPackages)
                        if (enabledSwPackage.getElementClass().getName().equals(candidateName)) {
                            enabled = true;
                            version = enabledSwPackage.getVersion();
                            if (!bsp.getSoftwareElementSupport().isUserSetSwPackageVersion(candidateName))
                                version = Version.create(DEFAULT_VERSION_REPLACEMENT);
                        }

                    Object[] rowData = new Object[] { candidateName, version, enabled };
                    // insertRow fires an insert event, which the update listener ignores.
                    model.insertRow(row++, rowData);
                }
                swPackageTable.setVisible(true);
                // Each toggle makes its column the primary ascending key unless it already is, so
                // after the second call the rows are ordered by name ascending, on first and later
                // fills alike.
                swPackageTable.getRowSorter().toggleSortOrder(SWPACKAGE_ENABLE_COLUMN_POS);
                swPackageTable.getRowSorter().toggleSortOrder(SWPACKAGE_NAME_COLUMN_POS);
                TableUtils.packColumns(swPackageTable, 2);
                // Sizes the viewport to the whole table, so the scroll pane asks for room to show
                // every row.
                swPackageTable.setPreferredScrollableViewportSize(swPackageTable.getPreferredSize());
            }
        });
    }

    /**
     * Walks the candidates and takes a new one only when Version.compare of its version against
     * the current pick returns -1. On equal versions the first one met in iteration order wins. An
     * empty collection returns null.
     */
    public IElementClass<? extends IBaseSoftwareElement> getBestCandidateSoftware(Collection<? extends IElementClass<? extends IBaseSoftwareElement>> candidateElements)
    {
        IElementClass<? extends IBaseSoftwareElement> bestElement = null;
        for (IElementClass<? extends IBaseSoftwareElement> element : candidateElements)
        {
            if (bestElement == null)
                bestElement = element;
            else
            {
                if (Version.compare(element.getVersion(), bestElement.getVersion()) == -1)
                    bestElement = element;
            }
        }
        return bestElement;
    }

	private void initComponents()
	{
	    setLayout(new BorderLayout());
        final JPanel swPackagePanel = getSwPackageTablePanel();
        add(swPackagePanel,BorderLayout.CENTER);
	}

    private JPanel getSwPackageTablePanel()
    {
        swPackageTable = new JSwPackageTable();
        swPackageTable.setName("sw_packages_table");
        swPackageTable.setShowGrid(false);
        swPackageTable.setShowVerticalLines(true);
        swPackageTable.setIntercellSpacing(new Dimension(1, 0));
        swPackageTable.setBorder(BorderFactory.createEtchedBorder());
        swPackageTable.setFont(new Font("Monospaced", Font.PLAIN, 12));

        final String[] columns = {SWPACKAGE_NAME, SW_PACKAGE_VERSION_NAME, SWPACKAGE_ENABLE_NAME};
        final SwPackagesTableModel model = new SwPackagesTableModel(columns);
        // setModel builds the three columns from the model. Turning off auto-creation afterwards
        // keeps that column set when later structure events arrive.
        swPackageTable.setModel(model);
        final RowSorter<SwPackagesTableModel> sorter = new TableRowSorter<SwPackagesTableModel>(model);
        swPackageTable.setRowSorter(sorter);
        swPackageTable.setAutoCreateColumnsFromModel(false);
        
        // Turns cell edits into model calls. Only UPDATE events with a real row act, so insert and
        // delete events from refilling are ignored. Event rows are model rows, because the event
        // comes from the model.
        swPackageTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e)
	        {
	            swPackageTableModelEvent(e);
	        }
	        
	        private void swPackageTableModelEvent(TableModelEvent e)
	        {
	            if (e.getType() == TableModelEvent.UPDATE)
	            {
	            	final int row = e.getFirstRow();
	            	if (row < 0)
	            		return;
	            	final int col = e.getColumn();
                    final SwPackagesTableModel tableModel = (SwPackagesTableModel) e.getSource();
	            	final Boolean enabled = Boolean.class.cast(tableModel.getValueAt(row, SWPACKAGE_ENABLE_COLUMN_POS));
                    final String name = String.class.cast(tableModel.getValueAt(row, SWPACKAGE_NAME_COLUMN_POS));
                     
                    // The sentinel is sent to the model as the word default; any other version is
                    // sent as its toString text.
                    String sVersion = tableModel.getValueAt(row,SWPACKAGE_VERSION_COLUMN_POS).toString();
                    if (sVersion.equals(DEFAULT_VERSION_REPLACEMENT))
                        sVersion = "default";
	                ((BspModelProxy)tool.getModel()).resetMessageConsole();
                    // On an enabled row, a version change deletes and re-adds the package with the
                    // new version, and ticking Enable adds it. On a disabled row, a version change
                    // stops here, and unticking Enable deletes the package. Validation follows
                    // each add or delete.
                    if (enabled)
                    {
                        if (col == SWPACKAGE_VERSION_COLUMN_POS)
                            ((BspModelProxy)tool.getModel()).deleteSwPackage(name);

                        ((BspModelProxy)tool.getModel()).addSwPackage(name, sVersion);
                    }
                    else
                    {
                        if (col == SWPACKAGE_VERSION_COLUMN_POS)
                            return;
                        ((BspModelProxy)tool.getModel()).deleteSwPackage(name);
                    }
	                ((BspModelProxy)tool.getModel()).validate();
	            }
	        }
	     });

        // Shared by all columns: names are left-aligned, versions and enable flags are centred,
        // and sentinel versions read default. A component that is not a JLabel is returned
        // unchanged.
        final DefaultTableCellRenderer cellRenderer = new BspEditorTableCellRenderer()
        {
            private static final long serialVersionUID = 1L;
            @Override
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {

               final Component ret = super.getTableCellRendererComponent(table, value,
                       isSelected, hasFocus, row, column);

               JLabel label = null;
               if(ret instanceof JLabel)
                   label = (JLabel) ret;

               // align columns
               if (column == SWPACKAGE_NAME_COLUMN_POS)
               {
                   if(label != null)
                       label.setHorizontalAlignment(SwingConstants.LEFT);
               }
               else if (column == SWPACKAGE_VERSION_COLUMN_POS)
               {
                   if(label != null)
                   {
                       if (label.getText().equals(DEFAULT_VERSION_REPLACEMENT))
                           label.setText("default");
                       label.setHorizontalAlignment(SwingConstants.CENTER);
                   }
               }
               else if (column == SWPACKAGE_ENABLE_COLUMN_POS)
               {
                   if(label != null)
                       label.setHorizontalAlignment(SwingConstants.CENTER);
               }

               if(label != null)
                   return label;

               return ret;

            }
        };

        final ListSelectionModel selectionModel = swPackageTable.getSelectionModel();
        // Pushes the table selection to the navigator tree. The first event after
        // setSelectedTableRow is swallowed and clears the flag. Otherwise it acts only once the
        // selection has settled, and because selected rows are view indexes, getValueAt reads the
        // name shown in that row.
        class TableSelectionListener implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent e) {
                if(disableNavigatoreSelectionUpdate)
                {
                    disableNavigatoreSelectionUpdate = false;
                    return;
                }
                final boolean adjust = e.getValueIsAdjusting();
                if(!adjust) // wait for the user to finish choosing the selection.
                {
                    ListSelectionModel selectionModel = (ListSelectionModel) e.getSource();
                    if(selectionModel == swPackageTable.getSelectionModel())
                    {
                        final int[] selectedIndexes = swPackageTable.getSelectedRows();
                        for(int selectedIndex : selectedIndexes)
                        {
                            final String name = String.class.cast(swPackageTable.getValueAt(selectedIndex,SWPACKAGE_NAME_COLUMN_POS));
                            tool.getElementNavigatorTree().setSelectedNode(name);
                        }
                    }
                }
            }
        }
        selectionModel.addListSelectionListener(new TableSelectionListener());
        // With single selection, each settled change sends at most one name to the navigator tree.
        swPackageTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        swPackageTable.setDefaultRenderer(Object.class, cellRenderer); 
        swPackageTable.setDefaultRenderer(Long.class, cellRenderer);
        swPackageTable.setDefaultRenderer(Boolean.class, cellRenderer);
        // Stays hidden until initSwPackages fills it.
        swPackageTable.setVisible(false);

        // Must be installed before initSwPackages runs, because that method fetches this model to
        // register the per-name version editors.
        JRowModelTable.RowEditorModel rm = new JRowModelTable.RowEditorModel();
        swPackageTable.setRowEditorModel(rm,SWPACKAGE_VERSION_COLUMN_POS);

        JScrollPane swPackagesScrollPane = new JScrollPane();
        swPackagesScrollPane.setViewportView(swPackageTable);
        JPanel swPackagePanel = new JPanel();
        swPackagePanel.setLayout(new BorderLayout());
        swPackagePanel.add(swPackagesScrollPane,BorderLayout.CENTER);

        return swPackagePanel;
    }    
    

    /**
     * Selects the first row, in view order, whose package name is contained in settingName, and
     * clears the selection if none is. Matching is by substring: with packages net and network and
     * a setting named network.x, whichever of the two is shown first gets selected. settingName
     * must not be null.
     */
    public void setSelectedTableRow(String settingName)
    {
        disableNavigatoreSelectionUpdate = true;
		for (int i = 0; i < swPackageTable.getRowCount(); i ++)
		{
	        final int modelrow = swPackageTable.convertRowIndexToModel(i);
			final String name = String.class.cast(swPackageTable.getModel().getValueAt(modelrow, SWPACKAGE_NAME_COLUMN_POS));
			if (settingName.contains(name))
			{
				swPackageTable.setRowSelectionInterval(i, i);
				return;
			}
		}
    	
    	swPackageTable.clearSelection();
    }
}

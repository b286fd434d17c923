/*
 * Table action that deletes the selected settings rows and is enabled only while at least one row
 * is selected. Rows are matched by key and value rather than by object identity. The remaining
 * rows are written back into the shared settings list before the model is rebuilt.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RemoveSettingAction extends ActionForTool<BspModelProxy>
{
    private static final long    serialVersionUID = 1L;
    private final SettingsTable table;
    private final List<SettingData> settingList;


    public RemoveSettingAction( IEditorTool<BspModelProxy>  owner, SettingsTable table, List<SettingData> settingList)
    {
        super(EditorStrings.REMOVE_SEARCH_PATH_DIRECTORY.toString(), owner);
        this.table = table;
        this.settingList = settingList;
        // make sure the button is only enabled when one or more rows are selected
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e ) {
                updateEnabled();
            }
        });
        updateEnabled();
    }

    protected void updateEnabled() {
        boolean anySelected = (table.getSelectedRowCount() > 0);
        setEnabled(anySelected);
    }


    @Override
    public void actionPerformed( ActionEvent e )
    {
        List<SettingData> selectedFiles = table.getSelectedEntries();

        // A TreeSet orders the remaining rows by SettingData's natural order and keeps only one of
        // any entries that compare equal. The rewritten list can therefore differ from the table
        // in order and in length.
        Set<SettingData> remainingFiles = new TreeSet<SettingData>();
        for(SettingData currentData : table.getColumnTableModel().getTableEntries()) {
            // keep the setting only if it matches none of the selected ones
            boolean isSelected = false;
            for(SettingData selectedData : selectedFiles) {
                // Keys and values of table entries must be non-null here. Example: rows (A=1),
                // (A=2) and (B=1) with (A=1) selected keep (A=2) and (B=1); an unselected second
                // copy of (A=1) would also be removed.
                if(currentData.getKey().equals(selectedData.getKey()) && currentData.getValue().equals(selectedData.getValue())) {
                    isSelected = true;
                    break;
                }
            }
            if(!isSelected) {
                remainingFiles.add(currentData);
            }
        }

        // Refilled in place so the list object passed to the constructor stays the one that holds
        // the settings.
        settingList.clear();
        settingList.addAll(remainingFiles);
        table.getColumnTableModel().rebuildTablePlease();
    }
}

/*
 * Table action that removes the selected search-path rows. It listens to the table's selection so
 * it is enabled only while at least one row is selected. When used, it rewrites the shared list
 * without those rows and asks the model to rebuild.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RemoveSearchPathDirectoryAction extends ActionForTool<BspModelProxy>
{
    private static final long    serialVersionUID = 1L;
    private final SearchPathTable     table;
    private final List<SearchDirectoryData> fileList;


    public RemoveSearchPathDirectoryAction( IEditorTool<BspModelProxy>  owner, SearchPathTable  table, List<SearchDirectoryData> fileList )
    {
        super(EditorStrings.REMOVE_SEARCH_PATH_DIRECTORY.toString(), owner);
        this.table = table;
        this.fileList = fileList;
        // make sure the button is only enabled when one or more rows are selected
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e ) {
                updateEnabled();
            }
        });
        // Sets the initial state, since no selection event fires before the first change; an empty
        // table therefore starts disabled.
        updateEnabled();
    }

    protected void updateEnabled() {
        boolean anySelected = (table.getSelectedRowCount() > 0);
        setEnabled(anySelected);
    }


    @Override
    public void actionPerformed( ActionEvent e )
    {
        List<SearchDirectoryData> selectedFiles = table.getSelectedEntries();

        List<SearchDirectoryData> remainingFiles = new ArrayList<SearchDirectoryData>();
        // Membership is decided by SearchDirectoryData.equals. With rows A, B and C and B
        // selected, the list becomes A, C in table order.
        for(SearchDirectoryData searchData : table.getColumnTableModel().getTableEntries()) {
            if(!selectedFiles.contains(searchData)) {
                remainingFiles.add(searchData);
            }
        }

        // Clearing and refilling in place keeps the same list object. The table shows the change
        // after the rebuild only if this is the list backing its model.
        fileList.clear();
        fileList.addAll(remainingFiles);
        table.getColumnTableModel().rebuildTablePlease();
    }
}

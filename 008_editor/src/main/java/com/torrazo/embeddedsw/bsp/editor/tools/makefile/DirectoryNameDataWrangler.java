/*
 * Supplies the read-only cell value for a search-path table column, showing each
 * SearchDirectoryData row as its directory File.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.ReadOnlyDataWrangler;

import java.util.List;

class DirectoryNameDataWrangler
        extends ReadOnlyDataWrangler<List<SearchDirectoryData>, SearchDirectoryData> {

    @Override
    public Object getValue(
            ColumnTableModel<List<SearchDirectoryData>, SearchDirectoryData> model,
            SearchDirectoryData entry) {

        // The File object itself is returned, not a string, and the model argument is not used.
        return entry.getSearchPathDirectory();
    }
}

/*
 * Adapts the recursive flag of each SearchDirectoryData for a table column: it reads the flag,
 * writes an edited value back, and marks every row editable.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.IDataWrangler;

import java.util.List;

class RecursiveDirectoryDataWrangler implements IDataWrangler<List<SearchDirectoryData>, SearchDirectoryData>
{

    public Object getValue( ColumnTableModel<List<SearchDirectoryData>, SearchDirectoryData> model, SearchDirectoryData entry)
    {
        return entry.getRecursive();
    }

    public void setValue( ColumnTableModel<List<SearchDirectoryData>, SearchDirectoryData> model, int row, int column, SearchDirectoryData entry, Object value)
    {
        // The cell value must be a Boolean, or the cast throws ClassCastException.
        entry.setRecursive((Boolean)value);
    }

    public boolean isEditable( ColumnTableModel<List<SearchDirectoryData>, SearchDirectoryData> model, SearchDirectoryData entry)
    {
        return true;
    }

}

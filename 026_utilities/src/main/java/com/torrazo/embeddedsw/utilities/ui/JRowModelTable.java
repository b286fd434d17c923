package com.torrazo.embeddedsw.utilities.ui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * A table that can hold, per column, an editor for each row key. Subclasses override
 * getCellEditor(row, col), work out the row key and ask {@link #getRowEditorModel(int)} for it.
 */
public class JRowModelTable<M extends TableModel> extends JTable
{
    private final Map<Integer, RowEditorModel> rowEditorModels = new HashMap<Integer, RowEditorModel>();

    /**
     * The editors of one column, by row key.
     */
    public static class RowEditorModel
    {
        private final Map<String, TableCellEditor> editors = new HashMap<String, TableCellEditor>();

        public RowEditorModel()
        {
        }

        public void addEditorForRow(String key, TableCellEditor editor)
        {
            editors.put(key, editor);
        }

        public void removeEditorForRow(String key)
        {
            editors.remove(key);
        }

        /**
         * @return the editor for the row key, or null
         */
        public TableCellEditor getEditor(String key)
        {
            return editors.get(key);
        }
    }

    public JRowModelTable()
    {
    }

    /**
     * @return the row editors of the column, or null if it has none
     */
    public RowEditorModel getRowEditorModel(int col)
    {
        return rowEditorModels.get(col);
    }

    public void setRowEditorModel(RowEditorModel rowEditorModel, int col)
    {
        rowEditorModels.put(col, rowEditorModel);
    }
}

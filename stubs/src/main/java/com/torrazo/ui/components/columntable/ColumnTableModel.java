/* Stand-in for the maker's ui.components column table: a table model whose columns are TableColumnInfo objects. Only the members this project calls. */
package com.torrazo.ui.components.columntable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model of entries of type E, one row per entry, columns described by {@link TableColumnInfo}.
 */
public abstract class ColumnTableModel<D, E> extends AbstractTableModel
{
    private final List<TableColumnInfo<D, E>> columns;

    protected ColumnTableModel(List<TableColumnInfo<D, E>> columns)
    {
        this.columns = new ArrayList<TableColumnInfo<D, E>>(columns);
    }

    /**
     * @return the entries shown as rows
     */
    public abstract List<E> getTableEntries();

    /**
     * Tell the table that the entries changed.
     */
    public void rebuildTablePlease()
    {
        fireTableDataChanged();
    }

    public TableColumnInfo<D, E> getColumnInfo(int column)
    {
        return columns.get(column);
    }

    @Override
    public int getRowCount()
    {
        return getTableEntries().size();
    }

    @Override
    public int getColumnCount()
    {
        return columns.size();
    }

    @Override
    public String getColumnName(int column)
    {
        return columns.get(column).getTitle();
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return columns.get(column).getColumnClass();
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        return columns.get(column).getWrangler().getValue(this, getTableEntries().get(row));
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return columns.get(column).getWrangler().isEditable(this, getTableEntries().get(row));
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        columns.get(column).getWrangler().setValue(this, row, column, getTableEntries().get(row), value);
        fireTableCellUpdated(row, column);
    }
}

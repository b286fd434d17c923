/* Stand-in for the maker's ui.components column table: a column that cannot be edited. Only the members this project calls. */
package com.torrazo.ui.components.columntable;

/**
 * A data wrangler for a read-only column.
 */
public abstract class ReadOnlyDataWrangler<D, E> implements IDataWrangler<D, E>
{
    @Override
    public void setValue(ColumnTableModel<D, E> model, int row, int column, E entry, Object value)
    {
    }

    @Override
    public boolean isEditable(ColumnTableModel<D, E> model, E entry)
    {
        return false;
    }
}

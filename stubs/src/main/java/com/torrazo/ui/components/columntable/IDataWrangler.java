/* Stand-in for the maker's ui.components column table: reads and writes one column of a table entry. Only the members this project calls. */
package com.torrazo.ui.components.columntable;

/**
 * Gets and sets the value of one column for a table entry.
 *
 * @param <D> the table data type
 * @param <E> the entry (row) type
 */
public interface IDataWrangler<D, E>
{
    Object getValue(ColumnTableModel<D, E> model, E entry);

    void setValue(ColumnTableModel<D, E> model, int row, int column, E entry, Object value);

    boolean isEditable(ColumnTableModel<D, E> model, E entry);
}

/* Stand-in for the maker's ui.components column table: a column table model over a caller's list. Only the members this project calls. */
package com.torrazo.ui.components.columntable.listtable;

import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.TableColumnInfo;

import java.util.List;

/**
 * Shows the caller's list itself (same reference), so changes to the list show after
 * {@link #rebuildTablePlease()}.
 */
public class ListTableModel<D extends List<E>, E> extends ColumnTableModel<D, E>
{
    private final D list;

    public ListTableModel(D list, List<TableColumnInfo<D, E>> columns)
    {
        super(columns);
        this.list = list;
    }

    @Override
    public List<E> getTableEntries()
    {
        return list;
    }
}

/* Stand-in for the maker's ui.components column table: a JTable over a ColumnTableModel. Only the members this project calls. */
package com.torrazo.ui.components.columntable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table showing the entries of a {@link ColumnTableModel}.
 */
public class ColumnTable<D, E> extends JTable
{
    private final ColumnTableModel<D, E> columnTableModel;

    public ColumnTable(ColumnTableModel<D, E> model)
    {
        super(model);
        this.columnTableModel = model;
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumnInfo<D, E> info = model.getColumnInfo(i);
            TableColumn column = getColumnModel().getColumn(i);
            column.setIdentifier(info.getId());
            column.setPreferredWidth(info.getWidth());
            column.setResizable(info.isResizable());
            if (info.getRenderer() instanceof TableCellRenderer) {
                column.setCellRenderer((TableCellRenderer) info.getRenderer());
            }
        }
    }

    public ColumnTableModel<D, E> getColumnTableModel()
    {
        return columnTableModel;
    }

    /**
     * @return the entries of the selected rows
     */
    public List<E> getSelectedEntries()
    {
        List<E> selected = new ArrayList<E>();
        List<E> entries = columnTableModel.getTableEntries();
        for (int row : getSelectedRows()) {
            selected.add(entries.get(convertRowIndexToModel(row)));
        }
        return selected;
    }
}

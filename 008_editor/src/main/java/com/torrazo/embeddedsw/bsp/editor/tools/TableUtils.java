package com.torrazo.embeddedsw.bsp.editor.tools;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table helpers shared by the editor panels.
 */
public class TableUtils {

    /**
     * Set the preferred width of each column to the widest of its header and its cells, plus a margin on each side.
     *
     * @param table the table whose columns are sized
     * @param margin the space in pixels added on each side of a column
     */
    public static void packColumns(JTable table, int margin) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);

            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer == null) {
                renderer = table.getTableHeader().getDefaultRenderer();
            }
            Component comp = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, 0, 0);
            int width = comp.getPreferredSize().width;

            for (int row = 0; row < table.getRowCount(); row++) {
                renderer = table.getCellRenderer(row, col);
                comp = renderer.getTableCellRendererComponent(table, table.getValueAt(row, col), false, false, row, col);
                width = Math.max(width, comp.getPreferredSize().width);
            }

            column.setPreferredWidth(width + 2 * margin);
        }
    }
}

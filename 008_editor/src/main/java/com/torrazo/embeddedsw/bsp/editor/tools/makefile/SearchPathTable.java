/*
 * Table for a list of SearchDirectoryData whose columns depend on two flags. It can add a
 * recursive checkbox column, then adds one path column whose label comes from the caller or, for
 * file lists, is fixed as Source File.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.ui.components.columntable.ColumnTable;
import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.TableColumnInfo;
import com.torrazo.ui.components.columntable.listtable.ListTableModel;

import java.util.ArrayList;
import java.util.List;

public class SearchPathTable extends ColumnTable<List<SearchDirectoryData>, SearchDirectoryData>
{
    private static final long serialVersionUID = 1L;

    public SearchPathTable(List<SearchDirectoryData> searchPathData, String columnName, Boolean recursive, Boolean filesOnly)
    {
        super(createRecusivePathTableModel(searchPathData, columnName, recursive, filesOnly));
    }


    private static ColumnTableModel<List<SearchDirectoryData>, SearchDirectoryData> createRecusivePathTableModel(List<SearchDirectoryData> searchPathData,
                                                                        String columnName,
                                                                        Boolean recursive,
                                                                        Boolean filesOnly)
    {
        List<TableColumnInfo<List<SearchDirectoryData>, SearchDirectoryData>> columnInfos = new ArrayList<TableColumnInfo<List<SearchDirectoryData>, SearchDirectoryData>>();
        // Both recursive and filesOnly are unboxed, so a null for either throws
        // NullPointerException. Example: recursive true and filesOnly false give two columns,
        // Recursive at 65 wide and then columnName at 400 wide.
        if (recursive) {
            // Passing Boolean.class as the column type marks this column's values as Boolean,
            // which matches what RecursiveDirectoryDataWrangler reads and writes.
            columnInfos.add(new TableColumnInfo<List<SearchDirectoryData>, SearchDirectoryData>("recursive", "Recursive", 65, true, null, new RecursiveDirectoryDataWrangler(), Boolean.class));
        }
        if (filesOnly) {
            // In files mode the columnName argument is ignored and the header is always Source
            // File.
            columnInfos.add(new TableColumnInfo<List<SearchDirectoryData>, SearchDirectoryData>("files", "Source File", 400, true, null, new DirectoryNameDataWrangler()));
        } else {
            columnInfos.add(new TableColumnInfo<List<SearchDirectoryData>, SearchDirectoryData>("directory", columnName, 400, true, null, new DirectoryNameDataWrangler()));
        }

        ColumnTableModel<List<SearchDirectoryData>, SearchDirectoryData> model = new ListTableModel<List<SearchDirectoryData>, SearchDirectoryData>(searchPathData, columnInfos);
        return model;
    }
}

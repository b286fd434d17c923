/*
 * Two-column table of SettingData: Name shows each key and Value shows each value. Both columns
 * are 120 wide and are edited through their wranglers.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.ui.components.columntable.ColumnTable;
import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.TableColumnInfo;
import com.torrazo.ui.components.columntable.listtable.ListTableModel;

import java.util.ArrayList;
import java.util.List;

public class SettingsTable extends ColumnTable<List<SettingData>, SettingData>
{
    private static final long serialVersionUID = 1L;

    public SettingsTable(List<SettingData> settingsList)
    {
        super(createSettingTableModel(settingsList));
    }


    private static ColumnTableModel<List<SettingData>, SettingData> createSettingTableModel(List<SettingData> settingsList)
    {
        List<TableColumnInfo<List<SettingData>, SettingData>> columnInfos = new ArrayList<TableColumnInfo<List<SettingData>, SettingData>>();
        // The order of adding fixes the visible order, with name before value. Edits write
        // straight into the SettingData entries of the list given to the model.
        columnInfos.add(new TableColumnInfo<List<SettingData>, SettingData>("name", "Name", 120, true, null, new SettingKeyDataWrangler()));
        columnInfos.add(new TableColumnInfo<List<SettingData>, SettingData>("value", "Value", 120, true, null, new SettingValueDataWrangler()));

        ColumnTableModel<List<SettingData>, SettingData> model = new ListTableModel<List<SettingData>, SettingData>(settingsList, columnInfos);
        return model;
    }
}

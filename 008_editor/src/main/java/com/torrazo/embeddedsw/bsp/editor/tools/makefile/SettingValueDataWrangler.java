/*
 * Adapts a SettingData value for a table column and makes it readable and editable on every row.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.ui.components.columntable.ColumnTableModel;
import com.torrazo.ui.components.columntable.IDataWrangler;

import java.util.List;

public class SettingValueDataWrangler implements IDataWrangler<List<SettingData>, SettingData>
{

    public Object getValue( ColumnTableModel<List<SettingData>, SettingData> model, SettingData entry)
    {
        return entry.getValue();
    }

    public void setValue( ColumnTableModel<List<SettingData>, SettingData> model, int row, int column, SettingData entry, Object value)
    {
        // Edited values must be Strings, or the cast throws ClassCastException.
        entry.setValue((String)value);
    }

    public boolean isEditable( ColumnTableModel<List<SettingData>, SettingData> model, SettingData entry)
    {
        return true;
    }

}

package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AddSettingAction extends ActionForTool<BspModelProxy> {

    private static final long serialVersionUID = 1L;

    private final SettingsTable table;
    private final List<SettingData> settingList;
    private final JPanel parent;

    public AddSettingAction(
            IEditorTool<BspModelProxy> tool,
            JPanel parent,
            SettingsTable table,
            List<SettingData> settingList) {
        super(EditorStrings.ADD_SEARCH_PATH_DIRECTORY.toString(), tool);
        this.table = table;
        this.settingList = settingList;
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AddSettingDialog dlg = new AddSettingDialog(parent);

        dlg.init();
        dlg.setVisible(true);
        if (!dlg.isOk()) {
            return;
        }

        List<SettingData> newSettingDataList = new ArrayList<SettingData>();
        newSettingDataList.addAll(table.getColumnTableModel().getTableEntries());

        SettingData newSettingData = new SettingData(dlg.getKey(), dlg.getValue());

        for (SettingData searchPathData : table.getColumnTableModel().getTableEntries()) {
            if (searchPathData.getKey().equals(newSettingData.getKey())) {
                JOptionPane.showMessageDialog(parent, "Duplicate settings not allowed", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        newSettingDataList.add(newSettingData);

        settingList.clear();
        settingList.addAll(newSettingDataList);
        table.getColumnTableModel().rebuildTablePlease();
    }

}

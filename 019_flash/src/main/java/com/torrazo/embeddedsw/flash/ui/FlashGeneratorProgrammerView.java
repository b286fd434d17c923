package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.IFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.IProgrammerModel;
import com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.ProgrammerModel;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.ValueModel;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;

/**
 * The main window of the flash programmer: the menus, the check boxes choosing what
 * Start does, and the {@link MainFramePanel} with one tab per flash memory.
 */
public class FlashGeneratorProgrammerView extends FrameView {

    private final FlashGeneratorProgrammerApp app;
    private final MainFramePanel mainFramePanel;

    public FlashGeneratorProgrammerView(FlashGeneratorProgrammerApp app) {
        super(app);
        this.app = app;
        // The application reaches this window through getMainFrame() before it shows it
        setFrame(app.getMainFrame());
        mainFramePanel = new MainFramePanel(getFrame());
        // room for a memory tab above the output and the Start button
        mainFramePanel.setPreferredSize(new Dimension(960, 640));
        setComponent(mainFramePanel);
        initMenus();
        initToolBar();
        // sized now, so that the application can center it
        getFrame().pack();
    }

    /**
     * Replaces the memory tabs with one tab per flash memory of the current design.
     * Queued on the event thread, so a caller waits for it with invokeAndWait.
     */
    public void addMemoryFilesTabs() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mainFramePanel.clearTabs();
                ISopcSystemModel sopcSystemModel = SopcSystemModel.getInstance();
                List<SopcConnectedDevice> flashMemories = sopcSystemModel.getFlashMemories();
                if (flashMemories == null)
                    return;
                for (SopcConnectedDevice device : flashMemories)
                    mainFramePanel.addMemoryFilesTab(sopcSystemModel.getCpuModule(), device);
            }
        });
    }

    @Action
    public void newFlashSettings() {
        NewFlashSettingsDlg newFlashSettingsDlg = new NewFlashSettingsDlg(getFrame(), true);
        newFlashSettingsDlg.setLocationRelativeTo(getFrame());
        newFlashSettingsDlg.setVisible(true);
        if (newFlashSettingsDlg.getApproved()) {
            // new settings are saved to a new file
            app.settingsFile = null;
            app.setSaveEnabled(true);
            app.setSaveAsEnabled(true);
            addMemoryFilesTabs();
        }
    }

    @Action
    public void optionsDialog() {
        FlashGeneratorProgrammerlOptionsDlg optionsDlg = new FlashGeneratorProgrammerlOptionsDlg(getFrame(), true);
        optionsDlg.setLocationRelativeTo(getFrame());
        optionsDlg.setVisible(true);
    }

    private void initMenus() {
        ResourceMap resourceMap = getResourceMap();
        ActionMap actionMap = getContext().getActionMap(FlashGeneratorProgrammerView.class, this);

        JMenu fileMenu = new JMenu(resourceMap.getString("fileMenu.text"));
        fileMenu.setName("fileMenu"); // NOI18N
        fileMenu.add(actionMap.get("newFlashSettings"));
        fileMenu.add(actionMap.get("loadMap"));
        fileMenu.add(actionMap.get("saveMap"));
        fileMenu.add(actionMap.get("saveAsMap"));
        fileMenu.addSeparator();
        fileMenu.add(actionMap.get("quit"));

        JMenu toolsMenu = new JMenu(resourceMap.getString("toolsMenu.text"));
        toolsMenu.setName("toolsMenu"); // NOI18N
        toolsMenu.add(actionMap.get("optionsDialog"));

        JMenuBar menuBar = new JMenuBar();
        menuBar.setName("menuBar"); // NOI18N
        menuBar.add(fileMenu);
        menuBar.add(toolsMenu);
        setMenuBar(menuBar);
    }

    /**
     * The check boxes for the flags Start and the look-ahead commands follow.
     */
    private void initToolBar() {
        BeanAdapter<IFlashSettingsModel> flashSettingsModelAdapter = new BeanAdapter<IFlashSettingsModel>(
                FlashSettingsModel.getInstance(), true);
        BeanAdapter<IProgrammerModel> programmerModelAdapter = new BeanAdapter<IProgrammerModel>(
                ProgrammerModel.getInstance(), true);

        JToolBar toolBar = new JToolBar();
        toolBar.setName("toolBar"); // NOI18N
        toolBar.setFloatable(false);
        toolBar.add(createCheckBox("generateFilesCheckBox",
                flashSettingsModelAdapter.getValueModel(IFlashSettingsModel.PROP_GENERATEFILES_PROPERTY)));
        toolBar.add(createCheckBox("programFlashCheckBox",
                flashSettingsModelAdapter.getValueModel(IFlashSettingsModel.PROP_PROGRAMFLASH_PROPERTY)));
        toolBar.add(createCheckBox("eraseAllCheckBox",
                programmerModelAdapter.getValueModel(IProgrammerModel.PROP_ERASEALL_ENABLED_PROPERTY)));
        toolBar.add(createCheckBox("runFromResetCheckBox",
                programmerModelAdapter.getValueModel(IProgrammerModel.PROP_RUNFROMRESET_ENABLED_PROPERTY)));
        setToolBar(toolBar);
    }

    private JCheckBox createCheckBox(String name, ValueModel valueModel) {
        JCheckBox checkBox = new JCheckBox(getResourceMap().getString(name + ".text"));
        checkBox.setName(name);
        Bindings.bind(checkBox, valueModel);
        return checkBox;
    }
}

/*
 * Modal dialog for entering new flash programmer settings, with a NewFlashSettingsPanel in the
 * centre and OK/Cancel buttons below. Two property listeners rerun validation and decide whether
 * OK is enabled: one watches the panel's sopcinfo system model and one watches the shared
 * NewFlashSettingsModel. Which listener governs OK depends on whether BSP settings file mode is
 * on. OK copies the entered values into the shared models and marks the dialog approved; callers
 * read getApproved after the dialog closes.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.IFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.INewFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.NewFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.utilities.log.model.IInfoModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.internal.InfoModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.logging.Level;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;

public class NewFlashSettingsDlg extends JDialog
{

    private NewFlashSettingsPanel newFlashSettingsPanel;
    /**
     * False until createFlashSettings completes; Cancel or closing the window leaves it false.
     */
    private boolean approved;

    public NewFlashSettingsDlg(Frame parent, boolean modal)
    {
        // Call super first so JDialog constructor runs
        // specifying the Dialogs parent frame and if it's modal
        super(parent, modal);

        // Runs first because it creates okButton, which the listeners and the final setEnabled
        // use. It also places the button panel at SOUTH before the settings panel is added at
        // CENTER.
        initComponents();

        newFlashSettingsPanel = new NewFlashSettingsPanel();
        getContentPane().add(newFlashSettingsPanel, BorderLayout.CENTER);
        newFlashSettingsPanel.initializeValues();

        //Set the default size
        this.pack();

        final INewFlashSettingsModel newFlashSettingsModel = NewFlashSettingsModel.getInstance();

        final ISopcSystemModel sopcSystemModel = newFlashSettingsPanel.getModel();

        // Each event from the panel's model is handled on the Swing event thread through
        // invokeLater, so button updates happen there whichever thread fired the change.
        sopcSystemModel.addPropertyChangeListener(new PropertyChangeListener()
        {

            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                EventQueue.invokeLater(new Runnable()
                {

                    @Override
                    public void run()
                    {

                        // Only CPU module or BSP file changes clear the logged info and status and
                        // rerun validation. Each model is validated only when its file is set.
                        if (evt.getPropertyName().equals("cpuModule") ||
                                evt.getPropertyName().equals("bspFile"))
                        {
                            LoggingModelUtils.clearInfo();
                            LoggingModelUtils.clearStatus();

                            if (sopcSystemModel.getSopcinfoFile() != null)
                            {
                                sopcSystemModel.validate();
                            }

                            if (newFlashSettingsModel.getBspFile() != null)
                            {
                                newFlashSettingsModel.validate();
                            }
                        }
                        // In sopcinfo mode, OK is enabled only when the sopcinfo file exists, is a
                        // regular file and a CPU module is chosen. Example: a path naming a
                        // directory passes exists() but fails isFile(), so OK stays disabled.
                        if (!newFlashSettingsModel.isUseBspSettingsFile())
                        {
                            okButton.setEnabled(true);
                            if (sopcSystemModel.getSopcinfoFile() == null || sopcSystemModel.getSopcinfoFile().exists() == false ||
                                    sopcSystemModel.getSopcinfoFile().isFile() == false)
                            {
                                okButton.setEnabled(false);
                            }
                            else if (sopcSystemModel.getCpuModule() == null)
                            {
                                okButton.setEnabled(false);
                            }
                        }
                    }
                });




            }
        });
        // Clears any sopcinfo selection after the listener is attached, so any change event this
        // causes reaches it.
        sopcSystemModel.setSopcinfoFile(null);
        // Acts only while BSP settings file mode is on; in the other mode the listener above
        // governs OK.
        newFlashSettingsModel.addPropertyChangeListener(new PropertyChangeListener()
        {

            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                EventQueue.invokeLater(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (newFlashSettingsModel.isUseBspSettingsFile())
                        {
                            if (evt.getPropertyName().equals("cpuModule") ||
                                    evt.getPropertyName().equals("bspFile"))
                            {
                                LoggingModelUtils.clearInfo();
                                LoggingModelUtils.clearStatus();
                                if (sopcSystemModel.getSopcinfoFile() != null)
                                {
                                    sopcSystemModel.validate();
                                }
                                if (newFlashSettingsModel.getBspFile() != null)
                                {
                                    newFlashSettingsModel.validate();
                                }
                            }

                            // In BSP mode, OK is enabled only when the BSP file path exists on
                            // disk. Unlike sopcinfo mode, no regular-file or CPU module check is
                            // made.
                            okButton.setEnabled(true);
                            if (newFlashSettingsModel.getBspFile() == null || new File(newFlashSettingsModel.getBspFile()).exists() == false)
                            {
                                okButton.setEnabled(false);
                            }
                        }


                    }
                });
            }
        });
        // OK starts disabled; the queued listener runs happen later on the event thread and may
        // enable it.
        okButton.setEnabled(false);

    }

    /**
     * Closes without setting approved, so getApproved stays false.
     */
    @Action
    public void cancelDialog()
    {
        dispose();
    }

    /**
     * The OK action. It resets the shared models first so that the values copied below land in
     * cleared models, then publishes the panel's sopc model as the shared instance.
     */
    @Action(block = Task.BlockingScope.APPLICATION)
    public void createFlashSettings()
    {


        final INewFlashSettingsModel newFlashSettingsModel = NewFlashSettingsModel.getInstance();
        IFlashSettingsModel flashSettingsModel = FlashSettingsModel.getInstance();

        // always clear models when changing...
        ModelUtilities.resetModels();

        final ISopcSystemModel sopcSystemModel = newFlashSettingsPanel.getModel();
        // new model, so clear info
        LoggingModelUtils.clearInfo();

        try
        {
            SopcSystemModel.updateInstance(sopcSystemModel);
        }
        catch (Exception ex)
        {
            // A failed updateInstance is only logged as a SEVERE status; the method goes on
            // copying values and still approves.
            LoggingModelUtils.logStatus(Level.SEVERE, ex.getMessage());
        }
        flashSettingsModel.setFlashFilesDir(newFlashSettingsModel.getFlashFilesDir());
        flashSettingsModel.setScriptDir(newFlashSettingsModel.getScriptDir());
        flashSettingsModel.setBspFile(newFlashSettingsModel.getBspFile());
        // set logging level
        IInfoModel infoModel = InfoModel.getInstance();
        infoModel.setLevel(Level.FINE);


        // Runs after the directories and BSP file are copied, but before the zip fs info and qpf
        // file are set.
        ModelUtilities.validateModels();

        // Zip fs info is passed only when a base is set; otherwise the offset is not used.
        if (newFlashSettingsModel.getZipFsBase() != null)
        {
            flashSettingsModel.setZipFsInfo(newFlashSettingsModel.getZipFsBase(), newFlashSettingsModel.getZipFsOffset());
        }
        ISystemConsoleConnectionModel connectionsModel = SystemConsoleConnectionModel.getInstance();
        // We don't care if the user qpf file is invalid, so don't propagate the exception
        try
        {
            connectionsModel.setUserQpfFile(newFlashSettingsModel.getQpfFile());
        }
        catch (Exception ex)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, ex.getMessage());
        }
        // The only place approved becomes true, reached after every step above, including logged
        // failures.
        approved = true;
        dispose();

    }

    public boolean getApproved()
    {
        return approved;
    }

    private void initComponents()
    {
        okCancelPanel = new JPanel();
        jPanel3 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        // DISPOSE_ON_CLOSE makes closing the window act like Cancel, leaving approved false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(
                NewFlashSettingsDlg.class);

        setTitle(resourceMap.getString("NewFlashProgrammerSettings.title", new Object[0]));

        // Makes the dialog modal whatever modal argument the constructor received.
        setModal(true);
        setName("NewFlashProgrammerSettings"); // NOI18N
        okCancelPanel.setMinimumSize(new Dimension(187, 40));
        okCancelPanel.setName("okCancelPanel"); // NOI18N
        okCancelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new FlowLayout(FlowLayout.RIGHT));

        ActionMap actionMap = Application.getInstance().getContext().getActionMap(
                NewFlashSettingsDlg.class, this);

        // The buttons get their actions by @Action method name; setText afterwards replaces the
        // action's text with the resource text.
        okButton.setAction(actionMap.get("createFlashSettings")); // NOI18N
        okButton.setText(resourceMap.getString("okButton.text", new Object[0])); // NOI18N
        okButton.setMaximumSize(new Dimension(81, 23));
        okButton.setMinimumSize(new Dimension(81, 23));
        okButton.setName("okButton"); // NOI18N
        okButton.setPreferredSize(new Dimension(85, 20));
        jPanel3.add(okButton);

        cancelButton.setAction(actionMap.get("cancelDialog")); // NOI18N
        cancelButton.setText(resourceMap.getString("cancelButton.text", new Object[0])); // NOI18N
        cancelButton.setMaximumSize(new Dimension(81, 23));
        cancelButton.setMinimumSize(new Dimension(81, 23));
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.setPreferredSize(new Dimension(85, 20));
        jPanel3.add(cancelButton);

        okCancelPanel.add(jPanel3);
        getContentPane().add(okCancelPanel, BorderLayout.SOUTH);
        pack();
    }
    private JButton cancelButton;
    private JPanel jPanel3;
    private JButton okButton;
    private JPanel okCancelPanel;
}

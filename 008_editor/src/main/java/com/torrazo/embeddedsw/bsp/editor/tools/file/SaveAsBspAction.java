/*
 * Menu action that saves the current BSP under a file name the user chooses. It shows a file
 * chooser filtered to BSP settings files, starting in the remembered bspDirectoryPath directory.
 * On approval it adds the suffix if needed, makes sure the file exists, runs a SaveAsBspTask for
 * it, and stores the file's directory for later choosers. Unlike the Open and New actions, it does
 * not prompt about unsaved changes first.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class SaveAsBspAction extends ActionForTool<BspModelProxy>
{

    public SaveAsBspAction(FilesTool tool)
    {
        super(EditorStrings.SAVEAS.toString(), tool);
        setMnemonic(EditorStrings.SAVEAS_MNEMONIC.toString());
        setAcceleratorKey(EditorStrings.SAVEAS_ACCELERATOR.toString());
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        IFileChooser fileChooser = new AbstractFileChooser(getTool().getEditor().getComponent())
        {
            // ------------------------------------------------------------------
            public Set<FileFilter> getFilters()
            {
                Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                filters.add(new BspSettingsFileFilter());
                return filters;
            }

            // Cancelling leaves the model and the stored directory untouched.
            public void handleNotApproved()
            {
                // User canceled, no action.
            }

            // ------------------------------------------------------------------
            public String getTitle()
            {
                return null;
            }

            public boolean getDirectoriesOnly()
            {
                return false;
            }

            public String getCurrentDir()
            {
                String currentDir = null;
                currentDir = ((BspEditor) getTool().getEditor()).getPreferences()
                    .getProperty("bspDirectoryPath", null);

                if (currentDir != null)
                {
                    currentDir = AltFile.ensureDirectorySlash(currentDir);
                    currentDir = AltFile.localSlash(currentDir);
                }
                // The relative name resolves against the process working directory. It is
                // preselected in the chooser only when no such file exists there, as a side effect
                // of asking for the starting directory.
                File defaultFile = new File("settings.bsp");
                if (!defaultFile.exists())
                    setSelectedFile(defaultFile);
                return currentDir;
            }

            public String getApproveButtonStr()
            {
                return null;
            }

            /**
             * Handle the file path that has been approved.
             */
            public void setApprovedFile(File selectedFile)
            {
                String filePath = selectedFile.getPath();
                // Appends the BSP suffix when the chosen name lacks it, so a name typed as board
                // becomes board followed by that suffix. A name that already ends with the suffix
                // is kept as it is.
                if (!filePath.endsWith(EditorStrings.BSP_FILE_SUFFIX.toString()))
                    filePath = filePath.concat(EditorStrings.BSP_FILE_SUFFIX.toString());
                selectedFile = new File(filePath);

                // An empty file is created for a new name; an IOException is only logged, and the
                // save task still runs.
                if (!selectedFile.exists())
                {
                    try
                    {
                        selectedFile.createNewFile();
                    }
                    catch (IOException e)
                    {
                        LoggingModelUtils.logError(e);
                    }
                }

                // Whether the model has a BSP to save is decided inside the task, not here.
                SaveAsBspTask task = new SaveAsBspTask(getTool().getEditor(), selectedFile);
                runTask(task);
                ((BspEditor) getTool().getEditor()).getPreferences().setProperty("bspDirectoryPath",
                        AltFile.getDirectory(AltFile.ensureDirectorySlash(selectedFile.getPath())));
                
            }

            public void handleErrorApproved()
            {
                JOptionPane.showMessageDialog(getTool().getEditor().getComponent(),
                    "Error selecting BSP settings file to save as", "Save As Error",
                    JOptionPane.ERROR_MESSAGE);
            }
        };
        // True here, where the Open action passes false.
        fileChooser.showDialog(true);
    }
}

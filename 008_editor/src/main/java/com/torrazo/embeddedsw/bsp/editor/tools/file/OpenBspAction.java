/*
 * Menu action that lets the user pick an existing BSP settings file and opens it in a background
 * task. Once the unsaved-changes prompt allows it, an anonymous file chooser supplies the filter,
 * title and starting directory. Approving a regular file runs an OpenBspTask and records the
 * file's directory in the editor preferences under bspDirectoryPath. getCurrentDir reads that
 * value the next time this action or Save As opens a chooser.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.utilities.AltFile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class OpenBspAction extends ActionForTool<BspModelProxy>
{

    public OpenBspAction(FilesTool tool)
    {
        super(EditorStrings.OPEN.toString(), tool);
        setMnemonic(EditorStrings.OPEN_MNEMONIC.toString());
        setAcceleratorKey(EditorStrings.OPEN_ACCELERATOR.toString());
    }

    public void actionPerformed(ActionEvent e)
    {

        boolean keepGoing = FilesTool.showSaveChangesDialogIfNecessary(getTool());
        if (!keepGoing)
            return;

        IFileChooser fileChooser = new AbstractFileChooser(getTool()
            .getEditor()
            .getComponent())
        {
            //------------------------------------------------------------------
            public Set<FileFilter> getFilters()
            {
                Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                filters.add(new BspSettingsFileFilter());
                return filters;
            }

            public void handleNotApproved()
            {
                // User canceled, no action.
            }

            //------------------------------------------------------------------
            public String getTitle()
            {
                return "Select BSP Settings File";
            }

            public boolean getDirectoriesOnly()
            {
                return false;
            }

            // Returns null when no directory has been stored yet. Otherwise the stored path gets a
            // trailing directory slash and local separators before it is handed to the chooser.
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
                return currentDir;
            }

            public String getApproveButtonStr()
            {
                // Returning null leaves the approve button text to the chooser.
                return null;
            }

            /**
             * Handle the file path that has been approved.
             */
            public void setApprovedFile(File selectedFile)
            {
                // Anything that is not an existing regular file, such as a directory or a missing
                // path, is ignored without a message.
                if (selectedFile.isFile())
                {
                    OpenBspTask task = new OpenBspTask(getTool().getEditor(), selectedFile);
                    // Nothing here checks the task's result before the directory is stored.
                    runTask(task);
                    ((BspEditor) getTool().getEditor()).getPreferences()
                        .setProperty("bspDirectoryPath", AltFile.getDirectory(AltFile.ensureDirectorySlash(selectedFile.getPath())));

                }
            }

            public void handleErrorApproved()
            {
                JOptionPane.showMessageDialog(getTool().getEditor()
                    .getComponent(),
                    "Error opening BSP settings file", "Open BSP Settings File Error",
                    JOptionPane.ERROR_MESSAGE);
            }
        };
        // The flag is false here, while the Save As action passes true.
        fileChooser.showDialog(false);
    }
}

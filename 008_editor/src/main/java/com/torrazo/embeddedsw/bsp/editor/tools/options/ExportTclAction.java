/*
 * Menu action that exports the BSP changes to a Tcl script chosen by the user. If the model has no
 * previous settings file, it shows an error and stops. Otherwise it opens a chooser limited to Tcl
 * scripts, starting from the location saved under the tclDirectoryPath preference. On approval it
 * appends the Tcl suffix when missing and creates the file if absent. It then runs an
 * ExportTclTask on that file and saves the file's path for the next export.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.options;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.AltFile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ExportTclAction extends ActionForTool<BspModelProxy> {

    public ExportTclAction(AbstractEditorTool<BspModelProxy> tool) {
        super(EditorStrings.EXPORT_TCL.toString(), tool);
        setMnemonic(EditorStrings.EXPORT_TCL_MNEMONIC.toString());
        setAcceleratorKey(EditorStrings.EXPORT_TCL_ACCELERATOR.toString());
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Export is refused whenever no previous settings file is recorded; in that case the
        // chooser is never shown.
        if (((BspModelProxy) getTool().getModel()).getPreviousSettingsFile() == null) {
            JOptionPane.showMessageDialog(UiUtils.getWindow(getTool().getEditor().getComponent()), "Cannot export. The BSP has not been saved prior to making the BSP changes", "Export Tcl Error", JOptionPane.ERROR_MESSAGE);
        } else {

            IFileChooser fileChooser = new AbstractFileChooser(getTool().getEditor().getComponent()) {

                @Override
                public Set<FileFilter> getFilters() {
                    Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                    filters.add(new TclScriptFileFilter());
                    return filters;
                }

                // Cancelling the chooser does nothing.
                @Override
                public void handleNotApproved() {
                }

                @Override
                public String getTitle() {
                    return "Export BSP Changes Tcl Scipt";
                }

                @Override
                public boolean getDirectoriesOnly() {
                    return false;
                }

                @Override
                public String getCurrentDir() {
                    String currentDir = null;
                    // This is null until a first export has stored a path; a null value skips the
                    // two path conversions below.
                    currentDir = ((BspEditor) getTool().getEditor()).getPreferences().getProperty("tclDirectoryPath", null);  //$NON-NLS-1$

                    if (currentDir != null) {
                        currentDir = AltFile.ensureDirectorySlash(currentDir);
                        currentDir = AltFile.localSlash(currentDir);
                    }
                    return currentDir;
                }

                @Override
                public String getApproveButtonStr() {
                    return null;
                }

                @Override
                public void setApprovedFile(File selectedFile) {
                    String filePath = selectedFile.getPath();
                    // For example, a chosen name "out" becomes "out" followed by TCL_FILE_SUFFIX,
                    // while a name already ending in the suffix is kept as it is.
                    if (!filePath.endsWith(EditorStrings.TCL_FILE_SUFFIX.toString())) {
                        filePath = filePath.concat(EditorStrings.TCL_FILE_SUFFIX.toString());
                        selectedFile = new File(filePath);
                    }
                    // Creating the file first lets the isFile check pass for a new name. If
                    // creation fails, the error is only logged, and the missing file then fails
                    // isFile, so no task runs.
                    if (!selectedFile.exists()) {
                        try {
                            selectedFile.createNewFile();
                        } catch (IOException e) {
                            LoggingModelUtils.logError(e);
                        }
                    }
                    // A path naming a directory also fails this check, so nothing is exported and
                    // the preference is left unchanged.
                    if (selectedFile.isFile()) {
                        // The preference is written after runTask returns. It stores the file's
                        // full path, which getCurrentDir reads back next time.
                        ExportTclTask task = new ExportTclTask((BspModelProxy) getModel(), selectedFile);
                        runTask(task);
                        ((BspEditor) getTool().getEditor()).getPreferences().setProperty("tclDirectoryPath", selectedFile.getPath()); //$NON-NLS-1$
                    }
                }

                @Override
                public void handleErrorApproved() {
                    // Shown when the chooser reports an error for the approved selection.
                    JOptionPane.showMessageDialog(getTool().getEditor().getComponent(), "Error selecting Tcl file to export to", "Export Tcl Error", JOptionPane.ERROR_MESSAGE);

                }
            };

            fileChooser.showDialog(true);
        }
    }

}

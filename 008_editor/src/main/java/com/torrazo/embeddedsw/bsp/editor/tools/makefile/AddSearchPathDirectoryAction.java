/*
 * Lets the user pick one or more directories in a file chooser and appends them as new search-path
 * entries to a table and its shared directory list. The chooser's starting directory comes from
 * the editor preferences. When that preference is unset, it falls back to the override set through
 * setSourceSearchDirLocation, or else to the working directory. After a selection, the first
 * chosen directory is written back to the preferences. The selections are checked against the
 * existing table entries by exact path string, and only if none clash is the list refilled and the
 * table model rebuilt.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.utilities.AltFile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AddSearchPathDirectoryAction extends ActionForTool<BspModelProxy> {

    private static final long serialVersionUID = 1L;

    private final SearchPathTable table;
    private final List<SearchDirectoryData> fileList;
    private final JPanel parent;

 // Default starting directory of the file chooser, used instead of the
 // user's working directory when set
    private String sourceDirectoryPathOverride;

    public AddSearchPathDirectoryAction(
            IEditorTool<BspModelProxy> tool,
            JPanel parent,
            SearchPathTable table,
            List<SearchDirectoryData> directoryList) {
        super(EditorStrings.ADD_SEARCH_PATH_DIRECTORY.toString(), tool);
        this.table = table;
        this.fileList = directoryList;
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
     // get source search directory last selected by user
        String sourceDirectoryPath;

        // The saved "sourceSearchDirectoryPath" preference always wins; the override or user.dir
        // is only the default that getProperty returns when that key is unset.
        if (sourceDirectoryPathOverride != null) {
         // use override
            sourceDirectoryPath = ((BspEditor) getTool().getEditor())
               .getPreferences().getProperty("sourceSearchDirectoryPath",
             sourceDirectoryPathOverride);
        } else {
            sourceDirectoryPath = ((BspEditor) getTool().getEditor())
                    .getPreferences().getProperty("sourceSearchDirectoryPath",
                    System.getProperty("user.dir"));
        }

        File dir = new File(sourceDirectoryPath);

        JFileChooser chooser = new JFileChooser(dir);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setMultiSelectionEnabled(true);

        // showDialog blocks until the chooser closes; any result other than approve, such as
        // cancel or closing the window, leaves the list and the preferences untouched.
        int result = chooser.showDialog(parent, "Select");

        if (result != JFileChooser.APPROVE_OPTION)
         // cancel event
            return;

        List<File> selectedFiles = new ArrayList<File>(Arrays.asList(chooser.getSelectedFiles()));
        // Only the first selected file decides the remembered location, and only when it is a
        // directory; the value stored is whatever AltFile.getDirectory derives from the
        // slash-terminated path.
        if(selectedFiles.size() > 0 && selectedFiles.get(0).isDirectory()){
            sourceDirectoryPath = AltFile.ensureDirectorySlash(selectedFiles.get(0).getPath());

         // Save to this string property of this tool's instance of the Preferences object
            ((BspEditor) getTool().getEditor()).getPreferences()
              .setProperty("sourceSearchDirectoryPath",
                           AltFile.getDirectory(sourceDirectoryPath));
        }

        List<SearchDirectoryData> selectedSearchPathDataList = new ArrayList<SearchDirectoryData>();
        for (File selectedFile : selectedFiles) {
            // Every new entry starts with false as its first SearchDirectoryData argument.
            selectedSearchPathDataList.add(new SearchDirectoryData(false, selectedFile));
        }

        List<SearchDirectoryData> newSearchPathDataList = new ArrayList<SearchDirectoryData>();
        // The starting contents are copied from the table model's entries rather than read from
        // fileList.
        newSearchPathDataList.addAll(table.getColumnTableModel().getTableEntries());

        // Each selection is compared only with entries already in the table, not with the other
        // selections, and the comparison is exact on getPath, so "/a" and "/a/" count as
        // different. If any selection clashes, for example choosing /a and /b while the table
        // holds /b, an error is shown and nothing is added, although the preference was already
        // updated above.
        for (SearchDirectoryData selectedSearchPathData : selectedSearchPathDataList) {

            File selectedSearchPathFile = selectedSearchPathData.getSearchPathDirectory();

            for (SearchDirectoryData searchPathData : table.getColumnTableModel().getTableEntries()) {

                File searchPathFile = searchPathData.getSearchPathDirectory();
                if (searchPathFile.getPath().equals(selectedSearchPathFile.getPath())) {

                    JOptionPane.showMessageDialog(parent, "Duplicate paths not allowed", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            newSearchPathDataList.add(selectedSearchPathData);
        }

        // The List passed to the constructor is emptied and refilled in place rather than
        // replaced, so any other holder of that same object sees the new entries; the table model
        // is rebuilt afterwards.
        fileList.clear();
        fileList.addAll(newSearchPathDataList);
        table.getColumnTableModel().rebuildTablePlease();
    }

    /**
     * @return the fileList
     */
    public List<SearchDirectoryData> getFileList() {
        return fileList;
    }

    // Sets the directory the file chooser starts in when no directory
    // has been saved in the preferences yet
    public void setSourceSearchDirLocation(String srcSearchDirLocation){
        sourceDirectoryPathOverride = srcSearchDirLocation;
    }
}

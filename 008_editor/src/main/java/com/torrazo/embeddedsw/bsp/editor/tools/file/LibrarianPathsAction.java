/*
 * Menu action that opens the librarian paths dialog for the files tool, taking its label, mnemonic
 * and accelerator from EditorStrings. The dialog receives this action and calls editPaths with the
 * edited search directories. editPaths runs a LibrarianPathsTask through the action's task runner.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.embeddedsw.bsp.editor.tools.makefile.SearchDirectoryData;
import com.torrazo.ui.util.UiUtils;

import java.awt.event.ActionEvent;
import java.util.List;

public class LibrarianPathsAction extends ActionForTool<BspModelProxy> {
    private static final long serialVersionUID = 1L;
    FilesTool tool;

    public LibrarianPathsAction(FilesTool tool) {
        super(EditorStrings.LIB_PATHS.toString(), tool);
        setMnemonic(EditorStrings.LIB_PATHS_MNEMONIC.toString());
        setAcceleratorKey(EditorStrings.LIB_PATHS_ACCELERATOR.toString());
        this.tool = tool;
    }

    /**
     * Shows the librarian paths dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // The dialog is given this action so it can call editPaths back; it is centered on the
        // editor's window.
        LibrarianPathsDialog dlg = new LibrarianPathsDialog(tool,this);
        dlg.init();
        dlg.pack();
        dlg.setLocationRelativeTo(UiUtils.getWindow(tool.getEditor().getComponent()));
        dlg.setVisible(true);
    } 
    
    /**
     * Applies the edited directory list through a task rather than changing the model directly.
     */
    public void editPaths(List<SearchDirectoryData> sourceDirList) {        
        LibrarianPathsTask task = new LibrarianPathsTask(tool.getEditor(),
                sourceDirList);
        runTask(task);
    }    

}

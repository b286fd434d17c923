/*
 * Menu action that starts creating a new BSP. It offers to save pending changes, clears the
 * message console, and shows a modal dialog obtained from getDialog. createNewBsp wraps the
 * collected settings in a NewBspTask and hands it to the inherited runTask. Subclasses supply
 * their own dialog by overriding getDialog.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.event.ActionEvent;
import java.io.File;

public class NewBspAction extends ActionForTool<BspModelProxy>
{
    private static final long serialVersionUID = 1L;
    FilesTool tool;

    public NewBspAction(FilesTool tool)
    {
        this(EditorStrings.NEW_BSP.toString(), tool);
    }

    /**
     * Package-private so a subclass can pass its own label; a subclass that sets its own mnemonic
     * and accelerator after this call replaces the ones set here.
     */
    NewBspAction(String name, FilesTool tool)
    {
        super(name, tool);
        setMnemonic(EditorStrings.NEW_BSP_MNEMONIC.toString());
        setAcceleratorKey(EditorStrings.NEW_BSP_ACCELERATOR.toString());
        this.tool = tool;

    }

    public void actionPerformed(ActionEvent e)
    {
           // A false result ends the action before the console is cleared or any dialog is built.
           boolean keepGoing = FilesTool.showSaveChangesDialogIfNecessary(getTool());
           if (!keepGoing)
               return;

        ((BspModelProxy) tool.getModel()).resetMessageConsole();

        NewBspDialog dlg = getDialog();
        dlg.init();
        dlg.pack();
        dlg.setLocationRelativeTo(UiUtils.getWindow(tool.getEditor()
            .getComponent()));
        dlg.setVisible(true);
    }

    public void createNewBsp(File settingsFile, String bspType, String bspTypeVersion, String cpuName,
        String sopcPath, String hpsIswInfoPath, String tclPath, boolean tclEnabled, boolean relativePathEnabled)
    {
        NewBspTask task = new NewBspTask(tool.getEditor(), settingsFile, bspType, bspTypeVersion, cpuName, sopcPath,
            hpsIswInfoPath, tclPath, tclEnabled, relativePathEnabled);
        runTask(task);
    }

    /**
     * Returns the dialog to show; overridden by NewHpsBspAction to return its own dialog.
     */
    protected NewBspDialog getDialog()
    {
        return new NewBspDialog(tool, this);

    }
}

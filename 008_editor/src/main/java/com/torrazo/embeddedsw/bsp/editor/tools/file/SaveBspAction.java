/*
 * Menu action that saves the current BSP to its existing settings location by running a
 * SaveBspTask built from the tool's model.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;

import java.awt.event.ActionEvent;

public class SaveBspAction extends ActionForTool<BspModelProxy>
{

    public SaveBspAction(FilesTool tool)
    {
        super(EditorStrings.SAVE.toString(), tool);
        setMnemonic(EditorStrings.SAVE_MNEMONIC.toString());
        setAcceleratorKey(EditorStrings.SAVE_ACCELERATOR.toString());
    }

    public void actionPerformed(ActionEvent e)
    {
        // The model is read when the action fires, so the task saves whichever BSP is loaded at
        // that moment.
        SaveBspTask task = new SaveBspTask(getModel());

        runTask(task);
    }
}

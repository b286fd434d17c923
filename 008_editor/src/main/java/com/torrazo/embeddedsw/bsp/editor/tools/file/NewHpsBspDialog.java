package com.torrazo.embeddedsw.bsp.editor.tools.file;

import javax.swing.JPanel;

/**
 * The dialog used to gather information from the user about the HPS BSP
 * being created. This is created by NewHpsBspAction.
 */
public class NewHpsBspDialog extends NewBspDialog
{

    NewHpsBspDialog(FilesTool tool, NewBspAction action)
    {
        super(tool, action);
    }

    /**
     * Called from NewBspDialog.init; the returned panel gets SOPC focus only if it is a
     * NewBspPanel.
     */
    public JPanel getPanel()
    {
        return new NewHpsBspPanel(this, tool, action);
    }
}

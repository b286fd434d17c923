package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;

/**
 * A class to instantiate the dialog that will be used to gather information about the
 * HPS BSP being created.
 *
 */
public class NewHpsBspAction extends NewBspAction
{

    public NewHpsBspAction(FilesTool tool)
    {
        this(EditorStrings.NEW_HPS_BSP.toString(), tool);
    }

    NewHpsBspAction(String name, FilesTool tool)
    {
        super(name, tool);
        // Overrides the mnemonic and accelerator that the superclass constructor has just set.
        setMnemonic(EditorStrings.NEW_HPS_BSP_MNEMONIC.toString());
        setAcceleratorKey(EditorStrings.NEW_HPS_BSP_ACCELERATOR.toString());
    }

    /**
     * Only the dialog differs; the save prompt and createNewBsp come from NewBspAction.
     */
    @Override
    protected NewBspDialog getDialog()
    {
        return new NewHpsBspDialog(tool, this);
    }
}

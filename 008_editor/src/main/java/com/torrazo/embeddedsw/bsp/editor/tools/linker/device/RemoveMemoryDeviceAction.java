/*
 * Swing action, bound to an editor tool over the BSP model, that opens the dialog for removing a
 * user-defined linker memory device; its label, mnemonic and accelerator come from EditorStrings.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.device;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;

public class RemoveMemoryDeviceAction extends ActionForTool<BspModelProxy> {

    public RemoveMemoryDeviceAction(IEditorTool<BspModelProxy> tool) {

        super(EditorStrings.REMOVE_MEMORY_DEVICE.toString(), tool);
        this.setMnemonic(EditorStrings.REMOVE_MEMORY_DEVICE_MNEMONIC.toString());
        this.setAcceleratorKey(EditorStrings.REMOVE_MEMORY_DEVICE_ACCELERATOR.toString());
    }

    public void actionPerformed(ActionEvent e) {
        // No separate init call is needed because the dialog's constructor fills its own device
        // list; the dialog is modal, so setVisible blocks until it is disposed.
        RemoveMemoryDeviceDialog dlg = new RemoveMemoryDeviceDialog(getTool());
        dlg.setVisible(true);
    }
}

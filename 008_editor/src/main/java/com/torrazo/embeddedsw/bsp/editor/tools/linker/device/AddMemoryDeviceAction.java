/*
 * Swing action, bound to an editor tool over the BSP model, whose label, mnemonic and accelerator
 * come from EditorStrings; firing it builds an AddMemoryDeviceDlg for that tool, initialises it
 * and shows it.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.device;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;

public class AddMemoryDeviceAction extends ActionForTool<BspModelProxy> {

    public AddMemoryDeviceAction(IEditorTool<BspModelProxy> tool) {
        super(EditorStrings.ADD_MEMORY_DEVICE.toString(), tool);
        this.setMnemonic(EditorStrings.ADD_MEMORY_DEVICE_MNEMONIC.toString());
        this.setAcceleratorKey(EditorStrings.ADD_MEMORY_DEVICE_ACCELERATOR.toString());
    }

    public void actionPerformed(ActionEvent e) {
        AddMemoryDeviceDlg dlg = new AddMemoryDeviceDlg(getTool());
        // The dialog is initialised before it is made visible, so its content is ready when it
        // first appears.
        dlg.init();
        dlg.setVisible(true);
    }
}

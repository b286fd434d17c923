/*
 * Creates the action that opens the add-memory-region dialog for the editor tool. Its label,
 * mnemonic and accelerator key all come from EditorStrings.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.region;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;

public class AddMemoryRegionAction extends ActionForTool<BspModelProxy> {
	public AddMemoryRegionAction(IEditorTool<BspModelProxy> tool) {
		super(EditorStrings.ADD_MEMORY_REGION.toString(), tool);
		setMnemonic(EditorStrings.ADD_MEMORY_REGION_MNEMONIC.toString());
		setAcceleratorKey(EditorStrings.ADD_MEMORY_REGION_ACCELERATOR.toString());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each call builds a new dialog for the tool and calls init before showing it.
		AddMemoryRegionDialog dlg = new AddMemoryRegionDialog(getTool());
		dlg.init();
		dlg.setVisible(true);
	}

}

/*
 * Editor action that opens the dialog for adding a linker section mapping; its label, mnemonic and
 * accelerator key come from the editor string resources.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.section;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.LinkerScriptTool;

import java.awt.event.ActionEvent;

public class AddSectionMappingAction extends ActionForTool<BspModelProxy> {
	private final LinkerScriptTool linkerScriptTool;

	public AddSectionMappingAction(LinkerScriptTool tool) {
		super(EditorStrings.ADD_SECTION_MAPPING.toString(), tool);
		this.linkerScriptTool = tool;
		setMnemonic(EditorStrings.ADD_SECTION_MAPPING_MNEMONIC.toString());
		setAcceleratorKey(EditorStrings.ADD_SECTION_MAPPING_ACCELERATOR.toString());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A new dialog is built on each invocation, so its region list reflects the current model;
		// init builds the content and must run before setVisible.
		AddSectionMappingDialog dlg = new AddSectionMappingDialog(linkerScriptTool);
		dlg.init();
		dlg.setVisible(true);
	}

}

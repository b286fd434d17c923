/*
 * Toolbar or menu action that builds a GenerateBspTask around its tool when fired and passes it to
 * the inherited runTask; its label, mnemonic and accelerator key come from EditorStrings.
 */
package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;

/**
 * Action to generate the BSP
 * 
 */
public class GenerateBspAction extends
		ActionForTool<BspModelProxy> {

	private static final long serialVersionUID = 1L;

	public GenerateBspAction(IEditorTool<BspModelProxy> tool) {
		super(EditorStrings.GENERATE.toString(), tool);
		setMnemonic(EditorStrings.GENERATE_MNEMONIC.toString());
		setAcceleratorKey(EditorStrings.GENERATE_ACCELERATOR.toString());
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// The task looks up the model and editor through the tool only when it runs, so a new task
		// is made for each event.
		GenerateBspTask task = new GenerateBspTask(getTool());
		runTask(task);
	}
}

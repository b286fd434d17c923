/*
 * Defines the File > Exit menu action, which takes its label, mnemonic and accelerator from
 * EditorStrings.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.ui.app.IEditorTool;

import java.awt.event.ActionEvent;

/**
 * BSP Editor file->Exit menu
 */
public class ExitAction extends ActionForTool<BspModelProxy> {

   public ExitAction(final IEditorTool<BspModelProxy> tool) {
      super(EditorStrings.EXIT.toString(), tool);
      setMnemonic(EditorStrings.EXIT_MNEMONIC.toString());
      setAcceleratorKey(EditorStrings.EXIT_ACCELERATOR.toString());
   }

   /**
    * Hands the owning tool to BspEditorUtils.saveAndExit, which does all the saving and exiting.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      BspEditorUtils.saveAndExit(getTool());
   }

}

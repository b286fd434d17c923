/*
 * A menu action that opens one fixed web address in the browser when triggered. The constructor
 * sets the label, icon and an optional accelerator and mnemonic, and actionPerformed hands the
 * stored URL to the browser launcher.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.help;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorIconFactory;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.weblauncher.WebBrowserLauncher;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenUrlAction extends ActionForTool<BspModelProxy> {
  /**
   * Fixed at construction, so every trigger opens the same address.
   */
  String url;
  
  
  /**
   * Convenience form that sets no accelerator or mnemonic.
   */
  public OpenUrlAction(IEditor<BspModelProxy> editor, IEditorTool<BspModelProxy> tool, String name, String url, EditorIconFactory.IconType icon) {
    this(editor, tool, name, url, icon, null, null);
  }
  
  public OpenUrlAction(IEditor<BspModelProxy> editor, IEditorTool<BspModelProxy> tool, String name, String url, EditorIconFactory.IconType icon, EditorStrings acceleratorId, EditorStrings mnemonicId) {
    super(name, tool);
    this.url = url;

    putValue(AbstractAction.SMALL_ICON, EditorIconFactory.getEditorIcon(icon));
    
    // Either resource may be null, and then that shortcut is simply not set.
    if (acceleratorId != null)
      this.setAcceleratorKey(acceleratorId.toString());
    if (mnemonicId != null)
      this.setMnemonic(mnemonicId.toString());
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
      WebBrowserLauncher.openUrl(url);
  }
}

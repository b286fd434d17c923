/*
 * Shows a modal about box for the editor. The constructor labels the menu action with a title
 * built by the caller, plus an icon, accelerator and mnemonic. actionPerformed picks a name from
 * the editor's current mode and formats it into the dialog title. It then builds a
 * name-and-version line from that title and the version and build strings, adds an OK button,
 * centres the dialog over the editor's window and blocks until the dialog is hidden. Escape or
 * Enter, while the panel or button has focus, clicks OK.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.help;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorIconFactory;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.version.AlteraVersion;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class AboutApplicationAction extends ActionForTool<BspModelProxy>
{


  /**
   * Used to find the editor component whose window owns the dialog.
   */
  private final HelpTool tool;


  /**
   * title becomes the menu text; HelpTool passes an about-box label it has already formatted.
   */
  public AboutApplicationAction(HelpTool tool, String title)
  {
    super(title, tool);
    this.tool = tool;
    putValue(AbstractAction.SMALL_ICON, EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.BSP_EDITOR_ICON));
    setAcceleratorKey(EditorStrings.ABOUT_BOX_ACCELERATOR.toString());
    setMnemonic(EditorStrings.ABOUT_BOX_MNEMONIC.toString());
  }


  public void actionPerformed(ActionEvent e)
  {

   // A mode that matches none of the four checks leaves the name empty, so the title is the format
   // filled with an empty argument.
   BspEditor editor =  (BspEditor)getTool().getEditor();
   String appTitle = "";
   if( editor.getMode().equals(BspEditor.EditorMode.BSP)){

       appTitle = EditorStrings.BSP_EDITOR_NAME.toString();
   }
    else if( editor.getMode().equals(BspEditor.EditorMode.APP)){
       appTitle = EditorStrings.NEW_APP_EDITOR_NAME.toString();
    }
    else if( editor.getMode().equals(BspEditor.EditorMode.LIB)){
       appTitle = EditorStrings.NEW_LIB_EDITOR_NAME.toString();
    }
    else if( editor.getMode().equals(BspEditor.EditorMode.GENERIC_BSP)){
           appTitle = EditorStrings.GENERIC_BSP_EDITOR_NAME.toString();
    }



    String titleFormat   = EditorStrings.ABOUT_TITLE.toString();

    String version = AlteraVersion.VERSION.toString();
    String build = AlteraVersion.BUILD_NUMBER.toString();
    String nameAndVersionFormat = EditorStrings.ABOUT_NAME_AND_VERSION.toString();
    String more = EditorStrings.ABOUT_MORE_INFO.toString();

    // The window is cast to JFrame, so the editor must sit in a frame; that frame is the modal
    // owner and the reference for centring.
    JFrame owner = (JFrame) UiUtils.getWindow(tool.getEditor().getComponent());

    final JDialog dialog;

    if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0)
    {
    }

    dialog = new JDialog(owner, true);
    // The formatted title replaces the bare name, so the name-and-version line below receives the
    // full title as its first argument.
    appTitle = MessageFormat.format(titleFormat, appTitle);
    dialog.setTitle(appTitle);

    // Layout the dialog
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    final String nameAndVersion = MessageFormat.format(nameAndVersionFormat, appTitle, version, build);
    JLabel nameAndVersionLabel = new JLabel(nameAndVersion);
    panel.add(nameAndVersionLabel);
    panel.add(Box.createVerticalStrut(10));
    panel.add(new JLabel(more));
    panel.add(Box.createVerticalStrut(10));

    // Hides the dialog rather than disposing it; hiding is what lets the blocking setVisible(true)
    // at the end return.
    final AbstractAction ok = new AbstractAction() {
      public void actionPerformed(ActionEvent ev) {
        dialog.setVisible(false);
      }
    };

    ok.putValue(AbstractAction.NAME, EditorStrings.OK.toString());
    final JButton button = new JButton(ok);
    button.setAlignmentX(0);
    button.setName("about_box_ok_button");
    panel.add(button);

    // Escape and Enter are routed through a click on the button, so all three ways of closing run
    // the same OK action.
    final AbstractAction pressButton = new AbstractAction() {
      public void actionPerformed(ActionEvent ev) {
        button.doClick();
      }
    };

    button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dismiss_window");
    button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "dismiss_window");
    button.getActionMap().put("dismiss_window", pressButton);
    // The keys are bound on the panel as well, because these focused-component input maps only
    // fire when focus is on that component.
    panel.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dismiss_window");
    panel.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "dismiss_window");
    panel.getActionMap().put("dismiss_window", pressButton);

    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    dialog.setContentPane(panel);


    dialog.setSize(520, 160);

    UiUtils.centerDialog(owner.getBounds(), dialog);
    // Valid only after setContentPane, because the button has no root pane until it is inside the
    // dialog; as the default button it is pressed by Enter.
    button.getRootPane().setDefaultButton(button);
    // The dialog is modal, so this call returns only after OK hides it.
    dialog.setVisible(true);
  }


}

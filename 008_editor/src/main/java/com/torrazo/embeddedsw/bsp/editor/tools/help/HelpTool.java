/*
 * Builds the editor's Help menu. initialize creates one about action and four URL actions from
 * string resources and picks the about label from the editor mode. getMenus assembles these
 * actions into a single menu the first time it is called and returns the stored list after that.
 * initialize must therefore run before the first getMenus call. Only BSP mode adds the two extra
 * web pages; every mode gets the first home page, the feedback entry and the about entry.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.help;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorIconFactory;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.utilities.StringResource;
import com.torrazo.version.AlteraVersion;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;

public class HelpTool extends AbstractEditorTool<BspModelProxy>
{

  /**
   * Created in initialize; the about-box entry, placed last in the menu.
   */
  private Action aboutSopcBuilderAction;
  private Action alteraHomePageAction;
  /**
   * Added to the menu only when the editor is in BSP mode.
   */
  private OpenUrlAction niosIIHomePageAction;
  private OpenUrlAction niosIIBuildToolsHomePageAction;
  private OpenUrlAction feedbackAction;
  
  public HelpTool() {
    super();
  }
  
  @Override
  public void initialize(IEditor<BspModelProxy> editor)
  {
    super.initialize(editor);
        
    String appTitle = "";
    // Same mode-to-name mapping as the about action uses; an unmatched mode leaves the name empty.
    BspEditor bspEditor =  (BspEditor)getEditor();
     if( bspEditor.getMode().equals(BspEditor.EditorMode.BSP)){
       
         appTitle = EditorStrings.BSP_EDITOR_NAME.toString();
     }
      else if( bspEditor.getMode().equals(BspEditor.EditorMode.APP)){
          appTitle = EditorStrings.NEW_APP_EDITOR_NAME.toString();
      }
      else if( bspEditor.getMode().equals(BspEditor.EditorMode.LIB)){
         appTitle = EditorStrings.NEW_LIB_EDITOR_NAME.toString();
      }
      else if( bspEditor.getMode().equals(BspEditor.EditorMode.GENERIC_BSP)){
             appTitle = EditorStrings.GENERIC_BSP_EDITOR_NAME.toString();
      }
    String titleFormat   = EditorStrings.ABOUT_BOX.toString();
    // The mode name is filled into the about-box label format to give the menu text.
    appTitle = MessageFormat.format(titleFormat, appTitle);    
    // This label is only the menu text; the about action formats its dialog title separately when
    // triggered.
    aboutSopcBuilderAction = new AboutApplicationAction(this, appTitle);
    
    

    // Each URL action receives its label, target address, web icon, and accelerator and mnemonic
    // resources; the resource enums are passed as they are and resolved inside OpenUrlAction.
    alteraHomePageAction =
          new OpenUrlAction(getEditor(),
                            this,
                            EditorStrings.ALTERA_HOME_PAGE.toString(),
                            EditorStrings.ALTERA_HOME_PAGE_URL.toString(),
                            EditorIconFactory.IconType.WEB_DOCUMENT,
                            EditorStrings.ALTERA_HOME_PAGE_ACCELERATOR,
                            EditorStrings.ALTERA_HOME_PAGE_MNEMONIC);
    
    niosIIHomePageAction =
      new OpenUrlAction(getEditor(),
                        this,
                        EditorStrings.NIOSII_HOME_PAGE.toString(),
                        EditorStrings.NIOSII_HOME_PAGE_URL.toString(),
                        EditorIconFactory.IconType.WEB_DOCUMENT,
                        EditorStrings.NIOSII_HOME_PAGE_ACCELERATOR,
                        EditorStrings.NIOSII_HOME_PAGE_MNEMONIC);
    
    niosIIBuildToolsHomePageAction =
          new OpenUrlAction(getEditor(),
                            this,
                            EditorStrings.BUILDTOOLS_HOME_PAGE.toString(),
                            EditorStrings.BUILDTOOLS_HOME_PAGE_URL.toString(),
                            EditorIconFactory.IconType.WEB_DOCUMENT,
                            EditorStrings.BUILDTOOLS_HOME_PAGE_ACCELERATOR,
                            EditorStrings.BUILDTOOLS_HOME_PAGE_MNEMONIC);
    
    // The feedback address is a template filled with the version, so it is formatted once here
    // rather than used raw.
    String url = StringResource.format(EditorStrings.NIOSII_FEEDBACK_URL, new Object[]{AlteraVersion.VERSION});
    
    feedbackAction = 
          new OpenUrlAction(getEditor(),
                            this,
                            EditorStrings.NIOSII_FEEDBACK.toString(),
                            url,
                            EditorIconFactory.IconType.WEB_DOCUMENT,
                            EditorStrings.NIOSII_FEEDBACK_ACCELERATOR,
                            EditorStrings.NIOSII_FEEDBACK_MNEMONIC);
  }
  
  
  /**
   * Returning null tells the host there is no panel to show; this tool contributes only a menu.
   */
  @Override
  public JComponent getComponent()
  {
    // help plugin has no component element
    return null;
  }

  @Override
  public List<JMenu> getMenus()
  {
    // An empty list from the base class means the menu is not built yet; addMenu stores it there,
    // so later calls skip construction and return the same menu.
    if (super.getMenus().size() == 0)
    {
      // create the help menu
      JMenu menu = new JMenu(EditorStrings.HELP_MENU_NAME.toString());
      menu.add(alteraHomePageAction);
      
      // The mode is read when the menu is built, not when initialize runs.
      BspEditor.EditorMode mode = ((BspEditor)getEditor()).getMode();
      if(mode.equals(BspEditor.EditorMode.BSP)) {
        menu.add(niosIIHomePageAction);
        menu.add(niosIIBuildToolsHomePageAction);
      }
      
      menu.add(feedbackAction);
      // The separator keeps the about entry apart from the web links.
      menu.addSeparator();
      menu.add(aboutSopcBuilderAction);
      addMenu(menu);
    }

    return super.getMenus();
  }

}

/*
 * Editor tool that supplies a makefile-setup panel, a File menu with an exit item, and a hook on
 * the window's close button. getComponent builds the NewMakefilePanel, and every getter and setter
 * below then forwards to that panel, so getComponent must run before any of them. Closing the
 * editor's window ends the editor through a task that calls editorFinished. The editor mode is
 * only stored here, for callers to read or change.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.file.ExitAction;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class NewMakefileTool extends AbstractEditorTool<BspModelProxy>
{
    /**
     * Set only by getComponent and null until then, so each forwarding method below needs
     * getComponent to have run first or it throws NullPointerException.
     */
    private NewMakefilePanel mainPanel;
    private BspEditor.EditorMode mode;
    private final Action exitAction;


    public NewMakefileTool(BspEditor.EditorMode mode, String toolName)
    {
        super(toolName);
        this.mode = mode;
        // Made once, so the menu item built in getMenus always uses this same action instance.
        exitAction = new ExitAction(this);
    }

    @Override
    public void setModel( final BspModelProxy model)
    {
        super.setModel(model);
    }

    /**
     * Turns a window-close request into an editor task, so shutdown goes through the editor's
     * runTask instead of running directly inside the AWT listener.
     */
    private class WindowClosingListener extends WindowAdapter
    {
        @Override
        public void windowClosing( WindowEvent e )
        {
            IEditorTask exitTask = new IEditorTask()
            {
                public String getDescription()
                {
                    return EditorStrings.EXIT_TASK_NAME.toString();
                }

                public void run( Logger logger )
                {
                    getEditor().editorFinished();
                }

                // Returns false so the editor is not asked to show progress for this short exit
                // step.
                public boolean showProgress()
                {
                    return false;
                }
            };
            getEditor().runTask( exitTask );
        }
    }
    

    @Override
    public void initialize( final IEditor<BspModelProxy>  editor )
    {
        super.initialize( editor );
        
        // Deferred to the event queue so the window lookup runs after initialize has returned. If
        // the component or its window is still missing at that point, no close listener is added
        // and closing the window will not run the exit task.
        EventQueue.invokeLater( new Runnable()
        {
            public void run()
            {
                JComponent comp = editor.getComponent();
                if(comp != null)
                {
                    Window w = UiUtils.getWindow( comp );
                    if (w != null) {
                        w.addWindowListener( new WindowClosingListener() );
                    }
                }
            }
        });
    }

    @Override
    public List<JMenu> getMenus()
    {
        // Builds the File menu only while the inherited menu list is empty, so repeated calls
        // return the same single menu instead of adding another one each time.
        if( super.getMenus().size() == 0 )
        {
            JMenu menu = new JMenu( EditorStrings.FILE_MENU_NAME.toString() );
            menu.setName( EditorStrings.FILE_MENU_NAME.toString() );

            // exit action
            JMenuItem menuItem = menu.add( exitAction );
            // Gives the item the action's display name as its component name, in the same way the
            // menu is named after its label.
            menuItem.setName( (String)exitAction.getValue( Action.NAME ) );

            addMenu(menu);
        }
        return super.getMenus();
    }

    @Override
    public JComponent getComponent()
    {
        // Makes a fresh panel on every call and replaces mainPanel, so the getters read whichever
        // panel was built last.
        mainPanel = new NewMakefilePanel(this);
        mainPanel.initComponent();
        return mainPanel;
    }

    public List<SearchDirectoryData> getIncludePathList() {
        return mainPanel.getIncludePathList();
    }

    public List<SearchDirectoryData> getSourceFileList() {
        return mainPanel.getSourceFilesList();
    }

    public List<SearchDirectoryData> getSourceDirList() {
        return mainPanel.getSourceDirList();
    }

    public List<SearchDirectoryData> getUserLibPathList() {
        return mainPanel.getUserLibList();
    }

    public List<SettingData> getSettingsList() {
        return mainPanel.getSettingsList();
    }

    public String getElfName() {
        return mainPanel.getElfName();
    }

    public String getAppLocation() {
        return mainPanel.getMakefileDirLocation();
    }

    public String getBspLocation() {
        return mainPanel.getBspLocation();
    }
    public Boolean getEnableC2H(){
        return mainPanel.getEnableC2H();
    }

    public BspEditor.EditorMode getMode() {
        return mode;
    }

    public void setMode(BspEditor.EditorMode mode) {
        this.mode = mode;
    }

    public void setMakefileDirLocation(String makefileDirLocation) {
        mainPanel.setMakefileDirLocation(makefileDirLocation);
    }

    public void setBspDirLocation(String bspDirLocation) {
        mainPanel.setBspDirLocation(bspDirLocation);
    }

    public void setSourceSearchDirLocation(String srcSearchDirLocation){
        mainPanel.setSourceSearchDirLocation(srcSearchDirLocation);
    }
}

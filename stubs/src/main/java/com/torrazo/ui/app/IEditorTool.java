/* Stand-in for the maker's ui.app editor framework: a tool (tab, menus, preferences page) plugged into an editor. Only the members this project calls. */
package com.torrazo.ui.app;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * A tool of an {@link IEditor}, working on the editor's model.
 *
 * @param <M> the model type
 */
public interface IEditorTool<M>
{
    M getModel();

    void setModel(M model);

    IEditor<M> getEditor();

    /**
     * Called once when the tool is added to an editor.
     */
    void initialize(IEditor<M> editor);

    /**
     * @return the tool name, used as the tab title
     */
    String getName();

    /**
     * @return the tab contents, or null for no tab
     */
    JComponent getComponent();

    /**
     * @return the menus this tool adds to the menu bar
     */
    List<JMenu> getMenus();

    /**
     * @return the preferences page, or null for none
     */
    IToolPreferencesUi getPreferencesUi();
}

/* Stand-in for the maker's ui.app editor framework: base class of the editor tools. Only the members this project calls. */
package com.torrazo.ui.app.base;

import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.IToolPreferencesUi;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * Base editor tool: keeps the editor, the model, the name and the menus.
 *
 * @param <M> the model type
 */
public abstract class AbstractEditorTool<M> implements IEditorTool<M>
{
    private final String name;
    private final List<JMenu> menus = new ArrayList<JMenu>();
    private IEditor<M> editor;
    private M model;

    public AbstractEditorTool()
    {
        this(null);
    }

    public AbstractEditorTool(String name)
    {
        this.name = name;
    }

    @Override
    public void initialize(IEditor<M> editor)
    {
        this.editor = editor;
        setModel(editor.getModel());
    }

    @Override
    public IEditor<M> getEditor()
    {
        return editor;
    }

    @Override
    public M getModel()
    {
        return model;
    }

    @Override
    public void setModel(M model)
    {
        this.model = model;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public JComponent getComponent()
    {
        return null;
    }

    @Override
    public IToolPreferencesUi getPreferencesUi()
    {
        return null;
    }

    /**
     * @return the live list of menus filled by {@link #addMenu(JMenu)}
     */
    @Override
    public List<JMenu> getMenus()
    {
        return menus;
    }

    protected void addMenu(JMenu menu)
    {
        menus.add(menu);
    }
}

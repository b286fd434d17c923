/* Stand-in for the maker's ui.app editor framework: a holder for the running editor. Only the members this project calls. */
package com.torrazo.ui.app.base;

import com.torrazo.ui.app.IEditor;

/**
 * Refers to an editor once it exists.
 *
 * @param <M> the model type
 */
public class EditorProxy<M>
{
    private IEditor<M> editor;

    public void setEditor(IEditor<M> editor)
    {
        this.editor = editor;
    }
}

/* Stand-in for the maker's ui.app editor framework: the editor window holding a model and its tools. Only the members this project calls. */
package com.torrazo.ui.app;

import java.util.List;

import javax.swing.JComponent;

/**
 * An editor of a model of type M.
 *
 * @param <M> the model type
 */
public interface IEditor<M>
{
    M getModel();

    /**
     * @return the main component of the editor window
     */
    JComponent getComponent();

    /**
     * Queue a task; tasks run one after another on one background thread.
     */
    void runTask(IEditorTask task);

    /**
     * Tell the editor it is done; releases {@code waitForFinish}.
     */
    void editorFinished();

    /**
     * @return the tools of this editor, in the order they were added
     */
    List<IEditorTool<M>> getTools();
}

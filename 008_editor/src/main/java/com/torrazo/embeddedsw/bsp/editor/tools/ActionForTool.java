package com.torrazo.embeddedsw.bsp.editor.tools;

import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.components.ActionWithShortcuts;

/**
 * Base class for actions that are related to bsp tools.
 * They have access to the model of the tool they are applied to.
 */
public abstract class ActionForTool<M> extends ActionWithShortcuts {

    private final IEditorTool<M> tool;

    public ActionForTool(String name, IEditorTool<M> tool) {
        super(name);
        this.tool = tool;
    }

    protected IEditorTool<M> getTool() {
        return tool;
    }

    /**
     * Unchecked cast: a tool whose model is not an M fails with ClassCastException where the
     * caller uses the result, not here.
     */
    protected M getModel() {
        return (M) getTool().getModel();
    }

    protected void runTask(IEditorTask task) {
        getTool().getEditor().runTask(task);
    }
}

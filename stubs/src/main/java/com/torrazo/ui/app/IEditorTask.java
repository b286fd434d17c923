/* Stand-in for the maker's ui.app editor framework: a unit of work the editor runs on its background thread. Only the members this project calls. */
package com.torrazo.ui.app;

import java.util.logging.Logger;

/**
 * A task run by {@link IEditor#runTask(IEditorTask)}, in queue order, off the event thread.
 */
public interface IEditorTask
{
    /**
     * @return the text shown while the task runs
     */
    String getDescription();

    /**
     * Do the work.
     *
     * @param logger progress text logged here is shown by the editor
     */
    void run(Logger logger);

    /**
     * @return true if the editor should show a busy indicator while the task runs
     */
    boolean showProgress();
}

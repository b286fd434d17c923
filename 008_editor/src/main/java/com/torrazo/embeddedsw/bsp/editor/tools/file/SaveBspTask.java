/*
 * Saves the BSP model given at construction, passing false to saveBsp, as an editor task that
 * shows progress.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditorTask;

import java.awt.EventQueue;
import java.util.logging.Logger;

public class SaveBspTask implements IEditorTask
{
    private final BspModelProxy model;
    
    public SaveBspTask(BspModelProxy model)
    {
        this.model = model;
    }
    
    public String getDescription()
    {
        return EditorStrings.SAVE_TASK_DESCRIPTION.toString();
    }
    
    public boolean showProgress()
    {
        return true;
    }

    public void run(Logger logger)
    {
        // Queued on the event dispatch thread, so run returns before the save finishes and the
        // logger argument goes unused.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Any exception from the save is caught and handed to the logging model
                    // instead of propagating into the event thread.
                    model.saveBsp(false);
                }
                catch (Exception e)
                {
                    LoggingModelUtils.logError(e);
                }

            }
        });
    }
}

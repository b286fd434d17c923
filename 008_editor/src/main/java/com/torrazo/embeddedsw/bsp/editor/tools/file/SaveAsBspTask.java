/*
 * Saves the BSP model held by the editor to a newly chosen settings location, as an editor task
 * that shows progress. Its run queues the work on the AWT event thread, where the new location is
 * set on the model before saveBsp is called with true. The model is fetched from the editor when
 * the queued code runs, not when the task is built.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.utilities.log.ILogListener;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;

import java.awt.EventQueue;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveAsBspTask implements IEditorTask, ILogListener
{
    private final IEditor<BspModelProxy> editor;

    private final File saveToPath;

    public SaveAsBspTask(IEditor<BspModelProxy> editor, File saveToPath)
    {
        this.editor = editor;
        this.saveToPath = saveToPath;
    }

    public String getDescription()
    {
        return EditorStrings.SAVE_TASK_DESCRIPTION.toString();
    }

    public void run(Logger logger)
    {

        // run returns at once and the save happens later on the event dispatch thread, so the
        // logger argument is never used here.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // With no BSP loaded the task does nothing, and the model's settings location
                // stays unchanged.
                if (((BspModelProxy) editor.getModel()).getBsp() == null)
                    return;

                ((BspModelProxy) editor.getModel()).setBspSettingsLocation(saveToPath);
                ((BspModelProxy) editor.getModel()).saveBsp(true);
            }
        });

    }

    public boolean showProgress()
    {
        return true;
    }

    public void handleLog(Level level, String description)
    {
    }
}

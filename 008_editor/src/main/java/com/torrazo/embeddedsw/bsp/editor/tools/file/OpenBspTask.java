/*
 * Background editor task that opens a BSP settings file into the editor model. run forwards
 * progress log messages to the task's progress display while the load runs. The load itself runs
 * on the event thread through invokeAndWait, so the worker blocks until the model is loaded. The
 * Generate control is disabled before loading and then set from the loaded BSP's getlastValid
 * result.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.utilities.log.ILogListener;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.base.TaskProgressUtil;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenBspTask implements IEditorTask, ILogListener
{
    private final File file;
    final IEditor<BspModelProxy> editor;

    private Logger logger;

    static final int PROGRESS_MAX = 100;

    public enum LogState
    {
        INIT_LIB, INIT_LIB_COMPLETE, INIT_SOPC, INIT_SOPC_COMPLETE, INIT_DRIVERS, INIT_DRIVERS_COMPLETE
    };

    public OpenBspTask(IEditor<BspModelProxy> editor, File file)
    {
        this.editor = editor;
        this.file = file;
    }

    public String getDescription()
    {
        return EditorStrings.OPEN_BSP_TASK_DESCRIPTION.toString();
    }

    public void run(Logger logger)
    {
        this.logger = logger;

        LoggingModelUtils.addLogListener(this);
        // Only names ending in .bsp, compared case-insensitively, are loaded; for any other file
        // the listener is just added and removed. For example, SETTINGS.BSP loads and settings.xml
        // does not.
        if (file.getName().toLowerCase().endsWith(".bsp"))
        {
            try
            {
                EventQueue.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        ((BspModelProxy) editor.getModel()).resetMessageConsole();
                        ((BspEditor) editor).setGenerateEnabled(false);
                        loadBsp();
                        IBsp bsp = ((BspModelProxy) editor.getModel()).getBsp();
                        ((BspEditor) editor).setGenerateEnabled(bsp.getlastValid());
                    }
                });
            }
            catch (InterruptedException e)
            {
                // An interruption while waiting, or an exception thrown inside the runnable, is
                // logged, and the listener removal below still runs.
                LoggingModelUtils.logError(e);
            }
            catch (InvocationTargetException e)
            {
                LoggingModelUtils.logError(e);
            }
        }
        LoggingModelUtils.removeLogListener(this);
    }

    void loadBsp()
    {
        ((BspModelProxy) editor.getModel()).openBsp(file);
    }

    public boolean showProgress()
    {
        return true;
    }

    public void handleLog(Level level, String description)
    {
        if (description.equals("Progress"))
            return;
        // Cuts the 10-character length of the "[Progress]" marker from the front of the text.
        if (description.contains("[Progress]"))
            description = description.substring(10);

        TaskProgressUtil.updateProgress(logger, description);
    }
}

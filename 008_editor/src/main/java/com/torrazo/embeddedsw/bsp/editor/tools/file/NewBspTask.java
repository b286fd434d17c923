/*
 * Background editor task that builds a new BSP from the settings passed to it. When the result has
 * exactly one OS element, it shows the editor tabs for that element's extended BSP type.
 * run(Logger) registers the task as a log listener while the load runs, so progress messages reach
 * the task's progress display, and unregisters it afterwards. The no-argument run does the same
 * load without that forwarding. Exceptions from the load are logged rather than thrown.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.utilities.log.ILogListener;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.base.TaskProgressUtil;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NewBspTask implements IEditorTask, ILogListener
{

    String bspType, bspTypeVersion, cpuName, sopcPath, hpsIswInfoPath, tclPath;
    boolean tclEnabled, relativePathEnabled;
    File settingsFile;
    private final IEditor<BspModelProxy> editor;
    private Logger logger;
    static final int PROGRESS_MAX = 100;

    public NewBspTask(IEditor<BspModelProxy> editor, File settingsFile, String bspType, String bspTypeVersion,
        String cpuName, String sopcPath, String hpsIswInfoPath, String tclPath, boolean tclEnabled,
        boolean relativePathEnabled)
    {
        this.editor = editor;
        this.bspType = bspType;
        this.bspTypeVersion = bspTypeVersion;
        this.cpuName = cpuName;
        this.sopcPath = sopcPath;
        this.hpsIswInfoPath = hpsIswInfoPath;
        this.tclEnabled = tclEnabled;
        this.tclPath = tclPath;
        this.relativePathEnabled = relativePathEnabled;
        this.settingsFile = settingsFile;
    }

    public String getDescription()
    {
        return EditorStrings.NEW_BSP_TASK_DESCRIPTION.toString();
    }

    public void run(Logger logger)
    {
        this.logger = logger;

        LoggingModelUtils.addLogListener(this);
        try
        {
            loadBsp();
        }
        catch (Exception e)
        {
            LoggingModelUtils.logError(e);
        }
        // This line is also reached after a caught exception, so the listener is unregistered
        // whether or not creation succeeded.
        LoggingModelUtils.removeLogListener(this);
    }

    /**
     * createBsp takes sopcPath and hpsIswInfoPath before cpuName, which is a different order from
     * this class's constructor.
     */
    private void loadBsp() throws InterruptedException, InvocationTargetException
    {
        // This is queued on the event thread without waiting. The method goes on to create the BSP
        // on the calling thread while the button disabling and console reset may still be pending.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                ((BspEditor) editor).setGenerateEnabled(false);
                ((BspModelProxy) editor.getModel()).resetMessageConsole();
            }
        });

        ((BspModelProxy) editor.getModel()).createBsp(settingsFile, bspType, bspTypeVersion, sopcPath, hpsIswInfoPath,
            cpuName, tclPath, tclEnabled, relativePathEnabled);
        Set<IOsElement> osElements = ((BspModelProxy) editor.getModel()).getBsp().getOsElements();
        // Tabs are shown only for exactly one OS element; with none or several, the editor's tabs
        // are left as they are.
        if (osElements.size() == 1)
        {
            IOsElement osElement = osElements.iterator().next();
            String bspTypeExtended = osElement.getBspTypeExtended();
            ((BspEditor) editor).showBspTabs(bspTypeExtended);

        }
    }

    public boolean showProgress()
    {
        return true;
    }

    public void handleLog(Level level, String description)
    {
        if (description.equals("Progress"))
            return;
        // Drops the first 10 characters, the length of "[Progress]", so "[Progress]Reading SOPC"
        // becomes "Reading SOPC". A bare "Progress" message is skipped just above.
        if (description.contains("[Progress]"))
            description = description.substring(10);

        TaskProgressUtil.updateProgress(logger, description);
    }

    public void run()
    {
        try
        {
            loadBsp();
        }
        catch (Exception e)
        {
            LoggingModelUtils.logError(e);
        }
    }

}

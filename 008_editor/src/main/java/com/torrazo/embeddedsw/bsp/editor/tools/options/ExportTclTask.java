package com.torrazo.embeddedsw.bsp.editor.tools.options;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.utilities.log.ILogListener;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.base.TaskProgressUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>ExportTclTask</code> class exports the current BSP changes to a tcl script command file.
 *
 */
public class ExportTclTask implements IEditorTask, ILogListener {

    private final BspModelProxy model;
    private final File file;
    private Logger logger;
    /**
     * Stays false unless exportBspTclScript returns true.
     */
    private boolean changesExportedAsTcl;

    /**
     * Construct a new task object.
     *
     * @param model holds the current state of the BSP.
     * @param file the file to save the BSP changes in.
     */
    public ExportTclTask(BspModelProxy model, File file) {
        this.model = model;
        this.file = file;
    }

    /* (non-Javadoc)
     * @see com.torrazo.ui.app.IEditorTask#getDescription()
     */
    public String getDescription() {
        return EditorStrings.EXPORT_TCL_TASK_DESCRIPTION.toString();
    }

    /* (non-Javadoc)
     * @see com.torrazo.ui.app.IEditorTask#run(java.util.logging.Logger)
     */
    @Override
    public void run(Logger logger) {
        this.logger = logger;
        // Registered only while the export runs, so each log line during it updates the progress.
        LoggingModelUtils.addLogListener(this);
        try {
            changesExportedAsTcl = model.exportBspTclScript(file);
        } catch (Exception e) {
            // A failed export is logged and leaves changesExportedAsTcl at its previous value.
            LoggingModelUtils.logError(e);
        }
        LoggingModelUtils.removeLogListener(this);
    }

    /**
     * Meaningful only after run has finished.
     */
    public boolean areChangesExportedAsTcl() {
        return changesExportedAsTcl;
    }

    /* (non-Javadoc)
     * @see com.torrazo.ui.app.IEditorTask#showProgress()
     */
    public boolean showProgress() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.torrazo.embeddedsw.utilities.log.ILogListener#handleLog(java.util.logging.Level, java.lang.String)
     */
    public void handleLog(Level level, String description) {
        TaskProgressUtil.updateProgress(logger, getDescription());
    }

}

package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.utilities.log.ILogListener;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.base.TaskProgressUtil;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IEditorTask implementation used to create a default librarian
 * 
 * @see IEditorTask
 */
public class CreateDefaultLibrarianTask implements IEditorTask, ILogListener {

	BspEditor editor;
	BspModelProxy model;
	private Logger logger;

	/**
	 * Construct the create default librarian task.
	 * 
	 * @param editor
	 *            the editor to update once the librarian is created
	 * @param model
	 *            the Model to create the librarian in
	 */
	public CreateDefaultLibrarianTask(BspEditor editor, BspModelProxy model) {
		this.editor = editor;
		this.model = model;
	}

	/**
	 * @see IEditorTask#getDescription()
	 */
	public String getDescription() {
		return EditorStrings.CREATE_DEFAULT_LIB_TASK_DESCRIPTION.toString();
	}

	/**
	 * @see IEditorTask#run(Logger)
	 */
	public void run(Logger logger) {
		// The logger is kept so handleLog can forward progress to it. The listener is registered
		// before any work starts so that messages logged by createDefaultLibrarian are caught.
		// Every exit from run must remove it again.
		this.logger = logger;
		LoggingModelUtils.addLogListener(this);

		// reset the message console on the event thread
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				try {
					model.resetMessageConsole();
				} catch (Exception e) {
					LoggingModelUtils.logError(e);
				}
			}

		});

		try {
			// On failure the error is logged and the editor's new-BSP state is left unchanged.
			model.createDefaultLibrarian(null);
		} catch (Exception e) {
			LoggingModelUtils.logError(e);
			LoggingModelUtils.removeLogListener(this);
			return;
		}
		// This is reached only after the librarian was created. It re-enables new-BSP creation
		// according to which BSP kinds are now found.
		this.editor.setNewBspEnabled(BspFactory.isNonHpsBspFound(),
				BspFactory.isHpsBspFound());
		LoggingModelUtils.removeLogListener(this);
	}

	/**
	 * @see ILogListener#handleLog(Level, String)
	 */
	public void handleLog(Level level, String description) {
		if (description.equals("Progress")) {
			// ignore top level message..no progress will be reported to user
			return;
		}
		// The offset 10 is the length of "[Progress]". The cut assumes the tag starts the message.
		if (description.contains("[Progress]")) {
			// drop the leading "[Progress]" tag
			description = description.substring(10);
		}
		TaskProgressUtil.updateProgress(logger, description);
	}

	/**
	 * @see IEditorTask#showProgress()
	 */
	public boolean showProgress() {
		return true;
	}
}

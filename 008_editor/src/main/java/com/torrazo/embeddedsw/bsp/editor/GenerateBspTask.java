package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.utilities.log.ILogListener;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.base.TaskProgressUtil;
import com.torrazo.ui.util.weblauncher.WebBrowserLauncher;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IEditorTask implementation used to generate the BSP
 * 
 * @see IEditorTask
 */
public class GenerateBspTask implements IEditorTask, ILogListener {

	private final IEditorTool<BspModelProxy> tool;
	private Logger logger;

	/**
	 * Construct the generate BSP task.
	 */
	public GenerateBspTask(IEditorTool<BspModelProxy> editorTool) {
		this.tool = editorTool;
	}

	/**
	 * @see IEditorTask#getDescription()
	 */
	public String getDescription() {
		return EditorStrings.GENERATE_TASK_DESCRIPTION.toString();
	}

	/**
	 * @see IEditorTask#run(Logger)
	 */
	public void run(Logger logger) {
		this.logger = logger;
		LoggingModelUtils.addLogListener(this);
		// Status is cleared even when there is no BSP. The console is cleared only when generation
		// actually runs.
		LoggingModelUtils.clearStatus();
		try {
			// nothing to generate without a BSP
			if (tool.getModel().getBsp() == null) {
				// Each early return removes the listener that was added above.
				LoggingModelUtils.removeLogListener(this);
				return;
			}
			LoggingModelUtils.clearConsole();
			tool.getModel().generateBsp();
		} catch (Exception e) {
			LoggingModelUtils.logError(e);
			LoggingModelUtils.removeLogListener(this);
			return;
		}

		// open the generated summary.html if enabled
		File summaryFile = new File(tool.getModel().getGenerateDirectory().toAbsolutePath()
				+ "/" + "summary.html");
		if (summaryFile.exists()) {
			// The browser opens only if the file exists and the preference is set. A preference
			// that was never set counts as false. The cast requires the tool's editor to be a
			// BspEditor.
			if (((BspEditor) tool.getEditor()).getPreferences()
					.getBooleanProperty(
							IEditorSessionPreferences.Properties.ENABLE_BROWSER_SUMMARY_LAUNCH,
							false)) {
				WebBrowserLauncher.openUrl(summaryFile.getPath());
			}
		}
		LoggingModelUtils.removeLogListener(this);

	}

	/**
	 * @see IEditorTask#showProgress()
	 */
	public boolean showProgress() {
		return true;
	}

	/**
	 * @see ILogListener#handleLog(Level, String)
	 */
	public void handleLog(Level level, String description) {
		if (description.equals("Progress")) {
			// ignore top level message..no progress will be reported to user
			return;
		}
		if (description.contains("[Progress]")) {
			// drop the leading "[Progress]" tag
			description = description.substring(10);
		}
		TaskProgressUtil.updateProgress(logger, description);
	}
}

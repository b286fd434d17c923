/*
 * Writes the user's search directories back to the model as librarian path patterns. run joins the
 * directories into one comma-separated string that starts with "$" and sets it on the model,
 * together with a "$" factory path. While run executes, the task listens to the logging model and
 * forwards its messages as progress text.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.librarian_paths;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.makefile.SearchDirectoryData;
import com.torrazo.embeddedsw.utilities.log.ILogListener;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.base.TaskProgressUtil;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LibrarianPathsTask implements IEditorTask, ILogListener
{

  private final IEditor<BspModelProxy> editor;
  private Logger logger;
  private final List<SearchDirectoryData> sourceDirList;
  static final int PROGRESS_MAX = 100;


  public LibrarianPathsTask(IEditor<BspModelProxy> editor, List<SearchDirectoryData> sourceDirList)
  {
    this.editor = editor;
    this.sourceDirList = sourceDirList;
  }

  public String getDescription()
  {
    return EditorStrings.LIB_PATH_TASK_DESCRIPTION.toString();
  }

  public void run(Logger logger)
  {
    this.logger = logger;
    // Registered only for the duration of run, so log messages raised during the model update
    // become this task's progress.
    LoggingModelUtils.addLogListener(this);
    String librarianSearchPath = "$";
    String librarianFactorySearchPath = "$";
    for (SearchDirectoryData searchDir : sourceDirList)
    {
      if (searchDir.getRecursive())
      {
        librarianSearchPath += "," + searchDir.getSearchPathDirectory().getPath() + File.separator + "**" + File.separator + "*_sw.tcl";
      }
      else
      {
        librarianSearchPath += "," + searchDir.getSearchPathDirectory().getPath() + File.separator + "*_sw.tcl";
      }
    }
        
    ((BspModelProxy)editor.getModel()).setLibrarianPaths(librarianSearchPath, librarianFactorySearchPath);
    LoggingModelUtils.removeLogListener(this);
  }

  /**
   * true asks the host to show progress while run executes.
   */
  public boolean showProgress()
  {
    return true;
  }

  /**
   * A bare "Progress" message has no text and is dropped. When the "[Progress]" tag leads the
   * text, as in "[Progress]Saving", its ten characters are cut, leaving "Saving".
   */
  public void handleLog(Level level, String description)
  {
    // filter out the "Progress" level log message
    if (description.equals("Progress")) return;
    else if (description.contains("[Progress]"))
      description = description.substring("[Progress]".length());
    TaskProgressUtil.updateProgress(logger, description);
  }

}

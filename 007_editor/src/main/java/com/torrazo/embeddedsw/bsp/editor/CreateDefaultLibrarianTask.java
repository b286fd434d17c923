/*
 * Creates the model's default librarian and reports the log messages it produces as task progress.
 * run stores the logger, registers the task as a log listener, queues a message-console reset on
 * the event thread, calls createDefaultLibrarian and then removes the listener. While the task is
 * registered, handleLog turns each log description into a progress update through the stored
 * logger.
 */
package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.utilities.log.ILogListener;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.base.TaskProgressUtil;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CreateDefaultLibrarianTask implements IEditorTask, ILogListener
{
   BspModelProxy model;

   /**
    * Set by run and used by handleLog for progress updates.
    */
   private Logger logger;

   public CreateDefaultLibrarianTask(BspModelProxy model)
   {
      this.model = model;
   }

   @Override
   public String getDescription()
   {
      return EditorStrings.CREATE_DEFAULT_LIB_TASK_DESCRIPTION.toString();
   }

   @Override
   public void run(Logger logger)
   {
      this.logger = logger;
      LoggingModelUtils.addLogListener(this);
      // The reset is queued with invokeLater, not waited for, so this thread goes on to
      // createDefaultLibrarian without blocking on it.
      EventQueue.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            // clear out any stray messages from the logging model
            // before calling createDefaultLibrarian method so that
            // they don't get re-added to it by process log
            try
            {
               model.resetMessageConsole();
            }
            catch (Exception e)
            {
               LoggingModelUtils.logError(e);
            }
         }
      });
      try
      {
         model.createDefaultLibrarian(null);
      }
      catch (Exception e)
      {
         LoggingModelUtils.logError(e);
         return;
      }
      LoggingModelUtils.removeLogListener(this);
   }

   @Override
   public boolean showProgress()
   {
      return true;
   }

   @Override
   public void handleLog(Level level, String description)
   {
      // A description that is exactly "Progress" carries no text, so it is not reported.
      if (description.equals("Progress"))
      {
         return;
      }
      if (description.contains("[Progress]"))
      {
         // Removes the first 10 characters, the length of "[Progress]". For example, "[Progress]
         // Reading drivers" becomes " Reading drivers", keeping the leading space.
         description = description.substring(10);
      }
      TaskProgressUtil.updateProgress(logger, description);
   }
}

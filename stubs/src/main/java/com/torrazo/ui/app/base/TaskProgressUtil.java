/* Stand-in for the maker's ui.app editor framework: reports task progress text to the editor. Only the members this project calls. */
package com.torrazo.ui.app.base;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Progress reporting for editor tasks.
 */
public class TaskProgressUtil
{
    /**
     * Log the progress text at INFO on the logger the editor gave the task.
     */
    public static void updateProgress(Logger logger, String message)
    {
        if (logger != null) {
            logger.log(Level.INFO, message);
        }
    }
}

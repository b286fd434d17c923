/*
 * Receives level and text notifications passed on by LoggingModelUtils.updateListeners.
 */
package com.torrazo.embeddedsw.utilities.log;

import java.util.logging.Level;

public interface ILogListener {
    public void handleLog(Level level,String description);
}

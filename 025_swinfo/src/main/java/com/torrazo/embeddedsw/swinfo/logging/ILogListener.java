/*
 * Callback that LogUtils invokes with the level and the already formatted message text.
 */
package com.torrazo.embeddedsw.swinfo.logging;

import java.util.logging.Level;

public interface ILogListener
{
   public void handleLog(Level level, String msg);
}

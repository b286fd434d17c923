package com.torrazo.embeddedsw.utilities.log;

import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.util.logging.Level;

/**
 * Periodically reports progress of a long running task until interrupted.
 *
 */
public class LogProgress implements Runnable {
    /**
     * Counts intervals starting at 1 and is incremented before each sleep, so the value shown is
     * elapsed intervals.
     */
    private int cnt = 1;
    private final Enum<?> progressMessage;
    private final Enum<?> debugProgressMessage;
    private boolean enableProgressToConsole = true;
    private LogProgress(Enum<?> progressMessage , Enum<?> debugProgressMessage) {
        this.progressMessage = progressMessage;
        this.debugProgressMessage = debugProgressMessage;
    }
    /**
     * How many update intervals has the task been running?
     * @return
     */

    public int getProgressCount() {
        return cnt;
    }

    public static LogProgress create(Enum<?> progressMessage , Enum<?> debugProgressMessage) {
        return new LogProgress(progressMessage , debugProgressMessage);
    }
    final int UPDATE_INTERVAL_SECS = 3;
    /**
     * 3 seconds gives 3000 milliseconds per Thread.sleep.
     */
    final int UPDATE_INTERVAL_TICS = 1000*UPDATE_INTERVAL_SECS;
    
    @Override
    public void run() {
        // Both modes are read once at start, so a later setLoggingMode does not change a run
        // already in progress.
        final boolean debugMode = LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG);
        final boolean bLoggingOff = LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.SILENT);

        // In SILENT mode the task returns at once, without sleeping and without notifying
        // listeners.
        if (bLoggingOff) return;

        // The loop ends only when the thread is interrupted during its sleep, so the owner must
        // interrupt it to stop it.
        do {
            if (enableProgressToConsole) {
                if (!bLoggingOff && !debugMode) {
                    // With 3 second intervals, counts 5, 10 and so on print elapsed seconds (15,
                    // 30), other counts above 2 print a dot, and counts 1 and 2 print nothing.
                    // Every 30th count (90 seconds) also ends the line.
                    if (cnt % 5 == 0) {
                        LoggingModelUtils.logToStdOut(this.progressMessage, cnt *UPDATE_INTERVAL_SECS);
                    } else if (cnt > 2) {
                        LoggingModelUtils.logToStdOut(this.progressMessage, ".");
                    }
                    if (cnt % 30 == 0) {
                        // make a nice new line if really long
                        System.out.println();
                    }
                } else if (!bLoggingOff && debugMode) { // user wants to see console
                    // log a debug message if we are debugging the flow
                    LoggingModelUtils.logDebug(this.debugProgressMessage, cnt *UPDATE_INTERVAL_SECS);
                } else if (!bLoggingOff && !debugMode) {
                    // just put a timer message...
                    LoggingModelUtils.logProgress(this.progressMessage,".");
                }
            }
            cnt++;
            try {
                Thread.sleep(UPDATE_INTERVAL_TICS);
            } catch (InterruptedException e) {
        	// if already a newline dont do one
        	if (!bLoggingOff && !debugMode && enableProgressToConsole && cnt>2) {
        	    // if progress was interrupted and there have been more than a few entries then make a new line to clean it up
        	    System.out.println();
        	}
        	// Listeners get one INFO "Progress" update when the task is stopped.
        	LoggingModelUtils.updateListeners(Level.INFO, "Progress");
                break; // all done
            }
           
        } while (true);
    }
    /**
     * Enable or disable progress output.
     * @param enable
     */
    public void setProgressToConsole(boolean enable) {
        this.enableProgressToConsole  = enable;
    }

}

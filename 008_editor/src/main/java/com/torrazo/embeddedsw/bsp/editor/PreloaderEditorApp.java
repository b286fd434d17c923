package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JOptionPane;

/**
 * Editor application started in generic BSP mode
 * 
 */
public class PreloaderEditorApp extends BspEditorApp {

	/**
	 * Run the app from the command line.
	 * 
	 * @param argv
	 */
	public static void main(String argv[]) {

		// register a log handler that turns any Severe messages
		// (the way errors are logged) into RuntimeExceptions so that
		// they abort startup and are shown in an error dialog.

		Handler commandLineExitLogHandler = new Handler() {

			@Override
			public void close() throws SecurityException {
			}

			@Override
			public void flush() {
			}

			@Override
			public void publish(LogRecord record) {
				// Only SEVERE records throw. Other levels are dropped silently.
				if (record.getLevel().equals(Level.SEVERE)) {
					throw new RuntimeException(record.getMessage());
				}
			}

		};

		String cmdName = "nios2-bsp-editor";
        final PreloaderEditorApp cmd;
		try {
			// The throwing handler covers only construction and option validation. Errors there
			// surface as exceptions in the catch below and are shown in the dialog.
			AbstractBuildCommandLine
					.setOverrideLogErrorHandler(commandLineExitLogHandler);

			cmd = BspEditorFactory.newPreloaderInstance(cmdName,
					argv);

			CommandLineParser.validateCommandOptions(cmd);

			// This clears the throwing handler again, so SEVERE messages logged while the editor
			// runs do not abort it.
			AbstractBuildCommandLine.setOverrideLogErrorHandler(null);

			// DO NOT allow command line exits on status errors
			cmd.setStatusErrorHandler(null);

			cmd.execute();
		} catch (Exception e) {
            try {
                // The dialog runs on the event thread and main waits for it. The process exits
                // with status 1 only after the user dismisses it.
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(null, e.getMessage(), "Error: nios2-bsp-editor", JOptionPane.ERROR_MESSAGE);
                        System.exit(1);
                    }
                });
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                System.exit(1);
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
                System.exit(1);
            }
            
		}
        // Once execute returns normally, this ends the process with status 0.
        System.exit(0);
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 * @param argv
	 * @param altEnv
	 */
	public PreloaderEditorApp(String name, String[] argv, AltEnvironment altEnv) {
		super(name, argv, altEnv);
		// This replaces whatever mode the superclass constructor set.
		this.editorMode = BspEditor.EditorMode.GENERIC_BSP;
	}

}

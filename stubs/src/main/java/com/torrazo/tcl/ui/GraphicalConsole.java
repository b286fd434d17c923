/* Stand-in for the maker's Tcl console window: a plain Swing frame with an output area and an
   input line for a SimpleTCLInterpreter. Only the members this project calls. */
package com.torrazo.tcl.ui;

import com.torrazo.tcl.interpreter.SimpleTCLInterpreter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import tcl.lang.StdChannel;

public class GraphicalConsole
{
	private GraphicalConsole()
	{
	}

	/**
	 * Opens the console window (attached to the interpreter); closing it ends the JVM. Entered
	 * lines are evaluated in turn, and "% line", what the line writes to stdout, and the result or
	 * error are appended to the output.
	 */
	public static JFrame createFrame(final SimpleTCLInterpreter interpreter, final String title)
	{
		interpreter.attachConsole();
		final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, "Tcl console command");
			thread.setDaemon(true);
			return thread;
		});
		final JFrame[] frame = new JFrame[1];
		Runnable open = () -> {
			final JTextArea output = new JTextArea(24, 80);
			output.setEditable(false);
			output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			StdChannel.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					final String text = new String(b, off, len);
					SwingUtilities.invokeLater(() -> output.append(text));
				}
			}, true));
			final JTextField input = new JTextField();
			input.setFont(output.getFont());
			input.addActionListener(e -> {
				final String command = input.getText();
				input.setText("");
				output.append("% " + command + "\n");
				worker.execute(() -> {
					final String result = interpreter.evalScript(command);
					final boolean ok = interpreter.isSuccess();
					SwingUtilities.invokeLater(() -> {
						if (result.length() > 0) {
							output.append((ok ? "" : "Error: ") + result + "\n");
						}
						output.setCaretPosition(output.getDocument().getLength());
					});
				});
			});
			frame[0] = new JFrame(title);
			frame[0].setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame[0].getContentPane().add(new JScrollPane(output), BorderLayout.CENTER);
			frame[0].getContentPane().add(input, BorderLayout.SOUTH);
			frame[0].pack();
			frame[0].setVisible(true);
			input.requestFocusInWindow();
		};
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				open.run();
			} else {
				SwingUtilities.invokeAndWait(open);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return frame[0];
	}
}

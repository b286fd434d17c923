package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.version.AlteraVersion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Splash screen class to provide a splash screen during initial startup
 * 
 * 
 */

public class SplashScreen extends JDialog {

	private final URL imageURL;

	private static final long serialVersionUID = 1L;

	private final BspEditor.EditorMode editorMode;

	/**
	 * Construct the Splash Screen with a given image URL.
	 * 
	 * @param imageURL
	 *            the imageURL.
	 * @param editorMode
	 *            the editor mode whose name is shown.
	 */
	public SplashScreen(URL imageURL, BspEditor.EditorMode editorMode) {
		// image that is retrieved
		this.imageURL = imageURL;

		// splash screen is undecorated (no border or title bar)
		setUndecorated(true);

		// block user input when this is visible
		setModal(true);

		// keep it on top
		setAlwaysOnTop(true);

		// The dialog is modal, so setVisible(true) in show blocks the caller until the dialog is
		// hidden.
		this.editorMode = editorMode;
	}

	/**
	 * Show the splash screen for a set amount of time.
	 * 
	 * @param waitTime
	 */
	public void show(int waitTime) {
		// load up the contents in the same thread as we do the rest
		final JPanel panel = getComponent();
		getContentPane().add(panel, BorderLayout.CENTER);

		// center the splash within the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		Dimension panelSize = panel.getPreferredSize();
		// This centres the panel. For example, a 1920x1080 screen and a 400x300 panel give
		// location (760, 390).
		setLocation(screenSize.width / 2 - panelSize.width / 2,
				screenSize.height / 2 - panelSize.height / 2);
		// The size is set explicitly because the pack inside getComponent ran before the panel was
		// in the content pane.
		setSize(panelSize);

		// allow users to click to dismiss
		addMouseListener(new MouseAdapter() {

			// A click does not stop the timer thread. It still runs closerRunner when the pause
			// ends.
			public void mousePressed(MouseEvent e) {
				setVisible(false);
				dispose();
			}

		});

		// setup the auto-close timer.
		final int pause = waitTime;

		final Runnable closerRunner = new Runnable() {

			public void run() {
				setVisible(false);
				dispose();
			}

		};

		Runnable waitRunner = new Runnable() {

			public void run() {
				try {
					// The pause is in milliseconds. Closing goes through invokeAndWait so the
					// Swing calls run on the event thread.
					Thread.sleep(pause);
					SwingUtilities.invokeAndWait(closerRunner);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// The timer needs its own thread because the modal setVisible(true) below does not return
		// until the dialog closes.
		Thread splashThread = new Thread(waitRunner, "SplashThread");
		splashThread.start();

		// block here until the closerRunner is invoked (or the user clicks)
		setVisible(true);
	}

	private JPanel getComponent() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());

		ImageIcon icon = new ImageIcon(imageURL);
		JLabel iconLabel = new JLabel(icon);
		// The label is sized to the image so the dialog fits it exactly.
		iconLabel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		iconLabel.setMinimumSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		panel.add(iconLabel, BorderLayout.CENTER);

		// Now add the graphical label
		String version = AlteraVersion.VERSION.toString();
		String build = AlteraVersion.BUILD_NUMBER.toString();
		String nameAndVersionFormat = EditorStrings.ABOUT_NAME_AND_VERSION.toString();
		String splashTextFormat = EditorStrings.SPLASH_HEADER.toString();
		
		// Any mode other than the four listed leaves the title empty.
		String appTitle = "";
		if (this.editorMode.equals(BspEditor.EditorMode.BSP)) {
			appTitle = EditorStrings.BSP_EDITOR_NAME.toString();
		} else if (this.editorMode.equals(BspEditor.EditorMode.APP)) {
			appTitle = EditorStrings.NEW_APP_EDITOR_NAME.toString();
		} else if (this.editorMode.equals(BspEditor.EditorMode.LIB)) {
			appTitle = EditorStrings.NEW_LIB_EDITOR_NAME.toString();
		} else if (this.editorMode.equals(BspEditor.EditorMode.GENERIC_BSP)) {
			appTitle = EditorStrings.GENERIC_BSP_EDITOR_NAME.toString();
		}
		// The format gets the title, version and build as {0}, {1} and {2}. MessageFormat treats
		// single quotes as quoting, so literal apostrophes in these resource strings must be
		// doubled.
		String nameAndVersion = MessageFormat.format(nameAndVersionFormat,
				appTitle, version, build);
		JLabel headerLabel = new JLabel(MessageFormat.format(splashTextFormat
				, nameAndVersion));
		panel.add(headerLabel, BorderLayout.SOUTH);
		
		panel.setBackground(Color.BLACK);
		panel.setBackground(Color.WHITE);
		pack();
		return panel;
	}
}

/*
 * Shows the librarian's component search paths as a read-only HTML page in the tool's preferences
 * panel. initialize registers a model listener and then builds the preferences object. Its init
 * creates a fresh panel and, only when a librarian exists, fills a reused editor pane from the
 * librarian's plugin paths. A DEFAULT_LIBRARIAN_SET event on the event dispatch thread runs init
 * again, so getComponent returns the panel from the latest build.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.librarian_paths;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.app.base.AbstractEditorTool;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LibrarianPathsTool extends AbstractEditorTool<BspModelProxy> {

	LibrarianPreferences librarianPreferences;
	private PropertyChangeListener propertyChangeListener;

	public LibrarianPathsTool()
	{
		super(EditorStrings.LIBRARIAN_PATHS_TOOL_NAME.toString());
	}

	@Override
	public void setModel(BspModelProxy model) {
		super.setModel(model);

	}

	@Override
	public void initialize(IEditor<BspModelProxy> editor) {

		super.initialize(editor);

		registerChangeListeners();
		// Built after the listener is registered; that is fine because the listener reads this
		// field only when an event arrives.
		librarianPreferences = new LibrarianPreferences();
		librarianPreferences.init();
	}

	@Override
	public IToolPreferencesUi getPreferencesUi() {
		return librarianPreferences;
	}

	private void registerChangeListeners()
	{
		// Rebuild the preferences panel when the default librarian is set
		propertyChangeListener = new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Any other thread is rejected with an exception, because init rebuilds Swing
				// components.
				if (! SwingUtilities.isEventDispatchThread())
				{
					throw new RuntimeException("Error to call this outside the AWT event dispatching thread ! Try calling from EventQueue.invokeLater()");
				}

				if ( evt.getPropertyName().equals("DEFAULT_LIBRARIAN_SET") )
				{
					librarianPreferences.init();
				}
			}
		};

		((BspModelProxy) getModel()).addChangeListener(propertyChangeListener);

	}



	private class LibrarianPreferences implements IToolPreferencesUi {

		private JPanel panel;
		private JEditorPane editorPanel;
		private JButton clearButton;

        @Override
		public String getName() {
			return EditorStrings.LIBRARIAN_PREFERENCES_LABEL.toString();
		}

        public void init()
        {
        	// A new panel on every init call, left empty when no librarian is set; the editor
        	// pane, once created, is kept across calls.
        	panel = new JPanel();
        	panel.setName("librarian_paths_panel");
        	panel.setLayout(new BorderLayout());

        	if (BspFactory.getLibrarian() != null)
			{
                if (editorPanel == null) {
        			editorPanel = new JEditorPane();
        			editorPanel.setContentType("text/html");
                    editorPanel.setEditable(false);
        		}
        		refreshPaths();  // load editorPanel with paths
        		panel.add(editorPanel, BorderLayout.CENTER);
			}
        }

        // load the html page into the editor, using paths
        private void refreshPaths()
        {
        	// Page layout: a bold cache heading with fixed text, then one bold description and one
        	// path pattern per plugin path, each group ending in a blank line; with an empty list
        	// only the two headings appear.
        	String libPathStr = new String();
        	// Only reached from init after the non-null librarian check; the cast requires that
        	// librarian to be a Conan.
        	Conan conan = (Conan)BspFactory.getLibrarian();
        	List<Conan.PathInfo> pathInfoList = conan.getPluginPaths();

        	libPathStr = libPathStr.concat("<html><body style=\"font-family:ariel;font-size:12\">");
        	libPathStr = libPathStr.concat("<b>BSP Component Cache Directory:</b>");
        	libPathStr = libPathStr.concat("<br>");
        	libPathStr = libPathStr.concat("no cache directory");

        	libPathStr = libPathStr.concat("<br><br>");
        	libPathStr = libPathStr.concat("<b>BSP Component Search Paths:</b>");
        	libPathStr = libPathStr.concat("<br>");

        	for (Conan.PathInfo info : pathInfoList) {
        		libPathStr = libPathStr.concat("<b>" + info.getDescription() + "</b>");
        		libPathStr = libPathStr.concat("<br>");
        		libPathStr = libPathStr.concat(info.getPathPattern());
        		libPathStr = libPathStr.concat("<br><br>");
        	}

        	libPathStr = libPathStr.concat("</body></html>");

        	editorPanel.setText(libPathStr);
        }

		@Override
		public JComponent getComponent() {
			// Creates the pane if init never did, but only the panel is returned; when no
			// librarian was set at init, the pane is not inside that panel.
			if (editorPanel == null) {
				editorPanel = new JEditorPane();
				editorPanel.setContentType("text/html");
                editorPanel.setEditable(false);
			}
			String cacheDir = null;
			if ((cacheDir != null) && (clearButton != null))
			{
				clearButton.setEnabled((new File(cacheDir)).exists());
			}

			return panel;
		}

		@Override
		public void setMessageReporter(IMessageReporter reporter) {
		}
	}
}

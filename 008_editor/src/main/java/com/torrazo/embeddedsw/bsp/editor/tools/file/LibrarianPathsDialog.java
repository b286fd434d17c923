/*
 * Shows a modal dialog that lists the librarian's custom search directories, lets the user add or
 * remove entries, and hands the edited list to the action when OK is pressed. The model's
 * comma-separated search path string is parsed into directory entries, each with a recursive flag.
 * The same list object is given to the table and to both the add and remove actions. init must run
 * before editPaths or getSourceDirList, because the add action those methods read from is created
 * while init builds the panel.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.tools.makefile.AddSearchPathDirectoryAction;
import com.torrazo.embeddedsw.bsp.editor.tools.makefile.RemoveSearchPathDirectoryAction;
import com.torrazo.embeddedsw.bsp.editor.tools.makefile.SearchDirectoryData;
import com.torrazo.embeddedsw.bsp.editor.tools.makefile.SearchPathTable;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Dialog for editing the librarian's custom search paths.
 */
public class LibrarianPathsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final FilesTool tool;
	/**
	 * Receives the edited directory list when OK is pressed; the factory method builds it from the
	 * same tool as the dialog.
	 */
	private final LibrarianPathsAction action;
	private SearchPathTable customSearchPathTable;
	/**
	 * Created while the panel is built, and getSourceDirList reads the edited entries back through
	 * it, so it stays null until init has run.
	 */
	private AddSearchPathDirectoryAction sourcePathAction;

	/**
	 * Constructor.
	 * 
	 * @param tool
	 * @param action
	 */
	LibrarianPathsDialog(FilesTool tool, LibrarianPathsAction action) {
		// The dialog is modal and owned by the editor's window, which must be a JFrame for this
		// cast to succeed.
		super((JFrame) UiUtils.getWindow(tool.getEditor().getComponent()),
				true);
		this.tool = tool;
		this.action = action;
	}

	/**
	 * Creates a LibrarianPathsDialog.
	 * 
	 * @param tool The parent editor tool
	 * @return The new dialog
	 */
	public static LibrarianPathsDialog newLibrarianPathsDialog(
			final FilesTool tool) {
		return new LibrarianPathsDialog(tool, new LibrarianPathsAction(tool));
	}

	/**
	 * Initialize the dialog.
	 */
	public void init() {
		setTitle("Edit Custom Search Paths");
		setName("lib_path_dlg");
		setContentPane(getCustomLibrarianPathPanel());

		// Escape closes the dialog without applying anything, exactly like Cancel.
		AbstractAction escapeAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ev) {
				dispose();
			}
		};

		KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
				false);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
		// focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				escapeStroke, "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", escapeAction);
	}

	/**
	 * Edits paths.
	 * 
	 */
	public void editPaths() {
		action.editPaths(getSourceDirList());
	}

	/**
	 * Constructs the main custom librarian path panel.
	 * 
	 * @return JPanel
	 */
	private JPanel getCustomLibrarianPathPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setName("source_panel");

		JPanel customLibPathPanel = new JPanel();
		customLibPathPanel.setLayout(new BoxLayout(customLibPathPanel,
				BoxLayout.Y_AXIS));

		JPanel sourcesPanel = new JPanel();
		sourcesPanel.setLayout(new BoxLayout(sourcesPanel,
				BoxLayout.Y_AXIS));
		sourcesPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		// Each comma-separated token of the stored string becomes one table row; an empty string
		// yields no tokens and so an empty table.
		List<SearchDirectoryData> directoryList = new ArrayList<SearchDirectoryData>();
		String paths = ((BspModelProxy) tool.getModel())
		.getLibrarianSearchPaths();
		StringTokenizer tokenizer = new StringTokenizer(paths, ",");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			// The "$" token is skipped so it never appears as an editable row; LibrarianPathsTask
			// always writes it back as the first element.
			if (!token.equals("$")) {
				boolean recursive = false;
				int index = token.indexOf("**" + File.separator
						+ "*_sw.tcl");
				if (index == -1) {
					index = token.indexOf("*_sw.tcl");
				} else {
					recursive = true;
				}
				if (index != -1) {
					token = token.substring(0, index);
				}
				directoryList.add(new SearchDirectoryData(recursive,
						new File(token)));
			}
		}

		customSearchPathTable = new SearchPathTable(directoryList,
				"Custom Component Search Paths", true, false);
		
		JScrollPane customSearchPathTableScrollPanel =  new JScrollPane(customSearchPathTable);
		Dimension size = customSearchPathTable.getPreferredSize();
		// Makes the scroll pane tall enough for ten rows plus two pixels, e.g. 16-pixel rows give
		// 162; further rows scroll.
		size.height = customSearchPathTable.getRowHeight() * 10 + 2;
		customSearchPathTableScrollPanel.setPreferredSize(size);
		customSearchPathTableScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		sourcesPanel.add(customSearchPathTableScrollPanel);
		
		JPanel buttonPanel = new JPanel(new FlowLayout());
		// The add and remove actions get the same list object that backs the table.
		sourcePathAction = new AddSearchPathDirectoryAction(tool, sourcesPanel,
				customSearchPathTable, directoryList);
		JButton addButton = new JButton(sourcePathAction);
		addButton.setName("add_button");
		JButton removeButton = new JButton(
				new RemoveSearchPathDirectoryAction(tool,
						customSearchPathTable, directoryList));
		removeButton.setName("remove_button");
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		// Caps the button row's height so the vertical box gives spare height to the table instead
		// of stretching the buttons.
		buttonPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
		sourcesPanel.add(buttonPanel);
		
		final int WIDGET_HEIGHT = 23;
		
		JPanel buttonPanel2 = new JPanel();
		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.RIGHT);
		buttonPanel2.setLayout(layout);

		JButton okButton = new JButton();
		okButton.setText("OK");
		okButton.setName("ok_button");
		okButton.setMaximumSize(new Dimension(88, WIDGET_HEIGHT));
		okButton.setPreferredSize(new Dimension(88, WIDGET_HEIGHT));
		// OK passes the edited list to the action before closing; Cancel and Escape only close.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editPaths();
				dispose();
			}
		});

		JButton cancelButton = new JButton();
		cancelButton.setText("Cancel");
		cancelButton.setName("cancel_button");
		cancelButton.setMaximumSize(new Dimension(88, WIDGET_HEIGHT));
		cancelButton.setPreferredSize(new Dimension(88, WIDGET_HEIGHT));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		buttonPanel2.add(okButton);
		buttonPanel2.add(cancelButton);

		sourcesPanel.add(buttonPanel2);

		customLibPathPanel.add(sourcesPanel);

		panel.add(customLibPathPanel, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Reads the edited entries from the add action, so it fails if init has not created that
	 * action yet.
	 */
	public List<SearchDirectoryData> getSourceDirList() {
		return sourcePathAction.getFileList();
	}
}

/*
 * Builds the Swing form used to define a new application or library makefile and exposes what the
 * user entered. The form has a main tab for the makefile directory, the output file name, the
 * generated BSP directory and, in APP mode only, a C2H checkbox. Further tabs hold source
 * directories, source files, include paths (added to the tabs only in LIB mode), user library
 * paths and settings. Each table shares its backing list with its add and remove actions, and the
 * getters read those lists back. initComponent must run before any getter or setter, because every
 * field it uses is created there. When the tool has an editor, the last chosen makefile and BSP
 * directories are saved to its preferences as "appDirectoryPath" and "generateDirectoryPath" and
 * are used as the defaults next time.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Panel whose contents exist only after initComponent has run; the constructor only keeps the
 * tool, so callers construct the panel and then call initComponent before showing it or reading
 * values from it.
 */
public class NewMakefilePanel extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Supplies the editor mode (APP or LIB), which decides titles and which tabs appear, and an
     * optional editor whose preferences hold the remembered directories; every editor use is
     * guarded by a null check.
     */
    private final NewMakefileTool tool;
    private JTextField locationTextField;
    private JTextField bspLocationTextField;
    private JTextField filenameTextField;
    /**
     * The add actions are kept as fields because the list getters return each action's file list
     * rather than the local lists built in initComponent, so these stay null until initComponent
     * runs.
     */
    private AddSearchPathDirectoryAction includePathAction;
    private AddSearchPathDirectoryAction userLibPathAction;
    private AddSourceFilesAction sourceFilesAction;
    private AddSearchPathDirectoryAction sourcePathAction;
    /**
     * One list instance shared by SettingsTable, AddSettingAction and RemoveSettingAction, so
     * edits made through either button show up in getSettingsList.
     */
    private List<SettingData> settingsList;
    /**
     * Created only in APP mode and stays null in LIB mode, which is why getEnableC2H checks for
     * null.
     */
    private JCheckBox c2hEnableCheckbox;

    private JPanel bspBrowsePanel;

    /**
     * Kept as a field so setBspLocationTextField can retitle its border to show whether the BSP
     * path is relative to the makefile.
     */
    private JPanel bspLocationPanel;

    /**
     * Only stores the tool; no components are built here, so initComponent has to be called next.
     */
    NewMakefilePanel(final NewMakefileTool tool) {
        this.tool = tool;

    }

    /**
     * Builds every tab in order: makefile, source files, include paths, user libraries, settings.
     * Mode checks decide which titles and tabs appear. Each list table gets a scroll pane about
     * ten rows tall, an add button bound to an action that fills the table's list, and a remove
     * button bound to a remove action on the same table and list.
     */
    public void initComponent() {

        setLayout(new BorderLayout());
        // JTabbedPane
        final JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setName("app_tabbed_pane");
        add(tabbedPane, BorderLayout.CENTER);

        // 1st tab - Makefile Tab

        final JPanel makefileTab = new JPanel();
        makefileTab.setLayout(new BoxLayout(makefileTab, BoxLayout.Y_AXIS));

        final JPanel makefileTabContainer = new JPanel();
        makefileTabContainer.setLayout(new BorderLayout());
        makefileTabContainer.add(makefileTab, BorderLayout.CENTER);
        makefileTabContainer.setName("makefile_tab");

        final JPanel locationPanel = new JPanel();
        final JPanel browsePanel = new JPanel();
        locationTextField = new JTextField();
        locationTextField.setName("app_dir_text");

        // Re-applies whatever was typed through setMakefileDirLocation, so the text is rewritten
        // with local slashes and the relative BSP path check runs again.
        final AbstractAction enterAction = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                NewMakefilePanel.this.setMakefileDirLocation(NewMakefilePanel.this.locationTextField
                        .getText());
            }
        };

        locationTextField.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), enterAction);

        // Makefile location panel.

        locationPanel.setLayout(new BoxLayout(locationPanel, BoxLayout.X_AXIS));
        locationPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        locationPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 55));

        // Browse panel.

        browsePanel.setLayout(new BoxLayout(browsePanel, BoxLayout.X_AXIS));
        browsePanel.setBorder(BorderFactory.createTitledBorder(EditorStrings.TARGET_MAKEFILE_DIR_LABEL.toString()));
        browsePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 55));

        // Application location text field.

        locationTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 19));

        // obtain default App/Lib location at runtime
        String appLocation = System.getProperty("user.dir");
        // Starts from the JVM working directory and uses the saved "appDirectoryPath" preference
        // instead only when an editor is present; the preference lookup falls back to the working
        // directory when the key is missing.
        if (tool.getEditor() != null) {
            appLocation = ((BspEditor) tool.getEditor()).getPreferences()
                    .getProperty("appDirectoryPath", System.getProperty("user.dir"));
        }
        // Runs before bspLocationTextField exists, so the checkRelativeBspPath call inside
        // setMakefileDirLocation returns at its null guard and no warning can appear while the
        // form is being built.
        setMakefileDirLocation(appLocation);
        
        browsePanel.add(locationTextField);

        // Application browse button.

        final JButton locationBrowseButton = new JButton();
        locationBrowseButton.setName("makefile_location_button");
        locationBrowseButton.setText("...");
        locationBrowseButton.setMaximumSize(new Dimension(30, 19));
        locationBrowseButton.setMinimumSize(new Dimension(30, 19));
        locationBrowseButton.setPreferredSize(new Dimension(30, 19));
        // Opens a directory-only chooser at the remembered makefile directory. On approval of an
        // existing directory it updates the text field, which triggers the relative BSP warning if
        // the BSP path is relative, and then saves the choice as the new default.
        locationBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                final JFileChooser chooser = new JFileChooser();

                String makefileTargetDirectoryPath = System.getProperty("user.dir");
                if (tool.getEditor() != null) {
                    makefileTargetDirectoryPath = ((BspEditor) tool.getEditor()).getPreferences()
                            .getProperty("appDirectoryPath", System.getProperty("user.dir"));
                }

                chooser.setCurrentDirectory(new File(makefileTargetDirectoryPath));
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                final int result = chooser.showDialog(NewMakefilePanel.this,
                        "Select");
                if (result == JFileChooser.APPROVE_OPTION) {
                    final File file = chooser.getSelectedFile();
                    // Guards against a chosen path that is not an existing directory; in that case
                    // nothing is changed and no preference is written.
                    if (file.isDirectory()) {
                        NewMakefilePanel.this.setMakefileDirLocation(file
                                .getPath());
                        // The path gets a trailing directory slash and is passed through
                        // AltFile.getDirectory before it is saved, so the stored preference is the
                        // chosen directory itself.
                        makefileTargetDirectoryPath = AltFile.ensureDirectorySlash(file.getPath());

                        if (tool.getEditor() != null) {
                            ((BspEditor) tool.getEditor()).getPreferences().setProperty("appDirectoryPath",
                                    AltFile.getDirectory(makefileTargetDirectoryPath));
                        }
                    }
                }
            }
        });
        browsePanel.add(locationBrowseButton);

        locationPanel.add(browsePanel);
        makefileTab.add(locationPanel);

        // Elf file name text.

        final JPanel filenamePanel = new JPanel();

        // Elf file text panel
        filenamePanel.setLayout(new BoxLayout(filenamePanel, BoxLayout.X_AXIS));
        // The titled border set below in APP or LIB mode replaces this empty border; in any other
        // mode the empty border is kept and the panel has no title.
        filenamePanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        filenamePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 55));

        // Title for elf file text
        if (tool.getMode().equals(BspEditor.EditorMode.APP)) {
            filenamePanel.setBorder(BorderFactory.createTitledBorder("Elf File Name (.elf)"));
        } else if (tool.getMode().equals(BspEditor.EditorMode.LIB)) {
            filenamePanel.setBorder(BorderFactory.createTitledBorder("Library File Name (.a)"));
        }

        // Elf file name text field.
        filenameTextField = new JTextField();
        filenameTextField.setName("elf_name_text");

        filenameTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 19));
        filenamePanel.add(filenameTextField);
        makefileTab.add(filenamePanel);


        // Generated BSP panel.

        bspLocationPanel = new JPanel();

        // Created before any path is set into it; until this line runs, checkRelativeBspPath sees
        // null and does nothing.
        bspLocationTextField = new JTextField();
        bspLocationTextField.setName("bsp_dir_text");


        bspLocationPanel.setLayout(new BoxLayout(bspLocationPanel,
                BoxLayout.Y_AXIS));
        // Replaced straight away by the titled border below; setBspLocationTextField later swaps
        // that title depending on whether the path was made relative.
        bspLocationPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        bspLocationPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 55));

        bspLocationPanel.setBorder(BorderFactory.createTitledBorder(EditorStrings.GENERATED_BSP_DIR_LABEL
                .toString()));

        // Generated BSP browse panel.

        bspBrowsePanel = new JPanel();
        bspBrowsePanel.setLayout(new BoxLayout(bspBrowsePanel,
                BoxLayout.X_AXIS));
        bspBrowsePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 55));

        // BSP location text field.

        bspLocationTextField
                .setMaximumSize(new Dimension(Integer.MAX_VALUE, 19));

        // Uses the same fallback as the makefile directory, but reads the "generateDirectoryPath"
        // preference.
        String bspLocation = System.getProperty("user.dir");
        if (tool.getEditor() != null) {
            bspLocation = ((BspEditor) tool.getEditor()).getPreferences()
                    .getProperty("generateDirectoryPath", System.getProperty("user.dir"));
        }
        // Sets the initial value directly, without the relative-path prompt that the browse button
        // goes through.
        setBspDirLocation(bspLocation);

        bspBrowsePanel.add(bspLocationTextField);

        // BSP browse button.

        final JButton bspBrowseButton = new JButton();
        bspBrowseButton.setName("bsp_location_button");
        bspBrowseButton.setText("...");
        bspBrowseButton.setMaximumSize(new Dimension(30, 19));
        bspBrowseButton.setMinimumSize(new Dimension(30, 19));
        bspBrowseButton.setPreferredSize(new Dimension(30, 19));

        // Opens a chooser at the remembered BSP directory. An approved, existing directory is
        // normalized with a trailing slash and AltFile.getDirectory, then handed to
        // setBspLocationTextField, which may ask whether to store the path relative to the
        // makefile directory.
        bspBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {

                String bspDirectoryPath = System.getProperty("user.dir");
                if (tool.getEditor() != null) {
                    bspDirectoryPath = ((BspEditor) tool.getEditor()).getPreferences()
                            .getProperty("generateDirectoryPath", System.getProperty("user.dir"));
                }

                final JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setCurrentDirectory(new File(bspDirectoryPath));

                final int result = chooser.showDialog(NewMakefilePanel.this,
                        "Select");
                if (result == JFileChooser.APPROVE_OPTION) {
                    final File file = chooser.getSelectedFile();
                    if (file.isDirectory()) {
                        String bspDirectory = AltFile.ensureDirectorySlash(file.getPath());
                        bspDirectory = AltFile.getDirectory(bspDirectory);

                        try {
                            // An IOException here comes from the relative-path conversion used to
                            // build the prompt text; it is logged and the field keeps its previous
                            // value.
                            setBspLocationTextField(bspDirectory);
                        } catch (IOException e) {
                            LoggingModelUtils.logError(e);
                        }
                    }
                }
            }
        });

        bspBrowsePanel.add(bspBrowseButton);

        bspLocationPanel.add(bspBrowsePanel);
        makefileTab.add(bspLocationPanel);

        // ADD C2H Panel
        if (tool.getMode().equals(BspEditor.EditorMode.APP)) {
            // The C2H option exists only for applications; in LIB mode no checkbox is created and
            // getEnableC2H reports false.
            JPanel c2hPanel = new JPanel();
            c2hPanel.setLayout(new BoxLayout(c2hPanel, BoxLayout.X_AXIS));
            c2hPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            c2hPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 55));
            c2hPanel.setBorder(BorderFactory.createTitledBorder("C2H"));

            c2hEnableCheckbox = new JCheckBox("Enable C2H support");
            c2hEnableCheckbox.setName("enable_c2h");
            c2hEnableCheckbox.setSelected(false);
            c2hPanel.add(c2hEnableCheckbox);
            makefileTab.add(c2hPanel);
        }


        // The main tab is titled after the mode; if the mode is neither APP nor LIB, this tab is
        // not added at all.
        if (tool.getMode().equals(BspEditor.EditorMode.APP)) {
            tabbedPane.add("Application", makefileTabContainer);
        } else if (tool.getMode().equals(BspEditor.EditorMode.LIB)) {
            tabbedPane.add("Library", makefileTabContainer);
        }

        // 2nd tab - Source Files Tab

        final JPanel sourceTab = new JPanel();
        sourceTab.setLayout(new BoxLayout(sourceTab, BoxLayout.Y_AXIS));

        final JPanel sourceTabContainer = new JPanel();
        sourceTabContainer.setLayout(new BorderLayout());
        sourceTabContainer.add(sourceTab, BorderLayout.CENTER);

        sourceTabContainer.setName("source_tab");

        // Source directory table.

        final JPanel sourcesPanel = new JPanel();
        sourcesPanel.setLayout(new BoxLayout(sourcesPanel, BoxLayout.Y_AXIS));
        sourcesPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        final List<SearchDirectoryData> sourceDirList = new ArrayList<SearchDirectoryData>();
        // The table shows sourceDirList, and the add and remove actions below receive the same
        // list, so rows added or removed through the buttons are the rows the table displays.
        final SearchPathTable sourceDirTable = new SearchPathTable(sourceDirList, "Source Directory", true, false);
        final JScrollPane sourceDirScrollPane = new JScrollPane(sourceDirTable);
        Dimension size = sourceDirTable.getPreferredSize();
        // Sizes the scroll pane to ten rows plus two pixels for the border; with a row height of
        // 16 the height is 16 * 10 + 2 = 162 pixels, and the width stays at the table's preferred
        // width.
        size.height = (sourceDirTable.getRowHeight() * 10) + 2;
        sourceDirScrollPane.setPreferredSize(size);
        sourceDirScrollPane
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sourcesPanel.add(sourceDirScrollPane);
        final JPanel sourceDirButtonPanel = new JPanel(new FlowLayout());

        // Add button action.

        sourcePathAction = new AddSearchPathDirectoryAction(
                tool, this, sourceDirTable, sourceDirList);

        // The button takes its label and behavior from the action; sourcePathAction also serves
        // getSourceDirList and setSourceSearchDirLocation.
        final JButton sourceDirAddButton = new JButton(sourcePathAction);

        sourceDirAddButton.setName("add_button");
        sourceDirAddButton.setMaximumSize(new Dimension(88, 19));
        sourceDirAddButton.setMinimumSize(new Dimension(88, 19));
        sourceDirAddButton.setPreferredSize(new Dimension(88, 19));

        // Remove button action.

        final JButton sourceDirRemoveButton = new JButton(
                new RemoveSearchPathDirectoryAction(tool, sourceDirTable,
                        sourceDirList));

        sourceDirRemoveButton.setName("remove_button");
        sourceDirRemoveButton.setMaximumSize(new Dimension(88, 19));
        sourceDirRemoveButton.setMinimumSize(new Dimension(88, 19));
        sourceDirRemoveButton.setPreferredSize(new Dimension(88, 19));

        sourceDirButtonPanel.add(sourceDirAddButton);
        sourceDirButtonPanel.add(sourceDirRemoveButton);
        sourceDirButtonPanel
                .setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
        sourcesPanel.add(sourceDirButtonPanel);
        sourceTab.add(sourcesPanel);

        // Source files table.

        final JPanel sourceFilesPanel = new JPanel();
        sourceFilesPanel.setLayout(new BoxLayout(sourceFilesPanel, BoxLayout.Y_AXIS));
        sourceFilesPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        final List<SearchDirectoryData> filesList = new ArrayList<SearchDirectoryData>();
        // Same pattern as the source directory table, but it is filled by AddSourceFilesAction,
        // whose list is what getSourceFilesList returns.
        final SearchPathTable filesTable = new SearchPathTable(filesList, "Source File", false, true);
        final JScrollPane filesScrollPane = new JScrollPane(filesTable);
        size = filesTable.getPreferredSize();
        size.height = (filesTable.getRowHeight() * 10) + 2;
        filesScrollPane.setPreferredSize(size);
        filesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sourceFilesPanel.add(filesScrollPane);

        final JPanel filesButtonPanel = new JPanel(new FlowLayout());

        // Add button action.

        sourceFilesAction = new AddSourceFilesAction(tool, this, filesTable, filesList);

        final JButton filesAddButton = new JButton(sourceFilesAction);
        filesAddButton.setName("add_button2");
        filesAddButton.setMaximumSize(new Dimension(88, 19));
        filesAddButton.setMinimumSize(new Dimension(88, 19));
        filesAddButton.setPreferredSize(new Dimension(88, 19));


        // Remove button action.

        final JButton filesRemoveButton = new JButton(
                new RemoveSearchPathDirectoryAction(tool, filesTable, filesList));

        filesRemoveButton.setName("remove_button2");
        filesRemoveButton.setMaximumSize(new Dimension(88, 19));
        filesRemoveButton.setMinimumSize(new Dimension(88, 19));
        filesRemoveButton.setPreferredSize(new Dimension(88, 19));


        filesButtonPanel.add(filesAddButton);
        filesButtonPanel.add(filesRemoveButton);
        filesButtonPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
        sourceFilesPanel.add(filesButtonPanel);
        sourceTab.add(sourceFilesPanel);

        tabbedPane.add("Source Files", sourceTabContainer);

        // 3rd tab - Include Paths Tab

        final JPanel includeTab = new JPanel();
        includeTab.setLayout(new BoxLayout(includeTab, BoxLayout.Y_AXIS));

        final JPanel includeTabContainer = new JPanel();
        includeTabContainer.setLayout(new BorderLayout());
        includeTabContainer.add(includeTab, BorderLayout.CENTER);
        includeTabContainer.setName("include_tab");

        // Include directory table.

        final JPanel includesPanel = new JPanel();
        includesPanel.setLayout(new BoxLayout(includesPanel, BoxLayout.Y_AXIS));
        includesPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));


        final List<SearchDirectoryData> directoryList = new ArrayList<SearchDirectoryData>();
        // The include path table is always built and wired, even in APP mode where its tab is
        // never shown, so includePathAction and getIncludePathList exist in both modes.
        final SearchPathTable table = new SearchPathTable(directoryList, "Include Search Path", false, false);
        final JScrollPane scrollPane = new JScrollPane(table);
        size = table.getPreferredSize();
        size.height = (table.getRowHeight() * 10) + 2;
        scrollPane.setPreferredSize(size);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        includesPanel.add(scrollPane);
        // The panel also gets the ten-row size, so the box layout does not stretch it past the
        // table's height.
        includesPanel.setPreferredSize(size);

        final JPanel buttonPanel = new JPanel(new FlowLayout());

        // Add button action.

        includePathAction = new AddSearchPathDirectoryAction(tool, this, table, directoryList);

        final JButton addButton = new JButton(includePathAction);
        addButton.setName("add_button");
        addButton.setMaximumSize(new Dimension(88, 19));
        addButton.setMinimumSize(new Dimension(88, 19));
        addButton.setPreferredSize(new Dimension(88, 19));

        // Remove button action.

        final JButton removeButton = new JButton(
                new RemoveSearchPathDirectoryAction(tool, table,
                        directoryList));

        removeButton.setMaximumSize(new Dimension(88, 19));
        removeButton.setMinimumSize(new Dimension(88, 19));
        removeButton.setPreferredSize(new Dimension(88, 19));

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        buttonPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
        includesPanel.add(buttonPanel);
        includeTab.add(includesPanel);
        // Include paths are offered only for libraries; in APP mode the container is built but not
        // added, so the user cannot edit that list.
        if (tool.getMode().equals(BspEditor.EditorMode.LIB)) {
            tabbedPane.add("Include Paths", includeTabContainer);
        }

        // 4th tab - User Library Tab

        final JPanel userLibTab = new JPanel();
        userLibTab.setLayout(new BoxLayout(userLibTab, BoxLayout.Y_AXIS));

        final JPanel userLibTabContainer = new JPanel();
        userLibTabContainer.setLayout(new BorderLayout());
        userLibTabContainer.add(userLibTab, BorderLayout.CENTER);
        userLibTabContainer.setName("user_library_tab");

        // User library table.

        final JPanel userLibsPanel = new JPanel();
        userLibsPanel.setLayout(new BoxLayout(userLibsPanel, BoxLayout.Y_AXIS));
        userLibsPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        final List<SearchDirectoryData> userLibDirList = new ArrayList<SearchDirectoryData>();
        // Backs getUserLibList through userLibPathAction; this tab is added in every mode.
        final SearchPathTable userLibTable = new SearchPathTable(userLibDirList, "User Library Path", false, false);
        final JScrollPane userLibScrollPane = new JScrollPane(userLibTable);
        size = userLibTable.getPreferredSize();
        size.height = (userLibTable.getRowHeight() * 10) + 2;
        userLibScrollPane.setPreferredSize(size);
        userLibScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        userLibsPanel.add(userLibScrollPane);

        final JPanel userLibButtonPanel = new JPanel(new FlowLayout());

        // Add button action.

        userLibPathAction = new AddSearchPathDirectoryAction(tool, this, userLibTable, userLibDirList);

        final JButton userLibAddButton = new JButton(userLibPathAction);
       
        userLibAddButton.setName("add_button");
        userLibAddButton.setMaximumSize(new Dimension(88, 19));
        userLibAddButton.setMinimumSize(new Dimension(88, 19));
        userLibAddButton.setPreferredSize(new Dimension(88, 19));

        // Remove button action.

        final JButton userLibRemoveButton = new JButton(
                new RemoveSearchPathDirectoryAction(tool, userLibTable, userLibDirList));

        userLibRemoveButton.setMaximumSize(new Dimension(88, 19));
        userLibRemoveButton.setMinimumSize(new Dimension(88, 19));
        userLibRemoveButton.setPreferredSize(new Dimension(88, 19));

        userLibButtonPanel.add(userLibAddButton);
        userLibButtonPanel.add(userLibRemoveButton);
        userLibButtonPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
        userLibsPanel.add(userLibButtonPanel);
        userLibTab.add(userLibsPanel);
        tabbedPane.add("User Libraries", userLibTabContainer);

        // 5th tab - Settings Tab

        final JPanel settingsTab = new JPanel();
        settingsTab.setLayout(new BoxLayout(settingsTab, BoxLayout.Y_AXIS));

        final JPanel settingsTabContainer = new JPanel();
        settingsTabContainer.setLayout(new BorderLayout());
        settingsTabContainer.add(settingsTab, BorderLayout.CENTER);

        settingsTabContainer.setName("setting_tab");
        // Settings table.

        final JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));


        // Created here rather than at declaration, so getSettingsList returns null until
        // initComponent has run.
        settingsList = new ArrayList<SettingData>();
        final SettingsTable settingsTable = new SettingsTable(settingsList);
        settingsTable.setName("settings_table");
        final JScrollPane settingsScrollPane = new JScrollPane(settingsTable);
        size = settingsTable.getPreferredSize();
        size.height = (settingsTable.getRowHeight() * 10) + 2;
        settingsScrollPane.setPreferredSize(size);
        settingsScrollPane
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        settingsPanel.add(settingsScrollPane);

        final JPanel settingsButtonPanel = new JPanel(new FlowLayout());

        // Add button action.

        final AddSettingAction settingsAction;

        // The action holds the same table and list as the remove action below, so both change the
        // list that getSettingsList returns.
        settingsAction = new AddSettingAction(tool, this, settingsTable, settingsList);

        final JButton settingsAddButton = new JButton(settingsAction);
        settingsAddButton.setMaximumSize(new Dimension(88, 19));
        settingsAddButton.setMinimumSize(new Dimension(88, 19));
        settingsAddButton.setPreferredSize(new Dimension(88, 19));
        settingsAddButton.setName("add_button");

        final JButton settingsRemoveButton = new JButton(
                new RemoveSettingAction(tool, settingsTable,
                        settingsList));

        settingsRemoveButton.setMaximumSize(new Dimension(88, 19));
        settingsRemoveButton.setMinimumSize(new Dimension(88, 19));
        settingsRemoveButton.setPreferredSize(new Dimension(88, 19));

        settingsButtonPanel.add(settingsAddButton);
        settingsButtonPanel.add(settingsRemoveButton);
        settingsButtonPanel
                .setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
        settingsPanel.add(settingsButtonPanel);
        settingsTab.add(settingsPanel);
        tabbedPane.add("Settings", settingsTabContainer);

    }

    /**
     * Sets the BSP directory field from an absolute path. When a makefile directory is set, the
     * user is asked whether to store the path relative to it, and the panel border is retitled to
     * match the answer. The absolute path is always saved as the preference, so the next browse
     * opens at the real directory even if the field shows a relative one.
     */
    protected void setBspLocationTextField(String bspDirectory) throws IOException {

        // Stays false when no makefile directory is entered or the user declines, so the absolute
        // path is used as given.
        Boolean bConvertPath = false;

        // The relative path for the prompt is computed before the makefile-directory check, so a
        // failed conversion throws out of this method before any dialog appears, even when the
        // prompt would not be shown.
        String message = MessageFormat.format(
                EditorStrings.RELATIVE_BSP_PATH_INFO.toString(),
                AltFile.localSlash(PathUtils.convertToRelativePath(
                        bspDirectory,
                        getMakefileDirLocation(), true)));

        // With an empty makefile directory there is nothing to make the path relative to, so no
        // dialog is shown.
        if (!this.getMakefileDirLocation().equals("")) {
            int ret = JOptionPane.showOptionDialog(this, message, "Convert Absolute BSP Path ?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, JOptionPane.YES_OPTION);
            if (ret == JOptionPane.YES_OPTION) {
                bConvertPath = true;
            }
        }

        // Defaults to the absolute path; it is replaced only when the user accepts the conversion
        // and the conversion succeeds.
        String makefileRelativeBspDirectory = bspDirectory;

        try {
            if (bConvertPath) {
                // Repeats the conversion used for the prompt. If it throws, the error is logged,
                // the absolute path is kept and the border keeps its current title.
                makefileRelativeBspDirectory = PathUtils.convertToRelativePath(
                        bspDirectory,
                        getMakefileDirLocation(), true);
                bspLocationPanel
                        .setBorder(BorderFactory.createTitledBorder(EditorStrings.GENERATED_BSP_DIR_LABEL
                                .toString() + " - relative to makefile location -"));
            } else {
                bspLocationPanel
                        .setBorder(BorderFactory.createTitledBorder(EditorStrings.GENERATED_BSP_DIR_LABEL
                                .toString()));
            }

        } catch (IOException e) {
            LoggingModelUtils.logError(e);
        }

        // The field receives either the relative or the absolute path, written with local slashes
        // by setBspDirLocation.
        setBspDirLocation(makefileRelativeBspDirectory);

        // Saves the absolute directory, not the possibly relative text, so the remembered location
        // does not depend on the makefile directory.
        if (tool.getEditor() != null) {
            ((BspEditor) tool.getEditor()).getPreferences()
            .setProperty("generateDirectoryPath",
                    bspDirectory);
        }


    }

    /**
     * Shows a warning whenever the BSP field holds a relative path, because such a path is read
     * against the makefile directory that has just changed. setMakefileDirLocation calls this
     * after every update.
     */
    protected void checkRelativeBspPath() {
        // Returns early while initComponent is still building the form and the BSP field does not
        // exist yet.
        if (bspLocationTextField == null) {
            return;
        }

        String bspLocationText = this.bspLocationTextField.getText();
        File bspLocationFile = new File(bspLocationText);

        // Absolute paths do not depend on the makefile directory, so no warning is needed.
        if (bspLocationFile.isAbsolute()) {
            return;
        }

        String message = MessageFormat.format(
                EditorStrings.RELATIVE_BSP_PATH_WARNING.toString(),
                EditorStrings.GENERATED_BSP_DIR_LABEL.toString(),
                EditorStrings.TARGET_MAKEFILE_DIR_LABEL.toString());

        // Informational only: the BSP field is left as it is, and the user decides whether to
        // reselect the directory.
        JOptionPane.showMessageDialog(this, message);

    }

    // =============================== getters and setters
    public List<SearchDirectoryData> getIncludePathList() {
        // Returns the list held by the include path add action; the table and the remove action
        // work on that same list. It needs initComponent first, or includePathAction is null.
        return includePathAction.getFileList();
    }

    public List<SearchDirectoryData> getSourceFilesList() {
        return sourceFilesAction.getFileList();
    }

    public List<SearchDirectoryData> getSourceDirList() {
        return sourcePathAction.getFileList();
    }

    public List<SearchDirectoryData> getUserLibList() {
        return userLibPathAction.getFileList();
    }

    /**
     * The same list instance the settings table edits, so later changes in the table show up in a
     * list already returned.
     */
    public List<SettingData> getSettingsList() {
        return settingsList;
    }

    public String getElfName() {
        return filenameTextField.getText();
    }

    /**
     * Returns the raw field text, which may be empty; setBspLocationTextField treats an empty
     * result as having no directory to make the BSP path relative to.
     */
    public String getMakefileDirLocation() {
        return locationTextField.getText();
    }

    /**
     * Writes the path with local slashes and then rechecks the BSP path, so any change of makefile
     * directory, whether typed, browsed or set at startup, can trigger the relative-path warning.
     */
    public void setMakefileDirLocation(String makefileDirLocation) {
        locationTextField.setText(AltFile.localSlash(makefileDirLocation));
        this.checkRelativeBspPath();

    }

    /**
     * Only normalizes slashes and sets the text; unlike setBspLocationTextField it neither
     * prompts, retitles the border nor saves a preference.
     */
    public void setBspDirLocation(String bspDirLocation) {
        bspLocationTextField.setText(AltFile.localSlash(bspDirLocation));
    }

    public String getBspLocation() {
        return bspLocationTextField.getText();
    }

    /**
     * Returns false in LIB mode, where no checkbox is created, and the checkbox state in APP mode.
     */
    public Boolean getEnableC2H() {
        if (c2hEnableCheckbox != null) {
            return c2hEnableCheckbox.isSelected();
        } else {
            return false;
        }
    }


    /**
     * Forwards to the source directory add action; it works only after initComponent has created
     * sourcePathAction.
     */
    public void setSourceSearchDirLocation(String srcSearchDirLocation){
    	sourcePathAction.setSourceSearchDirLocation(srcSearchDirLocation);
    }

}

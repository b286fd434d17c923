/*
 * Builds and drives a Swing form that collects what creating a new BSP needs: an SOPC information
 * file, a CPU from that file, an OS type and version, a target directory, a settings file and an
 * optional Tcl script. Choosing the file fills the CPU list, the CPU choice filters the OS list,
 * and the OS choice fills the version list and can rewrite the target directory, which in turn
 * rewrites the settings file path. Boolean guard fields mute combo box listeners while code
 * refills lists, and two flags record paths the user set so derived defaults leave them alone.
 * enableOkButton rechecks the required fields after each change, and OK passes the collected
 * values to the model and the NewBspAction, then disposes the dialog.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.options.TclScriptFileFilter;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.utils.CpuArchitectureUtils;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.utilities.AltFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Besides its widgets, the panel keeps only the three collaborators from the constructor, the
 * listener guard flags and the two user-edit flags; the owning NewBspDialog is disposed on OK or
 * Cancel.
 */
public class NewBspPanel extends JPanel {

    /**
     * Starts selected; while selected, the target directory and settings file widgets are disabled
     * and their text is derived from the SOPC file location.
     */
    private JCheckBox defaultLocationsEnableCheckbox;
    private JButton generateBrowseButton;
    private JTextField generateTextField;
    /**
     * Holds CPU module names found in the loaded SOPC file; it starts disabled and setSopcPath
     * enables it once at least one CPU is found.
     */
    private JComboBox cpuComboBox;
    private JButton cancelButton;
    private JPanel cpuPanel;
    /**
     * Selected by default; its state goes both into the PathConvert built in createBSP and into
     * the createNewBsp call.
     */
    private JCheckBox relativePathEnableCheckbox;
    /**
     * Shows display names, not BSP type keys; code turns a display name back into its key by
     * scanning the map returned by getAvailableBspTypes.
     */
    private JComboBox osComboBox;
    /**
     * After each refill the first entry is the literal default, followed by the versions of the
     * selected BSP type.
     */
    private JComboBox osVersionComboBox;
    private JTextField settingFileTextField;
    private JButton settingsFileBrowseButton;
    private JLabel settingsFileLabel;
    private JButton okButton;
    private JButton tclScriptBrowseButton;
    /**
     * Only toggles the Tcl widgets' enabled state; enableOkButton checks the Tcl path text whether
     * or not this box is ticked.
     */
    private JCheckBox tclScriptEnableCheckbox;
    private JTextField tclScriptTextField;
    private JPanel enableRelativePathsPanel;
    private JPanel enableRelativePathsPanel1;
    private JPanel enableRelativePathsPanel2;
    private JPanel generateDirPanel;
    private JPanel generateDirPanel1;
    private JPanel hardwarePanel;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel3;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanel locationsPanel;
    private JPanel okCancelPanel;
    private JPanel osPanel;
    private JPanel softwarePanel;
    private JPanel sopcinfoPanel;
    private JTextField sopcinfoTextField;
    private JButton sopinfoBrowseButton;
    private JLabel generateLabel;
    private JLabel tclLabel;
    private JPanel tclPanel;
    private JPanel tclScriptPanel;
    /**
     * Receives every collected value in createBSP; it is set once in the constructor.
     */
    private final NewBspAction createBspAction;
    /**
     * Dialog hosting this panel; disposed after a BSP is created or when Cancel is pressed.
     */
    private final NewBspDialog parent;
    /**
     * Source of the model (BSP types, versions, supported types, test librarian) and of the editor
     * whose preferences remember the last selections and directories.
     */
    final AbstractEditorTool<BspModelProxy> tool;
    /**
     * File name appended to the target directory when the settings path is derived; it ends in
     * .bsp, so a derived path passes the extension check in enableOkButton.
     */
    private static final String SETTINGS_BSP = "settings.bsp";
    private ItemListener osComboBoxListener;
    /**
     * When false, the OS combo box listener returns at once; code clears it while clearing and
     * refilling the list so those changes neither save a preference nor start version and
     * directory updates.
     */
    boolean enableOsComboBoxListener;
    /**
     * Same guard for the version combo box listener, so programmatic refills do not overwrite the
     * saved version index.
     */
    boolean enableOsVersionComboBoxListener;
    /**
     * Same guard for the CPU combo box listener, cleared in setSopcPath so each removed or added
     * CPU name does not refilter the OS list.
     */
    boolean enableCpuComboBoxListener; 

    /**
     * Creates new form NewBspPanel
     */
    public NewBspPanel(final NewBspDialog parent,
                       final AbstractEditorTool<BspModelProxy> tool,
                       final NewBspAction action) {
        this.createBspAction = action;
        this.parent = parent;
        this.tool = tool;
        // All listeners start active; the update methods clear and restore these flags around
        // their own list changes.
        enableOsComboBoxListener = true;
        enableOsVersionComboBoxListener = true;
        enableCpuComboBoxListener = true;

        // initComponents must run first because initComponents2 attaches listeners to, and fills,
        // the widgets it creates.
        initComponents();
        initComponents2();
        // The path fields are still empty at this point, so this leaves OK disabled until paths
        // and an OS are available.
        enableOkButton();
    }

    /**
     * Attaches tooltips, key and selection listeners, fills the OS and version lists from the
     * model, then aligns the optional widgets' enabled state with the initial checkbox values.
     */
    private void initComponents2() {
        BspEditorUtils.addTooltip(EditorStrings.BSP_CREATE_BUTTON_HELP, okButton);
        BspEditorUtils.addTooltip(EditorStrings.OS_COMBO_HELP, osComboBox);
        BspEditorUtils.addTooltip(EditorStrings.OS_VERSION_COMBO_HELP, osVersionComboBox);
        // Revalidates on key release, when the field's text already includes the typed character.
        tclScriptTextField.addKeyListener(new KeyListener() {

            public void keyTyped(final KeyEvent e) {
            }

            public void keyPressed(final KeyEvent e) {
            }

            public void keyReleased(final KeyEvent e) {
                enableOkButton();
            }
        });

        // Any keystroke here marks the directory as user-set, so later CPU, OS or file changes
        // stop replacing it while the field is non-blank; the settings path is still rederived
        // from the typed directory unless the user set that too.
        generateTextField.addKeyListener(new KeyListener() {

            public void keyTyped(final KeyEvent e) {
            }

            public void keyPressed(final KeyEvent e) {
            }

            public void keyReleased(final KeyEvent e) {
                enableOkButton();
                updateSettingsFileField();
                bUserSetBspDir = true;
            }
        });

        // Marks the settings file as user-set, so updateSettingsFileField leaves it alone until
        // the default-locations box is toggled.
        settingFileTextField.addKeyListener(new KeyListener() {

            public void keyTyped(final KeyEvent e) {
            }

            public void keyPressed(final KeyEvent e) {
            }

            public void keyReleased(final KeyEvent e) {
                enableOkButton();
                bUserSetSettingsFile = true;
            }
        });

        final AbstractAction enableOkButtonAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                enableOkButton();
            }
        };
        tclScriptTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                             enableOkButtonAction);
        final AbstractAction enterSopcinfoAction = new AbstractAction() {

            public void actionPerformed(final ActionEvent e) {
                handleUpdateSopcinfoAction();
            }
        };
        sopcinfoTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                            enterSopcinfoAction);
        // Runs on every key release, so the file is reparsed whenever the typed text names an
        // existing file; partial paths return early in handleUpdateSopcinfoAction.
        sopcinfoTextField.addKeyListener(new KeyListener() {

            public void keyTyped(final KeyEvent e) {
            }

            public void keyPressed(final KeyEvent e) {
            }

            public void keyReleased(final KeyEvent e) {
                handleUpdateSopcinfoAction();
                enableOkButton();
            }
        });

        // OS types are filled before versions because updateOsVersionsComboBox reads the OS
        // selection; with no CPU listed yet, the OS list is not filtered by CPU support.
        updateOsTypesComboBox();
        updateOsVersionsComboBox();
        if (osVersionComboBox.getItemCount() > 0) {
            osVersionComboBox.setEnabled(true);
        }
        // Index 0 exists because the version list always begins with default; the version listener
        // is attached later, so this selection is not written to preferences.
        osVersionComboBox.setSelectedIndex(0);

        // On a real selection, saves the display name as bspTypeSelection, which
        // updateOsTypesComboBox uses to preselect it next time, then rebuilds the versions and,
        // under default locations, rederives the target directory, whose subfolder name contains
        // the OS type key.
        osComboBoxListener = new ItemListener() {
            public void itemStateChanged(final ItemEvent event) {
                if (!enableOsComboBoxListener)
                    return;
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    ((BspEditor) tool.getEditor()).getPreferences().setProperty("bspTypeSelection",
                                                                                ((JComboBox) event
                                                                                                .getSource()).getSelectedItem()
                                                                                                             .toString());
                }
                // Not limited to SELECTED events, so a change that deselects one item and selects
                // another rebuilds the versions for each of the two events.
                updateOsVersionsComboBox();
                if (defaultLocationsEnableCheckbox.isSelected()) {
                    updateGenerateDirField();
                }
            }
        };
        osComboBox.addItemListener(osComboBoxListener);

        osVersionComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent event) {
                if (!enableOsVersionComboBoxListener)
                    return;
                // Stores the selected index, not the version text, under bspTypeVersionSelection.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    ((BspEditor) tool.getEditor()).getPreferences().setIntegerProperty("bspTypeVersionSelection",
                                                                                ((JComboBox) event
                                                                                                .getSource()).getSelectedIndex());
                }
            }
        });

        // Stays disabled until setSopcPath finds CPU modules.
        cpuComboBox.setEnabled(false);

        // After refiltering, the target directory is rederived whether or not default locations is
        // ticked; only a user-set, non-blank directory is kept by updateGenerateDirField.
        cpuComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent event) {
                if (!enableCpuComboBoxListener)
                    return;
                // Update the OS options when the user chooses a new CPU from the CPU combo box.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    updateOsTypesComboBox();
                }
                // Runs for deselect events too, so one CPU change rederives the directory twice
                // with the same result.
                updateGenerateDirField();
            }
        });

        // The CPU label stays greyed until setSopcPath finds at least one CPU.
        jLabel9.setEnabled(false);

        // The Tcl widgets start disabled because the Tcl box starts unticked, and the location
        // widgets start disabled because default locations starts ticked.
        boolean enable = tclScriptEnableCheckbox.isSelected();
        tclScriptBrowseButton.setEnabled(enable);
        tclScriptTextField.setEnabled(enable);
        tclLabel.setEnabled(enable);
        enable = !defaultLocationsEnableCheckbox.isSelected();
        generateTextField.setEnabled(enable);
        generateBrowseButton.setEnabled(enable);
        settingFileTextField.setEnabled(enable);
        settingsFileBrowseButton.setEnabled(enable);
    }

    /**
     * Fills the osComboBox with a list of OS types that are applicable to the
     * cpu and sopc path that the user has selected.
     */
    private void updateOsTypesComboBox() {
        // A wait cursor is shown on the editor component while the model is queried and reset
        // before the combo box is touched.
        tool.getEditor().getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        final Map<String, String> nameToDisplayNameMap = new LinkedHashMap<String, String>();
        // Starts from every BSP type the model offers for the current file, copied into a
        // LinkedHashMap so entries can be removed here while the model's order is kept.
        nameToDisplayNameMap.putAll(tool.getModel().getAvailableBspTypes(sopcinfoTextField.getText(),
                                                                         null,
                                                                         true,
                                                                         false));
        // Filters only when a CPU is listed and the file path is non-blank; otherwise every
        // offered type stays. Example: offered keys a, b, c with the CPU supporting a and c
        // removes b, leaving a then c.
        if (cpuComboBox.getItemCount() != 0 && !sopcinfoTextField.getText().equals("")) {
            // A test librarian from the model is passed through when it has one; otherwise
            // getSupportedBspTypes receives null.
            ILibrarian librarian = null;
            if (tool.getModel().getTestLibrarian() != null) {
                librarian = tool.getModel().getTestLibrarian();
            }
            final List<String> supportedTypes = tool.getModel()
                                                    .getSupportedBspTypes((String) cpuComboBox.getSelectedItem(),
                                                                          sopcinfoTextField.getText(),
                                                                          librarian);
            // Entries are removed through the iterator, the only way to drop keySet entries during
            // iteration without a ConcurrentModificationException.
            for (final Iterator<String> iterator = nameToDisplayNameMap.keySet().iterator(); iterator.hasNext();) {
                final String keyValue = iterator.next();
                if (!supportedTypes.contains(keyValue)) {
                    iterator.remove();
                }
            }
        }
        tool.getEditor().getComponent().setCursor(Cursor.getDefaultCursor());
        // Mutes the OS listener so clearing and refilling neither saves bspTypeSelection nor
        // triggers version and directory updates.
        enableOsComboBoxListener = false;
        osComboBox.setEnabled(false);
        osComboBox.removeAllItems();
        // Display names are added in the map's order; the first one added becomes the selection of
        // the empty-then-refilled list.
        for (final String displayName : nameToDisplayNameMap.values()) {
            osComboBox.addItem(displayName);
        }

        String selectedBspType = ((BspEditor) tool.getEditor()).getPreferences().getProperty("bspTypeSelection", "");
        // A non-editable JComboBox ignores a name that is not in its list, so a stale or empty
        // saved value leaves the first item selected. This runs while muted, so callers that need
        // matching versions must call updateOsVersionsComboBox themselves.
        osComboBox.setSelectedItem(selectedBspType);
        // The list is enabled only when non-empty; enableOkButton treats a disabled OS list as no
        // OS chosen.
        if (osComboBox.getItemCount() > 0) {
            osComboBox.setEnabled(true);
        }
        enableOsComboBoxListener = true;
    }

    /**
     * Populate the osVersionComboBox with version options supported by the BSP
     * selected in the bspTypeComboBox. Selects the first item in the list by
     * default.
     */
    protected void updateOsVersionsComboBox() {
        tool.getEditor().getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Refetched so the displayed OS name can be mapped back to its BSP type key.
        final Map<String, String> nameToDisplayNameMap = tool.getModel()
                                                             .getAvailableBspTypes(sopcinfoTextField.getText(),
                                                                                   null,
                                                                                   true,
                                                                                   false);
        tool.getEditor().getComponent().setCursor(Cursor.getDefaultCursor());
        // Mutes the OS listener too, because this method runs from inside that listener and the
        // version refill must not start another round.
        enableOsComboBoxListener = false;
        enableOsVersionComboBoxListener = false;
        osVersionComboBox.setEnabled(false);
        String bspTypeSelected = "";
        // Null when the OS list is empty; then no display name matches and bspTypeSelected keeps
        // its initial value.
        final String selectedBspTypeDisplayName = (String) osComboBox.getSelectedItem();
        for (final String key : nameToDisplayNameMap.keySet()) {
            if (nameToDisplayNameMap.get(key).equals(selectedBspTypeDisplayName)) {
                bspTypeSelected = key;
                break;
            }
        }
        osVersionComboBox.removeAllItems();
        final Set<String> versions = tool.getModel().getAvailableBspTypeVersions(bspTypeSelected);
        // bsp element must have default, this ensures it
        osVersionComboBox.addItem("default");

        for (final String version : versions) {
            osVersionComboBox.addItem(version);
        }

        osVersionComboBox.setSelectedItem(0);
        // Always enabled, since the list holds at least the default entry.
        osVersionComboBox.setEnabled(true);
        enableOsComboBoxListener = true;
        enableOsVersionComboBoxListener = true;

    }

    /**
     * Invoked when the content of the SOPC information file text field changes.
     */
    private void handleUpdateSopcinfoAction() {
        // Blank text and paths that are not existing regular files are ignored, so nothing is
        // reloaded until a real file is named.
        final String sopcPath = sopcinfoTextField.getText();
        if (sopcPath == null || sopcPath.equals("")) {
            return;
        }
        final File sopcFile = new File(sopcPath);
        if (!sopcFile.exists() || !sopcFile.isFile()) {
            return;
        }
        setSopcPath(sopcFile, true);
    }

    /**
     * Maps the OS display name back to its type key, creates the target directory when missing,
     * gives the model a PathConvert built from the location fields, then calls createNewBsp with
     * the CPU, file path, version text and Tcl options.
     */
    public void createBSP() {

        final String bspDisplayName = (String) osComboBox.getSelectedItem();
        final Map<String, String> nameToDisplayNameMap = tool.getModel()
                                                             .getAvailableBspTypes(sopcinfoTextField.getText(),
                                                                                   null,
                                                                                   true,
                                                                                   false);
        // Stays null if no key's display name equals the selection. OK is enabled only while the
        // OS list is enabled, which needs at least one item, so bspDisplayName is non-null here.
        String bspName = null;
        for (final String possibleName : nameToDisplayNameMap.keySet()) {
            final String possibleDisplayName = nameToDisplayNameMap.get(possibleName);
            if (bspDisplayName.equals(possibleDisplayName)) {
                bspName = possibleName;
                break;
            }
        }

        // mkdirs also creates missing parent folders before the model and action receive the path.
        final File bspDirFile = new File(generateTextField.getText());
        if (!bspDirFile.exists()) {
            bspDirFile.mkdirs();
        }

        final String cpuName = (String) cpuComboBox.getSelectedItem();
        final String sopcPath = sopcinfoTextField.getText();


        // Combines the relative-path flag with the target directory and settings file text, and is
        // handed to the model before the action runs.
        PathConvert pc = new PathConvert(relativePathEnableCheckbox.isSelected(),
                generateTextField.getText(), settingFileTextField.getText());


        tool.getModel().setGenerateDirectory(pc);

        // Passed as the shown text, which may be the literal default entry.
        final String bspVersionType = (String) osVersionComboBox.getSelectedItem();

        // The Tcl path is passed together with its checkbox flag even when the box is unticked.
        createBspAction.createNewBsp(new File(settingFileTextField.getText()), bspName, bspVersionType, cpuName,
                sopcPath, null, tclScriptTextField.getText(), tclScriptEnableCheckbox.isSelected(),
                relativePathEnableCheckbox.isSelected());
    }

    /**
     * Files ending in the sopcinfo suffix are parsed through EnsembleReport; any other file goes
     * to SopcSystem.create as a path. Then the CPU list is rebuilt, the path is stored in the
     * field and preferences, the OS list is refiltered and OK revalidated.
     */
    protected void setSopcPath(final File cwdRelativeSopcPathFile, Boolean bRelativePathCheck) {
        // OK stays disabled during the load; enableOkButton at the end decides its final state.
        okButton.setEnabled(false);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SopcSystem sopcSystem = null;
        if (cwdRelativeSopcPathFile.getName().endsWith(EditorStrings.SOPCINFO_FILE_SUFFIX.toString())) {
            final EnsembleReport ensembleReport = EnsembleReport.create(cwdRelativeSopcPathFile.getPath());
            if (ensembleReport != null) {
                // A parse failure is logged and leaves sopcSystem null, which leads to the
                // invalid-file warning below.
                try {
                    sopcSystem = SopcSystem.create(ensembleReport);
                } catch (final Exception e) {
                    this.setCursor(Cursor.getDefaultCursor());
                    LoggingModelUtils.logError(e);
                }
            }
        } else {
            sopcSystem = SopcSystem.create(cwdRelativeSopcPathFile.getPath());
        }
        // Muted so removing and adding CPU names does not refilter the OS list per item; one
        // explicit refresh follows at the end.
        enableCpuComboBoxListener = false;
        cpuComboBox.removeAllItems();
        if (sopcSystem != null) {
            // The message console is cleared before each found CPU is logged verbosely.
            tool.getModel().resetMessageConsole();
            for (final SopcModule cpuModule : CpuArchitectureUtils.getAllCpuModules(sopcSystem)) {
                LoggingModelUtils.logVerbose(EditorStrings.LOCATING_SOPC_CPU,
                                             cpuModule.getName());
                cpuComboBox.addItem(cpuModule.getName());
            }
            // The CPU list and label are enabled only when at least one CPU module exists; with
            // none, the box keeps its previous enabled state.
            if (cpuComboBox.getItemCount() > 0) {
                cpuComboBox.setEnabled(true);
                jLabel9.setEnabled(true);
            }

        } else {
            String message = null;
            try {
                // The warning text embeds the file's canonical path; if resolving it throws, the
                // error is logged and the dialog shows a null message.
                message = MessageFormat.format(EditorStrings.INVALID_SOPCINFO_MESSAGE.toString(),
                                               AltFile.localSlash(cwdRelativeSopcPathFile.getCanonicalPath()));
            } catch (IOException e) {
                LoggingModelUtils.logError(e);
            }
            JOptionPane.showMessageDialog(this, message, "Invalid Sopc Design File Path",
                                          JOptionPane.WARNING_MESSAGE);
        }
        enableCpuComboBoxListener = true;
        // Setting text from code fires no key events, so this does not call
        // handleUpdateSopcinfoAction again. The path and the sopcDirectoryPath preference are
        // written even when loading failed.
        sopcinfoTextField.setText(AltFile.localSlash(cwdRelativeSopcPathFile.getPath()));

        ((BspEditor) tool.getEditor()).getPreferences()
                                      .setProperty("sopcDirectoryPath", cwdRelativeSopcPathFile.getPath());

        // Runs after the CPU listener is restored and the list rebuilt, so the OS filter sees the
        // first CPU, which addItem selected on the emptied list, and the new file path.
        updateOsTypesComboBox();
        this.setCursor(Cursor.getDefaultCursor());
        enableOkButton();
    }

    public JComponent getSopcTextField() {
        return sopcinfoTextField;
    }

    /**
     * Disables OK first and re-enables it only after every check passes, so any early return
     * leaves it disabled. Example: target /w/bsp, settings /w/bsp/settings.BSP, an enabled OS list
     * and a blank Tcl field pass; a settings name ending .txt fails.
     */
    protected void enableOkButton() {
        okButton.setEnabled(false);
        final String generatePath = generateTextField.getText();
        if ((generatePath == null) || generatePath.equals("")) {
            return;
        }

        final String settingFile = settingFileTextField.getText();
        if ((settingFile == null) || (0 == settingFile.length())) {
            return;
        }

        // The settings file must have a .bsp extension (case insensitive).
        if (!settingFile.toLowerCase().endsWith(".bsp")) {
            return;
        }

        // The OS list is disabled while it is being refilled and whenever it is empty.
        if (!osComboBox.isEnabled()) {
            return;

        }
        // The Tcl path is checked regardless of the Tcl checkbox; when non-blank it must exist and
        // end with the Tcl suffix, compared case-sensitively unlike the .bsp check.
        final String tclPath = tclScriptTextField.getText();
        if (tclPath == null || tclPath.equals("")) {
            // no Tcl script given, nothing to check
        } else if (!new File(tclPath).exists()) {
            return;
        } else if (!tclPath.endsWith(EditorStrings.TCL_FILE_SUFFIX.toString())) {
            return;
        }
        okButton.setEnabled(true);
        // Registers OK as the root pane's default button so Enter activates it; this needs the
        // panel to be inside a root pane when the checks pass.
        getRootPane().setDefaultButton(okButton);
    }

    /*
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        hardwarePanel = new JPanel();
        sopcinfoPanel = new JPanel();
        jLabel8 = new JLabel();
        jPanel8 = new JPanel();
        sopcinfoTextField = new JTextField();
        jPanel9 = new JPanel();
        sopinfoBrowseButton = new JButton();
        cpuPanel = new JPanel();
        jLabel9 = new JLabel();
        jPanel10 = new JPanel();
        cpuComboBox = new JComboBox();
        softwarePanel = new JPanel();
        osPanel = new JPanel();
        jLabel10 = new JLabel();
        jPanel11 = new JPanel();
        osComboBox = new JComboBox();
        jLabel11 = new JLabel();
        jPanel18 = new JPanel();
        osVersionComboBox = new JComboBox();
        locationsPanel = new JPanel();
        enableRelativePathsPanel1 = new JPanel();
        jLabel15 = new JLabel();
        defaultLocationsEnableCheckbox = new JCheckBox();
        generateDirPanel = new JPanel();
        generateLabel = new JLabel();
        jPanel14 = new JPanel();
        generateTextField = new JTextField();
        jPanel15 = new JPanel();
        generateBrowseButton = new JButton();
        generateDirPanel1 = new JPanel();
        settingsFileLabel = new JLabel();
        jPanel16 = new JPanel();
        settingFileTextField = new JTextField();
        jPanel17 = new JPanel();
        settingsFileBrowseButton = new JButton();
        enableRelativePathsPanel = new JPanel();
        jLabel14 = new JLabel();
        relativePathEnableCheckbox = new JCheckBox();
        tclPanel = new JPanel();
        enableRelativePathsPanel2 = new JPanel();
        jLabel16 = new JLabel();
        tclScriptEnableCheckbox = new JCheckBox();
        tclScriptPanel = new JPanel();
        tclLabel = new JLabel();
        jPanel12 = new JPanel();
        tclScriptTextField = new JTextField();
        jPanel13 = new JPanel();
        tclScriptBrowseButton = new JButton();
        okCancelPanel = new JPanel();
        jPanel3 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setAlignmentX(0.0F);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        hardwarePanel.setBorder(BorderFactory.createTitledBorder(null, "Hardware", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 0)));
        hardwarePanel.setLayout(new BoxLayout(hardwarePanel, BoxLayout.Y_AXIS));

        sopcinfoPanel.setAlignmentX(0.0F);
        sopcinfoPanel.setMaximumSize(new Dimension(10000, 25));
        sopcinfoPanel.setMinimumSize(new Dimension(600, 25));
        sopcinfoPanel.setOpaque(false);
        sopcinfoPanel.setPreferredSize(new Dimension(600, 25));
        sopcinfoPanel.setLayout(new BoxLayout(sopcinfoPanel, BoxLayout.LINE_AXIS));

        jLabel8.setBackground(new Color(0, 0, 0));
        jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel8.setText("SOPC Information File name:");
        jLabel8.setAlignmentX(0.5F);
        jLabel8.setMaximumSize(new Dimension(170, 20));
        jLabel8.setMinimumSize(new Dimension(170, 20));
        jLabel8.setPreferredSize(new Dimension(170, 20));
        sopcinfoPanel.add(jLabel8);

        jPanel8.setMaximumSize(new Dimension(10, 10));
        sopcinfoPanel.add(jPanel8);

        sopcinfoTextField.setDisabledTextColor(new Color(0, 0, 0));
        // A maximum width of Integer.MAX_VALUE lets the field take all spare row width while its
        // height stays 20.
        sopcinfoTextField.setMaximumSize(new Dimension(0x7fffffff, 20));
        sopcinfoTextField.setMinimumSize(new Dimension(11, 20));
        sopcinfoTextField.setName("sopc_location_text");
        sopcinfoTextField.setPreferredSize(new Dimension(300, 20));
        sopcinfoPanel.add(sopcinfoTextField);

        jPanel9.setMaximumSize(new Dimension(10, 10));
        sopcinfoPanel.add(jPanel9);

        sopinfoBrowseButton.setText("...");
        sopinfoBrowseButton.setMaximumSize(new Dimension(30, 20));
        sopinfoBrowseButton.setMinimumSize(new Dimension(30, 20));
        sopinfoBrowseButton.setPreferredSize(new Dimension(30, 20));
        sopinfoBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sopinfoBrowseButtonActionPerformed(evt);
            }
        });
        sopcinfoPanel.add(sopinfoBrowseButton);

        hardwarePanel.add(sopcinfoPanel);

        cpuPanel.setAlignmentX(0.0F);
        cpuPanel.setMaximumSize(new Dimension(10000, 25));
        cpuPanel.setMinimumSize(new Dimension(600, 25));
        cpuPanel.setOpaque(false);
        cpuPanel.setPreferredSize(new Dimension(600, 25));
        cpuPanel.setLayout(new BoxLayout(cpuPanel, BoxLayout.LINE_AXIS));

        jLabel9.setBackground(new Color(0, 0, 0));
        jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel9.setText("CPU name:");
        jLabel9.setAlignmentX(0.5F);
        jLabel9.setMaximumSize(new Dimension(170, 20));
        jLabel9.setMinimumSize(new Dimension(170, 20));
        jLabel9.setPreferredSize(new Dimension(170, 20));
        cpuPanel.add(jLabel9);

        jPanel10.setMaximumSize(new Dimension(10, 10));
        cpuPanel.add(jPanel10);

        cpuComboBox.setMaximumSize(new Dimension(200, 20));
        cpuComboBox.setMinimumSize(new Dimension(200, 20));
        cpuComboBox.setName("cpu-name-combo");
        cpuComboBox.setPreferredSize(new Dimension(200, 20));
        cpuPanel.add(cpuComboBox);

        hardwarePanel.add(cpuPanel);

        add(hardwarePanel);

        softwarePanel.setBorder(BorderFactory.createTitledBorder(null, "Software", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 0)));
        softwarePanel.setMaximumSize(new Dimension(10020, 230));
        softwarePanel.setMinimumSize(new Dimension(200, 230));
        softwarePanel.setPreferredSize(new Dimension(620, 230));
        softwarePanel.setLayout(new BoxLayout(softwarePanel, BoxLayout.Y_AXIS));

        osPanel.setAlignmentX(0.0F);
        osPanel.setMaximumSize(new Dimension(10000, 35));
        osPanel.setMinimumSize(new Dimension(600, 35));
        osPanel.setOpaque(false);
        osPanel.setPreferredSize(new Dimension(600, 35));
        osPanel.setLayout(new BoxLayout(osPanel, BoxLayout.LINE_AXIS));

        jLabel10.setBackground(new Color(0, 0, 0));
        jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel10.setText("Operating system:");
        jLabel10.setAlignmentX(0.5F);
        jLabel10.setMaximumSize(new Dimension(170, 20));
        jLabel10.setMinimumSize(new Dimension(170, 20));
        jLabel10.setPreferredSize(new Dimension(170, 20));
        osPanel.add(jLabel10);

        jPanel11.setMaximumSize(new Dimension(10, 10));
        osPanel.add(jPanel11);

        osComboBox.setMaximumSize(new Dimension(200, 20));
        osComboBox.setMinimumSize(new Dimension(200, 20));
        osComboBox.setName("bsp_type_combo");
        osComboBox.setPreferredSize(new Dimension(200, 20));
        osPanel.add(osComboBox);

        jLabel11.setBackground(new Color(0, 0, 0));
        jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel11.setText("Version:");
        jLabel11.setAlignmentX(0.5F);
        jLabel11.setMaximumSize(new Dimension(60, 20));
        jLabel11.setMinimumSize(new Dimension(60, 20));
        jLabel11.setPreferredSize(new Dimension(60, 20));
        osPanel.add(jLabel11);

        jPanel18.setMaximumSize(new Dimension(10, 10));
        osPanel.add(jPanel18);

        osVersionComboBox.setMaximumSize(new Dimension(100, 20));
        osVersionComboBox.setMinimumSize(new Dimension(100, 20));
        osVersionComboBox.setName("bsp_version_combo");
        osVersionComboBox.setPreferredSize(new Dimension(100, 20));
        osVersionComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                osVersionComboBoxActionPerformed(evt);
            }
        });
        osPanel.add(osVersionComboBox);

        softwarePanel.add(osPanel);

        locationsPanel.setMaximumSize(new Dimension(10004, 105));
        locationsPanel.setMinimumSize(new Dimension(200, 105));
        locationsPanel.setPreferredSize(new Dimension(604, 105));
        locationsPanel.setLayout(new BoxLayout(locationsPanel, BoxLayout.Y_AXIS));

        enableRelativePathsPanel1.setAlignmentX(0.0F);
        enableRelativePathsPanel1.setMaximumSize(new Dimension(1000, 23));
        enableRelativePathsPanel1.setLayout(new BoxLayout(enableRelativePathsPanel1, BoxLayout.LINE_AXIS));

        jLabel15.setBackground(new Color(0, 0, 0));
        jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel15.setAlignmentX(0.5F);
        // This text-less 178-wide label serves as an indent so the checkbox lines up under the
        // fields of the rows above.
        jLabel15.setMaximumSize(new Dimension(178, 20));
        jLabel15.setMinimumSize(new Dimension(178, 20));
        jLabel15.setPreferredSize(new Dimension(178, 20));
        enableRelativePathsPanel1.add(jLabel15);

        // initComponents2 reads this initial state to disable the location widgets.
        defaultLocationsEnableCheckbox.setSelected(true);
        defaultLocationsEnableCheckbox.setText("Use default locations");
        defaultLocationsEnableCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLocationsEnableCheckboxActionPerformed(evt);
            }
        });
        enableRelativePathsPanel1.add(defaultLocationsEnableCheckbox);

        locationsPanel.add(enableRelativePathsPanel1);

        generateDirPanel.setAlignmentX(0.0F);
        generateDirPanel.setMaximumSize(new Dimension(10000, 25));
        generateDirPanel.setMinimumSize(new Dimension(600, 25));
        generateDirPanel.setOpaque(false);
        generateDirPanel.setPreferredSize(new Dimension(600, 25));
        generateDirPanel.setLayout(new BoxLayout(generateDirPanel, BoxLayout.LINE_AXIS));

        generateLabel.setBackground(new Color(0, 0, 0));
        generateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        generateLabel.setText("BSP target directory:");
        generateLabel.setAlignmentX(0.5F);
        generateLabel.setMaximumSize(new Dimension(170, 20));
        generateLabel.setMinimumSize(new Dimension(170, 20));
        generateLabel.setPreferredSize(new Dimension(170, 20));
        generateDirPanel.add(generateLabel);

        jPanel14.setMaximumSize(new Dimension(10, 10));
        generateDirPanel.add(jPanel14);

        generateTextField.setDisabledTextColor(new Color(0, 0, 0));
        generateTextField.setMaximumSize(new Dimension(0x7fffffff, 20));
        generateTextField.setMinimumSize(new Dimension(11, 20));
        generateTextField.setName("bsp_location_text");
        generateTextField.setPreferredSize(new Dimension(300, 20));
        generateDirPanel.add(generateTextField);

        jPanel15.setMaximumSize(new Dimension(10, 10));
        generateDirPanel.add(jPanel15);

        generateBrowseButton.setText("...");
        generateBrowseButton.setMaximumSize(new Dimension(30, 20));
        generateBrowseButton.setMinimumSize(new Dimension(30, 20));
        generateBrowseButton.setPreferredSize(new Dimension(30, 20));
        generateBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                generateBrowseButtonActionPerformed(evt);
            }
        });
        generateDirPanel.add(generateBrowseButton);

        locationsPanel.add(generateDirPanel);

        generateDirPanel1.setAlignmentX(0.0F);
        generateDirPanel1.setMaximumSize(new Dimension(10000, 25));
        generateDirPanel1.setMinimumSize(new Dimension(600, 25));
        generateDirPanel1.setOpaque(false);
        generateDirPanel1.setPreferredSize(new Dimension(600, 25));
        generateDirPanel1.setLayout(new BoxLayout(generateDirPanel1, BoxLayout.LINE_AXIS));

        settingsFileLabel.setBackground(new Color(0, 0, 0));
        settingsFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        settingsFileLabel.setText("BSP Settings File name:");
        settingsFileLabel.setAlignmentX(0.5F);
        settingsFileLabel.setMaximumSize(new Dimension(170, 20));
        settingsFileLabel.setMinimumSize(new Dimension(170, 20));
        settingsFileLabel.setPreferredSize(new Dimension(170, 20));
        generateDirPanel1.add(settingsFileLabel);

        jPanel16.setMaximumSize(new Dimension(10, 10));
        generateDirPanel1.add(jPanel16);

        settingFileTextField.setDisabledTextColor(new Color(0, 0, 0));
        settingFileTextField.setMaximumSize(new Dimension(0x7fffffff, 20));
        settingFileTextField.setMinimumSize(new Dimension(11, 20));
        settingFileTextField.setName("settings_location_text");
        settingFileTextField.setPreferredSize(new Dimension(300, 20));
        generateDirPanel1.add(settingFileTextField);

        jPanel17.setMaximumSize(new Dimension(10, 10));
        generateDirPanel1.add(jPanel17);

        settingsFileBrowseButton.setText("...");
        settingsFileBrowseButton.setMaximumSize(new Dimension(30, 20));
        settingsFileBrowseButton.setMinimumSize(new Dimension(30, 20));
        settingsFileBrowseButton.setPreferredSize(new Dimension(30, 20));
        settingsFileBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsFileBrowseButtonActionPerformed(evt);
            }
        });
        generateDirPanel1.add(settingsFileBrowseButton);

        locationsPanel.add(generateDirPanel1);

        enableRelativePathsPanel.setAlignmentX(0.0F);
        enableRelativePathsPanel.setLayout(new BoxLayout(enableRelativePathsPanel, BoxLayout.LINE_AXIS));

        jLabel14.setBackground(new Color(0, 0, 0));
        jLabel14.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel14.setAlignmentX(0.5F);
        jLabel14.setMaximumSize(new Dimension(178, 20));
        jLabel14.setMinimumSize(new Dimension(178, 20));
        jLabel14.setPreferredSize(new Dimension(178, 20));
        enableRelativePathsPanel.add(jLabel14);

        // Selected initially, so relative settings file paths are the default choice.
        relativePathEnableCheckbox.setSelected(true);
        relativePathEnableCheckbox.setText("Enable Settings File relative paths");
        enableRelativePathsPanel.add(relativePathEnableCheckbox);

        locationsPanel.add(enableRelativePathsPanel);

        softwarePanel.add(locationsPanel);

        tclPanel.setMaximumSize(new Dimension(10000, 60));
        tclPanel.setMinimumSize(new Dimension(100, 60));
        tclPanel.setPreferredSize(new Dimension(600, 60));
        tclPanel.setLayout(new BoxLayout(tclPanel, BoxLayout.Y_AXIS));

        enableRelativePathsPanel2.setAlignmentX(0.0F);
        enableRelativePathsPanel2.setLayout(new BoxLayout(enableRelativePathsPanel2, BoxLayout.LINE_AXIS));

        jLabel16.setBackground(new Color(0, 0, 0));
        jLabel16.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel16.setAlignmentX(0.5F);
        jLabel16.setMaximumSize(new Dimension(178, 20));
        jLabel16.setMinimumSize(new Dimension(178, 20));
        jLabel16.setPreferredSize(new Dimension(178, 20));
        enableRelativePathsPanel2.add(jLabel16);

        // Left unselected, so the Tcl row starts disabled.
        tclScriptEnableCheckbox.setText("Enable Additional Tcl script");
        tclScriptEnableCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tclScriptEnableCheckboxActionPerformed(evt);
            }
        });
        enableRelativePathsPanel2.add(tclScriptEnableCheckbox);

        tclPanel.add(enableRelativePathsPanel2);

        tclScriptPanel.setAlignmentX(0.0F);
        tclScriptPanel.setMaximumSize(new Dimension(10000, 25));
        tclScriptPanel.setMinimumSize(new Dimension(600, 25));
        tclScriptPanel.setOpaque(false);
        tclScriptPanel.setPreferredSize(new Dimension(600, 25));
        tclScriptPanel.setLayout(new BoxLayout(tclScriptPanel, BoxLayout.LINE_AXIS));

        tclLabel.setBackground(new Color(0, 0, 0));
        tclLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tclLabel.setText("Additional Tcl script:");
        tclLabel.setAlignmentX(0.5F);
        tclLabel.setMaximumSize(new Dimension(170, 20));
        tclLabel.setMinimumSize(new Dimension(170, 20));
        tclLabel.setPreferredSize(new Dimension(170, 20));
        tclScriptPanel.add(tclLabel);

        jPanel12.setMaximumSize(new Dimension(10, 10));
        tclScriptPanel.add(jPanel12);

        tclScriptTextField.setDisabledTextColor(new Color(0, 0, 0));
        tclScriptTextField.setMaximumSize(new Dimension(0x7fffffff, 20));
        tclScriptTextField.setMinimumSize(new Dimension(11, 20));
        tclScriptTextField.setName("tcl-script-location");
        tclScriptTextField.setPreferredSize(new Dimension(300, 20));
        tclScriptPanel.add(tclScriptTextField);

        jPanel13.setMaximumSize(new Dimension(10, 10));
        tclScriptPanel.add(jPanel13);

        tclScriptBrowseButton.setText("...");
        tclScriptBrowseButton.setMaximumSize(new Dimension(30, 20));
        tclScriptBrowseButton.setMinimumSize(new Dimension(30, 20));
        tclScriptBrowseButton.setPreferredSize(new Dimension(30, 20));
        tclScriptBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tclScriptBrowseButtonActionPerformed(evt);
            }
        });
        tclScriptPanel.add(tclScriptBrowseButton);

        tclPanel.add(tclScriptPanel);

        softwarePanel.add(tclPanel);

        add(softwarePanel);

        okCancelPanel.setAlignmentX(0.0F);
        okCancelPanel.setMaximumSize(new Dimension(32767, 40));
        okCancelPanel.setMinimumSize(new Dimension(600, 40));
        okCancelPanel.setPreferredSize(new Dimension(600, 40));
        // Right-aligned FlowLayout keeps OK and Cancel at the panel's right edge at any width.
        okCancelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jPanel3.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.setMaximumSize(new Dimension(81, 23));
        okButton.setMinimumSize(new Dimension(81, 23));
        okButton.setName("create_bsp_button");
        okButton.setPreferredSize(new Dimension(85, 20));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel3.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setMaximumSize(new Dimension(81, 23));
        cancelButton.setMinimumSize(new Dimension(81, 23));
        cancelButton.setPreferredSize(new Dimension(85, 20));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel3.add(cancelButton);

        okCancelPanel.add(jPanel3);

        add(okCancelPanel);
    }

    /**
     * Opens a chooser restricted by SopcFileFilter; the methods overridden below are the callbacks
     * AbstractFileChooser uses.
     */
    private void sopinfoBrowseButtonActionPerformed(final ActionEvent evt) {
        final IFileChooser fileChooser = new AbstractFileChooser(this) {

            public Set<FileFilter> getFilters() {
                final Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                filters.add(new SopcFileFilter());
                return filters;
            }

            public void handleNotApproved() {
                enableOkButton();
            }

            public String getTitle() {
                return "Select SOPC Information File";
            }

            // Starts at the path in the field when it exists, otherwise at the last saved
            // sopcDirectoryPath, which can be null when nothing was saved yet.
            public String getCurrentDir() {
                String currentDir = null;
                final String textFieldValue = sopcinfoTextField.getText();
                if (textFieldValue != null && !textFieldValue.equals("")
                        && new File(textFieldValue).exists()) {
                    currentDir = textFieldValue;
                }
                if (currentDir == null) {
                    currentDir = ((BspEditor) tool.getEditor()).getPreferences()
                            .getProperty("sopcDirectoryPath", null);
                }
                return currentDir;
            }

            public String getApproveButtonStr() {
                return "Select";
            }

            // Only names ending in the sopcinfo or swinfo suffix are accepted; others are dropped
            // without a message. An accepted file is loaded, and under default locations the
            // target directory is rederived from its folder.
            public void setApprovedFile(final File selectedFile) {
                final String fileName = selectedFile.getPath();
                if (!fileName.endsWith(EditorStrings.SOPCINFO_FILE_SUFFIX.toString())
                        && !fileName.endsWith(EditorStrings.SWINFO_FILE_SUFFIX.toString())) {
                    return;
                }
                if (!selectedFile.isDirectory()) {
                    setSopcPath(selectedFile, true);
                    ((BspEditor) tool.getEditor()).getPreferences().setProperty("sopcDirectoryPath",
                            selectedFile.getPath());
                    enableOkButton();
                    if (defaultLocationsEnableCheckbox.isSelected()) {
                        updateGenerateDirField();
                    }
                }
            }

            public void handleErrorApproved() {
            }
        };
        fileChooser.showDialog(false);
    }

    /**
     * Same chooser pattern with TclScriptFileFilter, starting at the field's path or the saved
     * tclDirectoryPath.
     */
    private void tclScriptBrowseButtonActionPerformed(final ActionEvent evt) {

        final IFileChooser fileChooser = new AbstractFileChooser(this) {

            public Set<FileFilter> getFilters() {
                final Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                filters.add(new TclScriptFileFilter());
                return filters;
            }

            public void handleNotApproved() {
                enableOkButton();
            }

            public String getTitle() {
                return "Select Additional Tcl Script";
            }

            public String getCurrentDir() {
                String currentDir = null;
                final String textFieldValue = tclScriptTextField.getText();
                if (textFieldValue != null && !textFieldValue.equals("")
                        && new File(textFieldValue).exists()) {
                    currentDir = textFieldValue;
                }
                if (currentDir == null) {
                    currentDir = ((BspEditor) tool.getEditor()).getPreferences()
                            .getProperty("tclDirectoryPath", null);
                }
                return currentDir;
            }

            public String getApproveButtonStr() {
                return "Select";
            }

            public void setApprovedFile(final File selectedFile) {
                final String fileName = selectedFile.getPath();
                // Only an existing regular file is taken; its path becomes the field text and the
                // tclDirectoryPath preference.
                if (selectedFile.isFile()) {
                    tclScriptTextField.setText(selectedFile.getPath());
                    ((BspEditor) tool.getEditor()).getPreferences().setProperty("tclDirectoryPath",
                            selectedFile.getPath());
                    enableOkButton();
                }
            }

            // Shows an error dialog over the editor component; the other choosers leave this
            // callback empty.
            public void handleErrorApproved() {
                final Component parent = tool.getEditor().getComponent();
                JOptionPane.showMessageDialog(parent, "Error selecting Tcl file to run",
                        "Run Tcl Error", JOptionPane.ERROR_MESSAGE);
            }
        };
        fileChooser.showDialog(false);
    }

    /**
     * If the target directory exists, the user must confirm; only OK, whose value is 0, continues,
     * while Cancel or closing the prompt returns and keeps this dialog open. createBSP runs on the
     * event thread before the dialog is disposed.
     */
    private void okButtonActionPerformed(final ActionEvent evt) {
        final String bspPath = generateTextField.getText();
        if (new File(bspPath).exists()) {
            final int option = JOptionPane.showConfirmDialog(this, EditorStrings.OVERWRITE_BSP_DIR.toString(),
                                                             "Overwrite BSP Directory Warning",
                                                             JOptionPane.OK_CANCEL_OPTION);
            if (0 != option) {
                return;
            }
            new File(bspPath).mkdirs();
        }

        createBSP();
        parent.dispose();
    }

    /**
     * Closes the dialog without touching the model or the action.
     */
    private void cancelButtonActionPerformed(final ActionEvent evt) {
        parent.dispose();
    }

    /**
     * No file filters and directories only; the start folder falls back to the bspDirectoryPath
     * preference.
     */
    private void generateBrowseButtonActionPerformed(final ActionEvent evt) {
        final IFileChooser fileChooser = new AbstractFileChooser(this) {

            public Set<FileFilter> getFilters() {
                return null;
            }

            public void handleNotApproved() {
                enableOkButton();
            }

            public String getTitle() {
                return "Select target BSP directory";
            }

            public boolean getDirectoriesOnly() {
                return true;
            }

            public String getCurrentDir() {
                String currentDir = null;
                final String textFieldValue = generateTextField.getText();
                if (textFieldValue != null && !textFieldValue.equals("")
                        && new File(textFieldValue).exists()) {
                    currentDir = textFieldValue;
                }
                if (currentDir == null) {
                    currentDir = ((BspEditor) tool.getEditor()).getPreferences()
                            .getProperty("bspDirectoryPath", null);
                }
                return currentDir;
            }

            public String getApproveButtonStr() {
                return "Select";
            }

            public void setApprovedFile(final File selectedFile) {
                final String fileName = selectedFile.getPath();
                // A chosen directory is marked user-set, so updateGenerateDirField keeps it, saves
                // it as bspDirectoryPath and rederives the settings file unless that was user-set.
                if (selectedFile.isDirectory()) {
                    generateTextField.setText(selectedFile.getPath());
                    bUserSetBspDir = true;
                    updateGenerateDirField();
                }
            }

            public void handleErrorApproved() {
            }
        };
        fileChooser.showDialog(false);
    }

    /**
     * Uses BspSettingsFileFilter and shares the bspDirectoryPath fallback with the target
     * directory chooser.
     */
    private void settingsFileBrowseButtonActionPerformed(final ActionEvent evt) {
        final IFileChooser fileChooser = new AbstractFileChooser(this) {

            public Set<FileFilter> getFilters() {
                final Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                filters.add(new BspSettingsFileFilter());
                return filters;
            }

            public void handleNotApproved() {
                enableOkButton();
            }

            public String getTitle() {
                return "Select BSP Settings File";
            }

            public boolean getDirectoriesOnly() {
                return false;
            }

            public String getCurrentDir() {
                String currentDir = null;
                final String textFieldValue = settingFileTextField.getText();
                if (textFieldValue != null && !textFieldValue.equals("")
                        && new File(textFieldValue).exists()) {
                    currentDir = textFieldValue;
                }
                if (currentDir == null) {
                    currentDir = ((BspEditor) tool.getEditor()).getPreferences()
                            .getProperty("bspDirectoryPath", null);
                }
                return currentDir;
            }

            public String getApproveButtonStr() {
                return "Select";
            }

            public void setApprovedFile(final File selectedFile) {
                final String fileName = selectedFile.getPath();
                // The file is marked user-set before updateSettingsFileField runs, so that call
                // keeps it and only revalidates OK; enableOkButton then rejects names not ending
                // in .bsp.
                if (selectedFile.isFile()) {
                    settingFileTextField.setText(selectedFile.getPath());
                    bUserSetSettingsFile = true;
                    updateSettingsFileField();
                }
            }

            public void handleErrorApproved() {
            }
        };
        fileChooser.showDialog(false);
    }
    /**
     * Set when the user types in or browses to the target directory; cleared whenever the
     * default-locations box is toggled.
     */
    private boolean bUserSetBspDir;
    /**
     * Set when the user types in or browses to the settings file; cleared the same way as
     * bUserSetBspDir.
     */
    private boolean bUserSetSettingsFile;

    /**
     * Only toggles enabled state; any typed Tcl path stays and is still checked by enableOkButton.
     */
    private void tclScriptEnableCheckboxActionPerformed(final ActionEvent evt) {
        final boolean enable = tclScriptEnableCheckbox.isSelected();
        tclScriptBrowseButton.setEnabled(enable);
        tclScriptTextField.setEnabled(enable);
        tclLabel.setEnabled(enable);
    }

    /**
     * Either way the box is toggled, both user-set flags are cleared and the directory is
     * rederived, so typed paths give way to defaults whenever the SOPC file exists.
     */
    private void defaultLocationsEnableCheckboxActionPerformed(final ActionEvent evt) {
        final boolean enable = !defaultLocationsEnableCheckbox.isSelected();
        generateTextField.setEnabled(enable);
        generateBrowseButton.setEnabled(enable);
        settingFileTextField.setEnabled(enable);
        settingsFileBrowseButton.setEnabled(enable);
        bUserSetBspDir = false;
        bUserSetSettingsFile = false;
        updateGenerateDirField();
    }

    private void osVersionComboBoxActionPerformed(final ActionEvent evt) {
    }

    /**
     * Builds the parent folder of the SOPC file, then software, then the OS key plus an underscore
     * and bsp. Example: /p/q/sys.sopcinfo with OS key abc gives /p/q/software/abc_bsp; with no
     * matching OS it gives /p/q/software/bsp.
     */
    void updateGenerateDirField() {
        // Only overwrite the target directory if the user has not set it
        // manually or if it is currently blank.
        if (bUserSetBspDir == false || generateTextField.getText().equals("")) {
            // derive the bsp directory from the sopc file location and the selected OS
            final Map<String, String> nameToDisplayNameMap = tool.getModel()
                                                                 .getAvailableBspTypes(sopcinfoTextField.getText(),
                                                                                       null,
                                                                                       true,
                                                                                       false);
            final String sopcFileStr = sopcinfoTextField.getText();
            final File sopcFile = new File(sopcFileStr);
            String subDir = "";
            // When the SOPC file does not exist, the field keeps its text.
            if (sopcFile.exists()) {
                final String osDisplayName = (String) osComboBox.getSelectedItem();
                for (final String osType : nameToDisplayNameMap.keySet()) {
                    if (nameToDisplayNameMap.get(osType).equals(osDisplayName)) {
                        subDir = osType + "_";
                        break;
                    }
                }
                
                String bspPath = sopcFile.getParent() + "/" + "software" + "/"
                                   + subDir + "bsp";
                // AltFile.localSlash rewrites the forward slashes joined above into the form it
                // produces for the local platform.
                generateTextField.setText(AltFile.localSlash(bspPath));
            }
        }
        ((BspEditor) tool.getEditor()).getPreferences().setProperty("bspDirectoryPath", generateTextField.getText());
        // The field's text, derived or not, has just been saved as bspDirectoryPath, the start
        // folder for both location choosers; the settings file is then rederived, which also
        // revalidates OK.
        updateSettingsFileField();
    }

    /**
     * Sets the settings path to the target directory plus settings.bsp unless the user chose one
     * and it is non-blank. Example: /p/q/software/abc_bsp gives
     * /p/q/software/abc_bsp/settings.bsp. A blank target leaves the field unchanged, and OK is
     * revalidated in every case.
     */
    private void updateSettingsFileField() {
        if ((bUserSetSettingsFile == false) || (settingFileTextField.getText().equals(""))) {
            String generateDir = generateTextField.getText();
            if (!(generateDir.equals(""))) {
                String settingsFilePath = generateDir + "/" + SETTINGS_BSP;  
                settingFileTextField.setText(AltFile.localSlash(settingsFilePath));
            }
        }
        // make sure the button gets enabled.
        enableOkButton();
    }

}

/*
 * Swing form that collects what is needed to create a new HPS board support package: a preloader
 * handoff directory holding hps.xml and emif.xml, an OS type and version, a target directory, a
 * .bsp settings file, an optional Tcl script and a relative-paths flag. Editing the handoff field
 * asks the BspModelProxy for BSP types, which fill the OS combo, whose selection in turn fills the
 * version combo. With default locations on, the target directory and then the settings file are
 * derived from the handoff path. Every edit ends in enableOkButton, and OK hands the resolved
 * values to NewBspAction before disposing the parent dialog.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.options.TclScriptFileFilter;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.HpsXmlUtils;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.utilities.AltFile;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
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
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class NewHpsBspPanel extends javax.swing.JPanel {

    /**
     * Name appended to the target directory when the settings path is derived, so /p/bsp becomes
     * /p/bsp/settings.bsp.
     */
    private static final String SETTINGS_BSP ="settings.bsp";
    /**
     * Kept in a field so it can be attached after the first fill of the OS combo in
     * initComponents2; it does nothing while enableOsComboBoxListener is false.
     */
    private java.awt.event.ItemListener osComboBoxListener;
    /**
     * Guards checked by the combo listeners: the update methods clear them while rebuilding a
     * combo, so the item events from removeAllItems, addItem and setSelectedItem neither overwrite
     * saved preferences nor start cascading refreshes, then set them back to true.
     */
    boolean enableOsComboBoxListener, enableOsVersionComboBoxListener, enableCpuComboBoxListener;
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox defaultLocationsEnableCheckbox;
    private javax.swing.JPanel enableRelativePathsPanel;
    private javax.swing.JPanel enableRelativePathsPanel1;
    private javax.swing.JPanel enableRelativePathsPanel2;
    private javax.swing.JButton generateBrowseButton;
    private javax.swing.JPanel generateDirPanel;
    private javax.swing.JPanel generateDirPanel1;
    private javax.swing.JLabel generateLabel;
    private javax.swing.JTextField generateTextField;
    private javax.swing.JPanel hardwarePanel;
    private javax.swing.JLabel jLabel10;

    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;

    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;

    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel18;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel locationsPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel okCancelPanel;
    private javax.swing.JComboBox osComboBox;
    private javax.swing.JPanel osPanel;
    private javax.swing.JComboBox osVersionComboBox;

    private javax.swing.JCheckBox relativePathEnableCheckbox;

    private javax.swing.JTextField settingFileTextField;
    private javax.swing.JButton settingsFileBrowseButton;
    private javax.swing.JLabel settingsFileLabel;
    private javax.swing.JPanel softwarePanel;

	private javax.swing.JPanel hpsIswInfoPanel;

	private javax.swing.JTextField hpsIswInfoTextField;

	private javax.swing.JButton hpsIswInfoBrowseButton;

    private javax.swing.JLabel tclLabel;
    private javax.swing.JPanel tclPanel;
    private javax.swing.JButton tclScriptBrowseButton;
    private javax.swing.JCheckBox tclScriptEnableCheckbox;
    private javax.swing.JPanel tclScriptPanel;
    private javax.swing.JTextField tclScriptTextField;
    /**
     * Supplies the editor, its preferences store and the BspModelProxy that lists BSP types and
     * versions for a handoff directory.
     */
    final AbstractEditorTool<BspModelProxy> tool;

    /**
     * Receives all collected values when OK is pressed; see createBSP.
     */
    private final NewBspAction createBspAction;
    /**
     * Enclosing dialog, disposed after a successful OK or on Cancel.
     */
    private final NewBspDialog parent;
    /**
     * Becomes true once the user types in or browses to a target directory; while it is true and
     * the field is non-empty, updateGenerateDirField leaves the directory text alone. Toggling the
     * default-locations checkbox clears it.
     */
    private boolean bUserSetBspDir;
    /**
     * Same role as bUserSetBspDir, but for the settings file field, read by
     * updateSettingsFileField.
     */
    private boolean bUserSetSettingsFile;

    /** Creates the panel for a new HPS BSP. */
    public NewHpsBspPanel(NewBspDialog parent, AbstractEditorTool<BspModelProxy> tool,
            NewBspAction action) {
        this.createBspAction = action;
        this.parent = parent;
        this.tool = tool;

        // Listeners start enabled; the update methods only suspend them for the length of a
        // rebuild.
        enableOsComboBoxListener = true;
        enableOsVersionComboBoxListener = true;
        enableCpuComboBoxListener = true;

        // Must come first, because initComponents2 attaches tooltips and listeners to the
        // components created here.
        initComponents();

        initComponents2();

        // The target field is still empty at this point, so this leaves OK disabled until the form
        // is filled in.
        enableOkButton();
    }

    /**
     * Second stage of setup: tooltips, key listeners, the first fill of both combos, the combo
     * item listeners and the initial enabled state of the optional rows.
     */
    private void initComponents2() {
        // Enable tool tip
    	  BspEditorUtils
          .addTooltip(EditorStrings.BSP_CREATE_BUTTON_HELP
                  , okButton);

  BspEditorUtils
          .addTooltip(EditorStrings.OS_COMBO_HELP
                  , this.osComboBox);
  BspEditorUtils
          .addTooltip(EditorStrings.OS_VERSION_COMBO_HELP
                  , this.osVersionComboBox);

        // Any released key in the Tcl field re-validates, since enableOkButton requires a
        // non-empty Tcl path to exist and carry the Tcl suffix.
        tclScriptTextField.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                enableOkButton();
            }
        });
      
        
        
        
        
        // Typing a target directory re-validates, re-derives the settings file from the new text
        // unless the user chose one, and marks the directory as user-set, so later handoff changes
        // stop overwriting it. Any released key counts, including navigation keys.
        generateTextField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                enableOkButton();

                updateSettingsFileField();

                bUserSetBspDir = true;
            }
        });
        
        
        
        
        // Typing here marks the settings file as user-set, so updateSettingsFileField no longer
        // replaces it with targetDir/settings.bsp.
        settingFileTextField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                enableOkButton();

                bUserSetSettingsFile = true;
            }
        });
        AbstractAction enableOkButtonAction = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                enableOkButton();
            }
        };
        tclScriptTextField.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), enableOkButtonAction);

        AbstractAction enterSopcinfoAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                hpsIswInfoBrowseButtonActionPerformed(e);
            }
        };
        hpsIswInfoTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        		enterSopcinfoAction);

        // Each released key re-queries the model with the current handoff text, then re-derives
        // the target directory when default locations are on, then re-validates. The order
        // matters: updateGenerateDirField reads the OS selection that updateOsTypesComboBox has
        // just rebuilt.
        hpsIswInfoTextField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {

            }

            public void keyReleased(KeyEvent e) {
                updateOsTypesComboBox();

                if (defaultLocationsEnableCheckbox.isSelected()) {
                    updateGenerateDirField();
                }

                enableOkButton();
            }
        });

        // This first fill runs before the item listeners below are attached, so the initial
        // selections write no preferences.
        updateOsTypesComboBox();
        updateOsVersionsComboBox();
        if (osVersionComboBox.getItemCount() > 0) {
            osVersionComboBox.setEnabled(true);
        }
        // updateOsVersionsComboBox always adds a default entry, so index 0 exists here.
        osVersionComboBox.setSelectedIndex(0);

        // On a change of OS type, the selected display name is saved as bspTypeSelection so the
        // next form restores it. The version list is rebuilt for the new type, and the default
        // target directory is re-derived because its folder name contains the type key. The
        // refresh runs for both the deselect and the select event of a change; only the select
        // event saves.
        osComboBoxListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                if (enableOsComboBoxListener == false) {
                    return;
                }
                if (event.getStateChange() == ItemEvent.SELECTED) {

                    ((BspEditor) tool.getEditor()).getPreferences().setProperty(
                            "bspTypeSelection",
                            ((JComboBox) event.getSource()).getSelectedItem().toString());
                }

                updateOsVersionsComboBox();

                if (defaultLocationsEnableCheckbox.isSelected()) {
                    updateGenerateDirField();
                }

            }
        };
        osComboBox.addItemListener(osComboBoxListener);

        // Saves the selected version's index, not its text, under bspTypeVersionSelection; events
        // caused by a rebuild are filtered out by the guard flag.
        osVersionComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                if (enableOsVersionComboBoxListener == false) {
                    return;
                }
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    // save preference version info
                    ((BspEditor) tool.getEditor()).getPreferences().setIntegerProperty(
                            "bspTypeVersionSelection",
                            ((JComboBox) event.getSource()).getSelectedIndex());
                }
            }
        });

        jLabel9.setEnabled(false);

        // Ties the Tcl row to its checkbox, which starts unselected, so the row starts disabled.
        boolean enable = tclScriptEnableCheckbox.isSelected();
        tclScriptBrowseButton.setEnabled(enable);
        tclScriptTextField.setEnabled(enable);
        tclLabel.setEnabled(enable);

        // Default locations start selected, so the target and settings fields start disabled and
        // are filled by updateGenerateDirField instead.
        enable = !defaultLocationsEnableCheckbox.isSelected();
        generateTextField.setEnabled(enable);
        generateBrowseButton.setEnabled(enable);

        settingFileTextField.setEnabled(enable);
        settingsFileBrowseButton.setEnabled(enable);
    }

    /**
     * Rebuilds the OS combo from the model's BSP types for the current handoff text. The map goes
     * from type key to display name, and only display names are shown, in the insertion order kept
     * by the LinkedHashMap. The combo stays disabled when there are no types, and enableOkButton
     * then keeps OK disabled.
     */
    private void updateOsTypesComboBox() {
        // The wait cursor covers only the model query.
        tool.getEditor().getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        final Map<String, String> nameToDisplayNameMap = new LinkedHashMap<String, String>();

        nameToDisplayNameMap.putAll(((BspModelProxy) tool.getModel()).getAvailableBspTypes("",
                hpsIswInfoTextField.getText(), false, true));

        tool.getEditor().getComponent().setCursor(Cursor.getDefaultCursor());
        // Suppresses the OS listener so that clearing and refilling neither saves a preference nor
        // rebuilds the versions once per item.
        enableOsComboBoxListener = false;
        osComboBox.setEnabled(false);
        osComboBox.removeAllItems();
        for (Iterator<String> iter = nameToDisplayNameMap.values().iterator(); iter.hasNext();) {
            final String displayName = iter.next();
            osComboBox.addItem(displayName);
        }
        // restore the last user bsp type selection
        final String selectedBspType = ((BspEditor) tool.getEditor()).getPreferences().getProperty(
                "bspTypeSelection", "");
        // Restores the last saved display name; if it is not among the new items, a non-editable
        // combo keeps its current selection, the first item added.
        osComboBox.setSelectedItem(selectedBspType);
        if (osComboBox.getItemCount() > 0) {
            osComboBox.setEnabled(true);
        }
        enableOsComboBoxListener = true;
    }

    /**
     * Rebuilds the version combo for the OS type whose display name is selected. The name is
     * mapped back to its type key by a linear search of the model's map; if nothing matches, the
     * key stays empty and versions are requested for the empty type. The list always starts with
     * default, followed by the model's versions in set iteration order.
     */
    protected void updateOsVersionsComboBox() {
        tool.getEditor().getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Map<String, String> nameToDisplayNameMap = ((BspModelProxy) tool.getModel())
                .getAvailableBspTypes("", hpsIswInfoTextField.getText(), false, true);
        tool.getEditor().getComponent().setCursor(Cursor.getDefaultCursor());

        // Both guards are lowered so that item events from this rebuild save no version index and
        // trigger no OS refresh.
        enableOsComboBoxListener = false;
        enableOsVersionComboBoxListener = false;
        osVersionComboBox.setEnabled(false);
        String bspTypeSelected = "";
        String selectedBspTypeDisplayName = (String) osComboBox.getSelectedItem();
        // If two keys shared a display name, the first in map order would be used.
        for (String key : nameToDisplayNameMap.keySet()) {
            if (nameToDisplayNameMap.get(key).equals(selectedBspTypeDisplayName)) {
                bspTypeSelected = key;
                break;
            }
        }
        osVersionComboBox.removeAllItems();

            Set<String> versions = ((BspModelProxy) tool.getModel()).getAvailableBspTypeVersions(bspTypeSelected);
            // Placed ahead of the real versions; if it is chosen, the literal text default is what
            // createBSP passes on.
            osVersionComboBox.addItem("default");
            for (Iterator<String> iter = versions.iterator(); iter.hasNext();) {
                osVersionComboBox.addItem(iter.next());
            }

            osVersionComboBox.setSelectedItem(0);
            osVersionComboBox.setEnabled(true);

        enableOsComboBoxListener = true;
        enableOsVersionComboBoxListener = true;
    }

    /**
     * Collects the form and starts creation. It maps the selected display name to its type key,
     * makes sure the target directory exists, gives the model a PathConvert built from the
     * relative-paths flag, the target directory and the settings file, and then calls
     * createNewBsp. The Tcl text is passed along with the checkbox state, so it is forwarded even
     * when the checkbox is off.
     */
    public void createBSP() {

        Map<String, String> nameToDisplayNameMap = null;

        String bspDisplayName = (String) osComboBox.getSelectedItem();
        // The type map is fetched again with the same arguments used to fill the OS combo, not
        // cached.
        nameToDisplayNameMap = ((BspModelProxy) tool.getModel()).getAvailableBspTypes("",
                hpsIswInfoTextField.getText(), false, true);

        String bspName = null;
        for (final Iterator<String> iter = nameToDisplayNameMap.keySet().iterator(); iter
                .hasNext();) {

            final String possibleName = iter.next();
            final String possibleDisplayName = nameToDisplayNameMap.get(possibleName);
            // bspDisplayName comes first in the comparison; if no display name matches, bspName
            // stays null and is passed on as null.
            if (bspDisplayName.equals(possibleDisplayName)) {
                bspName = possibleName;
                break;
            }
        }

        final File bspDirFile = new File(generateTextField.getText());
        // mkdirs also creates any missing parent directories.
        if (!bspDirFile.exists()) {
            bspDirFile.mkdirs();
        }
        // The model receives these path settings before createNewBsp is called.
        PathConvert pc = new PathConvert(relativePathEnableCheckbox.isSelected(),
                generateTextField.getText(), settingFileTextField.getText());

        ((BspModelProxy) tool.getModel()).setGenerateDirectory(pc);

        // The version is the displayed text, so it may be the literal default.
        String bspVersionType = (String) osVersionComboBox.getSelectedItem();
        
        createBspAction.createNewBsp(new File(settingFileTextField.getText()), bspName, bspVersionType,
                "", "",hpsIswInfoTextField.getText(),
                tclScriptTextField.getText(), tclScriptEnableCheckbox.isSelected(),
                relativePathEnableCheckbox.isSelected());

    }

    /**
     * Validates and stores a chosen handoff directory. OK is disabled and a wait cursor shown
     * first. An invalid directory brings up a warning naming its canonical path, but the path is
     * still written to the field and the OS list is still refreshed, so the final enableOkButton
     * keeps OK disabled until a valid directory is given.
     */
    protected void setHpsIswInfoPath(File cwdRelativeSopcPathFile, Boolean bRelativePathCheck) {
        okButton.setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        enableCpuComboBoxListener = false;
        if(!isValidHpsIswHandoff(cwdRelativeSopcPathFile)){
            String message = null;
            try {
                message = MessageFormat.format(
                ((EditorStrings.INVALID_HPS_ISW_INFO_MESSAGE
                        .toString()) + "\nPlease select a directory which contains hps.xml and emif.xml."),
                                               AltFile.localSlash(cwdRelativeSopcPathFile.getCanonicalPath()));
            }
            catch (IOException e) {
                // A failure to resolve the canonical path is logged, and the warning dialog is
                // still shown.
                LoggingModelUtils.logError(e);
            }

            JOptionPane.showMessageDialog(this, message, "Invalid Preloader settings directory", JOptionPane.WARNING_MESSAGE);
        }
        enableCpuComboBoxListener = true;
        hpsIswInfoTextField.setText(AltFile.localSlash(cwdRelativeSopcPathFile.getPath()));

        // The available types depend on the handoff directory, so the OS combo is rebuilt for the
        // new path.
        updateOsTypesComboBox();

        setCursor(Cursor.getDefaultCursor());
        enableOkButton();
        return ;
    }

    /**
     * A handoff directory is accepted when it directly contains both hps.xml and emif.xml; their
     * contents are not read. A plain file or a missing path fails, because neither child can exist
     * under it.
     */
    private boolean isValidHpsIswHandoff(File path){
        File hpsXml = new File(path,"hps.xml");
        File emifXml = new File(path,"emif.xml");
        return hpsXml.exists() && emifXml.exists();
        
    }
    
    /**
     * Single gate for OK: the button is disabled first and each failed check returns early, so it
     * ends enabled only if every check passes. Required: a non-empty target path; a non-empty
     * handoff path holding hps.xml and emif.xml; a settings name ending in .bsp in any case; an
     * enabled OS combo. A Tcl path is optional, but if given it must exist and end with the Tcl
     * suffix, checked case-sensitively and whatever the Tcl checkbox state.
     */
    protected void enableOkButton(){
        okButton.setEnabled(false);

        String generatePath = generateTextField.getText();
        if (generatePath == null || generatePath.equals("")) {
            return;
        }
            
        String hpsIswHandoffPath = hpsIswInfoTextField.getText();
        if(hpsIswHandoffPath==null || hpsIswHandoffPath.length()==0){
            return;
        }
        File hpsIswHandoff = new File(hpsIswHandoffPath);
        if(!isValidHpsIswHandoff(hpsIswHandoff)){  
            return ;
        }

        String settingFile = settingFileTextField.getText();
        if(settingFile==null ||settingFile.length()==0){
            return;
        }

        // The comparison is on the lowercased text, so settings.BSP passes and settings.txt fails.
        if(!settingFile.toLowerCase().endsWith(".bsp")){
            return;
        }
        
        if (!osComboBox.isEnabled()) {
            // No OS type available
            return;
        }

        String tclPath = tclScriptTextField.getText();
        // An empty Tcl field passes even when the Tcl checkbox is selected.
        if (tclPath != null && !tclPath.equals("")) {
            File tclFile = new File(tclPath);
            if (tclFile.exists() == false) {
                return;
            }
            if(!tclPath.endsWith(EditorStrings.TCL_FILE_SUFFIX.toString())){
                return;
            }
        }

        okButton.setEnabled(true);
        // As the root pane's default button, OK is triggered by Enter once the form is valid.
        this.getRootPane().setDefaultButton(okButton);
    }

    /**
     * Builds and lays out the form's components.
     */
    private void initComponents() {
        hardwarePanel = new javax.swing.JPanel();
        hpsIswInfoPanel = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        hpsIswInfoTextField = new javax.swing.JTextField();
        jPanel9 = new javax.swing.JPanel();
        hpsIswInfoBrowseButton = new javax.swing.JButton();

        jLabel9 = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();

        softwarePanel = new javax.swing.JPanel();
        osPanel = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        jPanel11 = new javax.swing.JPanel();
        osComboBox = new javax.swing.JComboBox();
        jLabel11 = new javax.swing.JLabel();

        jPanel18 = new javax.swing.JPanel();
        osVersionComboBox = new javax.swing.JComboBox();

        locationsPanel = new javax.swing.JPanel();
        enableRelativePathsPanel1 = new javax.swing.JPanel();
        jLabel15 = new javax.swing.JLabel();
        defaultLocationsEnableCheckbox = new javax.swing.JCheckBox();
        generateDirPanel = new javax.swing.JPanel();
        generateLabel = new javax.swing.JLabel();
        jPanel14 = new javax.swing.JPanel();
        generateTextField = new javax.swing.JTextField();
        jPanel15 = new javax.swing.JPanel();
        generateBrowseButton = new javax.swing.JButton();
        generateDirPanel1 = new javax.swing.JPanel();
        settingsFileLabel = new javax.swing.JLabel();
        jPanel16 = new javax.swing.JPanel();
        settingFileTextField = new javax.swing.JTextField();
        jPanel17 = new javax.swing.JPanel();
        settingsFileBrowseButton = new javax.swing.JButton();

        enableRelativePathsPanel = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        relativePathEnableCheckbox = new javax.swing.JCheckBox();

        tclPanel = new javax.swing.JPanel();
        enableRelativePathsPanel2 = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        tclScriptEnableCheckbox = new javax.swing.JCheckBox();



        tclScriptPanel = new javax.swing.JPanel();
        tclLabel = new javax.swing.JLabel();
        jPanel12 = new javax.swing.JPanel();
        tclScriptTextField = new javax.swing.JTextField();
        jPanel13 = new javax.swing.JPanel();
        tclScriptBrowseButton = new javax.swing.JButton();
        okCancelPanel = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Stacks three sections vertically: Hardware, Software and the OK/Cancel row.
        setAlignmentX(0.0F);
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        hardwarePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Hardware",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0,
                        11), new java.awt.Color(0, 0, 0)));
        hardwarePanel.setLayout(new javax.swing.BoxLayout(hardwarePanel, javax.swing.BoxLayout.Y_AXIS));

        hpsIswInfoPanel.setAlignmentX(0.0F);
        // A very large maximum width with a fixed height lets BoxLayout stretch rows sideways
        // only.
        hpsIswInfoPanel.setMaximumSize(new java.awt.Dimension(10000, 25));
        hpsIswInfoPanel.setMinimumSize(new java.awt.Dimension(600, 25));
        hpsIswInfoPanel.setOpaque(false);
        hpsIswInfoPanel.setPreferredSize(new java.awt.Dimension(600, 25));
        hpsIswInfoPanel.setLayout(new javax.swing.BoxLayout(hpsIswInfoPanel, javax.swing.BoxLayout.LINE_AXIS));

        jLabel8.setBackground(new java.awt.Color(0, 0, 0));
        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel8.setText("Preloader settings directory:");
        jLabel8.setAlignmentX(0.5F);
        // Field labels are fixed at 170 pixels so the text fields in different rows line up.
        jLabel8.setMaximumSize(new java.awt.Dimension(170, 20));
        jLabel8.setMinimumSize(new java.awt.Dimension(170, 20));
        jLabel8.setPreferredSize(new java.awt.Dimension(170, 20));
        hpsIswInfoPanel.add(jLabel8);

        // Small empty panels like this one are spacers between a row's label, field and button.
        jPanel8.setMaximumSize(new java.awt.Dimension(10, 10));
        hpsIswInfoPanel.add(jPanel8);

        hpsIswInfoTextField.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        // The Integer.MAX_VALUE width lets the text field take all spare width in its row.
        hpsIswInfoTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 20));
        hpsIswInfoTextField.setMinimumSize(new java.awt.Dimension(11, 20));
        hpsIswInfoTextField.setName("sopc_location_text");
        hpsIswInfoTextField.setPreferredSize(new java.awt.Dimension(300, 20));
        hpsIswInfoPanel.add(hpsIswInfoTextField);

        jPanel9.setMaximumSize(new java.awt.Dimension(10, 10));
        hpsIswInfoPanel.add(jPanel9);

        hpsIswInfoBrowseButton.setText("...");
        hpsIswInfoBrowseButton.setMaximumSize(new java.awt.Dimension(30, 20));
        hpsIswInfoBrowseButton.setMinimumSize(new java.awt.Dimension(30, 20));
        hpsIswInfoBrowseButton.setPreferredSize(new java.awt.Dimension(30, 20));
        hpsIswInfoBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
            	hpsIswInfoBrowseButtonActionPerformed(evt);
            }
        });
        hpsIswInfoPanel.add(hpsIswInfoBrowseButton);

        hardwarePanel.add(hpsIswInfoPanel);


        add(hardwarePanel);

        softwarePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Software",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0,
                        11), new java.awt.Color(0, 0, 0)));
        // The Software section has a fixed 230-pixel height, enclosing the OS row, the location
        // rows and the Tcl rows.
        softwarePanel.setMaximumSize(new java.awt.Dimension(10020, 230));
        softwarePanel.setMinimumSize(new java.awt.Dimension(200, 230));
        softwarePanel.setPreferredSize(new java.awt.Dimension(620, 230));
        softwarePanel.setLayout(new javax.swing.BoxLayout(softwarePanel, javax.swing.BoxLayout.Y_AXIS));

        osPanel.setAlignmentX(0.0F);
        osPanel.setMaximumSize(new java.awt.Dimension(10000, 35));
        osPanel.setMinimumSize(new java.awt.Dimension(600, 35));
        osPanel.setOpaque(false);
        osPanel.setPreferredSize(new java.awt.Dimension(600, 35));
        osPanel.setLayout(new javax.swing.BoxLayout(osPanel, javax.swing.BoxLayout.LINE_AXIS));

        jLabel10.setBackground(new java.awt.Color(0, 0, 0));
        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel10.setText("Operating system:");
        jLabel10.setAlignmentX(0.5F);
        jLabel10.setMaximumSize(new java.awt.Dimension(170, 20));
        jLabel10.setMinimumSize(new java.awt.Dimension(170, 20));
        jLabel10.setPreferredSize(new java.awt.Dimension(170, 20));
        osPanel.add(jLabel10);

        jPanel11.setMaximumSize(new java.awt.Dimension(10, 10));
        osPanel.add(jPanel11);

        osComboBox.setMaximumSize(new java.awt.Dimension(200, 20));
        osComboBox.setMinimumSize(new java.awt.Dimension(200, 20));
        osComboBox.setName("bsp_type_combo");
        osComboBox.setPreferredSize(new java.awt.Dimension(200, 20));
        osPanel.add(osComboBox);

        jLabel11.setBackground(new java.awt.Color(0, 0, 0));
        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel11.setText("Version:");
        jLabel11.setAlignmentX(0.5F);
        jLabel11.setMaximumSize(new java.awt.Dimension(60, 20));
        jLabel11.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabel11.setPreferredSize(new java.awt.Dimension(60, 20));
        osPanel.add(jLabel11);

        jPanel18.setMaximumSize(new java.awt.Dimension(10, 10));
        osPanel.add(jPanel18);

        osVersionComboBox.setMaximumSize(new java.awt.Dimension(100, 20));
        osVersionComboBox.setMinimumSize(new java.awt.Dimension(100, 20));
        osVersionComboBox.setName("bsp_version_combo");
        osVersionComboBox.setPreferredSize(new java.awt.Dimension(100, 20));
        osVersionComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                osVersionComboBoxActionPerformed(evt);
            }
        });
        osPanel.add(osVersionComboBox);

        softwarePanel.add(osPanel);

        locationsPanel.setMaximumSize(new java.awt.Dimension(10004, 105));
        locationsPanel.setMinimumSize(new java.awt.Dimension(200, 105));
        locationsPanel.setPreferredSize(new java.awt.Dimension(604, 105));
        locationsPanel.setLayout(new javax.swing.BoxLayout(locationsPanel, javax.swing.BoxLayout.Y_AXIS));

        enableRelativePathsPanel1.setAlignmentX(0.0F);
        enableRelativePathsPanel1.setMaximumSize(new java.awt.Dimension(1000, 23));
        enableRelativePathsPanel1.setLayout(new javax.swing.BoxLayout(enableRelativePathsPanel1, javax.swing.BoxLayout.LINE_AXIS));

        jLabel15.setBackground(new java.awt.Color(0, 0, 0));
        jLabel15.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel15.setAlignmentX(0.5F);
        // Empty fixed-width labels like this one indent the checkbox rows so each checkbox starts
        // near the column of the text fields.
        jLabel15.setMaximumSize(new java.awt.Dimension(178, 20));
        jLabel15.setMinimumSize(new java.awt.Dimension(178, 20));
        jLabel15.setPreferredSize(new java.awt.Dimension(178, 20));
        enableRelativePathsPanel1.add(jLabel15);

        // Selected by default; initComponents2 reads this state to start the location fields
        // disabled.
        defaultLocationsEnableCheckbox.setSelected(true);
        defaultLocationsEnableCheckbox.setText("Use default locations");
        defaultLocationsEnableCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                defaultLocationsEnableCheckboxActionPerformed(evt);
            }
        });
        enableRelativePathsPanel1.add(defaultLocationsEnableCheckbox);

        locationsPanel.add(enableRelativePathsPanel1);

        generateDirPanel.setAlignmentX(0.0F);
        generateDirPanel.setMaximumSize(new java.awt.Dimension(10000, 25));
        generateDirPanel.setMinimumSize(new java.awt.Dimension(600, 25));
        generateDirPanel.setOpaque(false);
        generateDirPanel.setPreferredSize(new java.awt.Dimension(600, 25));
        generateDirPanel.setLayout(new javax.swing.BoxLayout(generateDirPanel, javax.swing.BoxLayout.LINE_AXIS));

        generateLabel.setBackground(new java.awt.Color(0, 0, 0));
        generateLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        generateLabel.setText("BSP target directory:");
        generateLabel.setAlignmentX(0.5F);
        generateLabel.setMaximumSize(new java.awt.Dimension(170, 20));
        generateLabel.setMinimumSize(new java.awt.Dimension(170, 20));
        generateLabel.setPreferredSize(new java.awt.Dimension(170, 20));
        generateDirPanel.add(generateLabel);

        jPanel14.setMaximumSize(new java.awt.Dimension(10, 10));
        generateDirPanel.add(jPanel14);

        generateTextField.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        generateTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 20));
        generateTextField.setMinimumSize(new java.awt.Dimension(11, 20));
        generateTextField.setName("bsp_location_text");
        generateTextField.setPreferredSize(new java.awt.Dimension(300, 20));
        generateDirPanel.add(generateTextField);

        jPanel15.setMaximumSize(new java.awt.Dimension(10, 10));
        generateDirPanel.add(jPanel15);

        generateBrowseButton.setText("...");
        generateBrowseButton.setMaximumSize(new java.awt.Dimension(30, 20));
        generateBrowseButton.setMinimumSize(new java.awt.Dimension(30, 20));
        generateBrowseButton.setPreferredSize(new java.awt.Dimension(30, 20));
        generateBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                generateBrowseButtonActionPerformed(evt);
            }
        });
        generateDirPanel.add(generateBrowseButton);

        locationsPanel.add(generateDirPanel);

        generateDirPanel1.setAlignmentX(0.0F);
        generateDirPanel1.setMaximumSize(new java.awt.Dimension(10000, 25));
        generateDirPanel1.setMinimumSize(new java.awt.Dimension(600, 25));
        generateDirPanel1.setOpaque(false);
        generateDirPanel1.setPreferredSize(new java.awt.Dimension(600, 25));
        generateDirPanel1.setLayout(new javax.swing.BoxLayout(generateDirPanel1, javax.swing.BoxLayout.LINE_AXIS));

        settingsFileLabel.setBackground(new java.awt.Color(0, 0, 0));
        settingsFileLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        settingsFileLabel.setText("BSP Settings File name:");
        settingsFileLabel.setAlignmentX(0.5F);
        settingsFileLabel.setMaximumSize(new java.awt.Dimension(170, 20));
        settingsFileLabel.setMinimumSize(new java.awt.Dimension(170, 20));
        settingsFileLabel.setPreferredSize(new java.awt.Dimension(170, 20));
        generateDirPanel1.add(settingsFileLabel);

        jPanel16.setMaximumSize(new java.awt.Dimension(10, 10));
        generateDirPanel1.add(jPanel16);

        settingFileTextField.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        settingFileTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 20));
        settingFileTextField.setMinimumSize(new java.awt.Dimension(11, 20));
        settingFileTextField.setName("settings_location_text");
        settingFileTextField.setPreferredSize(new java.awt.Dimension(300, 20));
        generateDirPanel1.add(settingFileTextField);

        jPanel17.setMaximumSize(new java.awt.Dimension(10, 10));
        generateDirPanel1.add(jPanel17);

        settingsFileBrowseButton.setText("...");
        settingsFileBrowseButton.setMaximumSize(new java.awt.Dimension(30, 20));
        settingsFileBrowseButton.setMinimumSize(new java.awt.Dimension(30, 20));
        settingsFileBrowseButton.setPreferredSize(new java.awt.Dimension(30, 20));
        settingsFileBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                settingsFileBrowseButtonActionPerformed(evt);
            }
        });
        generateDirPanel1.add(settingsFileBrowseButton);

        locationsPanel.add(generateDirPanel1);

        enableRelativePathsPanel.setAlignmentX(0.0F);
        enableRelativePathsPanel.setLayout(new javax.swing.BoxLayout(enableRelativePathsPanel, javax.swing.BoxLayout.LINE_AXIS));

        jLabel14.setBackground(new java.awt.Color(0, 0, 0));
        jLabel14.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel14.setAlignmentX(0.5F);
        jLabel14.setMaximumSize(new java.awt.Dimension(178, 20));
        jLabel14.setMinimumSize(new java.awt.Dimension(178, 20));
        jLabel14.setPreferredSize(new java.awt.Dimension(178, 20));
        enableRelativePathsPanel.add(jLabel14);

        // Relative paths are on by default; the flag goes to both PathConvert and createNewBsp.
        relativePathEnableCheckbox.setSelected(true);
        relativePathEnableCheckbox.setText("Enable Settings File relative paths");

        enableRelativePathsPanel.add(relativePathEnableCheckbox);

        locationsPanel.add(enableRelativePathsPanel);

        softwarePanel.add(locationsPanel);

        tclPanel.setMaximumSize(new java.awt.Dimension(10000, 60));
        tclPanel.setMinimumSize(new java.awt.Dimension(100, 60));
        tclPanel.setPreferredSize(new java.awt.Dimension(600, 60));
        tclPanel.setLayout(new javax.swing.BoxLayout(tclPanel, javax.swing.BoxLayout.Y_AXIS));

        enableRelativePathsPanel2.setAlignmentX(0.0F);
        enableRelativePathsPanel2.setLayout(new javax.swing.BoxLayout(enableRelativePathsPanel2, javax.swing.BoxLayout.LINE_AXIS));

        jLabel16.setBackground(new java.awt.Color(0, 0, 0));
        jLabel16.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel16.setAlignmentX(0.5F);
        jLabel16.setMaximumSize(new java.awt.Dimension(178, 20));
        jLabel16.setMinimumSize(new java.awt.Dimension(178, 20));
        jLabel16.setPreferredSize(new java.awt.Dimension(178, 20));
        enableRelativePathsPanel2.add(jLabel16);

        // Unselected by default, so the Tcl row starts disabled.
        tclScriptEnableCheckbox.setText("Enable Additional Tcl script");
        tclScriptEnableCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                tclScriptEnableCheckboxActionPerformed(evt);
            }
        });
        enableRelativePathsPanel2.add(tclScriptEnableCheckbox);

        tclPanel.add(enableRelativePathsPanel2);

        tclScriptPanel.setAlignmentX(0.0F);
        tclScriptPanel.setMaximumSize(new java.awt.Dimension(10000, 25));
        tclScriptPanel.setMinimumSize(new java.awt.Dimension(600, 25));
        tclScriptPanel.setOpaque(false);
        tclScriptPanel.setPreferredSize(new java.awt.Dimension(600, 25));
        tclScriptPanel.setLayout(new javax.swing.BoxLayout(tclScriptPanel, javax.swing.BoxLayout.LINE_AXIS));

        tclLabel.setBackground(new java.awt.Color(0, 0, 0));
        tclLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        tclLabel.setText("Additional Tcl script:");
        tclLabel.setAlignmentX(0.5F);
        tclLabel.setMaximumSize(new java.awt.Dimension(170, 20));
        tclLabel.setMinimumSize(new java.awt.Dimension(170, 20));
        tclLabel.setPreferredSize(new java.awt.Dimension(170, 20));
        tclScriptPanel.add(tclLabel);

        jPanel12.setMaximumSize(new java.awt.Dimension(10, 10));
        tclScriptPanel.add(jPanel12);

        tclScriptTextField.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        tclScriptTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 20));
        tclScriptTextField.setMinimumSize(new java.awt.Dimension(11, 20));
        tclScriptTextField.setName("tcl-script-location");
        tclScriptTextField.setPreferredSize(new java.awt.Dimension(300, 20));
        tclScriptPanel.add(tclScriptTextField);

        jPanel13.setMaximumSize(new java.awt.Dimension(10, 10));
        tclScriptPanel.add(jPanel13);

        tclScriptBrowseButton.setText("...");
        tclScriptBrowseButton.setMaximumSize(new java.awt.Dimension(30, 20));
        tclScriptBrowseButton.setMinimumSize(new java.awt.Dimension(30, 20));
        tclScriptBrowseButton.setPreferredSize(new java.awt.Dimension(30, 20));
        tclScriptBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                tclScriptBrowseButtonActionPerformed(evt);
            }
        });
        tclScriptPanel.add(tclScriptBrowseButton);

        tclPanel.add(tclScriptPanel);

        softwarePanel.add(tclPanel);

        add(softwarePanel);

        okCancelPanel.setAlignmentX(0.0F);
        okCancelPanel.setMaximumSize(new java.awt.Dimension(32767, 40));
        okCancelPanel.setMinimumSize(new java.awt.Dimension(600, 40));
        okCancelPanel.setPreferredSize(new java.awt.Dimension(600, 40));
        // Right-aligned flow places OK and Cancel at the bottom right.
        okCancelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.setMaximumSize(new java.awt.Dimension(81, 23));
        okButton.setMinimumSize(new java.awt.Dimension(81, 23));
        okButton.setName("create_bsp_button");
        okButton.setPreferredSize(new java.awt.Dimension(85, 20));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel3.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setMaximumSize(new java.awt.Dimension(81, 23));
        cancelButton.setMinimumSize(new java.awt.Dimension(81, 23));
        cancelButton.setPreferredSize(new java.awt.Dimension(85, 20));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel3.add(cancelButton);

        okCancelPanel.add(jPanel3);

        add(okCancelPanel);
    }

    /**
     * Opens a directories-only chooser for the handoff directory. It starts in the process working
     * directory, or in the field's path when that exists. On approval the path goes through
     * setHpsIswInfoPath, and with default locations on, the target directory is re-derived from
     * it.
     */
    private void hpsIswInfoBrowseButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        IFileChooser fileChooser = new AbstractFileChooser(this) {

            @Override
            public boolean getDirectoriesOnly() {
                return true;
            }

            public Set<javax.swing.filechooser.FileFilter> getFilters() {
                final Set<javax.swing.filechooser.FileFilter> filters = new LinkedHashSet<javax.swing.filechooser.FileFilter>();

                filters.add(new javax.swing.filechooser.FileFilter() {
                    @Override
                    public boolean accept(final File f) {
                            return true;
                        }

                    @Override
                    public String getDescription() {
                        return 	"Preloader settings directory";
                    }
                });
                return filters;
            }

            @Override
            public void handleNotApproved() {
                enableOkButton();
            }

            public String getTitle() {
                return  "Select Preloader settings directory";
            }

            public String getCurrentDir() {

                String currentDir = null;
                String textFieldValue = hpsIswInfoTextField.getText();
                if ((textFieldValue != null) && !textFieldValue.equals("")) {

                    final File file = new File(textFieldValue);
                    if (file.exists()) {
                            currentDir = textFieldValue;
                    }
                }
                return currentDir;
            }

            public String getApproveButtonStr() {
                return "Select";
            }

            public void setApprovedFile(final File selectedFile) {
                final String selectedFilePath = selectedFile.getPath();
                if (selectedFile.isDirectory() == false) {

                        setHpsIswInfoPath (selectedFile, true);
                        enableOkButton();

                    if (defaultLocationsEnableCheckbox.isSelected()) {
                        updateGenerateDirField();
                    }
                }
            }

            @Override
            public void handleErrorApproved() {

            }
        };
        JFileChooser chooser = new JFileChooser();

        final File currentDirFile = new File(System.getProperty("user.dir"));
        chooser.setCurrentDirectory(currentDirFile);

        // Only existing directories are accepted by this filter.
        chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

            @Override
            public String getDescription() {
                return "Preloader settings directory";
            }

            @Override
            public boolean accept(File f) {
                return f.exists() && f.isDirectory();			
            }
        });
        String textFieldValue = hpsIswInfoTextField.getText();
        if (textFieldValue != null && !textFieldValue.equals("")) {

            final File file = new File(textFieldValue);
            if (file.exists()) {
                chooser.setCurrentDirectory(new File(textFieldValue));
            }
        }

        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // On cancel nothing changes, and the field keeps its previous text.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                setHpsIswInfoPath(chooser.getSelectedFile(), true);
                enableOkButton();
                if (defaultLocationsEnableCheckbox.isSelected()) {
                    updateGenerateDirField();
                }
        }

    }

    /**
     * Picks the optional Tcl script through AbstractFileChooser with the Tcl file filter. It
     * starts from the field value if that exists, otherwise from the tclDirectoryPath preference,
     * which holds the path of the last chosen script file, not its folder. Only a regular file is
     * taken: it is written to the field, saved as the preference, and the form is re-validated. A
     * failed selection shows an error dialog over the editor.
     */
    private void tclScriptBrowseButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        IFileChooser fileChooser = new AbstractFileChooser(this) {
            public Set<javax.swing.filechooser.FileFilter> getFilters() {
                final Set<javax.swing.filechooser.FileFilter> filters = new LinkedHashSet<javax.swing.filechooser.FileFilter>();

                filters.add(new TclScriptFileFilter());
                return filters;
            }

            @Override
            public void handleNotApproved() {
                enableOkButton();
            }

            public String getTitle() {
                return "Select Additional Tcl Script";
            }

            public String getCurrentDir() {

                String currentDir = null;
                String textFieldValue = tclScriptTextField.getText();
                if ((textFieldValue != null) && !textFieldValue.equals("")) {
                    File f = new File(textFieldValue);
                    if (f.exists()) {
                    currentDir = textFieldValue;
                }
                }
                // Falls back to the saved preference when the field is empty or names a missing
                // path; null is returned if neither is set.
                if (currentDir == null) {
                    currentDir = ((BspEditor) tool.getEditor()).getPreferences().getProperty(
                            "tclDirectoryPath", null);
                }
                return currentDir;
            }

            public String getApproveButtonStr() {
                return "Select";
            }

            public void setApprovedFile(final File selectedFile) {
                final String selectedFilePath = selectedFile.getPath();
                if (selectedFile.isFile()) {
                    tclScriptTextField.setText(selectedFile.getPath());

                    ((BspEditor) tool.getEditor()).getPreferences().setProperty("tclDirectoryPath",
                            selectedFile.getPath());
                    enableOkButton();
                }
            }

            @Override
            public void handleErrorApproved() {
                JOptionPane.showMessageDialog(tool.getEditor().getComponent(),
                        "Error selecting Tcl file to run", "Run Tcl Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        };
        fileChooser.showDialog(false);
    }

    /**
     * Asks for confirmation before reusing an existing target directory, then creates the BSP and
     * closes the dialog. The prompt offers OK and Cancel; because JOptionPane.OK_OPTION and
     * YES_OPTION share the value 0, OK proceeds, while Cancel or closing the prompt returns and
     * leaves the dialog open.
     */
    private void okButtonActionPerformed(
            final java.awt.event.ActionEvent evt) {
        String bspPath = generateTextField.getText();
        if(new File(bspPath).exists()){
            if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, EditorStrings.OVERWRITE_BSP_DIR.toString(),
            "Overwrite BSP Directory Warning",JOptionPane.OK_CANCEL_OPTION)){
                return;
            }
            new File(bspPath).mkdirs();
        }
        // The dialog is disposed only after createBSP returns.
        createBSP();
        
        parent.dispose();
    }

    /**
     * Closes the dialog without creating anything.
     */
    private void cancelButtonActionPerformed(
            final java.awt.event.ActionEvent evt) {
        parent.dispose();
    }

    /**
     * Directory chooser for the target directory. It starts from the field if that path exists,
     * otherwise from the bspDirectoryPath preference saved by updateGenerateDirField.
     */
    private void generateBrowseButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        IFileChooser fileChooser = new AbstractFileChooser(this) {

            @Override
            public boolean getDirectoriesOnly() {
                return true;
            }

            public Set<javax.swing.filechooser.FileFilter> getFilters() {
                return null;
            }

            @Override
            public void handleNotApproved() {
                enableOkButton();
            }

            public String getTitle() {
                return "Select target BSP directory";
            }

            public String getCurrentDir() {
                String currentDir = null;
                String textFieldValue = generateTextField.getText();
                if ((textFieldValue != null) && !textFieldValue.equals("")) {
                    File f = new File(textFieldValue);
                    if (f.exists()) {
                    currentDir = textFieldValue;
                }
                }
                if (currentDir == null) {
                    currentDir = ((BspEditor) tool.getEditor()).getPreferences().getProperty(
                            "bspDirectoryPath", null);
                }
                return currentDir;
            }

            public String getApproveButtonStr() {
                return "Select";
            }

            public void setApprovedFile(final File selectedFile) {
                final String selectedFilePath = selectedFile.getPath();
                if (selectedFile.isDirectory()) {
                    generateTextField.setText(selectedFile.getPath());
                    // Setting the flag before updateGenerateDirField makes that call keep the
                    // chosen path; it then only saves the path as the preference and refreshes the
                    // settings file.
                    bUserSetBspDir = true;

                    updateGenerateDirField();
                }
            }

            @Override
            public void handleErrorApproved() {
            }
        };
        fileChooser.showDialog(false);
    }

    /**
     * Chooser for an existing settings file using BspSettingsFileFilter. It starts from the field
     * or, failing that, the bspDirectoryPath preference; only regular files are accepted.
     */
    private void settingsFileBrowseButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        IFileChooser fileChooser = new AbstractFileChooser(this) {

            @Override
            public boolean getDirectoriesOnly() {
                return false;
            }

            public Set<javax.swing.filechooser.FileFilter> getFilters() {
                final Set<javax.swing.filechooser.FileFilter> filters = new LinkedHashSet<javax.swing.filechooser.FileFilter>();

                filters.add(new BspSettingsFileFilter());
                return filters;
            }

            @Override
            public void handleNotApproved() {
                enableOkButton();
            }

            public String getTitle() {
                return "Select BSP Settings File";
            }

            public String getCurrentDir() {
                String currentDir = null;
                String textFieldValue = settingFileTextField.getText();
                if ((textFieldValue != null) && !textFieldValue.equals("")) {
                    File f = new File(textFieldValue);
                    if (f.exists()) {
                    currentDir = textFieldValue;
                }
                }
                if (currentDir == null) {
                    currentDir = ((BspEditor) tool.getEditor()).getPreferences().getProperty(
                            "bspDirectoryPath", null);
                }
                return currentDir;
            }

            public String getApproveButtonStr() {
                return "Select";
            }

            public void setApprovedFile(final File selectedFile) {
                final String selectedFilePath = selectedFile.getPath();
                if (selectedFile.isFile()) {
                    settingFileTextField.setText(selectedFile.getPath());
                    // With this flag set, updateSettingsFileField keeps the chosen path and only
                    // re-validates.
                    bUserSetSettingsFile = true;

                    updateSettingsFileField();
                }

            }

            @Override
            public void handleErrorApproved() {
            }
        };
        fileChooser.showDialog(false);
    }

    /**
     * Enables or disables the whole Tcl row together with its checkbox; the text stays in the
     * field while the row is disabled.
     */
    private void tclScriptEnableCheckboxActionPerformed(final java.awt.event.ActionEvent evt) {
        boolean enable = tclScriptEnableCheckbox.isSelected();
        tclScriptBrowseButton.setEnabled(enable);
        tclScriptTextField.setEnabled(enable);
        tclLabel.setEnabled(enable);
    }

    /**
     * The path fields are editable only while default locations are off. Toggling in either
     * direction forgets that the user set either path, so updateGenerateDirField re-derives both;
     * even switching defaults off overwrites the fields with derived values when the handoff
     * directory is valid.
     */
    private void defaultLocationsEnableCheckboxActionPerformed(final java.awt.event.ActionEvent evt) {
        boolean enable = !defaultLocationsEnableCheckbox.isSelected();

        generateTextField.setEnabled(enable);
        generateBrowseButton.setEnabled(enable);

        settingFileTextField.setEnabled(enable);
        settingsFileBrowseButton.setEnabled(enable);

        bUserSetBspDir = false;
        bUserSetSettingsFile = false;
        updateGenerateDirField();
    }

    private void osVersionComboBoxActionPerformed(final java.awt.event.ActionEvent evt) {

    }

    /**
     * Derives the target directory from the handoff directory unless the user has set one that is
     * still non-empty. Derivation needs a valid handoff directory: the selected OS display name is
     * mapped to its type key, and the project root comes from the device family in hps.xml. The
     * result is root/software/key_bsp. The field value, derived or not, is then saved as
     * bspDirectoryPath, and the settings file is refreshed.
     */
    void updateGenerateDirField() {
        if ((bUserSetBspDir == false) || generateTextField.getText().equals("")) {

            final Map<String, String> nameToDisplayNameMap = ((BspModelProxy) tool.getModel())
            .getAvailableBspTypes("", hpsIswInfoTextField.getText(), false, true);
            
            String hpsIswInfoFileStr = hpsIswInfoTextField.getText();
            File hpsIswInfoFile  = new File(hpsIswInfoFileStr);
            
            String subDir = "";
            // Without a valid handoff directory the field is left unchanged.
            if (hpsIswInfoFile.exists() && isValidHpsIswHandoff(hpsIswInfoFile)) {
                final String osDisplayName = (String) osComboBox.getSelectedItem();
                for (final Iterator<String> iter = nameToDisplayNameMap.keySet().iterator(); iter
                        .hasNext();) {

                    final String osType = iter.next();
                    final String displayName = nameToDisplayNameMap.get(osType);
                    if (displayName.equals(osDisplayName)) {

                        // The key becomes a prefix, so key T gives the folder T_bsp; if no display
                        // name matches, the folder is plain bsp.
                        subDir = osType + "_";
                        break;
                    }
                }
                String projectRootDir;
              //The BSP goes into the "software" folder under the project root
                if(IDeviceFamily.EDeviceFamily.ARRIA10.equals(HpsXmlUtils.getDeviceFamily(new File(hpsIswInfoFile,"hps.xml")))){
                    //For Arria 10 the handoff directory sits directly under the project root
                    projectRootDir = hpsIswInfoFile.getParent();
                }else{
                    //Otherwise the handoff directory sits two levels below the project root
                    projectRootDir = hpsIswInfoFile.getParentFile().getParent();
                }
                // With key T, a non-Arria 10 handoff at /p/h/x gives /p/software/T_bsp, and an
                // Arria 10 handoff at /p/h gives the same path; the forward slashes are passed
                // through AltFile.localSlash.
                String bspPath = projectRootDir + "/" + "software" + "/"+subDir +"bsp" ; 
                generateTextField.setText(AltFile.localSlash(bspPath));
            }
        }
        ((BspEditor) tool.getEditor()).getPreferences().setProperty("bspDirectoryPath",
                generateTextField.getText());

        // Chained so that a new target directory at once produces a matching settings file and a
        // fresh OK state.
        updateSettingsFileField();
    }

    /**
     * Sets the settings file to targetDir/settings.bsp unless the user set a non-empty one; an
     * empty target directory leaves the field as it is. For example, target /p/software/T_bsp
     * gives /p/software/T_bsp/settings.bsp before localSlash. It always ends by re-validating, so
     * every caller gets an up-to-date OK state.
     */
    private void updateSettingsFileField() {
        
        if (bUserSetSettingsFile == false || settingFileTextField.getText().equals("")) {
            String generateDir = generateTextField.getText();
            if (!generateDir.equals("")) {
                String settingsFilePath = generateDir + "/"+SETTINGS_BSP;
                settingFileTextField.setText(AltFile.localSlash(settingsFilePath));
            }
        }
        enableOkButton();
    }

}

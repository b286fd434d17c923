/*
 * Displays the BSP's hardware and OS settings (SOPC information file, CPU name, operating system
 * with a version combo box, and target directory) as four captioned rows. It writes a version the
 * user picks into the editor preferences and the model. Callers fill the labels through the
 * setters, and setSopcFilename must come before setOsName, because filling the version list looks
 * up BSP types using the SOPC label's text. The enableOsVersionCombo flag is cleared whenever the
 * code changes the combo itself, so the item listener writes to preferences and model only for
 * selections made while it is set.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.ui.app.base.AbstractEditorTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;

public class MainInfoPanel extends javax.swing.JPanel {

    /**
     * Gives access to the model for BSP type and version lookups and, through its editor, to the
     * preferences.
     */
    private final AbstractEditorTool<BspModelProxy> tool;
    private ItemListener osTypeVersionComboItemListener;
    /**
     * True when combo selections should be written through; false while code repopulates or
     * reselects the combo. It starts false, so selection events before the first setOsName or
     * setOsVersion are ignored.
     */
    private boolean enableOsVersionCombo;


    /**
     * Creates new form MainInfoPanel
     *
     * @param tool
     */
    public MainInfoPanel(AbstractEditorTool<BspModelProxy> tool) {
        this.tool = tool;
        // Every widget field is null until initComponents runs, so it must come first; the panel
        // then starts fully disabled until enableComponents(true) is called.
        initComponents();
        enableComponents(false);


        BspEditorUtils.addTooltip(EditorStrings.BSPDIR_TEXT_HELP, this.bspTargetDirLabel);
        BspEditorUtils.addTooltip(EditorStrings.BSP_TYPE_TEXT_HELP, this.osLabel);
        BspEditorUtils.addTooltip(EditorStrings.BSP_TYPE_VERSION_TEXT_HELP, this.osTypeVersionCombo);

        // Component names for lookup; "generate_dir_text" replaces the "generate_dir_label" name
        // set in initComponents because this assignment runs afterwards.
        this.cpuNameLabel.setName("cpu_name_label");
        this.sopcInfoFileNameLabel.setName("sopc_location_label");
        this.osLabel.setName("os_label");
        this.osTypeVersionCombo.setName("os_version_combo");
        this.bspTargetDirLabel.setName("generate_dir_text");


        this.osTypeVersionComboItemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Skips changes the code makes itself, such as the removeAllItems and addItem
                // calls during repopulation.
                if (!enableOsVersionCombo) {
                    return;
                }
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one, so acting only on SELECTED writes once per change. The index goes to the
                // bspTypeVersionSelection preference, where 0 is always "default", and the item
                // text goes to the model as the BSP version.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    ((BspEditor) tool.getEditor()).getPreferences().setIntegerProperty("bspTypeVersionSelection", ((JComboBox) event.getSource()).getSelectedIndex());

                    ((BspModelProxy) tool.getModel()).setBspVersion(
                            (String) ((JComboBox) event.getSource()).getSelectedItem());

                }
            }
        };

        this.osTypeVersionCombo.addItemListener(osTypeVersionComboItemListener);
    }

    /**
     * Switches every caption, value label and the version combo together; a later
     * updateOsVersionsComboBox re-enables the combo regardless of this setting.
     */
    public void enableComponents(boolean enabled) {
        this.bspTargetDirLabel.setEnabled(enabled);
        this.cpuNameLabel.setEnabled(enabled);
        this.jLabel4.setEnabled(enabled);
        this.jLabel5.setEnabled(enabled);
        this.jLabel6.setEnabled(enabled);
        this.jLabel7.setEnabled(enabled);
        this.osLabel.setEnabled(enabled);
        this.jLabel8.setEnabled(enabled);
        this.osTypeVersionCombo.setEnabled(enabled);
        this.sopcInfoFileNameLabel.setEnabled(enabled);
        this.bspTargetDirLabel.setEnabled(enabled);

    }

    /**
     * The text setters only change labels and never fire the combo listener.
     */
    public void setGenerateLocationTextField(String text) {
        this.bspTargetDirLabel.setText(text);
    }


    public void setSopcFilename(String filename) {
        this.sopcInfoFileNameLabel.setText(filename);
    }

    public void setCpuName(String text) {
        this.cpuNameLabel.setText(text);
    }

    /**
     * Repopulates the version list for the new OS with the listener muted, so the automatic
     * selection of "default" is not written to the preferences or the model.
     */
    public void setOsName(String osNameText) {
        this.osLabel.setText(osNameText);
        this.enableOsVersionCombo = false;
        updateOsVersionsComboBox();
        this.enableOsVersionCombo = true;
    }

    /**
     * Selects a version without writing it back, for showing a value that came from the model. The
     * combo must already hold items, so setOsName has to run first, because the current selection
     * is read and compared. On this non-editable combo, a version not in the list leaves the
     * selection unchanged.
     */
    public void setOsVersion(String osVersion) {
        this.enableOsVersionCombo = false;

        String currentValue = (String) osTypeVersionCombo.getSelectedItem();
        // An equal value is not reselected, so no redundant selection event is raised.
        if (!currentValue.equals(osVersion)) {
            osTypeVersionCombo.setSelectedItem(osVersion);
        }
        this.enableOsVersionCombo = true;
    }

    protected void updateOsVersionsComboBox() {
        this.enableOsVersionCombo = false;

        // The label holds a display name, but the version lookup needs the type name, so the
        // type-name-to-display-name map is searched for a key whose value equals the label text.
        // If none matches, the empty string is passed as the type.
        String bspTypeDisplayName = osLabel.getText();

        // Convert type display name into type name
        Map<String,String> nameToDisplayNameMap = ((BspModelProxy) tool.getModel()).getAvailableBspTypes(
                sopcInfoFileNameLabel.getText(), null, true, true);
        String bspTypeSelected = "";
        for (String key : nameToDisplayNameMap.keySet()) {
            if (nameToDisplayNameMap.get(key).equals(bspTypeDisplayName)) {
                bspTypeSelected = key;
                break;
            }
        }

        // Emptying the combo and then adding "default" makes that item selected, firing item
        // events that the cleared flag keeps away from the model.
        this.osTypeVersionCombo.removeAllItems();

        Set<String> versions =
                ((BspModelProxy) tool.getModel()).getAvailableBspTypeVersions(bspTypeSelected);
        // "default" always sits at index 0 and the type's versions follow in the set's iteration
        // order, so a type with two versions yields three entries.
        this.osTypeVersionCombo.addItem("default");
        for (String version : versions) {
            this.osTypeVersionCombo.addItem(version);
        }
        // Enables the combo even if enableComponents(false) disabled it, and re-arms the listener
        // here as well as in setOsName.
        this.osTypeVersionCombo.setEnabled(true);
        this.enableOsVersionCombo = true;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        hardwarePanel = new javax.swing.JPanel();
        sopcInfoPanel = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        sopcInfoFileNameLabel = new javax.swing.JLabel();
        cpuPanel = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        cpuNameLabel = new javax.swing.JLabel();
        bspTypePanel = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        osLabel = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        osTypeVersionCombo = new javax.swing.JComboBox<>();
        bspTargetDirPanel = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        bspTargetDirLabel = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        hardwarePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 0))); // NOI18N
        // Stacks the four rows vertically; each row is a horizontal box holding a caption, a small
        // spacer panel and a value.
        hardwarePanel.setLayout(new javax.swing.BoxLayout(hardwarePanel, javax.swing.BoxLayout.Y_AXIS));

        sopcInfoPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        sopcInfoPanel.setAlignmentX(0.0F);
        // Rows may widen to 10000 pixels but grow to at most 25 high, and alignmentX 0.0 lines
        // their left edges up inside the vertical box.
        sopcInfoPanel.setMaximumSize(new java.awt.Dimension(10000, 25));
        sopcInfoPanel.setMinimumSize(new java.awt.Dimension(600, 20));
        sopcInfoPanel.setPreferredSize(new java.awt.Dimension(600, 20));
        sopcInfoPanel.setLayout(new javax.swing.BoxLayout(sopcInfoPanel, javax.swing.BoxLayout.LINE_AXIS));

        jLabel6.setBackground(new java.awt.Color(0, 0, 0));
        // Horizontal alignment 4 is SwingConstants.RIGHT, which pushes the caption text against
        // the value; the fixed 120-pixel size gives every caption column the same width.
        jLabel6.setHorizontalAlignment(4);
        jLabel6.setText("SOPC Information file:");
        jLabel6.setAlignmentX(0.5F);
        jLabel6.setMaximumSize(new java.awt.Dimension(120, 20));
        jLabel6.setMinimumSize(new java.awt.Dimension(120, 20));
        jLabel6.setPreferredSize(new java.awt.Dimension(120, 20));
        sopcInfoPanel.add(jLabel6);

        // An empty panel capped at 10 by 10 pixels serves as the gap between caption and value.
        jPanel1.setMaximumSize(new java.awt.Dimension(10, 10));
        sopcInfoPanel.add(jPanel1);

        sopcInfoFileNameLabel.setAlignmentX(0.5F);
        sopcInfoFileNameLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        sopcInfoFileNameLabel.setMaximumSize(new java.awt.Dimension(1000, 22));
        sopcInfoFileNameLabel.setMinimumSize(new java.awt.Dimension(600, 22));
        sopcInfoFileNameLabel.setPreferredSize(new java.awt.Dimension(600, 22));
        sopcInfoPanel.add(sopcInfoFileNameLabel);


        hardwarePanel.add(sopcInfoPanel);

        cpuPanel.setAlignmentX(0.0F);
        cpuPanel.setMaximumSize(new java.awt.Dimension(10000, 25));
        cpuPanel.setMinimumSize(new java.awt.Dimension(600, 20));
        cpuPanel.setPreferredSize(new java.awt.Dimension(600, 20));
        cpuPanel.setLayout(new javax.swing.BoxLayout(cpuPanel, javax.swing.BoxLayout.LINE_AXIS));

        jLabel5.setBackground(new java.awt.Color(0, 0, 0));
        jLabel5.setHorizontalAlignment(4);
        jLabel5.setText("CPU name:");
        jLabel5.setAlignmentX(0.5F);
        jLabel5.setMaximumSize(new java.awt.Dimension(120, 20));
        jLabel5.setMinimumSize(new java.awt.Dimension(120, 20));
        jLabel5.setPreferredSize(new java.awt.Dimension(120, 20));
        cpuPanel.add(jLabel5);

        jPanel3.setMaximumSize(new java.awt.Dimension(10, 10));
        cpuPanel.add(jPanel3);

        cpuNameLabel.setAlignmentX(0.5F);
        cpuNameLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

        cpuNameLabel.setMaximumSize(new java.awt.Dimension(1000, 22));
        cpuNameLabel.setMinimumSize(new java.awt.Dimension(600, 22));
        cpuNameLabel.setPreferredSize(new java.awt.Dimension(600, 22));
        cpuPanel.add(cpuNameLabel);

        hardwarePanel.add(cpuPanel);


        bspTypePanel.setAlignmentX(0.0F);
        bspTypePanel.setMaximumSize(new java.awt.Dimension(10000, 25));
        bspTypePanel.setMinimumSize(new java.awt.Dimension(600, 20));
        bspTypePanel.setOpaque(false);
        bspTypePanel.setPreferredSize(new java.awt.Dimension(600, 20));
        bspTypePanel.setLayout(new javax.swing.BoxLayout(bspTypePanel, javax.swing.BoxLayout.LINE_AXIS));

        jLabel4.setBackground(new java.awt.Color(0, 0, 0));
        jLabel4.setHorizontalAlignment(4);
        jLabel4.setText("Operating system:");
        jLabel4.setAlignmentX(0.5F);
        jLabel4.setMaximumSize(new java.awt.Dimension(120, 20));
        jLabel4.setMinimumSize(new java.awt.Dimension(120, 20));
        jLabel4.setPreferredSize(new java.awt.Dimension(120, 20));
        bspTypePanel.add(jLabel4);

        jPanel4.setMaximumSize(new java.awt.Dimension(10, 10));
        bspTypePanel.add(jPanel4);

        osLabel.setAlignmentX(0.5F);
        // The OS row divides its width between a 200-pixel OS label, a 60-pixel "Version:" caption
        // and a 100-pixel combo.
        osLabel.setMaximumSize(new java.awt.Dimension(200, 22));
        osLabel.setMinimumSize(new java.awt.Dimension(200, 22));
        osLabel.setPreferredSize(new java.awt.Dimension(200, 22));
        bspTypePanel.add(osLabel);

        jLabel8.setBackground(new java.awt.Color(0, 0, 0));
        jLabel8.setHorizontalAlignment(4);
        jLabel8.setText("Version:");
        jLabel8.setAlignmentX(0.5F);
        jLabel8.setMaximumSize(new java.awt.Dimension(60, 20));
        jLabel8.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabel8.setPreferredSize(new java.awt.Dimension(60, 20));
        bspTypePanel.add(jLabel8);

        jPanel5.setMaximumSize(new java.awt.Dimension(10, 10));
        bspTypePanel.add(jPanel5);

        // The combo is fixed at 100 pixels wide; its large maximum height is bounded in practice
        // by the row's 25-pixel cap.
        osTypeVersionCombo.setMaximumSize(new java.awt.Dimension(100, 32767));
        osTypeVersionCombo.setMinimumSize(new java.awt.Dimension(100, 18));
        osTypeVersionCombo.setPreferredSize(new java.awt.Dimension(100, 20));
        bspTypePanel.add(osTypeVersionCombo);

        hardwarePanel.add(bspTypePanel);


        bspTargetDirPanel.setAlignmentX(0.0F);
        bspTargetDirPanel.setMaximumSize(new java.awt.Dimension(10000, 25));
        bspTargetDirPanel.setMinimumSize(new java.awt.Dimension(600, 20));
        bspTargetDirPanel.setOpaque(false);
        bspTargetDirPanel.setPreferredSize(new java.awt.Dimension(600, 20));
        bspTargetDirPanel.setLayout(new javax.swing.BoxLayout(bspTargetDirPanel, javax.swing.BoxLayout.LINE_AXIS));

        jLabel7.setBackground(new java.awt.Color(0, 0, 0));
        jLabel7.setHorizontalAlignment(4);
        jLabel7.setText("BSP target directory:");
        jLabel7.setAlignmentX(0.5F);
        jLabel7.setMaximumSize(new java.awt.Dimension(120, 20));
        jLabel7.setMinimumSize(new java.awt.Dimension(120, 20));
        jLabel7.setPreferredSize(new java.awt.Dimension(120, 20));
        bspTargetDirPanel.add(jLabel7);

        jPanel6.setMaximumSize(new java.awt.Dimension(10, 10));
        bspTargetDirPanel.add(jPanel6);

        bspTargetDirLabel.setAlignmentX(0.5F);
        bspTargetDirLabel.setMaximumSize(new java.awt.Dimension(1000, 22));
        bspTargetDirLabel.setMinimumSize(new java.awt.Dimension(600, 22));
        bspTargetDirLabel.setName("generate_dir_label"); // NOI18N
        bspTargetDirLabel.setPreferredSize(new java.awt.Dimension(600, 22));
        bspTargetDirPanel.add(bspTargetDirLabel);

        hardwarePanel.add(bspTargetDirPanel);

        // Placing the box at PAGE_START keeps the rows at their preferred height at the top
        // instead of stretching them to fill the panel.
        add(hardwarePanel, java.awt.BorderLayout.PAGE_START);
    }


    // Variables declaration
    private javax.swing.JPanel bspTargetDirPanel;
    private javax.swing.JPanel bspTypePanel;
    private javax.swing.JPanel cpuPanel;
    private javax.swing.JLabel cpuNameLabel;
    /**
     * Shows the directory text passed to setGenerateLocationTextField.
     */
    private javax.swing.JLabel bspTargetDirLabel;
    private javax.swing.JPanel hardwarePanel;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    /**
     * Holds the OS display name, which updateOsVersionsComboBox reads back to find the type name.
     */
    private javax.swing.JLabel osLabel;
    /**
     * Raw combo type; the listener and setOsVersion cast its items to String, and every item added
     * is a String.
     */
    private javax.swing.JComboBox osTypeVersionCombo;
    /**
     * Its text also serves as the SOPC file argument to getAvailableBspTypes.
     */
    private javax.swing.JLabel sopcInfoFileNameLabel;
    private javax.swing.JPanel sopcInfoPanel;
}

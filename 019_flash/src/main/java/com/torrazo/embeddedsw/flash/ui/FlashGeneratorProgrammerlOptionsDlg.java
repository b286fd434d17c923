/*
 * Shows a dialog for choosing two output directories, one for flash files and one for scripts,
 * both bound two-way to the shared flash settings singleton. The constructor builds the widgets
 * first and binds them second. Each browse button opens a directory-only chooser. The chooser's
 * starting folder comes from the text field, then a saved user preference, then the model's
 * current value. Approving a folder writes it to the model and remembers it in preferences. The
 * Cancel action only disposes the dialog and reverts nothing already written to the model.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.IFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.ValueModel;

import java.awt.FlowLayout;
import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Action;

public class FlashGeneratorProgrammerlOptionsDlg extends javax.swing.JDialog {
    /**
     * NewFlashSettingsPanel is named without an import, so it is in this package and this node is
     * the same one this class's package would get. The keys lastFlashDirLocation and
     * lastScriptDirLocation persist there between runs.
     */
    private Preferences prefNode = Preferences
            .userNodeForPackage(NewFlashSettingsPanel.class);

    /**
     * initComponents must run before initBindings, because the bindings attach to the text fields
     * it creates and would hit null fields otherwise.
     */
    public FlashGeneratorProgrammerlOptionsDlg(java.awt.Frame parent,
            boolean modal) {
        super(parent, modal);
        initComponents();
        initBindings();

    }

    private void initBindings() {
        // Both the bindings and the browse handlers below work on this same singleton, so a change
        // from either side lands on one shared model.
        IFlashSettingsModel flashSettingsModel = FlashSettingsModel
                .getInstance();
        // Create the model adapter
        BeanAdapter<IFlashSettingsModel> systemModelAdapter = new BeanAdapter<IFlashSettingsModel>(
                flashSettingsModel, true);

        // FlashFilesDir
        ValueModel flashFilesDirModel = systemModelAdapter
                .getValueModel("flashFilesDir");
        // The property name must match the model's getFlashFilesDir/setFlashFilesDir pair, and a
        // mismatch only shows up at runtime. The adapter was created with change observation on,
        // so when the model fires property change events, a path set by the browse handler shows
        // up in this field.
        Bindings.bind(flashGenerateDirTextField, flashFilesDirModel);

        // scriptDir
        ValueModel scriptDirModel = systemModelAdapter
                .getValueModel("scriptDir");
        // The same binding is made for the script directory, through the getScriptDir/setScriptDir
        // pair.
        Bindings.bind(scriptGenerateDirTextField, scriptDirModel);
    }

    /**
     * This closes the dialog without undoing anything, so values already pushed into the model by
     * the bindings or a browse approval stay.
     */
    @Action
    public void cancelDialog() {
        dispose();
    }

    /**
     * This behaves the same as cancel: nothing extra is saved here, because the model was already
     * updated as the user edited or browsed.
     */
    @Action
    public void okOptionsDialog() {
        dispose();
    }

    @Action
    public void browseFlashDir() {

        // The anonymous subclass supplies the chooser's title, directory-only mode, empty filter
        // set, approve label and starting folder. It also supplies what to do with the selected
        // folder.
        IFileChooser fileChooser = new AbstractFileChooser(this) {
            @Override
            public Set<FileFilter> getFilters() {
                return Collections.emptySet();
            }

            // Leaving this empty means a cancelled chooser leaves both the model and the
            // preferences unchanged.
            @Override
            public void handleNotApproved() {

            }

            @Override
            public String getTitle() {
                return "Select Flash Files Generate Directory";
            }

            @Override
            public boolean getDirectoriesOnly() {
                return true;
            }

            // This picks the starting folder in priority order. For example, if the field holds an
            // existing path, that path is returned. If the field is empty, the saved preference is
            // returned. If there is no preference, the model's flash directory is returned when it
            // is a directory. Otherwise the result is null.
            @Override
            public String getCurrentDir() {
                String currentDir = null;
                String textFieldValue = flashGenerateDirTextField.getText();
                // exists() accepts a plain file as well as a folder, so a field pointing at an
                // existing file is still passed on as the start location.
                if ((textFieldValue != null) && !textFieldValue.equals("")
                        && new File(textFieldValue).exists()) {
                    currentDir = textFieldValue;
                }

                if (currentDir == null) {
                    // see if there is one saved in preferences
                    currentDir = prefNode.get("lastFlashDirLocation", null);
                    if (currentDir == null) {

                        IFlashSettingsModel model = FlashSettingsModel
                                .getInstance();

                        // if there was a flash dir, set it to that
                        if (model.getFlashFilesDir() != null) {
                            File flashDir = new File(model.getFlashFilesDir());
                            // The model's path is used only when it currently names a directory on
                            // disk.
                            if (flashDir.isDirectory()) {
                                currentDir = flashDir.getPath();
                            }
                        }
                    }
                }

                return currentDir;
            }

            @Override
            public void setApprovedFile(File selectedFile) {
                // The model is updated first and then the preference is stored. Storing the
                // preference lets a later browse start in this folder even after the text field is
                // cleared.
                IFlashSettingsModel model = FlashSettingsModel.getInstance();
                model.setFlashFilesDir(selectedFile.getPath());
                prefNode.put("lastFlashDirLocation", selectedFile.getPath());
            }

            @Override
            public String getApproveButtonStr() {
                return "Select";
            }

            @Override
            public void handleErrorApproved() {
            }
        };

        // Everything the chooser needs comes from the overrides above, and the result arrives
        // through setApprovedFile.
        fileChooser.showDialog(false);

    }

    /**
     * This mirrors browseFlashDir for the script directory, using the lastScriptDirLocation key
     * and the model's scriptDir property.
     */
    @Action
    public void browseScriptDir() {
        IFileChooser fileChooser = new AbstractFileChooser(this) {
            @Override
            public Set<FileFilter> getFilters() {
                return Collections.emptySet();
            }

            @Override
            public void handleNotApproved() {

            }

            @Override
            public String getTitle() {
                return "Select Script Generate Directory";
            }

            @Override
            public boolean getDirectoriesOnly() {
                return true;
            }

            // The same three-step order applies here, with the script field, the script preference
            // key and the model's script directory.
            @Override
            public String getCurrentDir() {
                String currentDir = null;
                String textFieldValue = scriptGenerateDirTextField.getText();
                if ((textFieldValue != null) && !textFieldValue.equals("")
                        && new File(textFieldValue).exists()) {
                    currentDir = textFieldValue;
                }

                if (currentDir == null) {
                    // see if there is one saved in preferences
                    currentDir = prefNode.get("lastScriptDirLocation", null);
                    if (currentDir == null) {

                        IFlashSettingsModel model = FlashSettingsModel
                                .getInstance();

                        // if there was a script dir, set it to that
                        if (model.getScriptDir() != null) {
                            File scriptDir = new File(model.getScriptDir());
                            if (scriptDir.isDirectory()) {
                                currentDir = scriptDir.getPath();
                            }
                        }
                    }
                }

                return currentDir;
            }

            @Override
            public void setApprovedFile(File selectedFile) {
                IFlashSettingsModel model = FlashSettingsModel.getInstance();
                // This writes the script directory to the model and preferences, just as the flash
                // handler does for its own key.
                model.setScriptDir(selectedFile.getPath());
                prefNode.put("lastScriptDirLocation", selectedFile.getPath());
            }

            @Override
            public String getApproveButtonStr() {
                return "Select";
            }

            @Override
            public void handleErrorApproved() {
            }
        };

        fileChooser.showDialog(false);

    }

    /**
     * This builds the layout. A right-aligned Cancel button sits in the south. Two stacked rows
     * sit in the north, one for scripts above one for flash. Each row holds a label, a spacer
     * panel, a text field, another spacer and a browse button. Texts and colors come from the
     * resource map for this class.
     */
    private void initComponents() {

        okCancelPanel = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        dirsPanel = new javax.swing.JPanel();
        scriptDirPanel = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        scriptGenerateDirTextField = new javax.swing.JTextField();
        jPanel6 = new javax.swing.JPanel();
        scriptDirButton = new javax.swing.JButton();
        flashDirPanel = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        flashGenerateDirTextField = new javax.swing.JTextField();
        jPanel5 = new javax.swing.JPanel();
        flashDirButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application
                .getInstance().getContext()
                .getResourceMap(FlashGeneratorProgrammerlOptionsDlg.class);
        setTitle(resourceMap.getString("StagingDirectories.title")); // NOI18N
        // This forces the dialog modal whatever modal value the constructor received.
        setModal(true);
        setName("StagingDirectories"); // NOI18N

        okCancelPanel.setMaximumSize(null);
        okCancelPanel.setName("okCancelPanel"); // NOI18N
        okCancelPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        // The action map finds actions by the names of the @Action methods, so the strings passed
        // to actionMap.get must match those method names exactly.
        org.jdesktop.application.ApplicationActionMap actionMap = org.jdesktop.application.Application
                .getInstance().getContext()
                .getActionMap(FlashGeneratorProgrammerlOptionsDlg.class, this);
        cancelButton.setAction(actionMap.get("cancelDialog")); // NOI18N
        // setText is called after setAction so the resource-map text replaces whatever text the
        // action supplied.
        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setMaximumSize(new java.awt.Dimension(81, 23));
        cancelButton.setMinimumSize(new java.awt.Dimension(81, 23));
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.setPreferredSize(new java.awt.Dimension(85, 20));
        jPanel3.add(cancelButton);

        okCancelPanel.add(jPanel3);

        getContentPane().add(okCancelPanel, java.awt.BorderLayout.SOUTH);

        dirsPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        dirsPanel.setName("dirsPanel"); // NOI18N
        dirsPanel.setLayout(new BoxLayout(dirsPanel, BoxLayout.Y_AXIS));

        scriptDirPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Capping the height at 30 stops the vertical BoxLayout from stretching the row, while the
        // maximum width lets it widen with the dialog.
        scriptDirPanel.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        scriptDirPanel.setMinimumSize(new java.awt.Dimension(226, 30));
        scriptDirPanel.setName("scriptDirPanel"); // NOI18N
        scriptDirPanel.setPreferredSize(new java.awt.Dimension(515, 30));
        scriptDirPanel.setLayout(new BoxLayout(scriptDirPanel, BoxLayout.LINE_AXIS));

        jLabel7.setBackground(resourceMap.getColor("jLabel7.background")); // NOI18N
        jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setAlignmentX(0.5F);
        jLabel7.setMaximumSize(new java.awt.Dimension(120, 14));
        jLabel7.setMinimumSize(new java.awt.Dimension(120, 14));
        jLabel7.setName("jLabel7"); // NOI18N
        jLabel7.setPreferredSize(new java.awt.Dimension(120, 14));
        scriptDirPanel.add(jLabel7);

        // This empty panel is a gap between the label and the text field. The matching panel after
        // the field separates it from the button.
        jPanel4.setName("jPanel4"); // NOI18N
        scriptDirPanel.add(jPanel4);

        scriptGenerateDirTextField.setMaximumSize(new java.awt.Dimension(
                2147483647, 20));
        scriptGenerateDirTextField.setMinimumSize(new java.awt.Dimension(11, 20));
        scriptGenerateDirTextField.setName("scriptGenerateDirTextField"); // NOI18N
        scriptGenerateDirTextField.setPreferredSize(new java.awt.Dimension(300,
                20));
        scriptDirPanel.add(scriptGenerateDirTextField);

        jPanel6.setName("jPanel6"); // NOI18N
        scriptDirPanel.add(jPanel6);

        scriptDirButton.setAction(actionMap.get("browseScriptDir")); // NOI18N
        scriptDirButton.setText(resourceMap.getString("scriptDirButton.text")); // NOI18N
        scriptDirButton.setMaximumSize(new java.awt.Dimension(30, 20));
        scriptDirButton.setMinimumSize(new java.awt.Dimension(30, 20));
        scriptDirButton.setName("scriptDirButton"); // NOI18N
        scriptDirButton.setPreferredSize(new java.awt.Dimension(30, 20));
        scriptDirPanel.add(scriptDirButton);

        dirsPanel.add(scriptDirPanel);

        flashDirPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        flashDirPanel.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        flashDirPanel.setMinimumSize(new java.awt.Dimension(226, 30));
        flashDirPanel.setName("flashDirPanel"); // NOI18N
        flashDirPanel.setPreferredSize(new java.awt.Dimension(515, 30));
        flashDirPanel.setLayout(new BoxLayout(flashDirPanel, BoxLayout.LINE_AXIS));

        jLabel8.setBackground(resourceMap.getColor("jLabel8.background")); // NOI18N
        jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel8.setText(resourceMap.getString("jLabel8.text")); // NOI18N
        jLabel8.setAlignmentX(0.5F);
        jLabel8.setMaximumSize(new java.awt.Dimension(120, 14));
        jLabel8.setMinimumSize(new java.awt.Dimension(120, 14));
        jLabel8.setName("jLabel8"); // NOI18N
        jLabel8.setPreferredSize(new java.awt.Dimension(120, 14));
        flashDirPanel.add(jLabel8);

        jPanel2.setName("jPanel2"); // NOI18N
        flashDirPanel.add(jPanel2);

        flashGenerateDirTextField.setMaximumSize(new java.awt.Dimension(
                2147483647, 20));
        flashGenerateDirTextField.setMinimumSize(new java.awt.Dimension(11, 20));
        flashGenerateDirTextField.setName("flashGenerateDirTextField"); // NOI18N
        flashGenerateDirTextField.setPreferredSize(new java.awt.Dimension(300,
                20));
        flashDirPanel.add(flashGenerateDirTextField);

        jPanel5.setName("jPanel5"); // NOI18N
        flashDirPanel.add(jPanel5);

        flashDirButton.setAction(actionMap.get("browseFlashDir")); // NOI18N
        flashDirButton.setText(resourceMap.getString("flashDirButton.text")); // NOI18N
        flashDirButton.setMaximumSize(new java.awt.Dimension(30, 20));
        flashDirButton.setMinimumSize(new java.awt.Dimension(30, 20));
        flashDirButton.setName("flashDirButton"); // NOI18N
        flashDirButton.setPreferredSize(new java.awt.Dimension(30, 20));
        flashDirPanel.add(flashDirButton);

        dirsPanel.add(flashDirPanel);

        getContentPane().add(dirsPanel, java.awt.BorderLayout.NORTH);

        // pack sizes the dialog to the preferred sizes above, about 515 wide for each row.
        pack();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel dirsPanel;
    private javax.swing.JButton flashDirButton;
    private javax.swing.JPanel flashDirPanel;
    private javax.swing.JTextField flashGenerateDirTextField;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel okCancelPanel;
    private javax.swing.JButton scriptDirButton;
    private javax.swing.JPanel scriptDirPanel;
    private javax.swing.JTextField scriptGenerateDirTextField;
    // End of variables declaration

}

/*
 * Lets the user pick a ModelSim directory and a Qsys testbench .spd file, and keeps both paths in
 * the shared ModelSimModel singleton. Each text field is bound two-way to a File property of that
 * model through FileConverter. Picking a path in a browse dialog therefore writes the model, and
 * the model's change event updates the field. A listener on the ElfQueryModel singleton enables
 * the .spd label, field and button only while its elfQsysGeneratedSystem property is true. The
 * last picked locations are kept in user Preferences and offered as the start folder next time.
 */
package com.torrazo.embeddedsw.launch.ui;

import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.IModelSimModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ModelSimModel;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

public class ModelSimPanel extends javax.swing.JPanel
{
    /**
     * User preference node for this class's package. It holds the lastModelSimPathLocation and
     * lastSpdPathLocation keys that both browse dialogs read and write.
     */
    Preferences prefNode;

    public ModelSimPanel()
    {
        // setDefaultLocale is static on JComponent, so English becomes the default for every
        // component created after this point, not only for this panel.
        this.setDefaultLocale(Locale.ENGLISH);
        this.setLocale(Locale.ENGLISH);
        // Must run before initBindings and before the listener below, because both touch the text
        // fields, labels and buttons that are created here.
        initComponents();

        prefNode = Preferences.userNodeForPackage(ModelSimPanel.class);

        // Binds the two text fields to the model. It also renames some components, which has to
        // happen after initComponents has set their generated names.
        initBindings();
        PropertyChangeListener changeListener = new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Only this property is handled; every other ElfQueryModel change is ignored here.
                if (evt.getPropertyName().equals("elfQsysGeneratedSystem")) {
                    // A null new value counts as false, so the .spd controls are disabled unless
                    // the property is explicitly Boolean.TRUE.
                    boolean enable = (evt.getNewValue() == null)
                            ? false : ((Boolean) (evt.getNewValue())).booleanValue();
                    spdPathTextField.setEnabled(enable);
                    spdPathLabel.setEnabled(enable);
                    spdButton.setEnabled(enable);
                }
            }
        };

        // The listener is registered before reset() so that any change event reset fires already
        // sets the enabled state of the .spd controls.
        IElfQueryModel elfQueryModel = ElfQueryModel.getInstance();
        elfQueryModel.addPropertyChangeListener(changeListener);
        elfQueryModel.reset();

        IModelSimModel modelSimModel = ModelSimModel.getInstance();
        // The model is reset after initBindings has attached the adapter, so whatever values reset
        // leaves are pushed into the bound text fields.
        modelSimModel.reset();
    }
    
    private void initBindings()
    {
        IModelSimModel modelsimModel = ModelSimModel.getInstance();
        // The second argument makes the adapter observe the bean's property changes. Without it,
        // values set by setApprovedFile would not show up in the text fields.
        BeanAdapter<IModelSimModel> modelsimModelAdapter = new BeanAdapter<IModelSimModel>(modelsimModel, true);
        ValueModel modelSimPathModel = modelsimModelAdapter.getValueModel("modelSimPath");
        // The model holds File objects and the text field holds strings, so each binding goes
        // through a FileConverter.
        Bindings.bind( modelSimPathTextField,
                new FileConverter(modelSimPathModel));
        ValueModel spdPathModel = modelsimModelAdapter.getValueModel("spdPath");
        Bindings.bind(spdPathTextField,
                new FileConverter(spdPathModel));

        // Gives components fixed names, which lets tests look them up by name.
        instrumentForTests();
    }

    private void instrumentForTests()
    {
        modelSimButton.setName("modelSimButton");
        modelSimPathTextField.setName("modelSimPathTextField");
        // Replaces the name spdPathTextField assigned in initComponents, so lookups must use
        // modelSpdTextField.
        spdPathTextField.setName("modelSpdTextField");
    }

    /**
     * Adapts a File-typed ValueModel to the String values a JTextField binding reads and writes.
     */
    class FileConverter extends AbstractConverter {
        public FileConverter(ValueModel subject) {
            super(subject);
        }

        /**
         * A null File shows as null; otherwise the field shows getPath(), the path exactly as the
         * File was built, not made absolute.
         */
        public Object convertFromSubject(Object subjectValue) {
            File file = null;
            if (subjectValue != null) {
                file = (File) subjectValue;
            }
            if (file != null) return file.getPath();
            return null;
        }

        /**
         * Text typed into the field is wrapped in a new File and written straight to the model
         * property.
         */
        public void setValue(Object newValue) {
            subject.setValue(new File((String)newValue));
        }

    }

    /**
     * BlockingScope.COMPONENT applies when the framework invokes this as an action. The Browse
     * button listener instead calls the method directly.
     */
    @Action(block = Task.BlockingScope.COMPONENT)
    public Task<Void, Void> modelSimBrowseTask()
    {
        // The anonymous chooser's overrides set the dialog's title, filters, start folder and
        // approve label. setApprovedFile holds the only work done on approval.
        IFileChooser fileChooser = new AbstractFileChooser(this)
        {
            @Override
            public Set<FileFilter> getFilters()
            {
                // No filters are supplied, so all entries are listed; directory-only mode below
                // restricts what can be picked.
                return Collections.emptySet();
            }

            @Override
            public void handleNotApproved()
            {
                //do Nothing
            }

            @Override
            public String getTitle()
            {
                return "Select ModelSim Location";
            }

            @Override
            public boolean getDirectoriesOnly()
            {
                // Only directories can be chosen, matching the ModelSim install location the model
                // stores.
                return true;
            }

            @Override
            public String getCurrentDir()
            {
                // Start folder fallback order: the current field text if that path exists, then
                // the saved preference, then the model's path if it is a directory. For example,
                // if the field holds a path that no longer exists and no preference is stored, the
                // model's value is used. If none apply, null is returned.
                String currentDir = null;
                String textFieldValue = modelSimPathTextField.getText();
                if (textFieldValue != null && !textFieldValue.equals("")
                        && (new File(textFieldValue).exists())) {
                    currentDir = textFieldValue;
                }
                
                if (currentDir == null) {
                    // Returns null when the key has never been stored, which moves the lookup on
                    // to the model.
                    currentDir = prefNode.get("lastModelSimPathLocation", null);
                    if (currentDir == null) {
                        IModelSimModel modelSimModel = ModelSimModel.getInstance();
                        if (modelSimModel.getModelSimPath() != null) {
                            File modelSimPath = modelSimModel.getModelSimPath();
                            // The model value is used only if it is an existing directory;
                            // otherwise currentDir stays null.
                            if (modelSimPath != null && modelSimPath.isDirectory()) {
                                currentDir = modelSimPath.getPath();
                            }
                        }
                    }
                }

                return currentDir;
            }

            @Override
            public String getApproveButtonStr()
            {
                return "Select";
            }

            @Override
            public void setApprovedFile(File selectedFile)
            {
                // The absolute path is saved to the preference before the model is updated. The
                // start folder is therefore remembered even if setModelSimPath throws.
                String selectedFilePath = selectedFile.getAbsolutePath();
                // Save current path as the new default current path
                prefNode.put("lastModelSimPathLocation", selectedFilePath);
                // Errors from the model setter are logged and not rethrown, so the dialog closes
                // normally.
                try {
                    IModelSimModel modelSimModel = ModelSimModel.getInstance();
                    modelSimModel.setModelSimPath(new File(selectedFilePath));
                }
                catch (Exception e) {
                    LoggingModelUtils.logError(e);
                }
            }

            @Override
            public void handleErrorApproved()
            {
            }
        };
        // The chooser's callbacks run during this call, so the model is already updated once it
        // returns.
        fileChooser.showDialog(false);
        // No Task is returned; all work happens while the dialog is shown above.
        return null;
    }

    @Action(block = Task.BlockingScope.COMPONENT)
    public Task<Void, Void> spdSimBrowseTask()
    {
        IFileChooser fileChooser = new AbstractFileChooser(this)
        {
            @Override
            public Set<FileFilter> getFilters()
            {
                // LinkedHashSet keeps filters in insertion order for the dialog's filter list.
                Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                filters.add(new FileFilter() {
                    @Override
                    public boolean accept(final File filename) {
                        // Directories are accepted so the user can navigate into them. The suffix
                        // test is case-sensitive, so "tb.spd" is listed but "tb.SPD" is not.
                        if (filename.getName().endsWith(".spd") ||
                                filename.isDirectory()) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public String getDescription() {
                        return "Qsys Testbench Simulation Package "
                                + "Descriptor File (.spd)";
                    }
                });

                return filters;
            }

            @Override
            public void handleNotApproved()
            {
                //do Nothing
            }

            @Override
            public String getTitle()
            {
                return "Select Qsys Testbench Simulation Package Descriptor File Location";
            }

            @Override
            public boolean getDirectoriesOnly()
            {
                // Files must be selectable here, since the target is a single .spd descriptor
                // file.
                return false;
            }

            @Override
            public String getCurrentDir()
            {
                // Same fallback order as the ModelSim chooser, using the .spd field, the
                // lastSpdPathLocation key and the model's spdPath. The field text is used whenever
                // it exists, even when it names a file rather than a folder.
                String currentDir = null;
                String textFieldValue = spdPathTextField.getText();
                if (textFieldValue != null && !textFieldValue.equals("")
                        && (new File(textFieldValue).exists())) {
                    currentDir = textFieldValue;
                }
                
                if (currentDir == null) {
                    currentDir = prefNode.get("lastSpdPathLocation", null);
                    if (currentDir == null) {
                        IModelSimModel modelSimModel = ModelSimModel.getInstance();
                        if (modelSimModel.getSpdPath() != null) {
                            File spdPath = modelSimModel.getSpdPath();
                            // A stored .spd path normally names a file, so this branch only
                            // applies when the model holds a directory.
                            if (spdPath != null && spdPath.isDirectory()) {
                                currentDir = spdPath.getPath();
                            }
                        }
                    }
                }

                return currentDir;
            }

            @Override
            public String getApproveButtonStr()
            {
                return "Select";
            }

            @Override
            public void setApprovedFile(File selectedFile)
            {
                // Saves the .spd location first, then sets the model property. The bound text
                // field is refreshed through the model's change event.
                String selectedFilePath = selectedFile.getAbsolutePath();
                // Save current path as the new default current path
                prefNode.put("lastSpdPathLocation", selectedFilePath);
                try {
                    IModelSimModel modelSimModel = ModelSimModel.getInstance();
                    modelSimModel.setSpdPath(new File(selectedFilePath));
                }
                catch (Exception e) {
                    LoggingModelUtils.logError(e);
                }
            }

            @Override
            public void handleErrorApproved()
            {
            }
        };
        // Same flow as the ModelSim browse: the dialog and its callbacks finish before this
        // returns null.
        fileChooser.showDialog(false);
        return null;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        modelSimPathPanel = new javax.swing.JPanel();
        modelSimPathLabel = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        modelSimPathPanel1 = new javax.swing.JPanel();
        modelSimPathTextField = new javax.swing.JTextField();
        jPanel5 = new javax.swing.JPanel();
        modelSimButton = new javax.swing.JButton();
        spdPathPanel = new javax.swing.JPanel();
        spdPathLabel = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        spdPathPanel1 = new javax.swing.JPanel();
        spdPathTextField = new javax.swing.JTextField();
        jPanel6 = new javax.swing.JPanel();
        spdButton = new javax.swing.JButton();

        // Outer layout stacks children vertically; the only child is jPanel1, an etched box that
        // holds four rows: ModelSim label, ModelSim field with button, .spd label, and .spd field
        // with button.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setName("Form"); // NOI18N
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

        // A maximum height of 25 keeps this label row from stretching vertically in the parent's
        // Y_AXIS box, while a width of 10000 lets it widen.
        modelSimPathPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        modelSimPathPanel.setMaximumSize(new java.awt.Dimension(10000, 25));
        modelSimPathPanel.setMinimumSize(new java.awt.Dimension(400, 25));
        modelSimPathPanel.setName("modelSimPathPanel"); // NOI18N
        modelSimPathPanel.setPreferredSize(new java.awt.Dimension(400, 25));
        modelSimPathPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        modelSimPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/torrazo/embeddedsw/launch/ui/resources/ModelSimPanel"); // NOI18N
        modelSimPathLabel.setText(bundle.getString("modelSimLabel.text")); // NOI18N
        modelSimPathLabel.setMaximumSize(new java.awt.Dimension(160, 20));
        modelSimPathLabel.setMinimumSize(new java.awt.Dimension(160, 20));
        modelSimPathLabel.setName(""); // NOI18N
        modelSimPathLabel.setPreferredSize(new java.awt.Dimension(160, 20));
        modelSimPathPanel.add(modelSimPathLabel);

        // Small fixed-size spacer to the right of the label in the FlowLayout row.
        jPanel7.setMaximumSize(new java.awt.Dimension(6, 20));
        jPanel7.setMinimumSize(new java.awt.Dimension(6, 20));
        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setPreferredSize(new java.awt.Dimension(6, 10));
        modelSimPathPanel.add(jPanel7);

        jPanel1.add(modelSimPathPanel);

        modelSimPathPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 20, 1, 10));
        modelSimPathPanel1.setMaximumSize(new java.awt.Dimension(10000, 30));
        modelSimPathPanel1.setMinimumSize(new java.awt.Dimension(400, 30));
        modelSimPathPanel1.setName("modelSimPathPanel1"); // NOI18N
        modelSimPathPanel1.setPreferredSize(new java.awt.Dimension(400, 30));
        modelSimPathPanel1.setLayout(new javax.swing.BoxLayout(modelSimPathPanel1, javax.swing.BoxLayout.LINE_AXIS));

        // Integer.MAX_VALUE as maximum width lets the field take all spare width in the LINE_AXIS
        // row, while the button keeps its fixed 30 by 20 size.
        modelSimPathTextField.setMaximumSize(new java.awt.Dimension(2147483647, 20));
        modelSimPathTextField.setMinimumSize(new java.awt.Dimension(11, 20));
        modelSimPathTextField.setName("modelSimPathTextField"); // NOI18N
        modelSimPathTextField.setPreferredSize(new java.awt.Dimension(11, 20));
        modelSimPathPanel1.add(modelSimPathTextField);

        // A fixed 10-pixel-wide gap between the text field and the Browse button.
        jPanel5.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanel5.setMinimumSize(new java.awt.Dimension(10, 0));
        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setPreferredSize(new java.awt.Dimension(10, 20));
        modelSimPathPanel1.add(jPanel5);

        modelSimButton.setText(bundle.getString("browseButton.text")); // NOI18N
        modelSimButton.setMaximumSize(new java.awt.Dimension(30, 20));
        modelSimButton.setMinimumSize(new java.awt.Dimension(30, 20));
        modelSimButton.setName("modelSimButton"); // NOI18N
        modelSimButton.setPreferredSize(new java.awt.Dimension(30, 20));
        // Clicking Browse ends up in modelSimBrowseTask via modelSimButtonActionPerformed.
        modelSimButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modelSimButtonActionPerformed(evt);
            }
        });
        modelSimPathPanel1.add(modelSimButton);

        jPanel1.add(modelSimPathPanel1);

        spdPathPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        spdPathPanel.setMaximumSize(new java.awt.Dimension(10000, 25));
        spdPathPanel.setMinimumSize(new java.awt.Dimension(400, 25));
        spdPathPanel.setName("spdPathPanel"); // NOI18N
        spdPathPanel.setPreferredSize(new java.awt.Dimension(400, 25));
        spdPathPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        spdPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        spdPathLabel.setText(bundle.getString("spdLabel.text")); // NOI18N
        // The .spd label prefers and may grow to 1000 pixels wide, while the ModelSim label is
        // fixed at 160.
        spdPathLabel.setMaximumSize(new java.awt.Dimension(1000, 20));
        spdPathLabel.setMinimumSize(new java.awt.Dimension(160, 20));
        spdPathLabel.setName(""); // NOI18N
        spdPathLabel.setPreferredSize(new java.awt.Dimension(1000, 20));
        spdPathPanel.add(spdPathLabel);

        jPanel8.setMaximumSize(new java.awt.Dimension(6, 20));
        jPanel8.setMinimumSize(new java.awt.Dimension(6, 20));
        jPanel8.setName("jPanel8"); // NOI18N
        jPanel8.setPreferredSize(new java.awt.Dimension(6, 10));
        spdPathPanel.add(jPanel8);

        jPanel1.add(spdPathPanel);

        spdPathPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 20, 1, 10));
        spdPathPanel1.setMaximumSize(new java.awt.Dimension(10000, 30));
        spdPathPanel1.setMinimumSize(new java.awt.Dimension(400, 30));
        spdPathPanel1.setName("spdPathPanel1"); // NOI18N
        spdPathPanel1.setPreferredSize(new java.awt.Dimension(400, 30));
        spdPathPanel1.setLayout(new javax.swing.BoxLayout(spdPathPanel1, javax.swing.BoxLayout.LINE_AXIS));

        spdPathTextField.setMaximumSize(new java.awt.Dimension(2147483647, 20));
        spdPathTextField.setMinimumSize(new java.awt.Dimension(11, 20));
        spdPathTextField.setName("spdPathTextField"); // NOI18N
        spdPathTextField.setPreferredSize(new java.awt.Dimension(11, 20));
        spdPathPanel1.add(spdPathTextField);

        jPanel6.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanel6.setMinimumSize(new java.awt.Dimension(10, 0));
        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setPreferredSize(new java.awt.Dimension(10, 20));
        spdPathPanel1.add(jPanel6);

        spdButton.setText(bundle.getString("browseButton.text")); // NOI18N
        spdButton.setMaximumSize(new java.awt.Dimension(30, 20));
        spdButton.setMinimumSize(new java.awt.Dimension(30, 20));
        spdButton.setName("spdButton"); // NOI18N
        spdButton.setPreferredSize(new java.awt.Dimension(30, 20));
        spdButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                spdButtonActionPerformed(evt);
            }
        });
        spdPathPanel1.add(spdButton);

        jPanel1.add(spdPathPanel1);

        // jPanel1 is the panel's only child; everything else is nested inside it.
        add(jPanel1);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Calls the action method directly rather than through the application's action map.
     */
    private void modelSimButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modelSimButtonActionPerformed
        modelSimBrowseTask();
    }//GEN-LAST:event_modelSimButtonActionPerformed

    private void spdButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_spdButtonActionPerformed
        spdSimBrowseTask();
    }//GEN-LAST:event_spdButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel modelSimPathLabel;

    /**
     * Its text is read by the ModelSim chooser's getCurrentDir and kept in sync with the model's
     * modelSimPath property.
     */
    private javax.swing.JTextField modelSimPathTextField;

    private javax.swing.JButton modelSimButton;

    /**
     * Enabled and disabled together with spdPathTextField and spdButton by the
     * elfQsysGeneratedSystem listener.
     */
    private javax.swing.JLabel spdPathLabel;

    private javax.swing.JTextField spdPathTextField;

    private javax.swing.JButton spdButton;

    private javax.swing.JPanel jPanel1;

    private javax.swing.JPanel modelSimPathPanel;

    private javax.swing.JPanel jPanel7;

    private javax.swing.JPanel modelSimPathPanel1;

    private javax.swing.JPanel jPanel5;

    private javax.swing.JPanel spdPathPanel;

    private javax.swing.JPanel jPanel8;

    private javax.swing.JPanel spdPathPanel1;

    private javax.swing.JPanel jPanel6;
    // End of variables declaration//GEN-END:variables

}

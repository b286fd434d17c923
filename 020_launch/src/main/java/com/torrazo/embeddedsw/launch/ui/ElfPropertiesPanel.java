/*
 * Builds a Swing panel of launch properties and keeps its controls in two-way sync with the
 * ElfQueryModel singleton through JGoodies bean bindings. The constructor runs initComponents,
 * updateComponents, initBindings and instrumentForTests in that order: the later steps need the
 * components the first one creates, and updateJdiControls, reached from initBindings, overrides
 * part of the enabled state that updateComponents sets. Two model listeners keep enabled state
 * current. One greys the jdi row while enableJdiFromElf is set and pushes a value to the
 * SystemConsoleConnectionModel; the other greys the simulation checkbox while
 * elfQsysGeneratedSystem is set. Two browse actions open choosers whose start location falls back
 * from the text field, to a stored Preferences entry, to the model, and they write the choice back
 * to both the preferences and the model.
 */
package com.torrazo.embeddedsw.launch.ui;

import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

/**
 * Holds no data of its own beyond its components and the preferences node. Every value shown lives
 * in whatever ElfQueryModel.getInstance() returns, so two panels built over the same model show
 * and edit the same values. Each panel adds its own two listeners to that model.
 */
public class ElfPropertiesPanel extends javax.swing.JPanel {
    /**
     * Components below are created and laid out only by initComponents, so every method that
     * touches them must run after it. The numbered jPanel fields are layout containers or
     * fixed-size spacers and carry no data.
     */
    private JLabel baseAddrLabel;
    private JLabel cpuLabel;
    private JTextField cpuNameTextField;
    private JPanel cpuPanel;
    private JLabel idLabel;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel21;
    private JPanel jPanel24;
    private JPanel jPanel27;
    private JPanel jPanel28;
    private JPanel jPanel29;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanel jdiFilePanel1;
    private JLabel jdiLabel;
    /**
     * Package-private, unlike the other components, so code in the same package can reach it. Its
     * text is bound to the model's userQpfFile property in initBindings.
     */
    JTextField jdiFileTextField;
    private JButton jdiBrowseButton;
    private JButton quartusProjectDirBrowseButton;
    private JLabel quartusProjectLabel;
    private JLabel sopcNameLabel;
    private JPanel simEnabledPanel1;
    private JLabel stderrLabel;
    private JPanel stderrPanel;
    private JTextField stderrTextField;
    private JLabel stdinLabel;
    private JPanel stdinPanel;
    private JTextField stdinTextField;
    private JLabel stdoutLabel;
    private JPanel stdoutPanel;
    private JTextField stdoutTextField;
    private JPanel sysIdBasePanel1;
    private JTextField sysIdBaseTextField;
    private JPanel sysIdHashPanel1;
    private JTextField sysIdHashTextField;
    private JPanel sysIdTimestampPanel1;
    private JTextField sysIdTimestampTextField;
    private JLabel timestampLabel;
    private JTextField systemNameTextField;
    private JPanel systemNamePanel1;
    private JCheckBox profilingEnabledCheckBox;
    private JPanel profileEnabledPanel1;
    private JPanel quartusProjectDirPanel1;
    private JTextField quartusProjectDirTextField;
    /**
     * Its enabled state is written from two places: updateComponents at construction and the
     * elfQsysGeneratedSystem listener in the constructor. The last writer wins.
     */
    private JCheckBox simEnabledCheckBox;
    /**
     * Bound to enableJdiFromElf. When the user toggles it, the model's change event reaches the
     * listener in initBindings, which calls updateJdiControls.
     */
    private JCheckBox defaultJdiFileFromElfCheckBox;
    private JCheckBox qsysGeneratedSystemCheckBox;
    private JPanel qsysGeneratedSystemPanel;
    
    /**
     * Per-user preferences node keyed by this class's package. Both browse actions read and write
     * it under separate keys, "lastQuartusProjDirPathLocation" and "lastQpfFileLocation", so the
     * last chosen locations are remembered across panels.
     */
    Preferences prefNode = Preferences.userNodeForPackage(ElfPropertiesPanel.class);

    /**
     * The Boolean is unboxed inside updateComponents, so it must not be null. true enables the
     * project-directory, simulation and system-name group and disables the cpu, stdio, sysid, jdi
     * and profiling group; false does the reverse.
     */
    public ElfPropertiesPanel(Boolean enableModelSimControls) {
        // Must come first; every later call dereferences the component fields this creates.
        initComponents();
        updateComponents(enableModelSimControls);
        // Runs after updateComponents because its final call to updateJdiControls resets the jdi
        // browse button, text field and label. That way the jdi row follows the enableJdiFromElf
        // checkbox rather than the constructor argument.
        initBindings();
        // Sets component names last. It overrides the panel name "Form" given in initComponents
        // with "elfPropertiesPanel".
        instrumentForTests();
        
        // Disable the simulation checkbox while the Qsys generated system
        // option is checked, as long as the ModelSim controls are enabled.
        final IElfQueryModel elfQueryModel = ElfQueryModel.getInstance();
        
        // Greys the simulation checkbox while the generated-system option is ticked. It reads the
        // model's own getModelSimControlsEnabled flag, not the constructor argument, to decide
        // whether to act.
        PropertyChangeListener changeListener = new PropertyChangeListener() {

            @Override
            public void propertyChange( final PropertyChangeEvent evt ) {
                if ( evt.getPropertyName().equals( "elfQsysGeneratedSystem" ) ) {
                    // When the model reports the simulation controls disabled, this listener does
                    // nothing, so whatever enabled state updateComponents gave the checkbox is
                    // left alone.
                    if ( elfQueryModel.getModelSimControlsEnabled() ) {
                        // A null new value counts as false, so the checkbox is re-enabled.
                        // Example: new value TRUE makes enable true and calls setEnabled(false);
                        // new value FALSE or null calls setEnabled(true).
                        final Boolean enable = ( ( evt.getNewValue() == null ) ? false
                                : ( ( Boolean )evt.getNewValue() ).booleanValue() );
                        simEnabledCheckBox.setEnabled( !enable );
                    }
                }
            }
        };
        
        elfQueryModel.addPropertyChangeListener( changeListener );
        
        // Synchronize checkbox state with model
        elfQueryModel.setElfQsysGeneratedSystem( elfQueryModel.getElfQsysGeneratedSystem() );
        
    }

    /**
     * Gives fixed names to the panel and its interactive components so they can be found by name,
     * for example through Component.getName lookups. Apart from the panel itself, these are the
     * same names initComponents already assigns.
     */
    private void instrumentForTests() {
        this.setName( "elfPropertiesPanel" );
        cpuNameTextField.setName( "cpuNameTextField" );
        jdiBrowseButton.setName( "jdiBrowseButton" );
        jdiFileTextField.setName( "jdiFileTextField" );
        profilingEnabledCheckBox.setName( "profilingEnabledCheckBox" );
        quartusProjectDirTextField.setName( "quartusProjectDirTextField" );
        simEnabledCheckBox.setName( "simEnabledCheckBox" );
        stderrTextField.setName( "stderrTextField" );
        stdinTextField.setName( "stdinTextField" );
        stdoutTextField.setName( "stdoutTextField" );
        sysIdBaseTextField.setName( "sysIdBaseTextField" );
        sysIdHashTextField.setName( "sysIdHashTextField" );
        sysIdTimestampTextField.setName( "sysIdTimestampTextField" );
        quartusProjectDirBrowseButton.setName( "quartusProjectDirBrowseButton" );
        qsysGeneratedSystemCheckBox.setName("qsysGeneratedSystemCheckBox");
    }

    /**
     * Splits the controls into two groups with opposite enabled states. Example: enable true
     * enables the project directory field, browse button and label, the simulation and
     * generated-system checkboxes, and the system-name label and field, and disables everything
     * else listed. defaultJdiFileFromElfCheckBox is in neither group and is never disabled here.
     * Enabled state does not affect the bindings, so disabled fields still show model values.
     */
    private void updateComponents(Boolean enable) {
        baseAddrLabel.setEnabled(!enable);
        cpuLabel.setEnabled(!enable);
        cpuNameTextField.setEnabled(!enable);
        idLabel.setEnabled(!enable);
        jdiBrowseButton.setEnabled(!enable);
        jdiFileTextField.setEnabled(!enable);
        jdiLabel.setEnabled(!enable);
        profilingEnabledCheckBox.setEnabled(!enable);
        stderrLabel.setEnabled(!enable);
        stderrTextField.setEnabled(!enable);
        stdinLabel.setEnabled(!enable);
        stdinTextField.setEnabled(!enable);
        stdoutLabel.setEnabled(!enable);
        stdoutTextField.setEnabled(!enable);
        sysIdBaseTextField.setEnabled(!enable);
        sysIdHashTextField.setEnabled(!enable);
        sysIdTimestampTextField.setEnabled(!enable);
        timestampLabel.setEnabled(!enable);
        // From here on the group takes the argument as given rather than its negation.
        quartusProjectDirTextField.setEnabled(enable);
        quartusProjectDirBrowseButton.setEnabled(enable);
        quartusProjectLabel.setEnabled(enable);
        simEnabledCheckBox.setEnabled(enable);
        sopcNameLabel.setEnabled(enable);
        systemNameTextField.setEnabled(enable);
        qsysGeneratedSystemCheckBox.setEnabled(enable);
    }

    /**
     * Reached through the action map entry named after this method, which initComponents attaches
     * to quartusProjectDirBrowseButton. Renaming the method breaks that string lookup.
     */
    @Action(block = Task.BlockingScope.COMPONENT)
    public Task<Void, Void> quartusProjectDirBrowseTask() {
        // Open the dialog at the directory in the text field if it exists,
        // otherwise at the last chosen location, otherwise at the project
        // directory known to the model

        final IFileChooser fileChooser = new AbstractFileChooser( this ) {

            @Override
            public Set<FileFilter> getFilters() {

                // No file filter is offered; selection is limited to directories by
                // getDirectoriesOnly below.
                return Collections.<FileFilter> emptySet();
            }

            // Cancelling the dialog changes neither the preferences nor the model.
            @Override
            public void handleNotApproved() {
            }

            @Override
            public String getTitle() {
                return "Select Quartus Project Location";
            }

            // Picks the start location in three tiers. First the text field, if it names a path
            // that exists; then the stored preference, used as it is without an existence check;
            // then the model's project directory. Example: an empty field with no stored
            // preference returns the model's value, which may itself be null.
            public String getCurrentDir() {
                String currentDir = null;
                final String textFieldValue = quartusProjectDirTextField.getText();
                // A typed path that does not exist on disk is skipped, so the search falls through
                // to the stored preference.
                if( textFieldValue != null && !textFieldValue.equals( "" )
                        && new File( textFieldValue ).exists() ) {
                    currentDir = textFieldValue;
                }

                if ( currentDir == null ) {
                    // Returns null when the key has never been written, which moves the search on
                    // to the model.
                    currentDir = prefNode.get( "lastQuartusProjDirPathLocation", null );
                    if ( currentDir == null ) {
                        final IElfQueryModel model = ElfQueryModel
                                .getInstance();
                        if ( model.getElfQuartusProjectDir() != null ) {
                            final String quartusProjDir = model
                                    .getElfQuartusProjectDir();
                            if ( quartusProjDir != null ) {
                                currentDir = quartusProjDir;
                            }
                        }
                    }
                }

                return currentDir;
            }

            @Override
            public String getApproveButtonStr() {
                return "Select";
            }

            @Override
            public void setApprovedFile( final File selectedFile ) {
                // The preference is written before the model update, so the remembered location is
                // kept even if the model setter throws.
                final String selectedFilePath = selectedFile.getAbsolutePath();
                prefNode.put( "lastQuartusProjDirPathLocation", selectedFilePath );
                // Failures from the model setter are logged and not rethrown, so the dialog closes
                // normally. On success the binding on quartusProjectDirTextField shows the new
                // path.
                try {
                    final IElfQueryModel model = ElfQueryModel.getInstance();
                    model.setElfQuartusProjectDir( selectedFilePath );
                } catch ( final Exception e ) {
                    LoggingModelUtils.logError( e );
                }
            }

            @Override
            public void handleErrorApproved() {
            }

            @Override
            public boolean getDirectoriesOnly() {
                // Only directories can be chosen, which is why getFilters can return an empty set.
                return true;
            }
        };

        // Opens the dialog and handles the result through the callbacks above before returning.
        // Nothing here depends on the argument beyond passing false.
        fileChooser.showDialog( false );
        // No Task object is returned, so the framework is handed no background work for this
        // action.
        return null;
    }

    /**
     * Bound to jdiBrowseButton through the action map entry of the same name. Unlike the directory
     * browser, it lets the user pick a file and filters the listing by extension.
     */
    @Action(block = Task.BlockingScope.COMPONENT)
    public Task<Void, Void> browseJdiFile() {

        // Open the dialog at the path in the text field if it exists,
        // otherwise at the last chosen location, otherwise at the model's
        // project file path if that is a directory

        final IFileChooser fileChooser = new AbstractFileChooser( this ) {

            @Override
            public Set<FileFilter> getFilters() {
                // Uses a LinkedHashSet so the chooser receives the filters in insertion order,
                // although only one is added.
                final Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                // (e.g. Quartus Project Files(.qpf))
                final FileFilter projectFilter = new FileFilter() {
                    final String filenamePattern = ".qpf"; //$NON-NLS-1$

                    // Accept .qpf files and directories, reject all other
                    // files
                    @Override
                    public boolean accept( final File f ) {
                        // Anything that is not a regular file, directories included, is accepted
                        // so the user can still navigate. The extension test uses String.endsWith,
                        // so it is case-sensitive. Example: "top.qpf" passes, while "top.QPF" and
                        // "top.txt" are hidden.
                        if ( f.isFile() ) {
                            return f.getName().endsWith( filenamePattern );
                        }
                        else {
                            return true;
                        }
                    }

                    // Return description of filter
                    @Override
                    public String getDescription() {
                        return "Quartus Project Files (.qpf)"; //$NON-NLS-1$
                    }
                };
                filters.add( projectFilter );
                return filters;
            }

            @Override
            public void handleNotApproved() {
            }

            @Override
            public String getTitle() {
                return "Select Quartus Project File";
            }

            public String getCurrentDir() {
                String currentDir = null;
                final String textFieldValue = jdiFileTextField.getText();
                if( textFieldValue != null
                        && !textFieldValue.equals( "" )
                        && new File( textFieldValue )
                                .exists() ) {
                    currentDir = textFieldValue;
                }

                if ( currentDir == null ) {

                    // Same fallback order as the directory browser, but under the separate key
                    // "lastQpfFileLocation". That key holds the absolute path of the last chosen
                    // file, not a directory.
                    currentDir = prefNode.get( "lastQpfFileLocation", null );
                    if ( currentDir == null ) {

                        final IElfQueryModel model = ElfQueryModel
                                .getInstance();
                        // The model's userQpfFile is used only when it names an existing
                        // directory. Example: if it holds "/proj/top.qpf" and that is a regular
                        // file, isDirectory is false and the method returns null.
                        if ( model.getUserQpfFile() != null ) {
                            final File qpfFile = new File(
                                    model.getUserQpfFile() );
                            if ( qpfFile.isDirectory() ) {
                                currentDir = qpfFile.getPath();
                            }
                        }
                    }
                }
                return currentDir;
            }

            @Override
            public String getApproveButtonStr() {
                return "Select";
            }

            @Override
            public void setApprovedFile( final File selectedFile ) {
                // Remembers the absolute form of the choice for the next dialog. The model below
                // receives the path as the File holds it.
                prefNode
                        .put( "lastQpfFileLocation", selectedFile.getAbsolutePath() );
                final IElfQueryModel model = ElfQueryModel.getInstance();
                // No try/catch here, unlike the directory browser, so an exception from the setter
                // propagates out of this callback. The binding on jdiFileTextField then shows the
                // new path.
                model.setUserQpfFile( selectedFile.getPath() );
            }

            @Override
            public void handleErrorApproved() {
            }

            @Override
            public boolean getDirectoriesOnly() {
                // Files can be selected, and the filter above limits which ones are listed.
                return false;
            }
        };

        fileChooser.showDialog( false );
        return null;
    }

    private void initBindings() {

        // Bind controls to model
        final IElfQueryModel elfQueryModel = ElfQueryModel.getInstance();
        // The second argument, true, makes the adapter observe the model's property changes.
        // Model-side updates therefore reach the widgets, just as widget edits reach the model.
        // Each getValueModel name below is resolved reflectively against the model's bean
        // properties and must match a getter/setter pair exactly.
        final BeanAdapter<IElfQueryModel> elfQueryModelBeanAdapter = new BeanAdapter<IElfQueryModel>(
                elfQueryModel, true );

        // Each of the following pairs connects one component to one model property; no component
        // is bound twice.
        final ValueModel stderrValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfStderrDevice" );
        Bindings.bind( stderrTextField, stderrValueModel );

        final ValueModel stdoutValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfStdoutDevice" );
        Bindings.bind( stdoutTextField, stdoutValueModel );

        final ValueModel stdinValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfStdinDevice" );
        Bindings.bind( stdinTextField, stdinValueModel );

        final ValueModel cpuValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfCpuName" );
        Bindings.bind( cpuNameTextField, cpuValueModel );

        final ValueModel sysidBaseValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfSysIdBase" );
        Bindings.bind( sysIdBaseTextField, sysidBaseValueModel );

        final ValueModel sysidHashValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfSysIdHash" );
        Bindings.bind( sysIdHashTextField, sysidHashValueModel );

        // User's qpf file
        final ValueModel qpfFileValueModel = elfQueryModelBeanAdapter
                .getValueModel( "userQpfFile" );
        // The jdi text field edits the model's userQpfFile, the same property the jdi browse
        // action writes, so a browse result appears in this field.
        Bindings.bind( jdiFileTextField, qpfFileValueModel );

        final ValueModel enableSimValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfSimulationEnabled" );
        Bindings.bind( simEnabledCheckBox, enableSimValueModel );

        final ValueModel systemNameValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfSystemName" );
        Bindings.bind( systemNameTextField, systemNameValueModel );

        final ValueModel quartusProjDirValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfQuartusProjectDir" );
        Bindings.bind( quartusProjectDirTextField, quartusProjDirValueModel );

        final ValueModel sysIdTimestampValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfSysIdTimeStamp" );
        Bindings.bind( sysIdTimestampTextField, sysIdTimestampValueModel );

        // Bind enable profiling ui control to model
        final ValueModel enableProfileValueModel = elfQueryModelBeanAdapter
                .getValueModel( "elfProfilingEnabled" );
        Bindings.bind( profilingEnabledCheckBox, enableProfileValueModel );
        
        // Bind the option to take the default jdi file from the ELF
        final ValueModel enableDefaultJdiAndSopcinfoFileFromElf = elfQueryModelBeanAdapter
                .getValueModel( "enableJdiFromElf" );
        // Once bound, the checkbox's selection comes from enableJdiFromElf, which replaces the
        // setSelected(true) applied in initComponents.
        Bindings.bind( defaultJdiFileFromElfCheckBox, enableDefaultJdiAndSopcinfoFileFromElf );
        
        // Bind qsys generated system control
        final ValueModel qsysGeneratedSystem = elfQueryModelBeanAdapter
                .getValueModel( "elfQsysGeneratedSystem" );
        // Ticking this checkbox updates elfQsysGeneratedSystem, which in turn drives the
        // simulation-checkbox listener registered in the constructor.
        Bindings.bind( qsysGeneratedSystemCheckBox, qsysGeneratedSystem );
        
        // Listener used to disable jdi controls if the
        // "default jdi from ELF" option is selected
        PropertyChangeListener changeListener = new PropertyChangeListener() {

            @Override
            public void propertyChange( final PropertyChangeEvent evt ) {
                // Reacts only to the enableJdiFromElf property. The new value is cast to Boolean
                // and then unboxed in updateJdiControls.
                if ( evt.getPropertyName().equals( "enableJdiFromElf" ) ) {
                    updateJdiControls( (Boolean)evt.getNewValue() );
                }
            } 
        };
        
        // Registered after the bindings, so it reacts only to changes made from now on; the
        // initial state is applied by the direct call below.
        elfQueryModel.addPropertyChangeListener( changeListener );
        
        // Synchronize checkbox state with model
        updateJdiControls( defaultJdiFileFromElfCheckBox.isSelected() );
    }

    /**
     * The enabled state of the jdi browse button, field and label is the negation of the flag. The
     * flag is then mirrored into the SystemConsoleConnectionModel singleton, which is a different
     * model from the ElfQueryModel the field is bound to. The Boolean is unboxed, so null is not a
     * valid argument. Being protected, subclasses may override it, and both the constructor path
     * and the listener go through the override.
     */
    protected void updateJdiControls( Boolean enableDefaultJdiFromElf) {
        jdiBrowseButton.setEnabled(!enableDefaultJdiFromElf);
        jdiFileTextField.setEnabled(!enableDefaultJdiFromElf);
        jdiLabel.setEnabled(!enableDefaultJdiFromElf);
        
        // Use a default value when jdi fetched from ELF, indicating that 
        // the default jdi aka sopcinfo file is (being) fetched from ELF 
        final ISystemConsoleConnectionModel model = SystemConsoleConnectionModel.getInstance();
        // Both branches skip the update when getInstance returns null and log any exception from
        // the setter instead of rethrowing it.
        if ( enableDefaultJdiFromElf ) {
            if ( model != null ) {
                try {
                    // Stores a placeholder string from MessageStrings rather than a real path
                    // while the jdi file is taken from the ELF.
                    model.setUserQpfFile( MessageStrings.getString( "DEFAULT_JDI_SOPCINFO_FROM_ELF" ) );
                } catch ( Exception e ) {
                    LoggingModelUtils.logError( e );
                }
            }
        } else {
            // Set the model to the user-given value of jdi
            if (model != null) {
                try {
                    // Copies whatever the text field holds at this moment. Example: unticking the
                    // checkbox while the field shows "/proj/top.qpf" sends that string to the
                    // connection model. Later edits to the field are not forwarded by this method.
                    model.setUserQpfFile(jdiFileTextField.getText());
                } catch (Exception e) {
                    LoggingModelUtils.logError(e);
                }
            }
        }
    }
    
    /**
     * Builds four titled sections stacked top to bottom: cpu and stdio, sysid, system, and jdi
     * with profiling. Most rows are a horizontal BoxLayout holding a right-aligned label fixed at
     * 140 pixels, a 6-pixel spacer panel, and a text field that may grow to Integer.MAX_VALUE wide
     * but at most 19 high. Section titles and label texts come from the class's resource map keys.
     */
    private void initComponents() {
        jPanel6 = new javax.swing.JPanel();
        cpuPanel = new javax.swing.JPanel();
        cpuLabel = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        cpuNameTextField = new javax.swing.JTextField();
        stdinPanel = new javax.swing.JPanel();
        stdinLabel = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();
        stdinTextField = new javax.swing.JTextField();
        stdoutPanel = new javax.swing.JPanel();
        stdoutLabel = new javax.swing.JLabel();
        jPanel11 = new javax.swing.JPanel();
        stdoutTextField = new javax.swing.JTextField();
        stderrPanel = new javax.swing.JPanel();
        stderrLabel = new javax.swing.JLabel();
        jPanel12 = new javax.swing.JPanel();
        stderrTextField = new javax.swing.JTextField();
        jPanel19 = new javax.swing.JPanel();
        sysIdBasePanel1 = new javax.swing.JPanel();
        baseAddrLabel = new javax.swing.JLabel();
        jPanel27 = new javax.swing.JPanel();
        sysIdBaseTextField = new javax.swing.JTextField();
        sysIdHashPanel1 = new javax.swing.JPanel();
        idLabel = new javax.swing.JLabel();
        jPanel28 = new javax.swing.JPanel();
        sysIdHashTextField = new javax.swing.JTextField();
        sysIdTimestampPanel1 = new javax.swing.JPanel();
        timestampLabel = new javax.swing.JLabel();
        jPanel29 = new javax.swing.JPanel();
        sysIdTimestampTextField = new javax.swing.JTextField();
        jPanel13 = new javax.swing.JPanel();
        systemNamePanel1 = new javax.swing.JPanel();
        sopcNameLabel = new javax.swing.JLabel();
        jPanel14 = new javax.swing.JPanel();
        systemNameTextField = new javax.swing.JTextField();
        jPanel5 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        quartusProjectDirPanel1 = new javax.swing.JPanel();
        quartusProjectLabel = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        quartusProjectDirTextField = new javax.swing.JTextField();
        jPanel21 = new javax.swing.JPanel();
        quartusProjectDirBrowseButton = new javax.swing.JButton();
        simEnabledPanel1 = new javax.swing.JPanel();
        simEnabledCheckBox = new javax.swing.JCheckBox();
        qsysGeneratedSystemPanel = new javax.swing.JPanel();
        qsysGeneratedSystemCheckBox = new javax.swing.JCheckBox();
        jPanel8 = new javax.swing.JPanel();
        jPanel15 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jdiFilePanel1 = new javax.swing.JPanel();
        defaultJdiFileFromElfCheckBox = new javax.swing.JCheckBox();
        jPanel16 = new javax.swing.JPanel();
        jdiLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jdiFileTextField = new javax.swing.JTextField();
        jPanel24 = new javax.swing.JPanel();
        jdiBrowseButton = new javax.swing.JButton();
        profileEnabledPanel1 = new javax.swing.JPanel();
        profilingEnabledCheckBox = new javax.swing.JCheckBox();

        // A 1-pixel empty border on each side, with the sections stacked vertically.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setName("Form"); // NOI18N
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        // The resource map is looked up for this class through the running application's context.
        // Every string and colour key used below must exist in that resource bundle.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(ElfPropertiesPanel.class);
        jPanel6.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel6.border.title"))); // NOI18N
        // Passing null clears any fixed size, so the section's sizes are computed from its
        // children by the layout.
        jPanel6.setMaximumSize(null);
        jPanel6.setMinimumSize(null);
        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setPreferredSize(null);
        jPanel6.setLayout(new javax.swing.BoxLayout(jPanel6, javax.swing.BoxLayout.Y_AXIS));

        // Integer.MAX_VALUE width lets the row stretch with the panel, while 24 as the maximum
        // height stops the vertical BoxLayout from giving it extra height.
        cpuPanel.setMaximumSize(new java.awt.Dimension(2147483647, 24));
        cpuPanel.setMinimumSize(new java.awt.Dimension(400, 24));
        cpuPanel.setName("cpuPanel"); // NOI18N
        cpuPanel.setOpaque(false);
        cpuPanel.setPreferredSize(new java.awt.Dimension(600, 24));
        cpuPanel.setLayout(new javax.swing.BoxLayout(cpuPanel, javax.swing.BoxLayout.X_AXIS));

        cpuLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        cpuLabel.setText(resourceMap.getString("cpuLabel.text")); // NOI18N
        cpuLabel.setInheritsPopupMenu(false);
        cpuLabel.setMinimumSize(new java.awt.Dimension(140, 20));
        cpuLabel.setName(""); // NOI18N
        cpuLabel.setPreferredSize(new java.awt.Dimension(140, 20));
        cpuPanel.add(cpuLabel);

        // A fixed 6-by-10 panel used purely as a gap between the label and the text field.
        jPanel7.setMaximumSize(new java.awt.Dimension(6, 10));
        jPanel7.setMinimumSize(new java.awt.Dimension(6, 10));
        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setPreferredSize(new java.awt.Dimension(6, 10));
        cpuPanel.add(jPanel7);

        // Every text field in the panel reuses the single resource key
        // "sysIdTimestampTextField.disabledTextColor" for its disabled text colour.
        cpuNameTextField.setDisabledTextColor(resourceMap.getColor("sysIdTimestampTextField.disabledTextColor")); // NOI18N
        cpuNameTextField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
        cpuNameTextField.setName("cpuNameTextField"); // NOI18N
        cpuPanel.add(cpuNameTextField);

        jPanel6.add(cpuPanel);

        stdinPanel.setMaximumSize(new java.awt.Dimension(2147483647, 24));
        stdinPanel.setMinimumSize(new java.awt.Dimension(400, 24));
        stdinPanel.setName("stdinPanel"); // NOI18N
        stdinPanel.setOpaque(false);
        stdinPanel.setPreferredSize(new java.awt.Dimension(600, 24));
        stdinPanel.setLayout(new javax.swing.BoxLayout(stdinPanel, javax.swing.BoxLayout.X_AXIS));

        stdinLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        stdinLabel.setText(resourceMap.getString("stdinLabel.text")); // NOI18N
        stdinLabel.setInheritsPopupMenu(false);
        stdinLabel.setMinimumSize(new java.awt.Dimension(140, 20));
        stdinLabel.setName(""); // NOI18N
        stdinLabel.setPreferredSize(new java.awt.Dimension(140, 20));
        stdinPanel.add(stdinLabel);

        jPanel10.setMaximumSize(new java.awt.Dimension(6, 10));
        jPanel10.setMinimumSize(new java.awt.Dimension(6, 10));
        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setPreferredSize(new java.awt.Dimension(6, 10));
        stdinPanel.add(jPanel10);

        stdinTextField.setDisabledTextColor(resourceMap.getColor("sysIdTimestampTextField.disabledTextColor")); // NOI18N
        stdinTextField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
        stdinTextField.setName("stdinTextField"); // NOI18N
        stdinPanel.add(stdinTextField);

        jPanel6.add(stdinPanel);

        stdoutPanel.setMaximumSize(new java.awt.Dimension(2147483647, 24));
        stdoutPanel.setMinimumSize(new java.awt.Dimension(400, 24));
        stdoutPanel.setName("stdoutPanel"); // NOI18N
        stdoutPanel.setOpaque(false);
        stdoutPanel.setPreferredSize(new java.awt.Dimension(600, 24));
        stdoutPanel.setLayout(new javax.swing.BoxLayout(stdoutPanel, javax.swing.BoxLayout.X_AXIS));

        stdoutLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        stdoutLabel.setText(resourceMap.getString("stdoutLabel.text")); // NOI18N
        stdoutLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        stdoutLabel.setInheritsPopupMenu(false);
        stdoutLabel.setMinimumSize(new java.awt.Dimension(140, 20));
        stdoutLabel.setName(""); // NOI18N
        stdoutLabel.setPreferredSize(new java.awt.Dimension(140, 20));
        stdoutPanel.add(stdoutLabel);

        jPanel11.setMaximumSize(new java.awt.Dimension(6, 10));
        jPanel11.setMinimumSize(new java.awt.Dimension(6, 10));
        jPanel11.setName("jPanel11"); // NOI18N
        jPanel11.setPreferredSize(new java.awt.Dimension(6, 10));
        stdoutPanel.add(jPanel11);

        stdoutTextField.setDisabledTextColor(resourceMap.getColor("sysIdTimestampTextField.disabledTextColor")); // NOI18N
        stdoutTextField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
        stdoutTextField.setName("stdoutTextField"); // NOI18N
        stdoutPanel.add(stdoutTextField);

        jPanel6.add(stdoutPanel);

        stderrPanel.setMaximumSize(new java.awt.Dimension(2147483647, 24));
        stderrPanel.setMinimumSize(new java.awt.Dimension(400, 24));
        stderrPanel.setName("stderrPanel"); // NOI18N
        stderrPanel.setOpaque(false);
        stderrPanel.setPreferredSize(new java.awt.Dimension(600, 24));
        stderrPanel.setLayout(new javax.swing.BoxLayout(stderrPanel, javax.swing.BoxLayout.X_AXIS));

        stderrLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        stderrLabel.setText(resourceMap.getString("stderrLabel.text")); // NOI18N
        stderrLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        stderrLabel.setInheritsPopupMenu(false);
        stderrLabel.setMinimumSize(new java.awt.Dimension(140, 20));
        stderrLabel.setName(""); // NOI18N
        stderrLabel.setPreferredSize(new java.awt.Dimension(140, 20));
        stderrPanel.add(stderrLabel);

        jPanel12.setMaximumSize(new java.awt.Dimension(6, 10));
        jPanel12.setMinimumSize(new java.awt.Dimension(6, 10));
        jPanel12.setName("jPanel12"); // NOI18N
        jPanel12.setPreferredSize(new java.awt.Dimension(6, 10));
        stderrPanel.add(jPanel12);

        stderrTextField.setDisabledTextColor(resourceMap.getColor("sysIdTimestampTextField.disabledTextColor")); // NOI18N
        stderrTextField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
        stderrTextField.setName("stderrTextField"); // NOI18N
        stderrPanel.add(stderrTextField);

        jPanel6.add(stderrPanel);

        add(jPanel6);

        // Second section: the sysid base, hash and timestamp rows, built with the same row pattern
        // as the section above.
        jPanel19.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel19.border.title"))); // NOI18N
        jPanel19.setMaximumSize(null);
        jPanel19.setMinimumSize(null);
        jPanel19.setName("jPanel19"); // NOI18N
        jPanel19.setPreferredSize(null);
        jPanel19.setLayout(new javax.swing.BoxLayout(jPanel19, javax.swing.BoxLayout.Y_AXIS));

        sysIdBasePanel1.setMaximumSize(new java.awt.Dimension(2147483647, 24));
        sysIdBasePanel1.setMinimumSize(new java.awt.Dimension(400, 24));
        sysIdBasePanel1.setName("sysIdBasePanel1"); // NOI18N
        sysIdBasePanel1.setOpaque(false);
        sysIdBasePanel1.setPreferredSize(new java.awt.Dimension(600, 24));
        sysIdBasePanel1.setLayout(new javax.swing.BoxLayout(sysIdBasePanel1, javax.swing.BoxLayout.X_AXIS));

        baseAddrLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        baseAddrLabel.setText(resourceMap.getString("baseAddrLabel.text")); // NOI18N
        baseAddrLabel.setInheritsPopupMenu(false);
        baseAddrLabel.setMinimumSize(new java.awt.Dimension(140, 20));
        baseAddrLabel.setName("baseAddrLabel"); // NOI18N
        baseAddrLabel.setPreferredSize(new java.awt.Dimension(140, 20));
        sysIdBasePanel1.add(baseAddrLabel);

        jPanel27.setMaximumSize(new java.awt.Dimension(6, 10));
        jPanel27.setMinimumSize(new java.awt.Dimension(6, 10));
        jPanel27.setName("jPanel27"); // NOI18N
        jPanel27.setPreferredSize(new java.awt.Dimension(6, 10));
        sysIdBasePanel1.add(jPanel27);

        sysIdBaseTextField.setDisabledTextColor(resourceMap.getColor("sysIdTimestampTextField.disabledTextColor")); // NOI18N
        sysIdBaseTextField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
        sysIdBaseTextField.setName("sysIdBaseTextField"); // NOI18N
        sysIdBasePanel1.add(sysIdBaseTextField);

        jPanel19.add(sysIdBasePanel1);

        sysIdHashPanel1.setMaximumSize(new java.awt.Dimension(2147483647, 24));
        sysIdHashPanel1.setMinimumSize(new java.awt.Dimension(400, 24));
        sysIdHashPanel1.setName("sysIdHashPanel1"); // NOI18N
        sysIdHashPanel1.setOpaque(false);
        sysIdHashPanel1.setPreferredSize(new java.awt.Dimension(600, 24));
        sysIdHashPanel1.setLayout(new javax.swing.BoxLayout(sysIdHashPanel1, javax.swing.BoxLayout.X_AXIS));

        idLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        idLabel.setText(resourceMap.getString("idLabel.text")); // NOI18N
        idLabel.setInheritsPopupMenu(false);
        idLabel.setMinimumSize(new java.awt.Dimension(140, 20));
        idLabel.setName("idLabel"); // NOI18N
        idLabel.setPreferredSize(new java.awt.Dimension(140, 20));
        sysIdHashPanel1.add(idLabel);

        jPanel28.setMaximumSize(new java.awt.Dimension(6, 10));
        jPanel28.setMinimumSize(new java.awt.Dimension(6, 10));
        jPanel28.setName("jPanel28"); // NOI18N
        jPanel28.setPreferredSize(new java.awt.Dimension(6, 10));
        sysIdHashPanel1.add(jPanel28);

        sysIdHashTextField.setDisabledTextColor(resourceMap.getColor("sysIdTimestampTextField.disabledTextColor")); // NOI18N
        sysIdHashTextField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
        sysIdHashTextField.setName("sysIdHashTextField"); // NOI18N
        sysIdHashPanel1.add(sysIdHashTextField);

        jPanel19.add(sysIdHashPanel1);

        sysIdTimestampPanel1.setMaximumSize(new java.awt.Dimension(2147483647, 24));
        sysIdTimestampPanel1.setMinimumSize(new java.awt.Dimension(400, 24));
        sysIdTimestampPanel1.setName("sysIdTimestampPanel1"); // NOI18N
        sysIdTimestampPanel1.setOpaque(false);
        sysIdTimestampPanel1.setPreferredSize(new java.awt.Dimension(600, 24));
        sysIdTimestampPanel1.setLayout(new javax.swing.BoxLayout(sysIdTimestampPanel1, javax.swing.BoxLayout.X_AXIS));

        timestampLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        timestampLabel.setText(resourceMap.getString("timestampLabel.text")); // NOI18N
        timestampLabel.setInheritsPopupMenu(false);
        timestampLabel.setMaximumSize(new java.awt.Dimension(120, 20));
        timestampLabel.setMinimumSize(new java.awt.Dimension(140, 20));
        timestampLabel.setName("timestampLabel"); // NOI18N
        timestampLabel.setPreferredSize(new java.awt.Dimension(140, 20));
        sysIdTimestampPanel1.add(timestampLabel);

        jPanel29.setMaximumSize(new java.awt.Dimension(6, 10));
        jPanel29.setMinimumSize(new java.awt.Dimension(6, 10));
        jPanel29.setName("jPanel29"); // NOI18N
        jPanel29.setPreferredSize(new java.awt.Dimension(6, 10));
        sysIdTimestampPanel1.add(jPanel29);

        sysIdTimestampTextField.setDisabledTextColor(resourceMap.getColor("sysIdTimestampTextField.disabledTextColor")); // NOI18N
        sysIdTimestampTextField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
        sysIdTimestampTextField.setName("sysIdTimestampTextField"); // NOI18N
        sysIdTimestampPanel1.add(sysIdTimestampTextField);

        jPanel19.add(sysIdTimestampPanel1);

        add(jPanel19);

        // Third section: the system name row, followed by an indented block holding the project
        // directory, simulation and generated-system controls.
        jPanel13.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel13.border.title"))); // NOI18N
        jPanel13.setMaximumSize(null);
        jPanel13.setMinimumSize(null);
        jPanel13.setName("jPanel13"); // NOI18N
        jPanel13.setPreferredSize(null);
        jPanel13.setLayout(new javax.swing.BoxLayout(jPanel13, javax.swing.BoxLayout.Y_AXIS));

        systemNamePanel1.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        systemNamePanel1.setMinimumSize(new java.awt.Dimension(400, 30));
        systemNamePanel1.setName("systemNamePanel1"); // NOI18N
        systemNamePanel1.setOpaque(false);
        systemNamePanel1.setPreferredSize(new java.awt.Dimension(600, 30));
        systemNamePanel1.setLayout(new javax.swing.BoxLayout(systemNamePanel1, javax.swing.BoxLayout.X_AXIS));

        sopcNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        sopcNameLabel.setText(resourceMap.getString("sopcNameLabel.text")); // NOI18N
        sopcNameLabel.setInheritsPopupMenu(false);
        sopcNameLabel.setMinimumSize(new java.awt.Dimension(140, 20));
        sopcNameLabel.setName("sopcNameLabel"); // NOI18N
        sopcNameLabel.setPreferredSize(new java.awt.Dimension(140, 20));
        systemNamePanel1.add(sopcNameLabel);

        jPanel14.setMaximumSize(new java.awt.Dimension(6, 10));
        jPanel14.setMinimumSize(new java.awt.Dimension(6, 10));
        jPanel14.setName("jPanel14"); // NOI18N
        jPanel14.setPreferredSize(new java.awt.Dimension(6, 10));
        systemNamePanel1.add(jPanel14);

        systemNameTextField.setDisabledTextColor(resourceMap.getColor("sysIdTimestampTextField.disabledTextColor")); // NOI18N
        systemNameTextField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
        systemNameTextField.setName("systemNameTextField"); // NOI18N
        systemNamePanel1.add(systemNameTextField);

        jPanel13.add(systemNamePanel1);

        jPanel5.setMaximumSize(null);
        jPanel5.setMinimumSize(null);
        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setPreferredSize(null);
        jPanel5.setLayout(new javax.swing.BoxLayout(jPanel5, javax.swing.BoxLayout.LINE_AXIS));

        // A 49-pixel-wide spacer that indents the block to its right; its maximum height of 32767
        // (Short.MAX_VALUE) lets it stretch vertically with that block.
        jPanel9.setMaximumSize(new java.awt.Dimension(49, 32767));
        jPanel9.setMinimumSize(new java.awt.Dimension(49, 10));
        jPanel9.setName("jPanel9"); // NOI18N
        jPanel9.setPreferredSize(new java.awt.Dimension(49, 10));
        jPanel5.add(jPanel9);

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new javax.swing.BoxLayout(jPanel4, javax.swing.BoxLayout.Y_AXIS));

        quartusProjectDirPanel1.setMaximumSize(new java.awt.Dimension(2147483647, 45));
        quartusProjectDirPanel1.setMinimumSize(new java.awt.Dimension(400, 45));
        quartusProjectDirPanel1.setName("quartusProjectDirPanel1"); // NOI18N
        quartusProjectDirPanel1.setOpaque(false);
        quartusProjectDirPanel1.setPreferredSize(new java.awt.Dimension(600, 45));
        // BorderLayout puts the label on top (NORTH) and the field-plus-button row below it
        // (CENTER). The row height of 45 leaves room for both.
        quartusProjectDirPanel1.setLayout(new java.awt.BorderLayout());

        quartusProjectLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        quartusProjectLabel.setText(resourceMap.getString("quartusProjectLabel.text")); // NOI18N
        quartusProjectLabel.setInheritsPopupMenu(false);
        quartusProjectLabel.setMinimumSize(new java.awt.Dimension(140, 20));
        quartusProjectLabel.setName("quartusProjectLabel"); // NOI18N
        quartusProjectLabel.setPreferredSize(new java.awt.Dimension(140, 20));
        quartusProjectDirPanel1.add(quartusProjectLabel, java.awt.BorderLayout.NORTH);

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.LINE_AXIS));

        quartusProjectDirTextField.setDisabledTextColor(resourceMap.getColor("sysIdTimestampTextField.disabledTextColor")); // NOI18N
        quartusProjectDirTextField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
        quartusProjectDirTextField.setName("quartusProjectDirTextField"); // NOI18N
        jPanel1.add(quartusProjectDirTextField);

        jPanel21.setMaximumSize(new java.awt.Dimension(6, 10));
        jPanel21.setMinimumSize(new java.awt.Dimension(6, 10));
        jPanel21.setName("jPanel21"); // NOI18N
        jPanel21.setPreferredSize(new java.awt.Dimension(6, 10));
        jPanel1.add(jPanel21);

        // Actions are looked up by name for this instance, so each name string must match an
        // @Action method name in this class.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance().getContext().getActionMap(ElfPropertiesPanel.class, this);
        // setAction is called before setText because setAction copies the action's own properties,
        // text included, onto the button. The resource text set next replaces that.
        quartusProjectDirBrowseButton.setAction(actionMap.get("quartusProjectDirBrowseTask")); // NOI18N
        quartusProjectDirBrowseButton.setText(resourceMap.getString("quartusProjectDirBrowseButton.text")); // NOI18N
        quartusProjectDirBrowseButton.setAlignmentX(0.5F);
        quartusProjectDirBrowseButton.setMaximumSize(new java.awt.Dimension(30, 22));
        quartusProjectDirBrowseButton.setMinimumSize(new java.awt.Dimension(30, 22));
        quartusProjectDirBrowseButton.setName("quartusProjectDirBrowseButton"); // NOI18N
        quartusProjectDirBrowseButton.setPreferredSize(new java.awt.Dimension(30, 22));
        jPanel1.add(quartusProjectDirBrowseButton);

        quartusProjectDirPanel1.add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel4.add(quartusProjectDirPanel1);

        simEnabledPanel1.setMaximumSize(new java.awt.Dimension(2147483647, 24));
        simEnabledPanel1.setMinimumSize(new java.awt.Dimension(400, 24));
        simEnabledPanel1.setName("simEnabledPanel1"); // NOI18N
        simEnabledPanel1.setOpaque(false);
        simEnabledPanel1.setPreferredSize(new java.awt.Dimension(600, 24));
        simEnabledPanel1.setLayout(new javax.swing.BoxLayout(simEnabledPanel1, javax.swing.BoxLayout.X_AXIS));

        simEnabledCheckBox.setText(resourceMap.getString("simEnabledCheckBox.text")); // NOI18N
        simEnabledCheckBox.setMargin(new java.awt.Insets(2, 0, 2, 2));
        simEnabledCheckBox.setName("simEnabledCheckBox"); // NOI18N
        simEnabledPanel1.add(simEnabledCheckBox);

        jPanel4.add(simEnabledPanel1);

        qsysGeneratedSystemPanel.setMaximumSize(new java.awt.Dimension(2147483647, 24));
        qsysGeneratedSystemPanel.setMinimumSize(new java.awt.Dimension(400, 24));
        qsysGeneratedSystemPanel.setName("qsysGeneratedSystemPanel"); // NOI18N
        qsysGeneratedSystemPanel.setOpaque(false);
        qsysGeneratedSystemPanel.setPreferredSize(new java.awt.Dimension(600, 24));
        qsysGeneratedSystemPanel.setLayout(new javax.swing.BoxLayout(qsysGeneratedSystemPanel, javax.swing.BoxLayout.X_AXIS));

        qsysGeneratedSystemCheckBox.setText(resourceMap.getString("qsysGeneratedSystemCheckBox.text")); // NOI18N
        qsysGeneratedSystemCheckBox.setMargin(new java.awt.Insets(2, 0, 2, 2));
        qsysGeneratedSystemCheckBox.setName("qsysGeneratedSystemCheckBox"); // NOI18N
        qsysGeneratedSystemPanel.add(qsysGeneratedSystemCheckBox);

        jPanel4.add(qsysGeneratedSystemPanel);

        jPanel5.add(jPanel4);

        jPanel13.add(jPanel5);

        add(jPanel13);

        // Fourth section: the jdi block and the profiling checkbox, indented by jPanel15 in the
        // same way as the system section.
        jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel8.border.title"))); // NOI18N
        jPanel8.setMaximumSize(null);
        jPanel8.setMinimumSize(null);
        jPanel8.setName("jPanel8"); // NOI18N
        jPanel8.setPreferredSize(null);
        jPanel8.setRequestFocusEnabled(false);
        jPanel8.setLayout(new javax.swing.BoxLayout(jPanel8, javax.swing.BoxLayout.LINE_AXIS));

        jPanel15.setMaximumSize(new java.awt.Dimension(49, 32767));
        jPanel15.setMinimumSize(new java.awt.Dimension(49, 10));
        jPanel15.setName("jPanel15"); // NOI18N
        jPanel15.setPreferredSize(new java.awt.Dimension(49, 10));
        jPanel8.add(jPanel15);

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.Y_AXIS));

        // In a vertical BoxLayout, children line up by alignmentX, so this block and its siblings
        // use 0 to align along their left edges.
        jdiFilePanel1.setAlignmentX(0.0F);
        jdiFilePanel1.setMaximumSize(new java.awt.Dimension(2147483647, 75));
        jdiFilePanel1.setMinimumSize(new java.awt.Dimension(400, 75));
        jdiFilePanel1.setName("jdiFilePanel1"); // NOI18N
        jdiFilePanel1.setOpaque(false);
        jdiFilePanel1.setPreferredSize(new java.awt.Dimension(600, 75));
        jdiFilePanel1.setLayout(new javax.swing.BoxLayout(jdiFilePanel1, javax.swing.BoxLayout.Y_AXIS));

        // This starting selection is replaced by the model value once initBindings binds the
        // checkbox.
        defaultJdiFileFromElfCheckBox.setSelected(true);
        defaultJdiFileFromElfCheckBox.setText(resourceMap.getString("defaultJdiFileFromElfCheckBox.text")); // NOI18N
        defaultJdiFileFromElfCheckBox.setName("defaultJdiFileFromElfCheckBox"); // NOI18N
        jdiFilePanel1.add(defaultJdiFileFromElfCheckBox);

        // The 10-pixel left inset indents the jdi label and field under the checkbox. The 60-pixel
        // height holds the label row plus the 30-pixel field row.
        jPanel16.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        jPanel16.setAlignmentX(0.0F);
        jPanel16.setMaximumSize(new java.awt.Dimension(2147483647, 60));
        jPanel16.setMinimumSize(new java.awt.Dimension(151, 60));
        jPanel16.setName("jPanel16"); // NOI18N
        jPanel16.setPreferredSize(new java.awt.Dimension(151, 60));
        jPanel16.setLayout(new javax.swing.BoxLayout(jPanel16, javax.swing.BoxLayout.Y_AXIS));

        jdiLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jdiLabel.setText(resourceMap.getString("jdiLabel.text")); // NOI18N
        jdiLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        jdiLabel.setInheritsPopupMenu(false);
        jdiLabel.setMaximumSize(new java.awt.Dimension(11111, 20));
        jdiLabel.setMinimumSize(new java.awt.Dimension(140, 20));
        jdiLabel.setName("jdiLabel"); // NOI18N
        jdiLabel.setPreferredSize(new java.awt.Dimension(140, 20));
        jPanel16.add(jdiLabel);

        jPanel2.setAlignmentX(0.0F);
        jPanel2.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        jPanel2.setMinimumSize(new java.awt.Dimension(47, 30));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setPreferredSize(new java.awt.Dimension(47, 30));
        jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.LINE_AXIS));

        jdiFileTextField.setDisabledTextColor(resourceMap.getColor("sysIdTimestampTextField.disabledTextColor")); // NOI18N
        jdiFileTextField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
        jdiFileTextField.setName("jdiFileTextField"); // NOI18N
        jPanel2.add(jdiFileTextField);

        jPanel24.setMaximumSize(new java.awt.Dimension(6, 10));
        jPanel24.setMinimumSize(new java.awt.Dimension(6, 10));
        jPanel24.setName("jPanel24"); // NOI18N
        jPanel24.setPreferredSize(new java.awt.Dimension(6, 10));
        jPanel2.add(jPanel24);

        // Wired the same way as the project-directory browse button: the action is set first, then
        // the text from the resource map.
        jdiBrowseButton.setAction(actionMap.get("browseJdiFile")); // NOI18N
        jdiBrowseButton.setText(resourceMap.getString("jdiBrowseButton.text")); // NOI18N
        jdiBrowseButton.setMaximumSize(new java.awt.Dimension(30, 22));
        jdiBrowseButton.setMinimumSize(new java.awt.Dimension(30, 22));
        jdiBrowseButton.setName("jdiBrowseButton"); // NOI18N
        jdiBrowseButton.setPreferredSize(new java.awt.Dimension(30, 22));
        jPanel2.add(jdiBrowseButton);

        jPanel16.add(jPanel2);

        jdiFilePanel1.add(jPanel16);

        jPanel3.add(jdiFilePanel1);

        profileEnabledPanel1.setAlignmentX(0.0F);
        profileEnabledPanel1.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        profileEnabledPanel1.setMinimumSize(new java.awt.Dimension(400, 30));
        profileEnabledPanel1.setName("profileEnabledPanel1"); // NOI18N
        profileEnabledPanel1.setOpaque(false);
        profileEnabledPanel1.setPreferredSize(new java.awt.Dimension(600, 30));
        profileEnabledPanel1.setLayout(new javax.swing.BoxLayout(profileEnabledPanel1, javax.swing.BoxLayout.X_AXIS));

        profilingEnabledCheckBox.setText(resourceMap.getString("profilingEnabledCheckBox.text")); // NOI18N
        profilingEnabledCheckBox.setName("profilingEnabledCheckBox"); // NOI18N
        profileEnabledPanel1.add(profilingEnabledCheckBox);

        jPanel3.add(profileEnabledPanel1);

        jPanel8.add(jPanel3);

        // Adding the last section completes the layout. Bindings, listeners and enabled states are
        // applied afterwards by the constructor.
        add(jPanel8);
    }
}

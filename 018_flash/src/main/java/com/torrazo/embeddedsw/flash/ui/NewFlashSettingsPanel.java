/*
 * Swing panel where the user picks either a BSP settings file or a sopcinfo file as the source of
 * flash settings, then sees the CPU and flash memories that follow from it. JGoodies bindings tie
 * the text fields and the CPU combo box to two models: a per-panel SOPC system model and the flash
 * settings model fetched through getInstance at each use. Two property listeners chain the steps:
 * a chosen .bsp file is parsed for its sopcinfo path and CPU name, which go into the system model.
 * A new sopcinfo file in turn fills in the Quartus project file and the script and flash folders.
 * The chosen mode and the last browsed files persist in user preferences, and the constructor must
 * build components before binding them.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.INewFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.NewFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.utils.BspSettingUtilities;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemUtilities;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import java.awt.Color;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;

public class NewFlashSettingsPanel extends javax.swing.JPanel {
    /**
     * Preferences node for this package, set in the constructor. Keys read or written here are
     * bspSettingsRadioCheck, lastBspSettingsLocation, lastSopcinfoLocation, lastFlashDirLocation
     * and lastScriptDirLocation.
     */
    private Preferences prefNode;
    /**
     * Border of the sopcinfo text field, saved when BSP mode swaps it for an empty border and put
     * back in sopcinfo mode. It stays null until BSP mode has been entered once.
     */
    private Border previousBorder;

    /**
     * Background job started by the findMemories action. It asks SopcSystemUtilities for the flash
     * memories reachable from the selected CPU module and stores them in the system model, where
     * the flash memories field shows them through its binding.
     */
    private class FindMemoriesTask extends org.jdesktop.application.Task<Void, Void> {
        FindMemoriesTask() {
            super(org.jdesktop.application.Application.getInstance());
            // init task properties
            setUserCanCancel(false);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Void doInBackground() throws InterruptedException {
            setMessage("Locating Flash Memories...");
            // Runs on the task's worker thread and uses whichever CPU module is selected at the
            // moment it runs. The new list replaces any earlier memories list in the model.
            sopcSystemModel.setFlashMemories(SopcSystemUtilities.findMemories(sopcSystemModel.getCpuModule()));
            return null;
        }

        @Override
        protected void succeeded(Void ignored) {
            // Only the status message changes on success, because doInBackground already stored
            // the result in the model.
            setMessage("Done Locating Flash Memories.");
        }

        @Override
        protected void cancelled() {
            // With user cancel turned off, this is reached only if other code cancels the task.
            setMessage("Canceled");
        }
    }

    /**
     * Per-panel system model holding the sopcinfo file, CPU module list, selected CPU and flash
     * memories. getModel hands this same instance to callers.
     */
    final ISopcSystemModel sopcSystemModel = SopcSystemModel.newInstance();

    public NewFlashSettingsPanel() {
        final INewFlashSettingsModel newFlashSettingsModel = NewFlashSettingsModel.getInstance();

        // Widgets must exist before the background overrides below and before initBindings
        // attaches models to them.
        initComponents();

        // Gives the CPU and flash memory labels and the CPU name field the look and feel's
        // inactive text field background. This replaces the color that initComponents set on the
        // CPU name field from the resource map.
        Color bgColor = (Color)UIManager.getLookAndFeel().getDefaults().get("TextField.inactiveBackground");
        bspCpuLabel.setBackground(bgColor);
        cpuNameTextField.setBackground(bgColor);
        bspFlashMemoriesLabel.setBackground(bgColor);

        // Bindings go in before the model is cleared and the mode button is clicked, so values set
        // from here on reach the bound fields.
        initBindings();

        newFlashSettingsModel.clear();

        prefNode = Preferences.userNodeForPackage(NewFlashSettingsPanel.class);
        // Restores the last chosen input mode and defaults to BSP mode. doClick runs the radio
        // button's handler at once, which clears the settings model, sets which controls are
        // enabled and visible, and resets the system model.
        if(prefNode.getBoolean("bspSettingsRadioCheck", true))
            bspSettingsRadioButton.doClick();
        else
            sopcinfoRadioButton.doClick();

        // Listeners are registered after the mode click, so whatever that first reset changes
        // reaches neither listener of this panel.
        sopcSystemModel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // A CPU list arriving in the system model turns on the combo box that
                // enableControls disabled. The enable is queued on the Swing event thread, so it
                // runs there whichever thread changed the model.
                if (evt.getPropertyName().equals("cpuModules")) {
                    if (evt.getNewValue() != null)
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                cpuComboBox.setEnabled(true);
                            }
                        });
                } else if(evt.getPropertyName().equals("sopcinfoFile")) {
                    // when a sopcinfo file is set, look up the Quartus project file
                    // and derive the script and flash directories from its folder
                    final File sopcinfoFile = sopcSystemModel.getSopcinfoFile();
                    if(sopcinfoFile != null) {
                        File quartusProjectDirectoryFile = sopcinfoFile.getParentFile();
                        // A sopcinfo path with no folder part, such as plain design.sopcinfo, has
                        // no parent, so the current directory is used as the project folder.
                        if(quartusProjectDirectoryFile == null)
                            quartusProjectDirectoryFile = new File("./");

                        // The project file search may throw. The failure is logged as SEVERE with
                        // the exception message, and the folder steps below still run.
                        try {
                            final String qpfPath = PathUtils.findFilePathByExtension(quartusProjectDirectoryFile, ".qpf");
                            // only set if not previously set
                               if ((newFlashSettingsModel.getQpfFile() == null) ||
                                   (newFlashSettingsModel.getQpfFile().equals("")))
                                newFlashSettingsModel.setQpfFile(qpfPath);
                        } catch(Exception e) {
                            LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
                        }

                        // Script and flash folders are derived only while no BSP file is set in
                        // the settings model, so a BSP-driven sopcinfo change leaves them as they
                        // are. Example: /work/proj/top.sopcinfo gives /work/proj/script and
                        // /work/proj/flash.
                        if(newFlashSettingsModel.getBspFile() == null) {
                            // Creates the project folder if it is missing. The second exists check
                            // keeps both folders unset when creation fails.
                            if(!quartusProjectDirectoryFile.exists()) {
                                quartusProjectDirectoryFile.mkdirs();
                            }

                            if(quartusProjectDirectoryFile.exists()) {
                                File scriptDir = new File(quartusProjectDirectoryFile, "script");
                                newFlashSettingsModel.setScriptDir(scriptDir.getPath());
                                File flashDir = new File(quartusProjectDirectoryFile, "flash");
                                newFlashSettingsModel.setFlashFilesDir(flashDir.getPath());
                            }
                        }
                    }
                }
            }
        });

        // Reacts to a new BSP file in the settings model, whether it comes from the BSP browse
        // dialog or from the bound BSP text field.
        newFlashSettingsModel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if(evt.getPropertyName().equals("bspFile")) {
                    final String bspSettingsPath = (String)evt.getNewValue();
                    if(bspSettingsPath != null) {
                      // Null values are skipped, and so is any path that does not end in .bsp
                      // after lowering its case. For example, a path ending in .BSP is parsed,
                      // while a .sopcinfo path typed here is not.
                      if(!bspSettingsPath.toLowerCase().endsWith(".bsp"))
                        return;

                    try  {

                            // Reads the sopcinfo path and CPU name recorded in the BSP file.
                            // Setting the sopcinfo file fires the system model listener above,
                            // which looks up the project file. A null result leaves the system
                            // model unchanged, and any exception is logged as an error.
                            final BspSettingUtilities.BspInfo bspInfo = BspSettingUtilities.getInfoFromBspSettings((String)evt.getNewValue());
                            if(bspInfo != null) {
                                sopcSystemModel.setSopcinfoFile(new File(bspInfo.sopcinfoPath));
                                sopcSystemModel.setPhysicalCpuName(bspInfo.cpuName);
                            }
                        } catch(Exception e) {
                          LoggingModelUtils.logError(e);
                        }
                    }
                }

            }
        });
    }

    /**
     * Framework action that hands FindMemoriesTask to the application's task machinery. COMPONENT
     * blocking blocks the component that triggered it while the task runs.
     */
    @Action(block = org.jdesktop.application.Task.BlockingScope.COMPONENT)
    public Task<Void, Void> findMemories() {
        return new FindMemoriesTask();
    }

    /**
     * Connects widgets to both models through BeanAdapters with change observation on, so bean
     * property changes flow back into the widgets. Local converter classes translate between model
     * types and the strings the widgets show.
     */
    private void initBindings() {
        INewFlashSettingsModel flashSettingsmodel = NewFlashSettingsModel.getInstance();
        // The second argument true makes the adapter listen to the bean's property change events.
        final BeanAdapter<INewFlashSettingsModel> flashSettingsModelAdapter
                                                    = new BeanAdapter(flashSettingsmodel, true);
        final BeanAdapter<ISopcSystemModel> sopcSystemModelAdapter
                                                    = new BeanAdapter(sopcSystemModel, true);
        ValueModel sopcinfoFileModel = sopcSystemModelAdapter.getValueModel("sopcinfoFile");
        // Maps sopcinfoFile, a File, to the text field's string: a File becomes its path and null
        // stays null. When the field is edited, a non-null string is wrapped in a new File, while
        // null writes are dropped and the model keeps its previous file.
        class FileConverter extends AbstractConverter {
            public FileConverter(ValueModel subject) {
                super(subject);
            }

            @Override
            public Object convertFromSubject(Object value) {
                File file = null;
                if(value != null)
                    file = (File)value;

                if(file != null)
                    return file.getPath();
               else
                   return null;
            }

            @Override
            public void setValue(Object value) {
                if(value != null)
                    subject.setValue(new File((String)value));
            }
        }

        // Edits to the sopcinfo text field set the system model's sopcinfoFile, which fires the
        // project lookup in the constructor's listener.
        Bindings.bind(sopcinfoTextField, new FileConverter(sopcinfoFileModel));
        ValueModel cpuModel = sopcSystemModelAdapter.getValueModel("cpuModule");
        ValueModel cpusModel = sopcSystemModelAdapter.getValueModel("cpuModules");

        // Turns the cpuModules list into the module names shown in the combo box; for example,
        // modules named cpu0 and cpu1 give [cpu0, cpu1], and a null list gives null. Writes are
        // ignored, so the list only changes from the model side.
        class SopcModuleListConverter extends AbstractConverter {
            public SopcModuleListConverter(ValueModel subject) {
                super(subject);
            }

            @Override
            public Object convertFromSubject(Object value) {
                List<SopcModule> modules = null;

                if(value != null)
                    modules = (List<SopcModule>)value;

                if(modules != null) {
                    List<String> names = new ArrayList<String>();
                    for(SopcModule module : modules)
                        names.add(module.getName());
                    return names;
                } else
                    return null;
            }

            @Override
            public void setValue(Object value) {
                // do nothing
            }
        }

        // Maps the selected cpuModule to its name for the combo box. It maps a name picked in the
        // combo box back by scanning cpuModules for modules with an equal name.
        class SopcModuleConverter extends AbstractConverter {
            public SopcModuleConverter(ValueModel subject) {
                super(subject);
            }

            @Override
            public Object convertFromSubject(Object value) {
                SopcModule module = null;
                if(value != null)
                    module = (SopcModule)value;

                if(module != null)
                    return module.getName();
                else
                    return null;
            }

            @Override
            public void setValue(Object value) {
                // With no matching name nothing is written. With several matches each one is
                // written in turn, and the last one stays selected.
                for(SopcModule module : sopcSystemModel.getCpuModules()) {
                    if(module.getName().equals(value))
                        subject.setValue(module);
                }
            }
        }

        // Combo box items come from the name list and the selection from the selected CPU's name,
        // so picking a name updates cpuModule in the system model.
        SelectionInList selectionInList = new SelectionInList(
            new SopcModuleListConverter(cpusModel), new SopcModuleConverter(cpuModel));

        Bindings.bind(cpuComboBox, selectionInList);

        // The CPU name read in BSP mode lives in the settings model's bspCpuName property and is
        // shown in the disabled CPU name field.
        ValueModel bspCpuNameModel = flashSettingsModelAdapter.getValueModel("bspCpuName");
        Bindings.bind(cpuNameTextField,
                    bspCpuNameModel);

        // The BSP text field edits bspFile directly, so a typed .bsp path triggers the same
        // parsing as one picked in the dialog.
        ValueModel bspSettingsModel = flashSettingsModelAdapter.getValueModel("bspFile");
        Bindings.bind(bspSettingsTextField,
                      bspSettingsModel);

        ValueModel memoriesListModel = sopcSystemModelAdapter.getValueModel("flashMemories");
        // Shows the flashMemories list as one line of text using the list's own toString, and null
        // gives null. Writes are ignored, and initComponents disables the field itself.
        class MemoryConverter extends AbstractConverter {
            public MemoryConverter(ValueModel subject) {
                super(subject);
            }

            @Override
            public Object convertFromSubject(Object value) {
                List<SopcConnectedDevice> listMemories = null;
                if(value != null)
                    listMemories = (List<SopcConnectedDevice>)value;

                if (listMemories != null) {
                    return listMemories.toString();
                }
                else
                    return null;
            }

            @Override
            public void setValue(Object value) {
                // do nothing
            }
        }

        Bindings.bind(flashMemoriesTextField,
                      new MemoryConverter(memoriesListModel));
    }

    /**
     * Presets the flash files and script folders from the last locations stored in preferences,
     * falling back to the user.home system property. It reads prefNode, so it only works after
     * construction. A later sopcinfo change with no BSP file set overwrites both folders.
     */
    public void initializeValues() {
        INewFlashSettingsModel model = NewFlashSettingsModel.getInstance();
        model.setFlashFilesDir(prefNode.get("lastFlashDirLocation",
                System.getProperty("user.home")));
        model.setScriptDir(prefNode.get("lastScriptDirLocation",
                System.getProperty("user.home")));
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        selectInputPanel = new javax.swing.JPanel();
        bspSettingsRadioButton = new javax.swing.JRadioButton();
        sopcinfoRadioButton = new javax.swing.JRadioButton();
        selectFilesPanel = new javax.swing.JPanel();
        sopcinfoBrowsePanel1 = new javax.swing.JPanel();
        bspFilenameLabel = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        bspSettingsTextField = new javax.swing.JTextField();
        jPanel5 = new javax.swing.JPanel();
        bspSettingsButton = new javax.swing.JButton();
        sopcInfoPanel1 = new javax.swing.JPanel();
        sopcFilenameLabel = new javax.swing.JLabel();
        jPanel9 = new javax.swing.JPanel();
        sopcinfoTextField = new javax.swing.JTextField();
        jPanel6 = new javax.swing.JPanel();
        sopcinfoButton = new javax.swing.JButton();
        cpuSelectPanel1 = new javax.swing.JPanel();
        bspCpuLabel = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();
        cpuComboBox = new javax.swing.JComboBox<String>();
        cpuNameTextField = new javax.swing.JTextField();
        flashMemoriesPanel3 = new javax.swing.JPanel();
        bspFlashMemoriesLabel = new javax.swing.JLabel();
        jPanel11 = new javax.swing.JPanel();
        flashMemoriesTextField = new javax.swing.JTextField();
        jPanel7 = new javax.swing.JPanel();

        setAutoscrolls(true);
        setFocusable(false);
        setName("Main"); // NOI18N
        setRequestFocusEnabled(false);
        setVerifyInputWhenFocusTarget(false);
        setLayout(new java.awt.BorderLayout());

        selectInputPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 1, 10, 1));
        selectInputPanel.setMaximumSize(new java.awt.Dimension(10000, 66));
        selectInputPanel.setMinimumSize(new java.awt.Dimension(200, 66));
        selectInputPanel.setName("selectInputPanel"); // NOI18N
        selectInputPanel.setPreferredSize(new java.awt.Dimension(600, 66));
        selectInputPanel.setLayout(new javax.swing.BoxLayout(selectInputPanel, javax.swing.BoxLayout.Y_AXIS));

        // Both radio buttons share buttonGroup1, so selecting one deselects the other, and each
        // one's handler switches the mode.
        buttonGroup1.add(bspSettingsRadioButton);
        // Radio and button text and some colors come from the framework resource map. Label text
        // comes from a plain ResourceBundle loaded below.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(NewFlashSettingsPanel.class);
        bspSettingsRadioButton.setText(resourceMap.getString("bspSettingsRadioButton.text", new Object[0])); // NOI18N
        bspSettingsRadioButton.setName("bspSettingsRadioButton"); // NOI18N
        bspSettingsRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bspSettingsRadioButtonActionPerformed(evt);
            }
        });
        selectInputPanel.add(bspSettingsRadioButton);

        buttonGroup1.add(sopcinfoRadioButton);
        sopcinfoRadioButton.setText(resourceMap.getString("sopcinfoRadioButton.text", new Object[0])); // NOI18N
        sopcinfoRadioButton.setName("sopcinfoRadioButton"); // NOI18N
        sopcinfoRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sopcinfoRadioButtonActionPerformed(evt);
            }
        });
        selectInputPanel.add(sopcinfoRadioButton);

        add(selectInputPanel, java.awt.BorderLayout.NORTH);

        selectFilesPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        selectFilesPanel.setName("selectFilesPanel"); // NOI18N
        selectFilesPanel.setPreferredSize(new java.awt.Dimension(600, 122));
        selectFilesPanel.setLayout(new javax.swing.BoxLayout(selectFilesPanel, javax.swing.BoxLayout.Y_AXIS));

        sopcinfoBrowsePanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 8, 1, 1));
        sopcinfoBrowsePanel1.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        sopcinfoBrowsePanel1.setMinimumSize(new java.awt.Dimension(226, 30));
        sopcinfoBrowsePanel1.setName("sopcinfoBrowsePanel1"); // NOI18N
        sopcinfoBrowsePanel1.setPreferredSize(new java.awt.Dimension(515, 30));
        sopcinfoBrowsePanel1.setLayout(new javax.swing.BoxLayout(sopcinfoBrowsePanel1, javax.swing.BoxLayout.LINE_AXIS));

        bspFilenameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        ResourceBundle bundle = ResourceBundle.getBundle("com/torrazo/embeddedsw/flash/ui/resources/NewFlashSettingsPanel");
        bspFilenameLabel.setText(bundle.getString("bspFilenameLabel.text")); // NOI18N
        bspFilenameLabel.setAlignmentX(0.5F);
        bspFilenameLabel.setInheritsPopupMenu(false);
        bspFilenameLabel.setMaximumSize(new java.awt.Dimension(170, 14));
        bspFilenameLabel.setMinimumSize(new java.awt.Dimension(170, 14));
        bspFilenameLabel.setName(""); // NOI18N
        bspFilenameLabel.setPreferredSize(new java.awt.Dimension(170, 14));
        sopcinfoBrowsePanel1.add(bspFilenameLabel);

        jPanel8.setName("jPanel8"); // NOI18N
        sopcinfoBrowsePanel1.add(jPanel8);

        bspSettingsTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 20));
        bspSettingsTextField.setMinimumSize(new java.awt.Dimension(11, 20));
        bspSettingsTextField.setName("bspSettingsTextField"); // NOI18N
        bspSettingsTextField.setPreferredSize(new java.awt.Dimension(300, 20));
        sopcinfoBrowsePanel1.add(bspSettingsTextField);

        jPanel5.setName("jPanel5"); // NOI18N
        sopcinfoBrowsePanel1.add(jPanel5);

        // The framework action map holds this panel's @Action methods under their method names, so
        // the two browse buttons call browseBspSettingsFile and browseSopcinfoFile.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(NewFlashSettingsPanel.class, this);
        bspSettingsButton.setAction(actionMap.get("browseBspSettingsFile")); // NOI18N

        // Setting the text after the action replaces the action's own label with the resource map
        // text.
        bspSettingsButton.setText(resourceMap.getString("bspSettingsButton.text", new Object[0])); // NOI18N
        bspSettingsButton.setMaximumSize(new java.awt.Dimension(30, 20));
        bspSettingsButton.setMinimumSize(new java.awt.Dimension(30, 20));
        bspSettingsButton.setName("bspSettingsButton"); // NOI18N
        bspSettingsButton.setPreferredSize(new java.awt.Dimension(30, 20));
        sopcinfoBrowsePanel1.add(bspSettingsButton);

        selectFilesPanel.add(sopcinfoBrowsePanel1);

        sopcInfoPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 8, 1, 1));
        sopcInfoPanel1.setMaximumSize(new java.awt.Dimension(32767, 30));
        sopcInfoPanel1.setMinimumSize(new java.awt.Dimension(175, 30));
        sopcInfoPanel1.setName("sopcInfoPanel1"); // NOI18N
        sopcInfoPanel1.setOpaque(false);
        sopcInfoPanel1.setPreferredSize(new java.awt.Dimension(175, 30));
        sopcInfoPanel1.setLayout(new javax.swing.BoxLayout(sopcInfoPanel1, javax.swing.BoxLayout.LINE_AXIS));

        sopcFilenameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        sopcFilenameLabel.setText(bundle.getString("sopcFilenameLabel.text")); // NOI18N
        sopcFilenameLabel.setInheritsPopupMenu(false);
        sopcFilenameLabel.setMaximumSize(new java.awt.Dimension(170, 14));
        sopcFilenameLabel.setMinimumSize(new java.awt.Dimension(170, 14));
        sopcFilenameLabel.setName(""); // NOI18N
        sopcFilenameLabel.setPreferredSize(new java.awt.Dimension(170, 14));
        sopcInfoPanel1.add(sopcFilenameLabel);

        jPanel9.setName("jPanel9"); // NOI18N
        sopcInfoPanel1.add(jPanel9);

        sopcinfoTextField.setDisabledTextColor(resourceMap.getColor("sopcinfoTextField.disabledTextColor")); // NOI18N
        sopcinfoTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 20));
        sopcinfoTextField.setMinimumSize(new java.awt.Dimension(11, 20));
        sopcinfoTextField.setName("sopcinfoTextField"); // NOI18N
        sopcinfoTextField.setPreferredSize(new java.awt.Dimension(300, 20));
        sopcInfoPanel1.add(sopcinfoTextField);

        jPanel6.setName("jPanel6"); // NOI18N
        sopcInfoPanel1.add(jPanel6);

        sopcinfoButton.setAction(actionMap.get("browseSopcinfoFile")); // NOI18N

        sopcinfoButton.setText(resourceMap.getString("sopcinfoButton.text", new Object[0])); // NOI18N
        sopcinfoButton.setMaximumSize(new java.awt.Dimension(30, 20));
        sopcinfoButton.setMinimumSize(new java.awt.Dimension(30, 20));
        sopcinfoButton.setName("sopcinfoButton"); // NOI18N
        sopcinfoButton.setPreferredSize(new java.awt.Dimension(30, 20));
        sopcInfoPanel1.add(sopcinfoButton);

        selectFilesPanel.add(sopcInfoPanel1);

        cpuSelectPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 8, 1, 1));
        cpuSelectPanel1.setMaximumSize(new java.awt.Dimension(32767, 30));
        cpuSelectPanel1.setMinimumSize(new java.awt.Dimension(175, 30));
        cpuSelectPanel1.setName("cpuSelectPanel1"); // NOI18N
        cpuSelectPanel1.setOpaque(false);
        cpuSelectPanel1.setPreferredSize(new java.awt.Dimension(175, 30));
        cpuSelectPanel1.setLayout(new javax.swing.BoxLayout(cpuSelectPanel1, javax.swing.BoxLayout.LINE_AXIS));

        bspCpuLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        bspCpuLabel.setText(bundle.getString("bspCpuLabel.text")); // NOI18N
        bspCpuLabel.setAlignmentX(0.5F);
        bspCpuLabel.setInheritsPopupMenu(false);
        bspCpuLabel.setMaximumSize(new java.awt.Dimension(170, 14));
        bspCpuLabel.setMinimumSize(new java.awt.Dimension(170, 14));
        bspCpuLabel.setName(""); // NOI18N
        bspCpuLabel.setPreferredSize(new java.awt.Dimension(170, 14));
        cpuSelectPanel1.add(bspCpuLabel);

        jPanel10.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanel10.setName("jPanel10"); // NOI18N
        cpuSelectPanel1.add(jPanel10);

        // initBindings later replaces this model with one backed by the CPU name list and the
        // selected CPU.
        cpuComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{" ", " ", " "}));
        cpuComboBox.setMaximumSize(new java.awt.Dimension(120, 22));
        cpuComboBox.setMinimumSize(new java.awt.Dimension(120, 22));
        cpuComboBox.setName("cpuComboBox"); // NOI18N
        cpuComboBox.setPreferredSize(new java.awt.Dimension(120, 22));
        cpuSelectPanel1.add(cpuComboBox);

        cpuNameTextField.setBackground(resourceMap.getColor("cpuNameTextField.background")); // NOI18N
        // The field starts with the CPU label's text until the binding to bspCpuName sets its
        // content.
        cpuNameTextField.setText(bundle.getString("bspCpuLabel.text"));// NOI18N
        cpuNameTextField.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        cpuNameTextField.setDisabledTextColor(resourceMap.getColor("cpuNameTextField.disabledTextColor")); // NOI18N
        // Display only: enableControls keeps the field disabled and toggles only whether it is
        // visible.
        cpuNameTextField.setEnabled(false);
        cpuNameTextField.setMaximumSize(new java.awt.Dimension(120, 22));
        cpuNameTextField.setMinimumSize(new java.awt.Dimension(120, 22));
        cpuNameTextField.setName("cpuNameTextField"); // NOI18N
        cpuNameTextField.setPreferredSize(new java.awt.Dimension(120, 22));
        cpuSelectPanel1.add(cpuNameTextField);

        selectFilesPanel.add(cpuSelectPanel1);

        flashMemoriesPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 8, 1, 1));
        flashMemoriesPanel3.setMaximumSize(new java.awt.Dimension(32769, 30));
        flashMemoriesPanel3.setMinimumSize(new java.awt.Dimension(212, 30));
        flashMemoriesPanel3.setName("flashMemoriesPanel3"); // NOI18N
        flashMemoriesPanel3.setPreferredSize(new java.awt.Dimension(500, 30));
        flashMemoriesPanel3.setLayout(new javax.swing.BoxLayout(flashMemoriesPanel3, javax.swing.BoxLayout.LINE_AXIS));

        bspFlashMemoriesLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        bspFlashMemoriesLabel.setText(bundle.getString("bspFlashMemoriesLabel.text")); // NOI18N
        bspFlashMemoriesLabel.setAlignmentX(0.5F);
        bspFlashMemoriesLabel.setInheritsPopupMenu(false);
        bspFlashMemoriesLabel.setMaximumSize(new java.awt.Dimension(170, 14));
        bspFlashMemoriesLabel.setMinimumSize(new java.awt.Dimension(170, 14));
        bspFlashMemoriesLabel.setName(""); // NOI18N
        bspFlashMemoriesLabel.setPreferredSize(new java.awt.Dimension(170, 14));
        flashMemoriesPanel3.add(bspFlashMemoriesLabel);

        jPanel11.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanel11.setName("jPanel11"); // NOI18N
        flashMemoriesPanel3.add(jPanel11);

        flashMemoriesTextField.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        flashMemoriesTextField.setDisabledTextColor(resourceMap.getColor("flashMemoriesTextField.disabledTextColor")); // NOI18N
        // Disabled display field whose text comes only from the flash memory binding.
        flashMemoriesTextField.setEnabled(false);
        flashMemoriesTextField.setMaximumSize(new java.awt.Dimension(10000, 22));
        flashMemoriesTextField.setMinimumSize(new java.awt.Dimension(300, 22));
        flashMemoriesTextField.setName("flashMemoriesTextField"); // NOI18N
        flashMemoriesTextField.setOpaque(false);
        flashMemoriesTextField.setPreferredSize(new java.awt.Dimension(300, 22));
        flashMemoriesPanel3.add(flashMemoriesTextField);

        // Fixed 40-pixel gap at the right end of the flash memory row.
        jPanel7.setMaximumSize(new java.awt.Dimension(40, 32767));
        jPanel7.setMinimumSize(new java.awt.Dimension(40, 10));
        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setPreferredSize(new java.awt.Dimension(40, 10));
        flashMemoriesPanel3.add(jPanel7);

        selectFilesPanel.add(flashMemoriesPanel3);

        add(selectFilesPanel, java.awt.BorderLayout.PAGE_END);

    }

    /**
     * Switches to sopcinfo mode. It clears the log info and status, marks the settings model as
     * not using a BSP file and clears it, and shows the sopcinfo controls. It then saves the
     * choice and empties the system model, so devices from the previous input do not linger.
     */
    private void sopcinfoRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        LoggingModelUtils.clearInfo();
        LoggingModelUtils.clearStatus();
        INewFlashSettingsModel model = NewFlashSettingsModel.getInstance();
        model.setUseBspSettingsFile(false);
        model.clear();

        enableControls(false);
        prefNode.putBoolean("bspSettingsRadioCheck", false);

        // clear sopc devices
        sopcSystemModel.reset();
    }

    /**
     * Counterpart for BSP mode, with the same clearing and reset steps. Here the BSP flag is set,
     * the BSP controls are shown and true is saved as the mode preference.
     */
    private void bspSettingsRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        LoggingModelUtils.clearInfo();
        LoggingModelUtils.clearStatus();
        INewFlashSettingsModel model = NewFlashSettingsModel.getInstance();
        model.setUseBspSettingsFile(true);
        model.clear();

        enableControls(true);
        prefNode.putBoolean("bspSettingsRadioCheck", true);

        // clear sopc devices
        sopcSystemModel.reset();
    }

    /**
     * true selects the BSP layout and false the sopcinfo layout. In BSP mode the BSP row is
     * enabled and the CPU name field is shown, while the sopcinfo field is disabled and its browse
     * button is hidden; in sopcinfo mode this flips and the CPU combo box is shown instead. Both
     * CPU widgets are disabled here, and the combo box is enabled again only once the system model
     * reports a CPU list.
     */
    private void enableControls(boolean enabled) {
        cpuNameTextField.setEnabled(false);
        cpuNameTextField.setVisible(enabled);
        bspFilenameLabel.setEnabled(enabled);
        bspSettingsButton.setEnabled(enabled);
        bspSettingsTextField.setEnabled(enabled);

        sopcinfoButton.setEnabled(!enabled);
        sopcinfoButton.setVisible(!enabled);
        sopcinfoTextField.setEnabled(!enabled);

        // Dropping the border makes the disabled sopcinfo field look like plain text in BSP mode.
        // On the way back the saved border is restored only if one was saved, so the field keeps
        // its current border until BSP mode has been entered once.
        if(enabled) {
          previousBorder = sopcinfoTextField.getBorder();
          sopcinfoTextField.setBorder(BorderFactory.createEmptyBorder());
        } else {
            if(previousBorder != null)
                sopcinfoTextField.setBorder(previousBorder);
        }

        cpuComboBox.setEnabled(false);
        cpuComboBox.setVisible(!enabled);
    }

    /**
     * Opens a file dialog for a .bsp file and returns null, so no framework task runs. An approved
     * choice sets bspFile in the settings model, which starts the BSP parsing listener.
     */
    @Action
    public Task<Void, Void> browseBspSettingsFile() {
            IFileChooser fileChooser = new AbstractFileChooser(this) {
                    @Override
                    public Set<FileFilter> getFilters() {
                            Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                            // Directories always pass so the user can navigate, while regular
                            // files pass only when the name ends in .bsp in any letter case.
                            filters.add(new FileFilter() {

                                @Override
                                public boolean accept(File f) {
                                    if (f.isFile()) {
                                        final String filenamePattern = ".bsp";
                                        return f.getName().toLowerCase().endsWith(filenamePattern);
                                    }
                                    return true;
                                }

                                @Override
                                public String getDescription() {
                                    return "Board Support Package (BSP) Settings File (.bsp)";
                                }
                            });

                            return filters;
                    }

                    @Override
                    public String getTitle() {
                        return "Select BSP Settings File";
                    }

                    @Override
                    public boolean getDirectoriesOnly() {
                            return false;
                    }

                    @Override
                    public String getCurrentDir() {
                        // Picks the starting location, and the first match wins. It tries the path
                        // in the BSP text field if that path exists, then the last chosen BSP file
                        // from preferences, then the sopcinfo file itself if it is a folder, or
                        // else its parent folder. It returns null when none applies.
                        String currentDir = null;
                        final String textFieldValue = bspSettingsTextField.getText();
                        if(textFieldValue != null) {
                            if(!textFieldValue.equals("")) {
                              final File file = new File(textFieldValue);
                              if(file.exists())
                                currentDir = textFieldValue;
                            }
                        }

                        if(currentDir == null) {
                          currentDir = prefNode.get("lastBspSettingsLocation", null);
                          if(currentDir == null) {
                              final File sopcinfoFile = sopcSystemModel.getSopcinfoFile();
                              if(sopcinfoFile != null) {
                                if(sopcinfoFile.isDirectory()) {
                                    currentDir = sopcinfoFile.getPath();
                                } else {
                                    final File parentFile = sopcinfoFile.getParentFile();
                                    if(parentFile != null)
                                      currentDir = parentFile.getPath();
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
                    public void setApprovedFile(File selectedFile) {
                            // Only a regular file whose absolute path ends in .bsp, ignoring case,
                            // is taken, and anything else is dropped without a message. The
                            // accepted path is also saved as the next starting location.
                            if (selectedFile.isFile()) {
                                    String selectedFilePath
                                            = selectedFile.getAbsolutePath();
                                    if (selectedFilePath.toLowerCase().endsWith(".bsp")) {
                                        final INewFlashSettingsModel newFlashSettingsModel
                                                    = NewFlashSettingsModel.getInstance();
                                        newFlashSettingsModel.setBspFile(selectedFilePath);
                                        prefNode.put("lastBspSettingsLocation",
                                                selectedFilePath);
                                    }
                            }
                    }

                    // Neither an error nor a cancelled dialog needs any action here.
                    @Override
                    public void handleErrorApproved() {

                    }

                    @Override
                    public void handleNotApproved() {

                    }
            };
            fileChooser.showDialog(false);
            return null;
    }

    /**
     * Opens a dialog for a .sopcinfo file. Although it is declared with COMPONENT blocking, it
     * returns null, so no task runs.
     */
    @Action(block = Task.BlockingScope.COMPONENT)
    public Task<Void, Void> browseSopcinfoFile() {
      IFileChooser fileChooser = new AbstractFileChooser(this) {

                @Override
                public Set<FileFilter> getFilters() {
                        Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                        filters.add(new FileFilter() {

                            @Override
                            public boolean accept(File f) {
                                if (f.isFile()) {
                                    final String filenamePattern = ".sopcinfo";
                                    return f.getName().toLowerCase().endsWith(filenamePattern);
                                }

                                return true;
                            }

                            @Override
                            public String getDescription() {
                                return "SOPC Information File (.sopcinfo)";
                            }

                        });

                        return filters;
                }

                @Override
                public void handleNotApproved() {

                }

                @Override
                public String getTitle() {
                    return "Select SOPC Information Design File";
                }

                @Override
                public boolean getDirectoriesOnly() {
                        return false;
                }

                @Override
                public String getCurrentDir() {
                        // Starts from the last sopcinfo file saved in preferences. The system
                        // model's current sopcinfo file replaces that start only when it is a
                        // directory.
                        String currentDir =
                                prefNode.get("lastSopcinfoLocation", null);
                        if(sopcSystemModel.getSopcinfoFile() != null) {
                          final File sopcinfoFile = sopcSystemModel.getSopcinfoFile();
                          if(sopcinfoFile.isDirectory())
                            currentDir = sopcinfoFile.getPath();
                        }

                        return currentDir;
                }

                @Override
                public String getApproveButtonStr() {
                        return "Select";
                }

                @Override
                public void setApprovedFile(File selectedFile) {
                        if (selectedFile.isFile()) {
                                String selectedFilePath =
                                        selectedFile.getAbsolutePath();
                                // Resetting before setting the new file clears the previous
                                // design's CPUs and memories. The sopcinfo listener then derives
                                // the project file and folders for the new design.
                                if (selectedFilePath.toLowerCase().endsWith(".sopcinfo")) {
                                    sopcSystemModel.reset();
                                    sopcSystemModel.setSopcinfoFile(new File(selectedFilePath));
                                    prefNode.put("lastSopcinfoLocation",
                                            selectedFilePath);
                                }
                        }
                }

                @Override
                public void handleErrorApproved() {

                }
        };
        fileChooser.showDialog(false);
        return null;
    }

    /**
     * Widgets created in initComponents, which the constructor, initBindings, enableControls and
     * the browse dialogs use under these names.
     */
    private javax.swing.JLabel bspCpuLabel;
    private javax.swing.JLabel bspFilenameLabel;
    private javax.swing.JLabel bspFlashMemoriesLabel;
    private javax.swing.JButton bspSettingsButton;
    private javax.swing.JRadioButton bspSettingsRadioButton;
    private javax.swing.JTextField bspSettingsTextField;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JComboBox cpuComboBox;
    private javax.swing.JTextField cpuNameTextField;
    private javax.swing.JPanel cpuSelectPanel1;
    private javax.swing.JPanel flashMemoriesPanel3;
    private javax.swing.JTextField flashMemoriesTextField;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel selectFilesPanel;
    private javax.swing.JPanel selectInputPanel;
    private javax.swing.JLabel sopcFilenameLabel;
    private javax.swing.JPanel sopcInfoPanel1;
    private javax.swing.JPanel sopcinfoBrowsePanel1;
    private javax.swing.JButton sopcinfoButton;
    private javax.swing.JRadioButton sopcinfoRadioButton;
    private javax.swing.JTextField sopcinfoTextField;

    /**
     * Gives callers this panel's system model, holding the sopcinfo file, selected CPU and flash
     * memories gathered here.
     */
    public ISopcSystemModel getModel() {
        return sopcSystemModel;
    }
}

/*
 * Builds the BSP editor's main view and File menu, and keeps them in step with the model.
 * getComponent creates an info panel above a horizontal split of an element navigator tree and a
 * multi-element editor. initialize registers a model listener whose handlers use those panels, so
 * getComponent must run before model events arrive. On BSP_SET or UPDATE_CPU the model listener
 * attaches a second listener to the BSP, its generators and its software elements. That second
 * listener marks unsaved changes and revalidates, and the BSP_VALIDATE event then rebuilds the
 * editors and toggles generation.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.IGenerator;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.ui.ientity.elementeditor.ElementNavigatorTree;
import com.torrazo.ui.ientity.elementeditor.MultipleElementEditor;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.AltFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Editor tool for the BspModelProxy model; its actions are created with the tool, while its Swing
 * components exist only after getComponent.
 */
public class FilesTool extends AbstractEditorTool<BspModelProxy> {

    /**
     * Each action receives this tool, so enabling or disabling them works even before any
     * component or model exists.
     */
    private final Action newBspAction = new NewBspAction(this);
    private final Action newHpsBspAction = new NewHpsBspAction(this);
    private final Action openAction = new OpenBspAction(this);
    private final Action saveAction = new SaveBspAction(this);
    private final Action saveAsAction = new SaveAsBspAction(this);
    private final Action exitAction = new ExitAction(this);
    /**
     * The UI fields below stay null until getComponent assigns them, and the listeners and
     * updateComponentEditors dereference them.
     */
    private MultipleElementEditor multipleElementEditor;
    private MainInfoPanel mainInfoPanel;
    private JSplitPane splitPanel;
    private ElementNavigatorTree elementNavigatorTree;
    private JSplitPane settingsSplitPanel;
    private JComponent elementNavigatorTreeComponent;

    /**
     * Registered on the model by registerChangeListeners; it must be called on the event dispatch
     * thread.
     */
    private PropertyChangeListener propertyChangeListener;


    /**
     * Create this tool.
     */
    public FilesTool() {
        super(EditorStrings.FILES_TOOL_NAME.toString());
        // With false, no model access happens, so this is safe in the constructor before any model
        // is set.
        this.setActionsEnabled(false);
    }

    /**
     * The two New actions are toggled independently, one for non-HPS and one for HPS BSPs.
     */
    public void setNewBspActionsEnabled(boolean enableNonHpsBsp, boolean enableHpsBsp) {
        newBspAction.setEnabled(enableNonHpsBsp);
        newHpsBspAction.setEnabled(enableHpsBsp);
    }

    /**
     * Save As follows the flag directly; Save is disabled on false but enabled only when the
     * model's BSP already has a settings file, otherwise it keeps its previous state.
     */
    public void setActionsEnabled(boolean enable) {

        saveAsAction.setEnabled(enable);
        if (!enable) {
            saveAction.setEnabled(enable);
        } else {
            if (getModel() != null) {
                IBsp bsp = getModel().getBsp();
                if (bsp != null) {
                    if (bsp.getBspSettingsFile() != null) {
                        saveAction.setEnabled(enable);
                    }
                }
            }
        }
    }

    /**
     * Two listeners cooperate: one on BSP elements marks the model dirty, the other on the model
     * rewires element listeners and refreshes the UI.
     */
    private void registerChangeListeners() {

        final PropertyChangeListener elementChangeListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // CPU_INFO_CREATED and the memory region and device events below are ignored here,
                // so they neither mark unsaved changes nor trigger revalidation.
                if (evt.getPropertyName().equals("CPU_INFO_CREATED"))
                    return;

                if (evt.getPropertyName().equals("MEMORY_REGION_DELETED") ||
                        evt.getPropertyName().equals("MEMORY_REGION_ADDED") ||
                        evt.getPropertyName().equals("MEMORY_DEVICE_ADDED")
                        ) {
                    return;
                }
                // The dirty flag, console reset and validation are queued on the event dispatch
                // thread and run after the current event has been handled.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        getModel().setUnsavedChanges(true);
                        getModel().resetMessageConsole();
                        getModel().validate();
                    }
                });
            }
        };
        // The model listener dispatches on the event's property name; any call from a thread other
        // than the event dispatch thread fails immediately.
        propertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                if (!SwingUtilities.isEventDispatchThread()) {
                    throw new RuntimeException(
                            "Error to call this outside the AWT event dispatching thread ! Try calling from EventQueue.invokeLater()");
                }
                if (evt.getPropertyName().equals("BSP_SET") || evt.getPropertyName().equals("UPDATE_CPU")) {

                    final IBsp bsp = getModel().getBsp();
                    if (bsp == null) {
                        return;
                    }

                    // Removing before adding keeps a repeated BSP_SET or UPDATE_CPU from
                    // registering the listener twice on the same object.
                    bsp.removeChangeListener(elementChangeListener);
                    bsp.addChangeListener(elementChangeListener);
                    Set<IGenerator> gens = bsp.getGenerators();
                    for (IGenerator gen : gens) {
                        gen.removeChangeListener(elementChangeListener);
                        gen.addChangeListener(elementChangeListener);
                    }
                    Set<IBaseSoftwareElement> swElements = bsp.getSoftwareElementSupport().getSoftwareElements();
                    for (IBaseSoftwareElement swElement : swElements) {
                        swElement.removeChangeListener(elementChangeListener);
                        swElement.addChangeListener(elementChangeListener);
                    }
                    // Copied into a final variable because the anonymous Runnable below can only
                    // capture effectively final locals.
                    File settingsFile = getModel().getBspSettingsLocation();
                    String settingsPath = null;
                    if (settingsFile != null) {
                        settingsPath = settingsFile.getPath();
                    }
                    final String settingsPath2 = settingsPath;

                    // false means the tree is expanded through "Common" rather than restoring a
                    // saved expansion state.
                    updateComponentEditors(false);

                    // Label, title and path updates are queued so they run after the current event
                    // has been handled.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            mainInfoPanel.setOsName(bsp.getDisplayName());
                            // With the default-version flag set, the literal "default" is shown
                            // instead of the BSP's short version string.
                            if (! bsp.getEnableDefaultBspVersion()) {
                                mainInfoPanel.setOsVersion(bsp.getVersion().getShortString());
                            } else {
                                mainInfoPanel.setOsVersion("default");
                            }

                            // Only a non-empty path is shown. Tracing setSopcTextField, a relative
                            // path gets convertToRelative true and an absolute one false, so
                            // neither branch converts it and the path is displayed in its own
                            // form.
                            String sopcPath = getModel().getSopcDesignSettingsRelativePathOrAbsolute();
                            File sopcPathFile = null;
                            if (sopcPath != null) {
                                if (sopcPath.length() > 0) {
                                    sopcPathFile = new File(sopcPath);
                                    setSopcTextField(AltFile.localSlash(sopcPath),
                                            !sopcPathFile.isAbsolute());
                                }
                            }
                            mainInfoPanel.enableComponents(true);
                            mainInfoPanel.setCpuName(bsp.getPhysicalCpuName());

                            // The window title is changed only when both an editor and a settings
                            // path are known.
                            if (getEditor() != null && settingsPath2 != null) {
                                if (((BspEditor) getEditor()).getFrame() != null) {
                                    ((BspEditor) getEditor()).getFrame()
                                            .setTitle(getEditorName() + " - " + settingsPath2);
                                }
                            }

                            if (getModel().getGenerateDirectory() != null) {
                                updateBspDirTextField(
                                        getModel().getGenerateDirectory().toBaseRelativePath());
                            }

                        }
                    });

                    // Re-enabling here lets Save turn on once the BSP has a settings file.
                    setActionsEnabled(true);
                    splitPanel.resetToPreferredSizes();

                } else if (evt.getPropertyName().equals("MEMORY_REGION_DELETED")) {
                    // Memory region changes only refresh the editor's ranges; the element listener
                    // ignores them, so they do not mark unsaved changes.
                    multipleElementEditor.updateRanges();

                } else if (evt.getPropertyName().equals("MEMORY_REGION_ADDED")) {
                    multipleElementEditor.updateRanges();

                } else if (evt.getPropertyName().equals("BSP_SAVE_AS")) {
                    // The event's new value is expected to be the new settings path as a String.
                    final String newSettingsPath = (String) evt.getNewValue();

                    if (getEditor() != null && ((BspEditor) getEditor()).getFrame() != null) {
                        ((BspEditor) getEditor()).getFrame().setTitle(getEditorName() + " - " + newSettingsPath);
                    }
                } else if (evt.getPropertyName().equals("SOPC_INCOMPATIBLE")) {

                    JOptionPane.showMessageDialog(getEditor().getComponent(),
                            EditorStrings.SOPC_SUFFIX_INVALID.toString(),
                            "Sopc File Warning", JOptionPane.ERROR_MESSAGE);
                } else if (evt.getPropertyName().equals("ADD_SW_PACKAGE")) {  // New element added

                    // Only software elements are rewired here, since a package addition changes
                    // that set; generators keep the listeners attached on BSP_SET.
                    IBsp bsp = getModel().getBsp();
                    if (bsp == null) {
                        return;
                    }

                    Set<IBaseSoftwareElement> swElements= bsp.getSoftwareElementSupport().getSoftwareElements();
                    for (IBaseSoftwareElement swElement : swElements) {   // Add change listeners to new elements
                        swElement.removeChangeListener(elementChangeListener);
                        swElement.addChangeListener(elementChangeListener);
                    }
                } else if (evt.getPropertyName().equals("GENERATE_DIRECTORY_SET")) {
                    updateBspDirTextField(evt);
                } else if (evt.getPropertyName().equals("BSP_VALIDATE")) {
                    ((BspEditor) getEditor()).setGenerateEnabled((Boolean)evt.getNewValue());
                    FilesTool.this.updateComponentEditors(true);
                }
            }

            // Reads the new directory from the event as a String and converts it to local slashes
            // before the shared update.
            private void updateBspDirTextField(final PropertyChangeEvent evt) {
                String bspDir = (String) evt.getNewValue();
                bspDir = AltFile.localSlash(bspDir);
                updateBspDirTextField(bspDir);
            }

            // A null directory leaves the field and preferences untouched. The
            // "generateDirectoryPath" preference stores AltFile.getDirectory applied twice to the
            // path.
            private void updateBspDirTextField(String bspDir) {
                if (bspDir == null) {
                    return;
                }
                mainInfoPanel.setGenerateLocationTextField(AltFile.localSlash(bspDir));
                ((BspEditor) getEditor()).getPreferences().setProperty("generateDirectoryPath",
                        AltFile.getDirectory(AltFile.localSlash(AltFile.getDirectory(bspDir))));
            }

        };
        // Requires a model to be set before initialize, since getModel() is dereferenced here.
        getModel().addChangeListener(propertyChangeListener);
    }


    /**
     * Fills both the navigator tree and the element editor with the BSP's OS software elements; it
     * returns early with no BSP, leaving both views unchanged.
     */
    void updateComponentEditors(boolean saveRestoreExpansion) {
        // Create a master-detail pairing between element navigator tree and component editor.
        // Whenever an element in the navigator tree is selected, its associated component
        // comes up in editor.

        Collection<IElement> elements = new HashSet<IElement>();

        IBsp bsp = getModel().getBsp();
        if (bsp == null) {
            return;
        }

        // Contains all the OS software packages, including OSes themselves
        Set<IOsElement> osSwPackages = bsp.getSoftwareElementSupport().getOsSoftwareElements();
        for (IOsElement swPackage : osSwPackages) {
            elements.add(swPackage);
        }

        // Read before setElements, so the expansion can be put back after the tree's contents are
        // replaced.
        String expansion = elementNavigatorTree.getExpansionState();
        elementNavigatorTree.setElements(elements);
        multipleElementEditor.setElements(elements);
        if (saveRestoreExpansion) {
            elementNavigatorTree.setExpansionState(expansion);
        } else {
            elementNavigatorTree.expandAll(true,
                    "Common");
        }

        // Moves the divider to the tree's preferred width, so the tree is shown in full after its
        // contents change.
        int width = elementNavigatorTreeComponent.getPreferredSize().width;
        settingsSplitPanel.setDividerLocation(width);
        elementNavigatorTree.setIcons(null, null);

    }

    /**
     * Only delegates to the base class; the model listener is attached separately in initialize.
     */
    @Override
    public void setModel(BspModelProxy model) {
        super.setModel(model);
    }

    @Override
    public JComponent getComponent() {

        // Each call builds new components and overwrites the fields, so earlier panels are no
        // longer updated by the listeners.
        multipleElementEditor = MultipleElementEditor.create();
        elementNavigatorTree = ElementNavigatorTree.create(multipleElementEditor);

        elementNavigatorTreeComponent = elementNavigatorTree.getComponent();
        settingsSplitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, elementNavigatorTreeComponent,
                multipleElementEditor.getComponent());
        multipleElementEditor.setElementNavigatorTreePanel(elementNavigatorTree);
        // Shared preferred width; the settings split asks for a height of 20 and the outer split
        // for 200.
        final int WIDTH = 1000;
        settingsSplitPanel.setPreferredSize(new Dimension(WIDTH, 20));
        settingsSplitPanel.setDividerLocation(250);

        mainInfoPanel = new MainInfoPanel(this);
        splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainInfoPanel, settingsSplitPanel);
        // A resize weight of 0 gives all extra vertical space to the lower settings split, so the
        // info panel keeps its preferred height.
        splitPanel.setResizeWeight(0.0);
        splitPanel.setPreferredSize(new Dimension(WIDTH, 200));
        JPanel filesPanel = new JPanel();
        filesPanel.setLayout(new BorderLayout());
        filesPanel.add(splitPanel, BorderLayout.CENTER);
        return filesPanel;
    }

    @Override
    public void initialize(final IEditor<BspModelProxy> editor) {
        super.initialize(editor);
        registerChangeListeners();
        // Deferred because the editor's window may not exist until the frame is built; with no
        // window, no close listener is added.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JComponent comp = editor.getComponent();
                if (comp != null && UiUtils.getWindow(comp) != null) {
                    UiUtils.getWindow(comp).addWindowListener(new WindowClosingListener());
                }
            }
        });
    }

    /**
     * WindowListener for saving 'unsaved changes' before the editor exits.
     */
    private class WindowClosingListener extends WindowAdapter {
        public WindowClosingListener() {
            super();
        }

        @Override
        public void windowClosing(WindowEvent e) {
            // Closing the window hands off to the shared save-and-exit routine with this tool.
            BspEditorUtils.saveAndExit(FilesTool.this);
        }
    }

    @Override
    public List<JMenu> getMenus() {
        // The File menu is built only while the inherited menu list is empty, so repeated calls
        // reuse the same menu.
        if (super.getMenus().size() == 0) {
            JMenu m = new JMenu(EditorStrings.FILE_MENU_NAME.toString());
            m.setName(EditorStrings.FILE_MENU_NAME.toString());
            JMenuItem mi = m.add(newBspAction);
            // Each item is named after its action's display name, for example the Save item takes
            // the name of saveAction.
            mi.setName((String) newBspAction.getValue(Action.NAME));
            mi = m.add(newHpsBspAction);
            mi.setName((String) newHpsBspAction.getValue(Action.NAME));
            mi = m.add(openAction);
            mi.setName((String) openAction.getValue(Action.NAME));
            mi = m.add(saveAction);
            mi.setName((String) saveAction.getValue(Action.NAME));
            mi = m.add(saveAsAction);
            mi.setName((String) saveAsAction.getValue(Action.NAME));
            m.addSeparator();
            mi = m.add(exitAction);
            mi.setName((String) exitAction.getValue(Action.NAME));

            addMenu(m);
        }
        return super.getMenus();
    }

    /**
     * If there are unsaved changes, show the dialog for "Save Before" if
     * appropriate.
     *
     * @return true if should continue with the operation (which we don't know
     *         because we haven't executed it yet!).
     */
    public static boolean showSaveChangesDialogIfNecessary(
            IEditorTool<BspModelProxy> tool) {

        // With no unsaved changes, the caller proceeds without any prompt.
        if (!tool.getModel().hasUnsavedChanges()) {
            return true;
        }

        String format = EditorStrings.SAVE_CHANGES_MESSAGE_FORMAT.toString();
        File settingsFile = tool.getModel().getBspSettingsLocation();

        // With a known settings file, the user is asked only if the BSP is dirty; otherwise this
        // returns true without a dialog.
        if (settingsFile != null) {
            String message = MessageFormat.format(format, settingsFile.getPath());
            String title = EditorStrings.SAVE_CHANGES_TITLE.toString();
            int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
            int messageType = JOptionPane.QUESTION_MESSAGE;
            if (tool.getModel().isBspDirty()) {
                String[] options = {EditorStrings.YES_SAVE.toString(),
                        EditorStrings.NO_DONT_SAVE.toString(),
                        EditorStrings.CANCEL.toString()};
                int result = JOptionPane.showOptionDialog(UiUtils.getWindow(tool.getEditor().getComponent()), message,
                        title, optionType, messageType, null, options, options[0]);

                // Execute chosen operation.
                if (result == JOptionPane.CANCEL_OPTION ||
                        result == JOptionPane.CLOSED_OPTION) {
                    // Cancel or closing the dialog aborts the caller's operation; "No" falls
                    // through and returns true without saving.
                    return false;
                } else if (result == JOptionPane.YES_OPTION) {
                    // "Yes" runs the save as an editor task before returning true.
                    SaveBspTask task = new SaveBspTask(tool.getModel());
                    tool.getEditor().runTask(task);
                }
            }
        } else { // settingsFile is null
            // With no settings file yet, the work is handed to BspEditorUtils, and the caller then
            // proceeds.
            BspEditorUtils.saveUnsavedSettingsFile(tool);
        }
        return true;
    }

    /**
     * Relative paths are resolved against the BSP settings file path. When a conversion fails, the
     * error is logged and the unconverted path is shown.
     */
    private void setSopcTextField(String sopcDesignPath, Boolean convertToRelative) {
        File sopcDesignPathFile = new File(sopcDesignPath);
        File settingsFile = getModel().getBsp().getBspSettingsFile();
        String settingsFilePath = null;
        if (settingsFile != null) {
            settingsFilePath = settingsFile.getPath();
        }
        if (convertToRelative) {
            if (sopcDesignPathFile.isAbsolute()) {
                try {
                    sopcDesignPath = PathUtils.convertToRelativePath(sopcDesignPath, settingsFilePath, true);
                } catch (IOException e) {
                    LoggingModelUtils.logError(e);
                }
                // Converted paths are normalized to local slashes before display.
                sopcDesignPath = AltFile.localSlash(sopcDesignPath);
            }
        } else {
            if (!sopcDesignPathFile.isAbsolute()) {
                try {
                    sopcDesignPath = PathUtils.convertToAbsolutePath(new File(settingsFilePath), sopcDesignPath);
                } catch (IOException e) {
                    LoggingModelUtils.logError(e);
                }
                sopcDesignPath = AltFile.localSlash(sopcDesignPath);
            }
        }
        mainInfoPanel.setSopcFilename(sopcDesignPath);
    }

    public MultipleElementEditor getMultipleElementEditor() {
        return multipleElementEditor;
    }

    /**
     * The title prefix depends on the editor mode, with a distinct name for GENERIC_BSP.
     */
    public String getEditorName() {
        return (((BspEditor) getEditor()).getMode().equals(
                BspEditor.EditorMode.GENERIC_BSP)) ? EditorStrings.GENERIC_BSP_EDITOR_NAME.toString()
                : EditorStrings.BSP_EDITOR_NAME.toString();
    }

}

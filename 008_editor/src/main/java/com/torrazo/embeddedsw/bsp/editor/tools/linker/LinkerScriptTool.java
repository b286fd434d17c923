/*
 * Builds the linker-script editor view: a section-mapping panel above a memory-region panel and a
 * fixed HTML warning, plus a Linker menu and a preferences page for the radix of region sizes and
 * offsets. The four add and remove actions start disabled and are enabled once a BSP is set or the
 * CPU updated and a non-HPS BSP is found. A single model listener routes named property events to
 * the two panels. After BSP_SET or UPDATE_CPU it also attaches itself to the BSP, its generators
 * and its software elements, so their events take the same path. The panels it drives are created
 * by getComponent, which must run before model events arrive.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.device.AddMemoryDeviceAction;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.device.RemoveMemoryDeviceAction;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.region.AddMemoryRegionAction;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.region.MemoryRegionsPanel;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.section.AddSectionMappingAction;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.section.SectionMappingsPanel;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.generator.IGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LinkerScriptTool extends AbstractEditorTool<BspModelProxy> {
    /**
     * Attached to the editor's window in initialize; its windowClosing handler does nothing.
     */
    private class WindowClosingListener extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {

        }

    }

    /**
     * Each action is built with this tool as owner and begins disabled; the model listener enables
     * them only for a non-HPS BSP.
     */
    private final Action addMemoryRegionAction;
    private final Action addSectionMappingAction;
    private final Action addMemoryDeviceAction;
    /**
     * Replaced by new instances on each getComponent call; the listeners act on whichever pair is
     * current.
     */
    MemoryRegionsPanel memoryRegionsPanel;
    SectionMappingsPanel sectionMappingsPanel;
    LinkerXToolPreferences linkerXPreferences;
    private final Action removeMemoryDeviceAction;
    private PropertyChangeListener propertyChangeListener;
    private PropertyChangeListener regionDisplayListener;

    public LinkerScriptTool() {
        super(EditorStrings.LINKERSCRIPT_TOOL_NAME.toString());
        addMemoryRegionAction = new AddMemoryRegionAction(this);
        addMemoryRegionAction.setEnabled(false);
        addSectionMappingAction = new AddSectionMappingAction(this);
        addSectionMappingAction.setEnabled(false);
        addMemoryDeviceAction = new AddMemoryDeviceAction(this);
        addMemoryDeviceAction.setEnabled(false);
        removeMemoryDeviceAction = new RemoveMemoryDeviceAction(this);
        removeMemoryDeviceAction.setEnabled(false);
    }

    @Override
    public void setModel(BspModelProxy model) {
        super.setModel(model);

    }

    private void registerChangeListeners()

    {
        // Watches the editor preferences under the same key the radix combo box in
        // LinkerXToolPreferences writes, so choosing a radix redraws the region table.
        regionDisplayListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("memoryRegionDisplayRadix")) {
                    memoryRegionsPanel.updateTableDisplayRadix();
                }
            }
        };
        ((BspEditor) getEditor()).getPreferences().addChangeListener(regionDisplayListener);
        propertyChangeListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Events off the event dispatch thread are rejected, with the property name in the
                // message, because every branch changes Swing panels.
                if (!SwingUtilities.isEventDispatchThread())
                {
                  throw
                    new RuntimeException(
                      "Error to call this outside the AWT event dispatching thread ! " +
                        "Try calling from SwingUtilities.invokeLater(). " +
                        evt.getPropertyName()
                      );
                }

                // Both panels are reloaded from the BSP; while the model holds no BSP the event is
                // ignored.
                if (evt.getPropertyName().equals("BSP_SET") ||
                    evt.getPropertyName().equals("UPDATE_CPU")) {
                    IBsp bsp = ((BspModelProxy) getModel()).getBsp();
                    if (bsp == null)
                        return;
                    memoryRegionsPanel.initMemoryRegions();
                    sectionMappingsPanel.initSectionMappings();
                    if (BspFactory.isNonHpsBspFound()) {
                        addMemoryRegionAction.setEnabled(true);
                        addSectionMappingAction.setEnabled(true);
                        addMemoryDeviceAction.setEnabled(true);
                        removeMemoryDeviceAction.setEnabled(true);
                    }
                    // Removing before adding means a repeated BSP_SET or UPDATE_CPU for the same
                    // BSP re-registers instead of adding a second copy, provided removal drops the
                    // earlier registration; generators and software elements get the same
                    // treatment.
                    bsp.removeChangeListener(this);
                    bsp.addChangeListener(this);
                    Set<IGenerator> gens = bsp.getGenerators();
                    for (IGenerator gen : gens) {
                        gen.removeChangeListener(this);
                        gen.addChangeListener(this);
                    }

                    for (IBaseSoftwareElement element : bsp.getSoftwareElementSupport().getSoftwareElements()) {
                        element.removeChangeListener(this);
                        element.addChangeListener(this);
                    }
                }
                else if (evt.getPropertyName().equals("RESTORE_DEFAULT_REGIONS") ||
                         evt.getPropertyName().equals("hal.linker.exception_stack_memory_region_name") ||
                         evt.getPropertyName().equals("hal.linker.enable_exception_stack") ||
                         evt.getPropertyName().equals("hal.linker.exception_stack_size") ||
                         evt.getPropertyName().equals("RESTORE_DEFAULT_SECTIONS")) {
                    memoryRegionsPanel.initMemoryRegions();
                    sectionMappingsPanel.initSectionMappings();
                    if (BspFactory.isNonHpsBspFound()) {
                        addMemoryRegionAction.setEnabled(true);
                        addSectionMappingAction.setEnabled(true);
                    }
                }
                else if (evt.getPropertyName().equals("hal.linker.interrupt_stack_memory_region_name") ||
                        evt.getPropertyName().equals("hal.linker.enable_interrupt_stack") ||
                        evt.getPropertyName().equals("hal.linker.interrupt_stack_size")) {
                    memoryRegionsPanel.initMemoryRegions();
                    sectionMappingsPanel.initSectionMappings();
                    if (BspFactory.isNonHpsBspFound()) {
                        addMemoryRegionAction.setEnabled(true);
                        addSectionMappingAction.setEnabled(true);
                    }
                }

                else if (evt.getPropertyName().equals("MEMORY_REGION_DELETED")) {
                    // The old value carries the deleted region's name; after that row is removed,
                    // all section mappings are reloaded.
                    String deletedRegionName = (String) evt.getOldValue();
                    memoryRegionsPanel.deleteMemoryRegion(deletedRegionName);
                    sectionMappingsPanel.initSectionMappings();
                }
                else if (evt.getPropertyName().equals("deleteLinkerSectionMapping")) {
                    String deletedRegionName = (String) evt.getOldValue();
                    sectionMappingsPanel.deleteLinkerSectionRow(deletedRegionName);
                }
                else if (evt.getPropertyName().equals("updateLinkerMemoryRegion")) {

                    sectionMappingsPanel.initSectionMappings();
                    memoryRegionsPanel.updateMemoryUsage();

                } else if (evt.getPropertyName().equals("MEMORY_REGION_ADDED")) {
                    // The new value must be a MemoryRegion; any other type makes the cast throw
                    // ClassCastException, while null passes straight to addMemoryRegion.
                    MemoryRegion memRegion = MemoryRegion.class.cast(evt.getNewValue());
                    memoryRegionsPanel.addMemoryRegion(memRegion);
                    sectionMappingsPanel.initSectionMappings();
                } else if (evt.getPropertyName().equals("addLinkerSectionMapping")) {
                    SectionMapping section = SectionMapping.class.cast(evt.getNewValue());
                    sectionMappingsPanel.addSectionMappingRow(section);

                } else if (evt.getPropertyName().equals("DELETE_LINKER_DEVICE") ||
                        evt.getPropertyName().equals("ADDED_LINKER_DEVICE")) {

                    // Device changes reload only the region table; section mappings are left
                    // untouched.
                    memoryRegionsPanel.initMemoryRegions();
                }

            }

        };

        ((BspModelProxy) getModel()).addChangeListener(propertyChangeListener);

    }

    @Override
    public void initialize(IEditor<BspModelProxy> editor) {

        super.initialize(editor);

        // Preferences are built before the listeners; regionDisplayListener needs the editor set
        // by super.initialize.
        linkerXPreferences = new LinkerXToolPreferences();
        registerChangeListeners();
        // Deferred to a later event so the editor component can first be placed in a window; with
        // no component or no window, no window listener is added.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                JComponent comp = editor.getComponent();
                if (comp == null)
                    return;

                if (UiUtils.getWindow(comp) != null) {
                    UiUtils.getWindow(comp).addWindowListener(new WindowClosingListener());
                }
            }
        });

    }

    @Override
    public List<JMenu> getMenus() {
        // The menu is built on the first call only; later calls find it in the list and return the
        // same menus. The device actions are not in this menu and are reached through
        // addMemoryDevice and removeMemoryDevice.
        if (super.getMenus().size() == 0) {
            JMenu menu = new JMenu(EditorStrings.LINKER_MENU_NAME.toString());
            menu.add(addMemoryRegionAction);
            menu.add(addSectionMappingAction);
            addMenu(menu);
        }

        return super.getMenus();
    }

    @Override
    public JComponent getComponent() {

        // Each call builds a fresh view and replaces both panel fields, so earlier panels no
        // longer receive updates from the listener.
        JPanel linkerScriptPanel = new JPanel();
        linkerScriptPanel.setName("linker_script_panel");
        linkerScriptPanel.setLayout(new BoxLayout(linkerScriptPanel, BoxLayout.Y_AXIS));
        sectionMappingsPanel = new SectionMappingsPanel(this);

        linkerScriptPanel.add(sectionMappingsPanel);
        memoryRegionsPanel = new MemoryRegionsPanel(this);

        linkerScriptPanel.add(memoryRegionsPanel);
        // Static html line warning the user about derived sections
        String message = EditorStrings.DERIVED_SECTION_MAPPING_WARNING.toString();
        final JEditorPane derivedSectionsWarningTextArea = new JEditorPane();
        derivedSectionsWarningTextArea.setContentType("text/html");
        derivedSectionsWarningTextArea.setEditable(false);
        derivedSectionsWarningTextArea.setText(message);

        // Caret at 0 keeps the pane scrolled to the start of the message; the 50-pixel maximum
        // height stops BoxLayout from stretching the pane vertically.
        derivedSectionsWarningTextArea.setCaretPosition(0);
        derivedSectionsWarningTextArea.setMaximumSize(new Dimension(10000, 50));

        linkerScriptPanel.add(derivedSectionsWarningTextArea);

        return linkerScriptPanel;

    }

    /**
     * Each of these entry points passes the event straight to the matching action's
     * actionPerformed.
     */
    public void addMemoryRegion(ActionEvent e) {
        addMemoryRegionAction.actionPerformed(e);
    }

    public void addMemoryDevice(ActionEvent e) {
        addMemoryDeviceAction.actionPerformed(e);
    }

    public void addButtonEventHandler(ActionEvent e) {

        addSectionMappingAction.actionPerformed(e);

    }

    /**
     * Clears the console and turns off its automatic reset, so restoring and validating add to one
     * message list; reset is turned back on at the end.
     */
    public void restoreMemoryRegions() {
        ((BspModelProxy) getModel()).resetMessageConsole();// reset message
        // console
        // contents
        ((BspModelProxy) getModel()).enableMessageConsoleReset(false);
        ((BspModelProxy) getModel()).restoreDefaultMemoryRegions();
        // only validate when restoring produced no warnings, so they stay visible
        if (StatusModel.getInstance().getMessages(Level.WARNING).size() == 0)
            ((BspModelProxy) getModel()).validate();
        ((BspModelProxy) getModel()).enableMessageConsoleReset(true);

    }

    public void restoreSectionMappings() {
        ((BspModelProxy) getModel()).resetMessageConsole();
        ((BspModelProxy) getModel()).enableMessageConsoleReset(false);
        // Existing rows are removed from the table before the model restores the default mappings.
        sectionMappingsPanel.deleteAllSections();
        ((BspModelProxy) getModel()).restoreDefaultSectionMappings();
        // only validate when restoring produced no warnings, so they stay visible
        if (StatusModel.getInstance().getMessages(Level.WARNING).size() == 0)
            ((BspModelProxy) getModel()).validate();
        ((BspModelProxy) getModel()).enableMessageConsoleReset(true);

    }

    @Override
    public IToolPreferencesUi getPreferencesUi() {

        return linkerXPreferences;
    }

    private class LinkerXToolPreferences implements IToolPreferencesUi {

        private JPanel pereferencePanel;

        @Override
        public String getName() {

            return EditorStrings.LINKERX_PREFERENCES_LABEL.toString();
        }

        @Override
        public JComponent getComponent() {

            pereferencePanel = new JPanel();
            pereferencePanel.setLayout(new GridLayout(0, 1));
            pereferencePanel.setName("linkerx_options_panel");

            // Items follow RADIX.values() order, so a combo index equals the enum ordinal; the
            // stored preference is that ordinal and defaults to DEC's, so with nothing stored the
            // combo opens on DEC.
            JComboBox memRegionTableRadixComboBox = new JComboBox(BspEditorUtils.RADIX.values());
            memRegionTableRadixComboBox.setName("MemoryRegionTableRadixComboBox");

            final BspEditor editor = (BspEditor) LinkerScriptTool.this.getEditor();
            memRegionTableRadixComboBox.setSelectedIndex(editor.getPreferences().getIntegerProperty(
                    "memoryRegionDisplayRadix", BspEditorUtils.RADIX.DEC.ordinal()));
            memRegionTableRadixComboBox.setEnabled(true);
            memRegionTableRadixComboBox.setVisible(true);
            memRegionTableRadixComboBox.setToolTipText("Set the Radix to Display for Size and offset Columns of the Memory Region Table");
            // Added after setSelectedIndex, so loading the stored value does not write it back to
            // the preferences.
            memRegionTableRadixComboBox.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    JComboBox comboBox = (JComboBox)e.getSource();
                    Object selectedItem = comboBox.getSelectedItem();
                    if (selectedItem != null)
                    {
                        // Storing the ordinal under this key is what regionDisplayListener reacts
                        // to, redrawing the region table in the new radix.
                        editor.getPreferences().setIntegerProperty( "memoryRegionDisplayRadix",
                                                                    ((BspEditorUtils.RADIX)selectedItem).ordinal());
                    }
                }
            });

            JLabel comboBoxLabel = new JLabel("Display Radix for Memory Region Size and Offset columns");

            JPanel memRegionPanel = new JPanel();
            memRegionPanel.setName("MemoryRegionOptionPanel");
            memRegionPanel.setVisible(true);
            memRegionPanel.setEnabled(true);
            memRegionPanel.add(comboBoxLabel);
            memRegionPanel.add(memRegionTableRadixComboBox);

            pereferencePanel.add(memRegionPanel);
            pereferencePanel.setVisible(true);
            pereferencePanel.setEnabled(true);
            pereferencePanel.validate();

            // Placing the grid under WEST keeps it at its preferred width instead of spanning the
            // whole page.
            JPanel preferenceParentPanel = new JPanel();
            preferenceParentPanel.setLayout(new BorderLayout());
            preferenceParentPanel.add(pereferencePanel, BorderLayout.WEST);
            return preferenceParentPanel;
        }

        @Override
        public void setMessageReporter(IMessageReporter reporter) {
        }

    }

    /**
     * Passes the event to the remove-device action, as addMemoryDevice does for adding.
     */
    public void removeMemoryDevice(ActionEvent evt) {
        removeMemoryDeviceAction.actionPerformed(evt);

    }

}

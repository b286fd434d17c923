/*
 * Editor tool that supplies the target BSP file panel and a generator preferences page for a BSP
 * model. initialize creates the preferences object and subscribes a listener to the model. Six
 * named change events (BSP set, package added or deleted, driver update, ignored file, generate
 * directory set) each rebuild the panel's file tree. getComponent builds a new panel on each call,
 * and the listener refreshes the panel from the latest call, so getComponent must run before any
 * of those events fire.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.target_bsp_files;

import com.torrazo.embeddedsw.bsp.editor.BspEditor;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class TargetBspFilesTool extends AbstractEditorTool<BspModelProxy> {

    /**
     * Holds the panel from the most recent getComponent call; the model listener refreshes this
     * one.
     */
    TargetBspFilesPanel targetBspFilesPanel;
    /**
     * Created in initialize; getPreferencesUi returns null before then.
     */
    GeneratorPreferences generatorPreferences;

    private PropertyChangeListener listener;

    /**
     * Instantiates a new generator tool.
     */
    public TargetBspFilesTool() {
        // The tool name passed to the base class comes from the editor string resources.
        super(EditorStrings.GENERATOR_TOOL_NAME.toString());
    }
  
    @Override
    public void setModel(BspModelProxy model) {
        super.setModel(model);
    }
    
    /**
     * Needs a model to be set already, since the listener is added to getModel(); property names
     * are matched exactly.
     */
    public void registerChangeListeners() {
        listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("BSP_SET")
                        || evt.getPropertyName().equals("ADD_SW_PACKAGE")
                        || evt.getPropertyName().equals("DELETE_SW_PACKAGE")
                        || evt.getPropertyName().equals("UPDATE_DRIVER")
                        || evt.getPropertyName().equals("BSP_IGNORED_FILE")
                        || evt.getPropertyName().equals("GENERATE_DIRECTORY_SET")) {
                    // initGeneratorInfo throws off the event dispatch thread, so these events must
                    // be fired there.
                    targetBspFilesPanel.initGeneratorInfo();
                }
            }
        };
        ((BspModelProxy)getModel()).addChangeListener(listener);
    }


    @Override
    public void initialize(final IEditor<BspModelProxy> editor) {
        super.initialize(editor);

        generatorPreferences = new GeneratorPreferences();
        registerChangeListeners();

        // The window lookup is deferred to the event queue; if the editor component or its window
        // is missing at that time, no window listener is added.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                JComponent comp = editor.getComponent();
                if (comp != null && UiUtils.getWindow(comp) != null) {
                    UiUtils.getWindow(comp).addWindowListener(new WindowClosingListener());
                }
            }
        });
    }

    /**
     * Added to the editor's window; its windowClosing override has an empty body.
     */
    private class WindowClosingListener extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
        }
    } // End WindowClosingListener class
 

    @Override
    public List<JMenu> getMenus() {       
        if (super.getMenus().size() == 0) {
        }
        return super.getMenus();
    }


    @Override
    public JComponent getComponent() {
        // A new panel replaces the field on each call, and its tree stays empty until one of the
        // listed model events calls initGeneratorInfo.
        targetBspFilesPanel = new TargetBspFilesPanel(this);
        return targetBspFilesPanel;
    }

    @Override
    public IToolPreferencesUi getPreferencesUi() {
        return generatorPreferences;
    }

    /**
     * Preferences page with a single checkbox bound to the editor preference
     * "enableBrowserSummaryLaunch".
     */
    private class GeneratorPreferences implements IToolPreferencesUi {
        private JPanel pereferencePanel;

        @Override
        public String getName() {
           return EditorStrings.GENERATOR_PREFERENCES_LABEL.toString();
        }

        @Override
        public JComponent getComponent() {
            // Each call builds new components and reads the stored value at that moment; the
            // preference defaults to true when it is not set.
            pereferencePanel = new JPanel();
            // One column with as many rows as there are components.
            pereferencePanel.setLayout(new GridLayout(0, 1));
            pereferencePanel.setName("generator_options_panel");

            JCheckBox launchSummaryBrowserCheckBox = new JCheckBox();
            // getEditor is cast to BspEditor, so this page works only when the tool's editor is a
            // BspEditor.
            launchSummaryBrowserCheckBox.setSelected(((BspEditor) getEditor()).getPreferences().getBooleanProperty("enableBrowserSummaryLaunch", true));
            launchSummaryBrowserCheckBox.setText("Launch Browser with BSP Summary after Generate");
            launchSummaryBrowserCheckBox.setEnabled(true);
            launchSummaryBrowserCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Each click writes the checkbox's new state to the editor preferences, so the
                    // change is stored as it happens.
                    JCheckBox checkBox = (JCheckBox) e.getSource();
                    ((BspEditor) getEditor()).getPreferences().setBooleanProperty("enableBrowserSummaryLaunch", checkBox.isSelected());
                }
            });


            JPanel generatorPrefPanel = new JPanel();
            generatorPrefPanel.setName("TargetBspFilesPanel");
            generatorPrefPanel.setVisible(true);
            generatorPrefPanel.setEnabled(true);
            generatorPrefPanel.add(launchSummaryBrowserCheckBox);

            pereferencePanel.add(generatorPrefPanel);

            pereferencePanel.setVisible(true);
            pereferencePanel.setEnabled(true);
            pereferencePanel.validate();

            JPanel pereferenceParentPanel = new JPanel();
            pereferenceParentPanel.setLayout(new BorderLayout());
            // WEST keeps the options at their preferred width on the left instead of stretching
            // across the page.
            pereferenceParentPanel.add(pereferencePanel, BorderLayout.WEST);
            return pereferenceParentPanel;
        }

        /**
         * The reporter passed in is not kept.
         */
        @Override
        public void setMessageReporter(IMessageReporter reporter) {
        }
    }
}

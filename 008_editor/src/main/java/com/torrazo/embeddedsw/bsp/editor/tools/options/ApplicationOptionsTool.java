/*
 * Adds a Tools menu with two actions. One opens the modal preferences editor covering every tool.
 * The other exports the BSP changes as a Tcl script. The export action starts disabled and is
 * enabled by setActionsEnabled(true) or by a BSP_SET or UPDATE_CPU event from the model.
 * initialize registers the listeners through getModel(), so the model has to be set before
 * initialize runs, or the cast call throws. A TCL_EXPORTED event whose new value is false shows an
 * error dialog, whether it comes from the model or from the Tcl generator.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.options;

import com.torrazo.embeddedsw.bsp.BspFactory;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.ActionForTool;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.base.AbstractEditorTool;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The class <code>ApplicationOptionsTool</code> supports editing the tool preferences and exporting the BSP changes as
 * a Tcl script.
 */
public class ApplicationOptionsTool extends AbstractEditorTool<BspModelProxy> {

    private final Action editAppPropertiesAction;
    private final Action exportAction;
    private PropertyChangeListener listener;

    public ApplicationOptionsTool() {
        super(EditorStrings.TOOLS_MENU_NAME.toString());
        this.editAppPropertiesAction = new EditAppPropertiesAction(this);
        this.exportAction = new ExportTclAction(this);
        // Nothing can be exported until one of the enabling events or calls arrives.
        exportAction.setEnabled(false);
    }

    /**
     * Only the export action is switched; the preferences action stays enabled.
     */
    public void setActionsEnabled(boolean enable) {
        exportAction.setEnabled(enable);
    }

    /* (non-Javadoc)
     * @see com.torrazo.ui.app.base.AbstractEditorTool#initialize(com.torrazo.ui.app.IEditor)
     */
    @Override
    public void initialize(IEditor<BspModelProxy> editor) {
        super.initialize(editor);
        registerChangeListeners();
    }

    private void registerChangeListeners() {
        this.listener = new PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                // This listener touches Swing actions and dialogs directly, so a call from any
                // other thread fails fast with a RuntimeException.
                if (!SwingUtilities.isEventDispatchThread()) {
                    throw new RuntimeException("Error to call this outside the AWT event dispatching thread ! "
                            + "Try calling from EventQueue.invokeLater()");
                }
                // Either event enables export, and nothing here disables it again.
                if (evt.getPropertyName().equals("BSP_SET")
                        || evt.getPropertyName().equals("UPDATE_CPU")) {
                    exportAction.setEnabled(true);
                }

                if (evt.getPropertyName().equals("TCL_EXPORTED")) {
                    // The new value is unboxed on the next line, so a TCL_EXPORTED event carrying
                    // null would throw a NullPointerException.
                    final Boolean bCreated = (Boolean) evt.getNewValue();
                    if (!bCreated) {
                        JOptionPane.showMessageDialog(getEditor().getComponent(),
                                "Tcl file not exported, No changes in BSP state detected.", "Export Tcl Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

        };

        ((BspModelProxy) getModel()).addChangeListener(this.listener);

        // Unlike the model listener, this one has no thread check. It posts the dialog with
        // EventQueue.invokeLater, so it can be called from any thread.
        PropertyChangeListener exportListener = new PropertyChangeListener() {

            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("TCL_EXPORTED")) {
                    final Boolean bCreated = (Boolean) evt.getNewValue();
                    if (!bCreated) {
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(getEditor().getComponent(),
                                        "Tcl file not exported, No changes in BSP state detected.", "Export Tcl Error", JOptionPane.ERROR_MESSAGE);
                            }
                        });
                    }
                }
            }

        };
        // The generator is subscribed only when the factory returns one. Otherwise only the
        // model's TCL_EXPORTED events produce the dialog.
        if ((BspFactory.getTclGenerator()) != null) {
            BspFactory.getTclGenerator().addChangeListener(exportListener);
        }
    }

    /**
     * This override only delegates to the superclass.
     */
    @Override
    public void setModel(BspModelProxy model) {
        super.setModel(model);
    }

    /* (non-Javadoc)
     * @see com.torrazo.ui.app.base.AbstractEditorTool#getMenus()
     */
    @Override
    public List<JMenu> getMenus() {
        // The menu is built only while the inherited menu list is empty, so repeated calls do not
        // add a second Tools menu once addMenu has stored one.
        if (super.getMenus().size() == 0) {
            final JMenu menu = new JMenu(EditorStrings.TOOLS_MENU_NAME.toString());
            JMenuItem menuItem = menu.add(editAppPropertiesAction);
            // Each item's component name is set to its action's NAME text.
            menuItem.setName((String) editAppPropertiesAction.getValue(Action.NAME));

            menuItem = menu.add(exportAction);
            menuItem.setName((String) exportAction.getValue(Action.NAME));
            addMenu(menu);
        }
        return super.getMenus();
    }

    /**
     * Runs the editor for the tool preferences.
     */
    private class EditAppPropertiesAction extends ActionForTool<BspModelProxy> {

        private static final long serialVersionUID = 1L;

        public EditAppPropertiesAction(IEditorTool<BspModelProxy> tool2) {
            super(EditorStrings.APPLICATION_SETUP.toString(), tool2);
            setMnemonic(EditorStrings.APPLICATION_SETUP_MNEMONIC.toString());
            setAcceleratorKey(EditorStrings.APPLICATION_SETUP_ACCELERATOR.toString());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A new editor is built on each invocation. startEditor shows a modal dialog and
            // returns only after Finish hides it.
            AppPropertiesEditor editor = new AppPropertiesEditor(getEditor());
            editor.startEditor();
        }

    }

}

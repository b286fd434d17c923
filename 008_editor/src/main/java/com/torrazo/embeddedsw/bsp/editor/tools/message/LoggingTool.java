/*
 * Clears the shared logging status whenever the BSP model reports a MESSAGE_RESET property change.
 * The tool's visible component is an output panel for those log messages.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.message;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.ui.OutputPanel;
import com.torrazo.ui.app.base.AbstractEditorTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class LoggingTool extends AbstractEditorTool<BspModelProxy> {

    private PropertyChangeListener listener;

    @Override
    public void setModel(final BspModelProxy model) {
        super.setModel(model);
        // The listener is registered on whichever model is passed in. Every property name other
        // than the exact string MESSAGE_RESET is ignored.
        listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("MESSAGE_RESET")) {
                    LoggingModelUtils.clearStatus();
                }
            }
        };
        model.addChangeListener(listener);
    }

    @Override
    public JComponent getComponent() {
        // A new OutputPanel is built on every call; none is cached.
        return new OutputPanel();
    }

}

/* Stand-in for the maker's ui.util library: Swing helpers for windows, dialogs and the event thread. Only the members this project calls. */
package com.torrazo.ui.util;

import com.torrazo.ui.app.IEditor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Swing helpers.
 */
public class UiUtils
{
    /**
     * Run on the event thread and wait; runs directly when already on it.
     *
     * @param logger where a failure is logged, or null to throw it
     */
    public static void invokeAndWait(Runnable runnable, Logger logger)
    {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            if (logger == null) {
                throw new RuntimeException(e.getCause());
            }
            logger.log(Level.SEVERE, String.valueOf(e.getCause()), e.getCause());
        }
    }

    /**
     * @return the window holding the component (or the component if it is a window), or null
     */
    public static Window getWindow(Component component)
    {
        if (component == null || component instanceof Window) {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }

    /**
     * @return a new dialog owned by the editor window
     */
    public static JDialog createDialog(IEditor<?> editor, String title, boolean modal)
    {
        return new JDialog(getWindow(editor.getComponent()), title,
                modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    }

    /**
     * Center the window over the editor window.
     */
    public static void centerDialog(IEditor<?> editor, Window window)
    {
        window.setLocationRelativeTo(getWindow(editor.getComponent()));
    }

    /**
     * Center the window over the given bounds.
     */
    public static void centerDialog(Rectangle bounds, Window window)
    {
        window.setLocation(bounds.x + (bounds.width - window.getWidth()) / 2,
                bounds.y + (bounds.height - window.getHeight()) / 2);
    }
}

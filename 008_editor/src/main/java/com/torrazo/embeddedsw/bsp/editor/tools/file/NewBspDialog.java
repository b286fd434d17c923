package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.ui.util.UiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Modal dialog that hosts the new-BSP panel. getPanel is the hook that subclasses override to
 * supply a different panel.
 */
public class NewBspDialog extends JDialog
{
    protected final FilesTool tool;
    protected final NewBspAction action;

    private JPanel newBspPanel;

    /**
     * Constructor.  This class will utilize the UiUtils class static method <b>getWindow()</b> to
     * determine the dialog parent. It is therefore assumed that this class <b>WILL NOT</b> be
     * used until the UI coordinator has been fully initialized
     */
    NewBspDialog(FilesTool tool, NewBspAction action)
    {
        // The cast assumes the editor's window is a JFrame; any other window type throws
        // ClassCastException here.
        super((JFrame)UiUtils.getWindow(tool.getEditor().getComponent()), true);
        this.tool = tool;
        this.action = action;
    }


    public void init()
    {
        setTitle("New BSP");
        setName("new_bsp_dlg");
        // The panel is built in init rather than in the constructor, so an overridden getPanel
        // does not run before the subclass's own constructor.
        newBspPanel = getPanel();
        setContentPane(newBspPanel);

        // Only panels that are a NewBspPanel get initial focus on their SOPC field.
        if (newBspPanel instanceof NewBspPanel)
            addWindowListener(new WindowAdapter()
            {
                public void windowOpened(WindowEvent e)
                {
                    NewBspPanel panel = (NewBspPanel)newBspPanel;
                    panel.getSopcTextField().requestFocus();
                }
            });


        // Close the dialog when the escape key is pressed.
        AbstractAction escapeAction = new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent ev)
            {
                dispose();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog whichever child has focus.
        KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
            0,false);

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(escapeStroke, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }

    public JPanel getPanel()
    {
        return new NewBspPanel(this, tool, action);
    }
}

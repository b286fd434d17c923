/* Stand-in for the maker's ui.components library: a Swing action with a mnemonic and an accelerator from text. Only the members this project calls. */
package com.torrazo.ui.components;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * An action whose mnemonic and accelerator are given as text (e.g. from a resource bundle).
 */
public abstract class ActionWithShortcuts extends AbstractAction
{
    public ActionWithShortcuts(String name)
    {
        super(name);
    }

    /**
     * @param mnemonic text whose first character is the mnemonic
     */
    public void setMnemonic(String mnemonic)
    {
        if (mnemonic != null && mnemonic.length() > 0) {
            int key = KeyEvent.getExtendedKeyCodeForChar(Character.toUpperCase(mnemonic.charAt(0)));
            if (key != KeyEvent.VK_UNDEFINED) {
                putValue(MNEMONIC_KEY, Integer.valueOf(key));
            }
        }
    }

    /**
     * @param accelerator a key stroke in {@link KeyStroke#getKeyStroke(String)} syntax, e.g. "ctrl N"; text that is
     *                    not a key stroke is ignored
     */
    public void setAcceleratorKey(String accelerator)
    {
        if (accelerator == null) {
            return;
        }
        KeyStroke keyStroke = KeyStroke.getKeyStroke(accelerator);
        if (keyStroke != null) {
            putValue(ACCELERATOR_KEY, keyStroke);
        }
    }
}

package com.torrazo.embeddedsw.utilities.ui;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;

/**
 * Look and feel set-up shared by the Swing tools.
 */
public class SwingUtils
{
    private static final int TOOLTIP_DISMISS_DELAY = 60000;

    private SwingUtils()
    {
    }

    /**
     * Use the cross-platform look and feel; calling it again changes nothing.
     */
    public static void initializeLaf()
    {
        String laf = UIManager.getCrossPlatformLookAndFeelClassName();
        if (laf.equals(UIManager.getLookAndFeel().getClass().getName()))
        {
            return;
        }
        try
        {
            UIManager.setLookAndFeel(laf);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | UnsupportedLookAndFeelException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set every UIManager font to the given size and keep tooltips up longer.
     *
     * @param fontSize the point size (--fontsize)
     */
    public static void initializeFontsAndTooltips(int fontSize)
    {
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (key.toString().endsWith(".font") && value instanceof Font)
            {
                UIManager.put(key, new FontUIResource(((Font) value).deriveFont((float) fontSize)));
            }
        }
        ToolTipManager.sharedInstance().setDismissDelay(TOOLTIP_DISMISS_DELAY);
    }
}

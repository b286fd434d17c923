/*
 * Chooses the icon shown beside a log record. Records built from an IMessage, meaning a single
 * IMessage parameter as MessageLoggerAdapter creates them, are matched on the message's own level.
 * All other records are placed by thresholds on their java.util.logging level. Progress messages,
 * generation-related Info messages, and CONFIG and FINE records all get a null icon. One shared
 * instance is created lazily and handed out through getInstance.
 */
package com.torrazo.embeddedsw.bsp.editor.util;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorIconFactory;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.ui.components.IMessageIconProvider;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.Icon;

public class MessageIconProvider implements IMessageIconProvider
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getIcon(LogRecord message_)
    {
        Icon icon = null;

        // determine if we can get this from a message or need a standard icon type
        Object[] params = message_.getParameters();
        // Only a single IMessage parameter takes this path. A Progress message that
        // MessageLoggerAdapter turned into a ProgressUpdate parameter goes to the level branch
        // instead, where its FINE level also yields no icon.
        if (params != null && params.length == 1 && params[0] instanceof IMessage)
        {
            IMessage m = (IMessage)params[0];
            switch (m.getLevel())
            {
                case Error:
                    icon = EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.ERROR);
                    break;
                case ToDoError:
                    icon = EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.TO_DO_ERROR);
                    break;
                case Info:
                    if (m.getMessageID() == EMessageID.GenerationRelated)
                    {
                        // do not show these icons in the GUI, just to make them go away...
                        icon = null;
                    }
                    else
                    {
                        icon = EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.INFO);
                    }

                    break;
                case Warning:
                    icon = EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.WARNING);
                    break;
                case Progress:
                    // do not show these icons in the GUI, just to make them go away...
                    icon = null;
                    break;
                case Debug:
                    icon = EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.DEBUG);
                    break;
                // Any level not listed leaves the icon null.
                default:
            }

        }
        else
        {
            Level level = message_.getLevel();
            int l = level.intValue();
            // Thresholds are checked from highest down, so each record takes the first band it
            // reaches: SEVERE (1000) and above gets the error icon.
            if (l >= Level.SEVERE.intValue())
            {
                icon = EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.ERROR);
            }
            else if (l > Level.WARNING.intValue())
            {
                icon = EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.TO_DO_ERROR);
            }
            else if (l >= Level.WARNING.intValue())
            {
                icon = EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.WARNING);
            }
            else if (l >= Level.INFO.intValue())
            {
                icon = EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.INFO);
            }
            else if (l < Level.FINE.intValue())
            {
                // Levels below FINE (500), such as FINER and FINEST, get the debug icon. CONFIG
                // (700) and FINE fail every test and fall to the null case.
                icon = EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.DEBUG);
            }
            else
            {
                // FINE messages don't have icons
                icon = null;
            }
        }
        return icon;
    }

    /**
     * Get a reference to the singleton of this class.
     *
     * @return the singleton instance of the message icon provider.
     */
    public static IMessageIconProvider getInstance()
    {
        // The instance is created on the first request and reused afterwards.
        if (singleton == null)
        {
            singleton = new MessageIconProvider();
        }

        return singleton;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Private data
    ///////////////////////////////////////////////////////////////////////////////

    private static MessageIconProvider singleton = null;
}

package com.torrazo.embeddedsw.utilities.log.ui;

import com.torrazo.embeddedsw.utilities.log.model.IMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class AbstractLogPanel extends JPanel
{

/**
 * Widest message width in pixels seen so far. It is only ever raised, so clearing the list does
 * not shrink the horizontal scroll range.
 */
private int preferredWidth = 0;

public AbstractLogPanel()
{
    // Must run first, because it creates infoList, which the following lines configure.
    initComponents();
    infoList.setModel(new DefaultListModel<IMessage>());


    // Styles IMessage values only. Any other value keeps the text, the default colour and the null
    // icon that DefaultListCellRenderer gives a non-Icon value.
    class CustomListCellRenderer extends DefaultListCellRenderer
    {

        @Override
        public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected,
                boolean hasFocus)
        {
            JLabel label =
                    (JLabel) super.getListCellRendererComponent(list, value, index,
                            isSelected, hasFocus);
            if (value instanceof IMessage)
            {
                IMessage message = (IMessage) value;
                String messageStr = message.getMessage();
                boolean todoTask = false;
                // A null message text keeps the default rendering, which shows the value's
                // toString.
                if (message.getMessage() == null)
                    return label;
                if (message.getMessage().startsWith("TODO "))
                {
                    messageStr = message.getMessage().replace("TODO ", "");
                    todoTask = true;
                }

                if (message.getMessage().startsWith("TODO "))
                {
                    messageStr = message.getMessage().replace("TODO ", "");
                    label.setForeground(Color.BLACK);
                    label.setIcon(EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.TO_DO_ERROR));
                } else
                {
                    // Each branch strips every occurrence of the level's localized name from the
                    // text; e.g. with an English locale "SEVERE: bad input" shows as ": bad
                    // input". Levels not listed here, such as CONFIG or FINEST, keep their text
                    // unchanged, the default colour and no icon.
                    if (message.getLevel().equals(Level.SEVERE))
                    {
                        messageStr = message.getMessage().replace(
                                Level.SEVERE.getLocalizedName(), "");
                        label.setForeground(Color.RED);
                        label.setIcon(EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.ERROR));
                    } else if (message.getLevel().equals(Level.WARNING))
                    {
                        messageStr = message.getMessage().replace(
                                Level.WARNING.getLocalizedName(), "");
                        label.setForeground(new Color(200, 100, 0));
                        label.setIcon(EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.WARNING));
                    } else if (message.getLevel().equals(Level.FINE))
                    {
                        messageStr = message.getMessage().replace(
                                Level.FINE.getLocalizedName(), "");
                        label.setForeground(Color.BLACK);
                        label.setIcon(EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.INFO));
                    } else if (message.getLevel().equals(Level.FINER))
                    {
                        messageStr = message.getMessage().replace(
                                Level.FINER.getLocalizedName(), "");
                        label.setForeground(Color.BLACK);
                        label.setIcon(EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.INFO));
                    } else if (message.getLevel().equals(Level.INFO))
                    {
                        messageStr = message.getMessage().replace(
                                Level.INFO.getLocalizedName(), "");
                        label.setForeground(Color.BLACK);
                        label.setIcon(EditorIconFactory.getEditorIcon(EditorIconFactory.IconType.INFO));
                    }
                }
                // Overwrites the toString text that the superclass call set with the stripped
                // text.
                label.setText(messageStr);
            }
            return label;
        }
    }

    infoList.setCellRenderer(new CustomListCellRenderer());

}

/**
 * Returned as a raw JList; subclasses cast its model to DefaultListModel to add and clear entries.
 */
public JList getList()
{
    return infoList;
}

/**
 * Measures the message in pixels with the list's font and sets the list's preferred size, so the
 * enclosing scroll pane can scroll to it. Height is the first cell's height times the row count,
 * which assumes uniform rows; e.g. 16-pixel rows and 10 entries give 160. Width changes only when
 * this message is wider than any before; e.g. a 180-pixel line after a widest of 150 sets the
 * width to 200.
 */
public void resetListPreferredSize(LogRecord message)
{

    //Set the Horizontal scrollbar depending on the longest line

    if (infoList == null)
        return;
    if (message.getMessage() == null)
        return;

    int stringLen = infoList.getFontMetrics(infoList.getFont()).stringWidth(message.getMessage());
    Rectangle cellRect = infoList.getCellBounds(0, 0);
    // getCellBounds gives null when the list has no rows, so an empty list is left unsized.
    if (cellRect == null)
        return;
    Dimension size = infoList.getPreferredSize();

    int prefHeight = cellRect.height * infoList.getModel().getSize();

    if (preferredWidth < stringLen)
    {
        preferredWidth = stringLen;
        // leave 20 pixels of room beyond the longest line
        size.width = preferredWidth + 20;
    }

    // Height is refreshed on every call, even when the width is unchanged, so it keeps pace with
    // the row count.
    size.height = prefHeight;
    infoList.setPreferredSize(size);

}

/**
 * This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents()
{
    // Places the list in a scroll pane that fills the panel's centre. The 100 by 50 preferred size
    // is only an initial value, which resetListPreferredSize later replaces.
    jScrollPane1 = new JScrollPane();
    infoList = new JList<IMessage>();

    setName("Form"); // NOI18N
    setLayout(new BorderLayout());

    jScrollPane1.setMaximumSize(null);
    jScrollPane1.setMinimumSize(null);
    jScrollPane1.setName("jScrollPane1"); // NOI18N

    infoList.setMaximumSize(new Dimension(32767, 32767));
    infoList.setMinimumSize(new Dimension(10, 50));
    infoList.setName("infoList"); // NOI18N
    infoList.setPreferredSize(new Dimension(100, 50));
    infoList.setVisibleRowCount(10);
    jScrollPane1.setViewportView(infoList);

    add(jScrollPane1, BorderLayout.CENTER);
}
/**
 * Null until initComponents runs in the constructor.
 */
private JList infoList;
private JScrollPane jScrollPane1;

}

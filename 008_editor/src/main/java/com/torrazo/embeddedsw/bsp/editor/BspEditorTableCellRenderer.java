/*
 * Table cell renderer that draws Boolean values as a centred check box. Unselected rows get
 * alternating white and slightly darker backgrounds, and selected rows use the table's selection
 * color.
 */
package com.torrazo.embeddedsw.bsp.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *
 * Renders Boolean cells as check boxes and shades every other row.
 *
 */

public class BspEditorTableCellRenderer extends DefaultTableCellRenderer
{

   private static final long serialVersionUID = 1L;
   /**
    * One check box is reused for every Boolean cell, so its state must be set again on each call.
    */
   private final JCheckBox jCheckBox = new JCheckBox();

   public BspEditorTableCellRenderer()
   {
      jCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
      jCheckBox.setBorderPainted(false);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table,
                                                  Object value, boolean isSelected,
                                                  boolean hasFocus, int row, int column)
   {
      // The superclass call still runs for Boolean cells, preparing a label that is then replaced.
      Component ret = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      if (value instanceof Boolean) {
         jCheckBox.setSelected((Boolean) value);
         ret = jCheckBox;
      }

      Color bgColor = getBackgroundColor(table, isSelected, row);
      ret.setBackground(bgColor);

      return ret;
   }

   private Color getBackgroundColor(JTable table, boolean isSelected, int row)
   {
      Color bgColor;
      if (!isSelected) {
         bgColor = Color.white;
         int rowIndex = row;
         // Odd rows are darkened by 7%: each channel becomes 255*93/100 = 237 with integer
         // division.
         if (rowIndex % 2 != 0) {
            bgColor = adjustColor(bgColor, -7);
         }
      } else {
         bgColor = table.getSelectionBackground();
      }
      return bgColor;
   }

   /**
    * Scales a channel by (100+percent)/100 and clamps the result to 0..255; for example, 200 at
    * +40 gives 280, clamped to 255.
    */
   private int scaleValue(int v, int percent)
   {
      // colors are between 0-255
      // percent is -100 to 100
      v = (v * (100 + percent)) / 100;
      if (v > 255) {
         v = 255;
      } else if (v < 0) {
         v = 0;
      }
      return v;
   }

   private Color adjustColor(Color c, int percent)
   {
      return new Color(scaleValue(c.getRed(), percent),
         scaleValue(c.getGreen(), percent),
         scaleValue(c.getBlue(), percent));
   }

}

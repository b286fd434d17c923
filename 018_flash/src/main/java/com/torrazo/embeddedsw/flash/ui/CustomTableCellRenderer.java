package com.torrazo.embeddedsw.flash.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the flash programmer tables; the panels subclass it to align
 * their columns.
 */
public class CustomTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public CustomTableCellRenderer() {
		super();
	}
}

/* Stand-in for the maker's librarian interfaces: the tags a catalogue card carries besides its
   name and version. Only the members this project calls. */
package com.torrazo.librarianinterfaces;

public enum ECatalogCardTag
{
	/** The hardware module class a driver serves (its hw_class_name). */
	SW_DRIVER_ASSOCIATED_HW_MODULE,
	/** Comma list of the lower-case BSP types a driver or software package supports. */
	SW_DRIVER_OS_TYPE
}

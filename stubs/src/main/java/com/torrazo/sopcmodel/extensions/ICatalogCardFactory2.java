/* Stand-in for the maker's sopcmodel extensions: a catalogue card factory that names the file
   endings it analyses. */
package com.torrazo.sopcmodel.extensions;

import com.torrazo.librarianinterfaces.ICatalogCardFactory;

public interface ICatalogCardFactory2 extends ICatalogCardFactory
{
	/** File name endings (such as "_sw.tcl") of the files this factory analyses. */
	String[] getFileExtensions();
}

/* Stand-in for the maker's librarian interfaces: a reader that turns a component file into
   catalogue cards. Only the members this project calls. */
package com.torrazo.librarianinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.util.Collection;

public interface ICatalogCardFactory
{
	/** Called once by the librarian that owns the factory, before any file is analysed. */
	void setLibrarian(ILibrarian librarian);

	/**
	 * @param file a component file whose name ends with one of the factory's extensions
	 * @param logger receives the problems found in the file
	 * @return the cards made from the file
	 */
	Collection<ICatalogCard> analyseFile(File file, IMessageLogger logger);
}

/* Stand-in for the maker's librarian interfaces: the catalogue of components found on the
   search path. Only the members this project calls. */
package com.torrazo.librarianinterfaces;

import java.util.Collection;

public interface ILibrarian
{
	/** @return the cards whose getType() is the given type, in cataloguing order */
	Collection<ICatalogCard> getCatalog(Class<?> type);
}

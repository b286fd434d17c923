/* Stand-in for the maker's librarian interfaces: one entry of the catalogue that a librarian
   builds from the component files it finds. Only the members this project calls. */
package com.torrazo.librarianinterfaces;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface ICatalogCard
{
	String getName();

	IVersion getVersion();

	String getDisplayName();

	String getDescription();

	/** @return the librarian categories, e.g. "driver_element" */
	Collection<String> getCategories();

	String getAuthorship();

	/** @return the files the card was made from */
	Collection<File> getSourceFiles();

	/** @return the catalogued object seen as the given type, or null if it is not one */
	<T> T getObject(Class<T> clazz);

	Map<ECatalogCardTag, String> getTags();

	/** @return the tag value, or null if the card has no such tag */
	String getTag(ECatalogCardTag tag);

	/** @return the type the librarian files the card under; ILibrarian.getCatalog selects on it */
	Class<?> getType();

	Class<?> getSubtype();
}

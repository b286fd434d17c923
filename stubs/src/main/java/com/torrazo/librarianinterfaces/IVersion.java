/* Stand-in for the maker's librarian interfaces: the version of a catalogued element.
   Only the members this project calls; sopcmodel.util.Version implements it. */
package com.torrazo.librarianinterfaces;

public interface IVersion
{
	/** @return the version as short text, e.g. "1.0" */
	String getShortString();

	/** @return the version text as it was given */
	String toString();
}

/* Stand-in for the maker's entity interfaces: the class (catalogue card) of an element,
   which makes its instances. Only the members this project calls. */
package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.ICatalogCard;

public interface IElementClass<E extends IElement> extends ICatalogCard
{
	E newInstance();
}

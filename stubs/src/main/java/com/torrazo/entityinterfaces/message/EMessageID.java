/* Stand-in for the maker's entity interfaces: what an element message is about. */
package com.torrazo.entityinterfaces.message;

public enum EMessageID
{
	ValidationRelated, GenerationRelated, Other
}

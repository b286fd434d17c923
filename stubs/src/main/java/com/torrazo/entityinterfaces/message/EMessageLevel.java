/* Stand-in for the maker's entity interfaces: the level of an element message. */
package com.torrazo.entityinterfaces.message;

public enum EMessageLevel
{
	Error, ToDoError, Warning, Info, Debug, Progress
}

/* Stand-in for the maker's entity interfaces: a message an element reports while it is
   validated or generated. Only the members this project calls. */
package com.torrazo.entityinterfaces.message;

public interface IMessage
{
	EMessageLevel getLevel();

	EMessageID getMessageID();

	/** The object the message is about (for progress messages, the progress value). */
	Object getObject();

	String getObjectName();

	String getProblemDescription();

	String getSuggestion();

	/** Creation time in milliseconds since the epoch. */
	long getTimestamp();
}

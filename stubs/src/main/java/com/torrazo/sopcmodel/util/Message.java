/* Stand-in for the maker's sopcmodel utilities: a plain element message with setters.
   Only the members this project calls. */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

public class Message implements IMessage
{
	private EMessageLevel level = EMessageLevel.Info;
	private EMessageID messageID;
	private Object object;
	private String objectName;
	private String problemDescription;
	private String suggestion;
	private long timestamp = System.currentTimeMillis();

	protected Message(EMessageID messageID)
	{
		this.messageID = messageID;
	}

	/** A new Info message with the given id, stamped with the current time. */
	public static Message create(EMessageID messageID)
	{
		return new Message(messageID);
	}

	/** The text the logs show: the problem, then the suggestion if there is one. */
	public static String messageToString(IMessage message)
	{
		String text = message.getProblemDescription();
		String suggestion = message.getSuggestion();
		if (suggestion != null && suggestion.length() > 0)
		{
			text = (text == null) ? suggestion : text + " " + suggestion;
		}
		return text;
	}

	public EMessageLevel getLevel()
	{
		return level;
	}

	public void setLevel(EMessageLevel level)
	{
		this.level = level;
	}

	public EMessageID getMessageID()
	{
		return messageID;
	}

	public void setMessageID(EMessageID messageID)
	{
		this.messageID = messageID;
	}

	public Object getObject()
	{
		return object;
	}

	public void setObject(Object object)
	{
		this.object = object;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public String getProblemDescription()
	{
		return problemDescription;
	}

	public void setProblemDescription(String problemDescription)
	{
		this.problemDescription = problemDescription;
	}

	public String getSuggestion()
	{
		return suggestion;
	}

	public void setSuggestion(String suggestion)
	{
		this.suggestion = suggestion;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	@Override
	public String toString()
	{
		return level + ": " + messageToString(this);
	}
}

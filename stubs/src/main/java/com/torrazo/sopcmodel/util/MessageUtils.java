/* Stand-in for the maker's sopcmodel utilities: shortcuts that build a message and hand it
   to a logger. Only the members this project calls. */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public final class MessageUtils
{
	private MessageUtils()
	{
	}

	/** Reports an Error about source; format is used verbatim when there are no args, else with String.format. */
	public static void errorF(IMessageLogger logger, Object source, EMessageID id, String format, Object... args)
	{
		send(logger, EMessageLevel.Error, source, id, format, args);
	}

	/** As errorF, at level ToDoError. */
	public static void todoF(IMessageLogger logger, Object source, EMessageID id, String format, Object... args)
	{
		send(logger, EMessageLevel.ToDoError, source, id, format, args);
	}

	private static void send(IMessageLogger logger, EMessageLevel level, Object source, EMessageID id,
			String format, Object[] args)
	{
		Message message = Message.create(id);
		message.setLevel(level);
		message.setObject(source);
		message.setProblemDescription((args == null || args.length == 0) ? format : String.format(format, args));
		logger.receiveMessage(message);
	}
}

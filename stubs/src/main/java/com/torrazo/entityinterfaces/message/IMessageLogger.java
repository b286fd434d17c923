/* Stand-in for the maker's entity interfaces: the receiver of element messages. */
package com.torrazo.entityinterfaces.message;

public interface IMessageLogger
{
	void receiveMessage(IMessage message);
}

/*
 * Adapter that receives IMessage objects and hands each one to LogUtils.log(IMessage). With the
 * downgrade flag on, an Error message is replaced by a new Warning-level copy carrying the same
 * ID, object, object name, problem description, suggestion and timestamp. Other levels and null
 * messages pass through unchanged. Under LogUtils' level mapping, this turns an error that would
 * be logged at SEVERE into one logged only in DEBUG mode, at FINER.
 */
package com.torrazo.embeddedsw.swinfo.logging;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.Message;

public class FileAndConsoleLogger implements IMessageLogger
{
   /**
    * Off by default, so messages are forwarded at their own level.
    */
   private boolean decreaseErrorsToWarnings = false;

   @Override
   public void receiveMessage(IMessage message)
   {
      IMessage messageToLog = message;
      if (decreaseErrorsToWarnings && messageToLog != null)
      {
         // Only error messages are downgraded
         EMessageLevel messageLevel = message.getLevel();
         if (messageLevel == EMessageLevel.Error)
         {
            // Creates a Warning level message
            Message copy = Message.create((EMessageID) null);
            // The original message is left untouched; a new Message receives the Warning level and
            // every other field copied from it.
            copy.setLevel(EMessageLevel.Warning);
            copy.setMessageID(message.getMessageID());
            copy.setObject(message.getObject());
            copy.setObjectName(message.getObjectName());
            copy.setProblemDescription(message.getProblemDescription());
            copy.setSuggestion(message.getSuggestion());
            copy.setTimestamp(message.getTimestamp());
            messageToLog = copy;
         }
      }
      
      LogUtils.log(messageToLog);
   }

   public boolean getDecreaseErrorsToWarnings()
   {
      return decreaseErrorsToWarnings;
   }

   public void setDecreaseErrorsToWarnings(boolean decreaseErrorsToWarnings)
   {
      this.decreaseErrorsToWarnings = decreaseErrorsToWarnings;
   }
}

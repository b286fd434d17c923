/*
 * Error-level LogException that fixes the level to SEVERE and passes the enum description and its
 * format arguments up unchanged.
 */
package com.torrazo.embeddedsw.swinfo.logging;

import java.util.logging.Level;

public class ErrorLogException extends LogException
{
   private static final long serialVersionUID = 1L;
   
   public ErrorLogException(Enum description,Object ... descriptionSubs)
   {
      super(Level.SEVERE, description, descriptionSubs);
   }
}

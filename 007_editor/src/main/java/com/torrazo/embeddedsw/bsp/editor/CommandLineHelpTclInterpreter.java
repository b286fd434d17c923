package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

public class CommandLineHelpTclInterpreter extends TafTclInterpreter
{
   /**
    * Parsed once, when the class is initialized. A read error makes class initialization fail, so
    * the first use of this class throws ExceptionInInitializerError.
    */
   private static TafDocument tafDocument = createTafDocument();

   /**
    * Create a Tcl interpreter.
    */
   public CommandLineHelpTclInterpreter()
   {
      super(tafDocument);
   }

   /**
    * @return the document read from the commandHelp.taf resource.
    */
   private static TafDocument createTafDocument()
   {

      String taf = AltFile.readResource(CommandLineHelpTclInterpreter.class, "commandHelp.taf");
      StringReader reader = new StringReader(taf);
      TafReader tafReader = new TafReader();
      TafDocument doc = tafReader.read(reader);
      /* An error in the taf read is literally impossible to identify its
         * location if we don't check this - that's the proper way to do this */
      for (Iterator i = tafReader.getErrors().iterator(); i.hasNext();)
      {
         String error = (String) i.next();
         throw new RuntimeException(error);
      }
      return doc;
   }
}

package com.torrazo.embeddedsw.app_lib.lib.src_editor;

import com.torrazo.embeddedsw.app_lib.src_editor.IMakefileUpdater;
import com.torrazo.embeddedsw.app_lib.src_editor.Variable;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;

/**
 * Some essential methods that wrap around the current makefile in a dumb way
 *
 */
public class BasicMakefileUpdater implements IMakefileUpdater
{
   /**
    * Sets the operators that generateFileListings writes. DEFAULT and ASSIGNMENT both write ":="
    * on the first line and "+=" on the rest. APPEND writes "+=" on every line.
    */
   public enum Operator
   {
      // Default assigns the first value and appends any further values
      DEFAULT,

      // Append will append to the value of the variable using the += operator.
      APPEND,

      // Assignment will set the value of the variable overwriting the previous
      // value
      ASSIGNMENT
   };

   /** Makefile related to this updater */
   private final File makefile;

   /** Variables read from the makefile */
   private final List<Variable> variables;

   /** Start positions of lines in the makefile */
   private final Map<String, Position> startPos;

   /** End positions of lines in the makefile */
   private final Map<String, Position> endPos;

   /** Makefile contents */
   private final Document makefileContent;

   protected static final String NL = System.getProperty("line.separator");

   /**
    * The line separator is spelled as regex escapes, for example "\r\n" becomes the four
    * characters \r\n. This lets it be embedded in the variable pattern in readVariables.
    */
   protected static final String escapedNL = NL.replace("\n", "\\n").replace("\r",
         "\\r");

   /**
    * A backslash right before the line separator marks a make line that continues on the next
    * line.
    */
   protected static final String multilineEscape = "\\" + NL;

   protected final String ERROR_COULD_NOT_DELETE = "Could not delete makefile at ";

   protected final String ERROR_COULD_NOT_WRITE = "Could not write makefile at ";

   protected final String ERROR_COULD_NOT_WRITE_TEMP = "Could not write temporary makefile at ";

   protected final String ERROR_ACCESSING_MAKEFILE = "Error accessing the makefile";

   protected final String START_GENERATED = "#START GENERATED";

   protected final String END_GENERATED = "#END GENERATED";

   protected final String IMMEDIATE_ASSIGNMENT = ":=";

   protected final String APPEND_ASSIGNMENT = "+=";

   protected final String ALT_LIBRARY_ROOT_DIR = "ALT_LIBRARY_ROOT_DIR";

   protected final String BSP_ROOT_DIR = "$(BSP_ROOT_DIR)";


   /**
    * All reading happens here. Positions are read first, then variables, and reading variables
    * removes the generated lines from the document. If a BadLocationException is thrown, whatever
    * was read up to that point is kept.
    */
   public BasicMakefileUpdater(File makefile)
   {
      this.makefile = makefile;

      variables = new ArrayList<Variable>();
      startPos = new HashMap<String, Position>();
      endPos = new HashMap<String, Position>();

      makefileContent = new PlainDocument();
      try
      {
         makefileContent.insertString(0, AltFile.readFile(getMakefile()), null);
         readPositions();
         readVariables();
      }
      catch (BadLocationException e)
      {
         // TODO: Log the exception
      }
   }


   protected void readPositions() throws BadLocationException
   {
      // A later line with the same prefix overwrites an earlier one, so the last occurrence wins.
      // Swing Positions move as text is later inserted or removed.
      for (Element r : getMakefileContent().getRootElements())
      {
         for (int i = 0; i < r.getElementCount(); i++)
         {
            Element e = r.getElement(i);
            // The line text includes its terminator. The last element also ends with the
            // document's implicit trailing newline.
            String line = getMakefileContent().getText(e.getStartOffset(),
                  e.getEndOffset() - e.getStartOffset());
            for (String s : getInterestingStrings())
            {
               if (line.startsWith(s))
               {
                  startPos.put(s, makefileContent.createPosition(e.getStartOffset()));
                  endPos.put(s, makefileContent.createPosition(e.getEndOffset()));
               }
            }
         }
      }
   }


   /**
    * A position is something which represents an object at some specific offsets
    * in
    * the makefile.
    *
    * @param s
    *           the line prefix
    * @return the start position of the last line starting with the prefix, or
    *         null
    */
   protected Position getStartPosition(String s)
   {
      return startPos.get(s);
   }

   /**
    * A position is something which represents an object at some specific offsets
    * in
    * the makefile.
    *
    * @param s
    *           the line prefix
    * @return the end position of the last line starting with the prefix, or
    *         null
    */
   protected Position getEndPosition(String s)
   {
      return endPos.get(s);
   }


   // Line prefixes whose positions are recorded by readPositions
   protected List<String> getInterestingStrings()
   {
      // The base class records no positions. Subclasses override this to name the prefixes they
      // track.
      return new ArrayList<String>();
   }


   protected File getMakefile()
   {
      return makefile;
   }


   protected Document getMakefileContent()
   {
      return makefileContent;
   }


   protected List<Variable> getVariables()
   {
      return Collections.unmodifiableList(variables);
   }


   protected void addVariable(Variable v)
   {
      if (variables != null)
      {
         variables.add(v);
      }
   }


   protected void removeVariables(List<Variable> removalList)
   {
      if (variables != null)
      {
         variables.removeAll(removalList);
      }
   }


   /**
    * Get the specified Variable
    *
    * @param name
    *           Name of the variable
    * @return the variable, or null if it is not known
    */
   public Variable getVariable(String name)
   {
      // Linear search. Returns the first variable whose name matches exactly, case-sensitively.
      for (Variable v : variables)
      {
         if (v.getName().equals(name))
         {
            return v;
         }
      }
      return null;
   }


   /**
    * Inefficiently wraps around the file, reading the variables in the
    * generated section and removing their lines from the document.
    *
    * @throws BadLocationException
    */
   protected void readVariables() throws BadLocationException
   {
      // managedSection is on from a START_GENERATED line until an END_GENERATED line. multiLine is
      // on while the previous variable line ended with a continuation escape.
      boolean managedSection = false;
      boolean multiLine = false;
      Variable var = null;
      for (Element r : getMakefileContent().getRootElements())
      {
         for (int i = 0; i < r.getElementCount(); i++)
         {
            Element e = r.getElement(i);
            String line = getMakefileContent().getText(e.getStartOffset(),
                  e.getEndOffset() - e.getStartOffset());
            if (line.startsWith(START_GENERATED))
            {
               managedSection = true;
               multiLine = false;
            }
            // The END marker turns the section off before its own line is handled, so that line is
            // never parsed or removed. The START marker starts with "#" and does not match the
            // pattern, so it also stays.
            if (line.startsWith(END_GENERATED))
            {
               managedSection = false;
            }

            if (managedSection)
            {
               if (!multiLine)
               {
                  // Line endings are normalised first, so the pattern and the continuation check
                  // both see the platform separator.
                  line = fixEOL(line);

                  // Only "+=" and ":=" lines are read. Lines using "=", "?=" or anything else stay
                  // in the document unchanged and do not start a continuation. The groups are:
                  // name, operator, and the rest of the line.
                  Pattern p = Pattern.compile("\\s*(\\w+)\\s*([+:]=)\\s*(.*"
                        + escapedNL + "?)");
                  Matcher m = p.matcher(line);
                  if (m.matches())
                  {
                     String name = m.group(1);
                     String operator = m.group(2);
                     String value = m.group(3);

                     // TODO: Variables need an operator
                     // both in, and back out

                     // Ignore the library root directory variable
                     if (!name.equals(ALT_LIBRARY_ROOT_DIR))
                     {
                        // Find or add the variable
                        var = getVariable(name);
                        if (var == null)
                        {
                           // A new variable is anchored at its first line. writeMakefileIfUpdated
                           // later writes its whole listing back at that spot.
                           Position pos = getMakefileContent().createPosition(
                                 e.getStartOffset());
                           var = new Variable(name, pos);

                           variables.add(var);
                        }
                        // Empty values, such as "CFLAGS :=", keep the variable but add no value.
                        value = chompAndTrim(value);

                        if (value != null && value.length() > 0)
                        {
                           if (APPEND_ASSIGNMENT.equals(operator))
                           {
                              var.addValue(value);
                           }
                           else
                           {
                              var.setValue(value);
                           }
                        }

                        // Remove it from the document
                        getMakefileContent().remove(e.getStartOffset(),
                              e.getEndOffset() - e.getStartOffset());
                        // Removing the line shifts the following elements down by one, so i steps
                        // back to visit the same index again.
                        i--;

                        multiLine = line.endsWith(multilineEscape);
                     }
                  }
               }
               // Continue from multiline statement
               else
               {
                  line = fixEOL(line);
                  // Continuation lines carry values only. Each non-empty one goes through addValue
                  // on the current variable.
                  String value = chompAndTrim(line);
                  if (var != null && value != null && value.length() > 0)
                  {
                     var.addValue(value);
                  }

                  // Remove it from the document
                  getMakefileContent().remove(e.getStartOffset(),
                        e.getEndOffset() - e.getStartOffset());
                  i--;

                  // multiLine stays on only while every line in the chain ends with the escape.
                  multiLine &= line.endsWith(multilineEscape);
               }
            }
         }
      }

      // This hook runs after all generated lines have been read. It is empty in the base class.
      addMissingVariables();

   }


   protected void addMissingVariables()
   {
   }


   /**
    * Convert a given end of line from a given platform to the newline defined
    * by the current platform
    *
    * @param line
    *           the line to convert
    * @return the converted line
    */
   protected String fixEOL(String line)
   {
      // Recognises CRLF, LF and CR endings. A line with no terminator is returned unchanged.
      final String WINDOWS_NL = "\r\n";
      final String LINUX_NL = "\n";
      final String UNIX_NL = "\r";

      if (NL.equals(WINDOWS_NL))
      {
         // All good (!)
         if (line.endsWith(WINDOWS_NL))
         {
            return line;
         }
         // Replace a single-character terminator with the Windows one
         else if (line.endsWith(LINUX_NL) || line.endsWith(UNIX_NL))
         {
            // Example: "a\n" or "a\r" becomes "a\r\n".
            return line.substring(0, line.length() - 1) + WINDOWS_NL;
         }
         else
         {
            return line;
         }
      }
      else if (NL.equals(LINUX_NL))
      {
         if (line.endsWith(WINDOWS_NL))
         {
            // Example: "a\r\n" becomes "a\n".
            return line.substring(0, line.length() - 2) + LINUX_NL;
         }
         else if (line.endsWith(UNIX_NL))
         {
            return line.substring(0, line.length() - 1) + LINUX_NL;
         }
         else
         {
            return line;
         }
      }
      else if (NL.equals(UNIX_NL))
      {
         if (line.endsWith(WINDOWS_NL))
         {
            return line.substring(0, line.length() - 2) + UNIX_NL;
         }
         else if (line.endsWith(LINUX_NL))
         {
            return line.substring(0, line.length() - 1) + LINUX_NL;
         }
         else
         {
            return line;
         }
      }
      else
      {
         // Unknown platform newline, leave the line unchanged
         return line;
      }
   }


   protected String chompAndTrim(String line)
   {
      // Strip out the multi-line escape
      if (line.endsWith(multilineEscape))
      {
         // The escape is removed before the separator because the escape already contains the
         // separator. Example: "a.c \" plus NL becomes "a.c ", and after trim, "a.c".
         line = line.substring(0, line.length() - multilineEscape.length());
      }
      // Strip out the current platform's newline terminator
      if (line.endsWith(NL))
      {
         line = line.substring(0, line.length() - NL.length());
      }
      line = line.trim();
      return line;
   }


   @Override
   public void add(Map<String, List<String>> map)
   {
      // Only names already read from the makefile are changed; unknown names are ignored. Unlike
      // get, this does not check getReadonlyVariables.
      for (String name : map.keySet())
      {
         Variable v = getVariable(name);

         if (v != null)
         {
            v.addValues(map.get(name));
         }
      }
   }


   @Override
   public Map<String, List<String>> get(List<String> list)
   {
      Map<String, List<String>> map = new HashMap<String, List<String>>();

      // Read-only names and unknown names are left out of the result.
      List<String> filtered = getReadonlyVariables();

      for (String name : list)
      {
         Variable v = getVariable(name);
         if (v != null && !filtered.contains(v.getName()))
         {
            List<String> values = new ArrayList<String>();
            if (v.getValues().size() > 0)
            {
               values.addAll(v.getValues());
            }
            else
            {
               // A variable with no values maps to a one-element list holding "", never to an
               // empty list.
               values.add("");
            }

            map.put(v.getName(), values);
         }
      }

      return map;
   }


   @Override
   public String getManagedSection()
   {
      String content = null;
      try
      {
         Position managedSectionStart = null;
         Position managedSectionStop = null;

         Document doc = new PlainDocument();
         // Reads the file from disk again, so the result is the section as stored, not the edited
         // document.
         doc.insertString(0, AltFile.readFile(getMakefile()), null);
         for (Element r : doc.getRootElements())
         {
            for (int i = 0; i < r.getElementCount(); i++)
            {
               Element e = r.getElement(i);
               String line = doc.getText(e.getStartOffset(),
                     e.getEndOffset() - e.getStartOffset());
               if (line.startsWith(START_GENERATED))
               {
                  managedSectionStart = doc.createPosition(e.getStartOffset());
               }
               if (line.startsWith(END_GENERATED))
               {
                  managedSectionStop = doc.createPosition(e.getEndOffset());
               }
            }
         }

         // Return null if not present
         if (managedSectionStart != null && managedSectionStop != null)
         {
            content = doc.getText(managedSectionStart.getOffset(),
                  managedSectionStop.getOffset() - managedSectionStart.getOffset());
         }
      }
      catch (BadLocationException e)
      {
         // TODO: Log
      }

      return content;
   }


   @Override
   public void setManagedSection(String content) throws BadLocationException
   {

   }


   @Override
   public String getOriginalManagedSection()
   {
      return null;
   }


   /**
    * Lists the values of all variables that are not read-only
    *
    * @return a map from variable name to its values
    */

   @Override
   public Map<String, List<String>> getVariableListing()
   {
      Map<String, List<String>> map = new HashMap<String, List<String>>();

      List<String> filtered = getReadonlyVariables();

      for (Variable v : variables)
      {
         if (!filtered.contains(v.getName()))
         {
            List<String> values = new ArrayList<String>();
            if (v.getValues().size() > 0)
            {
               values.addAll(v.getValues());
            }
            else
            {
               values.add("");
            }

            map.put(v.getName(), values);
         }
      }

      return map;
   }


   @Override
   public void remove(Map<String, List<String>> map)
   {
      for (String name : map.keySet())
      {
         Variable v = getVariable(name);
         if (v != null)
         {
            v.getValues().removeAll(map.get(name));
         }
      }
   }


   @Override
   public void set(Map<String, List<String>> map)
   {
      for (String name : map.keySet())
      {
         Variable v = getVariable(name);

         if (v != null)
         {
            v.setValues(map.get(name));
         }
      }
   }


   /**
    * The base class marks no variable as read-only.
    */
   protected List<String> getReadonlyVariables()
   {
      return new ArrayList<String>();
   }


   protected void removeEmptyVariables()
   {
   }


   /**
    * Example with DEFAULT and values [a.c, b.c]: "SRCS := a.c" then "SRCS += b.c". The first line
    * uses op1 and every later line uses op2.
    */
   protected String generateFileListings(Variable variable)
   {
      String name = variable.getName();
      List<String> files = new ArrayList<String>();
      files.addAll(variable.getValues());

      String assign = IMMEDIATE_ASSIGNMENT;
      String append = APPEND_ASSIGNMENT;

      String op1 = assign;
      String op2 = append;

      Operator op = getOperatorOverride(name);
      if (Operator.APPEND.equals(op))
      {
         op1 = APPEND_ASSIGNMENT;
         op2 = APPEND_ASSIGNMENT;
      }
      else if (Operator.ASSIGNMENT.equals(op))
      {
         op1 = IMMEDIATE_ASSIGNMENT;
         op2 = APPEND_ASSIGNMENT;
      }

      if (files.size() == 0)
      {
         // A variable with no values is still written with an empty right-hand side. This keeps
         // its line in the file for the next read.
         return name + " " + op1 + NL;
      }
      else if (files.size() == 1)
      {
         return name + " " + op1 + " " + files.get(0) + NL;
      }

      else
      {
         StringBuffer sb = new StringBuffer();
         String opNext = op1;
         for (String s : files)
         {
            sb.append(name + " " + opNext + " " + s + NL);
            opNext = op2;
         }
         return sb.toString();
      }
   }


   /**
    * Writes the content of this makefile and returns true if it has changed
    *
    * @return true if the makefile was rewritten
    * @throws IOException
    *            if the makefile could not be accessed or written
    */
   @Override
   public boolean writeMakefileIfUpdated() throws IOException
   {
      boolean makefileChanged = false;

      try
      {
         // Runs before the listings are inserted. It does nothing in the base class.
         removeEmptyVariables();

         for (Variable var : variables)
         {
            // TODO: Always append, eg compiler flags?

            // Insert the listing at the variable's recorded position
            makefileContent.insertString(var.getPosition().getOffset(),
                  generateFileListings(var), null);
         }

         String content = makefileContent.getText(0, makefileContent.getLength());

         // Compare the contents with the old makefile to see if it's changed
         File tempMakefilePath = File.createTempFile(getMakefile().getName(), null);

         if (!AltFile.writeFile(tempMakefilePath.getAbsolutePath(), content))
         {
            throw new IOException(ERROR_COULD_NOT_WRITE_TEMP
                  + tempMakefilePath.getAbsolutePath());
         }

         // First quick test, is it the same size
         if (tempMakefilePath.length() != getMakefile().length())
         {
            makefileChanged = true;
         }
         else
         {
            String oldMakefile = AltFile.readFile(getMakefile());
            String newMakefile = AltFile.readFile(tempMakefilePath);

            // If either read returns null, the makefile counts as unchanged.
            if (oldMakefile != null && newMakefile != null
                  && !oldMakefile.equals(newMakefile))
            {
               makefileChanged = true;
            }
         }

         // Update if it has changed
         if (makefileChanged)
         {
            // Delete the original
            if (!getMakefile().delete())
            {
               throw new IOException(ERROR_COULD_NOT_DELETE
                     + getMakefile().getAbsolutePath());
            }

            // Copy the new makefile into place
            if (!AltFile.copyFile(tempMakefilePath.getAbsolutePath(),
                  getMakefile().getAbsolutePath()))
            {
               throw new IOException(ERROR_COULD_NOT_WRITE + getMakefile().getAbsolutePath());
            }
         }
      }
      catch (BadLocationException e)
      {
         throw new IOException(ERROR_ACCESSING_MAKEFILE);
      }

      return makefileChanged;
   }


   /**
    * The base class always returns DEFAULT. Subclasses override it to force append or assignment
    * for a given variable.
    */
   protected Operator getOperatorOverride(String variable)
   {
      return Operator.DEFAULT;
   }


   @Override
   public List<String> get(String name)
   {
      Variable v = getVariable(name);
      if (v != null && !getReadonlyVariables().contains(name))
      {
         // Returns a copy, so edits to it do not reach the variable.
         return new ArrayList<String>(v.getValues());
      }
      else
      {
         // Returns null for unknown or read-only names.
         return null;
      }
   }


   @Override
   public void set(String name, List<String> values)
   {
      Variable v = getVariable(name);
      if (v != null && !getReadonlyVariables().contains(name))
      {
         // Unknown or read-only names leave everything unchanged.
         v.setValues(values);
      }
      else
      {
         // TODO: Throw exception
      }
   }

}

/*
 * Provides the shared skeleton for command-line tools. The constructor parses the arguments into
 * CommandLineParser's static state. processArgs answers --version, --help and --extended-help, and
 * otherwise hands validation to the parser, which checks the options against the command's TAF
 * definition and then calls the subclass's validateOptions. Subclasses supply execute, the
 * examples and the TAF interpreter. Help text comes from that interpreter's usage string, and
 * extended help adds examples that printExample wraps to width.
 */
package com.torrazo.embeddedsw.utilities.commandline;

import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser.CommandLineArgument;
import com.torrazo.embeddedsw.utilities.commandline.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.version.AlteraVersion;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

public abstract class AbstractCommandLine implements ICommandLine {
   protected String commandName;

   
   /**
    * Platform line separator, used by printExample for its line breaks.
    */
   private final String lineSeparator = System.getProperty("line.separator");
   /**
    * Unmodifiable view of the parser's static list, so a later parse by another command changes
    * what this field shows.
    */
   protected List<CommandLineArgument> cmdLineArgs;
   protected static final String Version = "version";
   protected static final String Help = "help";
   protected static final String ExtendedHelp = "extended-help";
   
   protected String[] unusedArgs;  
   
   protected AltEnvironment altEnv;
   
   public AbstractCommandLine(String commandName, String[] args, AltEnvironment altEnv) {
           
      this.commandName = commandName;
      this.altEnv = altEnv;
      
      // parse clears and refills the static argument list, so the most recently constructed
      // command decides what containsArgument and getValue return.
      cmdLineArgs = CommandLineParser.parse(args);
   }
   
   
   public abstract void validateOptions() throws IOException;
   public abstract void execute() throws Exception;  
   public abstract void printExamples();
   
   /**
    * Handles --version, --help and --extended-help; otherwise validates the options.
    * @return false if the version or usage was printed and processing should not continue (e.g. if 
    * --help was specified), true otherwise.
    * @throws Exception
    */
   protected boolean processArgs() throws Exception {
      // Checked first, so "--version --help" prints only the version.
      if (CommandLineParser.containsArgument(Version)) {
         System.out.println(getName() + " version " + getVersion());
         // Print version, then return false
         return false;
      }
      
      if (CommandLineParser.containsArgument(Help)) {
         doHelp(false);
         // Print help, then return false
         return false;
   	}
   	if (CommandLineParser.containsArgument(ExtendedHelp)) {
         doHelp(true);
         // Print extended help, then return false
   	   return false;
   	} 
   	
   	// Runs the TAF option checks first, then the subclass's validateOptions.
   	CommandLineParser.validateCommandOptions(this);
   	
   	return true;
   }
   
   @Override
   public String toString() {
      String commandLineStr = commandName;    
      return commandLineStr;
   }

   protected void doHelp(boolean extended) {
      if (extended==false) {
         printUsage(this);
      } else {
          printUsage(this);
          printExtendedHelp();
      }
   }

   /**
    * Prints nothing when the command has no TAF interpreter.
    */
   public static void printUsage(AbstractCommandLine cmd) {
       TafTclInterpreter interpreter = cmd.getTafInterpreter();
       if (interpreter != null) {
           String cmdLineUsage = "Usage: help not implemented for this application";
           cmdLineUsage = interpreter.getCommandUsage(cmd.getName());
           // A command the interpreter does not know yields null, and a SEVERE status naming
           // --help is logged before printing.
           if (cmdLineUsage == null) {
                    LoggingModelUtils.logStatus(Level.SEVERE, Messages.INVALID_OPTION, "--"+Help);
           }
           System.out.println(cmdLineUsage);
       }
   }

   
   public void printExtendedHelp() {
      System.out.println("--------------------------------------------------");
      System.out.println("Examples:");
      System.out.println("--------------------------------------------------");
      printExamples();
   }
      
   /**
    * Splits the text on whitespace and rebuilds it. The markers "example:", "description:" and
    * "output:" are dropped, and each starts a new block: a blank line and a tab, with "> " before
    * examples and outputs (output gets a single line break). Other words are joined by single
    * spaces and wrapped.
    */
   public void printExample(String string) {
      System.out.println();
      System.out.println("    Example: ");
      StringTokenizer st = new StringTokenizer(string);
      StringBuffer sBuffer = new StringBuffer();
      int oldLength = 0;
     
      while (st.hasMoreTokens() == true) {
         String word = st.nextToken();
                   
         if (word.equals("example:"))
         {
             // oldLength marks where the current printed line starts in the buffer; the wrap test
             // below measures from it.
             oldLength = sBuffer.length();
             sBuffer.append(lineSeparator);
             sBuffer.append(lineSeparator);
             sBuffer.append("\t");
             sBuffer.append("> " );
             continue;
         }
          
 
         
         
         else if (word.equals("description:"))
         {
             oldLength = sBuffer.length();
             sBuffer.append(lineSeparator);
             sBuffer.append(lineSeparator);
             sBuffer.append("\t");
             continue;
         }
         
         
         else if (word.equals("output:"))
         {
             oldLength = sBuffer.length();
             sBuffer.append(lineSeparator);
             sBuffer.append("\t");
             sBuffer.append("> " );
             continue;
         }
               
         // line too long -- try to avoid chopping words in two
         if (sBuffer.length() - oldLength + word.length() >= 72) 
         {
            // start a new line
            oldLength = sBuffer.length();
            // Wraps when the line so far plus the word reaches 72 characters, counting the
            // separator and tab already on the line; e.g. 60 characters since oldLength plus a
            // 12-letter word gives 72, so the word moves to a new line.
            sBuffer.append(lineSeparator);
            sBuffer.append("\t");
         }
             
         // add the current word 
         sBuffer.append(word);
         // Every word, including the last, is followed by one space.
         sBuffer.append(" ");
      }
      System.out.println(sBuffer);
   }
   
   /**
    * Logs the command name followed by each argument's "--name values" form, separated by spaces.
    */
   public void printCommandLine() {
      String cmdLine = toString() + " ";
      for (CommandLineArgument cmdLineArg : cmdLineArgs) {
         cmdLine += cmdLineArg.toString(); 
         cmdLine += " ";
      }
      LoggingModelUtils.logInfo(Messages.COMMANDLINE, cmdLine);      
   }
   
   public abstract TafTclInterpreter getTafInterpreter();

   @Override
   public String getVersion() {
      // Every command reports the same shared version constant.
      String version = AlteraVersion.VERSION.toString();
      return version;      
   }

   @Override
   public String getName() {
      return commandName;
   }

}

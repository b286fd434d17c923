package com.torrazo.embeddedsw.preloader;

import java.util.Collection;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

/**
* CmdLineParser subclass used to parse command line arguments passed. This class shall also contain logic to validate arguments. 
*/

public class PreloaderImageToolCmdLineParser extends CmdLineParser
{
  /**
  * Stores the argument of the command line passed.
  */
  
  private PreloaderImageToolCommandLine cmdLine;

  public PreloaderImageToolCmdLineParser(PreloaderImageToolCommandLine cmdLine)
  {
    super(cmdLine);
    this.cmdLine = cmdLine;
  }

  /**
  * Represents the method used to parse values from the specified arguments. To this list, it appends the validateArgument() method.
  */

  @Override
  public void parseArgument(String... args) throws CmdLineException
  {
    super.parseArgument(args);
    // Validation runs only after parsing, because it reads the fields that parsing fills in.
    validateArgument();
  }

  /**
  * Represents the method used to parse values from the specified arguments. To this list, it appends the validateArgument() method.
  */

  @Override 
  public void parseArgument(Collection<String> args) throws CmdLineException
  {
    super.parseArgument(args); 
    validateArgument();
  }

  /**
  * Method to validate the illegal combination of arguments. This method throws CmdLineException for these combinations.
  */

  private void validateArgument() throws CmdLineException
  {
    if (cmdLine.isHelp())
    {
      // Help skips every check, so -h works without any input file.
      return;
    }

    if (cmdLine.getInputFiles().isEmpty())
    {
      throw new CmdLineException(this, "Argument \"infile\" is required");
    }

    // Output and file-count rules apply only to creation. Decoding uses just the first input file.
    if (!cmdLine.isDecode())
    {
      if (cmdLine.getOutputFile() == null)
      {
        throw new CmdLineException(this, "Option \"-o (--output)\" is required");
      }

      int numInputFiles = cmdLine.getInputFiles().size();
      
      if (numInputFiles != 1 && numInputFiles != 4)
      {
        throw new CmdLineException(this, "Either 1 or 4 arguments for \"infile\" is required");
      }
    } 
    
    // Rejects any alignment not listed in Alignment, such as 100, because fromInteger() returns
    // null for it.
    Alignment alignment = Alignment.fromInteger(cmdLine.getAlignment());

    if (alignment == null)
    {
      throw new CmdLineException(this, String.format("Alignment value %d is not supported", cmdLine.getAlignment()));
    }
  }
}

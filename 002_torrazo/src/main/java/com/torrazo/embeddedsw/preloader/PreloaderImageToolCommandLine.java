package com.torrazo.embeddedsw.preloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.Option;

/**
* Class that represents the command line. It contains all the arguments used.
*/

public class PreloaderImageToolCommandLine
{
  /**
  * Displays the help message.
  */
  
  @Option(name="-h", aliases="--help", usage="Display this help message and exit")
  private boolean help = false;

  /**
  * Specifies the header version to be created, default to 0.
  */
  
  @Option(name="-v", aliases="--version", metaVar="<num>", usage="Header version to be created, default to 0")
  private int version = 0;

  /**
  * Specifies the address alignment of the NAND device in kilobytes.
  */
  
  @Option(name="-a", aliases="--alignment", metaVar="<num>", usage="Address alignment in kilobytes, valid value starts from 64, 128, 256 etc, default to 64, override if the NAND flash has a larger block size")
  private int alignment = 64;

  /**
  * Flag to decode the header information from the input file and display it.
  */
  
  @Option(name="-d", aliases="--decode", usage="Flag to decode the header information from input file and display it")
  private boolean decode = false;

  /**
  * Flag that forces decoding even if the input image is unpadded.
  */
  
  @Option(name="-f", aliases="--force", usage="Flag to force decoding even if the input file is an unpadded image")
  private boolean force = false;

  /**
  * Specifies the output file. It is only optional when the \"decode\" flag is present.
  */
  
  @Option(name="-o", aliases="--output", metaVar="<outfile>", usage="Output file, relative and absolute path supported")
  private File outputFile;

  /**
  * Specifies the input files.
  */
  
  @Argument(metaVar="<infile>")
  private List<File> inputFiles = new ArrayList<File>();

  /**
  * Returns the value of the \"help\" flag.
  */

  public boolean isHelp()
  {
    // True when -h was given.
    return help;
  }

  /**
  * Returns the value of the \"version\" argument.
  */
  
  public int getVersion()
  {
    // 0 when -v is absent.
    return version;
  }

  /**
  * Returns the value of the \"alignment\" argument.
  */

  public int getAlignment()
  {
    // 64 when -a is absent. The parser rejects any value missing from Alignment.
    return alignment;
  }

  /**
  * Returns the value of \"decode\" flag.
  */

  public boolean isDecode()
  {
    return decode;
  }

  /**
  * Returns the value of the \"force\" flag.
  */
  
  public boolean isForce()
  {
    // Read only on the decode path.
    return force;
  }

  /**
  * Returns the file object of the output file.
  */

  public File getOutputFile()
  {
    // Null unless -o is given. The parser requires it only when not decoding.
    return outputFile;
  }

  /**
  * Returns the list of the input file objects.
  */
  
  public List<File> getInputFiles()
  {
    // Never null. It is empty when no infile is given, which the parser rejects unless -h is set.
    return inputFiles;
  }
}

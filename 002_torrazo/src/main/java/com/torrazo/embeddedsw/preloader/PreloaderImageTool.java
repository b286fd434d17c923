/*
 * Command-line entry point that either decodes and checks the header of an existing boot loader
 * image or builds a padded image from one or four raw input files. executeCommand drives the whole
 * run: the parser fills the command-line object, an alignment is chosen, an ImageManager reads the
 * input channels, and an IHeader from the manager's factory methods decodes or creates the image.
 * Each caught exception's message is printed and turns into a false result, which main reports as
 * exit status 1.
 */
package com.torrazo.embeddedsw.preloader;

import com.torrazo.version.AlteraVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.kohsuke.args4j.CmdLineException;

public class PreloaderImageTool
{
  private static final String name = "mkpimage";

  private static final String version = AlteraVersion.VERSION.toString();
  private static final String build = AlteraVersion.BUILD_NUMBER.toString();
  /**
   * Raw arguments are held until executeCommand parses them, so a caller can build the tool first
   * and then supply its own command-line object.
   */
  private final String[] argv;

  public PreloaderImageTool(String[] argv)
  {
    this.argv = argv;
  }

  public static void main(String[] argv)
  {
    PreloaderImageToolCommandLine cmdLine = new PreloaderImageToolCommandLine();
    PreloaderImageTool tool = new PreloaderImageTool(argv);
    // A false result means an error message was already printed; exit status 1 signals it, while
    // success returns from main normally.
    if (!tool.executeCommand(cmdLine))
    {
      System.exit(1);
    }
  }

  /**
   * This is what main() calls.
   */

  public boolean executeCommand(PreloaderImageToolCommandLine cmdLine)
  {
    PreloaderImageToolCmdLineParser parser = new PreloaderImageToolCmdLineParser(cmdLine);
    parser.setUsageWidth(80);

    try
    {
      // Parsing also runs the parser's argument-combination checks, so an invalid combination
      // surfaces here as a CmdLineException and is printed by the matching catch below.
      parser.parseArgument(argv);

      if (cmdLine.isHelp())
      {
        printUsage(System.out, parser);
        return true;
      }

      if (cmdLine.isVersion())
      {
        System.out.println(name + " version " + version + " (build " + build + ")");
        return true;
      }

      // At this point, the cmdLine is good, do the business. Create the alignment object.
      
      // Without -a, the alignment follows the header version: -hv, else the version byte of the image to decode.

      int headerVersion = (cmdLine.getHeaderVersion() != null) ? cmdLine.getHeaderVersion() : ImageManager.peekVersion(cmdLine.getInputFiles().get(0));
      // An explicit alignment wins; otherwise header version 1 selects 256 KB and any other
      // version 64 KB. For example, decoding without an alignment option a file whose version byte
      // is 1 gives ALIGN_256KB. fromInteger returns null for values it does not list.
      Alignment alignment = Alignment.fromInteger((cmdLine.getAlignment() != null) ? cmdLine.getAlignment() : (headerVersion == 1 ? 256 : 64));
      // Either forcing or having no alignment relaxes the size rules, both in readForDecoding and
      // in the single-image decode below.
      boolean allowUnpadded = cmdLine.isForce() || alignment == Alignment.ALIGN_NONE;

      // Pass alignment as parameter to the image manager.

      ImageManager imageManager = new ImageManager(alignment);

      // Open the input file(s). Store their channels in a list.
      
      List<File> inputFileList = cmdLine.getInputFiles();
      List<FileChannel> inputFileChannelList = new ArrayList<FileChannel>();

      for (File file : inputFileList)
      {
        inputFileChannelList.add(new FileInputStream(file).getChannel());
      }

      // Decode image if request by the user. If not requested, create image. 

      if (cmdLine.isDecode())
      {
        // The buffer is rewound on return, so its remaining size is the whole allocation and
        // decides below whether one or four images are decoded.
        ByteBuffer byteBuffer = imageManager.readForDecoding(inputFileChannelList.get(0), allowUnpadded);

        IHeader header = imageManager.getHeaderForDecoding(byteBuffer);

        // A single image is decoded once, a quad image is decoded 4 times.

        if (alignment == Alignment.ALIGN_NONE || byteBuffer.remaining() == alignment.getValueInBytes())
        {
          // Passing allowUnpadded lets a forced or alignment-free single image skip the exact
          // padded-size check inside decode.
          String decodedMessage = header.decode(byteBuffer, allowUnpadded);
          System.out.println("Input file contains a single image:\n");
          System.out.println(decodedMessage);
        }

        // Input file contains four images. Decode each alignment-sized slice in turn.

        else 
        {
          System.out.println("Input file contains four images:\n");

          for (int i = 0; i < ImageManager.MAX_IMAGES; i++)
          {
            System.out.println("Image " + (i+1));
            // Position and limit restrict the shared buffer to the i-th alignment-sized slice;
            // with 64 KB alignment, image 3 (i = 2) spans bytes 131072 up to 196608.
            byteBuffer.position(i * alignment.getValueInBytes());
            byteBuffer.limit((i + 1) * alignment.getValueInBytes());

            // Errors are caught per slice and the loop continues, so one bad image does not stop
            // the rest from being reported; each slice gets its own header object because its
            // version byte is read again.
            try
            {
              header = imageManager.getHeaderForDecoding(byteBuffer);
              // Only the force flag is passed here, so a slice from a padded file is checked
              // against the padded sizes unless forcing was requested.
              String decodedMessage = header.decode(byteBuffer, cmdLine.isForce());
              System.out.println(decodedMessage);
            }
            
            catch (UnsupportedImageSizeException e)
            {
              System.out.println(e.getMessage() + "\n");
            }

            catch (UnsupportedHeaderException e)
            {
              System.out.println(e.getMessage() + "\n");
            }

            catch (CorruptedHeaderException e)
            {
              System.out.println(e.getMessage() + "\n");
            }
          }
        }
      }
              
      else
      {
        int numInputFiles = inputFileChannelList.size();

        // The header version and offset come straight from the command line, and this one header
        // object builds every output image.
        IHeader header = imageManager.getHeaderForCreation(cmdLine.getHeaderVersion(), cmdLine.getOffset());

        // Only one input file, create one padded image.

        if (numInputFiles == 1)
        {
          ByteBuffer byteBuffer = imageManager.readForCreation(inputFileChannelList.get(0));

          File outputFile = cmdLine.getOutputFile();
          FileChannel outputFileChannel = new FileOutputStream(outputFile).getChannel();
      
          // The finished image returned by create is what write then checks against the alignment
          // size before writing.
          byteBuffer = header.create(byteBuffer);

          imageManager.write(outputFileChannel, byteBuffer);
          outputFileChannel.close();
        }

        // Four input files, create one quad padded image.

        else if (numInputFiles == 4)
        {
          ByteBuffer byteBuffer1 = imageManager.readForCreation(inputFileChannelList.get(0));
          ByteBuffer byteBuffer2 = imageManager.readForCreation(inputFileChannelList.get(1));
          ByteBuffer byteBuffer3 = imageManager.readForCreation(inputFileChannelList.get(2));
          ByteBuffer byteBuffer4 = imageManager.readForCreation(inputFileChannelList.get(3));

          // Each input is wrapped in its own header, and the four results are placed back to back
          // in argument order in a buffer four alignments long.
          ByteBuffer byteBuffer = imageManager.merge(header.create(byteBuffer1), header.create(byteBuffer2), header.create(byteBuffer3), header.create(byteBuffer4));

          File outputFile = cmdLine.getOutputFile();
          // In the quad path the output file is opened only after all four images are built, so a
          // size or header error there leaves no output file.
          FileChannel outputFileChannel = new FileOutputStream(outputFile).getChannel(); 

          imageManager.write(outputFileChannel, byteBuffer);
          outputFileChannel.close();
        }
      }
    }

    catch (CmdLineException e)
    {
      System.out.println(e.getMessage());
      return false;
    }

    catch (FileNotFoundException e)
    {
      System.out.println(e.getMessage());
      return false;
    }

    catch (UnsupportedImageSizeException e)
    {
      System.out.println(e.getMessage());
      return false;
    }

    catch (UnsupportedHeaderException e)
    {
      System.out.println(e.getMessage());
      return false;
    }

    catch (CorruptedHeaderException e)
    {
      System.out.println(e.getMessage());
      return false;
    }

    catch (IOException e)
    {
      System.out.println(e.getMessage());
      return false;
    }

    // Reached only when the chosen decode or create path finishes without a caught exception.
    return true;
  }

  /**
   * Prints the banner and fixed usage text, then lets the parser append the option list built from
   * the command-line annotations.
   */
  private void printUsage(PrintStream printStream, PreloaderImageToolCmdLineParser parser)
  { 
    printStream.println(name + " version " + version + " (build " + build + ")\n\n" +
                        
                        "Description: This tool creates an Altera BootROM-compatible image of Second\n" +
                        "Stage Boot Loader (SSBL). The input and output files are in binary format.\n" +
                        "It can also decode and check the validity of previously generated image.\n\n" +
                        
                        "Usage:\n" +
                        " Create quad image:\n" +
                        "     " + name + " [option(s)] -o <outfile> <infile> <infile> <infile> <infile>\n" +
                        " Create single image:\n" +
                        "     " + name + " [option(s)] -o <outfile> <infile>\n" +
                        " Decode single/quad image:\n" +
                        "     " + name + " -d [-a <num>] <infile>\n\n" +
                        
                        "Options:");

    parser.printUsage(printStream);
  }
}

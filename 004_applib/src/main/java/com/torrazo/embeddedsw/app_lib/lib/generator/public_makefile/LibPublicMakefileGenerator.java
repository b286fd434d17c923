package com.torrazo.embeddedsw.app_lib.lib.generator.public_makefile;

import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.generator.makefile.MakefileGenerator;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.AltFile;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Generates a library public makefile
 */
public class LibPublicMakefileGenerator extends MakefileGenerator
{
   private final static String OUTPUT_FILENAME = "public.mk";

   /** Reference to the plugin data set. */
   private final LibPublicMakefileDataSet dataSet;


   /**
    * Default Constructor
    */
   public LibPublicMakefileGenerator()
   {
      // filename is inherited. It is used as the output name, the resource name under "resources/"
      // and the temp file prefix.
      filename = OUTPUT_FILENAME;
      this.dataSet = new LibPublicMakefileDataSet();
   }


   @Override
   public void importPhase()
   {
      // Do nothing
   }


   /**
    * Set the plugin's parameters
    *
    * @param libName
    *           The library name, or null or empty if the library name has
    *           not been defined and the sources must be used to define the
    *           library name
    *
    * @param cSources
    *           The source files for C source to be added to the library
    *
    * @param cxxSources
    *           The source files for c++ source to be added to the library
    *
    * @param asmSources
    *           The source files for assembly files to be added to the library
    *
    * @param sourceDirCSources
    *           The source files for C source to be added to the library
    *
    * @param sourceDirCxxSources
    *           The source files for c++ source to be added to the library
    *
    * @param sourceDirAsmSources
    *           The source files for assembly files to be added to the library
    *
    * @param publicIncDirs
    *           The public include directory relative to the app_lib
    *           source directory
    *
    * @param noSrc
    *           Whether the library is created without sources
    *
    * @throws FileNotFoundException
    *            No library name was given and there are no sources to derive
    *            it from
    */
   public void setSettingsFromCommandLine(String libName, SortedSet<String> cSources,
         SortedSet<String> cxxSources, SortedSet<String> asmSources,
         SortedSet<String> sourceDirCSources, SortedSet<String> sourceDirCxxSources,
         SortedSet<String> sourceDirAsmSources, SortedSet<String> publicIncDirs,
         Boolean noSrc) throws FileNotFoundException
   {
      String libFilename = null;

      // For a null or empty name, the name comes from the first source found, checked in a fixed
      // order: C, C++, assembly, then the source-directory sets in the same order. Each set is
      // sorted, so first() is its lexicographically smallest path.
      if (libName == null || libName.equals(""))
      {
         // noSrc is only read here and takes priority over any sources. A null Boolean throws
         // NullPointerException when unboxed.
         if (noSrc)
         {
            // The extension is cut off below, leaving "noname" before the base-name step.
            libFilename = "noname.a";
         }
         else if (!cSources.isEmpty())
         {
            libFilename = cSources.first();
         }
         else if (!cxxSources.isEmpty())
         {
            libFilename = cxxSources.first();
         }
         else if (!asmSources.isEmpty())
         {
            libFilename = asmSources.first();
         }
         else if (!sourceDirCSources.isEmpty())
         {
            libFilename = sourceDirCSources.first();
         }
         else if (!sourceDirCxxSources.isEmpty())
         {
            libFilename = sourceDirCxxSources.first();
         }
         else if (!sourceDirAsmSources.isEmpty())
         {
            libFilename = sourceDirAsmSources.first();
         }
         else
         {
            throw new FileNotFoundException("No source files entered");
         }
         // Example with "/" as the separator: "src/foo.c" gives indexBegin 3 and indexEnd 7, so
         // the substring is "foo". The substring call throws StringIndexOutOfBoundsException if
         // the path has no dot, or if its last dot comes before its last separator (as in
         // "a.b/c").
         int indexBegin = libFilename.lastIndexOf(File.separator);
         int indexEnd = libFilename.lastIndexOf('.');
         libName = AltFile.getBaseName(AltFile.goodSlash(libFilename.substring(
               indexBegin + 1, indexEnd)));
         libName.replace(File.separatorChar, '/');
      }

      // The set is stored by reference and is not copied.
      dataSet.setPublicIncDirs(publicIncDirs);
      dataSet.setLibName(libName);
   }


   @Override
   public void exportPhase(String generateDirectory) throws IOException
   {
      LibPublicMakefileExporter publicExporter = new LibPublicMakefileExporter(
            dataSet);
      String publicMakefileGeneratedContents = publicExporter.export();

      // The template is written even when the export is empty, so the error below can name the
      // file.
      File publicMakefile = createLibraryPublicMakefile();

      // Report an error if nothing was generated
      if (publicMakefileGeneratedContents.length() == 0)
      {
         // An empty export is logged and not thrown, so updateMakefile still runs.
         LoggingModelUtils.logStatus(Level.SEVERE, Messages.IS_EMPTY,
               new Object[] { publicMakefile });
      }

      updateMakefile(publicMakefileGeneratedContents, publicMakefile,
            generateDirectory);
   }


   /**
    * Create the specified makefile from the resource
    *
    * @return the file into which the content was written
    *
    * @throws IOException
    *            Errors accessing the resource or writing the public makefile
    */
   private File createLibraryPublicMakefile() throws IOException
   {
      // The suffix has no leading dot, so the name looks like "public.mk<digits>tmp" in the
      // default temp directory.
      File publicMakefile = File.createTempFile(filename, "tmp");
      String publicMakefileName = "resources/" + filename;

      Class<?> generatorClass = LibPublicMakefileGenerator.class;
      // A relative name resolves against this class's package, so the template must be at
      // public_makefile/resources/public.mk on the classpath.
      InputStream in = generatorClass.getResourceAsStream(publicMakefileName);

      if (in == null)
      {
         throw new IOException("Can't find public library makefile resource");
      }

      FileOutputStream fout = new FileOutputStream(publicMakefile);
      PrintWriter out = new PrintWriter(fout);

      // println writes a line separator after the template text.
      out.println(GeneratorUtils.getStreamAsString(in));
      out.flush();
      out.close();
      return publicMakefile;
   }


   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {

   }


   /**
    * Report any modified makefiles as modifications.
    *
    * @return the list of files modified by the library public makefile plugin.
    */
   public Collection<String> getExportFiles()
   {
      // Only the bare file name is reported, not a path under the generate directory.
      Set<String> exportedFiles = new TreeSet<String>();

      exportedFiles.add(OUTPUT_FILENAME);
      return exportedFiles;
   }


   @Override
   public boolean validate(IMessageLogger logger)
   {
      return true;
   }

}

/*
 * Builds the text of a library's public makefile from a LibPublicMakefileDataSet. export() first
 * writes a header through MakefileUtils (type, version, build number). It then writes blocks for
 * include directories, library directory, library name, link dependency and makeable root
 * directory, each headed by a resource comment from LibPublicMakefileVars. Every path is written
 * relative to the make variable $(ALT_LIBRARY_ROOT_DIR).
 */
package com.torrazo.embeddedsw.app_lib.lib.generator.public_makefile;

import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;

/**
 * Construct the string contents of the public makefile for exporting.
 */
public class LibPublicMakefileExporter
{
   private static final String AltLibRootDir = "$(ALT_LIBRARY_ROOT_DIR)";

   private final LibPublicMakefileDataSet dataSet;

   private final String lineSeparator = System.getProperty("line.separator");


   /**
    * Constructor with a component specific data set
    *
    * @param dataSet
    *           a reference to the data set
    */
   public LibPublicMakefileExporter(LibPublicMakefileDataSet dataSet)
   {
      this.dataSet = dataSet;
   }


   /**
    * Construct and export the contents of the public makefile
    *
    * @return the generated data as a string.
    */
   public String export()
   {
      String makefileData = "";
      String incDir;

      // A null data set yields an empty string, which LibPublicMakefileGenerator.exportPhase logs
      // as a severe status before still updating the makefile.
      if (dataSet == null)
      {
         return makefileData;
      }

      StringBuffer sBuffer = new StringBuffer();

      sBuffer.append(lineSeparator);
      MakefileUtils.injectType(sBuffer, MakefileUtils.MakefileType.LIB_PUBLIC_MAKEFILE);
      MakefileUtils.injectVersion(sBuffer);
      MakefileUtils.injectBuildNumber(sBuffer);
      sBuffer.append(LibPublicMakefileVars.valueOf("INCLUDE_DIRS_COMMENT").toString());
      sBuffer.append(lineSeparator);
      // The directories come from a sorted set, so lines are emitted in sorted order; "inc" gives
      // "ALT_INCLUDE_DIRS += $(ALT_LIBRARY_ROOT_DIR)/inc", while an empty entry gives the bare
      // root with no trailing slash.
      for (String dir : dataSet.getPublicIncDirs())
      {
         incDir = "ALT_INCLUDE_DIRS += " + AltLibRootDir
               + ((dir.length() > 0) ? ("/" + dir) : "");
         sBuffer.append(incDir);
         sBuffer.append(lineSeparator);
      }

      sBuffer.append(lineSeparator);

      sBuffer.append(LibPublicMakefileVars.valueOf("LIBRARY_DIRS_COMMENT").toString());
      sBuffer.append(lineSeparator);
      sBuffer.append("ALT_LIBRARY_DIRS += " + AltLibRootDir);

      sBuffer.append(lineSeparator);
      sBuffer.append(lineSeparator);

      sBuffer.append(LibPublicMakefileVars.valueOf("LIBRARY_NAMES_COMMENT").toString());
      sBuffer.append(lineSeparator);
      sBuffer.append("ALT_LIBRARY_NAMES += " + dataSet.getLibName());

      sBuffer.append(lineSeparator);
      sBuffer.append(lineSeparator);

      sBuffer.append(LibPublicMakefileVars.valueOf("LDDEPS_COMMENT").toString());
      sBuffer.append(lineSeparator);
      // For library name "foo" this writes "ALT_LDDEPS += $(ALT_LIBRARY_ROOT_DIR)/libfoo.a",
      // matching the lib<name>.a archive naming.
      sBuffer.append("ALT_LDDEPS += " + AltLibRootDir + "/lib" + dataSet.getLibName()
            + ".a");

      sBuffer.append(lineSeparator);
      sBuffer.append(lineSeparator);

      sBuffer.append(LibPublicMakefileVars.valueOf("MAKEABLE_COMMENT").toString());
      sBuffer.append(lineSeparator);
      sBuffer.append("MAKEABLE_LIBRARY_ROOT_DIRS += " + AltLibRootDir);

      sBuffer.append(lineSeparator);
      makefileData = sBuffer.toString();

      return makefileData;
   }
}

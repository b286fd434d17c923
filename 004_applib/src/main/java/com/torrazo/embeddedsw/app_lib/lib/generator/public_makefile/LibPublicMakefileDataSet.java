package com.torrazo.embeddedsw.app_lib.lib.generator.public_makefile;

import com.torrazo.version.AlteraVersion;

import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Data set class for the Public Makefile plugin.
 */
public class LibPublicMakefileDataSet
{
   /**
    * Public Include Directories that should be exported. Each object is of type
    * String.
    */
   private SortedSet<String> publicIncDirs = new TreeSet<String>();

   /**
    * The specified library name. <code>null</code> if the library name has not
    * been specified.
    */
   private String libName = null;


   public Set<String> getPublicIncDirs()
   {
      // Callers get a read-only view of a sorted set, so the include lines are exported in
      // alphabetical order.
      return Collections.unmodifiableSet(publicIncDirs);
   }


   public String getLibName()
   {
      return libName;
   }


   public void setPublicIncDirs(SortedSet<String> incDirs)
   {
      // Keeps the caller's set itself rather than a copy, so later changes to it show up here.
      publicIncDirs = incDirs;
   }


   public void setLibName(String libName)
   {
      this.libName = libName;
   }


   public String getVersion()
   {
      // Spaces in the version string become underscores.
      return AlteraVersion.getAlteraVersion().replace(" ", "_");
   }


   public String getType()
   {
      return "LIB_PUBLIC_MAKEFILE";
   }
}

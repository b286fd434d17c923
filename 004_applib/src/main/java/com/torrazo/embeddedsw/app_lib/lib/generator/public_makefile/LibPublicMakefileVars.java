package com.torrazo.embeddedsw.app_lib.lib.generator.public_makefile;

import com.torrazo.utilities.StringResource;

/**
 * A list of string constants for the Library public makefile.
 */
public enum LibPublicMakefileVars
{
   /** Comment for the include directories */
   INCLUDE_DIRS_COMMENT,
   /** Comment for the library directories */
   LIBRARY_DIRS_COMMENT,
   /** Comment for the library names */
   LIBRARY_NAMES_COMMENT,
   /** Comment for the LDDEPS */
   LDDEPS_COMMENT,
   /** Comment for the MAKEABLE_LIBRARY_ROOT_DIRS */
   MAKEABLE_COMMENT;

   @Override
   public String toString()
   {
      // The text comes from a string resource lookup keyed by this constant. The exporter finds
      // constants by name through valueOf, so renaming a constant breaks that lookup at run time.
      return StringResource.getResourceString(this);
   }
}

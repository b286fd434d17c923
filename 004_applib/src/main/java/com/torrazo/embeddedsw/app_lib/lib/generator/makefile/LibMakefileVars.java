/*
 * Names the fixed text blocks the exporter writes as section headers; toString returns each
 * constant's string from StringResource instead of its name.
 */
package com.torrazo.embeddedsw.app_lib.lib.generator.makefile;

import com.torrazo.utilities.StringResource;

public enum LibMakefileVars
{
    LIB_NAME_COMMENT, 
    SOURCES_COMMENT, 
    SOURCE_PATHS_COMMENT, 
    OBJ_ROOT_DIR,
    ALT_CFLAGS,
    ARCHIVER_FLAGS,
    LIBRARY_SPECIFIC_INCLUDES, 
    PRE_POST_PROCESSORS, 
    BSP_ROOT_DIR_COMMENT, 
    PUBLIC_INCLUDE_DIRS_COMMENT;

    @Override
    public String toString() {
        return StringResource.getResourceString(this);
    }
}

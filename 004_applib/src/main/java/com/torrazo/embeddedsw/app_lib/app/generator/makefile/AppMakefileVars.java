/*
 * Keys for makefile text pieces; each constant's toString returns text looked up through
 * StringResource instead of the constant's name.
 */
package com.torrazo.embeddedsw.app_lib.app.generator.makefile;

import com.torrazo.utilities.StringResource;

public enum AppMakefileVars
{
    ELF_COMMENT,
    SOURCES_COMMENT,
    SOURCE_PATHS_COMMENT,
    INCLUDE_PATHS_COMMENT,

    OBJ_ROOT_DIR,
    OBJDUMP,
    OPTIONAL_FILES,
    ALT_CFLAGS,
    LINKER_COMMENT,
    BSP_ROOT_DIR_COMMENT,
    APPLICATION_SPECIFIC_INCLUDES,
    PRE_POST_PROCESSORS,
    C2H_LINES;

    @Override
    public String toString()
    {
        return StringResource.getResourceString(this);
    }
}

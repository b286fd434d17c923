/*
 * Names the messages used for the mem init makefile; toString returns each constant's text from
 * StringResource instead of the constant name.
 */
package com.torrazo.embeddedsw.bsp.generator.makefile.mem_init;

import com.torrazo.utilities.StringResource;

/**
    * Specifies strings used in mem init makefile
    * 
 */
public enum MemInitMakefileStrings {
    TYPE_COMMENT,
 
    VERSION_COMMENT,
    
    CANNOT_FIND_MAKEFILE,

    OUTPUT_PATH_NOT_DEFINED, 

    OUTPUT_PATH_NOT_DIRECTORY;

    @Override
    public String toString() {
        return StringResource.getResourceString(this);
    }
}

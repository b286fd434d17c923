package com.torrazo.embeddedsw.bsp.generator.makefile.private_makefile;

import com.torrazo.utilities.StringResource;

/**
 * Section names for the private makefile. toString gives display text, so use name() for the
 * constant.
 */
public enum PrivateMakefileVars
{
    TYPE_COMMENT,
    VERSION_COMMENT,
    TOOLS_COMMENT,
    PRE_POST_COMMENT,
    FLAGS_COMMENT,
    SOURCE_LIST_COMMENT;

    /**
     * Get string resource.
     * 
     * @return Resource value of type String.
     */
    @Override
    public String toString()
    {
	// The text comes from the resource bundle entry for this constant.
	return StringResource.getResourceString(this);

    }
}

package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import java.io.File;

/**
 * A row of a search path table: a directory (or file) and whether it is searched recursively.
 */
public class SearchDirectoryData {

    private Boolean recursive;
    private final File searchPathDirectory;

    public SearchDirectoryData(boolean recursive, File searchPathDirectory) {
        this.recursive = recursive;
        this.searchPathDirectory = searchPathDirectory;
    }

    public Boolean getRecursive() {
        return recursive;
    }

    public void setRecursive(Boolean recursive) {
        this.recursive = recursive;
    }

    public File getSearchPathDirectory() {
        return searchPathDirectory;
    }
}

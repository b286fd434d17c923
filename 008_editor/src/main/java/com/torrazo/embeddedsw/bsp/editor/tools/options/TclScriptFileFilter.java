/*
 * Lets a Swing file chooser list directories, so the user can browse into them, and files whose
 * names end with the Tcl suffix, compared case-insensitively.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.options;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and Tcl scripts.
 */
public class TclScriptFileFilter extends FileFilter {

    public boolean accept(File file) {
        return file.isDirectory()
                || file.getName().toLowerCase().endsWith(EditorStrings.TCL_FILE_SUFFIX.toString().toLowerCase());
    }

    public String getDescription() {
        return EditorStrings.TCL_FILES_DESCRIPTION.toString();
    }
}

/*
 * Lets a Swing file chooser list directories and files ending with either of two suffixes, the
 * SOPC information suffix or the software information suffix, both taken from the editor string
 * resources.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and SOPC information files (.sopcinfo, .swinfo).
 */
public class SopcFileFilter extends FileFilter
{
    public boolean accept(File file)
    {
        // The name is lowercased once here and each suffix below, so both suffix tests ignore
        // case.
        String name = file.getName().toLowerCase();
        return file.isDirectory()
            || name.endsWith(EditorStrings.SOPCINFO_FILE_SUFFIX.toString().toLowerCase())
            || name.endsWith(EditorStrings.SWINFO_FILE_SUFFIX.toString().toLowerCase());
    }

    public String getDescription()
    {
        return EditorStrings.SOPC_FILES_DESCRIPTION.toString();
    }
}

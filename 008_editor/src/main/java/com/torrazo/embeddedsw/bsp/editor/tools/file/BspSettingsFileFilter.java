/*
 * Lets a Swing file chooser list directories, so the user can still browse into them, and files
 * whose names end with the BSP settings suffix.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.file;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and BSP settings files.
 */
public class BspSettingsFileFilter extends FileFilter
{
    public boolean accept(File file)
    {
        // The suffix test ignores case, because both the name and the suffix are lowercased.
        return file.isDirectory()
            || file.getName().toLowerCase().endsWith(EditorStrings.BSP_FILE_SUFFIX.toString().toLowerCase());
    }

    public String getDescription()
    {
        return EditorStrings.BSP_FILES_DESCRIPTION.toString();
    }
}

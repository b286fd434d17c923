package com.torrazo.embeddedsw.bsp.editor.tools.makefile;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and C, C++ and assembler source files.
 * Each suffix resource holds a space separated list of suffixes.
 */
public class SourceFilesFilter extends FileFilter {

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        EditorStrings[] suffixKeys = {EditorStrings.C_FILE_SUFFIX, EditorStrings.CPLUSPLUS_FILE_SUFFIX,
                EditorStrings.ASM_FILE_SUFFIX};
        for (EditorStrings suffixKey : suffixKeys) {
            for (String suffix : suffixKey.toString().split("\\s+")) {
                if (suffix.length() > 0 && name.endsWith(suffix.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getDescription() {
        return EditorStrings.SOURCE_FILES_DESCRIPTION.toString();
    }
}

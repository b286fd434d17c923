/* Stand-in for the maker's System Console library: finds the design files of the Quartus
   project an ELF file names (IELF.getQuartusProjectDir). The files are listed once, when
   made, since the ELF is closed right after. Only the members this project calls. */
package com.torrazo.systemconsole.elf.embeddedfiles;

import com.torrazo.systemconsole.core.IFileFinder;
import com.torrazo.systemconsole.elf.IELF;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ElfEmbeddedFileFinder implements IFileFinder
{
	private final File projectDir;
	private final List<File> files = new ArrayList<File>();

	public ElfEmbeddedFileFinder(IELF elf)
	{
		String dir = elf == null ? null : elf.getQuartusProjectDir();
		projectDir = dir == null ? null : new File(dir);
		if (projectDir != null)
			list(projectDir);
	}

	private void list(File dir)
	{
		File[] entries = dir.listFiles();
		if (entries == null)
			return;
		for (File entry : entries)
		{
			if (entry.isDirectory())
				list(entry);
			else
				files.add(entry);
		}
	}

	public List<File> listFiles(String extension, boolean searchSubdirectories)
	{
		List<File> found = new ArrayList<File>();
		for (File file : files)
			if (file.getName().endsWith(extension) && (searchSubdirectories || projectDir.equals(file.getParentFile())))
				found.add(file);
		return found;
	}
}

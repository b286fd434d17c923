/* Stand-in for the maker's System Console library: downloads an ELF file into a processor's
   memory (the allocated sections with contents, read with jelf) and sets the program counter
   to the entry point. Works on this stand-in's SimulatedMemory/SimulatedProcessor.
   Only the members this project calls. */
package com.torrazo.systemconsole.internal.elf;

import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.ILoaderService;
import com.torrazo.systemconsole.core.services.IMemoryService;
import com.torrazo.systemconsole.core.services.IProcessorService;
import com.torrazo.systemconsole.elf.ELFProvider;
import com.torrazo.systemconsole.elf.IELF;
import com.torrazo.systemconsole.internal.core.SimulatedMemory;
import com.torrazo.systemconsole.internal.core.SimulatedProcessor;

import net.fornwall.jelf.ElfFile;
import net.fornwall.jelf.ElfSection;
import net.fornwall.jelf.ElfSectionHeader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ELFLoader
{
	private long entry;

	/** Writes the sections into memory, telling notifier after each; the opened IELF goes on node. */
	public void load(IMemoryService memoryService, File elfFile, ISystemNode node,
			ILoaderService.ILoadProgressNotifier notifier) throws Exception
	{
		if (!(memoryService instanceof SimulatedMemory))
			throw new IllegalArgumentException("Not a memory service of this System Console: " + memoryService);
		ElfFile elf = ElfFile.from(Files.readAllBytes(elfFile.toPath()));
		List<ElfSection> sections = new ArrayList<ElfSection>();
		int total = 0;
		for (int i = 1; i < elf.e_shnum; i++)
		{
			ElfSection section = elf.getSection(i);
			if ((section.header.sh_flags & ElfSectionHeader.FLAG_ALLOC) != 0
					&& section.header.sh_type != ElfSectionHeader.SHT_NOBITS)
			{
				sections.add(section);
				total += (int) section.header.sh_size;
			}
		}
		int loaded = 0;
		for (ElfSection section : sections)
		{
			byte[] data = section.getData();
			((SimulatedMemory) memoryService).write(section.header.sh_addr, data);
			loaded += data.length;
			notifier.loadProgress(section.header.getName(), data.length, data.length, loaded, total);
		}
		entry = elf.e_entry;
		node.putInterface(IELF.class, ELFProvider.open(elfFile));
	}

	/** Sets the program counter to the entry point of the ELF file loaded last. */
	public void initializeRegisters(IProcessorService processorService, ISystemNode node)
	{
		if (processorService instanceof SimulatedProcessor)
			((SimulatedProcessor) processorService).setProgramCounter(entry);
	}
}

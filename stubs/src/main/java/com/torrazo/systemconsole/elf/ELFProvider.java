/* Stand-in for the maker's System Console library: opens ELF files, here with the jelf
   library (net.fornwall:jelf). Only the members this project calls. */
package com.torrazo.systemconsole.elf;

import net.fornwall.jelf.ElfException;
import net.fornwall.jelf.ElfFile;
import net.fornwall.jelf.ElfSection;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ELFProvider
{
	private ELFProvider()
	{
	}

	/** @throws IOException when the file cannot be read or is no ELF file */
	public static IELF open(File file) throws IOException
	{
		final ElfFile elf;
		try
		{
			elf = ElfFile.from(Files.readAllBytes(file.toPath()));
		} catch (ElfException e)
		{
			throw new IOException(file + ": " + e.getMessage(), e);
		}
		final ByteOrder order = elf.ei_data == ElfFile.DATA_MSB ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
		return new IELF()
		{
			public ISection getSection(String name)
			{
				final ElfSection section;
				try
				{
					section = elf.firstSectionByName(name);
				} catch (ElfException e)
				{
					return null;
				}
				if (section == null)
					return null;
				return new ISection()
				{
					public ByteBuffer getPayload() throws IOException
					{
						try
						{
							return ByteBuffer.wrap(section.getData()).order(order);
						} catch (ElfException e)
						{
							throw new IOException(e.getMessage(), e);
						}
					}
				};
			}

			public void close()
			{
			}

			private String text(String name)
			{
				ISection section = getSection(name);
				if (section == null)
					return null;
				try
				{
					ByteBuffer b = section.getPayload();
					byte[] bytes = new byte[b.remaining()];
					b.get(bytes);
					return new String(bytes, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
				} catch (IOException e)
				{
					return null;
				}
			}

			private Boolean flag(String name)
			{
				String value = text(name);
				return value == null ? null : Boolean.valueOf(value.equals("1") || value.equalsIgnoreCase("true"));
			}

			public String getStdoutDev()
			{
				return text(".stdout_dev");
			}

			public String getStderrDev()
			{
				return text(".stderr_dev");
			}

			public String getStdinDev()
			{
				return text(".stdin_dev");
			}

			public String getThreadModel()
			{
				return text(".thread_model");
			}

			public String getCpuName()
			{
				return text(".cpu");
			}

			public String getQuartusProjectDir()
			{
				return text(".quartus_project_dir");
			}

			public String getSopcSystemName()
			{
				return text(".sopc_system_name");
			}

			public Boolean getProfilingEnabled()
			{
				return flag(".profiling_enabled");
			}

			public Boolean getSimulationEnabled()
			{
				return flag(".simulation_enabled");
			}

			public Boolean getQsysFabricModeEnabled()
			{
				return flag(".qsys");
			}
		};
	}
}

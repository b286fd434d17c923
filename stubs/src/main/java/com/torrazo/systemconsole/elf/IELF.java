/* Stand-in for the maker's System Console library: an opened ELF file and the build facts the
   Nios II tools store in it. Each fact is read from the section of the same name
   (.cpu, .stdout_dev, .stderr_dev, .stdin_dev, .thread_model, .quartus_project_dir,
   .sopc_system_name, .profiling_enabled, .simulation_enabled, .qsys), or is null when the
   section is absent; a flag is true for "1" or "true". Only the members this project calls. */
package com.torrazo.systemconsole.elf;

public interface IELF
{
	/** @return the section, or null when the file has none of that name */
	ISection getSection(String name);

	void close();

	String getStdoutDev();

	String getStderrDev();

	String getStdinDev();

	String getThreadModel();

	String getCpuName();

	String getQuartusProjectDir();

	String getSopcSystemName();

	Boolean getProfilingEnabled();

	Boolean getSimulationEnabled();

	Boolean getQsysFabricModeEnabled();
}

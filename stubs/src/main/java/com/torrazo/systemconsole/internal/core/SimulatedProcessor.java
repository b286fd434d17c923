/* Stand-in for the maker's System Console library: run control of a simulated processor
   on the JTAG chain. Made by internal.plugin.jtag.aji.AJIConnectionProvider from its seed file;
   its memory is a SimulatedMemory. */
package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.services.IProcessor;
import com.torrazo.systemconsole.core.services.IProcessorService;

public class SimulatedProcessor implements IProcessor, IProcessorService
{
	private final String architectureName;
	private boolean open;
	private boolean debugMode;
	private long programCounter;

	public SimulatedProcessor(String architectureName)
	{
		this.architectureName = architectureName;
	}

	public String getArchitectureName()
	{
		return architectureName;
	}

	public synchronized boolean isOpen()
	{
		return open;
	}

	public synchronized void open()
	{
		open = true;
	}

	public synchronized void close()
	{
		open = false;
	}

	public synchronized boolean inDebugMode()
	{
		return debugMode;
	}

	public synchronized void enterDebugMode()
	{
		debugMode = true;
	}

	public synchronized void leaveDebugMode()
	{
		debugMode = false;
	}

	/** Reset sets the program counter to 0 and stops the processor. */
	public synchronized void resetAndEnterDebugMode()
	{
		programCounter = 0;
		debugMode = true;
	}

	public synchronized void setProgramCounter(long address)
	{
		programCounter = address;
	}

	public synchronized long getProgramCounter()
	{
		return programCounter;
	}
}

/* Stand-in for the maker's System Console library: the memory a simulated processor's master
   sees, as sparse bytes (little-endian words, as Nios II). Read by Utility, written by ELFLoader
   and by the seed file of internal.plugin.jtag.aji.AJIConnectionProvider. */
package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.services.IMemoryService;

import java.util.HashMap;
import java.util.Map;

public class SimulatedMemory implements IMemoryService
{
	private final Map<Long, Byte> bytes = new HashMap<Long, Byte>();
	private boolean open;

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

	public synchronized void write(long address, byte[] data)
	{
		for (int i = 0; i < data.length; i++)
			bytes.put(address + i, data[i]);
	}

	public synchronized void writeUnsigned32(long address, long value)
	{
		for (int i = 0; i < 4; i++)
			bytes.put(address + i, (byte) (value >> (8 * i)));
	}

	/** @return the word at address; bytes never written read as 0 */
	public synchronized long readUnsigned32(long address)
	{
		long value = 0;
		for (int i = 3; i >= 0; i--)
		{
			Byte b = bytes.get(address + i);
			value = (value << 8) | (b == null ? 0 : b & 0xFF);
		}
		return value;
	}
}

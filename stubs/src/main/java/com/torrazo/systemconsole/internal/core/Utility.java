/* Stand-in for the maker's System Console library: memory helpers.
   Only the members this project calls. */
package com.torrazo.systemconsole.internal.core;

import com.torrazo.systemconsole.core.services.IMemoryService;

public final class Utility
{
	private Utility()
	{
	}

	/** @return the unsigned 32-bit word at address, read through an open memory service */
	public static long readUnsigned32FromMaster(IMemoryService memoryService, long address)
	{
		if (!(memoryService instanceof SimulatedMemory))
			throw new IllegalArgumentException("Not a memory service of this System Console: " + memoryService);
		if (!memoryService.isOpen())
			throw new IllegalStateException("Memory service is not open");
		return ((SimulatedMemory) memoryService).readUnsigned32(address);
	}
}

/* Stand-in for the maker's System Console library: the JTAG plugin that scans the cables.
   There is no JTAG here: rescan() rebuilds "connections" from the seed file named by the
   system property torrazo.systemconsole.seed, or leaves it empty. Seed keys
   (Java properties; all but processor optional):
     processor=cpu                 name of the one simulated processor (a Nios II OCI core)
     processor.instance=0          its SLD instance;  processor.version=1;  processor.architecture=nios2
     cable=USB-Blaster [1-1]       cable name;  device=EP4CE22  device name;  device.tap=0  chain position
     sysid.base=0x21020  sysid.hash=0x12345678  sysid.timestamp=1400000000   words in its memory
     jtag_uart=jtag_uart           name of a JTAG UART on the same device;  jtag_uart.instance=1
   Only the members this project calls, plus the constructor the console uses. */
package com.torrazo.systemconsole.internal.plugin.jtag.aji;

import com.torrazo.systemconsole.core.IDeviceConnection;
import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.ISystemPlugin;
import com.torrazo.systemconsole.core.services.IByteStreamChannelFactory;
import com.torrazo.systemconsole.core.services.IDebugMarker;
import com.torrazo.systemconsole.core.services.IMemoryService;
import com.torrazo.systemconsole.core.services.IProcessor;
import com.torrazo.systemconsole.core.services.IProcessorService;
import com.torrazo.systemconsole.internal.core.SimulatedMemory;
import com.torrazo.systemconsole.internal.core.SimulatedProcessor;
import com.torrazo.systemconsole.internal.core.SystemNode;
import com.torrazo.systemconsole.internal.plugin.jtag.JtagCable;
import com.torrazo.systemconsole.jtag.IJtagDevice;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AJIConnectionProvider implements ISystemPlugin
{
	public static final String SEED_PROPERTY = "torrazo.systemconsole.seed";

	private final SystemNode connections;

	public AJIConnectionProvider(SystemNode connections)
	{
		this.connections = connections;
	}

	public boolean getEnabled()
	{
		return true;
	}

	/** Drops the devices found before and adds those of the seed file. */
	public synchronized void rescan()
	{
		connections.removeChildren();
		String seedFile = System.getProperty(SEED_PROPERTY);
		if (seedFile == null)
			return;
		Properties seed = new Properties();
		try (InputStream in = new FileInputStream(seedFile))
		{
			seed.load(in);
			if (seed.getProperty("processor") != null)
				addDevice(seed);
		} catch (Exception e)
		{
			connections.getInterface(Logger.class).log(Level.WARNING, "System Console seed " + seedFile + " not used: " + e);
		}
	}

	private void addDevice(Properties seed)
	{
		SystemNode cable = new SystemNode(seed.getProperty("cable", "USB-Blaster [1-1]"), connections);
		cable.putInterface(JtagCable.class, new JtagCable(cable.getName()));

		final SystemNode device = new SystemNode(seed.getProperty("device", "device"), cable);
		final int tap = Integer.parseInt(seed.getProperty("device.tap", "0").trim());
		device.putInterface(IJtagDevice.class, new IJtagDevice()
		{
			public int getTapPosition()
			{
				return tap;
			}

			public ISystemNode getNode()
			{
				return device;
			}
		});
		device.putInterface(IDeviceConnection.class, new IDeviceConnection()
		{
			public ISystemNode getNode()
			{
				return device;
			}
		});

		String instance = seed.getProperty("processor.instance", "0").trim();
		SystemNode hub = marker(device, "nios2_oci.jtag", instance, seed.getProperty("processor.version", "1").trim());
		SystemNode cpu = new SystemNode(seed.getProperty("processor"), hub);
		SimulatedProcessor processor = new SimulatedProcessor(seed.getProperty("processor.architecture", "nios2"));
		cpu.putInterface(IProcessor.class, processor);
		cpu.putInterface(IProcessorService.class, processor);
		SimulatedMemory memory = new SimulatedMemory();
		String base = seed.getProperty("sysid.base");
		if (base != null)
		{
			memory.writeUnsigned32(Long.decode(base.trim()), Long.decode(seed.getProperty("sysid.hash", "0").trim()));
			memory.writeUnsigned32(Long.decode(base.trim()) + 4, Long.decode(seed.getProperty("sysid.timestamp", "0").trim()));
		}
		cpu.putInterface(IMemoryService.class, memory);

		String uart = seed.getProperty("jtag_uart");
		if (uart != null)
		{
			SystemNode uartHub = marker(device, "jtag_uart.jtag", seed.getProperty("jtag_uart.instance", "1").trim(), "1");
			new SystemNode(uart, uartHub).putInterface(IByteStreamChannelFactory.class, new IByteStreamChannelFactory()
			{
			});
		}
	}

	/** @return a node below device marked as a debug node of the type */
	private static SystemNode marker(SystemNode device, final String type, String instance, String version)
	{
		final Map<IDebugMarker.InfoKey, Object> info = new EnumMap<IDebugMarker.InfoKey, Object>(IDebugMarker.InfoKey.class);
		info.put(IDebugMarker.InfoKey.SLD_INSTANCE, instance);
		info.put(IDebugMarker.InfoKey.VERSION, version);
		SystemNode node = new SystemNode(type + "_" + instance, device);
		node.putInterface(IDebugMarker.class, new IDebugMarker()
		{
			public Map<InfoKey, Object> getDebugInformation()
			{
				return info;
			}

			public List<String> getDebugTypeNames()
			{
				return Collections.singletonList(type);
			}
		});
		return node;
	}
}

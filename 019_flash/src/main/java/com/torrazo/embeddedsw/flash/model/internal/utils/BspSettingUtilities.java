package com.torrazo.embeddedsw.flash.model.internal.utils;

import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;

import java.io.File;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

/**
 * Reads what the flash programmer needs from a BSP settings file (*.bsp).
 * 
 */
public class BspSettingUtilities
{
	/** Ending of the name of the setting holding the base address of the read-only zip file system (proposed). */
	private static final String RO_ZIPFS_BASE_SETTING = ".ro_zipfs_base";
	/** Ending of the name of the setting holding the offset of the read-only zip file system (proposed). */
	private static final String RO_ZIPFS_OFFSET_SETTING = ".ro_zipfs_offset";

	/**
	 * Information about a BSP
	 */
	public static class BspInfo
	{
		/** The .sopcinfo file of the BSP, resolved against the directory of the .bsp file */
		public String sopcinfoPath;
		/** The name of the CPU the BSP is for */
		public String cpuName;
		/** The base address of the read-only zip file system (0x...), or null if the BSP has none */
		public String roZipFsBase;
		/** The offset of the read-only zip file system, or null if the BSP has none */
		public String roZipFsOffset;
	}

	/**
	 * Reads the design file, CPU and read-only zip file system settings of a BSP settings file.
	 * 
	 * @param bspPath
	 *            path of the .bsp file
	 * @return the information, or null if bspPath is null
	 * @throws Exception
	 *             if the file can't be read or parsed
	 */
	public static BspInfo getInfoFromBspSettings(String bspPath) throws Exception
	{
		if (bspPath == null)
			return null;

		File bspFile = new File(bspPath);
		SettingsDocument.Settings settings = SettingsDocument.Factory.parse(bspFile).getSettings();

		BspInfo info = new BspInfo();
		String sopcDesignFile = settings.getSopcDesignFile();
		if (sopcDesignFile != null)
		{
			File sopcinfoFile = new File(sopcDesignFile.trim());
			if (!sopcinfoFile.isAbsolute())
				sopcinfoFile = new File(bspFile.getAbsoluteFile().getParentFile(), sopcDesignFile.trim());
			info.sopcinfoPath = sopcinfoFile.getPath();
		}
		info.cpuName = settings.getCpu();

		for (XmlObject child : settings.selectChildren(new QName("", "Setting")))
		{
			SettingsDocument.Settings.Setting setting = (SettingsDocument.Settings.Setting) child;
			String name = setting.getSettingName();
			String value = setting.getValue();
			if (name == null || value == null)
				continue;
			if (name.endsWith(RO_ZIPFS_BASE_SETTING))
			{
				try
				{
					info.roZipFsBase = CommandExporter.long2hexstr(Long.decode(value.trim()));
				} catch (NumberFormatException e)
				{
					info.roZipFsBase = value.trim();
				}
			}
			else if (name.endsWith(RO_ZIPFS_OFFSET_SETTING))
			{
				info.roZipFsOffset = value.trim();
			}
		}
		return info;
	}
}

/* Stand-in for the maker's ensemble model: the device family named by a DEVICE_FAMILY text. */
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

public class DeviceFamily implements IDeviceFamily
{
	private final EDeviceFamily family;

	private DeviceFamily(EDeviceFamily family)
	{
		this.family = family;
	}

	/**
	 * @param name a family name such as "Arria 10" or "CYCLONEV"; case and spaces do not matter
	 * @return the family, or null when the name is unknown
	 */
	public static DeviceFamily getDeviceFamily(String name)
	{
		if (name == null)
		{
			return null;
		}
		String key = name.replaceAll("\\s", "").toUpperCase();
		for (EDeviceFamily family : EDeviceFamily.values())
		{
			if (family.name().equals(key))
			{
				return new DeviceFamily(family);
			}
		}
		return null;
	}

	public EDeviceFamily getDeviceFamily()
	{
		return family;
	}
}

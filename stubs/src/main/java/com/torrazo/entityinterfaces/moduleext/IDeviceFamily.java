/* Stand-in for the maker's entity interfaces: the device families the HPS tools tell apart. */
package com.torrazo.entityinterfaces.moduleext;

public interface IDeviceFamily
{
	enum EDeviceFamily
	{
		ARRIA10, CYCLONEV, ARRIAV
	}

	EDeviceFamily getDeviceFamily();
}

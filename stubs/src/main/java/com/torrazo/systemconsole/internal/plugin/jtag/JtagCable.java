/* Stand-in for the maker's System Console library: a JTAG cable, carried by its connection node.
   Only the members this project calls. */
package com.torrazo.systemconsole.internal.plugin.jtag;

public class JtagCable
{
	private final String cableName;

	public JtagCable(String cableName)
	{
		this.cableName = cableName;
	}

	public String getCableName()
	{
		return cableName;
	}
}

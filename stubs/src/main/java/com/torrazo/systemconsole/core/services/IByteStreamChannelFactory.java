/* Stand-in for the maker's System Console library: marks a node that offers byte-stream
   channels (a JTAG UART). Only the members this project calls (none). */
package com.torrazo.systemconsole.core.services;

public interface IByteStreamChannelFactory
{
}

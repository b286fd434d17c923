/* Stand-in for the maker's System Console library: a section of an ELF file.
   Only the members this project calls. */
package com.torrazo.systemconsole.elf;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ISection
{
	/** @return the section's bytes, in the byte order of the ELF file */
	ByteBuffer getPayload() throws IOException;
}

/* Stand-in for the maker's version library: the kit's release version and build number
   that the tools print and write into makefiles and settings files. Only the members this project calls. */
package com.torrazo.version;

import java.io.File;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class AlteraVersion
{
	/** Release as "major.minor" (the flash tools read it back with Float.valueOf). */
	public static final String VERSION = lookup("torrazo.version", "Implementation-Version", "1.0", "\\d+\\.\\d+");

	/** Build number, without spaces. */
	public static final String BUILD_NUMBER = lookup("torrazo.build", "Build-Number", "0", "\\S+");

	private AlteraVersion()
	{
	}

	public static String getAlteraVersion()
	{
		return VERSION + " Build " + BUILD_NUMBER;
	}

	/** The system property if set, else the attribute in the manifest of the jar holding this class, else the default. */
	private static String lookup(String property, String attribute, String fallback, String pattern)
	{
		String value = System.getProperty(property);
		if (value == null)
		{
			try (JarFile jar = new JarFile(new File(AlteraVersion.class.getProtectionDomain().getCodeSource().getLocation().toURI())))
			{
				Manifest manifest = jar.getManifest();
				value = (manifest == null) ? null : manifest.getMainAttributes().getValue(attribute);
			}
			catch (Exception e)
			{
				value = null; // classes directory, not a jar
			}
		}
		return (value != null && value.trim().matches(pattern)) ? value.trim() : fallback;
	}
}

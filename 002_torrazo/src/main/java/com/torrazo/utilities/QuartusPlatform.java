package com.torrazo.utilities;

import java.io.File;

/**
 * Locates the parts of a Quartus installation the tools use: its root, its binaries and its Perl.
 * Each method returns null for a null input.
 */
public class QuartusPlatform
{
	private QuartusPlatform()
	{
	}

	/** The QUARTUS_ROOTDIR environment variable with a trailing slash; null when it is unset. */
	public static String getQuartusRootDir()
	{
		return AltFile.ensureTrailingSlash(System.getenv("QUARTUS_ROOTDIR"));
	}

	/** The binaries directory of this OS and word size under home, with a trailing slash. */
	public static String getQuartusToolDir(String home)
	{
		String leaf = AltLibraryLoader.getBinDirLeaf();
		if (home == null || leaf == null)
		{
			return null;
		}
		return home + leaf + "/";
	}

	/** The first existing of home + "linux/perl/" and home + "bin/perl/"; null if neither exists. */
	public static String getPerlHome(String home)
	{
		if (home == null)
		{
			return null;
		}
		for (String perlHome : new String[] { home + "linux/perl/", home + "bin/perl/" })
		{
			if (new File(perlHome).isDirectory())
			{
				return perlHome;
			}
		}
		return null;
	}

	/** The perl executable under perlHome. */
	public static String getPerlExe(String perlHome)
	{
		if (perlHome == null)
		{
			return null;
		}
		return perlHome + "bin/perl" + (AltLibraryLoader.os == AltLibraryLoader.Os.WINDOWS ? ".exe" : "");
	}
}

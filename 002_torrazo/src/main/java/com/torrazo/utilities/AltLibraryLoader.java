package com.torrazo.utilities;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Loads the native libraries.
 * Does these things:
 * <ul>
 * <li> Figures out what OS we're running on.
 * <li> Locates the bin directory with all of our binaries in it.
 * <li> On Windows, preloads some modules lazily.
 * <li> Loads the libraries with correct linux/windows names.
 * </ul>
 *
 */
public abstract class AltLibraryLoader
{
	enum Os { WINDOWS, LINUX };
	/**
	 * Null on any OS other than Linux or Windows; mapLibraryName then drops every explicit ".so"
	 * or ".dll" name.
	 */
	static final Os os = findCurrentOs();
	private static File quartusBinDir;  // directory containing loadable libraries
	
	static private Os findCurrentOs()
	{
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("linux"))
		{
			return Os.LINUX;
		}
		if (osName.startsWith("windows"))
		{
			return Os.WINDOWS;
		}
		return null;
	}
	
	/** Disable fallback code meant to find the libraries using environment vars and jars. */
	public static void disableFallbackForTest(boolean disable)
	{
		if (disableFallback == disable)
		{
			return; // already done
		}
		disableFallback = disable;
		// The cached bin directory is cleared so the next lookup is made under the new fallback
		// setting.
		quartusBinDir = null; // new user's environment
	}

	/**
	 * Shared by every loader instance and keyed by file leaf name, so each library is loaded at
	 * most once per JVM.
	 */
	private final static Map<String,AltNativeLibrary> loadedLibraries
		= new LinkedHashMap<String, AltNativeLibrary>();

	/** Loader used for the libraries that must be preloaded on Windows. */
	private final static AltLibraryLoader baseLibarayLoader = new AltLibraryLoader()
	{
		@Override
		protected void load(String filename)
		{
			System.load(filename);
		}
	};

	// If true, disable fallback mainly for the testcase
	private static boolean disableFallback = false;

	/**
	 * Prepares the native linux or windows environment and loads the requested libraries.
	 * <p>Loads any libraries specified in the call, with these rules:
	 * <ul>
	 * <li>All unnecessary and undesired libraries are omitted from the call.
	 * <li>The libraries are loaded in the order &quot;from leaves to root&quot;
	 * <li>If a library is specified again, it's a no-op.
	 * </ul>
	 * <p> If no native libraries
	 * are passed, we do a tiny amount of set up and no loading.
	 * @param libnames names of libraries
	 */
	public void loadLibraries(String ... libnames)
	{
		doLoad(libnames);
	}
	
	synchronized private void doLoad(String[] libnames)
	{
		File binDir = getQuartusBinDir();
		// With fallback disabled, a missing bin directory is fatal even when no libraries are
		// requested.
		if (binDir == null && disableFallback)
		{
			throw new UnsatisfiedLinkError("Can't locate directory containing native libraries");
		}
		if (libnames == null || libnames.length == 0)
		{
			return;
		}

		// Preload this library if necessary
		if (os== Os.WINDOWS)
		{
			// Windows only: "sld_utiljni" is force-loaded first through System.load, then every
			// name except the last is loaded lazily.
			baseLibarayLoader.doLoad("sld_utiljni", true);
			for (int i = 0; i< libnames.length-1; i++)
			{
				String libname = libnames[i];
				doLoad(libname, false);
			}
		}

		// Load the main library.
		doLoad(libnames[libnames.length-1], true);
	}

	/**
	 * Works with mapLibrary to load a specific version.
	 * Also used on Windows to do a lazy load.  In this case forceLoad == false.
	 * @param forceLoad  Even if a lazy load, goose it.
	 */
	private void doLoad(String libname, boolean forceLoad)
	{
		// Names meant for the other OS map to null and are skipped, e.g. "foo.so" on Windows.
		String leafName = mapLibraryName(libname, os);
		if (leafName == null)
		{
			return;
		}
		AltNativeLibrary lib = loadedLibraries.get(leafName);
		if (lib == null)
		{
			lib = new AltNativeLibrary();
			loadedLibraries.put(leafName, lib);
		}
		// A LAZY library is loaded again, and becomes ACTIVE, when forceLoad is set.
		if (lib.getStatus() == Status.ACTIVE || (lib.getStatus() == Status.LAZY && !forceLoad))
		{
			// Do nothing, library is already loaded.
			return;
		}
		File binDir = getQuartusBinDir();
		try
		{
			if (binDir != null)
			{
				File file = new File(binDir, leafName);
				if (forceLoad)
				{
					load(file.getPath());
					lib.setStatus(Status.ACTIVE);
				}
				else if (os == Os.WINDOWS)
				{
					lib.loadLazy(file.getPath());
				}
			}
			else if (forceLoad)
			{
				// With no bin directory, the library is found through java.library.path. Lazy
				// requests do nothing in that case.
				System.loadLibrary(unmapLibraryName(leafName));
				lib.setStatus(Status.ACTIVE);
			}
		}
		catch (LinkageError e)
		{
			// The status is left unchanged, so a later call tries the load again.
			e.printStackTrace();
			throw e;
		}
	}

	/** Loads one native library.  Can be overridden for testing. */
	protected abstract void load(String filename);

	static enum Status
	{
		NONE, LAZY, ACTIVE
	}

	/** one of our native libraries. */
	static class AltNativeLibrary
	{
		private long handle;
		private Status status = Status.NONE;
		
		Status getStatus()
		{
			return status;
		}
		public void setStatus(Status newStatus)
		{
			status = newStatus;
		}
		public void loadLazy(String filename)
		{
			load0(filename, true);
			setStatus(Status.LAZY);
		}
		@Override
		protected void finalize()
		{
			// Locks the shared map so a native unload does not interleave with other users of that
			// map.
			synchronized(loadedLibraries)
			{
				unload0();
				setStatus(Status.NONE);
			}
		}

		private native void load0(String filename, boolean doLoad);

		private native void unload0();
	}

	//-----------------------------------------------------------------------------------------------
	// Utilities for fussing with the name of the library.
	//-----------------------------------------------------------------------------------------------

	private static Pattern linuxLibPattern = Pattern.compile("(.+)\\.so(\\.\\d+)?");

	/** Converts library name in the form given to LoadLibrary to filename. */
	static String mapLibraryName(String libname, Os targetOs)
	{
		if (linuxLibPattern.matcher(libname).matches())
		{
			return targetOs== Os.LINUX ? libname : null;
		}

		if (libname.endsWith(".dll"))
		{
			return targetOs== Os.WINDOWS ? libname : null;
		}

		// A bare name gets the platform form, e.g. "foo" becomes "libfoo.so" on Linux and
		// "foo.dll" on Windows.
		return System.mapLibraryName(libname);
	}

	/** Converts library filename to naming convention used in LoadLibrary. Opposite of mapLibraryName(). */
	static String unmapLibraryName(String leafName)
	{
		if (leafName.endsWith(".so"))
		{
			// Strips a three-character prefix and ".so", e.g. "libfoo.so" becomes "foo". A
			// versioned name like "libfoo.so.1" is returned unchanged.
			return leafName.substring(3, leafName.length() - 3);
		}
		if (leafName.endsWith(".dll"))
		{
			return leafName.substring(0, leafName.length() - 4);
		}
		//ASSERT!
		return leafName;
	}

	//-----------------------------------------------------------------------------------------------
	// Find the directory containing the native libraries.
	//-----------------------------------------------------------------------------------------------

	/** Gets directory containing the native libraries or null if we don't think there is one. */
	synchronized static public File getQuartusBinDir()
	{
		// Only a found directory is cached; a null result is recomputed on every call.
		if (quartusBinDir != null)
		{
			return quartusBinDir;
		}
		File quartusDir = getQuartusDir();
		String binDirLeaf = getBinDirLeaf();

		if (quartusDir != null && binDirLeaf != null)
		{
			quartusBinDir = new File(quartusDir, binDirLeaf);
		}
		return quartusBinDir;
	}

	/** Gets quartus root directory.  Null if we don't think we're running in Quartus. */
	static File getQuartusDir()
	{
		final String acdsOverlay = System.getenv("ACDS_OVERLAY");
		String quartusRootDir = System.getenv("QUARTUS_DIR");
		// If acds overlay is used allways use the QUARTUS_DIR variable
		if("1".equals(acdsOverlay))
			return new File(quartusRootDir);
		Class<?> thisClass = AltLibraryLoader.class;
		// Finds this class's own .class resource so the enclosing jar can locate the install root.
		URL url = thisClass.getClassLoader().getResource(
				thisClass.getName().replace('.', '/') + ".class");
		File jarFile = decodeJarUrl(url);
		if (jarFile != null )
		{
			File qd = stepUpToQuartusRootdir(jarFile);
			if (qd != null)
			{
				return qd;
			}
		}

		// Fall back to the environment variables.
		if (quartusRootDir == null)
		{
			quartusRootDir = System.getenv("QUARTUS_ROOTDIR");
		}
		if (quartusRootDir != null)
		{
			return new File(quartusRootDir);
		}

		return null;
	}

	/**
	 * Given a url, gets the jar file containing it, or null if it is not inside a jar.
	 */
	static File decodeJarUrl(URL url)
	{
		String urlName = url.toString();
		// URI.getPath decodes percent escapes such as "%20", so the resulting File names the real
		// path.
		URI uri = URI.create("file://" + url.getPath());
		String uriPath = uri.getPath();
		int index = uriPath.indexOf(".jar!/");

		if (urlName.startsWith("jar:file:/") && index > 10)
		{
			// Use regular substring command to do some modest conversion of a jar URL.

			int startIndex;
			if (os != Os.WINDOWS)
			{
				// on linux result fits what we want.
				startIndex = 0;
			}
			else
			{
				// On Windows, leading slashes are trimmed: two are dropped from "////", none from
				// "//x", and one otherwise.
				startIndex = uriPath.startsWith("////") ? 2 :
								uriPath.length() >= 3
								&& uriPath.startsWith("//")
								&& uriPath.charAt(2) != '/' ? 0 : 1;
			}
			// Ends at index + 4 so that ".jar" stays in the name.
			String jarName = uriPath.substring(startIndex, index + 4);
			return new File(jarName);
		}

		return null;
	}

	/** If this directory gives a sign indicating that it is the quartus root, return it. */
	static File stepUpToQuartusRootdir(File f)
	{
		// Walks toward the filesystem root. A "sopc_builder" ancestor means its parent is the
		// root; a "nios2eds" ancestor means the root is the sibling "quartus".
		while (f != null)
		{
			String leafName = f.getName();
			File p = f.getParentFile();

			if ("sopc_builder".equals(leafName))
			{
				return p;
			}
			if ("nios2eds".equals(leafName)) // pathname for co-exist with quartus
			{
				return new File(p, "quartus");
			}
			f = p;
		}
		return null;
	}

	static String getBinDirLeaf()
	{
		String arch = System.getProperty("os.arch").toLowerCase();
		String bits;
		// 32-bit x86 gets no suffix, and names ending in a non-digit followed by "64" (amd64,
		// x86_64) get "64". For example, Linux amd64 gives "linux64" and Windows x86 gives "bin".
		// Any other architecture gives null, meaning no bin directory.
		if ("x86".equals(arch) || "i386".equals(arch))
		{
			bits = "";
		}
		else if (arch.matches(".*\\D64"))
		{
			bits = "64";
		}
		else
		{
			return null;
		}
		String base = os== Os.LINUX ? "linux" : "bin";
		return base + bits;
	}
}

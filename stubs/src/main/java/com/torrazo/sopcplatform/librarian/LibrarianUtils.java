/* Stand-in for the maker's librarian platform helper: makes a Conan librarian from librarian
   command-line arguments. Only the members this project calls. */
package com.torrazo.sopcplatform.librarian;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.sopclibrary.conan.Conan;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ServiceLoader;

public final class LibrarianUtils
{
	private static final String VERBOSE_OPTION = "--librarian-verbose";
	private static final String PATH_OPTION = "--librarian-path=";
	private static final String FACTORY_PATH_OPTION = "--librarian-factory-path=";
	private static final String DEFAULTS = "$";

	private LibrarianUtils()
	{
	}

	/**
	 * @param logger receives the librarian's messages (cataloguing reports to the logger given
	 *            to Conan.startCataloging)
	 * @param projectDir the design's project directory, or null
	 * @param argv "--librarian-verbose" (or ""), "--librarian-path=a,b" and
	 *            "--librarian-factory-path=c,d"; "$" stands for the defaults: no extra search
	 *            path, and the factories registered as ICatalogCardFactory services. Other
	 *            factory entries are class names.
	 * @return a librarian that has not catalogued anything yet
	 */
	public static Conan createLibrarian(IMessageLogger logger, String projectDir, String[] argv)
	{
		boolean verbose = false;
		String paths = DEFAULTS;
		String factoryPaths = DEFAULTS;
		for (String arg : argv)
		{
			if (arg.equals(VERBOSE_OPTION))
			{
				verbose = true;
			}
			else if (arg.startsWith(PATH_OPTION))
			{
				paths = arg.substring(PATH_OPTION.length());
			}
			else if (arg.startsWith(FACTORY_PATH_OPTION))
			{
				factoryPaths = arg.substring(FACTORY_PATH_OPTION.length());
			}
		}

		Conan conan = new Conan(canonicalDir(projectDir), verbose);
		for (String factory : factoryPaths.split(","))
		{
			factory = factory.trim();
			if (factory.equals(DEFAULTS))
			{
				for (ICatalogCardFactory service : ServiceLoader.load(ICatalogCardFactory.class))
				{
					conan.addFactory(service);
				}
			}
			else if (factory.length() > 0)
			{
				conan.addFactory(newFactory(factory));
			}
		}
		for (String path : paths.split(","))
		{
			path = path.trim();
			if (path.length() > 0 && !path.equals(DEFAULTS))
			{
				conan.addPluginPath(path, "Librarian search path");
			}
		}
		return conan;
	}

	private static ICatalogCardFactory newFactory(String className)
	{
		try
		{
			return (ICatalogCardFactory) Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			throw new IllegalArgumentException("Cannot use librarian factory " + className + ": " + e, e);
		}
	}

	private static String canonicalDir(String dir)
	{
		if (dir == null)
		{
			return null;
		}
		try
		{
			return new File(dir).getCanonicalPath() + "/";
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}

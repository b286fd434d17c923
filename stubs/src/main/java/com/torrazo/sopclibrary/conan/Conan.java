/* Stand-in for the maker's librarian (Conan): keeps a list of search paths, hands every file
   found on them to the card factory that reads files of that kind, and keeps the cards made.
   Only the members this project calls. */
package com.torrazo.sopclibrary.conan;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.extensions.ICatalogCardFactory2;
import com.torrazo.sopcmodel.util.Message;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Conan implements ILibrarian
{
	/** A search path and the reason it was added. */
	public static class PathInfo
	{
		private final String pathPattern;
		private final String description;

		PathInfo(String pathPattern, String description)
		{
			this.pathPattern = pathPattern;
			this.description = description;
		}

		public String getPathPattern()
		{
			return pathPattern;
		}

		public String getDescription()
		{
			return description;
		}
	}

	private static final String PROJECT_DIR_VARIABLE = "IP_PROJECTDIR";

	private final String projectDir;
	private final boolean verbose;
	private final List<ICatalogCardFactory> factories = new ArrayList<ICatalogCardFactory>();
	private final List<PathInfo> pluginPaths = new ArrayList<PathInfo>();
	private final List<ICatalogCard> cards = new ArrayList<ICatalogCard>();
	private int scannedPathCount = 0;

	/**
	 * @param projectDir the project directory with a trailing '/', or null
	 * @param verbose report every file catalogued
	 */
	public Conan(String projectDir, boolean verbose)
	{
		this.projectDir = projectDir;
		this.verbose = verbose;
	}

	public void addFactory(ICatalogCardFactory factory)
	{
		factory.setLibrarian(this);
		factories.add(factory);
	}

	/**
	 * @param pathPattern a directory (its files), a glob with '*', '?' and '**', or an index
	 *            file "*.ipx" (every file in the tree under the index's directory)
	 */
	public void addPluginPath(String pathPattern, String description)
	{
		pluginPaths.add(new PathInfo(pathPattern, description));
	}

	public List<PathInfo> getPluginPaths()
	{
		return Collections.unmodifiableList(pluginPaths);
	}

	/** @return the project directory for "IP_PROJECTDIR", otherwise null */
	public String getProjectVariable(String name)
	{
		return PROJECT_DIR_VARIABLE.equals(name) ? projectDir : null;
	}

	/**
	 * Catalogues the files on the search paths added since the last call. A file whose analysis
	 * fails or reports an error is logged as an Error and not catalogued.
	 */
	public void startCataloging(IMessageLogger logger)
	{
		while (scannedPathCount < pluginPaths.size())
		{
			String pattern = pluginPaths.get(scannedPathCount++).getPathPattern();
			List<File> files;
			try
			{
				files = findFiles(pattern);
			}
			catch (IOException | UncheckedIOException e)
			{
				report(logger, EMessageLevel.Error, pattern + ": " + e.getMessage());
				continue;
			}
			for (File file : files)
			{
				for (ICatalogCardFactory factory : factories)
				{
					if (reads(factory, file))
					{
						catalog(factory, file, logger);
					}
				}
			}
		}
	}

	public Collection<ICatalogCard> getCatalog(Class<?> type)
	{
		return getCatalogCards(type);
	}

	/** @return the cards of the given type, or all cards for null */
	public List<ICatalogCard> getCatalogCards(Class<?> type)
	{
		List<ICatalogCard> result = new ArrayList<ICatalogCard>();
		for (ICatalogCard card : cards)
		{
			if (type == null || type.equals(card.getType()))
			{
				result.add(card);
			}
		}
		return result;
	}

	private void catalog(ICatalogCardFactory factory, File file, IMessageLogger logger)
	{
		ErrorCounter counter = new ErrorCounter(logger);
		Collection<ICatalogCard> found;
		try
		{
			found = factory.analyseFile(file, counter);
		}
		catch (RuntimeException e)
		{
			report(logger, EMessageLevel.Error, file + ": " + e);
			return;
		}
		if (counter.errors > 0)
		{
			report(logger, EMessageLevel.Error, file + ": not catalogued");
			return;
		}
		cards.addAll(found);
		if (verbose)
		{
			report(logger, EMessageLevel.Info, "Catalogued " + file);
		}
	}

	private static boolean reads(ICatalogCardFactory factory, File file)
	{
		if (factory instanceof ICatalogCardFactory2)
		{
			for (String extension : ((ICatalogCardFactory2) factory).getFileExtensions())
			{
				if (file.getName().endsWith(extension))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static List<File> findFiles(String pattern) throws IOException
	{
		File file = new File(pattern);
		if (pattern.endsWith(".ipx"))
		{
			return file.isFile() ? walk(file.getAbsoluteFile().getParentFile().toPath(), null)
					: Collections.<File>emptyList();
		}
		int wildcard = indexOfWildcard(pattern);
		if (wildcard >= 0)
		{
			int slash = pattern.lastIndexOf('/', wildcard);
			Path base = Paths.get(slash < 0 ? "." : pattern.substring(0, slash + 1)).normalize();
			String glob = pattern.substring(slash + 1).replace("**/", "{**/,}");
			return walk(base, FileSystems.getDefault().getPathMatcher("glob:" + glob));
		}
		if (file.isDirectory())
		{
			File[] children = file.listFiles(File::isFile);
			Arrays.sort(children);
			return Arrays.asList(children);
		}
		return file.isFile() ? Collections.singletonList(file) : Collections.<File>emptyList();
	}

	private static int indexOfWildcard(String pattern)
	{
		int star = pattern.indexOf('*');
		int question = pattern.indexOf('?');
		return star < 0 ? question : (question < 0 ? star : Math.min(star, question));
	}

	private static List<File> walk(final Path base, final PathMatcher matcher) throws IOException
	{
		if (!Files.isDirectory(base))
		{
			return Collections.emptyList();
		}
		try (Stream<Path> paths = Files.walk(base, FileVisitOption.FOLLOW_LINKS))
		{
			return paths.filter(Files::isRegularFile)
					.filter(p -> matcher == null || matcher.matches(base.relativize(p)))
					.sorted().map(Path::toFile).collect(Collectors.toList());
		}
	}

	private static void report(IMessageLogger logger, EMessageLevel level, String text)
	{
		Message message = Message.create(EMessageID.Other);
		message.setLevel(level);
		message.setProblemDescription(text);
		logger.receiveMessage(message);
	}

	/** Passes messages on and counts the errors among them. */
	private static class ErrorCounter implements IMessageLogger
	{
		private final IMessageLogger logger;
		private int errors = 0;

		ErrorCounter(IMessageLogger logger)
		{
			this.logger = logger;
		}

		public void receiveMessage(IMessage message)
		{
			if (message != null && message.getLevel() == EMessageLevel.Error)
			{
				errors++;
			}
			logger.receiveMessage(message);
		}
	}
}

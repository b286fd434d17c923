package com.torrazo.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Very much like find in Unix, except with recursion, wildcards, no tests, and directory names must
 * end in "/".
 * 
 */
public class AltFileTraverser
{
	/**
	 * Gets all the files matching a pattern.
	 * @param filePattern pattern, should start with a directory name
	 */
	static public List<String> searchDirectory(String filePattern)
	{
		final List<String> result = new ArrayList<String>();
		searchDirectory(filePattern, new ITraverserGatherer()
		{
			@Override
			public boolean oneDirectory(List<String> theseFiles, List<String> subDirectories)
			{
				result.addAll(theseFiles);
				return true;
			}
		});
		return result;
	}

	/** skeletal callback returning the results of a search */
	static public interface ITraverserGatherer
	{
		/**
		 * Gets matching files.
		 * @param foundFiles names of files that match the pattern.
		 * @param foundSubdirs names of subdirectories, before matching against the rest of the
		 *                     pattern.
		 * @return if the subdirectories should be searched.  When returning for the very first
		 *         item, this must return TRUE in order for any subdirectories to be examined.
		 */
		public boolean oneDirectory(List<String> foundFiles, List<String> foundSubdirs);
	}

	/** 
	 * Traverses a directory hierarchy.  For any directory that has files matching the
	 * @param filePattern pattern, gatherer is called
	 */
	static public void searchDirectory(String filePattern, ITraverserGatherer gatherer)
	{
		filePattern = AltFile.getAbsolutePath(".", filePattern);
		filePattern = AltFile.crushDotDot(filePattern);
		String[] parts = AltString.match(filePattern, "([^*]*/)(.*\\*.*)");
		if (parts != null && parts.length == 3)
		{
			// We've got a matched directory prefix and a pattern.
			String path = parts[1];
			String pattern = parts[2];
			searchDirectory(path, pattern, gatherer);
		}
		else
		{
			// No directory present or no directories with patterns in them.
			List<String> files = new ArrayList<String>();
			List<String> subdirs = new ArrayList<String>();
			// Without a wildcard, the pattern itself is reported as the only file, whether or not
			// it exists, and the gatherer's return value is ignored.
			files.add(filePattern);
			gatherer.oneDirectory(files, subdirs);
		}
	}

	/**
	 * Traverses a directory hierarchy.  For any directory that has files matching the
	 * @param path what we're relative to
	 * @param pattern pattern, gatherer is called
	 */
	static private void searchDirectory(String path, String pattern, ITraverserGatherer gatherer)
	{
		path = AltFile.goodSlash(path);

		// Get everything in the directory before doing any matching.
		String[] files = AltFile.readDirectory(path);
		// Sorting makes files reach the gatherer in name order, and subdirectories are descended
		// into in that same order.
		Arrays.sort(files);

		// Strip off the directory names.
		List<String> directoryEntries = new ArrayList<String>();
		for(String aFile : files)
		{
			// The trailing "/" is kept, because examineDirectory relies on it to tell directories
			// from files.
			aFile = nameFromPath(aFile);
			directoryEntries.add(aFile);
		}

		// The directory has been read.  Do matching.
		List<String> foundFiles = new ArrayList<String>();
		List<PathAndPattern> foundSubdirs = new ArrayList<PathAndPattern>();
		examineDirectory(pattern, directoryEntries, foundFiles, foundSubdirs);

		// Add the path prefix to all fo the found files.
		List<String> subdirs = new ArrayList<String>();
		for(PathAndPattern pp : foundSubdirs)
		{
			// Subdirectory names already end in "/", so plain concatenation forms the next path.
			subdirs.add(path + pp.getDirectory());
		}
		List<String> theseFiles = new ArrayList<String>();
		for(String aFile : foundFiles)
		{
			theseFiles.add(path + aFile);
		}

		// Gather all the found files and hence the subdirectories we have to look for next.
		boolean continueDescent = gatherer.oneDirectory(theseFiles, subdirs);

		if (continueDescent)
		{
			// Recurse
			for(PathAndPattern pp : foundSubdirs)
			{
				String subpath = pp.getDirectory(); // actual name with no wildcard spec
				String subpattern = pp.getPattern();    // wildcard spec for subdir
				searchDirectory(path + subpath, subpattern, gatherer);
			}
		}
	}

	/**
	 * Converts "/foo/bar" to "bar".
	 */
	private static String nameFromPath(String aFile)
	{
		boolean isDir = aFile.endsWith("/");
		aFile = AltFile.getName(aFile);
		if (isDir)
		{
			aFile = aFile + "/";
		}
		return aFile;
	}


	/** pairs a directory with a filename pattern */
	static protected class PathAndPattern
	{
		public PathAndPattern()
		{
		}
		public PathAndPattern(String baseDirectory, String pathPattern)
		{
			setDirectory(baseDirectory);
			setPattern(pathPattern);
		}
		public String getPattern()
		{
			return pattern;
		}

		public void setPattern(String pathPattern)
		{
			this.pattern = pathPattern;
		}

		public String getDirectory()
		{
			return directory;
		}

		public void setDirectory(String baseDirectory)
		{
			this.directory = baseDirectory;
		}
		private String directory;
		private String pattern;
	}

	/** Searches one directory according to pattern.
	 * @param pathPattern - a directory <b>or</b> "dir1&#x2a;" type of pattern.
	 * @param matchingFilesOut files identified.
	 * @param directoriesToExploreOut subdirs to explore now.
	 */
	static protected void examineDirectory(String pathPattern,
		List<String> directoryContents,
		List<String> matchingFilesOut,
		List<PathAndPattern> directoriesToExploreOut)
	{
		// figure out if we care about capitalization
		boolean caseSensitive = true;
		// On Windows, the pattern and the entries are lowercased only for matching; reported names
		// keep their original case.
		if ("win32".equals(Utilities.getShortOS()))
		{
			caseSensitive = false;
		}
		if (!caseSensitive)
		{
			pathPattern = pathPattern.toLowerCase();
		}

		// Split the tree traversal into what flowed us here and what to do here.
		pathPattern = AltFile.goodSlash(pathPattern);
		String pathPatternParts[] = pathPattern.split("/",2);
		// If we split to two strings, we are looking for directories too.
		boolean seekingDirs = pathPatternParts.length == 2;
		String front = pathPatternParts[0];
		String back = seekingDirs ? pathPatternParts[1] : null;
		// If only a "/" is seen or nothing at all, we want a directory not a file.
		boolean seekingJustOneDir = (back == null || back.length() == 0);

		// If we were seeking directories, put the slash back in the front part so we can match
		// to a directory name.
		if (seekingDirs)
		{
			front += "/";
		}
		if (front.equals("**/"))
		{
			// Special case to find subdirectories at any level of depth.
			for(String directoryItem : directoryContents)
			{
				if (directoryItem.endsWith("/"))
				{
					// Add this to the list of directories to explore.
					directoriesToExploreOut.add(new PathAndPattern( directoryItem, pathPattern));
				}
			}
			// Here's the special part, we stay at the current level and pass the RHS of the pattern
			// in while keeping the directories on the directoriesToExploreOut list.
			examineDirectory(back, directoryContents, matchingFilesOut, directoriesToExploreOut);
			return;
		}
		// Dots are escaped before "*" becomes ".*", so the dot that the conversion adds is not
		// escaped as well.
		front = front.replaceAll("\\.", "\\\\.");
		front = front.replaceAll("\\*", ".*");

		// Depending on the original pattern, we will match directories if it contained "/" or files
		// otherwise.  Because of this "/" Testing on the front part of the identifier:
		// Returns TRUE if the string matches this regular expression.
		for(String directoryItem : directoryContents)
		{
			String directoryItemForMatching = directoryItem;
			if (!caseSensitive)
			{
				directoryItemForMatching = directoryItemForMatching.toLowerCase();
			}
			// The whole name must match. Directory entries end in "/", so "*.java" never matches a
			// directory, and a front ending in "/" matches only directories.
			if (directoryItemForMatching.matches(front))
			{
				// A matched directory with more pattern left is queued for descent; everything
				// else counts as a found file.
				if (seekingDirs && !seekingJustOneDir)
				{
					// Matched a directory and need to search deeper.
					PathAndPattern bp = new PathAndPattern();
					bp.setDirectory(directoryItem);
					bp.setPattern(back);
					directoriesToExploreOut.add(bp);
				}
				else
				{
					// Matched a filename.
					matchingFilesOut.add(directoryItem);
				}
			}
		}
	}

}

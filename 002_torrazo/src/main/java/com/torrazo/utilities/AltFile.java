/*
 * Path and file helpers that treat paths mainly as strings: goodSlash rewrites backslashes to
 * forward slashes, and getCanonicalPath, getDirectory, append and the relative-path methods build
 * on it to make absolute forward-slash paths without resolving links. The remaining static methods
 * read, write, copy, list and delete files through java.io, and mostly report failure as null,
 * false or -1 rather than by throwing. The few instance members wrap one canonical path and build
 * its File only when it is first queried.
 */
package com.torrazo.utilities;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AltFile
{	
	/**
	 * Always holds the result of getCanonicalPath, so it is absolute and forward-slashed, or null
	 * when that call failed or was given null.
	 */
	private String path;
	/**
	 * Built lazily from path by ensureFile and reset to null by setPath, so a path change is never
	 * checked against a stale File.
	 */
	private File file;
	/**
	 * Private, so instances come only from create, which always runs the path through setPath.
	 */
	private AltFile()
	{
		
	}
	
	public static AltFile create(String path)
	{
		AltFile result = new AltFile();
		result.setPath(path);
		return result;
	}
	public void setPath(String path)
	{
		// Normalizing here means later isExistingDirectory and isExistingFile calls never depend
		// on how the caller spelled the path.
		path = AltFile.getCanonicalPath(path);
		this.path = path;
		this.file = null;
	}
	public String getPath()
	{
		return this.path;
	}
	public String toString()
	{
		return this.path;
	}
	private void ensureFile()
	{
		// With a null path no File is built, and both existence checks then report false.
		if(this.file == null && this.path != null)
		{
			this.file = new File(this.path);
		}
	}
	public boolean isExistingDirectory()
	{
		boolean result = false;
		this.ensureFile();
		if(this.file != null)
		{
			result = this.file.isDirectory();			
		}
		return result;
	}
	public boolean isExistingFile()
	{
		boolean result = false;
		this.ensureFile();
		if(this.file != null)
		{
			result = this.file.isFile();			
		}
		return result;
	}
	public static String crushDotDot(String path)
	{
		// Collapses every "/./" to "/" first, so the ".." pass below sees only real segments.
		while(path.matches("^.*\\/\\.\\/.*$"))
		{
			path = path.replaceAll("\\/\\.\\/", "/");
		}
		while(true)
		{
			// The lazy prefix finds the leftmost segment followed by "/../", and joining the two
			// groups drops both; e.g. "/a/b/../c" becomes "/a/c". Only segments followed by "/../"
			// are removed, and the loop ends once the pattern no longer yields its groups.
			String[] parts = AltString.match(path, "^(.*?\\/)[^/]*?\\/\\.\\.\\/(.*)$");
			if(parts != null && parts.length == 3)
			{
				path = parts[1] + parts[2];
			}
			else
			{
				return path;
			}
		}
	}
	public static String getCwd()
	{
		File f = new File("./");
		String result = null;
		try
		{
			// If the canonical lookup throws, result stays null and goodSlash passes that null
			// through, so callers can get null.
			result = f.getCanonicalPath();
			result = result + "/";
		}
		catch(IOException ignored){}
		result = AltFile.goodSlash(result);
		return result;
	}
	public static String getDirectory(String filePath)
	{
		if(filePath == null)
		{
			return null;
		}
		// Relative input is first made absolute against the working directory, so "x.txt" gives
		// the working directory itself, e.g. "/home/u/".
		filePath = AltFile.getCanonicalPath(filePath);
		int lastSlash = filePath.lastIndexOf("/");
		if(lastSlash < 0)
		{
			return null;
		}		
		// Keeps the trailing slash: "/a/b/c.txt" gives "/a/b/".
		String fileDir = filePath.substring(0, lastSlash + 1);
		return fileDir;		
	}
	public static String getParent(String directoryPath)
	{
		if(directoryPath == null) 
		{
			return null;
		}
		
		// Strip of the trailing slash and get the index of the previous slash
		// to trim back to it.
		directoryPath = stripTrailingSlash(directoryPath);
		int lastSlash = directoryPath.lastIndexOf("/");
		// "/a/b/" strips to "/a/b", whose last slash is at index 2, giving "/a/". With no slash at
		// all, lastSlash is -1 and the result is the empty string.
		String parentPath = directoryPath.substring(0,lastSlash + 1);
		
		return parentPath;
	}
	
	public static String getBaseName(String filePath)
	{
		if(filePath == null)
		{
			return null;
		}
		String baseName = getName(filePath);
		int firstDot = baseName.indexOf(".");
		// The test is > 0, so a leading dot is not treated as an extension: ".bashrc" stays whole,
		// while "archive.tar.gz" becomes "archive".
		if(firstDot > 0)
		{
			baseName = baseName.substring(0, firstDot);
		}
		return baseName;
	}
	public static String getName(String filePath)
	{
		if(filePath == null)
		{
			return null;
		}
		// Dropping one trailing slash first lets "/a/b/" yield the directory name "b" rather than
		// "".
		filePath = AltFile.stripTrailingSlash(filePath);
		int lastSlash = filePath.lastIndexOf("/");
		String name = filePath.substring(lastSlash + 1);
		return name;
	}
	
	// Get rid of doubled slashes, except for those in front! (to accomodate 
	// a UNC Windows network path at the start of the string)
	public static String goodSlash(String s)
	{
		if(s != null)
		{	
			int length = s.length();
			char[] builder = new char[length];
			int builderW = 0;
			char lastChar = 0;
			for(int i = 0; i < length; i++)
			{
				char c = s.charAt(i);
				if (c == '\\')
				{
					c = '/';
				}
				// A slash is dropped only when the last kept character was also a slash, but
				// indexes 0 and 1 are always kept; so "//host//share" becomes "//host/share", and
				// "a\\\\b" becomes "a/b".
				boolean append =  (c != '/' || (i < 2) || (i > 1 && c == '/' && lastChar != '/') );
				if(append)
				{					
					builder[builderW++] = c;
					lastChar = c;
				}	
			}
			
			// Need to check that we have a 'c:/' prefix portion: as soon as we
			// learn we don't have this we can exit. If we do have it we need
			// to uppercase the drive letter if it is lower case.
			if(builderW >= 3 && builder[1] == ':' && builder[2] == '/' )
			{
				char c = builder[0];
				if(c >= 'a' && c <= 'z')
				{
					c -= ('a' - 'A');
				}
				builder[0] = c;
			}			
			s = new String(builder, 0, builderW);
			return s;
		}
		return s;
	}
	
	// Earlier StringBuilder-based version of goodSlash, kept for reference.
	protected static String olderGoodSlash(String s)
	{
		if(s != null)
		{
			StringBuilder builder = new StringBuilder(s.length());
			char lastChar = 0;
			for(int i = 0; i < s.length(); i++)
			{
				char c = s.charAt(i);
				if (c == '\\')
				{
					c = '/';
				}
				boolean append =  (c != '/' || (i < 2) || (i > 1 && c == '/' && lastChar != '/') );
				if(append)
				{					
					builder.append(c);
					lastChar = c;
				}	
			}
			s = builder.toString();
			
			// Need to check that we have a 'c:/' prefix portion: as soon as we
			// learn we don't have this we can exit. If we do have it we need
			// to uppercase the drive letter if it is lower case.
			if(s.length() >= 3 && s.charAt(1) == ':' && s.charAt(2) == '/' )
			{
				char c = s.charAt(0);
				if(c >= 'a' && c <= 'z')
				{
					c -= ('a' - 'A');
				}
				s = c + s.substring(1);
			}
		}
		return s;
	}
	
	public static String ensureDirectorySlash(String s)
	{
		s = goodSlash(s);
		// A slash is added only when the path exists on disk as a directory, so a missing
		// directory keeps no trailing slash.
		if(isExistingDirectory(s) && ! s.endsWith("/"))
		{
			s = s + "/";			
		}
		return s;
	}
	
	private static String stripTrailingSlash(String directoryPath)
	{
		// At most one slash is stripped; goodSlash has already collapsed doubled slashes beyond
		// the first two characters.
		directoryPath = goodSlash(directoryPath);
		if ( directoryPath.endsWith("/") )
		{
			int length = directoryPath.length();
			directoryPath = directoryPath.substring(0, length - 1);
		}
		return directoryPath;
	}
	
	public static String ensureTrailingSlash(String wouldbeDirectoryPath)
	{
		if(wouldbeDirectoryPath == null)
		{
			// Unlike stripTrailingSlash, this does no slash rewriting, so a path ending in a
			// backslash still gains a "/".
			return wouldbeDirectoryPath;
		}
		if(! wouldbeDirectoryPath.endsWith("/") )
		{
			wouldbeDirectoryPath = wouldbeDirectoryPath + "/";
		}
		return wouldbeDirectoryPath;
	}
	
	public static String quellTrailingSlash(String directoryPath)
	{
		// Removes every trailing slash, so "/" itself becomes the empty string.
		while ( directoryPath.endsWith("/") )
		{
			int length = directoryPath.length();
			directoryPath = directoryPath.substring(0, length - 1);
		}
		return directoryPath;
	}
	
	public static String localSlash(String s)
	{
		if(s == null)
		{
			return null;
		}
		s = goodSlash(s);
		// Turns forward slashes into the platform separator, which is a backslash on Windows and
		// leaves the path unchanged elsewhere.
		s = s.replace('/', File.separatorChar);
		return s;
	}
	public static String cygwinPath(String path)
	{
		path = goodSlash(path);
		// Deal with DOS path, converting c:/ to /cygdrive/c/
		if(path.matches("^[a-zA-Z]:/.*$"))
		{
			char driveLetter = path.charAt(0);
			if (driveLetter >= 'A' && driveLetter <= 'Z')
			{				
				driveLetter = (char) ( driveLetter + ('a' - 'A'));
			}
			String restOfPath = path.substring(2);
			path = "/cygdrive/" + driveLetter + restOfPath;	
		}
		path = AltFile.stripTrailingSlash(path);
		return path;
	}
	public static String uncygwinPath(String path)
	{
		path = goodSlash(path);
		// Matches only when a path follows the drive letter, so "/cygdrive/d" alone is returned as
		// it is.
		String restOfPath = AltString.matchFirst(path, "^/cygdrive/[a-zA-Z](/.*)$");
		if(restOfPath != null)
		{
			// "/cygdrive/" is ten characters, so index 10 is the drive letter; "/cygdrive/d/src"
			// gives "d:/src", keeping the letter's case.
			char driveLetter = path.charAt(10);
			path = driveLetter + ":" + restOfPath;
		}
		return path;
	}
	public static String getCanonicalPath(String s)
	{
		if(s == null)
		{
			return null;
		}
		try
		{
			// A bare "." would be made absolute without a slash; as "./" it becomes the working
			// directory with its trailing slash.
			if(".".equals(s))
			{
				s = "./";			
			}
			s = goodSlash(s);
			// Recorded before the edits below, so that a trailing slash they remove can be
			// restored and directories keep their marker.
			boolean didEndWithSlash = s.endsWith("/");
			if(! AltFile.isAbsolute(s))
			{
				// Apart from reading the working directory this is pure string work, so symbolic
				// links and case are not resolved.
				s = getCwd() + s;
			}
			String slashDotSlash = "/./";
			String slashDot = "/.";
			// Strips trailing "/." pieces so that "/home/u/./src/." first becomes "/home/u/./src";
			// the next loop then gives "/home/u/src".
			while(s.endsWith(slashDot))
			{
				s = s.substring(0,s.length() - 2);
			}
			while(s.contains(slashDotSlash))
			{
				s = s.replace(slashDotSlash, "/");
			}
			if(! s.endsWith("/") && didEndWithSlash )
			{
				s = s + "/";
			}
			s = crushDotDot(s);
			String result = s;
			return result;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	public static boolean isAbsolute(String s)
	{
		if (s == null)
		{
			return false;
		}
		int len = s.length();
		if(len == 0)
		{
			return false;
		}
		char c0 = s.charAt(0);		
		if(c0 == '/' || c0 == '\\')
		{
			return true;
		}
		// "C:" and one-character paths are relative; an absolute drive path needs a letter, a
		// colon and a slash, as in "c:/" or "C:\\".
		if((len == 1) || (len == 2))
		{
			return false;
		}
		char c1 = s.charAt(1);
		if(c1 != ':')
		{
			return false;
		}
		char c2 = s.charAt(2);
		if((c2 != '/') && (c2 != '\\'))
		{
			return false;
		}
		if (((c0 < 'a') || (c0 > 'z')) && ((c0 < 'A') || (c0 > 'Z')))
		{
			return false;
		}
		return true;
	}
	
	// Appends filePath, unless it is absolute, to the directory of ownerPath.
	public static String append(String ownerPath, String filePath)
	{
		String result = filePath;
		if(! AltFile.isAbsolute(result) )
		{
			// The owner is taken as a file, so its directory is used: owner "/proj/build.xml" with
			// "src/a.txt" gives "/proj/src/a.txt".
			String ownerDir = AltFile.getDirectory(ownerPath);
			result = ownerDir + result;
		}
		result = AltFile.getCanonicalPath(result);
		return result;
	}
	
	// Falls back to the absolute path when the relative form would need "../".
	public static String getRelativePath(String ownerPath, String filePath)
	{
		String relativePath = AltFile.ensureRelativePath(ownerPath, filePath);
		// E.g. owner "/p/q/f" and file "/p/r/x" would give "../r/x", so the absolute "/p/r/x" is
		// returned instead.
		if(relativePath != null && relativePath.contains("../") )
		{
			return AltFile.getAbsolutePath(filePath);
		}
		else
		{
			return relativePath;
		}
	}
	private static String getCommonPath(String path0, String path1)
	{
		String firstDirectoryRegex = "^([^/]*/).*";
		Pattern p = Pattern.compile(firstDirectoryRegex);
		String commonPath = "";
		
		while(true) {
			Matcher m0 = p.matcher(path0);
			Matcher m1 = p.matcher(path1);
			// Each pass peels one leading "segment/" shared by both paths; "/a/b/" and "/a/c/d"
			// share "/" and then "a/", so the common path is "/a/".
			if(m0.matches() && m1.matches() && m0.group(1).equals(m1.group(1))) {
				String firstDirectory = m0.group(1);
				commonPath += firstDirectory;
				// The group was matched at the start, so removing its first occurrence always
				// trims the front of the path.
				path0 = path0.replaceFirst(Pattern.quote(firstDirectory),  "");
				path1 = path1.replaceFirst(Pattern.quote(firstDirectory),  "");
			} else {
				break;
			}
		}																				

		return commonPath;
	}
	public static String ensureRelativePath(String ownerPath, String filePath)
	{
		// If not both are non-null, no need to modify.
		if(! (ownerPath != null && filePath != null))
		{
			return filePath;
		}
		// Now, normalize the paths.
		ownerPath = AltFile.getAbsolutePath(ownerPath);
		filePath = AltFile.getAbsolutePath(filePath);
		// The owner is reduced to its directory, so a file's siblings come out as bare names.
		ownerPath = AltFile.getDirectory(ownerPath);
		
		// Now, construct the relative reference. First, find the common base.
		// Then, construct the relative reference to common base from one 
		// string and append that to the relative reference of the other from the
		// base.
		String commonPath = AltFile.getCommonPath(ownerPath, filePath);
		String referenceDirectory = ownerPath.replaceFirst(Pattern.quote(commonPath), "");
		String targetDirectoryOrFile = filePath.replaceFirst(Pattern.quote(commonPath), "");
		// No common prefix with a path not starting with "/" happens for paths on different
		// drives, such as "C:/a" and "D:/b", and then the target is returned whole.
		if(! filePath.startsWith("/") && commonPath.equals(""))
		{
			return targetDirectoryOrFile;
		}
		else
		{
			// Each remaining owner segment becomes "..": owner dir "/p/q/" and file "/p/r/x.txt"
			// share "/p/", giving "../" plus "r/x.txt".
			return referenceDirectory.replaceAll("[^/]+", "..") + targetDirectoryOrFile; 
		}
	}
	public static String getAbsolutePath(String ownerPath, String filePath)
	{
		if(filePath == null)
		{
			return null;
		}
		if(filePath.equals(""))
		{
			return "";
		}
		// A null owner means the working directory, as getDirectory of "./" gives the current
		// directory.
		if(ownerPath == null || ownerPath.equals("."))
		{
			ownerPath = "./";
		}
		if(filePath.equals("."))
		{
			filePath = "./";
		}
		String absolutePath = AltFile.append(ownerPath, filePath);
		return absolutePath;
	}
	public static String getAbsolutePath(String path)
	{
		String result = getAbsolutePath(null, path);
		return result;
	}
	public static String getAbsolutePath(File f)
	{
		if(f == null)
		{
			return null;
		}
		String p = f.getAbsolutePath();
		p = getAbsolutePath(null, p);
		// Unlike the string overloads, existing directories come back with a trailing slash.
		p = ensureDirectorySlash(p);
		return p;
	}	
	public static boolean isExistingFile(String filePath)
	{
		if(filePath == null)
		{
			return false;
		}
		File f = new File(filePath);
		return f.isFile();
	}
	public static boolean isExistingDirectory(String directoryPath)
	{
		if(directoryPath == null)
		{
			return false;
		}
		File f = new File(directoryPath);
		return f.isDirectory();
	}
	public static Date getModifiedDate(String filePath)
	{
		File f = new File(filePath);
		// File.lastModified gives 0 for a missing file, so that case yields the epoch date rather
		// than null.
		Date d = new Date(f.lastModified());
		return d;
	}
	public static String[] readDirectory(String directoryPath)
	{
		// Adding the slash keeps getDirectory below from treating the listed directory as a file
		// and dropping its last segment.
		directoryPath = AltFile.ensureDirectorySlash(directoryPath);
		File d = new File(directoryPath);
		if (d.isDirectory())
		{
			String[] result = d.list();
			if(result == null)
			{
				result = new String[0];
			}
			for (int i=0; i < result.length; i++)
			{
				String aPath = result[i];
				// Entries are returned as absolute paths, with directories marked by a trailing
				// slash, so callers such as deleteDirectory can recurse on them directly.
				aPath = AltFile.getAbsolutePath(directoryPath, aPath);
				aPath = AltFile.ensureDirectorySlash(aPath);
				result[i] = aPath;
			}
			return result;
		}
		else
		{
			return new String[0];
		}
	}
	public static boolean deleteFile(String filePath)
	{
		File f = new File(filePath);
		boolean result = f.delete();
		return result;
	}
	public static boolean deleteDirectory(String directoryPath)
	{
		if(AltFile.isExistingDirectory(directoryPath))
		{
			String[] files = AltFile.readDirectory(directoryPath);
			for(int i = 0; i < files.length; i++)
			{
				// Depth-first, so children go before their parent; child results are ignored, and
				// the returned value only says whether the path itself was deleted, which
				// File.delete refuses while it is non-empty.
				AltFile.deleteDirectory(files[i]);
			}
		}
		boolean result = AltFile.deleteFile(directoryPath);
		return result;
	}
	public static boolean deleteFilesWithPrefix(String pathPrefix)
	{
		File curDir = new File(".");
		boolean result = true;
		// Names are listed relative to the working directory, and the loop stops at the first
		// failed delete; when nothing matches it returns true.
		for(String fileString : curDir.list())
		{
			if(fileString.startsWith(pathPrefix))
			{
				File matchedFile = new File(fileString);
				result = matchedFile.isDirectory() ? 
					AltFile.deleteDirectory(fileString) : 
					AltFile.deleteFile(fileString);
				if(! result)
				{
					return result;
				}
			}	
		}
		return result;
	}
	public static boolean ensureDirectory(String directoryPath)
	{
		// Only the directory part is created: "/out/a/b.txt" makes "/out/a/", and "/out/a" without
		// a slash makes just "/out/".
		directoryPath = AltFile.getDirectory(directoryPath);
		boolean result = true;
		File f = new File(directoryPath);
		if(! f.isDirectory() )
		{
			result = f.mkdirs();
		}
		return result;
		
	}
	public static String readFile(File file)
	{
		if(!file.isFile())
		{
			return null;
		}
		// The buffer is sized from the current length and filled by a single read, and a short
		// read shrinks it to the bytes actually returned.
		int nBytes = (int)file.length();
		byte[] fileBytes = new byte[nBytes];
		int offset = 0;
		try
		{			
			InputStream srcReader = new FileInputStream(file);
			int bytesRead = srcReader.read(fileBytes, offset , nBytes);
			srcReader.close();
			if (bytesRead < nBytes)
			{
				// Fewer bytes were read than expected: shrink the buffer.
				byte[] original = fileBytes;
				fileBytes = new byte[bytesRead];
				System.arraycopy(original, 0, fileBytes, 0, bytesRead);
			}
		}
		catch (FileNotFoundException exception)
		{
			return null;
		}
		 catch (IOException exception)
		{
			return null;
		}
		// Decodes with the platform default charset, unlike readResource, which uses UTF-8.
		String result = new String(fileBytes);
		return result;
	}
	public static String readFile(String srcFilePath)
	{
		// getFileLength gives -1 for a missing file, which readFileBytes turns into a null result.
		int nBytes = (int)getFileLength(srcFilePath);
		String result = readFile(srcFilePath, nBytes);
		return result;
	}
	public static String readFile(String srcFilePath, int nBytes)
	{
		String result = null;
		byte[] fileBytes = readFileBytes(srcFilePath, nBytes);
		if(fileBytes != null)
		{
			result = new String(fileBytes);
		}
		return result;
	}
	public static String readResource(Class<?> aClass, String srcResourcePath)
	{
		if ( aClass == null || AltString.isBlank(srcResourcePath))
		{
			return null;
		}
		StringBuffer resultB = new StringBuffer();
		URL resourceURL = null;
		try 
		{
			// Class.getResource resolves a name without a leading "/" against the class's package.
			resourceURL = aClass.getResource(srcResourcePath);
		} 
		catch (Exception e) {} 
		if ( resourceURL == null)
		{
			return null;
		}
		try (InputStream is=resourceURL.openStream()) {
			ByteArrayOutputStream bytesB = new ByteArrayOutputStream();
			int BLOCKSIZE = 13007;
			byte bytes[] = new byte[BLOCKSIZE];
			int bytesRead = 0;
			// Stops when read returns -1 at end of stream; the bytes are decoded as UTF-8 only
			// once all of them have been gathered.
			while(bytesRead >= 0)
			{
				bytesRead = is.read(bytes);
				if(bytesRead > 0)
				{
					bytesB.write(bytes, 0, bytesRead);
				}
			}
			resultB.append(new String(bytesB.toByteArray(), "UTF-8"));
		} catch (IOException e) {			
			return null;
		}
		String result = resultB.toString();		
		return result;
	}
	public static byte[] readResourceBytes(Class<?> aClass, String srcResourcePath)
	{
		
		if ( aClass == null || AltString.isBlank(srcResourcePath))
		{
			return null;
		}
		ByteArrayOutputStream resultB = new ByteArrayOutputStream();
		URL resourceURL = null;
		try 
		{
			resourceURL = aClass.getResource(srcResourcePath);
		} 
		catch (Exception e) {} 
		if ( resourceURL == null)
		{
			return null;
		}
		try (InputStream is=resourceURL.openStream()) {
			int BLOCKSIZE = 64 * 1024;
			byte bytes[] = new byte[BLOCKSIZE];
			while(true)
			{
				int bytesRead = is.read(bytes);
				if(bytesRead > 0)
				{
					resultB.write(bytes, 0, bytesRead);
				}
				else 
				{
					break;
				}
			}
		} catch (IOException e) {			
			return null;
		}
		byte[] result = resultB.toByteArray();		
		return result;
	}
	public static byte[] readFileBytes(String srcFilePath)
	{
		int nBytes = (int)getFileLength(srcFilePath);
		byte[] contents = readFileBytes(srcFilePath, nBytes);
		return contents;
	}
	public static byte[] readFileBytes(String srcFilePath, int nBytes)
	{
		// The -1 from getFileLength for a missing path ends here as null.
		if(nBytes < 0)
		{			
			return null;
		}
		File srcFile = new File(srcFilePath);
		byte[] contents = new byte[nBytes];
		int offset = 0;
		try
		{			
			InputStream srcReader = new FileInputStream(srcFile);
			int bytesRead = srcReader.read(contents, offset , nBytes);
			srcReader.close();
			if (bytesRead < nBytes)
			{
				// Fewer bytes were read than expected: shrink the buffer.
				byte[] original = contents;
				contents = new byte[bytesRead];
				System.arraycopy(original, 0, contents, 0, bytesRead);
			}
			return contents;
		}
		catch (FileNotFoundException exception)
		{
			return null;
		}
		 catch (IOException exception)
		{
			return null;
		}
	}	
	public static boolean writeFile(String dstFilePath, byte[] contents)
	{	
		File dstFile = new File(dstFilePath);
		FileOutputStream fileOutputStream = null;
		boolean result = false;
		try
		{					
			// FileOutputStream creates or truncates the file; any Throwable from opening or
			// writing gives false.
			fileOutputStream = new FileOutputStream(dstFile);
			fileOutputStream.write(contents);
			result = true;
		}
	    catch (Throwable e)
	    {
	    	result = false;
	    }        
	    // Closing is kept apart from the write so a failed close also turns the result to false.
	    try
	    {
	        /* close stream */
	    	if(fileOutputStream != null)
	    	{
	    		fileOutputStream.close();
	    	}
	    }        
	    catch (IOException e)
	    {
	    	result = false;
	    } 
	    return result;
	}
	public static boolean writeFile(String dstFilePath, String contents)
	{
		boolean result = false;
		try
		{
			writeFileX(dstFilePath, contents);
			result = true;
		}
		catch(Exception e)
		{
			// just giving back a boolean.
		}		
		return result;
	}
	public static void writeFileX(String dstFilePath, String contents) throws IOException
	{
		// A missing file reads as null, which never equals the contents, so it is always written,
		// even when contents is empty.
		String oldContents = readFile(dstFilePath);
		// Null contents are written as an empty file.
		if (contents == null)
		{
			contents = "";
		}
			
		// An unchanged file is left untouched, so its timestamp does not move.
		if (contents.equals(oldContents) == false)
		{
			AltFile.sharedWriteX(dstFilePath, contents, false);
		}
		return; 			
	}
	/*
	 * Return true if the file contents have changed and therefore work done.
	 */
	public static boolean writeFileIfChanged(String dstFilePath, String contents) throws IOException
	{
		boolean result = false;
		String oldContents = AltFile.readFile(dstFilePath);
		// Returns false both when the file already holds the contents and when nothing is written.
		if(! contents.equals(oldContents) )
		{
			sharedWriteX(dstFilePath, contents, false);
			result = true;
		}
		return result;
	}
	public static boolean appendFile(String dstFilePath, String additionalContents)
	{
		boolean result = false;
		try
		{
			appendFileX(dstFilePath, additionalContents);
			result = true;
		}
		catch(Exception e)
		{
			// just giving back a boolean.
		}		
		return result;
	}
	public static void appendFileX(String dstFilePath, String additionalContents) throws IOException
	{
			sharedWriteX(dstFilePath, additionalContents, true);
			return; 			
	}
	private static void sharedWriteX(String dstFilePath, String contents, boolean append) throws IOException
	{
		File dstFile = new File(dstFilePath);
		BufferedWriter dstWriter = null;
		try
		{
			// FileWriter creates a missing file, and with append true it adds to the end instead
			// of truncating; text is encoded in the default charset.
			dstWriter = new BufferedWriter( new FileWriter(dstFile, append) );
			dstWriter.write(contents);
		}  
		catch (IOException e) 
		{
			throw e;
		} 
		finally 
		{
			// The close in finally flushes the BufferedWriter; without it buffered text could be
			// lost.
			if(dstWriter != null)
			{
				dstWriter.close();
			}
		}
		return; 			
	}
	public static boolean copyFile(String srcFilePath, String dstFileOrDirPath)
	{
		boolean result = true;
		// A destination ending in either slash is a directory, so "/in/a.txt" to "/out/" writes
		// "/out/a.txt"; that directory is not created.
		if(dstFileOrDirPath.endsWith("/") || dstFileOrDirPath.endsWith("\\"))
		{
			dstFileOrDirPath = dstFileOrDirPath + getName(srcFilePath); 
		}
		byte[] fileContents = readFileBytes(srcFilePath);
		if(fileContents == null)
		{
			result = false;
		}
		else
		{
			result = writeFile(dstFileOrDirPath, fileContents);
		}
		return result;
	}
	public static boolean copyFileIfChanged(String srcFilePath, String dstFileOrDirPath) throws IOException
	{
		boolean result = true;
		if(dstFileOrDirPath.endsWith("/") || dstFileOrDirPath.endsWith("\\"))
		{
			dstFileOrDirPath = dstFileOrDirPath + getName(srcFilePath); 
		}
		// Copies as text through readFile and writeFileIfChanged, and returns false both when the
		// source is missing and when the destination already matches.
		String fileContents = readFile(srcFilePath);
		if(fileContents == null)
		{
			result = false;
		}
		else
		{
			result = writeFileIfChanged(dstFileOrDirPath, fileContents);
		}
		return result;
	}
	// Provide either a path to a deployed JAR on disk or a loose directory
	// tree representing the root directory of a deployed folder.
	public static Manifest getManifest(File jarOrDir)
	{
		String jarOrDirPath = jarOrDir.toString();
		Manifest result = getManifest(jarOrDirPath);
		return result;
	}
	public static Manifest getManifest(String jarOrDirPath)
	{
		Manifest manifest = null;
		JarFile jarFile = null;
		try
		{
			// For a directory, the manifest is read from META-INF/MANIFEST.MF under it, and null
			// is returned if that file is absent.
			if ( AltFile.isExistingDirectory(jarOrDirPath))
			{
				String path = jarOrDirPath + "/META-INF/MANIFEST.MF";
				if ( AltFile.isExistingFile(path) ) 
				{
					byte[] manifestBytes = readFileBytes(path);
					InputStream manifestInputStream = new ByteArrayInputStream(manifestBytes);
					manifest = new Manifest(manifestInputStream);
				}				
			}
			else
			{
				// Anything that is not a directory is opened as a JAR; I/O errors leave the
				// manifest null.
				jarFile = new JarFile(jarOrDirPath);
				manifest = jarFile.getManifest();
			}
		}
		catch ( IOException exception )
		{
			// swallow the exception
		}
		// The JarFile is closed only after getManifest has read it.
		if(jarFile != null) 
		{
			try {
				jarFile.close();
			} 
			catch (IOException e) 
			{
				// Swallow the exception
			}
		}
		return manifest;
	}
	public static long getFileLength(String filePath)
	{
		// -1 marks anything that is not a regular file, including directories.
		if(! AltFile.isExistingFile(filePath))
		{
			return -1;
		}
		File file = new File(filePath);
		long result = file.length();
		return result;
	}
	public static long getFileTimestamp(String filePath)
	{
		if(! AltFile.isExistingFile(filePath))
		{
			return -1;
		}
		File file = new File(filePath);
		// Milliseconds since the epoch, as File.lastModified reports them.
		long result = file.lastModified();
		return result;
	}
	public static String createTempDir(String basename)
	{
		try
		{
			if ( AltString.isBlank(basename))
			{
				basename = "temporary_dir";
			}
			AltTempDir tempDir = new AltTempDir(basename);
			// Turning off automatic deletion means the directory outlives this call and is left to
			// the caller.
			tempDir.setDeleteAutomatically(false);
			File tempDirFile = tempDir.getDir();
			String result = AltFile.getAbsolutePath(tempDirFile);
			result = AltFile.ensureTrailingSlash(result);
			return result;
		}
		catch(Throwable t)
		{
			// Any failure, including a Throwable from AltTempDir, is reported as null.
			return null;
		}
	}
	
	// Removes "./" segments and "../" segments from a path, e.g.
	// /a/b/../ => /a/b/
	public static String removeDotDotFromPath(String path)
	{
		path = removeDotMiddleOfString(path);
		path = removeDotBeginningOfString(path);
		while(true)
		{
			
			// The greedy first group takes everything before the last run of "../", and the run is
			// dropped without removing the segment before it, so "/a/b/../c" becomes "/a/b/c".
			String[] parts = AltString.match(path, "(.*\\/?)(?:\\.{2}\\/)+(.*)");
			if(parts != null && parts.length == 3)
			{
				path = parts[1] + parts[2];
			}
			else
			{
				return path;
			}
		}
	}
	private static String removeDotMiddleOfString(String path){
		while(true)
		{
			// Each pass removes one "./" that follows a slash, so "/a/./b" becomes "/a/b".
			String[] parts = AltString.match(path, "^(.*)(/)(?:\\./)(.*)");
			if(parts != null && parts.length == 4)
			{
				path = parts[1] + parts[2] + parts[3];
			}
			else
			{
				return path;
			}
		}
	}
	private static String removeDotBeginningOfString(String path)
	{
		// The optional group removes a single leading "./", so "./x" becomes "x" and other paths
		// pass through as they are.
		String[] parts = AltString.match(path, "^(?:\\./)?(.*)");
		return path = parts[1];
	}
}

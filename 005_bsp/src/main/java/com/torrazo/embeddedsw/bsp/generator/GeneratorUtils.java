/*
 * Static helpers that build generated C header text as lists of lines and manage files around
 * generation. Header, include-guard and block-banner helpers append lines to a list the caller
 * owns, with comment syntax supplied by an ICommentor, and stringListToString joins that list into
 * text. objectToMacroValue and stringToMacroValue turn assignment values into C macro literals,
 * and define writes them out. Other helpers compare regenerated text with an earlier version while
 * ignoring the timestamp line the header writes, touch marker files that request rebuilds, decide
 * whether another software element overrides a component's file, and read or assemble file
 * contents.
 */
package com.torrazo.embeddedsw.bsp.generator;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.HexNumber;
import com.torrazo.embeddedsw.utilities.UnquotedString;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class GeneratorUtils
{
	public final static String LinkerHFileRelativePath = "linker.h";

	/**
	 * Names of the marker files that forceRebuildAll, forceRelink and forceRebuild touch inside
	 * the generate directory.
	 */
	public static final String FORCE_REBUILD_ALL_DOT_FILENAME = ".force_rebuild_all";
	public static final String FORCE_RELINK_DOT_FILENAME = ".force_relink";
	public static final String FORCE_REBUILD_DOT_FILENAME = ".force_rebuild";

	/**
	 * Writes each block of the set as a banner followed by one #define per assignment, in the
	 * order the block's map yields its keys. If an assignment name is either side of a known macro
	 * rename, a C line comment naming the paired macro is written just before its define, so the
	 * output explains both spellings.
	 */
	public static void genAssignmentsAsDefines(final List<String> out,
		final AssignmentBlockSet blockSet, final boolean testMode)
	{
		for (final AssignmentBlock block : blockSet.getBlocks())
		{
			GeneratorUtils.genNewBlock(out, blockSet.getBlockName(block), testMode);
			final Map<String, String> assignments = blockSet.getAssignments(block);

			// The two maps are inverses of each other: newMacroMap maps a current name to the name
			// it replaces, and oldMacroMap maps a deprecated name to its replacement.
			Map<String, String> newMacroMap = new HashMap<String, String>();
			newMacroMap.put("ALT_CPU_NUM_CONTEXT_IN_OUT_REGISTERS",
				"ALT_CPU_NUM_DIRECT_IN_OUT_REGISTERS");
			newMacroMap.put("ALT_CPU_NUM_SEQNUMS", "ALT_CPU_NUM_SIDS");
			newMacroMap.put("ALT_CPU_SEQNUMS_ORDER_ENABLE", "ALT_CPU_SID_ORDER_ENABLE");

			Map<String, String> oldMacroMap = new HashMap<String, String>();
			oldMacroMap.put("ALT_CPU_NUM_DIRECT_IN_OUT_REGISTERS",
				"ALT_CPU_NUM_CONTEXT_IN_OUT_REGISTERS");
			oldMacroMap.put("ALT_CPU_NUM_SIDS", "ALT_CPU_NUM_SEQNUMS");
			oldMacroMap.put("ALT_CPU_SID_ORDER_ENABLE", "ALT_CPU_SEQNUMS_ORDER_ENABLE");

			for (final String assignmentName : assignments.keySet())
			{
				if (newMacroMap.keySet().contains(assignmentName))
				{
					out.add("// 11.0 - Added assignment " + assignmentName
						+ " replaces deprecated " + newMacroMap.get(assignmentName)
						+ " to match Nios II DPX terminology.");
				}
				else if (oldMacroMap.keySet().contains(assignmentName))
				{
					out.add("// 11.0 - Deprecated assignment " + assignmentName
						+ " is replaced by " + oldMacroMap.get(assignmentName) + " to match Nios II DPX terminology.");
				}
				out.add(GeneratorUtils.define(assignmentName, assignments.get(assignmentName)));
			}
		}
	}

	/**
	 * Ends every line with a newline, so an empty collection gives "" and the lines "a","b" give
	 * "a\nb\n". Null entries are dropped, so a commentor that returns null for a delimiter leaves
	 * no line behind.
	 */
	public static String stringListToString(final Collection<String> out)
	{
		String contents = "";
		for (final String line : out)
		{
			if (null != line)
			{
				contents = contents + line + "\n";
			}
		}
		return contents;
	}

	/**
	 * Appends, in this order, the file description block, the do-not-modify warning and the
	 * license text, each built through the given commentor.
	 */
	public static void genHeader(final List<String> outList, final ICommentor commentor,
		final String fileName, final String fileDescription, final Date now,
		final String cpuName, final String sopcDesignName, final String sopcDesignPath)
	{
		GeneratorUtils.genFileHeaderH(outList, commentor, fileName, fileDescription, now, cpuName,
			sopcDesignName, sopcDesignPath);
		GeneratorUtils.genWarningDiscouragingChanges(outList, commentor);
		GeneratorUtils.genLicense(outList, commentor);
	}

	/**
	 * removeGenerateTimestamp searches for the "Generated: " line written here, so changing that
	 * prefix would stop compareContentsWithoutHeaderTimestamp from matching the line; the date is
	 * printed with Date.toString.
	 */
	private static void genFileHeaderH(final List<String> out, final ICommentor commentor,
		final String fileName, final String fileDescription, final Date now,
		final String cpuName, final String sopcDesignName, final String sopcDesignPath)
	{
		out.add(commentor.startMultiLine());
		out.add(commentor.addToMultiLine(fileName + " - " + fileDescription));
		out.add(commentor.emptyMultiLine());
		out.add(commentor.addToMultiLine("Machine generated for CPU '" + cpuName
			+ "' in SOPC Builder design '" + sopcDesignName + "'"));
		// The design path line is optional and is left out when no path is given.
		if (null != sopcDesignPath)
		{
			out.add(commentor.addToMultiLine("SOPC Builder design path: " + sopcDesignPath));
		}
		out.add(commentor.emptyMultiLine());
		out.add(commentor.addToMultiLine("Generated: " + now));
		out.add(commentor.endMultiLine());
	}

	/**
	 * Starts with a blank line so the block stands apart from the preceding header comment.
	 */
	private static void genWarningDiscouragingChanges(final List<String> out,
		final ICommentor commentor)
	{
		// Create the WARNING against modifying this file.
		out.add("");
		out.add(commentor.startMultiLine());
		out.add(commentor.addToMultiLine("DO NOT MODIFY THIS FILE"));
		out.add(commentor.emptyMultiLine());
		out.add(commentor.addToMultiLine("Changing this file will have subtle consequences"));
		out.add(commentor.addToMultiLine("which will almost certainly lead to a nonfunctioning"));
		out.add(commentor.addToMultiLine("system. If you do modify this file, be aware that your"));
		out.add(commentor.addToMultiLine("changes will be overwritten and lost when this file"));
		out.add(commentor.addToMultiLine("is generated again."));
		out.add(commentor.emptyMultiLine());
		out.add(commentor.addToMultiLine("DO NOT MODIFY THIS FILE"));
		out.add(commentor.endMultiLine());
	}

	/**
	 * Also preceded by a blank line; its text is fixed and takes no values from the design.
	 */
	private static void genLicense(final List<String> out, final ICommentor commentor)
	{
		out.add("");
		out.add(commentor.startMultiLine());
		out.add(commentor.addToMultiLine("License Agreement"));
		out.add(commentor.emptyMultiLine());
		out.add(commentor.addToMultiLine("Copyright (c) 2008"));
		out.add(commentor.addToMultiLine("Example Systems Inc., Example City."));
		out.add(commentor.addToMultiLine("All rights reserved."));
		out.add(commentor.emptyMultiLine());
		out.add(commentor.addToMultiLine("Permission is hereby granted, free of charge, to any person obtaining a"));
		out.add(commentor.addToMultiLine("copy of this software and associated documentation files (the \"Software\"),"));
		out.add(commentor.addToMultiLine("to deal in the Software without restriction, including without limitation"));
		out.add(commentor.addToMultiLine("the rights to use, copy, modify, merge, publish, distribute, sublicense,"));
		out.add(commentor.addToMultiLine("and/or sell copies of the Software, and to permit persons to whom the"));
		out.add(commentor.addToMultiLine("Software is furnished to do so, subject to the following conditions:"));
		out.add(commentor.emptyMultiLine());
		out.add(commentor.addToMultiLine("The above copyright notice and this permission notice shall be included in"));
		out.add(commentor.addToMultiLine("all copies or substantial portions of the Software."));
		out.add(commentor.emptyMultiLine());
		out.add(commentor.addToMultiLine("THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR"));
		out.add(commentor.addToMultiLine("IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY,"));
		out.add(commentor.addToMultiLine("FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL THE"));
		out.add(commentor.addToMultiLine("AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER"));
		out.add(commentor.addToMultiLine("LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING"));
		out.add(commentor.addToMultiLine("FROM, OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER"));
		out.add(commentor.addToMultiLine("DEALINGS IN THE SOFTWARE."));
		out.add(commentor.emptyMultiLine());
		out.add(commentor.addToMultiLine("This agreement shall be governed in all respects by the laws of the State"));
		out.add(commentor.addToMultiLine("of California and by the laws of the United States of America."));
		out.add(commentor.endMultiLine());
	}

	/**
	 * Opens an include guard and must be matched after the guarded content by genProtectorStopH
	 * with the same name, so the preprocessor skips the header body on repeated inclusion.
	 */
	public static void genProtectorStartH(final List<String> out, final String protectorName)
	{
		out.add("");
		out.add("#ifndef " + protectorName);
		out.add("#define " + protectorName);
	}

	public static void genProtectorStopH(final List<String> out, final String protectorName)
	{
		out.add("");
		out.add("#endif /* " + protectorName + " */");
	}

	/**
	 * In test mode a banner is the single line "Block: msg"; otherwise it is two blank lines, a C
	 * block comment holding msg, and one blank line.
	 */
	public static void genNewBlock(final List<String> out, final String msg, final boolean testMode)
	{
		if (testMode)
		{
			out.add("Block: " + msg);
		}
		else
		{
			out.add("");
			out.add("");
			out.add("/*");
			out.add(" * " + msg);
			out.add(" *");
			out.add(" */");
			out.add("");
		}
	}

	/**
	 * Returns null for null and for BooleanDefineOnly, so define emits a valueless flag macro for
	 * them. Booleans become 1 or 0, characters are single-quoted, floats get an f suffix, doubles
	 * print as Java formats them, unquoted strings and hex numbers are used as they are, and any
	 * other object is wrapped in double quotes.
	 */
	public static String objectToMacroValue(final String name, final Object value)
	{
		String ret = null;
		if (null == value)
		{
			return ret;
		}
		if (value instanceof com.torrazo.embeddedsw.utilities.BooleanDefineOnly)
		{
			return ret;
		}
		if (value instanceof Boolean)
		{
			ret = ((Boolean) value).booleanValue() ? "1" : "0";
		}
		else if (value instanceof Character)
		{
			ret = "'" + value.toString() + "'";
		}
		else if (value instanceof Number)
		{
			final Number number = (Number) value;
			if (number instanceof Float)
			{
				ret = number.toString() + "f";
			}
			else if (number instanceof Double)
			{
				ret = number.toString();
			}
			else
			{
				// Integral values must fit in 32 bits, signed or unsigned, so from -2147483648 to
				// 4294967295; anything outside throws IllegalArgumentException naming the
				// parameter.
				final long longValue = number.longValue();
				if (longValue < Integer.MIN_VALUE || longValue > 0xFFFFFFFFL) // 32 bits, signed or unsigned.
				{
					throw new IllegalArgumentException("Parameter '" + name + "' value of "
						+ longValue + " (0x" + Long.toHexString(longValue)
						+ ") doesn't fit in 32 bits");
				}
				// Names containing _ADDR or _BASE print as unpadded lowercase hex, e.g. 4096
				// becomes 0x1000; both tests give the same text.
				if (name.indexOf("_ADDR") != -1)
				{
					//In case of a user defined address range, show as hex.
					ret = GeneratorUtils.convertToHexString(longValue);
				}
				else if (name.indexOf("_BASE") != -1)
				{
					//In case of a user defined slave base, show as hex.
					ret = GeneratorUtils.convertToHexString(longValue);
				}
				else
				{
					// For example, 3000000000 becomes "3000000000u", while 2147483647 stays
					// "2147483647".
					if (longValue >= 0x80000000L) // Only values beyond the signed range get the 'u' suffix.
					{
						ret = longValue + "u"; // 32 bits, unsigned int.
					}
					else
					{
						ret = Long.toString(longValue); //32 bits, signed int.
					}
				}
			}
		}
		else if (value instanceof UnquotedString)
		{
			ret = value.toString();
		}
		else if (value instanceof HexNumber)
		{
			ret = value.toString(); //format is already applied
		}
		else
		{
			ret = "\"" + value + "\"";
		}
		return ret;
	}

	/**
	 * Tries formats in a fixed order: hex prefix, boolean, quoted character, Long.decode, float
	 * suffix, double, locale number, then string; the first match sets the result. The order
	 * matters: "1" is taken as the boolean 1 before any integer parse, and "2.5f" stays a float
	 * only because the float step comes before the double step. Null input and the empty string
	 * both return null.
	 */
	public static String stringToMacroValue(final String name, final String sValue)
	{
		String ret = null;
		if (null == sValue)
		{
			return ret;
		}

		// This locale-dependent parser is used only in the late integer step; in a locale that
		// groups digits with commas, "1,000", which Long.decode rejects, becomes 1000.
		final NumberFormat numberFormat = NumberFormat.getNumberInstance();

		boolean bParsed = false; // Each parsing step will update this value, so we can skip un-necessary parsing.

		// Hexadecimal
		if (false == bParsed)
		{
			// Hex text is passed through unchanged and skips the 32-bit range check that decoded
			// integers get.
			if (sValue.startsWith("0x") || sValue.startsWith("0X"))
			{
				ret = sValue;
				bParsed = true;
			}
		}

		// Boolean
		if (false == bParsed)
		{
			if (sValue.equals("1") || sValue.equalsIgnoreCase("true"))
			{
				ret = "1";
				bParsed = true;
			}
			else if (sValue.equals("0") || sValue.equalsIgnoreCase("false"))
			{
				ret = "0";
				bParsed = true;
			}
		}

		// Character
		if (false == bParsed)
		{
			// Accepts exactly three characters with quotes at both ends, e.g. 'a', and rewraps the
			// middle character in single quotes.
			if (sValue.length() == 3 && sValue.indexOf("'") == 0
				&& sValue.lastIndexOf("'") == (sValue.length() - 1))
			{
				ret = "'" + sValue.charAt(1) + "'";
				bParsed = true;
			}
		}

		if (false == bParsed)
		{
			//Long
			Long lValue = null;
			try
			{
				// Long.decode also accepts a # prefix and treats a leading 0 as octal, so "017"
				// yields 15.
				lValue = Long.decode(sValue);
				final long intValue = lValue.longValue();
				// An out-of-range value throws IllegalArgumentException, which the
				// NumberFormatException handler below does not catch, so it reaches the caller.
				if (intValue < Integer.MIN_VALUE || intValue > 0xFFFFFFFFL) // 32 bits, signed or unsigned.
				{
					throw new IllegalArgumentException("Parameter '" + name + "' value of "
						+ intValue + " (0x" + Long.toHexString(intValue)
						+ ") doesn't fit in 32 bits");
				}
				if (name.indexOf("_ADDR") != -1)
				{
					//In case of a user defined address range, show as hex.
					ret = GeneratorUtils.convertToHexString(intValue);
				}
				else if (name.indexOf("_BASE") != -1)
				{
					//In case of a user defined slave base, show as hex.
					ret = GeneratorUtils.convertToHexString(intValue);
				}
				else
				{
					if (intValue >= 0x80000000L) // Only values beyond the signed range get the 'u' suffix.
					{
						ret = intValue + "u"; // 32 bits, unsigned int.
					}
					else
					{
						// Keep the original text if it already contains the value's hex digits.
						if (sValue.contains(Long.toHexString(intValue)))
						{
							// For "7" the hex text "7" is found and the input is returned as
							// given; "017" decodes to 15, whose hex "f" is absent, so it falls
							// through to "15".
							return sValue;
						}
						ret = Long.toString(intValue); //32 bits, signed int.
					}
				}
				bParsed = true;
			}
			catch (final NumberFormatException e)
			{
				//nothing
			}
		}

		// Float
		if (false == bParsed)
		{
			// Convert "float" as "float".
			if (sValue.endsWith("f") || sValue.endsWith("F"))
			{
				// Only text ending in f or F is tried as a float, and the result is normalized,
				// e.g. "2.50F" becomes "2.5f".
				try
				{
					final Float fValue = Float.parseFloat(sValue);
					ret = fValue.toString() + "f";
					bParsed = true;
				}
				catch (final NumberFormatException e)
				{
					// Do nothing.
				}
			}
		}

		// Double
		if (false == bParsed)
		{
			try
			{
				// Double.parseDouble also accepts forms such as "1e3", and the value is reprinted,
				// so "1e3" becomes "1000.0".
				final Double dValue = Double.parseDouble(sValue);
				ret = dValue.toString(); // "double" as "double".
				bParsed = true;
			}
			catch (final NumberFormatException e)
			{
				// Do nothing.
			}
		}

		// Long
		if (false == bParsed)
		{
			try
			{
				// Reached only for text that no earlier step accepted. NumberFormat.parse reads
				// the longest numeric prefix, so "5u" parses as 5 and the suffix checks decide the
				// literal: "5u" gives "5u", "5ul" gives "5ul", and "5x" gives "5". A non-Long
				// result, such as a fractional value, falls through to the string step.
				final Number number = numberFormat.parse(sValue);
				if (number instanceof Long)
				{
					if (sValue.endsWith("u") || sValue.endsWith("U"))
					{
						final Long lValue = number.longValue();
						ret = lValue.toString() + "u"; // Give priority to "unsigned int" as "u".
						bParsed = true;
					}
					else if (sValue.endsWith("ul") || sValue.endsWith("UL"))
					{
						final Long lValue = number.longValue();
						ret = lValue.toString() + "ul"; // "unsigned long" as "ul".
						bParsed = true;
					}
					else if (sValue.endsWith("ull") || sValue.endsWith("ULL"))
					{
						final Long lValue = number.longValue();
						ret = lValue.toString() + "ull"; // "unsigned long long" as "ull".
						bParsed = true;
					}
					else
					{
						final Long lValue = number.longValue();
						ret = lValue.toString(); // Long as "long".
						bParsed = true;
					}
				}
			}
			catch (final ParseException e)
			{
				// Do nothing.
			}
		}

		// Quoted string
		if (false == bParsed)
		{
			// Text already in double quotes is kept as written; other non-empty text is quoted,
			// e.g. abc becomes "abc", and empty text leaves the result null.
			if (sValue.startsWith("\"") && sValue.endsWith("\""))
			{
				ret = sValue;
			}
			else if (sValue.length() > 0)
			{
				ret = "\"" + sValue + "\"";
			}
		}

		return ret;
	}

	/**
	 * A null or empty value gives a bare flag macro such as #define NAME; otherwise the name and
	 * value are separated by one space.
	 */
	public static String define(final String name, final String value)
	{
		return "#define " + name
			+ ((null == value || 0 == value.length()) ? "" : (" " + value));
	}

	/**
	 * Unpadded lowercase hex with a 0x prefix, e.g. 255 gives 0xff; a negative long prints as
	 * sixteen two's-complement digits.
	 */
	public static String convertToHexString(final long number)
	{
		String sHex = Long.toHexString(number);
		sHex = "0x" + sHex;
		return sHex;
	}

	/**
	 * Same format for int, so -1 gives 0xffffffff rather than sixteen f digits.
	 */
	public static String convertToHexString(final int number)
	{
		String sHex = Integer.toHexString(number);
		sHex = "0x" + sHex;
		return sHex;
	}

	/**
	 * Builds the destination path from getToPath plus the source's file name and compares it
	 * exactly with each override path of every software element other than swComponent. For
	 * subdirectory drivers and source src/foo.c, the candidate is drivers/src/foo.c.
	 */
	public static boolean fileShouldBeSkipped(final IBsp bsp,
		final IBaseSoftwareElement swComponent, String sourcePathToTest)
	{
		final String toPath = getToPath(bsp, sourcePathToTest, swComponent.getBspSubdirectory());

		for (final IBaseSoftwareElement softwareElement : bsp.getSoftwareElementSupport()
			.getSoftwareElements())
		{
			// Don't test the swComponent against its own list.
			if (swComponent.getName().equals(softwareElement.getName()))
			{
				continue;
			}
			for (final String overridePath : softwareElement.getBspOverriddenFiles())
			{
				// Remove a trailing slash.
				if (sourcePathToTest.endsWith("/"))
				{
					sourcePathToTest = sourcePathToTest.substring(0, sourcePathToTest.length() - 1);
				}
				String sourceFile;
				// Keeps only the final path segment, because toPath already holds the directory
				// part.
				if (sourcePathToTest.lastIndexOf("/") > 0)
				{
					sourceFile = sourcePathToTest.substring(sourcePathToTest.lastIndexOf("/") + 1);
				}
				else
				{
					sourceFile = sourcePathToTest;
				}
				if (overridePath.equals(toPath + sourceFile))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Appends the source's parent directories, normalized by parentsOf, to toSubdirectory after
	 * removing the first matching OS subdirectory prefix. With OS subdirectory myos, source
	 * myos/inc/x.h and target drivers, the result is drivers/inc/; for a bare file name it is
	 * drivers/.
	 */
	public static String getToPath(final IBsp bsp, final String sourcePath,
		final String toSubdirectory)
	{
		String sourcePathDirs = parentsOf(sourcePath);

		// The trailing slash makes a prefix match only on a whole directory name, so myos/ does
		// not match myosx/.
		final ArrayList<String> osDirNames = new ArrayList<String>();
		for (final IOsElement os : bsp.getSoftwareElementSupport().getOsSoftwareElements())
		{
			osDirNames.add(os.getBspSubdirectory() + "/");
		}

		for (final String osDirName : osDirNames)
		{
			// Obtain the sourcePath minus any paths that match an OS's BspSubDirectory.
			if (sourcePathDirs.startsWith(osDirName))
			{
				sourcePathDirs = sourcePathDirs.substring(osDirName.length());
				// Only one prefix is removed: the first match in the order of the OS list.
				break;
			}
		}

		final String toPath = toSubdirectory + "/" + sourcePathDirs;
		return toPath;

	}

	/**
	 * Returns anything before the last '/' in sourcePath, without leading
	 * slashes and with a slash appended; empty if sourcePath has no slash.
	 */
	private static String parentsOf(String sourcePath)
	{
		// Example: \a\b\c.h becomes /a/b/c.h, whose parent part /a/b loses its leading slash and
		// yields a/b/.
		sourcePath = sourcePath.replace('\\', '/');
		if (sourcePath.indexOf("/") == -1)
		{
			return "";
		}
		final int lastSlashIndex = sourcePath.lastIndexOf("/");
		String parents = sourcePath.substring(0, lastSlashIndex);
		int index = 0;
		// Skip leading slashes.
		while (index < parents.length() && parents.charAt(index) == '/')
		{
			index++;
		}
		parents = parents.substring(index) + '/';
		return parents;
	}

	/**
	 * Returns false rather than throwing when either text lacks a "Generated:" marker followed by
	 * a newline.
	 */
	public static Boolean compareContentsWithoutHeaderTimestamp(String oldSystemHContents,
		String systemHContents)
	{
		oldSystemHContents = GeneratorUtils.removeGenerateTimestamp(oldSystemHContents);
		if (oldSystemHContents == null)
		{
			return false;
		}
		systemHContents = GeneratorUtils.removeGenerateTimestamp(systemHContents);
		if (systemHContents == null)
		{
			return false;
		}
		return systemHContents.equals(oldSystemHContents);
	}

	/**
	 * Takes the text from the first "Generated:" up to, but not including, the next newline and
	 * removes every occurrence of that exact text, leaving the newline in place; null means no
	 * such line exists.
	 */
	private static String removeGenerateTimestamp(final String contents)
	{
		final int beginIndex = contents.indexOf("Generated:");
		if (beginIndex == -1)
		{
			return null;
		}
		final int endIndex = contents.indexOf("\n", beginIndex);
		if (endIndex == -1)
		{
			return null;
		}
		final String genStr = contents.substring(beginIndex, endIndex);
		return contents.replace(genStr, "");
	}

	/**
	 * String concatenation prints a null value as null, so the result is then "null" in quotes.
	 */
	public static String addQuotes(final String unquotedValue)
	{
		return '"' + unquotedValue + '"';
	}

	/**
	 * An existing marker gets its modification time set to now, and a missing one is created
	 * empty; either outcome is logged at FINE. createNewFile throws IOException if the directory
	 * does not exist.
	 */
	public static void forceRebuildAll(final String generateDirectory) throws IOException
	{
		final File dotFile = new File(generateDirectory + "/" + FORCE_REBUILD_ALL_DOT_FILENAME);
		if (dotFile.exists())
		{
			dotFile.setLastModified(new Date().getTime());
			LoggingModelUtils.logConsole(Level.FINE, Messages.UPDATED_REBUILD_FILE, new Object[] { dotFile.getPath() });
		}
		else
		{
			dotFile.createNewFile();
			LoggingModelUtils.logConsole(Level.FINE, Messages.CREATED_REBUILD_FILE, new Object[] { dotFile.getPath() });
		}

	}

	/**
	 * Same touch-or-create steps and log messages as forceRebuildAll, using the relink marker.
	 */
	public static void forceRelink(final String generateDirectory) throws IOException
	{
		final File dotFile = new File(generateDirectory + "/" + FORCE_RELINK_DOT_FILENAME);
		if (dotFile.exists())
		{
			dotFile.setLastModified(new Date().getTime());
			LoggingModelUtils.logConsole(Level.FINE, Messages.UPDATED_REBUILD_FILE, new Object[] { dotFile.getPath() });
		}
		else
		{
			dotFile.createNewFile();
			LoggingModelUtils.logConsole(Level.FINE, Messages.CREATED_REBUILD_FILE, new Object[] { dotFile.getPath() });
		}

	}

	/**
	 * Same steps again, for the rebuild marker.
	 */
	public static void forceRebuild(final String generateDirectory) throws IOException
	{
		final File dotFile = new File(generateDirectory + "/" + FORCE_REBUILD_DOT_FILENAME);
		if (dotFile.exists())
		{
			dotFile.setLastModified(new Date().getTime());
			LoggingModelUtils.logConsole(Level.FINE, Messages.UPDATED_REBUILD_FILE, new Object[] { dotFile.getPath() });
		}
		else
		{
			dotFile.createNewFile();
			LoggingModelUtils.logConsole(Level.FINE, Messages.CREATED_REBUILD_FILE, new Object[] { dotFile.getPath() });
		}
	}

    /**
     * Each fragment is looked up relative to resourceClass as resourceDir followed directly by the
     * fragment name, so resourceDir needs its own trailing separator. Each fragment's text is
     * written followed by a line break and one blank line.
     */
    public static File createStaticFile(String filename,
                                        String resourceDir,
                                        List<String> fragments,
                                        Class<?> resourceClass) throws IOException
    {
        FileOutputStream fout = null;
        PrintWriter out = null;

        // File.createTempFile uses filename as the prefix and appends the suffix without a dot; it
        // throws IllegalArgumentException for a prefix shorter than three characters.
        File outputFile = File.createTempFile(filename, "tmp");
        try
        {
            fout = new FileOutputStream(outputFile);
            out = new PrintWriter(fout);

            for (String fragment: fragments)
            {
                String fragmentPathName = resourceDir + fragment;
                InputStream in = resourceClass.getResourceAsStream(fragmentPathName);

                // A missing resource aborts with an IOException naming the path, and the finally
                // block still closes the writer.
                if (in == null)
                {
                    throw new IOException("Can't find fragment file resource " + fragmentPathName);
                }
                out.println(getStreamAsString(in));
                out.println();
            }
        }
        finally
        {
            // The writer and its underlying stream are flushed and closed however the loop ends.
            if (out != null)
            {
                out.flush();
                out.close();
            }
            if (fout != null)
            {
                fout.flush();
                fout.close();
            }
        }
        return outputFile;
    }


    /**
     * Reads to the end of the stream in 2048-byte chunks and decodes the bytes with the platform
     * default charset; the stream is not closed here.
     */
    public static String getStreamAsString(final InputStream in) throws IOException
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buff = new byte[2048];
        int nread = in.read(buff);
        while (nread != -1)
        {
            out.write(buff, 0, nread);
            nread = in.read(buff);
        }
        return out.toString();
    }

    /**
     * Same chunked read as getStreamAsString, but on a file, whose input is closed after reading;
     * the text is decoded with the platform default charset.
     */
    public static String fileToString (File sourceFile) throws IOException
	{
		final FileInputStream fileInputStream = new FileInputStream(sourceFile);
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final byte[] buff = new byte[2048];
		int nread = fileInputStream.read(buff);
		while (nread != -1)
		{
			byteArrayOutputStream.write(buff, 0, nread);
			nread = fileInputStream.read(buff);
		}
		fileInputStream.close();
		final String ret = byteArrayOutputStream.toString();
		byteArrayOutputStream.close();
		return ret;
	}
}

/* Stand-in for the maker's sopcmodel utilities: a dotted version number as the catalogue and
   the BSP tools compare it. Only the members this project calls. */
package com.torrazo.sopcmodel.util;

import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.version.AlteraVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text is kept verbatim; its digit groups are the numeric parts used to compare and equal
 * versions ("13.0" equals "13.0.0"). Text without digits, such as "default", compares by its text.
 */
public class Version implements IVersion, Comparable<IVersion>
{
	private static final Pattern DIGITS = Pattern.compile("\\d+");
	private static final Pattern LEADING_NUMBER = Pattern.compile("\\d+(\\.\\d+)*");

	private final String text;
	private final List<Long> parts = new ArrayList<Long>();

	protected Version(String text)
	{
		this.text = (text == null) ? "" : text.trim();
		Matcher m = DIGITS.matcher(this.text);
		while (m.find())
		{
			parts.add(Long.valueOf(m.group()));
		}
		// trailing zero parts do not change the value
		while (!parts.isEmpty() && parts.get(parts.size() - 1) == 0L)
		{
			parts.remove(parts.size() - 1);
		}
	}

	/** The version of the tools themselves. */
	public static Version create()
	{
		return new Version(AlteraVersion.VERSION);
	}

	/** Any text, including null and non-numbers such as "default". */
	public static Version create(String version)
	{
		return new Version(version);
	}

	/**
	 * @return -1 when a is newer than b, 0 when they are equal, +1 when a is older.
	 */
	public static int compare(IVersion a, IVersion b)
	{
		return -Integer.signum(order(a, b));
	}

	/** Ascending order: negative when this is older than other. */
	public int compareTo(IVersion other)
	{
		return order(this, other);
	}

	private static int order(IVersion a, IVersion b)
	{
		Version va = toVersion(a);
		Version vb = toVersion(b);
		int n = Math.max(va.parts.size(), vb.parts.size());
		for (int i = 0; i < n; i++)
		{
			long pa = (i < va.parts.size()) ? va.parts.get(i) : 0L;
			long pb = (i < vb.parts.size()) ? vb.parts.get(i) : 0L;
			if (pa != pb)
			{
				return (pa < pb) ? -1 : 1;
			}
		}
		if (va.parts.isEmpty() && vb.parts.isEmpty())
		{
			return va.text.compareToIgnoreCase(vb.text);
		}
		return 0;
	}

	private static Version toVersion(IVersion v)
	{
		if (v instanceof Version)
		{
			return (Version) v;
		}
		return new Version(v == null ? null : v.toString());
	}

	/** The leading dotted number of the text ("13.0" for "13.0sp1"), or the text when it starts otherwise. */
	public String getShortString()
	{
		Matcher m = LEADING_NUMBER.matcher(text);
		return m.lookingAt() ? m.group() : text;
	}

	@Override
	public String toString()
	{
		return text;
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof IVersion) && order(this, (IVersion) o) == 0;
	}

	@Override
	public int hashCode()
	{
		return parts.isEmpty() ? text.toLowerCase().hashCode() : parts.hashCode();
	}
}

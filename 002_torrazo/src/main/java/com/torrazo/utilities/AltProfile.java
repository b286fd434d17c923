package com.torrazo.utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 
 * Use it like a stopwatch for profiling.<br>
 * Use it like binary searching to find a bug.<br>
 * <pre><code>
 * void example()
 * {
 *     AltProfile p = AltProfile.create(true);
 *     doPart1();
 *     p.sample("part 1 of 2");
 *     doPart2();
 *     p.sample("part 2 of 2");
 * }
 * </code></pre>
 */
public class AltProfile
{
	/** collection of named profiles */
	static private class AltProfileBins
	{
		/** Adds this profile to the specified bin. */
		public void addToBin(String binName, AltProfile profile)
		{
			if (bins == null)
			{
				bins = new LinkedHashMap<String, List<AltProfile>>();
			}
			if (binColumnHeadings == null)
			{
				binColumnHeadings = new LinkedHashMap<String, List<String>>();
			}
			List<AltProfile> bin = bins.get(binName);
			if (bin == null)
			{
				bin = new ArrayList<AltProfile>();
				bins.put(binName, bin);
			}
			bin.add(profile);
		}

		public List<String> getBinNames()
		{
			List<String> result = new ArrayList<String>();
			if (bins != null)
			{
				result.addAll(bins.keySet());
			}
			return result;
		}

		/** find stats from the specified profile bin */
		public AltProfile getBinStats(String binName, EStatType type)
		{
			AltProfile result = new AltProfile(null, false);
			List<AltProfileSample> statSamples = null;

			List<AltProfile> profiles = profileBins.bins.get(binName);
			if (profiles != null)
			{
				statSamples = new ArrayList<AltProfileSample>();
				for(AltProfile profile : profiles)
				{
					// The result's collectHeap comes from the last profile in the bin.
					result.collectHeap = profile.collectHeap;
					int sampleCount = profile.samples == null ? 0 : profile.samples.size();

					// Make room for needed samples
					for(int i = 0; i < sampleCount; i++)
					{
						AltProfileSample aSample = profile.samples.get(i);
						boolean firstSample = false;
						if (i >= statSamples.size())
						{
							firstSample = true;
							statSamples.add(new AltProfileSample());
						}
						AltProfileSample runningSample = statSamples.get(i);

						switch (type)
						{
						case EBinAverage:
							runningSample.bytes += aSample.bytes;
							runningSample.nanoseconds += aSample.nanoseconds;
							break;
						case EBinMinimum:
							if (firstSample)
							{
								runningSample.bytes = aSample.bytes;
								runningSample.nanoseconds = aSample.nanoseconds;
							}
							else
							{
								runningSample.bytes = Math.min(runningSample.bytes, aSample.bytes);
								runningSample.nanoseconds = Math.min(runningSample.nanoseconds,
								aSample.nanoseconds);
							}
							break;
						case EBinMaximum:
							runningSample.bytes = Math.max(runningSample.bytes, aSample.bytes);
							runningSample.nanoseconds = Math.max(runningSample.nanoseconds,
							aSample.nanoseconds);
							break;
						}
					}
				}
				if (type == EStatType.EBinAverage)
				{
					// last step for average is to do the divide.
					int profileCount = profiles.size();
					for(AltProfileSample sample : statSamples)
					{
						// Integer division truncates, e.g. 10 ns summed over 3 profiles averages
						// to 3 ns.
						sample.nanoseconds /= profileCount;
						sample.bytes /= profileCount;
					}
				}
			}
			// An unknown bin yields a profile whose sample list is null.
			result.samples = statSamples;
			return result;
		}

		private Map<String, List<AltProfile>> bins = new LinkedHashMap<String, List<AltProfile>>();
		private Map<String, List<String>> binColumnHeadings;
	}

	static public AltProfile create(boolean collectHeap)
	{
		return new AltProfile(null, collectHeap);
	}

	static public AltProfile create(String binName, boolean collectHeap)
	{
		AltProfile result = new AltProfile(binName, collectHeap);
		return result;

	}

	/** remove all saved information for all bins. */
	static public void clearAll()
	{
		profileBins = null;
	}

	private static AltProfileBins profileBins = null;

	private static AltProfileBins getProfileBins()
	{
		if (profileBins == null)
		{
			profileBins = new AltProfileBins();
		}
		return profileBins;
	}

	/** record the time and image size upon creation. */
    private AltProfile(String binName, boolean collectHeap)
	{
		this.collectHeap = collectHeap;
		this.samples = null;
		// The first interval is measured from construction.
		this.mark = get1Sample();
		this.binName = binName;

		// Add myself to the named bin
		if (AltString.aintBlank(binName))
		{
			getProfileBins().addToBin(binName, this);
		}
	}

	/** Collect current time ant size.  Returns nanoseconds consumed since the last sample. */
	public long sample()
	{
		return sample(null);
	}

	/** Collect current time ant size.  Returns nanoseconds consumed since the last sample. */
	public long sample(String columnName)
	{
		// Time is read before the heap measurement, and the mark is taken after it. The heap
		// measurement therefore counts toward neither interval.
		long now = System.nanoTime();

		// If this is the first sample, start a list.
		if (samples == null)
		{
			samples = new ArrayList<AltProfileSample>();
		}

		// If this has a name, save it in the list.  Make space if needed.
		if (AltString.aintBlank(binName))
		{
			List<String> columnHeadings = getProfileBins().binColumnHeadings.get(binName);
			if (columnHeadings == null)
			{
				columnHeadings = new ArrayList<String>();
				getProfileBins().binColumnHeadings.put(binName, columnHeadings);
			}
			int k = samples.size();
			int m = columnHeadings.size();
			// Pads the shared heading list so the index of this sample exists. With 1 heading and
			// 3 samples, indexes 1 to 3 are added and index 3 is set. A later profile in the same
			// bin overwrites the heading, with null if none is given.
			for(int i = m; i <= k; i++)
			{
				columnHeadings.add(null);
			}
			columnHeadings.set(k, columnName);
		}

		AltProfileSample last = mark;
		AltProfileSample next = get1Sample();
		AltProfileSample sample = new AltProfileSample();
		// Negative when the heap shrank between samples.
		sample.bytes = next.bytes - last.bytes;
		sample.nanoseconds = now - last.nanoseconds;
		samples.add(sample);
		mark = next;
		return sample.nanoseconds;
	}

	private AltProfileSample get1Sample()
	{
		AltProfileSample sample = new AltProfileSample();
		if (this.collectHeap)
		{
			sample.bytes = AltSystem.getUsedMemory(true);
		}
		sample.nanoseconds = System.nanoTime();
		return sample;
	}

	/** One time/memory snapshot, relative to either the last sample or when the profile got started */
	public static class AltProfileSample
	{
		/** elapsed time between measurements */
		private long nanoseconds = 0;
		/** Increase in the number of bytes used */
		private long bytes = 0;

		public long getNanoseconds()
		{
			return nanoseconds;
		}

		/** returns amount of time between measurements */
		public double getSeconds()
		{
			// E.g. 1,500,000,000 ns gives 1.5 s.
			double seconds = ((double)nanoseconds)/1e9;
			return seconds;
		}

		public void setNanoseconds(long nanoseconds)
		{
			this.nanoseconds = nanoseconds;
		}

		public long getBytes()
		{
			return bytes;
		}

		public void setBytes(long bytes)
		{
			this.bytes = bytes;
		}

	}

	/** get the vector of samples.  Can be null if no samples have been added */
	public List<AltProfileSample> getSamples()
	{
		return samples;
	}

	private enum EStatType
	{
		EBinAverage,
		EBinMinimum,
		EBinMaximum
	}

	public static List<String> getBinNames()
	{
		return getProfileBins().getBinNames();
	}

	/** Summarizes a bin into it's average in case there are multiple profiles using the same name */
	public static AltProfile getBinAverage(String binName)
	{
		return getProfileBins().getBinStats(binName, EStatType.EBinAverage);
	}

	/** Summarizes a bin into it's minimums in case there are multiple profiles using the same name */
	public static AltProfile getBinMinimum(String binName)
	{
		return getProfileBins().getBinStats(binName, EStatType.EBinMinimum);
	}

	/** Summarizes a bin into it's maximums in case there are multiple profiles using the same name */
	public static AltProfile getBinMaximum(String binName)
	{
		return getProfileBins().getBinStats(binName, EStatType.EBinMaximum);
	}

	/** Prints a formatted table of stats from the specified profile bin */
	public static void printBin(String binName)
	{
		List<AltProfile> profiles = getProfileBins().bins.get(binName);
		AltSystem.printf("profile bin for \"%s\"\n", binName);
		if (profiles == null)
		{
			AltSystem.printf("(No profiles for \"%s\"\n", binName);
			return;
		}

		int width = 10;
		// The column width follows the first profile's collectHeap only.
		if (profiles.size() > 0 && profiles.get(0).collectHeap)
		{
			width += 17; // space for /%10d bytes
		}

		// Define a ding and print column headings
		List<String> columnHeadings = profileBins.binColumnHeadings.get(binName);
		if (columnHeadings == null)
		{
			columnHeadings = new ArrayList<String>();
		}
		int columnCount = columnHeadings.size();
		printBar(columnCount, width);
		// Seven characters, matching the "[%4s] " row prefix.
		AltSystem.printf("       "); // width of "[1234] "
		for(String h : columnHeadings)
			{
				AltSystem.printf("%" + width + "s | ", Utilities.nonNull(h));
			}
		AltSystem.printf("\n");
		printBar(columnCount, width);

		// Dump out each profile.
		for(int i = 0; i < profiles.size(); i++)
		{
			AltProfile profile = profiles.get(i);
			printRowOfSamples(i+"", profile);
		}
		printBar(columnCount, width);
		AltProfile avgs = getBinAverage(binName);
		AltProfile mins = getBinMinimum(binName);
		AltProfile maxs = getBinMaximum(binName);
		printRowOfSamples("avg", avgs);
		printRowOfSamples("min", mins);
		printRowOfSamples("max", maxs);
		printBar(columnCount, width);
	}

	private static void printBar(int columnCount, int width)
	{
		AltSystem.printf("------");  // width usually of [1234]
		// Each column is width + 3 characters, matching the " | " after each cell. For example, 10
		// + 3 = 13 fits "%10s | ", and 27 + 3 = 30 fits "%8dmS/%10d bytes | ".
		String ding = AltString.repeat(width, "-")+"--+";
		for(int i = 0; i < columnCount; i++)
		{
			AltSystem.printf("%s", ding);
		}
		AltSystem.printf("\n");
	}

	private static void printRowOfSamples(String i, AltProfile profile)
	{
		AltSystem.printf("[%4s] ", i);
		if (profile.samples != null)
		for(AltProfileSample aSample : profile.samples)
		{
			// Truncated to whole milliseconds, so 1,999,999 ns prints as 1.
			long milliseconds = aSample.getNanoseconds()/1000000;
			if (profile.collectHeap)
			{
				AltSystem
					.printf("%8dmS/%10d bytes | ", milliseconds, aSample.getBytes());
			}
			else
			{
				AltSystem.printf("%8dmS | ", milliseconds);
			}
		}
		AltSystem.printf("\n");
	}

	private boolean collectHeap;

	/** Gross memory snapshot of the last measurement.  */
	private AltProfileSample mark;

	/** completed samples */
	private List<AltProfileSample> samples;

	private String binName;

}

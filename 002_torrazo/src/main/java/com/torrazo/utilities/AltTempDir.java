package com.torrazo.utilities;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generate temporary directories.
 *
 *
 * <p>
 * The base file and directory are registered with deleteOnExit, so they are
 * removed when the JVM exits.
 * <p>
 * Directories are created under the directory named by the TMP environment
 * variable if it exists, otherwise under the Java default temp directory.
 *
 */
public class AltTempDir {
	/**
	 * Day numbers are taken modulo this value so the name prefix stays four digits.
	 */
	private static final int TENK = 10000;
	private static final String TMP = "TMP";
	private static File baseFile;
	private static File baseDir;
	/**
	 * Shared by all instances and never reset, so directory numbers stay unique for the life of
	 * the class.
	 */
	private static int count = 1;
	private static File baseTempDirOverride;

	private String suffix;
	private File tmpDir;
	private boolean deleteAutomatically = true;

	/*
	 * locks static fields as needed to obtain the base directory for
	 * generating unique temp dirs.
	 */
	private static synchronized File getBase() {
		if (baseDir == null) {
			try {
				// Whole days since the epoch. For example, day 19700 gives 19700 % 10000 = 9700
				// and the prefix "alt9700_".
				final long day = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
				// A null directory makes createTempFile use the default temp directory.
				final File baseTempDir = getBaseTempDir();
				final String prefix = String.format("alt%04d_", day % TENK);
				baseFile = File.createTempFile(prefix, ".tmp", baseTempDir);

				baseFile.deleteOnExit();

				final Thread cleaner = new Thread(new CleanUpOldTempDirs(
					baseFile.getParentFile(), day - 7), "Clean temp");
				cleaner.start();

				final String baseFileName = baseFile.getPath();
				// The unique .tmp file reserves the name. Dropping ".tmp" (4 chars) gives the
				// sibling directory, for example alt9700_123.tmp becomes alt9700_123.dir.
				final File base = new File(baseFileName.substring(0, baseFileName.length() - 4) + ".dir");
				if (base.mkdir()) {
					// deleteOnExit removes the directory only if it is empty by then.
					base.deleteOnExit();
					baseDir = base;
				}

			} catch (final IOException e) {
			}

			// If the directory could not be made, the placeholder file is removed. baseDir stays
			// null, so getBase returns null and a later call tries again.
			if (baseFile != null) {
				if (baseDir == null) {
					baseFile.delete();
					baseFile = null;
				}
			}

		}

		return baseDir;
	}

	private static File getBaseTempDir() {
		File result = null;

		// The override takes precedence. TMP is used only if it names a path that exists.
		if (baseTempDirOverride != null) {
			result = baseTempDirOverride;
		} else {
			final String tmpEnvVar = System.getenv(TMP);
			if (tmpEnvVar != null) {
				final File possibleTempDir = new File(tmpEnvVar);
				if (possibleTempDir.exists()) {
					result = possibleTempDir;
				}
			}
		}

		return result;
	}

	static class CleanUpOldTempDirs implements Runnable {

		private final File parentFile;
		private final int until;

		public CleanUpOldTempDirs(File parentFile, long until) {
			this.parentFile = parentFile;
			// Reduced to the same modulo-TENK scale as the day in the name prefix.
			this.until = (int) (until % TENK);
		}

		public void run() {
			final String[] leafNames = this.parentFile.list();
			if (leafNames == null) {
				return;
			}

			// Matches the names getBase creates; group 1 is the day number.
			final Pattern sopcTemp = Pattern.compile("alt(\\d+)_\\w+.(dir|tmp)");

			for (final String leafName : leafNames) {
				final Matcher matcher = sopcTemp.matcher(leafName);
				if (matcher.matches()) {
					try {
						final int day = Integer.valueOf(matcher.group(1));
						if (tooOld(day, until)) {
							final File dir = new File(parentFile, leafName);
							AltFile.deleteDirectory(dir.getPath());
						}
					} catch (final Exception e) {
					}
				}
			}
		}

		/*
		 * Day numbers wrap at TENK, so a day counts as older when it lies
		 * within the preceding half of the cycle.
		 */
		static boolean tooOld(int day, int until) {
			// Example: until 3 and day 9998 give diff 5, which is too old. Equal days give 0,
			// which is kept. A diff of 5000 or more counts as newer.
			final int diff = (TENK + until - day) % TENK;
			return 0 < diff && diff < TENK / 2;
		}

	}

	/**
	 * @param suffixEnum value whose string form is the part after the
	 *        sequence number in the directory name
	 */
	public AltTempDir(final Enum<?> suffixEnum) {
		this(suffixEnum.toString());
	}

	/**
	 * @param suffix the part after the sequence number in the directory name
	 */
	public AltTempDir(final String suffix) {
		this.suffix = suffix;
	}

	/**
	 * @return returns the File object that contains the directory.
	 */
	public File getDir() {
		return internalGetDir(false);
	}

	/**
	 * @return the File object that contains an empty directory (any existing
	 *         content is deleted first).
	 */
	public File getCleanDir() {
		return internalGetDir(true);
	}

	/*
	 * locks tmpDir field as needed to generate temporary directory.
	 */
	private synchronized File internalGetDir(boolean wantClean) {
		// A clean request deletes and recreates the same path. If deletion fails, the directory is
		// dropped and a new numbered one is made below.
		if (tmpDir != null && wantClean) {
			if (AltFile.deleteDirectory(tmpDir.getPath())) {
				tmpDir.mkdir();
			} else {
				tmpDir = null;
			}
		}

		if (tmpDir == null) {
			final File base = getBase();
			if (base == null) {
				return null;
			}
			final int id;

			// Needs the class lock, because the instance lock does not guard the static counter
			// against other instances.
			synchronized (AltTempDir.class) {
				id = count++;
			}

			// For example, id 7 and suffix "logs" give "0007_logs". Ids above 9999 print with more
			// digits.
			final String leafName = String.format("%04d_%s", id, suffix);
			final File newDir = new File(base, leafName);
			// If creation fails, tmpDir stays null and null is returned. The next call uses a new
			// id.
			if (newDir.mkdirs()) {
				this.tmpDir = newDir;
			}
		}

		return tmpDir;
	}

	/**
	 * Deletes the temporary directory and its content.
	 *
	 * @return false if the directory could not be deleted, true otherwise.
	 */
	public synchronized boolean delete() {
		return unsyncDelete();
	}

	/**
	 * Deletes the directory when this object is finalized, if automatic
	 * deletion is enabled.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (deleteAutomatically) {
			// Runs on the finalizer thread without the instance lock.
			unsyncDelete();
		}
	}

	private boolean unsyncDelete() {
		if (this.tmpDir != null) {
			if (AltFile.deleteDirectory(this.tmpDir.getPath())) {
				// Cleared only after a successful delete, so a failed delete can be retried.
				this.tmpDir = null;
			} else {
				return false;
			}
		}
		return true;
	}

	public void setDeleteAutomatically(final boolean b) {
		this.deleteAutomatically = b;
	}

	static void resetTemporaryPaths() {
		// The next getBase creates a new base. The counter is not reset, and the earlier base
		// stays registered for deletion at exit.
		AltTempDir.baseFile = null;
		AltTempDir.baseDir = null;
	}

	static void setBaseTempDirOverride(File override) {
		AltTempDir.baseTempDirOverride = override;
	}

}

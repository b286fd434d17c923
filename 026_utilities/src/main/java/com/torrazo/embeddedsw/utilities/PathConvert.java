package com.torrazo.embeddedsw.utilities;

import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * This class converts paths as needed. It supports conversion of paths among base relative, absolute and current working directory relative. The constructor takes a path and the key reference path
 * for conversion. The instance of this class stores the given paths for conversions to be done later.
 */
public class PathConvert {
    /**
     * At most one of the three path fields below is kept non-null: every setter that stores one of
     * them clears the other two. baseConversionPath is kept separately and is never cleared by
     * them.
     */
    private String cwdRelativePath = null;
    private String baseConversionPath = null;
    private String baseRelativePath = null;
    private String absolutePath = null;
    private boolean forceConversion = false;

    /**
     * Constructor takes information for conversion. The base path is key for conversion of other path representation.
     * 
     * @param force
     *            Set to true is conversion should ignore check that base path exists.
     * @param cwdRelativePath
     *            The LINUX form (always uses '/' separators ) of current working directory relative path or absolute path.
     * @param baseConversionPath
     *            The LINUX form (always uses '/' separators ) of base path key for conversion.
     */
    public PathConvert(boolean force, String cwdRelativePath, String baseConversionPath) {
        forceConversion = force;
        // A null path leaves all three path forms null, so every conversion then returns null.
        if (cwdRelativePath != null && new File(cwdRelativePath).isAbsolute()) {
            this.absolutePath = cwdRelativePath;
        } else {
            this.cwdRelativePath = cwdRelativePath;
        }
        this.baseConversionPath = baseConversionPath;

    }

    /**
     * Function returns information about forcing the conversion. It is true if conversion should ignore check that base path exists.
     * 
     * @return If true conversion should ignore check that base path exists.
     */
    public boolean isForceConversion() {
        return forceConversion;
    }

    /**
     * Return if the absolute path set to this object of the PathConvert class is absolute.
     * 
     * @return True if an absolute path is set to this object of the PathConvert class.
     */
    public boolean isAbsolute() {
        // This is true only when the path is held in absolute form. A base- or cwd-relative path
        // gives false, even when it can be resolved.
        if (this.absolutePath != null) {
            return new File(this.absolutePath).isAbsolute();
        }
        return false;

    }

    /**
     * Set the force conversion flag.
     * 
     * @param forceConversion
     *            If true then conversion should ignore check that base path exists.
     */
    public void setForceConversion(boolean forceConversion) {
        this.forceConversion = forceConversion;
    }

    /**
     * Set relative path in current working directory.
     * 
     * @param cwdRelativePath
     *            Relative path in current working directory or absolute path. It should be always LINUX form (uses '/' separators ).
     */
    public void setCwdRelativePath(String cwdRelativePath) {
        // The path must not be null, because the File constructor throws NullPointerException on
        // null.
        if (new File(cwdRelativePath).isAbsolute()) {
            this.absolutePath = cwdRelativePath;
            this.cwdRelativePath = null;
            this.baseRelativePath = null;
        } else {
            this.cwdRelativePath = cwdRelativePath;
            this.absolutePath = null;
            this.baseRelativePath = null;
        }
    }

    /**
     * Set path key for conversion from path to other representations.
     * 
     * @param baseConversionPath
     *            Path from which relative paths are based (it is always LINUX form ).
     */
    public void setBaseConversionPath(String baseConversionPath) {
        this.baseConversionPath = baseConversionPath;
    }

    /**
     * Set relative or absolute path in base directory from which relative paths are based. The path should be always LINUX form (uses '/' separators ) relative path in base directory.
     * 
     * @param baseRelativePath
     *            Relative or absolute path in base directory from which relative paths are based (always LINUX form).
     */
    public void setBaseRelativePath(final String baseRelativePath) {
        if (new File(baseRelativePath).isAbsolute()) {
            this.absolutePath = baseRelativePath;
            this.baseRelativePath = null;
            this.cwdRelativePath = null;
        } else {
            this.baseRelativePath = baseRelativePath;
            this.absolutePath = null;
            this.cwdRelativePath = null;
        }
    }

    /**
     * Set relative or absolute path in base directory from which relative paths are based. It also sets key path base directory for other conversions.
     * 
     * @param baseRelativePath
     *            Relative or absolute path in base directory from which relative paths are based (always in LINUX form).
     * @param baseConversionPath
     *            Path which is key base for conversion of other relative path forms.
     */
    public void setBaseRelativePath(final String baseRelativePath, final String baseConversionPath) {
        if (new File(baseRelativePath).isAbsolute()) {
            this.absolutePath = baseRelativePath;
            this.baseRelativePath = null;
            this.cwdRelativePath = null;
        } else {
            this.baseRelativePath = baseRelativePath;
            this.absolutePath = null;
            this.cwdRelativePath = null;
        }
        this.baseConversionPath = baseConversionPath;
    }

    /**
     * Set absolute path.
     * 
     * @param absolutePath
     *            Absolute path which should be in LINUX form
     */
    public void setAbsolutePath(String absolutePath) {
        // A relative argument is logged and ignored, leaving the previously stored path in place.
        if (!new File(absolutePath).isAbsolute()) {
            LoggingModelUtils.logStatus(Level.SEVERE, absolutePath + " is not absolute path for PathConvert method.");
            return;
        }
        this.absolutePath = absolutePath;
        this.cwdRelativePath = null;
        this.baseRelativePath = null;
    }

    /**
     * Conversion to relative path. It can convert from current working directory relative path or from absolute path. The baseConversionPath should be defined.
     * 
     * @return Relative path to base directory, or null if it cannot be computed.
     */
    public String toBaseRelativePath() {
        // The order is: the stored base-relative path as is, then the cwd-relative path, then the
        // absolute path. The stored base-relative path is not re-resolved if baseConversionPath
        // has changed since it was set.
        try {
            if (this.baseRelativePath != null) {
                return AltFile.localSlash(baseRelativePath);
            }

            if ((this.cwdRelativePath != null) && (this.baseConversionPath != null)) {
                // The cwd-relative path is resolved against the process working directory by File.
                // The force flag applies only to the absolute branch below.
                final String path = PathUtils.convertToRelativePath(new File(cwdRelativePath), new File(this.baseConversionPath));
                return AltFile.localSlash(path);
            }

            if ((this.absolutePath != null) && (this.baseConversionPath != null)) {
                final String path = PathUtils.convertToRelativePath(absolutePath, this.baseConversionPath, forceConversion);
                return AltFile.localSlash(path);
            }

            // This is also reached when no path is set at all, even though the message mentions
            // only baseConversionPath.
            LoggingModelUtils.logStatus(Level.SEVERE,
                    "PathConvert class instance 'toBaseRelativePath' method requires 'baseConversionPath' to be set.");

        } catch (IOException e) {
            LoggingModelUtils.logError(e);
        } catch (RuntimeException e) {
            LoggingModelUtils.logError(e);
        }
        return null;
    }

    /**
     * Conversion to absolute path.
     * 
     * @return The absolute path of the current path, or null if no path can be resolved or the conversion fails.
     */
    public String toAbsolutePath() {

        try {
            // The order is absolute, then base-relative, then cwd-relative. A base-relative path
            // without baseConversionPath gives null here, because setting it cleared
            // cwdRelativePath.
            if (this.absolutePath != null) {
                return AltFile.localSlash(this.absolutePath);
            }

            if ((this.baseRelativePath != null) && (this.baseConversionPath != null)) {
                final String path = PathUtils.convertToAbsolutePath(new File(this.baseConversionPath), this.baseRelativePath);
                return AltFile.localSlash(path);
            }

            if (this.cwdRelativePath == null) {
                return null;
            }

            // resolve against the current working directory
            final String path = PathUtils.convertToAbsolutePath(new File(System.getProperty("user.dir")), this.cwdRelativePath);
            return AltFile.localSlash(path);
        } catch (IOException e) {
            LoggingModelUtils.logError(e);
        } catch (RuntimeException e) {
            LoggingModelUtils.logError(e);
        }

        return null;
    }

    /**
     * Conversion to relative current working directory.
     * 
     * @return The path relative to the current working directory (user.dir), or null if no path is set or the conversion fails.
     */
    public String toCwdRelativePath() {

        try {
            if (this.cwdRelativePath != null) {
                return AltFile.localSlash(this.cwdRelativePath);
            }

            if ((this.baseRelativePath != null) && (this.baseConversionPath != null)) {
                // The path goes through its absolute form first and is then made relative to the
                // working directory.
                String path = PathUtils.convertToAbsolutePath(new File(this.baseConversionPath), this.baseRelativePath);
                path = PathUtils.convertToRelativePath(new File(path), new File(System.getProperty("user.dir")));
                return AltFile.localSlash(path);
            }

            if (this.absolutePath == null) {
                return null;
            }

            final String path = PathUtils.convertToRelativePath(this.absolutePath, System.getProperty("user.dir"), forceConversion);
            return AltFile.localSlash(path);
        } catch (IOException e) {
            LoggingModelUtils.logError(e);
        } catch (RuntimeException e) {
            LoggingModelUtils.logError(e);
        }

        return null;

    }

    /**
     * Tests whether the file (on disk) based on representation absolute, base relative or cwd relative path exists.
     * 
     * @return True if file which absolute form is set exists.
     */
    public boolean exists() {
        // The result is false when no absolute form can be computed, so a conversion error reads
        // the same as a missing file.
        if (this.toAbsolutePath() != null) {
            return new File(this.toAbsolutePath()).exists();
        }
        return false;

    }

    /**
     * Test if some of representation paths points to existing file.
     * 
     * @return True if PathConvert object can be converted to absolute path and this path is an existing file.
     */
    public boolean isFile() {
        if (this.toAbsolutePath() != null) {
            return new File(this.toAbsolutePath()).isFile();
        }
        return false;
    }

    /**
     * Returns a File object which points to path based on internal representation absolute, base relative or cwd relative path.
     * 
     * @return The File object based on internal representation absolute, base relative or cwd relative path.
     */
    public File toFile() {
        // When toAbsolutePath returns null, the File constructor throws NullPointerException.
        // Callers need a resolvable path before calling this.
        return new File(this.toAbsolutePath());
    }

}

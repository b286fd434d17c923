/*
 * Checks PathConvert and PathUtils on real files under a temporary folder. Paths are turned into
 * paths relative to a settings file's directory and back, and paths relative to the working
 * directory are turned into and out of base-relative form. Roots are canonical paths, so the
 * expected strings match resolved paths even when the temporary folder sits behind a symbolic
 * link.
 */
package com.torrazo.embeddedsw.utilities;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Paths in a settings file are kept relative to it (PathConvert with the settings file as base).
 */
public class PathConvertTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void absoluteAndBaseRelativeConvertBothWays() throws Exception
    {
        String root = tmp.getRoot().getCanonicalPath();
        File settings = new File(root, "bsp/settings.bsp");
        settings.getParentFile().mkdirs();
        settings.createNewFile();
        // The base is the settings file itself, and relative paths are taken from its directory,
        // bsp.
        String base = settings.getPath();

        assertEquals("obj", new PathConvert(true, root + "/bsp/obj", base).toBaseRelativePath());
        // Leaving bsp needs one ..: root/app/main.c becomes ../app/main.c.
        assertEquals("../app/main.c", new PathConvert(true, root + "/app/main.c", base).toBaseRelativePath());
        // without force an absolute path stays absolute
        assertEquals(root + "/app/main.c", new PathConvert(false, root + "/app/main.c", base).toBaseRelativePath());

        PathConvert relative = new PathConvert(false, null, base);
        relative.setBaseRelativePath("../app/./main.c");
        // The ./ segment disappears in the absolute form, but toBaseRelativePath returns the text
        // as it was set.
        assertEquals(root + "/app/main.c", relative.toAbsolutePath());
        // main.c was never created.
        assertFalse(relative.exists());
        assertEquals("../app/./main.c", relative.toBaseRelativePath());
    }

    @Test
    public void cwdRelativePathsResolveAgainstUserDir() throws Exception
    {
        String root = tmp.getRoot().getCanonicalPath();
        // a base that is an existing directory is itself the base; otherwise its parent is
        assertEquals(root + "/y.c", PathUtils.convertToAbsolutePath(new File(root, "x"), "y.c"));
        // From here on, x is an existing directory.
        tmp.newFolder("x");
        String cwd = new File(System.getProperty("user.dir")).getCanonicalPath();
        // The relative form depends on where the tests run, so it is computed rather than written
        // out.
        String cwdRelative = PathUtils.convertToRelativePath(root + "/x/y.c", cwd, true);

        // The trailing slash makes x the base directory.
        PathConvert pc = new PathConvert(false, cwdRelative, root + "/x/");
        assertEquals(root + "/x/y.c", pc.toAbsolutePath());
        assertEquals("y.c", pc.toBaseRelativePath());
        assertEquals(cwdRelative, PathUtils.convertRelativeToCwdRelativePath("y.c", root + "/x/"));
        assertEquals("x/y.c", PathUtils.convertCwdRelativePathToRelativePath(cwdRelative, root + "/"));
    }
}

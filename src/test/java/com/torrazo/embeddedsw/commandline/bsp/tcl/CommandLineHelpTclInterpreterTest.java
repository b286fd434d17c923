/*
 * Loads CommandLineHelpTclInterpreter a second time through a class loader that hands it
 * tcl/broken.taf in place of commandHelp.taf, and checks that its static initialization fails with
 * the expected parse error. The loader defines the interpreter from the parent's class bytes so
 * its initializer runs anew, and it delegates all other classes to the parent.
 */
package com.torrazo.embeddedsw.commandline.bsp.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

/**
 * The BSP tools' help interpreter stops loading at the first error in its TAF document (commandHelp.taf).
 */
public class CommandLineHelpTclInterpreterTest
{
    @Test
    public void firstTafErrorStopsLoading() throws Exception
    {
        // The same interpreter class, loaded where its commandHelp.taf is a broken one.
        final String name = CommandLineHelpTclInterpreter.class.getName();
        final ClassLoader parent = getClass().getClassLoader();
        ClassLoader broken = new ClassLoader(parent)
        {
            @Override
            public URL getResource(String resource)
            {
                // Any name ending in /commandHelp.taf is served from tcl/broken.taf;
                // ClassLoader.getResourceAsStream goes through getResource, so stream lookups are
                // redirected too.
                return resource.endsWith("/commandHelp.taf") ? parent.getResource("tcl/broken.taf")
                        : super.getResource(resource);
            }

            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException
            {
                // Only the interpreter is defined here; delegating it would return the parent's
                // already loaded class, which reads its resources through the parent.
                if (!className.equals(name))
                {
                    return super.loadClass(className, resolve);
                }
                try (InputStream in = parent.getResourceAsStream(className.replace('.', '/') + ".class"))
                {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(className, bytes, 0, bytes.length);
                } catch (IOException e)
                {
                    throw new ClassNotFoundException(className, e);
                }
            }
        };
        try
        {
            // With initialize set to true, the static initializer runs now and its exception
            // arrives wrapped in ExceptionInInitializerError; fail() throws AssertionError, which
            // the catch below does not take.
            Class.forName(name, true, broken);
            fail();
        } catch (ExceptionInInitializerError e)
        {
            assertEquals("TAF: broken nios2-bsp-generate-files: expected 'required' or 'optional', got 'mandatory'",
                    e.getCause().getMessage());
        }
    }
}

package com.torrazo.embeddedsw.commandline.bsp.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.embeddedsw.commandline.bsp.BspGenerateFilesCommand;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.tcl.interpreter.taf.TafCommand;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafOption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The BSP tools' TAF document (commandHelp.taf) as their help interpreter reads it, and the usage
 * text a tool prints from it.
 */
public class CommandLineHelpTclInterpreterTest
{
    @Test
    public void readsTheBspToolsDocument()
    {
        TafDocument doc = new CommandLineHelpTclInterpreter().getTafDocument();

        assertEquals(1, doc.getPackages().size());
        List<String> tools = new ArrayList<String>();
        for (TafCommand command : doc.getPackages().get(0).getCommands())
        {
            tools.add(command.getTclCommandName());
        }
        assertEquals(Arrays.asList("nios2-bsp-create-settings", "nios2-bsp-update-settings",
                "nios2-bsp-query-settings", "nios2-bsp-generate-files"), tools);
        TafOption settings = doc.getPackages().get(0).getCommands().get(0).getOptions().get(0);
        assertEquals("settings", settings.getOptionName());
        assertFalse(settings.isOptional());
        assertEquals(TafOption.TafOptionArgumentType.ONE_ARG, settings.getArgType());
    }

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
                return resource.endsWith("/commandHelp.taf") ? parent.getResource("tcl/broken.taf")
                        : super.getResource(resource);
            }

            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException
            {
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
            Class.forName(name, true, broken);
            fail();
        } catch (ExceptionInInitializerError e)
        {
            assertEquals("TAF: broken nios2-bsp-generate-files: expected 'required' or 'optional', got 'mandatory'",
                    e.getCause().getMessage());
        }
    }

    @Test
    public void helpPrintsTheToolsUsage()
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            assertTrue(AbstractBuildCommandLine.executeCommand(
                    new BspGenerateFilesCommand(new String[] {"--help"}, null)));
        } finally
        {
            System.setOut(old);
            AbstractBuildCommandLine.setOverrideLogErrorHandler(null); // drop the tool's SEVERE handler
        }
        String usage = out.toString();
        assertTrue(usage, usage.startsWith("Usage: nios2-bsp-generate-files --settings <value> --bsp-dir <value>\n"
                + "       [--librarian-path <value>] [--librarian-factory-path <value>]\n"
                + "       [--log <value>] [--silent] [--verbose] [--debug] [--help]\n"
                + "       [--extended-help] [--version]\n"
                + "    Generates the BSP files (makefiles, system.h, linker script, copied\n"));
        assertTrue(usage, usage.contains("\n  --bsp-dir <value> (required): Directory to generate the BSP files into ('.'\n"
                + "      is the current directory).\n"));
    }
}

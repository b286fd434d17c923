/*
 * Runs the example-copying tool's main in a child JVM that uses this JVM's java binary and class
 * path, and collects stdout, stderr and the exit code of each run. Each test gets a fresh
 * temporary folder, and design() puts a copy of the demo design in its hw subfolder. The tests
 * check listings, descriptions, the refusal of an unknown type, and the scripts and files written
 * beside the design.
 */
package com.torrazo.embeddedsw.cpexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * nios2-create-swexample run as its main (in a subprocess, since main always exits) on the kit's
 * example in stubs/kit/examples/software and stubs/design/demo.sopcinfo.
 */
public class CopySoftwareExampleTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Exit code and stderr of the latest run(), overwritten by each call.
     */
    private int rc;
    private String err;

    /** Runs main with the arguments; keeps the exit code and stderr, returns stdout. */
    private String run(String... args) throws Exception
    {
        List<String> command = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), CopySoftwareExample.class.getName()));
        command.addAll(Arrays.asList(args));
        File errFile = tmp.newFile();
        // stderr goes to a new temp file and only stdout is piped, so reading stdout to its end
        // before waitFor cannot stall on a full stderr pipe.
        Process p = new ProcessBuilder(command).redirectError(errFile).start();
        String out = new String(p.getInputStream().readAllBytes());
        rc = p.waitFor();
        err = new String(Files.readAllBytes(errFile.toPath()));
        return out;
    }

    private String design() throws Exception
    {
        // newFolder fails if hw already exists, so design() can be called only once per test.
        File hw = tmp.newFolder("hw");
        Files.copy(new File("stubs/design/demo.sopcinfo").toPath(), new File(hw, "demo.sopcinfo").toPath());
        // Returns the canonical path, the form the expected script text is built from.
        return new File(hw, "demo.sopcinfo").getCanonicalPath();
    }

    private static String read(File f) throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void listsAndDescribesTheKitExample() throws Exception
    {
        assertEquals("hello\n", run("--list"));
        assertEquals("Prints 'Hello from Nios II!' on stdout.\n", run("--type=hello", "--describe"));
        // Checks the exit code of the --describe run only.
        assertEquals(0, rc);
        String all = run("--describeAll");
        // The template's XML is followed by a blank line, hence the two trailing newlines.
        assertTrue(all, all.startsWith("<nios2-swexample name=\"hello\" display_name=\"Hello World\">\nA small C program"));
        assertTrue(all, all.endsWith("</nios2-swexample>\n\n"));

        // a design given by its directory is found there, whatever the working directory
        all = run("--describeAll", "--cpu-name=cpu", "--sopc-dir=" + new File(design()).getParent());
        assertTrue(all, all.startsWith("<nios2-swexample name=\"hello\""));
    }

    @Test
    public void templateNamedByItsFolderAndBrokenOneSkipped() throws Exception
    {
        String search = new File(getClass().getResource("/cpexample").toURI()).getPath();
        // Searches the test resource folder instead of the kit; exactly one template is listed, as
        // unnamed.
        assertEquals("unnamed\n", run("--list", "--search=" + search));
        // The unreadable broken/template.xml only causes a warning on stderr and does not stop the
        // listing.
        assertTrue(err, err.contains("WARNING: Could not read") && err.contains("broken/template.xml"));
    }

    @Test
    public void createCopiesTheExampleAndWritesItsScripts() throws Exception
    {
        String sopc = design();
        String hw = new File(sopc).getParent();
        run("--type=hello", "--sopc-file=" + sopc);
        assertEquals(err, 0, rc);
        // Default layout under the design folder: app/hello for the app and bsp/hal for the BSP,
        // so ../../bsp/hal seen from the app folder is software_examples/bsp/hal.
        File app = new File(hw, "software_examples/app/hello");
        assertEquals(Arrays.asList("create-this-app", "create-this-bsp", "hello.c"), Arrays.asList(sorted(app.list())));
        assertEquals("#!/bin/sh\nnios2-bsp hal " + hw + "/software_examples/bsp/hal " + sopc
            + " --set hal.stdout jtag_uart\n", read(new File(app, "create-this-bsp")));
        // The script is written executable so it can be run directly.
        assertTrue(new File(app, "create-this-bsp").canExecute());
        assertTrue(read(new File(app, "create-this-app")).contains("\nnios2-app-generate-makefile --bsp-dir ../../bsp/hal"
            + " --elf-name hello.elf --src-dir . --set APP_CFLAGS_OPTIMIZATION -O2 || exit 1\nmake\n"));

        // Given directories, CPU and ELF name; no app script.
        String other = tmp.getRoot().getCanonicalPath();
        // --cpu-name adds "--cpu-name cpu" to the BSP line, and --no-app leaves create-this-app
        // out.
        run("--type=hello", "--sopc-file=" + sopc, "--name=demo", "--app-dir=" + other + "/a", "--bsp-dir=" + other + "/b",
            "--cpu-name=cpu", "--no-app", "--silent");
        assertEquals(err, 0, rc);
        assertEquals("#!/bin/sh\nnios2-bsp hal " + other + "/b " + sopc + " --cpu-name cpu --set hal.stdout jtag_uart\n",
            read(new File(other, "a/create-this-bsp")));
        assertFalse(new File(other, "a/create-this-app").exists());
    }

    @Test
    public void unknownTypeRefused() throws Exception
    {
        String sopc = design();
        run("--type=nope", "--sopc-file=" + sopc);
        // An unknown type given with a design exits 1 and creates no software_examples folder;
        // with --describe it prints nothing and exits 255.
        assertEquals(1, rc);
        assertTrue(err, err.contains("ERROR: unknown template type 'nope'"));
        assertFalse(new File(new File(sopc).getParent(), "software_examples").exists());
        assertEquals("", run("--type=nope", "--describe"));
        assertEquals(255, rc);
    }

    private static String[] sorted(String[] names)
    {
        // Sorts in place, since File.list returns names in no fixed order.
        Arrays.sort(names);
        return names;
    }
}

/*
 * Runs the static CommandLineParser and the TAF-driven option checks of AbstractBuildCommandLine
 * through a small demo tool. The TAF script declares one command, and it is read once into one
 * interpreter that every DemoTool returns. Each run swaps System.out and System.err for in-memory
 * buffers, so the tests can read what executeCommand printed. The logged status and console are
 * cleared after every test.
 */
package com.torrazo.embeddedsw.utilities.commandline;

import static org.junit.Assert.*;

import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser.CommandLineArgument;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafReader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Command-line parsing and the TAF option checks, as every tool runs them: the constructor
 * parses, execute() calls processArgs(), and executeCommand reports a SEVERE as "SEVERE: ...".
 */
public class CommandLineParserTest
{
    /**
     * Option arities here decide the failure cases below: settings is the only required option and
     * takes one word, set takes several words, no-src takes none, and silent, verbose and debug
     * are the output levels checked for exclusion.
     */
    private static final String TAF = "taf_package demo 1.0 - {\n"
            + "  taf_command demo-tool - {\n"
            + "    help {A tool to test option checks.}\n"
            + "    option settings ONE_ARG required {Settings file.}\n"
            + "    option set MULT_ARG optional {Name and value.}\n"
            + "    option src-dir ONE_ARG optional {Source directory; may be repeated.}\n"
            + "    option no-src NO_ARG optional {No sources.}\n"
            + "    option help NO_ARG optional {Help.}\n"
            + "    option extended-help NO_ARG optional {Help with examples.}\n"
            + "    option version NO_ARG optional {Version.}\n"
            + "    option log ONE_ARG optional {Log file.}\n"
            + "    option silent NO_ARG optional {Quiet.}\n"
            + "    option verbose NO_ARG optional {More output.}\n"
            + "    option debug NO_ARG optional {Debug output.}\n"
            + "  }\n"
            + "}\n";

    /**
     * Built once when the class loads, so every DemoTool in every test shares this interpreter and
     * its parsed command.
     */
    private static final TafTclInterpreter INTERPRETER =
            new TafTclInterpreter(new TafReader().read(new StringReader(TAF)));

    static class DemoTool extends AbstractBuildCommandLine
    {
        /**
         * Set only when execute() runs; staying false shows that a run stopped before processArgs,
         * as the version and help test expects.
         */
        boolean processed;

        DemoTool(String... args)
        {
            super("demo-tool", args, null);
        }

        /**
         * Adds no checks, so the only failures the tests see are those from the TAF options and
         * from executeCommand itself.
         */
        @Override
        public void validateOptions()
        {
        }

        @Override
        public void execute() throws Exception
        {
            processed = processArgs();
        }

        @Override
        public void printExamples()
        {
        }

        @Override
        public TafTclInterpreter getTafInterpreter()
        {
            return INTERPRETER;
        }
    }

    private String out;
    private String err;

    /**
     * Returns executeCommand's result, which the tests read as success; the finally block restores
     * the real streams even if the call throws.
     */
    private boolean run(DemoTool tool)
    {
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try
        {
            return AbstractBuildCommandLine.executeCommand(tool);
        } finally
        {
            System.setOut(oldOut);
            System.setErr(oldErr);
            // The captured text is read only after the streams are restored, and each call
            // overwrites the text of the previous run.
            out = o.toString();
            err = e.toString();
        }
    }

    @After
    public void clearLoggedErrors()
    {
        // Without this, errors logged by a failing case would still be recorded when the next test
        // starts.
        LoggingModelUtils.clearStatusAndConsole();
    }

    private void assertFails(String message, String... args)
    {
        // The argument array is the assertion message, so a failure names the case that ran.
        assertFalse(Arrays.toString(args), run(new DemoTool(args)));
        // Both the specific SEVERE line and the closing "demo-tool failed." line must appear in
        // stderr.
        assertTrue(err, err.contains("SEVERE: " + message));
        assertTrue(err, err.contains("SEVERE: demo-tool failed."));
    }

    @Test
    public void optionFormsGiveNamesAndValues()
    {
        // Covers both "--name=value" and "--name value" forms, a repeated one-word option and a
        // multi-word option given three ways.
        CommandLineParser.parse(new String[] { "--settings=a.bsp", "--src-dir", "src", "--src-dir", "lib",
                "--set", "hal.x", "1", "--set=hal.y=2", "--set", "hal.z=3", "--no-src" });

        assertEquals("a.bsp", CommandLineParser.getValue("settings"));
        // With src-dir given twice, getValue returns the first occurrence while getCommandLineArgs
        // keeps both in order.
        assertEquals("src", CommandLineParser.getValue("src-dir"));
        List<CommandLineArgument> srcDirs = CommandLineParser.getCommandLineArgs("src-dir");
        assertEquals("lib", srcDirs.get(1).getValue());

        // a multi-valued option keeps its words; the first word is split at '='
        List<CommandLineArgument> sets = CommandLineParser.getCommandLineArgs("set");
        assertEquals(3, sets.size());
        assertEquals(Arrays.asList("hal.x", "1"), sets.get(0).getValueList());
        assertEquals(Arrays.asList("hal.y", "2"), sets.get(1).getValueList());
        assertEquals(Arrays.asList("hal.z", "3"), sets.get(2).getValueList());
        // getValue on a multi-word option joins its words with a space, and toString renders
        // "--set=hal.y=2" as "--set hal.y 2".
        assertEquals("hal.x 1", CommandLineParser.getValue("set"));
        assertEquals("--set hal.y 2", sets.get(1).toString());

        assertTrue(CommandLineParser.containsArgument("no-src"));
        // A present no-argument option has a null value and an empty value list, while an absent
        // one has a null list, which tells the two apart.
        assertNull(CommandLineParser.getValue("no-src"));
        assertTrue(CommandLineParser.getValueList("no-src").isEmpty());
        assertFalse(CommandLineParser.containsArgument("log"));
        assertNull(CommandLineParser.getValueList("log"));
    }

    @Test
    public void tafOptionsAreChecked()
    {
        DemoTool ok = new DemoTool("--settings", "a.bsp", "--set", "k", "v", "--src-dir", "a", "--src-dir", "b",
                "--no-src");
        // Passing err as the message shows what was logged if the run fails.
        assertTrue(err, run(ok));
        assertTrue(ok.processed);

        assertFails("Invalid option: --bogus", "--settings", "a.bsp", "--bogus");
        assertFails("Missing required option --settings", "--no-src");
        // settings takes one word, so a second word fails; no-src takes none, so "x" fails; set
        // given no word at all also fails.
        assertFails("Wrong number of arguments for option --settings", "--settings", "a.bsp", "b.bsp");
        assertFails("Wrong number of arguments for option --no-src", "--settings", "a.bsp", "--no-src", "x");
        assertFails("Wrong number of arguments for option --set", "--settings", "a.bsp", "--set");
        // Two of the three output levels are enough to trigger the exclusion error.
        assertFails("Invalid option: the --silent, --verbose, and --debug are mutually exclusive options",
                "--settings", "a.bsp", "--silent", "--debug");
    }

    @Test
    public void versionAndHelpStopBeforeTheChecks()
    {
        // --bogus would fail the checks, so a successful run with processed false shows that
        // --version returns before them.
        DemoTool version = new DemoTool("--version", "--bogus");
        assertTrue(err, run(version));
        assertFalse(version.processed);
        assertTrue(out, out.startsWith("demo-tool version "));

        DemoTool help = new DemoTool("--help");
        assertTrue(err, run(help));
        assertFalse(help.processed);
        // The help text must list the option names from the TAF script, here "settings".
        assertTrue(out, out.contains("settings"));
    }
}

/*
 * main exits the process with its result code, so each test runs the console in a child JVM with
 * the test's own classpath. console() returns the child's merged output and stores its exit status
 * in exitCode. The script test creates, sets, saves and generates a BSP through the console. It
 * then builds a second BSP in-process with BspCreateSettingsCommand and the same inputs, and
 * compares the two directory trees with volatile lines removed. The other tests check --cmd with
 * help, and that a failing script or command exits with status 1.
 */
package com.torrazo.embeddedsw.bsp.scripting.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.embeddedsw.commandline.bsp.BspCreateSettingsCommand;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * nios2-bsp-console --script and --cmd, run through main in a child JVM (main exits with the
 * result code), on stubs/design/demo.sopcinfo and the kit in stubs/kit.
 */
public class BspTclConsoleCommandLineTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by console() after each child run; read only after that call returns.
     */
    private int exitCode;

    /** Runs main with the arguments and returns its output (stdout and stderr). */
    private String console(String... args) throws Exception
    {
        // Uses the test JVM's own java binary and classpath, so the child loads the same classes
        // and finds stubs/ relative to the same working directory.
        List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), BspTclConsoleCommandLine.class.getName()));
        cmd.addAll(List.of(args));
        // Merging stderr into stdout means one read collects everything, and the child cannot
        // stall on a full unread stderr pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing stdin gives the console end of input at once, so it never sits waiting for typed
        // commands.
        p.getOutputStream().close();
        // Reads to end of stream before waiting, which returns only once the child closes its
        // output.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        // If the child is still running after 60 s, the assertion fails with the output so far;
        // exitValue would throw otherwise.
        assertTrue(out, p.waitFor(60, TimeUnit.SECONDS));
        exitCode = p.exitValue();
        return out;
    }

    private File write(String name, String text) throws Exception
    {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    /** All files under dir with their text, the generation times and the directory itself left out. */
    private static String tree(File dir) throws Exception
    {
        // The stream from Files.walk holds open directory handles, so it is closed by
        // try-with-resources.
        try (Stream<Path> files = Files.walk(dir.toPath()))
        {
            // Sorting the paths makes the order the same on any file system, so two trees with
            // equal files give equal strings.
            return files.filter(Files::isRegularFile).sorted().map(f -> {
                try
                {
                    // The absolute directory path becomes <dir>, so two BSPs in different folders
                    // compare equal. With (?m), ^ and $ match at each line, so a line containing
                    // Generated or TimeStamp is blanked but its newline stays.
                    return dir.toPath().relativize(f) + ":\n" + new String(Files.readAllBytes(f))
                        .replace(dir.getPath(), "<dir>").replaceAll("(?m)^.*(Generated|TimeStamp).*$", "");
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }).collect(Collectors.joining("\n"));
        }
    }

    @Test
    public void scriptCreatesSetsSavesAndGeneratesLikeCreateSettings() throws Exception
    {
        String sopc = new File("stubs/design/demo.sopcinfo").getAbsolutePath();
        File bsp = tmp.newFolder("console", "bsp");
        // [lindex $argv 0] is the first argument after the script path, here the bsp directory, so
        // the script saves and generates into it.
        File script = write("mk.tcl", "create_bsp hal default cpu " + sopc + "\n" + "puts [get_driver jtag_uart]\n"
            + "puts [get_cpu_name]\n" + "set_setting hal.stdout jtag_uart\n" + "puts [get_setting hal.stdout]\n"
            + "save_bsp [lindex $argv 0]/settings.bsp\n" + "generate_bsp [lindex $argv 0]\n");

        String out = console("--script", script.getPath(), bsp.getPath());
        assertEquals(out, 0, exitCode);
        // The three puts results in order: the driver for jtag_uart, the cpu name, and the stdout
        // setting just set.
        assertTrue(out, out.contains("jtag_uart_driver:1.0\ncpu\njtag_uart\n"));
        assertTrue(new String(Files.readAllBytes(new File(bsp, "system.h").toPath()))
            .contains("#define ALT_STDOUT \"/dev/jtag_uart\"\n"));

        File created = tmp.newFolder("created", "bsp");
        // Builds the same BSP in-process from the same design, the defaults script and the same
        // stdout value. If SOPC_KIT_NIOS2 is unset, getenv gives null and the script path begins
        // with "null".
        assertTrue(AbstractBuildCommandLine.executeCommand(new BspCreateSettingsCommand(new String[] { "--settings",
            created.getPath() + "/settings.bsp", "--type", "hal", "--sopc", sopc, "--script",
            System.getenv("SOPC_KIT_NIOS2") + "sdk2/bin/bsp-set-defaults.tcl", "--set", "hal.stdout", "jtag_uart",
            "--bsp-dir", created.getPath() }, PathUtils.getNios2AltEnv())));
        assertEquals(tree(created), tree(bsp));
    }

    @Test
    public void cmdRunsCommandsAndHelpWithoutWordListsCommands() throws Exception
    {
        // Three commands, each after its own --cmd: a plain puts, help with no word, which prints
        // usage and then the command names one per line, and help for an unknown word.
        String out = console("--cmd", "puts", "hello", "--cmd", "puts", "[help]", "--cmd", "puts", "[help bogus]");
        assertEquals(out, 0, exitCode);
        assertTrue(out, out.startsWith("hello\nUsage: help [<command name>]\n"));
        assertTrue(out, out.contains("\ncreate_bsp\n") && out.contains("\nset_setting\n"));
        assertTrue(out, out.contains("No help for bogus."));
    }

    @Test
    public void failingScriptOrCommandExitsWithError() throws Exception
    {
        // The script prints, then fails on an unknown command, so the run exits with 1.
        String out = console("--script", write("bad.tcl", "puts before\nno_such_command\n").getPath());
        assertEquals(out, 1, exitCode);
        assertTrue(out, out.contains("invalid command name \"no_such_command\""));

        // get_setting with no setting name fails, and main reports SEVERE and exits with 1.
        out = console("--cmd", "get_setting");
        assertEquals(out, 1, exitCode);
        assertTrue(out, out.contains("SEVERE: nios2-bsp-console failed."));
    }
}

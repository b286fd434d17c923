/*
 * Runs the create, generate, query and update BSP commands in-process through executeCommand, all
 * in one class-wide temporary folder. The @BeforeClass step copies demo.sopcinfo in and builds
 * bsp/settings.bsp and the bsp/ files once. Most tests then read that BSP, or copy its settings
 * into their own subfolder before changing anything. The run helper captures stdout and stores
 * executeCommand's result in the static ok, so each assertion on ok refers to the command run just
 * before it. Paths are passed relative to the working directory, kit scripts are found through
 * SOPC_KIT_NIOS2, and the first test also needs make installed.
 */
package com.torrazo.embeddedsw.commandline.bsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The four BSP commands run as their main does (without System.exit) on stubs/design/demo.sopcinfo
 * and the kit in stubs/kit: create (and generate) a hal BSP, generate it again elsewhere, query,
 * update; and an lwhal BSP on stubs/design/dpx.sopcinfo.
 */
public class BspCommandsTest
{
    /**
     * Shared by every test and deleted after the class, so tests must not rely on each other's
     * output except the setup's bsp/ folder.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Overwritten by every run call; read it right after the command it belongs to.
     */
    private static boolean ok;
    /**
     * Keeps the setup's result, since ok is overwritten by later runs.
     */
    private static boolean created;

    /** Runs the command through executeCommand and returns its stdout. */
    private static String run(AbstractBuildCommandLine cmd)
    {
        // Only stdout is captured; stderr still reaches the console. The finally block restores
        // the stream even when the command throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            ok = AbstractBuildCommandLine.executeCommand(cmd);
        }
        finally
        {
            System.setOut(old);
        }
        return out.toString();
    }

    /** The path of a file in the temporary folder, relative to the working directory as a user types it. */
    private static String path(String name)
    {
        // Relativizes from the absolute working directory to the temp file; working directory /a/b
        // and file /t/x give ../../t/x. Both paths must share a root, or relativize throws
        // IllegalArgumentException.
        return new File("").getAbsoluteFile().toPath().relativize(new File(tmp.getRoot(), name).toPath()).toString();
    }

    private static String abs(String name)
    {
        return new File(tmp.getRoot(), name).getPath();
    }

    private static String read(String name) throws Exception
    {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
    }

    /**
     * Prepends "--settings <path>" to the caller's arguments; query("bsp/settings.bsp", "--get",
     * "hal.stdout") makes a four-element array.
     */
    private static String query(String settings, String... args)
    {
        String[] all = new String[args.length + 2];
        all[0] = "--settings";
        all[1] = path(settings);
        System.arraycopy(args, 0, all, 2, args.length);
        return run(new BspQuerySettingsCommand(all, PathUtils.getNios2AltEnv()));
    }

    /** Creates bsp/settings.bsp with the kit's default memory regions and generates bsp/. */
    @BeforeClass
    public static void create() throws Exception
    {
        // Copied next to the bsp folder, so the settings file can name the design as
        // ../demo.sopcinfo, as createWritesSettingsAndBsp checks.
        Files.copy(new File("stubs/design/demo.sopcinfo").toPath(), new File(tmp.getRoot(), "demo.sopcinfo").toPath());
        // The environment value is joined straight onto "sdk2/...", so SOPC_KIT_NIOS2 must end
        // with a path separator. --bsp-dir makes create generate the BSP files as well.
        run(new BspCreateSettingsCommand(new String[] { "--settings", path("bsp/settings.bsp"), "--type", "hal",
            "--sopc", path("demo.sopcinfo"), "--script", System.getenv("SOPC_KIT_NIOS2") + "sdk2/bin/bsp-set-defaults.tcl",
            "--set", "hal.stdout", "jtag_uart", "--bsp-dir", path("bsp") }, PathUtils.getNios2AltEnv()));
        created = ok;
    }

    @Test
    public void createWritesSettingsAndBsp() throws Exception
    {
        // If setup failed, this stops the test before the file checks give less clear failures.
        assertTrue(created);
        String settings = read("bsp/settings.bsp");
        for (String text : new String[] { "<sch:Settings xmlns:sch=\"http://www.torrazo.com/embeddedsw/bsp/schema\">",
            "<BspType>hal</BspType>", "<SopcDesignFile>../demo.sopcinfo</SopcDesignFile>", "<Cpu>cpu</Cpu>",
            "<SchemaVersion>1.9</SchemaVersion>", "<regionName>ram</regionName>" })
            assertTrue(text, settings.contains(text));
        // (?s) lets . cross newlines, and the lazy .*? ties the value to the first <Value> after
        // the hal.stdout setting name.
        assertTrue(settings.matches("(?s).*<SettingName>hal.stdout</SettingName>.*?<Value>jtag_uart</Value>.*"));

        for (String file : new String[] { "linker.h", "memory.gdb", "mem_init.mk", "alt_sys_init.c", "summary.html",
            "HAL/src/crt0.S", "drivers/src/jtag_uart.c", "drivers/src/timer.c" })
            assertTrue(file, new File(tmp.getRoot(), "bsp/" + file).isFile());
        assertTrue(read("bsp/summary.html").contains("hal.stdout"));

        // -n makes make print its commands without running them; stderr is merged so errors become
        // the failure message.
        Process make = new ProcessBuilder("make", "-n", "-C", path("bsp")).redirectErrorStream(true).start();
        String plan = new String(make.getInputStream().readAllBytes());
        assertEquals(plan, 0, make.waitFor());
        // The commands make prints use absolute paths under the temp root, even though make was
        // given a relative -C path.
        assertTrue(plan, plan.contains("-o " + abs("bsp/obj/drivers/src/jtag_uart.o") + " " + abs("bsp/drivers/src/jtag_uart.c")));
        assertTrue(plan, plan.contains("nios2-elf-gcc -MP -MMD -c") && plan.contains(abs("bsp/HAL/src/crt0.S")));
        assertTrue(plan, plan.contains("nios2-elf-ar rcs " + abs("bsp/libhal_bsp.a")));
    }

    @Test
    public void generateWritesDesignIntoSystemHAndLinkerScript() throws Exception
    {
        // Generates from the same settings into a new folder, gen/, to show generate doesn't
        // depend on the first output.
        run(new BspGenerateFilesCommand(new String[] { "--settings", path("bsp/settings.bsp"), "--bsp-dir", path("gen") },
            PathUtils.getNios2AltEnv()));
        assertTrue(ok);
        String systemH = read("gen/system.h");
        // Each define is matched with the "#define " prefix and a trailing newline, so
        // "JTAG_UART_IRQ 0" can't match "JTAG_UART_IRQ 01".
        for (String define : new String[] { "ALT_STDOUT \"/dev/jtag_uart\"", "ALT_STDOUT_BASE 0x21028",
            "ALT_STDOUT_DEV jtag_uart", "ALT_STDOUT_TYPE \"jtag_uart\"", "ALT_STDOUT_PRESENT", "JTAG_UART_BASE 0x21028",
            "JTAG_UART_IRQ 0", "JTAG_UART_SPAN 8", "TIMER_BASE 0x21000", "TIMER_IRQ 1", "SYSID_BASE 0x21020",
            "RAM_BASE 0x10000", "RAM_SPAN 32768", "EXT_FLASH_BASE 0x800000", "EXT_FLASH_SPAN 4194304" })
            assertTrue(define, systemH.contains("#define " + define + "\n"));
        String linker = read("gen/linker.x");
        // The reset region takes the first 32 bytes of ram at 0x10000.
        assertTrue(linker, linker.contains("reset : ORIGIN = 0x10000, LENGTH = 32\n"));
        // ram then starts at 0x10000 + 32 = 0x10020, with length 32768 − 32 = 32736 (RAM_SPAN is
        // 32768).
        assertTrue(linker, linker.contains("ram : ORIGIN = 0x10020, LENGTH = 32736\n"));
        assertTrue(read("gen/public.mk").contains("BSP_SYS_LIB := hal_bsp\n"));
    }

    /** lwhal on the Nios II DPX design: the CPU's own task and instruction memories, .break, .task_table, cpu_clk. */
    @Test
    public void lwhalOnDpxDesign() throws Exception
    {
        // Copied in for the same relative-path reason as demo.sopcinfo.
        Files.copy(new File("stubs/design/dpx.sopcinfo").toPath(), new File(tmp.getRoot(), "dpx.sopcinfo").toPath());
        run(new BspCreateSettingsCommand(new String[] { "--settings", path("dpx/settings.bsp"), "--type", "lwhal",
            "--sopc", path("dpx.sopcinfo"), "--script", System.getenv("SOPC_KIT_NIOS2") + "sdk2/bin/lwhal-set-defaults.tcl",
            "--bsp-dir", path("dpx") }, PathUtils.getNios2AltEnv()));
        assertTrue(ok);
        run(new BspGenerateFilesCommand(new String[] { "--settings", path("dpx/settings.bsp"), "--bsp-dir", path("dpx") },
            PathUtils.getNios2AltEnv()));
        assertTrue(ok);
        assertTrue(read("dpx/settings.bsp").contains("<BspType>lwhal</BspType>"));
        // Query prints the bare value followed by a newline.
        assertEquals("jtag_uart\n", query("dpx/settings.bsp", "--get", "lwhal.stdout"));
        String linker = read("dpx/linker.x");
        // The two instruction regions join up: 0x80000000 + 16352 (0x3fe0) = 0x80003fe0, and 16352
        // + 32 = 16384 bytes in total.
        for (String text : new String[] { "instruction_ram_BEFORE_BREAK : ORIGIN = 0x80000000, LENGTH = 16352\n",
            "instruction_ram : ORIGIN = 0x80003fe0, LENGTH = 32\n", "task_ram : ORIGIN = 0x80400000, LENGTH = 256\n",
            "ram : ORIGIN = 0x10000, LENGTH = 32768\n", "} > instruction_ram_BEFORE_BREAK = 0x3a880100 /* NOP", "KEEP (*(.break));\n        PROVIDE (__ram_break_end = ABSOLUTE(.));\n    } > instruction_ram\n",
            "KEEP (*(.task_table));\n        PROVIDE (__ram_task_table_end = ABSOLUTE(.));\n    } > task_ram\n" })
            assertTrue(text, linker.contains(text));
        String systemH = read("dpx/system.h");
        for (String define : new String[] { "ALT_CPU_FREQ 100000000", "ALT_STDOUT_BASE 0x21028", "RAM_BASE 0x10000" })
            assertTrue(define, systemH.contains("#define " + define + "\n"));
        // The task table word equals the base of instruction_ram_BEFORE_BREAK checked above.
        assertTrue(read("dpx/task_table.S").contains(".word 0x80000000"));
    }

    @Test
    public void queryPrintsValues() throws Exception
    {
        assertEquals("jtag_uart\n", query("bsp/settings.bsp", "--get", "hal.stdout"));
        assertTrue(ok);
        // --show-names prints each setting's name before its value, on one line.
        String all = query("bsp/settings.bsp", "--get-all", "--show-names");
        assertTrue(all, all.contains("hal.stdout jtag_uart\n"));
    }

    @Test
    public void updateSetsValueThatQueryAndGenerateSee() throws Exception
    {
        // Works on a copy, so the shared bsp/settings.bsp keeps jtag_uart for the other tests.
        new File(tmp.getRoot(), "upd").mkdirs();
        Files.copy(new File(tmp.getRoot(), "bsp/settings.bsp").toPath(), new File(tmp.getRoot(), "upd/settings.bsp").toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        // --bsp-dir makes update regenerate the files, so system.h shows the new value.
        run(new BspUpdateSettingsCommand(new String[] { "--settings", path("upd/settings.bsp"), "--set", "hal.stdout", "none",
            "--bsp-dir", path("upd") }, PathUtils.getNios2AltEnv()));
        assertTrue(ok);
        assertEquals("none\n", query("upd/settings.bsp", "--get", "hal.stdout"));
        // hal.stdout none leads to /dev/null as the stdout device.
        assertTrue(read("upd/system.h").contains("#define ALT_STDOUT \"/dev/null\"\n"));
    }

    /** The version the user sets of a driver the BSP already has (2.0 in catalogue/jtag_uart_2_0 beside the kit's 1.0). */
    @Test
    public void driverVersionSetByUserIsGenerated() throws Exception
    {
        // Adds the test catalogue's 2.0 driver to the search path, then pins the driver to 1.0
        // with --cmd.
        String driver = new File(getClass().getResource("/catalogue/jtag_uart_2_0").toURI()).getPath();
        run(new BspCreateSettingsCommand(new String[] { "--settings", path("v1/settings.bsp"), "--type", "hal",
            "--sopc", path("demo.sopcinfo"), "--script", System.getenv("SOPC_KIT_NIOS2") + "sdk2/bin/bsp-set-defaults.tcl",
            "--librarian-path", "$," + driver, "--cmd", "set_driver jtag_uart_driver:1.0 jtag_uart", "--bsp-dir", path("v1") },
            PathUtils.getNios2AltEnv()));
        assertTrue(ok);
        // The exact whitespace ties the version tag to the driver name just before it.
        assertTrue(read("v1/settings.bsp").contains("<name>jtag_uart_driver</name>\n                <version>1.0</version>"));
        assertTrue(new File(tmp.getRoot(), "v1/drivers/src/jtag_uart.c").isFile());
    }

    /** A warning while the settings load (here a missing JDI file) keeps the ignored files in the saved settings. */
    @Test
    public void warningOnLoadKeepsIgnoredFiles() throws Exception
    {
        new File(tmp.getRoot(), "warn").mkdirs();
        // Pointing JdiFile at a file that doesn't exist makes loading these settings raise a
        // warning.
        Files.write(new File(tmp.getRoot(), "warn/settings.bsp").toPath(),
            read("bsp/settings.bsp").replace("<JdiFile>default</JdiFile>", "<JdiFile>missing.jdi</JdiFile>").getBytes());
        // The first update records jtag_uart.c as ignored in the settings.
        run(new BspUpdateSettingsCommand(new String[] { "--settings", path("warn/settings.bsp"), "--cmd",
            "set_ignore_file jtag_uart_driver jtag_uart.c true" }, PathUtils.getNios2AltEnv()));
        assertTrue(ok);
        // The second update loads with the warning and saves again; the ignored-file entry must
        // still be there afterwards.
        run(new BspUpdateSettingsCommand(new String[] { "--settings", path("warn/settings.bsp"), "--set", "hal.stdout", "none" },
            PathUtils.getNios2AltEnv()));
        assertTrue(ok);
        assertTrue(read("warn/settings.bsp").contains("<fileName>jtag_uart.c</fileName>"));
    }

    /** A summary.html the user keeps by ignoring it is not emptied by generate. */
    @Test
    public void ignoredSummaryIsKept() throws Exception
    {
        new File(tmp.getRoot(), "keep").mkdirs();
        Files.write(new File(tmp.getRoot(), "keep/settings.bsp").toPath(), read("bsp/settings.bsp").getBytes());
        // Marks summary.html as ignored before generate runs.
        run(new BspUpdateSettingsCommand(new String[] { "--settings", path("keep/settings.bsp"), "--cmd",
            "set_ignore_file generated summary.html true" }, PathUtils.getNios2AltEnv()));
        // User content written after create, so only the generate below could overwrite it.
        Files.write(new File(tmp.getRoot(), "keep/summary.html").toPath(), "my notes".getBytes());
        run(new BspGenerateFilesCommand(new String[] { "--settings", path("keep/settings.bsp"), "--bsp-dir", path("keep") },
            PathUtils.getNios2AltEnv()));
        assertTrue(ok);
        assertEquals("my notes", read("keep/summary.html"));
    }

    @Test
    public void unknownSettingRefused() throws Exception
    {
        // An unknown setting prints nothing and makes the command fail.
        assertEquals("", query("bsp/settings.bsp", "--get", "hal.nope"));
        assertFalse(ok);

        // Snapshot of the shared settings; none of the failing commands below may change it.
        String before = read("bsp/settings.bsp");
        run(new BspUpdateSettingsCommand(new String[] { "--settings", path("bsp/settings.bsp"), "--set", "hal.nope", "1" },
            PathUtils.getNios2AltEnv()));
        assertFalse(ok);
        // Two bad command lines: one without --settings, and one with the unknown option --bogus.
        for (String[] args : new String[][] { { "--set", "hal.stdout", "none" },
            { "--settings", path("bsp/settings.bsp"), "--set", "hal.stdout", "none", "--bogus" } })
        {
            AbstractBuildCommandLine.setOverrideLogErrorHandler(null); // drop the SEVERE handlers of the commands run before
            run(new BspUpdateSettingsCommand(args, PathUtils.getNios2AltEnv()));
            assertFalse(ok);
        }
        // The file is unchanged byte for byte after all three failed updates.
        assertEquals(before, read("bsp/settings.bsp"));
    }
}

/*
 * Runs the BSP create-settings and generate-files commands in-process through
 * AbstractBuildCommandLine.executeCommand, using the handoff directories and sopcinfo files under
 * stubs/design/hps. Each test then checks the text the commands wrote: devicetree.dts, config.mk,
 * generic.mk, or the printed log. Every test gets a fresh TemporaryFolder, so the paths abs()
 * builds never clash between tests. The output helper sends System.out and System.err to one
 * buffer so tests can assert on messages, such as the SEVERE line for a missing emif.xml or the
 * list printed for --type ?. The first test also compiles the generated tree with the external dtc
 * tool, so dtc must be on the PATH.
 */
package com.torrazo.embeddedsw.bsp.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.embeddedsw.commandline.bsp.BspCreateSettingsCommand;
import com.torrazo.embeddedsw.commandline.bsp.BspGenerateFilesCommand;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HPS BSP types through the commands as their main runs them (without System.exit), on the
 * hand-made handoff directories and design in stubs/design/hps and the kit in stubs/kit.
 */
public class HpsBspTest
{
    /**
     * Relative path, so it resolves against the working directory; the tests must run from the
     * folder that holds stubs/.
     */
    private static final String HPS = "stubs/design/hps/";

    /**
     * A new empty directory for each test method, deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns executeCommand's success flag, so tests can assert on it instead of on an exit code.
     */
    private boolean create(String... args)
    {
        return AbstractBuildCommandLine.executeCommand(new BspCreateSettingsCommand(args, PathUtils.getNios2AltEnv()));
    }

    /**
     * Regenerates into bspDir from an existing settings file, with no other options.
     */
    private boolean generate(String settings, String bspDir)
    {
        return AbstractBuildCommandLine.executeCommand(new BspGenerateFilesCommand(new String[] { "--settings", settings,
            "--bsp-dir", bspDir }, PathUtils.getNios2AltEnv()));
    }

    /**
     * Decodes with the platform default charset.
     */
    private String read(String name) throws Exception
    {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
    }

    private String abs(String name)
    {
        return new File(tmp.getRoot(), name).getPath();
    }

    @Test
    public void bootloaderWritesDeviceTreeAndConfigMakefileFromHandoff() throws Exception
    {
        // Passing --bsp-dir makes create also write the BSP files, which is why devicetree.dts and
        // config.mk can be read without a separate generate call.
        assertTrue(create("--settings", abs("bsp/settings.bsp"), "--type", "uboot", "--preloader-settings-dir",
            HPS + "handoff", "--sopc", HPS + "arria10_hps.sopcinfo", "--bsp-dir", abs("bsp")));

        String dts = read("bsp/devicetree.dts").replaceAll("\t/\\*.*\\*/", "");
        // Each fragment doubles as the failure message, so a failed assertion names the missing
        // text.
        for (String text : new String[] { "bootargs = \"console=ttyS0,115200\";", "flag-true;", "early-release-fpga-config;",
            "clock-frequency = <25000000>;", "clock-frequency = <100000000>;",
            "i_uart_0: serial@0xffc02000 {\n\t\tcompatible = \"snps,dw-apb-uart\";\n\t\treg = <0xffc02000 0x00000100>;",
            "lcr = <0x00000007>;", "pinctrl-single,function-mask = <0x0000000f>;",
            "<0x00000000 0x00000008>,\n\t\t\t\t<0x00000004 0x0000000f>;",
            "fpgabridge@0 {\n\t\tcompatible = \"altr,socfpga-hps2fpga-bridge\";\n\t\tinit-val = <1>;",
            "fpgabridge@3 {\n\t\tcompatible = \"altr,socfpga-fpga2sdram0-bridge\";\n\t\tinit-val = <0>;" })
            assertTrue(text, dts.contains(text));

        String configMk = read("bsp/config.mk");
        // The leading and trailing newlines make each check match a whole line, not a longer
        // variable with the same prefix.
        assertTrue(configMk, configMk.contains("\nBSP_TYPE := uboot\n") && configMk.contains("\nCONFIG_WATCHDOG := 1\n"));
        assertTrue(configMk, configMk.contains("# Enable the watchdog\n"));

        // Merging stderr into stdout gives one log, which becomes the failure message if dtc
        // rejects the file.
        Process dtc = new ProcessBuilder("dtc", "-I", "dts", "-O", "dtb", "-o", abs("dt.dtb"), abs("bsp/devicetree.dts"))
            .redirectErrorStream(true).start();
        // Reads all output before waitFor, so a full pipe can't block dtc while the test waits for
        // it to exit.
        String log = new String(dtc.getInputStream().readAllBytes());
        assertEquals(log, 0, dtc.waitFor());
    }

    /** Without --sopc the built-in Arria 10 design is used; generate-files reads the handoff dir back from the settings. */
    @Test
    public void bootloaderWithoutDesignUsesBuiltInDesign() throws Exception
    {
        assertTrue(create("--settings", abs("bsp/settings.bsp"), "--type", "uboot", "--preloader-settings-dir",
            HPS + "handoff"));
        // Here create gets no --bsp-dir, so only the settings file exists until generate runs
        // below.
        assertTrue(read("bsp/settings.bsp").contains("<Cpu>arm_a9_0</Cpu>"));
        assertTrue(generate(abs("bsp/settings.bsp"), abs("gen")));
        String dts = read("gen/devicetree.dts");
        assertTrue(dts, dts.contains("lcr = <0x00000007>;") && dts.contains("<0x00000000 0x00000008>,"));
    }

    /** A driver naming a register interface itself (catalogue/hps_uart_2_0), register masks written in hex, a register without size. */
    @Test
    public void bootloaderTakesInterfaceRegisterPropertyAndHexMasks() throws Exception
    {
        // The copy changes two things: the mask 4294967295 is written as 0xffffffff, the same
        // value 2^32−1, and "12,32," loses its size and becomes "12,,".
        File sopc = new File(tmp.getRoot(), "hex.sopcinfo");
        Files.write(sopc.toPath(), new String(Files.readAllBytes(new File(HPS + "arria10_hps.sopcinfo").toPath()))
            .replace(",read-write,4294967295,", ",read-write,0xffffffff,").replace("12,32,", "12,,").getBytes());
        String driver = new File(getClass().getResource("/catalogue/hps_uart_2_0").toURI()).getPath();
        assertTrue(create("--settings", abs("bsp/settings.bsp"), "--type", "uboot", "--preloader-settings-dir",
            HPS + "handoff", "--sopc", sopc.getPath(), "--librarian-path", "$," + driver, "--bsp-dir", abs("bsp")));
        // The expected lcr and mask values match the decimal case in the first test, so hex masks
        // and a missing size must give the same output.
        String dts = read("bsp/devicetree.dts");
        assertTrue(dts, dts.contains("lcr = <0x00000007>;") && dts.contains("pinctrl-single,function-mask = <0x0000000f>;"));
    }

    @Test
    public void missingEmifXmlIsAnErrorNotACrash() throws Exception
    {
        // Copies the two XML files into a private handoff folder, so deleting one below leaves the
        // shared stubs untouched.
        File handoff = tmp.newFolder("handoff");
        for (String f : new String[] { "hps.xml", "emif.xml" })
            Files.copy(new File(HPS + "handoff", f).toPath(), new File(handoff, f).toPath());
        assertTrue(create("--settings", abs("bsp/settings.bsp"), "--type", "uboot", "--preloader-settings-dir",
            handoff.getPath(), "--sopc", HPS + "arria10_hps.sopcinfo"));
        // Deleted only after create, so the file is missing for generate alone.
        new File(handoff, "emif.xml").delete();

        // generate's return value is dropped; only the log text is judged.
        String log = output(() -> generate(abs("bsp/settings.bsp"), abs("bsp")));
        assertTrue(log, log.contains("SEVERE: Cannot read the preloader settings: ") && log.contains("emif.xml"));
        // The missing file must be reported as a logged error, not as a stack trace.
        assertFalse(log, log.contains("NullPointerException"));
    }

    /** A Cyclone V handoff offers the generic types; the generic BSP writes only what the OS callback writes. */
    @Test
    public void genericBspRunsOnlyTheOsCallback() throws Exception
    {
        assertTrue(create("--settings", abs("bsp/settings.bsp"), "--type", "generic_os", "--preloader-settings-dir",
            HPS + "cyclone5_handoff", "--bsp-dir", abs("bsp")));
        // The exact equality means generic.mk holds this single line and nothing else.
        assertEquals("CROSS_COMPILE := arm-eabi-\n", read("bsp/generic.mk"));
        // Two entries: the settings file and generic.mk, so no other file was generated.
        assertEquals(2, new File(tmp.getRoot(), "bsp").list().length);
    }

    /** The handoff's device family picks the types offered: ARRIA10 the bootloader ones, CYCLONEV the generic ones. */
    @Test
    public void typesOfferedFollowDeviceFamily() throws Exception
    {
        String a10 = typesFor("handoff"), c5 = typesFor("cyclone5_handoff");
        // endsWith requires the types line to be the last thing printed.
        assertTrue(a10, a10.endsWith("Available BSP types are: [uboot]\n"));
        assertTrue(c5, c5.endsWith("Available BSP types are: [generic_os]\n"));
    }

    private String typesFor(String handoff)
    {
        // "?" as the type makes create print the available types rather than build a BSP.
        return output(() -> create("--settings", abs("q.bsp"), "--type", "?", "--preloader-settings-dir", HPS + handoff));
    }

    /** Runs a command and returns what it printed on stdout and stderr. */
    private static String output(BooleanSupplier command)
    {
        // Saves both streams so the finally block can restore them even when the command throws.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once.
        System.setOut(new PrintStream(bytes, true));
        // Stderr goes to the same new stream, so both kinds of output share one buffer in the
        // order they were written.
        System.setErr(System.out);
        try
        {
            command.getAsBoolean();
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        // Decodes the buffer with the platform default charset.
        return bytes.toString();
    }
}

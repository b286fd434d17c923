/*
 * Loads the demo design through the SOPC system model and compares the CPU, address map, clock,
 * system ID and flash results with hand-written expectations. Other tests load variants of the
 * design made by regex or text edits and check how the model copes. load fetches the model with
 * getInstance, so setUp and tearDown clear it around each test, and tests that load twice clear or
 * reset it in between. A logging handler attached in setUp records each status message as "LEVEL:
 * message", and logged searches that record for the reports a broken design should produce.
 */
package com.torrazo.embeddedsw.swinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemUtilities;
import com.torrazo.embeddedsw.swinfo.utils.ICpuInfo;
import com.torrazo.embeddedsw.swinfo.utils.SopcUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loads the hand-made design stubs/design/demo.sopcinfo (and variants of it) the way the BSP tools do. */
public class SopcSystemModelTest {
    /**
     * A relative path is resolved against the working directory, so the tests must run from the
     * directory that holds stubs.
     */
    private static final File DEMO = new File("stubs/design/demo.sopcinfo");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by handler and read by logged, with one entry per record.
     */
    private final List<String> log = new ArrayList<String>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord r) {
            log.add(r.getLevel() + ": " + r.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void setUp() {
        // Clearing before each test means its first load starts from a cleared model rather than
        // one left by an earlier test.
        SopcSystemModel.clearInstance();
        LoggingModelUtils.addStatusHandler(handler);
    }

    @After
    public void tearDown() {
        // Removing the handler stops later tests' messages from reaching this test's list.
        LoggingModelUtils.removeStatusHandler(handler);
        SopcSystemModel.clearInstance();
    }

    private static ISopcSystemModel load(File design) {
        ISopcSystemModel model = SopcSystemModel.getInstance();
        model.setSopcinfoFile(design);
        return model;
    }

    private static String demo() throws IOException {
        return new String(Files.readAllBytes(DEMO.toPath()), StandardCharsets.UTF_8);
    }

    /** A design file holding the demo with the regex replaced (which must occur). */
    private File variant(String name, String regex, String replacement) throws IOException {
        String text = demo();
        // (?s) lets . match newlines, so the regex may be found anywhere in the file; the
        // assertion stops a variant from silently equalling the demo.
        assertTrue(regex, text.matches("(?s).*" + regex + ".*"));
        // replaceAll changes every occurrence, not only the first.
        return write(name, text.replaceAll(regex, replacement));
    }

    private File write(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private boolean logged(String text) {
        // Matches against the list's toString, so the text may appear in any message or level.
        return log.toString().contains(text);
    }

    private static String names(List<SopcModule> modules) {
        List<String> names = new ArrayList<String>();
        for (SopcModule m : modules) {
            names.add(m.getName());
        }
        return names.toString();
    }

    private static String devices(SopcMasterGroup group) {
        StringBuilder sb = new StringBuilder();
        for (SopcConnectedDevice d : group.getConnectedDevices()) {
            sb.append(String.format("%s 0x%x/0x%x %s%s irq=%d/%d [%s]\n", d.getSlaveDesc(), d.getBaseAddress(),
                    d.getSpan(), d.isInstructionAccessible() ? "I" : "", d.isDataAccessible() ? "D" : "",
                    d.getIrqNumber(), d.getIrqInterruptControllerID(), SopcUtils.getAttributesString(d)));
        }
        return sb.toString();
    }

    @Test
    public void demoDesignGivesTheCpuItsSlavesSysidAndFlash() {
        ISopcSystemModel m = load(DEMO);

        // findCpus reads the file directly, apart from the model loaded above.
        assertEquals("[cpu]", names(SopcSystemUtilities.findCpus(DEMO)));
        assertEquals("Nios II", m.getCpuArchitecture().getHumanName());
        SopcMasterGroup group = m.getCpuMasterGroup();
        assertEquals("cpu [data_master, instruction_master]", group.getMasterGroupDesc() + " " + group.getMasterNames());
        // -1/-1 marks a device without an interrupt; both devices that have IRQs go to controller
        // 0.
        assertEquals("ram 0x10000/0x8000 ID irq=-1/-1 [memory]\n"
                + "cpu 0x20800/0x800 ID irq=-1/-1 []\n"
                + "timer 0x21000/0x20 D irq=1/0 [timer]\n"
                + "sysid 0x21020/0x8 D irq=-1/-1 []\n"
                + "jtag_uart 0x21028/0x8 D irq=0/0 [printable]\n"
                + "ext_flash 0x800000/0x400000 D irq=-1/-1 [flash, memory]\n", devices(group));

        ICpuInfo cpu = m.getCpuInfo();
        assertEquals(0x10000, cpu.getResetAddress());
        assertEquals(0x10020, cpu.getExceptionAddress());
        assertEquals(0x20820, cpu.getBreakAddress());
        assertEquals("", cpu.getArchRevMachineName());
        assertEquals(0x3a880100L, cpu.getNopInstructionBigEndian());
        SopcClockConnection clock = m.getCpuModule().getSopcClockConnections().get(0);
        // The first clock connection names the CPU's clock input and gives its rate, 50000000.
        assertEquals("cpu.clk 50000000", clock.getSystemConnectionName() + " " + clock.getFrequency());

        assertEquals("0x21020 0x12345678 1700000000",
                m.getSystemIdBase() + " " + m.getSystemIdHash() + " " + m.getSystemTimestamp());
        assertEquals(1, m.getFlashMemories().size());
        assertEquals("ext_flash", m.getFlashMemories().get(0).getSlaveDesc());
        assertEquals("[cpu, ram, timer, sysid, jtag_uart, ext_flash]", m.getBspSopcModules().toString());
        assertTrue(m.validate());
    }

    @Test
    public void swinfoWrittenFromTheDesignReadsBackTheSameModel() throws Exception {
        SopcSystem system = SopcSystemUtilities.getSopcDesign(DEMO);
        File swinfo = new File(tmp.getRoot(), "demo.swinfo");
        assertTrue(system.write(swinfo.getPath()));

        ISopcSystemModel m = load(swinfo);
        // The match is non-greedy, so each comment is removed on its own and the text between two
        // comments stays in the comparison.
        String noDate = "<!--.*?-->";
        // Comments are stripped on both sides, so only the written elements must round-trip.
        assertEquals(system.toXml().replaceAll(noDate, ""), m.getSopcSystem().toXml().replaceAll(noDate, ""));
        assertEquals(0x10020, m.getCpuInfo().getExceptionAddress());
        assertEquals("0x12345678", m.getSystemIdHash());
    }

    @Test
    public void missingVectorSlaveIsReportedAndLeavesTheVectorUnset() throws Exception {
        // Every ram.s1 reference becomes a slave that does not exist, so the reset and exception
        // vectors cannot be placed.
        ISopcSystemModel m = load(variant("ghost.sopcinfo", "<value>ram.s1</value>", "<value>ghost.s1</value>"));

        ICpuInfo cpu = m.getCpuInfo();
        assertNull(cpu.getResetDeviceName());
        // An unplaced vector reads as -1 rather than zero.
        assertEquals(-1, cpu.getResetAddress());
        assertEquals(-1, cpu.getExceptionAddress());
        assertTrue(log.toString(), logged("ghost.s1"));
        // CPU infos without reset and exception devices still compare
        assertEquals(cpu, m.getCpuArchitecture().createCpuInfo(m.getCpuModule()));
    }

    @Test
    public void cpuWithoutClockOrClockRateStillLoads() throws Exception {
        // With no clock-typed interface the CPU has no clock connections, but its vectors still
        // resolve.
        ISopcSystemModel m = load(variant("noclock.sopcinfo", "<type>clock</type>", "<type>conduit</type>"));
        assertTrue(m.getCpuModule().getSopcClockConnections().isEmpty());
        assertEquals(0x10000, m.getCpuInfo().getResetAddress());

        // Cleared before the second load so the model built from the first variant is not reused.
        SopcSystemModel.clearInstance();
        // Without (?s) the non-greedy match stays within one line, so only the clockRate parameter
        // element is removed.
        m = load(variant("norate.sopcinfo", "<parameter name=\"clockRate\">.*?</parameter>", ""));
        assertEquals(0, m.getCpuModule().getSopcClockConnections().get(0).getFrequency());
        // The missing rate shows as frequency 0, with nothing logged.
        assertFalse("a missing clockRate is not reported: " + log, logged("clockRate"));
    }

    @Test
    public void irqSenderWithoutAddressablePointHasNoIrqAndIsReported() throws Exception {
        // Removing the link from the timer's interrupt sender to its slave drops the timer's IRQ
        // and logs a warning.
        ISopcSystemModel m = load(variant("noirqslave.sopcinfo",
                "<parameter name=\"associatedAddressablePoint\"><value>timer.s1</value></parameter>", ""));
        SopcConnectedDevice timer = m.getCpuMasterGroup().getDeviceBySlaveDescOrNull("timer");
        assertFalse(timer.hasIrq());
        assertTrue(log.toString(), logged("WARNING: Missing system parameter \"associatedAddressablePoint\""));
    }

    @Test
    public void mastersInDifferentAddressGroupsGiveNoCpuInfo() throws Exception {
        // Without (?s), . stops at line ends, so the match covers the instruction_master line and
        // the next one; $1 keeps both lines and drops the addressGroup 1 parameter, and the
        // masters then fall into separate groups.
        ISopcSystemModel m = load(variant("twogroups.sopcinfo",
                "(instruction_master.*\n.*)<parameter name=\"addressGroup\"><value>1</value></parameter>", "$1"));
        assertEquals(2, m.getCpuModule().getMasterGroups().size());
        // A CPU whose masters are split across address groups gets no CPU info, which fails
        // validation.
        assertNull(m.getCpuInfo());
        assertFalse(m.validate());
    }

    @Test
    public void unreadableDesignIsReported() throws Exception {
        // A cut-off start tag makes the file unparsable; the model leaves the system null and logs
        // the file name.
        ISopcSystemModel m = load(write("broken.sopcinfo", "<EnsembleReport name="));
        assertNull(m.getSopcSystem());
        assertTrue(log.toString(), logged("broken.sopcinfo"));
    }

    @Test
    public void moduleWithTwoSlavesIsOneBspModule() throws Exception {
        // The tail of ram's existing memory block; the replacement appends a second block after it
        // for slave s2 at 0x18000, with an avalon_slave interface s2 added after the QPF_DIR
        // assignment.
        String block = "<name>ram.s1</name><baseAddress>0x10000</baseAddress><span>0x8000</span></memoryBlock>";
        String text = demo().replace(block, block + "<memoryBlock><isBridge>false</isBridge><moduleName>ram</moduleName>"
                + "<slaveName>s2</slaveName><name>ram.s2</name><baseAddress>0x18000</baseAddress><span>0x100</span></memoryBlock>")
                .replace("<value>QPF_DIR</value></assignment>", "<value>QPF_DIR</value></assignment>"
                + "<interface name=\"s2\" kind=\"avalon_slave\"><type>avalon</type><isStart>false</isStart></interface>");
        ISopcSystemModel m = load(write("tworamslaves.sopcinfo", text));

        // Slave descriptions are listed in name order and split ram into ram_s1 and ram_s2, while
        // the BSP module list below still names ram once.
        assertEquals("[cpu, ext_flash, jtag_uart, ram_s1, ram_s2, sysid, timer]", m.getCpuMasterGroup().getSlaveDescs().toString());
        assertEquals("[cpu, ram, timer, sysid, jtag_uart, ext_flash]", m.getBspSopcModules().toString());
    }

    @Test
    public void cpuNameChoosesAmongTwoCpus() throws Exception {
        String text = demo();
        // The search relies on the two-space indent of the module line and on a newline right
        // after its closing tag; end then points just past that newline.
        int start = text.indexOf("  <module name=\"cpu\"");
        int end = text.indexOf("</module>", start) + "</module>\n".length();
        // Only the quoted name and the demo_sys.cpu path reference are renamed; other text that
        // contains cpu stays as it is.
        String cpu2 = text.substring(start, end).replace("\"cpu\"", "\"cpu2\"").replace("demo_sys.cpu\"", "demo_sys.cpu2\"");
        // The copy goes right after the original module.
        ISopcSystemModel m = load(write("two.sopcinfo", text.substring(0, end) + cpu2 + text.substring(end)));

        assertEquals("[cpu, cpu2]", names(m.getCpuModules()));
        // With two CPUs and no name set, the model picks none, so validation fails.
        assertNull(m.getCpuModule());
        assertFalse(m.validate());

        m.setPhysicalCpuName("cpu2");
        assertEquals("cpu2", m.getCpuInfo().getSopcModule().getName());
        assertTrue(m.validate());

        m.setPhysicalCpuName("nosuch");
        // An unknown name leaves no CPU chosen and is logged.
        assertNull(m.getCpuModule());
        assertTrue(log.toString(), logged("nosuch"));
    }

    @Test
    public void resetThenDesignWithAnotherCpuArchitectureFindsItsCpu() throws Exception {
        ISopcSystemModel m = load(DEMO);
        File dpx = variant("dpx.sopcinfo", "<value>Nios II</value>", "<value>Nios II DPX</value>");
        // reset comes before setSopcinfoFile, and the test then expects the architecture read from
        // the renamed design rather than from the demo.
        m.reset();
        m.setSopcinfoFile(dpx);
        assertEquals("Nios II DPX", m.getCpuArchitecture().getHumanName());
        assertEquals("cpu", m.getCpuModule().getName());
    }
}

/*
 * Builds hal BSPs from a copy of the demo design in a class-wide temporary folder and checks them
 * through their public objects, reading failures from the SEVERE records that a log handler
 * collects. The librarian and the handler are installed once in librarian() before any test, and
 * the handler is undone in restoreHandlers() after the last one. clearMessages() empties both the
 * logging model and the collected list before each test, so every check on severe sees only that
 * test's messages. Each test creates its own BSP in a subfolder named after it, so no two tests
 * share a settings file.
 */
package com.torrazo.embeddedsw.bsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.embeddedsw.bsp.generator.linker_x.ILinkerXGenerator;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;
import com.torrazo.embeddedsw.bsp.generator.linker_x.SectionMapping;
import com.torrazo.embeddedsw.bsp.utils.LibraryUtils;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the BSP jobs rest on, on a hal BSP of stubs/design/demo.sopcinfo built through BspFactory:
 * the settings file round trip, the default linker regions and sections, region overlap, and the
 * driver chosen for each module.
 */
public class BspSettingsRulesTest
{
    /**
     * Shared by every test of the class, so the copied design stays in place until the last test
     * has run.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** SEVERE messages logged while a test runs. */
    private static final List<String> severe = new ArrayList<String>();

    /**
     * Path of the copied design, set once in librarian() and passed to every BspFactory.create
     * call.
     */
    private static String sopc;

    @BeforeClass
    public static void librarian() throws Exception
    {
        File design = new File(tmp.getRoot(), "demo.sopcinfo");
        // The tests work on a copy inside the temporary folder rather than on the file under
        // stubs/design.
        Files.copy(new File("stubs/design/demo.sopcinfo").toPath(), design.toPath());
        sopc = design.getPath();
        // BspFactory receives a librarian built for the copied design before any test calls create
        // or open.
        BspFactory.setLibrarian(LibraryUtils.createLibrarian(null, null, PathUtils.getNios2AltEnv(), sopc));
        // Only SEVERE records are kept, and getMessage gives the raw text without parameters
        // filled in, so tests can match prefixes such as "Memory region ".
        AbstractBuildCommandLine.setOverrideLogErrorHandler(new Handler()
        {
            @Override
            public void publish(LogRecord record)
            {
                if (record.getLevel().equals(Level.SEVERE))
                    severe.add(record.getMessage());
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        });
    }

    @AfterClass
    public static void restoreHandlers()
    {
        // Undoes the handler installed in librarian() once every test of the class has run.
        AbstractBuildCommandLine.setOverrideLogErrorHandler(null);
    }

    @Before
    public void clearMessages()
    {
        // Clears the shared logging model as well as the list, so messages left by an earlier test
        // cannot pass or fail this one.
        LoggingModelUtils.clearStatusAndConsole();
        severe.clear();
    }

    /** A new hal BSP for the design's only CPU, with the kit's default settings script run on it. */
    private static IBsp create(String name) throws Exception
    {
        IBsp bsp = BspFactory.create("hal", "default", new File(tmp.getRoot(), name + "/settings.bsp"), sopc, null, null);
        // The script path is the SOPC_KIT_NIOS2 value joined directly to sdk2/bin, so that value
        // must end with a separator.
        bsp.executeTclScript(System.getenv("SOPC_KIT_NIOS2") + "sdk2/bin/bsp-set-defaults.tcl", null,
            new ArrayList<String>());
        return bsp;
    }

    private static TreeMap<String, String> regions(ILinkerXGenerator linker)
    {
        // A TreeMap orders regions by name, which gives toString a stable order to compare
        // against.
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (MemoryRegion region : linker.getCurrentMemoryRegions())
            map.put(region.getName(), region.getDevice().getSlaveDesc() + "+" + region.getOffset() + ":" + region.getLength());
        return map;
    }

    @Test
    public void defaultRegionsAndSectionsUseTheResetMemory() throws Exception
    {
        ILinkerXGenerator linker = create("defaults").getLinkerXGenerator();
        // The reset region takes the first 32 bytes of ram and the ram region takes the rest, 32 +
        // 32736 = 32768 bytes, while ext_flash keeps all 4194304 bytes from offset 0.
        assertEquals("{ext_flash=ext_flash+0:4194304, ram=ram+32:32736, reset=ram+0:32}", regions(linker).toString());
        for (String section : new String[] { ".text", ".rodata", ".rwdata", ".bss", ".heap", ".stack" })
            assertEquals(section, "ram", linker.getSectionMapping(section).getRegionName());
        assertTrue(severe.toString(), severe.isEmpty());
    }

    @Test
    public void settingsSurviveSaveAndLoad() throws Exception
    {
        IBsp bsp = create("round");
        bsp.setSettingValueString("hal.stdout", "jtag_uart");
        // This shrinks ram to 16384 bytes from offset 32, so it ends at 16416, where scratch
        // begins and runs 16352 bytes to 32768; the two regions meet without overlapping.
        bsp.getLinkerXGenerator().updateMemoryRegion("ram", "ram", "32", "16384");
        bsp.getLinkerXGenerator().addMemoryRegion("scratch", "ram", "16416", "16352");
        bsp.getLinkerXGenerator().updateSectionMapping(".bss", "scratch");
        bsp.setIgnoreFile("jtag_uart_driver", "HAL/src/jtag_uart.c", true);
        bsp.save();

        // The saved file is opened as a new BSP, so every check below reads only what save()
        // wrote.
        IBsp loaded = BspFactory.open(bsp.getBspSettingsFile());
        assertEquals("jtag_uart", loaded.getSettingValueString("hal.stdout"));
        // Comparing whole maps means the changed ram, the new scratch and the untouched reset and
        // ext_flash must all come back.
        assertEquals(regions(bsp.getLinkerXGenerator()), regions(loaded.getLinkerXGenerator()));
        assertEquals("scratch", loaded.getLinkerXGenerator().getSectionMapping(".bss").getRegionName());
        assertTrue(loaded.isIgnoredFile("jtag_uart_driver", "HAL/src/jtag_uart.c"));
        // Saving an unchanged loaded BSP must leave it not dirty.
        loaded.save();
        assertFalse(loaded.isDirty());
        assertTrue(severe.toString(), severe.isEmpty());
    }

    @Test
    public void overlappingRegionStopsGeneration() throws Exception
    {
        IBsp bsp = create("overlap");
        // The range 0x100 to 0x200 (256 to 512) lies inside ram, which spans 32 to 32768; sizes
        // here are hex strings, while the other tests use decimal.
        bsp.getLinkerXGenerator().addMemoryRegion("scratch", "ram", "0x100", "0x100");
        File dir = new File(tmp.getRoot(), "overlap");
        bsp.generate(new PathConvert(false, dir.getPath(), bsp.getBspSettingsFile().getPath()));

        assertTrue(severe.toString(), severe.contains("BSP generation failed"));
        // The overlap message must be the first SEVERE record, and the general failure message
        // must appear somewhere in the list.
        assertTrue(severe.toString(), severe.get(0).startsWith("Memory region "));
        assertTrue(severe.get(0), severe.get(0).contains("overlaps memory region"));
        // A failed generation must leave no linker.x in the folder.
        assertFalse(new File(dir, "linker.x").exists());
    }

    @Test
    public void driverOfEachModuleMatchesItsHardwareClassUnlessSetToNone() throws Exception
    {
        IBsp bsp = create("drivers");
        ISoftwareElementSupport support = bsp.getSoftwareElementSupport();
        List<String> drivers = new ArrayList<String>();
        for (String module : Arrays.asList("cpu", "jtag_uart", "timer", "sysid", "ram"))
            drivers.add(module + "=" + (support.getDriver(module) == null ? null : support.getDriver(module).getName()));
        assertEquals("[cpu=nios2_cpu_driver, jtag_uart=jtag_uart_driver, timer=timer_driver, sysid=sysid_driver, ram=null]",
            drivers.toString());

        // Setting timer to none must persist, so after save and reopen getDriver returns null.
        bsp.setDriver("timer", "none", null);
        bsp.save();
        assertNull(BspFactory.open(bsp.getBspSettingsFile()).getSoftwareElementSupport().getDriver("timer"));
        assertTrue(severe.toString(), severe.isEmpty());
    }
}

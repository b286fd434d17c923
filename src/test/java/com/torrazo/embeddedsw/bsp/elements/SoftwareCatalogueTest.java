/*
 * Builds catalogue cards from test *_sw.tcl scripts in the classpath resources, keeping only
 * IBaseSoftwareElement cards of the "driver_element" kind. The first test checks one card's name,
 * version and tags. It then checks the driver element made from that card: its settings, source
 * paths and assignments. The second test passes the cards from a multi-driver directory to
 * SoftwareElementSupport. It checks which drivers match the demo design's timer module and which
 * of them is picked as best.
 */
package com.torrazo.embeddedsw.bsp.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.embeddedsw.bsp.SoftwareElementSupport;
import com.torrazo.embeddedsw.bsp.utils.LibraryUtils;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The catalogue of software elements: *_sw.tcl scripts analysed by the 009 factory, found through
 * the librarian, and the driver chosen for a hardware module.
 */
public class SoftwareCatalogueTest
{
    /**
     * Resolves the name under /catalogue on the classpath. Going through toURI turns escaped
     * characters such as spaces back into a real path. This works only while the resources are
     * plain files, not inside a jar.
     */
    private static File data(String name) throws Exception
    {
        return new File(SoftwareCatalogueTest.class.getResource("/catalogue/" + name).toURI());
    }

    private static Collection<ICatalogCard> driverCards(File dir) throws Exception
    {
        // The glob takes every *_sw.tcl script in dir. Only cards for IBaseSoftwareElement of the
        // "driver_element" kind are returned.
        return LibraryUtils.getCatalogCards(
                LibraryUtils.createLibrarian(dir.getPath() + "/*_sw.tcl", null, PathUtils.getNios2AltEnv(), null),
                IBaseSoftwareElement.class, "driver_element");
    }

    @Test
    public void scriptBecomesCatalogueCardWithItsElement() throws Exception
    {
        File dir = data("element");
        Collection<ICatalogCard> cards = driverCards(dir);

        // The element directory holds exactly one driver script, so there is exactly one card.
        assertEquals(1, cards.size());
        ICatalogCard card = cards.iterator().next();
        assertEquals("test_uart_driver", card.getName());
        assertEquals("2.1", card.getVersion().getShortString());
        assertEquals("test_uart", card.getTag(ECatalogCardTag.SW_DRIVER_ASSOCIATED_HW_MODULE));
        assertEquals("hal,lwhal", card.getTag(ECatalogCardTag.SW_DRIVER_OS_TYPE));

        // The card carries the element class, and each newInstance call builds a new driver
        // element from the script.
        IDriverElement driver = (IDriverElement) card.getObject(IElementClass.class).newInstance();
        assertEquals("1.5", driver.getBaseCompatibleHWVersion().getShortString());
        assertTrue(driver.isInitializable());
        assertEquals("drivers", driver.getBspSubdirectory());
        assertEquals(Collections.singleton("HAL/src/test_uart.c"), driver.getCSourcePaths());
        // The root directory is the script's own directory, as an absolute path.
        assertEquals(dir.getAbsolutePath(), driver.getRootDirectoryPath());
        assertEquals("115200", driver.getValueString("test_uart_driver.baud"));
        assertEquals("Baud rate in bits per second", driver.getSetting("test_uart_driver.baud").getDescription());
        // The assignment comes back as a Long, 115200, not as the string that getValueString
        // gives.
        assertEquals(115200L, driver.getAssignments().get("TEST_UART_BAUD"));
    }

    @Test
    public void driverMatchingPicksNewestCompatibleDriverOfModuleClass() throws Exception
    {
        // timer_driver 1.0, 2.0 and 3.0 (which needs hardware 5.0) serve interval_timer;
        // uart_driver 9.0 serves jtag_uart. The design's timer is an interval_timer of version 1.0.
        SoftwareElementSupport support = new SoftwareElementSupport(null, driverCards(data("timers")),
                Collections.<ICatalogCard>emptyList());
        // The timer is an interval_timer at hardware 1.0. timer_driver 1.0 and 2.0 match it. 3.0
        // is left out because it needs hardware 5.0, and uart_driver is left out because it serves
        // another module class.
        Set<IDriverElement> candidates = support.getCandidateDriversForModule(
                SopcSystem.createFromSopcinfo("stubs/design/demo.sopcinfo").getModule("timer"));

        List<String> versions = new ArrayList<String>();
        for (IDriverElement driver : candidates)
        {
            versions.add(driver.getName() + ":" + driver.getVersion());
        }
        // The set has no fixed order, so the name:version strings are sorted before they are
        // compared.
        Collections.sort(versions);
        assertEquals("[timer_driver:1.0, timer_driver:2.0]", versions.toString());
        // Of the two candidates, the higher version, 2.0, is chosen over 1.0.
        assertEquals("2.0", support.getBestCandidateSoftwarePackage(candidates).getVersion().toString());
    }
}

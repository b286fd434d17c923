/*
 * Drives BspModelProxy the way the editor's tasks and panels do. Each test starts from a hal BSP
 * created on stubs/design/demo.sopcinfo in its own temporary folder. Model changes that the editor
 * makes on the Swing event thread are made here with EventQueue.invokeAndWait. flushEventQueue
 * then drains any work posted to the queue before the assertions read the model or the files. The
 * global logging mode is captured when JUnit builds each test instance and restored after each
 * test. The two tests that build windows are skipped when headless and carry timeouts, because
 * they wait on the event thread.
 */
package com.torrazo.embeddedsw.bsp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.embeddedsw.bsp.editor.tools.file.SaveBspTask;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.LinkerScriptTool;
import com.torrazo.embeddedsw.bsp.editor.tools.linker.device.AddMemoryDeviceDlg;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IDerivedMemoryDevice;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditorTool;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's jobs on the model side, through {@link BspModelProxy} as the editor tasks and panels call it:
 * New BSP, Open, a setting changed in the element editor, a memory region added, Export Tcl and Generate;
 * and one start of the editor window (needs a display, e.g. Xvfb; skipped when headless).
 */
public class BspEditorTest
{
    /**
     * Fresh directory per test, so each test's BSP and exported files start empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced in createBsp before every test.
     */
    private BspModelProxy model;
    /**
     * Points into the bsp folder, which is also the generate directory in the generate test.
     */
    private File settings;
    /**
     * Read when JUnit builds the test instance, before createBsp runs, so it holds the mode from
     * before this test.
     */
    private final LoggingModelUtils.LoggingMode loggingMode = LoggingModelUtils.getLoggingMode();

    /** File > New BSP: what NewBspTask does, hal on the demo design. */
    @Before
    public void createBsp() throws Exception
    {
        // Resolved against the working directory, so the tests must run from the folder holding
        // stubs/.
        File sopc = new File("stubs/design/demo.sopcinfo").getAbsoluteFile();
        settings = new File(tmp.getRoot(), "bsp/settings.bsp");
        model = new BspModelProxy(null);
        model.setLibrarianPaths(null, null);
        // "cpu" is the processor name in the demo design; BspCommandsTest finds <Cpu>cpu</Cpu> in
        // settings made from the same file.
        model.createBsp(settings, "hal", "default", sopc.getPath(), null, "cpu", "", false, false);
        // createBsp can leave work on the event queue; drain it so the settings file and model are
        // final.
        flushEventQueue();
    }

    /** The editor and createBsp change the global logging mode; give other tests theirs back. */
    @After
    public void restoreLoggingMode()
    {
        LoggingModelUtils.setLoggingMode(loggingMode);
    }

    /**
     * Each invokeAndWait returns only after every event queued before it has run. Three rounds
     * also let events posted by those events run, up to three levels deep. Must not be called from
     * the event thread, where invokeAndWait throws.
     */
    private static void flushEventQueue() throws Exception
    {
        for (int i = 0; i < 3; i++) {
            EventQueue.invokeAndWait(() -> { });
        }
    }

    private static String read(File file) throws Exception
    {
        // Decodes as UTF-8, independent of the platform charset.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private IOsElement hal()
    {
        // Takes the first OS element; a hal BSP is expected to have one, and an empty set would
        // throw NoSuchElementException.
        return model.getBsp().getOsElements().iterator().next();
    }

    @Test
    public void newBspWritesTheSettingsFileAndTheExportAnchor() throws Exception
    {
        String text = read(settings);
        assertTrue(text, text.contains("<BspType>hal</BspType>"));
        assertTrue(text, text.contains("hal.stdout"));
        // createBsp already leaves a previous-settings file on disk under this prefix; the export
        // test below shows a Tcl export depends on the model's earlier state.
        assertTrue(model.getPreviousSettingsFile().getName().startsWith("temp-export-settings-anchor"));
        assertTrue(model.getPreviousSettingsFile().isFile());
    }

    @Test
    public void openReadsTheSettingsFileAndSetsTheGenerateDirectory() throws Exception
    {
        // A second proxy, so the open path is tested without state left over from createBsp.
        BspModelProxy opened = new BspModelProxy(null);
        opened.openBsp(settings);
        flushEventQueue();

        assertEquals("hal", opened.getBsp().getOperatingSystem());
        assertEquals(settings.getPath(), opened.getBspSettingsLocation().getPath());
        // Canonical paths make the comparison ignore relative segments or links in either form of
        // the folder.
        assertEquals(settings.getParentFile().getCanonicalPath(),
                new File(opened.getGenerateDirectory().toAbsolutePath()).getCanonicalPath());
    }

    @Test
    public void changedSettingIsExportedAsTclUntilSaved() throws Exception
    {
        // Changed on the event thread, as the element editor does.
        EventQueue.invokeAndWait(() -> hal().setValue("hal.stdout", "none"));
        File tcl = tmp.newFile("d.tcl");

        // A true result with a set_setting line means the change is seen as a difference from the
        // earlier state.
        assertTrue(model.exportBspTclScript(tcl));
        assertTrue(read(tcl), read(tcl).contains("set_setting hal.stdout none"));

        // After the save, nothing differs, so a second export reports false.
        model.saveBsp(false);
        assertTrue(read(settings).contains("none"));
        assertFalse(model.exportBspTclScript(tmp.newFile("again.tcl")));
    }

    /** File > Save: the unsaved flag stays set while the settings file can't be written. */
    @Test
    public void saveClearsTheUnsavedFlagOnlyWhenWritten() throws Exception
    {
        EventQueue.invokeAndWait(() -> hal().setValue("hal.stdout", "none"));
        // Sets the flag directly, so the test checks only whether the save clears it.
        model.setUnsavedChanges(true);
        settings.delete();
        // A directory in place of the file makes writing the settings fail.
        assertTrue(settings.mkdirs()); // a folder where the settings file goes
        // The task may finish on the event queue, hence the flush before the flag is read.
        new SaveBspTask(model).run(null);
        flushEventQueue();
        assertTrue(model.hasUnsavedChanges());

        // delete succeeds because the folder is empty, letting the second save write the file.
        assertTrue(settings.delete());
        new SaveBspTask(model).run(null);
        flushEventQueue();
        assertFalse(model.hasUnsavedChanges());
        assertTrue(read(settings).contains("none"));
    }

    /**
     * Depth-first search by component name through nested containers; returns the first match, or
     * null when no component has that name.
     */
    private static Component find(Container container, String name)
    {
        for (Component c : container.getComponents()) {
            Component found = name.equals(c.getName()) ? c : c instanceof Container ? find((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Linker Script > Add Memory Device: OK makes the device with the init file parameter name typed in. */
    @Test(timeout = 120000)
    public void addMemoryDeviceTakesTheInitFileParameterName() throws Exception
    {
        // BspEditor builds frames, which fail without a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        BspEditor editor = new BspEditor(model, true, BspEditor.EditorMode.BSP, EditorSessionPreferences.getInstance(getClass()));
        // All dialog work runs in one event-thread task, so the assertions after it see the
        // finished device.
        EventQueue.invokeAndWait(() -> {
            IEditorTool<BspModelProxy> linker = null;
            // Keeps the last LinkerScriptTool in the list; linker stays null if there is none.
            for (IEditorTool<BspModelProxy> tool : editor.getTools()) {
                linker = tool instanceof LinkerScriptTool ? tool : linker;
            }
            AddMemoryDeviceDlg dlg = new AddMemoryDeviceDlg(linker);
            // init builds the fields that find looks up by name.
            dlg.init();
            ((JTextField) find(dlg, "device_name")).setText("user_ram");
            ((JTextField) find(dlg, "base_address")).setText("0x1000000");
            ((JTextField) find(dlg, "mem_init_param_name")).setText("MY_INIT_FILE");
            JTextField size = (JTextField) find(dlg, "size");
            size.setText("0x1000");
            // Fires the size field's action listeners, as pressing Enter in it would.
            size.postActionEvent();
            ((JButton) find(dlg, "ok_button")).doClick();
            // Disposes the frame so no window outlives the test.
            editor.getFrame().dispose();
        });
        // The device made by the dialog is read back as IDerivedMemoryDevice to reach its init
        // file parameter name.
        IDerivedMemoryDevice device = (IDerivedMemoryDevice) model.getBsp().getLinkerXGenerator().getMemoryDevice("user_ram");
        assertEquals("MY_INIT_FILE", device.getInitFileParameterName());
    }

    @Test
    public void memoryRegionIsAddedOnlyWithValidNumbers() throws Exception
    {
        // The region is placed on the first memory device the model lists.
        String device = model.getMemoryDevices().iterator().next().getSlaveDesc();

        // "0x100" parses as hex, 256 bytes; "lots" is not a number, so that region must not be
        // created.
        model.addLinkerMemoryRegion("my_region", "0x100", device, "0");
        model.addLinkerMemoryRegion("bad_region", "lots", device, "0");

        assertEquals(device, model.getLinkerMemoryRegion("my_region").getDevice().getSlaveDesc());
        // 0x100 is 256, so the hex text was parsed, not kept as a string.
        assertEquals(0x100, model.getLinkerMemoryRegion("my_region").getLength());
        assertNull(model.getLinkerMemoryRegion("bad_region"));
        // The flag shows that at least one add attempt marked the model unsaved.
        assertTrue(model.hasUnsavedChanges());
    }

    @Test
    public void generateWritesTheBspFilesIntoTheGenerateDirectory() throws Exception
    {
        File dir = settings.getParentFile();
        model.setGenerateDirectory(new PathConvert(false, dir.getPath(), settings.getPath()));
        // The files are checked right after the call, so generateBsp must finish writing them
        // before it returns.
        model.generateBsp();

        assertTrue(new File(dir, "system.h").isFile());
        assertTrue(new File(dir, "linker.x").isFile());
        assertTrue(new File(dir, "summary.html").isFile());
        assertNotNull(model.getBsp());
    }

    @Test(timeout = 120000)
    public void editorWindowOpensTheBspWithItsTabs() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Built as the command line would build it: tool name plus the --settings arguments.
        BspEditorApp app = BspEditorFactory.newInstance("nios2-bsp-editor",
                new String[] {"--settings", settings.getPath()});
        AbstractBuildCommandLine.setOverrideLogErrorHandler(null); // as main does: no exception on SEVERE messages
        // execute blocks until the editor ends, so it runs on its own thread. An exception here
        // ends only that thread; the polling loop then runs until the timeout fails the test.
        Thread editorThread = new Thread(() -> {
            try {
                app.execute();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        editorThread.start();
        // Polls every 200 ms until the editor exists and its title ends with the settings path,
        // meaning the BSP has been opened.
        while (app.getBspEditor() == null || !app.getBspEditor().getFrame().getTitle().endsWith(settings.getPath())) {
            Thread.sleep(200);
        }
        List<String> tabs = new ArrayList<String>();
        EventQueue.invokeAndWait(() -> {
            // The editor component is a split pane whose top part holds the tab pane; it is read
            // on the event thread.
            JTabbedPane pane = (JTabbedPane) ((JSplitPane) app.getBspEditor().getComponent()).getTopComponent();
            for (int i = 0; i < pane.getTabCount(); i++) {
                tabs.add(pane.getTitleAt(i));
            }
        });
        assertEquals(Arrays.asList("Main", "Software Packages", "Drivers", "Linker Script", "Enable File Generation",
                "Target BSP Directory"), tabs);
        assertTrue(app.getBspEditor().getFrame().isShowing());

        // Ends the editor, letting execute return so the join can finish.
        app.getBspEditor().editorFinished();
        editorThread.join();
        // A frame that is no longer displayable has been disposed.
        assertFalse(app.getBspEditor().getFrame().isDisplayable());
    }
}

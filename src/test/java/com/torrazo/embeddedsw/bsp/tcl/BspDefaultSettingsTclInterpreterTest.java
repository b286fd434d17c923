package com.torrazo.embeddedsw.bsp.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.embeddedsw.bsp.generator.export_tcl.TclScriptDataSet;
import com.torrazo.embeddedsw.bsp.generator.export_tcl.TclScriptExporter;
import com.torrazo.embeddedsw.utilities.TclUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * BSP Tcl scripting as the console and the --cmd/--script options run it: each TAF command calls
 * the manipulator method of the same word count.
 */
public class BspDefaultSettingsTclInterpreterTest
{
    /**
     * Fails with the interpreter's error string as the message, and returns the result of the
     * script's last command.
     */
    private static String eval(BspDefaultSettingsTclInterpreter interp, String script)
    {
        assertTrue(interp.getErrorString(), TclUtils.evalScript(interp, script, null, "test"));
        return interp.getJaclInterpreter().getResult().toString();
    }

    @Test
    public void commandsCallTheManipulatorByWordCount() throws Exception
    {
        String sopcinfo = new File("stubs/design/demo.sopcinfo").getAbsolutePath();
        BspDefaultSettingsTclInterpreter interp = new BspDefaultSettingsTclInterpreter(null);

        eval(interp, "create_bsp hal default cpu " + sopcinfo);
        eval(interp, "set_setting hal.stdout jtag_uart");
        assertEquals("jtag_uart", eval(interp, "get_setting hal.stdout"));
        // get_module_name with no word or one word: two overloads; Java results become Tcl values
        assertEquals("UNNAMED_MODULE_INSTANCE ram 0 1",
                eval(interp, "list [get_module_name] [get_module_name ram] [is_flash ram] [is_flash ext_flash]"));

        // Neither call goes through eval: set_setting with one word has no manipulator overload of
        // that count, and set_logging_mode refuses an unknown mode.
        assertFalse(TclUtils.executeTclCommand("set_setting", Arrays.asList("hal.stdout"), interp));
        assertFalse(TclUtils.executeTclCommand("set_logging_mode", Arrays.asList("bogus"), interp));

        // the editor's exported script gives set_driver its driver word first
        TclScriptDataSet changes = new TclScriptDataSet();
        // A removed driver is exported so that get_driver then answers "none".
        changes.removeDriver("jtag_uart");
        eval(interp, new TclScriptExporter(changes).export());
        assertEquals("none", eval(interp, "get_driver jtag_uart"));
    }
}

package com.torrazo.embeddedsw.bsp.scripting.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The interactive console keeps its interpreter until the end of its input, though execute() asks
 * to dispose it right after starting the console (the InterpreterInstantiator stand-in keeps it while
 * a console is attached), and then ends with status 0 as "exit" does.
 */
public class InteractiveConsoleTest
{
    @Test
    public void promptServesCommandsUntilEndOfInput() throws Exception
    {
        // With no arguments the class starts the interactive prompt.
        Process console = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java", "-cp", System.getProperty("java.class.path"), BspTclConsoleCommandLine.class.getName())
                .redirectErrorStream(true).start();
        try
        {
            // Closing stdin after the two lines is the end of input that ends the console; left
            // open, waitFor times out.
            try (OutputStream in = console.getOutputStream())
            {
                in.write("set x 5\nputs [expr {$x * 2}]\n".getBytes(StandardCharsets.US_ASCII));
            }
            assertTrue("console still running", console.waitFor(60, TimeUnit.SECONDS));
            String out = new String(console.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
            // The console prints its "% " prompt before each command's output.
            assertTrue(out, out.contains("% 10\n"));
            assertEquals(out, 0, console.exitValue());
        } finally
        {
            // Ends the child if waitFor timed out; it has no effect on a child that already
            // exited.
            console.destroyForcibly();
        }
    }
}

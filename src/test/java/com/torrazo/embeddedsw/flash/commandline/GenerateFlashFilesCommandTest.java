/*
 * Runs the flash-file generator in-process on the demo design and checks the shell script it
 * writes and the flash files it converts, or that it refuses bad placements. The flash models are
 * shared singletons, so they are reset before each test and between runs within a test, and each
 * run starts from cleared models. Every test works in a fresh temporary folder with its own binary
 * and ELF.
 */
package com.torrazo.embeddedsw.flash.commandline;

import static org.junit.Assert.*;

import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * nios2-flash-programmer-generate on stubs/design/demo.sopcinfo (CFI flash ext_flash at 0x800000, span 0x400000,
 * CPU reset in ram at 0x10000), run as main does (without System.exit), with the kit's tool stand-ins.
 */
public class GenerateFlashFilesCommandTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File elf;
  private File bin;

  /** A binary, and an ELF made with objcopy whose .cpu section names the CPU. */
  @Before
  public void makeFiles() throws Exception
  {
    // Clears the shared flash models left by an earlier test.
    ModelUtilities.resetModels();
    bin = tmp.newFile("data.bin");
    Files.write(bin.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
    File cpu = tmp.newFile("cpu.txt");
    Files.write(cpu.toPath(), "cpu".getBytes());
    elf = new File(tmp.getRoot(), "hello.elf");
    // objcopy wraps the 8 raw bytes as an ELF and adds a .cpu section holding the text cpu;
    // inheritIO sends its output to the test log.
    Process objcopy = new ProcessBuilder("objcopy", "-I", "binary", "-O", "elf32-little", "--add-section",
        ".cpu=" + cpu, bin.getPath(), elf.getPath()).inheritIO().start();
    assertEquals(0, objcopy.waitFor());
  }

  private boolean run(String... args)
  {
    // Returns executeCommand's result, so the caller asserts either success or refusal.
    return AbstractBuildCommandLine.executeCommand(new GenerateFlashFilesCommand(args, PathUtils.getNios2AltEnv()));
  }

  @Test
  public void convertsAndProgramsIntoTheFlash() throws Exception
  {
    String flash = new File(tmp.getRoot(), "flash").getPath();
    String script = new File(tmp.getRoot(), "script").getPath();
    assertTrue(run("--sopcinfo=stubs/design/demo.sopcinfo", "--flash-dir=" + flash, "--script-dir=" + script,
        "--add-bin", bin.getPath(), "ext_flash", "0x100000", "--add-elf", elf.getPath(), "ext_flash",
        "--program-flash", "--erase-all", "--go", "--cable=USB-1"));

    // Both strings are built by concatenation, so they rely on getNios2Home ending with a
    // separator.
    String kitBin = PathUtils.getNios2AltEnv().getNios2Home() + "bin/";
    String boot = PathUtils.getNios2AltEnv().getNios2Home() + "components/altera_nios2/boot_loader_cfi.srec";
    List<String> lines = Files.readAllLines(new File(script, "flash_programmer.sh").toPath());
    // Worked numbers: the binary goes in at offset 0x100000 and is programmed at the flash base
    // 0x800000; the ELF conversion runs from base 0x800000 to end 0x800000 + 0x400000 = 0xc00000
    // with reset at 0x10000; ../flash resolves from script/ to the flash folder beside it.
    assertEquals(Arrays.asList("#!/bin/sh",
        kitBin + "bin2flash --input=\"" + bin + "\" --output=\"../flash/data_ext_flash.flash\" --location=0x100000",
        kitBin + "nios2-flash-programmer \"../flash/data_ext_flash.flash\" --base=0x800000 '--cable=USB-1'"
            + " --program --erase-all",
        kitBin + "elf2flash --input=\"" + elf + "\" --output=\"../flash/hello_ext_flash.flash\" --boot=\"" + boot
            + "\" --base=0x800000 --end=0xc00000 --reset=0x10000",
        kitBin + "nios2-flash-programmer \"../flash/hello_ext_flash.flash\" --base=0x800000 '--cable=USB-1'"
            + " --program --go"),
        commandsOf(lines));
    assertTrue(new File(flash, "data_ext_flash.flash").length() > 0);
    assertTrue(new File(flash, "hello_ext_flash.flash").length() > 0);
  }

  /** The script without its echo lines. */
  private static List<String> commandsOf(List<String> lines)
  {
    List<String> commands = new ArrayList<String>();
    for (String line : lines)
      if (!line.startsWith("echo "))
        commands.add(line);
    return commands;
  }

  @Test
  public void refusesFilesTheFlashCannotTake()
  {
    String flash = new File(tmp.getRoot(), "flash").getPath();
    // Names a memory other than the design's ext_flash, and the run fails.
    assertFalse(run("--sopcinfo=stubs/design/demo.sopcinfo", "--flash-dir=" + flash,
        "--add-bin", bin.getPath(), "nor_flash", "0"));
    ModelUtilities.resetModels();
    // Offset 0x400000 equals the flash span, so the file would start just past the end of
    // ext_flash.
    assertFalse(run("--sopcinfo=stubs/design/demo.sopcinfo", "--flash-dir=" + flash,
        "--add-bin", bin.getPath(), "ext_flash", "0x400000"));
    ModelUtilities.resetModels();
    // --silent does not turn the refusal into success.
    assertFalse(run("--sopcinfo=stubs/design/demo.sopcinfo", "--flash-dir=" + flash, "--silent",
        "--add-bin", bin.getPath(), "ext_flash", "0x400000"));
    // None of the refused runs leaves a flash file behind.
    assertFalse(new File(flash, "data_ext_flash.flash").exists());
  }
}

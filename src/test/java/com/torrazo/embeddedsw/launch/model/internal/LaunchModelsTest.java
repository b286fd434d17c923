/*
 * Builds small ELF files with objcopy, adding one named section per fact, and feeds them to the
 * launch models. Setting the ELF file on ElfQueryModel is the single input. The tests read the CPU
 * name, devices and system ID back from it and check that the same values reach ConnectionModel as
 * comparison targets. They also check that ModelSimModel derives its testbench path from the ELF
 * file's project directory and system name.
 */
package com.torrazo.embeddedsw.launch.model.internal;

import static org.junit.Assert.*;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.ConnectionModel;
import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.IModelSimModel;
import com.torrazo.embeddedsw.launch.model.internal.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.IMessage;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The launch window's models on ELF files made here with objcopy, whose added sections hold the facts the
 * Nios II tools store in an ELF file (.cpu, .sysid_hash, ...; the words little-endian).
 */
public class LaunchModelsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** An ELF file with the sections given as name, content pairs. */
  private File elf(Object... sections) throws Exception
  {
    // The four payload bytes are only the binary input that objcopy converts; the facts under test
    // live in the added sections.
    File payload = tmp.newFile();
    Files.write(payload.toPath(), new byte[] { 0x3a, 0x00, 0x00, 0x00 });
    // The output name is fixed, so a second call in one test would overwrite the first file; each
    // test here makes only one.
    File elf = new File(tmp.getRoot(), "hello.elf");
    List<String> command = new ArrayList<String>();
    command.add("objcopy");
    command.add("-I");
    command.add("binary");
    command.add("-O");
    command.add("elf32-little");
    // Arguments come in name, content pairs, so an odd count would index past the end at
    // sections[i + 1].
    for (int i = 0; i < sections.length; i += 2)
    {
      File content = tmp.newFile();
      Object value = sections[i + 1];
      // Byte arrays are written as they are; anything else is written as the bytes of its toString
      // in the platform's default charset.
      Files.write(content.toPath(), value instanceof byte[] ? (byte[]) value : value.toString().getBytes());
      command.add("--add-section");
      command.add(sections[i] + "=" + content);
    }
    command.add(payload.getPath());
    command.add(elf.getPath());
    // A nonzero exit code fails the test before any model sees the file, and so does objcopy
    // missing from the path, since start then throws.
    assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    return elf;
  }

  @Test
  public void chosenElfGivesItsCpuDevicesAndSystemId() throws Exception
  {
    // The words are little-endian: 78 56 34 12 reads as 0x12345678, 20 10 02 00 as 0x21020, and 00
    // 4e 72 53 as 0x53724e00, which is 1400000000.
    File elf = elf(".cpu", "cpu", ".stdout_dev", "jtag_uart",
        ".sysid_hash", new byte[] { 0x78, 0x56, 0x34, 0x12 },
        ".sysid_base", new byte[] { 0x20, 0x10, 0x02, 0x00 },
        ".sysid_time", new byte[] { 0x00, 0x4e, 0x72, 0x53 });
    IElfQueryModel elfQueryModel = ElfQueryModel.getInstance();
    elfQueryModel.setElfFile(elf);

    assertEquals("cpu", elfQueryModel.getElfCpuName());
    assertEquals("jtag_uart", elfQueryModel.getElfStdoutDevice());
    // No stdin section was added, so the device comes back null rather than empty.
    assertNull(elfQueryModel.getElfStdinDevice());
    assertEquals("0x12345678", elfQueryModel.getElfSysIdHash());
    assertEquals("0x21020", elfQueryModel.getElfSysIdBase());
    assertEquals("1400000000", elfQueryModel.getElfSysIdTimeStamp());
    // Without a simulation section the flag is FALSE, not null.
    assertEquals(Boolean.FALSE, elfQueryModel.getElfSimulationEnabled());
    // the connection checks the target's system ID against the ELF file's
    IConnectionModel connectionModel = ConnectionModel.getInstance();
    assertEquals("0x21020", connectionModel.getCompareSystemIdBase());
    assertEquals("0x12345678", connectionModel.getCompareSystemIdHash());
    assertEquals("1400000000", connectionModel.getCompareTimestamp());
  }

  @Test
  public void modelSimNeedsTheTestbenchOfAQsysSystem() throws Exception
  {
    File project = tmp.newFolder("project");
    File modelSimDir = tmp.newFolder("modelsim");
    // vsim exists before setModelSimPath; the assertions below then show the missing testbench as
    // the only SEVERE error.
    assertTrue(new File(modelSimDir, "vsim").createNewFile());
    IModelSimModel modelSimModel = ModelSimModel.getInstance();
    modelSimModel.setModelSimPath(modelSimDir);
    ElfQueryModel.getInstance().setElfFile(
        elf(".qsys", "1", ".quartus_project_dir", project.getPath(), ".sopc_system_name", "demo"));
    // The expected path joins .quartus_project_dir with .sopc_system_name plus "_tb.spd", giving
    // project/demo_tb.spd.
    File spd = new File(project, "demo_tb.spd");
    assertEquals(spd, modelSimModel.getSpdPath());

    // Clearing first keeps messages from earlier activity out of the list collected below.
    StatusModel.getInstance().clear();
    assertFalse(modelSimModel.validate());
    List<String> errors = new ArrayList<String>();
    for (IMessage message : StatusModel.getInstance().getMessages(Level.SEVERE))
      errors.add(message.getMessage());
    assertEquals(List.of(Messages.getString("ModelSimModel.19")), errors);

    // Creating the .spd file is the only change between the failing and the passing validate.
    assertTrue(spd.createNewFile());
    assertTrue(modelSimModel.validate());
  }
}

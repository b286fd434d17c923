package com.torrazo.embeddedsw.flash.model.internal;

import static org.junit.Assert.*;

import com.torrazo.embeddedsw.flash.model.IFileModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.utils.CommandExporter;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The commands a memory tab of the flash programmer window shows for a file added to its model
 * (stubs/design/demo.sopcinfo: CFI flash ext_flash at 0x800000): the look-ahead export, which runs nothing.
 */
public class MemoryFilesModelTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void addedFileGetsItsConversionAndProgrammingCommand() throws Exception
  {
    ModelUtilities.resetModels();
    ISopcSystemModel sopcSystemModel = SopcSystemModel.getInstance();
    sopcSystemModel.setSopcinfoFile(new File("stubs/design/demo.sopcinfo").getAbsoluteFile());
    File flashDir = new File(tmp.getRoot(), "flash");
    FlashSettingsModel.getInstance().setFlashFilesDir(flashDir.getPath());
    IMemoryFilesModel memory = MemoryFilesModel.newInstance();
    memory.setFlashMemory(sopcSystemModel.getFlashMemories().get(0));
    memory.setCpuModule(sopcSystemModel.getCpuModule());

    // what the memory tab's Add button does with a chosen binary whose offset was then set
    File bin = tmp.newFile("data.bin");
    IFileModel fileModel = FileModel.newInstance();
    fileModel.setParentModel(memory);
    fileModel.setFilename(bin.getPath());
    fileModel.setFileType(IMemoryFilesModel.FileType.BINARY);
    fileModel.setMemoryOffset("0x100000");
    memory.addFileModel(fileModel);

    CommandExporter exporter = new CommandExporter();
    exporter.export(true);
    String kitBin = exporter.getGenerateFileMap().get(fileModel).getInstallDir();
    String flashFile = new File(flashDir, "data_ext_flash.flash").getPath();
    assertEquals(kitBin + "bin2flash --input=\"" + bin + "\" --output=\"" + flashFile + "\" --location=0x100000 --verbose",
        exporter.getGenerateFileMap().get(fileModel).toString());
    assertEquals(kitBin + "nios2-flash-programmer \"" + flashFile + "\" --base=0x800000 --program --verbose",
        exporter.getProgramFileMap().get(fileModel).toString());
    assertFalse(flashDir.exists());
  }
}

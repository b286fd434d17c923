/*
 * Round-trips the flash programmer's settings. The test fills the singleton models for the demo
 * design, saves them into a PersistModels written with XMLEncoder and clears the models. It then
 * decodes the file and restores the map, rebuilds the memory models from the design, and only then
 * loads the added files. The restored directory, program flag, memory and both file entries are
 * checked against what was saved.
 */
package com.torrazo.embeddedsw.flash.model;

import static org.junit.Assert.*;

import com.torrazo.embeddedsw.flash.model.internal.FileModel;
import com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.MemoryFilesModel;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Save and Open of the flash programmer: the models go into a PersistModels that is written to a
 * .flash-settings file with XMLEncoder (as appframework LocalStorage does), and come back from it.
 */
public class FlashSettingsPersistTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void savedSettingsComeBackWithBothFilesOfTheMemory() throws Exception
  {
    // The models are process-wide singletons, so leftovers from other tests are cleared first.
    ModelUtilities.resetModels();
    ISopcSystemModel sopcSystemModel = SopcSystemModel.getInstance();
    sopcSystemModel.setSopcinfoFile(new File("stubs/design/demo.sopcinfo").getAbsoluteFile());
    String flashDir = new File(tmp.getRoot(), "flash").getPath();
    FlashSettingsModel.getInstance().setFlashFilesDir(flashDir);
    FlashSettingsModel.getInstance().setProgramFlash(false);
    // get(0) is the first flash memory of the design, which is ext_flash as checked after loading.
    IMemoryFilesModel memory = addMemoryModels().get(0);
    memory.addFileModel(file(memory, tmp.newFile("a.bin"), "0x0"));
    // tmp.newFile gives empty files, and offsets are kept as the strings typed.
    memory.addFileModel(file(memory, tmp.newFile("b.bin"), "0x200000"));

    PersistModels saved = new PersistModels();
    // saveMap fills saved from the current model values.
    ModelUtilities.saveMap(saved);
    File settings = new File(tmp.getRoot(), "demo.flash-settings");
    // try-with-resources closes the encoder, which flushes it and finishes the XML document before
    // it is read back.
    try (XMLEncoder encoder = new XMLEncoder(new FileOutputStream(settings)))
    {
      encoder.writeObject(saved);
    }
    ModelUtilities.resetModels();
    // Confirms that the reset cleared the value, so the checks below can pass only from what was
    // read back from the file.
    assertNull(FlashSettingsModel.getInstance().getFlashFilesDir());

    PersistModels loaded;
    try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(settings)))
    {
      // The cast throws ClassCastException if the file holds an object of another type.
      loaded = (PersistModels) decoder.readObject();
    }
    assertTrue(ModelUtilities.loadMap(loaded));
    // Memory models are rebuilt between loadMap and loadAddedFiles, so the saved files have memory
    // models to be placed in.
    List<IMemoryFilesModel> memories = addMemoryModels();
    ModelUtilities.loadAddedFiles(loaded);

    assertEquals(flashDir, FlashSettingsModel.getInstance().getFlashFilesDir());
    assertEquals(Boolean.FALSE, FlashSettingsModel.getInstance().getProgramFlash());
    assertEquals("ext_flash", memories.get(0).getFlashMemory().getSlaveDesc());
    List<IFileModel> files = memories.get(0).getFileModels();
    assertEquals(2, files.size());
    assertEquals(new File(tmp.getRoot(), "a.bin").getPath(), files.get(0).getFilename());
    assertEquals("0x0", files.get(0).getMemoryOffset());
    assertEquals(new File(tmp.getRoot(), "b.bin").getPath(), files.get(1).getFilename());
    assertEquals("0x200000", files.get(1).getMemoryOffset());
    // The file type comes back from the file as BINARY.
    assertEquals(IMemoryFilesModel.FileType.BINARY, files.get(1).getFileType());
    assertTrue(ModelUtilities.validateModels());
  }

  /** One memory model per flash memory of the design, as the window makes its memory tabs. */
  private static List<IMemoryFilesModel> addMemoryModels()
  {
    ISopcSystemModel sopcSystemModel = SopcSystemModel.getInstance();
    for (SopcConnectedDevice device : sopcSystemModel.getFlashMemories())
    {
      IMemoryFilesModel memory = MemoryFilesModel.newInstance();
      memory.setFlashMemory(device);
      memory.setCpuModule(sopcSystemModel.getCpuModule());
    }
    return MemoryFilesModel.getInstances();
  }

  /** A binary file model, made as the memory tab's Add button makes it. */
  private static IFileModel file(IMemoryFilesModel memory, File file, String offset)
  {
    IFileModel fileModel = FileModel.newInstance();
    fileModel.setParentModel(memory);
    fileModel.setFilename(file.getPath());
    fileModel.setFileType(IMemoryFilesModel.FileType.BINARY);
    fileModel.setMemoryOffset(offset);
    return fileModel;
  }
}

/*
 * Drives the flash programmer's connection model against a simulated target that a properties file
 * describes. The setup writes that file, points a system property at it and fetches the model.
 * Each test then sets the expected system ID values, refreshes the connections and waits for the
 * ID query to finish. Results are read both from this model and from ConnectionModel, which
 * receives the chosen processor's cable, instance and system ID.
 */
package com.torrazo.embeddedsw.flash.model.internal;

import static org.junit.Assert.*;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.systemconsole.core.ISystemNode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Hardware connections of the flash programmer on the system console stand-in, seeded with one simulated
 * Nios II processor whose system ID peripheral at 0x21020 holds hash 0x12345678 and timestamp 1400000000.
 */
public class SystemConsoleConnectionModelTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private ISystemConsoleConnectionModel model;

  @Before
  public void seedOneProcessor() throws Exception
  {
    File seed = tmp.newFile("jtag.properties");
    Files.write(seed.toPath(), Arrays.asList("processor=cpu", "cable=USB-Blaster [1-1]", "sysid.base=0x21020",
        "sysid.hash=0x12345678", "sysid.timestamp=1400000000"));
    // The property is set before the model is fetched and refreshed, so the seed path is in place
    // by the time connections are listed.
    System.setProperty("torrazo.systemconsole.seed", seed.getPath());
    model = SystemConsoleConnectionModel.getInstance();
    model.setBlockForSysIdQuery(true);
  }

  /** Refreshes the connections and waits until the system ID query has stored its result. */
  private void refreshConnections(String expectedSysIdHash) throws Exception
  {
    model.setCompareSystemIdBase("0x21020");
    model.setCompareSystemIdHash(expectedSysIdHash);
    model.setCompareTimestamp("1400000000");
    model.refreshConnections();
    // Polls every 10 ms for at most 500 rounds, about 5 seconds, then goes on even if the query is
    // still running, so a slow query shows up as failed assertions rather than a hang.
    for (int i = 0; i < 500 && model.isObtainingSystemIdInfo(); i++)
      Thread.sleep(10);
  }

  @Test
  public void choosesTheSimulatedProcessorAndReadsItsSystemId() throws Exception
  {
    // The expected hash equals the seeded sysid.hash, so the comparison matches.
    refreshConnections("0x12345678");

    assertEquals(1, model.getProcessors().size());
    ISystemNode cpu = model.getProcessors().iterator().next();
    assertEquals("cpu", model.getProcessorName(cpu));
    assertSame(cpu, model.getProcessor());
    IConnectionModel connection = ConnectionModel.getInstance();
    assertEquals("USB-Blaster [1-1]", connection.getProcessorCableName());
    // The single processor on the cable gets instance ID "0".
    assertEquals("0", connection.getProcessorInstanceId());
    assertEquals(Long.valueOf(0x12345678L), connection.getConnectedSystemIdHash());
    assertEquals(Long.valueOf(1400000000L), connection.getConnectedSystemTimestamp());
    assertTrue(model.validate());
  }

  @Test
  public void refusesAnotherSystemIdUnlessAccepted() throws Exception
  {
    // 0x1 differs from the seeded 0x12345678 while base and timestamp still match, so only the
    // hash comparison fails.
    refreshConnections("0x1");
    assertFalse(model.validate());
    // Accepting a mismatched system ID turns the same failed comparison into a pass.
    model.setAcceptBadSysId(true);
    assertTrue(model.validate());
  }
}

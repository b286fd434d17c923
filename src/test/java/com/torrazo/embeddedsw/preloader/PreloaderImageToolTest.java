/*
 * Runs mkpimage through PreloaderImageTool.executeCommand with System.out captured, then checks
 * the written images byte by byte against a CRC-32 and a 16-bit byte sum computed here. Images are
 * made through create, which appends the output and input arguments. checkImage verifies one slot:
 * its header fields, its checksums, the copied code and the zero padding. Decoding runs the tool
 * again with -d on the written file and matches its printed fields, including the "(invalid)"
 * marks for corrupted headers, corrupted code and truncated files. The last test covers the
 * version banner and three rejected command lines.
 */
package com.torrazo.embeddedsw.preloader;

import static org.junit.Assert.*;

import com.torrazo.version.AlteraVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** mkpimage jobs through PreloaderImageTool.executeCommand, checked against header values computed here. */
public class PreloaderImageToolTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Result of the last executeCommand call; run sets it and the tests read it after each run.
   */
  private boolean ok;

  /** Runs the tool as main does (without System.exit) and returns its stdout. */
  private String run(String... args)
  {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Everything the tool prints while it runs lands in out, which run returns as text.
    System.setOut(new PrintStream(out, true));
    try
    {
      ok = new PreloaderImageTool(args).executeCommand(new PreloaderImageToolCommandLine());
    }
    finally
    {
      // Restored in finally, so a thrown exception does not leave System.out redirected for later
      // tests.
      System.setOut(old);
    }
    return out.toString();
  }

  private File raw(byte[] data) throws Exception
  {
    File f = tmp.newFile();
    Files.write(f.toPath(), data);
    return f;
  }

  private static byte[] data(int size, int seed)
  {
    byte[] b = new byte[size];
    for (int i = 0; i < size; i++)
      b[i] = (byte) (i * 7 + seed);
    return b;
  }

  /** CRC-32 MSB first, poly 0x04C11DB7, init and final XOR 0xFFFFFFFF. */
  private static long crc(byte[] b, int from, int to)
  {
    int c = -1;
    for (int i = from; i < to; i++)
    {
      // Each input byte is XORed into the top 8 bits of the register and then shifted out one bit
      // at a time; c < 0 tests the top bit, and a set bit applies the polynomial after the shift.
      c ^= (b[i] & 0xff) << 24;
      for (int k = 0; k < 8; k++)
        c = (c << 1) ^ (c < 0 ? 0x04C11DB7 : 0);
    }
    // The final XOR is done by inverting, masked to 32 bits so the signed int reads as an unsigned
    // long.
    return ~c & 0xffffffffL;
  }

  private static int sum(byte[] b, int from, int to)
  {
    int s = 0;
    for (int i = from; i < to; i++)
      s += b[i] & 0xff;
    // Only the low 16 bits are kept, matching a 16-bit header field.
    return s & 0xffff;
  }

  /** Checks one image slot at base: header fields, checksums, copied code and zero padding up to slotEnd. */
  private static void checkImage(byte[] img, int base, int slotEnd, byte[] raw, int version, int offset)
  {
    ByteBuffer h = ByteBuffer.wrap(img).order(ByteOrder.LITTLE_ENDIAN);
    // Version 0 headers end at 0x4C and version 1 headers at 0x54; the last two bytes of each hold
    // the simple checksum.
    int headerEnd = (version == 0) ? 0x4C : 0x54;
    // The fixed signature word sits at 0x40; decoding rejects an image whose signature has
    // changed.
    assertEquals(0x31305341, h.getInt(base + 0x40));
    assertEquals(version, img[base + 0x44]);
    assertEquals(0, img[base + 0x45]);
    if (version == 0)
    {
      // Version 0 stores the length in 32-bit words, including the 4-byte CRC: 1000 bytes give
      // (1000 + 4) / 4 = 251.
      assertEquals((raw.length + 4) / 4, h.getShort(base + 0x46));
      assertEquals(0, h.getShort(base + 0x48));
    }
    else
    {
      // Version 1 stores the header length, 0x54 - 0x40 = 20 bytes, followed by the length in
      // bytes including the CRC, then the entry offset given with -off.
      assertEquals(20, h.getShort(base + 0x46));
      assertEquals(raw.length + 4, h.getInt(base + 0x48));
      assertEquals(offset, h.getInt(base + 0x4C));
      assertEquals(0, h.getShort(base + 0x50));
    }
    // The simple checksum sums the header bytes from 0x40 up to the checksum itself: 10 bytes for
    // version 0 and 18 for version 1.
    assertEquals(sum(img, base + 0x40, base + headerEnd - 2), h.getShort(base + headerEnd - 2) & 0xffff);
    // The CRC covers everything from the slot's base to the end of the input, header included, and
    // is stored right after it.
    assertEquals(crc(img, base, base + raw.length), h.getInt(base + raw.length) & 0xffffffffL);
    byte[] code = Arrays.copyOfRange(img, base, base + raw.length);
    // Overwrites the header region of the copy with the input's own bytes there, so the comparison
    // checks that every byte outside the header was copied unchanged.
    System.arraycopy(raw, 0x40, code, 0x40, headerEnd - 0x40);
    assertArrayEquals(raw, code);
    // Padding starts after the CRC and runs to the end of the slot.
    for (int i = base + raw.length + 4; i < slotEnd; i++)
      assertEquals(0, img[i]);
  }

  private byte[] create(byte[] raw, String... options) throws Exception
  {
    File out = tmp.newFile();
    // Options come first, then -o with a fresh file, and last the input file.
    String[] args = Arrays.copyOf(options, options.length + 3);
    args[options.length] = "-o";
    args[options.length + 1] = out.getPath();
    args[options.length + 2] = raw(raw).getPath();
    run(args);
    assertTrue(ok);
    return Files.readAllBytes(out.toPath());
  }

  @Test
  public void createsVersion0Image() throws Exception
  {
    byte[] raw = data(1000, 3);
    byte[] img = create(raw, "-hv", "0");
    // Without -a, a version 0 image of 1000 bytes is padded to a 64 KiB file.
    assertEquals(65536, img.length);
    checkImage(img, 0, img.length, raw, 0, 0);
  }

  @Test
  public void createsVersion1ImageWithEntryOffset() throws Exception
  {
    byte[] raw = data(100000, 5); // above the V0 limit of 61436 bytes
    byte[] img = create(raw, "-hv", "1", "-off", "64");
    // The 100000-byte version 1 image fills a 256 KiB file.
    assertEquals(262144, img.length);
    // -off 64 is stored as 0x40 in the version 1 header.
    checkImage(img, 0, img.length, raw, 1, 0x40);
  }

  @Test
  public void createsUnpaddedImageAndDecodesIt() throws Exception
  {
    byte[] raw = data(1000, 3);
    // -a 0 turns padding off, so the file holds the 1000 input bytes plus the 4-byte CRC.
    byte[] img = create(raw, "-hv", "0", "-a", "0");
    assertEquals(1004, img.length);
    checkImage(img, 0, img.length, raw, 0, 0);
    String out = run("-d", "-a", "0", raw(img).getPath());
    assertTrue(ok);
    // The expected CRC is recomputed over the first 1000 bytes of the written image, header
    // included, and must appear in the decode output without a mark.
    assertTrue(out, out.contains(String.format("0x%08x", crc(img, 0, 1000))) && !out.contains("(invalid)"));
  }

  @Test
  public void createsQuadImageFromFourInputs() throws Exception
  {
    // The fourth input sits exactly at the 61436-byte version 0 limit, so the largest allowed
    // image still fits its slot.
    byte[][] raws = { data(1000, 1), data(2000, 2), data(80, 3), data(61436, 4) };
    File out = tmp.newFile();
    run("-hv", "0", "-o", out.getPath(), raw(raws[0]).getPath(), raw(raws[1]).getPath(),
        raw(raws[2]).getPath(), raw(raws[3]).getPath());
    assertTrue(ok);
    byte[] img = Files.readAllBytes(out.toPath());
    // Four inputs give four 64 KiB slots, and each is checked with its own base and end.
    assertEquals(4 * 65536, img.length);
    for (int i = 0; i < 4; i++)
      checkImage(img, i * 65536, (i + 1) * 65536, raws[i], 0, 0);
    String decoded = run("-d", out.getPath());
    assertTrue(decoded, decoded.contains("four images:") && decoded.contains("Image 4") && !decoded.contains("(invalid)"));
  }

  @Test
  public void decodesGoodImagesWithDefaultAlignmentFromTheirVersion() throws Exception
  {
    for (int version = 0; version < 2; version++)
    {
      // No -a is given either when creating or when decoding, so the decoder must pick the
      // alignment from each header's version.
      byte[] img = create(data(1000, 3), "-hv", "" + version);
      int headerEnd = (version == 0) ? 0x4C : 0x54;
      String out = run("-d", raw(img).getPath());
      assertTrue(ok);
      assertTrue(out, out.startsWith("Input file contains a single image:"));
      assertTrue(out, out.contains(String.format("Version             : %d\n", version)));
      assertTrue(out, out.contains(String.format("Simple checksum     : 0x%04x\n", sum(img, 0x40, headerEnd - 2))));
      assertTrue(out, out.contains(String.format("CRC checksum        : 0x%08x\n", crc(img, 0, 1000))));
      assertFalse(out, out.contains("(invalid)"));
    }
  }

  @Test
  public void decodeMarksCorruptedFieldsInvalid() throws Exception
  {
    byte[] img = create(data(1000, 3), "-hv", "0");
    long goodCrc = crc(img, 0, 1000);
    // For version 0 the simple checksum covers 0x40 up to 0x4A.
    int goodSum = sum(img, 0x40, 0x4A);
    img[200] ^= 1; // code byte: only the CRC fails
    String out = run("-d", raw(img).getPath());
    assertTrue(ok);
    // The tool prints the stored CRC, which still equals goodCrc because only code changed, and
    // marks it invalid.
    assertTrue(out, out.contains(String.format("CRC checksum        : 0x%08x (invalid)", goodCrc)));
    // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is exactly
    // the number of "(invalid)" marks.
    assertEquals(out, 1, out.split("\\(invalid\\)", -1).length - 1);

    img[0x48] = 7; // spare byte: the simple checksum no longer matches
    out = run("-d", raw(img).getPath());
    assertTrue(out, out.contains("Spare               : 0x0007") && out.contains(String.format("Simple checksum     : 0x%04x (invalid)", goodSum)));

    // Damaging the signature makes decoding fail outright, with a single line and no field
    // listing.
    img[0x40] = 'X';
    out = run("-d", raw(img).getPath());
    assertFalse(ok);
    assertEquals("Header signature is corrupted\n", out);

    for (int version = 0; version < 2; version++) // cut short: the CRC the header's length points at is missing
    {
      // Cutting a 1004-byte unpadded image to 600 bytes leaves the header intact but drops the CRC
      // at offset 1000, which decoding then shows as zero and invalid.
      byte[] cut = Arrays.copyOf(create(data(1000, 3), "-hv", "" + version, "-a", "0"), 600);
      out = run("-d", "-a", "0", raw(cut).getPath());
      assertTrue(ok);
      assertTrue(out, out.contains("CRC checksum        : 0x00000000 (invalid)\n"));
    }
  }

  @Test
  public void printsVersionAndRejectsBadCommandLines() throws Exception
  {
    assertEquals("mkpimage version " + AlteraVersion.VERSION + " (build " + AlteraVersion.BUILD_NUMBER + ")\n", run("-v"));
    assertTrue(ok);
    String in = raw(data(1000, 3)).getPath();
    // Each row breaks a different rule: version 2 is unsupported, -o is missing, and -a 0 is used
    // with four inputs.
    String[][] bad = { { "-hv", "2", "-o", "x", in }, { "-hv", "0", in }, { "-hv", "0", "-a", "0", "-o", "x", in, in, in, in } };
    String[] messages = { "Header version 2 is not supported", "Option \"-o (--output)\" is required",
                          "Minimally-padded image only permitted for single image" };
    for (int i = 0; i < bad.length; i++)
    {
      // Each rejected command line prints exactly its message and nothing else.
      assertEquals(messages[i] + "\n", run(bad[i]));
      assertFalse(ok);
    }
  }
}

/*
 * Builds a device-tree node for one UART address block whose LCR register gets field values from a
 * small handoff XML, then checks the rendered source text. CSR names take the form
 * block.register.field, and the third part picks the field to set. The register value and one
 * field property are requested before build() and read back from the report.
 */
package com.torrazo.embeddedsw.devicetree.builder.node;

import static org.junit.Assert.assertTrue;

import com.torrazo.embeddedsw.csrinfo.Config;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreeSource;
import com.torrazo.embeddedsw.devicetree.report.DeviceTreeSourceReport;
import com.torrazo.embeddedsw.spirit.Access;
import com.torrazo.embeddedsw.spirit.AddressBlock;
import com.torrazo.embeddedsw.spirit.Field;
import com.torrazo.embeddedsw.spirit.Register;
import com.torrazo.embeddedsw.spirit.Reset;
import com.torrazo.embeddedsw.utils.CsrXmlUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A register node built from CSR values read from a handoff file: the register value joins the
 * read-write fields, each from the CSR config or else its reset value; read-only fields are left out.
 */
public class NodeBuilderTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void registerAndFieldPropertiesTakeCsrValuesOverReset() throws Exception
    {
        File hpsXml = tmp.newFile("hps.xml");
        Files.write(hpsXml.toPath(), ("<hps>\n <csr>\n  <config name=\"i_uart_0_uart.LCR.DLS\" value=\"0x3\"/>\n"
            + "  <config name=\"i_uart_0_uart.LCR.PEN\" value=\"0\"/>\n </csr>\n</hps>\n").getBytes());

        // Fields as added below: DLS in bits 0-1, STOP in bit 2 and the read-only PEN in bit 3.
        Register lcr = new Register("LCR", 12, 32, Access.READ_WRITE, new Reset(0L, 0xffffffffL));
        lcr.addField(new Field("DLS", 0, 2, Access.READ_WRITE, 0L));
        lcr.addField(new Field("STOP", 2, 1, Access.READ_WRITE, 1L));
        lcr.addField(new Field("PEN", 3, 1, Access.READ_ONLY, 1L));
        for (Config config : CsrXmlUtils.createFromHpsXml(hpsXml).getConfigs())
            lcr.getField(config.getName().split("\\.")[2]).setValue(config.getValue());
        AddressBlock block = new AddressBlock("i_uart_0_uart", 0xffc02000, 256, 32);
        block.addRegister(lcr);

        DeviceTreeSource source = new DeviceTreeSource();
        NodeBuilder builder = new NodeBuilder(source);
        builder.setAddressBlock(block);
        builder.addRegisterProperty("LCR");
        builder.addFieldProperty("LCR", "DLS");
        builder.build();
        String dts = new DeviceTreeSourceReport(null, source).toString();

        assertTrue(dts, dts.contains("i_uart_0_uart {"));
        // Worked value: DLS 3 from the CSR in bits 0-1 plus STOP's reset 1 in bit 2 gives 3 + 4 =
        // 7; PEN is read-only, so neither its reset 1 nor the CSR value 0 adds bit 3.
        assertTrue(dts, dts.contains("LCR = <0x00000007>;"));
        // The field property takes the CSR value 3 over the DLS reset value 0.
        assertTrue(dts, dts.contains("LCR-DLS = <3>;"));
    }
}

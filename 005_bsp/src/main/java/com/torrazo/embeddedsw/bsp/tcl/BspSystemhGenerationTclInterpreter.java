/*
 * Builds a Tcl interpreter bound to one BSP whose command set joins the prologue, the read
 * commands and the systemh-generate fragment. The document is parsed from these resources at
 * construction. initHelper only hands BspDefaultSettingsTclManipulator helpers a back-reference;
 * the helper is not kept, so unlike the module interpreter this class offers no error query.
 */
package com.torrazo.embeddedsw.bsp.tcl;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafPackage;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

public class BspSystemhGenerationTclInterpreter extends TafTclInterpreter {

    private final IBsp bsp;

    public BspSystemhGenerationTclInterpreter(IBsp bsp) {

        // The command document has to be built before bsp is assigned because super must run
        // first, which is why the builder is static and cannot use the BSP.
        super(createSystemhGenerationTaf());
        this.bsp = bsp;
    }

    /**
     * Returns null when no BSP was supplied.
     */
    public SopcSystem getBspSopcSystem() {
        SopcSystem sopcSystem = null;
        if (this.bsp != null) {
            sopcSystem = this.bsp.getSopcSystem();
        }
        return sopcSystem;
    }

    private static TafDocument createSystemhGenerationTaf() {
        String taf = AltFile.readResource(BspDefaultSettingsTclInterpreter.class,
                "bsp-settings-prologue.taf");
        taf += AltFile
                .readResource(BspDefaultSettingsTclInterpreter.class,
                        "bsp-settings-read-commands.taf");
        taf += AltFile
                .readResource(BspDefaultSettingsTclInterpreter.class,
                        "bsp-settings-systemh-generate-commands.taf");
        taf += "}\n";

        StringReader reader = new StringReader(taf);
        TafReader tafReader = new TafReader();
        TafDocument doc = tafReader.read(reader);
        // The first parse error becomes a RuntimeException, and later errors are dropped.
        for (Iterator<?> iterator = tafReader.getErrors().iterator(); iterator.hasNext(); ) {
            String error = (String) iterator.next();
            throw new RuntimeException(error);
        }
        return doc;
    }

    @Override
    protected void initHelper(Object helper, TafPackage pack) {
        if (helper instanceof BspDefaultSettingsTclManipulator) {
            ((BspDefaultSettingsTclManipulator) helper).setInterpreter(this);
        }
    }

    public IBsp getBsp() {
        return bsp;
    }
}

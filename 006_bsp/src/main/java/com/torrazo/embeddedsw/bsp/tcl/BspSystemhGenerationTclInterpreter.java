/*
 * Builds a Tcl interpreter for generating system.h for a BSP. The shared prologue, the read
 * commands and the system.h generation commands are read as resources through
 * BspDefaultSettingsTclInterpreter's class, closed with a brace and parsed into the interpreter's
 * command document. Helpers that are BspDefaultSettingsTclManipulator get this interpreter
 * injected, so their commands can reach the BSP through getBsp and getBspSopcSystem.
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

public class BspSystemhGenerationTclInterpreter extends TafTclInterpreter
{

    /**
     * The BSP may be null, in which case getBspSopcSystem returns null.
     */
    private final IBsp bsp;

    public BspSystemhGenerationTclInterpreter(IBsp bsp)
    {
        // The document is built by a static method because it must exist before the superclass
        // constructor runs. A parse error throws RuntimeException, so no interpreter is created.
        super(createSystemhGenerationTaf());
        this.bsp = bsp;
    }

    public SopcSystem getBspSopcSystem()
    {
        SopcSystem sopcSystem = null;
        if (bsp != null)
        {
            sopcSystem = bsp.getSopcSystem();
        }
        return sopcSystem;
    }

    private static TafDocument createSystemhGenerationTaf()
    {
        // Create a reader to read the prologue.
        String taf = AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-prologue.taf");

        // Add read commands.  read commands are always available.
        taf += AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-read-commands.taf");

        // Add system.h generation commands.
        taf += AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-systemh-generate-commands.taf");

        // Finish taf file.
        taf += "}\n";

        // Parse taf file into a TafDocument.
        StringReader reader = new StringReader(taf);
        TafReader tafReader = new TafReader();
        TafDocument doc = tafReader.read(reader);
        // Only the first parse error becomes the exception message; any later errors are dropped.
        Iterator errorIterator = tafReader.getErrors().iterator();
        if (errorIterator.hasNext())
        {
            String error = (String) errorIterator.next();
            throw new RuntimeException(error);
        }

        return doc;
    }

    /**
     * Helpers of other types are left unset, and pack is not used here.
     */
    protected void initHelper(Object helper, TafPackage pack)
    {
        if (helper instanceof BspDefaultSettingsTclManipulator)
        {
            ((BspDefaultSettingsTclManipulator) helper).setInterpreter(this);
        }
    }

    public IBsp getBsp()
    {
        return bsp;
    }
}

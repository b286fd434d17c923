package com.torrazo.embeddedsw.bsp.tcl;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafPackage;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

/**
 * This interpreter is used for a specified SopcModule in selected BSP.
 */
public class BspModuleTclInterpreter extends TafTclInterpreter
{
    // BSP object we are manipulating.
    private final IBsp bsp;

    // The module that we are manipulating.
    private final SopcModuleWrapper module;

    // The driver associated with the module that we are manipulating.
    private final IBaseSoftwareElement driver;

    // keep track of the helper object for getting error flag if Tcl failed to run
    private Object helper;

    public BspModuleTclInterpreter(IBsp bsp, SopcModuleWrapper module, IBaseSoftwareElement driver)
    {
        // Read and module commands only; write commands are not available to this interpreter.
        super(createModuleTaf());

        this.bsp = bsp;
        this.module = module;
        this.driver = driver;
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

    /**
     * Same prologue and read resources as the default settings document, but with module commands
     * instead of write commands. Every call re-reads and re-parses them.
     */
    private static TafDocument createModuleTaf()
    {
        // Create a reader to read the prologue.
        String taf = AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-prologue.taf");

        // Add read commands.  read commands are always available.
        taf += AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-read-commands.taf");

        // Add module commands.
        taf += AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-module-commands.taf");

        // Finish taf file.
        taf += "}\n";

        // Parse taf file into a TafDocument.
        StringReader reader = new StringReader(taf);
        TafReader tafReader = new TafReader();
        TafDocument doc = tafReader.read(reader);
        // Only the first parse error is thrown; the others are dropped.
        Iterator errorIterator = tafReader.getErrors().iterator();
        if (errorIterator.hasNext())
        {
            String error = (String) errorIterator.next();
            throw new RuntimeException(error);
        }

        return doc;
    }

    public void initHelper(Object helperObject, TafPackage pack)
    {
        // Every helper is kept, whatever its type, so that isErrorLogged can query it later.
        this.helper = helperObject;
        if (helperObject instanceof BspDefaultSettingsTclManipulator)
        {
            ((BspDefaultSettingsTclManipulator) helperObject).setInterpreter(this);
        }
    }

    /**
     * Returns false when no helper was set or the helper is not a
     * BspDefaultSettingsTclManipulator.
     */
    public Boolean isErrorLogged()
    {
        if (helper != null && helper instanceof BspDefaultSettingsTclManipulator)
        {
            return ((BspDefaultSettingsTclManipulator)helper).isErrorLogged();
        }
        else
        {
            return false;
        }
    }

    public IBsp getBsp()
    {
        return bsp;
    }

    public SopcModuleWrapper getModule()
    {
        return module;
    }

    public IBaseSoftwareElement getDriver()
    {
        return driver;
    }
}
